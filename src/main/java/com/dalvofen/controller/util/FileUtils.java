/*
 * Writes text or bytes to files, either directly on the calling thread or through a background
 * task that reports to a Handler. The public byte-array fileCache starts a FileTask, which writes
 * to MyApplication.PLAYLIST_PATH plus the given name off the main thread, then sends WHAT_FAIL or
 * WHAT_DOWNLOAD_OVER from Global on the main thread.
 */
package com.dalvofen.controller.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.dalvofen.controller.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	/**
	 * Created lazily on first use and emptied by whichever task finishes.
	 */
	private static List<FileTask> taskList;

	/**
	 * Overwrites the file; any exception, such as a missing parent folder, is discarded, so the
	 * caller gets no signal.
	 */
	public static void stringCacheInFile(String filePath, String fileData) {
		FileWriter fw = null;
		try {
			fw = new FileWriter(new File(filePath));
			String s = new String(fileData.getBytes(), "utf-8");
			fw.write(s);
			fw.flush();
		} catch (Exception e) {
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (Exception e) {
				}
			}
		}
	}

	
	/**
	 * createNewFile does not create parent folders; if they are missing, the IOException is
	 * swallowed and no file results.
	 */
	public static void createFile(String filePath){
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
		}
	}
	private static File createFiles(String localPath) throws Exception {
		File file = new File(localPath);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}
	 /**
	  * FileOutputStream opened this way truncates existing content, so a repeat call replaces the
	  * file.
	  */
	 private static void fileCache(String localPath, byte[] data)
	 throws Exception {
	 FileOutputStream fos = new FileOutputStream(createFiles(localPath));
	 try {
	 fos.write(data);
	 fos.flush();
	 } finally {
	 fos.close();
	 }
	 }
	 /**
	  * AsyncTask.execute must be called on the main thread; the handler gets one message per call.
	  */
	 public static void fileCache(byte[] data, Handler handler,String fileName){
		 	if (taskList == null) {
				taskList = new ArrayList<FileTask>();
			}
			FileTask task = new FileTask(data, handler, fileName);
			task.execute();
			taskList.add(task);
	 }
	 
	 private static class FileTask extends AsyncTask<Void, Void, Void>{
		 private Bitmap bitmap;
		 private String url;
		 private View view;
		 private ProgressBar progressBar;
		 private int type;
		 private byte[] data;
		 private Handler handler;
		 private String fileName;
		 private boolean failed;
		public FileTask(Bitmap bitmap, String url, View view,
				ProgressBar progressBar, int type) {
			super();
			this.bitmap = bitmap;
			this.url = url;
			this.view = view;
			this.progressBar = progressBar;
		}
		
		
		public FileTask(byte[] data, Handler handler, String fileName) {
			super();
			this.data = data;
			this.handler = handler;
			this.fileName = fileName;
		}


		@Override
		protected Void doInBackground(Void... params) {
			try {
				// No separator is inserted, so PLAYLIST_PATH must end with one for the file to
				// land inside that folder.
				String localPath = MyApplication.PLAYLIST_PATH
						+ fileName;
				fileCache(localPath, data);
			} catch (Exception e) {
				failed = true;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A failed write is reported as a failed download (WHAT_FAIL), as HttpRequest.download
			// reports one.
			handler.sendEmptyMessage(failed ? Global.WHAT_FAIL : Global.WHAT_DOWNLOAD_OVER);
			// Clears the whole list, including tasks still running.
			taskList.clear();
		}
		 
	 }
	
	
}
