/*
 * Lets the user pick projects and upload them over FTP to each controller in
 * FragmentScreenOp.conCheckedList, showing progress in a dialog. The upload button builds one
 * progress row per controller that has projects, then sendOrder serves the controllers one at a
 * time through the shared sendPosition index. sendFile, MyThread and sendProject upload one
 * controller's files one by one through the shared filePosition index, and each completed transfer
 * starts the next. After a controller's last file, useMethod writes and uploads a playlist XML,
 * then SendOderRunnable sends a publish command and moves on. Past the last controller, the static
 * handler closes the dialog.
 */
package com.dalvofen.controller.fragment;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.ChoseProjectAdapter;
import com.dalvofen.controller.adapter.ExhibitionRecyclerViewImageAdapter;
import com.dalvofen.controller.adapter.LocalDocumentAdapter;
import com.dalvofen.controller.adapter.ProgressAdapter;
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
 * Acts as the listener for group expand and collapse in the project list, for the back and confirm
 * buttons, and for taps on the horizontal controller strip.
 */
public class ChoseFFragment extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener, ItemTouchListenerAdapter.RecyclerViewOnItemClickListener{
	private final String TAG="ChoseFFragment";
	//找到布局控件
	private Button bt_back;
	private Button bt_yes;
	private TextView tv_title;
	private ListView lv_projecjList;
	private LinearLayout ll_up_load;
	private RecyclerView recyclerView;
	
	/**
	 * The application-wide controller vector shown in the strip; its entries' show and check flags
	 * are changed in place.
	 */
	private Vector<ConnectionInfo> conInfo;
	private ChoseProjectAdapter choseProjectAdapter;
	private ExhibitionRecyclerViewImageAdapter recycleViewImageAdapter;
	private static LocalDocumentAdapter localDocumentAdapter;
	/**
	 * Static so that upload worker threads and other classes can post to it; each onCreate
	 * replaces it with a new instance.
	 */
	public static MyHandler handler;
	private ProgressAdapter progressAdapter;
	private Dialog dialog;
	
	/**
	 * Byte total summed per controller by the upload button; reset to zero there for each
	 * controller and by the failed and aborted transfer callbacks.
	 */
	private int totalSize=0;
	private GroupList groupList;
	private ConnectionInfo conifo;
	private ActionMode actionMode;
	/**
	 * Message codes for MyHandler: CHOSEPROJECT and PROJECT_PLAYLIST need a ConnectionInfo in
	 * msg.obj, PROCESSING refreshes progress, TEST_FINISH shows a text file and FINISH_UPLOAD
	 * closes the dialog.
	 */
	public static final int CHOSEPROJECT = 1;
	public static final int FINISH_UPLOAD=5;
	private static final int PROCESSING = 2;
	public static final int PROJECT_PLAYLIST=4;
	public static final int TEST_FINISH = 3;
	/**
	 * FTP login used both for project file sessions and for the playlist upload.
	 */
	public static final String USERNAME = "ftpuser";
	public static final String PASSWORD = "ftpuser";
	/**
	 * Remote directory for project files; the playlist goes to /manager_xmls instead.
	 */
	public static final String TARGET_DIRECTORY = File.separator + "rec_bmp";	//下单目录
	/**
	 * Cleared by the dialog's cancel button. Progress callbacks check it and disconnect instead of
	 * counting, and the upload error path checks it before moving on to the next file.
	 */
	private boolean isRun=true; 
	/**
	 * Index into FragmentScreenOp.conCheckedList of the controller being served; sendOrder
	 * increments it before each use, so it starts at -1.
	 */
	private int sendPosition=-1;
	private SendOderRunnable sendOderRunnable=null;
	/**
	 * Dialog rows, one per checked controller with projects; MyThread finds its row by IP.
	 */
	private List<ProgressBean> proList;
	/**
	 * Index into the current controller's file list. The next upload is started only from the
	 * previous one's completion, so one shared index is enough.
	 */
	private int filePosition=-1;
	private PlayIOThread playIOThread;
	/**
	 * Holds the client of the latest MyThread; sendProject's callbacks use their own parameter
	 * instead.
	 */
	private FTPClient ftpClient;
	private ExecutorService threadPool;
	
	//连接状态
	private boolean isFinish=true;
	private MyThread myThread;
	
	/**
	 * Used when the controller is known up front; with the no-arg constructor, onCreate finds it
	 * by the "ip" intent extra.
	 */
	public ChoseFFragment(ConnectionInfo conifo) {
		super();
		this.conifo = conifo;
	}
	public ChoseFFragment(){
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before setup so that messages posted from then on reach this instance.
		handler = new MyHandler();
		super.onCreate(savedInstanceState);
		if (conifo == null) {
			conifo = PlayOptionsService.queryConnectionInfoByIp(MyApplication.connectionInfoVector, getIntent().getStringExtra("ip"));
		}
		setContentView(R.layout.fragment_choseproject);
		//1.1 初始化布局
		initView();
		tv_title.setText(R.string.choseproject);
		//2.1 recycleview 布局
		// 得到控件
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_image);
        // 设置管理器
        LinearLayoutManager head_list_manager = new LinearLayoutManager(this);
        head_list_manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(head_list_manager);
        
        // 2.2 创建适配器，并且设置
        FragmentNearSetting.ipnumber=1;
       conInfo=MyApplication.connectionInfoVector;
       // Marks every controller as shown in the strip, changing the shared vector's entries.
       for(int i=0;i<conInfo.size();i++){
    	   conInfo.get(i).setShow(true);
       }
        recycleViewImageAdapter = new ExhibitionRecyclerViewImageAdapter(this,conInfo);
   
        recyclerView.setAdapter(recycleViewImageAdapter);
        
        // 3、设置item的监听事件
        recyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerView, this));
        ImageView bt_upload=(ImageView)findViewById(R.id.bt_upload);
  
        bt_upload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				proList.clear();
				// Re-armed on each press, because a previous cancel leaves it false.
				isRun=true;
				//2.1 选中项目
				for (ConnectionInfo conif : FragmentScreenOp.conCheckedList) {
					
					Logger.d(TAG, "conif == "+conif.getIp());
					List<Project> listpro=conif.getProjects();
					// A controller with no projects gets a toast and no progress row, though
					// sendOrder still visits it.
					if(listpro!=null&&listpro.size()>0){
						
					//选中项目
					ProgressBean pb=new ProgressBean();
					//关联控制器
					pb.setConinfo(conif);
				    totalSize=0;
					for (Project pro : listpro) {
						
						// The project directory is prosrc up to and including its last separator,
						// e.g. "/sdcard/p1/show.xml" gives "/sdcard/p1/". The sizes of the regular
						// files directly inside it are added, so files of 100 and 250 bytes give
						// 350.
						String path=pro.getProsrc().substring(0, pro.getProsrc().lastIndexOf(File.separator)+1);
						
						File send_file=new File(path);
						      if(send_file.exists()&&send_file.isDirectory()){
						    	  
						    	  File files[]=send_file.listFiles();
						    	  for(int i=0;i<files.length;i++){
						    		  if(files[i].isFile()){
							     	  ChoseFFragment.this.totalSize+=files[i].length();
						    		  }
						      }
					    }
					}
					Log.d("as", "TOTAL SIZE :"+totalSize);
					pb.setTotalSize(totalSize);
					//初次进来,已上传大小0
					pb.setCurrentSize(0L);
					
					proList.add(pb);
					}else{
					   Toast.makeText(ChoseFFragment.this,ChoseFFragment.this.getResources().getString(R.string.tochoseproject), Toast.LENGTH_SHORT).show();
					   Logger.d(TAG, "helloworld");
					}
				}
				// proList is cleared on each press, so the dialog shows only this upload's rows.
				AlertDialog.Builder builder=new AlertDialog.Builder(ChoseFFragment.this);
				View view=LayoutInflater.from(ChoseFFragment.this).inflate(R.layout.dialog_progress, null);
				ListView lv_projress=(ListView) view.findViewById(R.id.lv_progress);
				progressAdapter=new ProgressAdapter(ChoseFFragment.this, proList);
				lv_projress.setAdapter(progressAdapter);
				
				builder.setView(view);
				// Cancel only clears isRun and closes the dialog; the running transfer notices at
				// its next progress callback.
				builder.setNegativeButton(R.string.upload_cancle, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

					isRun=false;
					dialog.dismiss();
						
					}
				});
				// Closing with the positive button leaves the uploads running in the background.
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				});
				dialog=builder.create();
				// The dialog can't be dismissed by back or an outside touch, only by its buttons
				// or FINISH_UPLOAD.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				
				//依次送项目
				sendPosition=-1;
				//依次 发消息
				sendOrder(FragmentScreenOp.conCheckedList);
			}
		});
        
	}
	private void initView() {
		tv_title=(TextView) findViewById(R.id.title);
		bt_back =(Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		bt_yes=(Button)findViewById(R.id.bt_yes);
		bt_yes.setVisibility(View.VISIBLE);
		bt_yes.setOnClickListener(this);
		lv_projecjList=(ListView) findViewById(R.id.lv_projectlist);
		FragmentNearSetting.number=1;
		// The materials tab's list, or, before that tab was shown, the same projects as the console lists them.
		if (FragmentMasterMg.projectList == null) {
			LocalProjectFragment.loadProjectList(this);
			FragmentMasterMg.projectList = LocalProjectFragment.projectList;
		}
		choseProjectAdapter=new ChoseProjectAdapter(this, FragmentMasterMg.projectList);
		lv_projecjList.setAdapter(choseProjectAdapter);
		lv_projecjList.setOnItemClickListener(this);
		
		//进度条条目集合
		proList = new ArrayList<ProgressBean>();
		//线程池
		threadPool=Executors.newCachedThreadPool();
	}
	/**
	 * 展开或收起分组
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	
			// The position indexes the shared list, which includes expanded children; only group
			// rows react to a tap.
			Project pro=FragmentMasterMg.projectList.get(position);
			if(pro.isGroup()){
				//is group
				if(pro.getOpen()==0){
					pro.setOpen(1);
					// Opening inserts the group's children right after it, e.g. a group at 2 with
					// three children puts them at 3 to 5; closing removes them by equality.
					FragmentMasterMg.projectList.addAll(position+1, pro.getDatas());
				}else{
					pro.setOpen(0);
					FragmentMasterMg.projectList.removeAll(pro.getDatas());
				}
			    // Both adapters show FragmentMasterMg.projectList, so both are refreshed (the tab's once shown).
			    if (FragmentMasterMg.localDocumentAdapter != null) FragmentMasterMg.localDocumentAdapter.notifyDataSetChanged();
			    choseProjectAdapter.notifyDataSetChanged();
				
			}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.bt_yes:
			//设置,选中项目
			List<Project> projectList= new ArrayList<Project>();
			
			// Only group rows are scanned. A checked group gives all its children, otherwise only
			// its checked children are taken, and contains() keeps each project once.
			for (Project pro : FragmentMasterMg.projectList) {

				if(pro.isGroup()){
					if(pro.isCheck()){
						//全选
						for (Project proj : pro.getDatas()) {
							
							if(!projectList.contains(proj)){
								projectList.add(proj);
							}
							
						}
					}else{
						//非全选
						for (Project proj : pro.getDatas()) {
							
							if(proj.isCheck()){
								if(!projectList.contains(proj)){
									projectList.add(proj);
								}
							}
							
						}
					}
					}
			}
			// Replaces this controller's project list, which the upload code reads from each
			// ConnectionInfo.
			conifo.setProjects(projectList);
			Fragment fragment=new FragmentUploadProject();
			
			// commitAllowingStateLoss lets the swap run even after the activity state has been
			// saved.
			getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, fragment).commitAllowingStateLoss();
			
			break;
		case R.id.bt_back:
			
			// Going back returns to the same screen without touching the controller's projects.
			Fragment fragment1=new FragmentUploadProject();
			
			getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, fragment1).commitAllowingStateLoss();
			break;
		default:
			break;
		}

	}
	/**
	 * 对每个手机设置
	 * @param connectionInfos
	 */
	private void sendOrder(List<ConnectionInfo> connectionInfos) {
		Log.d("as", "wifilist size : "+connectionInfos.size());
		
			// Each call advances to the next controller; the recursion and the SendOderRunnable
			// calls walk the whole list.
			sendPosition++;
			if(sendPosition<connectionInfos.size()){
				String ip=connectionInfos.get(sendPosition).getIp();
				Logger.d("as", "ip + " + ip);
				List<Project> projects=connectionInfos.get(sendPosition).getProjects();
				// A controller without a project list is skipped by recursing to the next index.
				if (projects == null) {
					sendOrder(connectionInfos);
					return;
				}
				List<String> fileList = new ArrayList<String>();
				for (int i = 0; i < projects.size(); i++) {
					// 获取上传文件的地址
					Project pb=projects.get(i);
					String path=pb.getProsrc().substring(0, pb.getProsrc().lastIndexOf(File.separator)+1);
					File file = new File(path); 
					File[] projectFiles = file.listFiles();
					// Each project queues every regular file of its directory listing, and
					// File.listFiles gives no fixed order. An unreadable directory throws here.
					for (File projectFile : projectFiles) {
						if (projectFile.isFile()) {
							Log.d("as", "File Path : "+projectFile.getPath());
							fileList.add(projectFile.getPath());
						}
					}
				}
		
				//每个控制器从第一个文件开始
				filePosition=-1;
				// sendFile increments filePosition to 0 before reading it.
				sendFile(ip, projects, fileList);
			}else{
				//传输都完毕，通知完毕
				handler.obtainMessage(FINISH_UPLOAD).sendToTarget();
			}
	 
	}

	// 依次发送文件，全部发送后发布播放列表
	private void sendFile(String ip, List<Project> projects,
			List<String> fileList) {
		// With two files, calls at positions 0 and 1 start uploads and position 2 moves on to
		// publishing.
		filePosition++;
		Log.d("as", "FILE SIZE : "+filePosition);
		if (filePosition >= fileList.size()) {
			
			// Runs on whichever thread called sendFile, before the publish command is queued.
			useMethod(projects,ip);
			//发送完成命令
			sendOderRunnable = new SendOderRunnable(ip,projects);
			// The publish command and the step to the next controller run on a pool thread.
			threadPool.execute(sendOderRunnable);

		} else {
			
			//多线程上传
			myThread=new MyThread(ip,projects,fileList);
			threadPool.execute(myThread);
	
		}
	}
	
	/**
	 * Synchronized, and the XML is saved before publishGroup uploads it.
	 */
	private synchronized void useMethod(List<Project> projeList, String ip) {
		//1.切分组保存
		    	saveGroup(projeList);
		     //2.切分组发布
				publishGroup(ip);
	}
	
	
    /**
     * Opens its own FTP session, uploads playlist.xml to /manager_xmls, then sends the group
     * publish command over the controller's socket; any exception disconnects and is only logged.
     */
    private void publishGroup(String ip){
		
		Logger.d(TAG, "分组项目发布线程running");
		FTPClient ftpClient = new FTPClient(); 
		try {
		    	ftpClient.connect(ip);
				Logger.d(TAG, "connect ");
			    ftpClient.login(USERNAME, PASSWORD);
			    String path=File.separator+"manager_xmls";
			    ftpClient.changeDirectory(path);
			    
			    path=MyApplication.GROUP_PATH+"playlist.xml";
			    Logger.d(TAG, "path = "+path);
			    File file=new File(path);
			    // Uploaded only if the file exists; ftp4j stores it under its own name,
			    // playlist.xml.
			    if (file.exists() && file.isFile()) {
			    	ftpClient.upload(file); 

			    }
			    // The controller's command socket is looked up by IP; without a connected one, no
			    // command is sent.
			    Socket socket=(Socket) PlaySocketService.getSocketMap().get(ip);
				if(socket!=null&&socket.isConnected()){
					PlayIOThread playIOThread =PlaySocketService.getIOThread(socket);
				 boolean result=PlayOptionsService.getGroupPublishOver(playIOThread, (byte)4);
				// A false result closes the command socket.
				if (!result) {
					socket.close();
					if(ftpClient.isConnected()){
						ftpClient.disconnect(true);
					}
					Logger.d(TAG, "群组播放完成命令发送失败");
					return;
				}else{
	
					Logger.d(TAG, "群组播放完成命令发送成功");
				}}else{
					if(ftpClient.isConnected()){
						ftpClient.disconnect(true);
					}
					Logger.d(TAG, "sokect is closed");
				}
				if(ftpClient.isConnected()){
					ftpClient.disconnect(true);
				}
		            
		} catch (Exception e) {
			 
			        if(ftpClient!=null&&ftpClient.isConnected()){
			        	try {
							ftpClient.disconnect(true);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
			        }
					Logger.d(TAG, "publishGroup exception 2222: "+e.toString());
		}
		
	}
	/**
	 * Uploads one file: opens a new FTP session to the controller, enters TARGET_DIRECTORY and
	 * passes it to sendProject, whose completion starts the next MyThread.
	 */
	public class MyThread extends Thread{

		private String ip;
		private List<Project> projeList;
		private List<String> fileList;
		private ProgressBean pb;
		public MyThread(String ip,List<Project> projeList,List<String> fileList){
			this.fileList=fileList;
			this.ip=ip;
			this.projeList=projeList;
			//查找该控制器的进度条
			for(ProgressBean pb:proList){
				if(pb.getConinfo().getIp().equals(ip)){
					this.pb=pb;
				}
			}
		}
		@Override
		public void run() {
			try{
			isFinish=false;
			playIOThread = null;
			// Each upload gets its own client, also stored in the outer field.
			ftpClient = new FTPClient();
			ftpClient.connect(ip);
			ftpClient.login(USERNAME, PASSWORD);
			ftpClient.changeDirectory(TARGET_DIRECTORY);
			sendProject(ip, projeList, pb,ftpClient,fileList);
			}catch (Exception e) {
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
	 * 保存某组
	 * 
	 * @param list
	 */
	public void saveGroup(List<Project> list) {
		
		String groupName="";
		try {
			groupName="playlist";
			if(list!=null&&list.size()>0){
				List<String> nameList=new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					
					Project project=(Project) list.get(i).clone();
					if(project.getGroupName()!=null){
						nameList.clear();
						nameList.add(project.getGroupName());
					}else{
						 
						Logger.d(TAG, "没有分组项目名字");
					}
				}
			}
			
			groupList=new GroupList();
			groupList.setPalyListName(groupName);
		    //按项目顺序，把每个项目文件名保存到列表中（只要项目名字，不要路径）
			List<PlayListElement> elementList=new ArrayList<PlayListElement>();
	
			for (int i = 0; i < list.size(); i++) {
				
				PlayListElement playListElement=new PlayListElement();
				// The index is the position as text ("0", "1", …) and the path is the part of
				// prosrc after the last separator, e.g. "/sdcard/p1/show.xml" gives "show.xml".
				Project project=(Project) list.get(i).clone();
				playListElement.setPlayListIndex(i+"");
				//取出路径
				String src = project.getProsrc();
				String srcString = src.substring(src.lastIndexOf(File.separator)+1, src.length());
				playListElement.setFilePath(srcString);
				elementList.add(playListElement);
				
			}
		groupList.setElementList(elementList);
	   
		    //序列化成xml
		     String path=MyApplication.GROUP_PATH+"playlist.xml";
			try {
				File xmlFile=new File(path);
				if(!xmlFile.exists()){
					xmlFile.createNewFile();
				}
				// FileOutputStream truncates an existing file, so the XML replaces any earlier
				// content.
				OutputStream outputStream=new FileOutputStream(xmlFile);
				try {
					PullBuildXMLService pullBuildXMLService =new PullBuildXMLService();
					pullBuildXMLService.buildGroupXML(groupList, outputStream);
				} finally {
					outputStream.close();
				}
				 
				} catch (Exception e) {
                     e.printStackTrace();
				}
			
		}  catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onItemClick(RecyclerView parent, View clickedView, int position) {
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
	public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
		
	}

	/**
	 * 上传当前文件，完成后继续上传下一个
	 */
	private void sendProject(final String ip,final List<Project> projectList,final ProgressBean pb,final FTPClient ftpClient,final List<String> fileList) {
	
		String path = fileList.get(filePosition);	// 上传源路径名
		try {
			Logger.d("as", "SEND PROJECT : "+path);
			File send_file = new File(path);
					ftpClient.upload(send_file, new FTPDataTransferListener() {

						@Override
						public void transferred(int length) {
							// 主UI线程处理,下单,进度条处理
							if (isRun) {
								pb.setCurrentSize(pb.getCurrentSize()+length);
								Logger.d("as", "发消息，修改进度"+pb.getCurrentSize());
								handler.obtainMessage(PROCESSING).sendToTarget();
							}else{
								try {
									ftpClient.disconnect(true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						}
						
						@Override
						public void started() {
							// 传送开始时调用,
							
						}

						@Override
						public void failed() {
							// 传送失败时调用,
							totalSize = 0;
							try {
								ftpClient.disconnect(true);
							} catch (Exception e) {
								Logger.d(TAG, "transferred exception : " + e.toString());
							}
						}

						//内容完成，进行下一条操作
						@Override
						public void completed() {
								//传下一条
								sendFile(ip, projectList, fileList);
								try {
									ftpClient.disconnect(true);
								} catch (Exception e) {
									e.printStackTrace();
								}
						}

						@Override
						public void aborted() {
							// 传送取消是调用,
							totalSize = 0;
							try {
								// An abort cancels the data transfer on this session and resets
								// the size counter.
								ftpClient.abortCurrentDataTransfer(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					});

		} catch (Exception e) {
			
			// If upload throws and the run wasn't cancelled, the file is skipped and the next one
			// starts.
			if (isRun) {
				sendFile(ip, projectList, fileList);
			}
		}
	}
	/**
	 * Sends the image publish command to one controller, then calls sendOrder for the next one on
	 * every path, exceptions included.
	 */
	private class SendOderRunnable implements Runnable{

		String ip=null;
		List<Project> projectList=null;
		public SendOderRunnable(String ip,List<Project> projeList){
			this.ip=ip;
			this.projectList=projeList;
		}
		
		@Override
		public void run() {
		try {
			
		Socket socket=(Socket) PlaySocketService.getSocketMap().get(ip);
		if(socket!=null&&socket.isConnected()){
			playIOThread = PlaySocketService.getIOThread(socket);
		 boolean result=PlayOptionsService.getImagePublishOver(playIOThread, (byte) 4);
		
		if (!result) {
			// A false result closes the command socket but still moves on to the next controller.
			socket.close();
			//向服务器发送命令状态
			isFinish=true;
			Logger.d("as", "项目发布完成命令发送失败");
			sendOrder(FragmentScreenOp.conCheckedList);
			return;
		}else{
			isFinish=true;

			Logger.d("as","项目发布完成命令发送成功");
			
			// 继续下一个控制器
			sendOrder(FragmentScreenOp.conCheckedList);
		}
		}else{
			isFinish=true;
			// With no connected socket, the latest upload client is disconnected before moving on.
			if(ftpClient.isConnected()){
				ftpClient.disconnect(true);
			}
			Logger.d(TAG, "sokect is closed");
			sendOrder(FragmentScreenOp.conCheckedList);
		}
	
		} catch (Exception e) {
        
			sendOrder(FragmentScreenOp.conCheckedList);
		}

			}	
	}
	/**
	 * Created in onCreate, so it handles messages on the UI thread. msg.obj is cast to
	 * ConnectionInfo for every message, but only CHOSEPROJECT and PROJECT_PLAYLIST use it.
	 */
	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			 ConnectionInfo conifo = (ConnectionInfo) msg.obj;

			switch (msg.what) {
			case CHOSEPROJECT:
				Fragment fragment = new ChoseProjectFragment(conifo);
				Logger.e("TAG",conifo.getControllerName());
				getFragmentManager().beginTransaction()
						.replace(R.id.linearLayout_uploadTo_led, fragment).commitAllowingStateLoss();
				break;
			case PROJECT_PLAYLIST:

				Logger.e("TAG",conifo.getControllerName());
				Fragment fragmentPlayList = new Fragmen_project_playlist(conifo);
				getFragmentManager().beginTransaction().
				replace(R.id.linearLayout_uploadTo_led, fragmentPlayList).commitAllowingStateLoss();
				break;
			case TEST_FINISH:
				//点击显示，测试完成内容
			
			    StringBuffer sb=new StringBuffer();
				try {
					// File drops the trailing separator, so this reads GROUP_PATH/test/test.txt;
					// every line, the last included, gets a "\n".
					File file = new File(MyApplication.GROUP_PATH+"test"+File.separator+"test.txt"+File.separator);
	                BufferedReader br = new BufferedReader(new FileReader(file));
	                String line = null;
	                while ((line = br.readLine()) != null) {
	                    sb.append(line + "\n");
	                }
	                br.close();
				    
					String data=sb.toString();
					Fragment fragmentTest = new FragmentTextShow(data);
					getFragmentManager().beginTransaction().
					replace(R.id.linearLayout_uploadTo_led, fragmentTest).addToBackStack(null).commit();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PROCESSING:

				//刷新数据
				progressAdapter.notifyDataSetChanged();
			 
				break;
			case FINISH_UPLOAD:
				//dialog关闭
				dialog.dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
    /**
     * Delegates to the strip adapter's own selection state.
     */
    private void toggleSelection(int position) {
        //handle toggle selection on item view
        recycleViewImageAdapter.toggleSelection(position);
    }
	}
