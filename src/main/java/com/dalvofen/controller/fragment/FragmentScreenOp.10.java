package com.dalvofen.controller.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.dalvofen.controller.R;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.thread.PlayIOThread;
import com.dalvofen.controller.util.Logger;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen options page: reads or sets screen brightness and RGB values on the checked connections,
 * sends RGB test orders, and uploads project files over FTP.
 */
@SuppressLint("ValidFragment")
public class FragmentScreenOp extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, ItemTouchListenerAdapter.RecyclerViewOnItemClickListener, ActionMode.Callback, AdapterView.OnItemLongClickListener, SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {

	/**Handler*/
	public static MyHandler handler;
	/**UI*/
	private SeekBar sb_brightness,sb_r,sb_b,sb_g;
	private TextView tv_brightness,tv_r,tv_g,tv_b;
	private EditText et_x,et_y; 
	/**线程 */
	private int num;//1：取屏幕亮度 2：设置屏幕亮度
	public static boolean isflag = false;
	public static final String TARGET_DIRECTORY = File.separator+"rec_bmp";
	private boolean isFinish;
	private boolean isRun;
	private int totalSize;
	private int currentSize;
	private byte[] sendData;
	private int[] returnResult;
	/**connection*/
	public static List<ConnectionInfo> conCheckedList;
	private static String ip;
	
	/**异步获取或设置屏幕亮度*/
		public class ScreenBrightnessAsyncTask  extends AsyncTask<int[], Void, int[]> {
			
			@Override
			protected int[] doInBackground(int[]... params) {
				int[] returnResult = null;
				// The branch is chosen by the field num, not by params: 1 reads from the first
				// checked connection only, 2 writes to every checked connection.
				switch (num) {
				case 1:
					try {
						if(conCheckedList.size() >0){
							Socket socket = PlaySocketService.getSocket(conCheckedList.get(0).getIp());
							if(socket !=null&&socket.isConnected()){
								// A read is skipped while isflag is set; onPostExecute clears it
								// again.
								if (!isflag) {
									PlayIOThread ioThread = PlaySocketService.getIOThread(socket);
									Logger.d("FragmentScreenOp",ioThread+"hello");
									returnResult =  PlayOptionsService.getScreenBrightness(ioThread);
									// The wait is bounded at 4000 polls of 10 ms, about 40
									// seconds.
									int count = 4000;
									//判断是否返回结果，不是的话就等待
									while (count>0) {
										if (returnResult!=null) {
											Log.d("FragmentScreenOp", "LocalProject : "+returnResult[0]);
											if (returnResult.length>=2) {
												Log.d("FragmentScreenOp", "LocalProject : "+returnResult[0] + " " + returnResult[1]);
											}
											break;
										} else {
											count--;
											Thread.sleep(10);
										}
									}
								}	
							}
						}
						
					} catch (Exception e) {
						Logger.d("FragmentScreenOp", e.toString()+"ssq");
					}
					break;
				case 2:
					// The checked list is refreshed before writing, so the write goes to the
					// current selection.
					conCheckedList = getCheckedIp();
					returnResult = new int[1];
					try {
						int[] data = params[0];
						// returnResult[0] is overwritten for each connection, so the toast reports
						// the last one tried. An empty list leaves 0, which shows the failure
						// toast.
						for (int i = 0 ; i  < conCheckedList.size() ; i ++) {
							Socket socket = PlaySocketService.getSocket(conCheckedList.get(i).getIp());
							if(socket !=null&&socket.isConnected()){
								PlayIOThread ioThread = PlaySocketService.getIOThread(socket);
								Logger.d("FragmentScreenOp",ioThread.toString());
								 boolean result = PlayOptionsService.setScreenBrightness(ioThread,data);
								if (result) {
									returnResult[0] = 1;
								}else {
									returnResult[0] = 2;
								}
							}else {
								returnResult[0] = 2;
							}
						}
							
					} catch (Exception e) {
						Logger.d("FragmentScreenOp", e.toString());
					}
					break;

				default:
					break;
				}
				return returnResult;
			}
			
			@Override
			protected void onPostExecute(int[] result) {
				Log.d("FragmentScreenOp", "onPostExecute");
				super.onPostExecute(result);
				if (result!=null) {
					// A read result must hold at least six values: brightness, r, g, b, x and y at
					// indexes 0 to 5.
					if (num==1) {
						tv_brightness.setText(result[0]+"");
						sb_brightness.setProgress(result[0]);
						sb_brightness.setBackgroundColor(Color.rgb(result[0], result[1], result[2]));
						
						tv_r.setText(result[1]+"");
						sb_r.setProgress(result[1]);
						tv_g.setText(result[2]+"");
						sb_g.setProgress(result[2]);
						tv_b.setText(result[3]+"");
						sb_b.setProgress(result[3]);
						et_x.setText(result[4]+"");
						et_y.setText(result[5]+"");
					}else {
						if(result[0]==1){
							Log.e("xxx", "进来了");
							Toast.makeText(getActivity(), getResources().getString(R.string.setscreenbrightnesssuccess), Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(getActivity(), getResources().getString(R.string.setscreenbrightnessfail), Toast.LENGTH_SHORT).show();
						}
					}
					
				} else {
					Log.d("FragmentScreenOp", "没有数据返回");
				}
				// Both flags are cleared even when nothing came back, so the next request is not
				// blocked.
				isflag = false;
				isFinish = false;
			}
			
		}
		/**发送指令线程*/
		private class SendOrderThread extends Thread{

			 byte[] sendData;
			
			public SendOrderThread(byte[] sendData) {
				super();
				this.sendData = sendData;
			}

			@Override
			public void run() {
				
				// A failure on one connection is printed and the loop moves on. Handler message 26
				// means success and 27 means failure, each carrying that ConnectionInfo.
				for (int i = 0; i < conCheckedList.size(); i++) {
					try {
						boolean isSuccess = false;
						Socket socket = PlaySocketService.getSocket(conCheckedList.get(i).getIp());
						if(socket !=null&&socket.isConnected()){
							 Logger.d("FragmentScreenOp","socket != null && socket.isConnected()");
							PlayIOThread ioThread = PlaySocketService.getIOThread(socket);
							isSuccess = PlayOptionsService.sendTestRGBOrder(ioThread, sendData);
						}
						if (isSuccess) {
							handler.obtainMessage(26, conCheckedList.get(i)).sendToTarget();
						} else {
							handler.obtainMessage(27, conCheckedList.get(i)).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.run();
			}
		}
	/**更新播放列表*/
	private class SendPlayListThread implements Runnable {

		@Override
		public void run() {
			publishGroup();
		}
	}
	/**发送编辑文件的线程*/
	private class UploadThread extends Thread implements FTPDataTransferListener{
		FTPClient ftpClient;
		String ip;
		List<Project> projeList;
		List<File> files;
		int i = 0;
		public UploadThread(String ip,List<Project> projeList) {
			this.ip=ip;
			this.projeList = projeList;
		}

		@Override
		public void run() {
			try {
				ftpClient= new FTPClient();
				ftpClient.connect(ip);
				ftpClient.login("ftpuser","ftpuser");
				ftpClient.changeDirectory(TARGET_DIRECTORY);
				files = new ArrayList<>();
				for (Project pro : projeList) {
					// Keeps the trailing separator, so "/a/b/c.prj" gives "/a/b/". Every regular
					// file in that folder is sent, but subfolders are not.
					String path = pro.getProsrc().substring(0, (pro.getProsrc().lastIndexOf(File.separator)+1));
					Logger.d("FragmentScreenOp", path);
					File send_file = new File(path);
					
					if(send_file.exists()&&send_file.isDirectory()){
						File[] listFile = send_file.listFiles();
						for (int j = 0; j < listFile.length; j++) {
							if (listFile[j].exists()&&listFile[j].isFile()) {
								files.add(listFile[j]);
							}
						}
					}
				}
				// Only the first file starts here. Each later file is started from completed(),
				// one at a time. With no files, get(0) throws and the exception is only printed.
				ftpClient.upload(files.get(i), this);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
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
		@Override
		public void completed() {
			try {
				Logger.d("FragmentScreenOp", "completed");
				i ++;
				if (i < files.size()) {
					ftpClient.upload(files.get(i), this);
				}else {
					// After the last file, sendFinished runs and then message 33 is posted.
					sendFinished(projeList, ip);
					handler.obtainMessage(33)
					.sendToTarget();

				}
			} catch (Exception e) {
			
			}
		}
		@Override
		public void failed() {
			totalSize = 0;
			try {
				ftpClient.disconnect(true);
			} catch (Exception e) {
				Logger.d("FragmentScreenOp", "transferred exception : "+e.toString());
			}
		}
		@Override
		public void started() {
		}
		@Override
		public void transferred(int arg0) {
			// When isRun is false the transfer is stopped by disconnecting. Otherwise the bytes
			// are added to currentSize and message 1 reports progress.
			if(!isRun){//喊停状态
				try {
					ftpClient.disconnect(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				currentSize = currentSize+arg0;
				handler.obtainMessage(1).sendToTarget();
			}
			Logger.d("FragmentScreenOp","arg0="+arg0);
		}
	}
	
}
