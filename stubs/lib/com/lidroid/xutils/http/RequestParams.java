/*
 * Replacement for xUtils' RequestParams, written from this app's calls: the body parameters of an
 * HttpUtils POST, sent as multipart/form-data when a file is among them, else as a url-encoded
 * form (UTF-8 either way).
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects POST parameters in insertion order, then writeTo builds the whole body as byte arrays
 * and files. It sums their lengths in advance because fixed-length streaming needs the size before
 * writing. It then writes each part, reporting upload progress through the handler's loading and
 * copy, with a forced report at the start and the end.
 */
public class RequestParams {

	private final List<String[]> bodyParams = new ArrayList<String[]>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	/** A null value is sent as the bare name. */
	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	/** Writes the body to conn, reporting upload progress to handler. */
	void writeTo(HttpURLConnection conn, HttpHandler<?> handler) throws IOException {
		List<Object> parts = new ArrayList<Object>(); // byte[] or File, in body order
		String contentType;
		if (fileParams.isEmpty()) {
			StringBuilder form = new StringBuilder();
			for (String[] param : bodyParams) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param[0], "UTF-8"));
				if (param[1] != null) {
					form.append('=').append(URLEncoder.encode(param[1], "UTF-8"));
				}
			}
			parts.add(bytes(form.toString()));
			contentType = "application/x-www-form-urlencoded; charset=UTF-8";
		} else {
			String boundary = "----xutils" + System.nanoTime();
			for (String[] param : bodyParams) {
				parts.add(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param[0]
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
						+ (param[1] == null ? "" : param[1]) + "\r\n"));
			}
			for (Map.Entry<String, File> param : fileParams.entrySet()) {
				parts.add(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
						+ "\"; filename=\"" + param.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
				parts.add(param.getValue());
				parts.add(bytes("\r\n"));
			}
			parts.add(bytes("--" + boundary + "--\r\n"));
			contentType = "multipart/form-data; boundary=" + boundary;
		}
		long total = 0;
		for (Object part : parts) {
			total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
		}
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		conn.setFixedLengthStreamingMode(total);
		OutputStream out = conn.getOutputStream();
		try {
			long current = 0;
			handler.loading(total, current, true, true);
			for (Object part : parts) {
				if (part instanceof File) {
					InputStream in = new FileInputStream((File) part);
					try {
						current = handler.copy(in, out, total, current, true);
					} finally {
						in.close();
					}
				} else {
					out.write((byte[]) part);
					current += ((byte[]) part).length;
					handler.loading(total, current, true, false);
				}
			}
			handler.loading(total, current, true, true);
		} finally {
			out.close();
		}
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
