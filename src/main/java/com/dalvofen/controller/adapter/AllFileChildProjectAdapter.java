/*
 * Lists project files fetched from a server, one row per ProjectInfo, and fills each row's picture
 * and texts on a background task. getView binds the name and check icon at once, tags the image
 * view with the file's full URL, then starts a MyBobAsynctack for that URL. The task picks one of
 * three routes by the URL's ending: a video gives a frame plus duration and size, another file is
 * decoded as an image, and a URL ending in "null" gets the bundled document icon.
 * createVideoThumbnail reports duration and size through two adapter fields, so the task reads
 * them under a lock on the adapter.
 */
package com.dalvofen.controller.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.AllProjectJSONInfo;
import com.dalvofen.controller.util.Global;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 从服务器远端获取到的Bean文件 适配器
 */
public class AllFileChildProjectAdapter extends BaseAdapter {
	Context context;
	/**
	 * Video duration and size as text, written by createVideoThumbnail on the background thread
	 * and copied into the task right after. Both start empty.
	 */
	String videoAllTime = "";
	String voidoWidHeight = "";
	ArrayList<AllProjectJSONInfo.ProjectInfo> list;

	/**
	 * Keeps the given list reference itself; a null list gives zero rows.
	 */
	public AllFileChildProjectAdapter(ArrayList<AllProjectJSONInfo.ProjectInfo> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates and caches the child views only for a new row; recycled rows reuse the
		// ViewHolder stored in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.file_internet_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_proj_name = (TextView) convertView.findViewById(R.id.txt_proj_name);
			viewHolder.txt_mov_time = (TextView) convertView.findViewById(R.id.txt_mov_time);
			viewHolder.img_proj = (ImageView) convertView.findViewById(R.id.img_proj);
			viewHolder.txt_wid_he_or_create_time = (TextView) convertView.findViewById(R.id.txt_wid_he_or_create_time);
			viewHolder.img_warn = (ImageView) convertView.findViewById(R.id.img_warn);
			viewHolder.img_ischeck = (ImageView) convertView.findViewById(R.id.img_ischeck);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.txt_proj_name.setText(list.get(position).getFileName());
		
		
		// If getFileUrl returns null, string concatenation ends the URL in "null", which the task
		// treats as a document.
		String path = Global.TEMP_SERVER+"FileUpload/"+list.get(position).getFileUrl();
		// Tagging before the task starts lets onPostExecute tell whether this image view has since
		// been rebound to another item.
		viewHolder.img_proj.setTag(path);
			// isLong decides whether the check mark is shown at all; isCheck then only picks its
			// selected or unselected drawable.
			if(list.get(position).isLong()){
				viewHolder.img_ischeck.setVisibility(View.VISIBLE);
			}else{
				viewHolder.img_ischeck.setVisibility(View.GONE);
			}
			
			if(list.get(position).isCheck()){
				viewHolder.img_ischeck.setImageResource(R.drawable.select);
			}else{
				viewHolder.img_ischeck.setImageResource(R.drawable.un_select);
			}
			// A new task starts on every bind, recycled rows included, so one row may have several
			// tasks in flight; only the one whose path matches the tag writes to it.
			MyBobAsynctack myBobAsynctack = new MyBobAsynctack(position,viewHolder.img_proj, viewHolder.txt_mov_time,viewHolder.txt_wid_he_or_create_time,path);
			myBobAsynctack.execute(new String[]{path});
		return convertView;
	}

	public static class ViewHolder {
		TextView txt_proj_name;
		TextView txt_mov_time;
		ImageView img_proj;
		TextView txt_wid_he_or_create_time;//分辨率或者创建时间
		ImageView img_warn;//叹号
		ImageView img_ischeck;
	}
	
	/**
	 * 从远端服务器获取时间 和 图片
	 */
	class MyBobAsynctack extends AsyncTask<String, Void, Bitmap>{
		private ImageView imgView;
		private String path;
		private TextView txt_time;
		private TextView txt_wid_he_or_create_time;
		/**
		 * Both flags are set in doInBackground and read in onPostExecute; AsyncTask makes those
		 * writes visible on the UI thread.
		 */
		boolean isShowTxtTime = true;//是否显示时间
		boolean isFile = false;//是否为文档
		private int position;
		/**
		 * Per-task copies of the shared video fields, so a later video task cannot change what
		 * this row shows.
		 */
		private String allTime = "";
		private String widHeight = "";
		public MyBobAsynctack(int position,ImageView imgView,final TextView txt_time,TextView txt_wid_he_or_create_time ,final String path) {
			super();
			this.position = position;
			this.imgView = imgView;
			this.txt_time = txt_time;
			this.path = path;
			this.txt_wid_he_or_create_time = txt_wid_he_or_create_time;
			
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap ;
			
			// The checks are case-sensitive and look only at the last four or three characters:
			// ".../a.mp4" is a video, while ".../a.MP4" goes down the image route.
			if(!params[0].substring(params[0].length()-4).equals("null")){
				if(params[0].substring(params[0].length()-3).equals("mov")||params[0].substring(params[0].length()-3).equals("mp4")){
					// Locking the adapter makes the call and the two copies one step, so another
					// task cannot overwrite videoAllTime or voidoWidHeight between them.
					synchronized (AllFileChildProjectAdapter.this) {
						bitmap = createVideoThumbnail(params[0], 70, 50);
						allTime = videoAllTime;
						widHeight = voidoWidHeight;
					}
				}else{
					// A null result from a failed download is passed on and set as the image as
					// is.
					bitmap = getBitmapFromUrl(params[0]);
					isShowTxtTime = false;
				}
			}else{
				// Decoded from app resources with no network; isFile makes onPostExecute show the
				// creation time instead.
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.file_document);
				isShowTxtTime = false;
				isFile = true;
			}
			
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bmp) {
			// If the view was rebound to another path, nothing on the row is touched.
			if(imgView.getTag().equals(path)){
				imgView.setImageBitmap(bmp);
				if(isShowTxtTime){
					txt_time.setVisibility(View.VISIBLE);
					// Duration is milliseconds as text; null or empty gives 00:00. Example:
					// "125000" gives 125 seconds and then "02:05".
					int time =  0;
					if(allTime != null && !"".equals(allTime)){
						time = Integer.valueOf(allTime);
					}
					txt_time.setText(forMatSecondTme(time / 1000));//视频总时长
					txt_wid_he_or_create_time.setText(widHeight);//宽高
				}else{
					txt_time.setVisibility(View.GONE);//不是视频文件 就隐藏时间
					if(isFile){
						// Reads the list at the captured position when the task ends, so the list
						// must still hold that index then.
						txt_wid_he_or_create_time.setText(list.get(position).getCreationTime());//项目创建时间
					} else {
						txt_wid_he_or_create_time.setText("");
					}
				}
			}
		}
	}
	
	
	/**
	 * 根据一个网络连接(String)获取bitmap图像
	 * 
	 * @param imgUrl 图片地址
	 * @return 图片，失败时为null
	 */
	private Bitmap getBitmapFromUrl(String imgUrl) {
		Bitmap bitmap = null;
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(imgUrl);
			// Opens a plain URLConnection and decodes the whole stream; BitmapFactory returns null
			// if the bytes are not an image.
			InputStream is = myFileUrl.openConnection().getInputStream();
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

	
	/**
	 * 根据路径(String)获取视频缩略图，同时记录视频时长和宽高
	 * 
	 * @param videoPath
	 *            视频的路径
	 * @param width
	 *            缩略图宽度
	 * @param height
	 *            缩略图高度
	 * @return 视频缩略图
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private Bitmap createVideoThumbnail(String videoPath, int width, int height) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int kind = MediaStore.Video.Thumbnails.MINI_KIND;
		// Cleared first so a file that fails to open leaves both fields empty instead of holding
		// the previous video's values.
		videoAllTime = "";
		voidoWidHeight = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// The overload with a headers map takes a network URI; the empty map adds no
				// request headers.
				retriever.setDataSource(videoPath, new HashMap<String, String>());
			} else {
				retriever.setDataSource(videoPath);
			}
			videoAllTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// Gives text such as "1920x1080".
			voidoWidHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + "x" + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);						
			// Called without a time, so the retriever chooses a representative frame.
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
			// Assume this is a corrupt video file
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} finally {
			// Release failures are swallowed so cleanup never hides the frame already read.
			try {
				try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
			} catch (RuntimeException ex) {
				// Ignore failures while cleaning up.
			}
		}
		if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;

	}

	
	/**
	 * 处理时间格式，把秒数转换为 mm:ss
	 */
	private String forMatSecondTme(int time){
		// Whole minutes and leftover seconds, each below 10 padded with a zero; minutes are not
		// capped, so 6000 seconds gives "100:00".
		int min = time /60;
		int second = time % 60;
		String timeMin = min+"";
		String timeSecond = second+"";
		if(min < 10){
			timeMin = "0"+min;
		}
		
		if(second < 10){
			timeSecond = "0"+second;
		}
		return timeMin+":"+timeSecond;
	}
}
