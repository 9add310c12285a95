/*
 * Replacement for ftp4j's FTPDataTransferListener, written from this app's calls: the callbacks
 * FTPClient makes during a download or upload.
 */
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {

	/** The data connection is open and the transfer begins. */
	void started();

	/** One chunk of length bytes has been moved (a chunk, not a running total). */
	void transferred(int length);

	/** The transfer ended and the server confirmed it. */
	void completed();

	/** The transfer was stopped by abortCurrentDataTransfer. */
	void aborted();

	/** The transfer broke on an I/O error. */
	void failed();
}
