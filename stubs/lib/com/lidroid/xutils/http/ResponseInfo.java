/*
 * Replacement for xUtils' ResponseInfo, written from this app's calls: the result of a finished
 * HttpUtils request (the response text for send, the saved file for download).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	ResponseInfo(T result) {
		this.result = result;
	}
}
