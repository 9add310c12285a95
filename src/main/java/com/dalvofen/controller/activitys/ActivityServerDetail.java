/*
 * Pushes the projects chosen elsewhere in the app to the media server at the IP passed in the
 * intent, then asks that server to forward them to the screens the user picks. The flow runs in a
 * fixed order. It writes a playlist XML, uploads each project's first two files over FTP one after
 * another, and then uploads the playlist. Next it checks whether the server is in use, sends the
 * push request, and polls the push progress every half second until the server reports completion.
 * Background threads report back only through one Handler, which updates the dialogs, so all UI
 * changes happen on the main thread. The shared state is made of flags, byte counters and the
 * lists of file names and per-screen rows, which these steps read in turn.
 */
package com.dalvofen.controller.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalvofen.controller.FileDocumentsActivity;
import com.dalvofen.controller.R;
import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.adapter.AdapterServerState;
import com.dalvofen.controller.adapter.ExhibitionRecyclerViewImageAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.GroupList;
import com.dalvofen.controller.bean.Msg;
import com.dalvofen.controller.bean.PlayListElement;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.bean.UpdateMessage;
import com.dalvofen.controller.fragment.FragmentMasterMg;
import com.dalvofen.controller.fragment.FragmentNearSetting;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.weight.LoadingDialog;
import com.dalvofen.controller.weight.SweetAlertDialog.SweetAlertDialog;
import com.dalvofen.controller.xml.PullBuildXMLService;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts both as the click target for its own buttons and as the item listener for the screen strip,
 * so a tap on a screen tile toggles its selection.
 */
public class ActivityServerDetail extends BaseActivity implements
		ItemTouchListenerAdapter.RecyclerViewOnItemClickListener, View.OnClickListener {
	/**
	 * 查询服务器推送状态
	 */
	private static final int GET_SERVER_STATE = 1;
	/**
	 * 上传下载改变进度
	 */
	private static final int PROGRESS_UPLOAD = 102;
	/**
	 * 弹窗处于待上传界面
	 */
	private static final int START_UPLOAD = 101;
	/**
	 * 失败重新尝试
	 */
	private static final int WHAT_TRY_AGAIN = 2;
	/**
	 * 接收到send msg 之后进行延时判断
	 */
	private static final int WHAT_SEND_DELAY = 3;
	/**
	 * whar 延时10秒处理
	 */
	private static final int WHAT_DELAY_10 = 4;
	/**
	 * 开始推送请求
	 */
	private static final int SEND_PROJECT = 0;
	/**
	 * Further Handler message codes: 101 to 104 belong to the FTP upload stage and 105 to 107 to
	 * the push request. They must stay distinct from 1 to 4 and from 31 and 32, which the same
	 * switch also handles.
	 */
	private static final int SUCCESS_SEND_PROJECT = 107;
	private static final int ERRO_SEND_PROJECT = 105;
	private static final int PROGRESS_SEND_PROJECT = 106;
	private static final int FAILD_UPLOAD = 104;
	private static final int SUCCESS_UPLOAD = 103;
	/**
	 * 获取刚发送之后的服务器状态
	 */
	private static final int SUCCESS_GET_SEND_MSG = 110;
	private static final int FAILD_GET_SEND_MSG = 109;
	/**
	 * 刷新推送状态列表
	 */
	private static final int GET_SEND_MSG = 108;
	/**
	 * 查询服务器是否正在被使用
	 */
	private static final int GET_SERVER_USING = 112;
	/**
	 * 成功获取服务器详情
	 */
	private static final int SUCCESS_GET_SERVERDETAIL = 111;
	private Button bt_back;
	private RecyclerView recyclerview_image;
	private ExhibitionRecyclerViewImageAdapter recycleViewImageAdapter;
	/**
	 * Replaced in checkUpLoadProjects by one of two shared project lists, chosen by allUpload.
	 */
	private List<Project> projectList;
	private AdapterServerState adapterUpdate;
	private ListView lv_update;
	private ImageView img_up;
	private PopupWindow popupWindow;
	private TextView tv_cancle, title, tv_upload, tv_detail;
	private ScrollView scrView;
	private TextView dialog_title;
	/**
	 * Rows shown in the push status popup, one per selected screen. It is shared by reference with
	 * adapterUpdate, so it is changed in place and never reassigned after initMessageDialog.
	 */
	private List<UpdateMessage> upList;
	/**
	 * Handler messages are ignored once this is false, which keeps late callbacks from touching
	 * dialogs after onDestroy.
	 */
	private boolean isPage = true;
	/**
	 * 传递值
	 */
	private String serverIp;
	/**
	 * FTP 登录账号
	 */
	public static final String USERNAME = "ftpuser";
	/**
	 * Used together with USERNAME for both FTP logins, for the material upload and for the
	 * playlist upload.
	 */
	public static final String PASSWORD = "<ftp-password>";

	/**
	 * Remote folder for material files; the playlist goes to a separate manager_xmls folder in
	 * publishGroup.
	 */
	private static final String TARGET_DIRECTORY = File.separator + "rec_bmp";
	/**
	 * Set when the user confirms the send prompt, so the 3 s WHAT_SEND_DELAY message does not
	 * issue a second push request.
	 */
	private boolean isSend = false;
	/**
	 * Set when the user dismisses the "server in use" dialog; it stops both the countdown and the
	 * delayed recheck queued by changeUsingWarm.
	 */
	private boolean isUsing = false;
	/**
	 * 提醒框架
	 */
	private SweetAlertDialog alertDialog = null;
	/**
	 * Created in onResume; parseSuccJson depends on it being non-null.
	 */
	private Gson gson = null;
	private Intent it;
	private Vector<ConnectionInfo> conInfo;
	/**
	 * Subset of the global connection list that excludes entries whose controller name contains
	 * "server:". These are the screens shown in the strip and targeted by the push.
	 */
	private Vector<ConnectionInfo> screenInfo;
	/**
	 * True while the popup shows the detail text instead of the status list; tv_upload toggles it.
	 */
	private boolean isDetail = false;
	/**
	 * Byte counters for the progress dialog. totalSize is summed before the upload starts, and
	 * currentSize grows from FTP transfer callbacks on worker threads.
	 */
	private int totalSize = 0;
	private int currentSize = 0;
	/**
	 * Index of the file being uploaded. It starts at -1 because sendProject increments before it
	 * reads.
	 */
	private int fileposition = -1;
	/**
	 * Names of the first two files of every usable project, including skipped ones. requestServer
	 * splits them into the FileList and sXmlList values.
	 */
	private List<String> fileNameList;
	/**
	 * Pipe-joined lists kept from the last requestServer, so requstServerAgain can resend them for
	 * one screen.
	 */
	private String file = "";
	private String xmlfile = "";
	/**
	 * 是否跳过素材已存在的文件
	 */
	private boolean type;
	/**
	 * Chooses the project source: the home fragment's full list when true, otherwise the document
	 * activity's list.
	 */
	private boolean allUpload;
	private LoadingDialog loadingDialog;
	/**
	 * Polling continues only while this is true; the popup's cancel sets it false, and onResume
	 * and the upload button set it back.
	 */
	private boolean isCancle = true;
	/**
	 * 服务器被使用时的倒计时秒数
	 */
	int recycle = 10;
	// 上传下载
	private FTPClient ftpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_detail);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Gson instance and both lists are rebuilt on every resume, so the lists start empty
		// after returning to this screen.
		isCancle = true;
		isPage = true;
		gson = new Gson();
		projectList = new ArrayList<Project>();
		fileNameList = new ArrayList<String>();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing this makes the handler drop any messages still queued or posted later by worker
		// threads.
		isPage = false;
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		img_up = (ImageView) findViewById(R.id.img_up);
		img_up.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(this.getResources().getString(R.string.server_to_screen));
		FragmentNearSetting.ipnumber = 1;
		it = getIntent();
		// Ip is the server that receives both the FTP uploads and the HTTP requests. When type is
		// true, projects already marked as existing are not uploaded again.
		serverIp = it.getStringExtra("Ip");
		type = it.getBooleanExtra("type", false);
		allUpload = it.getBooleanExtra("allProjectUpLoad", false);
		Logger.d("as", "选择服务器的IP:" + serverIp + "是否跳过素材:" + type);
		conInfo = MyApplication.connectionInfoVector;
		screenInfo = new Vector<ConnectionInfo>();
		// The check flag is cleared on every entry of the shared vector, server entries included,
		// before screens are picked out.
		for (int i = 0; i < conInfo.size(); i++) {
			conInfo.get(i).setCheck(false);
			if (!conInfo.get(i).getControllerName().contains("server:")) {
				screenInfo.add(conInfo.get(i));
			}
		}
		// Screens whose isClick flag is already set start out selected.
		for (int i = 0; i < screenInfo.size(); i++) {
			if (screenInfo.get(i).isClick()) {
				screenInfo.get(i).setCheck(true);
			}
		}
		recyclerview_image = (RecyclerView) findViewById(R.id.recyclerview_image);
		LinearLayoutManager imageListManager = new LinearLayoutManager(this);
		imageListManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerview_image.setLayoutManager(imageListManager);
		recycleViewImageAdapter = new ExhibitionRecyclerViewImageAdapter(this,
				screenInfo);
		recyclerview_image.setAdapter(recycleViewImageAdapter);
		recyclerview_image.addOnItemTouchListener(new ItemTouchListenerAdapter(
				recyclerview_image, this));
		// Must run before any handler message arrives, because several branches use popupWindow,
		// adapterUpdate and upList without null checks.
		initMessageDialog();
	}

	/**
	 * 处理上传进度、弹窗状态及网络请求结果
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isPage) {
				switch (msg.what) {
				case WHAT_SEND_DELAY:
					// Reached 3 s after the send prompt appears, unless it was answered "not now". If
					// confirm was already pressed, only the flag is cleared; otherwise the push
					// request is sent now.
					if (isSend) {
						isSend = false;
					} else {
						requestServer();
					}
					break;
				case WHAT_DELAY_10:
					// Ticks once per second while the "in use" dialog is open. For example,
					// recycle goes 10, 9 … 0 with the text updated each time, and stops early if
					// the user dismisses the dialog.
					if (recycle > 0 && !isUsing) {
						recycle--;
						if (alertDialog != null) {
							alertDialog.setContentText(getResources()
									.getString(R.string.server_using)
									+ "(" + recycle + "s)");
						}
						// Reposting itself keeps the countdown going; nothing is posted once
						// recycle reaches 0 or isUsing is set.
						handler.sendEmptyMessageDelayed(WHAT_DELAY_10, 1000);
					}
					break;
				// The server reported state "3", the end of the push; the dialog becomes a single
				// OK prompt.
				case SUCCESS_GET_SEND_MSG:
					if (alertDialog != null) {
						alertDialog.changeAlertType(2);
						alertDialog.setTitleText(getResources().getString(
								R.string.tip));
						alertDialog.setContentText(getResources().getString(
								R.string.server_succ_push));
						alertDialog.showCancelButton(false);
						alertDialog.setConfirmText(getResources().getString(
								R.string.ok));
						alertDialog
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog) {
										alertDialog.dismiss();
									}
								});
					}
					break;
				case GET_SEND_MSG:
					// 打印服务器状态
					Logger.d("as", "打印服务器状态");
					if (alertDialog != null) {
						if (alertDialog.isShowing()) {
							alertDialog.dismiss();
						}
					}
					// The first status message opens the popup, and later ones only refresh the
					// list, since the rows are changed in place.
					if (popupWindow.isShowing()) {
						adapterUpdate.notifyDataSetChanged();
					} else {
						popupWindow.showAtLocation(recyclerview_image,
								Gravity.CENTER, 0, 0);
						adapterUpdate.notifyDataSetChanged();
					}
					break;
				// Confirming here restarts polling with requestServerState and does not resend the
				// push.
				case FAILD_GET_SEND_MSG:
					if (alertDialog != null) {
						alertDialog.changeAlertType(1);
						alertDialog.setTitleText(getResources().getString(
								R.string.tip));
						alertDialog.setContentText(getResources().getString(
								R.string.server_faild_push));
						alertDialog.setCancelText(getResources().getString(
								R.string.server_not_send));
						alertDialog.setConfirmText(getResources().getString(
								R.string.server_try_again));
						// 尝试重新发送
						alertDialog
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog) {
										requestServerState();
									}
								});
					}
					break;
				case START_UPLOAD:
					// 上传谈框进行上传进程
					initProgressDialog();
					break;
				case PROGRESS_UPLOAD:
					// Sent once per transferred chunk from the FTP thread; the dialog is updated
					// only while it is showing.
					String progressText = getProgress();
					if (alertDialog != null) {
						if (alertDialog.isShowing()) {
							alertDialog.setTitleText(progressText);
							float pro = getDialogPro();
							alertDialog.getProgressHelper()
									.setInstantProgress(pro);
						}
					}
					break;
				case SUCCESS_UPLOAD:
					// 检查服务器是否正在被使用
					if (!isUsing) {
						requestServerUsing();
					}
					break;
				case FAILD_UPLOAD:
					// 提示重新上传
					if (alertDialog != null) {
						alertDialog.changeAlertType(1);
						alertDialog.setTitleText(getResources().getString(
								R.string.tip));
						alertDialog.setContentText(getResources().getString(
								R.string.server_faild_sendproject));
						alertDialog.setCancelText(getResources().getString(
								R.string.server_not_upload));
						alertDialog.setConfirmText(getResources().getString(
								R.string.server_try_again));
						alertDialog
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog) {
										// Retrying restarts the whole upload: the counters are
										// reset and every file is sent again from the first.
										checkUpLoadProjects();
									}
								});
					}
					break;
				case ERRO_SEND_PROJECT:
					if (alertDialog != null) {
						// obj carries either the server's error response or a local reason from
						// requestServer; the text becomes the title and the start of the content.
						String erroMsg = String.valueOf(msg.obj);
						alertDialog.changeAlertType(1);
						alertDialog.setTitleText(getResources().getString(
								R.string.tip));
						alertDialog.setTitleText("" + erroMsg);
						alertDialog.setContentText(erroMsg
								+ ""
								+ getResources().getString(
										R.string.server_faild_push));
						alertDialog.setCancelText(getResources().getString(
								R.string.server_not_send));
						alertDialog.setConfirmText(getResources().getString(
								R.string.server_try_again));
						alertDialog
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog) {
										// Retrying resends the push request only; the uploaded
										// files are not sent again.
										requestServer();
									}
								});

					}
					break;
				case SUCCESS_SEND_PROJECT:
					// 查询推送状态
					requestServerState();
					break;
				case PROGRESS_SEND_PROJECT:
					if (alertDialog != null) {
						alertDialog
								.changeAlertType(5);
						alertDialog.setTitleText(getResources().getString(
								R.string.tip));
						// Fixed halfway value shown while the push request is in flight; it is not
						// measured progress.
						alertDialog.getProgressHelper().setProgress(50);
						alertDialog.setContentText(getResources().getString(
								R.string.request_loading));
					}
					break;
				case 31:
					// 请求成功，arg1 为请求类型
					int succArg1 = msg.arg1;
					String succResposne = String.valueOf(msg.obj);
					// 解析json
					parseSuccJson(succResposne, succArg1);
					break;
				case 32:
					// 请求失败，arg1 为请求类型
					int faildArg1 = msg.arg1;
					String faildResposne = String.valueOf(msg.obj);
					parseFaildJson(faildResposne, faildArg1);
					break;
				case WHAT_TRY_AGAIN:
					// obj carries a screen IP; that row goes back to state "0" and the stored file
					// lists are resent for that IP alone.
					String Ipreponse = String.valueOf(msg.obj);
					if (Ipreponse != null && !"".equals(Ipreponse)) {
						for (int m = 0; m < upList.size(); m++) {
							if (Ipreponse.equals(upList.get(m).getIp())) {
								upList.get(m).setState("0");
							}
						}
						requstServerAgain(Ipreponse);
					}

					break;
				default:
					break;
				}
			}
		}

	};

	@Override
	public void onItemClick(RecyclerView parent, View clickedView, int position) {
		// Tapping a tile toggles its selection; the full adapter refresh redraws the checked
		// state.
		if (screenInfo.get(position).isCheck()) {
			screenInfo.get(position).setCheck(false);
		} else {
			screenInfo.get(position).setCheck(true);
		}
		recycleViewImageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemLongClick(RecyclerView parent, View clickedView,
			int position) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancle:
			// Closing the popup also stops the half-second polling loop in loopRequest.
			isCancle = false;
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.img_up:
			// A new upload clears any earlier "in use" dismissal and re-enables polling.
			isUsing = false;
			isCancle = true;
			// 监测是否可以弹窗
			checkUpLoadProjects();
			break;
		case R.id.tv_upload:
			// Switches the popup between the status list and the detail text. Only the switch to
			// detail fetches fresh data.
			if (isDetail) {
				tv_upload.setText(this.getResources().getString(
						R.string.detail));
				dialog_title.setText(this.getResources().getString(
						R.string.server_pushmsg));
				lv_update.setVisibility(View.VISIBLE);
				scrView.setVisibility(View.GONE);
				isDetail = false;
			} else {
				dialog_title.setText(this.getResources().getString(
						R.string.detail));
				tv_upload.setText(this.getResources().getString(
						R.string.bt_back));
				lv_update.setVisibility(View.GONE);
				scrView.setVisibility(View.VISIBLE);
				isDetail = true;
				// 发送请求
				requestDetail();
			}
			break;
		case R.id.bt_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void checkUpLoadProjects() {
		if (allUpload) {
			Logger.d("as", "首页项目上传");
			projectList = FragmentMasterMg.gpAllProjectList;
		} else {
			Logger.d("as", "非首页项目上传");
			projectList = FileDocumentsActivity.plist;
		}
		// At least one screen must be selected; otherwise nothing is written or uploaded.
		boolean canUpload = false;
		for (int i = 0; i < screenInfo.size(); i++) {
			if (screenInfo.get(i).isCheck()) {
				canUpload = true;
			}
		}
		if (!canUpload) {
			Toast.makeText(
					this,
					this.getResources().getString(R.string.Please_select_screen),
					Toast.LENGTH_LONG).show();
		} else {
			// Counters are reset before uploadProjects adds file sizes, so a retry does not add to
			// the previous total.
			totalSize = 0;
			currentSize = 0;
			// playlist.xml is written first, so publishGroup can upload it at the end of the
			// chain.
			saveGroup(projectList);
			uploadProjects();
		}
	}

	/**
	 * 上传列表中的项目
	 */
	private void uploadProjects() {
		// Each project's directory must hold at least two files. Only the first two returned by
		// listFiles are used, and directories with fewer files are left out entirely.
		List<String> filePaths = new ArrayList<String>();
		fileNameList.clear();
		if (projectList != null && projectList.size() > 0) {
			filePaths.clear();
			for (int i = 0; i < projectList.size(); i++) {
				Project pb = projectList.get(i);
				// Keeps the path up to and including the last separator, the directory holding the
				// project source, for example ".../p1/" from ".../p1/a.xml".
				String path = pb.getProsrc().substring(0,
						pb.getProsrc().lastIndexOf(File.separator) + 1);
				File file = new File(path);
				File[] allFiles = file.listFiles();
				if (allFiles != null && allFiles.length >= 2) {
					// With type set, projects marked isExit are not uploaded. Their names are
					// still counted, so they stay in the FileList sent to the server.
					if (type) {
						if (pb.isExit()) {
							// 跳过
							Logger.d("as", "跳过");
						} else {
							// 覆盖
							Logger.d("as", "覆盖");
							filePaths.add(allFiles[0].getPath());
							filePaths.add(allFiles[1].getPath());
							totalSize += allFiles[0].length();
							totalSize += allFiles[1].length();
						}
					} else {
						// 覆盖
						Logger.d("as", "覆盖");
						filePaths.add(allFiles[0].getPath());
						filePaths.add(allFiles[1].getPath());
						totalSize += allFiles[0].length();
						totalSize += allFiles[1].length();
					}
					// Names are kept even for skipped projects, so the server is still told to
					// forward files it already has.
					fileNameList.add(allFiles[0].getName());
					fileNameList.add(allFiles[1].getName());
				}

			}
			// Two or more paths means at least one project needs uploading; otherwise only the
			// playlist is sent.
			if (filePaths.size() >= 2) {
				fileposition = -1;
				handler.sendEmptyMessage(START_UPLOAD);
				sendProject(filePaths);
			} else {
				if (fileNameList.size() >= 2) {
					// publishGroup does network I/O, so it runs off the main thread here as well.
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							// 需要下载的素材列表均存在 直接上传play_list下载群发
							publishGroup(serverIp);
						}
					});
					thread.start();
				} else {
					Logger.d("as", "上传项目不完整");
				}

			}

		} else {
			Logger.d("as", "所选的素材为空");
			// 所选的素材为空
		}
	}

	/**
	 * 逐个发送项目
	 */
	private void sendProject(final List<String> filePaths) {
		// Each step runs on a new thread. The completed callback calls sendProject again, so files
		// go up one at a time. For example, with two files the calls see positions 0, 1 and then
		// 2, and 2 ends the chain by publishing the playlist.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				fileposition++;
				if (fileposition < filePaths.size()) {
					if (ftpClient == null) {
						try {
							ftpClient = new FTPClient();// 初始化ftp客户端
							ftpClient.connect(serverIp);// 连接服务器
							ftpClient.login(USERNAME, PASSWORD);// 登陆服务器
							ftpClient.changeDirectory(TARGET_DIRECTORY);
						} catch (Exception e) {
							Logger.d("as", "初始化ftpclient异常" + e.toString());
							// A failed connection stops the chain and shows the retry prompt;
							// clearing the field makes the retry reconnect.
							ftpClient = null;
							handler.sendEmptyMessage(FAILD_UPLOAD);
							return;
						}

					}
					try {
						File file = new File(filePaths.get(fileposition));
						ftpClient.upload(file,
								new FTPDataTransferListener() {

									@Override
									public void transferred(int arg0) {
										// arg0 is the byte count of this chunk, added to the
										// running total for the progress dialog.
										currentSize += arg0;
										handler.sendEmptyMessage(PROGRESS_UPLOAD);
									}

									@Override
									public void started() {
									}

									@Override
									public void failed() {
										handler.sendEmptyMessage(FAILD_UPLOAD);
									}

									@Override
									public void completed() {
										sendProject(filePaths);
									}

									@Override
									public void aborted() {
									}
								});
					} catch (Exception e) {
						Logger.d("as", "上传异常");
						handler.sendEmptyMessage(FAILD_UPLOAD);
					}
				} else {
					// 上传完毕开始生成播放列表 并上传
					Logger.d("as", "上传完毕开始生成播放列表 并上传");
					publishGroup(serverIp);
				}

			}
		});
		thread.start();
	}

	/**
	 * 根据group 构造 playList.xml文件保存
	 */
	public void saveGroup(List<Project> list) {

		try {
			String groupName = "playlist";
			if (list != null && list.size() > 0) {
				List<String> nameList = new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					// Reads each project's group name, but the playlist name written below stays
					// "playlist".
					Project project = (Project) list.get(i).clone();
					if (project.getGroupName() != null) {
						nameList.clear();
						nameList.add(project.getGroupName());
					} else {
						// 没有分组名
						Logger.e("as", "没有分组项目名字");
					}
				}
			}
			GroupList groupList = new GroupList();
			groupList.setPalyListName(groupName);
			List<PlayListElement> elementList = new ArrayList<PlayListElement>();
			// Each element gets its list position as index and the file name of the project
			// source, for example index "0" and "a.xml" from ".../p1/a.xml".
			for (int i = 0; i < list.size(); i++) {
				PlayListElement playListElement = new PlayListElement();
				Project project = (Project) list.get(i).clone();
				playListElement.setPlayListIndex(i + "");
				String src = project.getProsrc();
				String srcString = src.substring(src.lastIndexOf(File.separator) + 1, src.length());
				playListElement.setFilePath(srcString);
				elementList.add(playListElement);
			}
			groupList.setElementList(elementList);
			// Always the same local file, overwritten on each upload; publishGroup reads this
			// path.
			String path = MyApplication.GROUP_PATH + "playlist.xml";
			try {
				File xmlFile = new File(path);
				if (!xmlFile.exists()) {
					xmlFile.createNewFile();
				}
				OutputStream outputStream = new FileOutputStream(xmlFile);
				PullBuildXMLService pullbuild = new PullBuildXMLService();
				pullbuild.buildGroupXML(groupList, outputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Uses its own FTP client, separate from the material upload chain. Only a completed upload
	 * moves on, to the usage check; an exception shows the upload failure prompt.
	 */
	private void publishGroup(final String ip) {
		// 上传 playList文件
		Logger.d("as", "发送playlist");
		FTPClient ftpClient = new FTPClient();// 初始化ftp客户端
		try {
			ftpClient.connect(ip);// 连接服务器
			ftpClient.login(USERNAME, PASSWORD);// 登陆服务器
			String path = File.separator + "manager_xmls";
			ftpClient.changeDirectory(path);
			path = MyApplication.GROUP_PATH + "playlist.xml";
			File file = new File(path);
			// A missing playlist file is only logged and posts no message, so the upload dialog is
			// left as it is.
			if (file.exists() && file.isFile()) {
				ftpClient.upload(file, new FTPDataTransferListener() {

					@Override
					public void transferred(int arg0) {
						Logger.d("as", "上传播放列表XXXXXXXXXXXXXXX" + arg0);
					}

					@Override
					public void started() {

					}

					@Override
					public void failed() {
						Logger.d("as", "上传播放列表XXXXXXXXXXXXXXX失败");
					}

					@Override
					public void completed() {
						// Only this callback moves the flow on, to the check of whether the server
						// is in use.
						handler.sendEmptyMessage(SUCCESS_UPLOAD);
					}

					@Override
					public void aborted() {

					}
				});
			} else {
				Logger.d("as", "文件不存在");
			}

		} catch (Exception e) {
			Logger.d("as", "FTP异常" + e.toString());
			handler.sendEmptyMessage(FAILD_UPLOAD);
		} finally {
			try {
				// The client is disconnected whether the upload succeeded or failed, so no
				// connection is held between publishes.
				if (ftpClient.isConnected()) {
					ftpClient.disconnect(true);
				}
			} catch (Exception e) {
				Logger.d("as", "FTP断开异常" + e.toString());
			}
		}

	}

	/**
	 * 再次发送信息
	 */
	private void requstServerAgain(String ip) {
		Map<String, String> map = new HashMap<String, String>();
		Logger.d("as", "Ip List" + ip + " FileList:" + file + "xmlfile:"
				+ xmlfile);
		// IPList holds a single IP here, while FileList and sXmlList reuse the values from the
		// last requestServer.
		map.put("IPList", ip);
		map.put("FileList", file);
		map.put("sXmlList", xmlfile);
		setRequest("http://" + serverIp
				+ "/dalvofen5.2/OptScreen/StartUploadMaterial.php", handler, map,
				SEND_PROJECT, SEND_PROJECT);
	}

	/**
	 * 服务器是否正在被使用
	 */
	private void requestServerUsing() {
		// The loading dialog is closed in the GET_SERVER_USING branch of parseSuccJson.
		loadingDialog.show();
		setRequest("http://" + serverIp + "/dalvofen5.2/OptScreen/CheckeUserOpt.php",
				handler, GET_SERVER_USING, GET_SERVER_USING, GET_SERVER_USING,
				GET_SERVER_USING);
	}

	/**
	 * 发送开始上传 FileLIst XmlList IpList
	 */
	private void requestServer() {
		handler.sendEmptyMessage(PROGRESS_SEND_PROJECT);
		Map<String, String> map = new HashMap<String, String>();
		file = "";
		xmlfile = "";
		String ip = "";
		// Any name containing "xml" goes to xmlfile and the rest to file, each joined with "|".
		// For example, a.xml, a.mp4, b.xml and b.jpg give "a.xml|b.xml" and "a.mp4|b.jpg".
		if (fileNameList != null && fileNameList.size() > 0) {
			for (int i = 0; i < fileNameList.size(); i++) {
				if (fileNameList.get(i).contains("xml")) {
					if ("".equals(xmlfile)) {
						xmlfile = fileNameList.get(i);
					} else {
						xmlfile = xmlfile + "|" + fileNameList.get(i);
					}
				} else {
					if ("".equals(file)) {
						file = fileNameList.get(i);
					} else {
						file = file + "|" + fileNameList.get(i);
					}
				}
			}
		} else {
			handler.obtainMessage(ERRO_SEND_PROJECT, "文件名称为空")
					.sendToTarget();
			return;
		}
		if (screenInfo != null && screenInfo.size() > 0) {
			// Rows are rebuilt from the selected screens, each starting in state "1", before the
			// request goes out.
			if (upList != null) {
				upList.clear();
			}
			for (int i = 0; i < screenInfo.size(); i++) {
				if (screenInfo.get(i).isCheck()) {
					if (upList != null) {
						UpdateMessage msg = new UpdateMessage();
						msg.setIp(screenInfo.get(i).getIp());
						msg.setName(screenInfo.get(i).getControllerName());
						msg.setState("1");
						upList.add(msg);
					}
					if ("".equals(ip)) {
						ip = screenInfo.get(i).getIp();
					} else {
						ip = ip + "|" + screenInfo.get(i).getIp();
					}
				}
			}
		}
		// All three lists must be non-empty; otherwise the error prompt opens with a retry that
		// calls this method again.
		if ("".equals(ip) || "".equals(file) || "".equals(xmlfile)) {
			handler.obtainMessage(ERRO_SEND_PROJECT,
					"确保ip列表或者,文件,或者xml不为空").sendToTarget();
		} else {
			Logger.d("as", "Ip List" + ip + " FileList:" + file + "xmlfile:"
					+ xmlfile);
			map.put("IPList", ip);
			map.put("FileList", file);
			map.put("sXmlList", xmlfile);
			setRequest("http://" + serverIp
					+ "/dalvofen5.2/OptScreen/StartUploadMaterial.php", handler,
					map, SEND_PROJECT, SEND_PROJECT);
		}
	}

	/**
	 * 刚请求之后循环请求
	 */
	private void loopRequest(Msg msgg, String state) {
		// Each status reply that lands here updates one row, refreshes the popup and schedules the
		// next poll, so polling continues until the server reports "3" or the user closes the
		// popup.
		if (isCancle) {
			String tip = "";
			if (msgg.getIP() != null) {
				Logger.d("as", "Ip:" + msgg.getIP());
				String trip = msgg.getIP();
				for (int i = 0; i < upList.size(); i++) {
					// Only the row whose IP matches the reply is updated; replies without an IP
					// still refresh and poll.
					if (trip.equals(upList.get(i).getIp())) {
						upList.get(i).setState(state);
					}
				}
			}
			handler.obtainMessage(GET_SEND_MSG, tip).sendToTarget();
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Waits 500 ms between polls, on its own thread so the main thread is not
						// blocked.
						Thread.sleep(500);
						requestServerState();
					} catch (Exception e) {

					}

				}
			});
			thread.start();
		}

	}

	/**
	 * 开始请求服务器的最新状态
	 */
	private void requestServerState() {
		// The reply is handled in the GET_SERVER_STATE branch of parseSuccJson.
		setRequest("http://" + serverIp + "/dalvofen5.2/OptScreen/ViewProgress.php",
				handler, GET_SERVER_STATE, GET_SERVER_STATE, GET_SERVER_STATE,
				GET_SERVER_STATE);
	}

	/**
	 * 请求服务器详情
	 */
	private void requestDetail() {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
		Logger.d("as", "Ip:http://" + serverIp
				+ "IP/dalvofen5.2/OptScreen/GetTotalProgress.php");
		setRequest("http://" + serverIp
				+ "/dalvofen5.2/OptScreen/GetTotalProgress.php", handler,
				SUCCESS_GET_SERVERDETAIL, SUCCESS_GET_SERVERDETAIL,
				SUCCESS_GET_SERVERDETAIL, SUCCESS_GET_SERVERDETAIL);

	}

	/**
	 * 解析json
	 * 
	 * @param response
	 * @param requestType
	 */
	private void parseSuccJson(String response, int requestType) {
		Msg msg;
		switch (requestType) {
		case SEND_PROJECT:
			try {
				msg = gson.fromJson(response, Msg.class);
			} catch (JsonParseException e) {
				Logger.d("as", "推送请求返回值解析失败");
				return;
			}
			// Only "ok" moves on to status polling; any other state is shown in a toast and the
			// flow stops.
			if (msg != null) {
				String state = msg.getStat();
				if (msg.getStat() != null) {
					if ("ok".equals(state)) {
						handler.sendEmptyMessage(SUCCESS_SEND_PROJECT);
					} else {
						Toast.makeText(this, "state" + state,
								Toast.LENGTH_LONG).show();
					}
				}

			}
			break;
		case GET_SERVER_STATE:
			try {
				msg = gson.fromJson(response, Msg.class);
			} catch (JsonParseException e) {
				Logger.d("as", "推送状态返回值解析失败");
				return;
			}
			Logger.d("as", "查看服务器推送状态:" + response);
			if (msg != null) {
				String state = msg.getStat();
				if (msg.getStat() != null) {
					// Server states are remapped before they are stored in the row: 0 stays "0", 1
					// becomes "2" and 2 becomes "1". State 3 ends polling and shows the success
					// prompt.
					if ("0".equals(state)) {
						loopRequest(msg, "0");
					} else if ("1".equals(state)) {
						loopRequest(msg, "2");
					} else if ("2".equals(state)) {
						loopRequest(msg, "1");
					} else if ("3".equals(state)) {
						handler.sendEmptyMessage(SUCCESS_GET_SEND_MSG);
					}
				}

			}
			break;
		case GET_SERVER_USING:
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (response != null && !"".equals(response)) {
				try {
					msg = gson.fromJson(response, Msg.class);
				} catch (JsonParseException e) {
					msg = null;
				}
				if (msg != null) {
					String state = msg.getStat();
					// "0" leads to the send prompt and "1" to the in-use countdown; any other
					// value is ignored and the flow stops quietly.
					if ("0".equals(state)) {
						// 服务器已经连接
						changeSendDialog();
					} else if ("1".equals(state)) {
						// 服务器被使用
						changeUsingWarm();
					}
				} else {
					Toast.makeText(this, this.getResources().getString(R.string.failure), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, this.getResources().getString(R.string.failure), Toast.LENGTH_LONG).show();
			}
			break;
		case SUCCESS_GET_SERVERDETAIL:
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (response != null && !"".equals(response)) {
				Logger.d("as", "详情:" + response);
				// Adds the controller name after every exact match of each screen's IP. The digit
				// lookarounds stop an IP ending in .5 from matching inside one ending in .50. Both
				// IP and replacement are quoted, so dots and "$" are taken literally.
				for (int i = 0; i < screenInfo.size(); i++) {
					response = response
							.replaceAll(
									"(?<![0-9])" + Pattern.quote(screenInfo.get(i).getIp()) + "(?![0-9])",
									Matcher.quoteReplacement(screenInfo.get(i).getIp()
											+ "("
											+ screenInfo.get(i)
													.getControllerName() + ")"));
				}
				tv_detail.setText(response);
			}
			break;
		default:
			break;

		}
	}

	/**
	 * 请求服务器出错处理
	 * 
	 * @param response
	 * @param requestType
	 */
	private void parseFaildJson(String response, int requestType) {
		switch (requestType) {
		case SEND_PROJECT:
			handler.obtainMessage(ERRO_SEND_PROJECT, response)
					.sendToTarget();
			break;
		// 111 equals SUCCESS_GET_SERVERDETAIL; a failed detail request only closes the loading
		// dialog.
		case 111:
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			break;
		case GET_SERVER_USING:
			Toast.makeText(this, this.getResources().getString(R.string.failure), Toast.LENGTH_LONG).show();
			break;
		default:
			break;

		}
	}

	/**
	 * 上传观察进度
	 */
	private void initProgressDialog() {
		// One dialog instance is reused for upload, send and result states, and its type is
		// switched in place.
		if (alertDialog == null) {
			alertDialog = new SweetAlertDialog(ActivityServerDetail.this,
					5);
		} else {
			alertDialog.changeAlertType(5);
		}
		String proString = getProgress();
		float pro = getDialogPro();
		alertDialog.setTitleText(proString);
		alertDialog.getProgressHelper().setInstantProgress(pro);
		// 设置圆圈的颜色
		alertDialog.getProgressHelper().setBarColor(
				Color.parseColor("#A5DC86"));
		alertDialog.setContentText(getResources().getString(R.string.uploading_to_server));
		alertDialog.setCancelText(getResources().getString(R.string.cancle_upload));
		// The dialog cannot be dismissed with Back while files upload.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * 初始化弹窗列表
	 */
	private void initMessageDialog() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.diaolog_update, null, false);
		dialog_title = (TextView) popupWindow_view
				.findViewById(R.id.dialog_title);
		dialog_title.setText(this.getResources()
				.getString(R.string.server_pushmsg));
		LinearLayout layout = (LinearLayout) popupWindow_view
				.findViewById(R.id.linear_upload);
		tv_upload = (TextView) popupWindow_view.findViewById(R.id.tv_upload);
		tv_detail = (TextView) popupWindow_view.findViewById(R.id.tv_detail);
		scrView = (ScrollView) popupWindow_view.findViewById(R.id.scrview);
		tv_upload.setText(this.getResources().getString(R.string.detail));
		lv_update = (ListView) popupWindow_view.findViewById(R.id.lv_update);
		tv_cancle = (TextView) popupWindow_view.findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(this);
		tv_upload.setOnClickListener(this);
		upList = new ArrayList<UpdateMessage>();
		upList.clear();
		// The adapter receives the handler as well as the shared row list.
		adapterUpdate = new AdapterServerState(this, upList, handler);
		lv_update.setAdapter(adapterUpdate);
		// Fixed size of 450 by 600 pixels, and focusable, so taps outside go to the popup first.
		popupWindow = new PopupWindow(popupWindow_view, 450, 600, true);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * 改变提示框 弹窗提示可以发送信息
	 */
	private void changeSendDialog() {
		if (alertDialog != null) {
			alertDialog.changeAlertType(2);
		} else {
			alertDialog = new SweetAlertDialog(this,
					2);
		}
		alertDialog.setTitleText(getResources().getString(R.string.tip));
		alertDialog.setContentText(getResources().getString(R.string.server_sendproject));
		alertDialog.setCancelText(getResources().getString(R.string.server_not_send));
		alertDialog.setConfirmText(getResources().getString(R.string.server_to_send));
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
		// "Not now" removes the pending 3 s message, so no push request is sent automatically.
		alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				// 不发送
				handler.removeMessages(WHAT_SEND_DELAY);
				alertDialog.dismiss();
			}
		});
		alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				isSend = true;
				// 发送推送请求
				requestServer();
			}
		});

		// Unless cancelled or confirmed within 3 s, the push request goes out on its own; see
		// WHAT_SEND_DELAY.
		handler.sendEmptyMessageDelayed(WHAT_SEND_DELAY, 3000);

	}

	/**
	 * 改变提示框是为正在被使用
	 */
	private void changeUsingWarm() {
		// Resets the countdown so each "in use" reply shows a fresh 10 s.
		recycle = 10;
		if (alertDialog != null) {
			alertDialog
					.changeAlertType(3);
		} else {
			alertDialog = new SweetAlertDialog(this,
					3);
		}
		alertDialog.setTitleText(getResources().getString(R.string.tip));
		alertDialog.setContentText(getResources().getString(R.string.server_using));
		alertDialog.setCancelable(false);
		alertDialog.setConfirmText(getResources().getString(R.string.cancle));
		alertDialog
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						isUsing = true;
						alertDialog.dismiss();
					}
				});
		alertDialog.show();
		handler.sendEmptyMessage(WHAT_DELAY_10);
		// After 10 s the usage check runs again, unless the user dismissed this dialog in the
		// meantime.
		handler.sendEmptyMessageDelayed(SUCCESS_UPLOAD, 10000);
	}

	private String getProgress() {
		String proString;
		// Uses KB when the total is under 1 MB, otherwise MB, with integer division. For example,
		// 1,500,000 of 3,000,000 bytes shows "1MB/2MB", and 250,000 of 500,000 shows
		// "244KB/488KB".
		if (totalSize / 1024 < 1024) {
			String curr = currentSize / 1024 + "";
			String total = totalSize / 1024 + "";
			proString = curr + "KB/" + total + "KB";
		} else {
			String curr = currentSize / 1024 / 1024 + "";
			String total = totalSize / 1024 / 1024 + "";
			proString = curr + "MB/" + total + "MB";
		}
		return proString;
	}

	private float getDialogPro() {
		float pro;
		// The ratio is computed from the truncated KB or MB values. For example, 1,500,000 of
		// 3,000,000 bytes gives 1 / 2 = 0.5, so the bar moves in whole-unit steps.
		if (totalSize / 1024 < 1024) {
			float curr = currentSize / 1024;
			float total = totalSize / 1024;
			pro = curr / total;
		} else {
			float curr = currentSize / 1024 / 1024;
			float total = totalSize / 1024 / 1024;
			pro = curr / total;
		}
		return pro;
	}
}
