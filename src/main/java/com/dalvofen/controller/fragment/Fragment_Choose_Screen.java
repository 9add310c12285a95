/*
 * Lets the user pick display screens and then pushes project files to each picked screen over FTP,
 * one screen at a time and one file at a time. The screens come from the shared connection list,
 * leaving out entries whose controller name contains "server:". Tapping the upload button gives
 * each checked screen the same project list, sizes the job and posts message 31 to MyHandler,
 * which opens a progress dialog and calls sendOrder. sendOrder builds the file list for the screen
 * at sendPosition, and sendFile runs one MyThread per file; each completed upload calls sendFile
 * again. After the last file, the playlist XML is written and uploaded, and SendOderRunnable sends
 * the publish-over command and calls sendOrder for the next screen, with sendPosition and
 * filePosition as the shared cursors.
 */
package com.dalvofen.controller.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvofen.controller.FileDocumentsActivity;
import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.ExhibitionRecyclerViewImageAdapter;
import com.dalvofen.controller.adapter.ProgressAdapter;
import com.dalvofen.controller.adapter.ScreenGridAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.GroupList;
import com.dalvofen.controller.bean.PlayListElement;
import com.dalvofen.controller.bean.ProgressBean;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.thread.PlayIOThread;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.MD5;
import com.dalvofen.controller.xml.PullBuildXMLService;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the click listener for the two image buttons, the item listener for the horizontal
 * screen list and the ActionMode callback for that list's selection mode.
 */
public class Fragment_Choose_Screen extends BaseFragment implements View.OnClickListener,ItemTouchListenerAdapter.RecyclerViewOnItemClickListener,ActionMode.Callback {
	/**
	 * FTP login and remote folder used by MyThread for project files; publishGroup and
	 * DelUoloadFaildProject repeat the same literals inline.
	 */
	public static final String USERNAME = "ftpuser";
	public static final String PASSWORD = "ftpuser";
	public static final String TARGET_DIRECTORY = File.separator+"rec_bmp";
	/**
	 * Message codes handled by MyHandler; codes 30, 31 and 32 are used as bare numbers instead.
	 */
	public static final int FINISH_UPLOAD = 5;
	private static final int PROCESSING = 2;
	private static final int FAILD_UPLOAD = 6;
	GridView gridv_chose_screen;
	ImageView img_up , img_back;
	RecyclerView recyclerview_image;
	/**设备信息*/
	private Vector<ConnectionInfo> screenInfo;
	/**嵌在项目上设备信息*/
	private Vector<ConnectionInfo> conInfo;
	/**勾选的屏的信息**/
	public ArrayList<ConnectionInfo> conCheckedList;
	private ScreenGridAdapter adapter;
	/**
	 * Last position tapped in the horizontal list; only onItemClick writes it.
	 */
	private int item_position = 0;
	private ExhibitionRecyclerViewImageAdapter recycleViewImageAdapter;
	ActionMode actionMode;
	/**
	 * Read once from the activity intent; it selects whether checked screens get
	 * FragmentMasterMg.gpAllProjectList or FileDocumentsActivity.plist.
	 */
	private boolean allUpload;
	private Intent it;
	/**
	 * Static, and replaced on every initView call, so code that posts through the class reaches
	 * the most recently created handler; it handles messages on the thread that ran initView.
	 */
	public static MyHandler handler;
	/**
	 * Holds one ProgressBean per checked screen, is rebuilt on each upload and backs the list in
	 * the progress dialog.
	 */
	private List<ProgressBean>proList;
	private ProgressAdapter progressAdapter;
	/**
	 * Client of the current MyThread upload; each run replaces it with a new one.
	 */
	private FTPClient ftpClient;
	private PlayIOThread playIOThread;
	private Dialog dialog;
	private GroupList groupList;
	/**
	 * Byte total of the plain files in all project folders, shared by every ProgressBean; the
	 * failed and aborted callbacks reset it to 0.
	 */
	private int totalSize = 0;
	/**
	 * Checked on every transferred callback; when false, the current client is disconnected
	 * instead of progress being reported.
	 */
	private boolean isRun = true;
	private MyThread myThread;
	private ExecutorService threadPool;
	/**
	 * IP of the last screen whose file chain was started.
	 */
	private String failedIP;
	/**
	 * Index into conCheckedList of the screen being served; it is -1 before the first sendOrder
	 * call, which raises it to 0.
	 */
	private int sendPosition = -1;
	/**
	 * Index into the current screen's file list; it is reset to -1 after each screen's files and
	 * by the FINISH_UPLOAD and FAILD_UPLOAD handler cases.
	 */
	private int filePosition = -1;
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater .inflate(R.layout.chose_screen_up_activity, container , false);
		this.initView(view);
		return view;
	}
	
	/**
	 * Builds the screen list and wires up both views; it must run before any upload, because it
	 * creates handler, threadPool and conCheckedList.
	 */
	private void initView(View view){
		RelativeLayout rel_title = (RelativeLayout) view.findViewById(R.id.rel_title);
		rel_title.setVisibility(View.GONE);
		FragmentNearSetting.ipnumber= 1;
		it = getActivity().getIntent();
		allUpload = it.getBooleanExtra("allProjectUpLoad",false);
		handler = new MyHandler();
		threadPool = Executors.newCachedThreadPool();
		conCheckedList = new ArrayList<ConnectionInfo>();
		img_up = (ImageView) view.findViewById(R.id.img_up);
		img_back = (ImageView) view.findViewById(R.id.img_back);
		gridv_chose_screen = (GridView) view.findViewById(R.id.gridv_chose_screen);
		screenInfo = new Vector<ConnectionInfo>();
		conInfo = MyApplication.connectionInfoVector;
		String name = (String) getParam("haveclick", "nullname"); //显示点击过的项
		// Every shared connection is unchecked first, so no earlier selection carries over into
		// this screen.
		for(int i = 0 ;i<conInfo.size() ;i++){
			conInfo.get(i).setCheck(false);
            if(!conInfo.get(i).getControllerName().contains("server:"))
			screenInfo.add(conInfo.get(i));
		}
		// Preselects each screen whose controller name equals the stored "haveclick" value; the
		// default "nullname" is used when nothing is stored.
		for(int i = 0 ;i<screenInfo.size();i++){
			if(screenInfo.get(i).getControllerName().equals(name)){
				screenInfo.get(i).setCheck(true);
			}
		}
		adapter = new ScreenGridAdapter(getActivity(), screenInfo);
		gridv_chose_screen.setAdapter(adapter);
		img_back.setOnClickListener(this);
		img_up.setOnClickListener(this);

		recyclerview_image = (RecyclerView)view.findViewById(R.id.recyclerview_image);
		LinearLayoutManager imageListManager = new LinearLayoutManager(getActivity());
		imageListManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerview_image.setLayoutManager(imageListManager);
		// Both adapters share screenInfo, so a check toggled in the horizontal list is the same
		// flag that readyToUpload reads.
		recycleViewImageAdapter = new ExhibitionRecyclerViewImageAdapter(getActivity(), screenInfo);
		recyclerview_image.setAdapter(recycleViewImageAdapter);

		recyclerview_image.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerview_image,this));
		proList = new ArrayList<ProgressBean>();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_up:
			this.readyToUpload();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Collects the checked screens, attaches the project list to each, sizes the job and posts 31
	 * to open the dialog and start sending.
	 */
	private void readyToUpload(){
		if(conCheckedList!=null){
			conCheckedList.clear();
		}else{
			conCheckedList = new ArrayList<ConnectionInfo>();
		}
		
		if(proList != null){
			proList.clear();
		}else{
			proList = new ArrayList<ProgressBean>();
		}
	
		for(int i = 0 ;i< screenInfo.size();i++){
            List<Project> projects = null;
            // Both branches attach one shared list object to every checked screen, so the size
            // computed from the first checked screen below holds for all of them.
            if(allUpload){
            	projects = FragmentMasterMg.gpAllProjectList;
            	if(screenInfo.get(i).isCheck()){
            		screenInfo.get(i).setProjects(projects);
            		conCheckedList.add(screenInfo.get(i));
            	}
            }else{
            	projects = FileDocumentsActivity.plist;
            	if(screenInfo.get(i).isCheck()){ // 被选中，我把project中的数据上传到这个选中的screeninfo里
            		screenInfo.get(i).setProjects(projects);
            		conCheckedList.add(screenInfo.get(i));
            	}
            }
		}
		
		// With nothing checked, only a toast is shown and no upload starts.
		if(conCheckedList.size() == 0){ // 获得所有选中的屏幕信息
			Toast.makeText(getActivity(), getResources().getString(R.string.Please_select_screen),Toast.LENGTH_SHORT).show();	
		}else{
			List<Project> listpro = conCheckedList.get(0).getProjects();
			// A null or empty project list also ends here, with no dialog and no message.
			if (listpro != null && listpro.size() > 0){
				totalSize = 0;
				
				//获得项目文件大小
				for(Project pro : listpro){
					// The project folder is prosrc up to and including its last separator, e.g.
					// "/a/b/show.xml" gives "/a/b/"; only plain files directly inside it are
					// counted, which are the same files sendOrder later queues.
					String path = pro.getProsrc().substring(0, pro.getProsrc().lastIndexOf(File.separator)+1);	
					File send_file = new File(path);
					if(send_file.exists() && send_file.isDirectory()){
						File[] files = send_file.listFiles();			
			             for(int i=0; i<files.length; i++){
		                    if(files[i].isFile()){
		                    	totalSize = (int) (totalSize + files[i].length());
		                    }
			              }
					}
				}
				
				// Each checked screen gets its own progress bean, with the shared total and zero
				// bytes done.
				for(ConnectionInfo conif : conCheckedList){
					Log.d("as", "项目总长度 TOTAL SIZE :"+totalSize);
					ProgressBean pb = new ProgressBean();
					pb.setConinfo(conif);
					pb.setTotalSize(totalSize);
					pb.setCurrentSize(0L);
					proList.add(pb);
				}
				if(proList.size()>0){//到时候显示dialog
					Logger.d("as", "素材已经准备完毕:"+proList.size());
					Toast.makeText(getActivity(), getResources().getString(R.string.Start_uploading),Toast.LENGTH_SHORT).show();
					// The dialog and the sending chain start on the handler's thread through
					// message 31.
					handler.sendEmptyMessage(31);
				}else{
					Logger.d("as", "上传的文件没有准备好");
				}
			}
		}
	}
	

	
	/**
	 * Advances to the next checked screen and starts its file chain; past the last screen it posts
	 * FINISH_UPLOAD, detaches the project lists and closes the dialog. It is called from case 31
	 * for the first screen and from SendOderRunnable for each later one.
	 */
	private void sendOrder(List<ConnectionInfo> wifilist){
        Log.d("as", "wifilist size : " + wifilist.size());

		sendPosition++;
		// For example, with 2 checked screens, calls one and two set positions 0 and 1, and the
		// third call sets 2 and ends the run.
		if(sendPosition>=wifilist.size()) // 所有选中的屏都已发送
		{
			Log.d("as",wifilist.size()+"lian连接数量"+sendPosition);
			handler.obtainMessage(FINISH_UPLOAD).sendToTarget();
            for(int i=0;i<conCheckedList.size();i++){
                conCheckedList.get(i).setProjects(null);
            }
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			return;
		}
		String ip = wifilist.get(sendPosition).getIp(); //获得每个ip地址
          
		List<Project> projects = wifilist.get(sendPosition).getProjects(); // conninfo从0开始一次获得
		List<String> fileList = new ArrayList<String>();
        // Builds the full paths of every plain file in each project's folder, in project order.
        for(int i=0;i<projects.size();i++)
		{
			Project pb = projects.get(i);
			String path = pb.getProsrc().substring(0, pb.getProsrc().lastIndexOf(File.separator)+1);
            Logger.d("as","选择文件上传:"+path);
            File file = new File(path);
            File[] projectFiles = file.listFiles();
            // Every plain file directly in the project directory is queued, matching the files
            // counted in totalSize.
            for(File projectFile : projectFiles){
                if(projectFile.isFile()){
                    Log.d("as","File Path : "+projectFile.getPath());
                    fileList.add(projectFile.getPath());
                }
            }
		}

        // Only the first file's upload starts here; the rest follow from completed callbacks.
        sendFile(ip,projects,fileList);
		failedIP = ip;
	}

    // 依次发送素材文件；全部发送后发送playlist.xml和命令
    private void sendFile(String ip,List<Project> projects,List<String> fileList){ // 发送文件给一个IP地址
        // filePosition starts at -1 and is raised before use, so the first file is index 0. With
        // two projects of two files each the list has 4 paths: indexes 0..3 are uploaded, and at 4 the playlist and
        // command step runs.
        filePosition++;
        if(filePosition>=fileList.size()) // 文件都被发送出去,发送播放列表和命令
        {
            Log.e("as","素材上传完了,发送playlist和指令"+sendPosition);
            // The playlist is written and uploaded on the thread that called sendFile, and the
            // publish-over command then runs on the pool.
            useMethod(projects,ip);
            sendOderRunnable = new SendOderRunnable(ip, projects);
            threadPool.execute(sendOderRunnable);
            // Reset so that the next screen's list starts at index 0.
            filePosition = -1;
        }else{ // 继续发送素材
            Log.e("as","继续发送素材"+sendPosition);
            // Each file gets a new MyThread and a new FTP connection.
            myThread = new MyThread(ip,projects,fileList);
            threadPool.execute(myThread);
        }
    }
	/**
	 * Uploads the file at filePosition through the given, already connected client into its
	 * current directory; progress, failure and moving on to the next file all happen in the
	 * listener.
	 */
	private void sendProject(String ip,List<Project> projectList,ProgressBean pb,FTPClient ftpClient,List<String> fileList){
        String path = fileList.get(filePosition);
		try {
            Logger.d("as","SEND PROJECT : "+ path);
            final FTPClient _ftpClient = ftpClient;
            final ProgressBean _pb = pb;
            File send_file = new File(path);
			ftpClient.upload(send_file, new FTPDataTransferListener() {

				@Override
				public void transferred(int arg0) {
					Log.e("isexis", "33");
					if(!isRun){
						try {
							_ftpClient.disconnect(true);
						} catch (Exception e) {
							handler.sendEmptyMessage(32);
							e.printStackTrace();
						}
					}
					else
					{
						// Adds the chunk's byte count to this screen's bean; the handler then
						// redraws the whole progress list.
						_pb.setCurrentSize(_pb.getCurrentSize() + arg0);
						Logger.d("as", "发消息，修改进度"+_pb.getCurrentSize());
						handler.obtainMessage(PROCESSING).sendToTarget();
					}
				}

				@Override
				public void started() {
				}
				
				@Override
				public void failed() {
					// Zeroes totalSize and posts FAILD_UPLOAD, which closes the dialog; sendFile
					// is not called again, so the chain for this screen and later screens stops
					// here.
					totalSize = 0;
					handler.sendEmptyMessage(FAILD_UPLOAD);
					try {
						_ftpClient.disconnect(true);
					} catch (Exception e) {
                        Logger.e("as","transferred exception : "+e.toString());
					}
				}
				@Override
				public void completed() {
                    // The next file is queued from this callback, before this client disconnects.
                    // Uploads therefore run one after another even though the pool has several
                    // threads, and each file uses a new FTPClient.
                    sendFile(ip,projectList,fileList);
					try {
						_ftpClient.disconnect(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void aborted() {
					// Only zeroes totalSize and aborts the transfer; no message is posted and the
					// chain does not continue.
					totalSize = 0;
					try {
						_ftpClient.abortCurrentDataTransfer(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			// Exceptions thrown by upload itself also end the chain with FAILD_UPLOAD.
			handler.sendEmptyMessage(FAILD_UPLOAD);
		}
	}

	/**
	 * Returns a new list of the currently checked entries of screenInfo, in list order; the list
	 * is empty when none are checked.
	 */
	public List<ConnectionInfo> getCheckedIp() { // 获得选中屏的信息 ip 名字 等
		List<ConnectionInfo> conList = new ArrayList<ConnectionInfo>();
		for(ConnectionInfo cif:screenInfo){
			if(cif.isCheck()){
				conList.add(cif);
			}
		}
		return conList;
	}

	/**
	 * Synchronized on the fragment, so only one thread at a time writes and uploads playlist.xml
	 * through this method.
	 */
	private synchronized void useMethod(List<Project> projeList,String ip){ // 生成播放列表 发送播放列表
		saveGroup(projeList);
		publishGroup(ip);
	}

	/**
	 * Writes a playlist named "playlist" with one element per project: its index as a string and
	 * the file name part of prosrc, e.g. index "0" and "show.xml" for "/a/b/show.xml". The file is
	 * MyApplication.GROUP_PATH + "playlist.xml" and is overwritten on each call; errors are only
	 * printed.
	 */
	public void saveGroup(List<Project> list) {// 保存播放列表
		try {
			String groupName = "playlist";
			if (list != null && list.size() > 0) { // 判断获得的播放列表是不是为空
				List<String> nameList = new ArrayList<String>();
				Project project;
				for (int i = 0; i < list.size(); i++) {
					project = (Project) list.get(i).clone(); // 名字设置
					if (project.getGroupName() != null) {
						nameList.clear();
						nameList.add(project.getGroupName());
					} else {
						Logger.e("zsq", "没有分组项目名字");
					}
				}
			}
			groupList = new GroupList();
			groupList.setPalyListName(groupName);
			List<PlayListElement> elementList = new ArrayList<PlayListElement>();
			Project project;
			for (int i = 0; i < list.size(); i++) { // 列表元素设置
				PlayListElement playListElement = new PlayListElement();
				project = (Project) list.get(i).clone();
				playListElement.setPlayListIndex(i + "");
				String src = project.getProsrc();
				String srcString = src.substring(src.lastIndexOf(File.separator) + 1, src.length());
				playListElement.setFilePath(srcString);
				elementList.add(playListElement);
			}
			groupList.setElementList(elementList);
			String path = MyApplication.GROUP_PATH + "playlist.xml"; // 保存为XML文件
			try {
				File xmlFile = new File(path);
				// createNewFile runs only when the file is missing; FileOutputStream truncates an
				// existing file.
				if(!xmlFile.exists()){
					xmlFile.createNewFile();
				}
				OutputStream outputStream = new FileOutputStream(xmlFile);
				PullBuildXMLService PullBuildXMLService = new PullBuildXMLService();
				try {
					PullBuildXMLService.buildGroupXML(groupList, outputStream);
				} finally {
					outputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the saved playlist.xml into the screen's manager_xmls folder over a new FTP session,
	 * and only logs in and disconnects when the local file is missing. A failure posts 32 and
	 * shows only a warning toast; the caller still goes on to the publish-over command.
	 */
	private void publishGroup(String ip) {// 发送播放列表
		Logger.d("zsq", "分组项目发布线程running");
		FTPClient ftpClient = new FTPClient();
		try {
			ftpClient.connect(ip);
			Logger.d("zsq", "connect ");
			ftpClient.login("ftpuser", "ftpuser");
			String path = File.separator + "manager_xmls";
			ftpClient.changeDirectory(path);
			path = MyApplication.GROUP_PATH + "playlist.xml";
			Logger.d("zsq", "path = " + path);
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				ftpClient.upload(file);
			}
			ftpClient.disconnect(true);
		} catch (Exception e) {
			handler.sendEmptyMessage(32);
			if (ftpClient != null && ftpClient.isConnected()) {
				try {
					ftpClient.disconnect(true);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			Logger.d("as","publishGroup exception: "+e.toString());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A chain still running that later calls sendOrder sees an empty list and goes straight to
		// FINISH_UPLOAD.
		conCheckedList.clear();
	}

	@Override
	public void onItemClick(RecyclerView parent, View clickedView, int position) {//下面的
		// Flips the tapped screen's check flag, which readyToUpload reads; while an action mode is
		// active, the adapter's selection is toggled as well. Only the horizontal list's adapter
		// is refreshed.
		item_position = position;
		if (actionMode != null) {
			this.toggleSelection(position);
		}
		if(screenInfo.get(position).isCheck()){
			screenInfo.get(position).setCheck(false);
		}else {
			screenInfo.get(position).setCheck(true);
		}
		recycleViewImageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
		
	}

	private void toggleSelection(int position) {// 选中以按钮的方式显示
		recycleViewImageAdapter.toggleSelection(position);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.menu_am, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Stores the mode so that onItemClick knows selection mode is on; returning false reports
		// the menu as unchanged.
		actionMode = mode;
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Clears the adapter's selection and the stored mode, so onItemClick stops toggling
		// selection; the check flags in screenInfo stay as they are.
		recycleViewImageAdapter.clearSelections();
		actionMode = null;
	}

	/**
	 * Runs the UI work posted from the upload threads: the dialog, toasts and progress refresh.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH_UPLOAD : // 上传完成
			dialog.dismiss();
			Toast.makeText(getActivity(),getResources().getString(R.string.upload_finish), Toast.LENGTH_SHORT).show();
			// Cursors are reset ready for the next run; case 31 also resets sendPosition.
			sendPosition = -1;
			filePosition = -1;
				break;
			case PROCESSING: // 发消息，修改进度
                // progressAdapter is created in case 31, which runs before any upload thread can
                // post this message.
                progressAdapter.notifyDataSetChanged();
				// 显示传输进度
                break;


			case FAILD_UPLOAD: // 文件上传失败
                if(dialog.isShowing())
                {dialog.dismiss();}
				Toast.makeText(getActivity(), getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
				// Only filePosition is reset; sendPosition is reset when the next run starts in
				// case 31.
				filePosition = -1;
				break;
			case 30: // delete
				Toast.makeText(getActivity(), getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
				break;
				case 31: // 显示上传进度
					AlertDialog.Builder bl = new AlertDialog.Builder(getActivity());
					// 弹出对话框，显示各个project的传输情况
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_progress, null);
					ListView lv_projress = (ListView) view.findViewById(R.id.lv_progress);
					progressAdapter = new ProgressAdapter(getActivity(), proList);
					lv_projress.setAdapter(progressAdapter);
					bl.setView(view);
					dialog = bl.create();
					// The back key and outside touches cannot close the dialog, so it stays until
					// FINISH_UPLOAD, FAILD_UPLOAD or the end of sendOrder dismisses it.
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					sendPosition = -1;
					// Starts the chain from the handler's thread; the FTP and socket work itself
					// runs on pool threads.
					sendOrder(conCheckedList); // 开始上传项目
					break;
				// Posted by publishGroup, and by the transferred callback when its disconnect
				// throws, to show a fixed warning toast.
				case 32:
					Toast.makeText(getActivity(),"屏连接发生变化，请注意", Toast.LENGTH_SHORT).show();
			}
		}
	};

    private SendOderRunnable sendOderRunnable = null;

	/**
	 * Set to false when a MyThread starts and to true when SendOderRunnable finishes its command
	 * step.
	 */
	private boolean isFinish = true;
	/**
	 * Uploads one file: it opens a new FTP session as USERNAME, moves into TARGET_DIRECTORY and
	 * hands the client to sendProject.
	 */
	public class MyThread extends Thread // 开始传送图片
	{
		private String ip;
		private List<Project> projeList;
		private ProgressBean pb;
        private List<String> fileList;
		public MyThread(String ip,List<Project> projeList,List<String>fileList)
		{
            this.fileList = fileList;
			this.ip = ip;
			this.projeList = projeList;
			// Picks the progress bean whose screen IP matches; with duplicate IPs the last match
			// wins, and with no match pb stays null.
			for(ProgressBean pb :proList){ // 判断是否为当前IP 是则改变进度
				if(pb.getConinfo().getIp().equals(ip)){
					this.pb = pb;
				}
			}
		}
		public void run()
		{
			try {
				isFinish = false;
				playIOThread = null;
				ftpClient = new FTPClient();
				ftpClient.connect(ip);
				ftpClient.login(USERNAME, PASSWORD); // 连接
				ftpClient.changeDirectory(TARGET_DIRECTORY);
				// ftp4j's upload blocks until the transfer ends, so the listener, including the
				// completed callback that queues the next file, runs on this thread.
				sendProject(ip,projeList,pb,ftpClient,fileList);
			} catch (Exception e) {
				// A connection, login or directory failure ends the chain with FAILD_UPLOAD.
				handler.sendEmptyMessage(FAILD_UPLOAD);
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

	// 自动发送发布完成命令给屏，然后继续下一个屏
	private class SendOderRunnable implements Runnable {
		String ip = null;
		List<Project> projectList = null;

		public SendOderRunnable(String ip, List<Project> projeList){ // 初始化
			this.ip = ip;
			projectList = projeList;
		}

		@Override
		public void run() {
			try {
				// Looks up the control socket that PlaySocketService keeps for this IP.
				Socket socket = (Socket) PlaySocketService.getSocketMap().get(ip);
				if (socket != null && socket.isConnected()) {
					playIOThread = PlaySocketService.getIOThread(socket);

					// Sends the publish-over command through that socket's IO thread, with the
					// byte argument passed as given.
					boolean result = PlayOptionsService.getGroupPublishOver(playIOThread,(byte) 4);
					if (!result) {
						isFinish = true;
						Logger.d("as", "项目发布完成命令发送失败");
						// Both outcomes move on to the next screen. When no connected socket is
						// found for ip, the command is skipped and the chain still moves on.
						sendOrder(conCheckedList);
					} else {
						isFinish = true;
						Logger.d("as", "项目发布完成命令发送成功");
                        sendOrder(conCheckedList);
					}
				} else {
					isFinish = true;
					sendOrder(conCheckedList);
				}
			} catch (Exception e) {
				// An exception here posts FAILD_UPLOAD and does not call sendOrder, so later
				// screens are not served.
				handler.sendEmptyMessage(FAILD_UPLOAD);
			}
		}

	}

	/**
	 * On a new thread, deletes from the screen's rec_bmp folder the file named by the part of
	 * prosrc after the last "/", e.g. "/a/b/show.xml" deletes "/rec_bmp/show.xml". Failures are
	 * printed, and the connection is closed in finally.
	 */
	private void DelUoloadFaildProject(final Project pb,final String ip) { // 删除失败的文件
		final Thread t;
		t = new Thread(){
			public void run() {
				FTPClient ftpClient = new FTPClient();
				try {
					ftpClient.connect(ip);
					ftpClient.login("ftpuser", "ftpuser");
					ftpClient.changeDirectory(File.separator+"rec_bmp");
					Log.e("进入这里了", "ccProNamelName   "+MD5.getMD5(pb.getProname())+"xmlname"+pb.getProsrc().substring(pb.getProsrc().lastIndexOf("/") + 1));
					String xmlname = pb.getProsrc().substring(pb.getProsrc().lastIndexOf("/") + 1);
					ftpClient.deleteFile(File.separator+"rec_bmp"+File.separator+xmlname);
					Log.e("进入这里了", "BBBxmlName   "+xmlname);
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
						e.printStackTrace();
					}
				}
				// Thread.run on a thread built without a Runnable does nothing, so this call has
				// no effect.
				super.run();
			}
		};
		t.start();
	}
}
