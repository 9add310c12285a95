/*
 * Lists the media items stored on a networked screen, whose IP comes from the launching intent,
 * and lets the user play, download or delete them over FTP. A worker thread fetches the
 * description XML files from the remote rec_bmp folder into the local playlist folder. The handler
 * parses those files into playxmlbeans and shows them in liv_show. Tapping rows fills playlist,
 * and saveGroup writes it to a local playlist.xml. Play uploads that file and sends a publish
 * command over the socket held by PlaySocketService. Every network step runs on a plain Thread and
 * reports back through the static MyHandler by message code, so the main thread alone touches the
 * views; playxmlbeans, playlist, single_index, isFinish, isRun and dplist are shared between the
 * two.
 */
package com.dalvofen.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvofen.controller.adapter.DownloadProgressAdapter;
import com.dalvofen.controller.adapter.ScreenPlayListAdapter;
import com.dalvofen.controller.adapter.ShowScreenAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.DownloadProgressBean;
import com.dalvofen.controller.bean.GroupList;
import com.dalvofen.controller.bean.PlayListElement;
import com.dalvofen.controller.bean.PlayListInfo;
import com.dalvofen.controller.bean.Playxmlbean;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.xml.DomXML;
import com.dalvofen.controller.xml.PullBuildXMLService;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The activity is also the click listener for its own buttons; onClick dispatches on the view id.
 */
public class ShowScreenContentActivity extends Activity implements OnClickListener {
	/**
	 * SharedPreferences file that records local downloads: the GROUP_KEY value is group names
	 * joined by "@", and each group name maps to child entries "name@path" joined by "#".
	 */
	private static final String DATABASE_NAME = "ledmidea";
	private final String GROUP_KEY = "groups";
	private ShowScreenAdapter listAdapter;
	private ScreenPlayListAdapter playListAdapter;
	String ip;
	private Playxmlbean pb = null;
	private Playxmlbean pb2 = null;
	private List<Playxmlbean> playxmlbeans = null;
	/**
	 * The download dialog's cancel button clears this; the transfer listener reads it on each
	 * chunk and aborts when it is false.
	 */
	private boolean isRun = true;
	private GroupList groupList;
	ListView liv_show;
	private List<Playxmlbean> playlist = null;
	/**
	 * True while a publish thread runs, so a second play request is refused; publishGroup sets it
	 * back to false on each of its exit paths.
	 */
	private boolean isFinish = false;
	/**
	 * Message codes handled by MyHandler; the worker threads post them with no obj.
	 */
	private static final int DOWN_FINIS = 6;
	private static final int PROGRESS = 5;
	private static final int START = 4;
	public static final String USERNAME = "ftpuser";
	public static final String PASSWORD = "YOUR_FTP_PASSWORD";
	public static final String TARGET_DIRECTORY = File.separator + "rec_bmp";
	private static final int DELETESUCESS = 3;
	private static final int ISCHECK = 1;
	public static final int PLAYVEDIOSUCESS = 2;
	Intent it;
	ImageView img_back;
	private ProgressDialog progressDialog = null;
	private ListView liv_play_list;
	private RelativeLayout r_play, r_down, r_delete, r_playlist,r_play_list;
	private TextView txt_cancel, txt_clear, txt_ok;
	private ArrayList<PlayListInfo> playNameList;
	private Dialog dialog;
	private DownloadProgressAdapter downloadAdapter;
	private List<DownloadProgressBean> dplist;
	List<Project> allLocalPro;
	/**
	 * Text of the tapped row's txt_exists view, compared with the Already_exist string before a
	 * download starts.
	 */
	private String isCanDown;
	/**
	 * One bean reused for every download: the worker resets its sizes, adds it to dplist and adds
	 * each chunk length to its current size.
	 */
	private DownloadProgressBean db;
	/**
	 * Posted by the FTP threads: FIALD_UNLOAD shows a read failure, and FINISH_UNLOAD triggers
	 * parsing of the fetched XML.
	 */
	public static final int FIALD_UNLOAD = 718;
	public static final int FINISH_UNLOAD = 719;
	/**
	 * The window flags and requestWindowFeature are set before setContentView, because a window
	 * feature cannot be requested once content has been added.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
		          WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_screen_content_activity);
		initView();
	}
	/**
	 * Appends the selected item to the "未分组" preference entry as "#project@XCOLUND_DATA" + video
	 * base name + "/" + xml name. For example, video "clip.mp4", project "Demo" and file
	 * "show.xml" add "#Demo@" + XCOLUND_DATA + "clip/show.xml". It depends on single_index still
	 * pointing at the item that was just downloaded.
	 */
	public void downFileInGroup(){
		List<Project> localPro = new ArrayList<Project>();
		SharedPreferences sp = this.getSharedPreferences(DATABASE_NAME,
				Context.MODE_PRIVATE);
		String strChild = sp.getString("未分组", "");
		Log.w("jjj", strChild);
		// Only the text before the first dot of the video name is kept, the same folder name the
		// download thread uses.
		String[] strs = playxmlbeans.get(single_index).getVedioname().split("[.]");
			strChild = strChild +"#"+ playxmlbeans.get(single_index).getProjectname()+"@"+ 
					MyApplication.XCOLUND_DATA + strs[0] +"/"+playxmlbeans.get(single_index).getFilename();
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(new String(String.valueOf("未分组")),new String(String.valueOf( strChild)));
	
			edit.commit();
	}
	/**
	 * Binds the views and starts the first FTP fetch through initData. The handler is created
	 * first because the fetch thread posts to it.
	 */
	public  void initView() {
		it = this.getIntent();
		handler = new MyHandler();
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		liv_show = (ListView) findViewById(R.id.liv_show);
		playxmlbeans = new ArrayList<>();
		playlist = new ArrayList<Playxmlbean>();
		
		pb = new Playxmlbean();
		// 接收数据
		initData();
		 // This dialog is dismissed when FINISH_UNLOAD has been handled, or in the fetch thread's
		 // failure path.
		 progressDialog = ProgressDialog.show(
				ShowScreenContentActivity.this,
				getResources().getString(R.string.loading_tips),
				getString(R.string.Get_data), true);
		r_play = (RelativeLayout) findViewById(R.id.r_play);
		r_play.setOnClickListener(this);
		r_down = (RelativeLayout) findViewById(R.id.r_down);
		r_down.setOnClickListener(this);
		r_delete = (RelativeLayout) findViewById(R.id.r_delete);
		r_delete.setOnClickListener(this);
		r_playlist = (RelativeLayout) findViewById(R.id.r_playlist);
		r_playlist.setOnClickListener(this);
		liv_play_list = (ListView) findViewById(R.id.liv_play_list);
		txt_cancel = (TextView) findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(this);
		txt_clear = (TextView) findViewById(R.id.txt_clear);
		txt_clear.setOnClickListener(this);
		txt_ok = (TextView) findViewById(R.id.txt_ok);
		txt_ok.setOnClickListener(this);
		r_play_list =(RelativeLayout) findViewById(R.id.r_play_list);
		// The play list editor stays hidden until r_playlist is pressed.
		r_play_list.setVisibility(View.GONE);
		playNameList = new ArrayList<PlayListInfo>();
		playListAdapter = new ScreenPlayListAdapter(this, playNameList);
		liv_play_list.setAdapter(playListAdapter);
		View v_footView = LayoutInflater.from(this).inflate(R.layout.listview_foot, null);
		liv_play_list.addFooterView(v_footView);
		ImageView img_add_item = (ImageView) findViewById(R.id.img_add_item);
		dplist = new ArrayList<DownloadProgressBean>();
		db = new DownloadProgressBean();
		allLocalPro = new ArrayList<Project>();
		img_add_item.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				// A blank row is added only when the last row already names a project, since a
				// blank name marks the row that waits for a pick from liv_show. Rows ["A",""] give
				// the toast, and ["A"] becomes ["A",""].
				int length = playNameList.size() - 1;
				if (playNameList.size() != 0 && playNameList.get(length).getProjectName().trim().length() == 0 ) {
					Toast.makeText(
							ShowScreenContentActivity.this,
							getResources().getString(R.string.Please_select_the_current_play_list),//请选择当前播放列表
							Toast.LENGTH_SHORT).show();
				} else {
					PlayListInfo pn = new PlayListInfo();
					pn.setProjectName("");
					playNameList.add(pn);
					playListAdapter.notifyDataSetChanged();
				}
				liv_play_list.setSelection(liv_play_list.getBottom());
				// Re-enables taps on liv_show, which r_playlist disabled, so the new blank row can
				// be filled.
				liv_isClick = true;
			}
		});
		liv_show.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Records the row's "exists" label and position before the click-enabled check.
				TextView txt_isCanDown = (TextView) view.findViewById(R.id.txt_exists);
				isCanDown = txt_isCanDown.getText().toString().trim();
				index = position;
				if (liv_isClick) {
					// Empties the local playlist folder, removing the previous playlist.xml,
					// before a new selection is saved.
					clearxml();
					for (int i = 0; i < playxmlbeans.size(); i++) {
						if (i == position) {
							// In single mode, tapping an already checked row unchecks it and
							// clears single_index. Otherwise the tapped row is checked and every
							// other row is unchecked.
							if(!play_list_show&&playxmlbeans.get(position)
									.isChecked()){
								playxmlbeans.get(position).setChecked(false);
								single_index=-1;
							}else{
								playxmlbeans.get(position).setChecked(true);
							}
						} else {
							playxmlbeans.get(i).setChecked(false);
						}
					}
					listAdapter.notifyDataSetChanged();

					// The tapped item's name and position go into the last play list row; txt_ok
					// later uses that position to look it up in playxmlbeans.
					if (playNameList.size() > 0) {
						playNameList.get(playNameList.size() - 1)
								.setProjectName(
										playxmlbeans.get(position)
												.getProjectname());
						playNameList.get(playNameList.size() - 1).setIndex(
								position);
					}
					playListAdapter.notifyDataSetChanged();

					playlist.clear();
					// In single mode the checked item becomes a one-entry playlist and
					// playlist.xml is written at once, so r_play can upload it without another
					// step.
					if (!play_list_show&&playxmlbeans.get(position).isChecked()) {
						pb2 =  playxmlbeans.get(position);
						single_index=position;
						playlist.add(pb2);
						saveGroup(playlist);
					}
				}
			}
		});
		// 播放列表
		liv_play_list.setOnItemClickListener(new OnItemClickListener() {

			
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}
	int index=0;

	/**
	 * Reads the screen IP and starts the background fetch; the declared exceptions are caught
	 * here, although the FTP work itself runs on another thread. DELETESUCESS calls this again to
	 * reload the list.
	 */
	public  void initData() {
		ip = it.getStringExtra("IP");

		try {
			playxmlbeans.clear();
			downScreenXml();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rebuilds allLocalPro from preferences, one Project per child entry of every group. For
	 * example, "未分组" = "#Demo@/x/clip/show.xml" splits on "#" into ["", "Demo@/x/clip/show.xml"].
	 * The empty first part splits to a single string and is skipped, and the second gives name
	 * "Demo" and path "/x/clip/show.xml".
	 */
	public  void checkFtpIsExists() 
			throws ParserConfigurationException, SAXException, IOException {
		allLocalPro.clear();
		SharedPreferences sp = ShowScreenContentActivity.this
				.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor erEditor = sp.edit();
		String strgroup = sp.getString(GROUP_KEY, "");
		if(strgroup.trim().length()!=0){
			String[] groups = strgroup.split("@");
			for (int i = 0; i < groups.length; i++) {
				Project project = new Project();
				project.setGroup(true);
				project.setOpen(0);
				String strChild = sp.getString(groups[i], "");
				Log.w("jjj", strChild); //name +"@"+path  +"#" +name+"@"+path            
				if (strChild != null) {
					String[] childs = strChild.split("#");
					Log.e("zsq", childs.length + "长度");
					for (int j = 0; j < childs.length; j++) {
						String[] strs = childs[j].split("@");
						if(strs.length==1){
						}else{
						Project pro = new Project();
						pro.setProname( strs[0]);
						Log.e("zsq", strs[0]+"名字");
						Log.e("zsq",  strs[1] + "路径");
						pro.setProsrc(strs[1]);
						allLocalPro.add(pro);
					}
				}
			}
			}
			// listAdapter was built with allLocalPro, so the list is redrawn after the rebuild.
			listAdapter.notifyDataSetChanged();
		}else{
			// On first use the group list is seeded with the ungrouped name, the same key that
			// downFileInGroup appends to.
			erEditor.putString(GROUP_KEY,"未分组" ).commit();
		}
	}

	/**
	 * Runs on a new thread and first clears the local folder, so only this fetch's files are
	 * parsed. It logs in, lists /rec_bmp and downloads each "*.xml" except playlist.xml into
	 * PLAYLIST_PATH, then posts FINISH_UNLOAD. Any exception dismisses the progress dialog and
	 * posts FIALD_UNLOAD, and the connection is closed in finally either way.
	 */
	public  void downScreenXml()
			throws ParserConfigurationException, SAXException, IOException {
		new Thread() {
			@Override
			public void run() {

				clearxml();
				FTPClient client = new FTPClient();
				FTPFile[] files = null;
				try {
					client.connect(ip);
					
					String username = USERNAME;
					String password = PASSWORD;
					client.login(username, password);
					client.changeDirectory(TARGET_DIRECTORY);
					files = client.list();
					Log.e("fs.lengthr", files.length + "个lengh");
					// The local folder must exist before createNewFile is called on files inside
					// it.
					File createfile = new File(MyApplication.PLAYLIST_PATH);
					if (!createfile.exists()){
						createfile.mkdirs();
					}
					if (files != null) {
						for (int i = 0; i < files.length; i++) {
							String xmlname = files[i].getName();
							// Only the second dot-separated part is tested. "show.xml" gives
							// ["show","xml"] and is fetched, while "a.b.xml" yields "b" and is
							// skipped. A name with no dot, such as a subfolder, is skipped as well.
							String[] strsplit = xmlname.split("[.]");
							if (strsplit.length < 2) {
								continue;
							}
							String str0 = strsplit[0];
							String str = strsplit[1];
							Logger.e("文件数量" + i);
							if (str.equals("xml")) {
								// playlist.xml on the screen holds the published order rather than
								// an item description, so it is not fetched or listed.
								if(!str0.equals("playlist")){
								 Logger.e(xmlname);
								File downloadxmlFile = new File(MyApplication.PLAYLIST_PATH + xmlname);
								// isWithin compares canonical paths, so a remote name that
								// resolves outside PLAYLIST_PATH is skipped instead of being
								// written.
								if (!isWithin(createfile, downloadxmlFile)) {
									Logger.e("dont need download");
									continue;
								}
								downloadxmlFile.createNewFile();
								client.download(xmlname, downloadxmlFile);
								}
							} else {
								Logger.e("dont need download");
							}
						}
					}
					handler.obtainMessage(FINISH_UNLOAD).sendToTarget();
					
				} catch (Exception e) {
					Log.e("fs.length.err", e.toString());
					progressDialog.dismiss();
					handler.obtainMessage(FIALD_UNLOAD).sendToTarget();
				} finally {
					try {
						if (client.isConnected()) {
							// disconnect(true) sends QUIT before closing the control connection.
							client.disconnect(true);
						}
					} catch (Exception e) {
					}
				}
			}
		}.start();
	}

	/**
	 * Created on the main thread in initView, so its messages run there; this is where all list,
	 * dialog and toast updates posted by the workers happen. msg.obj is cast before the switch,
	 * and a null obj casts without error.
	 */
	public class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			ConnectionInfo obj = (ConnectionInfo) msg.obj;
			switch (msg.what) {
			case ISCHECK:
				listAdapter.notifyDataSetChanged();
				break;
			// After a publish succeeds, the selection and playlist are cleared so the next play
			// needs a new pick.
			case PLAYVEDIOSUCESS:
				Toast.makeText(ShowScreenContentActivity.this,
						getResources().getString(R.string.Play_success),//播放成功
						Toast.LENGTH_SHORT).show();
				single_index=-1;
				for(int i = 0;i<playxmlbeans.size();i++){
					playxmlbeans.get(i).setChecked(false);
				}
				listAdapter.notifyDataSetChanged();
				playlist.clear();
				break;
			// After a remote delete, the whole list is fetched again from the screen.
			case DELETESUCESS:
				initData();
				 Toast.makeText(ShowScreenContentActivity.this,
				 getResources().getString(R.string.delete_success),//删除成功
				 Toast.LENGTH_SHORT).show();
				 single_index=-1;
				break;
			// Posted when the video transfer starts; the dialog lists dplist, which the worker
			// filled just before starting the download.
			case START :
				AlertDialog.Builder bl = new AlertDialog.Builder(ShowScreenContentActivity.this);
				View view = LayoutInflater.from(ShowScreenContentActivity.this).inflate(R.layout.dialog_progress, null);
				ListView listView = (ListView) view.findViewById(R.id.lv_progress);
				downloadAdapter = new DownloadProgressAdapter(dplist, ShowScreenContentActivity.this);
				listView.setAdapter(downloadAdapter);
				bl.setView(view);
				bl.setNegativeButton(R.string.download_cancle, new DialogInterface.OnClickListener() {
					
					

					public void onClick(DialogInterface dialog, int which) {
						// Cancel clears isRun so the next transferred callback aborts the
						// transfer, and the worker's catch then skips the failure toast. OK only
						// closes the dialog and lets the transfer continue.
						isRun = false;
						dialog.dismiss();
						dplist.clear();
					}
				});
				bl.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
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
				// Redraws from db, whose size the worker thread updates before posting.
				downloadAdapter.notifyDataSetChanged();
				break;
			// When a download completes, the item is recorded under the ungrouped key and
			// allLocalPro is reloaded before the dialog created by START is closed and the
			// selection is cleared.
			case DOWN_FINIS:
				downFileInGroup();
				try {
					checkFtpIsExists();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
				dplist.clear();
				dialog.dismiss();
				Toast.makeText(ShowScreenContentActivity.this,
						getResources()
								.getString(R.string.Has_been_downloaded_to_not_grouped),//已下载到未分组内
						Toast.LENGTH_SHORT).show();
				single_index=-1;
				for(int i = 0;i<playxmlbeans.size();i++){
					playxmlbeans.get(i).setChecked(false);
				}
				listAdapter.notifyDataSetChanged();
				break;
			case FIALD_UNLOAD://读取失败
				Toast.makeText(ShowScreenContentActivity.this,
						getResources()
								.getString(R.string.read_failed)
								,
						Toast.LENGTH_SHORT).show();
				break;
			// Parses every "name.xml" in the local folder except playlist.xml with DomXML and
			// stores the file name on the bean, because delete and playlist.xml use it as the
			// remote name. For example, "show.xml" splits into ["show","xml"] and is parsed.
			case FINISH_UNLOAD:
				DomXML dXml = new DomXML();
				File file = new File(MyApplication.PLAYLIST_PATH);
				String[] files = file.list();
				for(int i = 0;i<files.length;i++){
					File file2 = new File( MyApplication.PLAYLIST_PATH+ files[i]);
					String xmlname = file2.getName();
					String[] splitStrings =xmlname.split("[.]");
					String str = splitStrings[1];
					String str0 = splitStrings[0];
					if(str.equals("xml") && !str0.equals("playlist")){
						Logger.e("开始解析xml");
						pb = dXml.parseXmlforplaylist(file2.getPath());
						pb.setFilename(xmlname);
						String resulttest =	 pb.getVedioname();
						Log.d("as", "vedioName" + resulttest);
						playxmlbeans.add(pb);
					}
				}
 
				// A new adapter is built on each load, bound to playxmlbeans and allLocalPro.
				listAdapter = new ShowScreenAdapter(ShowScreenContentActivity.this,
							playxmlbeans, allLocalPro);
				liv_show.setAdapter(listAdapter);
				if(playxmlbeans.size() == 0){
					Toast.makeText(ShowScreenContentActivity.this, ShowScreenContentActivity.this.getResources().getString(R.string.Screen_without_material), Toast.LENGTH_SHORT).show();
				}
				progressDialog.dismiss();
				Log.d("as", " playxmlbeans : " + playxmlbeans.size());
				// The fetched XML files are deleted once their content is in playxmlbeans; then
				// local downloads are reloaded from preferences.
				clearxml();
				try {
					checkFtpIsExists();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Deletes each entry listed in PLAYLIST_PATH, or creates the folder when it does not exist.
	 */
	private  void clearxml() {
		File clearfile = new File(MyApplication.PLAYLIST_PATH);
		if(clearfile.exists()){
		String[] clearfiles = clearfile.list();
		for (int i = 0; i < clearfiles.length; i++) {
			File clearf = new File( MyApplication.PLAYLIST_PATH + clearfiles[i]);
			clearf.delete();
		}
		return;
		}
		clearfile.mkdirs();
	}

	/**
	 * Static so that worker threads and listeners reach it; each new instance of this activity
	 * replaces it in initView.
	 */
	public static MyHandler handler;

	/**
	 * liv_isClick gates taps on liv_show, and play_list_show tells single-item mode from play list
	 * editing.
	 */
	private boolean liv_isClick = true;
	private boolean play_list_show = false;

	public  void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		// Builds playlist from the editor rows in order, skipping blank rows and using each row's
		// stored position. For example, rows A(2), blank, B(0) give [beans[2], beans[0]], which
		// saveGroup writes with indices 0 and 1.
		case R.id.txt_ok:
			liv_isClick = true;
			r_play_list.setVisibility(View.GONE);
			play_list_show=false;
			playlist.clear();
			for (int i = 0; i < playNameList.size(); i++) {
				PlayListInfo pInfo = playNameList.get(i);
				if (pInfo.getProjectName().trim().length() == 0) {
					continue;
				}
				Playxmlbean pb = new Playxmlbean();
				pb = playxmlbeans.get(pInfo.getIndex());
				playlist.add(pb);
			}
			saveGroup(playlist);
			
			 // No publish starts with an empty list or while an earlier publish is still running.
			 if (playlist.size() == 0) {
			 Toast.makeText(ShowScreenContentActivity.this,
			 getResources().getString(R.string.Please_elect_items),
			 Toast.LENGTH_LONG).show();
			 } else if (isFinish) {
			  Toast.makeText(this,  getResources().getString(R.string.Connection_interrupt)  , Toast.LENGTH_LONG).show();
			 } else {
			  isFinish = true;
			  Toast.makeText(this, playlist.size()+  getResources().getString(R.string.A_material)   , Toast.LENGTH_SHORT).show();
			  new Thread() {
				  public  void run() {
					  publishGroup(ip);
					  // After publishing, the local folder is emptied, which removes playlist.xml.
					  clearxml();
					  super.run();
				  };
			  }.start();
			 }
			break;
		case R.id.txt_cancel:
			r_play_list.setVisibility(View.GONE);
			liv_isClick = true;
			play_list_show = false;
			break;
		case R.id.txt_clear:
			// Only the editor rows are dropped; playlist and the checked rows stay as they were.
			playNameList.clear();
			playListAdapter.notifyDataSetChanged();
			break;
		// Publishes the playlist already built by a single-mode tap or by txt_ok, with the same
		// guards as txt_ok.
		case R.id.r_play:
			 if (playlist.size() == 0) {
				 Toast.makeText(ShowScreenContentActivity.this,
				 getResources().getString(R.string.Please_elect_items),
				 Toast.LENGTH_LONG).show();
				 } else if (isFinish) {
					  Toast.makeText(this,  getResources().getString(R.string.Connection_interrupt)  , Toast.LENGTH_LONG).show();
					 } else {
					  isFinish = true;
					  new Thread() {
						  public void run() {
							  publishGroup(ip);
							  clearxml();
							  super.run();
						  };
					  }.start();
					 }
			break;
		// Requires a selected row that is not marked Already_exist locally. isCanDown is set by
		// the same tap that sets single_index.
		case R.id.r_down:
			if(single_index == -1){
				Toast.makeText(this, getResources().getString(R.string.Please_elect_items), Toast.LENGTH_SHORT).show();
			}else if(isCanDown.equals(getResources().getString(R.string.Already_exist))){
				Toast.makeText(this,getResources().getString(R.string.Local_already_exists), Toast.LENGTH_SHORT).show();
			}
			else{
				isRun = true;
				new Thread(){
					public void run() {
						FTPClient ftpClient = new FTPClient();
						String username = USERNAME;
						String password = PASSWORD;
						try {
							ftpClient.connect(ip);
							ftpClient.login(username, password);
							ftpClient.setCharset("UTF-8");
							ftpClient.changeDirectory(File.separator + "rec_bmp");
							FTPFile[] ftpFiles = ftpClient.list();
							if(ftpFiles != null){ 
									Playxmlbean pb = new Playxmlbean();
									pb = playxmlbeans.get(single_index);
									String videoName = pb.getVedioname();
									String fileName = pb.getProjectname();
									String xmlName = pb.getFilename();
									// For example, video "clip.mp4" with file "show.xml" is stored
									// as XCOLUND_DATA/clip/clip.mp4 and
									// XCOLUND_DATA/clip/show.xml.
									String str = videoName.split("[.]")[0];
										File createFile = new File(MyApplication.XCOLUND_DATA
										 + File.separator + str );
										File downloadmp4File = new File(
												MyApplication.XCOLUND_DATA  + File.separator + str + File.separator
														+ videoName);
										File downloadxmlFile = new File(
												MyApplication.XCOLUND_DATA + File.separator + str + File.separator
														+ xmlName);
										File dataDir = new File(MyApplication.XCOLUND_DATA);
										// A remote name that resolves outside XCOLUND_DATA throws
										// here, and the catch below posts FIALD_UNLOAD.
										if (!isWithin(dataDir, createFile)
												|| !isWithin(dataDir, downloadmp4File)
												|| !isWithin(dataDir, downloadxmlFile)) {
											throw new IOException("Invalid file name");
										}
										
										if(!createFile.exists()){
											createFile.mkdirs();
										}
										ftpClient.download(xmlName, downloadxmlFile);
										// The remote size becomes the progress total, and db joins
										// dplist before the transfer so the START dialog lists it.
										long vediosize = ftpClient.fileSize(videoName);
										db.setTotalsize(vediosize);
										db.setCurrentsize(0);
										db.setProjectnname(fileName);
										dplist.add(db);
										ftpClient.download(videoName, downloadmp4File,
												new FTPDataTransferListener() {
													
													public void transferred(int length) {
														Log.d("bs", length+"");
														// Aborting happens inside the callback; the chunk
														// that was just received is still counted.
														if (!isRun) {
															try {
																ftpClient.abortCurrentDataTransfer(false);
															} catch (Exception e) {
															}
														}
														db.setCurrentsize(db.getCurrentsize()+length);
														handler.obtainMessage(PROGRESS)
														.sendToTarget();
													}
													
													public void started() {
														Message msg = (Message) handler.obtainMessage(START);
														msg.sendToTarget();
													}
													
													public void failed() {
														Log.d("as", "failed");
														 try {
															ftpClient.disconnect(true);
														} catch (Exception e) {
															
														}
													}
													
													// Completion is handled on the main thread, where
													// DOWN_FINIS records the download.
													public void completed() {
														handler.obtainMessage(DOWN_FINIS).sendToTarget();
													}
													
													public void aborted() {
														Log.d("as", "aborte");
													}
												});
							}
						} catch (Exception e) {
							// A failure that follows a user cancel is not reported.
							if (isRun) {
								handler.obtainMessage(FIALD_UNLOAD).sendToTarget();
							}
						} finally {
							try {
								if (ftpClient.isConnected()) {
									ftpClient.disconnect(true);
								}
							} catch (Exception e) {
							}
						}	
						
						super.run();
					}
				}.start();
			}
			break;
		// Deletes the selected item's video and XML by absolute path under /rec_bmp, then posts
		// DELETESUCESS. FTP errors are only printed and post no message.
		case R.id.r_delete:
			if(single_index == -1){
				Toast.makeText(this, getResources().getString(R.string.Please_elect_items), Toast.LENGTH_SHORT).show();
			}else{
				new Thread() {

					public void run() {
						FTPClient ftpClient = new FTPClient();
						String username = USERNAME;
						String password = PASSWORD;
						try {
							ftpClient.connect(ip);
							ftpClient.login(username, password);
							ftpClient.changeDirectory(File.separator + "rec_bmp");
							Playxmlbean pb = new Playxmlbean();
							pb = playxmlbeans.get(single_index);
							
							Log.e("videoName",pb.getVedioname()+ "   xmlname"+pb.getFilename());
							
							// 删除mp4
							String mp4name = pb.getVedioname();
							ftpClient.deleteFile(File.separator + "rec_bmp"+ File.separator + mp4name);
					 	// 删除xml
							String xmlname = pb.getFilename();
							ftpClient.deleteFile(File.separator + "rec_bmp"+  File.separator + xmlname);
							handler.obtainMessage(DELETESUCESS).sendToTarget();
						} catch (FTPException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (FTPIllegalReplyException e) {
							e.printStackTrace();
						} finally {
							try {
								if (ftpClient.isConnected()) {
									ftpClient.disconnect(true);
								}
							} catch (Exception e) {
							}
						}
						super.run();
					}
				}.start();
			}
			break;
		// Opens the editor, drops a lone blank row and disables taps on liv_show until the add
		// button is pressed.
		case R.id.r_playlist:
			r_play_list.setVisibility(View.VISIBLE);
			if (playNameList.size() == 1) {
				if (playNameList.get(0).getProjectName().trim().length() == 0) {
					playNameList.clear();
				}
			}
			liv_isClick = false;
			play_list_show = true;
			playListAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	/**
	 * Writes PLAYLIST_PATH/playlist.xml, named "playlist", with one element per bean: its position
	 * and its file name. For example, [show.xml, intro.xml] gives (0, show.xml) and (1,
	 * intro.xml), and an empty list gives a playlist with no elements. FileOutputStream truncates
	 * any earlier content.
	 */
	public void saveGroup(List<Playxmlbean> list2) {
		String path = "";
		// 创建分组xml文件  playlist.xml
		try {

			String groupName = "playlist";
			groupList = new GroupList();
			groupList.setPalyListName(groupName);
			List<PlayListElement> elementList = new ArrayList<PlayListElement>();
			for (int i = 0; i < list2.size(); i++) {
				PlayListElement playListElement = new PlayListElement();

					Playxmlbean project = list2.get(i);
					String srcString = project.getFilename();
					playListElement.setPlayListIndex(String.valueOf(i));
					playListElement.setFilePath(srcString);
					elementList.add(playListElement);
				}
			groupList.setElementList(elementList);
			path = MyApplication.PLAYLIST_PATH +  "playlist.xml";
			try {
				File xmlFile = new File(path);
				if (!xmlFile.exists())
					xmlFile.createNewFile();
				OutputStream outputStream = new FileOutputStream(xmlFile);
				PullBuildXMLService PullBuildXMLService = new PullBuildXMLService();
				PullBuildXMLService.buildGroupXML(groupList, outputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a worker thread. It uploads the local playlist.xml to /manager_xmls, then sends the
	 * group publish command over the socket that PlaySocketService keeps for this IP. Only a
	 * successful command posts PLAYVEDIOSUCESS; a failed one closes that socket.
	 */
	private void publishGroup(String ip) {
		Log.d("as", "ip是 ："+ip);
		Logger.d("as", "分组项目发布线程running");
		FTPClient ftpClient = new FTPClient();
		try {
			ftpClient.connect(ip);
			Logger.d("as", "connect ");
			ftpClient.login(USERNAME, PASSWORD);
			String path = File.separator + "manager_xmls";
			ftpClient.changeDirectory(path);

			path = MyApplication.PLAYLIST_PATH+ "playlist.xml";
			Logger.d("as", "path = " + path);
			File file = new File(path);
			// When playlist.xml is missing, the upload is skipped, but the command is still sent.
			if (file.exists() && file.isFile()) {
				ftpClient.upload(file);
			}
			// 设置分组最新的播放列表
			Socket socket = PlaySocketService.getSocketMap().get(ip);
			if (socket != null && socket.isConnected()) {
				boolean result = PlayOptionsService.getGroupPublishOverPlay(
						PlaySocketService.getIOThread(socket),
						(byte) 0x04);
				if (!result) {
					socket.close();
					if (ftpClient.isConnected()) {
						ftpClient.disconnect(true);
					}
					Logger.d("as", "群组播放完成命令发送失败");
					isFinish = false;
					return;
				} else {
					isFinish = false;
					
					handler.obtainMessage(PLAYVEDIOSUCESS).sendToTarget();//播放成功
					Logger.d("as", "群组播放完成命令发送成功");
				}
			} else {
				if (ftpClient.isConnected()) {
					ftpClient.disconnect(true);
				}
				Logger.d("as", "sokect is closed");
				isFinish = false;
			}
			if (ftpClient.isConnected()) {
				ftpClient.disconnect(true);
			}
		} catch (Exception e) {
			try {
				if (ftpClient != null && ftpClient.isConnected()) {
					ftpClient.disconnect(true);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			Logger.d("as", "publishGroup exception 2222: " + e.toString());
			isFinish = false;
		}
	}

	/**
	 * Position of the selected item in playxmlbeans, or -1 when none; download, delete and
	 * downFileInGroup read it.
	 */
	private int single_index = -1;

	/**
	 * Canonical paths resolve ".." and links before the comparison, and the trailing separator
	 * keeps "/sd/ab" from counting as inside "/sd/a". For example, base "/sd/x" and file
	 * "/sd/x/../y/a.xml" resolve to "/sd/y/a.xml" and give false; the base itself gives true.
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

}
