/*
 * Lets the user browse the project XML files stored on one controller over FTP, then download a
 * project's video, delete projects, or publish a chosen set as a playlist. On start, a worker
 * thread empties the local playlist folder, fetches the project XML files from the controller's
 * rec_bmp folder and posts DOWNLOADXML to the shared handler, which parses them into playxmlbeans
 * and fills the list. The selection arrives as an UPLOADPLAYLIST message carrying row indices,
 * which become pList, and the download and delete buttons read pList. Worker threads report back
 * only through dHandle messages, so view changes happen on the thread that created the handler.
 */
package com.dalvofen.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvofen.controller.adapter.DownloadProgressAdapter;
import com.dalvofen.controller.adapter.PlayListAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.DownloadProgressBean;
import com.dalvofen.controller.bean.GroupList;
import com.dalvofen.controller.bean.PlayListElement;
import com.dalvofen.controller.bean.Playxmlbean;
import com.dalvofen.controller.fragment.FragmentUploadProject;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.xml.DomXML;
import com.dalvofen.controller.xml.PullBuildXMLService;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The system builds the activity through the no-argument constructor, which leaves conifo null, so
 * onCreate looks it up from the "ip" intent extra; the one-argument constructor sets it directly.
 */
@SuppressLint("Instantiatable")
public class Activityplaylist extends Activity implements View.OnClickListener {

	/**
	 * Controller whose IP is used for every FTP connection and the socket lookup, and whose name
	 * fills the header; it must be set before onCreateView runs.
	 */
	private ConnectionInfo conifo = null;

	public Activityplaylist(ConnectionInfo conIfo) {
		super();
		this.conifo = conIfo;
	}

	public Activityplaylist() {
	}

	/**
	 * Message codes handled by downloadHandle; UPLOADPLAYLIST is public so code outside this class
	 * can post a selection.
	 */
	public static final int UPLOADPLAYLIST = 0X2;

	private static final int DELETESUCESS = 0X5;

	private static final int PLAYVEDIOSUCESS = 0X6;

	private static final int DOWNLOADXML = 0X1;

	private static final int DOWNLOADMP5 = 0X4;

	private static final int START = 0X7;

	private static final int PROGRESS = 0X8;

	/**
	 * Created only when START is handled; started() posts START before transferred() posts any
	 * PROGRESS, and both go through the same handler queue, so START is handled first.
	 */
	private PlayListAdapter listAdapter = null;

	private DownloadProgressAdapter downloadAdapter = null;

	/**
	 * Parsed projects in the order the local folder listed them; indices in pList point into this
	 * list.
	 */
	private List<Playxmlbean> playxmlbeans = null;

	private List<Playxmlbean> playlist = null;

	private Playxmlbean pb = null;

	private Playxmlbean pb2 = null;

	private downloadthread Dthread;

	/**
	 * Single progress entry shared by the download thread, which updates its sizes, and the
	 * progress dialog, which reads it through dplist.
	 */
	private DownloadProgressBean db;

	private List<DownloadProgressBean> dplist;

	/**
	 * Indices of the selected rows, replaced by each UPLOADPLAYLIST message; while it is empty,
	 * download shows the choose-a-project toast and delete removes nothing.
	 */
	private List<Integer> pList = null;

	private GroupList groupList;

	/**
	 * Parallel lists filled by savexmllist: entry i of each comes from the same selected project.
	 */
	private List<String> deletexmllist;
	private List<String> deletemp4list;

	/**
	 * Parallel to mp4nameList and xmlfileList, all filled by saveVediolist; the download thread
	 * reads entry j of each together.
	 */
	private List<String> vediostrList;

	private List<String> mp4nameList;

	private List<String> xmlfileList;

	private Button bt_downloadvedio, bt_playlistvedio, bt_deletevedio,
			bt_refresh, bt_back;

	private ProgressDialog progressDialog = null;
	private ProgressDialog downloadprogress = null;

	private ProgressBar mPbLoad = null;

	public static downloadHandle dHandle;

	private ListView lv_playlist;

	private TextView tv_playlist;

	private TextView tv_title;

	/**
	 * Cleared by the progress dialog's cancel button and set back to true before each new
	 * download; the transfer listener checks it on each chunk.
	 */
	private boolean isRun = true;

	/**
	 * True while a publish thread runs; publishGroup resets it on every exit path, which lets the
	 * play button start another publish.
	 */
	private boolean isFinish = false;

	/** Downloads the project XML files from the controller into the local playlist folder. */
	public class downloadthread extends Thread {
		private String ip;

		public downloadthread(String ip) {
			this.ip = ip;
		}

		/**
		 * Runs clearxml first, so only files from this listing get parsed. Any FTP failure is
		 * swallowed and DOWNLOADXML is still posted, so the handler shows whatever reached the
		 * folder, possibly nothing, and still dismisses the waiting dialog.
		 */
		public void run() {
			clearxml();
			FTPClient ftpClient = new FTPClient();
			try {
				ftpClient.connect(ip);
				ftpClient.login("ftpuser", "ftpuser");
				ftpClient.changeDirectory(File.separator + "rec_bmp");
				FTPFile[] ftpFiles = ftpClient.list();
				File createfile = new File(MyApplication.PLAYLIST_PATH);
				if (!createfile.exists()) {
					createfile.mkdirs();
				}

				if (ftpFiles != null) {
					for (int i = 0; i < ftpFiles.length; i++) {
						String xmlname = ftpFiles[i].getName();
						// Names are split on a literal dot. A name with no dot, such as a
						// subfolder, is skipped. A name like "a.b.xml" yields "b"
						// as its second part, so it is skipped.
						String[] strsplit = xmlname.split("[.]");
						if (strsplit.length < 2) {
							continue;
						}
						String mp5name = strsplit[0];
						String xmlorirnot = strsplit[1];
						Logger.e("文件数量" + i);
						// Only names whose second dot-part is exactly "xml" are fetched:
						// "show.xml" is downloaded, while "show.mp4" and "playlist.xml" are not.
						if (xmlorirnot.equals("xml")) {
							if (!mp5name.equals("playlist")) {
								Logger.e(xmlname);
								File downloadxmlFile = new File(
										MyApplication.PLAYLIST_PATH + xmlname);
								// A listed name that resolves outside the playlist folder, for
								// example one containing "../", is skipped instead of being
								// written elsewhere.
								if (isWithin(new File(MyApplication.PLAYLIST_PATH),
										downloadxmlFile)) {
									ftpClient.download(xmlname, downloadxmlFile);
								}
							}

						} else {
							Logger.e("dont need download");
						}

					}

				}

			} catch (Exception e2) {

			} finally {
				try {
					if (ftpClient.isConnected()) {
						ftpClient.disconnect(true);
					}
				} catch (Exception e) {
				}
			}
			// Posted after the finally block, so the list is built even when the connection
			// failed.
			dHandle.obtainMessage(DOWNLOADXML).sendToTarget();
			super.run();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed when the system created the activity, because the constructor argument was never
		// supplied then.
		if (conifo == null) {
			conifo = PlayOptionsService.queryConnectionInfoByIp(MyApplication.connectionInfoVector, getIntent().getStringExtra("ip"));
		}
		// Back shows the upload page over the list in linearLayout_uploadTo_led, as the main window does.
		FrameLayout frame = new FrameLayout(this);
		frame.setId(R.id.linearLayout_uploadTo_led);
		frame.addView(onCreateView(getLayoutInflater(), null, savedInstanceState));
		setContentView(frame);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			// Replaces the list inside the frame with the upload page; commitAllowingStateLoss
			// lets the commit run even after the activity state was saved.
			FragmentUploadProject fragment = new FragmentUploadProject();
			getFragmentManager().beginTransaction()
					.replace(R.id.linearLayout_uploadTo_led, fragment).commitAllowingStateLoss();
			break;
		case R.id.btn_refreshplaylist:
			// recreate reruns onCreate, which clears the local folder and fetches the listing
			// again.
			recreate();
			break;
		case R.id.btn_downloadvedio:

			// Rebuilds the three name lists from pList; the checks below allow exactly one
			// selected project.
			saveVediolist();
			if (vediostrList.size() > 1) {
				Toast.makeText(Activityplaylist.this, "只能选择单个项目下载", Toast.LENGTH_LONG)
						.show();

			} else if (vediostrList.size() < 1) {
				Toast.makeText(Activityplaylist.this, "请选择项目", Toast.LENGTH_LONG)
						.show();
			} else {
				isRun = true;
				new Thread() {
					public void run() {
						FTPClient ftpClient = new FTPClient();
						try {
							ftpClient.connect(conifo.getIp());
							ftpClient.login("ftpuser", "ftpuser");
							ftpClient.setCharset("UTF-8");
							ftpClient.changeDirectory(File.separator
									+ "rec_bmp");
							FTPFile[] ftpFiles = ftpClient.list();
							if (ftpFiles != null) {
								String vedioname = null;
								File downloadmp4File = null;
								// Given the size check, the loop runs once, and after it vedioname
								// and downloadmp4File still point at that project for the video
								// download below.
								for (int j = 0; j < vediostrList.size(); j++) {
									Log.d("as", "" + vediostrList.size());
									vedioname = vediostrList.get(j);
									// The folder name is the part before the first dot: "show.mp4"
									// gives XCOLUND_DATA/show, which then holds show.mp4 and the
									// project's XML.
									String str = vedioname.split("[.]")[0];
									File createFile = new File(
											MyApplication.XCOLUND_DATA
													+ File.separator + str);
									// The IOException goes to the silent catch, so a name
									// resolving outside XCOLUND_DATA ends the thread without any
									// message.
									if (!isWithin(new File(
											MyApplication.XCOLUND_DATA),
											createFile)) {
										throw new IOException(
												"Invalid file name: " + vedioname);
									}
									String mp4name = mp4nameList.get(j);
									String xmlname = xmlfileList.get(j);
									downloadmp4File = new File(
											MyApplication.XCOLUND_DATA
													+ File.separator + str
													+ File.separator + vedioname);

									File downloadxmlFile = new File(
											MyApplication.XCOLUND_DATA
													+ File.separator + str
													+ File.separator + xmlname);
									if (!isWithin(createFile, downloadmp4File)
											|| !isWithin(createFile,
													downloadxmlFile)) {
										throw new IOException(
												"Invalid file name: " + vedioname);
									}
									if (!createFile.exists()) {
										createFile.mkdirs();
									}
									ftpClient.download(xmlname, downloadxmlFile);

									// The remote size becomes the progress total; the current size
									// starts at 0 and grows with each chunk reported to
									// transferred.
									long vediosize = ftpClient
											.fileSize(vedioname);
									Log.d("as", mp4name + " : " + vediosize);
									db.setTotalsize(vediosize);
									db.setCurrentsize(0);
									db.setProjectnname(mp4name);
									// dplist holds the same db object the listener updates, so the
									// dialog reads live values.
									dplist.add(db);

								}

								// The listener reaches the UI only by posting to dHandle.
								ftpClient.download(vedioname, downloadmp4File,
										new FTPDataTransferListener() {
											@Override
											public void transferred(int arg0) {
												Log.d("bs", "" + arg0);
												// After cancel, the next chunk asks ftp4j to abort,
												// and the size of that chunk is still added.
												if (!isRun) {
													try {
														ftpClient.abortCurrentDataTransfer(false);
													} catch (Exception e) {
													}
												}
												// arg0 is the byte count of this chunk; for example
												// 1000 bytes arriving after 3000 move the current
												// size from 3000 to 4000.
												db.setCurrentsize(db
														.getCurrentsize()
														+ arg0);
												dHandle.obtainMessage(PROGRESS)
														.sendToTarget();
											}

											@Override
											public void started() {
												dHandle.obtainMessage(START)
														.sendToTarget();
											}

											@Override
											public void failed() {
												Log.d("as", "failed");
												try {
													ftpClient.disconnect(true);
												} catch (Exception e) {

												}

											}

											@Override
											public void completed() {

											}

											@Override
											public void aborted() {
												Log.d("as", "aborte");

											}
										});

							}

						} catch (Exception e2) {

						} finally {
							try {
								if (ftpClient.isConnected()) {
									ftpClient.disconnect(true);
								}
							} catch (Exception e) {
							}
						}

						super.run();
					};
				}.start();

			}

			break;
		case R.id.btn_deletevedio:
			savexmllist();
			new Thread() {
				public void run() {
					FTPClient ftpClient = new FTPClient();
					try {
						ftpClient.connect(conifo.getIp());
						ftpClient.login("ftpuser", "ftpuser");
						ftpClient.changeDirectory(File.separator + "rec_bmp");
						// Videos are deleted first, then their XML files, each by its absolute
						// path under rec_bmp.
						for (int i = 0; i < deletemp4list.size(); i++) {
							String mp4name = deletemp4list.get(i);
							ftpClient.deleteFile(File.separator + "rec_bmp"
									+ File.separator + mp4name);

						}
						for (int j = 0; j < deletexmllist.size(); j++) {
							String xmlname = deletexmllist.get(j);
							ftpClient.deleteFile(File.separator + "rec_bmp"
									+ File.separator + xmlname);
						}
						// Posted only if every delete returned normally; any FTP or I/O exception
						// skips it, so the list is not reloaded.
						dHandle.obtainMessage(DELETESUCESS).sendToTarget();

					} catch (FTPException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (FTPIllegalReplyException e) {
						e.printStackTrace();
					} finally {
						try {
							if (ftpClient.isConnected()) {
								ftpClient.disconnect(true);
							}
						} catch (Exception e) {
						}
					}
					super.run();
				};
			}.start();
			break;
		case R.id.btn_playlistvedio:
			if (isFinish) {
				Toast.makeText(Activityplaylist.this, "连接中断", Toast.LENGTH_LONG)
						.show();
			} else {
				isFinish = true;
				new Thread() {
					public void run() {
						// publishGroup uploads the playlist.xml written by saveGroup, and clearxml
						// then empties the folder, so pressing play again uploads nothing until a
						// new UPLOADPLAYLIST message rewrites the file.
						publishGroup(conifo.getIp());
						clearxml();
						super.run();
					};
				}.start();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Maps each selected index in pList to its project and stores three values at the same
	 * position: the video name, the project name shown in the progress list, and the XML filename.
	 * An index outside playxmlbeans throws.
	 */
	public void saveVediolist() {
		Playxmlbean pb = new Playxmlbean();
		vediostrList = new ArrayList<String>();
		mp4nameList = new ArrayList<String>();
		xmlfileList = new ArrayList<String>();
		for (int i = 0; i < pList.size(); i++) {
			pb = playxmlbeans.get(pList.get(i));
			vediostrList.add(pb.getVedioname());
			mp4nameList.add(pb.getProjectname());
			xmlfileList.add(pb.getFilename());

		}

	}

	/**
	 * Uses the same mapping as saveVediolist, keeping the video name and XML filename of each
	 * selected project for deletion.
	 */
	public void savexmllist() {
		Playxmlbean pb = new Playxmlbean();
		deletemp4list = new ArrayList<String>();
		deletexmllist = new ArrayList<String>();
		for (int i = 0; i < pList.size(); i++) {
			pb = playxmlbeans.get(pList.get(i));
			deletemp4list.add(pb.getVedioname());
			deletexmllist.add(pb.getFilename());

		}

	}

	/**
	 * Compares canonical paths, so "." and ".." are resolved first. The added separator stops
	 * prefix matches on siblings: with base /data/list, /data/list/a.xml passes but
	 * /data/listing/a.xml does not. A path equal to the base also passes.
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(basePath)
				|| filePath.startsWith(basePath.endsWith(File.separator)
						? basePath : basePath + File.separator);
	}

	/**
	 * Deletes each entry of the playlist folder, building each path by plain concatenation, so
	 * PLAYLIST_PATH must end in a separator. If the folder is missing it is created, so later
	 * listing and downloads find it.
	 */
	private void clearxml() {

		File clearfile = new File(MyApplication.PLAYLIST_PATH);
		String[] clearfiles;
		if (clearfile.exists()) {
			clearfiles = clearfile.list();
			for (int i = 0; i < clearfiles.length; i++) {
				File clearf = new File(MyApplication.PLAYLIST_PATH
						+ clearfiles[i]);
				clearf.delete();
			}
		} else {
			clearfile.mkdirs();
		}

	}

	/**
	 * Writes the projects as a group named "playlist" to playlist.xml, replacing any earlier
	 * content. Element indexes are list positions as strings and each file path is the project's
	 * XML filename: a.xml and b.xml become ("0", a.xml) and ("1", b.xml). Errors are only printed.
	 */
	public void saveGroup(List<Playxmlbean> list) {

		try {
			String groupName = "playlist";

			groupList = new GroupList();
			groupList.setPalyListName(groupName);

			List<PlayListElement> elementList = new ArrayList<PlayListElement>();

			for (int i = 0; i < list.size(); i++) {
				PlayListElement playListElement = new PlayListElement();
				Playxmlbean project = list.get(i);
				String srcString = project.getFilename();
				playListElement.setPlayListIndex(i + "");
				playListElement.setFilePath(srcString);
				elementList.add(playListElement);
			}

			groupList.setElementList(elementList);

			String path = MyApplication.PLAYLIST_PATH + "playlist.xml";

			try {
				File xmlFile = new File(path);
				if (!xmlFile.exists()) {
					xmlFile.createNewFile();
				}

				OutputStream outputStream = new FileOutputStream(xmlFile);
				PullBuildXMLService PullBuildXMLService = new PullBuildXMLService();
				PullBuildXMLService.buildGroupXML(groupList, outputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads playlist.xml, when present, into manager_xmls, then sends the group-publish command
	 * through the socket that PlaySocketService holds for this IP. Only a true result posts
	 * PLAYVEDIOSUCESS; a false result closes that socket, and with no connected socket nothing is
	 * sent.
	 */
	private void publishGroup(String ip) {
		Log.d("as", "ip是 ：" + ip);
		Logger.d("as", "分组项目发布线程running");
		FTPClient ftpClient = new FTPClient();
		try {
			ftpClient.connect(ip);
			Logger.d("as", "connect ");
			ftpClient.login("ftpuser", "ftpuser");
			String path = File.separator + "manager_xmls";
			ftpClient.changeDirectory(path);
			path = MyApplication.PLAYLIST_PATH + "playlist.xml";
			Logger.d("as", "path = " + path);
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				ftpClient.upload(file);
			}
			Socket socket = PlaySocketService.getSocketMap().get(ip);
			if (socket != null && socket.isConnected()) {
				boolean result = PlayOptionsService.getGroupPublishOver(
						PlaySocketService.getIOThread(socket), (byte) 4);
				if (!result) {
					socket.close();
					if (ftpClient.isConnected()) {
						ftpClient.disconnect(true);
					}
					Logger.d("as", "群组播放完成命令发送失败");
					isFinish = false;
					return;
				}

				isFinish = false;

				dHandle.obtainMessage(PLAYVEDIOSUCESS).sendToTarget();
				Logger.d("as", "群组播放完成命令发送成功");

			} else {
				if (ftpClient.isConnected()) {
					ftpClient.disconnect(true);
				}
				Logger.d("as", "sokect is closed");
				isFinish = false;
			}

			if (ftpClient.isConnected()) {
				ftpClient.disconnect(true);
			}

		} catch (Exception e) {
			try {
				if (ftpClient != null && ftpClient.isConnected()) {
					ftpClient.disconnect(true);
				}
			} catch (Exception e2) {

				e2.printStackTrace();
			}
			Logger.d("as", "publishGroup exception 2222: " + e.toString());
			isFinish = false;
		}
	}

	/**
	 * Builds the screen and the lists the handler and buttons use; dHandle is created here, on the
	 * thread running onCreate, so its messages are handled on that thread.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		clearxml();
		View view = inflater.inflate(R.layout.project_playlist, null);
		initview(view);
		tv_title.setText("播放列表选择");
		tv_playlist.setText(conifo.getControllerName());
		playxmlbeans = new ArrayList<Playxmlbean>();
		pb2 = new Playxmlbean();
		pList = new ArrayList<Integer>();
		pb = new Playxmlbean();
		dHandle = new downloadHandle();
		dplist = new ArrayList<DownloadProgressBean>();
		db = new DownloadProgressBean();
		return view;
	}

	/**
	 * Besides binding the buttons, this shows the blocking wait dialog and starts the listing
	 * thread; the DOWNLOADXML handling dismisses that dialog.
	 */
	private void initview(View view) {

		bt_downloadvedio = (Button) view.findViewById(R.id.btn_downloadvedio);
		bt_downloadvedio.setOnClickListener(this);

		bt_playlistvedio = (Button) view.findViewById(R.id.btn_playlistvedio);
		bt_playlistvedio.setOnClickListener(this);

		bt_deletevedio = (Button) view.findViewById(R.id.btn_deletevedio);
		bt_deletevedio.setOnClickListener(this);

		bt_refresh = (Button) view.findViewById(R.id.btn_refreshplaylist);
		bt_refresh.setOnClickListener(this);

		bt_back = (Button) view.findViewById(R.id.bt_back);
		bt_back.setVisibility(View.VISIBLE);
		bt_back.setOnClickListener(this);

		lv_playlist = (ListView) view.findViewById(R.id.lv_project_playlist);

		tv_playlist = (TextView) view.findViewById(R.id.tv_playlist_screenname);
		Logger.e(conifo.getIp());

		tv_title = (TextView) view.findViewById(R.id.title);
		progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...", true);
		Dthread = new downloadthread(conifo.getIp());
		Dthread.start();
	}

	public class downloadHandle extends Handler {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case PLAYVEDIOSUCESS:

				Toast.makeText(Activityplaylist.this, "播放成功", Toast.LENGTH_LONG)
						.show();

				break;
			case PROGRESS:
				downloadAdapter.notifyDataSetChanged();
				break;
			// Builds the progress dialog over dplist when the transfer starts. Both buttons clear
			// dplist, and cancel also sets isRun false so the transfer aborts at its next chunk.
			// The dialog ignores back and outside touches.
			case START:

				AlertDialog.Builder bl = new AlertDialog.Builder(
						Activityplaylist.this);
				View view = LayoutInflater.from(Activityplaylist.this).inflate(
						R.layout.dialog_progress, null);
				ListView listView = (ListView) view
						.findViewById(R.id.lv_progress);
				downloadAdapter = new DownloadProgressAdapter(dplist,
						Activityplaylist.this);
				listView.setAdapter(downloadAdapter);
				bl.setView(view);
				bl.setNegativeButton(R.string.download_cancle,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								isRun = false;
								dialog.dismiss();
								dplist.clear();
							}
						});
				bl.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								dplist.clear();
							}
						});
				Dialog dialog = bl.create();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

				break;

			// Parses each XML file in the playlist folder into a project and records its filename,
			// then fills the list, dismisses the wait dialog and empties the folder again.
			case DOWNLOADXML:
				DomXML dXml = new DomXML();
				File file = new File(MyApplication.PLAYLIST_PATH);
				String[] files = file.list();
				// Local names are split as in the remote listing, but a name without a dot
				// throws here.
				for (int i = 0; i < files.length; i++) {
					file = new File(MyApplication.PLAYLIST_PATH + files[i]);
					String xmlname = file.getName();
					String[] splitStrings = xmlname.split("[.]");
					String xmlorirnot = splitStrings[1];
					String mp5name = splitStrings[0];

					if (xmlorirnot.equals("xml") && !mp5name.equals("playlist")) {
						Logger.e("开始解析xml");
						pb = dXml.parseXmlforplaylist(file.getPath());
						pb.setFilename(xmlname);
						String resulttest = pb.getVedioname();
						Log.d("as", "vedioName" + resulttest);
						playxmlbeans.add(pb);

					}
				}

				listAdapter = new PlayListAdapter(Activityplaylist.this,
						playxmlbeans);
				lv_playlist.setAdapter(listAdapter);
				progressDialog.dismiss();
				Log.d("as", " playxmlbeans : " + playxmlbeans.size());
				clearxml();
				break;

			case DELETESUCESS:
				Toast.makeText(Activityplaylist.this, "DeleteSucess",
						Toast.LENGTH_LONG).show();
				recreate();
				break;

			// msg.obj must be a List<Integer> of indices into playxmlbeans; it becomes the current
			// selection and is written at once to playlist.xml through saveGroup.
			case UPLOADPLAYLIST:
				pList = (List<Integer>) msg.obj;
				playlist = new ArrayList<Playxmlbean>();
				Log.d("as", "plist:" + pList.size());
				for (int i = 0; i < pList.size(); i++) {
					pb2 = playxmlbeans.get(pList.get(i));
					playlist.add(pb2);
					Log.d("as", "filename :" + pb2.getFilename());
				}
				saveGroup(playlist);
				break;
			}
			super.handleMessage(msg);
		}
	}
}
