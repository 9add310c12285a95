/*
 * Replacement for ftp4j's FTPException, written from this app's calls: the server answered a
 * command with a failure reply.
 */
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {

	public FTPException(int code, String message) {
		super("[code=" + code + ", message= " + message + "]");
	}
}
