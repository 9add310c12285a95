/*
 * Full-screen crop screen for an image. onResume reads "count", "filePath" and "size" from the
 * launching intent, passes the same count to the frame outline and to the draggable image, and
 * shows the decoded bitmap. The cut button clips the image, saves it as a PNG in external storage
 * and returns result code 718 with "code" and "paths" extras. Cancel finishes with no result set.
 * The fast button snaps the image to the crop frame.
 */
package com.dalvofen.controller.weight.cropImage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvofen.controller.FileDocumentsActivity;
import com.dalvofen.controller.R;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.weight.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CropImageActivity extends Activity implements View.OnClickListener {

	private CropBounderView cb_view;
	private DragScaleView drag_view;
	private LoadingDialog loadingDialog;
	private TextView tv_cancle, tv_cut,tv_resolution,tv_screencount;
	private int dstWidth = 192;
	private ArrayList<String> paths;
	private int count = 1;
	/**
	 * Guards the cut action so that repeated taps clip and return at most once; onResume sets it
	 * true again.
	 */
	private boolean isClick = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws an exception
		// once content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cropimage);

		Button btn_fast = (Button) findViewById(R.id.btn_fast);
		btn_fast.setOnClickListener(this);

		tv_resolution = (TextView) findViewById(R.id.tv_resolution);
		tv_screencount = (TextView) findViewById(R.id.tv_screencount);
		cb_view = (CropBounderView) findViewById(R.id.cb_view);
		drag_view = (DragScaleView) findViewById(R.id.drag_view);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(this);
		tv_cut = (TextView) findViewById(R.id.tv_cut);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isClick = true;
		// The count defaults to 1. The output size is 192*count by 640, so a count of 3 shows and
		// produces 576*640.
		count = getIntent().getIntExtra("count", 1);
		drag_view.setScreenCount(count);
		cb_view.setScreenCount(count);
		tv_screencount.setText(getResources().getString(R.string.cutreso)+count * 192+"*640");
		Logger.d("as", "联屏数量:"+count);
		paths = new ArrayList<String>();
		String filePath = getIntent().getStringExtra("filePath");
		String  size = getIntent().getStringExtra("size");
		tv_resolution.setText(getResources().getString(R.string.lastresolution)+size);
		Bitmap bm = BitmapFactory
				.decodeFile(filePath);
		// If the file cannot be decoded, decodeFile returns null and the view keeps no image.
		if (bm != null){
			drag_view.setBitmap(bm);
		}

		tv_cut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(CropImageActivity.this,"开始裁剪",Toast.LENGTH_SHORT).show();
				if(isClick){
					isClick = false;
					Bitmap bitmap = drag_view.clip();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

					// saveBitmap returns null when writing fails. The list then stays empty, the
					// code extra becomes 101, and a prompt toast is shown.
					String p = saveBitmap(bitmap);
					baos.toByteArray();
					Logger.d("as", "图片地址:"+p );
					paths.clear();
					if (p != null) {
						paths.add(p);
					}
					Intent intent = new Intent(CropImageActivity.this, FileDocumentsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// code is 101 when the cut could not be saved, otherwise 100.
					intent.putExtra("code", paths.isEmpty() ? 101 : 100);
					intent.putStringArrayListExtra("paths", paths);
					if (paths.size() == 0) {
						Toast.makeText(CropImageActivity.this,getResources().getString(R.string.Please_elect_items), Toast.LENGTH_SHORT).show();
					}
					Logger.d("as","图片路径"+paths.toString());
					// The intent is returned as result data, not started, so the caller reads
					// "code" and "paths" from it under result code 718.
					setResult(718, intent);
					finish();
				}
			}
		});
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Writes into DalvofenImageCach under external storage, with the current time in milliseconds as
	 * the file name. Returns null when the write fails.
	 */
	private String saveBitmap(Bitmap bm) {
		// mkdir creates only the last folder and its result is unchecked. If the folder still does
		// not exist, opening the stream throws FileNotFoundException and null is returned.
		File appDir = new File(Environment.getExternalStorageDirectory(), "DalvofenImageCach");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		// Files are named by millisecond time, so two saves in the same millisecond would write to
		// the same file.
		String fileName = System.currentTimeMillis() + ".PNG";

		// The returned path is built by hand to name the same file as appDir plus fileName.
		String path = Environment.getExternalStorageDirectory()+ File.separator+"DalvofenImageCach"+File.separator+fileName;
		File file = new File(appDir, fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 70 is ignored by compress.
			bm.compress(Bitmap.CompressFormat.PNG, 70, out);
			out.flush();
			// The close in finally runs again after this one. A second close on a FileOutputStream
			// has no effect.
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return path;
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancle:
			finish();
			break;
		case R.id.btn_fast:
			// Moves the draggable image onto the frame bounds without any touch.
			drag_view.quickCut();
			break;
		default:
			break;
		}
	}

}
