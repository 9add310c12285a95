/*
 * Holds one video's title and address as text, each with a getter and setter, with no checks on
 * either value.
 */
package com.dalvofen.controller.bean;

/**
 * A video of VideoInfoJSON.video.
 */
public class VideoContent {

	private String title;
	private String video_url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}
}
