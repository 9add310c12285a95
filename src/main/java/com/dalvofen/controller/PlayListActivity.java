/*
 * Shows the playlist of the remote screen whose IP arrives in the intent, and lets the user rotate
 * its order. Loading runs on a worker thread. It downloads playlist.xml over FTP and parses it
 * into groupList, then fetches each listed project XML one at a time while counting projectCount
 * down. After that, the main thread parses the project files into rows of maps for the list and
 * deletes the downloaded copies. The up and down buttons rotate the first group's entries, write a
 * new playlist.xml, upload it and send a play command over the screen's socket; on success the
 * handler reloads the list.
 */
package com.dalvofen.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.GroupList;
import com.dalvofen.controller.bean.ImageProject;
import com.dalvofen.controller.bean.PlayListElement;
import com.dalvofen.controller.bean.Playxmlbean;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.weight.LoadingDialog;
import com.dalvofen.controller.xml.DomXML;
import com.dalvofen.controller.xml.PullBuildXMLService;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 播放列表 
 */
public class PlayListActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Shows one row per entry of maps, through adapter.
	 */
	private ListView lv_playlist;	//列出素材项目的listview(即播放列表)
	/**
	 * Replaced on each parse; only group 0 is ever read, for both display and rotation.
	 */
	private List<GroupList> groupList; //素材信息组
	private ImageView img_back;
	private SimpleAdapter adapter;
	/**
	 * This is the same list instance given to adapter, so it is cleared and refilled in place and
	 * then notifyDataSetChanged is called.
	 */
	private List<HashMap<String, Object>> maps;
	private List<String> projectNameList;
	/**
	 * Read from the intent in onResume; used both as the FTP host and as the key into
	 * PlaySocketService's socket map.
	 */
	private String ip="";
	
	
	//加载框
	private LoadingDialog loadingDialog;
		
	//数据获取完成为0  数据获取失败为1  播放成功为2
	private final static int GETDATAFINISH = 0;
    private final static int GETDATAFAIL = 1;
	/**
	 * The handler matches this value as the literal case 2 and reloads the list.
	 */
	private final static int CTRLSUCCESS = 2;
	//尚未下载的项目 xml数
	private int projectCount = 0;	
	
	/**
	 * Blocks overlapping rotations. It is cleared when a rotation starts and set back on failure
	 * paths, when the upload starts, and after the socket command.
	 */
	private boolean isClick = true;
	//下移、上移按钮
	private Button btn_down,btn_up;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//全屏，无标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires window features to be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_play_list);
		
		
		initview();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Read on every resume, so the list is downloaded again each time the screen returns to
		// the foreground; a null or empty ip loads nothing.
		ip = getIntent().getStringExtra("ip");
		Logger.d("as", "播放列表"+ip);
		if(ip!=null&&!"".equals(ip)){
			initData();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_up:
			// The size check guards the get(0) calls in the rotation methods; a one-entry list
			// releases isClick inside them.
			if (isClick && groupList.size() > 0) {
				isClick = false;
				createUpPlayList();
			}
			break;
		case R.id.btn_down:
			if (isClick && groupList.size() > 0) {
				isClick = false;
				createDownPlayList();
			}
			break;
		default:
			break;
		}
	}
	
	
	private void initview(){
		
		groupList = new ArrayList<GroupList>();
		projectNameList = new ArrayList<String>();
		maps = new ArrayList<HashMap<String, Object>>();
		
		lv_playlist=(ListView) findViewById(R.id.lv_playlist);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		String[] from = { "simpletext" };
		int[] to = { R.id.tv_simpletext };
		adapter = new SimpleAdapter(this,
				maps,
				R.layout.item_simpletext, from, to);
		lv_playlist.setAdapter(adapter);
		
		
		
		img_back=(ImageView) findViewById(R.id.img_back);
		
		img_back.setOnClickListener(this);
		btn_up = (Button) findViewById(R.id.btn_up);
		btn_down = (Button) findViewById(R.id.btn_down);
		btn_up.setOnClickListener(this);
		btn_down.setOnClickListener(this);
		
		
	}
	
	private void initData(){
		loadingDialog.show();
		Logger.d("as", "开始下载播放列表");
		// Network work cannot run on the main thread, so results come back through handler
		// messages.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String path = MyApplication.GROUP_PATH + "playlist" + ".xml";
				final FTPClient ftpClient = new FTPClient();
				try {
					// 连接到服务器
					ftpClient.connect(ip);
					// 登录到服务器
					ftpClient.login("ftpuser", "YOUR_FTP_PASSWORD");
					// 跳转到指定目录
					ftpClient.changeDirectory(
							File.separator + "manager_xmls");
					String fileName = "playlist.xml";
					File file = new File(path);
					FTPFile[] files = ftpClient.list();
					for (int i = 0; i < files.length; i++) {

						Logger.d("as", "文件名称" + files[i].getName());
						if (fileName.equals(files[i].getName())) {
							// ftp4j download blocks until the transfer ends, and completed() runs
							// on this worker thread, so the whole project download chain also runs
							// here before this call returns.
							ftpClient.download(fileName, file,
									new FTPDataTransferListener() {
										@Override
										public void transferred(int length) {
											Logger.d("as", "正在下载播放列表" + length);
										}

										@Override
										public void started() {

										}

										@Override
										public void failed() {
											// 失败后断开连接
											try {
												ftpClient.disconnect(true);
											} catch (Exception e) {
											}
											handler.sendEmptyMessage(GETDATAFAIL);

										}

										@Override
										public void completed() {
											// 断开连接
											try {
												ftpClient.disconnect(true);
											} catch (Exception e) {
											}

											Logger.d("as", "下载完成,然后解析");
											parsePlayListXml();
										}

										@Override
										public void aborted() {

										}

									});
						}
					}
					// completed() and failed() disconnect first, so the connection is still open
					// here only when no playlist.xml was listed; that case is reported as a
					// failure.
					if (ftpClient.isConnected()) {
						ftpClient.disconnect(true);
						handler.sendEmptyMessage(GETDATAFAIL);
					}
				} catch (Exception e) {
					if (ftpClient.isConnected()) {
						try {
							// false disconnects without sending the QUIT command, since the
							// session is already in an error state.
							ftpClient.disconnect(false);
						} catch (Exception e1) {
						}
					}
					handler.sendEmptyMessage(GETDATAFAIL);
					Logger.d("as", "下载播放列表出错" + e.toString());
				}
			}
		});
		thread.start();
	}
	
	
	/**
	 * Created on the main thread along with the activity, so messages sent from worker threads run
	 * their UI work here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETDATAFINISH:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				adapter.notifyDataSetChanged();
				break;
			case GETDATAFAIL:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case 2:
				// After a successful push, reloads from the screen so the list shows the new
				// order.
				initData();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 解析播放列表 xml
	 */
	private void parsePlayListXml() {
		DomXML xml = new DomXML();
		File playListFile = new File(MyApplication.GROUP_PATH + "playlist" + ".xml");
		if (playListFile.exists()) {
			// Runs on the FTP worker thread, because it is called from the download callback.
			groupList = xml.parserXmlForGroupPjc(playListFile.getPath());
			Logger.d("as", "解析完成然后开始下载项目xml："+groupList.get(0).getElementList().get(0).getFilePath());
			// Becomes both the count of projects still to fetch and, minus one, the index of the
			// next entry.
			projectCount = groupList.get(0).getElementList().size();
			new File(MyApplication.GROUP_PROJECT).mkdirs();
			downloadProjectXml();
		} else {
			handler.sendEmptyMessage(GETDATAFAIL);
		}
	}
	
	
	/**
	 * 逐个下载播放列表中的项目 xml
	 */
	private void downloadProjectXml() {
		final String path = MyApplication.GROUP_PROJECT;
		if (projectCount > 0) {
			final FTPClient fcClient = new FTPClient();
			try {
				// Fetches from the last entry backward: with 3 entries it uses indices 2, 1, 0,
				// then a count of 0 starts parsing.
				int m = projectCount - 1;
				final String projectfileName = groupList.get(0).getElementList()
						.get(m).getFilePath();
				// A name that resolves outside GROUP_PROJECT is not downloaded, but the count
				// still drops so the chain moves on.
				if (!isInsideFolder(path, projectfileName)) {
					Logger.d("as", "跳过项目:" + projectfileName);
					projectCount--;
					downloadProjectXml();
					return;
				}
				// Each project uses a fresh connection, because the previous one was closed in its
				// callback.
				fcClient.connect(ip);
				fcClient.login("ftpuser", "YOUR_FTP_PASSWORD");
				fcClient.changeDirectory(File.separator + "rec_bmp");
				FTPFile[] ftpFiles = fcClient.list();
				File file = new File(path + projectfileName);
				for (int j = 0; j < ftpFiles.length; j++) {
					if (projectfileName.equals(ftpFiles[j].getName())) {
						fcClient.download(projectfileName, file,
								new FTPDataTransferListener() {

									@Override
									public void transferred(int length) {
										Logger.d("as", "下载项目xml："+length);
									}

									@Override
									public void started() {

									}

									@Override
									public void failed() {
										// 失败后断开连接
										try {
											fcClient.disconnect(true);
										} catch (Exception e) {
										}
										handler.sendEmptyMessage(GETDATAFAIL);

									}

									@Override
									public void completed() {
										// 断开连接
										try {
											fcClient.disconnect(true);
										} catch (Exception e) {
										}
										// The chain advances only after a finished transfer; each
										// step recurses inside the previous download call, so
										// stack depth grows with the number of entries.
										projectCount--;
										downloadProjectXml();

									}

									@Override
									public void aborted() {

									}
								});

					}

				}

				// The connection is still open only when the project name was not found on the
				// server; that entry is skipped and the chain continues.
				if (fcClient.isConnected()) {
					fcClient.disconnect(true);
					projectCount--;
					downloadProjectXml();
				}
			} catch (Exception e) {
				if (fcClient.isConnected()) {
					try {
						fcClient.disconnect(false);
					} catch (Exception e1) {
					}
				}
				// Any exception ends the chain with no parsing, and the handler only dismisses the
				// dialog.
				handler.sendEmptyMessage(GETDATAFAIL);
				Logger.d("as", "下载项目出错:"+e.toString());
			}
		} else {
			Logger.d("as", "下载完成");
			// Posting moves parsing and the changes to maps onto the main thread, where the
			// adapter reads maps.
			handler.post(new Runnable() {
				@Override
				public void run() {
					parseProjectXml();
				}
			});
		}
		

	}
	
	
	/**
	 * 解析播放列表中的项目
	 */
	private void parseProjectXml() {
		// Cleared first so that a reload does not append duplicate rows.
		maps.clear();
		List<ImageProject> imageProjects;
		HashMap<String, Object> map;
		int size = groupList.get(0).getElementList().size();
		for (int i = 0; i < size; i++) {
			String projectName = groupList.get(0).getElementList().get(i)
					.getFilePath();
			File projectFile = new File(
					MyApplication.GROUP_PROJECT + projectName);
			DomXML xml = new DomXML();
			// Applies the same path check as the download; skipped or missing entries add no row.
			if (isInsideFolder(MyApplication.GROUP_PROJECT, projectName)
					&& projectFile.exists()) {
				imageProjects = xml.parserXmlForPjc(projectFile.getPath());
				if(imageProjects.size()>0){
					map = new HashMap<String, Object>();
					String pjcName =  imageProjects.get(0).getProjectName();
					Logger.d("as", "解析："+pjcName);
					projectNameList.add(pjcName);
					// The label is the playlist index, then ">", then the first project's name;
					// entry 2 named Demo shows "2>Demo", and skipped entries leave gaps in the
					// numbering.
					map.put("simpletext", i + ">" + pjcName);
					maps.add(map);
				}
			}
		}
		// Downloaded project files are removed after parsing, so every load fetches them again.
		File projectFile = new File(MyApplication.GROUP_PROJECT);
		if (projectFile.exists()) {
			deleteAllFiles(projectFile);
		}
		handler.sendEmptyMessage(GETDATAFINISH);
		Logger.d("as", "解析完毕项目"+projectNameList.size());
	}

	  /**
	   * Returns true only when base+name resolves to a path inside the folder that base names.
	   */
	  private static boolean isInsideFolder(String base, String name) {
		  try {
			  // Appending "x" and taking the parent yields the folder that base+name files land
			  // in; for "/data/g/" this is "/data/g".
			  File baseDir = new File(base + "x").getAbsoluteFile()
					  .getParentFile().getCanonicalFile();
			  // Canonical form resolves "..", "." and symbolic links, so "../p.xml" under
			  // "/data/g/" becomes "/data/p.xml" and fails the prefix test.
			  File target = new File(base + name).getAbsoluteFile()
					  .getCanonicalFile();
			  String basePath = baseDir.getPath();
			  // The trailing separator stops a sibling such as "/data/gx/p.xml" from matching
			  // "/data/g".
			  String prefix = basePath.endsWith(File.separator) ? basePath
					  : basePath + File.separator;
			  return target.getPath().startsWith(prefix);
		  } catch (IOException e) {
			  // A path that cannot be resolved counts as outside.
			  return false;
		  }
	  }

	  /**
	   * Removes everything under root but keeps root itself; subfolders are emptied first because
	   * File.delete removes only empty directories.
	   */
	  private void deleteAllFiles(File root) {
		    File files[] = root.listFiles();
		    if (files != null)
		      for (File f : files) {
		        if (f.isDirectory()) { // 判断是否为文件夹
		        	deleteAllFiles(f);
		          try {
		            f.delete();
		          } catch (Exception e) {
		          }
		        } else {
		          if (f.exists()) { // 判断是否存在
		            deleteAllFiles(f);
		            try {
		              f.delete();
		            } catch (Exception e) {
		            }
		          }
		        }
		      }

		  }
	  
	  
	  //创建 下行新的 播放列表
		private void createDownPlayList(){
			// A down rotation moves the last entry to the front and shifts the rest one place
			// later: [A,B,C] becomes [C,A,B].
			int playlistcount = groupList.get(0).getElementList().size();
			Logger.d("as", "未修改播放列表 第一个素材:"+groupList.get(0).getElementList().get(0).getFilePath());
			if (playlistcount > 1) {
				String[] playlist = new String[playlistcount];
				for (int i = 0; i < playlistcount - 1; i++) {
					String s2 = groupList.get(0).getElementList()
							.get(i).getFilePath();
					playlist[i + 1] = s2;
				}
				playlist[0] = groupList.get(0).getElementList()
						.get(playlistcount - 1).getFilePath();
				Logger.d("as", "播放列表长度:"+playlist.length+"修改过后第一个素材是："+playlist[0]);
				List<Playxmlbean> xmlbeans = new ArrayList<Playxmlbean>();
				for (int i = 0; i < playlist.length; i++) {
					Playxmlbean bean = new Playxmlbean();
					bean.setFilename(playlist[i]);
					xmlbeans.add(bean);
				}
			
					saveGroup(xmlbeans);
			} else {
				// With one entry there is nothing to rotate, so only the guard is released.
				isClick = true;
			}
		}
		
		
		//创建 上行新的 播放列表
		private void createUpPlayList(){
			// An up rotation moves the first entry to the end: [A,B,C] becomes [B,C,A].
			int playlistcount = groupList.get(0).getElementList().size();
			Logger.d("as", "未修改播放列表 第一个素材:"+groupList.get(0).getElementList().get(0).getFilePath());
			if (playlistcount > 1) {
				String[] playlist = new String[playlistcount];
				for (int i = 1; i < playlistcount; i++) {
					String s1 = groupList.get(0).getElementList()
							.get(i).getFilePath();
					playlist[i - 1] = s1;
				}
				playlist[playlistcount - 1] = groupList
						.get(0).getElementList().get(0).getFilePath();
				Logger.d("as", "播放列表长度:"+playlist.length+"修改过后第一个素材是："+playlist[0]);
				List<Playxmlbean> xmlbeans = new ArrayList<Playxmlbean>();
				for (int i = 0; i < playlist.length; i++) {
					Playxmlbean bean = new Playxmlbean();
					bean.setFilename(playlist[i]);
					xmlbeans.add(bean);
				}
				saveGroup(xmlbeans);
			} else {
				isClick = true;
			}
		}
		
		
		/**
		 * Wraps the rotated names as PlayListElements indexed "0", "1", … in their new order,
		 * under the group name "playlist", and writes them as XML.
		 */
		private void saveGroup(List<Playxmlbean> xmlbeans){
			try {

				String groupName = "playlist";
				GroupList group = new GroupList();
				group.setPalyListName(groupName);
				List<PlayListElement> elements = new ArrayList<PlayListElement>();
				for (int i = 0; i < xmlbeans.size(); i++) {
					PlayListElement element = new PlayListElement();
					Playxmlbean pjc = xmlbeans.get(i);
					String srcString = pjc.getFilename();
					element.setPlayListIndex(i + "");
					element.setFilePath(srcString);
					elements.add(element);

				}
				group.setElementList(elements);

				// Written under PLAYLIST_PATH, apart from the copy downloaded to GROUP_PATH.
				String xmlUrl = MyApplication.PLAYLIST_PATH + "playlist" + ".xml";
				OutputStream out;
				try {
					File xmlFile = new File(xmlUrl);
					xmlFile.getParentFile().mkdirs();
					if (!xmlFile.exists()) {
						xmlFile.createNewFile();
					}
					out = new FileOutputStream(xmlFile);
					PullBuildXMLService service = new PullBuildXMLService();
					service.buildGroupXML(group, out);
				} catch (Exception e) {
					e.printStackTrace();
					// A write failure releases the guard and returns before any upload.
					isClick = true;
					Logger.d("as", "创建播放列表xml出错"+e.toString());
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				isClick = true;
				Logger.d("as", "创建播放列表xml出错"+e.toString());
				return;
			}

			// The upload is network work, so it runs off the main thread.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					pushNewPlayListToScreen();
				}
			});
			thread.start();
		}
		
		
private void pushNewPlayListToScreen() {
			
			
			// Uploads the local playlist.xml to the screen, then triggers the play command.
			final FTPClient ftpClient = new FTPClient();
			try {
				ftpClient.connect(ip);
				ftpClient.login("ftpuser", "YOUR_FTP_PASSWORD");
			String path = File.separator + "manager_xmls";
				// Uploads into manager_xmls, the same folder initData reads playlist.xml from, so
				// the screen's playlist is replaced.
				ftpClient.changeDirectory(path);
				path = MyApplication.PLAYLIST_PATH + "playlist" + ".xml";
				Logger.d("as", "path = "+path);
				File file = new File(path);
				if (file.exists() && file.isFile()) {
					
					// The upload blocks; completed() sends the socket command on this thread
					// before the finally block disconnects.
					ftpClient.upload(file, new FTPDataTransferListener() {

						@Override
						public void transferred(int arg0) {

						}

						@Override
						public void started() {
							// The guard is released as soon as the upload begins.
							isClick = true;
						}

						@Override
						public void failed() {
							isClick = true;
						}

						@Override
						public void completed() {
							sendSocke();

						}

						@Override
						public void aborted() {
							isClick = true;
						}
					});
				}

			} catch (Exception e) {
				isClick = true;
				Logger.d("as", "创建ftpclient出错:"+e.toString());
			} finally {
				// Closes the connection on every outcome, after any callback has run.
				if (ftpClient.isConnected()) {
					try {
						ftpClient.disconnect(true);
					} catch (Exception e) {
					}
				}
			}
		}
		
			/**
			 * Looks up the socket registered for ip and sends the command through its IO thread;
			 * every branch releases the guard, and only a true result triggers a reload.
			 */
			private void sendSocke() {
				try {
					Socket socket = PlaySocketService.getSocketMap().get(ip);
					if(socket!=null&&socket.isConnected()){
						
						boolean result = PlayOptionsService.getGroupPublishOverPlay(
								PlaySocketService.getIOThread(socket),
								(byte)0x04);
					
						if (result == false) {
							isClick = true;
							}else{
								Logger.d("as", "播放成功");	
								isClick = true;
								handler.sendEmptyMessage(CTRLSUCCESS);
								
							}	
					}else{
						isClick = true;
					}
								
				} catch (Exception e) {
					isClick = true;
				}	
			}
		
}
