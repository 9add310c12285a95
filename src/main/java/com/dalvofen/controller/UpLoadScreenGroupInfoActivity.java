/*
 * Shows the online screens of one group in a three-column grid, lets the user check them, and then
 * pushes a material list to each checked screen one after another. The group list is fetched on
 * resume and on pull-to-refresh; the handler parses the reply into screenList and copies the
 * online entries into screenOnLineList, which is the list the adapter draws. Tapping upload
 * snapshots the checked screens into upList and starts a request chain driven by arg1 codes in the
 * handler: a delete request per screen, then an add request carrying the ids from
 * FragmentProjectsManager.upLoadProjList. upLoadIndex moves to the next screen after each success
 * or failure, and the activity finishes after the last one.
 */
package com.dalvofen.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.adapter.UpLoadBingScreenAdapter;
import com.dalvofen.controller.bean.BingScreenInfo;
import com.dalvofen.controller.bean.JSONbingScreen;
import com.dalvofen.controller.fragment.FragmentProjectsManager;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.util.Global;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class UpLoadScreenGroupInfoActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ItemTouchListenerAdapter.RecyclerViewOnItemClickListener {
	private ImageView iv_back_fanhui,img_unselect,img_upload;
	private String screenId;
	private RecyclerView recyclerview_group;
	/**
	 * Every screen parsed from the last good reply, online or not.
	 */
	private List<Object> screenList;
	/**
	 * Subset of screenList whose online value is "true"; the adapter holds this same list object,
	 * so it is cleared and refilled in place and never replaced.
	 */
	private List<Object> screenOnLineList;
	/**
	 * Snapshot of the checked screens taken when upload is tapped; upLoadIndex indexes into it.
	 */
	private ArrayList<BingScreenInfo> upList;
	private Intent it;
	private Dialog dialog;
	private SwipeRefreshLayout swipe_refresh_widget;
	private UpLoadBingScreenAdapter adapter;
	private boolean IsMoreCheck = false;//当前是否全选状态，true为全选，false为非全选  默认为false

	private String url="";
	private int requestIndex=0;
	/**
	 * Set when an upload chain starts; while true, a further upload tap only shows the wait toast.
	 */
	private boolean isLoadIng=false;
	/**
	 * Comma-joined material ids for the current screen's add request, emptied before each screen.
	 */
	private String fileIdString="";

	/**
	 * Position in upList of the screen whose delete or add request is in flight.
	 */
	private int upLoadIndex=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_upload_bingscreen_info);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the group list every time the activity comes to the front, including the first
		// time after onCreate.
		requesetBingScreen();
	}

	private void initView() {
		it = getIntent();
		screenId = it.getStringExtra("Id");
		// Must run before any reply arrives, because parseJson calls setRefreshing on
		// swipe_refresh_widget.
		pullrefreshView();
		iv_back_fanhui = (ImageView) findViewById(R.id.iv_back_fanhui);
		iv_back_fanhui.setOnClickListener(this);
		img_unselect= (ImageView) findViewById(R.id.img_unselect);
		img_unselect.setOnClickListener(this);
		img_upload= (ImageView) findViewById(R.id.img_upload);
		img_upload.setOnClickListener(this);
		recyclerview_group = (RecyclerView) findViewById(R.id.recyclerview_group);
		screenList = new ArrayList<Object>();
		screenOnLineList = new ArrayList<Object>();
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);

		recyclerview_group.setLayoutManager(gridLayoutManager);

		// The adapter gets screenOnLineList itself, so changing that list and calling
		// notifyDataSetChanged redraws the grid.
		adapter = new UpLoadBingScreenAdapter(this, screenOnLineList);
		recyclerview_group.setAdapter(adapter);
		recyclerview_group.addOnItemTouchListener(new ItemTouchListenerAdapter(
				recyclerview_group, this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back_fanhui:
				finish();
				break;
			case R.id.img_unselect:
				// The toggle follows only this flag, not the items' own checks: the first tap
				// checks every online screen, the next clears them all, even if single items were
				// tapped in between.
				if (IsMoreCheck)//当前是全选状态
				{
					for (int i=0;i<screenOnLineList.size();i++)
					{
						((BingScreenInfo) screenOnLineList.get(i)).setIsCheck(false);
					}
				}
				else {
					for (int i=0;i<screenOnLineList.size();i++)
					{
						((BingScreenInfo) screenOnLineList.get(i)).setIsCheck(true);
					}
				}
				adapter.notifyDataSetChanged();
				IsMoreCheck =!IsMoreCheck;
				break;
			case R.id.img_upload:
				if (isLoadIng)
				{
					Toast.makeText(this,getResources().getString(R.string.Please_wait_a_minute) ,Toast.LENGTH_SHORT).show();
					return;
				}
				// Rebuilt on each tap while no upload is running, from the checked items, in display order.
				upList=new ArrayList<BingScreenInfo>();
				for (int i=0;i<screenOnLineList.size();i++)
				{
					if (((BingScreenInfo) screenOnLineList.get(i)).getIsCheck())
					{
						upList.add(((BingScreenInfo) screenOnLineList.get(i)));
					}
				}
				// Nothing checked: no request is sent and isLoadIng stays false.
				if (upList.size()==0)
				{
					Toast.makeText(this, getResources().getString(R.string.Please_select_screen), Toast.LENGTH_SHORT).show();
					return;
				}
				isLoadIng=true;
				upLoadIndex=0;
				fileIdString="";
				// Each screen starts with a delete request sent by its number; the codes 719 and
				// 718 are the arg1 values the handler's second switch answers with the add request
				// or with the failure path.
				url=Global.TEMP_SERVER + "API/Play_API.ashx?handle=del&screenNo="+upList.get(upLoadIndex).getNumber();
				setRequest(url, handler, 719, 0, 718, 0);
				Toast.makeText(this,getResources().getString(R.string.Please_wait_a_minute) ,Toast.LENGTH_SHORT).show();
				break;
		}
	}

	private void requesetBingScreen() {
		String url = Global.TEMP_SERVER + Global.YUNBING_LIST
				+ "handle=ongroup" +
				"&groupid="+screenId;
		// All codes are 0 here, so parseJson gets flag 0 and the second switch in the handler
		// ignores the reply.
		setRequest(url, handler, 0, 0, 0, 0);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("msg.arg1",msg.arg1+"   msg.obj"+msg.obj);
			// Only what 31 carries a body to parse; msg.arg1 is passed on as the flag that tells
			// parseJson which request the reply belongs to.
			switch (msg.what) {
				case 31:
					String response = String.valueOf(msg.obj);
					Logger.d("as", response);
					parseJson(response, msg.arg1);
					break;
			}
			// This switch runs for every message, whatever msg.what was, so the upload chain
			// advances on arg1 alone.
			switch (msg.arg1) {
				case 719:
					Log.e("cc",FragmentProjectsManager.upLoadProjList.size()+"数量");
					// Joins the ids with commas, no trailing comma: ids 5, 8 and 9 give "5,8,9".
					for (int i=0;i<FragmentProjectsManager.upLoadProjList.size();i++)
					{
						if (i==0)
						{
							fileIdString+=FragmentProjectsManager.upLoadProjList.get(i).getId();
						}
						else
						{
							fileIdString+=","+FragmentProjectsManager.upLoadProjList.get(i).getId();
						}
					}
					Log.e("IDS",fileIdString);
					// Second step for the same screen; 720 leads to the success path and 718 to
					// the failure path.
					url=Global.TEMP_SERVER +"API/YunBingMaterialAdd_API.ashx?yunBingNumber="+upList.get(upLoadIndex).getNumber() +"&fileidList="+fileIdString;
					Log.e("url",url);
					setRequest(url, handler, 720,-1,718,-1);
					break;
				case 718:
					// Failure path: reports the screen, then starts the next screen at its delete
					// step, or finishes when none is left.
					fileIdString="";
					Toast.makeText(UpLoadScreenGroupInfoActivity.this, upList.get(upLoadIndex).getName() + " " + getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
					upLoadIndex++;
					// With two screens, after the second (index 1) is handled upLoadIndex becomes
					// 2, which is not less than 2, so the activity finishes.
					if (upLoadIndex<upList.size())
					{
						url=Global.TEMP_SERVER + "API/Play_API.ashx?handle=del&screenNo="+upList.get(upLoadIndex).getNumber();
						setRequest(url, handler, 719, 0, 718, 0);
						Log.e("进来了","K");
					}
					else
					{
						finish();
					}
					break;
				case 720:
					// Success path; it moves on exactly like the failure path, only the toast text
					// differs.
					fileIdString="";
					Toast.makeText(UpLoadScreenGroupInfoActivity.this, upList.get(upLoadIndex).getName() + " " + getResources().getString(R.string.upload_finish), Toast.LENGTH_SHORT).show();
					upLoadIndex++;
					if (upLoadIndex<upList.size())
					{
						url=Global.TEMP_SERVER + "API/Play_API.ashx?handle=del&screenNo="+upList.get(upLoadIndex).getNumber();
						setRequest(url, handler, 719, 0, 718, 0);
						Log.e("进来了","K");
					}
					else
					{
						finish();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 解析json
	 */
	private void parseJson(String response, int flage) {
		// A non-empty reply without "msg" is taken as a screen list and stops the refresh spinner;
		// otherwise, for a list request (flag 0), a reply containing "2" empties the grid.
		if ((!StrUtils.isNull(response)) && (!response.contains("msg"))) {
			swipe_refresh_widget.setRefreshing(false);
			Logger.d("as", "response!=null" + response);
			parseBingScreenJson(response);
		} else if (flage == 0 && response.contains("2")) {
			screenList.clear();
			screenOnLineList.clear();
			adapter.notifyDataSetChanged();
		}
	}

	private void parseBingScreenJson(String response) {

		Gson gson = new Gson();
		JSONbingScreen jsoNbingScreen;
		try {
			jsoNbingScreen = gson.fromJson(response,
					new TypeToken<JSONbingScreen>() {
					}.getType());
		} catch (JsonSyntaxException e) {
			Logger.d("as", "parseBingScreenJson: unparsable reply");
			// An unparsable reply leaves both lists and the grid as they were.
			return;
		}

		// An empty or missing screen list also leaves the current lists untouched.
		if (jsoNbingScreen != null
				&& jsoNbingScreen.getScreenList() != null&& jsoNbingScreen.getScreenList().size() >0) {
			screenList.clear();
			BingScreenInfo sc = null;
			screenOnLineList.clear();
			// Each entry is copied into a new BingScreenInfo, so check marks set on the previous
			// objects are not carried into the refreshed list.
			for (BingScreenInfo temp : jsoNbingScreen.getScreenList()) {
				sc = new BingScreenInfo();
				sc.setAvailable(temp.getAvailable());
				sc.setBoardTemLog(temp.getBoardTemLog());
				sc.setBoardTestLog(temp.getBoardTestLog());
				sc.setBrightness(temp.getBrightness());
				sc.setCardRecProgress(temp.getCardRecProgress());
				sc.setCommand(temp.getCommand());
				sc.setId(temp.getId());
				sc.setManufactureDate(temp.getManufactureDate());
				sc.setName(temp.getName());
				sc.setNote(temp.getNote());
				sc.setNumber(temp.getNumber());
				sc.setNumberConnections(temp.getNumberConnections());
				sc.setOnline(temp.getOnline());
				sc.setRouterName(temp.getRouterName());
				sc.setType(temp.getType());
				sc.setUpgrade(temp.getUpgrade());
				sc.setVersionNumber(temp.getVersionNumber());
				// A brightness string of six or more colon-separated parts fills bright, R, G, B,
				// X and Y from the first six; shorter strings leave those unset.
				String[] strs = getStrs(sc.getBrightness());
				if (strs!=null&&strs.length > 5) {
					sc.setBright(strs[0]);
					sc.setR(strs[1]);
					sc.setG(strs[2]);
					sc.setB(strs[3]);
					sc.setX(strs[4]);
					sc.setY(strs[5]);
				}
				Log.e("aszsq","是否在线:"+sc.getOnline());
				screenList.add(sc);
			}
			Logger.d("as", "ScreenList Size" + screenList.size());
			for (int i=0;i<screenList.size();i++)
			{
				// Only entries whose online value equals the string "true" reach screenOnLineList
				// and the grid.
				if (((BingScreenInfo) screenList.get(i)).getOnline().equals("true"))
				{
					screenOnLineList.add((BingScreenInfo) screenList.get(i));
				}
			}
			Log.e("aszsq","shu数量:"+screenList.size());
			adapter.notifyDataSetChanged();
		}
		return;
	}

	/**
	 * Splits the brightness string on ":"; null when it is empty or has no more than five parts.
	 */
	private String[] getStrs(String brightness) {
		String[] strs = null;
		if (!"".equals(brightness) && brightness != null) {
			strs = brightness.split(":");
			// Example: "10:1:2:3:4:5" gives six parts and is returned; "10:1:2" gives three, so
			// null is returned.
			if (strs.length <= 5) {
				return null;
			}
		}

		return strs;
	}

	/**
	 * 下拉刷新
	 */
	private void pullrefreshView() {
		swipe_refresh_widget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		swipe_refresh_widget.setOnRefreshListener(this);
		// The spinner's end offset is 24dp converted to pixels for this screen's density.
		swipe_refresh_widget.setProgressViewOffset(false, 0, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics()));
		swipe_refresh_widget.setColorScheme(R.color.red, R.color.yellow,
				R.color.green);
	}

	@Override
	public void onRefresh() {
		requesetBingScreen();
	}

	@Override
	public void onItemClick(RecyclerView parent, View clickedView, int position) {
		((BingScreenInfo) screenOnLineList.get(position)).setIsCheck(!((BingScreenInfo) screenOnLineList.get(position))
				.getIsCheck());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemLongClick(RecyclerView parent, View clickedView,int position) {

	}

}
