package com.dalvofen.controller;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * Robolectric's media scanner only records the paths; a phone's scanner reports each path scanned,
 * and the app opens the gallery from that report (robolectric.properties names this shadow).
 */
@Implements(MediaScannerConnection.class)
public class MediaScanner extends ShadowMediaScannerConnection {

	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
		ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, null);
		if (callback != null && paths != null) for (String p : paths) callback.onScanCompleted(p, null);
	}
}
