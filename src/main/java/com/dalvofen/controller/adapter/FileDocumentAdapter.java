/*
 * Binds a list of Project entries to rows of the adapter_files_documents layout. Each row shows
 * the Project's stored thumbnail, name, type and play time, plus the width and height read by
 * parsing its project XML through DomXML. Rows reuse their views through a ViewHold kept in the
 * view's tag. A warning icon appears when the parsed size falls outside the ranges tested in
 * getView, and the selection mark follows each Project's long-click and chosen flags.
 * MyImageLoadThread, when started, scans a project's folder through playProject, keeps the
 * thumbnail in the shared localB field and signals the constructor's Handler with message 83.
 */
package com.dalvofen.controller.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.xml.DomXML;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class FileDocumentAdapter extends ArrayAdapter<Project> {
	
	private static final String TAG = "FileDocumentAdapter";
	/**
	 * Receives message 83 from MyImageLoadThread once a thumbnail has been produced.
	 */
	private Handler handler;
	private Thread myThread;
	private String strname;
	private Bitmap decodeFile;
	private List<Project> childList;
	private LayoutInflater layoutInflater;
	private Project project;
	private File file;
	private Context context;
	private ViewHold viewHold;
	/**
	 * Used on every getView call to parse the row's project XML for its width and height.
	 */
	DomXML domXML;
	
	/**
	 * The same list goes to ArrayAdapter and to childList, so getList, getItem and getCount all
	 * read the caller's list; the resource id 0 is never inflated because getView builds its own
	 * rows.
	 */
	public FileDocumentAdapter(Context context, List<Project> childList, Handler handler) {
		super(context, 0, childList);;
		this.context = context;
		this.childList = childList;
		this.handler = handler;
		layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		domXML = new DomXML();
	}
	
	public List<Project> getList() {
		return childList;
	}
	
	public Project getItem(int position) {
		return childList.get(position);
	}
	
	public int getCount() {
		return childList.size();
	}

	/**
	 * The position doubles as the id, so ids shift when items are inserted or removed.
	 */
	public long getItemId(int position) {

		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// viewHold is a field, so it only holds the current row's holder for the length of this
		// call.
		viewHold = null;
		// A new row is inflated and its views are cached in a ViewHold stored in the tag; a
		// recycled row gets the holder back from the tag, so each row view is looked up only once.
		if (convertView == null) {
			
			convertView = View.inflate(context,
					R.layout.adapter_file_documents, null);
			
			viewHold = new ViewHold();
			viewHold.iv_file_document = (ImageView) convertView.findViewById(R.id.iv_file_document);	//缩略图
			viewHold.file_name = (TextView) convertView.findViewById(R.id.file_name);	//名称
			viewHold.txt_pro_wid_height = (TextView) convertView.findViewById(R.id.txt_pro_wid_height);
			viewHold.date_day = (TextView) convertView.findViewById(R.id.date_day);
			// The date views are hidden once at inflation, and nothing below makes them visible
			// again.
			viewHold.date_day.setVisibility(View.GONE);
			viewHold.date_time = (TextView) convertView.findViewById(R.id.date_time);
			viewHold.date_time.setVisibility(View.GONE);
			viewHold.right_of_to = (ImageView) convertView.findViewById(R.id.right_of_to);
			viewHold.check_file = (CheckBox) convertView
					.findViewById(R.id.check_file);
			// Keeping the checkbox unfocusable leaves row clicks to the list instead of the
			// checkbox.
			viewHold.check_file.setFocusable(false);
			viewHold.img_ischeck = (ImageView) convertView.findViewById(R.id.img_ischeck);
			viewHold.img_warn = (ImageView) convertView.findViewById(R.id.img_warn);
			viewHold.txt_pro_type = (TextView) convertView.findViewById(R.id.txt_pro_type);
			viewHold.txt_play_time = (TextView) convertView.findViewById(R.id.txt_play_time);
			 
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		
		
		
		// 渲染控件
		String xmlPath = childList.get(position).getProsrc();
		File file = new File(xmlPath);
		String proxmlparentpath = file.getParent();
		String proname = childList.get(position).getProname();
		// Clears the shared thumbnail slot that MyImageLoadThread writes into.
		localB = null;
		// Rows without a stored image are cleared so a recycled view does not keep the previous
		// row's picture.
		if(childList.get(position).getProImg() != null)
		{
			viewHold.iv_file_document.setImageBitmap(childList.get(position).getProImg());
		}
		else
		{
			viewHold.iv_file_document.setImageDrawable(null);
		}
		
		viewHold.file_name.setText(childList.get(position).getProname());	//文件名
		
		// The XML is parsed on every bind, so scrolling reparses the file of each row that comes
		// into view.
		Project pjProject = domXML.parseXmlLocalProject(childList.get(position).getProsrc());
		viewHold.txt_pro_wid_height.setText(pjProject.getWidth() + "x" + pjProject.getHeight());	//节目分辨率
		
		viewHold.txt_pro_type.setText(childList.get(position).getProtype());
		
		// Integer division accepts widths 192 to 2111 and heights 640 to 7039; for example
		// 384x1280 gives quotients 2 and 2 and hides the warning, while 100x640 gives a width
		// quotient of 0 and shows it.
		if(pjProject.getWidth() / 192 > 0 && pjProject.getWidth() / 192 <= 10
				&& pjProject.getHeight() / 640 > 0 && pjProject.getHeight() / 640 <= 10) {
			viewHold.img_warn.setVisibility(View.GONE);
			viewHold.txt_pro_wid_height.setVisibility(View.VISIBLE);
		}else{
			// An entry whose prosrc is the literal 文件夹 is treated as a folder, so it gets neither
			// the warning nor the size text.
			if(childList.get(position).getProsrc().equals("文件夹")) {
				viewHold.img_warn.setVisibility(View.GONE);
				viewHold.txt_pro_wid_height.setVisibility(View.GONE);
			}else {
				viewHold.img_warn.setVisibility(View.VISIBLE);
				viewHold.txt_pro_wid_height.setVisibility(View.VISIBLE);
			}
		}
		
		viewHold.txt_play_time.setText(childList.get(position).getPlayTime()); //节目播出时间
		if(!childList.get(position).getProsrc().equals("文件夹")){
			viewHold.txt_play_time.setVisibility(View.VISIBLE);
		}else {
			viewHold.txt_play_time.setVisibility(View.GONE);
		}
		
		// Visibility and image are both set on every bind, so a recycled row never keeps another
		// row's selection mark.
		if (childList.get(position).isLongClick()) {
			viewHold.img_ischeck.setVisibility(View.VISIBLE);
		} else {
			viewHold.img_ischeck.setVisibility(View.GONE);
		}

		if (childList.get(position).isThere()) {
			viewHold.img_ischeck.setImageResource(R.drawable.select);
		} else {
			viewHold.img_ischeck.setImageResource(R.drawable.un_select);
		}
		
		return convertView;
	}

	
	
	/**
	 * Builds a project thumbnail from the media files beside its XML. A folder entry gets the
	 * file_document drawable; otherwise every non-XML file in the XML's directory is turned into a
	 * thumbnail. Videos, recognised by mp4, MP4, mov or MOV endings, go through getVideoThumbnail,
	 * and any other file is treated as an image through getImageThumbnail. The last file processed
	 * decides the result and is left in fileLocalSrc, so the result is null if the directory
	 * cannot be listed, is empty or its last file yields no thumbnail.
	 */
	private Bitmap playProject(String xmlPath){
		/*遍历节目目录，获取素材缩略图*/
		Bitmap bt = null;
		if(xmlPath.equals("文件夹"))
		{
			bt = BitmapFactory.decodeResource(context.getResources(), R.drawable.file_document);
		}else {
			String parentPath = xmlPath.substring(0, xmlPath.lastIndexOf(File.separator)+1);
			Logger.d("ProjectMediaActivity", "parentPath=" + parentPath);
			File files = new File(parentPath);
			File[] list = files.listFiles();
			if(list != null && list.length>0){
				// Each media file overwrites bt, and listFiles returns no sorted order, so the
				// order of the listing decides which thumbnail is returned.
				for(int i =0;i<list.length;i++){
					if(list[i].isFile()){
						String fileName = list[i].getName();
						if(fileName.endsWith(".xml")){
							Logger.d("ProjectMediaActivity", "解析xml");
						}else{
							Logger.d("ProjectMediaActivity", "fileName="+fileName);
							String videopath;
							if(fileName.endsWith(".mp4")||fileName.endsWith(".MP4")||fileName.endsWith(".mov")||fileName.endsWith(".MOV")){
								videopath = parentPath + fileName;
								bt = getVideoThumbnail(videopath, 50, 50, MediaStore.Video.Thumbnails.MINI_KIND);
								fileLocalSrc = videopath;
							}else{
								videopath = parentPath + fileName;
								BitmapFactory.decodeFile(videopath);
								fileLocalSrc = videopath;
								bt = getImageThumbnail(context,videopath);
							}
						}
					}
				}
			}
		}
		return bt;
	}
	/**
	 * Asks ThumbnailUtils for a frame of the video in the given kind, then centre-crops and scales
	 * it to 50 by 50 pixels; it returns null when no frame can be made.
	 */
	public Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		// 获取视频的缩略图
		Bitmap bitmap = null;
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (bitmap == null) {
			return null;
		}
		System.out.println("w" + bitmap.getWidth());
		System.out.println("h" + bitmap.getHeight());
		// OPTIONS_RECYCLE_INPUT frees the full-size frame once the small copy exists, so only the
		// returned bitmap stays usable.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, 50, 50,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
	/**
	 * Written by MyImageLoadThread from its own thread and reset to null by getView.
	 */
	Bitmap localB = null;
	
	/**
	 * Looks the image up in the MediaStore by its exact path in the DATA column and returns the
	 * system's MINI_KIND thumbnail for it, decoded as RGB_565. It returns null when the query
	 * gives no cursor or no rows, and if several rows match, the id of the last one is used.
	 */
	public Bitmap getImageThumbnail(Context context, String Imagepath) {
		ContentResolver testcr = context.getContentResolver();
		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID};
		String whereClause = MediaStore.Images.Media.DATA + " = ?";

		Cursor cursor = testcr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, whereClause, new String[] { String.valueOf(Imagepath) }, null);
		int _id = 0;

		String testpath2 = null;
		Bitmap bitmap = null;
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			bitmap = null;
		} else {

			if (cursor.moveToFirst()) {
				int _idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				int _dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

				do {
					_id = cursor.getInt(_idColumn);
					testpath2 = cursor.getString(_dataColumn);

				} while (cursor.moveToNext());

			}
			cursor.close();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			// RGB_565 uses two bytes per pixel instead of ARGB_8888's four and has no alpha
			// channel.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(testcr, _id
					, MediaStore.Images.Thumbnails.MINI_KIND, options);
		}
		return bitmap;
	}
	
	/**
	 * Path of the last media file that playProject processed.
	 */
	String fileLocalSrc = "";
	/**
	 * Re-encodes the bitmap as JPEG at falling quality until the encoded size is at most 20 KB,
	 * then decodes those bytes into a new bitmap. The test divides by 1024 in whole numbers, so up
	 * to 21503 bytes still passes; a 30 KB result at quality 100 is retried at 90, then 80, and so
	 * on.
	 */
	private Bitmap compressImage(Bitmap image) {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中  
        int options = 100;  
        while ( baos.toByteArray().length / 1024>20) {   
            baos.reset();//重置baos即清空baos  
            options -= 10;//每次都减少10  
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中  
        }  
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的baos存放到ByteArrayInputStream中  
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片  
        return bitmap;  
    } 
		
	
	/**
	 * Holds one row's looked-up views inside the row's tag.
	 */
	private class ViewHold {
		private CheckBox check_file;
		public View ll_check_file;
		private ImageView img_ischeck;
		private ImageView right_of_to;
		private TextView file_name;
		private TextView date_day, date_time;
		private ImageView iv_file_document;
		private ImageView img_warn;
		private TextView txt_pro_type;
		private TextView txt_play_time;
		private TextView txt_pro_wid_height;
	}
	
	/**
	 * When started, it skips folder entries and otherwise runs playProject for the given path,
	 * storing the bitmap in localB. Only when a bitmap was produced does it send message 83 to the
	 * adapter's handler, so the owner reacts on the handler's thread.
	 */
	public class MyImageLoadThread extends Thread {
		String xmlPath;
		public MyImageLoadThread(String xmlPath) {
			this.xmlPath = xmlPath;
		}
		@Override
		public void run() {
			super.run();
			if(!xmlPath.equals("文件夹")){
				/*解析每一个文件夹*/ 
				localB = playProject(xmlPath);
				 if(localB != null)
				 {
					handler.obtainMessage(83)
					.sendToTarget();
				 }
			}
		}
	}
}
