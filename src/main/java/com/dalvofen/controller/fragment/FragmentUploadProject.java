/*
 * Uploads the project folders of each checked device over FTP, then publishes a generated playlist
 * and sends completion orders over the device's socket, while a dialog shows per-device progress.
 * The upload click sizes each device's folders into a ProgressBean and calls sendOrder. sendOrder
 * and sendFile then walk devices and files through the shared sendPosition and filePosition
 * counters. Each file runs as a MyThread on a cached pool, and its completed callback calls
 * sendFile again. After a device's last file, saveGroup and publishGroup push playlist.xml,
 * SendOderRunnable moves to the next device, and FINISH_UPLOAD finally closes the dialog. A
 * separate test button pushes bundled test files, triggers a version test and shows the downloaded
 * report through the static MyHandler.
 */
package com.dalvofen.controller.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.ProgressAdapter;
import com.dalvofen.controller.adapter.UploadProjectAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.GroupList;
import com.dalvofen.controller.bean.PlayListElement;
import com.dalvofen.controller.bean.ProgressBean;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.thread.PlayIOThread;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.xml.PullBuildXMLService;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentUploadProject extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "FragmentUploadProject";
	/**
	 * Message codes handled by MyHandler; the values only need to be distinct from one another.
	 */
	public static final int CHOSEPROJECT = 1;
	public static final int TEST_FINISH = 3;
	/** 显示正在上传的文件 */
	private static final int PROCESSING = 2;
	/** 显示完成列表 */
	public static final int PROJECT_PLAYLIST = 4;

	public static final int FINISH_UPLOAD = 5;
	private Button bt_back, bt_uploadproject, bt_test;
	private GridView gridView;
	private List<ConnectionInfo> connectList;
	private UploadProjectAdapter uploadProjectAdapter;
	private List<ProgressBean> proList;
	/**
	 * Remote FTP directory that MyThread changes into before each project file upload; the test
	 * and publish paths use /version, /config and /manager_xmls instead.
	 */
	public final static String TARGET_DIRECTORY = File.separator + "rec_bmp";

	/**
	 * Login name paired with PASSWORD; the FTP logins below pass the same literal strings rather
	 * than these constants.
	 */
	public final static String USERNAME = "ftpuser";
	public final static String PASSWORD = "FTP_PASSWORD_PLACEHOLDER";
	/** 进度的总值 */
	private int totalSize = 0;

	/**
	 * Replaced by each MyThread run and disconnected by SendOderRunnable when the socket is gone;
	 * the upload listener and publishGroup hold their own references.
	 */
	private FTPClient ftpClient;
	/** 当前线程开关 */
	private boolean isRun = true;

	/** 正在上传 的对话框和显示 */
	private ProgressDialog progressDialog = null;
	private ProgressAdapter progressAdapter;
	private Dialog dialog;

	/** 线程池 */
	private ExecutorService threadPool;
	/** 判断文件传送是否完成 */
	private boolean isFinish = true;
	/**
	 * Cleared by MyThread and set by SendOderRunnable to the device's IO thread; the test and
	 * publish paths use local copies instead.
	 */
	private PlayIOThread playIOThread;
	private int location = -1;
	private MyThread myThread;
	private SendOderRunnable sendOderRunnable = null;
	/**
	 * Reset to -1 by the upload click and pre-incremented by sendOrder. It is advanced from the UI
	 * thread and from pool threads, but only one at a time, because each device's chain ends
	 * before the next sendOrder call.
	 */
	private int sendPosition = -1;// 传送的wifi索引
	private int filePosition = -1;// 文件下发送的列表索引
	/**
	 * Static so worker threads can post to it; each onCreate replaces it, so messages reach the
	 * handler of the most recently created fragment.
	 */
	public static MyHandler handler;
	private GroupList groupList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created on the main thread, so this Handler binds to the main Looper and handleMessage
		// can touch views.
		handler = new MyHandler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_uploadproject, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// A cached pool runs each file upload and each end-of-device step; the chain keeps only
		// one of them active per upload run.
		threadPool = Executors.newCachedThreadPool();
		proList = new ArrayList<ProgressBean>();
		bt_back = (Button) view.findViewById(R.id.bt_back);
		gridView = (GridView) view.findViewById(R.id.gv_screen);
		// The grid shows the same conCheckedList that the upload and test buttons read.
		uploadProjectAdapter = new UploadProjectAdapter(getActivity(),
				LocalProjectFragment.conCheckedList);
		gridView.setAdapter(uploadProjectAdapter);
		Logger.d(TAG, gridView.getHeight() + "");
		bt_uploadproject = (Button) view.findViewById(R.id.bt_upload);
		bt_uploadproject.setOnClickListener(this);

		bt_back.setOnClickListener(this);
		bt_test = (Button) view.findViewById(R.id.bt_test);
		bt_test.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 上传
		case R.id.bt_upload:
			// Rebuilt on each click; MyThread later finds each device's bean in it by IP.
			proList.clear();
			for (ConnectionInfo conif : LocalProjectFragment.conCheckedList) {
				List<Project> listpro = conif.getProjects();
				if (listpro != null && listpro.size() > 0) {
					// 进度条
					ProgressBean pb = new ProgressBean();
					pb.setConinfo(conif);
					// Reset per device to the byte sum of the regular files in each project
					// source's folder, the same files sendOrder queues. Example: two projects in
					// one folder holding files of 100 and 200 bytes count the folder twice, giving
					// 600, and sendOrder queues both files twice as well.
					totalSize = 0;
					for (Project pro : listpro) {
						// Keeps the path up to and including the last separator, which is the
						// folder holding the project source.
						String path = pro.getProsrc().substring(0,
								pro.getProsrc().lastIndexOf(File.separator) + 1);
						File send_file = new File(path);
						if (send_file.exists() && send_file.isDirectory()) {
							File[] files = send_file.listFiles();
							for (int i = 0; i < files.length; i++) {
								if (files[i].isFile()) {
									totalSize = (int) (totalSize + files[i]
											.length());
								}
							}

						}
					}
					Log.d("as", "TOTAL SIZE :" + totalSize);
					pb.setTotalSize(totalSize);
					pb.setCurrentSize(0);
					proList.add(pb);
				} else {
					// Any checked device without projects stops the whole upload before the dialog
					// opens; beans already added stay in proList until the next click.
					Toast.makeText(getActivity(),
							getResources().getString(R.string.tochoseproject),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// 打开对话框
			AlertDialog.Builder bl = new AlertDialog.Builder(getActivity());
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_progress, null);
			ListView lv_projress = (ListView) view
					.findViewById(R.id.lv_progress);
			progressAdapter = new ProgressAdapter(getActivity(), proList);
			lv_projress.setAdapter(progressAdapter);
			bl.setView(view);
			// 取消
			bl.setNegativeButton(R.string.upload_cancle,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing isRun makes the running transfer's listener disconnect, and
							// the catch in sendProject then ends the file chain.
							isRun = false;
							dialog.dismiss();

						}
					});
			// 确定
			bl.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = bl.create();
			// Not cancelable, so the dialog closes only through its two buttons or FINISH_UPLOAD.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// sendOrder pre-increments sendPosition, so -1 makes it start at the first checked
			// device; isRun must be set true again after an earlier cancel.
			sendPosition = -1;
			isRun = true;
			sendOrder(LocalProjectFragment.conCheckedList);
			break;
		// 响应test按钮,for test
		case R.id.bt_test:
			// Needs at least one checked device: get(0) runs on the UI thread before the worker
			// starts, and only the first device is tested.
			final String ip = LocalProjectFragment.conCheckedList.get(0).getIp();
			new Thread() {

				@Override
				public void run() {
					FTPClient ftpClient = null;
					try {
						Socket socket = PlaySocketService.getSocketMap()
								.get(ip);
						// Without a connected socket for this IP the test does nothing, and
						// TEST_FINISH is never posted.
						if (socket != null && socket.isConnected()) {
							PlayIOThread playIOThread = PlaySocketService
									.getIOThread(socket);
							// 1.发送测试命令
							boolean result = PlayOptionsService
									.getSendTestOrder(playIOThread, (byte) 0x21);
							Logger.d(TAG, "result=" + result);
							InputStream is = null;
							FileOutputStream fos = null;
							// Files are pushed only when the 0x21 order succeeds; the version test
							// and report download below run either way.
							if (result) {
								// 2.创建目录
								String path = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ File.separator
										+ "XCloudTemp"
										+ File.separator
										+ "test"
										+ File.separator;
								File dir = new File(path);
								if (!dir.exists()) {
									// mkdir creates only the last level. If XCloudTemp is missing,
									// the copy below throws and the whole test ends in the outer
									// catch.
									dir.mkdir();
								}
								// Bundled raw resources are copied out once and reused on later
								// tests; the finally closes whichever stream an exception left
								// open.
								try {
								// 判断zip文件是否存在
								if (!new File(path + "led_net.zip").exists()) {
									// 2.1从raw中拷贝文件到上述路径下
									is = getResources().openRawResource(
											R.raw.led_net);
									fos = new FileOutputStream(path
											+ "led_net.zip");
									int count = 0;
									byte[] buffer = new byte[8 * 1024];
									while ((count = is.read(buffer)) > 0) {
										fos.write(buffer, 0, count);
									}
									fos.flush();
									fos.close();
									is.close();

								}
								if (!new File(path + "test.xml").exists()) {
									is = getResources().openRawResource(
											R.raw.test);
									fos = new FileOutputStream(path
											+ "test.xml");
									int count = 0;
									byte[] buffer = new byte[8 * 1024];
									while ((count = is.read(buffer)) > 0) {
										fos.write(buffer, 0, count);
									}
									fos.flush();
									fos.close();
									is.close();
								}
								} finally {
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
								File file_led = new File(path + "led_net.zip");
								File file_xml = new File(path + "test.xml");
								// 上传文件到下位机
								ftpClient = new FTPClient();
								ftpClient.connect(ip);
								ftpClient.login("ftpuser", "FTP_PASSWORD_PLACEHOLDER");
								if (file_xml.exists() && file_xml.isFile()) {
									// test.xml lands in the login's starting directory, because
									// the change to /version happens only afterwards.
									ftpClient.upload(file_xml);
								}
								ftpClient.changeDirectory(File.separator
										+ "version");
								if (file_led.exists() && file_led.isFile()) {
									ftpClient.upload(file_led);

								}

							}
							// 3.版本测试
							boolean result_finish = PlayOptionsService
									.getSendTestOrder(playIOThread, (byte) 0x22);
							Logger.d(TAG, "result_finish=" + result_finish);
							// Gives the device half a second after the 0x22 order before its
							// report is fetched.
							Thread.sleep(500);
							// 4.拷贝config\test.txt下来
							File file_test = new File(MyApplication.GROUP_PATH+"test"+File.separator+"test.txt");
							// The client is still null here when 0x21 failed, so a fresh login is
							// made just for the download.
							if (ftpClient == null) {
								ftpClient = new FTPClient();
								ftpClient.connect(ip);
								ftpClient.login("ftpuser", "FTP_PASSWORD_PLACEHOLDER");
							}
							ftpClient.changeDirectory(File.separator+"config");
							FTPFile[] ftpFiles=ftpClient.list();
							for(int i=0;i<ftpFiles.length;i++)
							{
								// The download happens only if the listing contains test.txt.
								// TEST_FINISH is posted even when it doesn't, and the handler then
								// reads any earlier local copy or logs the failure.
								if(ftpFiles[i].getName().equals("test.txt"))
								{
									ftpClient.download("test.txt", file_test);
								}
							}
							
							handler.obtainMessage(TEST_FINISH).sendToTarget();
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs after success or any exception, so a connection opened in either
						// branch is closed here.
						if (ftpClient != null && ftpClient.isConnected()) {
							try {
								ftpClient.disconnect(true);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}
				
				}

			}.start();
			break;
		// 跳转到准备上传的工程文件选择
		case R.id.bt_back:
			// Returns to project selection by replacing this fragment; commitAllowingStateLoss
			// lets it run even after the activity saved its state.
			LocalProjectFragment proFrag = new LocalProjectFragment(
					getActivity());
			getActivity().getFragmentManager().beginTransaction()
					.replace(R.id.linearLayout_uploadTo_led, proFrag)
					.commitAllowingStateLoss();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Advances to the next checked connection. sendPosition must be -1 before the first call, so
	 * the pre-increment starts at index 0. Devices are handled one after another: the next call
	 * comes from SendOderRunnable, unless the 0x04 order fails. Once all are done,
	 * FINISH_UPLOAD closes the progress dialog.
	 */
	private void sendOrder(List<ConnectionInfo> connectionInfos) {
		Log.d("as", "wifilist size : " + connectionInfos.size());
		sendPosition++;
		if (sendPosition < connectionInfos.size()) {
			// 每台设备从第一个文件开始传送
			filePosition = -1;
			// 1.获取ip
			String ip = connectionInfos.get(sendPosition).getIp();
			// 2.获取projects
			List<Project> projects = connectionInfos.get(sendPosition)
					.getProjects();
			// A device with null projects is skipped by recursing to the next index.
			if (projects == null) {
				sendOrder(connectionInfos);
				return;
			}
			List<String> fileList = new ArrayList<String>();

			for (int i = 0; i < projects.size(); i++) {
				Project pb = projects.get(i);
				String path = pb.getProsrc().substring(0,
						pb.getProsrc().lastIndexOf(File.separator) + 1);
				File file = new File(path);
				File[] projectFiles = file.listFiles();

				// 3.准备好文件传送列表
				// Every regular file of the project folder is queued for upload.
				for (File projectFile : projectFiles) {
					if (projectFile.isFile()) {
						Log.d("as", "File Path : " + projectFile.getPath());
						fileList.add(projectFile.getPath());
					}
				}
			}
			// 3.发送文件
			sendFile(ip, projects, fileList);
		} else {
			// Posted through the handler so the dialog is dismissed on the main thread, whichever
			// thread made the last call.
			handler.obtainMessage(FINISH_UPLOAD).sendToTarget();
		}
	}

	private void sendFile(String ip, List<Project> projects,
			List<String> fileList) {
		// filePosition is -1 from sendOrder, so the first call uploads index 0, and each later
		// call moves one file on. Example: with 3 files, calls 1 to 3 start MyThread for indexes 0
		// to 2, and the fourth call publishes.
		filePosition++;
		Log.d("as", "FILE SIZE : " + filePosition);
		// Past the last file, the playlist is published on the current thread, which after an
		// upload is the pool thread running the finished transfer's callback.
		if (filePosition >= fileList.size()) {
			// 5.分组项目发布
			useMethod(projects, ip);
			// The completion order runs on the pool after useMethod returns, and it is what calls
			// sendOrder for the next device.
			sendOderRunnable = new SendOderRunnable(ip, projects);
			threadPool.execute(sendOderRunnable);
		} else {
			// 4.sendProject
			myThread = new MyThread(ip, projects, fileList);
			threadPool.execute(myThread);
		}
	}

	/** 发送项目文件 */
	private void sendProject(final String ip, final List<Project> projectList,
			final ProgressBean pb, final FTPClient ftpClient,
			final List<String> fileList) {
		// Reads the shared filePosition at call time; the chain allows only one upload at a time,
		// so it still points at this file.
		final String path = fileList.get(filePosition);
		try {
			Logger.d("as", "SEND PROJECT : " + path);
			File send_file = new File(path);
			// upload blocks until the transfer ends and calls the listener on this thread.
			ftpClient.upload(send_file, new FTPDataTransferListener() {

				@Override
				public void transferred(int length) {

					if (!isRun) {
						try {
							ftpClient.disconnect(true);
						} catch (Exception e) {

							e.printStackTrace();
						}
					} else {
						// Progress accumulates over all files of the device, so the bean reaches
						// its totalSize after the last file; PROCESSING only refreshes the list.
						pb.setCurrentSize(pb.getCurrentSize() + length);
						Logger.d("as", "发消息，修改进度" + pb.getCurrentSize());
						handler.obtainMessage(PROCESSING).sendToTarget();
					}

				}

				@Override
				public void started() {

				}

				@Override
				public void failed() {
					// After a failure, upload throws and the catch below starts the next file
					// unless the upload was cancelled.
					totalSize = 0;
					try {
						ftpClient.disconnect(true);
					} catch (Exception e) {
						Logger.d(TAG, "transferred exception : " + e.toString());
					}

				}

				@Override
				public void completed() {
					// Queues the next file before closing this one; the captured ftpClient
					// parameter still refers to this transfer's connection even after the next
					// MyThread replaces the field.
					sendFile(ip, projectList, fileList);
					try {
						ftpClient.disconnect(true);
					} catch (Exception e) {

						e.printStackTrace();
					}

				}

				@Override
				public void aborted() {
					// totalSize is only read again after the next upload click recomputes it, so
					// resetting it here does not affect the running beans.
					totalSize = 0;
					try {
						ftpClient.abortCurrentDataTransfer(true);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			// A failed or broken upload skips this file and moves to the next one, but after a
			// cancel the chain ends here.
			if (isRun) {
				sendFile(ip, projectList, fileList);
			}
		}
	}

	/**
	 * Synchronized on the fragment so playlist.xml is written and pushed by one caller at a time.
	 * Saving comes first because publishGroup uploads the file that saveGroup writes.
	 */
	private synchronized void useMethod(List<Project> projeList, String ip) {
		saveGroup(projeList);
		publishGroup(ip);
	}

	/** 文件传送成功后去完成分组播放列表的发送 */
	private void publishGroup(String ip) {
		Logger.d(TAG, "分组项目发布线程running");
		// Opens its own connection, separate from the shared field, into /manager_xmls.
		FTPClient ftpClient = new FTPClient();;
		try {
			ftpClient.connect(ip);
			Logger.d(TAG, "connect ");
			ftpClient.login("ftpuser", "FTP_PASSWORD_PLACEHOLDER");
			String path = File.separator+"manager_xmls";
			ftpClient.changeDirectory(path);
			// 上传分组文件playlist.xml
			path = MyApplication.GROUP_PATH + "playlist.xml";
			Logger.d(TAG, "path = " + path);
			File file = new File(path);
			// A missing playlist.xml is not uploaded, but the 0x04 order is still sent.
			if (file.exists() && file.isFile()) {
				ftpClient.upload(file);
			}
			// 1.发送命令0x04，分组播放列表准备好了
			Socket socket = PlaySocketService.getSocketMap().get(ip);
			if (socket != null && socket.isConnected()) {
				PlayIOThread playIOThread = PlaySocketService
						.getIOThread(socket);
				// 1.发送命令
				boolean result = PlayOptionsService.getGroupPublishOver(
						playIOThread, (byte) 0x04);
				// On a rejected order the socket is closed and the method returns early. Errors
				// here are only logged, so sendFile goes on to SendOderRunnable in every case.
				if (!result) {
					// 1.1发送失败
					socket.close();
					if(ftpClient.isConnected())
					{
						ftpClient.disconnect(true);
					}
					Logger.d(TAG, "群组播放完成命令发送失败");
					return;
				} else {
					// 1.2 发送成功,不要显示信息框
					Logger.d(TAG, "群组播放完成命令发送成功");
				}
			} else {
				if (ftpClient.isConnected()) {
					ftpClient.disconnect(true);
				}
				Logger.d(TAG, "sokect is closed");
			}
			if(ftpClient.isConnected())
			{
				ftpClient.disconnect(true);
			}

		} catch (Exception e) {
			if (ftpClient != null && ftpClient.isConnected()) {
				try {
					ftpClient.disconnect(true);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			Logger.d(TAG, "publishGroup exception 2222: " + e.toString());
		}
	}

	/**
	 * Writes GROUP_PATH/playlist.xml with one entry per project: its position and its source file
	 * name, under the list name "playlist". Projects are cloned before they are read. Example:
	 * sources /x/a/show1.xml and /x/b/show2.xml become entries 0 → show1.xml and 1 → show2.xml. A
	 * null list throws in the second loop, and the exception is only logged.
	 */
	public void saveGroup(List<Project> list) {
		try {
			String groupName = "playlist";
			if (list != null && list.size() > 0) {
				List<String> nameList = new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					Project project = (Project) list.get(i).clone();
					if (project.getGroupName() != null) {
						nameList.clear();
						nameList.add(project.getGroupName());
					} else {
						Logger.d(TAG, "没有分组项目名字");
					}
				}

			}
			groupList = new GroupList();
			groupList.setPalyListName(groupName);
			List<PlayListElement> elementList = new ArrayList<PlayListElement>();

			for (int i = 0; i < list.size(); i++) {
				PlayListElement playListElement = new PlayListElement();
				Project project = (Project) list.get(i).clone();
				playListElement.setPlayListIndex(i + "");
				String src = project.getProsrc();
				String srcString = src.substring(
						src.lastIndexOf(File.separator) + 1, src.length());
				playListElement.setFilePath(srcString);
				elementList.add(playListElement);
			}
			groupList.setElementList(elementList);
			String path = MyApplication.GROUP_PATH + "playlist.xml";
			try {
				File xmlFile = new File(path);
				if (!xmlFile.exists()) {
					xmlFile.createNewFile();
				}
				OutputStream outputStream = new FileOutputStream(xmlFile);
				PullBuildXMLService xmlService = new PullBuildXMLService();
				xmlService.buildGroupXML(groupList, outputStream);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 执行上传发送
	public class MyThread extends Thread {
		private List<Project> projeList;
		private ProgressBean pb;
		private String ip;
		private List<String> fileList;

		/**
		 * proList is refilled on every upload click, so the last bean whose ip matches wins. pb stays
		 * null when none matches.
		 */
		public MyThread(String ip, List<Project> projeList,
				List<String> fileList) {
			this.fileList = fileList;
			this.ip = ip;
			this.projeList = projeList;
			for (ProgressBean pb : proList) {
				if (pb.getConinfo().getIp().equals(ip)) {
					this.pb = pb;
				}
			}
		}

		@Override
		public void run() {
			try {
				// isFinish stays false while a device's files are in flight; SendOderRunnable sets
				// it true again.
				isFinish = false;
				playIOThread = null;
				// Each file gets a fresh connection stored in the shared field, so
				// SendOderRunnable can still reach the last one.
				ftpClient = new FTPClient();
				ftpClient.connect(ip);
				ftpClient.login("ftpuser", "FTP_PASSWORD_PLACEHOLDER");
				ftpClient.changeDirectory(TARGET_DIRECTORY);
				sendProject(ip, projeList, pb, ftpClient, fileList);
			} catch (Exception e) {
				// A connect, login or directory failure ends here without calling sendFile, so no
				// later file or device starts, and the dialog stays open until the user closes it.
				e.printStackTrace();
				try {
					if (ftpClient.isConnected()) {
						ftpClient.disconnect(true);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		}

	}

	/**
	 * Sends 0x04 to mark the image upload as finished. It starts the next device through
	 * sendOrder unless the order fails.
	 */
	private class SendOderRunnable implements Runnable {

		String ip = null;
		List<Project> projectList = null;

		public SendOderRunnable(String ip, List<Project> projeList) {
			this.ip = ip;
			projectList = projeList;
		}

		@Override
		public void run() {
			// 2.发送命令0x004
			try {
				Socket socket = PlaySocketService.getSocketMap().get(ip);
				if (socket != null && socket.isConnected()) {
					playIOThread = PlaySocketService.getIOThread(socket);
					// 1.发送命令
					boolean result = PlayOptionsService.getImagePublishOver(
							playIOThread, (byte) 0x04);
					// Only a rejected order halts the chain; a missing socket or any exception
					// still moves on to the next device.
					if (!result) {
						// 1.1发送失败
						socket.close();
						isFinish = true;
						Logger.d("as", "项目发布完成命令发送失败");
					} else {
						// 1.2 发送成功
						isFinish = true;
						Logger.d("as", "项目发布完成命令发送成功");
						sendOrder(LocalProjectFragment.conCheckedList);
					}
				} else {
					isFinish = true;
					if (ftpClient != null && ftpClient.isConnected()) {
						ftpClient.disconnect(true);
					}
					Logger.d(TAG, "sokect is closed");
					sendOrder(LocalProjectFragment.conCheckedList);
				}
			} catch (Exception e) {
				isFinish = true;
				sendOrder(LocalProjectFragment.conCheckedList);
			}

		}

	}

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only the two navigation cases use msg.obj; the messages this class posts carry no
			// object, so conifo is null for them.
			ConnectionInfo conifo = (ConnectionInfo) msg.obj;
			switch (msg.what) {
			// 跳转到选择节目源
			case CHOSEPROJECT:
				ChoseProjectFragment fragmentProject = new ChoseProjectFragment(
						conifo);
				Logger.e("TAG", conifo.getControllerName());
				getActivity()
						.getFragmentManager()
						.beginTransaction()
						.replace(R.id.linearLayout_uploadTo_led, fragmentProject)
						.commitAllowingStateLoss();
				break;
			case PROCESSING:
				progressAdapter.notifyDataSetChanged();
				break;
				// 跳转到查看测试结果
			case TEST_FINISH:
				try {
					StringBuffer sb = new StringBuffer();
					// java.io.File drops the trailing separator, so this names the same test.txt
					// that the test thread downloaded.
					File file = new File(MyApplication.GROUP_PATH
							+ "test"+ File.separator +"test.txt"+File.separator);
					BufferedReader br = new BufferedReader(new FileReader(file));
					String line = "";
					while ((line=br.readLine())!=null)
					{
						sb.append(line + "\n");
					}
					br.close();
					String data = sb.toString();
				
					// The report replaces this fragment on the back stack, so Back returns to the
					// upload screen; a plain commit throws if the state is already saved, and that
					// exception is caught below.
					Fragment fragmentTextShow=new FragmentTextShow(data);
					//添加到回退栈
					getActivity().getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led,fragmentTextShow).addToBackStack(null).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				// 跳转到查看播放列表
			case PROJECT_PLAYLIST:
				Logger.e("TAG", conifo.getControllerName());
				Fragment fragment = new Fragmen_project_playlist(conifo);
				getActivity().getFragmentManager().beginTransaction()
						.replace(R.id.linearLayout_uploadTo_led, fragment)
						.commitAllowingStateLoss();
				break;
			case FINISH_UPLOAD:
				// Reached after the last device; dialog is null only if no upload click has opened
				// it yet.
				if (dialog != null) {
					dialog.dismiss();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
