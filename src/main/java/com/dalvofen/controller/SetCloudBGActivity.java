/*
 * Sets the cloud screen background: the user picks an image from the media store, and the image is
 * copied to a fixed file under external storage and previewed in a confirmation dialog. Once
 * confirmed, it is uploaded over FTP to the device whose address came in the "IP" extra. When the
 * upload completes, command 23 is sent over the socket that PlaySocketService holds for that
 * address. Work moves from onChoseImage to onActivityResult, then a background copy, then the
 * XCLOUD_UPDATE_IMAGE message that opens the dialog, then an upload thread, and on success an
 * XCLOUD_UPDATE_SUCCESSFUL toast. initView must run first because it sets ip, imagePath and
 * handler, which the later steps read.
 */
package com.dalvofen.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.util.Logger;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.Socket;

public class SetCloudBGActivity extends Activity {

	/** Handler 消息 */
	private static final int XCLOUD_UPDATE_SUCCESSFUL = 99;
	/**
	 * Posted after the picked image has been copied; MyHandler then opens the confirmation dialog.
	 */
	private static final int XCLOUD_UPDATE_IMAGE = 100;

	/**
	 * Directory for the copied background, set in initView; it ends with a separator so the file
	 * name can be appended directly.
	 */
	private static String imagePath = null;
	private Handler handler;
	/** 设备IP */
	private String ip;
	/** 跳转过来的传参 */
	private Intent it;
	private ImageView iv_back_fanhui;

	/**
	 * A new client replaces this one on each upload. The transfer callbacks use that upload's own
	 * client.
	 */
	public static FTPClient ftpClient;

	/** ftp登陆使用的用户名 */
	public static final String USERNAME = "ftpuser";
	/** ftp登陆使用的密码 */
	public static final String PASSWORD = "<FTP_PASSWORD>";

	/** ftp目标目录 */
	public static final String TARGET_DIRECTORY = File.separator + "rec_bmp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏顶部最上面一行信号栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.cloud_background_activity);
		initView();
	}

	private void initView() {
		it = this.getIntent();
		ip = it.getStringExtra("IP");
		// The fixed target is "<external storage>/XcouldBackground/warty-final-ubuntu.png", shared
		// by the copy, the preview and the upload.
		imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "XcouldBackground" + File.separator;
		// Created here on the UI thread, so messages sent from the copy and upload threads are
		// handled on the main looper, where dialogs and toasts can be shown.
		handler = new MyHandler();

		iv_back_fanhui = (ImageView) findViewById(R.id.iv_back_fanhui);
		iv_back_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	public void onChoseImage(View v) {
		MediaScannerConnection.scanFile(this, new String[] { Environment
				.getExternalStorageDirectory().toString() },
				new String[] { "image/*" }, null);
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		// Request code 4 is the one onActivityResult checks.
		startActivityForResult(intent, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String filePath = null;
		// A cancelled pick, another request code or missing data does nothing.
		if (requestCode == 4 && resultCode == Activity.RESULT_OK && null != data) {
			Uri uri = null;
			String[] proj = { MediaStore.Images.Media.DATA };
			uri = data.getData();
			ContentResolver contentResolver = getContentResolver();
			Cursor cursor = contentResolver.query(uri, proj, null, null, null);

			// Walks every row and keeps the last non-null DATA path; filePath stays null if there
			// are no rows or no such column.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					int column_index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					if (column_index >= 0)
						filePath = cursor.getString(column_index);
				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();

			final String strPath = filePath;
			// The copy runs off the UI thread; a null path makes copyImageToProject return without
			// copying or posting a message.
			new Thread() {
				public void run() {
					try {
						copyImageToProject(strPath);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				};
			}.start();
		}
	}

	/**
	 * Copies the picked file over the fixed background file, creating the directory if needed, and
	 * then posts XCLOUD_UPDATE_IMAGE. If the source is missing, or an I/O error is thrown up to
	 * the calling thread, no message is sent and no dialog appears.
	 */
	private void copyImageToProject(String parent_path) throws Exception {

		if (parent_path != null) {
			Logger.d("ccc", "videoPath=" + parent_path);
			// 选中的图片文件
			File sourceFile = new File(parent_path);
			if (sourceFile.exists() && sourceFile.isFile()) {
				Logger.d("ccc", "sourceFile.isFile()");
				// 复制
				File videoFile = new File(imagePath + "warty-final-ubuntu.png");
				if (!videoFile.exists()) {
					File picDir = new File(imagePath);
					if (!picDir.exists()) {
						picDir.mkdirs();
					}
					Logger.d("ccc", "!videoFile.exists()");
					videoFile.createNewFile();
					FileInputStream fileInputStream = new FileInputStream(
							sourceFile);
					try {
						FileOutputStream fileOutputStream = new FileOutputStream(
								videoFile);
						try {
							// Copies in 1024-byte chunks; a 2500-byte file takes reads of 1024,
							// 1024 and 452 bytes, then -1 ends the loop.
							byte[] buffer = new byte[1024];
							int len = -1;
							Logger.d("ccc", "fileInputStream  开始复制");
							while ((len = fileInputStream.read(buffer)) != -1) {
								fileOutputStream.write(buffer, 0, len);
								fileOutputStream.flush();
							}
							Logger.d("ccc", "fileInputStream.close()");
						} finally {
							fileOutputStream.close();
						}
					} finally {
						fileInputStream.close();
					}
				} else {
					// An existing copy is deleted and recreated so the new image fully replaces
					// it; the copy below matches the first branch.
					videoFile.delete();
					videoFile.createNewFile();
					FileInputStream fileInputStream = new FileInputStream(
							sourceFile);
					try {
						FileOutputStream fileOutputStream = new FileOutputStream(
								videoFile);
						try {
							byte[] buffer = new byte[1024];
							int len = -1;
							Logger.d("ccc", "fileInputStream  开始复制");
							while ((len = fileInputStream.read(buffer)) != -1) {
								fileOutputStream.write(buffer, 0, len);
								fileOutputStream.flush();
							}
							Logger.d("ccc", "fileInputStream.close()");
						} finally {
							fileOutputStream.close();
						}
					} finally {
						fileInputStream.close();
					}
				}
				Log.e("ccc", "复制完成，发送消息");
				handler.obtainMessage(XCLOUD_UPDATE_IMAGE).sendToTarget();
			}
		}
	}

	/**
	 * Shows the copied image as a preview with a confirm dialog. The negative button, labelled
	 * yes, starts the upload; the positive button, labelled no, toggles the soft keyboard and
	 * dismisses the dialog.
	 */
	private void setCloudBG() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_screenbackground, null);
		ImageView iv_background = (ImageView) view
				.findViewById(R.id.iv_screen_background);
		iv_background.setImageURI(Uri.parse((imagePath + "warty-final-ubuntu.png")));
		builder.setTitle(R.string.tip);
		builder.setView(view);
		builder.setMessage(R.string.chose_image);
		builder.setNegativeButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// FTP and socket work runs on its own thread, off the UI thread.
						new Thread() {
							public void run() {
								// Each upload keeps its own client for its callbacks.
								final FTPClient ftpClient = new FTPClient();
								SetCloudBGActivity.ftpClient = ftpClient;
								try {
									// 使用FTP的方式传输文件
									// 创建连接，并进行身份验证
									ftpClient.connect(ip);
									ftpClient.login(USERNAME, PASSWORD);

									File file = new File(imagePath
											+ "warty-final-ubuntu.png");
									// The upload happens only if the copied file is present;
									// otherwise the finally block just disconnects.
									if (file.exists() && file.isFile()) {
										// ftp4j's upload blocks and calls this listener on the
										// same thread, so completed or failed runs before the
										// finally block below.
										ftpClient
												.upload(file,
														new FTPDataTransferListener() {

															@Override
															public void transferred(
																	int length) {
															}

															@Override
															public void started() {
															}

															@Override
															public void failed() {
																// On failure the client is disconnected, sending
																// QUIT; any error is only logged.
																try {
																	ftpClient
																			.disconnect(true);
																} catch (Exception e) {
																	Logger.d(
																					"zsq",
																					"transferred exception : "
																							+ e.toString());
																}
															}

															@Override
															public void completed() {
																try {
																	// The device's control socket is looked up by the
																	// same IP used for FTP, and command 23 is sent
																	// through that socket's IO thread.
																	Socket MySocket = (Socket) PlaySocketService
																			.getSocketMap()
																			.get(ip);
																	if (MySocket != null
																			&& MySocket
																					.isConnected()) {
																		if (PlayOptionsService
																				.getStartOrder(
																						PlaySocketService
																								.getIOThread(MySocket),
																						(byte) 23)) {
																			Logger.d(
																							"zsq",
																							"项目发布完成命令发送成功");
																			// Only a sent command produces the success toast.
																			handler.obtainMessage(
																					SetCloudBGActivity.XCLOUD_UPDATE_SUCCESSFUL)
																					.sendToTarget();
																		} else {
																			// When the command fails, the socket is closed and
																			// the FTP link dropped, with no message to the UI.
																			MySocket
																					.close();
																			if (ftpClient
																					.isConnected())
																				ftpClient
																						.disconnect(true);
																			Logger.d(
																							"zsq",
																							"项目发布完成命令发送失败");
																			return;
																		}
																	} else {
																		// With no connected socket the upload still
																		// finished, but the user gets no toast.
																		if (ftpClient
																				.isConnected())
																			ftpClient
																					.disconnect(true);
																		Logger.d(
																				"zsq",
																				"sokect is closed");
																	}
																	ftpClient
																			.disconnect(true);
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}

															@Override
															public void aborted() {
																try {
																	// An aborted transfer asks ftp4j to abort the
																	// current data transfer.
																	ftpClient
																			.abortCurrentDataTransfer(true);
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														});
									}
								} catch (Exception e) {
									// Connect, login or upload errors are only logged; the user
									// sees nothing.
									Logger.d("zsq", "11111111" + e.toString());
								} finally {
									try {
										// disconnect(false) closes without sending QUIT; the
										// isConnected check skips clients that a callback has
										// already disconnected.
										if (ftpClient.isConnected())
											ftpClient.disconnect(false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}.start();
					}
				});
		builder.setPositiveButton(R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
								.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS); // 切换软键盘显示状态
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Runs on the UI thread and turns background results into UI actions: a success toast, or the
	 * preview dialog once the copy is done.
	 */
	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case XCLOUD_UPDATE_SUCCESSFUL:
				Toast.makeText(
						SetCloudBGActivity.this,
						SetCloudBGActivity.this.getResources().getString(
								R.string.Successful_operation),
						Toast.LENGTH_SHORT).show();
				break;

			case XCLOUD_UPDATE_IMAGE:
				setCloudBG();
				break;

			default:
				break;
			}
		}
	}
}
