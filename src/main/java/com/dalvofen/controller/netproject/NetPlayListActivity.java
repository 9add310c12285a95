/*
 * Shows the play list for the screen number passed in the launching intent under "num". Each
 * resume builds a query URL and hands it to BaseActivity.setRequest together with the handler. The
 * handler acts only on messages with what 31, whose obj text goes to parseJson. Gson turns a
 * usable reply into beans whose numbered names fill listMaps, the rows that the SimpleAdapter
 * draws into the ListView.
 */
package com.dalvofen.controller.netproject;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dalvofen.controller.R;
import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.bean.JSONMaterialList;
import com.dalvofen.controller.bean.NetPlayListBean;
import com.dalvofen.controller.util.Global;
import com.dalvofen.controller.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetPlayListActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView img_back;
	private ListView lv_playlist;
	/**
	 * Holds the rebuilt beans in the same order as the rows in listMaps, so index n in both lists
	 * refers to the same item.
	 */
	private List<Object> list;
	private Gson gson;
	private List<Map<String, Object>> listMaps;
	private SimpleAdapter adapter;
	private String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置无标题
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, otherwise Android throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_play_list);
		initview();

	}

	private void initview() {
		list = new ArrayList<Object>();
		img_back = (ImageView) findViewById(R.id.img_back);
		lv_playlist = (ListView) findViewById(R.id.lv_playlist);
		gson = new Gson();
		img_back.setOnClickListener(this);
		listMaps = new ArrayList<Map<String, Object>>();
		String[] from = new String[] { "simpletext" };
		int[] to = new int[] { R.id.tv_simpletext };
		// The adapter keeps a reference to listMaps, so later code must change that list in place
		// rather than replace it. Each map's "simpletext" value goes into tv_simpletext.
		adapter = new SimpleAdapter(this, listMaps, R.layout.item_simpletext,
				from, to);
		lv_playlist.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The extra is read on every resume, so the list is fetched again whenever the screen
		// returns to the foreground.
		number = getIntent().getStringExtra("num");
		refreshDataList();
	}

	private void refreshDataList() {
		String url = Global.TEMP_SERVER + Global.PLAYLIST_BYSCREEN
				+ "screenNo=" + number;
		setRequest(url, handler, 0, -1, 0, -1);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Created during construction, so it uses the main thread's looper and can touch the adapter
	 * directly.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 31:
				// 查询播放列表返回的值
				String out1 = String.valueOf(msg.obj);
				Logger.d("as", "播放列表：" + out1);
				parseJson(out1, msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	private void parseJson(String jsonString, int arg1) {
		// Null or empty replies, and any reply containing "msg", are dropped, which leaves the
		// rows already shown.
		if (null != jsonString && !"".equals(jsonString)
				&& !jsonString.contains("msg")) {
			parsePlayListJson(jsonString);
		}
	}

	private void parsePlayListJson(String jsonString) {
		Logger.d("as", "parsePlayListJson");
		JSONMaterialList jsonMaterialList;
		try {
			jsonMaterialList = gson.fromJson(jsonString,
					new TypeToken<JSONMaterialList>() {
					}.getType());
		} catch (JsonSyntaxException e) {
			Logger.d("as", "parsePlayListJson: unparsable reply");
			return;
		}
		if (null != jsonMaterialList && null != jsonMaterialList.getList()
				&& jsonMaterialList.getList().size() > 0) {
			Logger.d("as",
					"null != jsonMaterialList && null != jsonMaterialList.getMaterial() && jsonMaterialList.getMaterial().size() > 0");
			// Both lists are cleared only after a non-empty list has been parsed, so an empty or
			// failed reply keeps the old rows.
			list.clear();
			listMaps.clear();
			int i = 0;
			for (NetPlayListBean temp : jsonMaterialList.getList()) {
				NetPlayListBean bean = new NetPlayListBean();
				// Names get a zero-based position prefix: the first item "Intro" becomes
				// "0>Intro".
				bean.setMaterialName(i++ + ">" + temp.getMaterialName());
				bean.setMaterialPlaylistUrl(temp.getMaterialPlaylistUrl());
				bean.setMaterialUrl(temp.getMaterialUrl());
				bean.setMaterialXMLUrl(temp.getMaterialXMLUrl());
				bean.setPlayNote(temp.getPlayNote());
				bean.setPlayOrder(temp.getPlayOrder());
				bean.setSetTime(temp.getSetTime());
				bean.setYunBingNumber(temp.getYunBingNumber());
				Logger.d("as", "素材名称：" + bean.getMaterialName());
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("simpletext", bean.getMaterialName());
				listMaps.add(map);
				list.add(bean);
			}
			// Called once, after both lists are rebuilt, so the view redraws all rows together.
			adapter.notifyDataSetChanged();
		}
	}
}
