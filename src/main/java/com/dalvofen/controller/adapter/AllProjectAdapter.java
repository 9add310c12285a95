/*
 * Shows the full project list as rows with a name, picture, optional check mark and, for videos, a
 * duration badge. Rows whose file name is the fixed filler text keep their place in the layout but
 * are drawn invisible. getView tags the image view with the file URL and starts a MyBobAsynctack;
 * the task fetches a video frame, a downloaded image or the bundled document icon, and
 * onPostExecute applies it only if the tag still matches. Video duration travels from
 * createVideoThumbnail to the task through the adapter's videoAllTime field.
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
public class AllProjectAdapter extends BaseAdapter {
	Context context;
	/**
	 * Duration in milliseconds as text. Written by createVideoThumbnail on the background thread,
	 * copied into the calling task right after, empty until a video has been read.
	 */
	String videoAllTime = "";
	ArrayList<AllProjectJSONInfo.ProjectInfo> list;

	public AllProjectAdapter(ArrayList<AllProjectJSONInfo.ProjectInfo> list, Context context) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.all_proj_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_proj_name = (TextView) convertView.findViewById(R.id.txt_proj_name);
			viewHolder.txt_mov_time = (TextView) convertView.findViewById(R.id.txt_mov_time);
			viewHolder.img_proj = (ImageView) convertView.findViewById(R.id.img_proj);
			viewHolder.img_check = (ImageView) convertView.findViewById(R.id.img_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Filler rows use INVISIBLE rather than GONE so they still take up their place in the list
		// yet show nothing.
		if(list.get(position).getFileName().equals("填充*数据")){
			viewHolder.txt_proj_name.setVisibility(View.INVISIBLE);
			viewHolder.txt_mov_time.setVisibility(View.INVISIBLE);
			viewHolder.img_proj.setVisibility(View.INVISIBLE);
			viewHolder.img_check.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.txt_proj_name.setVisibility(View.VISIBLE);
			// The duration stays hidden until the task finds a video and shows it.
			viewHolder.txt_mov_time.setVisibility(View.GONE);
			viewHolder.img_proj.setVisibility(View.VISIBLE);
			viewHolder.img_check.setVisibility(View.VISIBLE);
		}
		viewHolder.txt_proj_name.setText(list.get(position).getFileName());
		// A null file URL turns into a trailing "null" here, which the task maps to the document
		// icon.
		String path = Global.TEMP_SERVER+"FileUpload/"+list.get(position).getFileUrl();
		viewHolder.img_proj.setTag(path);
			// isLong controls whether the check mark appears; isCheck only picks the selected or
			// unselected drawable.
			if(list.get(position).isLong()){
				viewHolder.img_check.setVisibility(View.VISIBLE);
			}else{
				viewHolder.img_check.setVisibility(View.GONE);
			}
			
			if(list.get(position).isCheck()){
				viewHolder.img_check.setImageResource(R.drawable.select);
			}else{
				viewHolder.img_check.setImageResource(R.drawable.un_select);
			}
		
		// Every bind starts a fresh task; the path tag set above is what lets a late result from
		// an earlier bind be ignored.
		MyBobAsynctack myBobAsynctack = new MyBobAsynctack(viewHolder.img_proj, viewHolder.txt_mov_time,path,position);
		myBobAsynctack.execute(new String[]{path});
		
		return convertView;
	}

	public static class ViewHolder {
		TextView txt_proj_name;
		TextView txt_mov_time;
		ImageView img_proj;
		ImageView img_check;
	}
	
	/**
	 * 从远端服务器获取时间 和 图片
	 */
	class MyBobAsynctack extends AsyncTask<String, Void, Bitmap>{
		private ImageView imgView;
		private String path;
		private TextView txt_time;
		boolean isShowTxtTime = true;//是否显示时间
		/**
		 * Task-local copy of the duration, taken right after the thumbnail call so the UI step
		 * reads its own value.
		 */
		private String videoTime = "";
		private int position;
		public MyBobAsynctack(ImageView imgView,final TextView txt_time,final String path,int position) {
			super();
			this.imgView = imgView;
			this.txt_time = txt_time;
			this.path = path;
			this.position = position;
			
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap ;
			
			// Only the last four and three characters decide the route, case-sensitively: an
			// ending of "mov" or "mp4" is a video, "null" is a document, anything else is fetched
			// as an image.
			if(!params[0].substring(params[0].length()-4).equals("null")){
				if(params[0].substring(params[0].length()-3).equals("mov")||params[0].substring(params[0].length()-3).equals("mp4")){
					// Reset before reading so a video that cannot be opened shows 00:00 instead of
					// an earlier video's duration.
					videoAllTime = "";
					bitmap = createVideoThumbnail(params[0], 70, 50);
					videoTime = videoAllTime;
				}else{
					bitmap = getBitmapFromUrl(params[0]);
					isShowTxtTime = false;
				}
			}else{
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.file_document);
				isShowTxtTime = false;
			}
			
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bmp) {
			// If the image view now carries another path the row was rebound, so this result is
			// discarded.
			if(imgView.getTag().equals(path)){
				imgView.setImageBitmap(bmp);
				if(isShowTxtTime){
					txt_time.setVisibility(View.VISIBLE);
					int time =  0;
					// The duration is milliseconds as text; "95000" becomes 95 seconds and then
					// "01:35".
					if(videoTime != null && !"".equals(videoTime)){
						time = Integer.valueOf(videoTime);
					}
					txt_time.setText(forMatSecondTme(time / 1000));
				}else{
					txt_time.setVisibility(View.GONE);//不是视频文件 就隐藏时间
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
			// Decodes the whole response body; a body that is not an image gives null, which the
			// caller sets as is.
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
	 * 根据路径(String)获取视频缩略图，同时记录视频时长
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
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// The headers overload takes a network URI; the empty map adds no request headers.
				retriever.setDataSource(videoPath, new HashMap<String, String>());
			} else {
				retriever.setDataSource(videoPath);
			}
			// Set only after the source opens, so on failure the empty value the task reset just
			// before stays.
			videoAllTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// Called without a time, so the retriever chooses a representative frame.
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
			// Assume this is a corrupt video file
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} finally {
			// Cleanup errors are swallowed so the frame already read is still returned.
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
		// Splits seconds into minutes and remainder, padding each below 10 with a leading zero;
		// minutes can exceed two digits, so 6000 seconds gives "100:00".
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
