/*
 * Sends the selected projects' files to each checked controller over FTP, one device at a time,
 * while a dialog shows progress for each device. A click on the upload view builds one
 * ProgressBean per checked device that has projects. sendOrder then walks the devices through
 * sendPosition, and sendFile walks each device's files through filePosition. Each upload runs on a
 * pool thread, and its completion starts the next file. After a device's last file, useMethod
 * writes and uploads playlist.xml, and a SendOderRunnable sends the finish command, which moves on
 * to the next device; worker threads report back through MyHandler, which runs on the main thread
 * and also swaps fragments.
 */
package com.dalvofen.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvofen.controller.adapter.ExhibitionRecyclerViewImageAdapter;
import com.dalvofen.controller.adapter.ProgressAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.GroupList;
import com.dalvofen.controller.bean.PlayListElement;
import com.dalvofen.controller.bean.ProgressBean;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.fragment.ChoseProjectFragment;
import com.dalvofen.controller.fragment.Fragmen_project_playlist;
import com.dalvofen.controller.fragment.FragmentNearSetting;
import com.dalvofen.controller.fragment.FragmentScreenOp;
import com.dalvofen.controller.fragment.FragmentTextShow;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.thread.PlayIOThread;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.xml.PullBuildXMLService;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 发送项目界面
 */
public class LoadProjectActivity extends Activity implements ItemTouchListenerAdapter.RecyclerViewOnItemClickListener {
	/**
	 * One progress row per checked device that has projects; it is rebuilt on each upload click
	 * and shared with ProgressAdapter, whose rows show currentSize as uploads add to it.
	 */
	private List<ProgressBean> proList;
	private ProgressAdapter progressAdapter;
	/**
	 * Byte total for the device currently being summed; it is reset for each device during the
	 * click, and set to 0 when an upload fails or aborts.
	 */
	private int totalSize = 0;
	/**
	 * Replaced by each onCreate; it is created on the main thread, so messages posted from upload
	 * threads are handled there.
	 */
	public static MyHandler handler;
	/**
	 * Progress refresh code; it equals the literal case 2 in MyHandler.
	 */
	private static final int PROCESSING = 2;
	private ActionMode actionMode;
	private final String TAG = "LoadProjectActivity";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//隐藏最上面的状态栏
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_uploaduroject);
		// Must exist before the upload click can fire, since sendOrder and sendProject post to it.
		handler = new MyHandler();
		super.onCreate(savedInstanceState);
		recyclerView=(RecyclerView) findViewById(R.id.recyclerview_image);
		 ll_up_load = (LinearLayout)findViewById(R.id.ll_up_load);
		LinearLayoutManager imageListManager = new LinearLayoutManager(this);
		imageListManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		
		recyclerView.setLayoutManager(imageListManager);
		FragmentNearSetting.ipnumber = 1;//设置WIFI的编号从1开始，对各个控制器进行编号
		// This is an assignment of the shared vector from MyApplication, so the show and check
		// flags set here change the same ConnectionInfo objects used elsewhere.
		conInfo=MyApplication.connectionInfoVector;//将图中所有连接上的设备信息进行存储
		for (int i = 0; i < conInfo.size(); i++) {
			conInfo.get(i).setShow(true);
		}
		recycleViewImageAdapter = new ExhibitionRecyclerViewImageAdapter(this, conInfo);
		recyclerView.setAdapter(recycleViewImageAdapter);
		//添加图片列表子项事件监听
		recyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerView, this));
	
		// initView must run first because the click handler set up in InitData fills proList and
		// uses the thread pool created there.
		initView();
		InitData();
	}

	
	
	/**
	 * 初始化视图
	 */
	
	private void initView(){
	
		proList = new ArrayList<ProgressBean>();
		threadPool = Executors.newCachedThreadPool();
	}
	/**
	 * 初始化数据
	 */
	private void InitData(){
		//添加发送项目按钮点击事件
		ll_up_load.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clearing first means a second click rebuilds the rows rather than adding
				// duplicates.
				proList.clear();
				//FragmentScreenOp.conCheckedList为勾选的设备项，循环为各设备添加进度条项，只发送至勾选的设备
				for (ConnectionInfo conif : FragmentScreenOp.conCheckedList) {
					Logger.d(TAG,"conif == "+conif.getIp());
					List<Project> listpro = conif.getProjects();//获取对应控制器中的项目
					 // A device with no projects only gets a toast and no progress row; sendOrder
					 // still visits it later.
					 if(listpro!=null && listpro.size()>0){
					ProgressBean pb = new ProgressBean();
					pb.setConinfo(conif);
					//计算所有项目的文件大小，用于发送进度
					totalSize = 0;
					// Example: a prosrc of /sd/proj/a/show.xml gives the folder /sd/proj/a/, so
					// every file in the project's folder is counted, not just the one named.
					for (Project pro : listpro) {
						// 遍历文件路径
						String path = pro.getProsrc().substring(0,pro.getProsrc().lastIndexOf(File.separator)+1);
						File send_file = new File(path);
						if (send_file.exists() && send_file.isDirectory()) {// 判断文件夹是否存在
							File[] files = send_file.listFiles();
							// 循环获取子文件的长度放入发送列表
							for (int i = 0; i < files.length; i++) {
								// Only plain files are counted; subfolders are neither counted nor
								// entered, matching the file list sendOrder builds.
								if (files[i].isFile()) {// 判断是不是文件，要不要递归
									// The long length is narrowed into the int total by +=, so
									// totals beyond Integer.MAX_VALUE wrap.
									totalSize += files[i].length();
								}
							}
						}
					}
					Log.d("as","TOTAL SIZE :"+totalSize);
					// Each row starts at 0 bytes and grows as transferred callbacks add to
					// currentSize.
					pb.setTotalSize(totalSize);
					pb.setCurrentSize(0);
					proList.add(pb);
					 }else{
						 Toast.makeText(LoadProjectActivity.this, LoadProjectActivity.this.getResources().getString(R.string.tochoseproject), Toast.LENGTH_SHORT).show();
							Logger.d(TAG,"helloworld");
					 }
				}
				//创建进度条显示界面
				AlertDialog.Builder bl = new AlertDialog.Builder(LoadProjectActivity.this);
				View view = LayoutInflater.from(LoadProjectActivity.this).inflate(R.layout.dialog_progress, null);
				ListView lv_projress = (ListView)view.findViewById(R.id.lv_progress);
				progressAdapter = new ProgressAdapter(LoadProjectActivity.this, proList);
				lv_projress.setAdapter(progressAdapter);
				bl.setView(view);
				// Cancel only clears isRun; the running upload sees it at its next transferred
				// callback and disconnects.
				bl.setNegativeButton(R.string.upload_cancle, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isRun = false;
						dialog.dismiss();
					}
				});
				// OK only hides the dialog; sending carries on in the background.
				bl.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog = bl.create();
				// The dialog closes only through its buttons or the FINISH_UPLOAD message.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				// Reset so that the first increment in sendOrder lands on device 0.
				sendPosition = -1;
				isRun = true;
				//发送控制器编号，所发的控制器的项目列表
				sendOrder(FragmentScreenOp.conCheckedList);
				
			}
		});
		
	}

	/*
	 * 依次向勾选的多台设备发送项目
	 */
	private void sendOrder(List<ConnectionInfo> connectionInfos){
		Log.d("as", "wifilist size : "+connectionInfos.size());
		// Each call moves to the next device. It is called once here, then again after each
		// device, unless the device refuses its finish command, so devices are sent to one at a
		// time.
		sendPosition++;
		// Past the last device, the dialog is closed through FINISH_UPLOAD, because this can run
		// on a pool thread.
		if(sendPosition < connectionInfos.size()){
			
		String ip = connectionInfos.get(sendPosition).getIp();
		Logger.d("as", "ip + " +ip);
		List<Project> projects = connectionInfos.get(sendPosition).getProjects();
		// A null project list skips the device by recursing to the next one; an empty list instead
		// goes on to publish an empty playlist and the finish command.
		if (projects == null) {
			sendOrder(connectionInfos);
			return;
		}
		List<String> fileList = new ArrayList<String>();
		for (int i = 0; i <projects.size(); i++) {
			Project pb = projects.get(i);
			String path = pb.getProsrc().substring(0,pb.getProsrc().lastIndexOf(File.separator)+1);
			File file = new File(path);
			File[] projectFiles = file.listFiles();
			// Each project directory contributes every regular file it lists. A directory that does
			// not exist makes listFiles return null.
			for (File projectFile : projectFiles) {
				if (projectFile.isFile()) {
					Log.d("as", "File Path : "+projectFile.getPath());
					fileList.add(projectFile.getPath());
				}
			}
		}
		//每台设备的文件列表从头开始发送
		filePosition = -1;
		//开始发送
		sendFile(ip,projects,fileList);
		}else{
			handler.obtainMessage(FINISH_UPLOAD).sendToTarget();
		}
	}
	/**
	 * Index into the current device's file list; it is reset to -1 per device and advanced once
	 * per sendFile call, first from the main thread and then from upload threads.
	 */
	private int filePosition = -1;
		
		/**
		 * While files remain, this starts an FTP upload of the next one on the pool; otherwise it
		 * publishes the playlist and sends the finish command. It is re-entered from each upload's
		 * completed callback, chaining the files one after another.
		 */
		private void sendFile(String ip,List<Project> projects,List<String> fileList){
			filePosition++;
			Log.d("as", "FILE SIZE : "+filePosition);
			//项目文件为两个义务添加到列表中进行发送，这里根据列表长度
			if(filePosition>=fileList.size()){
				
				// 以下工作在当前线程中同步执行，会阻塞当前线程
				useMethod(projects,ip);
				
				//发送播放完成指令
				
				sendOderRunnable = new SendOderRunnable(ip,projects);
				// This starts only after useMethod returns, so the device receives playlist.xml
				// before the finish command; useMethod runs on the main thread when a device has
				// no files.
				threadPool.execute(sendOderRunnable);
				
			}else{
			myThread = new MyThread(ip,projects,fileList);
			// Each file gets a fresh MyThread and its own FTP connection.
			threadPool.execute(myThread);
			}
		}

		//对象sendRunnable
		private SendOderRunnable sendOderRunnable;
		/**
		 * Sends the publish-finished command over the device's play socket. Unless the device
		 * refuses it, it starts the next device.
		 */
		private class SendOderRunnable implements Runnable{
			String ip = null;
			List<Project> projectList = null;
			public SendOderRunnable(String ip,List<Project> projects){
				this.ip = ip;
				projectList = projects;
			}

			@Override
			public void run() {
				try {
					//取出socket，发送图片发布完成指令
					Socket socket = (Socket)PlaySocketService.getSocketMap().get(ip);
					// The play socket is looked up by device IP; a missing or unconnected socket
					// skips the command and goes on to the next device.
					if(socket != null && socket.isConnected()){
						playIOThread = PlaySocketService.getIOThread(socket);
						boolean result = PlayOptionsService.getImagePublishOver(playIOThread, (byte)4);
						// A refused command closes the socket and does not call sendOrder, so no
						// later device is sent to and FINISH_UPLOAD is not posted.
						if(!result){
							//没有发送成功
							socket.close();
							isFinish = true;
							Logger.d("as", "项目发布完成命令发送失败");
						}else{
							isFinish = true;
							Logger.d("as", "项目发布完成命令发送成功");
							sendOrder(FragmentScreenOp.conCheckedList);
						}
						
					}else{
						//连接失败
						isFinish = true;
						// Closes the last FTP client created by MyThread if it is still open.
						if (ftpClient != null && ftpClient.isConnected()) {
							ftpClient.disconnect(true);
						}
						Logger.d(TAG, "sokect is closed");
						sendOrder(FragmentScreenOp.conCheckedList);
					}
					
				} catch (Exception e) {
					// Any error here still moves on to the next device.
					isFinish = true;
					Logger.d(TAG, "send finish command exception : "+e.toString());
					sendOrder(FragmentScreenOp.conCheckedList);
				}
			}
			
		}
	
		/**
	 * FTP发送
	 */
		private ExecutorService threadPool ;
	private MyThread myThread;
	/**
	 * Remote folder, relative to the FTP login, where project files are uploaded.
	 */
	public static final String TARGET_DIRECTORY = File.separator+ "rec_bmp";
	public static final String USERNAME = "ftpuser";
	public static final String PASSWORD = "<FTP_PASSWORD>";/* FTP密码 */
	/**
	 * Last client created by MyThread; sendProject works on the client passed to it, not on this
	 * field.
	 */
	private FTPClient ftpClient;
	private Dialog dialog;

	
	/*
	 * 发送项目的线程，上传完成后进入发送项目完成命令的发送
	 */
	public class MyThread extends Thread{
		private List<String> fileList;
		private String ip;
		private List<Project> projeList;
		private ProgressBean pb;
		
		public MyThread(String ip,List<Project> projeList,List<String> fileList) {
			this.fileList = fileList;
			this.ip = ip;
			this.projeList = projeList;
			// If several rows share the IP, the last one wins; with no match pb stays null.
			for (ProgressBean pb : proList) {
				if(pb.getConinfo().getIp().equals(ip)){
					this.pb = pb;
				}
			}
		}

		@Override
		public void run() {
			try {
				
				// Marks a device send as in progress; SendOderRunnable sets it back to true.
				isFinish = false;
				playIOThread = null;
				// The connection is made fresh for each file, so login and the change to
				// TARGET_DIRECTORY happen before every upload.
				ftpClient = new FTPClient();
				ftpClient.connect(ip);
				ftpClient.login(USERNAME, PASSWORD);
				ftpClient.changeDirectory(TARGET_DIRECTORY);
				sendProject(ip,projeList, pb, ftpClient, fileList);

			} catch (Exception e) {
				// Connect, login or folder errors are only printed; nothing calls sendFile
				// afterwards, so no later file, device or FINISH_UPLOAD follows.
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Cleared by the dialog's cancel button; read by the upload listener and by the exception path
	 * in sendProject.
	 */
	private boolean isRun = true;
	/**
	 * Uploads fileList[filePosition] with ftp4j's upload call and reports progress into pb. The
	 * completed callback calls sendFile for the next file before disconnecting this client.
	 */
	private void sendProject(final String ip,final List<Project> projectList,final ProgressBean pb,final FTPClient ftpClient,final List<String> fileList){
		String path = fileList.get(filePosition);
		try {
			Logger.d("as", "SEND PROJECT : "+path);
			File send_file = new File(path);
			ftpClient.upload(send_file, new FTPDataTransferListener() {
				
				@Override
				public void transferred(int arg0) {
					//如果按了取消，停止传输
					if(!isRun){
						// After a cancel, the catch block below does not advance to another file,
						// because isRun is false.
						try {
							ftpClient.disconnect(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						// Example: two callbacks of 1,000 bytes move currentSize from 0 to 2,000,
						// and each one asks the handler to redraw the list.
						pb.setCurrentSize(pb.getCurrentSize() + arg0);
						Logger.d("as", "发消息，修改进度"+pb.getCurrentSize());
						handler.obtainMessage(PROCESSING).sendToTarget();
					}
				}
				
				@Override
				public void started() {
					
				}
				
				@Override
				public void failed() {
					// A failed or aborted file does not call sendFile from here.
					totalSize = 0;
					try {
						ftpClient.disconnect(true);
					} catch (Exception e) {
						Logger.d(TAG, "transferred exception : "+e.toString());
					}
				}
				
				@Override
				public void completed() {
					// The next upload runs on its own thread and client, so disconnecting this
					// client afterwards leaves it alone.
					sendFile(ip,projectList, fileList);
					try {
						ftpClient.disconnect(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void aborted() {
					totalSize = 0;
					try {
						ftpClient.abortCurrentDataTransfer(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			// An upload error skips to the next file unless the user cancelled.
			Logger.d(TAG, "sendProject exception : "+e.toString());
			if (isRun) {
				sendFile(ip,projectList, fileList);
			}
		}
	}

	/**
	 * 用于接收发送进度信息
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only codes 1 and 4 use obj; for the other codes it may be null, and the cast still
			// succeeds on null.
			final ConnectionInfo conifo = (ConnectionInfo) msg.obj;
			switch (msg.what) {
			case 1:
				Fragment fragment = new ChoseProjectFragment(conifo);
				Logger.e("TAG",conifo.getControllerName());

				// commitAllowingStateLoss lets the swap go through even after the activity has
				// saved its state.
				getFragmentManager().beginTransaction()
						.replace(R.id.linearLayout_uploadTo_led, fragment)
						// 提交
						.commitAllowingStateLoss();
				break;
			case 2:
				
				progressAdapter.notifyDataSetChanged();
				
				break;
			case 3:
				try {
					StringBuffer sb = new StringBuffer();
					// Reads the whole text file at GROUP_PATH/test/test.txt line by line; any read
					// error is printed and no fragment is shown.
					File file = new File(MyApplication.GROUP_PATH + "test"
							+ File.separator + "test.txt" + File.separator);
					BufferedReader br = new BufferedReader(
							new FileReader(file));
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line + "\n");
					}
					br.close();
					String data = sb.toString();
					Fragment fragment2 = new FragmentTextShow(data);
					// Unlike cases 1 and 4, this screen is put on the back stack, so Back returns
					// to the previous fragment.
					getFragmentManager().beginTransaction()
							.replace(R.id.linearLayout_uploadTo_led, fragment2)
							// 添加到返回栈
							.addToBackStack(null)
							// 提交
							.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case 4:
				Logger.e("TAG",conifo.getControllerName());

				Fragment fragment1 = new Fragmen_project_playlist(conifo);
				getFragmentManager().beginTransaction()
						.replace(R.id.linearLayout_uploadTo_led, fragment1)
						// 提交
						.commitAllowingStateLoss();
				break;
			case FINISH_UPLOAD:
				// Closes the progress dialog once sendOrder has passed the last device.
				dialog.dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	private int sendPosition = -1;		//发送次数
	private Vector<ConnectionInfo> conInfo;//所有连接的设备信息
	public static final int CHOSEPROJECT = 1;

	public static final int TEST_FINISH = 3;
	public static final int PROJECT_PLAYLIST = 4;
	public static final int FINISH_UPLOAD = 5;
	private PlayIOThread playIOThread;
	private boolean isFinish = true;

	private LinearLayout ll_up_load;
	private RecyclerView recyclerView;
	private  ExhibitionRecyclerViewImageAdapter recycleViewImageAdapter;
	/**
	 * Flips the tapped device's check flag in the shared vector and redraws the list; when an
	 * action mode is active, the adapter's own selection is toggled as well.
	 */
	@Override
	public void onItemClick(RecyclerView parent, View clickedView,
			int position) {
		if (actionMode != null) {
			toggleSelection(position);
		}
		conInfo.get(position);
		if(conInfo.get(position).isCheck()){
			conInfo.get(position).setCheck(false);	
		}else{
			conInfo.get(position).setCheck(true);
		}
		recycleViewImageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemLongClick(RecyclerView parent, View clickedView,
			int position) {
		if (actionMode != null) {
			return;
		}
		
	}
	
	 /**
    * 切换position位置的选中状态
    */
   private void toggleSelection(int position) {
       recycleViewImageAdapter.toggleSelection(position);

   }
   
   
 
   

	/**
	 * Synchronized on the activity, so two devices cannot write and upload playlist.xml at the
	 * same time; saveGroup must write the file before publishGroup reads it.
	 */
	private synchronized void useMethod(final List<Project> projeList,final String ip){
		saveGroup(projeList);
		/**
		 * 往控制器发布播放列表
		 */
		publishGroup(ip);
		
	}
	
	/**
	 * Uploads playlist.xml into /manager_xmls on its own FTP client, then sends the group publish
	 * command over the device's play socket; a refused command closes that socket. The client is
	 * disconnected on every path, including errors.
	 */
	private void publishGroup(final String ip) {
		Logger.d(TAG,"分组项目发布线程running");
		FTPClient ftpClient = new FTPClient();
		try 
		{

			ftpClient.connect(ip);
			Logger.d(TAG,"connect ");
			ftpClient.login(USERNAME, PASSWORD);
			String path = File.separator + "manager_xmls";
			ftpClient.changeDirectory(path);
			path = MyApplication.GROUP_PATH + "playlist.xml";
			Logger.d(TAG,"path = "+path);
			File sendFile = new File(path);
			// A missing playlist.xml is skipped without notice and the command is still sent.
			if (sendFile.exists() && sendFile.isFile()) {
				ftpClient.upload(sendFile);
			}
			Socket socket = (Socket) PlaySocketService.getSocketMap().get(ip);
			if (socket != null && socket.isConnected())
			{
				PlayIOThread ioThread = PlaySocketService.getIOThread(socket);
				boolean result = PlayOptionsService.getGroupPublishOver(ioThread, (byte) 4);
				if (!result) {
					socket.close();
					if(ftpClient.isConnected()){
					ftpClient.disconnect(true);
					}
					Logger.d(TAG,  "群组播放完成命令发送失败");
					return;
				} else {
					Logger.d(TAG,  "群组播放完成命令发送成功");
				}
			} else {
				if(ftpClient.isConnected()){
					ftpClient.disconnect(true);
				}
				Logger.d(TAG, "sokect is closed");
			}
			if(ftpClient.isConnected()){
				ftpClient.disconnect(true);
			}
		}
		catch (Exception e)
		{
			if(ftpClient != null && ftpClient.isConnected()){
				try {
					ftpClient.disconnect(true);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			Logger.d(TAG, "publishGroup exception 2222: "+e.toString());
		}
	}
	private GroupList groupList;
	/**
	 * Builds a GroupList named playlist with one element per project and writes it as XML to
	 * GROUP_PATH/playlist.xml, replacing the earlier content.
	 */
	public void saveGroup(List<Project> list) {
		try {
			// 获取群组名字
			String groupName = "playlist";
			if (list != null && list.size() > 0) {
				// 获取项目
				Project pro;
				List<String> nameList = new ArrayList<>();
				for (int i = 0; i < list.size(); i++) {
					pro = (Project) list.get(i).clone();
					if(pro.getGroupName() != null){
						nameList.clear();
						nameList.add(pro.getGroupName());
					}else{
						Logger.d(TAG, "没有分组项目名字");
					}
				}
			}
			 
			groupList = new GroupList();
			groupList.setPalyListName(groupName);

			Project pro;
			List<PlayListElement> elementList = new ArrayList<>();
			PlayListElement playListElement;
			String src;
			for (int i = 0; i < list.size(); i++) {
				playListElement = new PlayListElement();
				pro = (Project) list.get(i).clone();
				// 保存项目顺序
				playListElement.setPlayListIndex(i + "");
				// 保存项目路径
				src = pro.getProsrc();

				String srcString ="";
				// Example: a prosrc of /sd/proj/a/show.xml is stored as show.xml, with index "1"
				// when it is the second project.
				srcString = src.substring(src.lastIndexOf(File.separator) + 1,
						src.length());
				// 设置项目路径
				playListElement.setFilePath(srcString);

				elementList.add(playListElement);

			}
			groupList.setElementList(elementList);

			// 保存分组文件
			OutputStream os;
			String path = MyApplication.GROUP_PATH + "playlist.xml";
			try {
				File xmlFile = new File(path);

				if (!xmlFile.exists()) {
					xmlFile.createNewFile();
				}
				os = new FileOutputStream(xmlFile);
				PullBuildXMLService pullBuildXMLService = new PullBuildXMLService();
				pullBuildXMLService.buildGroupXML(groupList, os);

			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
   
   
}
