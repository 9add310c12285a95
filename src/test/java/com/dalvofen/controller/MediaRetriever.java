package com.dalvofen.controller;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric's media retriever knows only what a test registered; a phone's reads the video. This one
 * reads it too (a file path, or a URL fetched over HTTP): an MP4/MOV header gives the duration and the
 * frame size, and a frame is a blank picture of that size; a source it cannot read throws, as a phone's
 * does.
 */
@Implements(MediaMetadataRetriever.class)
public class MediaRetriever extends ShadowMediaMetadataRetriever {
	private int width, height;

	@Implementation
	@Override
	protected void setDataSource(String path) {
		probe(path, DataSource.toDataSource(path));
		super.setDataSource(path);
	}

	@Implementation
	@Override
	protected void setDataSource(String uri, Map<String, String> headers) {
		probe(uri, DataSource.toDataSource(uri, headers));
		super.setDataSource(uri, headers);
	}

	@Implementation
	@Override
	protected Bitmap getFrameAtTime() {
		return frame(width, height);
	}

	@Implementation
	@Override
	protected Bitmap getFrameAtTime(long timeUs, int option) {
		return frame(width, height);
	}

	@Implementation
	@Override
	protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
		return frame(width, height);
	}

	@Implementation
	@Override
	protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
		return scaled(dstWidth, dstHeight);
	}

	@Implementation
	protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
			MediaMetadataRetriever.BitmapParams params) {
		return scaled(dstWidth, dstHeight);
	}

	/** The frame scaled to fit dstWidth x dstHeight, keeping its shape. */
	private Bitmap scaled(int dstWidth, int dstHeight) {
		if (width == 0 || height == 0) return null;
		float k = Math.min(dstWidth / (float) width, dstHeight / (float) height);
		return frame(Math.max(1, Math.round(width * k)), Math.max(1, Math.round(height * k)));
	}

	private static Bitmap frame(int w, int h) {
		return w > 0 && h > 0 ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) : null;
	}

	/** Registers what the video at source says about itself, or the failure to read it. */
	private void probe(String source, DataSource ds) {
		try {
			byte[] data;
			if (source.startsWith("http://") || source.startsWith("https://")) {
				try (InputStream in = new URL(source).openStream()) {
					data = in.readAllBytes();
				}
			} else {
				data = Files.readAllBytes(Paths.get(source.startsWith("file://") ? source.substring(7) : source));
			}
			long[] v = new long[4]; // timescale, duration, width, height
			boxes(ByteBuffer.wrap(data), v);
			if (v[0] == 0) throw new IOException("no movie header");
			width = (int) v[2];
			height = (int) v[3];
			addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(v[1] * 1000 / v[0]));
			addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
			addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
		} catch (IOException | RuntimeException e) {
			addException(ds, new IllegalArgumentException("cannot read " + source + ": " + e));
		}
	}

	/** Walks the boxes of b: moov/trak/mdia are opened, mvhd and the first sized tkhd are read into v. */
	static void boxes(ByteBuffer b, long[] v) {
		while (b.remaining() >= 8) {
			int start = b.position();
			long size = b.getInt() & 0xffffffffL;
			String type = new String(new byte[] { b.get(), b.get(), b.get(), b.get() }, StandardCharsets.ISO_8859_1);
			if (size == 1) size = b.getLong();
			else if (size == 0) size = b.limit() - start;
			if (size < 8 || start + size > b.limit()) return;
			ByteBuffer body = b.slice().limit((int) (start + size - b.position()));
			if (type.equals("moov") || type.equals("trak") || type.equals("mdia")) boxes(body, v);
			else if (type.equals("mvhd")) {
				boolean v1 = body.get() == 1;
				body.position(v1 ? 20 : 12);
				v[0] = body.getInt() & 0xffffffffL;
				v[1] = v1 ? body.getLong() : body.getInt() & 0xffffffffL;
			} else if (type.equals("tkhd") && v[2] == 0) {
				boolean v1 = body.get() == 1;
				body.position(v1 ? 88 : 76);
				v[2] = body.getInt() >>> 16;
				v[3] = body.getInt() >>> 16;
			}
			b.position((int) (start + size));
		}
	}
}
