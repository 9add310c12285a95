package com.dalvofen.controller.util;

import android.graphics.Bitmap;

import com.dalvofen.controller.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small file-cache helpers. Errors are logged, never thrown.
 */
public final class FileUtil {

	private static final String TAG = "FileUtil";

	private FileUtil() {
	}

	/** Creates the directory and any missing parents. */
	public static void createDir(String dir) {
		File file = new File(dir);
		if (!file.exists() && !file.mkdirs()) {
			Logger.e(TAG, "cannot create " + dir);
		}
	}

	public static boolean checkDir(String dir) {
		return new File(dir).isDirectory();
	}

	public static boolean checkFile(String path) {
		return new File(path).isFile();
	}

	/** Writes json into Constant.JSON_PATH + fileName, replacing any earlier copy. */
	public static void jsonCacheInFile(String fileName, String json) {
		createDir(Constant.JSON_PATH);
		writeText(Constant.JSON_PATH + fileName, json);
	}

	/** Returns the text cached by jsonCacheInFile, or null when there is none. */
	public static String getJsonCacheFile(String fileName) {
		File file = new File(Constant.JSON_PATH + fileName);
		if (!file.isFile() || file.length() == 0) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			Logger.e(TAG, "cannot read " + file, e);
			return null;
		}
	}

	/** Saves the bitmap as PNG at path, creating its folder if needed. */
	public static void imageCacheInFile(String path, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		createDir(file.getParent());
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Logger.e(TAG, "cannot write " + path, e);
		}
	}

	/** Writes content into MyApplication.GROUP_PATH + fileName (vlc.txt, later sent to a screen). */
	public static void CFCacheInFile(String fileName, String content) {
		createDir(MyApplication.GROUP_PATH);
		writeText(MyApplication.GROUP_PATH + fileName, content);
	}

	private static void writeText(String path, String text) {
		try (OutputStream out = new FileOutputStream(path)) {
			out.write((text == null ? "" : text).getBytes("UTF-8"));
		} catch (IOException e) {
			Logger.e(TAG, "cannot write " + path, e);
		}
	}
}
