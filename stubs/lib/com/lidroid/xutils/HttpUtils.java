/*
 * Replacement for xUtils' HttpUtils, written from this app's calls: starts HTTP requests and
 * downloads, each run by an HttpHandler on its own thread with java.net.HttpURLConnection, and
 * reports to the RequestCallBack on the main thread.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

	/** The result (T) is the response body as text. */
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	/** POST sends params as the body; the result (T) is the response body as text. */
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		return new HttpHandler<T>(callBack).send(method.name(), url, params);
	}

	/** Downloads url into the file target; the result is the saved file. */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		return new HttpHandler<File>(callBack).download(url, target, autoResume, autoRename);
	}
}
