/*
 * Shows a grid of screen groups fetched from a server and lets the user open, add, rename or
 * delete them. Each server call goes through setRequest with a request code, and its reply comes
 * back through the handler into parseJson, which tells status replies from list replies.
 * Long-pressing an item enters check mode, which marks items and shows a four-entry action menu.
 * Adding or deleting a group first asks for a password in one AlertView; the two dialogs' tags
 * record which step is running. A non-null isUpLoad marker switches to upload mode: add and
 * long-press are disabled, and tapping a group opens the upload screen instead.
 */
package com.dalvofen.controller.netproject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dalvofen.controller.R;
import com.dalvofen.controller.UpLoadScreenGroupInfoActivity;
import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.adapter.BingScreenAdapter;
import com.dalvofen.controller.bean.BingScreen;
import com.dalvofen.controller.bean.JSONbingScreen;
import com.dalvofen.controller.fragment.FragmentNearSetting;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.util.Global;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.StrUtils;
import com.dalvofen.controller.weight.Dialog.AlertView;
import com.dalvofen.controller.weight.Dialog.OnDismissListener;
import com.dalvofen.controller.weight.Dialog.OnItemClickListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenGroupActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, ItemTouchListenerAdapter.RecyclerViewOnItemClickListener, OnItemClickListener, OnDismissListener  {

	private Gson gson = null;
	/**
	 * Holds BingScreen objects typed as Object, so every access casts; the RecyclerView adapter
	 * shares this same list instance.
	 */
	private List<Object> screenList;
	private RecyclerView recyclerview_group;
	private BingScreenAdapter adapter;
	private SwipeRefreshLayout swipe_refresh_widget;
	private ImageView iv_back_fanhui;
	private GridView grid_item;
	private List<Map<String, Object>> data_list;
	private SimpleAdapter simpleAdapter;
	private RelativeLayout rele_add;
	private LinearLayout linear_item;
	private String isUpLoad="";
	/**
	 * True while items can be toggled by tapping instead of opened; set by a long press and
	 * cleared by the cancel menu entry.
	 */
	private boolean isCheckMode=false;
	/**
	 * Tracks the select-all toggle so the menu entry at index 2 can switch between its two labels
	 * and icons.
	 */
	private boolean isSlect=false;
	/**
	 * Dialog with a text field used for a new or changed group name; its tag is "add" or "rename".
	 */
	private AlertView mAlertViewExt;
	/**
	 * Dialog with a text field used for the password; its tag moves through "add", "rightpsw" or
	 * "dele".
	 */
	private AlertView yAlertViewExt;
	private EditText etName;//重命名
	private EditText yetName;//获取密码
	private InputMethodManager imm;
	private InputMethodManager yimm;
	/**
	 * Index 2 of icon and iconName is overwritten by selectAll, so these arrays hold the current
	 * menu state, not only the defaults.
	 */
	private int[] icon = { R.drawable.rename_file, R.drawable.delete_file, R.drawable.select_all_never, R.drawable.cancel_file };
	private String[] iconName = { "重命名", "删除", "全选", "取消" };
	// 服务器返回结果，arg1 区分请求类型
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 31 is handled; obj carries the reply text and arg1 the request code that
			// parseJson switches on.
			switch (msg.what) {
			case 31:
				String response = String.valueOf(msg.obj);
				parseJson(response, msg.arg1);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The full-screen flag and requestWindowFeature must come before setContentView, because
		// window features can't be requested once content is set.
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_group);
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list after returning from a detail or upload
		// screen.
		requesetBingScreen();
	}

	@Override
	public void onItemClick(RecyclerView parent, View clickedView, int position) {
		Logger.d("as", "你点击了：" + ((BingScreen) screenList.get(position)).getGroupName());
		// In check mode a tap only flips the item's mark and redraws; it never opens the group.
		if(isCheckMode){
			boolean	isflag = ((BingScreen) screenList.get(position)).getIsCheck();
			if(isflag){
				((BingScreen) screenList.get(position)).setIsCheck(false);
			}else{
				((BingScreen) screenList.get(position)).setIsCheck(true);
			}
			 adapter.notifyDataSetChanged();
		}else{
			isCheckMode=false;
			String id = ((BingScreen) screenList.get(position)).getId();
			String count = ((BingScreen) screenList.get(position)).getOnlineNum();
			// In upload mode a group whose online count is exactly "0" is ignored; for example,
			// count "2" opens it and count "0" does nothing.
			if("0".equals(count)&&"上传".equals(isUpLoad)){
			}else{
				intentToFragmentScreen(id);
			}
		}
	}

	@Override
	public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
		Logger.d("as", "LongClick：" + ((BingScreen) screenList.get(position)).getGroupName());
		// Long press does nothing in upload mode, so check mode and the action menu are never
		// reachable there.
		if("上传".equals(isUpLoad)){
		}else{
			isCheckMode = true;
			 ((BingScreen) screenList.get(position)).setIsCheck(true);
			 adapter.notifyDataSetChanged();
			 linear_item.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back_fanhui://返回
			// Sets a static field on FragmentNearSetting before closing; its effect lies in that
			// class.
			FragmentNearSetting.ipnumber = 1;
			finish();
			break;
		case R.id.rele_add://增加
			
			// Both dialogs are tagged "add" here: the password dialog shows first, and the name
			// dialog is shown later by onDismiss once the password is accepted.
			yAlertViewExt.setTag("add");
			mAlertViewExt.setTag("add");
			yAlertViewExt.show();
			break;
		default:
			break;
		}
	}

	//GridView 的点击事件
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		String str1 = getResources().getString(R.string.please_choose_screen);
		String str2 = getResources().getString(R.string.only_choose_screen);
	    switch (position) {
		case 0: //重命名
			mAlertViewExt.setTag("rename");
			// Counts marked items; renaming requires exactly one, so zero and more than one each
			// get their own toast.
			int scrennpositon=screenList.size();
			int j=0;
			for(int i=0;i<scrennpositon;i++){
				BingScreen temp=(BingScreen) screenList.get(i);
				boolean ischeck=temp.getIsCheck();
				if(ischeck){
					j++;
				}
			}
			if (j==0) {
				Toast.makeText(this, str1, Toast.LENGTH_SHORT).show();
			}else if(j>1){
				Toast.makeText(this, str2, Toast.LENGTH_SHORT).show();
			}else{
				mAlertViewExt.show();
			}
			break;

		case 1://删除屏组
			
			// Same exactly-one rule as rename, because delBingScreen sends only a single id.
			int delscrennpositon=screenList.size();
			int k=0;
			for(int i=0;i<delscrennpositon;i++){
				BingScreen temp=(BingScreen) screenList.get(i);
				boolean ischeck=temp.getIsCheck();
				if(ischeck){
					k++;
				}
			}
			if (k==0) {
				Toast.makeText(this, str1, Toast.LENGTH_SHORT).show();
			}else if(k>1){
				Toast.makeText(this, str2, Toast.LENGTH_SHORT).show();
			}else{
				// The password dialog is retagged "dele" so that its confirm press in
				// onItemClick(Object, int) leads to deletion, not to the add flow.
				yAlertViewExt.setTag("dele");
				yAlertViewExt.show();
			}
			break;
		case 2://全选		
			selectAll();
			break;
		case 3://取消
			isCheckMode = false;
			// If select-all was on, selectAll first flips it off, which also restores the menu
			// entry's label; then every mark is cleared and the menu is hidden.
			if (isSlect) selectAll();
			int allscrennNumbr=screenList.size();
			if (allscrennNumbr>0) {
				for(int i=0;i<screenList.size();i++){
					((BingScreen) screenList.get(i)).setIsCheck(false);
				}
				adapter.notifyDataSetChanged();
			}
			linear_item.setVisibility(View.GONE);
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(Object o, int position) {
		//隐藏键盘 
		closeKeyboard();
		// Both tags are read before branching, because one confirm handler serves both dialogs and
		// the tag pair selects the action.
		String mtag=mAlertViewExt.getTag();
		String ytag=yAlertViewExt.getTag();
		Logger.d("as", "mtag:"+mtag+"ytag:"+ytag);
		//重命名 
		if (o == mAlertViewExt && position != -1&&"rename".equals(mtag)) {
			String name = etName.getText().toString();
			if(name.isEmpty()){
				Toast.makeText(this, "没有填入任何东西", Toast.LENGTH_SHORT).show();
			}else{
				reName(name);
			}
		//删除屏组 
		}else if(o == yAlertViewExt && position != -1&&"dele".equals(ytag)){
			String name = yetName.getText().toString();
			if(name.isEmpty()){
				Toast.makeText(this, "没有填入任何东西", Toast.LENGTH_SHORT).show();
			}else if("ADMIN_PASSWORD".equals(name)){
				delBingScreen();
			}else{
				Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT).show();
			}
		//验证增加屏组的密码
		}else if(o == yAlertViewExt && position != -1&&"add".equals(ytag)){
			String name = yetName.getText().toString();
			if(name.isEmpty()){
				Toast.makeText(this, "没有填入任何东西", Toast.LENGTH_SHORT).show();
			}else if("ADMIN_PASSWORD".equals(name)){
				// Retagging to "rightpsw" and adding the dismiss listener hands control to
				// onDismiss, which opens the name dialog once this dialog closes.
				yAlertViewExt.setTag("rightpsw");
				yAlertViewExt.setOnDismissListener(this);
				Toast.makeText(this, "密码正确", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT).show();
			}
		//输入名称后增加屏组
		}else if (o == mAlertViewExt && position != -1&&"add".equals(mtag)) {
			Logger.d("as", "输入屏组名称");
			String name = etName.getText().toString();
			if(name.isEmpty()){
				Toast.makeText(this, "没有填入任何东西", Toast.LENGTH_SHORT).show();
			}else{
				addBingScreen(name);
			}
		}
		// Clearing both fields after every confirm keeps an old name or password from showing up
		// the next time a dialog opens.
		yetName.setText("");
		etName.setText("");
	}

	
	@Override
	public void onDismiss(Object o) {
		String ytag = yAlertViewExt.getTag();
		Logger.d("as", "Ytag:" + ytag);
		// Reacts only to the password dialog closing after a correct password in the add flow;
		// other dismissals leave the tag unchanged and do nothing.
		if (o == yAlertViewExt && "rightpsw".equals(ytag)) {
			Logger.d("as", "yAlertViewExt dismiss");
			mAlertViewExt.show();
		}
	}

	@Override
	public void onRefresh() {
		requesetBingScreen();
	}
	
//添加屏组
	
	private void addBingScreen(String name) {
		try {
			// The name is URL-encoded so spaces and non-ASCII characters survive in the query
			// string.
			name = URLEncoder.encode(name, "utf-8");
		} catch (Exception ex) {
		}
		String url = Global.TEMP_SERVER + Global.YUNBING_GROUP+"handle="+"add"+"&groupName="+name;
		// Request code 3 matches the "add" case in parseJson, which reloads the list when the
		// reply reports success.
		setRequest(url, handler, 3,-1, 3,-1);
	}
	
	
	
	
	//gridview 数据
	public List<Map<String, Object>> getData() {
		// Appends one map per name in the group_menu array into data_list, which must already
		// exist; icon is indexed in parallel, so the array can have at most four entries.
		String[] names = getResources().getStringArray(R.array.group_menu);
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", icon[i]);
			map.put("text", names[i]);
			data_list.add(map);
		}
		return data_list;
	}
	
	
	private void initView() {
		if(getIntent()!=null){
			// getStringExtra returns null when the extra is missing, which every equals check here
			// treats as not upload mode.
			isUpLoad = getIntent().getStringExtra("isUpLoad");
		}
		pullrefreshView();
		//屏组名称输入框
		createReNamePopWindows();
		//获取屏组密码框
		createPswPopWindows();
		
		gson = new Gson();
		// screenList must exist before BingScreenAdapter is built on it below, and getData needs
		// data_list to be created first.
		screenList = new ArrayList<Object>();
		
		//gridview 初始化
		grid_item = (GridView) findViewById(R.id.grid_item);
		data_list = new ArrayList<Map<String, Object>>();
		getData();
		String[] from = { "image", "text" };
		simpleAdapter = new SimpleAdapter(this, data_list, R.layout.item_gridview, from, new int[] { R.id.image, R.id.text });
		grid_item.setAdapter(simpleAdapter);
		grid_item.setNumColumns(4);
		grid_item.setOnItemClickListener(this);

		rele_add = (RelativeLayout) findViewById(R.id.rele_add);
		rele_add.setOnClickListener(this);
		if("上传".equals(isUpLoad)){
			rele_add.setVisibility(View.GONE);
		}
		linear_item = (LinearLayout) findViewById(R.id.linear_item);
		iv_back_fanhui = (ImageView) findViewById(R.id.iv_back_fanhui);
		iv_back_fanhui.setOnClickListener(this);
		recyclerview_group = (RecyclerView) findViewById(R.id.recyclerview_group);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
		recyclerview_group.setLayoutManager(gridLayoutManager);
		adapter = new BingScreenAdapter(this, screenList, 0);
		recyclerview_group.setAdapter(adapter);
		recyclerview_group.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerview_group, this));
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent in upload mode closes this screen too, so backing out of the upload
		// screen (request 719) leaves this list as well.
		if(data==null){
			if("上传".equals(isUpLoad)){
				finish();
				Log.e("cc", "进来了");
			}else{
				Log.e("cc", "没劲了");
			}
		}else{
			Log.e("cc", "databu等于null");
		}
	}

	private void pullrefreshView() {
		swipe_refresh_widget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		swipe_refresh_widget.setOnRefreshListener(this);
		// The spinner's end offset is 24 dp converted to pixels for the current screen density.
		swipe_refresh_widget.setProgressViewOffset(false, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
		swipe_refresh_widget.setColorScheme(R.color.red, R.color.yellow, R.color.green);
	}

	//屏组列表读取 
	private void requesetBingScreen() {
		String url=Global.TEMP_SERVER+Global.YUNBING_GROUPLIST;
		Log.d("as", "屏组服务器地址" + url );
		// Request code 0 reaches parseJson's list path, or case 0 if the reply is a status
		// message.
		setRequest(url, handler, 0,0,0,0);
	}
	
	
	private void parseJson(String response, int arg1) {
		if (!StrUtils.isNull(response)) {
			
			// Any reply containing "msg" is treated as a status reply; anything else is taken as
			// the group list JSON.
			if(response.contains("msg")){
				Logger.d("as", "msg:"+response);
				switch (arg1) {
				case 0:
					swipe_refresh_widget.setRefreshing(false);
					break;
					
				case 1://修改的命名或者密码（刷新数据）
					 // Digits are tested with contains in the order 0, 1, 2, 3, so the first one
					 // present wins; for example, a reply holding both "0" and "3" counts as
					 // success.
					 if(response.contains("0")){
						 refresh();
					}else if(response.contains("1")){
						
					}else if(response.contains("2")){
						
					}else if(response.contains("3")){
						Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2://删除屏组名称或者密码（刷新数据）
					 if(response.contains("0")){
						 requesetBingScreen();
					}else if(response.contains("1")){
						
					}else if(response.contains("2")){
						
					}else if(response.contains("3")){
						Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 3://增加屏组名称或者密码（刷新数据）
					 if(response.contains("0")){
						 requesetBingScreen();
						 Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
					}else if(response.contains("1")){
						
					}else if(response.contains("2")){
						
					}else if(response.contains("3")){
						Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
					}
			
					break;
				default:
					break;
				}
			}else{
				swipe_refresh_widget.setRefreshing(false);
				Logger.d("as", "response!=null"+response);
				// A list reply also ends the pull-to-refresh spinner before parsing.
				parseBingScreenJson(response);
			}
		}
	}
	
	//刷新数据方法
	private void refresh(){
		Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
		requesetBingScreen();
	}
	
	//解析读取屏组数据
	private void parseBingScreenJson(String response) {
		JSONbingScreen jsoNbingScreen;
		try {
			// A reply that is not valid JSON is logged and ignored, leaving the current list and
			// display as they were.
			jsoNbingScreen = gson.fromJson(response, new TypeToken<JSONbingScreen>() {}.getType());
		} catch (JsonSyntaxException e) {
			Logger.d("as", "parseBingScreenJson: unparsable reply");
			return;
		}
		if (jsoNbingScreen != null) {
			if (jsoNbingScreen.getList() != null && jsoNbingScreen.getList().size() > 0) {
				// Each entry is copied into a new BingScreen without its check state, so marks
				// made before a reload are not carried over.
				screenList.clear();
				for (BingScreen temp : jsoNbingScreen.getList()) {
					BingScreen screen = new BingScreen();
					screen.setCreationTime(temp.getCreationTime());
					screen.setGroupName(temp.getGroupName());
					screen.setGroupNote(temp.getGroupNote());
					screen.setId(temp.getId());
					screen.setOnlineNum(temp.getOnlineNum());
					screen.setTotalNum(temp.getTotalNum());
					Logger.d("as", "开始解析 屏id"+temp.getId());
					screenList.add(screen);
				}
				Logger.d("as", "ScreenList Size" + screenList.size());
				adapter.notifyDataSetChanged();
			} else {
				// An empty or missing list clears the grid instead of leaving stale groups on
				// screen.
				screenList.clear();
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	//重命名屏组名称
	private void reName(String name){
		try {
			name = URLEncoder.encode(name, "utf-8");
		} catch (Exception ex) {
		}
		// "-1" means nothing is marked; the loop keeps the last marked id, and callers have
		// already checked that exactly one item is marked.
		String id="-1";
		int scrennpositon=screenList.size();
		for(int i=0;i<scrennpositon;i++){
			BingScreen temp=(BingScreen) screenList.get(i);
			Logger.d("as", "组id"+temp.getId());
			boolean ischeck=temp.getIsCheck();
			if(ischeck){
				Logger.d("as", "修改改屏组："+temp.getGroupName());
				id=temp.getId();
			}
		}
		Logger.d("as", "修改的ID"+id);
		if(!"-1".equals(id)){
			String url = Global.TEMP_SERVER + Global.YUNBING_GROUP+"handle="+"upd"+"&Id="+id+"&groupName="+name;
			// Request code 1 matches the rename case in parseJson, which shows a toast and reloads
			// on success.
			setRequest(url, handler, 1, 1, 1, 1);
		}else{
			Toast.makeText(this, "修改名称失败", 0).show();
		}
	}
	
	//删除屏组名称
	private void delBingScreen(){
		String id="-1";
		int scrennpositon=screenList.size();
		for(int i=0;i<scrennpositon;i++){
			BingScreen temp=(BingScreen) screenList.get(i);
			Logger.d("as", "组id"+temp.getId());
			boolean ischeck=temp.getIsCheck();
			if(ischeck){
				Logger.d("as", "修改改屏组："+temp.getGroupName());
				id=temp.getId();
			}
		}
		Logger.d("as", "修改的ID"+id);
		if(!"-1".equals(id)){
			String url = Global.TEMP_SERVER + Global.YUNBING_GROUP+"handle="+"del"+"&Id="+id;
			// Request code 2 matches the delete case in parseJson, which reloads the list on
			// success.
			setRequest(url, handler, 2, 2, 2, 2);
		}else{
			Toast.makeText(this, "删除失败", 0).show();
		}
		
	}

	//全选操作
	private void selectAll() {
		int size=screenList.size();
		// Toggles between marking every item and clearing every mark, and updates the menu entry
		// at index 2 to match.
		if(isSlect){
			isSlect = false;
			iconName[2] = "全选";
			icon[2] = R.drawable.select;
			//改变checkbox状态
			for(int i=0;i<size;i++){
				((BingScreen) screenList.get(i)).setIsCheck(false);
			}
		}else{
			
			isSlect=true;
			iconName[2] = "取消全选";
			icon[2] = R.drawable.select_all_never;
			//改变checkbox的状态
			for(int i=0;i<size;i++){
				((BingScreen) screenList.get(i)).setIsCheck(true);
			}
		}
		// The SimpleAdapter reads from data_list, not from icon or iconName, so the new values
		// must be written into map 2 before notifying.
		data_list.get(2).put("image", icon[2]);
		data_list.get(2).put("text", iconName[2]);
		simpleAdapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
	}
	
	
	
	private Intent it;
	/**
	 * 传递屏组名称 ，进入屏组设置界面
	 */
	private void intentToFragmentScreen(String id) {
		if("上传".equals(isUpLoad)){
			Intent it =new Intent(this, UpLoadScreenGroupInfoActivity.class);
			it.putExtra("Id", id);
			// Request code 719 ties into onActivityResult, where a null result in upload mode
			// finishes this activity.
			startActivityForResult(it, 719);
		}else{
			Logger.d("as", "Id是："+id);
			Intent intents = new Intent(this, BingScreenInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("Id", id);
			intents.putExtras(bundle);
			startActivity(intents);
		}
	}

	
	private void closeKeyboard() {
		// Hides the keyboard for both dialog fields and resets their bottom margins, since either
		// dialog may have been the one in use.
		imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
		mAlertViewExt.setMarginBottom(0);
		yimm.hideSoftInputFromWindow(yetName.getWindowToken(), 0);
		yAlertViewExt.setMarginBottom(0);
	}

	//重命名操作
	private void createReNamePopWindows() {
		String str1 = getResources().getString(R.string.please_enter_name);
		String str2 = getResources().getString(R.string.attenction);
		String str3 = getResources().getString(R.string.cancle);
		String str4 = getResources().getString(R.string.sure);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mAlertViewExt = new AlertView(str2, str1, str3, null, new String[] { str4 }, this, AlertView.Style.Alert, this);
		ViewGroup extView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.alertext_form, null);
		etName = (EditText) extView.findViewById(R.id.etName);
		etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				boolean isOpen = imm.isActive();
				// While the field has focus and the keyboard is active, the dialog is raised by a
				// 120 bottom margin so the field is not covered.
				mAlertViewExt.setMarginBottom(isOpen&&b ? 120 :0);
				System.out.println(isOpen);
			}
		});
		mAlertViewExt.addExtView(extView);
	}
	
	//获取屏组密码框
	private void createPswPopWindows() {
		String str1 = getResources().getString(R.string.please_enter_psw);
		String str2 = getResources().getString(R.string.attenction);
		String str3 = getResources().getString(R.string.cancle);
		String str4 = getResources().getString(R.string.sure);
		yimm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		yAlertViewExt = new AlertView(str2, str1, str3, null, new String[] { str4 }, this, AlertView.Style.Alert, this);
		ViewGroup extView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.alertext_form, null);
		yetName = (EditText) extView.findViewById(R.id.etName);
		yetName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				boolean isOpen = yimm.isActive();
				// Same raise rule as the name dialog, applied to the password field.
				yAlertViewExt.setMarginBottom(isOpen&&b ? 120 :0);
				System.out.println(isOpen);
			}
		});
		yAlertViewExt.addExtView(extView);
	}
	
}
