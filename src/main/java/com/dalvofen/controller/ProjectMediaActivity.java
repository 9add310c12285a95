/*
 * Shows the media found next to a project file on a full-screen page: it takes a file path from
 * the "xmlpath" extra and lists that file's directory. An .xml file in the directory centres the
 * 192×640 frame on the screen. An .mp4/.mov file plays in the video view, and any other file that
 * decodes as a bitmap is shown in the image view. onCreate reads the screen size and runs initView
 * before playProject, because the centring uses both the metrics and the layout params that
 * initView sets. Leaving the page stops playback and closes it.
 */
package com.dalvofen.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.bean.ImageProject;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.weight.PlayVideoView;

import java.io.File;
import java.util.List;

public class ProjectMediaActivity extends BaseActivity implements
		View.OnClickListener {

	private final String TAG = "ProjectMediaActivity";
	private FrameLayout layout0;
	private PlayVideoView videoView;
	private ImageView image_player;
	private TextView text_title0;
	private FrameLayout.LayoutParams layout0_params;
	private List<ImageProject> xmlList;

	int hight, width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags and requestWindowFeature are applied before setContentView, since a window
		// feature cannot be requested once content has been set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏顶部最上面一行信号栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_project);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		hight = dm.heightPixels;
		width = dm.widthPixels;

		initView();

		String path = getIntent().getStringExtra("xmlpath");
		Logger.d(TAG, " path =" + path);
		playProject(path);
	}

	/**
	 * 播放项目
	 * 
	 * @param path
	 *            项目xml文件路径
	 */
	private void playProject(String path) {

		// Keeps everything up to and including the last separator, e.g. "/sdcard/p/a.xml" gives
		// "/sdcard/p/", so file names can be appended directly.
		String parentPath = path
				.substring(0, path.lastIndexOf(File.separator) + 1);
		Logger.d(TAG, "parentPath=" + parentPath);

		File file = new File(parentPath);
		File[] fileList = file.listFiles();
		// listFiles returns null when the path is not a readable directory; both that and an empty
		// directory leave the UI untouched.
		if (fileList == null || fileList.length <= 0) {
			return;
		}

		// 更新UI
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isFile()) {
				String fileName = fileList[i].getName();
				if (fileName.endsWith(".xml")) {
					Logger.d(TAG, "解析xml");
					// 将布局居中显示
					layout0.setX(width / 2 - layout0_params.width / 2);
					layout0.setY(hight / 2 - layout0_params.height / 2);
				} else {
					Logger.d(TAG, "fileName=" + fileName);
					// Only these exact casings count as video; a name such as ".Mp4" falls through
					// to the image branch.
					if (fileName.endsWith(".mp4") || fileName.endsWith(".MP4")
							|| fileName.endsWith(".mov")
							|| fileName.endsWith(".MOV")) {
						videoView.setVisibility(View.VISIBLE);
						text_title0.setVisibility(View.INVISIBLE);
						String videopath = parentPath + fileName;
						Logger.d(TAG, "videopath=" + videopath);
						videoView.setVideoPath(videopath);
						videoView.requestFocus();
						videoView.start();

					} else {
						String imagepath = parentPath + fileName;
						Logger.d(TAG, "imagepath=" + imagepath);
						// decodeFile returns null for files that are not images, so those are
						// skipped without changing any view.
						Bitmap bm = BitmapFactory.decodeFile(imagepath);
						if (bm != null) {
							image_player.setVisibility(View.VISIBLE);
							text_title0.setVisibility(View.INVISIBLE);
							image_player.setImageBitmap(bm);
						}
					}
				}
			}
		}

	}

	private void initView() {

		layout0 = (FrameLayout) findViewById(R.id.layout1);
		videoView = (PlayVideoView) findViewById(R.id.videoView);
		image_player = (ImageView) findViewById(R.id.image_player);
		text_title0 = (TextView) findViewById(R.id.text_title0);

		// Fixed 192 px wide by 640 px high; playProject centres the frame using these values.
		layout0_params = new FrameLayout.LayoutParams(192, 640);
		layout0.setLayoutParams(layout0_params);

		videoView.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		// Playback is stopped and the activity finished on every pause, so it never resumes and
		// must be started again with a new intent.
		videoView.stopPlayback();
		finish();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.videoView:
			break;

		default:
			break;
		}
	}

}
