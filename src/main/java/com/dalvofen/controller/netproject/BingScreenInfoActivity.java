/*
 * Shows the screens of one screen group in a three-column grid and sends control commands for them
 * to the server. The group id comes from the launching intent on every resume, and
 * requesetBingScreen fetches the list. Each request goes through setRequest with a code, and the
 * handler hands replies to parseJson with that code in arg1 so it can pick the matching branch.
 * Brightness, restart, power-off, delete and rename all scan the isCheck flags on screenList to
 * decide which screen numbers to send. Replies that report success usually trigger a fresh list
 * request.
 */
package com.dalvofen.controller.netproject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dalvofen.controller.R;
import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.adapter.BingScreenAdapter;
import com.dalvofen.controller.bean.BingScreenInfo;
import com.dalvofen.controller.bean.JSONbingScreen;
import com.dalvofen.controller.fragment.FragmentNearSetting;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.util.Global;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.StrUtils;
import com.dalvofen.controller.weight.Dialog.AlertView;
import com.dalvofen.controller.weight.Dialog.OnDismissListener;
import com.dalvofen.controller.weight.Dialog.OnItemClickListener;
import com.dalvofen.controller.weight.LoadingDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as listener for the swipe refresh, view clicks, the menu GridView, the RecyclerView touch
 * helper and the AlertView dialogs. The overloaded onItemClick methods are told apart by their
 * parameter types, and AlertView callbacks are told apart by object identity and tag.
 */
public class BingScreenInfoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener, AdapterView.OnItemClickListener,
		ItemTouchListenerAdapter.RecyclerViewOnItemClickListener, OnItemClickListener,
		OnDismissListener {

	// 竖屏编辑下拉刷新
	private SwipeRefreshLayout swipe_refresh_widget;
	/**
	 * Created in initView and used only by parseBingScreenJson to read the list reply.
	 */
	private Gson gson = null;
	private GridView grid_item;
	private LinearLayout linear_item;
	private ImageView img_add;
	/**
	 * Backs the bottom menu grid. getData appends to it, so it must be a new list before getData
	 * runs, which initView arranges.
	 */
	private List<Map<String, Object>> data_list;
	private SimpleAdapter simpleAdapter;
	// 编辑时的更多
	private TextView choose;
	// 显示的recyclerview
	private RecyclerView recyclerview_group;
	// 返回键
	private ImageView iv_back_fanhui;
	private BingScreenAdapter adapter;
	/**
	 * Holds BingScreenInfo objects, and every command method casts its elements to that type. The
	 * adapter is built on this same list instance, so the code clears and refills it in place and
	 * then calls notifyDataSetChanged instead of replacing it.
	 */
	private List<Object> screenList;
	/**
	 * Set from the "Id" extra in onResume. It is reused for the list request, the delete request
	 * and the bundle passed to AddBingScreenActivity.
	 */
	private String groupid;
	// 刷新
	private TextView tv_check;
	/**
	 * True while the selection bar is shown. In this mode, tapping an item toggles its isCheck
	 * flag instead of opening it.
	 */
	private boolean isCheckMode = false;
	private boolean isSlect = false;

	/**
	 * Shown only by the tv_check refresh click. parseJson dismisses it when a list reply or a
	 * failed refresh reply arrives.
	 */
	private LoadingDialog loadingDialog;
	// 功能菜单
	private int[] icon = { R.drawable.menu_light, R.drawable.play,
			R.drawable.menu_close,R.drawable.menu_delete };
	// 弹出
	private AlertView mAlertViewExt, yAlertViewExt;// 窗口拓展例子
	// 拓展View内容
	private EditText etName, yetName;
	/**
	 * Each dialog keeps its own input method reference, fetched when that dialog is built.
	 */
	private InputMethodManager imm, yimm;
	/**
	 * dialog is the long-press operations dialog and dialog_brightNess is the slider dialog. Both
	 * are rebuilt each time they are shown, so these fields point at the latest instance.
	 */
	private Dialog dialog, dialog_brightNess;
	private SeekBar sb_brightness;
	private Button bt_yes, bt_no, bt_fuwei;

	/**
	 * The full-screen flag and FEATURE_NO_TITLE are applied before setContentView, because Android
	 * rejects window features requested after content is added. The screen list itself is loaded
	 * later, in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 去掉Activity上面的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_bingscreen_info);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The launching intent must carry extras with an "Id" string; without extras getExtras
		// returns null and the next line throws. Reading it and re-requesting on every resume
		// reloads the list each time the user returns, for example from AddBingScreenActivity.
		Bundle bundle = this.getIntent().getExtras();
		groupid = bundle.getString("Id");
		Logger.d("as", "屏组ID：" + groupid);
		requesetBingScreen();
	}

	@Override
	public void onItemClick(RecyclerView parent, View clickedView, int position) {
		// The offline check applies only in check mode, so an offline screen can still be opened
		// when not selecting. Example: with isCheckMode false and getOnline "false", the dialog is
		// skipped and the content page opens.
		if (!isCtrl(position) && isCheckMode) {
			showsimpleDialog(getResources().getString(R.string.cant_ctrl));
		} else {
			if (isCheckMode) {
				boolean isflag = ((BingScreenInfo) screenList.get(position)).getIsCheck();
				if (isflag) {
					((BingScreenInfo) screenList.get(position)).setIsCheck(false);
				} else {
					((BingScreenInfo) screenList.get(position)).setIsCheck(true);
				}
				// The adapter reads isCheck from these same objects, so a full refresh is enough
				// to redraw the selection.
				adapter.notifyDataSetChanged();
			} else {
				isCheckMode = false;
				// The content activity receives the screen number, not the list position.
				String num = ((BingScreenInfo) screenList.get(position)).getNumber();
				intentToFragmentScreen(num);
			}

		}

	}

	@Override
	public void onItemLongClick(RecyclerView parent, View clickedView,
			int position) {

		// In every mode, an offline screen gets a notice instead of the operations dialog.
		if (!isCtrl(position)) {
			showsimpleDialog(getResources().getString(R.string.cant_ctrl));
		} else {
			showAlertDialog(position);

		}

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back_fanhui:
			FragmentNearSetting.ipnumber = 1;
			BingScreenInfoActivity.this.finish();
			break;
		case R.id.bt_yes:
			// The progress read here is only logged. setBrightNess reads the slider again when it
			// builds the request.
			int pro = sb_brightness.getProgress();
			Logger.d("as", "亮度是：" + pro);
			setBrightNess();
			break;
		case R.id.ll_iv_light:
			dialog.dismiss();
			ShowDialogBright();
			break;
		case R.id.ll_iv_rename:
			dialog.dismiss();
			// createPswPopWindows replaces yAlertViewExt and yetName with a new dialog tagged
			// "name". onItemClick later matches that tag and calls reName with the typed text.
			createPswPopWindows(getResources().getString(R.string.please_enter_name),"name");
			yAlertViewExt.show();
			break;
		case R.id.ll_iv_reset:
			dialog.dismiss();
			showClickeDialog(getResources().getString(R.string.restat_ornot),
					"restart");
			break;
		case R.id.ll_iv_poweroff:
			dialog.dismiss();
			showClickeDialog(getResources().getString(R.string.shutdown_ornot),
					"close");
			break;
		case R.id.ll_iv_debug:
			dialog.dismiss();
			// Same dialog builder, tagged "more". Confirming opens MoreFunctionActivity only when
			// the typed text equals the fixed string checked in onItemClick.
			createPswPopWindows(
					getResources().getString(R.string.please_enter_psw),"more");
			yAlertViewExt.show();
			break;
		case R.id.tv_check:
			Logger.d("as", "刷新屏");
			// The loading dialog stays up through the refresh round trip. parseJson dismisses it
			// on a failure code or when the later list reply arrives.
			loadingDialog.show();
			refreshScreen();
			break;
		case R.id.choose:
			// Toggles check mode and the action bar. The isCheck flags already set on items are
			// left as they are.
			if (!isCheckMode) {
				choose.setText(getResources().getString(R.string.cancle));
				isCheckMode = true;
				linear_item.setVisibility(View.VISIBLE);
			} else {
				choose.setText(getResources().getString(R.string.chose_ctrl));
				isCheckMode = false;
				linear_item.setVisibility(View.GONE);
			}
			break;
		case R.id.img_add:
			intetnToAddbingScreen();
			break;
		case R.id.bt_no:
			dialog_brightNess.dismiss();
			break;
		case R.id.bt_fuwei: // 设置默认亮度
			// Resets the slider to 130, which this screen treats as the default. Nothing is sent
			// until bt_yes is pressed.
			sb_brightness.setProgress(130);
			sb_brightness.setBackgroundColor(Color.rgb(255, 255, 255));
			break;
		}

	}

	/**
	 * Joins the numbers of all checked screens with commas; for example "A1" and "B2" give
	 * "A1,B2". The brightness value is built as slider:R:G:B:X:Y: with a trailing colon, the same
	 * colon layout getStrs splits. The bright string is rebuilt for each checked screen, so its
	 * colour part comes from the last checked one. The reply returns with code 4.
	 */
	private void setBrightNess() {
		String id = "";
		String bright = "";
		for (int i = 0; i < screenList.size(); i++) {
			BingScreenInfo info = (BingScreenInfo) screenList.get(i);
			if (info.getIsCheck()) {
				if (!"".equals(id)) {
					id += ",";
				}
				id += info.getNumber();
				int pro = sb_brightness.getProgress();
				String br = String.valueOf(pro);
				bright = br + ":" + info.getR() + ":" + info.getG() + ":"
						+ info.getB() + ":" + info.getX() + ":" + info.getY()
						+ ":";
			}
		}
		String url = Global.TEMP_SERVER + Global.YUNBING_API + "handle=upd"
				+ "&command=5" + "&screenNoList=" + id + "&brightness="
				+ bright;

		Logger.d("as", "重命名:" + url);
		setRequest(url, handler, 4, -1, 4, -1);
	}

	/**
	 * Uses the stored brightness of the last checked screen (the only one after a long press) as
	 * the slider's starting value. A missing value shows a toast and a non-numeric one is ignored,
	 * so in both cases the slider starts at 0. Each call inflates a new dialog and rebinds the
	 * button and slider fields that onClick uses.
	 */
	private void ShowDialogBright() {
		String proStr="";
		int pro = 0;
		for (int i = 0; i < screenList.size(); i++) {
			BingScreenInfo info = (BingScreenInfo) screenList.get(i);
			if (info.getIsCheck()) {
				proStr = info.getBright();
			}
			Logger.d("as", "亮度：" + info.getBrightness());

		}
		if (proStr != null && !"".equals(proStr)) {
			try {
				pro = Integer.parseInt(proStr);
			} catch (Exception e) {

			}

		} else {
			Toast.makeText(this, "未获取到该屏的亮度", Toast.LENGTH_SHORT).show();
		}
		AlertDialog.Builder dialogOp = new AlertDialog.Builder(this);
		View viewOp = LayoutInflater.from(this).inflate(
				R.layout.set_brightness_dialog, null);
		bt_yes = (Button) viewOp.findViewById(R.id.bt_yes);
		bt_fuwei = (Button) viewOp.findViewById(R.id.bt_fuwei);
		bt_no = (Button) viewOp.findViewById(R.id.bt_no);
		sb_brightness = (SeekBar) viewOp.findViewById(R.id.sb_brightness);
		// With a maximum of 255, the brightness sent by setBrightNess lies in 0..255.
		sb_brightness.setMax(255);
		sb_brightness.setProgress(pro);
		bt_yes.setOnClickListener(this);
		bt_no.setOnClickListener(this);
		bt_fuwei.setOnClickListener(this);
		dialogOp.setView(viewOp);
		dialog_brightNess = dialogOp.create();
		dialog_brightNess.show();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		String choosescreen = getResources()
				.getString(R.string.please_choose_screen);
		// Positions follow the menu built by getData: 0 is brightness, 1 restart, 2 power off and
		// 3 delete. Each case first counts the checked screens and shows the choose-a-screen toast
		// when the count is zero, so the commands are reached only with at least one selection.
		switch (position) {
		case 0: // 亮度
			int scrennpositon = screenList.size();
			int j = 0;
			for (int i = 0; i < scrennpositon; i++) {
				BingScreenInfo temp = (BingScreenInfo) screenList.get(i);
				boolean ischeck = temp.getIsCheck();
				if (ischeck) {
					j++;
				}
			}
			if (j == 0) {

				Toast.makeText(this, choosescreen, Toast.LENGTH_SHORT).show();
			} else {
				ShowDialogBright();
			}
			break;
		case 1: // 重启
			int restartscrennpositon = screenList.size();
			int k = 0;
			for (int i = 0; i < restartscrennpositon; i++) {
				BingScreenInfo temp = (BingScreenInfo) screenList.get(i);
				boolean ischeck = temp.getIsCheck();
				if (ischeck) {
					k++;
				}
			}
			if (k == 0) {
				Toast.makeText(this, choosescreen, Toast.LENGTH_SHORT).show();
			} else {
				// The restart confirmation uses the play prompt text, but its "restart" tag routes
				// to restartBingScreen.
				showClickeDialog(getResources().getString(R.string.play_ornot),
						"restart");
			}
			break;
		case 2: // 断电
			int closescrennpositon = screenList.size();
			int l = 0;
			for (int i = 0; i < closescrennpositon; i++) {
				BingScreenInfo temp = (BingScreenInfo) screenList.get(i);
				boolean ischeck = temp.getIsCheck();
				if (ischeck) {
					l++;
				}
			}
			if (l == 0) {
				Toast.makeText(this, choosescreen, Toast.LENGTH_SHORT).show();
			} else {
				showClickeDialog(
						getResources().getString(R.string.shutdown_ornot),
						"close");
			}

			break;
		case 3: // 删除
			int delscrennpositon = screenList.size();
			int m = 0;
			for (int i = 0; i < delscrennpositon; i++) {
				BingScreenInfo temp = (BingScreenInfo) screenList.get(i);
				boolean ischeck = temp.getIsCheck();
				if (ischeck) {
					m++;
				}
			}
			if (m == 0) {
				Toast.makeText(this, choosescreen, Toast.LENGTH_SHORT).show();
			} else {
				showClickeDialog(
						getResources().getString(R.string.delete_ornot), "dele");
			}
			break;
		}

	}

	@Override
	public void onItemClick(Object o, int position) {
		// Both tags are read up front, so mAlertViewExt and yAlertViewExt must not be null here,
		// which is why initView builds placeholder dialogs. The notice dialog from
		// showsimpleDialog also reports here but matches no branch, because it is neither field.
		String mtag = mAlertViewExt.getTag();
		String ytag = yAlertViewExt.getTag();
		if (o == mAlertViewExt && position != -1
				&& "restart".equals(mtag)) {
			restartBingScreen();
		} else if (o == mAlertViewExt && position != -1
				&& "close".equals(mtag)) {
			cloaseBingScreen();
		} else if (o == mAlertViewExt && position != -1
				&& "dele".equals(mtag)) {
			Logger.d("as", "点击确定 删除屏");
			delBingScreen();
		} else if (o == mAlertViewExt && position == -1) {
			resetAllScreen();
		} else if (o == yAlertViewExt
				&& position != -1 && "more".equals(ytag)) {
			// Any text other than the fixed string does nothing and shows no message.
			if ("zdec".equals(yetName.getText().toString())) {
				Toast.makeText(this, "密码正确", Toast.LENGTH_SHORT).show();
				intentToMoreActivity();
			}
		} else if (o == yAlertViewExt
				&& position != -1 && "name".equals(ytag)) {
			Toast.makeText(this, "重命名", Toast.LENGTH_SHORT).show();
			reName();
		}

	}

	// 界面跳转 到更多
	private void intentToMoreActivity() {
		// Passes the number of the last checked screen, or an empty string if none is checked.
		String num = "";
		Intent intent = new Intent(BingScreenInfoActivity.this,
				MoreFunctionActivity.class);

		for (int i = 0; i < screenList.size(); i++) {
			BingScreenInfo info = (BingScreenInfo) screenList.get(i);
			if (info.getIsCheck()) {
				num = info.getNumber();
			}
		}
		intent.putExtra("num", num);
		startActivity(intent);
	}
	//重命名
	private void reName() {
		// Reached from the long-press dialog, where showAlertDialog left exactly one screen
		// checked, so id is that screen's number. The name is URL-encoded as UTF-8 before it goes
		// into the query. The reply returns with code 9.
		String name = yetName.getText().toString();
		String id="";
		for (int i = 0; i < screenList.size(); i++) {
			BingScreenInfo info = (BingScreenInfo) screenList.get(i);
			if (info.getIsCheck()) {
				id = info.getNumber();
			}
		}
		try {
			name = URLEncoder.encode(name, "utf-8");
		} catch (Exception e) {

		}

		String url = Global.TEMP_SERVER + Global.YUNBING_API + "handle=upd"
				+ "&command=1" + "&screenName=" + name + "&screenNo=" + id;

		Logger.d("as", "重命名:" + url);
		setRequest(url, handler, 9, -1, 9, -1);

	}

	// 弹出功能
	private void showAlertDialog(int position) {
		// Makes the pressed item the only checked one, so every action from this dialog targets
		// that single screen through the same isCheck scan the menu commands use.
		for (int i = 0; i < screenList.size(); i++) {
			BingScreenInfo info = (BingScreenInfo) screenList.get(i);
			if (i == position) {
				info.setIsCheck(true);
			} else {
				info.setIsCheck(false);
			}
		}
		adapter.notifyDataSetChanged();
		AlertDialog.Builder builderOp = new AlertDialog.Builder(this);
		View viewOp = LayoutInflater.from(this).inflate(
				R.layout.dialog_bingscreen_op, null);
		builderOp.setView(viewOp);
		LinearLayout ll_iv_light = (LinearLayout) viewOp
				.findViewById(R.id.ll_iv_light);
		LinearLayout ll_iv_rename = (LinearLayout) viewOp
				.findViewById(R.id.ll_iv_rename);
		LinearLayout ll_iv_reset = (LinearLayout) viewOp
				.findViewById(R.id.ll_iv_reset);
		LinearLayout ll_iv_poweroff = (LinearLayout) viewOp
				.findViewById(R.id.ll_iv_poweroff);
		LinearLayout ll_iv_debug = (LinearLayout) viewOp
				.findViewById(R.id.ll_iv_debug);
		ll_iv_light.setOnClickListener(this);
		ll_iv_rename.setOnClickListener(this);
		ll_iv_poweroff.setOnClickListener(this);
		ll_iv_reset.setOnClickListener(this);
		ll_iv_debug.setOnClickListener(this);
		// Outside taps cannot cancel the dialog, but the key listener still lets the back key
		// dismiss it; returning true consumes the back event.
		builderOp.setCancelable(false);

		builderOp.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return true;
				} else {
					return false;
				}

			}
		});

		dialog = builderOp.create();
		dialog.show();

	}

	/**
	 * Clears every selection, which also leaves the menu commands with nothing to act on until the
	 * user selects again.
	 */
	private void resetAllScreen() {
		int scrennpositon = screenList.size();
		for (int i = 0; i < scrennpositon; i++) {
			BingScreenInfo temp = (BingScreenInfo) screenList.get(i);
			temp.setIsCheck(false);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * AlertView 窗口关闭事件
	 */
	@Override
	public void onDismiss(Object o) {
		// Reopens mAlertViewExt only when the dismissed dialog is yAlertViewExt tagged "add"; any
		// other dismissal does nothing.
		String ytag = yAlertViewExt.getTag();

		if (o == yAlertViewExt && "add".equals(ytag)) {
			Logger.d("as", "yAlertViewExt dismiss");
			mAlertViewExt.show();
		}
	}

	// 刷新
	@Override
	public void onRefresh() {
		requesetBingScreen();
	}

	private void intetnToAddbingScreen() {
		Bundle bundle = new Bundle();
		bundle.putString("Id", groupid);
		Intent intent = new Intent(this, AddBingScreenActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 是否在线
	private boolean isCtrl(int position) {
		// A screen counts as online only when getOnline is exactly "true"; null, "false" or any
		// other text counts as offline. Throws if position is outside screenList.
		BingScreenInfo temp = (BingScreenInfo) screenList.get(position);
		String online = temp.getOnline();
		boolean isOne = "true".equals(online);
		return isOne;
	}

	// 不能操作对话框
	private void showsimpleDialog(String context) {
		// This dialog is not stored in a field, so its clicks reach onItemClick but match none of
		// its branches.
		new AlertView(getResources().getString(R.string.attenction), context,
				null, new String[] { getResources().getString(R.string.sure) },
				null, this, AlertView.Style.Alert, this).show();
	}

	// 提示对话框
	private void showClickeDialog(String context, String tag) {
		// Replaces mAlertViewExt with a new confirmation dialog. onItemClick uses the tag
		// (restart, close or dele) to choose the command, so each tag and the method it routes to
		// must stay in step.
		mAlertViewExt = new AlertView(getResources().getString(
				R.string.attenction), context, getResources().getString(
				R.string.cancle), new String[] { getResources().getString(
				R.string.sure) }, null, this, AlertView.Style.Alert, this)
				.setCancelable(true).setOnDismissListener(this);
		mAlertViewExt.setTag(tag);
		mAlertViewExt.show();
	}

	// 获取菜单名称
	public List<Map<String, Object>> getData() {

		String strs[] = getResources().getStringArray(R.array.screen_menu);
		for (int i = 0; i < strs.length; i++) {
			// 一个map对象
			Map<String, Object> map = new HashMap<String, Object>();

			// icon has four entries and is indexed in parallel with the string array, so
			// screen_menu must have at most four entries or icon[i] throws. The array order also
			// fixes the positions that the menu onItemClick switches on.
			map.put("image", icon[i]);
			map.put("text", strs[i]);
			data_list.add(map);
		}

		return data_list;
	}

	/**
	 * Builds every view and must run before onResume, because the list reply touches adapter and
	 * swipe_refresh_widget. screenList is created before the adapter so that both share one list.
	 */
	private void initView() {
		Logger.d("as", "InitView");
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		// 刷新屏幕
		tv_check = (TextView) findViewById(R.id.tv_check);
		tv_check.setOnClickListener(this);
		screenList = new ArrayList<Object>();
		// 竖屏刷新
		pullrefreshView();
		// 弹出重命名对话框
		createReNamePopWindows();
		// Creates placeholder dialogs so both AlertView fields are non-null before any dialog
		// callback reads their tags; the tag "error" matches no branch.
		createPswPopWindows("Nothing", "error");

		gson = new Gson();
		grid_item = (GridView) findViewById(R.id.grid_item);
		data_list = new ArrayList<Map<String, Object>>();
		// getData appends to data_list, so it runs after the list is created and before
		// SimpleAdapter wraps it.
		getData();
		// 对应的一个数组
		String[] from = { "image", "text" };
		// 对应的一个数组
		int[] to = { R.id.image, R.id.text };
		// 新建一个适配器
		simpleAdapter = new SimpleAdapter(this, data_list,
				R.layout.item_gridview, from, to);
		// 直接执行
		grid_item.setAdapter(simpleAdapter);
		grid_item.setNumColumns(4);
		grid_item.setOnItemClickListener(this);
		img_add = (ImageView) findViewById(R.id.img_add);
		img_add.setOnClickListener(this);
		linear_item = (LinearLayout) findViewById(R.id.linear_item);
		iv_back_fanhui = (ImageView) findViewById(R.id.iv_back_fanhui);
		iv_back_fanhui.setOnClickListener(this);
		choose = (TextView) findViewById(R.id.choose);
		choose.setOnClickListener(this);
		recyclerview_group = (RecyclerView) findViewById(R.id.recyclerview_group);

		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
		recyclerview_group.setLayoutManager(gridLayoutManager);
		adapter = new BingScreenAdapter(BingScreenInfoActivity.this,
				screenList, 1);
		recyclerview_group.setAdapter(adapter);
		// Passes this activity as the RecyclerViewOnItemClickListener, whose onItemClick and
		// onItemLongClick above handle item taps and long presses.
		recyclerview_group.addOnItemTouchListener(new ItemTouchListenerAdapter(
				recyclerview_group, this));
	}

	private void pullrefreshView() {
		// 竖屏刷新
		swipe_refresh_widget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		swipe_refresh_widget.setOnRefreshListener(this);
		// Places the end of the refresh spinner 24dp down, converted to pixels for the current
		// display density.
		swipe_refresh_widget.setProgressViewOffset(false, 0, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics()));
		swipe_refresh_widget.setColorScheme(R.color.red, R.color.yellow,
				R.color.green);

	}

	// 请求屏组的信息
	private void requesetBingScreen() {
		// Requests the screens of groupid with code 0. A reply without "msg" is parsed as the
		// list, while a reply containing "msg" takes case 0 in parseJson.
		String url = Global.TEMP_SERVER + Global.YUNBING_LIST
				+ "handle=ongroup" + "&groupid=" + groupid;
		setRequest(url, handler, 0, 0, 0, 0);
	}

	// 刷新屏
	private void refreshScreen() {
		// Sent with code 10. On success, parseJson requests the list again after a delay.
		String url = Global.TEMP_SERVER + Global.YUNBING_API + "handle=refresh";

		setRequest(url, handler, 10, 0, 10, 0);
	}

	/**
	 * Built with the default constructor while the activity is created, so it handles messages on
	 * the main thread's looper. Only what 31 is handled, and arg1 carries the request code that
	 * parseJson switches on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 31:
				String response = String.valueOf(msg.obj);
				Logger.d("as", response);
				parseJson(response, msg.arg1);
				break;

			}
		}

	};

	// 加载json
	private void parseJson(String response, int arg1) {
		// A null or empty reply is dropped. A reply containing "msg" is a command result and is
		// read by substring: the branches test for the characters 0, 1, 2 and 3 in that order, so
		// the first one found decides. For example, a reply holding both 0 and 3 counts as
		// success. The case labels match the codes each request method passes to setRequest.
		if (!StrUtils.isNull(response)) {
			if (response.contains("msg")) { // 发出指令后返回
				Logger.d("as", "msg:" + response);
				switch (arg1) {
				case 0:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					swipe_refresh_widget.setRefreshing(false);
					// A list request that comes back as a message containing 2 empties the grid.
					if (response.contains("2")) {
						screenList.clear();
						adapter.notifyDataSetChanged();
					}
					break;
				case 4: // 调整亮度
					if (response.contains("0")) {
						// dialog_brightNess is set here, because code 4 is sent only from the
						// slider dialog's yes button.
						dialog_brightNess.dismiss();
						refresh();
					} else if (response.contains("1")
							|| response.contains("2")) {
					} else if (response.contains("3")) {
						Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 5: // 重启
					if (response.contains("0")) {
						Toast.makeText(this, "播放成功", Toast.LENGTH_SHORT).show();
					} else if (response.contains("1")
							|| response.contains("2")) {
					} else if (response.contains("3")) {
						Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 6: // 关闭
					if (response.contains("0")) {
						requesetBingScreen();
						Toast.makeText(this, "关机成功", Toast.LENGTH_SHORT).show();
					} else if (response.contains("1")
							|| response.contains("2")) {
					} else if (response.contains("3")) {
						Toast.makeText(this, "关机失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 7: // 删除
					// Codes 0 and 2 both reload the list after a delete.
					if (response.contains("0")) {
						requesetBingScreen();
					} else if (response.contains("1")) {
					} else if (response.contains("2")) {
						requesetBingScreen();
					} else if (response.contains("3")) {
						Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 9: // 重命名
					if (response.contains("0")) {
						// 刷新
						requesetBingScreen();
						Toast.makeText(this, "重命名成功", Toast.LENGTH_SHORT).show();
					} else if (response.contains("1")
							|| response.contains("2")) {
					} else if (response.contains("3")) {
						Toast.makeText(this, "重命名失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 10: // 刷新屏
					if (response.contains("0")) {
						// 刷新
						Thread thread = new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									// Waits ten seconds on a separate thread, leaving the UI
									// thread free, before requesting the list. The loading dialog
									// stays up until that list reply reaches the else branch
									// below.
									Thread.sleep(10000);
								} catch (Exception e) {
								}
								requesetBingScreen();
							}
						});
						thread.start();
					} else if (response.contains("1")
							|| response.contains("2")) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					} else if (response.contains("3")) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						Toast.makeText(this, "刷新失败", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			} else {
				// 得到屏组的信息返回
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Also stops the pull-to-refresh spinner, since this path ends both the swipe
				// refresh and the tv_check refresh.
				swipe_refresh_widget.setRefreshing(false);
				Logger.d("as", "response!=null" + response);
				parseBingScreenJson(response);
			}
		}
	}

	// 修改后刷新
	private void refresh() {
		Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
		requesetBingScreen();
	}

	// 解析得到屏信息
	private void parseBingScreenJson(String response) {
		JSONbingScreen jsoNbingScreen;
		// Malformed JSON is logged and leaves the current list untouched, and so does a reply
		// without a screen list. Otherwise the list is rebuilt from new BingScreenInfo copies, so
		// selections held on the old objects are not carried over.
		try {
			jsoNbingScreen = gson.fromJson(response,
					new TypeToken<JSONbingScreen>() {
					}.getType());
		} catch (JsonSyntaxException e) {
			Logger.d("as", "parseBingScreenJson: unparsable reply");
			return;
		}
		if (jsoNbingScreen != null && jsoNbingScreen.getScreenList() != null) {
			screenList.clear();
			for (BingScreenInfo temp : jsoNbingScreen.getScreenList()) {
				BingScreenInfo screenInfo = new BingScreenInfo();
				screenInfo.setAvailable(temp.getAvailable());
				screenInfo.setBoardTemLog(temp.getBoardTemLog());
				screenInfo.setBoardTestLog(temp.getBoardTestLog());
				screenInfo.setBrightness(temp.getBrightness());
				screenInfo.setCardRecProgress(temp.getCardRecProgress());
				screenInfo.setCommand(temp.getCommand());
				screenInfo.setId(temp.getId());
				screenInfo.setManufactureDate(temp.getManufactureDate());
				screenInfo.setName(temp.getName());
				screenInfo.setNote(temp.getNote());
				screenInfo.setNumber(temp.getNumber());
				screenInfo.setNumberConnections(temp.getNumberConnections());
				screenInfo.setOnline(temp.getOnline());
				screenInfo.setRouterName(temp.getRouterName());
				screenInfo.setType(temp.getType());
				screenInfo.setUpgrade(temp.getUpgrade());
				screenInfo.setVersionNumber(temp.getVersionNumber());
				// 拆分出RGBXY
				String[] strs = getStrs(screenInfo.getBrightness());
				if (strs != null && strs.length > 5) {
					screenInfo.setBright(strs[0]);
					screenInfo.setR(strs[1]);
					screenInfo.setG(strs[2]);
					screenInfo.setB(strs[3]);
					screenInfo.setX(strs[4]);
					screenInfo.setY(strs[5]);
				}
				Logger.d("as", "是否在线:" + screenInfo.getOnline());
				screenList.add(screenInfo);
			}
			Logger.d("as", "ScreenList Size" + screenList.size());
			adapter.notifyDataSetChanged();
		}

	}

	// 得到亮度RGB
	private String[] getStrs(String brightness) {
		String[] ss = null;
		// String.split drops trailing empty strings, so the trailing colon written by
		// setBrightNess adds no element. Six or more parts are returned and anything shorter
		// becomes null. "".equals(null) is false, so a null value falls through to the second test
		// and also yields null.
		if ("".equals(brightness) || brightness == null) {
			ss = null;
		} else {
			ss = brightness.split(":");
			if (ss.length > 5) {
			} else {
				ss = null;
			}
		}
		return ss;
	}

	// 关闭屏
	private void cloaseBingScreen() {
		// Uses the same comma-joined number list as setBrightNess and sends command 7 with reply
		// code 6. An empty list, which the menu path rules out by counting first, only shows a
		// toast.
		String id = "";
		// 判断处于选择状态中的屏的个数
		int scrennpositon = screenList.size();
		for (int i = 0; i < scrennpositon; i++) {
			BingScreenInfo temp = (BingScreenInfo) screenList.get(i);
			if (temp.getIsCheck()) {
				if (!"".equals(id)) {
					id += ",";
				}
				id += temp.getNumber();
			}
		}
		Logger.d("as", "关闭的ID" + id);
		if (!"".equals(id)) {
			String url = Global.TEMP_SERVER + Global.YUNBING_API
					+ "handle=upd" + "&command=7" + "&screenNoList=" + id;
			setRequest(url, handler, 6, 1, 6, 1);
		} else {
			Toast.makeText(this, "关闭失败", Toast.LENGTH_SHORT).show();
		}
	}

	// 重启屏Restart
	private void restartBingScreen() {
		// Uses the same joining as cloaseBingScreen but sends command 8 with reply code 5.
		String id = "";
		// 判断处于选择状态中的屏的个数
		int scrennpositon = screenList.size();
		for (int i = 0; i < scrennpositon; i++) {
			BingScreenInfo temp = (BingScreenInfo) screenList.get(i);
			if (temp.getIsCheck()) {
				if (!"".equals(id)) {
					id += ",";
				}
				id += temp.getNumber();
			}
		}
		Logger.d("as", "重启的ID" + id);
		if (!"".equals(id)) {
			String url = Global.TEMP_SERVER + Global.YUNBING_API
					+ "handle=upd" + "&command=8" + "&screenNoList=" + id;
			setRequest(url, handler, 5, 1, 5, 1);
		} else {
			Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	// 删除屏
	private void delBingScreen() {
		Logger.d("as", "删除屏");
		String ids = "";
		new ArrayList<>();
		// 判断处于选择状态中的屏的个数
		int scrennpositon = screenList.size();
		for (int i = 0; i < scrennpositon; i++) {
			BingScreenInfo temp = (BingScreenInfo) screenList.get(i);
			if (temp.getIsCheck()) {
				if (!"".equals(ids)) {
					ids += ",";
				}
				ids += temp.getNumber();
			}
		}
		Logger.d("as", "删除的ID" + ids);
		if (!"".equals(ids)) {
			// Sent to the screen group endpoint with handle=del, the group id and the joined
			// numbers. Reply code 7 reloads the list.
			String url = Global.TEMP_SERVER + Global.SCREEN_GROUP_API
					+ "handle=del" + "&groupId=" + groupid + "&screenNoList="
					+ ids;

			Logger.d("as", "删除屏url:" + url);
			setRequest(url, handler, 7, 1, 7, 1);
		} else {
			Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
		}

	}

	private void intentToFragmentScreen(String num) {
		Intent intents = new Intent(BingScreenInfoActivity.this,
				NetBingScreenContentActivity.class);
		intents.putExtra("num", num);
		startActivity(intents);
	}

	private void closeKeyboard() {
		// 关闭提升窗口
		imm.hideSoftInputFromWindow(etName.getWindowToken(), 0); // 强制隐藏键盘
		mAlertViewExt.setMarginBottom(0);
		yimm.hideSoftInputFromWindow(yetName.getWindowToken(), 0);
		yAlertViewExt.setMarginBottom(0);
	}

	/*
	 * 弹出重命名窗口
	 */
	private void createReNamePopWindows() {
		// Builds the first mAlertViewExt with no extension view. It serves as a non-null
		// placeholder until showClickeDialog replaces it.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mAlertViewExt = new AlertView(getResources().getString(
				R.string.attenction), getResources().getString(
				R.string.please_enter_name), getResources().getString(
				R.string.cancle), null, new String[] { getResources().getString(
				R.string.sure) }, this, AlertView.Style.Alert, this);
	}

	/**
	 * Each call builds a new yAlertViewExt with its own inflated text field and reassigns yetName,
	 * so onItemClick reads the field of the latest dialog.
	 */
	private void createPswPopWindows(String context ,String tag) {
		yimm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		yAlertViewExt = new AlertView(getResources().getString(
				R.string.attenction), context, getResources().getString(
				R.string.cancle), null, new String[] { getResources().getString(
				R.string.sure) }, this, AlertView.Style.Alert, this);
		yAlertViewExt.setTag(tag);
		// 拓展窗口
		ViewGroup extView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.alertext_form, null);
		yetName = (EditText) extView.findViewById(R.id.etName);
		yetName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				boolean isOpen = yimm.isActive();
				// While the input method is active and the field has focus, the dialog's bottom
				// margin becomes 120; otherwise it is 0.
				yAlertViewExt.setMarginBottom(isOpen && hasFocus ? 120 : 0);
				System.out.println(isOpen);
			}
		});
		yAlertViewExt.addExtView(extView);
	}
}
