package com.dalvofen.controller;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The phone's media store, as far as the start's `pick FILE` needs it: each picked file becomes a
 * row (content://media/external/images|video/media/ID) that answers the app's queries for _data,
 * title, _id and mime_type; thumbnail queries find no rows.
 */
public class Gallery extends ContentProvider {
	static final List<File> files = new ArrayList<>();

	/** A content Uri for file, as the gallery app hands back on a pick. */
	public static synchronized Uri add(File file) {
		// registered again for each pick: each test's phone starts without it
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		files.add(file);
		Uri base = isVideo(file) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		return Uri.withAppendedPath(base, String.valueOf(files.size()));
	}

	static boolean isVideo(File f) {
		String n = f.getName().toLowerCase();
		return n.endsWith(".mp4") || n.endsWith(".mov") || n.endsWith(".3gp");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		String[] cols = projection != null ? projection : new String[] { "_id", "_data", "title", "_display_name", "mime_type" };
		MatrixCursor c = new MatrixCursor(cols);
		if (uri.getPath().contains("thumbnails")) return c;
		String last = uri.getLastPathSegment();
		for (int k = 0; k < files.size(); k++) {
			File f = files.get(k);
			boolean hit = last.matches("\\d+") ? Integer.parseInt(last) == k + 1
					: selection != null && args != null && args.length > 0 && f.getPath().equals(args[0]);
			if (!hit) continue;
			Object[] row = new Object[cols.length];
			String name = f.getName(), title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
			for (int i = 0; i < cols.length; i++) row[i] = switch (cols[i]) {
				case "_id" -> k + 1;
				case "_data" -> f.getPath();
				case "title" -> title;
				case "_display_name" -> name;
				case "mime_type" -> isVideo(f) ? "video/mp4" : "image/" + name.substring(name.lastIndexOf('.') + 1).toLowerCase();
				default -> null;
			};
			c.addRow(row);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
