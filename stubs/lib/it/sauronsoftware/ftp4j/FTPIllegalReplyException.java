/*
 * Replacement for ftp4j's FTPIllegalReplyException, written from this app's calls: the server
 * sent a reply that is not valid FTP.
 */
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {

	public FTPIllegalReplyException() {
	}
}
