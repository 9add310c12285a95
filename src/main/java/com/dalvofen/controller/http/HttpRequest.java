package com.dalvofen.controller.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.util.FileUtil;
import com.dalvofen.controller.util.FileUtils;
import com.dalvofen.controller.util.Logger;

import java.util.Map;

/**
 * Volley requests on the application's queue. A reply is sent to the handler as the caller's
 * success message with obj = reply text; an error sends the caller's fail message.
 */
public class HttpRequest {

	private static final String TAG = "HttpRequest";
	private static HttpRequest instance;
	private RequestQueue queue;

	private HttpRequest(Context context) {
		MyApplication app = MyApplication.getInstence();
		queue = app != null && app.requestQueue != null ? app.requestQueue
				: Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized HttpRequest getInstance(Context context) {
		if (instance == null) {
			instance = new HttpRequest(context);
		}
		return instance;
	}

	/** GET url; the reply text goes to the handler in success.obj. */
	public void requestJSON(String url, Handler handler, Message success, Message fail) {
		requestJSON(url, handler, success, fail, null);
	}

	/** As requestJSON, tagged so that cancleAll(tag) can drop it. */
	public void requestJSON(String url, Handler handler, Message success, Message fail, String tag) {
		add(Request.Method.GET, url, null, handler, success, fail, tag);
	}

	/** POST url with params as a form. */
	public void postRequest(String url, Map<String, String> params, Handler handler,
			Message success, Message fail) {
		add(Request.Method.POST, url, params, handler, success, fail, null);
	}

	public void cancleAll(String tag) {
		queue.cancelAll(tag);
	}

	/**
	 * Downloads url into MyApplication.PLAYLIST_PATH + fileName; the handler then gets
	 * Global.WHAT_DOWNLOAD_OVER (34), or 32 when the download fails.
	 */
	public void download(Activity activity, String url, final Handler handler,
			final String fileName) {
		FileUtil.createDir(MyApplication.PLAYLIST_PATH);
		Request<byte[]> request = new Request<byte[]>(Request.Method.GET, url,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.e(TAG, "download failed: " + error);
						handler.sendEmptyMessage(32);
					}
				}) {
			@Override
			protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
				return Response.success(response.data,
						HttpHeaderParser.parseCacheHeaders(response));
			}

			@Override
			protected void deliverResponse(byte[] data) {
				FileUtils.fileCache(data, handler, fileName);
			}
		};
		request.setShouldCache(false);
		queue.add(request);
	}

	private void add(int method, String url, final Map<String, String> params,
			final Handler handler, final Message success, final Message fail, String tag) {
		StringRequest request = new StringRequest(method, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						success.obj = response;
						handler.sendMessage(success);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.e(TAG, "request failed: " + error);
						handler.sendMessage(fail);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		request.setShouldCache(false);
		request.setTag(tag);
		queue.add(request);
	}
}
