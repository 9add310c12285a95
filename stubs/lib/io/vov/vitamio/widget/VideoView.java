/*
 * Replacement for Vitamio's VideoView, written from this app's calls: the platform
 * android.widget.VideoView, taking Vitamio's listener types and handing them on to the platform
 * player wrapped as io.vov.vitamio.MediaPlayer, plus Vitamio's setVideoLayout.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

import java.util.Map;

public class VideoView extends android.widget.VideoView {

	/** setVideoLayout mode: fill the view, not keeping the aspect ratio. */
	private static final int VIDEO_LAYOUT_STRETCH = 2;

	private int videoLayout = 1;
	private float aspectRatio;
	private int bufferPercentage;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

	public VideoView(Context context) {
		super(context);
		init();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The platform view offers no buffering listener, so one is put on each player once it is
	 * prepared; it replaces the view's own, whose percentage getBufferPercentage now reports.
	 */
	private void init() {
		super.setOnPreparedListener(mp -> {
			mp.setOnBufferingUpdateListener((player, percent) -> {
				bufferPercentage = percent;
				if (onBufferingUpdateListener != null) {
					onBufferingUpdateListener.onBufferingUpdate(new MediaPlayer(player), percent);
				}
			});
			if (onPreparedListener != null) {
				onPreparedListener.onPrepared(new MediaPlayer(mp));
			}
		});
	}

	public void seekTo(long msec) {
		super.seekTo((int) msec);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		onBufferingUpdateListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		super.setOnInfoListener(l == null ? null : (mp, what, extra) -> l.onInfo(new MediaPlayer(mp), what, extra));
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		super.setOnCompletionListener(l == null ? null : mp -> l.onCompletion(new MediaPlayer(mp)));
	}

	@Override
	public void setVideoURI(Uri uri, Map<String, String> headers) {
		bufferPercentage = 0;
		super.setVideoURI(uri, headers);
	}

	@Override
	public int getBufferPercentage() {
		return bufferPercentage;
	}

	/**
	 * Vitamio's layout modes: 2 stretches the video over the whole view; the others (1, scale,
	 * is what the app uses) fit it inside the view keeping its aspect ratio, which is the given
	 * aspectRatio, or the video's own when aspectRatio is 0.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		this.videoLayout = layout;
		this.aspectRatio = aspectRatio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (videoLayout != VIDEO_LAYOUT_STRETCH && aspectRatio <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		if (videoLayout != VIDEO_LAYOUT_STRETCH) {
			if (width > height * aspectRatio) {
				width = (int) (height * aspectRatio);
			} else {
				height = (int) (width / aspectRatio);
			}
		}
		setMeasuredDimension(width, height);
	}
}
