/*
 * Replacement for Vitamio's LibsChecker, written from this app's calls. Vitamio had to unpack its
 * native decoder before first use; this replacement plays through the platform's own
 * android.media.MediaPlayer, which is always present, so there is nothing to check.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	/** Always true: the platform player needs no libraries set up. */
	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
