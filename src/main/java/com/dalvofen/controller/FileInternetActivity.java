/*
 * Browses one server folder, whose id comes from the launching intent's ParentId extra, and acts
 * on its items. The list is fetched from Folder_List_API into allProjList and shown in a
 * one-column pull-to-refresh grid. Tapping an item plays it or opens a nested instance. A long
 * press enters a selection mode with a popup to upload to a group, download, select all, rename or
 * delete. Downloads run one item at a time: downPj starts the first, and each finished, failed or
 * skipped item posts message 3 to MyHandler, which saves a project XML, records it in
 * SharedPreferences and starts the item at downIndex. Uploads rename the local file to a hashed
 * name, send it over FTP on a worker thread, then register it through File_API and restore the
 * name. All server replies come back through MyJonsHandler keyed by msg.arg1.
 */
package com.dalvofen.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalvofen.controller.activity.manager.BaseActivity;
import com.dalvofen.controller.adapter.AllFileChildProjectAdapter;
import com.dalvofen.controller.adapter.DownloadProgressAdapter;
import com.dalvofen.controller.adapter.FileDocumentAdapter;
import com.dalvofen.controller.adapter.LocalFileDocumentAdapter;
import com.dalvofen.controller.adapter.ProgressAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.AllProjectJSONInfo;
import com.dalvofen.controller.bean.AllProjectJSONInfo.ProjectInfo;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.DownloadProgressBean;
import com.dalvofen.controller.bean.ImageProject;
import com.dalvofen.controller.bean.Item;
import com.dalvofen.controller.bean.ListElement;
import com.dalvofen.controller.bean.ProgressBean;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.bean.XImage;
import com.dalvofen.controller.fragment.FragmentProjectsManager;
import com.dalvofen.controller.netproject.ScreenGroupActivity;
import com.dalvofen.controller.util.Global;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.MD5;
import com.dalvofen.controller.weight.PullToRefreshBase;
import com.dalvofen.controller.weight.PullToRefreshGridView;
import com.dalvofen.controller.xml.PullBuildXMLService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener only for the back and add buttons that initView registers with this;
 * every other listener is an anonymous class.
 */
public class FileInternetActivity extends BaseActivity implements OnClickListener {

	private GridView mGridView;

	private AllFileChildProjectAdapter adapter;// 全部项目adapter
	private PullToRefreshGridView mPullRefreshGridView;// 下拉刷新gridview

	/**
	 * Rows of the folder shown in the grid; cleared and refilled by each applied case-1 response,
	 * and each row carries the check and long-press flags the adapter reads.
	 */
	private ArrayList<AllProjectJSONInfo.ProjectInfo> allProjList;// 项目列表
	/**
	 * Checked items queued for download; items with a parent id are folders and are replaced by
	 * their children through case 4 before downPj walks the list by downIndex.
	 */
	private ArrayList<AllProjectJSONInfo.ProjectInfo> downLoadList;// 下载项目list
	/**
	 * Ids of checked plain files (no parent id) for delete, or the ids of all checked items when
	 * renaming, where exactly one is allowed.
	 */
	private ArrayList<String> delIdList;
	/**
	 * Ids of checked folders, meaning items with a parent id, sent to Foder_API on delete.
	 */
	private ArrayList<String> delFileJia;
	private ImageView iv_back_fanhui, img_add_project;
	/**
	 * Public so that objects built with it, such as the FileDocumentAdapter in the local picker,
	 * can post to it; every worker thread here reports through it.
	 */
	public MyHandler handler;
	/**
	 * Launching intent; its ParentId extra both selects the listed folder and becomes the parent
	 * of every folder or file added from this screen.
	 */
	private Intent it;// 项目的id intent
	/**
	 * Last request URL, overwritten by every request; the pull-to-refresh listener re-sends
	 * whatever it holds at that moment.
	 */
	private String url = "";
	/**
	 * Selection mode flag: while true, a tap toggles an item's check instead of opening it; set by
	 * a long press, cleared by the popup's cancel and by the case 2 and 719 refreshes.
	 */
	private boolean isLongClick = false;
	private DownloadProgressAdapter downloadAdapter;
	/**
	 * dialog shows download progress and dialog1 shows upload progress; each is kept so message
	 * handlers can dismiss it later.
	 */
	private Dialog dialog,dialog1;
	/**
	 * Rows of the download progress dialog; each download's onStart adds the shared db bean, and
	 * dismissing the dialog clears the list.
	 */
	private List<DownloadProgressBean> dplist;// 传进downloadadaP
	/**
	 * One progress bean reused for every download, so the dialog always shows the item currently
	 * loading.
	 */
	private DownloadProgressBean db;
	/**
	 * Item currently downloading; the overwrite-confirm listeners read this field when they run,
	 * not the value it had when the dialog opened.
	 */
	private AllProjectJSONInfo.ProjectInfo pb;// 下载前设置弹出框之类弹出项
	/**
	 * Handle of the active xUtils download, kept so the progress dialog's cancel button can stop
	 * it.
	 */
	private HttpHandler<File> downHttpHandler;
	/**
	 * Local project picker; while it is showing, grid taps and long presses are ignored.
	 */
	private PopupWindow pop_local; // 本地
	// 重命名的edittext
	private EditText et_rename;

	// 本地 控件
	private FileDocumentAdapter child_adapter;

	// 本地gridv
	private ArrayList<String> localGroupList;
	private LocalFileDocumentAdapter localDocumentAdapter;
	ListView liv_local_group;
	ListView liv_local_group_child_pj;
	/**
	 * SharedPreferences file that holds the group list under GROUP_KEY and each group's project
	 * entries under the group name.
	 */
	private static final String DATABASE_NAME = "ledmidea";
	/**
	 * Key whose value is every group name joined with '@', split again by getFromLocal.
	 */
	private final String GROUP_KEY = "groups";
	/**
	 * Opaque black, split into red, green and blue strings (0, 0, 0) for the project XML written
	 * by saveProject.
	 */
	private int textColor = 0xff000000;
	/**
	 * Index into unLoadProjectList and proList of the file being uploaded; advanced by
	 * FINISH_UPLOAD.
	 */
	private int sendIndex = 0;
	/**
	 * Message posted from a download's onStart to build and show the progress dialog.
	 */
	private static final int DOWN_START = 715;
	private static final int FAILD_UPLOAD = 0x06;

	/**
	 * Action popup opened by a long press; refresh handlers dismiss it once a listing or mutation
	 * reply arrives.
	 */
	private PopupWindow pop_file;

	private ProgressAdapter progressAdapter;

	/**
	 * One ProgressBean per file in the current upload batch; transferred() adds byte counts to the
	 * bean at sendIndex.
	 */
	private List<ProgressBean> proList;

	/**
	 * Posted from the FTP listener's completed() to register the file with the server and move to
	 * the next file.
	 */
	public static final int FINISH_UPLOAD = 0x05;

	// ftp参数
	private FTPClient ftpClient;
	/**
	 * Remote FTP directory each upload thread changes into after login, before sending the file.
	 */
	public static final String TARGET_DIRECTORY = "/FileUpload";
	public static final String USERNAME = "ledmedia";
	public static final String PASSWORD = "YOUR_FTP_PASSWORD";

	/**
	 * While true, case-1 listing replies are not applied to the grid; mutating actions set it, and
	 * case 719 clears it just before asking for a fresh listing.
	 */
	boolean isUpLoad = false;

	// 进度条标识
	private static final int PROCESSING = 0X08;

	/**
	 * Same value as the case 7 label in MyHandler, which refreshes the download dialog when
	 * onLoading posts this.
	 */
	private static final int PROGRESS = 0x07;
	/**
	 * Path the uploaded file is renamed back to once the upload finishes or fails.
	 */
	private String oldFileString = "";
	/**
	 * Hashed path the local file is renamed to before upload, so the server receives a unique
	 * name.
	 */
	private String newFileString = "";
	/**
	 * Hashed name plus extension, sent as fileUrl when the upload is registered through File_API.
	 */
	private String newStringUrl = "";
	/**
	 * Local projects ticked in the picker, uploaded one after another in list order.
	 */
	private ArrayList<Project> unLoadProjectList;
	/**
	 * Entries of the group or folder currently open in the local picker, folder entries first;
	 * rebuilt by getGroupChildProject and given thumbnails by AsyncLoadedImage.
	 */
	public static ArrayList<Project> childList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires requestWindowFeature to run before setContentView, so the no-title
		// request must stay above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.file_internet_activitty);
		initView();
	}

	/**
	 * Builds the grid, starts the first listing request and wires item, long-press and refresh
	 * listeners; the download state created at the end must exist before any download starts.
	 */
	private void initView() {
		it = getIntent();
		unLoadProjectList = new ArrayList<Project>();

		handler = new MyHandler();
		proList = new ArrayList<ProgressBean>();

		iv_back_fanhui = (ImageView) findViewById(R.id.iv_back_fanhui);
		iv_back_fanhui.setOnClickListener(this);
		img_add_project = (ImageView) findViewById(R.id.img_add_project);
		img_add_project.setOnClickListener(this);
		// mPullrefresh gridview id
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.grid_refush);
		mGridView = mPullRefreshGridView.getRefreshableView();
		// 改变gridview的列数
		mGridView.setNumColumns(1);

		allProjList = new ArrayList<ProjectInfo>();
		adapter = new AllFileChildProjectAdapter(allProjList, this);
		mGridView.setAdapter(adapter);
		// 网络请求
		url = Global.TEMP_SERVER + "API/Folder_List_API.ashx?ParentId=" + it.getStringExtra("ParentId");

		// Request code 1 routes the reply to MyJonsHandler case 1, which parses it into
		// allProjList and refreshes the grid.
		setRequest(url, new MyJonsHandler(), 1, -1, 0, -1);

		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored while the local picker is showing. In selection mode a tap
				// toggles the row's check; otherwise a row with a file URL is played from the
				// server's FileUpload path, and a row without one is a folder opened as a new
				// instance with its id as ParentId.
				if (pop_local == null || !pop_local.isShowing()) {
					if (!isLongClick) {
						if (allProjList.get(position).getFileUrl() != null) {
							Intent it = new Intent(FileInternetActivity.this, PlayIntentVideoActivity.class);
							it.putExtra("videoUrl", Global.TEMP_SERVER + "FileUpload/" + allProjList.get(position).getFileUrl());
							startActivity(it);
						} else {
							Intent it = new Intent(FileInternetActivity.this, FileInternetActivity.class);
							it.putExtra("ParentId", allProjList.get(position).getId());
							startActivity(it);
						}
					} else {
						allProjList.get(position).setCheck(!allProjList.get(position).isCheck());
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		mGridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Puts every row into long-press state, checks the pressed row and opens the
				// action popup; returning true consumes the event so onItemClick is not also
				// delivered for this press.
				if (pop_local == null || !pop_local.isShowing()) {
					for (int i = 0; i < allProjList.size(); i++) {
						allProjList.get(i).setLong(true);
					}
					allProjList.get(position).setCheck(true);
					adapter.notifyDataSetChanged();
					showPopupWindow(position);
					isLongClick = true;
					return true;
				}
				return false;

			}
		});

		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				setRequest(url, new MyJonsHandler(), 1, -1, 0, -1);
			}

			@Override
			public void onLoading() {
			}
		});

		// The single download bean and the dialog's row list are created once here; every later
		// download reuses them.
		db = new DownloadProgressBean();
		dplist = new ArrayList<DownloadProgressBean>();

	}

	/**
	 * Created in initView on the main thread, so the default constructor binds it to the main
	 * looper; the FTP, thumbnail and download callbacks post here so dialogs and adapters change
	 * only on the UI thread.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Builds the download progress dialog over dplist. Cancel clears the transfer flag,
			// stops the HTTP download and resets downIndex so a later batch starts from zero; the
			// positive button only closes the dialog.
			case DOWN_START:
				Logger.d("as", "进来了startKKK"+downLoadList.size());
				Builder bl = new Builder(FileInternetActivity.this);
				View view = (View) LayoutInflater.from(FileInternetActivity.this).inflate(R.layout.dialog_progress, null);
				ListView listView = (ListView) view.findViewById(R.id.lv_progress);
				downloadAdapter = new DownloadProgressAdapter(dplist, FileInternetActivity.this);
				listView.setAdapter(downloadAdapter);
				bl.setView(view);
				bl.setNegativeButton(R.string.download_cancle, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isRun = false;
						if (downHttpHandler != null) {
							downHttpHandler.cancel();
						}
						downIndex = 0;
						dialog.dismiss();
						dplist.clear();
					}
				});
				bl.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dplist.clear();
					}
				});
				dialog = bl.create();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			// Step of the download chain. The poster has already advanced downIndex (the cancel
			// listeners increment it right after posting, and both run on the main thread, so the
			// increment lands first), while downFileName and the related fields still describe the
			// item just finished.
			case 3: {
				dplist.clear();
				if (dialog != null) {
					dialog.dismiss();
				}
				if (isClickCancle != true) {
					Toast.makeText(FileInternetActivity.this, "已下载至未分组！", Toast.LENGTH_SHORT).show();
				}
				for (int i = 0; i < allProjList.size(); i++) {
					allProjList.get(i).setCheck(false);
				}
				adapter.notifyDataSetChanged();

				// isClickCancle is set by a skip or a failure, so only a completed download gets a
				// project XML; isExists is set by an overwrite or a failure, so the group entry is
				// appended only the first time an item is fetched.
				if (!isClickCancle) {
					saveProject(downLoadList);
				}
				if (!isExists) {
					downFileInGroup();
				}

				Log.e("bddd", downLoadList.size() + "集合" + downIndex + "下标");
				// Whole list done: downIndex is reset so the next batch starts at item 0.
				if (downIndex >= downLoadList.size()) {
					downIndex = 0;
					break;
				}
				// 公共部分
				pb = downLoadList.get(downIndex);
				String videoName = pb.getFileUrl();
				String name = pb.getFileName();
				downFileName = pb.getFileName();
				downFileUrl = pb.getFileUrl();
				downProjectNameString = pb.getFileName();
				isExists = false;
				isClickCancle = false;

				// 获取视频名字
				String[] strs = videoName.split("[.]");
				String str = strs[0];

				final File createFile = new File(MyApplication.XCOLUND_DATA + File.separator + str);
				// A new folder is created and downloaded at once; an existing one triggers a
				// confirm dialog.
				if (!createFile.exists()) {
					createFile.mkdirs();
					Log.w("cbb", "不存在");
					HttpDownProject(pb);

				} else {
					Log.w("cbb", "不存在");

					AlertDialog.Builder builder = new AlertDialog.Builder(FileInternetActivity.this);
					builder.setTitle(pb.getFileName());
					builder.setMessage("本地已存在，是否继续下载？");

					// Overwrite: isExists keeps case 3 from adding a second group entry, and the
					// old folder is removed before downloading again.
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							isExists = true;
							delete(createFile);
							HttpDownProject(pb);

						}
					});
					// Skip: marks the item cancelled so case 3 neither saves it nor shows the
					// toast, then posts 3 and advances to the next item.
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							isClickCancle = true;

							handler.obtainMessage(3).sendToTarget();
							downIndex = downIndex+1;
							dialog.dismiss();
						}
					});
					builder.create().show();
				}

				break;
			}
			// Posted by onLoading with the PROGRESS code; redraws the download dialog from the
			// shared bean.
			case 7:
				downloadAdapter.notifyDataSetChanged();

				break;
			// Registers the uploaded file via File_API add under the current ParentId. With no
			// picker selection the name comes from the save dialog's field; otherwise it is the
			// picked project's name at sendIndex. Code 719 then refreshes the listing.
			case FINISH_UPLOAD:
				isUpLoad = true;
				Toast.makeText(FileInternetActivity.this, "上传成功！", Toast.LENGTH_SHORT).show();
				try {
					if (unLoadProjectList.size()==0) {
						url = Global.TEMP_SERVER + "API/File_API.ashx?handle=add&fileName=" + URLEncoder.encode(editText.getText().toString().trim(), "UTF-8") + "&fileUrl="
								+ newStringUrl + "&parentId=" + it.getStringExtra("ParentId");
						dialog1.dismiss();
					}else {
					
						url = Global.TEMP_SERVER + "API/File_API.ashx?handle=add&fileName=" + URLEncoder.encode(unLoadProjectList.get(sendIndex).getProname(), "UTF-8") + "&fileUrl="
								+ newStringUrl + "&parentId=" + it.getStringExtra("ParentId");
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				setRequest(url, new MyJonsHandler(), 719, -1, 0, -1);
				// sendIndex moves past the file just registered, before the end-of-batch and
				// next-file checks below.
				sendIndex++;

				// oldFile is built from the hashed path and newFile from the saved original path,
				// so this renames the uploaded file back to its pre-upload name.
				File oldFile = new File(newFileString);
				File newFile = new File(oldFileString);
				oldFile.renameTo(newFile);
				Log.e("sendindex", sendIndex + "下标");
				// Batch finished. For a single picked file the list is empty, so sendIndex 1 > -1
				// closes it here too.
				if (sendIndex > unLoadProjectList.size()-1) {
				    unLoadProjectList.clear();
					if (pop_local!=null) {
				      	pop_local.dismiss();
					}
				
					  dialog1.dismiss();
				}
				
				// Another picked project remains: its folder is found from its stored path, and
				// getUpLocalProjectPath picks the media file in it before the upload restarts on a
				// worker thread, because FTP must not block the UI thread.
				if (sendIndex<=unLoadProjectList.size()-1) {
					filePath = unLoadProjectList.get(sendIndex).getProsrc();
					filePath = getUpLocalProjectPath(filePath.substring(0, filePath.lastIndexOf("/")));
					new Thread(new Runnable() {

						@Override
						public void run() {
							ftpClient = new FTPClient();
							String ipsss = Global.TEMP_SERVER.substring(Global.TEMP_SERVER.indexOf("/") + 2, Global.TEMP_SERVER.lastIndexOf(":"));
							try {
								ftpClient.connect(ipsss, 10021);
								ftpClient.login("ledmedia", "YOUR_FTP_PASSWORD");
								ftpClient.changeDirectory(TARGET_DIRECTORY);

						
								File oldfFile = new File(filePath);
								Log.e("ming", filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf(".")));
								Log.e("vc", getUpLocalProjectPath(filePath.substring(0, filePath.lastIndexOf("/"))));
								oldFileString = filePath;
								Log.e("ccc", oldFileString);
								Log.e("sss", new File(filePath).exists()+"");
								// "_" + MD5(project name) + MD5(current millis) is unique per
								// upload; for /a/b/clip.mp4 the file becomes
								// /a/b/_<hash><hash>.mp4 and newStringUrl is that file name alone.
								String newString = "_" + MD5.getMD5(unLoadProjectList.get(sendIndex).getProname()) + MD5.getMD5(System.currentTimeMillis() + "");
								newStringUrl = newString + filePath.substring(filePath.lastIndexOf("."));
				
									newFileString = filePath.substring(0, filePath.lastIndexOf("/")+1) + newString + filePath.substring(filePath.lastIndexOf("."));
								
								Log.e("zi", newFileString);
								File newFile = new File(newFileString);
								// The file is renamed on disk before upload so the FTP server
								// stores it under the hashed name; FINISH_UPLOAD or FAILD_UPLOAD
								// renames it back.
								oldfFile.renameTo(newFile);
								filePath = newFileString;
								isRun = true;
								sendProject(ftpClient);
							} catch (Exception e) {
								// Any connect, login or rename error closes the connection without
								// sending QUIT and reports failure, which restores the file name.
								try {
									ftpClient.disconnect(false);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								handler.obtainMessage(FAILD_UPLOAD).sendToTarget();
							}
						}
					}).start();
					
				}


				break;

			// Renames the hashed file back to its saved path, closes the upload dialog if one
			// exists, and tells the user.
			case FAILD_UPLOAD:
				new File(newFileString).renameTo(new File(oldFileString));
				if (dialog1 != null) {
					dialog1.dismiss();
				}
				Toast.makeText(FileInternetActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
				break;

			// Posted from transferred() after it adds bytes to the current ProgressBean; redraws
			// the upload bars.
			case PROCESSING:
				progressAdapter.notifyDataSetChanged();

				break;
			}

		}
	}

	/**
	 * Local file being uploaded; set on the UI thread, then rewritten by the worker to the hashed
	 * path that sendProject reads.
	 */
	String filePath;
	String title;
	/**
	 * Byte total for the progress bar; += narrows each long file length to int, so totals beyond
	 * Integer.MAX_VALUE wrap.
	 */
	private int totalSize;
	/**
	 * Cleared by the upload and download cancel buttons; transferred() checks it and disconnects
	 * when it is false.
	 */
	private boolean isRun = true;
	/**
	 * Set when an existing local folder was overwritten or a download failed; case 3 then skips
	 * adding the group entry.
	 */
	private boolean isExists = false;
	/**
	 * Add-menu dialog returned by builder.show(); its options dismiss it.
	 */
	private AlertDialog show;

	/**
	 * 保存本地，在没有分组的基础上，
	 * 
	 * @param pjList
	 */
	private void saveProject(ArrayList<ProjectInfo> pjList) {
		try {
			ImageProject imageProject = new ImageProject();
			imageProject.setProjectName(downFileName);
			imageProject.setTextContent(" ");
			imageProject.setTextRColor(Color.red(textColor) + "");
			imageProject.setTextGColor(Color.green(textColor) + "");
			imageProject.setTextBColor(Color.blue(textColor) + "");
			imageProject.setTextBackgroundRColor("2");
			imageProject.setTextBackgroundGColor("5");
			imageProject.setTextBackgroundBColor("2");
			imageProject.setTextBackgroundAlpha("0.0100");
			imageProject.setTextFontSize("");
			imageProject.setTextRollingSpeed("");
			imageProject.setTextX("160.0");
			imageProject.setTextY("0.0");
			imageProject.setTextW("0.0");
			imageProject.setTextH("0.0");
			imageProject.setTextFontName("Arial");
			// 保存屏幕的w,h
			Log.e("ccdddd", "LKJKJ");
			String width = "0";
			String height = "0";
			// widHeightString is "WxH" from the probing thread, e.g. "1920x1080" gives 1920 and
			// 1080; a value that does not split into two parts leaves both at "0".
			String[] widHeight = widHeightString.split("x");
			if (widHeight.length == 2) {
				width = widHeight[0];
				height = widHeight[1];
			}
			imageProject.setMasterScreenX("");
			imageProject.setMasterScreenY("");
			imageProject.setMasterScreenW(width);
			imageProject.setMasterScreenH(height);
			// 项目的分辨率
			Log.e("项目分辨率", width + "   高" + height);
			MD5 md5 = new MD5();
			// 存储集合
			List<ListElement> listElement = new ArrayList<ListElement>();
			ListElement listElement_1006 = new ListElement();
			listElement_1006.setKey("1006");
			List<XImage> list_1006 = new ArrayList<XImage>();
			XImage image = new XImage();
			image.setItemIndex("item" + 0);
			image.setAlpha("1");
			image.setDuration("1000");
			image.setDirection("1000");
			image.setFiletype("Video");
			image.setX("0");
			image.setY("0");
			image.setW("0");
			image.setH("0");
			image.setFilename(downFileUrl);
			list_1006.add(image);
			listElement_1006.setImageList(list_1006);
			listElement.add(listElement_1006);
			imageProject.setListElement(listElement);

			// Strips the extension after the last dot: for "_ab.mp4" the XML path is projectPath +
			// "_ab/_ab.xml".
			String xmlString = downFileUrl.substring(0, downFileUrl.lastIndexOf("."));

			String string = MyApplication.projectPath + xmlString + "/" + xmlString + ".xml";
			// Canonical-path check: a file URL containing ".." that resolves outside projectPath
			// is not written, and nothing further is saved.
			if (!isInsideFolder(MyApplication.projectPath + "", string)) {
				return;
			}
			// Kept for downFileInGroup, which stores this path as the project's entry in
			// preferences.
			downProjectPathString = string;
			Log.e("ccc", "路径xml=" + string);
			imageProject.setXmlPath(string);
			// 一个文件夹内容，对应一个xml，一个素材
			File file = new File(string);

			if (!file.exists()) {
				file.createNewFile();
				Log.e("cc", "进来了");
			} else {
				Log.e("cc", "没进来");
			}

			FileOutputStream outputStream = new FileOutputStream(file);
			PullBuildXMLService pullBuildXML = new PullBuildXMLService();
			pullBuildXML.buildViodeXML(imageProject, outputStream);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Details of the item most recently started by downPj or case 3; saveProject and
	 * downFileInGroup read them after that item finishes.
	 */
	private String downFileName = "";
	private String downFileUrl = "";
	private String downProjectNameString = "";
	private String downProjectPathString = "";

	/**
	 * Appends "#name@xmlPath" to the value under a fixed group key. Starting from nothing the
	 * value becomes "#clip@P/_ab/_ab.xml"; getGroupChildProject splits on '#' and skips the blank
	 * first piece.
	 */
	public void downFileInGroup() {
		SharedPreferences sp = this.getSharedPreferences(DATABASE_NAME, Activity.MODE_PRIVATE);
		String strChild = sp.getString("未分组", "");
		Log.w("jjj", strChild);
		String str = strChild + "#" + downProjectNameString + "@" + downProjectPathString;

		SharedPreferences.Editor edit = sp.edit();
		edit.putString(new String(String.valueOf("未分组")), new String(String.valueOf(str)));
		// commit writes synchronously, so the entry is stored before the next item starts.
		edit.commit();
	}

	/**
	 * Back finishes this screen; the add button opens a menu to create a folder, pick an image or
	 * video to upload, or choose from local projects.
	 */
	@Override
	public void onClick(View v) {
		Builder builder = null;
		View view = null;
		switch (v.getId()) {
		case R.id.iv_back_fanhui:
			finish();
			break;
		case R.id.img_add_project:
		    builder = new Builder(FileInternetActivity.this);
			view = LayoutInflater.from(FileInternetActivity.this).inflate(R.layout.dialog_add_file, null);
			LinearLayout ll_add_video = (LinearLayout) view.findViewById(R.id.ll_add_video);
			LinearLayout ll_add_photo = (LinearLayout) view.findViewById(R.id.ll_add_photo);
			LinearLayout ll_add_document = (LinearLayout) view.findViewById(R.id.ll_add_document);
			LinearLayout ll_add_cancel = (LinearLayout) view.findViewById(R.id.ll_add_cancel);
			LinearLayout ll_add_local = (LinearLayout) view.findViewById(R.id.ll_add_local_pj);
			// The local-project option is hidden in the layout by default and shown for this
			// screen.
			ll_add_local.setVisibility(View.VISIBLE);
			ll_add_local.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					show.dismiss();
					showPopupWindownLocalPj();
				}
			});

			// Creates a folder: the rename layout is reused with a name prompt, and on confirm
			// Foder_API add is called under the current ParentId with code 719, which refreshes
			// the list.
			ll_add_document.setOnClickListener(new OnClickListener() {
		    	EditText et_addgroup;
				@Override
				public void onClick(View v) {
					AlertDialog.Builder buildRename = new AlertDialog.Builder(FileInternetActivity.this);
					View view = LayoutInflater.from(FileInternetActivity.this).inflate(R.layout.dialog_rename, null);
					TextView txt_title=(TextView) view.findViewById(R.id.txt_title);
					txt_title.setText("请输入素材名称");
					et_rename =(EditText) view.findViewById(R.id.tv_projectname);
					buildRename.setView(view);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					
					// The positive button carries the "no" label and only closes; the negative
					// button carries "ok" and submits.
					buildRename.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
							dialog.dismiss();
						}
					});
					buildRename.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// 得到InputMethodManager的实例
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
							if (et_rename.getText().toString().trim().length() == 0) {
								Toast.makeText(FileInternetActivity.this, "请输入名称!", Toast.LENGTH_SHORT).show();

							} else {
								
								try {
									String newProjNameString = URLEncoder.encode(et_rename.getText().toString().trim(), "utf-8");
									url = Global.TEMP_SERVER + "API/Foder_API.ashx?handle=add" + "&folderName=" + newProjNameString + "&parentId=" + it.getStringExtra("ParentId");
									// Holds off any listing reply until code 719 clears the flag
									// and asks for the list again.
									isUpLoad = true;
									setRequest(url, new MyJonsHandler(), 719, -1, 0, -1);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}
					});
					buildRename.create().show();
				}
			});

			ll_add_photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Scans external storage before opening the picker so newly added media
					// appear; both the image and video options use request code 3, handled in
					// onActivityResult.
					MediaScannerConnection.scanFile(FileInternetActivity.this, new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() }, new String[] { "image/*" }, new OnScanCompletedListener() {

						@Override
						public void onScanCompleted(String arg0, Uri arg1) {
							Intent selectVideo = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							selectVideo.setType("image/*");
							startActivityForResult(selectVideo, 3);
						}
					});
				}
			});

			ll_add_video.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MediaScannerConnection.scanFile(FileInternetActivity.this, new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() }, new String[] { "video/*" }, new OnScanCompletedListener() {

						@Override
						public void onScanCompleted(String arg0, Uri arg1) {

							Intent selectVideo = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							selectVideo.setType("video/*");
							startActivityForResult(selectVideo, 3);
						}
					});
				}
			});

			ll_add_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					show.dismiss();
				}
			});
			
			builder.setView(view);
			
			show = builder.show();
			break;
		}
	}

	/**
	 * Title of the picked media; shown as the default name and used to build the hashed and
	 * restored file names.
	 */
	String videoName;
	/**
	 * Name field of the save dialog; FINISH_UPLOAD reads it again as the server-side name of a
	 * single picked file.
	 */
	private EditText editText;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Builder builder = new Builder(FileInternetActivity.this);
		LayoutInflater inflater = LayoutInflater.from(FileInternetActivity.this);
		if (requestCode == 3 && resultCode == Activity.RESULT_OK && null != data) {
			Item videoItem = null;
			title = null;
			String thumbPath = null;
			String[] thumbColumns = new String[] { MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID };
			String[] mediaColumns = new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE };
			Uri seletedVideo = data.getData();
			Cursor cursor = getContentResolver().query(seletedVideo, mediaColumns, null, null, null);
			Cursor thumbCursor = null;
			// Walks the query rows until one yields both a file path and a thumbnail path; title
			// holds the MD5 of the media title.
			if (cursor.moveToFirst()) {
				do {
					filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					Log.e("ccc", "filePath=" + filePath);
					MD5 md5 = new MD5();

					videoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
					title = MD5.getMD5(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
					Logger.d("ccc", "videoName=" + videoName);

					int videoId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
					String thumbSelection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
					String[] thumbArgs = { videoId + "" };
					thumbCursor = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, thumbSelection, thumbArgs, null);
					if (thumbCursor.moveToFirst()) {
						thumbPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
						Logger.d("ccc", "thumbPath=" + thumbPath);
						if (thumbPath != null && filePath != null) {
							break;
						}
					}
				} while (cursor.moveToNext());
			}
			if (thumbCursor != null) {
				thumbCursor.close();
			}
			cursor.close();
		

			// Extension from the last dot, e.g. "/x/clip.mp4" gives ".mp4"; a path without a dot
			// makes substring throw.
			String sname = filePath.substring(filePath.lastIndexOf("."));
			
			videoItem = new Item();
			videoItem.setItemTitle(title + sname);
			Logger.d("ccc", "title111=" + title);
			videoItem.setItemUrl(filePath);
			videoItem.setType("Video");
			videoItem.setThumbPath(thumbPath);

			View view = inflater.inflate(R.layout.dialog_addproject, null);
			editText = (EditText) view.findViewById(R.id.tv_projectname);
			editText.setText(videoName);

			builder.setView(view);
			builder.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(FileInternetActivity.this, "开始上传", Toast.LENGTH_SHORT).show();
					proList.clear();
					ProgressBean pb = new ProgressBean();
					ConnectionInfo coninfo = new ConnectionInfo();
					coninfo.setControllerName(videoName);
					pb.setConinfo(coninfo);
					// For a plain file the total is its length; if the path is a directory, the
					// total is the sum of its direct child files.
					totalSize = 0;
					String path = filePath.substring(0, filePath.lastIndexOf(File.separator) + 1);
					File send_file = new File(filePath);
					if (send_file.isFile()) {
						totalSize += send_file.length();
					}
					// 文件转换成字节
					if (send_file.exists() && send_file.isDirectory()) {
						File[] files = send_file.listFiles();
						for (int i = 0; i < files.length; i++) {
							if (files[i].isFile()) {
								totalSize += files[i].length();
							}
						}

					}
					Log.e("项目总长度", "TOTAL SIZE :" + totalSize);
					pb.setTotalSize(totalSize);
					pb.setCurrentSize(0);
					proList.add(pb);
					Builder bl = new Builder(FileInternetActivity.this);
					View view = (View) LayoutInflater.from(FileInternetActivity.this).inflate(R.layout.dialog_progress, null);
					ListView lv_projress = (ListView) view.findViewById(R.id.lv_progress);

					progressAdapter = new ProgressAdapter(FileInternetActivity.this, proList);
					lv_projress.setAdapter(progressAdapter);
					bl.setView(view);
					bl.setNegativeButton(R.string.upload_cancle, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							isRun = false;
							dialog.dismiss();
							Log.e("删除", "KK");
						}
					});
					bl.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					   dialog1 = bl.create();
					dialog1.setCancelable(false);
					dialog1.setCanceledOnTouchOutside(false);
					dialog1.show();
					// A single file uses progress bean 0 and leaves unLoadProjectList empty, which
					// FINISH_UPLOAD uses to pick the dialog's name.
					sendIndex = 0;
					Runnable uploadTask = new Runnable() {

						@Override
						public void run() {
							ftpClient = new FTPClient();
							String ipsss = Global.TEMP_SERVER.substring(Global.TEMP_SERVER.indexOf("/") + 2, Global.TEMP_SERVER.lastIndexOf(":"));
							try {
								ftpClient.connect(ipsss, 10021);

								ftpClient.login("ledmedia", "YOUR_FTP_PASSWORD");
								ftpClient.changeDirectory(TARGET_DIRECTORY);

								File oldfFile = new File(filePath);
								Log.e("ming", filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf(".")));
								// After upload the file is restored as the media title plus the
								// original extension in the same folder, e.g. /sd/DCIM/VID_1.mp4
								// titled "party" ends as /sd/DCIM/party.mp4.
								oldFileString = filePath.substring(0, filePath.lastIndexOf("/")+1) + videoName +filePath.substring(filePath.lastIndexOf("."));
								String newString = "_" + MD5.getMD5(videoName) + MD5.getMD5(System.currentTimeMillis() + "");
								newStringUrl = newString + filePath.substring(filePath.lastIndexOf("."));
							
									newFileString = filePath.substring(0, filePath.lastIndexOf("/")+1) + newString + filePath.substring(filePath.lastIndexOf("."));
								
								Log.e("zi", newFileString);
								File newFile = new File(newFileString);
								oldfFile.renameTo(newFile);
								filePath = newFileString;
								isRun = true;
								sendProject(ftpClient);
							} catch (Exception e) {
								Log.e("ftpException", e.toString());
								try {
									ftpClient.disconnect(false);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								handler.obtainMessage(FAILD_UPLOAD).sendToTarget();
							}
								
								
						}
					};
					new Thread(uploadTask).start();

				}

			});

			builder.create().show();
		}
	}

	/**
	 * Uploads filePath on the calling worker thread; the ftp4j listener's callbacks run on that
	 * thread too, so they only touch shared fields and post messages to handler.
	 */
	private void sendProject(final FTPClient ftpClient) {

		try {
			File send_file = new File(filePath);
			Log.e("本地上传", "Jinlai l "+send_file.exists()+ "  "+filePath);
			ftpClient.upload(send_file, new FTPDataTransferListener() {
				@Override
				public void started() {

				}

				@Override
				public void transferred(int length) {
					
					Log.e("润资C",isRun+"boolean"+sendIndex);
					// Cancel check on each chunk: once a cancel button has cleared isRun, the
					// connection is closed, which ends the transfer.
					if (!isRun) {
					
						try {
							ftpClient.disconnect(true);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.e("bb", "caonim");
						
					} else {
						
						// Adds the chunk length to the current file's bean; PROCESSING then
						// redraws the bar on the UI thread.
						proList.get(sendIndex).setCurrentSize(proList.get(sendIndex).getCurrentSize() + length);
						handler.obtainMessage(PROCESSING).sendToTarget();
						Log.e("cc", "caonim");

					}
				}

				@Override
				public void completed() {
					Log.e("完成up", "KK");
					try {
						ftpClient.disconnect(true);
						handler.obtainMessage(FINISH_UPLOAD).sendToTarget();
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

				@Override
				public void failed() {
					// Reports failure so the handler renames the file back and closes the dialog.
					totalSize = 0;
					handler.obtainMessage(FAILD_UPLOAD).sendToTarget();
				}
			});
		} catch (Exception e1) {
		}

	}

	/**
	 * 真下载
	 * 
	 * @param pj
	 */
	public void getAllDownLoadProj(ProjectInfo pj) {
		pendingLoads++;
		isLoadIng = true;
		url = Global.TEMP_SERVER + "API/Folder_List_API.ashx?ParentId=" + pj.getId();
		setRequest(url, new MyJonsHandler(), 4, -1, 0, -1);

	}

	/**
	 * Position in downLoadList of the next item to fetch; advanced on success, failure and skip,
	 * and reset when the list ends or the dialog is cancelled.
	 */
	private int downIndex = 0;
	private boolean isClickCancle = false;
	/**
	 * Comma-joined ids of checked files for File_API delete, e.g. ids 3 and 7 give "3,7".
	 */
	private String idsString = "";// 删除时候ids
	private String idsFile = "";
	/**
	 * True while folder listings for a download or upload selection are outstanding; pendingLoads
	 * counts them and cases 4 and 5 decrement it.
	 */
	private boolean isLoadIng = false;
	private int pendingLoads = 0;

	/**
	 * Starts the download chain with item 0; it expects downIndex to be 0 so that the first
	 * completion advances it to 1 before case 3 reads it.
	 */
	public void downPj() {
		isClickCancle = false;
		if (null == downLoadList || downLoadList.size() == 0) {
			Toast.makeText(FileInternetActivity.this, "没有可下载项目", Toast.LENGTH_SHORT).show();
			return;
		}

		pb = downLoadList.get(0);
		String videoName = pb.getFileUrl();
		String name = pb.getFileName();
		downFileName = pb.getFileName();
		downFileUrl = pb.getFileUrl();
		downProjectNameString = pb.getFileName();

		// 获取视频名字
		String[] strs = videoName.split("[.]");
		String str = strs[0];

		final File createFile = new File(MyApplication.XCOLUND_DATA + File.separator + str);
		if (!createFile.exists()) {
			Log.w("c", "不存在");
			createFile.mkdirs();
			HttpDownProject(pb);
		} else {
			Log.w("c", "存在22");

			AlertDialog.Builder builder = new AlertDialog.Builder(FileInternetActivity.this);
			builder.setTitle(pb.getFileName());
			builder.setMessage("本地已存在，是否继续下载？");

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					isExists = true;
					delete(createFile);
					HttpDownProject(pb);

				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					isClickCancle = true;
					handler.obtainMessage(3).sendToTarget();
					downIndex = downIndex + 1;
				}
			});
			builder.create().show();
		}

	}

	/**
	 * 删除文件夹
	 */
	public void delete(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

	/**
	 * 下载
	 * 
	 * @param pb
	 */
	public void HttpDownProject(final ProjectInfo pb) {

		HttpUtils http = new HttpUtils();
		String st = pb.getFileUrl();
		String str = st.split("[.]")[0];
		String target = MyApplication.XCOLUND_DATA + File.separator + str + File.separator + pb.getFileUrl();
		// A file URL whose canonical target leaves XCOLUND_DATA is not downloaded, and no message
		// is posted.
		if (!isInsideFolder(MyApplication.XCOLUND_DATA + "", target)) {
			return;
		}
		downHttpHandler = http.download(Global.TEMP_SERVER + "fileUpload/" + pb.getFileUrl(), target, true, true, new RequestCallBack<File>() {
			@Override
			public void onStart() {
				super.onStart();
				Logger.d("as", "onStart");
				// Opens the progress dialog and adds the shared bean to its rows.
				handler.obtainMessage(DOWN_START).sendToTarget();
				dplist.add(db);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				db.setTotalsize(total);
				Log.e("bb", total + "长度");
				// Resetting to 0 and then adding current makes the shown size equal the bytes
				// received so far, not a running sum.
				db.setCurrentsize(0);
				db.setProjectnname(pb.getFileName());
				db.setCurrentsize(db.getCurrentsize() + current);
				handler.obtainMessage(PROGRESS, total).sendToTarget();
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {

				// Only lowercase "mp4" or "mov" endings count as video and are probed with
				// MediaMetadataRetriever; anything else is decoded as an image to get its size.
				// Either probe reads the server URL on a new thread, then advances downIndex and
				// posts 3.
				if (pb.getFileUrl().substring(pb.getFileUrl().length() - 3).equals("mp4") || pb.getFileUrl().substring(pb.getFileUrl().length() - 3).equals("mov")) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							widHeightString = createVideoThumbnail(Global.TEMP_SERVER + "fileUpload/" + pb.getFileUrl(), 70, 50);
							downIndex = downIndex + 1;
							handler.obtainMessage(3).sendToTarget();
						}
					}).start();
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							widHeightString = getBitmapFromUrl(Global.TEMP_SERVER + "fileUpload/" + pb.getFileUrl());
							downIndex = downIndex + 1;
							handler.obtainMessage(3).sendToTarget();
						}
					}).start();

				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				// Removes the item's partly written folder, marks it cancelled and existing so
				// case 3 neither saves it nor records it, then moves on.
				Toast.makeText(FileInternetActivity.this, "下载失败！", Toast.LENGTH_SHORT).show();
				delete(new File(target).getParentFile());
				isClickCancle = true;
				isExists = true;
				downIndex = downIndex + 1;
				handler.obtainMessage(3).sendToTarget();
			}
		});
	}

	/**
	 * "WxH" of the last downloaded item, written by the probing thread before it posts 3 and read
	 * by saveProject.
	 */
	String widHeightString;

	/**
	 * Compares canonical paths, which resolve ".." and links; a separator is appended to the base
	 * so "/data/app2/x" does not pass for base "/data/app". Any IOException counts as outside.
	 */
	private static boolean isInsideFolder(String base, String target) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(target).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 得到网络视频的分辨率
	 * 
	 * @param url
	 * @param width
	 * @param height
	 * @return
	 */
	private String createVideoThumbnail(String url, int width, int height) {
		String bt = "";
		MediaMetadataRetriever media = new MediaMetadataRetriever();

		try {
			if (Build.VERSION.SDK_INT >= 14) {
				media.setDataSource(url, new HashMap());
				String videoWidth = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String videoHeight = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

				return videoWidth + "x" + videoHeight;

			} else {
				media.setDataSource(url);
				String videoWidth = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String videoHeight = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				return videoWidth + "x" + videoHeight;
			}

		} catch (IllegalArgumentException ex) {

		} catch (RuntimeException ex) {

		} finally {
			try {
				try { media.release(); } catch (IOException e) { e.printStackTrace(); }
			} catch (RuntimeException ex) {

			}
		}
		return bt;
	}

	/**
	 * 得到网络图片的分辨率
	 * 
	 * @param imgUrl
	 * @return
	 */
	private String getBitmapFromUrl(String imgUrl) {

		URL url;
		try {
			url = new URL(imgUrl);
			URLConnection conn = url.openConnection();

			InputStream is = conn.getInputStream();

			BufferedInputStream bis = new BufferedInputStream(is);

			Bitmap bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
			if (bitmap == null) {
				return "";
			}
			return bitmap.getWidth() + "x" + bitmap.getHeight();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 第一次请求  跳转上传
	 * 
	 * @param pj
	 */
	public void getAllUpLoadLoadProj(ProjectInfo pj) {
		pendingLoads++;
		isLoadIng = true;
		url = Global.TEMP_SERVER + "API/Folder_List_API.ashx?ParentId=" + pj.getId();
		setRequest(url, new MyJonsHandler(), 5, -1, 0, -1);
	}

	/**
	 * 长按动事件
	 * 
	 * @param position
	 */
	
	private void showPopupWindow(final int position) {

		View contentView = LayoutInflater.from(this).inflate(R.layout.popw_proj_on_long_itme, null);
		LinearLayout iv_up_file_document = (LinearLayout) contentView.findViewById(R.id.iv_up_file_document);
		LinearLayout iv_delete_file = (LinearLayout) contentView.findViewById(R.id.iv_delete_file);
		LinearLayout iv_rename_file_document = (LinearLayout) contentView.findViewById(R.id.iv_rename_file_document);
		LinearLayout iv_down_file_document = (LinearLayout) contentView.findViewById(R.id.iv_down_file_document);
		LinearLayout iv_allselect = (LinearLayout) contentView.findViewById(R.id.iv_allselect);
		LinearLayout iv_cancel_file = (LinearLayout) contentView.findViewById(R.id.iv_cancel_file);
		
		// 上传到分组
		iv_up_file_document.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collects the checked items into FragmentProjectsManager's static list, expands
				// every folder into its files through code 5, then opens ScreenGroupActivity with
				// the isUpLoad extra.
				FragmentProjectsManager.upLoadProjList = new ArrayList<ProjectInfo>();
				for (int i = 0; i < allProjList.size(); i++) {
					if (allProjList.get(i).isCheck()) {
						FragmentProjectsManager.upLoadProjList.add(allProjList.get(i));
					}
				}

				if (FragmentProjectsManager.upLoadProjList.size() == 0) {
					Toast.makeText(FileInternetActivity.this, "请选择素材!", Toast.LENGTH_SHORT).show();
				} else {
					pendingLoads = 0;
					for (int i = 0; i < FragmentProjectsManager.upLoadProjList.size(); i++) {
						if (FragmentProjectsManager.upLoadProjList.get(i).getParentId() != null) {
							
							getAllUpLoadLoadProj(FragmentProjectsManager.upLoadProjList.get(i));
							// Removing during the loop shifts later items left; i-- keeps the loop
							// on the item that moved into this slot.
							FragmentProjectsManager.upLoadProjList.remove(i);
							i--;
						}

						// When no listing is outstanding and the last item is reached, the screen
						// opens here; otherwise case 5 opens it once the last listing returns.
						if (!isLoadIng) {
							if (i == FragmentProjectsManager.upLoadProjList.size() - 1) {
								Intent it = new Intent(FileInternetActivity.this, ScreenGroupActivity.class);
								it.putExtra("isUpLoad", "上传");
								startActivity(it);
							}
						}
					}
				}
			}
		});
		// 下载
		iv_down_file_document.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same expansion for download: folders are replaced through code 4, and downPj
				// starts here only if no listing is outstanding.
				downLoadList = new ArrayList<ProjectInfo>();
				for (int i = 0; i < allProjList.size(); i++) {
					if (allProjList.get(i).isCheck()) {
						downLoadList.add(allProjList.get(i));
					}
				}
				if (downLoadList.size() == 0) {
					Toast.makeText(FileInternetActivity.this, "请选择素材", Toast.LENGTH_SHORT).show();
				} else {
					pendingLoads = 0;
					for (int i = 0; i < downLoadList.size(); i++) {
						if (downLoadList.get(i).getParentId() != null) {

							getAllDownLoadProj(downLoadList.get(i));
							downLoadList.remove(i);
							i--;
						}
						if (!isLoadIng) {
							if (i == downLoadList.size() - 1) {
								downPj();
							}
						}
					}
				}
			}
		});

		// 全选
		iv_allselect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < allProjList.size(); i++) {
					allProjList.get(i).setCheck(true);
				}
				adapter.notifyDataSetChanged();
			}
		});

		// 重命名
		iv_rename_file_document.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rename needs exactly one checked item; renameIndex ends on that item and its
				// current name pre-fills the field.
				delIdList = new ArrayList<String>();
				int renameIndex = 0;
				int i = 0;
				for (i = 0; i < allProjList.size(); i++) {
					if (allProjList.get(i).isCheck()) {
						delIdList.add(allProjList.get(i).getId());
						renameIndex = i;
					}
				}
				if (delIdList.size() == 0) {
					Toast.makeText(FileInternetActivity.this, "请选择需要重命名的素材", Toast.LENGTH_SHORT).show();
				} else if (delIdList.size() > 1) {
					Toast.makeText(FileInternetActivity.this, "重命名只能选择一个素材", Toast.LENGTH_SHORT).show();
					delIdList.clear();
				} else {

					AlertDialog.Builder buildRename = new AlertDialog.Builder(FileInternetActivity.this);
					View view = LayoutInflater.from(FileInternetActivity.this).inflate(R.layout.dialog_rename, null);
					TextView txt_title=(TextView) view.findViewById(R.id.txt_title);
					txt_title.setText("请输入素材名称");
					et_rename =(EditText) view.findViewById(R.id.tv_projectname);
					et_rename.setText(allProjList.get(renameIndex).getFileName());
					buildRename.setView(view);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					
					buildRename.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
							dialog.dismiss();
						}
					});
					buildRename.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// 得到InputMethodManager的实例
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
							if (et_rename.getText().toString().trim().length() == 0) {
								Toast.makeText(FileInternetActivity.this, "请输入名称!", Toast.LENGTH_SHORT).show();

							} else {
								
								try {
									String newProjNameString = URLEncoder.encode(et_rename.getText().toString().trim(), "utf-8");
									int i = 0;
									for (i = 0; i < allProjList.size(); i++) {
										if (allProjList.get(i).isCheck()) {
											// A file (no parent id) is renamed through File_API
											// with fileName; a folder through Foder_API with
											// folderName. Code 719 refreshes afterwards.
											if (allProjList.get(i).getParentId() == null) {
												url = Global.TEMP_SERVER + "API/File_API.ashx?handle=upd&Id=" + delIdList.get(0) + "&fileName=" + newProjNameString;
											} else {
												url = Global.TEMP_SERVER + "API/Foder_API.ashx?handle=upd&Id=" + delIdList.get(0) + "&folderName=" + newProjNameString;
											}
											break;
										}
									}
									isUpLoad = true;
									setRequest(url, new MyJonsHandler(), 719, -1, 0, -1);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}
					});
					buildRename.create().show();
				}
			}
		});

		// 删除素材
		iv_delete_file.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Splits checked items into files and folders and joins each group's ids with
				// commas, each list going to its own endpoint.
				delIdList = new ArrayList<String>();
				delFileJia = new ArrayList<String>();
				int i = 0;
				for (i = 0; i < allProjList.size(); i++) {
					if (allProjList.get(i).isCheck()) {
						if (allProjList.get(i).getParentId() == null) {
							delIdList.add(allProjList.get(i).getId());
						} else {
							delFileJia.add(allProjList.get(i).getId());
						}

					}
				}
				if (delIdList.size() == 0 && delFileJia.size() == 0) {
					Toast.makeText(FileInternetActivity.this, "请选择需要删除的项目", Toast.LENGTH_SHORT).show();
				} else {
					idsString = "";
					idsFile = "";
					for (i = 0; i < delIdList.size(); i++) {
						if (i == 0) {
							idsString = idsString + delIdList.get(i);
						} else {
							idsString = idsString + "," + delIdList.get(i);
						}
					}
					for (i = 0; i < delFileJia.size(); i++) {
						if (i == 0) {
							idsFile = idsFile + delFileJia.get(i);
						} else {
							idsFile = idsFile + "," + delFileJia.get(i);
						}
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(FileInternetActivity.this);
					builder.setTitle("提示");
					builder.setMessage("是否删除?");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Sends up to two delete requests, one per endpoint, each with code
							// 719 so the list reloads; both id strings are then cleared.
							if (idsString.length() != 0) {
								url = Global.TEMP_SERVER + "API/File_API.ashx?handle=del&IdList=" + idsString;
								isUpLoad = false;
								setRequest(url, new MyJonsHandler(), 719, -1, 0, -1);
							}
							if (idsFile.length() != 0) {
								url = Global.TEMP_SERVER + "API/Foder_API.ashx?handle=del&IdList=" + idsFile;
								isUpLoad = false;
								setRequest(url, new MyJonsHandler(), 719, -1, 0, -1);
							}
							idsString = "";
							idsFile = "";

						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							idsString = "";
							idsFile = "";
						}
					});
					builder.create().show();
				}
			}
		});

		// Leaves selection mode: clears every row's long-press and check flags and closes the
		// popup.
		iv_cancel_file.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < allProjList.size(); i++) {
					allProjList.get(i).setLong(false);
					allProjList.get(i).setCheck(false);
				}
				isLongClick = false;
				adapter.notifyDataSetChanged();
				pop_file.dismiss();
			}
		});

		// Full-width popup pinned to the bottom; touches outside close it.
		pop_file = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 如果点击窗口外面,窗口消失
		pop_file.setOutsideTouchable(true);
		pop_file.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * Depth in the local picker: 0 is the group list, and each nested level pushes its name onto
	 * enterNamList.
	 */
	private int enterIndex = 0;
	private ArrayList<String> enterNamList;
	
	/**
	 * Fills localGroupList by splitting the GROUP_KEY value on '@'; if the key is absent the list
	 * stays empty.
	 */
	private void getFromLocal() {
		localGroupList.clear();
		SharedPreferences sp = this.getSharedPreferences(DATABASE_NAME, Activity.MODE_PRIVATE);
		String strgroup = sp.getString(GROUP_KEY, null);
		if (strgroup == null) {
			return;
		}
		Log.e("zsq", strgroup);
		String[] groups = strgroup.split("@");
		for (int i = 0; i < groups.length; i++) {
			localGroupList.add(groups[i]);

		}
		Log.e("groups", localGroupList.size() + "zz");
		localDocumentAdapter.notifyDataSetChanged();
	}

	/**
	 * 本地上传文件
	 */
	private void showPopupWindownLocalPj() {

		enterIndex = 0;
		localGroupList = new ArrayList<String>();
		childList = new ArrayList<Project>();
		enterNamList = new ArrayList<String>();
		childList = new ArrayList<Project>();
		unLoadProjectList = new ArrayList<Project>();

		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_local_project_fragment, null);
		final ImageView iv_back_fanhui = (ImageView) contentView.findViewById(R.id.iv_back_fanhui);
		iv_back_fanhui.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps back one level: at depth 0 the group list returns; otherwise the name at
				// enterIndex - 1 is reloaded, e.g. names [A, B] at depth 2 go back to A.
				enterIndex--;
				if (enterIndex == 0) {
					iv_back_fanhui.setVisibility(View.GONE);
					liv_local_group_child_pj.setVisibility(View.GONE);
					liv_local_group.setVisibility(View.VISIBLE);
					enterNamList.clear();
				} else {

					getGroupChildProject(enterNamList.get(enterIndex - 1));


					new AsyncLoadedImage().execute();
					liv_local_group.setVisibility(View.GONE);
					iv_back_fanhui.setVisibility(View.VISIBLE);
				}

			}
		});

		liv_local_group = (ListView) contentView.findViewById(R.id.liv_local_group);
		localDocumentAdapter = new LocalFileDocumentAdapter(this, localGroupList);
		liv_local_group.setAdapter(localDocumentAdapter);
		liv_local_group.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				enterIndex++;
				enterNamList.add(localGroupList.get(position));
				getGroupChildProject(localGroupList.get(position));
		
				new AsyncLoadedImage().execute();
				liv_local_group.setVisibility(View.GONE);
				iv_back_fanhui.setVisibility(View.VISIBLE);

			}
		});

		liv_local_group_child_pj = (ListView) contentView.findViewById(R.id.liv_local_group_child_pj);
		child_adapter = new FileDocumentAdapter(this, childList, handler);
		liv_local_group_child_pj.setAdapter(child_adapter);
		liv_local_group_child_pj.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// Entries whose stored path is the folder marker open as a nested level, using the
				// folder name as its preferences key; any other entry toggles its selection.
				if (childList.get(position).getProsrc().equals("文件夹")) {
					enterIndex++;
					enterNamList.add(childList.get(position).getProname());
					getGroupChildProject(childList.get(position).getProname());
		
					new AsyncLoadedImage().execute();
					liv_local_group.setVisibility(View.GONE);
					iv_back_fanhui.setVisibility(View.VISIBLE);
				} else {
			

					// Toggles the tick and keeps unLoadProjectList in step, adding on tick and
					// removing on untick.
					childList.get(position).setThere(!childList.get(position).isThere());
					child_adapter.notifyDataSetChanged();
					if (childList.get(position).isThere()) {
						unLoadProjectList.add(childList.get(position));
					} else {
						unLoadProjectList.remove(childList.get(position));
					}

				}

			}
		});

		TextView txt_cancle = (TextView) contentView.findViewById(R.id.txt_cancle);
		txt_cancle.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				pop_local.dismiss();
				sendIndex = 0;
			}
		});
		TextView txt_ok = (TextView) contentView.findViewById(R.id.txt_ok);
		txt_ok.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Builds one progress bean per ticked project, sized as the sum of the files in
				// its folder, then uploads the first project's media file; FINISH_UPLOAD chains
				// the rest.
				if (unLoadProjectList.size() != 0) {
					proList.clear();
					for (int j = 0; j < unLoadProjectList.size(); j++) {
						Toast.makeText(FileInternetActivity.this, "开始上传", Toast.LENGTH_SHORT).show();
						ProgressBean pb = new ProgressBean();
						ConnectionInfo coninfo = new ConnectionInfo();
						coninfo.setControllerName(unLoadProjectList.get(j).getProname());
						pb.setConinfo(coninfo);
						totalSize = 0;
						String path = unLoadProjectList.get(j).getProsrc().substring(0, unLoadProjectList.get(j).getProsrc().lastIndexOf(File.separator) + 1);
						File send_file = new File(path);
						// 文件转换成字节
						if (send_file.exists() && send_file.isDirectory()) {
							File[] files = send_file.listFiles();
							for (int i = 0; i < files.length; i++) {
								if (files[i].isFile()) {
									totalSize += files[i].length();
								}
							}

						}
						Log.e("项目总长度", "TOTAL SIZE :" + totalSize);
						pb.setTotalSize(totalSize);
						pb.setCurrentSize(0);
						proList.add(pb);
					}

					filePath = unLoadProjectList.get(0).getProsrc();
					filePath = getUpLocalProjectPath(filePath.substring(0, filePath.lastIndexOf("/")));
					sendIndex = 0;
					new Thread(new Runnable() {

						@Override
						public void run() {
							ftpClient = new FTPClient();
							String ipsss = Global.TEMP_SERVER.substring(Global.TEMP_SERVER.indexOf("/") + 2, Global.TEMP_SERVER.lastIndexOf(":"));
							try {
								ftpClient.connect(ipsss, 10021);

								ftpClient.login("ledmedia", "YOUR_FTP_PASSWORD");
								ftpClient.changeDirectory(TARGET_DIRECTORY);

								File oldfFile = new File(filePath);
								Log.e("ming", filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf(".")));
								Log.e("vc", getUpLocalProjectPath(filePath.substring(0, filePath.lastIndexOf("/"))));
								// Here the saved restore path is the file's own original path, so
								// after upload it gets its old name back.
								oldFileString = filePath;
								Log.e("ccc", oldFileString);
								Log.e("sss", new File(filePath).exists()+"");
								String newString = "_" + MD5.getMD5(unLoadProjectList.get(sendIndex).getProname()) + MD5.getMD5(System.currentTimeMillis() + "");
								newStringUrl = newString + filePath.substring(filePath.lastIndexOf("."));
				
									newFileString = filePath.substring(0, filePath.lastIndexOf("/")+1) + newString + filePath.substring(filePath.lastIndexOf("."));
							
								Log.e("zi", newFileString);
								File newFile = new File(newFileString);
								oldfFile.renameTo(newFile);
								filePath = newFileString;
								isRun = true;
								sendProject(ftpClient);
							} catch (Exception e) {
								try {
									ftpClient.disconnect(false);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								handler.obtainMessage(FAILD_UPLOAD).sendToTarget();
							}

						}
					}).start();

					Builder bl = new Builder(FileInternetActivity.this);
					View view = (View) LayoutInflater.from(FileInternetActivity.this).inflate(R.layout.dialog_progress, null);
					ListView lv_projress = (ListView) view.findViewById(R.id.lv_progress);

					progressAdapter = new ProgressAdapter(FileInternetActivity.this, proList);
					lv_projress.setAdapter(progressAdapter);
					bl.setView(view);
					bl.setNegativeButton(R.string.upload_cancle, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							isRun = false;
							dialog.dismiss();
							Log.e("删除", "KK");

						}
					});
					bl.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog1 = bl.create();
					dialog1.setCancelable(false);
					dialog1.setCanceledOnTouchOutside(false);
					dialog1.show();
				} else {
					Toast.makeText(FileInternetActivity.this, "请选择上传项目", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Fixed 500×800 pixel popup centred on screen.
		pop_local = new PopupWindow(contentView, 500, 800);
		pop_local.setOutsideTouchable(true);
		pop_local.showAtLocation(contentView, Gravity.CENTER, 0, 0);
		// Runs after the group adapter is created, because getFromLocal notifies that adapter.
		getFromLocal();

	}

	/**
	 * 展示异步加载执行
	 * 
	 *
	 */
	class AsyncLoadedImage extends AsyncTask<Object, Project, Object> {

		@Override
		protected Object doInBackground(Object... params) {
 
			for (int i = 0; i < childList.size(); i++) {
				childList.get(i).setProImg(playProject(childList.get(i).getProsrc()));
				if (childList.get(i).getProImg() != null) {
					Log.e("bb", "不为空");
				} else {
					Log.e("bb", childList.get(i).getProsrc());
					childList.get(i).setProImg(playProject(childList.get(i).getProsrc()));
				}
				publishProgress(childList.get(i));

			}

			Log.e("doinBack", "进来了" + childList.size());

			return null;
		}

		@Override
		public void onProgressUpdate(Project... value) {
			child_adapter.notifyDataSetChanged();
			Log.e("onProgressUpdate", "进来了");
		}

		@Override
		protected void onPostExecute(Object result) {

		}
	}

	

	/**
	 * The folder marker gets the folder icon. For a project, the non-XML files in its folder are
	 * scanned and the last one decides: videos use a 50×50 video frame, others a 200×200 image
	 * thumbnail that is kept only when it decodes.
	 */
	private Bitmap playProject(String path) {

		Bitmap bt = null;
		if (path.equals("文件夹")) {
			bt = BitmapFactory.decodeResource(getResources(), R.drawable.file_document);

		} else {
			String parentPath = path.substring(0, path.lastIndexOf(File.separator) + 1);
			Logger.d("ProjectMediaActivity", "parentPath=" + parentPath);
			File file = new File(parentPath);
			File[] fileList = file.listFiles();
			if (fileList != null && fileList.length > 0) {
				for (int i = 0; i < fileList.length; i++) {
					if (fileList[i].isFile()) {
						String fileName = fileList[i].getName();
						if (fileName.endsWith(".xml")) {

							Logger.d("ProjectMediaActivity", "解析xml");

						} else {
							Logger.d("ProjectMediaActivity", "fileName=" + fileName);
							if (fileName.endsWith(".mp4") || fileName.endsWith(".MP4") || fileName.endsWith(".mov") || fileName.endsWith(".MOV")) {

								String mString = parentPath + fileName;
								bt = getVideoThumbnail(mString, 50, 50, MediaStore.Video.Thumbnails.MINI_KIND);
							} else {
								String mString = parentPath + fileName;
								BitmapFactory.decodeFile(mString);
								Bitmap b = getImageThumbnail(mString, 200, 200);
								if (b != null) {
									bt = b;
								}
							}
						}
					}
				}

			}
		}
		return bt;
	}

	
	/**
	 * Takes a frame from the local video and crops it to a fixed 50×50, recycling the full frame.
	 */
	public Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = null;
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, 50, 50, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * First reads only the bounds, then samples by the smaller of the width and height ratios, at
	 * least 1; e.g. 4000×3000 to 200×200 gives 20 and 15, so 15, which the decoder rounds down to
	 * a power of two. The result is centre-cropped to the target size.
	 */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false;
		int h = options.outHeight;
		int w = options.outWidth;
		int beWidth = w / width;
		int beHeight = h / height;
		int be = 1;
		if (beWidth < beHeight) {
			be = beWidth;
		} else {
			be = beHeight;
		}
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;

	}

	/**
	 * Parses the "#name@path" entries stored under the given key; blank names and entries without
	 * a path are skipped. Folders are listed before projects, and projects are flagged for
	 * long-press display; e.g. "#clip@/p/a.xml#sub@marker" lists sub and then clip.
	 */
	private void getGroupChildProject(String groupname) {
		SharedPreferences sp2 = this.getSharedPreferences(DATABASE_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp2.edit();
		String strgroup = sp2.getString(groupname, "");
		Log.w("项目信息", "数据" + strgroup);
		if (strgroup != null) {
			childList.clear();
			String[] childs = strgroup.split("#");
			Project pro = null;
			for (int i = 0; i < childs.length; i++) {
				String[] strName = childs[i].split("@");

				pro = new Project();
				pro.setProname(strName[0]);
				if (strName[0].trim().length() == 0 || strName.length == 1) {
					continue;
				}
				if (strName.length == 2) {
					pro.setProsrc(strName[1]);
				}
				childList.add(pro);
			}
			List<Project> list2 = new ArrayList<Project>();
			list2.addAll(childList);
			childList.clear();
			for (int i = 0; i < list2.size(); i++) {
				if (list2.get(i).getProsrc().equals("文件夹")) {
					childList.add(list2.get(i));
				}
			}
			for (int i = 0; i < list2.size(); i++) {
				if (!list2.get(i).getProsrc().equals("文件夹")) {
					childList.add(list2.get(i));
				}
			}
			for (int i = 0; i < childList.size(); i++) {
				if (!childList.get(i).getProsrc().equals("文件夹")) {
					childList.get(i).setLongClick(true);
				}
			}
			child_adapter.notifyDataSetChanged();
			liv_local_group_child_pj.setVisibility(View.VISIBLE);

		}

	}
	
	
	/**
	 * Returns parentPath + "/" + the name of the last non-XML file the listing returns, or an
	 * empty path when the folder is missing or empty; the order of listFiles is not defined.
	 */
	private String getUpLocalProjectPath(String parentPath) {
		File file = new File(parentPath);
		String imagePath = "";
			String parentPath2 = parentPath;
			File[] fileList = file.listFiles();
			if (fileList != null && fileList.length > 0) {
				for (int i = 0; i < fileList.length; i++) {
					if (fileList[i].isFile()) {
						String fileName = fileList[i].getName();
						if (fileName.endsWith(".xml")) {

							Logger.d("ProjectMediaActivity", "解析xml");

						} else {
							Logger.d("ProjectMediaActivity", "fileName=" + fileName);
							if (fileName.endsWith(".mp4") || fileName.endsWith(".MP4") || fileName.endsWith(".mov") || fileName.endsWith(".MOV")) {

								String mString = parentPath2 + "/" + fileName;
								imagePath = mString;
						
								
							} else {
					
								String mString = parentPath2 + "/" + fileName;
								imagePath = mString;
							
							}
							
							
						}
						
					}
				
					
				}return imagePath;
			
		}
		return imagePath;
	}
	

	/**
	 * Waits one second off the UI thread, then tells the pull-to-refresh grid to hide its spinner.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {

				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String[] s = {};

			return s;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshGridView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Handles the reply to each setRequest by its request code in msg.arg1, reading the body as
	 * String.valueOf(msg.obj); every path except a JSON parse failure ends by stopping the refresh
	 * spinner.
	 */
	public class MyJonsHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {

			case 1:
				// 显示adapter
				if (!isUpLoad) {
					Gson gson = new Gson();
					AllProjectJSONInfo allProjectJSONInfo;
					try {
						allProjectJSONInfo = gson.fromJson(String.valueOf(msg.obj), AllProjectJSONInfo.class);
					} catch (JsonParseException e) {
						return;
					}
					allProjList.clear();
					if (allProjectJSONInfo.getMaterialFile() != null) {
						allProjList.addAll(allProjectJSONInfo.getMaterialFile());
					}

					// Rows whose getFileName call throws are dropped from the list.
					for (int i = 0; i < allProjList.size(); i++) {
						try {
							String pString = allProjList.get(i).getFileName();
						} catch (Exception e) {
							allProjList.remove(i);
						}
					}
					adapter.notifyDataSetChanged();
					if (pop_file != null) {
						pop_file.dismiss();
					}
				}
				Log.e("K", allProjList.size() + "SJJSJ)");

				break;
			// Reloads the listing with code 1, leaves selection mode and closes the action popup
			// after a delete.
			case 2:
				url = Global.TEMP_SERVER + "API/Folder_List_API.ashx?ParentId=" + it.getStringExtra("ParentId");
				isUpLoad = false;
				setRequest(url, new MyJonsHandler(), 1, -1, 0, -1);
				// 隐藏多选按钮
				isLongClick = false;
				Toast.makeText(FileInternetActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				pop_file.dismiss();
				break;

			// Adds a folder's children to downLoadList and counts the listing done. Newly added
			// folders are expanded in turn, and downPj starts once none are outstanding; e.g. one
			// folder with two files leaves two files and count 0.
			case 4:
				Gson gson1 = new Gson();
				AllProjectJSONInfo allProjectJSONInfo1;
				try {
					allProjectJSONInfo1 = gson1.fromJson(String.valueOf(msg.obj), AllProjectJSONInfo.class);
				} catch (JsonParseException e) {
					return;
				}
				if (allProjectJSONInfo1.getMaterialFile() != null) {
					downLoadList.addAll(allProjectJSONInfo1.getMaterialFile());
				}
				pendingLoads--;
				isLoadIng = pendingLoads > 0;
				for (int i = 0; i < downLoadList.size(); i++) {
					if (downLoadList.get(i).getParentId() != null) {
						Log.e("cbc", downLoadList.get(i).getId());
						getAllDownLoadProj(downLoadList.get(i));
						downLoadList.remove(i);
						i--;
					}

				}
				if (!isLoadIng) {
					downPj();
				}
				Log.w("JJ", "限制性");

				break;

			// Upload counterpart of case 4, filling the shared static upload list and opening
			// ScreenGroupActivity once every listing has returned.
			case 5:
				Gson gson5 = new Gson();
				AllProjectJSONInfo allProjectJSONInfo5;
				try {
					allProjectJSONInfo5 = gson5.fromJson(String.valueOf(msg.obj), AllProjectJSONInfo.class);
				} catch (JsonParseException e) {
					return;
				}
				if (allProjectJSONInfo5.getMaterialFile() != null) {
					FragmentProjectsManager.upLoadProjList.addAll(allProjectJSONInfo5.getMaterialFile());
				}
				pendingLoads--;
				isLoadIng = pendingLoads > 0;
				for (int i = 0; i < FragmentProjectsManager.upLoadProjList.size(); i++) {
					if (FragmentProjectsManager.upLoadProjList.get(i).getParentId() != null) {
						Log.e("cbc", FragmentProjectsManager.upLoadProjList.get(i).getId());
						getAllUpLoadLoadProj(FragmentProjectsManager.upLoadProjList.get(i));
						FragmentProjectsManager.upLoadProjList.remove(i);
						i--;
					}

				}
				if (!isLoadIng) {
					Intent it = new Intent(FileInternetActivity.this, ScreenGroupActivity.class);
					it.putExtra("isUpLoad", "上传");
					startActivity(it);
				}
				Log.w("JJ", "限制性");

				break;
			// Shared follow-up to add, rename and delete: clears isUpLoad, reloads the listing
			// with code 1, leaves selection mode and closes the action popup.
			case 719:
				url = Global.TEMP_SERVER + "API/Folder_List_API.ashx?ParentId=" + it.getStringExtra("ParentId");
				isUpLoad = false;
				setRequest(url, new MyJonsHandler(), 1, -1, 0, -1);
				// 隐藏多选按钮
				isLongClick = false;
				if (pop_file != null) {
					pop_file.dismiss();
				}
				break;

			}
			// Stops the pull-to-refresh spinner for every message that reaches this point.
			mPullRefreshGridView.onRefreshComplete();
		}

	}
}
