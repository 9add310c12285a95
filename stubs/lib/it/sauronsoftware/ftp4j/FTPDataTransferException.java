/*
 * Replacement for ftp4j's FTPDataTransferException, written from this app's calls: a download or
 * upload broke on an I/O error.
 */
package it.sauronsoftware.ftp4j;

public class FTPDataTransferException extends Exception {

	public FTPDataTransferException(String message, Throwable cause) {
		super(message, cause);
	}
}
