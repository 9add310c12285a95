/*
 * Manages project materials stored on a server and moves them to and from the device. A
 * three-column grid shows the server's top-level list; a tap opens a file or folder, and a long
 * press enters a selection mode whose bottom bar uploads to screens, downloads, renames, deletes
 * or selects all. New material reaches the server by FTP, either as one file picked from the
 * gallery or as local projects chosen from groups kept in SharedPreferences; each local file
 * carries a hashed name during transfer and gets its name back afterwards. Downloads run one at a
 * time. FTP worker threads report through the static MyHandler, and server replies arrive at
 * MyJonsHandler instances whose arg1 code selects the handling.
 */
package com.dalvofen.controller.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.dalvofen.controller.FileInternetActivity;
import com.dalvofen.controller.DalvofenMainActivity;
import com.dalvofen.controller.PlayIntentVideoActivity;
import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.AllProjectAdapter;
import com.dalvofen.controller.adapter.DownloadProgressAdapter;
import com.dalvofen.controller.adapter.FileDocumentAdapter;
import com.dalvofen.controller.adapter.LocalFileDocumentAdapter;
import com.dalvofen.controller.adapter.ProgressAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.AllProjectJSONInfo;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.DownloadProgressBean;
import com.dalvofen.controller.bean.ImageProject;
import com.dalvofen.controller.bean.Item;
import com.dalvofen.controller.bean.ListElement;
import com.dalvofen.controller.bean.ProgressBean;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.bean.XImage;
import com.dalvofen.controller.netproject.ScreenGroupActivity;
import com.dalvofen.controller.util.Global;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.MD5;
import com.dalvofen.controller.weight.PullToRefreshBase;
import com.dalvofen.controller.weight.PullToRefreshGridView;
import com.dalvofen.controller.xml.PullBuildXMLService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentProjectsManager extends BaseFragment implements
		View.OnClickListener {

	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private ImageView img_add_project;
	/**
	 * Holds the URL of the request about to be sent. Every request site assigns it just before
	 * calling setRequest, so no later step depends on an earlier value.
	 */
	private String url = "";
	/**
	 * True while the grid is in selection mode, where taps toggle an item's check instead of
	 * opening it. A long press sets it; onResume, the bar's cancel action and a delete reply clear
	 * it.
	 */
	private boolean isLongClick = false;
	private AllProjectAdapter adapter;
	/**
	 * Backing list of the grid adapter. After each list reply it holds the server items followed
	 * by three placeholder entries. That is why every selection loop stops at size() - 3.
	 */
	private ArrayList<AllProjectJSONInfo.ProjectInfo> allProjList;

	private PopupWindow pop_file;
	private PopupWindow pop_local;

	ListView liv_local_group;
	ListView liv_local_group_child_pj;
	private ArrayList<String> localGroupList;
	private LocalFileDocumentAdapter localDocumentAdapter;
	/**
	 * Entries of the local group open in the local-project popup, with folders first. It is filled
	 * by getGroupChildProject, and the child list's click listener reads it through the class
	 * name.
	 */
	public static ArrayList<Project> childList;
	private FileDocumentAdapter child_adapter;
	/**
	 * Ids of checked plain files (parentId null) for the File_API delete call. Rename reuses it to
	 * hold every checked id.
	 */
	private ArrayList<String> delIdList;
	/**
	 * Ids of checked folders (parentId set) for the Foder_API delete call.
	 */
	private ArrayList<String> delFileJia;
	/**
	 * Items chosen in the bar for upload. Each folder is replaced by its children as the code 5
	 * replies arrive. Being public and static, it can be reached without a fragment instance.
	 */
	public static ArrayList<AllProjectJSONInfo.ProjectInfo> upLoadProjList;
	/**
	 * Queue of files to download. Folders are expanded into their children before downPj starts,
	 * then downIndex walks the queue.
	 */
	private ArrayList<AllProjectJSONInfo.ProjectInfo> downLoadList;
	/**
	 * Stack of group names entered in the local-project popup; enterIndex is its depth.
	 */
	private ArrayList<String> enterNamList;
	/**
	 * Local projects ticked in the popup for FTP upload, with sendIndex pointing at the one in
	 * flight. The list stays empty for a single gallery upload, which is how FINISH_UPLOAD tells
	 * the two flows apart.
	 */
	private ArrayList<Project> unLoadProjectList;
	private EditText et_rename;
	/**
	 * Rows of the download progress dialog. DOWN_FINIS and the dialog's buttons clear it.
	 */
	private List<DownloadProgressBean> dplist;
	/**
	 * Single progress bean reused for every download. onStart adds it to dplist each time, and
	 * onLoading updates it in place.
	 */
	private DownloadProgressBean db;
	private DownloadProgressAdapter downloadAdapter;
	private Dialog dialog;
	/**
	 * Preference key of the '@'-separated group names; getFromLocal reads the same literal.
	 */
	private final String GROUP_KEY = "groups";
	/**
	 * Name of the SharedPreferences file that holds the group names and each group's project
	 * entries.
	 */
	private static final String DATABASE_NAME = "ledmidea";
	/**
	 * Opaque black. saveProject splits it into red, green and blue components, which are 0 each.
	 */
	private int textColor = 0xFF000000;
	/**
	 * Index in downLoadList of the next item to start. It moves up once for each finished, failed,
	 * refused or rejected item, and goes back to 0 when the queue ends.
	 */
	private int downIndex = 0;
	/**
	 * Set when the user agrees to overwrite an existing download folder. DOWN_FINIS then skips
	 * writing a second ungrouped entry for that project.
	 */
	private boolean isExists = false;
	/**
	 * Read when a MyJonsHandler is constructed. True marks the coming code 1 reply as the answer
	 * to an add or rename, to be followed by a list reload rather than parsed. It must therefore
	 * be set before new MyJonsHandler() is evaluated.
	 */
	private boolean isUpLoad = false;
	/**
	 * Download item in progress. The overwrite dialogs read it when answered, so it must not
	 * change while such a dialog is open.
	 */
	AllProjectJSONInfo.ProjectInfo pb;

	/**
	 * Inflates without a parent; the views are looked up later in initView, once getView() returns
	 * this tree.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.projects_internet_fragment, null);
		return v;
	}

	/**
	 * True when the current download item ended without a usable file: overwrite refused, download
	 * failed or path rejected. DOWN_FINIS then skips the toast, saveProject and the ungrouped
	 * entry.
	 */
	boolean isClickCancle = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Leaves selection mode whenever the fragment returns, for example from the player or from
	 * ScreenGroupActivity. allProjList exists here because onActivityCreated, which calls
	 * initView, runs before onResume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		for (int i = 0; i < allProjList.size(); i++) {
			allProjList.get(i).setLong(false);
			allProjList.get(i).setCheck(false);
		}
		isLongClick = false;
	}

	/**
	 * Static, so the instance created last is the one every FTP thread, download callback and
	 * FileDocumentAdapter posts to. It is built in initView on the main thread, so it handles its
	 * messages there.
	 */
	public static MyHandler handler;

	/**
	 * Needs getView(), so it runs from onActivityCreated. Creates the lists that the handlers and
	 * adapters share, wires the grid, and sends the first top-level request (ParentId=0), whose
	 * reply fills allProjList.
	 */
	private void initView() {
		unLoadProjectList = new ArrayList<Project>();
		unLoadProjectList.clear();
		handler = new MyHandler();
		proList = new ArrayList<ProgressBean>();
		img_add_project = (ImageView) getView().findViewById(
				R.id.img_add_project);
		img_add_project.setOnClickListener(this);
		mPullRefreshGridView = (PullToRefreshGridView) getView()
				.findViewById(R.id.pull_refresh_grid1);
		mGridView = mPullRefreshGridView.getRefreshableView();

		Log.e("高度", mGridView.getHeight() + "");
		mGridView.setNumColumns(3);

		allProjList = new ArrayList<AllProjectJSONInfo.ProjectInfo>();

		adapter = new AllProjectAdapter(allProjList,getActivity());

		mGridView.setAdapter(adapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Taps do nothing while the navigation drawer or the local-project popup is open,
				// or on a placeholder cell.
				if (DalvofenMainActivity.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
					return;
				}
				if (pop_local != null && pop_local.isShowing())
					return;
				if (allProjList.get(position).getFileName()
						.equals("填充*数据")) {
					return;
				}
				// Outside selection mode, a file (fileUrl set) plays from the server's FileUpload
				// path, and a folder (fileUrl null) opens its contents by Id. Inside selection
				// mode, a tap only flips the item's check.
				if (!isLongClick) {
					if (allProjList.get(position).getFileUrl() != null) {
						Intent it = new Intent(getActivity(),
								PlayIntentVideoActivity.class);
						it.putExtra(
								"videoUrl",
								Global.TEMP_SERVER
										+ "FileUpload/"
										+ allProjList.get(position)
												.getFileUrl());
						startActivity(it);
					} else {
						Intent it = new Intent(getActivity(),
								FileInternetActivity.class);
						it.putExtra("ParentId", allProjList.get(position)
								.getId());

						startActivity(it);
					}

				} else {
					allProjList.get(position).setCheck(
							!allProjList.get(position).isCheck());
					adapter.notifyDataSetChanged();
				}

			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// Returning true below consumes the long press. Presses on the placeholders or
				// while the local popup is open are declined.
				if (pop_local != null && pop_local.isShowing())
					return false;
				if (allProjList.get(position).getFileName()
						.equals("填充*数据")) {
					return false;
				}
				isLongClick = true;
				// Only real items get the long flag; the last three entries are placeholders.
				for (int i = 0; i < allProjList.size() - 3; i++) {
					allProjList.get(i).setLong(true);
				}
				// The pressed item starts out checked, and the bar that opens acts on every
				// checked item.
				allProjList.get(position).setCheck(true);
				adapter.notifyDataSetChanged();
				showPopupWindow(position);

				return true;
			}
		});
		// 下拉上拉监听
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-down reloads the top level. MyJonsHandler calls onRefreshComplete
						// when the reply arrives, whatever its code.
						url = Global.TEMP_SERVER
								+ "API/Folder_List_API.ashx?ParentId=0";
						setRequest(url, new MyJonsHandler(), 1, -1, 0, -1);
					}

					@Override
					public void onLoading() {
					}
				});
		// db and dplist must exist before any download starts, since the download's onStart adds
		// db to dplist.
		db = new DownloadProgressBean();
		dplist = new ArrayList<DownloadProgressBean>();
		url = Global.TEMP_SERVER + "API/Folder_List_API.ashx?ParentId=0";
		setRequest(url, new MyJonsHandler(), 1, -1, 0, -1);

	}
	/**
	 * Bytes expected for the upload being prepared, summed over the regular files in the uploaded
	 * file's directory. The FTP listener resets it to 0 on abort or failure.
	 */
	private int totalSize = 0;
	/**
	 * One ProgressBean per file in the upload batch, shown through progressAdapter. The FTP
	 * listener adds transferred bytes to the entry at sendIndex.
	 */
	private List<ProgressBean> proList;
	private ProgressAdapter progressAdapter;
	/**
	 * Only the add button is handled. It opens a chooser whose rows add local projects, a server
	 * folder, a photo or a video.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_add_project: {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				View view1 = LayoutInflater.from(getActivity()).inflate(
						R.layout.dialog_add_file, null);

				LinearLayout ll_add_video = (LinearLayout) view1
						.findViewById(R.id.ll_add_video);
				LinearLayout ll_add_photo = (LinearLayout) view1
						.findViewById(R.id.ll_add_photo);
				LinearLayout ll_add_document = (LinearLayout) view1
						.findViewById(R.id.ll_add_document);
				LinearLayout ll_add_cancel = (LinearLayout) view1
						.findViewById(R.id.ll_add_cancel);
				LinearLayout ll_add_local = (LinearLayout) view1
						.findViewById(R.id.ll_add_local_pj);
				ll_add_local.setVisibility(View.VISIBLE);
				ll_add_local.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// show is the chooser built below; it is assigned by builder.show() before
						// any row can be clicked.
						show.dismiss();
						showPopupWindownLocalPj();

					}
				});

				ll_add_document.setOnClickListener(new View.OnClickListener() {

					EditText et_addgroup;

					@Override
					public void onClick(View v) {

						// Asks for a name and creates a top-level folder on the server with it.
						AlertDialog.Builder buildRename1 = new AlertDialog.Builder(
								getActivity());
						View view11 = LayoutInflater.from(getActivity())
								.inflate(R.layout.dialog_rename, null);
						TextView txt_title1 = (TextView) view11
								.findViewById(R.id.txt_title);
						txt_title1.setText("请输入素材名称");
						et_rename = (EditText) view11
								.findViewById(R.id.tv_projectname);
						buildRename1.setView(view11);
						((InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
								InputMethodManager.SHOW_FORCED, 0);
						// The positive slot carries the R.string.no label and only closes.
						// Submission sits on the negative slot, labelled R.string.ok. Both undo
						// the soft keyboard that was forced open while the dialog was built.
						buildRename1.setPositiveButton(
								getResources().getString(R.string.no),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										((InputMethodManager) getActivity()
												.getSystemService(
														Context.INPUT_METHOD_SERVICE))
												.toggleSoftInput(
														InputMethodManager.SHOW_FORCED, 0);
										dialog.dismiss();

									}
								});
						buildRename1.setNegativeButton(
								getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										InputMethodManager imm = (InputMethodManager) getActivity()
												.getSystemService(
														Context.INPUT_METHOD_SERVICE);
										imm.toggleSoftInput(0,
												InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
										imm.toggleSoftInput(
												InputMethodManager.SHOW_FORCED, 0);

										// A blank name only shows a toast. The dialog has already
										// closed on the button press, so the user must open it
										// again.
										if (et_rename.getText().toString()
												.trim().length() == 0) {
											Toast.makeText(
													getActivity(),
													getResources()
															.getString(
																	R.string.please_enter_name),
													Toast.LENGTH_SHORT).show();
											return;
										}
										try {
											// URL encoding keeps spaces and non-ASCII names intact
											// in the query string; for example, a space becomes
											// '+'.
											String newProjNameString = URLEncoder
													.encode(et_rename.getText()
																	.toString().trim(),
															"utf-8");
											url = Global.TEMP_SERVER
													+ "API/Foder_API.ashx?handle=add&folderName="
													+ newProjNameString
													+ "&parentId=0";
											// Set before new MyJonsHandler() so that the reply's
											// handler captures true and answers the add with a
											// list reload.
											isUpLoad = true;
											setRequest(url, new MyJonsHandler(), 1,
													-1, 0, -1);
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();

										}
									}
								});
						buildRename1.create().show();
					}
				});

				ll_add_photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Asks MediaScannerConnection to scan the external storage root, and opens
						// the image picker with request code 3 only when the scan reports
						// completion. The video row uses the same code 3, so both results go
						// through the same branch of onActivityResult.
						MediaScannerConnection
								.scanFile(
										getActivity(),
										new String[]{Environment
												.getExternalStorageDirectory()
												.getAbsolutePath()},
										new String[]{"image/*"},
										new MediaScannerConnection.OnScanCompletedListener() {
											@Override
											public void onScanCompleted(
													String path, Uri uri) {
												Intent selectVideo = new Intent(
														Intent.ACTION_PICK,
														MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
												selectVideo
														.setType("image/*");
												startActivityForResult(
														selectVideo, 3);
											}
										});

					}
				});

				ll_add_video.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						MediaScannerConnection
								.scanFile(
										getActivity(),
										new String[]{Environment
												.getExternalStorageDirectory()
												.getAbsolutePath()},
										new String[]{"video/*"},
										new MediaScannerConnection.OnScanCompletedListener() {
											@Override
											public void onScanCompleted(
													String path, Uri uri) {
												Intent selectVideo = new Intent(
														Intent.ACTION_PICK,
														MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
												selectVideo.setType("video/*");
												startActivityForResult(
														selectVideo, 3);
											}
										});

					}
				});

				ll_add_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						show.dismiss();
					}
				});
				builder.setView(view1);
				show = builder.show();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * The add-material chooser, dismissed by its local and cancel rows.
	 */
	AlertDialog show;

	/**
	 * Server directory that every upload enters after login on port 10021.
	 */
	public static final String TARGET_DIRECTORY = "/FileUpload";
	public static final String USERNAME = "ledmedia";
	public static final String PASSWORD = "YOUR_FTP_PASSWORD";

	/**
	 * Path of the file being uploaded. A worker thread replaces it with the temporary hashed path
	 * before sendProject reads it, and FINISH_UPLOAD sets it for the next project in a chain.
	 */
	String filePath;
	/**
	 * MD5 of the picked media's title, used in the Item built from the pick.
	 */
	String title;
	String videoName;
	/**
	 * Index into unLoadProjectList and proList of the upload in flight. FINISH_UPLOAD advances it
	 * and ends the chain once it passes the last project.
	 */
	private int sendIndex = 0;
	/**
	 * Request code 3 covers a picked photo or video. The code resolves the file's path and title,
	 * asks for the name to register, then uploads by FTP on a worker thread.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		if (requestCode == 3 && resultCode == getActivity().RESULT_OK) {
			if (null != data) {
				title = null;
				String thumbPath = null;

				String[] thumbColumns = new String[]{
						MediaStore.Video.Thumbnails.DATA,
						MediaStore.Video.Thumbnails.VIDEO_ID};
				String[] mediaColumns = new String[]{
						MediaStore.Video.Media.DATA,
						MediaStore.Video.Media._ID,
						MediaStore.Video.Media.TITLE,
						MediaStore.Video.Media.MIME_TYPE};
				Uri seletedVideo = data.getData();
				Cursor cursor = getActivity().getContentResolver().query(
						seletedVideo, mediaColumns, null, null, null);
				Cursor thumbCursor = null;

				// Walks the returned rows until one has both a thumbnail path and a file path.
				// filePath, videoName and title keep the values of the last row read.
				if (cursor.moveToFirst()) {
					do {
						// sdcard路径+视频名称
						filePath = cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
						Log.e("ccc", "filePath=" + filePath);
						MD5 md5 = new MD5();
						videoName = cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
						title = md5.getMD5(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
						Logger.d("ccc", "videoName=" + videoName);
						int id = cursor.getInt(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
						// Thumbnails are matched to the media row by its _ID through the VIDEO_ID
						// column.
						String selection = MediaStore.Video.Thumbnails.VIDEO_ID
								+ "=?";
						String[] selectionArgs = new String[]{id + ""};
						thumbCursor = getActivity()
								.getContentResolver()
								.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
										thumbColumns, selection, selectionArgs,
										null);

						if (thumbCursor.moveToFirst()) {
							thumbPath = thumbCursor
									.getString(thumbCursor
											.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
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
				// Extension including the dot; for example, '/sdcard/DCIM/clip.mp4' gives '.mp4'.
				String sname = filePath.substring(filePath.lastIndexOf("."));
				Item videoItem = new Item();
				videoItem.setItemTitle(title + sname);
				Logger.d("ccc", "title111=" + title);
				videoItem.setItemUrl(filePath);
				videoItem.setType("Video");
				videoItem.setThumbPath(thumbPath);

				View view = inflater.inflate(R.layout.dialog_addproject, null);
				editText = (EditText) view.findViewById(R.id.tv_projectname);
				// The name field starts out as the media title. Whatever the user leaves there
				// becomes upFileNmae, the name registered on the server.
				editText.setText(videoName);
				builder.setView(view);
				// Same layout as the other dialogs: the positive slot (no) closes, and the
				// negative slot (save) starts the upload.
				builder.setPositiveButton(getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						});

				builder.setNegativeButton(
						getResources().getString(R.string.save),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								upFileNmae = editText.getText().toString()
										.trim();
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.start_upload),
										Toast.LENGTH_SHORT).show();
								// A gallery upload has a single progress row, so proList is reset;
								// sendIndex is set to 0 further down.
								proList.clear();
								ProgressBean pb = new ProgressBean();
								ConnectionInfo coninfo=new ConnectionInfo();
								coninfo.setControllerName(upFileNmae);
								pb.setConinfo(coninfo);
								totalSize = 0;
								// totalSize sums every regular file in the picked file's
								// directory. For example, clip.mp4 of 10 MB next to photo.jpg of 2
								// MB gives a 12 MB total for the progress bar.
								String path = filePath.substring(0, filePath.lastIndexOf(File.separator) + 1);
								File send_file = new File(path);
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
								AlertDialog.Builder bl = new AlertDialog.Builder(getActivity());
								View view = LayoutInflater.from(getActivity())
										.inflate(R.layout.dialog_progress, null);
								ListView lv_projress = (ListView) view
										.findViewById(R.id.lv_progress);
								progressAdapter = new ProgressAdapter(getActivity(), proList);
								lv_projress.setAdapter(progressAdapter);
								bl.setView(view);
								bl.setNegativeButton(R.string.upload_cancle, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Clearing isRun makes the FTP listener disconnect at its
										// next transferred() callback instead of counting bytes.
										isRun = false;
										dialog.dismiss();
										Log.e("删除", "KK");

									}
								});
								bl.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										dialog.dismiss();
									}
								});
								// Not cancelable, so the dialog closes only through its buttons or
								// the dismiss calls in FINISH_UPLOAD and FAILD_UPLOAD.
								dialog1 = bl.create();
								dialog1.setCancelable(false);
								dialog1.setCanceledOnTouchOutside(false);
								dialog1.show();
								sendIndex = 0;
								// An empty unLoadProjectList marks this as the single gallery
								// upload for FINISH_UPLOAD.
								unLoadProjectList.clear();
								isRun = true;

								new Thread(new Runnable() {

									@Override
									public void run() {
										ftpClient = new FTPClient();


										String ipsss = Global.TEMP_SERVER
												.substring(Global.TEMP_SERVER
														.indexOf("/") + 2,
														Global.TEMP_SERVER
																.lastIndexOf(":"));
										Log.e("ipss", ipsss);
										try {
											// connect, login and changeDirectory throw on failure,
											// and the catch below then posts FAILD_UPLOAD.
											ftpClient.connect(ipsss, 10021);
											ftpClient.login(USERNAME, PASSWORD);
											ftpClient
													.changeDirectory(TARGET_DIRECTORY);
											Log.e("lianjeshang", "连接上了");
											File  oldfFile=new File(filePath);
											Log.e("ming", filePath.substring(filePath.lastIndexOf("/")+1,filePath.lastIndexOf(".")));
											File  newFile=null;
											// oldFileString is built from the directory, the media
											// title and the extension. FINISH_UPLOAD and
											// FAILD_UPLOAD rename the temporary file back to this
											// path.
											oldFileString = filePath.substring(0, filePath.lastIndexOf("/") + 1) + videoName + filePath.substring(filePath.lastIndexOf("."));
											MD5 md5=new MD5();
											// The temporary name is the MD5 of the current time in
											// milliseconds plus the extension. newStringUrl is the
											// bare name the server later records as fileUrl, and
											// newFileString is the full local path.
											String newString=md5.getMD5(System.currentTimeMillis()+"");
											newStringUrl = newString+filePath.substring(filePath.lastIndexOf("."));
											newFileString =filePath.substring(0, filePath.lastIndexOf("/") + 1) +newString+filePath.substring(filePath.lastIndexOf("."));
											Log.e("cc", oldFileString + "old   "
													+ newFileString);
											Log.e("zi", newFileString);
											newFile=new File(newFileString);
											oldfFile.renameTo(newFile);
											// From here on filePath names the hashed file, which
											// sendProject uploads.
											filePath = newFileString;
											sendProject(ftpClient);
										} catch (Exception e) {
											Log.e("ftpException", e.toString());
											handler.obtainMessage(FAILD_UPLOAD).sendToTarget();
										}
									}
								}).start();
							}
						});
				builder.create().show();
			}
		} else if (requestCode == 4 && resultCode == getActivity().RESULT_OK) {

			if (null != data) {
				String[] mediaColumns = new String[]{MediaStore.Images.Media.DATA};
				Uri seletedImage = data.getData();
				Cursor cursor = getActivity().getContentResolver().query(
						seletedImage, mediaColumns, null, null, null);
				if (cursor.moveToFirst()) {
					do {
						// sdcard路径+视频名称
						filePath = cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						Logger.d("zsq", "filePath=" + filePath);

					} while (cursor.moveToNext());
				}
				cursor.close();
				final String filePath1 = filePath;
				new Thread() {
					@Override
					public void run() {
					}
				}.start();
			}
		}

	}

	/**
	 * Client of the upload in flight, replaced by each worker thread. The listener disconnects it
	 * on completion or when isRun is cleared.
	 */
	private FTPClient ftpClient;
	private EditText editText;
	private String oldFileString = "";
	private String newFileString = "";
	private String newStringUrl = "";
	/**
	 * Name typed for a gallery upload, sent URL-encoded as fileName by FINISH_UPLOAD.
	 */
	private String upFileNmae = "";
	/**
	 * Runs on the FTP worker thread. Progress and results reach the UI only through handler
	 * messages. A failure of upload not already reported by failed() posts FAILD_UPLOAD here.
	 */
	private void sendProject(final FTPClient ftpClient) {

		try {
			// ftp4j's upload runs synchronously on this worker thread and calls the listener while
			// bytes move. The listener's callbacks therefore reach the UI only through handler
			// messages.
			File send_file = new File(filePath);
			Log.e("本地上传", "Jinlai l " + send_file.exists() + "  " + filePath);
			ftpClient.upload(send_file, new FTPDataTransferListener() {
				@Override
				public void started() {
				}

				// Transfer completed transferring process.
				@Override
				public void completed() {
					Log.e("完成up", "KK");
					// Disconnects before posting FINISH_UPLOAD. If disconnect throws, nothing is
					// posted and the progress dialog stays open.
					try {
						ftpClient.disconnect(true);
						handler.obtainMessage(FINISH_UPLOAD)
								.sendToTarget();
					} catch (Exception e2) {
						e2.printStackTrace();
					}

				}

				// Transfer aborted transferring process.
				@Override
				public void aborted() {
					// Resets the total and aborts the data transfer without posting a message.
					totalSize = 0;
					try {
						ftpClient.abortCurrentDataTransfer(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Transfer failure transferring process.
				@Override
				public void failed() {
					totalSize = 0;
					handler.obtainMessage(FAILD_UPLOAD).sendToTarget();
				}

				// Transfer transferring process.
				@Override
				public void transferred(int arg0) {
					// arg0 is the size of one chunk, added to the current row's running total;
					// chunks of 8192 and 4096 bytes take a row from 0 to 12288. Once isRun is
					// cleared, each callback disconnects instead of counting.
					if (!isRun) {
						try {
							ftpClient.disconnect(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.e("bb", "caonim");
					} else {
						proList.get(sendIndex).setCurrentSize(proList.get(sendIndex).getCurrentSize()+arg0);
						handler.obtainMessage(PROCESSING).sendToTarget();
						Log.e("cc", "caonim");
					}

				}
			});
		} catch (FTPDataTransferException e) {
		} catch (Exception e) {
			handler.obtainMessage(FAILD_UPLOAD).sendToTarget();
		}
	}
	/**
	 * Upload progress dialog, dismissed on the main thread by FINISH_UPLOAD and FAILD_UPLOAD. It
	 * is assigned in the same main-thread click that starts the worker thread, so it is set before
	 * any handler message is processed.
	 */
	private Dialog dialog1;
	/**
	 * Upload keep-going flag, read by the FTP listener; the cancel buttons clear it and each new
	 * batch sets it again.
	 */
	private boolean isRun = true;

	/**
	 * Shows the selection-mode bar at the bottom of the screen. Each action reads the check flags
	 * of the real items, the indices below size() - 3.
	 */
	private void showPopupWindow(final int position) {
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popw_proj_on_long_itme, null);
		LinearLayout iv_up_file_document = (LinearLayout) contentView.findViewById(R.id.iv_up_file_document);
		LinearLayout iv_delete_file = (LinearLayout) contentView.findViewById(R.id.iv_delete_file);
		LinearLayout iv_rename_file_document = (LinearLayout) contentView.findViewById(R.id.iv_rename_file_document);
		LinearLayout iv_down_file_document = (LinearLayout) contentView.findViewById(R.id.iv_down_file_document);
		LinearLayout iv_allselect  = (LinearLayout) contentView.findViewById(R.id.iv_allselect);
		LinearLayout iv_cancel_file = (LinearLayout) contentView.findViewById(R.id.iv_cancel_file);
		iv_up_file_document.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A checked folder (parentId set) is taken out of the list and replaced by a code
				// 5 request for its children; plain files stay. For [file, folder], the folder's
				// request is sent and its reply opens ScreenGroupActivity. With files only, the
				// loop opens it at the last index.
				upLoadProjList = new ArrayList<AllProjectJSONInfo.ProjectInfo>();
				for (int i = 0; i < allProjList.size()-3; i++) {
					if (allProjList.get(i).isCheck()) {
						upLoadProjList.add(allProjList.get(i));
					}
				}
				if (upLoadProjList.size() == 0) {
					Toast.makeText(getActivity(), getResources().getString(R.string.Please_elect_items), Toast.LENGTH_SHORT).show();
				} else {
					// pendingLoads counts unanswered folder requests; each code 4 or 5 reply
					// lowers it by one.
					pendingLoads = 0;
					for (int i = 0; i < upLoadProjList.size(); i++) {
						if (upLoadProjList.get(i).getParentId() != null) {
							getAllUpLoadLoadProj(upLoadProjList.get(i));
							upLoadProjList.remove(i);
							i--;
						}
						if (!isLoadIng) {
							if (i == upLoadProjList.size() - 1) {
								Intent it = new Intent(getActivity(), ScreenGroupActivity.class);
								it.putExtra("isUpLoad", "上传");
								startActivity(it);
							}
						}

					}

				}
			}
		});
		iv_down_file_document.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same folder expansion as upload, using code 4 requests. The queue ends in downPj
				// once no request is pending.
				downLoadList = new ArrayList<AllProjectJSONInfo.ProjectInfo>();
				pendingLoads = 0;

				for (int i = 0; i < allProjList.size()-3; i++) {
					if (allProjList.get(i).isCheck()) {
						downLoadList.add(allProjList.get(i));
					}
				}

				if (downLoadList.size() == 0) {
					Toast.makeText(getActivity(), getResources().getString(R.string.Please_elect_items), Toast.LENGTH_SHORT).show();
				} else {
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
		iv_allselect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks every real item, leaving the placeholders untouched.
				for (int i = 0; i < allProjList.size()-3; i++) {
					allProjList.get(i).setCheck(true);
				}
				adapter.notifyDataSetChanged();
			}
		});
		iv_rename_file_document.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rename needs exactly one checked item. renameIndex ends as the index of the last
				// checked item and fills the name field.
				delIdList = new ArrayList<String>();
				int renameIndex = 0;

				for (int i = 0; i < allProjList.size()-3; i++) {
					if (allProjList.get(i).isCheck()) {
						delIdList.add(allProjList.get(i).getId());
						renameIndex = i;
					}
				}

				if (delIdList.size() == 0) {
					Toast.makeText(getActivity(), getResources().getString(R.string.Please_elect_items), Toast.LENGTH_SHORT).show();
				} else if (delIdList.size() > 1) {

					Toast.makeText(getActivity(), getResources().getString(R.string.Rename_can_only_choose_one_item), Toast.LENGTH_SHORT)
							.show();
				} else {
					AlertDialog.Builder buildRename1 = new AlertDialog.Builder(
							getActivity());
					View view11 = LayoutInflater.from(getActivity()).inflate(
							R.layout.dialog_rename, null);
					TextView txt_title1 = (TextView) view11.findViewById(R.id.txt_title);
					txt_title1.setText(getResources().getString(R.string.please_enter_name));
					et_rename = (EditText) view11
							.findViewById(R.id.tv_projectname);
					et_rename.setText(allProjList.get(renameIndex).getFileName());
					buildRename1.setView(view11);
					((InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
							InputMethodManager.SHOW_FORCED, 0);
					buildRename1.setPositiveButton(
							getResources().getString(R.string.no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									((InputMethodManager) getActivity()
											.getSystemService(
													Context.INPUT_METHOD_SERVICE))
											.toggleSoftInput(
													InputMethodManager.SHOW_FORCED, 0);
									dialog.dismiss();

								}
							});
					buildRename1.setNegativeButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									InputMethodManager imm = (InputMethodManager) getActivity()
											.getSystemService(
													Context.INPUT_METHOD_SERVICE);
									imm.toggleSoftInput(0,
											InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
									imm.toggleSoftInput(
											InputMethodManager.SHOW_FORCED, 0);

									if (et_rename.getText().toString()
											.trim().length() == 0) {
										Toast.makeText(
												getActivity(),
												getResources()
														.getString(
																R.string.please_enter_name),
												Toast.LENGTH_SHORT).show();
									} else {
										try {
											String newProjNameString = URLEncoder
													.encode(et_rename.getText()
																	.toString().trim(),
															"utf-8");
											// The first checked real item picks the endpoint: a
											// file (parentId null) goes to File_API with fileName,
											// and a folder goes to Foder_API with folderName. Both
											// are keyed by the Id stored in delIdList.
											for (int i = 0; i < allProjList
													.size()-3; i++) {
												if (allProjList.get(i)
														.isCheck()) {
													if (allProjList.get(i).getParentId() == null) {
														url = Global.TEMP_SERVER
																+ "API/File_API.ashx?handle=upd&Id="
																+ delIdList
																.get(0)
																+ "&fileName="
																+ newProjNameString;
													} else {
														url = Global.TEMP_SERVER
																+ "API/Foder_API.ashx?handle=upd&Id="
																+ delIdList
																.get(0)
																+ "&folderName="
																+ newProjNameString;
													}
													break;
												}
											}
											// Set to true so the reply reloads the list.
											isUpLoad = true;
											setRequest(url, new MyJonsHandler(), 1,
													-1, 0, -1);
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();

										}
									}
								}
							});
					buildRename1.create().show();
				}
			}
		});
		iv_delete_file.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Splits checked items into file ids and folder ids and joins each set with
				// commas; for example, ids 12 and 15 become '12,15'.
				delIdList = new ArrayList<String>();
				delFileJia = new ArrayList<String>();
				for (int i = 0; i < allProjList.size()-3; i++) {
					if (allProjList.get(i).isCheck()) {
						if (allProjList.get(i).getParentId() == null) {
							delIdList.add(allProjList.get(i).getId());
						} else {
							delFileJia.add(allProjList.get(i).getId());
						}
					}
				}

				if (delIdList.size() == 0 && delFileJia.size() == 0) {
					Toast.makeText(getActivity(), getResources().getString(R.string.Please_elect_items), Toast.LENGTH_SHORT).show();
				} else {
					idsString = "";
					idsFile = "";
					for (int i = 0; i < delIdList.size(); i++) {
						if (i == 0) {
							idsString += delIdList.get(i) + "";
						} else {
							idsString += "," + delIdList.get(i) + "";
						}
					}
					for (int i = 0; i < delFileJia.size(); i++) {
						if (i == 0) {

							idsFile += delFileJia.get(i) + "";

						} else {
							idsFile += "," + delFileJia.get(i) + "";
						}
					}
					Log.e("Isfile", idsFile);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle(getResources().getString(R.string.Tips));
					builder.setMessage(getResources().getString(R.string.Do_you_want_to_delete));
					builder.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {

									dialog.dismiss();

									// One request is sent per non-empty set. Each code 2 reply
									// reloads the list and shows a toast, so deleting both kinds
									// shows two toasts.
									if (idsString.length() != 0) {
										url = Global.TEMP_SERVER
												+ "API/File_API.ashx?handle=del&IdList="
												+ idsString;
										isUpLoad = false;
										setRequest(url, new MyJonsHandler(), 2, -1,
												0, -1);
									}
									if (idsFile.length() != 0) {
										url = Global.TEMP_SERVER
												+ "API/Foder_API.ashx?handle=del&IdList="
												+ idsFile;
										isUpLoad = false;
										setRequest(url, new MyJonsHandler(), 2, -1,
												0, -1);
									}
									// idsString and idsFile are fields shared with this dialog.
									// They are emptied after sending or cancelling, so the next
									// delete starts from nothing.
									idsString = "";
									idsFile = "";

								}
							});
					builder.setNegativeButton(getResources().getString(R.string.cancle),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {

									dialog.dismiss();
									idsString = "";
									idsFile = "";
								}
							});
					builder.create().show();

				}
			}
		});
		iv_cancel_file.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the flags on every entry, placeholders included, then leaves selection
				// mode and closes the bar.
				for (int i = 0; i < allProjList.size(); i++) {
					allProjList.get(i).setLong(false);
					allProjList.get(i).setCheck(false);
				}
				isLongClick = false;
				adapter.notifyDataSetChanged();
				pop_file.dismiss();

			}
		});
		pop_file = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Outside touches are delivered to the popup window.
		pop_file.setOutsideTouchable(true);
		pop_file.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Starts the first queued download; DOWN_FINIS starts each later one. The file goes into a
	 * folder named after the part of fileUrl before its first '.', so 'abc.mp4' lands in
	 * XCOLUND_DATA/abc/abc.mp4. An existing folder is deleted and refilled only after the user
	 * confirms.
	 */
	public void downPj() {
		isClickCancle = false;
		// An empty or absent queue only shows a toast.
		if (downLoadList == null || downLoadList.size() == 0) {

			Toast.makeText(getActivity(),
					getResources().getString(R.string.No_items_can_be_downloaded),
					Toast.LENGTH_SHORT).show();

		} else {
			pb = downLoadList.get(0);
			String videoName = pb.getFileUrl();
			String downFileString = pb.getFileName();
			downFileName = pb.getFileName();
			downFileUrl = pb.getFileUrl();
			downProjectNameString = pb.getFileName();
			// A rejected path is treated as a cancelled item, so DOWN_FINIS moves to the next one
			// without saving anything.
			if (!isDownloadTargetInside(videoName)) {
				isClickCancle = true;
				handler.obtainMessage(DOWN_FINIS).sendToTarget();
				downIndex++;
				return;
			}
			String[] strs = videoName.split("[.]");
			String folderName = strs[0];

			final File createFile = new File(MyApplication.XCOLUND_DATA
					+ File.separator + folderName);
			// mkdirs creates the folder before the download writes into it.
			if (!createFile.exists()) {
				Log.w("c", "不存在");
				createFile.mkdirs();
				HttpDownProject(pb);
			} else {

				Log.w("c", "存在22");
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(pb.getFileName());
				builder.setMessage(getResources().getString(R.string.down_tips));
				builder.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								// isExists stops DOWN_FINIS from adding a second ungrouped entry
								// for a project that was already on the device.
								isExists = true;

								delete(createFile);
								HttpDownProject(pb);
							}
						});
				builder.setNegativeButton(
						getResources().getString(R.string.cancle),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								isClickCancle = true;
								handler.obtainMessage(DOWN_FINIS)
										.sendToTarget();
								downIndex++;
							}
						});
				builder.create().show();
			}
		}
	}

	/**
	 * Message what codes for MyHandler. They are separate from the arg1 codes (1, 2, 4, 5) that
	 * MyJonsHandler switches on.
	 */
	public static final int FINISH_UPLOAD = 5;
	private static final int DOWN_FINIS = 3;
	private static final int START = 4;
	private static final int PROCESSING = 2;
	private static final int FAILD_UPLOAD = 6;
	private static final int PROGRESS = 7;

	/**
	 * Runs on the main thread and carries out every UI step of the transfers. It opens and updates
	 * the progress dialogs, moves the download queue forward, and registers each finished upload
	 * with the server before the next one starts.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Opens the download progress dialog bound to dplist; the download's onStart posts
				// this message.
				case START:
					Log.w("cc", "JJ");
					AlertDialog.Builder bl = new AlertDialog.Builder(getActivity());
					View view = LayoutInflater.from(getActivity()).inflate(
							R.layout.dialog_progress, null);

					ListView listView = (ListView) view.findViewById(R.id.lv_progress);
					downloadAdapter = new DownloadProgressAdapter(dplist,
							getActivity());
					listView.setAdapter(downloadAdapter);
					bl.setView(view);
					bl.setNegativeButton(R.string.download_cancle, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel clears isRun and the rows, but the download itself still ends
							// through its callback.
							isRun = false;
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
				// Ends one download item. On success, saveProject writes the XML before
				// downFileInGroup records it, since downFileInGroup uses the path saveProject left
				// in downProjectPathString. Then the item at downIndex starts the way downPj
				// starts the first, or the queue stops.
				case DOWN_FINIS:
					dplist.clear();
					if (dialog != null) {
						dialog.dismiss();
					}
					if (!isClickCancle) {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.Has_been_downloaded_to_not_grouped)
									, Toast.LENGTH_SHORT).show();
					}
					for (int i = 0; i < allProjList.size(); i++) {
						allProjList.get(i).setCheck(false);
					}
					adapter.notifyDataSetChanged();
					if (!isClickCancle) {
						saveProject(downLoadList);
					}
					if (!isClickCancle && !isExists) {
						downFileInGroup();

					}

					Log.e("bddd", downLoadList.size() + "集合" + downIndex
							+ "下标");
					// Whoever posted this message has already advanced downIndex. With two items,
					// after the second finishes, downIndex is 2 and the queue stops with downIndex
					// back at 0.
					if (downIndex >= downLoadList.size()) {
						downIndex = 0;
						return;
					}
					pb = downLoadList.get(downIndex);
					String videoName = pb.getFileUrl();
					String downFileString = pb.getFileName();
					downFileName = pb.getFileName();
					downFileUrl = pb.getFileUrl();
					downProjectNameString = pb.getFileName();
					isExists = false;
					isClickCancle = false;
					// A rejected path posts DOWN_FINIS again at once, skipping to the following
					// item.
					if (!isDownloadTargetInside(videoName)) {
						isClickCancle = true;
						handler.obtainMessage(DOWN_FINIS).sendToTarget();
						downIndex++;
						break;
					}
					String[] strs = videoName.split("[.]");
					String folderName = strs[0];

					final File createFile = new File(MyApplication.XCOLUND_DATA
							+ File.separator + folderName);
					// Same overwrite choice as in downPj for a folder that already exists.
					if (!createFile.exists()) {
						createFile.mkdirs();
						Log.w("cbb", "不存在");
						HttpDownProject(pb);

					} else {

						Log.w("cbb", "不存在");
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

						builder.setTitle(pb.getFileName());
						builder.setMessage("本地已存在，是否继续下载？");
						builder.setPositiveButton(
								"确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
										isExists = true;

										delete(createFile);
										HttpDownProject(pb);
									}
								});
						builder.setNegativeButton(
								"取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										isClickCancle = true;
										handler.obtainMessage(DOWN_FINIS)
												.sendToTarget();
										downIndex++;
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
					break;
				case PROCESSING:

					// Redraws the upload progress rows after the listener updated proList.
					progressAdapter.notifyDataSetChanged();
					break;
				// Registers the uploaded file on the server as a top-level file with fileUrl
				// newStringUrl and renames the local file back. It then either ends the batch or
				// starts the next local project on a new worker thread.
				case FINISH_UPLOAD:
					// The MyJonsHandler created below captures this true, so the add reply reloads
					// the grid.
					isUpLoad = true;
					Toast.makeText(getActivity(),
							getResources().getString(R.string.upload_finish), Toast.LENGTH_SHORT)
							.show();

					try {
						// An empty unLoadProjectList means the gallery flow, named by upFileNmae;
						// otherwise the name of the project at sendIndex is sent.
						if (unLoadProjectList.size() == 0) {
							url = Global.TEMP_SERVER
									+ "API/File_API.ashx?handle=add&fileName="
									+ URLEncoder.encode(upFileNmae, "UTF-8")
									+ "&fileUrl="
									+ newStringUrl
									+ "&parentId=0";
							dialog1.dismiss();
						} else {

							url = Global.TEMP_SERVER
									+ "API/File_API.ashx?handle=add&fileName="
									+ URLEncoder.encode(
									unLoadProjectList.get(sendIndex).getProname()
									, "UTF-8") + "&fileUrl="
									+ newStringUrl
									+ "&parentId=0";
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					setRequest(url, new MyJonsHandler(), 1, -1, 0, -1);
					// sendIndex advances only after the URL is built, because the branch above
					// reads the project at the old index.
					sendIndex += 1;

					// Restores the local file's name now that the server holds its hashed copy.
					File oldFile = new File(newFileString);
					File newFile = new File(oldFileString);
					oldFile.renameTo(newFile);
					 Log.e("sendindex",sendIndex+"下标");
					// With two projects, sendIndex is 1 after the first finishes and the chain
					// goes on; after the second it is 2, past the last index, so the list is
					// cleared and the dialogs close. In the gallery flow the list is empty, so
					// sendIndex 1 ends it at once.
					if (sendIndex > unLoadProjectList.size() - 1) {
						unLoadProjectList.clear();
						if (pop_local != null) {
							pop_local.dismiss();
						}

						dialog1.dismiss();
					}

					 if(sendIndex <=unLoadProjectList.size()-1){

					 // A project's stored path points into its directory, and
					 // getUpLocalProjectPath picks the media file there to upload.
					 filePath = unLoadProjectList.get(sendIndex).getProsrc();
					 filePath=getUpLocalProjectPath(filePath.substring(0,filePath.lastIndexOf("/")));
					 new Thread(new Runnable() {
					
					 @Override
					 public void run() {
					 ftpClient = new FTPClient();
					
					 String ipsss = Global.TEMP_SERVER
					 .substring(Global.TEMP_SERVER
					 .indexOf("/") + 2,
					 Global.TEMP_SERVER
					 .lastIndexOf(":"));
					 try {
					 ftpClient.connect(ipsss, 10021);
					 ftpClient.login(USERNAME, PASSWORD);
					 ftpClient.changeDirectory(TARGET_DIRECTORY);
					 File oldfFile=new File(filePath);
					 Log.e("ming", filePath.substring(filePath.lastIndexOf("/")+1,filePath.lastIndexOf(".")));
					 Log.e("vc",getUpLocalProjectPath(filePath.substring(0,filePath.lastIndexOf("/"))));
					 oldFileString = filePath;
					 Log.e("ccc",oldFileString);
					 Log.e("sss",new File(filePath).exists()+"");
					 // In the local-project flow the temporary name starts with '_' and joins the
					 // MD5 of the project name with the MD5 of the current time.
					 String newString="_"+MD5.getMD5(unLoadProjectList.get(sendIndex).getProname())+MD5.getMD5(System.currentTimeMillis()+"");
					 newStringUrl = newString+filePath.substring(filePath.lastIndexOf("."));
					 newFileString =filePath.substring(0, filePath.lastIndexOf("/") + 1) +newString+filePath.substring(filePath.lastIndexOf("."));
					 Log.e("zi", newFileString);
					 File 	newFile=new File(newFileString);
					 oldfFile.renameTo(newFile);
					 filePath = newFileString;
					 sendProject(ftpClient);
					 } catch (Exception e) {
					 handler.obtainMessage(FAILD_UPLOAD).sendToTarget();
					 }
					 }
					 }).start();
					 }
					break;
				// Closes the progress dialog and renames the temporary file back to oldFileString,
				// so a failed upload leaves the local name as it was.
				case FAILD_UPLOAD:
					dialog1.dismiss();
					new File(newFileString).renameTo(new File(oldFileString));
					Toast.makeText(getActivity(),
							getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT)
							.show();
					break;
				case PROGRESS:

					// Redraws the download progress row from the shared db bean.
					downloadAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}

		}

	}

	/**
	 * Handles server replies, with a new instance made for each request so it keeps isUpLoad as it
	 * was at that moment. msg.arg1 selects the case: 1 for a list or an add/rename, 2 for a
	 * delete, 4 for a download folder's children and 5 for an upload folder's children. Any other
	 * value shows the failure toast.
	 */
	public class MyJonsHandler extends Handler {
		// isUpLoad as it was when this request was sent, so that each add or rename reply is
		// told from a list reply however the replies and the upload chain interleave.
		private final boolean upLoad = isUpLoad;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ends the pull-to-refresh animation on every reply, whatever sent the request.
			mPullRefreshGridView.onRefreshComplete();
			if (msg.arg1 == 1) {
				// When upLoad is set, the response comes from an add or rename call, so the
				// list is fetched again instead of being parsed.
				if (!upLoad) {

					// A reply that Gson cannot parse leaves the grid unchanged.
					Gson gson = new Gson();
					AllProjectJSONInfo allProjectJSONInfo;
					try {
						allProjectJSONInfo = gson.fromJson(
								String.valueOf(msg.obj),
								AllProjectJSONInfo.class);
					} catch (JsonParseException e) {
						return;
					}
					// Replacing the list drops every check and long flag, so the grid leaves its
					// selected state.
					allProjList.clear();
					allProjList
							.addAll(allProjectJSONInfo.getMaterialFile());

					// three placeholder entries appended after the real items
					for (int i = 0; i < 3; i++) {
						AllProjectJSONInfo.ProjectInfo pj = new AllProjectJSONInfo.ProjectInfo();
						pj.setFileName("填充*数据");
						pj.setFileUrl("填充*数据");
						allProjList.add(pj);
					}

					for (int i = 0; i < allProjList.size(); i++) {
						try {
							allProjList.get(i).getFileName();
						} catch (Exception e) {
							allProjList.remove(i);
						}
					}

					Log.e("bc", allProjList.size() + "数量");
					adapter.notifyDataSetChanged();
					// The bar is closed because its selection no longer matches the new list.
					isUpLoad = false;
					if (pop_file != null) {
						pop_file.dismiss();
					}
				} else {
					// The add or rename was answered. The list is fetched with isUpLoad cleared,
					// so that reply is parsed.
					url = Global.TEMP_SERVER
							+ "API/Folder_List_API.ashx?ParentId=0";
					isUpLoad = false;
					setRequest(url, new MyJonsHandler(), 1, -1, 0, -1);
				}
			} else if (msg.arg1 == 2) {
				// A delete reply reloads the top level and leaves selection mode.
				url = Global.TEMP_SERVER
						+ "API/Folder_List_API.ashx?ParentId=0";
				isUpLoad = false;
				setRequest(url, new MyJonsHandler(), 1, -1, 0, -1);
				isLongClick = false;
				Toast.makeText(
						getActivity(),
						getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 4) {// 下载
				// Adds a folder's children to downLoadList and sends further requests for any
				// folders among them. downPj starts only when nothing is pending. For a folder
				// holding a subfolder, pendingLoads drops to 0 and returns to 1 in the loop below,
				// so downPj waits for the second reply.
				Gson gson = new Gson();
				AllProjectJSONInfo allProjectJSONInfo;
				try {
					allProjectJSONInfo = gson.fromJson(
							String.valueOf(msg.obj),
							AllProjectJSONInfo.class);
				} catch (JsonParseException e) {
					return;
				}
				if (allProjectJSONInfo.getMaterialFile() != null) {
					downLoadList.addAll(allProjectJSONInfo.getMaterialFile());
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

			} else if (msg.arg1 == 5) {// 上传
				// Same expansion for uploads. ScreenGroupActivity opens once the last pending
				// folder has answered and no new request was sent.
				Gson gson = new Gson();
				AllProjectJSONInfo allProjectJSONInfo;
				try {
					allProjectJSONInfo = gson.fromJson(
							String.valueOf(msg.obj),
							AllProjectJSONInfo.class);
				} catch (JsonParseException e) {
					return;
				}
				if (allProjectJSONInfo.getMaterialFile() != null) {
					upLoadProjList.addAll(allProjectJSONInfo.getMaterialFile());
				}
				pendingLoads--;
				isLoadIng = pendingLoads > 0;

				for (int i = 0; i < upLoadProjList.size(); i++) {
					if (upLoadProjList.get(i).getParentId() != null) {
						Log.e("cbc", upLoadProjList.get(i).getId());
						getAllUpLoadLoadProj(upLoadProjList.get(i));
						upLoadProjList.remove(i);
						i--;

					}

				}
				if (!isLoadIng) {
					Intent it = new Intent(getActivity(),
							ScreenGroupActivity.class);
					it.putExtra("isUpLoad", "上传");
					startActivity(it);
				}

				Log.w("JJ", "限制性");

			} else {
				Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * True while at least one folder request is unanswered; the replies keep it equal to
	 * pendingLoads > 0.
	 */
	boolean isLoadIng = false;
	private int pendingLoads = 0;

	/**
	 * Requests a folder's children with code 4. The caller removes the folder itself from
	 * downLoadList.
	 */
	public void getAllDownLoadProj(AllProjectJSONInfo.ProjectInfo pj) {
		pendingLoads++;
		isLoadIng = true;
		url = Global.TEMP_SERVER
				+ "API/Folder_List_API.ashx?ParentId=" + pj.getId();
		setRequest(url, new MyJonsHandler(), 4, -1, 0, -1);
	}

	/**
	 * Requests a folder's children with code 5. The caller removes the folder itself from
	 * upLoadProjList.
	 */
	public void getAllUpLoadLoadProj(AllProjectJSONInfo.ProjectInfo pj) {
		pendingLoads++;
		isLoadIng = true;
		url = Global.TEMP_SERVER
				+ "API/Folder_List_API.ashx?ParentId=" + pj.getId();
		setRequest(url, new MyJonsHandler(), 5, -1, 0, -1);
	}

	/**
	 * Sleeps one second in the background, then reloads the top-level list on the main thread and
	 * ends the refresh animation.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String[] s = new String[0];
			return s;
		}

		@Override
		protected void onPostExecute(String[] result) {

			url = Global.TEMP_SERVER
					+ "API/Folder_List_API.ashx?ParentId=0";
			setRequest(url, new MyJonsHandler(), 1, -1, 0, -1);
			mPullRefreshGridView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Deletes depth first, children before their directory, because a non-empty directory cannot
	 * be deleted. A path that is neither a file nor a directory is left alone.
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
	 * Comma-joined ids waiting for the delete confirmation.
	 */
	String idsString = "";
	String idsFile = "";
	/**
	 * Name and fileUrl of the download in progress, copied from pb. saveProject and
	 * downFileInGroup read them after the file arrives.
	 */
	String downFileName = "";
	String downFileUrl = "";
	String downProjectNameString = "";
	/**
	 * XML path written by saveProject, or empty when that path was rejected.
	 */
	String downProjectPathString = "";

	/**
	 * Appends '#name@xmlPath' to the ungrouped preferences entry; an empty value becomes
	 * '#clip@/p/abc/abc.xml'. The leading '#' leaves an empty first piece, which the readers skip
	 * because its name is blank.
	 */
	public void downFileInGroup() {
		SharedPreferences sp = getActivity().getSharedPreferences(DATABASE_NAME,
				Context.MODE_PRIVATE);
		String strChild = sp.getString("未分组", "");
		Log.w("jjj", strChild);
		String groupValue = strChild + "#" + downProjectNameString + "@"
				+ downProjectPathString;
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(new String(String.valueOf("未分组")), new String(
				String.valueOf(groupValue)));
		// commit writes the change synchronously before returning.
		edit.commit();

	}

	/**
	 * Writes the project XML for the downloaded file. It holds fixed text settings, the screen
	 * size parsed from widHeightString, and one element with key 1006 containing a single item
	 * that names downFileUrl.
	 */
	private void saveProject(ArrayList<AllProjectJSONInfo.ProjectInfo> pjList) {
		try {
			ImageProject imageProject = new ImageProject();
			imageProject.setProjectName(downFileName);
			imageProject.setTextContent(" ");
			imageProject.setTextRColor(Color.red(textColor) + "");
			imageProject.setTextGColor(Color.green(textColor) + "");
			imageProject.setTextBColor(Color.blue(textColor) + "");
			// 背景颜色
			imageProject.setTextBackgroundRColor("2");
			imageProject.setTextBackgroundGColor("5");
			imageProject.setTextBackgroundBColor("2");
			imageProject.setTextBackgroundAlpha("0.0100");
			// textSize
			imageProject.setTextFontSize("");
			imageProject.setTextRollingSpeed("");
			imageProject.setTextX("160.0");
			imageProject.setTextY("0.0");
			imageProject.setTextW("0.0");
			imageProject.setTextH("0.0");
			// textFont
			imageProject.setTextFontName("Arial");

			Log.e("ccdddd", "LKJKJ");
			String width = "0";
			String height = "0";
			imageProject.setMasterScreenX("");
			imageProject.setMasterScreenY("");
			// widHeightString is 'WxH' from the size probe, so '1920x1080' gives width 1920 and
			// height 1080. An empty value splits into one piece, which keeps 0 for both.
			String[] widHeight = widHeightString.split("x");
			if (widHeight.length == 2) {
				width = widHeight[0];
				height = widHeight[1];
			}
			imageProject.setMasterScreenW(width);
			imageProject.setMasterScreenH(height);
			Log.e("项目分辨率", width + "   高" + height);
			new MD5();
			List<ListElement> listElement = new ArrayList<ListElement>();
			ListElement listElement_1006 = new ListElement();
			listElement_1006.setKey(1006 + "");
			List<XImage> list_1006 = new ArrayList<XImage>();
			XImage image = new XImage();
			image.setItemIndex("item0");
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
			// The XML goes into a folder named after fileUrl up to its last '.'. 'abc.mp4' gives
			// projectPath followed by 'abc/abc.xml'.
			String xmlString = downFileUrl
					.substring(0, downFileUrl.lastIndexOf("."));
			String xmlPath = MyApplication.projectPath + xmlString + "/"
					+ xmlString + ".xml";
			// A path that would leave projectPath is rejected and downProjectPathString emptied,
			// so downFileInGroup records no path for it.
			if (!isInside(new File(String.valueOf(MyApplication.projectPath)),
					new File(xmlPath))) {
				downProjectPathString = "";
				return;
			}
			downProjectPathString = xmlPath;
			Log.e("ccc", "路径xml=" + xmlPath);
			imageProject.setXmlPath(xmlPath);
			File file = new File(xmlPath);
			if (!file.exists()) {
				file.createNewFile();
				Log.e("cc", "进来了");
			} else {
				Log.e("cc", "没进来");
			}
			// Any exception in this method is printed and dropped, so DOWN_FINIS goes on with the
			// queue.
			FileOutputStream outputStream = new FileOutputStream(file);
			PullBuildXMLService pullBuildXML = new PullBuildXMLService();
			pullBuildXML.buildViodeXML(imageProject, outputStream);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Compares canonical paths, which resolve '..' and links. A separator is added to the base so
	 * a sibling sharing its prefix is rejected: '/data/x2' is not inside '/data/x'. An IOException
	 * counts as outside.
	 */
	private static boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Checks both the folder and the file it will hold. For 'abc.mp4' the folder is base/abc and
	 * the target base/abc/abc.mp4, both inside. For '../x.mp4' the part before the first '.' is
	 * empty, so the folder resolves to base itself, which is not inside base.
	 */
	private boolean isDownloadTargetInside(String fileUrl) {
		if (fileUrl == null) {
			return false;
		}
		File base = new File(String.valueOf(MyApplication.XCOLUND_DATA));
		File folder = new File(base, fileUrl.split("[.]")[0]);
		File target = new File(folder, fileUrl);
		return isInside(base, folder) && isInside(folder, target);
	}

	/**
	 * Downloads the file from the server's fileUpload path into XCOLUND_DATA/<name before first
	 * '.'>/<fileUrl>. Success and failure each advance downIndex and post DOWN_FINIS once, which
	 * starts the next item.
	 */
	public void HttpDownProject(final AllProjectJSONInfo.ProjectInfo pb) {

		HttpUtils http = new HttpUtils();
		String folderName = pb.getFileUrl().split("[.]")[0];

		http.download(Global.TEMP_SERVER
						+ "fileUpload/" + pb.getFileUrl(),
				MyApplication.XCOLUND_DATA + File.separator + folderName
						+ File.separator + pb.getFileUrl(), true, true,
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
						super.onStart();
						handler.obtainMessage(START).sendToTarget();

						// db, the single shared bean, becomes the dialog's only row.
						dplist.add(db);
					}

					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {
						// The bean's current size ends equal to current, the bytes received so
						// far, and the total is reset on each call.
						super.onLoading(total, current, isUploading);
						db.setTotalsize(total);
						Log.e("bb", total + "长度");
						db.setCurrentsize(0);
						db.setProjectnname(pb.getFileName());
						db.setCurrentsize(db.getCurrentsize() + current);
						handler.obtainMessage(PROGRESS, total).sendToTarget();

					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// The last three characters of fileUrl choose the probe: 'mp4' or 'mov'
						// reads the video's size from the remote file, and anything else decodes
						// the remote image. Both open network connections, so they run on a new
						// thread, and each stores 'WxH' before DOWN_FINIS lets saveProject read
						// it.
						if (pb.getFileUrl()
								.substring(pb.getFileUrl().length() - 3)
								.equals("mp4")
								|| pb.getFileUrl()
								.substring(pb.getFileUrl().length() - 3)
								.equals("mov")) {

							new Thread(new Runnable() {

								@Override
								public void run() {

									widHeightString = createVideoThumbnail(Global.TEMP_SERVER
											+ "fileUpload/" + pb.getFileUrl(), 70, 50);
									downIndex++;

									handler.obtainMessage(DOWN_FINIS).sendToTarget();
								}
							}).start();
						} else {
							new Thread(new Runnable() {

								@Override
								public void run() {

									widHeightString = getBitmapFromUrl(Global.TEMP_SERVER
											+ "fileUpload/" + pb.getFileUrl());
									downIndex++;

									handler.obtainMessage(DOWN_FINIS).sendToTarget();
								}
							}).start();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed download counts as cancelled, so nothing is saved for it.
						isClickCancle = true;
						downIndex++;
						handler.obtainMessage(DOWN_FINIS).sendToTarget();
					}
				});
	}

	/**
	 * Size of the last downloaded media as 'WxH', read by saveProject.
	 */
	String widHeightString;

	/**
	 * Returns the remote video's size as 'WxH' from its metadata, or an empty string when the
	 * source cannot be read. The retriever is released on every path.
	 */
	private String createVideoThumbnail(String url, int width, int height) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The overload with a header map, available from API 14, is used for the URL source.
			if (Build.VERSION.SDK_INT >= 14) {
				retriever.setDataSource(url, new HashMap<String, String>());
			} else {
				retriever.setDataSource(url);
			}

			String widg = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + "x" +
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			return widg;
		} catch (IllegalArgumentException ex) {
			// Assume this is a corrupt video file
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} finally {
			try {
				try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
			} catch (RuntimeException ex) {
				// Ignore failures while cleaning up.
			}
		}

		return "";
	}

	// 获取网络图片分辩率
	private String getBitmapFromUrl(String imgUrl) {
		// Decodes the whole image only to read its size. It returns 'WxH', or an empty string when
		// the URL, the connection or the decode fails.
		URL url;
		try {
			url = new URL(imgUrl);
			InputStream is = url.openConnection().getInputStream();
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
	 * Outcome of the last deleteExistsFile call: true only when it deleted at least one directory.
	 */
	public boolean isDelSucess = false;
	private String xmlpath2 = "";

	/**
	 * Rewrites the ungrouped entry without the entries named name whose XML sits in a directory,
	 * and deletes those directories.
	 */
	public void deleteExistsFile(String name) {
		SharedPreferences sp2 = getActivity().getApplication()
				.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
		ArrayList<Project> childList = new ArrayList<Project>();
		SharedPreferences.Editor edit = sp2.edit();
		String strgroup = sp2.getString("未分组", "");
		Log.w("项目信息", "数据" + strgroup);
		if (strgroup != null) {
			childList.clear();
			String groupArr[] = strgroup.split("#");

			for (int i = 0; i < groupArr.length; i++) {
				String[] strName = groupArr[i].split("@");
				Project pro = new Project();
				pro.setProname(strName[0]);
				if (strName[0].trim().length() == 0) {
					continue;
				}
				if (strName.length == 1) {
					continue;
				}
				pro.setProsrc(strName[1]);

				childList.add(pro);
			}

			String strinh = "";
			boolean deleted = false;
			String childs[] = strgroup.split("#");
			Logger.d("zsq", "childs.length == " + childs.length);
			childList.clear();
			// For '#a@/p/a/a.xml#b@/p/b/b.xml' and name 'a', the empty first piece is skipped,
			// /p/a is deleted, and b is kept as the last piece, leaving 'b@/p/b/b.xml'.
			for (int i = 0; i < childs.length; i++) {
				String strName[] = childs[i].split("@");
				if (strName.length == 1) {
					continue;
				}
				Project pro = new Project();
				String filename = strName[0];
				if (filename.equals(name)) {
					Log.e("zsq" + i, strName[1]);
					File del_File = new File(strName[1].substring(0, strName[1].lastIndexOf("/")));
					if (del_File.isDirectory()) {
						Log.e("cc", "删除");
						delete(del_File);
						isDelSucess = true;
						deleted = true;
						continue;
					}
				} else {
					isDelSucess = false;
				}

				if (!isDelSucess) {
					xmlpath2 = strName[1];
					if (i < childs.length - 1) {
						strinh += filename + "@" + xmlpath2 + "#";
					} else {
						strinh += filename + "@" + xmlpath2;
					}
					pro.setProname(strName[0]);
					pro.setProsrc(strName[1]);
					childList.add(pro);
				}

			}
			isDelSucess = deleted;
			// With no entry left, the stored value becomes an empty string.
			if (childList.size() == 0) {
				strinh = "";
			}

			edit.putString(new String(String.valueOf("未分组")),
					new String(String.valueOf(strinh)));

			edit.commit();
		}
	}

	/**
	 * Fills localGroupList from the '@'-separated group names; with no stored value the list stays
	 * empty.
	 */
	private void getFromLocal() {
		localGroupList.clear();
		SharedPreferences sp = getActivity().getSharedPreferences(DATABASE_NAME,
				Context.MODE_PRIVATE);
		String strgroup = sp.getString("groups", null);
		if (strgroup == null) {
			return;
		}
		Log.e("zsq", strgroup);
		String[] groups = strgroup.split("@");

		for (int i = 0; i < groups.length; i++) {
			localGroupList.add(groups[i]);
		}
		Log.e("groups", localGroupList.size() + "zz");
	}

	/**
	 * Opens a 500 by 800 popup for picking local projects. The top level lists groups; tapping a
	 * group or folder entry descends, the back arrow climbs, and ticked projects are uploaded one
	 * after another on confirm. Each opening creates fresh lists, so no earlier selection carries
	 * over.
	 */
	private void showPopupWindownLocalPj() {
		enterIndex = 0;
		localGroupList = new ArrayList<String>();
		childList = new ArrayList<Project>();
		enterNamList = new ArrayList<String>();
		childList = new ArrayList<Project>();
		unLoadProjectList = new ArrayList<Project>();
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_local_project_fragment, null);
		final ImageView iv_back_fanhui = (ImageView) contentView.findViewById(R.id.iv_back_fanhui);
		iv_back_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// enterNamList.get(enterIndex - 1) is the group at the new depth. After entering A
				// then B (depth 2), back loads A; back again reaches depth 0 and shows the group
				// list.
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
		liv_local_group = (ListView) contentView
				.findViewById(R.id.liv_local_group);
		localDocumentAdapter = new LocalFileDocumentAdapter(getActivity(),
				localGroupList);
		liv_local_group.setAdapter(localDocumentAdapter);
		liv_local_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				enterIndex++;
				enterNamList.add(localGroupList.get(position));
				getGroupChildProject(localGroupList.get(position));
				new AsyncLoadedImage().execute();
				liv_local_group.setVisibility(View.GONE);
				iv_back_fanhui.setVisibility(View.VISIBLE);
			}
		});
		liv_local_group_child_pj = (ListView) contentView.findViewById(R.id.liv_local_group_child_pj);
		child_adapter = new FileDocumentAdapter(getActivity(), childList,
				handler);
		liv_local_group_child_pj.setAdapter(child_adapter);
		liv_local_group_child_pj.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The folder marker in prosrc means the entry names a nested group, which is
				// opened by its name. Any other entry toggles its selection.
				if (FragmentProjectsManager.childList.get(position).getProsrc()
						.equals("文件夹")) {

					enterIndex++;
					enterNamList.add(childList.get(position).getProname());
					getGroupChildProject(childList.get(position).getProname());
					new AsyncLoadedImage().execute();
					liv_local_group.setVisibility(View.GONE);
					iv_back_fanhui.setVisibility(View.VISIBLE);
				} else {
					FragmentProjectsManager.childList.get(position).setThere(
							!FragmentProjectsManager.childList.get(position).isThere());
					child_adapter.notifyDataSetChanged();
					if (FragmentProjectsManager.childList.get(position).isThere()) {
						unLoadProjectList.add(FragmentProjectsManager.childList
								.get(position));
					} else {
						unLoadProjectList.remove(FragmentProjectsManager.childList
								.get(position));
					}
				}

			}
		});
		TextView txt_cancle = (TextView) contentView.findViewById(R.id.txt_cancle);
		txt_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing discards the selection and resets sendIndex.
				pop_local.dismiss();
				sendIndex = 0;
				unLoadProjectList.clear();
			}
		});
		TextView txt_ok = (TextView) contentView.findViewById(R.id.txt_ok);
		// Builds one progress row per ticked project, each totalling its own directory's files,
		// then uploads the first project. FINISH_UPLOAD chains the rest through sendIndex. A start
		// toast is shown once per project.
		txt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (unLoadProjectList.size() != 0) {
					proList.clear();
					for (int j = 0; j < unLoadProjectList.size(); j++) {
						Toast.makeText(
								getActivity(),
								getResources().getString(R.string.start_upload),
								Toast.LENGTH_SHORT).show();
						ProgressBean pb = new ProgressBean();
						ConnectionInfo coninfo = new ConnectionInfo();
						coninfo.setControllerName(unLoadProjectList.get(j).getProname());
						pb.setConinfo(coninfo);
						totalSize = 0;
						String path = unLoadProjectList.get(j).getProsrc().substring(0, unLoadProjectList.get(j).getProsrc().lastIndexOf(File.separator) + 1);
						File send_file = new File(path);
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
					// Resolves the first project's media file in its directory; the worker thread
					// then renames and uploads it.
					filePath = unLoadProjectList.get(0).getProsrc();
					filePath = getUpLocalProjectPath(filePath.substring(0,
							filePath.lastIndexOf("/")));
					sendIndex = 0;
					isRun = true;
					new Thread(new Runnable() {

						@Override
						public void run() {
							ftpClient = new FTPClient();

							String ipsss = Global.TEMP_SERVER
									.substring(Global.TEMP_SERVER
													.indexOf("/") + 2,
											Global.TEMP_SERVER
													.lastIndexOf(":"));
							try {
								ftpClient.connect(ipsss, 10021);
								ftpClient.login(USERNAME, PASSWORD);
								ftpClient.changeDirectory(TARGET_DIRECTORY);
								File oldfFile = new File(filePath);
								Log.e("ming", filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf(".")));
								Log.e("vc", getUpLocalProjectPath(filePath.substring(0, filePath.lastIndexOf("/"))));
								oldFileString = filePath;
								Log.e("ccc", oldFileString);
								Log.e("sss", new File(filePath).exists() + "");
								// The first file's temporary name is the MD5 of the current time
								// plus the extension.
								String newString = MD5.getMD5(System
										.currentTimeMillis() + "");
								newStringUrl = newString
										+ filePath.substring(filePath
										.lastIndexOf("."));
								newFileString = filePath.substring(0,
										filePath.lastIndexOf("/") + 1)
										+ newString
										+ filePath.substring(filePath
										.lastIndexOf("."));
								Log.e("zi", newFileString);
								File newFile = new File(newFileString);
								oldfFile.renameTo(newFile);
								filePath = newFileString;
								sendProject(ftpClient);
							} catch (Exception e) {
								handler.obtainMessage(FAILD_UPLOAD).sendToTarget();
							}
						}
					}).start();

					// The progress dialog is created after the thread starts. It is still assigned
					// before any handler message, since those are handled later on this same main
					// thread.
					AlertDialog.Builder bl = new AlertDialog.Builder(
							getActivity());
					View view = LayoutInflater.from(getActivity()).inflate(
							R.layout.dialog_progress, null);
					ListView lv_projress = (ListView) view
							.findViewById(R.id.lv_progress);
					progressAdapter = new ProgressAdapter(getActivity(),
							proList);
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

					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.Please_elect_items),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		pop_local = new PopupWindow(contentView, 500, 800);
		pop_local.setOutsideTouchable(true);
		pop_local.showAtLocation(contentView, Gravity.CENTER, 0, 0);
		// Loads the group names into the same list the adapter was given.
		getFromLocal();

	}

	/**
	 * Returns parentPath + '/' + the name of the last non-XML regular file in the directory
	 * listing. It returns an empty string when there is no such file or the path cannot be listed.
	 * The listing order comes from the file system, so with several media files any one of them
	 * may be chosen.
	 */
	private String getUpLocalProjectPath(String parentPath) {
		File file = new File(parentPath);
		String selectedPath = "";
		File[] fileList = file.listFiles();
		if (fileList != null && fileList.length > 0) {
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isFile()) {
					String fileName = fileList[i].getName();
					if (fileName.endsWith(".xml")) {
						Logger.d("ProjectMediaActivity", "解析xml");
					} else {
						Logger.d("ProjectMediaActivity", "fileName=" + fileName);
						if (fileName.endsWith(".mp4")
								|| fileName.endsWith(".MP4")
								|| fileName.endsWith(".mov")
								|| fileName.endsWith(".MOV")) {
							selectedPath = parentPath + "/" + fileName;
						} else {
							selectedPath = parentPath + "/" + fileName;
						}

					}

				}
			}
		}
		return selectedPath;
	}

	/**
	 * Parses the group's preference value. Entries are split on '#' and each is 'name@path'; blank
	 * names and entries without '@' are skipped. '#clip@/p/a/a.xml#sub@<folder marker>' yields one
	 * project and one folder.
	 */
	private void getGroupChildProject(String groupName) {
		SharedPreferences sp2 = getActivity().getSharedPreferences(DATABASE_NAME,
				Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = sp2.edit();
		String strgroup = sp2.getString(groupName, "");
		Log.w("项目信息", "数据" + strgroup);
		if (strgroup != null) {
			childList.clear();
			String groupArr[] = strgroup.split("#");

			for (int i = 0; i < groupArr.length; i++) {
				String[] strName = groupArr[i].split("@");
				Project pro = new Project();
				pro.setProname(strName[0]);
				if (strName[0].trim().length() == 0) {
					continue;
				}
				if (strName.length == 1) {
					continue;
				} else if (strName.length == 2) {
					pro.setProsrc(strName[1]);
				}

				childList.add(pro);

			}
			// folders first, then the remaining projects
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
			// Only project entries get the long-click flag; folder entries keep their default.
			for (int i = 0; i < childList.size(); i++) {
				if (!childList.get(i).getProsrc().equals("文件夹")) {
					childList.get(i).setLongClick(true);
				}

			}
			child_adapter.notifyDataSetChanged();
			// The child list is shown whenever the group's value was read.
			liv_local_group_child_pj.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Loads thumbnails for childList in the background, tries once more when the first attempt
	 * gives null, and redraws the list after each entry.
	 */
	class AsyncLoadedImage extends AsyncTask<Object, Project, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			for (int i = 0; i < childList.size(); i++) {
				childList
						.get(i)
						.setProImg(playProject(childList.get(i).getProsrc()));
				if (childList.get(i).getProImg() != null) {
					Log.e("bb", "不为空");
				} else {
					Log.e("bb", childList.get(i).getProsrc());
					childList
							.get(i)
							.setProImg(
									playProject(childList.get(i).getProsrc()));
				}

				super.publishProgress(childList.get(i));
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
	 * The folder marker gets the folder icon. Otherwise each regular non-XML file in the project's
	 * directory is probed: videos by extension get a 50 by 50 frame thumbnail, and other files a
	 * 200 by 200 image thumbnail when one can be made. The last file probed decides the result.
	 */
	private Bitmap playProject(String path) {
		Bitmap thumbnail = null;
		if (path.equals("文件夹")) {
			thumbnail = BitmapFactory.decodeResource(getResources(),
					R.drawable.file_document);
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
							if (fileName.endsWith(".mp4")
									|| fileName.endsWith(".MP4")
									|| fileName.endsWith(".mov")
									|| fileName.endsWith(".MOV")) {
								String videopath = parentPath + fileName;
								thumbnail = getVideoThumbnail(videopath, 50, 50, MediaStore.Video.Thumbnails.MINI_KIND);
							} else {
								String videopath = parentPath + fileName;
								Bitmap ckBitmap = BitmapFactory.decodeFile(videopath);
								Bitmap b = getImageThumbnail(videopath, 200, 200);
								if (b != null) {
									thumbnail = b;
								}
							}

						}
					}
				}
			}
		}
		return thumbnail;

	}

	/**
	 * Takes a frame thumbnail of the given kind and crops it to a fixed 50 by 50.
	 */
	public Bitmap getVideoThumbnail(String videoPath, int width, int height,
									int kind) {
		Bitmap bitmap = null;
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, 50, 50,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * Reads the bounds first, then decodes with a sample size of the smaller ratio, at least 1. A
	 * 1600x1200 image for 200x200 gives ratios 8 and 6, so it decodes at 1/6 (about 266x200)
	 * before the center crop to 200x200.
	 */
	public static Bitmap getImageThumbnail(String imagePath, int width,
										   int height) {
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
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * Depth of the local-project popup's navigation; 0 shows the group list.
	 */
	private int enterIndex = 0;

	/**
	 * Downloads and decodes a remote image, returning null on any failure.
	 */
	private Bitmap getInternetBitmapFromUrl(String imgUrl) {
		URL url;
		Bitmap bitmap = null;
		try {
			url = new URL(imgUrl);
			InputStream is = url.openConnection().getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns a frame from the remote video, or null when the source cannot be read. The retriever
	 * is released on every path.
	 */
	private Bitmap createInternetVideoThumbnail(String url, int width,
												int height) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int kind = MediaStore.Video.Thumbnails.MINI_KIND;
		try {
			if (Build.VERSION.SDK_INT >= 14) {
				retriever.setDataSource(url, new HashMap<String, String>());
			} else {
				retriever.setDataSource(url);
			}
			bitmap = retriever.getFrameAtTime();

		} catch (IllegalArgumentException ex) {
			// Assume this is a corrupt video file
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} finally {
			try {
				try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
			} catch (RuntimeException ex) {
				// Ignore failures while cleaning up.
			}
		}

		if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	/**
	 * Sets a thumbnail on each server item in the background. A null fileUrl makes the URL end in
	 * 'null', which gets the folder icon; 'mov' or 'mp4' endings get a remote frame. Progress is
	 * published after each item to redraw the grid.
	 */
	class AsyncLoadedInternetImage extends
			AsyncTask<Object, Project, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			for (int i = 0; i < allProjList.size(); i++) {
				Log.e("doinBack", "进来了" + allProjList.size());
				String ppString = Global.TEMP_SERVER
						+ "FileUpload/"
						+ allProjList.get(i).getFileUrl();
				Bitmap bitmap;
				if (!ppString.substring(ppString.length() - 4).equals("null")) {
					if (ppString.substring(ppString.length() - 3).equals(
							"mov")
							|| ppString.substring(ppString.length() - 3)
							.equals("mp4")) {

						bitmap = createInternetVideoThumbnail(ppString,
								70, 50);

						allProjList.get(i).setProImageBitmap(bitmap);
					} else {
						getInternetBitmapFromUrl(ppString);
					}
				} else {
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.file_document);
					allProjList.get(i).setProImageBitmap(bitmap);
				}
				super.publishProgress();
			}
			Log.e("doinBack", "进来了" + allProjList.size());
			return null;
		}

		@Override
		public void onProgressUpdate(Project... value) {
			adapter.notifyDataSetChanged();
			Log.e("onProgressUpdate", "进来了");
		}

		@Override
		protected void onPostExecute(Object result) {

		}

	}

}
