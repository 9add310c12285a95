/*
 * Replacement for xUtils' HttpHandler, written from this app's calls: one HttpUtils request, run
 * with java.net.HttpURLConnection on its own thread, its RequestCallBack called on the main
 * thread. cancel() stops it; no callback follows a cancel.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpHandler<T> {

	/** xUtils' default connect and read timeout. */
	private static final int TIMEOUT = 15000;
	/** Least time between two onLoading calls, as xUtils' default rate. */
	private static final long LOADING_RATE = 1000;

	private final RequestCallBack<T> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;
	private long lastLoading;

	public HttpHandler(RequestCallBack<T> callBack) {
		this.callBack = callBack;
	}

	public void cancel() {
		cancelled = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	/** Starts the request; the result is the response body as text (T is String). */
	public HttpHandler<T> send(final String method, final String url, final RequestParams params) {
		new Thread(() -> {
			post(() -> callBack.onStart());
			try {
				HttpURLConnection conn = open(url);
				conn.setRequestMethod(method);
				if (params != null && "POST".equals(method)) {
					params.writeTo(conn, this);
				}
				checkStatus(conn);
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = conn.getInputStream();
				try {
					long total = conn.getContentLengthLong();
					long current = copy(in, body, total, 0, false);
					loading(total < 0 ? current : total, current, false, true);
				} finally {
					in.close();
				}
				success(new String(body.toByteArray(), StandardCharsets.UTF_8));
			} catch (HttpException e) {
				failure(e);
			} catch (IOException e) {
				failure(new HttpException(e));
			}
		}).start();
		return this;
	}

	/**
	 * Starts downloading url into the file target (T is File), making its folder if needed. With
	 * autoResume an existing file is continued by a Range request; with autoRename the file
	 * finally takes the name the server gives in Content-Disposition.
	 */
	public HttpHandler<T> download(final String url, final String target, final boolean autoResume,
			final boolean autoRename) {
		new Thread(() -> {
			post(() -> callBack.onStart());
			try {
				File file = new File(target);
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				long existing = autoResume && file.isFile() ? file.length() : 0;
				HttpURLConnection conn = open(url);
				if (existing > 0) {
					conn.setRequestProperty("Range", "bytes=" + existing + "-");
				}
				if (conn.getResponseCode() == 416) {
					throw new HttpException(416, "maybe the file has downloaded completely");
				}
				checkStatus(conn);
				boolean append = conn.getResponseCode() == 206;
				long current = append ? existing : 0;
				long length = conn.getContentLengthLong();
				long total = length < 0 ? -1 : current + length;
				InputStream in = conn.getInputStream();
				try {
					OutputStream out = new FileOutputStream(file, append);
					try {
						loading(total, current, false, true);
						current = copy(in, out, total, current, false);
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
				loading(total < 0 ? current : total, current, false, true);
				if (autoRename) {
					file = rename(file, conn.getHeaderField("Content-Disposition"));
				}
				success(file);
			} catch (HttpException e) {
				failure(e);
			} catch (IOException e) {
				failure(new HttpException(e));
			}
		}).start();
		return this;
	}

	/** Copies in to out, reporting progress from current on; returns the new current. */
	long copy(InputStream in, OutputStream out, long total, long current, boolean uploading)
			throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			if (cancelled) {
				throw new IOException("cancelled");
			}
			out.write(buffer, 0, n);
			current += n;
			loading(total, current, uploading, false);
		}
		return current;
	}

	/** Posts onLoading, at most once per LOADING_RATE unless force. */
	void loading(final long total, final long current, final boolean uploading, boolean force) {
		long now = SystemClock.uptimeMillis();
		if (force || now - lastLoading >= LOADING_RATE) {
			lastLoading = now;
			post(() -> callBack.onLoading(total, current, uploading));
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		connection = conn;
		if (cancelled) {
			throw new IOException("cancelled");
		}
		return conn;
	}

	private static void checkStatus(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			throw new HttpException(code, conn.getResponseMessage());
		}
	}

	/** Renames file to the file name in a Content-Disposition header, if there is one. */
	private static File rename(File file, String disposition) {
		if (disposition == null) {
			return file;
		}
		Matcher m = Pattern.compile("filename=\"?([^\";]+)\"?").matcher(disposition);
		if (!m.find()) {
			return file;
		}
		String name = new File(m.group(1).trim()).getName();
		if (name.length() == 0 || name.equals(file.getName())) {
			return file;
		}
		File renamed = new File(file.getParentFile(), name);
		while (renamed.exists()) {
			renamed = new File(file.getParentFile(), System.currentTimeMillis() + name);
		}
		return file.renameTo(renamed) ? renamed : file;
	}

	@SuppressWarnings("unchecked")
	private void success(Object result) {
		post(() -> callBack.onSuccess(new ResponseInfo<T>((T) result)));
	}

	private void failure(final HttpException e) {
		post(() -> callBack.onFailure(e, e.getMessage()));
	}

	/** Runs r on the main thread unless the request has been cancelled by then. */
	private void post(final Runnable r) {
		mainHandler.post(() -> {
			if (!cancelled) {
				r.run();
			}
		});
	}
}
