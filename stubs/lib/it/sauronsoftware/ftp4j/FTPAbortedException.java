/*
 * Replacement for ftp4j's FTPAbortedException, written from this app's calls: a download or
 * upload was stopped by FTPClient.abortCurrentDataTransfer.
 */
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception {

	public FTPAbortedException() {
	}
}
