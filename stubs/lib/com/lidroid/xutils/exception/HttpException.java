/*
 * Replacement for xUtils' HttpException, written from this app's calls: why an HttpUtils request
 * failed (an HTTP error status or an I/O error), handed to RequestCallBack.onFailure.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	/** exceptionCode is the HTTP status; the message alone is what onFailure gets as msg. */
	public HttpException(int exceptionCode, String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
