/*
 * Full-screen "more" menu that opens the tutorial screen either directly or with the URL of the
 * first usable tutorial category, fetched from a language-specific JSON service. onCreate picks
 * the request URL, and initView derives the cache file name from it. Tapping the tutorial entry
 * runs requestJson, whose Volley callbacks cache a good response, or read the cached copy on
 * error, before passing the text to requestResult. Every failure path posts REQUEST_RESULT to
 * mHandler, which shows the network-error message.
 */
package com.dalvofen.controller;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.Category;
import com.dalvofen.controller.bean.CategoryJSON;
import com.dalvofen.controller.bean.IntentPackage;
import com.dalvofen.controller.fragment.FragmentUserTeacher;
import com.dalvofen.controller.util.FileUtil;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.MD5;

import java.util.List;
import java.util.Locale;

public class LeftMenuMoreActivity extends Activity implements
		View.OnClickListener {
	private TextView txt_upgrade, txt_use_teacher;
	private ImageView iv_back_fanhui;
	private String urlString;
	/**
	 * Cache file name, derived from urlString in initView; it is null until then.
	 */
	private String filePath = null;
	/**
	 * The message code posted on failure; handleMessage does not check it, so any message shows
	 * the same error.
	 */
	public static final int REQUEST_RESULT = 1;
	private Gson gson;
	private MD5 md5;
	private Handler mHandler;
	private static final String TAG = "DalvofenMainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.left_menu_more_activity);
		String strLanguage = Locale.getDefault().getLanguage();
		// Resets the default locale and resource configuration to the current locale. Views
		// already inflated keep their text; later lookups such as the toast string use this
		// configuration.
		switchLanguage(Locale.getDefault());
		// Tests whether the device language code is a substring of "zh_rcn": "zh" selects the
		// Chinese URL, while "en" or "de" selects the English one.
		if ("zh_rCN".toLowerCase().contains(strLanguage.toLowerCase())) {
			urlString = "http://api.vendor.example/LEDFirstStepAPI.aspx?companyid=2778&lang=cn&module=2";
		} else {
			urlString = "http://api.vendor.example/LEDFirstStepAPI.aspx?companyid=2778&lang=en&module=2";
		}
		initView();
	}

	private void initView() {
		iv_back_fanhui = (ImageView) findViewById(R.id.iv_back_fanhui);
		iv_back_fanhui.setOnClickListener(this);
		txt_upgrade = (TextView) findViewById(R.id.txt_upgrade);
		txt_upgrade.setOnClickListener(this);
		txt_use_teacher = (TextView) findViewById(R.id.txt_use_teacher);
		txt_use_teacher.setOnClickListener(this);
		// REQUEST_RESULT: no usable tutorial list, from the server or the cache
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs on the thread that built the handler, the UI thread here, so it can show
				// the message directly.
				MyApplication.getInstence().showText(R.string.net_error);
			}
		};
		gson = new Gson();
		md5 = new MD5();
		// urlString must already be set, which is why onCreate picks it before initView. Hashing
		// the whole URL gives each language its own cache file.
		filePath = MD5.getMD5(urlString) + ".xml";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_fanhui:
			finish();
			break;
		case R.id.txt_use_teacher:
			Toast.makeText(this,
					getResources().getString(R.string.Please_wait_a_minute),
					Toast.LENGTH_SHORT).show();
			// The toast appears at once because the result only arrives later, through the request
			// callbacks.
			requestJson();
			break;
		case R.id.txt_upgrade:
			// Opens the tutorial screen with no category extras, unlike the path through
			// requestResult.
			Intent it = new Intent(this, UserTeacerActivity.class);
			startActivity(it);
			break;

		default:
			break;
		}
	}

	/**
	 * Requests the category json; on failure falls back to the cached copy.
	 * */
	private synchronized void requestJson() {

		StringRequest stringRequest = new StringRequest(urlString,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A blank or whitespace-only body counts as a failed load and leaves the
						// cache untouched.
						if (response == null || response.equals("")
								|| response.equals(" ")
								|| response.equals(" ")) {
							Logger.d(TAG, "网络请求成功,但是response = null");
							mHandler.obtainMessage(REQUEST_RESULT).sendToTarget();
							return;
						}
						// Only text wrapped in braces is cached and parsed; any other body is
						// dropped without posting a message, so no error is shown.
						if (response.startsWith("{") && response.endsWith("}")) {
							Logger.d(TAG, "response=" + response);
							// The body is cached before it is parsed, so a brace-wrapped body that
							// then fails to parse still replaces the cached copy.
							FileUtil.jsonCacheInFile(filePath, response);
							requestResult(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a request error, the last cached body for this URL is used if one
						// exists.
						String data = FileUtil.getJsonCacheFile(filePath);
						if (data != null) {
							Logger.d(TAG, "本地有缓存此json文件");
							requestResult(data);
						} else {
							Logger.d(TAG, "本地没有缓存此json文件, VolleyError : "
									+ error.toString());
							mHandler.obtainMessage(REQUEST_RESULT).sendToTarget();
						}

					}
				});
		// Volley's own cache is turned off, so offline fallback depends only on the file cache
		// above.
		stringRequest.setShouldCache(false);
		MyApplication.getInstence().requestQueue.add(stringRequest);
		MyApplication.getInstence().requestQueue.start();
	}

	/**
	 * Parses data as CategoryJSON and takes the first category whose name and URL are both
	 * non-empty. That URL, with spaces removed, goes to UserTeacerActivity inside an IntentPackage
	 * under key "package" of a Bundle, passed as extra "Bundle". Example: categories [{name "",
	 * url "a"}, {name "Intro", url " x y "}] skip the first and send "xy". A null result, an empty
	 * list or no usable category posts REQUEST_RESULT.
	 */
	private void requestResult(String data) {

		CategoryJSON categoryJSON;
		// Malformed JSON raises JsonParseException and is reported like any other failure.
		try {
			categoryJSON = gson.fromJson(data, CategoryJSON.class);
		} catch (JsonParseException e) {
			Logger.d(TAG, "categoryJSON parse failed");
			mHandler.obtainMessage(REQUEST_RESULT).sendToTarget();
			return;
		}
		if (categoryJSON != null) {
			List<Category> categoryList = categoryJSON.getCategories();
			if (categoryList != null && categoryList.size() > 0) {
				String url = null;
				for (Category category : categoryList) {
					String category_url = category.getCategory_url();
					String category_name = category.getCategory_name();
					if (category_name != null && !category_name.equals("")
							&& category_url != null && !category_url.equals("")) {
						category_name = category_name.replaceAll(" ", "")
								.replaceAll(" ", "");
						url = category_url.replaceAll(" ", "").replaceAll(" ", "");
						break;
					}
					// Reached only for categories that fail the check above, once for each skipped
					// entry.
					Logger.d(TAG, "null = category_name");
				}

				if (url != null) {
					String boundle_url = url;
					IntentPackage intentPackage = new IntentPackage();
					intentPackage.setCategory(boundle_url);
					Bundle bundle = new Bundle();
					bundle.putSerializable("package", intentPackage);
					Fragment fragment = new FragmentUserTeacher();
					fragment.setArguments(bundle);
					Intent it = new Intent(this, UserTeacerActivity.class);
					it.putExtra("Bundle",bundle);
					startActivity(it);
				} else {
					Logger.d(TAG, "url = null");
					mHandler.obtainMessage(REQUEST_RESULT).sendToTarget();
				}

			} else {
				Logger.d(TAG, "categoryList = null or size < 0");
				mHandler.obtainMessage(REQUEST_RESULT).sendToTarget();
			}
		} else {
			Logger.d(TAG, "categoryJSON = null");
			mHandler.obtainMessage(REQUEST_RESULT).sendToTarget();
		}
	}
	/**
	 * Changes the process-wide default locale as well as this activity's resource configuration.
	 */
	public void switchLanguage(Locale locale) {
        Locale.setDefault(locale);

        Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Only a Chinese locale for Taiwan is mapped to Locale.TAIWAN; any
        // other locale is applied as given.
        if (locale.getLanguage().equals("zh") && locale.getCountry().equals("TW")) {
            config.locale = Locale.TAIWAN;
        } else {
            config.locale = locale;
        }

        getResources().updateConfiguration(config, dm);
    }
}
