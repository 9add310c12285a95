/*
 * Shows a media URL passed in the videoUrl extra: a URL ending in mp4 or mov is streamed in a
 * VideoView with playback controls, and anything else is downloaded on a background task and shown
 * as a bitmap, leaving only one of the two views visible.
 */
package com.dalvofen.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.util.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class PlayIntentVideoActivity extends BaseActivity {
	private VideoView videoView;
	private ImageView img_play;
	Intent it;
	String videoUrl;
	Bitmap bitmap; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//隐藏最上面的状态栏
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_internet_video_activity);
		initView();
	}

	private void initView() {
		Toast.makeText(this, this.getResources().getString(R.string.loading), Toast.LENGTH_SHORT).show();
		it = getIntent();
		// The extra must be present and at least three characters long, since the suffix check
		// below calls substring on it.
		videoUrl=it.getStringExtra("videoUrl");
		Logger.d("as", videoUrl);

		videoView = (VideoView) findViewById(R.id.videoView_internet);

		
		img_play = (ImageView) findViewById(R.id.img_play);

		// The check is case-sensitive and looks only at the last three characters, so a URL ending
		// in MP4 or with a query after .mp4 takes the image path.
		if(videoUrl.substring(videoUrl.length()-3).equals("mp4")||videoUrl.substring(videoUrl.length()-3).equals("mov")){
			img_play.setVisibility(View.GONE);
			
		Uri uri = Uri.parse(videoUrl);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(uri);
		videoView.start();
		videoView.requestFocus();
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Toast.makeText(PlayIntentVideoActivity.this, "播放结束", Toast.LENGTH_SHORT)
						.show();
			}
		});
		}else{
			//不是视频则作为图片加载
			videoView.setVisibility(View.GONE);
			
			// The bitmap is fetched off the main thread; onPostExecute then shows it.
			new GetDataTask().execute(); 
		}
	}
	
	/**
	 * Downloads into the bitmap field; the String[] result is always empty and only carries the
	 * call through to onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {


        @Override
        protected String[] doInBackground(Void... params) {
        	bitmap =getBitmapFromUrl(videoUrl);
        	String[] s = new String[0];
            return s;
        }

        @Override
        protected void onPostExecute(String[] result) {
        	// Runs on the main thread; a null bitmap from a failed download leaves the image
        	// empty.
        	img_play.setImageBitmap(bitmap);
                super.onPostExecute(result);
                Log.e("cc", videoUrl);
        }
}
	 /**
	  * Opens the URL and decodes the stream with BitmapFactory; returns null if the URL is
	  * malformed, the read fails or the data cannot be decoded.
	  */
	 private Bitmap getBitmapFromUrl(String imgUrl) {
			Bitmap bitmap = null;				
			InputStream is = null;
			try {  						
				URL url = new URL(imgUrl);  						
				is = url.openConnection().getInputStream();  				
				BufferedInputStream bis = new BufferedInputStream(is);
				bitmap = BitmapFactory.decodeStream(bis); 
				bis.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();				
			} catch (IOException e) {
				e.printStackTrace();
			}
	        return bitmap;			
		}

}
