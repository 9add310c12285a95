/*
 * Holds a tutorial's title, the video_h text and its list of VideoContent entries; the list can be
 * read but has no setter here.
 */
package com.dalvofen.controller.bean;

import java.util.List;

/**
 * Entry of ViewJSON.view: a tutorial with its videos.
 */
public class VideoInfoJSON {

	private String title;
	private String video_h;
	private List<VideoContent> video;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideo_h() {
		return video_h;
	}

	public void setVideo_h(String video_h) {
		this.video_h = video_h;
	}

	public List<VideoContent> getVideo() {
		return video;
	}
}
