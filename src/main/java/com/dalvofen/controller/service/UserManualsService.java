/*
 * On each start it sets the "userManuals" preference to false and runs a background task. When
 * external storage is mounted, the task creates the target directory if needed. If the default
 * locale language is "zh" and the manual file is not already there, it copies the bundled Chinese
 * PDF from raw resources. After a successful run the preference is set to true, and in every case
 * the service then stops itself.
 */
package com.dalvofen.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;

import com.dalvofen.controller.R;
import com.dalvofen.controller.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * 该服务主要用于拷贝用户手册到SD卡
 * 
 */
public class UserManualsService extends Service {

	public static final String USER_MANUALS_ZH = "led_chs.pdf"; // 中文使用手册
	public static final String USER_MANUALS_EN = "led_eng.pdf"; // 英文使用手册
	/**
	 * The path is resolved once, when the class is loaded.
	 */
	public static final String FILE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/XCloud/userManuals/";

	private static final String TAG = "UserManualsService";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The flag is cleared first, so it reads false while the copy is pending or after it
		// fails.
		SharedPreferencesService.setBoolean("userManuals", false);
		CopyAsyncTask cat = new CopyAsyncTask();
		cat.execute("");
		Logger.d(TAG, "onStart()...");
	}

	/**
	 * 判断是否有SD卡
	 * 
	 * @return
	 */
	public boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {

			Logger.d(TAG, "hasSdcard() true");
			return true;
		} else {

			Logger.d(TAG, "hasSdcard() false");
			return false;
		}
	}

	class CopyAsyncTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// This becomes true only when the directory exists or was created and no exception was
			// thrown while checking or copying the file.
			boolean isOK = false;
			
			if (hasSdcard()) { // 判断是否有SD卡
				try {

					File dir = new File(FILE_PATH);
					
					Logger.d(TAG, "filepath:" + FILE_PATH);
					boolean dirMk = true;
					if (!dir.exists()) {// 判断路径是否存在
						dirMk = dir.mkdirs();
						Logger.d(TAG, "");
					}
					Logger.d(TAG, "dirMk:" + dirMk);
					if (dirMk) {
						/***** 检测本地是否已经存在用户手册 *****/
						String filename;
						String lan = Locale.getDefault().getLanguage();
						filename = "";

						if ("zh".equals(lan)) { // 中文

							filename = FILE_PATH + USER_MANUALS_ZH;
						}

						File f = new File(filename);
						if (!f.exists()) {
							InputStream is = null; // 声明字节输入流is
							FileOutputStream fos = null;
							try {
							if ("zh".equals(lan)) { // 中文
								is = getResources().openRawResource(
										R.raw.led_chs);
							}

							fos = new FileOutputStream(f);
							int count = 0;
							byte[] buffer = new byte[1024 * 8];
						
							// Bytes are copied in 8 KB chunks until read returns -1.
							while ((count = is.read(buffer)) > 0) {
								fos.write(buffer, 0, count);
							}
							} finally {
								// The nested finally closes the input stream even if closing the
								// output stream throws.
								try {
									if (fos != null) {
										fos.close();
									}
								} finally {
									if (is != null) {
										is.close();
									}
								}
							}

						}
						isOK = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.d(TAG, e.toString());
				}
			}
			return isOK;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			Logger.d(TAG,"UserManualsService:" + result);
			// doInBackground always returns a Boolean, so this cast holds.
			if ((Boolean) result) {
				SharedPreferencesService.setBoolean("userManuals", true);
			}
			UserManualsService.this.stopSelf();
		}
	}

}
