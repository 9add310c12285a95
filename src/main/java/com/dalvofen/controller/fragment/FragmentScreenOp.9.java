package com.dalvofen.controller.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.ExhibitionRecyclerViewImageAdapter;
import com.dalvofen.controller.adapter.ScreenopGridAdapte;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.ImageProject;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.util.FileUtil;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.xml.DomXML;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;

/**
 * Lint's check that a fragment can be rebuilt by the system is turned off for this class.
 */
@SuppressLint("ValidFragment")
public class FragmentScreenOp extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener,
		ItemTouchListenerAdapter.RecyclerViewOnItemClickListener, ActionMode.Callback,
		AdapterView.OnItemLongClickListener,
		SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "FragmentScreenOp";
	private TextView tv_title;
	private boolean sendResult;
	public static List<Project> projectList;
	/** 上传文件的列表*/
	private List<Project> uploadList;
	/** 默认播放项目*/
	private List<Project> groupProjectList;
	
	Dialog dialog;
	
	private ExhibitionRecyclerViewImageAdapter recycleViewImageAdapter;
	private ScreenopGridAdapte mAdapter;

	/**线程池-全局*/
	private ExecutorService threadPool;
	
	private Vector<ConnectionInfo> conInfo;
	public static List<ConnectionInfo> conCheckedList;

	private String OrderType;


	private int totalSize;
	private int currentSize;
	/** 首页 */
	private FragmentMasterMg fragmentMasterMg;
	private boolean fragmentfinish;



	/** 上传中的进度对话框*/
	private ProgressDialog uploadProgressDialg;
	public static Project project_first;
	public static FTPClient ftpClient;
	private static String imagePath;
	private static String ip;

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 0:
				// Every connection is marked shown before the views refresh.
				for (int i = 0; i < conInfo.size(); i++) {
					conInfo.get(i).setShow(true);
				}
				try {
					// The title and both adapters refresh only when at least one connection
					// exists. Any exception during the refresh is swallowed.
					if (conInfo.size() > 0) {
						fragmentfinish = true;
						if ((getActivity().getResources().getString(R.string.current_screen_number) + conInfo
								.size()) == null) {
							break;
						} else {
							tv_title.setText(getActivity().getResources()
									.getString(R.string.current_screen_number)
									+ conInfo.size());
							recycleViewImageAdapter.notifyDataSetChanged();
							mAdapter.notifyDataSetChanged();
						}
					}
					break;
				} catch (Exception e) {
					break;
				}

			case 8:// 保存播放项目列表成功
				Toast.makeText(MyApplication.getContext(), getResources().getString(R.string.save_success),
						Toast.LENGTH_SHORT).show();
				// After a successful save, the play group is published off the handler thread
				// through the shared pool.
				SendPlayListThread sendPlayListThread = new SendPlayListThread();
				threadPool.execute(sendPlayListThread);
				break;

			case 1:
				// Progress is shown in whole MiB by integer division, e.g. 5,500,000 bytes gives
				// 5,500,000 / 1024 / 1024 = 5. The dialog closes only when the byte counts match
				// exactly, not the rounded values.
				uploadProgressDialg.setMax(totalSize / 1024 / 1024);
				uploadProgressDialg.setProgress(currentSize / 1024 / 1024);
				Logger.d(TAG, "totalSize=" + totalSize);
				Logger.d(TAG, "currentSize=" + currentSize);
				if (totalSize == currentSize) {
					if (uploadProgressDialg != null) {
						Logger.d(TAG, "uploadProgressDialg.dismiss()");
						uploadProgressDialg.dismiss();
						uploadProgressDialg.setMax(0);
						uploadProgressDialg.setProgress(0);
					}
				}
				break;
				
			case 2:
				int arg1=msg.arg1;
				// Only sub-codes 2 and 6 are acted on; any other arg1 is ignored.
				switch (arg1) {
				case 2:
					MyApplication.getInstence().showText(R.string.failure);
					break;
				case 6:
					sendResult = false;
					break;
				}
				
				break;
			case 33:
				// Closes an open upload dialog and zeroes it for reuse. An already closed dialog
				// is left alone.
				if (uploadProgressDialg != null) {
					if (uploadProgressDialg.isShowing()) {
						uploadProgressDialg.dismiss();
						uploadProgressDialg.setMax(0);
						uploadProgressDialg.setProgress(0);
					}
				}
				break;
			case 10:
				MyApplication.getInstence().showText(R.string.check_projectname_fail);
				break;
			case 11:
				MyApplication.getInstence().showText(R.string.send_project_finished_order_fail);
				break;
			case 12:
				MyApplication.getInstence().showText(R.string.success);
				break;
			case 13:
				MyApplication.getInstence().showText(R.string.screen_error);
				break;
			case 15:
				MyApplication.getInstence().showText(R.string.failure);
				break;
			case 24:
				final String ip2=(String) msg.obj;
				Logger.d(TAG, "ip2="+ip2)	;
				try {
					new Thread() {
						public void run() {
							try {
								// Order 25 goes out on a background thread. The toast below shows
								// right away, without waiting for the result. A socket whose order
								// is refused is closed.
								Socket socket_server = PlaySocketService
										.getSocket(ip2);
								if (socket_server != null
										&& socket_server.isConnected()) {
									if (socket_server != null
											&& socket_server.isConnected()) {
										boolean result = PlayOptionsService
												.getStartOrder(PlaySocketService
														.getIOThread(socket_server),
														(byte) 25);
										if (result == false) {

											socket_server.close();
									
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}.start();
				} catch (Exception e) {
					Logger.d(TAG, e.toString());
					e.printStackTrace();
				}
				Toast.makeText(getActivity(), "修改成功，云屏即将重启，请下拉刷新！",
						Toast.LENGTH_SHORT).show();
				break;
			case 25:
				AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
				View view=LayoutInflater.from(getActivity()).inflate(R.layout.dialog_screenbackground,null);
				ImageView iv_background=(ImageView) view.findViewById(R.id.iv_screen_background);
				iv_background.setImageURI(Uri.parse(imagePath+"warty-final-ubuntu.png"));
				builder.setTitle(R.string.tip);
				builder.setView(view);
				builder.setMessage(R.string.chose_image);
				// The negative button carries the "yes" label and starts the upload; the positive
				// button carries "no" and only closes the dialog.
				builder.setNegativeButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
										InputMethodManager.HIDE_NOT_ALWAYS);
								dialog.dismiss();
								new Thread() {
									public void run() {
										try {
											
											// ftpClient and ip are static, so every instance of
											// this fragment shares them. Each checked connection
											// in turn overwrites them before its upload.
											ftpClient=new FTPClient();
											for (ConnectionInfo connectionInfo : conCheckedList) {
												ip=connectionInfo.getIp();
												ftpClient.connect(ip);
												ftpClient.login("ftpuser", "ftpuser");//登录ftp
												File upFile=new File(imagePath+"warty-final-ubuntu.png");
																	
													if (upFile.exists() && upFile.isFile()) {

														ftpClient.upload(upFile, new FTPDataTransferListener() {
															public void transferred(int length) {
															}

															public void started() {
															}

															public void failed() {
																try {
																	ftpClient.disconnect(true);
																} catch (Exception e) {
																	Logger.d(TAG,
																			"transferred exception : "
																					+ e.toString());
																}
															}

															// This reads the static ip, which holds the address
															// of the connection the loop is currently uploading
															// to. On success it sends order 23 over that
															// screen's socket and then leaves FTP.
															public void completed() {
																try {

																	Socket socket_server = PlaySocketService
																			.getSocketMap()
																			.get(ip);
																	if (socket_server != null
																			&& socket_server
																					.isConnected()) {

																		boolean result = PlayOptionsService
																				.getStartOrder(
																						PlaySocketService
																								.getIOThread(socket_server),
																						(byte) 23);
																		// If the screen refuses order 23, its socket is
																		// closed and FTP is dropped before returning, so the
																		// disconnect at the end is skipped.
																		if (result == false) {
																			socket_server
																					.close();
																			if (ftpClient
																					.isConnected()) {
																				ftpClient
																						.disconnect(true);
																			}
																			Logger.d(
																					TAG,
																					"项目发布完成命令发送失败");

																			return;
																		} else {
																			Logger.d(
																					TAG,
																					"项目发布完成命令发送成功");
																		}
																	} else {
																		if (ftpClient
																				.isConnected()) {
																			ftpClient
																					.disconnect(true);
																		}
																		Logger.d(
																				TAG,
																				"sokect is closed");
																	}
																	ftpClient
																			.disconnect(true);//	退出FTP
																} catch (Exception e) {

																	e.printStackTrace();
																}
															}

															public void aborted() {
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
											
										} catch (Exception e) {	
											Logger.d(TAG, "11111111"+ e.toString());
										}
									}
								}.start();
							
							
								
								
							}
						});
				builder.setPositiveButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
										InputMethodManager.HIDE_NOT_ALWAYS);
								dialog.dismiss();
							}
						});
				AlertDialog ad=builder.create();
				ad.show();
				
				break;
			case 26:
				ConnectionInfo connection = (ConnectionInfo) msg.obj;
				// OrderType must be set before message 26 or 27 arrives. If it is null, equals
				// throws. Any value other than "canclcon" is reported as a connect.
				if (OrderType.equals("canclcon")) {
					Toast.makeText(getActivity(),  connection.getControllerName()+ getResources().getString(R.string.canclcon)+ getResources().getString(R.string.success),
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(getActivity(),  connection.getControllerName()+ getResources().getString(R.string.yescon) + getResources().getString(R.string.success),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 27:
				ConnectionInfo connection1 = (ConnectionInfo) msg.obj;
				if (OrderType.equals("canclcon")) {
					Toast.makeText(getActivity(),  connection1.getControllerName()+ getResources().getString(R.string.canclcon)+ getResources().getString(R.string.failure),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), connection1.getControllerName()+ getResources().getString(R.string.yescon)	+ getResources().getString(R.string.failure),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 28:
				Logger.d(TAG, "下载完成收到消息");
				// Once a download finishes, the list is saved first and then the master fragment
				// stores its local copy.
				saveProjectList(projectList);
				fragmentMasterMg.saveToLoacl();
				break;
			case 29:// 从待上传list中移除项目的子项目
				Project project2 = (Project) msg.obj;
				// Removal uses Project equality, not the name matching used by messages 30 and 32.
				uploadList.removeAll(project2.getDatas());

				break;
			case 30:// 将下载的项目添加到待上传的list集合中
				Project project3 = (Project) msg.obj;
				List<Project> listp = new ArrayList<Project>();
				// A sub-project is skipped if uploadList already holds a project with the same
				// name. Names repeated within project3's own list are not checked against each
				// other, so both copies are added.
				outer:
				for (Project pr : project3.getDatas()) {
					for (Project p : uploadList) {
						if (pr.getProname().equals(p.getProname())) {
							continue outer;
						}
					}
					listp.add(pr);
				}
				uploadList.addAll(listp);
				break;
			case 31:// 从uploadList中删除指定项目
				Project project4 = (Project) msg.obj;
				// Only the first equal element is removed.
				uploadList.remove(project4);
				break;
			case 32:// uploadList中没有同名项目时添加指定项目
				Project project5 = (Project) msg.obj;
				boolean processshow = true;
				for (Project p : uploadList) {
					if (p.getProname().equals(project5.getProname())) {
						processshow = false;
						break;
					}
				}
				if (processshow)
					uploadList.add(project5);
				break;
			case 100:// 保存项目列表
				Logger.d(TAG, "100  收到消息");
				saveProjectList(projectList);
				break;
			case 3:// 获得默认播放项目集合
				Logger.d(TAG, "收到消息");
				List<String> xmlPathlist = (List<String>) msg.obj;
				List<ImageProject> imageProjectList;
				DomXML xml = new DomXML();
				for (int i = 0; i < xmlPathlist.size(); i++) {
					String xmlPath = xmlPathlist.get(i);
					imageProjectList = xml.parserXmlForPjc(xmlPath);
					Project project = new Project();
					// Each XML path must parse to at least one ImageProject; an empty result
					// throws here. The name and music of the first entry stand for the whole
					// project.
					String name = imageProjectList.get(0).getProjectName();
					project.setProname(name);
					project.setProsrc(xmlPath);
					if (imageProjectList.get(0).getMusicName() != null) {
						project.setMusicName(imageProjectList.get(0)
								.getMusicName());
					}
					// groupProjectList is not cleared here, so a repeated message 3 appends to the
					// earlier entries.
					groupProjectList.add(project);
				}
				// project_first must already be set. After its children are replaced, every
				// project's There and Check flags are reset.
				project_first.setDatas(groupProjectList);
				for (Project pro : projectList) {
					pro.setThere(false);
					pro.setCheck(false);
				}
				Logger.d(TAG, "项目列表长度=" + projectList.size());
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Stores the new controller name in vlc.txt before uploading to that controller's address, so
	 * the local record is written even if the upload fails.
	 */
	class RenameThread extends Thread {
		private ConnectionInfo cif;

		public RenameThread(ConnectionInfo cif) {
			this.cif = cif;

		}

		@Override
		public void run() {
			// 本地命名保存日志
			FileUtil.CFCacheInFile("vlc.txt",
					cif.getControllerName());
			Logger.d(TAG, "改名本地保存完毕");
			upFile(cif.getIp());
		}

	}

	/**
	 * Runs sendResetOrder off the calling thread.
	 */
	private class ResetThread implements Runnable {

		@Override
		public void run() {
			sendResetOrder();
		}

	}

	/**
	 * Runs publishGroup off the calling thread; message 8 submits it to threadPool.
	 */
	private class SendPlayListThread implements Runnable {

		@Override
		public void run() {
			publishGroup();
		}

	}

}
