/*
 * Hosts the app's main screen: a two-tab TabHost whose content areas are filled with fragments
 * chosen by the static isTuojiBan flag, plus a drawer menu whose items open settings, a password
 * dialog, a server-address switch and screen groups. On creation it binds RouterService and
 * forwards that service's router-info and Wi-Fi list callbacks to whatever
 * NotifyMultiConnFragmentListener is registered statically. A first-run guide overlay is added as
 * a fragment on top of the drawer layout once that layout has a non-zero width; taps step through
 * its images, and the last tap removes it and clears a SharedPreferences flag so it is not shown
 * again. Switching to the other mode tests a user-entered server with retries through JsonHandler,
 * while MainHandler turns REQUEST_RESULT messages into short status texts.
 */
package com.dalvofen.controller;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.Category;
import com.dalvofen.controller.bean.CategoryJSON;
import com.dalvofen.controller.bean.IntentPackage;
import com.dalvofen.controller.cache.ImageCache;
import com.dalvofen.controller.fragment.FragmentIntentScreenOp;
import com.dalvofen.controller.fragment.FragmentMasterMg;
import com.dalvofen.controller.fragment.FragmentProjectsManager;
import com.dalvofen.controller.fragment.FragmentScreenOp;
import com.dalvofen.controller.fragment.FragmentUserTeacher;
import com.dalvofen.controller.netproject.ScreenGroupActivity;
import com.dalvofen.controller.service.RouterService;
import com.dalvofen.controller.util.FileUtil;
import com.dalvofen.controller.util.Global;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.MD5;
import com.dalvofen.controller.weight.LoadingDialog;
import com.dalvofen.controller.wifi.wifiInterface.NotifyMultiConnFragmentListener;
import com.dalvofen.controller.wifi.wifiInterface.RouterInfoListener;
import com.dalvofen.controller.wifi.wifiInterface.WifiHotListChangedListener;

import java.util.List;
import java.util.Locale;

/**
 * Registered with RouterService as both RouterInfoListener and WifiHotListChangedListener once the
 * binding connects; both callbacks are only relayed onward.
 */
public class DalvofenMainActivity extends BaseActivity implements
		TabHost.OnTabChangeListener, View.OnClickListener, RouterInfoListener,
		WifiHotListChangedListener {

	private TabHost tabHost, tabHost5;
	private String[] titles, titles5;

	private LayoutInflater inflater;
	/**
	 * Static so that JsonHandler and other classes can close the drawer; it is reassigned in
	 * initView on every onCreate.
	 */
	public static DrawerLayout drawerLayout;
	private TextView txt_use_teacher, txt_update, txt_set_wifi,
			txt_banben_change, txt_change;
	/**
	 * Static handler created in initView; requestJson and requestResult post REQUEST_RESULT
	 * messages to it, so it must exist before any request completes.
	 */
	public static MainHandler mHandler = null;

	/**
	 * Binding callbacks: on connect the activity registers itself for both router callbacks; on
	 * disconnect only the static reference is cleared.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			routerService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.d(TAG, "onServiceConnected");
			// The binder returned for RouterService is expected to be its RouterBinder; any other
			// binder type would throw ClassCastException here.
			routerService = ((RouterService.RouterBinder) service).getService();
			routerService.setRouterInfoListener(DalvofenMainActivity.this);
			routerService.setWifiHotListChangedListener(DalvofenMainActivity.this);
		}
	};

	/**
	 * Static so getService can hand it to other classes; it is null before the connection arrives
	 * and again after onDestroy.
	 */
	private static RouterService routerService;
	/**
	 * Screen size in pixels, captured in onCreate from the default display and shared statically.
	 */
	public static int width;
	public static int height;
	private TextView txt_screengroup;

	public static RouterService getService() {
		return routerService;
	}

	/**
	 * Single static receiver of the relayed router callbacks; setting a new one replaces the old,
	 * and while it is null the callbacks are dropped.
	 */
	private static NotifyMultiConnFragmentListener notifyMultiConnFragment;

	public static void setNotifyMultiConnFragmentListener(
			NotifyMultiConnFragmentListener notifyMultiConnFragment) {
		DalvofenMainActivity.notifyMultiConnFragment = notifyMultiConnFragment;
	}

	@Override
	public void getRouterInfo(String ip, String id) {
		if (notifyMultiConnFragment != null) {
			notifyMultiConnFragment.getRouterInfo(ip, id);
		}
	}

	@Override
	public void changed(List<ScanResult> wifiHotList) {
		if (notifyMultiConnFragment != null) {
			notifyMultiConnFragment.changed(wifiHotList);
		}
	}

	/**
	 * Message codes: REQUEST_RESULT is the what value handled by MainHandler, and SUCCESS, FAILURE
	 * and NO_PICTURE below travel in its arg1.
	 */
	public static final int SHOW_DIALOG = 2;

	public static final int REQUEST_RESULT = 1;

	private static final String TAG = "DalvofenMainActivity";

	public static final int SUCCESS = 1;
	public static final int FAILURE = 2;
	public static final int NO_PICTURE = 3;
	/**
	 * Name of the private SharedPreferences file holding the isScreenOpFirst and isFileMasterFirst
	 * guide flags.
	 */
	private static final String DATABASE_NAME = "ledmidea";
	public static boolean isLogout = true;
	/**
	 * Static and reset to true in onCreate; true selects FragmentScreenOp and FragmentMasterMg and
	 * hides the screen-group row, false selects FragmentIntentScreenOp and FragmentProjectsManager
	 * and shows it.
	 */
	public static boolean isTuojiBan = true;// 拖机版 用于控制显示版本
	private View view_guide;
	private ImageView img_guide1, img_guide2, img_guide3, img_guide4;
	/**
	 * Number of taps on the current guide overlay; reset to 0 each time a new overlay is scheduled
	 * and read by hideTheAssert.
	 */
	private int guideIndex = 0;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private Fragment detailsAssertFragment;
	private DalvofenMainActivity activity = this;
	private String urlString;
	/**
	 * Static; true while the second tab is selected, which makes onCreateGuideView show only the
	 * fourth guide image and hideTheAssert use the isFileMasterFirst flag.
	 */
	public static boolean isFileGuide = false;// 用于控制是否显示文件母版的引导页
	public static ImageCache imageCache;
	private Gson gson;
	private MD5 md5;
	private String filePath = null;
	private List<View> viewList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Full-screen flags and the no-title feature are requested before super.onCreate and
		// setContentView, since window features must be requested before content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		isTuojiBan = true;
		isFileGuide = false;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		// The screen is locked to portrait, so the width and height read just above stay valid for
		// this activity.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ledadmain);
		// BIND_AUTO_CREATE starts RouterService if needed; routerService stays null until
		// conn.onServiceConnected runs later on the main thread.
		bindService(new Intent(this, RouterService.class), conn,
				BIND_AUTO_CREATE);
		imageCache = ImageCache.getInstance();
		String language = Locale.getDefault().getLanguage();
		switchLanguage(Locale.getDefault());
		// urlString must be set before initView, which derives filePath from it. Example: language
		// "zh" is contained in "zh_rcn", giving the cn URL; "en" is not, giving the en URL.
		if (("zh_rCN").toLowerCase().contains(language.toLowerCase())) {
			urlString = "http://api.example/LEDFirstStepAPI.aspx?companyid=2778&lang=cn&module=2";
		} else {
			urlString = "http://api.example/LEDFirstStepAPI.aspx?companyid=2778&lang=en&module=2";
		}
		// Index 0 and 2 are the unselected and selected material icons, index 1 and 3 the
		// unselected and selected screen icons.
		images_home = new int[] { R.drawable.material_mg, R.drawable.screen_op,
				R.drawable.material_mg2, R.drawable.screen_op2 };
		titles5 = getResources().getStringArray(R.array.titles5);
		tabHost5 = (TabHost) findViewById(R.id.tabhost5);
		tabHost5.setup();
		// initView adds the tabs, so the tab widget children read on the next lines exist only
		// after it returns.
		initView();
		tabHost5.getTabWidget().getChildTabViewAt(0).findViewById(R.id.iv5)
				.setBackgroundResource(images_home[3]);
		TextView tv5 = (TextView) tabHost5.getTabWidget().getChildTabViewAt(0)
				.findViewById(R.id.tv5);
		tv5.setTextColor(Color.rgb(69, 182, 246));
		// The first tab starts with FragmentScreenOp, matching isTuojiBan having just been set to
		// true.
		Fragment fragment = new FragmentScreenOp(this);
		getFragmentManager().beginTransaction()
				.replace(R.id.linearLayout_screen_op, fragment).commit();
		// 判断是否是第一次进入屏控界面
		sp = getSharedPreferences(DATABASE_NAME, MODE_PRIVATE);
		editor = sp.edit();
		// The flag defaults to true, so a fresh install shows the screen guide until hideTheAssert
		// writes false.
		boolean isFirstEnter = sp.getBoolean("isScreenOpFirst", true);
		if (isFirstEnter) {
			guideIndex = 0;
			drawerlayout = findViewById(R.id.drawerlayout);
			final Handler mHandler = new Handler();
			// Polls every 100 ms until the drawer layout has been measured, because
			// onCreateGuideView sizes the overlay to the drawer's width and height, which would be
			// 0 by 0 before layout.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (drawerlayout.getWidth() > 0) {
						detailsAssertFragment = new MyJobDetailsAssertFragment();
						getFragmentManager().beginTransaction()
								.add(R.id.drawerlayout, detailsAssertFragment)
								.commit();
					} else {
						mHandler.postDelayed(this, 100);
					}
				}
			}, 100);
		}
	}

	private View drawerlayout;

	/**
	 * True when the resource configuration's language ends with "zh", so "zh" in any region picks
	 * the Chinese guide images.
	 */
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	/**
	 * Fragment of the guide overlay. Its view comes from onCreateGuideView, which fills the
	 * activity's guide fields (view_guide, img_guide1..4). hideTheAssert then changes those views
	 * directly. The class is static, as the framework requires of fragments since API 26.
	 */
	public static class MyJobDetailsAssertFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return ((DalvofenMainActivity) getActivity()).onCreateGuideView(inflater);
		}
	}

	/**
	 * Inflates the guide overlay and stores its views in activity fields so hideTheAssert can
	 * change visibility later; images depend on isZh, and the view is sized to the drawer's
	 * current size.
	 */
	private View onCreateGuideView(LayoutInflater inflater) {
			view_guide = inflater.inflate(R.layout.fragment_guide1, null);
			img_guide1 = (ImageView) view_guide.findViewById(R.id.img_guide1);
			img_guide2 = (ImageView) view_guide.findViewById(R.id.img_guide2);
			img_guide3 = (ImageView) view_guide.findViewById(R.id.img_guide3);
			img_guide4 = (ImageView) view_guide.findViewById(R.id.img_guide4);
			if (!isZh()) {
				img_guide1.setBackgroundResource(R.drawable.help_englishfile);
				img_guide2.setBackgroundResource(R.drawable.left_up_english);
				img_guide3.setBackgroundResource(R.drawable.push_english);
				img_guide4.setBackgroundResource(R.drawable.help_englishfile);

			} else {
				img_guide1.setBackgroundResource(R.drawable.screen_chinese);
				img_guide2.setBackgroundResource(R.drawable.leftup);
				img_guide3.setBackgroundResource(R.drawable.refush);
				img_guide4.setBackgroundResource(R.drawable.file_guide);
			}
			// In file-guide mode only the fourth image stays visible; otherwise the visibility set
			// in the layout is kept.
			if (isFileGuide) {
				img_guide1.setVisibility(View.GONE);
				img_guide2.setVisibility(View.GONE);
				img_guide3.setVisibility(View.GONE);
				img_guide4.setVisibility(View.VISIBLE);
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					drawerlayout.getWidth(), drawerlayout.getHeight());
			view_guide.setLayoutParams(params);
			// Each tap on the overlay bumps guideIndex and lets hideTheAssert decide whether to
			// show the next image or remove the overlay.
			view_guide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					guideIndex++;
					hideTheAssert(guideIndex);
				}
			});

			return view_guide;
	}

	/**
	 * Steps the overlay by tap count. With isTuojiBan and isFileGuide, the first tap removes it.
	 * Without isTuojiBan but with isFileGuide, tap 1 shows image 3 and tap 2 removes it. Otherwise
	 * taps 1 and 2 show images 2 then 3, and tap 3 removes it.
	 */
	private void hideTheAssert(int guideIndex) {
		if (isTuojiBan && isFileGuide) {
			getFragmentManager().beginTransaction()
					.remove(detailsAssertFragment).commit();
			// Removing the fragment alone would bring the guide back on the next visit; the
			// committed false flag is what stops it.
			editor.putBoolean("isFileMasterFirst", false).commit();
		} else if (!isTuojiBan && isFileGuide) {
			Log.e("GUIDE", guideIndex + "K");
			if (guideIndex == 1) {
				img_guide1.setVisibility(View.GONE);
				img_guide2.setVisibility(View.GONE);
				img_guide3.setVisibility(View.VISIBLE);
				img_guide4.setVisibility(View.GONE);
			} else {
				getFragmentManager().beginTransaction()
						.remove(detailsAssertFragment).commit();
				editor.putBoolean("isFileMasterFirst", false).commit();
			}
		} else if (guideIndex < 3) {
			if (guideIndex == 1) {
				img_guide1.setVisibility(View.GONE);
				img_guide2.setVisibility(View.VISIBLE);
				img_guide3.setVisibility(View.GONE);
			} else {
				img_guide1.setVisibility(View.GONE);
				img_guide2.setVisibility(View.GONE);
				img_guide3.setVisibility(View.VISIBLE);
			}
		} else {
			getFragmentManager().beginTransaction()
					.remove(detailsAssertFragment).commit();
			editor.putBoolean("isScreenOpFirst", false).commit();
		}
	}

	private LinearLayout lin_screen_group;

	/**
	 * Builds the loading dialog, drawer menu listeners, handler, JSON tools and both tabs; it
	 * relies on urlString and images_home already being set by onCreate.
	 */
	private void initView() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		txt_use_teacher = (TextView) findViewById(R.id.txt_use_teacher);
		txt_use_teacher.setOnClickListener(this);
		txt_update = (TextView) findViewById(R.id.txt_update);
		txt_update.setOnClickListener(this);
		txt_set_wifi = (TextView) findViewById(R.id.txt_set_wifi);
		txt_set_wifi.setOnClickListener(this);
		txt_banben_change = (TextView) findViewById(R.id.txt_banben_change);
		txt_change = (TextView) findViewById(R.id.txt_change);
		txt_change.setOnClickListener(this);
		txt_screengroup = (TextView) findViewById(R.id.tv_screengroup);
		txt_screengroup.setOnClickListener(this);
		lin_screen_group = (LinearLayout) findViewById(R.id.lin_screen_group);

		// The screen-group row is shown only when isTuojiBan is false.
		if (isTuojiBan) {
			lin_screen_group.setVisibility(View.GONE);
		} else {
			lin_screen_group.setVisibility(View.VISIBLE);
		}
		mHandler = new MainHandler();
		gson = new Gson();
		md5 = new MD5();
		// Cache file name for the fetched JSON: the MD5 of urlString plus ".xml", so each language
		// URL gets its own cache file.
		filePath = MD5.getMD5(urlString) + ".xml";
		tabHost5.addTab(tabHost5
				.newTabSpec("tab1")
				.setIndicator(getView(images_home[3], titles5[0]))
				.setContent(R.id.linearLayout_screen_op));

		tabHost5.addTab(tabHost5
				.newTabSpec("tab2")
				.setIndicator(getView(images_home[0], titles5[1]))
				.setContent(R.id.linearLayout_mater_mg));
		tabHost5.setOnTabChangedListener(this);
	}
	private LoadingDialog loadingDialog;


	private int[] images_home;
	private EditText et_rename;

	/**
	 * Inflates one tab indicator with the given icon and title; the iv5 and tv5 ids are what
	 * onTabChanged later looks up.
	 */
	private View getView(int imageID, String text) {
		inflater = (LayoutInflater) getApplication().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View v5 = inflater.inflate(R.layout.wight5, null);
		ImageView icon = (ImageView) v5.findViewById(R.id.iv5);
		TextView name = (TextView) v5.findViewById(R.id.tv5);
		icon.setBackgroundResource(imageID);
		name.setText(text);
		return v5;
	}

	@Override
	public void onTabChanged(String tabId) {
		tabHost5.getTabWidget().getChildTabViewAt(0).findViewById(R.id.iv5)
				.setBackgroundResource(R.drawable.screen_op);
		tabHost5.getTabWidget().getChildTabViewAt(0)
				.setBackgroundColor(Color.rgb(255, 255, 255));
		TextView tv5 = (TextView) tabHost5.getTabWidget().getChildTabViewAt(0)
				.findViewById(R.id.tv5);
		tv5.setTextColor(Color.rgb(120, 120, 120));
		tabHost5.getTabWidget().getChildTabViewAt(1).findViewById(R.id.iv5)
				.setBackgroundResource(R.drawable.material_mg);
		tabHost5.getTabWidget().getChildTabViewAt(1)
				.setBackgroundColor(Color.rgb(255, 255, 255));
		TextView tv51 = (TextView) tabHost5.getTabWidget().getChildTabViewAt(1)
				.findViewById(R.id.tv5);
		tv51.setTextColor(Color.rgb(120, 120, 120));
		if ("tab1".equals(tabId)) {
			tabHost5.getTabWidget().getChildTabViewAt(0)
					.findViewById(R.id.iv5)
					.setBackgroundResource(R.drawable.screen_op2);
			tabHost5.getTabWidget().getChildTabViewAt(0)
					.setBackgroundColor(Color.WHITE);
			TextView tv2 = (TextView) tabHost5.getTabWidget()
					.getChildTabViewAt(0).findViewById(R.id.tv5);
			tv2.setTextColor(Color.rgb(69, 182, 246));
			Fragment fragment;
			if (isTuojiBan)
				fragment = new FragmentScreenOp(this);
			else
				fragment = new FragmentIntentScreenOp(this);
			getFragmentManager().beginTransaction()
					.replace(R.id.linearLayout_screen_op, fragment).commit();
			boolean isFirstEnter = sp.getBoolean("isScreenOpFirst", true);
			// isFileGuide is cleared before the overlay is built, so onCreateGuideView shows the
			// screen images rather than only the file image.
			isFileGuide = false;
			if (isFirstEnter) {
				guideIndex = 0;
				drawerlayout = findViewById(R.id.drawerlayout);
				final Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (drawerlayout.getWidth() > 0) {
							detailsAssertFragment = new MyJobDetailsAssertFragment();
							getFragmentManager().beginTransaction()
									.add(R.id.drawerlayout, detailsAssertFragment)
									.commit();
						} else {
							mHandler.postDelayed(this, 100);
						}
					}
				}, 100);
			}
		}
		else if ("tab2".equals(tabId)) {
			// Set first so that both the fragment and any guide built for this tab use the
			// file-guide mode.
			isFileGuide = true;
			tabHost5.getTabWidget().getChildTabViewAt(1)
					.findViewById(R.id.iv5)
					.setBackgroundResource(R.drawable.material_mg2);
			tabHost5.getTabWidget().getChildTabViewAt(1)
					.setBackgroundColor(Color.WHITE);
			TextView tv2 = (TextView) tabHost5.getTabWidget()
					.getChildTabViewAt(1).findViewById(R.id.tv5);
			tv2.setTextColor(Color.rgb(69, 182, 246));
			Fragment fragment;
			if (isTuojiBan)
				fragment = new FragmentMasterMg(this);
			else
				fragment = new FragmentProjectsManager();
			getFragmentManager().beginTransaction()
					.replace(R.id.linearLayout_mater_mg, fragment).commit();
			// The file tab has its own first-run flag, independent of isScreenOpFirst.
			boolean isFirstEnter = sp.getBoolean("isFileMasterFirst", true);
			if (isFirstEnter) {
				guideIndex = 0;
				drawerlayout = findViewById(R.id.drawerlayout);
				final Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (drawerlayout.getWidth() > 0) {
							detailsAssertFragment = new MyJobDetailsAssertFragment();
							getFragmentManager().beginTransaction()
									.add(R.id.drawerlayout, detailsAssertFragment)
									.commit();
						} else {
							mHandler.postDelayed(this, 100);
						}
					}
				}, 100);
			}
		}
	}

	/**
	 * Fetches the category JSON with Volley; a brace-wrapped response is cached to filePath and
	 * parsed. An empty response reports FAILURE, and a network error falls back to the cached copy
	 * before reporting FAILURE.
	 */
	private synchronized void requestJson() {
		StringRequest stringRequest = new StringRequest(urlString,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Only a response that starts with "{" and ends with "}" is cached and
						// parsed; other non-empty text leads to neither.
						if (response != null && !response.equals("")
								&& !response.equals(" ")
								&& !response.equals(" ")) {
							if (response.startsWith("{")
									&& response.endsWith("}")) {
								Logger.d(TAG, "response=" + response);
								FileUtil.jsonCacheInFile(filePath, response);
								requestResult(response);
							}
						} else {
							Logger.d(TAG, "网络请求成功,但是response = null");
							mHandler.obtainMessage(REQUEST_RESULT, FAILURE, 0)
									.sendToTarget();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the last cached JSON for filePath is used, so the
						// result can still open after an earlier successful fetch.
						String data = FileUtil.getJsonCacheFile(filePath);
						if (data != null) {
							Logger.d(TAG, "本地有缓存此json文件");
							requestResult(data);
						} else {
							Logger.d(TAG, "本地没有缓存此json文件, VolleyError : "
									+ error.toString());
							mHandler.obtainMessage(REQUEST_RESULT, FAILURE, 0)
									.sendToTarget();
						}
					}
				});
		// Volley's own cache is turned off, and FileUtil's file cache is the only fallback used
		// here.
		stringRequest.setShouldCache(false);
		MyApplication.getInstence().requestQueue.add(stringRequest);
		MyApplication.getInstence().requestQueue.start();
	}

	/**
	 * Parses CategoryJSON, takes the first category with a non-empty name and url, removes spaces
	 * from both, and opens UserTeacerActivity with that url in an IntentPackage; every failure
	 * point posts REQUEST_RESULT with FAILURE.
	 */
	private void requestResult(String response) {
		CategoryJSON categoryJSON;
		try {
			// Malformed JSON is treated the same as a null result, not thrown.
			categoryJSON = gson.fromJson(response, CategoryJSON.class);
		} catch (JsonSyntaxException e) {
			categoryJSON = null;
		}
		if (categoryJSON != null) {
			List<Category> categoryList = categoryJSON.getCategories();
			if (categoryList != null && categoryList.size() > 0) {
				String url = null;
				String category_url;
				String category_name;
				// Categories missing a name or url are skipped, and the loop stops at the first
				// usable one. Example: with entries [no url, valid] the second entry's url is
				// used.
				for (Category category : categoryList) {
					category_url = category.getCategory_url();
					category_name = category.getCategory_name();
					if (category_name != null && !category_name.equals("")
							&& category_url != null
							&& !category_url.equals("")) {
						category_name = category_name.replaceAll(" ", "")
								.replaceAll(" ", "");
						category_url = category_url.replaceAll(" ", "")
								.replaceAll(" ", "");
						url = category_url;
						break;
					} else {
						Logger.d(TAG, "null = category_name");
					}
				}
				if (url != null) {
					IntentPackage intentPackage = new IntentPackage();
					intentPackage.setCategory(url);
					Bundle bundle = new Bundle();
					bundle.putSerializable("package", intentPackage);
					Fragment fragment = new FragmentUserTeacher();
					fragment.setArguments(bundle);
					Intent it = new Intent(this, UserTeacerActivity.class);
					it.putExtra("Bundle", bundle);
					startActivity(it);
				} else {
					Logger.d(TAG, "url = null");
					mHandler.obtainMessage(REQUEST_RESULT, FAILURE, 0)
							.sendToTarget();
				}
			} else {
				Logger.d(TAG, "categoryList = null or size < 0");
				mHandler.obtainMessage(REQUEST_RESULT, FAILURE, 0)
						.sendToTarget();
			}
		} else {
			Logger.d(TAG, "categoryJSON = null");
			mHandler.obtainMessage(REQUEST_RESULT, FAILURE, 0).sendToTarget();
		}
	}

	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			FragmentScreenOp.handler.obtainMessage(100).sendToTarget();
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, R.string.exit_app, Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				MyApplication.getInstence().onTerminate();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets the process default locale and pushes it into the resource configuration; Chinese with
	 * country TW is mapped to Locale.TAIWAN, and any other locale is used as given.
	 */
	public void switchLanguage(Locale locale) {
		Locale.setDefault(locale); // 设置默认
		Configuration config = getResources().getConfiguration();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (locale.getLanguage().equals("zh") && locale.getCountry().equals("TW")) {
			config.locale = Locale.TAIWAN;
		} else {
			config.locale = locale;
		}
		getResources().updateConfiguration(config, dm);
	}

	/**
	 * Receives the result of the server test started from the txt_change dialog; arg1 of 1 is
	 * treated as success, and anything else retries while requestIndex is below 2.
	 */
	public class JsonHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.e("cc", msg.arg1 + "IP" + Global.TEMP_SERVER + "VVV" + msg.obj);
			if (msg.arg1 == 1) {
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				Toast.makeText(
						DalvofenMainActivity.this,
						DalvofenMainActivity.this.getResources().getString(
								R.string.Switch_to_success), Toast.LENGTH_SHORT)
						.show();
				txt_banben_change.setText(getResources().getString(
						R.string.juyu_ban));
				DalvofenMainActivity.drawerLayout.closeDrawer(Gravity.LEFT);

				// On success the mode flips to false and the screen tab gets
				// FragmentIntentScreenOp; the following visibility check then shows the
				// screen-group row.
				isTuojiBan = false;
				Fragment fragment = new FragmentIntentScreenOp(activity);
				getFragmentManager().beginTransaction()
						.replace(R.id.linearLayout_screen_op, fragment)
						.commit();
				if (isTuojiBan)
					lin_screen_group.setVisibility(View.GONE);
				else
					lin_screen_group.setVisibility(View.VISIBLE);
			} else {

				// Retry count: the first request fails at index 0 and retries, the retry fails at
				// 1 and retries again, and the third failure at 2 shows the failure toast, so at
				// most three requests are made.
				if (requestIndex < 2) {
					setRequest(Global.TEMP_SERVER + "API/TestConnection_API.ashx", new JsonHandler(), 1,
							-1, 0, -1);
					requestIndex++;
				} else {
					if (loadingDialog.isShowing())
						loadingDialog.dismiss();
					Toast.makeText(DalvofenMainActivity.this,

							getResources().getString(R.string.change_failed_tips), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "onDestroy");
		unbindService(conn);
		if (routerService != null) {
			routerService.setRouterInfoListener(null);
			routerService.setWifiHotListChangedListener(null);
			routerService = null;
		}
	}

	/**
	 * Turns REQUEST_RESULT messages into short texts by arg1; other what values and unknown arg1
	 * codes are ignored.
	 */
	public class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Logger.d(TAG, "msg.what = " + msg.what);
			switch (msg.what) {
			case REQUEST_RESULT:
				Logger.d(TAG, "msg.arg1 = " + msg.arg1);
				switch (msg.arg1) {
				case FAILURE:
					MyApplication.getInstence().showText(R.string.net_error);
					break;
				case NO_PICTURE:
					MyApplication.getInstence().showText(R.string.no_picture);
					break;
				case SUCCESS:
					MyApplication.getInstence().showText(R.string.success);
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Retry counter for the server test; set to 0 before the first request and raised on each
	 * retry in JsonHandler.
	 */
	private int requestIndex = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && requestCode == 719
				&& resultCode == 718) {
			Log.e("进来了", isFileGuide + "isfileGuide");
			// isFileGuide tells which tab is current, so the matching preference flag is checked.
			if (!isFileGuide) {
				boolean strgroup = sp.getBoolean("isScreenOpFirst", true);
				if (strgroup) {
					drawerlayout = findViewById(R.id.drawerlayout);
					guideIndex = 0;
					final Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (drawerlayout.getWidth() > 0) {
								detailsAssertFragment = new MyJobDetailsAssertFragment();
								getFragmentManager()
										.beginTransaction()
										.add(R.id.drawerlayout,
												detailsAssertFragment)
										.commit();
							} else {
								mHandler.postDelayed(this, 100);
							}
						}
					}, 100);
				}
			} else {
				boolean strgroup = sp.getBoolean("isFileMasterFirst", true);
				if (strgroup) {
					drawerlayout = findViewById(R.id.drawerlayout);
					guideIndex = 0;
					final Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (drawerlayout.getWidth() > 0) {
								detailsAssertFragment = new MyJobDetailsAssertFragment();
								getFragmentManager()
										.beginTransaction()
										.add(R.id.drawerlayout,
												detailsAssertFragment)
										.commit();
							} else {
								mHandler.postDelayed(this, 100);
							}
						}
					}, 100);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_use_teacher:
			// Request code 719 is the one onActivityResult checks for.
			startActivityForResult(new Intent(this, GuideActivity.class), 719);

			break;
		case R.id.txt_update: {
			// Password dialog: the positive button carries the "no" label and only dismisses,
			// while the negative button carries "ok" and checks the input.
			AlertDialog.Builder buildRename = new AlertDialog.Builder(this);
			View view1 = LayoutInflater.from(this).inflate(
					R.layout.dialog_rename, null);
			TextView txt_title = (TextView) view1.findViewById(R.id.txt_title);
			txt_title.setText(getResources().getString(R.string.pwd));
			et_rename = (EditText) view1.findViewById(R.id.tv_projectname);
			et_rename = (EditText) view1.findViewById(R.id.tv_projectname);
			buildRename.setView(view1);
			InputMethodManager imm11 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_FORCED keeps the soft keyboard shown while the dialog is open; each button
			// toggles it again on close.
			imm11.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			((AlertDialog.Builder) buildRename).setPositiveButton(
					getResources().getString(R.string.no),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm1.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
							dialog.dismiss();
						}
					});
			((AlertDialog.Builder) buildRename).setNegativeButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
							// Empty or blank input shows the empty-password text; a trimmed match
							// with the fixed string opens LeftMenuMoreActivity; anything else
							// shows the incorrect-password text.
							if (et_rename.getText().toString().trim().length() == 0) {
								Toast.makeText(
										DalvofenMainActivity.this,
										getResources()
												.getString(
														R.string.Password_can_not_be_empty),
										Toast.LENGTH_SHORT).show();
							} else if (et_rename.getText().toString().trim().equals("PASSWORD_PLACEHOLDER")) {
								Intent it = new Intent(DalvofenMainActivity.this, LeftMenuMoreActivity.class);
								startActivity(it);
							} else {
								Toast.makeText(DalvofenMainActivity.this, getResources().getString(R.string.Incorrect_password), Toast.LENGTH_SHORT).show();
							}
						}
					});
			dialog_tiaoShi = buildRename.create();
			dialog_tiaoShi.show();
		}

			break;
		case R.id.txt_set_wifi: {
			Intent intent = new Intent(
					android.provider.Settings.ACTION_WIFI_SETTINGS);
			startActivity(intent);
		}
			break;
		case R.id.txt_change:
			// Leaving the false mode needs no check: the flag, fragment and row switch back at
			// once. Entering it asks for a server address and waits for JsonHandler's test result.
			if (!isTuojiBan) {
				txt_banben_change.setText(getResources().getString(
						R.string.banben_change));
				DalvofenMainActivity.drawerLayout.closeDrawer(Gravity.LEFT);
				isTuojiBan = true;
				Fragment fragment = new FragmentScreenOp(this);
				getFragmentManager().beginTransaction()
						.replace(R.id.linearLayout_screen_op, fragment)
						.commit();
				Toast.makeText(this,
						getResources().getString(R.string.Switch_to_success),
						Toast.LENGTH_SHORT).show();
				if (isTuojiBan)
					lin_screen_group.setVisibility(View.GONE);
				else
					lin_screen_group.setVisibility(View.VISIBLE);
			} else {
				AlertDialog.Builder buildRename1 = new AlertDialog.Builder(this);
				View view11 = LayoutInflater.from(this).inflate(
						R.layout.dialog_rename, null);
				TextView txt_title1 = (TextView) view11
						.findViewById(R.id.txt_title);
				txt_title1.setText(getResources()
						.getString(R.string.Please_input_IP));
				et_rename = (EditText) view11.findViewById(R.id.tv_projectname);
				// The field is pre-filled with a default host and port that the user can edit.
				et_rename.setText("192.168.1.99:8081");
				buildRename1.setView(view11);
				InputMethodManager imm11 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm11.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				((AlertDialog.Builder) buildRename1)
						.setPositiveButton(
								getResources().getString(R.string.no),
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm1.toggleSoftInput(
												InputMethodManager.SHOW_FORCED,
												0);
										dialog.dismiss();
									}
								});
				((AlertDialog.Builder) buildRename1)
						.setNegativeButton(
								getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										Global.TEMP_SERVER = ("http://"
												+ et_rename.getText()
														.toString() + "/");
										Log.d("as", "服务器地址" + Global.TEMP_SERVER);
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.toggleSoftInput(
												0,
												InputMethodManager.HIDE_NOT_ALWAYS);
										imm.toggleSoftInput(
												InputMethodManager.SHOW_FORCED,
												0);

										if (et_rename.getText().toString()
												.trim().length() == 0) {
											Toast.makeText(
													DalvofenMainActivity.this,
													DalvofenMainActivity.this
															.getResources()
															.getString(
																	R.string.Password_can_not_be_empty),
													Toast.LENGTH_SHORT).show();
										} else {
											// The retry counter is reset and the loading dialog
											// shown before the first test request; JsonHandler
											// dismisses the dialog on success or after the last
											// failure.
											requestIndex = 0;
											loadingDialog.show();
											setRequest(Global.TEMP_SERVER + "API/TestConnection_API.ashx",
													new JsonHandler(), 1, -1,
													0, -1);
										}
									}
								});
				dialog_tiaoShi = buildRename1.create();
				dialog_tiaoShi.show();
			}
			break;
		case R.id.tv_screengroup:
			Intent groupIntent = new Intent(DalvofenMainActivity.this,
					ScreenGroupActivity.class);
			startActivity(groupIntent);
			break;
		}
	}

	/**
	 * Holds the most recently created menu dialog, either the password dialog or the
	 * server-address dialog.
	 */
	Dialog dialog_tiaoShi;
}
