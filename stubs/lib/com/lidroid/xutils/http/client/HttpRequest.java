/*
 * Replacement for xUtils' HttpRequest, written from this app's calls: only its nested HttpMethod,
 * the request methods the app sends with HttpUtils.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
