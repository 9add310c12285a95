/*
 * Replacement for ftp4j's FTPClient, written from this app's calls: hands the FTP work to Apache
 * commons-net (passive mode, binary file type) and keeps ftp4j's method names, throws clauses and
 * listener callbacks. As in ftp4j, the methods are serialized on the client, except
 * abortCurrentDataTransfer, which another thread (or a listener callback) may call during a
 * transfer.
 */
package it.sauronsoftware.ftp4j;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFileFilters;
import org.apache.commons.net.ftp.FTPListParseEngine;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CRLFLineReader;
import org.apache.commons.net.ftp.parser.ParserInitializationException;

public class FTPClient {

	/** commons-net client that can re-open its control reader/writer in a new encoding. */
	private static class Ftp extends org.apache.commons.net.ftp.FTPClient {

		void reopenControlStreams() throws IOException {
			_controlInput_ = new CRLFLineReader(new InputStreamReader(_input_, getControlEncoding()));
			_controlOutput_ = new BufferedWriter(new OutputStreamWriter(_output_, getControlEncoding()));
		}
	}

	private final Ftp ftp = new Ftp();

	private final Object abortLock = new Object();
	/** Data stream of the running transfer, null when none runs. Guarded by abortLock. */
	private Closeable transferStream;
	private boolean aborted;
	private boolean sendAbortCommand;

	public String[] connect(String host) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		return connect(host, 21);
	}

	/** Returns the lines of the server's welcome reply. */
	public synchronized String[] connect(String host, int port) throws IllegalStateException,
			IOException, FTPIllegalReplyException, FTPException {
		if (ftp.isConnected()) {
			throw new IllegalStateException("Client already connected to " + host + " on port " + port);
		}
		ftp.setConnectTimeout(10000);
		try {
			ftp.connect(host, port);
		} catch (MalformedServerReplyException e) {
			ftp.disconnect();
			throw new FTPIllegalReplyException();
		}
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			FTPException e = replyError();
			ftp.disconnect();
			throw e;
		}
		ftp.enterLocalPassiveMode();
		return ftp.getReplyStrings();
	}

	public synchronized void login(String username, String password) throws IllegalStateException,
			IOException, FTPIllegalReplyException, FTPException {
		checkConnected();
		if (!ftp.login(username, password) || !ftp.setFileType(FTP.BINARY_FILE_TYPE)) {
			throw replyError();
		}
	}

	/** Takes effect at once, also on an open connection. */
	public synchronized void setCharset(String charset) {
		ftp.setControlEncoding(charset);
		if (ftp.isConnected()) {
			try {
				ftp.reopenControlStreams();
			} catch (IOException e) {
				throw new IllegalArgumentException(charset, e);
			}
		}
	}

	public synchronized void changeDirectory(String path) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		checkConnected();
		if (!ftp.changeWorkingDirectory(path)) {
			throw replyError();
		}
	}

	/** Lists the current directory. */
	public synchronized FTPFile[] list() throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException,
			FTPListParseException {
		checkConnected();
		// The parser follows the server's SYST answer; servers without SYST (or with one
		// commons-net does not know) get the Unix parser, the common listing format.
		String system = "UNIX";
		if (FTPReply.isPositiveCompletion(ftp.syst())) {
			system = ftp.getReplyString().substring(3).trim();
		}
		FTPListParseEngine engine;
		try {
			engine = ftp.initiateListParsing(system, null);
		} catch (ParserInitializationException e) {
			engine = ftp.initiateListParsing("UNIX", null);
		}
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			throw replyError();
		}
		org.apache.commons.net.ftp.FTPFile[] entries = engine.getFiles(FTPFileFilters.ALL);
		FTPFile[] files = new FTPFile[entries.length];
		for (int i = 0; i < entries.length; i++) {
			if (entries[i] == null) {
				throw new FTPListParseException();
			}
			files[i] = new FTPFile(entries[i].getName());
		}
		return files;
	}

	/** Size in bytes of a remote file (SIZE command). */
	public synchronized long fileSize(String path) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		checkConnected();
		if (!FTPReply.isPositiveCompletion(ftp.size(path))) {
			throw replyError();
		}
		try {
			return Long.parseLong(ftp.getReplyStrings()[0].substring(4).trim());
		} catch (RuntimeException e) {
			throw new FTPIllegalReplyException();
		}
	}

	public void download(String remoteFileName, File localFile) throws IllegalStateException,
			FileNotFoundException, IOException, FTPIllegalReplyException, FTPException,
			FTPDataTransferException, FTPAbortedException {
		download(remoteFileName, localFile, null);
	}

	/** Downloads a file of the current directory into localFile. */
	public synchronized void download(String remoteFileName, File localFile,
			FTPDataTransferListener listener) throws IllegalStateException, FileNotFoundException,
			IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException,
			FTPAbortedException {
		checkConnected();
		OutputStream out = new FileOutputStream(localFile);
		try {
			InputStream in = ftp.retrieveFileStream(remoteFileName);
			if (in == null) {
				throw replyError();
			}
			transfer(in, out, in, listener);
		} finally {
			out.close();
		}
	}

	public void upload(File file) throws IllegalStateException, FileNotFoundException, IOException,
			FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
		upload(file, null);
	}

	/** Stores the file under its own name in the current directory. */
	public synchronized void upload(File file, FTPDataTransferListener listener)
			throws IllegalStateException, FileNotFoundException, IOException,
			FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
		checkConnected();
		if (!file.exists()) {
			throw new FileNotFoundException(file.getAbsolutePath());
		}
		InputStream in = new FileInputStream(file);
		try {
			OutputStream out = ftp.storeFileStream(file.getName());
			if (out == null) {
				throw replyError();
			}
			transfer(in, out, out, listener);
		} finally {
			in.close();
		}
	}

	public synchronized void deleteFile(String path) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		checkConnected();
		if (!ftp.deleteFile(path)) {
			throw replyError();
		}
	}

	public boolean isConnected() {
		return ftp.isConnected();
	}

	/** Closes the connection, first saying QUIT when sendQuitCommand is true. */
	public synchronized void disconnect(boolean sendQuitCommand) throws IllegalStateException,
			IOException, FTPIllegalReplyException, FTPException {
		checkConnected();
		try {
			if (sendQuitCommand && !FTPReply.isPositiveCompletion(ftp.quit())) {
				throw replyError();
			}
		} finally {
			ftp.disconnect();
		}
	}

	/**
	 * Stops the running download or upload by closing its data connection; the transferring
	 * thread then reports aborted() and throws FTPAbortedException. With sendAbortCommand the
	 * transferring thread also sends ABOR once it has read the transfer's reply, so that the
	 * replies on the control connection stay in order. Does nothing when no transfer runs.
	 */
	public void abortCurrentDataTransfer(boolean sendAbortCommand) throws IOException,
			FTPIllegalReplyException {
		synchronized (abortLock) {
			if (transferStream != null && !aborted) {
				aborted = true;
				this.sendAbortCommand = sendAbortCommand;
				transferStream.close();
			}
		}
	}

	/** Copies in to out, reporting to the listener, then reads the server's transfer reply. */
	private void transfer(InputStream in, OutputStream out, Closeable data,
			FTPDataTransferListener listener) throws IOException, FTPException,
			FTPDataTransferException, FTPAbortedException {
		synchronized (abortLock) {
			transferStream = data;
			aborted = false;
			sendAbortCommand = false;
		}
		IOException error = null;
		boolean wasAborted;
		boolean abortCommand;
		try {
			if (listener != null) {
				listener.started();
			}
			byte[] buffer = new byte[65536];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				if (listener != null) {
					listener.transferred(n);
				}
			}
		} catch (IOException e) {
			error = e;
		} finally {
			synchronized (abortLock) {
				transferStream = null;
				wasAborted = aborted;
				abortCommand = sendAbortCommand;
			}
			try {
				data.close();
			} catch (IOException e) {
				if (error == null) {
					error = e;
				}
			}
		}
		boolean done;
		if (error == null) {
			done = ftp.completePendingCommand();
		} else {
			done = false;
			try {
				ftp.completePendingCommand();
			} catch (IOException e) {
				// the transfer error below is what gets reported
			}
		}
		if (abortCommand) {
			try {
				ftp.abort();
			} catch (IOException e) {
				if (error == null) {
					throw e;
				}
			}
		}
		if (error != null) {
			if (wasAborted) {
				if (listener != null) {
					listener.aborted();
				}
				throw new FTPAbortedException();
			}
			if (listener != null) {
				listener.failed();
			}
			throw new FTPDataTransferException("I/O error in data transfer", error);
		}
		if (!done) {
			throw replyError();
		}
		if (listener != null) {
			listener.completed();
		}
	}

	private void checkConnected() {
		if (!ftp.isConnected()) {
			throw new IllegalStateException("Client not connected");
		}
	}

	/** The failure reply the server just sent. */
	private FTPException replyError() {
		String reply = ftp.getReplyString();
		reply = reply == null || reply.length() < 4 ? "" : reply.substring(4).trim();
		return new FTPException(ftp.getReplyCode(), reply);
	}
}
