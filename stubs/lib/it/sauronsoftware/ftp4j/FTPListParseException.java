/*
 * Replacement for ftp4j's FTPListParseException, written from this app's calls: a line of the
 * server's LIST answer could not be parsed.
 */
package it.sauronsoftware.ftp4j;

public class FTPListParseException extends Exception {

	public FTPListParseException() {
	}
}
