/*
 * Lets the user assign checked project groups to the connected screens, upload each screen's
 * project folders over FTP with a live progress dialog, and start or cancel a multi-screen
 * synchronisation. The screen list (wifiList) is built once from
 * MyApplication.connectionInfoVector in initView. Index i of wifiList lines up with
 * recyclerViewList.get(i) and with the upload progress beans. Background work runs on a
 * three-thread pool and reports back through the static MyHandler, which must exist (onCreate)
 * before any worker posts to it. Synchronisation is a chain: each SendOrderThread sends to the
 * screen at sendPosition and then schedules the next one, and the last one hands over to
 * MyAsyTask.
 */
package com.dalvofen.controller.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.ChoseProjectAdapter;
import com.dalvofen.controller.adapter.ExhibitionRecyclerViewImageAdapter;
import com.dalvofen.controller.adapter.ProgressAdapter;
import com.dalvofen.controller.adapter.RecyclerViewProjectAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.GroupList;
import com.dalvofen.controller.bean.IpBean;
import com.dalvofen.controller.bean.PlayListElement;
import com.dalvofen.controller.bean.ProgressBean;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.bean.WifiInfo;
import com.dalvofen.controller.recyclerview.ExchangeTouchListener;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.thread.PlayIOThread;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.xml.BuildeXml;
import com.dalvofen.controller.xml.PullBuildXMLService;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 设备管理 就近设置
 */
public class FragmentNearSetting extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, ItemTouchListenerAdapter.RecyclerViewOnItemClickListener,
		ActionMode.Callback {

	/**
	 * Tag passed to Logger; the Log.d calls use their own "as" tag.
	 */
	private final static String TAG = "FragmentNearSetting";
	private Button bt_back;
	private LinearLayout ll_recycleview;

	/** 屏幕列表窗体 */
	private RecyclerView rv_screen;
	/**
	 * Horizontal list showing, for each screen, the projects it will receive.
	 */
	private RecyclerView rv_project;

	private ExhibitionRecyclerViewImageAdapter recycleViewImageAdapter;
	private RecyclerViewProjectAdapter recyclerViewProjectAdapter;

	// 存放wifiInfo的集合
	private List<WifiInfo> wlist;
	/**
	 * One entry per connection, in connection order; the same list object is handed to the screen
	 * adapter, so flag changes show after notifyDataSetChanged.
	 */
	private List<WifiInfo> wifiList;

	/**
	 * Per-screen view of the checked groups: entry i holds the i-th project of every checked
	 * group. Rebuilt from recyclerGroupList on each CHECKED or CANCLE_CHECKED message.
	 */
	private static List<List<Project>> recyclerViewList;
	/**
	 * The project list of each checked group, in the order the groups were checked.
	 */
	private static List<List<Project>> recyclerGroupList;

	// 同步系统 取消同步设置按钮
	private Button bt_synchronous, bt_cancle_synchronous;
	/** 选择播放项目 */
	private ListView lv_groupList;
	/** 播放项目 */
	private ChoseProjectAdapter choseProjectAdapter;
	private ExchangeTouchListener exchangeTouchListener;
	/** ftp上传 */
	private Button bt_upload;
	/**
	 * Client for the ip.xml upload in MyAsyTask; ftpDataTransferListener disconnects this field.
	 * Per-screen uploads use their own local clients.
	 */
	private FTPClient ftpClient;

	/** 存放进度条信息 */
	private List<ProgressBean> proList;
	/**
	 * Redrawn by PROCESSING messages while uploads run.
	 */
	private ProgressAdapter progressAdapter;
	/**
	 * Byte total computed per screen in the upload click handler, also read and zeroed by the
	 * upload listeners of every MyThread.
	 */
	private int totalSize = 0;
	/** 进度条对话框 */
	private ProgressDialog progressDialog;
	/** 上传ftp线程 */
	private MyThread myThread;
	/** 发送命令线程 */
	private SendOrderThread sendOrderThread;
	/**
	 * At most three uploads or command sends run at once; further tasks wait in the pool's queue.
	 */
	private ExecutorService threadPool;
	/**
	 * Cleared by the upload dialog's cancel button; every upload listener checks it on each
	 * transferred chunk.
	 */
	private boolean isRun = true;
	private String ip = null;
	private Vector<ConnectionInfo> conifo=null;
	/**
	 * True while a synchronisation chain is running; reset by SENDORDER_FAILURE and by
	 * MyAsyTask.onPostExecute.
	 */
	private boolean isfinish = false;
	/**
	 * IP of the screen flagged as main router; the sync click needs it non-empty, and a finished
	 * chain resets it to null.
	 */
	private String mainRouterip = "";
	private GroupList groupList;
	/**
	 * Built by the last SendOrderThread and written to ip.xml by MyAsyTask.
	 */
	private IpBean ib;

	/**
	 * Remote folder on each screen that receives project files.
	 */
	public static final String TARGET_DIRECTORY = File.separator + "rec_bmp";
	/** ftp用户名 */
	public static final String USERNAME = "ftpuser";
	/** ftp密码 */
	public static final String PASSWORD = "FTP_PASSWORD_PLACEHOLDER";

	/**
	 * Static so worker threads and other classes can post to the instance created most recently in
	 * onCreate.
	 */
	public static MyHandler handler;

	/**
	 * Only PROCESSING is private; the other codes are public so outside code can post CHECKED,
	 * CANCLE_CHECKED and the rest.
	 */
	private static final int PROCESSING = 2;
	public static final int CANCLE_CHECKED = 3, CHECKED = 4,
			SENDORDER_SUCCESS = 5, SENDORDER_FAILURE = 6, GETLIST_FINISH = 7,
			CHOOSE_MAINROUNTER = 8;

	/**
	 * number is reset to 0 each time the view is built.
	 */
	public static int number = 0, ipnumber = 1;
	/** sendOrder数组遍历对应下标 */
	private int sendPosition = 0;
	/** Set by the cancel button: its chain ends once every screen has taken the command. */
	private boolean cancelSync = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before the view exists, so a message posted during initView or later reaches
		// this fragment's handler.
		handler = new MyHandler();
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_nearsetting, null);
		initView(view);
		return view;
	}

	@SuppressWarnings("unchecked")
	private void initView(View view) {

		// Must be filled before the screen adapter is built below, because the adapter receives
		// this very list.
		wifiList = new ArrayList<WifiInfo>();
		// If the vector is null, conifo stays null and getwifiList adds nothing, leaving an empty
		// screen list.
		if (MyApplication.connectionInfoVector != null) {
			conifo = MyApplication.connectionInfoVector;
		}
		getwifiList();
		Log.d("as", "wifiList : " + wifiList.size());

		bt_back = (Button) view.findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);

		threadPool = Executors.newFixedThreadPool(3);
		proList = new ArrayList<ProgressBean>();
		// Although static, both lists are recreated with every view, so checks from an earlier
		// view are dropped.
		recyclerViewList = new ArrayList<List<Project>>();
		recyclerGroupList = new ArrayList<List<Project>>();
		rv_project = (RecyclerView) view.findViewById(R.id.rv_project);
		rv_screen = (RecyclerView) view.findViewById(R.id.rv_screen);
		
		LinearLayoutManager imageListManager = new LinearLayoutManager(getActivity());
		imageListManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rv_screen.setLayoutManager(imageListManager);

		LinearLayoutManager proListManager = new LinearLayoutManager(
				getActivity());
		proListManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rv_project.setLayoutManager(proListManager);

		recycleViewImageAdapter = new ExhibitionRecyclerViewImageAdapter(
				getActivity(), wifiList, 3);
		rv_screen.setAdapter(recycleViewImageAdapter);
		// Routes taps to onItemClick(RecyclerView, ...) and long presses to onItemLongClick.
		rv_screen.addOnItemTouchListener(new ItemTouchListenerAdapter(
				rv_screen, this));

		recyclerViewProjectAdapter = new RecyclerViewProjectAdapter(
				getActivity(), recyclerViewList);
		rv_project.setAdapter(recyclerViewProjectAdapter);

		// 同步系统设置
		bt_synchronous = (Button) view.findViewById(R.id.bt_synchronous);
		bt_synchronous.setOnClickListener(this);
		bt_cancle_synchronous = (Button) view
				.findViewById(R.id.bt_cancle_synchronous);
		bt_cancle_synchronous.setOnClickListener(this);
		// ftp上传
		bt_upload = (Button) view.findViewById(R.id.bt_upload);
		bt_upload.setOnClickListener(this);

		lv_groupList = (ListView) view.findViewById(R.id.lv_grouplist);
		lv_groupList.setOnItemClickListener(this);
		number = 0;
		// Shares LocalProjectFragment.projectList, so group expansion in onItemClick changes what
		// both lists show.
		choseProjectAdapter = new ChoseProjectAdapter(getActivity(),
				LocalProjectFragment.projectList);
		lv_groupList.setAdapter(choseProjectAdapter);

		ll_recycleview = (LinearLayout) view.findViewById(R.id.ll_recycleview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_upload:
			// Progress beans are rebuilt for every upload so the dialog shows only the current
			// run.
			proList.clear();
			// recyclerViewList keeps one (maybe empty) list per screen once a group was checked,
			// so the checked groups tell whether there is anything to upload.
			if(recyclerGroupList.size()>0)
			{
				// For each screen j, totals the bytes of the regular files in the folder of each
				// assigned project; subfolders are skipped. A folder shared by two projects on one
				// screen is counted once per project.
				for (int j = 0; j < wifiList.size(); j++) {
					ProgressBean pb = new ProgressBean();
					pb.setWifiInfo(wifiList.get(j));
					// Needs one list per screen, which the CHECKED rebuild provides for the
					// current wifiList.
					List<Project> listpro = recyclerViewList.get(j);
					totalSize = 0;
					for (Project pro : listpro) {
						// Keeps the path up to and including the last separator, e.g.
						// "/x/y/show.xml" gives "/x/y/". Without a separator, lastIndexOf is -1
						// and the path becomes empty.
						String path = pro.getProsrc().substring(
								0,
								pro.getProsrc().lastIndexOf(File.separator) + 1);
						File send_file = new File(path);
						if (send_file.exists() && send_file.isDirectory()) {
							File[] files = send_file.listFiles();
							for (int i = 0; i < files.length; i++) {
								if (files[i].isFile()) {
									totalSize += files[i].length();
								}
							}
						}
					}
					pb.setTotalSize(totalSize);
					pb.setCurrentSize(0L);
					proList.add(pb);
				}
				AlertDialog.Builder bl = new AlertDialog.Builder(getActivity());
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.dialog_progress, null);
				ListView lv_projress = (ListView) view
						.findViewById(R.id.lv_progress);
				progressAdapter = new ProgressAdapter(getActivity(), proList);
				lv_projress.setAdapter(progressAdapter);
				bl.setView(view);
				// Clearing isRun makes every running upload listener disconnect its client on its
				// next chunk.
				bl.setNegativeButton(R.string.upload_cancle,
						new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								isRun = false;
								dialog.dismiss();
							}
						});
				bl.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				Dialog dialog = bl.create();
				// Not cancelable, so only the two buttons close the dialog.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				// Set after the dialog is shown and before the threads start, so a cancel from an
				// earlier run does not stop this one.
				isRun = true;
				// One MyThread per screen; with the three-thread pool, up to three screens upload
				// at the same time.
				for (int i = 0; i < wifiList.size(); i++) {
					String ip = wifiList.get(i).getDeviceIp();
					List<Project> listpro = recyclerViewList.get(i);
					myThread = new MyThread(ip, listpro);
					threadPool.execute(myThread);
				}
			}else {
				Toast.makeText(getActivity(), getResources().getString(R.string.tochoseproject), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_synchronous:
			// Shown before the checks; every early return below dismisses it.
			progressDialog = ProgressDialog.show(getActivity(), "多屏同步1",
					"请稍等");
			// onItemClick keeps at most one screen flagged, so this finds that one or leaves
			// mainRouterip unchanged.
			for (int i = 0; i < wifiList.size(); i++) {
				if (wifiList.get(i).isMainRouter()) {
					mainRouterip = wifiList.get(i).getDeviceIp();
				}
			}

			// 判断是否选择主屏
			if (mainRouterip == null || mainRouterip.equals("")) {
				progressDialog.dismiss();
				Toast.makeText(getActivity(), "请选择主屏", Toast.LENGTH_LONG).show();
				return;
			}
			Log.d("as", "MainRouter IP : " + mainRouterip);
			// 判断是否完成
			if (isfinish) {
				progressDialog.dismiss();
				Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_LONG)
						.show();
				return;
			}
			// Set before the chain starts so repeated clicks are blocked until success (MyAsyTask)
			// or failure resets it.
			isfinish = true;
			cancelSync = false;
			// 命令数据 (125,76,0,6,0,80)
			byte[] sendData = new byte[6];
			sendData[0] = (byte) 0x7D;
			sendData[1] = 0x4C;
			sendData[3] = 0x06;
			sendData[5] = 0x50;
			// 将wifilist 复制给新的集合
			wlist = new ArrayList<WifiInfo>();
			if (wifiList != null) {
				wlist.addAll(wifiList);
				Log.d("as", "CLICK WIFILIST SIZE : " + wifiList.size());
				// 开始发送命令
				sendOrder(sendData);
			}
			break;
		case R.id.bt_cancle_synchronous:
			// Runs the same sequential send chain as bt_synchronous, but without the main-screen
			// check or the busy flag, and it ends once every screen has answered: no ip.xml and
			// no new synchronisation.
			cancelSync = true;
			byte[] sendData2 = new byte[6];
			sendData2[0] = (byte) 0x7D;
			sendData2[1] = 0x4C;
			sendData2[3] = 0x06;
			sendData2[5] = 0x50;
			// sendOrder indexes wifiList at sendPosition, so an empty list must not reach it.
			if (wifiList.size() > 0) {
				sendOrder(sendData2);
			} else {
				Toast.makeText(getActivity(), "屏都没有，别点了", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.bt_back:
			getFragmentManager().popBackStack();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes projectList directly because the list adapter shows that same list.
		Project pro = LocalProjectFragment.projectList.get(position);
		if (pro.isGroup()) {
			// open 0 means collapsed: the group's children are inserted right after it; otherwise
			// they are removed and the group is collapsed.
			if (pro.getOpen() == 0) {
				pro.setOpen(1);
				LocalProjectFragment.projectList.addAll(position + 1,
						pro.getDatas());
			} else {
				pro.setOpen(0);
				LocalProjectFragment.projectList.removeAll(pro.getDatas());
			}
			LocalProjectFragment.localProjectListAdapter
					.notifyDataSetChanged();
			choseProjectAdapter.notifyDataSetChanged();
			// Recomputes the height of the local project list after its row count changed.
			LocalProjectFragment
					.setListViewHeightBasedOnChildren(LocalProjectFragment.listView_local_project);
		}
	}

	/** 获取wifiInfo集合 */
	private void getwifiList() {
		// Each connection becomes one WifiInfo holding only its IP and controller name; the
		// checked and main-router flags keep their defaults.
		if (conifo != null) {
			Log.d("as", "CONIFO SIZE : " + conifo.size());
			for (int i = 0; i < conifo.size(); i++) {
				WifiInfo wifiInfo = new WifiInfo();
				wifiInfo.setDeviceIp(conifo.get(i).getIp());
				wifiInfo.setDeviceName(conifo.get(i).getControllerName());
				Log.d("as", "NearSetting wifiName : "+conifo.get(i).getControllerName());
				Log.d("as", "NearSetting IP : "+wifiInfo.getDeviceIp());
				wifiList.add(wifiInfo);
			}
		}
	}

	@Override
	public void onItemClick(RecyclerView parent, View clickedView, int position) {
		Log.d("as", "CLICK ITEM : " + position);
		// actionMode is set only in onPrepareActionMode, so selection toggling happens only while
		// an action mode is open.
		if (actionMode != null) {
			toggleSelection(position);
		}
		// Clears every flag first, so afterwards the tapped screen is the only checked one and the
		// only main router.
		for (WifiInfo wifiInfo : wifiList) {
			wifiInfo.setMainRouter(false);
			wifiInfo.setChecked(false);
		}
		wifiList.get(position).setChecked(true);
		wifiList.get(position).setMainRouter(true);
		recycleViewImageAdapter.notifyDataSetChanged();
	}

	private void toggleSelection(int position) {
		recycleViewImageAdapter.toggleSelection(position);
	}

	@Override
	public void onItemLongClick(RecyclerView parent, View clickedView,
			int position) {
		// A long press changes only the adapter's selection, not the main screen.
		toggleSelection(position);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		actionMode.getMenuInflater().inflate(R.menu.menu_am, menu);
		return true;
	}

	/** 当前的ActionMode */
	private ActionMode actionMode;

	@Override
	public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {

		// Keeps the mode so taps can toggle selection; returning false tells the system the menu
		// was not changed.
		this.actionMode = actionMode;
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode actionMode) {
		// Drops adapter selections when the mode ends, and the null actionMode stops further
		// toggling.
		recycleViewImageAdapter.clearSelections();
		this.actionMode = null;
	}

	/**
	 * Synchronized on the fragment, so concurrent MyThreads write and upload the shared
	 * playlist.xml one at a time: saveGroup first, then publishGroup.
	 */
	private synchronized void useMethod(List<Project> projeList, String ip) {
		// 创建分组项目的xml文件
		saveGroup(projeList);
		// 发布分组项目
		publishGroup(ip);

	}

	/**
	 * Uploads GROUP_PATH playlist.xml to /manager_xmls on the screen, then sends the
	 * group-publish-over command on that screen's socket. Any exception is logged and the FTP
	 * client disconnected.
	 */
	private void publishGroup(String ip) {
		Logger.d(TAG, "分组项目发布线程running");
		FTPClient ftpClient = new FTPClient();
		try {
			ftpClient.connect(ip);
			Logger.d(TAG, "connect ");
			ftpClient.login(USERNAME, PASSWORD);
			String path = File.separator + "manager_xmls";
			ftpClient.changeDirectory(path);
			path = MyApplication.GROUP_PATH + "playlist.xml";
			Logger.d(TAG, "path = " + path);
			File file = new File(path);
			// The upload is skipped when saveGroup did not produce the file, but the command is
			// still sent.
			if (file.exists() && file.isFile()) {
				ftpClient.upload(file);
			}
			Socket socket = PlaySocketService.getSocketMap().get(ip);
			if (socket != null && socket.isConnected()) {
				PlayIOThread io = PlaySocketService.getIOThread(socket);
				boolean result = PlayOptionsService.getGroupPublishOver(io,
						(byte) 0x04);
				// A failed command closes the screen's socket as well as the FTP connection.
				if (!result) {
					socket.close();
					if (ftpClient.isConnected()) {
						ftpClient.disconnect(true);
					}
					Logger.d(TAG, "群组播放完成命令发送失败");
					return;
				}
				Logger.d(TAG, "群组播放完成命令发送成功");
			}
			else {
				if (ftpClient.isConnected()) {
					ftpClient.disconnect(true);
				}
				Logger.d(TAG, "sokect is closed");
			}
			// Reached after a sent command or a missing socket; isConnected guards against a
			// second disconnect.
			if (ftpClient.isConnected()) {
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
	 * Turns a screen's project list into a playlist: each element gets its position as a string
	 * and the file name of its source. E.g. "/sd/p1/show.xml" at position 0 becomes index "0" and
	 * path "show.xml". Writes GROUP_PATH playlist.xml, the file publishGroup uploads.
	 */
	public void saveGroup(List<Project> list) {
		try {
			String groupName = "playlist";
			// Field overwritten on each call; callers through useMethod are serialised by its
			// lock.
			groupList = new GroupList();
			groupList.setPalyListName(groupName);
			List<PlayListElement> elementList = new ArrayList<PlayListElement>();
			for (int i = 0; i < list.size(); i++) {
				PlayListElement playListElement = new PlayListElement();
				Project project = (Project) list.get(i).clone();
				playListElement.setPlayListIndex(i + "");
				String src = project.getProsrc();
				String srcString = src.substring(src.lastIndexOf(File.separator)+1, src.length());
			
				playListElement.setFilePath(srcString);
				elementList.add(playListElement);
			}
			groupList.setElementList(elementList);
			String path = MyApplication.GROUP_PATH + groupName + ".xml";
			try {
				File xmlFile = new File(path);
				// createNewFile only ensures the file exists; FileOutputStream then truncates it.
				if (!xmlFile.exists()) {
					xmlFile.createNewFile();
				}

				OutputStream outputStream = new FileOutputStream(xmlFile);

				PullBuildXMLService pullBuildXMLService = new PullBuildXMLService();
				pullBuildXMLService.buildGroupXML(groupList, outputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 发送命令 */
	private void sendOrder(byte[] sendData) {
		// Starts one link of the chain on the pool: the screen at sendPosition gets the command,
		// and its thread decides whether to send to the next one.
		Log.d("as", "wifilist size : " + wifiList.size());
		sendOrderThread = new SendOrderThread(wifiList.get(sendPosition)
				.getDeviceIp(), sendData);
		threadPool.execute(sendOrderThread);
	}

	/** 上传ftp传输监听 */
	private FTPDataTransferListener ftpDataTransferListener = new FTPDataTransferListener() {

		@Override
		public void transferred(int arg0) {
			
		}

		@Override
		public void started() {
		
		}

		@Override
		public void failed() {
			try {
				Toast.makeText(
						getActivity(),
						getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT).show();
				ftpClient.disconnect(true);
			} catch (Exception e) {
				Logger.d(TAG, "transferred exception : " + e.toString());
			}
		}

		@Override
		public void completed() {
			try {
				Toast.makeText(
						getActivity(),
						getResources().getString(R.string.success),
						Toast.LENGTH_SHORT).show();
				ftpClient.disconnect(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void aborted() {
			try {
				// Aborts the transfer on the ftpClient field, the one MyAsyTask created.
				ftpClient.abortCurrentDataTransfer(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** ftp上传线程 */
	public class MyThread extends Thread {
		private String ip;
		private List<Project> projeList;
		private ProgressBean pb;

		public MyThread(String ip, List<Project> projeList) {
			this.ip = ip;
			this.projeList = projeList;
			// Takes the progress bean whose IP matches; with duplicate IPs the last match wins,
			// and with none pb stays null.
			for (ProgressBean pb : proList) {
				if (pb.getWifiInfo().getDeviceIp().equals(ip)) {
					this.pb = pb;
				}
			}
		}

		@Override
		public void run() {
			try {
				// Local client for this screen; the upload listeners below disconnect this one,
				// not the field.
				FTPClient ftpClient = new FTPClient();
				ftpClient.connect(ip);
				ftpClient.login(USERNAME, PASSWORD);
				ftpClient.changeDirectory(TARGET_DIRECTORY);
				for (Project pro : projeList) {
					// Same folder rule as the size count in onClick, so the bytes reported here
					// add up to the bean's total.
					String path = pro.getProsrc().substring(
							0,
							pro.getProsrc().lastIndexOf(File.separator) + 1);
					Logger.d(TAG, path);
					File send_file = new File(path);
					if (send_file.exists() && send_file.isDirectory()) {
						File[] listFile = send_file.listFiles();
						for (int i = 0; i < listFile.length; i++) {
							if (listFile[i].exists() && listFile[i].isFile()) {
								ftpClient.upload(listFile[i],
										new FTPDataTransferListener() {
											@Override
											public void transferred(int arg0) {
												// After cancellation, each chunk disconnects this
												// thread's client instead of counting progress.
												if (!isRun) {
													try {
														ftpClient
																.disconnect(true);
													} catch (Exception e) {
														e.printStackTrace();
													}
												} else {
													// Adds the chunk to this screen's bean and asks the
													// main thread to redraw the progress list.
													pb.setCurrentSize(pb
															.getCurrentSize()
															+ arg0);
													Logger.d(TAG,
															"发消息，修改进度");
													handler.obtainMessage(
															PROCESSING)
															.sendToTarget();
												}

											}

											@Override
											public void started() {

											}

											@Override
											public void failed() {
												totalSize = 0;
												try {
													ftpClient.disconnect(true);
												} catch (Exception e) {
													Logger.d(TAG,
															"transferred exception : "
																	+ e.toString());
												}
											}

											@Override
											public void completed() {
												// Compares with the shared totalSize: e.g. with one
												// screen totalling 5000 bytes, the file that brings
												// currentSize to 5000 disconnects the client.
												if (pb.getCurrentSize() == totalSize) {
													try {
														ftpClient
																.disconnect(true);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}

											@Override
											public void aborted() {
												totalSize = 0;
												try {
													ftpClient
															.abortCurrentDataTransfer(true);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
							}
						}
					}
				}
				// After all files, tells the screen through its socket that publishing is over.
				Socket socket = PlaySocketService.getSocketMap().get(ip);
				if (socket != null && socket.isConnected()) {
					PlayIOThread io = PlaySocketService.getIOThread(socket);
					boolean result = PlayOptionsService.getImagePublishOver(io,
							(byte) 0x04);
					if (!result) {
						socket.close();
						if (ftpClient.isConnected()) {
							ftpClient.disconnect(true);
						}
						Logger.d(TAG, "项目发布完成命令发送失败");
						return;
					}
					Logger.d(TAG, "项目发布完成命令发送成功");
					// Only after a confirmed command is the playlist built and published.
					useMethod(projeList, ip);
				} else {
					if (ftpClient.isConnected()) {
						ftpClient.disconnect(true);
					}
					Logger.d(TAG, "sokect is closed");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 发送命令线程 */
	private class SendOrderThread extends Thread {

		String ip;
		byte[] sendData;

		public SendOrderThread(String ip, byte[] sendData) {
			this.ip = ip;
			this.sendData = sendData;
		}

		@Override
		public void run() {
			try {
				boolean result = false;
				Socket socket = PlaySocketService.getSocket(ip);
				if (socket != null && socket.isConnected()) {
					PlayIOThread io = PlaySocketService.getIOThread(socket);
					if (io != null) {
						result = PlayOptionsService.sendTestRGBOrder(io,
								sendData);
					}
					Log.d("as", "wifi 断开后的result 返回值" + result);
					// result is not changed inside the loop: a true result skips it, and a false
					// one is reported after about 2000 × 10 ms = 20 s of sleeping.
					int outTime = 2000;// 等待接收数据超时时间
					while (outTime > 0 && !result) {
						Thread.sleep(10);
						outTime--;
					}
					Log.d("as", result + "");
					if (result) {
						// E.g. three screens: positions 0, 1, 2 succeed, sendPosition reaches 3
						// equal to the size, is reset to 0 and success is posted.
						sendPosition++;
						if (sendPosition == wifiList.size()) {
							sendPosition = 0;
							handler.obtainMessage(SENDORDER_SUCCESS)
									.sendToTarget();
							// The cancel chain ends here, leaving ip.xml and the main screen
							// untouched.
							if (cancelSync) {
								return;
							}
							// Reset, then looked up again; the main screen is removed from wlist
							// so only the others remain there.
							mainRouterip = null;
							// 获取主路由
							for (int i = 0; i < wifiList.size(); i++) {
								if (wifiList.get(i).isMainRouter()) {
									mainRouterip = wifiList.get(i)
											.getDeviceIp();
									wlist.remove(wifiList.get(i));
								}
							}
							if (mainRouterip != null) {
								ib = new IpBean();
								// addlist gets the main IP first, then the others. data starts
								// with the screen count, then four octets per other screen: with
								// two others, data has 1 + 2 × 4 = 9 values and starts with 3.
								List<String> addlist = new ArrayList<String>();
								addlist.add(mainRouterip);
								List<Integer> list = new ArrayList<Integer>();
								Log.d("as", "wlist size" + wlist.size());
								list.add(wlist.size() + 1);
								if (wlist.size() > 0) {
									for (int j = 0; j < wlist.size(); j++) {
										String ipsString = wlist.get(j)
												.getDeviceIp();
										addlist.add(ipsString);
										String[] ipParts = ipsString
												.split("\\.");
										for (int k = 0; k < ipParts.length; k++) {
											// A non-numeric octet throws, which the catch below
											// reports as failure.
											int ipPart = Integer
													.parseInt(ipParts[k]);
											list.add(ipPart);
										}
									}
								}
								ib.setNumberip(null);
								ib.setIpList(addlist);
								ib.setConinfoList(wifiList);
								Log.d("as", ib.getIpList() + "");
								// Unboxed into int[] because MyAsyTask takes int arrays.
								int[] data = new int[list.size()];
								for (int x = 0; x < list.size(); x++) {
									data[x] = list.get(x);
								}
								Log.d("as", "data=" + data.length);
								MyAsyTask myAsytask = new MyAsyTask();
								myAsytask.execute(data);

							} else {
								// No screen flagged as main router, so the chain ends as failure.
								handler.obtainMessage(SENDORDER_FAILURE)
										.sendToTarget();
								sendPosition = 0;
							}
						} else {
							// Next screen; sendPosition was already advanced.
							sendOrder(sendData);
						}
					} else {
						// A false send ends the chain and resets the position so the next click
						// starts from the first screen.
						handler.obtainMessage(SENDORDER_FAILURE)
								.sendToTarget();
						sendPosition = 0;
					}
				} else {
					// No connected socket for this screen, handled like a failed send.
					handler.obtainMessage(SENDORDER_FAILURE).sendToTarget();
					sendPosition = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.obtainMessage(SENDORDER_FAILURE).sendToTarget();
				sendPosition = 0;
			}
			super.run();
		}
	}

	/**
	 * Created in onCreate, so messages from worker threads are handled on the main thread where
	 * the adapters, dialogs and toasts are used.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROCESSING:
				// 更新上传进度
				Logger.d(TAG, "更新进度");
				// progressAdapter exists only after an upload was started, which is when
				// PROCESSING is posted.
				progressAdapter.notifyDataSetChanged();
				break;
			case CANCLE_CHECKED:
				// 取消选中
				Project proj = (Project) msg.obj;
				// Removes the unchecked group's project list from the checked groups.
				recyclerGroupList.remove(proj.getDatas());

				recyclerViewList.clear();
				// Rebuilds the per-screen lists: groups A=[a0,a1] and B=[b0,b1] on two screens
				// give [[a0,b0],[a1,b1]].
				for (int i = 0; i < wifiList.size(); i++) {
					List<Project> datas = new ArrayList<Project>();
					for (int j = 0; j < recyclerGroupList.size(); j++) {
						datas.add(recyclerGroupList.get(j).get(i));
					}
					recyclerViewList.add(datas);
				}

				recyclerViewProjectAdapter.notifyDataSetChanged();

				// The project strip is shown only while at least one group is checked.
				if (recyclerGroupList.size() > 0) {
					ll_recycleview.setVisibility(View.VISIBLE);
				} else {
					ll_recycleview.setVisibility(View.GONE);
				}
				break;
			case CHECKED:
				// 选中添加到列表中
				Project pro = (Project) msg.obj;
				// A group needs at least one project per screen: with three screens, a two-project
				// group is unchecked again and refused.
				if (pro.getDatas().size() < wifiList.size()) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.proejcttooless),
							Toast.LENGTH_SHORT).show();
					pro.setCheck(false);
					choseProjectAdapter.notifyDataSetChanged();
					LocalProjectFragment.localProjectListAdapter
							.notifyDataSetChanged();
					return;
				}
				// Stored before the rebuild, so the new group becomes the last entry in every
				// screen's list.
				recyclerGroupList.add(pro.getDatas());

				// 重新生成列表的值
				recyclerViewList.clear();

				for (int i = 0; i < wifiList.size(); i++) {
					List<Project> datas = new ArrayList<Project>();
					for (int j = 0; j < recyclerGroupList.size(); j++) {
						datas.add(recyclerGroupList.get(j).get(i));
					}
					recyclerViewList.add(datas);
				}
				Logger.d(TAG, "recyclerViewList.size()=" + recyclerViewList.size());
				recyclerViewProjectAdapter.notifyDataSetChanged();
				if(recyclerGroupList.size()>0){
					ll_recycleview.setVisibility(View.VISIBLE);
				}else {
					ll_recycleview.setVisibility(View.GONE);
				}
				break;
			// 命令发送成功
			case SENDORDER_SUCCESS:
				// Posted by both sync buttons' chains, so the same message ends either one.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(
						getActivity(),
						getResources().getString(R.string.canclsys)
								+ getResources().getString(R.string.success),
						Toast.LENGTH_SHORT).show();
				break;
			case SENDORDER_FAILURE:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Clears the busy flag so synchronisation can be tried again.
				isfinish = false;
				Toast.makeText(
						getActivity(),
						getResources().getString(R.string.canclsys)
								+ getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT).show();
				break;
			case GETLIST_FINISH:
				// Redraws the screen list when asked; the adapter may not exist yet.
				if (recycleViewImageAdapter != null) {
					recycleViewImageAdapter.notifyDataSetChanged();
				}
				break;
			case CHOOSE_MAINROUNTER:
				// 选择主路由
				Toast.makeText(getActivity(), "请选择主屏", Toast.LENGTH_LONG)
						.show();
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Writes ip.xml from ib, uploads it to the main screen's /manager_xmls, then sends the int
	 * data to that screen. The result stays false if the socket is missing or any step throws.
	 */
	class MyAsyTask extends AsyncTask<int[], Void, Boolean> {

		@Override
		protected void onPostExecute(Boolean result) {
			// Closes the dialog from the sync click and resets the busy flag and chain position,
			// whatever the result.
			progressDialog.dismiss();
			isfinish = false;// 完成

			sendPosition = 0;
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(int[]... params) {
			Boolean result = false;
			try {
				int[] data = params[0];
				// 创建ip.xml文件
				String ippath = MyApplication.GROUP_PATH + "ip.xml";
				Log.d("as", "xml Address" + ippath);
				File xmlFile = new File(ippath);
				// If the file already exists, FileOutputStream below truncates it before BuildeXml
				// writes.
				if (!xmlFile.exists()) {
					xmlFile.createNewFile();
					Logger.d(TAG, "新建xmlFile");
				}
				OutputStream ipoutputStream = new FileOutputStream(xmlFile);
				BuildeXml buildeXml = new BuildeXml();
				buildeXml.buildXML(ib, ipoutputStream);
				// 上传xml文件，同步播放
				Logger.d("synchroniza", "xmlFile.lenght = " + xmlFile.length());
				// Stored in the field so ftpDataTransferListener disconnects this client when the
				// upload ends.
				ftpClient = new FTPClient();
				ftpClient.connect(mainRouterip);
				ftpClient.login(USERNAME, PASSWORD);
				ftpClient.changeDirectory(File.separator + "manager_xmls");
				if (xmlFile.exists() && xmlFile.isFile()) {
					Log.d("as", "xmlFile.exists()");
					ftpClient.upload(xmlFile, ftpDataTransferListener);
					Log.d("as", "xmlFile=" + xmlFile.length());
				}
				Socket socket = PlaySocketService.getSocket(mainRouterip);
				if (socket != null && socket.isConnected()) {
					PlayIOThread io = PlaySocketService.getIOThread(socket);
					// The send's result becomes the task's result; without a connected socket it
					// stays false.
					result = PlayOptionsService.setScreenSynchronization(io, data);
					Log.d("as", "result=" + result);
				}

			} catch (Exception e) {
				Log.d("as", e.toString());
			}
			return result;
		}
	}

}
