/*
 * Shows the materials stored on the server for one networked screen, identified by the "num"
 * extra, and lets the user play, download or delete one of them, or gather several into a play
 * list that is sent back to the screen. Server requests carry a type code. Replies that reach the
 * handler as message 31 are dispatched by parseJson on that code. As a result, deleting the old
 * play list leads to creating the new one, and that leads to a play command. Downloads handle one
 * project per call: downPj checks the local folder, and HttpDownProject fetches the file and posts
 * START, PROGRESS and DOWN_FINIS to the same handler. The finish step then writes a project XML
 * and records it under the 未分组 preferences key. materiList and playList back the two list
 * adapters, so changes to them are followed by a notify call.
 */
package com.dalvofen.controller.netproject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dalvofen.controller.PlayIntentVideoActivity;
import com.dalvofen.controller.R;
import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.adapter.DownloadProgressAdapter;
import com.dalvofen.controller.adapter.NetBingScreenAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.AllProjectJSONInfo;
import com.dalvofen.controller.bean.DownloadProgressBean;
import com.dalvofen.controller.bean.ImageProject;
import com.dalvofen.controller.bean.JSONMaterialList;
import com.dalvofen.controller.bean.ListElement;
import com.dalvofen.controller.bean.MaterialList;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.bean.XImage;
import com.dalvofen.controller.util.Global;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.MD5;
import com.dalvofen.controller.xml.PullBuildXMLService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定屏幕操作界面
 * */
public class NetBingScreenContentActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	private TextView txt_ok,txt_clear,txt_cancel,tv_playlist;
	private RelativeLayout r_play_list_unused_placeholder_do_not_use;
	private RelativeLayout txt_down,img_delete,r_play,r_playlist;
	private LinearLayout r_play_list;
	private GridView grid_item;
	private List<Map<String, Object>> data_list;
	private SimpleAdapter simpleAdapter;
	private ListView liv_show,liv_play_list;
	private NetBingScreenAdapter adapter,playlistAdapter;
	private ImageView img_back;
	/**
	 * The project being downloaded. downPj takes it from the head of downLoadList, and the
	 * overwrite dialog's buttons reuse it.
	 */
	private AllProjectJSONInfo.ProjectInfo pb;
	private List<Object> materiList,playList;
	/**
	 * True while the play-list panel is open. While it is, each tap on a material also copies it
	 * into playList.
	 */
	private boolean isopen=false;
	/**
	 * Per-entry flag used while deleteExistsFile rebuilds the stored string. It tells whether the
	 * current entry's folder was removed, so the entry is left out.
	 */
	private boolean isDelSucess=false;
	private  String xmlpath2="";
	private String idsString="";
	private String idsFile="";
	/**
	 * A single progress bean shared by every download. onStart adds it to dplist and onLoading
	 * overwrites its sizes, rather than using one bean per file.
	 */
	private DownloadProgressBean db;
	private DownloadProgressAdapter downloadAdapter;
	private List<DownloadProgressBean> dplist;
	private Dialog dialog;
	/**
	 * Set when the user agreed to overwrite an existing folder. The finish step then skips
	 * appending a new 未分组 entry.
	 */
	private boolean isExists=false;
	/**
	 * Cleared by the dialog's cancel button, by the overwrite prompt's cancel button and by a
	 * failed download. While it is false, the finish step shows no done toast and writes nothing.
	 */
	private boolean isRun=true;
	private HttpHandler<File> downHandler;
	/**
	 * num is the screen serial sent with every request. widHeightString holds the "WxH" size
	 * measured after a download, and saveProject reads it.
	 */
	private String num,widHeightString;
	private Gson gson;
	private int textColor=Color.BLACK;
	private boolean isClickCancle=false;
	private int downIndex=0;
	private String dowloadmsg="";
	/**
	 * State of the current download. saveProject and downFileInGroup read it after the measuring
	 * thread posts DOWN_FINIS. downProjectPathString is filled only by saveProject.
	 */
	String downFileName="";
	String downFileUrl="";
	String downProjectNameString="";
	String downProjectPathString="";
	
	private ArrayList<AllProjectJSONInfo.ProjectInfo> downLoadList;
	private ArrayList<AllProjectJSONInfo.ProjectInfo> allProjList;
	private static final String DATABASE_NAME="ledmidea";
	/**
	 * Message codes for the download dialog. Server replies use code 31 instead.
	 */
	private static final int START=10;
	private static final int PROGRESS=11;
	private static final int DOWN_FINIS=12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);       
		// requestWindowFeature has to run before setContentView, so the layout is set last.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.net_bing_screen_content);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The parser is created before refreshListData, whose reply is the first thing
		// parseYunBingJSON decodes.
		gson=new Gson();
		// The serial is reread and the material list refetched on every resume, so returning from
		// the play-list screen shows current data.
		num=getIntent().getExtras().getString("num");
		refreshListData();
	}
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what)
			{
			// The reply text is in obj and the request type is in arg1, which picks the branch in
			// parseJson.
			case 31:
				String result=String.valueOf(msg.obj);
				Logger.d("as", "msg:"+result);
				parseJson(result,msg.arg1);
				break;
			case START:
				// Builds a non-cancelable progress dialog over dplist. The downloadAdapter created
				// here is the one PROGRESS refreshes. Both messages go to this handler in order,
				// so START is handled before any PROGRESS.
				AlertDialog.Builder bl = new AlertDialog.Builder(NetBingScreenContentActivity.this);
				View view = LayoutInflater.from(NetBingScreenContentActivity.this).inflate(
						R.layout.dialog_progress, null);
				ListView listView = (ListView) view.findViewById(R.id.lv_progress);
				downloadAdapter = new DownloadProgressAdapter(dplist, NetBingScreenContentActivity.this);
				listView.setAdapter(downloadAdapter);
				bl.setView(view);
				bl.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With isRun false, a later DOWN_FINIS skips saving and the done toast.
						isRun=false;
						if (downHandler!=null) {
							downHandler.cancel();
						}
						dialog.dismiss();
						dplist.clear();
					}
				});
				bl.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only hides the dialog. The download goes on, and its finish step still
						// saves the project.
						dialog.dismiss();
						dplist.clear();
					}
				});
				dialog = bl.create();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			case PROGRESS:
				downloadAdapter.notifyDataSetChanged();
				break;
			case DOWN_FINIS:
				// Shared finish step for success, the prompt's cancel and failure.
				dplist.clear();
				if (dialog!=null) {
					dialog.dismiss();
				}
				if (!isClickCancle && isRun) {
					Toast.makeText(NetBingScreenContentActivity.this, dowloadmsg, Toast.LENGTH_SHORT).show();
				}
				for (int i = 0; i < allProjList.size(); i++) {
					AllProjectJSONInfo.ProjectInfo pb=allProjList.get(i);
					pb.setCheck(false);
				}
				adapter.notifyDataSetChanged();
				// saveProject must run before downFileInGroup, because saveProject sets
				// downProjectPathString, the path recorded in the 未分组 entry. After an overwrite,
				// isExists is true and no entry is appended.
				if (isRun) {
					saveProject(downLoadList);
					if (!isExists) {
						downFileInGroup();
					}
				}
				Logger.d("as", downLoadList.size()+"集合"+downIndex+"下标");
				if (downIndex>=downLoadList.size()) {
					downIndex=0;
				}
				break;
			}
		}
	};
	private void parseJson(String result,int type)
	{
		// An empty reply is ignored. A null obj reaches here as the text "null", which has no
		// "msg" and so goes to the data branch.
		if ("".equals(result)||result==null) {
			return;
		}
		// A reply containing "msg" is a status reply. Each case tests digits with contains over
		// the whole text in a fixed order, so the first tested digit found anywhere wins: a type-1
		// reply holding both "0" and "3" counts as success.
		if (result.contains("msg")) {
			switch (type) {
			// Type 0 acts only on the "2" status. Other statuses do nothing here.
			case 0:
				if (result.contains("0")||result.contains("1")) {
					
				}else if (result.contains("2")) {
					Toast.makeText(NetBingScreenContentActivity.this, getResources().getString(R.string.no_screen), Toast.LENGTH_SHORT).show();
				}else if (result.contains("3")) {
				}
				break;
			case 1: //删除素材文件
				if (result.contains("0")) {
					Toast.makeText(NetBingScreenContentActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					refreshListData();
				}else if (result.contains("1")||result.contains("2")) {
					
				}else if (result.contains("3")) {
					Toast.makeText(NetBingScreenContentActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
				break;
			// The old list was removed, so the new one is now created from playList.
			case 2: //删除播放列表
				if (result.contains("0")) {
					Logger.d("as", "删除播放列表成功");
					createPlayList();
				}else if (result.contains("1")||result.contains("2")) {
					
				}else if (result.contains("3")) {
					Toast.makeText(NetBingScreenContentActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
				break;
			// Creation succeeded, so command "8" is sent as type 4, the last step of submitting a
			// play list.
			case 3: //创建播放列表
				if (result.contains("0")) {
					requestChangeCommond("8", 4);
				}else if (result.contains("1")||result.contains("2")) {
					
				}else if (result.contains("3")) {
					Toast.makeText(NetBingScreenContentActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
				}
				break;
			// Final step. Success hides the play-list panel.
			case 4: //发送播放指令
				if (result.contains("0")) {
					Toast.makeText(NetBingScreenContentActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
					r_play_list.setVisibility(View.GONE);
				}else if (result.contains("1")||result.contains("2")) {
					
				}else if (result.contains("3")) {
					Toast.makeText(NetBingScreenContentActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
				}else if (result.contains("4")) {
					Toast.makeText(NetBingScreenContentActivity.this, "该屏进行其他操作", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}else{
			// Without "msg", the reply is the material JSON requested by refreshListData.
			switch (type) {
			case 0:
				Logger.d("as", "response msg:"+result);
				parseYunBingJSON(result);
				break;
			default:
				break;
			}
		}
	}
	private void createPlayList()
	{
		// Joins the play-list ids with commas and no trailing comma. Ids 5, 7 and 9 give "5,7,9";
		// an empty playList gives an empty id list.
		String ids="";
		if (playList.size()>0) {
			for (int i = 0; i < playList.size(); i++) {
				MaterialList temp=(MaterialList) playList.get(i);
				ids+=temp.getId();
				if (i<playList.size()-1) {
					ids+=",";
				}
			}
		}
		String url=Global.TEMP_SERVER+Global.PLAY_LIST+"handle=add"+"&screenNo="+num
				+"&materialIdlist="+ids;
		Logger.d("as", "创建播放列表:"+url);
		setRequest(url, handler, 3, -1,3,-1);
	}
	private void parseYunBingJSON(String json)
	{
		JSONMaterialList jsonMaterialList;
		// A reply Gson cannot parse leaves the list as it was. A parsed reply with a missing or
		// empty material list clears the list and shows a no-data toast.
		try {
			jsonMaterialList=gson.fromJson(json, new TypeToken<JSONMaterialList>(){}.getType());
		} catch (JsonParseException e) {
			return;
		}
		if (jsonMaterialList!=null) {
			if (jsonMaterialList.getMaterial()!=null&& jsonMaterialList.getMaterial().size()>0) {
				// Each item is copied into a fresh MaterialList, so check marks set on the old
				// objects are not carried over.
				materiList.clear();
				for (MaterialList temp : jsonMaterialList.getMaterial()) {
					MaterialList mat=new MaterialList();
					mat.setDownloadDate(temp.getDownloadDate());
					mat.setId(temp.getId());
					mat.setMaterialName(temp.getMaterialName());
					mat.setMaterialNote(temp.getMaterialNote());
					mat.setMaterialUrl(temp.getMaterialUrl());
					mat.setYunBingNumber(temp.getYunBingNumber());
					materiList.add(mat);
				}
				adapter.notifyDataSetChanged();
			}else{
				materiList.clear();
				Toast.makeText(NetBingScreenContentActivity.this, "没数据", Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
			}
		}else {
			materiList.clear();
			Toast.makeText(NetBingScreenContentActivity.this, "没数据", Toast.LENGTH_SHORT).show();
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Icons for the grid cells, matched by index to the playlist_menu string array, which
	 * therefore can hold at most four entries.
	 */
	private int[] icon={R.drawable.play,R.drawable.down,R.drawable.delete_file,R.drawable.list};
	private void refreshListData()
	{
		// Type 0 request. parseYunBingJSON handles its reply.
		String url=Global.TEMP_SERVER+Global.YUNBINGMATERIA+"yunBingSerialNumber="+num;
		setRequest(url, handler, 0, -1,0,-1);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.txt_ok:
			submitPlayList();
			break;
		// Closes the panel the same way the grid's fourth cell does when the panel is open.
		case R.id.txt_cancel:
			refreshListData();
			playList.clear();
			isopen=false;
			playlistAdapter.notifyDataSetChanged();
			r_play_list.setVisibility(View.GONE);
			break;
		case R.id.tv_playlist:
			Intent intent=new Intent(NetBingScreenContentActivity.this, NetPlayListActivity.class);
			intent.putExtra("num", num);
			startActivity(intent);
			break;
		// Empties the play list but leaves the panel open for new picks.
		case R.id.txt_clear:
			playList.clear();
			playlistAdapter.notifyDataSetChanged();
			refreshListData();
			break;
		default:
			break;
		}
	}
	private void submitPlayList()
	{
		// Starts a chain of requests: delete the screen's current list (type 2), create the new
		// one (type 3), then send command "8" (type 4). Each step runs only after a "0" reply to
		// the one before.
		if (playList.size()>0) {
			String url=Global.TEMP_SERVER+Global.PLAY_LIST+"handle=del"+"&screenNo="+num;
			setRequest(url, handler, 2, -1,2,-1);
		}else{
			Toast.makeText(NetBingScreenContentActivity.this, getResources().getString(R.string.add_playlist), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		switch (parent.getId()) {
		case R.id.grid_item:
			// Positions follow the order of the playlist_menu entries and the icon array.
			switch (position) {
			case 0: // 播放
				// Play, download and delete each need exactly one checked material.
				if (checkChoose()) {
					playvedio();
				}
				break;
			case 1: // 下载
				if (checkChoose()) {
					downloadVedio();
				}
				break;
			case 2: // 删除
				if (checkChoose()) {
					deleMateril();
				}
				break;
			case 3: // 添加到播放列表
				// Toggles the play-list panel. Closing discards playList and refetches the
				// materials. Opening first clears every check mark, so selection starts fresh.
				if (isopen) {
					refreshListData();
					playList.clear();
					isopen=false;
					playlistAdapter.notifyDataSetChanged();
					r_play_list.setVisibility(View.GONE);
				}else {
					for (int i = 0; i < materiList.size(); i++) {
						MaterialList info=(MaterialList) materiList.get(i);
						info.setCheck(false);
					} 
					adapter.notifyDataSetChanged();
					isopen=true;
					r_play_list.setVisibility(View.VISIBLE);

				}	
				break;
			}
			break;

		case R.id.liv_show:
			// Single selection: every check is cleared before the tapped item is checked, so
			// checkChoose sees at most one.
			for (int i = 0; i < materiList.size(); i++) {
				MaterialList	materialList=(MaterialList) materiList.get(i);
				materialList.setCheck(false);
			}
			MaterialList temp=(MaterialList) materiList.get(position);
			temp.setCheck(true);
			adapter.notifyDataSetChanged();
			if (isopen) { //判断是否开启创建播放列表
				putinToplayList();
			}
			break;
		case R.id.liv_play_list:
			// Tapping a play-list entry unchecks it, and putinToMateriList then drops unchecked
			// entries.
			MaterialList ptemp=(MaterialList) playList.get(position);
			ptemp.setCheck(false);
			putinToMateriList();
			break;
		}
	}
	
	private void putinToMateriList()
	{
		// Entries added by putinToplayList are all checked, so the tapped entry is the one found
		// unchecked and removed.
		for (int i = 0; i < playList.size(); i++) {
			MaterialList temp=(MaterialList) playList.get(i);
			if (temp.isCheck()==false) {
				playList.remove(i);
			}
		}
		adapter.notifyDataSetChanged();
		playlistAdapter.notifyDataSetChanged();
	}
	private void putinToplayList()
	{
		// Copies every checked material into playList as a new object, so later changes to
		// materiList do not touch it. The same material tapped twice is added twice.
		for (int i = 0; i < materiList.size(); i++) {
			MaterialList temp=(MaterialList) materiList.get(i);
			if (temp.isCheck()==true) {
				Logger.d("as", "isCheck=true"+i);
				MaterialList list=new MaterialList();
				String it1=temp.getDownloadDate();
				String it2=temp.getId();
				String it3=temp.getMaterialName();
				String it4=temp.getMaterialNote();
				String it5=temp.getMaterialUrl();
				String it6=temp.getYunBingNumber();
				list.setCheck(true);
				list.setDownloadDate(it1);
				list.setId(it2);
				list.setMaterialName(it3);
				list.setMaterialNote(it4);
				list.setMaterialUrl(it5);
				list.setYunBingNumber(it6);
				playList.add(list);
			}
		}
		// Marks every play-list entry checked again, which putinToMateriList relies on to tell the
		// tapped entry apart.
		for (int i = 0; i < playList.size(); i++) {
			MaterialList ptemp=(MaterialList) playList.get(i);
			ptemp.setCheck(true);
		}
		Logger.d("as", "播放列表:"+playList.size());
		playlistAdapter.notifyDataSetChanged();
	}
	private void downloadVedio()
	{
		// Builds downLoadList from the checked materials. checkChoose has already made sure there
		// is exactly one, and downPj takes only the first.
		downLoadList.clear();
		int i = materiList.size();
		if (materiList.size() > 0) { 
			for (int j = 0; j < i; j++) {
				MaterialList temp=(MaterialList) materiList.get(j);
				if (temp.isCheck()) {
					AllProjectJSONInfo.ProjectInfo proinfo=new AllProjectJSONInfo.ProjectInfo();
					proinfo.setFileName(temp.getMaterialName());
					proinfo.setFileUrl(temp.getMaterialUrl());
					downLoadList.add(proinfo);
				}
			}
		}	
		downPj();
	}
	private void playvedio()
	{
		String url="";
		// Keeps the last checked item's URL. With the single selection enforced by checkChoose,
		// that is the only one.
		for (int i = 0; i < materiList.size(); i++) {
			MaterialList temp=(MaterialList) materiList.get(i);
			if (temp.isCheck()) {
				url=Global.TEMP_SERVER+"FileUpload/"+temp.getMaterialUrl();
			}
		}
		Logger.d("as", "播放地址"+url);
		Intent intent=new Intent(NetBingScreenContentActivity.this, PlayIntentVideoActivity.class);
		intent.putExtra("videoUrl", url);
		startActivity(intent);
	}
	private void deleMateril()
	{
		String id="";
		for (int i = 0; i < materiList.size(); i++) {
			MaterialList temp=(MaterialList) materiList.get(i);
			if (temp.isCheck()) {
				id=temp.getId();
			}
		}
		// Type 1 request. A "0" reply shows success and refetches the list.
		String url=Global.TEMP_SERVER+Global.DEL_YUNBING_MATERIAL+"Id="+id+"&yunBingSerialNumber="+num;
		setRequest(url, handler, 1, -1,1,-1);
	}
	private boolean checkChoose()
	{
		// Returns true only when exactly one material is checked. An empty list returns false
		// without a toast.
		if (materiList.size()>0) {
			int count=0;
			for (int i = 0; i < materiList.size(); i++) {
				MaterialList temp=(MaterialList) materiList.get(i);
				if (temp.isCheck()) {
					count++;
				}
			}
			if (count==0||count>1) {
				Toast.makeText(NetBingScreenContentActivity.this, getResources().getString(R.string.please_choose_material), Toast.LENGTH_SHORT).show();
				return false;
			}else{
				return true;
			}
		}else{
			return false;
		}
	}
	private void initView()
	{
		// All lists are created here once and are afterwards only cleared and refilled, never
		// reassigned.
		db=new DownloadProgressBean(); //进度条文件
		dowloadmsg=getResources().getString(R.string.download_finish);
		dplist = new ArrayList<DownloadProgressBean>(); //进度条
		materiList=new ArrayList<Object>();
		playList=new ArrayList<Object>();
		downLoadList=new ArrayList<AllProjectJSONInfo.ProjectInfo>(); //已选择下载项目集合
		allProjList=new ArrayList<AllProjectJSONInfo.ProjectInfo>(); //所有项目集合
		
		
		grid_item=(GridView)findViewById(R.id.grid_item);
		data_list = new ArrayList<Map<String, Object>>();
		getData();
		String[] from={"image","text"};
		simpleAdapter = new SimpleAdapter(this,data_list, R.layout.item_gridview,
				from, new int[]{R.id.image,R.id.text});
		grid_item.setAdapter(simpleAdapter); 
		grid_item.setNumColumns(4);
		grid_item.setOnItemClickListener(this);
		txt_cancel=(TextView) findViewById(R.id.txt_cancel);
		txt_clear=(TextView) findViewById(R.id.txt_clear);
		txt_ok=(TextView) findViewById(R.id.txt_ok);
		txt_cancel.setOnClickListener(this);
		txt_clear.setOnClickListener(this);
		txt_ok.setOnClickListener(this);
		tv_playlist=(TextView) findViewById(R.id.tv_playlist);
		tv_playlist.setOnClickListener(this);
		r_play_list=(LinearLayout) findViewById(R.id.r_play_list);
		
		liv_show=(ListView) findViewById(R.id.liv_show);
		img_back=(ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		// The material list and the play list use the same adapter class over different lists.
		// Both send taps to onItemClick, which tells them apart by view id.
		adapter=new NetBingScreenAdapter(NetBingScreenContentActivity.this, materiList);
		liv_show.setAdapter(adapter);
		liv_show.setOnItemClickListener(this);
		
		
		liv_play_list=(ListView) findViewById(R.id.liv_play_list);
		playlistAdapter=new NetBingScreenAdapter(NetBingScreenContentActivity.this, playList);
		liv_play_list.setAdapter(playlistAdapter);
		liv_play_list.setOnItemClickListener(this);
	}
	public List<Map<String, Object>> getData() {
		// Adds one map per menu string, pairing it with the icon at the same index under the
		// "image" and "text" keys that the SimpleAdapter binds.
		String[] strs=getResources().getStringArray(R.array.playlist_menu);
		for(int i=0;i<strs.length;i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", icon[i]);
			map.put("text", strs[i]);
			data_list.add(map);
		}
		return data_list;
	}
	
	private void downPj() {
		// Only the first project in downLoadList is handled per call.
		if (downLoadList != null && downLoadList.size() != 0) {
			pb = downLoadList.get(0);
			isExists=false;
			isRun=true;
			String videoName=pb.getFileUrl();
			String orname = pb.getFileName();
			downFileName=pb.getFileName();
			downFileUrl=pb.getFileUrl();
			downProjectNameString=pb.getFileName();

			// The folder name is the URL text before the first dot, so "clip.mp4" gives
			// XCOLUND_DATA/clip. The path check stops a name that would resolve outside
			// XCOLUND_DATA.
			String[] strs = videoName.split("[.]");
			String str = strs[0];
			final File createFile = new File(MyApplication.XCOLUND_DATA
					+ File.separator + str);
			if (!isInsideFolder(new File(MyApplication.XCOLUND_DATA), createFile)) {
				Toast.makeText(NetBingScreenContentActivity.this, "没有可下载项目", Toast.LENGTH_SHORT).show();
				return;
			}
			// A new folder downloads at once, while an existing one asks first. Confirming deletes
			// the folder and its 未分组 entry, then downloads with isExists set.
			if (!createFile.exists()) {
				Log.w("c", "不存在");
				createFile.mkdirs();
				HttpDownProject(pb);
			} else {
				Log.w("c", "存在22");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(pb.getFileName());
				builder.setMessage(getResources().getString(R.string.Local_already_exists));
				builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isExists = true;
						delete(createFile);
						deleteExistsFile(pb.getFileName());
						HttpDownProject(pb);
						}
				});
				builder.setNegativeButton(getResources().getString(R.string.cancle),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Cancel still runs the finish path with isRun cleared, so it only
								// clears checks and writes nothing.
								isRun=false;
								handler.obtainMessage(DOWN_FINIS).sendToTarget();
							}
						});
                 builder.create().show();
			}
		} else {
			Toast.makeText(NetBingScreenContentActivity.this, "没有可下载项目", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The base gets a trailing
	 * separator, so /data/abc2 does not count as inside /data/abc, and neither does the base
	 * itself. Any IOException returns false.
	 */
	private static boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return target.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	// 删除文件夹
		private void delete(File file) {

			// Depth-first: children are removed before their directory, because a directory must
			// be empty to be deleted. A path that is neither a file nor a directory is left alone.
			if (file.isFile()) {
				file.delete();
				return;
			}

			if (file.isDirectory()) {
				File[] childFiles = file.listFiles();
				if (childFiles == null || childFiles.length == 0) {
					file.delete();
					return;
				}

				for (int i = 0; i < childFiles.length; i++) {
					delete(childFiles[i]);
				}
				file.delete();
			}

		}

		// 存储在未分组或已经存在的文件夹里将其删除下来

		public void deleteExistsFile(String name) {

			// The 未分组 value is a list of name@path entries joined by "#", for example
			// "a@/p/a/a.xml#b@/p/b/b.xml".
			SharedPreferences sp2 = getApplication().getSharedPreferences(
					DATABASE_NAME, MODE_PRIVATE);
			Project pro = null;
			String xmlpath = "";// xml路径
			String xmlname = "";// xml名字
			ArrayList<Project> childList = new ArrayList<Project>();
			String[] childs;
			SharedPreferences.Editor edit = sp2.edit();
			// 未分组数据
			String strgroup = sp2.getString("未分组", "");
			Log.w("项目信息", "数据" + strgroup);
			if(strgroup!=null){
				// 获得所选项目名字与文件地址
				childList.clear();
				childs = strgroup.split("#");

				for (int i = 0; i < childs.length; i++) {
					String[] strName2 = childs[i].split("@");
					if(strName2.length==1){
						continue;
					}
					pro = new Project();
					pro.setProname(strName2[0]);
					if(strName2[0].trim().length()==0){
						pro=null;
					}else{
					pro.setProsrc(strName2[1]);
					childList.add(pro);
					}
				}
				//有重复文件则优先删除 遍历路径地址找到路径删除整个文件夹，存入数组减去已删除文件夹

				// 获得所选项目名字与文件地址
				childList.clear();
				childs = strgroup.split("#");
				//重命名（合成字符串重新写入SharePreference中）
                String str="";
                Logger.d("as", "childs.length == "+childs.length);
				childList.clear();
				// Rebuilds the stored string. An entry whose name equals name and whose folder
				// (the path up to its last '/') is a directory is dropped, and that folder is
				// deleted. Entries without '@' are also dropped. A matching name whose folder is
				// not a directory is kept.
				for (int i = 0; i < childs.length; i++) {
					String[] strName2 = childs[i].split("@");
					if(strName2.length!=1){  //任选字符标识@为界
						pro=new Project();
						xmlname = strName2[0];
						isDelSucess = false;
						if (xmlname.equals(name)) {
							Log.e("zsq"+i, strName2[1]);
							xmlpath = strName2[1].substring(0, strName2[1].lastIndexOf("/"));

							File del_File = new File(xmlpath);
							if (del_File.isDirectory()) {
								Log.e("cc", "删除");
								delete(del_File);
								isDelSucess = true;
								continue;
							}
						} else {
							isDelSucess = false;
						}
						if (!isDelSucess) {
							xmlpath2 = strName2[1];
							
							//重新拼接入分组SharedPreference
							if(i<childs.length-1){
								str +=xmlname+"@"+xmlpath2+"#";
								}else{
									str +=xmlname+"@"+xmlpath2;
								}
							pro.setProname(strName2[0]);
							pro.setProsrc(strName2[1]);
							childList.add(pro);
						}
					}else{
						pro=null;
					}
				}
				// When no entries are kept, the stored value becomes empty.
				if(childList.size()==0){
					str="";
				}
				edit.putString(new String(String.valueOf((String) "未分组")), new String(
						String.valueOf((Object) str)));
				// commit writes synchronously, so the entry is gone before the overwrite download
				// starts.
				edit.commit();
			}
		}


		public void HttpDownProject(final AllProjectJSONInfo.ProjectInfo pb) {

			HttpUtils http = new HttpUtils();

			// 指定保存下载资源的获取到的响应的文件夹路径
			String str = pb.getFileUrl().split("[.]")[0];
			// The file goes into the folder downPj created, so "clip.mp4" is saved as
			// XCOLUND_DATA/clip/clip.mp4. A target outside XCOLUND_DATA returns without starting a
			// download, so no finish message is posted.
			String target = MyApplication.XCOLUND_DATA
					+ File.separator + str + File.separator
					+ pb.getFileUrl();
			if (!isInsideFolder(new File(MyApplication.XCOLUND_DATA), new File(target))) {
				return;
			}
			downHandler = http.download(Global.TEMP_SERVER+"fileUpload/"+pb.getFileUrl(), target, true,
					true, new RequestCallBack<File>() {

						@Override
						public void onStart() { // 准备就绪的时候，就是开始下载的时候
							super.onStart();
							handler.obtainMessage(START).sendToTarget();
							// The START dialog shows dplist through its adapter, so the bean added
							// here becomes its row.
							dplist.add(db);
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
							db.setTotalsize(total);
							Log.e("bb", total+"长度");
							// The size is zeroed and then set to current, so it holds the latest
							// byte count rather than a running sum.
							db.setCurrentsize(0L);
							db.setProjectnname(pb.getFileName());
							db.setCurrentsize(db.getCurrentsize()+ current);
							handler.obtainMessage(PROGRESS, total).sendToTarget();
						}

						@Override
						public void onSuccess(final ResponseInfo<File> arg0) {
							// The last three characters of the URL choose how the size is
							// measured: "mp4" or "mov" reads the video's width and height, and
							// anything else is decoded as an image. Both read from the server URL,
							// not the saved file, on a new thread because they do network I/O, and
							// then post DOWN_FINIS.
							if(pb.getFileUrl().substring(pb.getFileUrl().length()-3).equals("mp4")||pb.getFileUrl().substring(pb.getFileUrl().length()-3).equals("mov")){
								new Thread(new Runnable()
								{
									@Override
									public void run() {
										widHeightString=createVideoThumbnail(Global.TEMP_SERVER+"fileUpload/"+pb.getFileUrl(), 70, 50);
										handler.obtainMessage(DOWN_FINIS).sendToTarget();
									}
								}).start();
							}else{
								new Thread(new Runnable() 
								{
									@Override
									public void run() {
										widHeightString=getBitmapFromUrl(Global.TEMP_SERVER+"fileUpload/"+pb.getFileUrl());
										handler.obtainMessage(DOWN_FINIS).sendToTarget();
									}
								}).start();
								
							}
						}
						// A failure removes the project's folder, so the next try does not find it
						// already there, and ends the run as cancel does, with the failure shown.
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							delete(new File(target).getParentFile());
							isRun = false;
							handler.obtainMessage(DOWN_FINIS).sendToTarget();
							Toast.makeText(NetBingScreenContentActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
						}
					});

		}
		/**
		 * Returns the video's "WIDTHxHEIGHT" from its metadata, for example "1920x1080". An
		 * exception leaves an empty string, and the retriever is released either way.
		 */
		private String createVideoThumbnail(String url, int width, int height) {
		    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		    String wxh ="";
		        try {
		        // API 14 and later are given the URL with an empty header map.
		        if (Build.VERSION.SDK_INT >= 14) {
		            retriever.setDataSource(url, new HashMap<String, String>());
		        } else {
		            retriever.setDataSource(url);
		        }
		        wxh = retriever.extractMetadata(MediaMetadataRetriever. METADATA_KEY_VIDEO_WIDTH)+"x"+
		        retriever.extractMetadata(MediaMetadataRetriever. METADATA_KEY_VIDEO_HEIGHT);
		    } catch(IllegalArgumentException ex) {
		        // Assume this is a corrupt video file
		    } catch (RuntimeException ex) {
		        // Assume this is a corrupt video file.
		    } finally {
		        try {
		            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
		        } catch (RuntimeException ex) {
		            // Ignore failures while cleaning up.
		        }
		    }
		return wxh;
		}
		
		   /**
		    * Downloads and decodes the whole image just to read its size. Returns "" when the URL
		    * is malformed, the read fails or the data does not decode.
		    */
		   private String getBitmapFromUrl(String imgUrl) {
		        URL url;
		        try {
		        url = new URL(imgUrl);
		        InputStream is = url.openConnection().getInputStream();
		        // 将InputStream转换成bitmap
		        BufferedInputStream bis = new BufferedInputStream(is);
		        Bitmap bitmap = BitmapFactory.decodeStream(bis);
		        bis.close();
		        if (bitmap == null) {
		        return "";
		        }
		        String str=bitmap.getWidth()+"x"+bitmap.getHeight();
				return str;
		        } catch (MalformedURLException e) {
		        e.printStackTrace();
		        } catch (IOException e) {
		        e.printStackTrace();
		        }
				return "";
		   }
		   
		/**
		 * Appends "#name@path" for the finished download to the 未分组 value. With an empty old
		 * value, the result starts with "#", and deleteExistsFile skips that empty first piece.
		 */
		@SuppressWarnings("static-access")
		public void downFileInGroup() {

			SharedPreferences sp = getSharedPreferences(DATABASE_NAME,
					MODE_PRIVATE);
			
			// 获取未分组里有哪些文件夹和位置

			String strChild = sp.getString("未分组", "");
			Log.w("jjj", strChild);
			
			String str = strChild + "#" + downProjectNameString
					+ "@" + downProjectPathString;

			SharedPreferences.Editor edit = sp.edit();
			edit.putString(new String(String.valueOf((String) "未分组")), new String(
					String.valueOf((Object) str)));

			// 完成提交
			edit.commit();
		} 
		/***
		 * 保存到本地
		 * */
		private void saveProject(ArrayList<AllProjectJSONInfo.ProjectInfo> pjList) {
			try {

				// Builds the project with fixed text defaults. Only the size and the file name
				// depend on the download.
				ImageProject imageProject = new ImageProject();
				imageProject.setProjectName(downFileName);
				imageProject.setTextContent(" ");
				imageProject.setTextRColor(Color.red(textColor)+ "");
				imageProject.setTextGColor(Color.green(textColor)
						+ "");
				imageProject.setTextBColor(Color.blue(textColor)
						+ "");
				imageProject.setTextBackgroundRColor(2+"");
				imageProject.setTextBackgroundGColor(5+"");
				imageProject.setTextBackgroundBColor(2+"");
				imageProject.setTextBackgroundAlpha("0.0100");
				imageProject.setTextFontSize("" );
				imageProject.setTextRollingSpeed("" );
				imageProject.setTextX("160.0");
				imageProject.setTextY("0.0");
				imageProject.setTextW("0.0");
				imageProject.setTextH("0.0");
				imageProject.setTextFontName("Arial");
				Log.e("ccdddd", "LKJKJ");

				
				String width="0";
				String height="0";
				 imageProject.setMasterScreenX("");
				 imageProject.setMasterScreenY("");
				// A widHeightString of "1280x720" gives width 1280 and height 720. An empty string
				// splits into one piece, so both stay "0".
				String[] widHeight=widHeightString.split("x");
				if (widHeight.length==2) {
					width=widHeight[0];
					height=widHeight[1];
				}
				imageProject.setMasterScreenW(width);
				imageProject.setMasterScreenH(height);
				Log.e("项目分辨率", width+"   高"+height);

				MD5 md5 = new MD5();




				List<ListElement> listElement = new ArrayList<ListElement>();
				{
					// One element under key "1006", holding a single Video item that names the
					// downloaded file.
					ListElement listElement_1006 = new ListElement();

					listElement_1006.setKey("1006");
					List<XImage> list_1006 = new ArrayList<XImage>();
					XImage image = new XImage();
					image.setItemIndex("item0");
					image.setAlpha("1");
					image.setDuration("1000");
					image.setDirection("1000");
					image.setFiletype("Video");
					image.setX( "0");
					image.setY( "0");
					image.setW( "0");
					image.setH( "0");
					image.setFilename(downFileUrl);
					list_1006.add(image);

					listElement_1006.setImageList(list_1006);
					listElement.add(listElement_1006);
				}
				imageProject.setListElement(listElement);
				// The XML sits in a folder named after the file: "clip.mp4" gives projectPath +
				// "clip/clip.xml". A URL with no dot makes substring throw, the outer catch
				// swallows it, and nothing is written.
				String xmlString=downFileUrl.substring(0,downFileUrl.lastIndexOf("."));
				String xmlPath=MyApplication.projectPath + xmlString +"/" + xmlString +".xml";
				if (!isInsideFolder(new File(MyApplication.projectPath), new File(xmlPath))) {
					return;
				}
				// downFileInGroup later records the path set here.
				downProjectPathString=xmlPath;
				Log.e("ccc", "路径xml=" + xmlPath);
				imageProject.setXmlPath(xmlPath);
				
				File file = new File(xmlPath);
				if (!file.exists()) {
					// createNewFile needs the folder to exist already. If it does not, the
					// IOException lands in the catch and no XML is written.
					file.createNewFile();
					Log.e("cc", "进来了");
				} else {
					Log.e("cc", "没进来");
				}
				FileOutputStream stream = new FileOutputStream(file);
				PullBuildXMLService pullBuildXML = new PullBuildXMLService();
				// PullBuildXMLService writes the project into the file stream.
				pullBuildXML.buildViodeXML(imageProject, stream);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Sends a screen command through the YUNBING_API endpoint. The type code picks the
		 * parseJson branch for the reply; here it is 4, for the play command.
		 */
		private void requestChangeCommond(String commond,int global)
		{
			String url=Global.TEMP_SERVER+Global.YUNBING_API+"handle=upd"+"&screenNo="+num+"&command="+commond;
			Logger.d("as", "请求地址："+url);
			setRequest(url, handler, global, -1,global,-1);
		}
}
