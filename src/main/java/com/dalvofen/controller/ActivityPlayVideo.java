/*
 * Plays videos from a playlist fetched as JSON, in a full-screen activity that pairs a Vitamio
 * VideoView with an expandable list of groups and their videos. onCreate passes the intent's
 * "detail_list" URL to requestData, which fetches it with Volley, caches each non-empty reply in a
 * file named by the URL's MD5 and, on a network error, parses the last cached reply.
 * parseVideoJSON fills groupData and childData, which the adapter also reads, and then starts the
 * first video. The selection indices let the completion listener step through the list, and
 * play_url with position let an orientation switch resume playback.
 */
package com.dalvofen.controller;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.adapter.PlayVideoAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.IntentPackage;
import com.dalvofen.controller.bean.VideoContent;
import com.dalvofen.controller.bean.VideoInfoJSON;
import com.dalvofen.controller.bean.ViewJSON;
import com.dalvofen.controller.util.FileUtil;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.MD5;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功    能：用于搞定点击视频item后在播放。
 */
public class ActivityPlayVideo extends BaseActivity implements View.OnClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaController.OnButtonSelected {

	private FrameLayout frameLayout_video;
	private ExpandableListView expandableListView_playlist;
	private ImageButton button_backToVideoGridView;
	private VideoView videoView;
	private ProgressBar progressBar;
	private TextView textView_download_rate;
	private TextView textView_load_rate;
	/**
	 * Replaced by a new controller on every playVideo call, with this activity as its button
	 * listener.
	 */
	private MediaController mediaController;
	

	private MD5 md5;
	private Gson gson;
	private String filePath;
	private ExecutorService threadPool;
	/**
	 * Parallel to childData: entry i of childData holds the videos of group i. The adapter holds
	 * these same list instances, so parseVideoJSON appends to them and then calls
	 * notifyDataSetChanged.
	 */
	private List<VideoInfoJSON> groupData;
	private List<List<VideoContent>> childData;
	private PlayVideoAdapter playVideoAdapter;
	private final String TAG = "ActivityPlayVideo";
	/**
	 * Group and child index of the current video; onChildClick sets them and onCompletion advances
	 * them.
	 */
	private int groupSelection = 0;
	private int childSelection = 0;
	private IntentPackage intentPackage;
	
	//增加记录播放位置
	private long position;
	//增加传递播放进度相关变量
	private final int REFRESH = 1;
	/**
	 * Time in milliseconds of the last rotate-button press, accepted or not; it starts at 0, so
	 * the first press always passes the 5-second check.
	 */
	private long lastClick;
	
	/**
	 * Group that onGroupClick last expanded, or -1 if none. parseVideoJSON expands group 0 without
	 * setting it, so the first click on group 0 collapses all groups and expands group 0 again
	 * instead of closing it.
	 */
	private int lastPosition = -1;
	
	/**
	 * On a REFRESH message whose arg1 is a landscape or portrait orientation, restarts play_url
	 * from the saved position; any other arg1 or what is ignored.
	 */
	private Handler handler = new Handler(){
		
		//每次收到消息时方法会执行该函数内部替代性代码。
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case REFRESH:
				Log.d("ActivityPlayVideo", "REFRESH");
				switch (msg.arg1) {
				case Configuration.ORIENTATION_LANDSCAPE:
					playVideo(play_url, position);
					break;
				case Configuration.ORIENTATION_PORTRAIT:
					playVideo(play_url, position);
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("ActivityPlayVideo", "onCreate");
		// Android requires requestWindowFeature to run before setContentView, which is why the
		// no-title request comes before the layout is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		// When this check returns false, no layout, views or request are set up, so nothing plays.
		if (LibsChecker.checkVitamioLibs(this)){
			setContentView(R.layout.fragment_play_video);
			gson = new Gson();
			md5 = new MD5();
			initialViews();
			Intent intent = getIntent();
			if (intent != null) {
				String detail_list = intent.getStringExtra("detail_list");
				if (detail_list != null) {
					// The MD5 of the URL names the cache file, so each playlist URL has its own
					// cached reply.
					filePath = MD5.getMD5(detail_list);
					Logger.d(TAG, "filePath : " + filePath);
					requestData(detail_list);
					Logger.d(TAG, detail_list);
				}
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// In portrait with the list shown, this closes the activity; in full-screen mode it
		// returns to portrait and shows the list. Playback is stopped in both cases.
		case R.id.button_backToVideoGridView:
			//如果当前处于播放列表页就退出Activity，如果当前处于横屏页面就解决前尘旧事重回播放列表页
			if (expandableListView_playlist.isShown())
				finish();
			else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				videoView.setVideoLayout(1, 0);
				expandableListView_playlist.setVisibility(View.VISIBLE);
			}
			videoView.stopPlayback();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		// percent is the buffered amount, shown as for example "45%".
		textView_load_rate.setText(percent + "%");
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {   
        switch (what) {   
        // Pauses and shows the progress views only if a video is playing; BUFFERING_END below
        // starts playback and hides them unconditionally. Returning true marks every info event as
        // handled.
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:

            if (videoView.isPlaying()) {   
                videoView.pause();
                // 开始缓存，暂停播放   
                isStart = true;   
                progressBar.setVisibility(View.VISIBLE);
                textView_download_rate.setVisibility(View.VISIBLE);
                textView_load_rate.setVisibility(View.VISIBLE);
            }   
            break;   
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:  
        	   
        	// 缓存完成，继续播放   
            videoView.start();
            
            progressBar.setVisibility(View.GONE);
            textView_download_rate.setVisibility(View.GONE);
            textView_load_rate.setVisibility(View.GONE);
            break;   
        case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:  
        	// 显示 下载速度   
            textView_download_rate.setText(extra + "kb/s" + "  ");
        break;   
        
        }   
        return true;   
    } 
	
	@Override
	public boolean onChildClick(ExpandableListView arg0, View arg1,
			int groupPosition, int childPosition, long arg4) {
		// Stored before playing so onCompletion continues from the clicked item; position 0 plays
		// it from the start.
		groupSelection = groupPosition;
		childSelection = childPosition;
		String video_url = childData.get(groupPosition).get(childPosition).getVideo_url();
		playVideoAdapter.notifyDataSetChanged();
		Logger.d(TAG, "onChildClick.video_url : " + video_url);
		playVideo(video_url, 0);
		return true;
	}
	
	// 标记上次点开的是哪个父节点  
	@Override
	public boolean onGroupClick(ExpandableListView arg0, View arg1,
			int groupPosition, long arg3) {
		// Keeps at most one group open: a click on a different group collapses all and expands it,
		// and a click on the open group collapses it. Returning true stops the list's own expand
		// and collapse handling.
		if (lastPosition != groupPosition) {
		       // 可扩展ListView中的分组折叠  
		       for (int i = 0; i < groupData.size(); i++)
		            expandableListView_playlist.collapseGroup(i);
		        // 可扩展ListView中的分组展开  
		       expandableListView_playlist.expandGroup(groupPosition);
		        // 将本次点开的父节点赋给lastPosition  
		        lastPosition = groupPosition;
		        return true;
		}
		else{
			expandableListView_playlist.collapseGroup(groupPosition);  
			lastPosition = -1;  
		    return true;
		}
	}

	/**
	 * Set only in onPrepared, so it names the last video that finished preparing and stays null
	 * until the first one does.
	 */
	private String play_url = null;

	/**
	 * Called by the media controller; only button 2 is handled, switching between portrait with
	 * the list and landscape without it while keeping the playback position.
	 */
	public void OnClick(int switchposition) {
		switch (switchposition) {
		case 2:
			mediaController.hide();
			switch (this.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				Logger.d(TAG, "竖屏切横屏play_url : "+ play_url);
				position = videoView.getCurrentPosition();//得到播放的位置
				Logger.d(TAG, "竖屏切横屏position : " + position);
				// Ignores presses within 5000 ms of the previous one, and a rejected press still
				// resets the timer: with lastClick at 10000, a press at 13000 is ignored and sets
				// lastClick to 13000, so the next press must come after 18000.
				if(System.currentTimeMillis() - lastClick > 5000){
					lastClick = System.currentTimeMillis();
					videoView.stopPlayback();
					expandableListView_playlist.setVisibility(View.GONE);
					// The list is hidden before landscape is requested so the video area can fill
					// the screen.
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					// playVideo seeks to position because it is greater than 0, so the same video
					// resumes where it stopped.
					playVideo(play_url, position);
				}else{
					Logger.e(TAG, "fuck u");
					lastClick = System.currentTimeMillis();
				}
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				Logger.d(TAG, "横屏切竖屏play_url : "+ play_url);
				position = videoView.getCurrentPosition();//得到播放的位置
				Logger.d(TAG, "横屏切竖屏position : " + position);
				if(System.currentTimeMillis() - lastClick > 5000){
					lastClick = System.currentTimeMillis();
					videoView.stopPlayback();
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					expandableListView_playlist.setVisibility(View.VISIBLE);
					playVideo(play_url, position);
				}else{
					Logger.e(TAG, "fuck u");
					lastClick = System.currentTimeMillis();
				}
				break;
			default:
				break;
			}
		}
	}
	
	// 监听屏幕旋转。
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs the new orientation; the layout switch itself happens in OnClick and onClick.
		Logger.e(TAG, "newConfig=" + newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}
	
	private void initialViews() {
		
		frameLayout_video = (FrameLayout) findViewById(R.id.frameLayout_video);
		
		button_backToVideoGridView = (ImageButton) findViewById(R.id.button_backToVideoGridView);
		button_backToVideoGridView.setOnClickListener(this);
		
		videoView = (VideoView) findViewById(R.id.videoView);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		textView_download_rate = (TextView) findViewById(R.id.textView_download_rate);
		textView_load_rate = (TextView) findViewById(R.id.textView_load_rate);
		
		expandableListView_playlist = (ExpandableListView) findViewById(R.id.expandableListView_playlist);
		// Created empty once and handed to the adapter; parseVideoJSON only appends to these
		// instances.
		groupData = new ArrayList<VideoInfoJSON>();
		childData = new ArrayList<List<VideoContent>>();
		playVideoAdapter = new PlayVideoAdapter(ActivityPlayVideo.this, groupData, childData);
		expandableListView_playlist.setAdapter(playVideoAdapter);
		expandableListView_playlist.setOnChildClickListener(this);
		expandableListView_playlist.setOnGroupClickListener(this);
	}
	
	private void requestData(final String url){
		StringRequest stringRequest = new StringRequest(url, 
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				
				// An empty or null reply is neither cached nor parsed, so the cache keeps the last
				// non-empty reply.
				if (response != null && !response.equals("")) {
					Logger.d(TAG, "" + url);
					Logger.d(TAG, "success");
					FileUtil.jsonCacheInFile(filePath, response);//每当Response成功就将数据存储在文件中下一次如果失败就取最后一次成功解析的数据集合。
					parseVideoJSON(response);
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				// On a network error the last cached reply is parsed; if no cache file exists, the
				// error is only logged.
				String response = FileUtil.getJsonCacheFile(filePath);
				if(response != null){
					parseVideoJSON(response);
				}else{
					Logger.d(TAG, "error : "+e.toString());
				}
			}
		});
		
		// Volley's own cache is turned off; the file cache above serves the offline case.
		stringRequest.setShouldCache(false);//不需要设置缓存。
		MyApplication.getInstence().requestQueue.add(stringRequest);
		MyApplication.getInstence().requestQueue.start();
	}
	
	//总体结构 ： 类别和歌手组成一个viewJSON，每一个viewJSON又包含很多VideoInfoJSON（比如周杰伦），而每一个VideoInfoJSON又包含很多VideoContent（比如叶惠美）

	private void parseVideoJSON(String response) {
		
		try {
			// Any exception while parsing or filling the lists, malformed JSON included, ends in
			// the no_video message below.
			ViewJSON viewJSON = gson.fromJson(response, new TypeToken<ViewJSON>(){}.getType());
			
			if (viewJSON != null) {//同样的地方也是需要判空的，因为很容易前端和后台的字段不匹配。
				List<VideoInfoJSON> videoInfos = viewJSON.getView();
				if (videoInfos != null && videoInfos.size() > 0) {
					for (VideoInfoJSON videoInfo : videoInfos) {
						
						// Only title and video_h are copied into a fresh object.
						VideoInfoJSON videoinf = new VideoInfoJSON();
						
						String title = videoInfo.getTitle();
						String video_h = videoInfo.getVideo_h() == null ? null : videoInfo.getVideo_h().trim();
						
						// A group is kept only with a non-empty title and an all-digit video_h
						// after trimming: " 12 " becomes "12" and passes, "12a" is skipped.
						if(title == null || title.equals("") || video_h == null || video_h.equals("") || !isNumeric(video_h)) continue;
						videoinf.setTitle(title);
						videoinf.setVideo_h(video_h);
						
						List<VideoContent> videos = videoInfo.getVideo();
						if (videos != null && videos.size() > 0) {
							//也不是一个大类下所有的歌曲都存在，因此逐一判空，因为之后所有的读取都是根据List来读取的。
							List<VideoContent> videoList = new ArrayList<VideoContent>();
							for (VideoContent video : videos) {
								VideoContent vide = new VideoContent();
								String title1 = video.getTitle();
								String video_url = video.getVideo_url();
								// An item needs a non-empty title and a URL ending in ".mp4"; the
								// check is case-sensitive, so "clip.MP4" is skipped.
								if(title1 == null || title1.equals("") || video_url == null || video_url.equals("") || !video_url.endsWith(".mp4")) continue;
								vide.setTitle(title1);
								vide.setVideo_url(video_url);
								videoList.add(vide);
							}
							
							Logger.d(TAG, "videoList.size = " + videoList.size());
							// Groups left with no valid item are dropped from both lists, so
							// groupData and childData stay the same length and aligned by index.
							if(videoList.size() > 0){
								groupData.add(videoinf);
								childData.add(videoList);
							}else{
								Logger.d(TAG, "videoList.size < 0");
							}
						}else{
							Logger.d(TAG, "videos = null or videos.size < 0");
						}
					}
					
					Logger.d(TAG, "groupData=" + groupData.size() + "   childData=" + childData.size());
					// Both lists grow together, so this holds once any group was kept; the first
					// group is expanded and its first video plays.
					if (groupData.size() > 0 && childData.size() > 0) {
						//刷新列表成功后，可以展开第一个展开块
						playVideoAdapter.notifyDataSetChanged();
						Logger.d(TAG, "刷新列表");

						expandableListView_playlist.expandGroup(0);
						String video_url = childData.get(0).get(0).getVideo_url();
						Logger.d(TAG, "video_url : "+video_url);
						playVideo(video_url, 0);
					}

				}else {
					Logger.d(TAG, "videoInfos = null or videoInfos.size < 0");
				}
			}else {
				Logger.d(TAG, "viewJSON = null");
			}
		} catch (Exception e) {
			MyApplication.getInstence().showText(R.string.no_video);
		}
		
	}

	private void playVideo(final String video_url, long position){
		Logger.d(TAG, "playVideo");
		// seekTo runs right after the URI is set, before the player reports prepared.
		videoView.setVideoURI(Uri.parse(video_url));
		if (position > 0) videoView.seekTo(position);
		mediaController = new MediaController(this, this, this);
		videoView.setMediaController(mediaController);
		videoView.requestFocus();
		
		videoView.setVideoLayout(1, 0);
		
		videoView.setOnInfoListener(this);
		videoView.setOnBufferingUpdateListener(this);
		
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// play_url changes only once the new video is prepared, so a rotate press before
				// that reuses the previous URL.
				play_url = video_url;
				mediaPlayer.setPlaybackSpeed(1.0f);
			}
		});
		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer arg0) {
				// Moves to the next video in the group, or to the first video of the next group.
				// With 3 videos in group 0 and childSelection 2, 3 < 3 fails, so groupSelection
				// becomes 1 and childSelection 0; with only one group nothing plays and isLast
				// stays true.
				String video_url = null;
				//跳到播放中的一首歌曲 playing
				boolean isLast = true;
				if (groupSelection < groupData.size()) {
					if (childSelection + 1 < childData.get(groupSelection).size()/*获取到列表长度，比如16首歌*/) {
						childSelection ++;
						if (childSelection < childData.get(groupSelection).size()) {
							video_url = childData.get(groupSelection).get(childSelection).getVideo_url();
							playVideo(video_url, 0);
							playVideoAdapter.notifyDataSetChanged();
							isLast = false;//前边已经播放过歌曲，这里没法设置是最后一首。
						}
					}else{
						groupSelection ++;
						childSelection = 0;
						if (groupSelection < groupData.size()) {
							video_url = childData.get(groupSelection).get(childSelection).getVideo_url();
							playVideo(video_url, 0);
							playVideoAdapter.notifyDataSetChanged();
							isLast = false;
						}
					}
				}
				// After the last video, landscape mode is left and the list shown again; in
				// portrait nothing changes.
				if(isLast && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					//退出横屏模式，并显示播放列表
					ActivityPlayVideo.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					videoView.setVideoLayout(1, 0);
					expandableListView_playlist.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/*
	 * 判断字符串是否只由数字组成
	 */
	public boolean isNumeric(String str){
			// The "*" makes an empty string match as well; parseVideoJSON rejects empty values
			// before calling this.
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher isNum = pattern.matcher(str);
			return isNum.matches();
	}
	
	/**
	 * Set to true when buffering pauses a playing video.
	 */
	private boolean isStart = false;
}
