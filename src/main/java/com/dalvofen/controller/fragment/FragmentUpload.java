/*
 * Uploads locally stored material folders to an FTP server, then registers each upload with a web
 * endpoint, for one material or a whole group, while a progress dialog shows the bytes sent.
 * onCreateView reads the user and group from the arguments and builds an expandable list of groups
 * from the local project list through getLocalMaterials. Upload requests arrive as UPLOAD_ITEM or
 * UPLOAD_GROUP messages on the static MHandler, which does all UI updates. Background threads send
 * every file in the material's folder, adding byte counts to currentSize against totalSize, and a
 * Volley POST then registers the material. Group uploads go one material at a time, and each POST
 * response decides whether uploadGroup runs again for the next index.
 */
package com.dalvofen.controller.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.dalvofen.controller.DalvofenMainActivity;
import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.LocalExpandableListViewAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.Children;
import com.dalvofen.controller.bean.IntentPackage;
import com.dalvofen.controller.bean.ParentGroup;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.util.Logger;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FragmentUpload extends Fragment implements View.OnClickListener {
	private final String TAG = "FragmentUpload";
	private Gson gson;
	private IntentPackage intentPackage;
	public static final String USERNAME = "<FTP_USERNAME>";
	public static final String PASSWORD = "<FTP_PASSWORD>";
	/**
	 * Static so the FTP listeners and background threads can post to it; a new instance replaces
	 * it in every onCreateView.
	 */
	public static MHandler handler;
	/**
	 * Message codes matched against msg.what in MHandler.handleMessage; UPLOAD_ITEM and
	 * UPLOAD_GROUP carry their target in msg.obj.
	 */
	public static final int UPDATE_PROGRESS = 0;
	public static final int UPLOAD_FAIL = 1;
	public static final int UPLOAD_ITEM = 2;
	public static final int UPLOAD_GROUP = 3;
	public static final int UPLOAD_OVER = 4;
	public static final int NULL_URL = 5;
	public static final int NOTIFY_BACKGROUND = 6;
	public static final int SAME_NAME = 7;
	private final String DATABASE_NAME = "ledmidea";
	private final String GROUP_KEY = "groups";

	private TextView tv_title;

	/**
	 * Static, so the last user and group read from arguments stay set across instances until
	 * another onCreateView overwrites them.
	 */
	private static String userId, userName, groupId;
	private static Activity activity;
	private Button bt_back, bt_yes;

	private String localMaterialDir, backgroundFilePath,
	informeBackgroundUrl, uploadUrl;
	private EditText editText_dialog;

	public static FTPClient ftpClient = null;
	private static ProgressDialog dialog;
	/**
	 * Byte counters shared by the upload threads and MHandler: transferred callbacks add to
	 * currentSize, and the dialog closes when it equals totalSize.
	 */
	private long currentSize, totalSize;
	private FTPDataTransferListener ftpDataTransferListener;

	/**
	 * Set while a single-item upload runs so a second UPLOAD_ITEM is ignored; cleared on
	 * UPLOAD_FAIL, on NULL_URL, or once every file of the item has completed.
	 */
	private boolean isfinish=false;
	private static String uploadingFileName, xmlName, videoName;
	/**
	 * startUploadIndex is the position of the next material in parentGroup during a group upload;
	 * uploadItemIndex counts completed files during a single-item upload.
	 */
	private int startUploadIndex, uploadItemIndex;
	/**
	 * Folder of the item being uploaded, with a trailing separator; the completed callback counts
	 * its entries.
	 */
	private String filePath;
	private ParentGroup parentGroup;
	private Children child;

	private static List<Project> localProjectList;
	private List<ParentGroup> localGroupList;
	private ExpandableListView expandableListView_local;
	private LocalExpandableListViewAdapter localAdapter;


	public FragmentUpload(Activity activity) {
		super();
		this.uploadUrl = "http://www.vendor.example/Dalvofen/Handler/UploadFiles.ashx";
		this.backgroundFilePath = "http://www.vendor.example/Dalvofen/FTP/";
		this.localMaterialDir = MyApplication.projectPath;
		// Built from the static name fields as they are at construction time; uploadItem and
		// UploadThread rebuild it with URL-encoded names before each registration.
		this.informeBackgroundUrl = "http://www.vendor.example/Dalvofen/Dalvofen_MaterialAdd_api.aspx?GroupingID="
				+ groupId
				+ "&Material_Name="
				+ uploadingFileName
				+ "&Video_url="
				+ backgroundFilePath
				+ videoName
				+ "&Xml_url="
				+ backgroundFilePath
				+ xmlName
				+ "&VideoName=" + videoName + "&XmlName=" + xmlName;
		this.startUploadIndex = 0;
		this.uploadItemIndex = 0;
		this.filePath =null;
		// Listener shared by every file of a single-item upload, so its counters run across the
		// whole folder rather than per file.
		ftpDataTransferListener = new FTPDataTransferListener() {

			@Override
			public void transferred(int arg0) {
				currentSize = currentSize + arg0;
				handler.obtainMessage(UPDATE_PROGRESS).sendToTarget();
			}

			@Override
			public void started() {
			}

			@Override
			public void failed() {
				handler.obtainMessage(UPLOAD_FAIL).sendToTarget();
			}

			@Override
			public void completed() {
				uploadItemIndex = uploadItemIndex + 1;
				// The material is registered only when the count of finished files equals the
				// number of entries now in the folder, e.g. a folder with one XML and one video
				// registers after the second completed call.
				if (uploadItemIndex == new File(filePath).listFiles().length) {
					Log.d(TAG, "uploadItemIndex="+uploadItemIndex);
					postUploadItemString(informeBackgroundUrl);
					// Clearing the flag here lets the next UPLOAD_ITEM start.
					isfinish = false;
				}
			}

			@Override
			public void aborted() {
				handler.obtainMessage(UPLOAD_FAIL).sendToTarget();
			}
		};

		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gson = new Gson();
		// The dialog is static and shared by item and group uploads; touches outside it do not
		// dismiss it.
		dialog = new ProgressDialog(activity);
		dialog.setCanceledOnTouchOutside(false);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_upload, container, false);

		// Recreated each time the view is built, so messages always reach a handler tied to the
		// current fragment.
		handler = new MHandler();
		Bundle bundle = getArguments();
		if (bundle != null) {
			intentPackage = (IntentPackage) bundle
					.getSerializable("package");
			if (intentPackage != null) {
				userId = intentPackage.getLoggerId();
				userName = intentPackage.getLogger();
				groupId = intentPackage.getGroupId();
			}
		}
		bt_back = (Button) view.findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);

		bt_yes = (Button) view.findViewById(R.id.bt_yes);
		bt_yes.setVisibility(View.VISIBLE);
		bt_yes.setText(R.string.logout);
		bt_yes.setOnClickListener(this);

		tv_title = (TextView) view.findViewById(R.id.title);
		tv_title.setTextSize(15);

		expandableListView_local = (ExpandableListView) view.findViewById(R.id.expandableListView_local);
		localProjectList = new ArrayList<Project>();
		localGroupList = new ArrayList<ParentGroup>();
		// loadProjectList fills LocalProjectFragment.projectList, which is read right after; the
		// adapter is set only when at least one group results.
		LocalProjectFragment.loadProjectList(activity);
		localProjectList = (List<Project>) LocalProjectFragment.projectList;
		if (localProjectList != null && localProjectList.size() > 0) {
			localGroupList = getLocalMaterials(localProjectList);
			if (localGroupList != null && localGroupList.size() > 0) {
				localAdapter = new LocalExpandableListViewAdapter(activity,localGroupList);
				expandableListView_local.setAdapter(localAdapter);
			}
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Appends the user name to the greeting only when it is non-empty.
		if (userName != null && !userName.equals("")) {
			tv_title.setText(activity.getResources().getString(R.string.goodevening)+ userName);
		} else {
			tv_title.setText(activity.getResources().getString(R.string.goodevening));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	};

	@Override
	public void onDetach() {
		try {
			// Clears the platform Fragment's private child fragment manager by reflection before
			// detaching, so a later attach does not reuse one bound to the old activity; any
			// failure, such as the field being absent, is only printed.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction;
		Fragment fragment;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.bt_yes:
			// Sets the global logout flag before swapping in the account fragment.
			DalvofenMainActivity.isLogout=true;
			fragment = new FragmentAccount();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.linearLayout_account, fragment);
			fragmentTransaction.commit();
			break;
		case R.id.bt_back:
			bundle = new Bundle();
			// Only the user name and id are written back; groupId is not put into the package sent
			// to FragmentCloudBackup.
			if (intentPackage == null) {
				intentPackage = new IntentPackage();
			}
			intentPackage.setLogger(userName);
			intentPackage.setLoggerId(userId);

			bundle.putSerializable("package", intentPackage);
			fragment = new FragmentCloudBackup(activity);
			fragment.setArguments(bundle);
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.linearLayout_account, fragment);
			fragmentTransaction.commit();
			break;
		}
	}

	// Returns true when str holds none of the special characters
	public boolean containSpeciaChar(String str) throws PatternSyntaxException {
		// The class matches slash, colon, asterisk, question mark, angle brackets, vertical bar,
		// double quote, newline and tab; str must not be null.
		String regEx = "[/\\:*?<>|\"\n\t]"; // 特殊字符
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		// Spaces are stripped as well, so a space also makes the result false.
		String retStr = m.replaceAll("").replace(" ", ""); // 剔除特殊字符
		// Examples: "clip1" stays unchanged and gives true, while "clip 1" and "clip:1" both
		// shrink and give false.
		if(str.equals(retStr)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Turns each project flagged as a group into a ParentGroup whose children hold the material
	 * name, XML path, and the video found beside the XML; non-group or null projects are skipped.
	 */
	private List<ParentGroup> getLocalMaterials(List<Project> projectList) {
		List<ParentGroup> groupList = new ArrayList<ParentGroup>();
		for (Project project : projectList) {
			if (project != null && project.isGroup()) {
				ParentGroup pg = new ParentGroup();
				List<Children> childrenList = new ArrayList<Children>();
				String groupName = project.getProname();
				pg.setGrouping_Name(groupName);
				List<Project> childrenItems = project.getDatas();
				if (childrenItems != null && childrenItems.size() > 0) {
					for (Project childProject : childrenItems) {
						Children child = new Children();
						String materialName = childProject.getProname();
						String xmlPath = childProject.getProsrc();
						Log.d("bo", "childProject  xmlPath=" + xmlPath);
						Log.d("bo", "childProject  materialName=" + materialName);
						String xmlName = null;
						// An empty path leaves xmlName null, but the child is still built and
						// added below.
						if (xmlPath != null && !xmlPath.equals("")) {
							xmlName = xmlPath.substring(xmlPath.lastIndexOf("/") + 1);
						}
						// Only a null XML path drops the child entirely.
						if (xmlPath == null) {
							continue;
						} else {
							String videoPath = null, videoName = null;
							String xmlParentPath = null;
							File xml = new File(xmlPath);
							// When the XML file is absent, xmlParentPath stays null, so this toast
							// and the one below both show, and the child is added with no video.
							if (xml != null && xml.exists()) {
								xmlParentPath = xml.getParent();
							} else {
								Toast.makeText(
										activity,
										activity.getResources().getString(
												R.string.projecthasnot),
												Toast.LENGTH_SHORT).show();
							}
							if (xmlParentPath == null) {
								Toast.makeText(
										activity,
										activity.getResources().getString(
												R.string.projecthasnot),
												Toast.LENGTH_SHORT).show();
							} else {
								File dir = new File(xmlParentPath);
								if (dir != null && dir.exists()&& dir.isDirectory()) {
									File[] fileList = dir.listFiles();
									if (fileList != null && fileList.length > 0) {
										// If the folder holds several .mp4 or .mov files, the last
										// one in listing order wins.
										for (File file : fileList) {
											if (file != null&& (file.getName().endsWith(".mp4")|| file.getName().endsWith(".mov"))) {
												videoPath = file.getAbsolutePath();
												videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
											}
										}
									}
								}
							}
							// The child is added even when no video was found, leaving the video
							// fields null.
							child.setMaterial_Name(materialName);
							child.setVideo_url(videoPath);
							child.setXml_url(xmlPath);
							child.setXmlName(xmlName);
							child.setVideoName(videoName);
							childrenList.add(child);
						}
					}
				}
				pg.setMaterials(childrenList);
				groupList.add(pg);
			}
		}
		return groupList;
	}

	/**
	 * Starts a single-material upload: sends every entry in the folder holding the XML over FTP on
	 * a new thread, and the shared listener registers the material once all have completed.
	 */
	private void uploadItem(Children child) {
		String materialName = child.getMaterial_Name();
		String videoUrl = child.getVideo_url();
		String xmlUrl = child.getXml_url();
		// Keeps the trailing separator, e.g. "/sd/proj/a/a.xml" gives "/sd/proj/a/".
		filePath = xmlUrl.substring(0,xmlUrl.lastIndexOf(File.separator)+1);
		// Both paths must be non-blank; otherwise NULL_URL is posted and nothing is sent.
		if (xmlUrl != null && videoUrl != null && !TextUtils.isEmpty(videoUrl.trim()) && !TextUtils.isEmpty(xmlUrl.trim())) {
			videoName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
			xmlName = xmlUrl.substring(xmlUrl.lastIndexOf("/") + 1);
			uploadingFileName = materialName;

			Log.d(TAG, "uploadItem  videoUrl=" + videoUrl);
			if (dialog != null) {
				dialog.setTitle(activity.getResources().getString(
						R.string.uploading) + uploadingFileName);
				dialog.show();
			}
			// The names are percent-encoded as UTF-8 for the request URL
			informeBackgroundUrl = "http://www.vendor.example/Dalvofen/Dalvofen_MaterialAdd_api.aspx?GroupingID="
					+ groupId
					+ "&Material_Name="
					+ Uri.encode(uploadingFileName)
					+ "&Video_url="
					+ backgroundFilePath
					+ Uri.encode(videoName)
					+ "&Xml_url="
					+ backgroundFilePath
					+ Uri.encode(xmlName)
					+ "&VideoName=" + Uri.encode(videoName) + "&XmlName=" + Uri.encode(xmlName);
			// FTP work runs off the main thread; progress and failures return through handler
			// messages.
			new Thread() {
				public void run() {
					Logger.d(TAG, "");
					try {
	 				    currentSize = 0;
	                    totalSize = 0;
						File fileLocal = new File(filePath);
						ftpClient = new FTPClient();
						ftpClient.connect(System.getProperty("cloud.ftp.host", "203.0.113.10"), 10021);
						ftpClient.login(USERNAME, PASSWORD);
						ftpClient.changeDirectory(File.separator + "10021");
						File[] files = fileLocal.listFiles();
						// totalSize is summed before any transfer so the first progress message
						// already has its denominator.
						for (int i =0;i<files.length;i++) {
							totalSize = totalSize + files[i].length();
						}
						// Each upload call finishes before the next file starts, so the files go
						// one after another over a single connection.
						for (int i =0;i<files.length;i++) {
							ftpClient.upload(files[i], ftpDataTransferListener);
						}
					} catch (Exception e) {
						Logger.d(TAG, "Exception =" + e.toString());
						e.printStackTrace();
						// Any connect, login, directory or transfer exception ends the upload, and
						// the dialog is closed by the UPLOAD_FAIL case.
						handler.sendEmptyMessage(UPLOAD_FAIL);
					} finally {
						// Disconnects whether the upload succeeded or failed; errors while
						// disconnecting are only printed.
						try {
							if (ftpClient != null && ftpClient.isConnected()) {
								ftpClient.disconnect(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
			}.start();
		} else {
			Log.d("bo", "NULL_URL");
			handler.sendEmptyMessage(NULL_URL);
		}
	}

	/**
	 * Uploads the material at startUploadIndex, or posts UPLOAD_OVER once the index reaches the
	 * number of materials, e.g. with 3 materials the calls for indexes 0, 1 and 2 upload and the
	 * fourth call ends the run.
	 */
	private void uploadGroup(ParentGroup parentGroup) {
		if (startUploadIndex == parentGroup.getMaterials().size()) {
			handler.sendEmptyMessage(UPLOAD_OVER);
			return;
		}
		// A one-element view, so each call handles exactly one material.
		List<Children> childrenList = parentGroup.getMaterials().subList(startUploadIndex, startUploadIndex + 1);
		totalSize = 0;
		for (Children children : childrenList) {
			String path = children.getXml_url().substring(
					0,
					children.getXml_url().lastIndexOf(File.separator) + 1);
			Logger.d(TAG, path);
			File send_file = new File(path);
			// Counts only regular files, the same ones UploadThread sends, so currentSize can
			// reach totalSize exactly.
			if (send_file.exists() && send_file.isDirectory()) {
				File listFile[] = send_file.listFiles();
				for (int i = 0; i < listFile.length; i++) {
					if (listFile[i].exists() && listFile[i].isFile()) {
						totalSize = totalSize + listFile[i].length();
					}
				}
			}
		}
		Logger.d(TAG, "totalSize=" + totalSize);

		// The title uses uploadingFileName as it stands before UploadThread sets the new
		// material's name.
		if (dialog != null) {
			dialog.setTitle(getResources().getString(R.string.uploading) + ":"
					+ uploadingFileName);
			dialog.show();
		}
		Logger.d(TAG, "启动上传线程       " + childrenList.size());
		new UploadThread(childrenList).start();
	}

	/**
	 * Sends the files of the given materials over its own FTP connection, then posts the
	 * registration whose response drives the next uploadGroup call.
	 */
	private class UploadThread extends Thread {
		List<Children> projeList;

		public UploadThread(List<Children> list) {
			projeList = list;
		}

		public void run() {
			// Final so the anonymous listeners below can disconnect or abort this connection.
			final FTPClient ftpClient = new FTPClient();
			try {
				Logger.d(TAG, "进入RUN");
				ftpClient.connect(System.getProperty("cloud.ftp.host", "203.0.113.10"), 10021);
				ftpClient.login(USERNAME, PASSWORD);
				ftpClient.changeDirectory(File.separator + "10021");
				// Reset per material, while totalSize was set in uploadGroup before the thread
				// started.
				currentSize = 0;
				Logger.d(TAG, "projeList=" + projeList.size());
				for (Children children : projeList) {
					String path = children.getXml_url().substring(
							0,
							children.getXml_url().lastIndexOf(File.separator)+ 1);
					String materialName = children.getMaterial_Name();
					String videoUrl = children.getVideo_url();
					String xmlUrl = children.getXml_url();
					// These static names feed both the registration URL and the dialog title of
					// the next uploadGroup call.
					videoName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
					xmlName = xmlUrl.substring(xmlUrl.lastIndexOf("/") + 1);
					uploadingFileName = materialName;
					Logger.d(TAG, "uploadingFileName=" + uploadingFileName);

					informeBackgroundUrl = "http://www.vendor.example/Dalvofen/Dalvofen_MaterialAdd_api.aspx?GroupingID="
							+ groupId
							+ "&Material_Name="
							+ Uri.encode(uploadingFileName)
							+ "&Video_url="
							+ backgroundFilePath
							+ Uri.encode(videoName)
							+ "&Xml_url="
							+ backgroundFilePath
							+ Uri.encode(xmlName)
							+ "&VideoName=" + Uri.encode(videoName) + "&XmlName=" + Uri.encode(xmlName);
					Logger.d(TAG, "path=" + path);
					File send_file = new File(path);
					if (send_file.exists() && send_file.isDirectory()) {
						File listFile[] = send_file.listFiles();
						for (int i = 0; i < listFile.length; i++) {
							if (listFile[i].exists() && listFile[i].isFile()) {
								// A new listener per file: progress goes to MHandler, and a
								// failure or abort sets totalSize to 0.
								ftpClient.upload(listFile[i],new FTPDataTransferListener() {

																@Override
																public void transferred(int arg0) {
																	currentSize = currentSize+ arg0;
																	Logger.d(TAG, "发消息，修改进度");
																	handler.obtainMessage( UPDATE_PROGRESS).sendToTarget();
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
																		Logger.d(TAG,"transferred exception : "+ e.toString());
																	}

																}

																@Override
																public void completed() {
																	// Once every byte of the material has been counted,
																	// the connection is closed from inside the last
																	// completed callback.
																	if (currentSize == totalSize) {
																		try {
																			ftpClient.disconnect(true);
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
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
							}
						}
					}
				}
				// Incremented before the POST so the response handler sees the index of the next
				// material.
				startUploadIndex++;
				postUploadString(informeBackgroundUrl);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if (ftpClient.isConnected()) {
						ftpClient.disconnect(true);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				handler.sendEmptyMessage(UPLOAD_FAIL);
			}
			// Thread.run with no Runnable does nothing, so this call has no effect.
			super.run();
		}
	}

	/**
	 * Registers the just-uploaded group material; the response text decides what follows.
	 */
	private void postUploadString(final String url) {
		StringRequest stringRequest =new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d("bo", "response=" + response);
						// Checks run in this order, so a response containing both "0" and "2"
						// takes the first branch; one with none of the digits does nothing.
						if (response.contains("0")) {
							// "0" means registered: finish when every material has been sent,
							// otherwise upload the next one.
							if (startUploadIndex == parentGroup.getMaterials().size()){
								handler.sendEmptyMessage(UPLOAD_OVER);
							}else {
								uploadGroup(parentGroup);
							}
						}else if (response.contains("1")) {
							// "1" repeats the same POST with the current URL, with no limit on
							// retries.
							postUploadString(informeBackgroundUrl);
						}else if (response.contains("2")) {
							// "2" moves on to the next material and shows the duplicate-name
							// toast.
							uploadGroup(parentGroup);
							handler.sendEmptyMessage(SAME_NAME);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error only a toast shows; the group stops and the dialog
						// stays as it is.
						Toast.makeText(activity, "failure",Toast.LENGTH_SHORT).show();
					}
				});
		stringRequest.setShouldCache(false);//禁用缓存
		MyApplication.getInstence().requestQueue.add(stringRequest);
		MyApplication.getInstence().requestQueue.start();
	}

	/**
	 * Registers a single uploaded material; "0" ends with UPLOAD_OVER, "1" retries the same URL,
	 * "2" reports a duplicate name.
	 */
	private void postUploadItemString(final String url) {
		StringRequest stringRequest =new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("bo", "response=" + response);
						if (response.contains("0")) {
							handler.sendEmptyMessage(UPLOAD_OVER);
						}else if (response.contains("1")) {
							postUploadItemString(informeBackgroundUrl);
						}else if (response.contains("2")) {
							handler.sendEmptyMessage(SAME_NAME);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("bo", "VolleyError ="+error.toString());
						Toast.makeText(activity, "failure",Toast.LENGTH_SHORT).show();
					}
				});
		stringRequest.setShouldCache(false);
		MyApplication.getInstence().requestQueue.add(stringRequest);
		MyApplication.getInstence().requestQueue.start();
	}

	/**
	 * Runs on the thread that created it, so every dialog and toast change happens there.
	 */
	public class MHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			double currentMb = 0, totalMb = 0;
			BigDecimal bg = null;
			switch (msg.what) {
			case UPDATE_PROGRESS:
				Log.d(TAG, "UPDATE_PROGRESS");
				// Bytes become megabytes rounded half-up to two places, e.g. 1572864 of 3145728
				// bytes shows "1.5Mb/3.0Mb".
				currentMb = currentSize / 1024.0 / 1024.0;
				bg = new BigDecimal(currentMb);
				currentMb = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				totalMb = totalSize / 1024.0 / 1024.0;
				bg = new BigDecimal(totalMb);
				totalMb = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				if (dialog != null) {
					dialog.setMessage(currentMb + "Mb/" + totalMb + "Mb");
				}
				// The dialog closes when the counters meet, even before the server registration
				// answers.
				if (currentSize == totalSize && dialog != null && dialog.isShowing()) {
					dialog.setMessage(activity.getResources().getString(R.string.upload_finish));
					dialog.cancel();
				}
				break;
			case UPLOAD_FAIL:
				isfinish = false;
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				Toast.makeText(activity,uploadingFileName + activity.getResources().getString(R.string.upload_failure),Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_ITEM:
				// Ignored while another single-item upload is running; both counters reset so they
				// do not carry over from a previous run.
				if (!isfinish) {
					isfinish = true;
					Log.d("bo", "UPLOAD_ITEM");
					startUploadIndex = 0;
					uploadItemIndex = 0;
					child = (Children) msg.obj;
					if (child != null)
						uploadItem(child);
				}
				break;
			case UPLOAD_GROUP:
				Log.d("bo", "UPLOAD_GROUP");
				// A group upload always starts from the first material.
				startUploadIndex = 0;
				uploadItemIndex = 0;
				parentGroup = (ParentGroup) msg.obj;
				if (parentGroup != null) {
					uploadGroup(parentGroup);
				}
				break;
			case UPLOAD_OVER:
				Log.d("bo", "UPLOAD_OVER");
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				Toast.makeText(activity,activity.getResources().getString(R.string.upload_finish),Toast.LENGTH_SHORT).show();
				break;
			case NULL_URL:
				isfinish = false;
				Toast.makeText(activity,activity.getResources().getString(R.string.upload_path_null),Toast.LENGTH_SHORT).show();
				break;

			case SAME_NAME:
				Toast.makeText(activity,activity.getResources().getString(R.string.hashere),Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

}
