/*
 * Replacement for xUtils' RequestCallBack, written from this app's calls: what HttpUtils reports
 * about a request, always on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** The request is about to be sent. */
	public void onStart() {
	}

	/**
	 * Progress in bytes: of the request body while uploading (isUploading true), then of the
	 * response. Reported at most about once a second, plus at the start and the end.
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** msg is error's message. */
	public abstract void onFailure(HttpException error, String msg);
}
