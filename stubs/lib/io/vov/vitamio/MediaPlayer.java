/*
 * Replacement for Vitamio's MediaPlayer, written from this app's calls: wraps the platform
 * android.media.MediaPlayer that io.vov.vitamio.widget.VideoView plays with, and holds Vitamio's
 * listener interfaces and info codes.
 */
package io.vov.vitamio;

import android.media.PlaybackParams;

public class MediaPlayer {

	/** Same values as android.media.MediaPlayer's MEDIA_INFO_BUFFERING_START / _END. */
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	/** Vitamio's download-rate report (extra = kb/s); the platform player never sends it. */
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	private final android.media.MediaPlayer player;

	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	/** 1.0f is normal speed. Only the speed is changed, the pitch stays as it is. */
	public void setPlaybackSpeed(float speed) {
		player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
	}
}
