/*
 * Lets the user pick one LED screen from the shared connection list and run maintenance jobs on
 * it: download an upgrade zip over HTTP, upload it by FTP and then send a finish order over a
 * socket, reset the screen, set the linked-screen count, and fetch text files such as the version,
 * logs, temperature or test results from its /config directory. Clicks either start a new thread
 * directly or set currentThreadStatus and start a UserControlThread, whose switch picks the job.
 * Every worker reports back by posting message codes to mhandler, which runs on the UI thread and
 * owns all dialog, toast and view updates. Several fields are shared state between these threads
 * and must be set before the thread that reads them starts: currentThreadStatus, thread_type,
 * downTxtName, style, gpaht, isline, sendResult and the byte counters.
 */
package com.dalvofen.controller.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalvofen.controller.R;
import com.dalvofen.controller.ShowTextActivity;
import com.dalvofen.controller.adapter.ExhibitionRecyclerViewImageSystemSetAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.VersionJSON;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.service.GetPlayCmdService;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.service.UploadScreenUpgradeService;
import com.dalvofen.controller.service.UploadSecondScreenUpgradeService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.socketserver.UpdateDatagramSocketService;
import com.dalvofen.controller.socketserver.UpdateSecondDatagramSocketService;
import com.dalvofen.controller.thread.PlayIOThread;
import com.dalvofen.controller.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import it.sauronsoftware.ftp4j.FTPListParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class UpgradeScreenFragment extends Fragment implements ItemTouchListenerAdapter.RecyclerViewOnItemClickListener, View.OnClickListener{

	private static final String TAG = "as";

	/**
	 * These ints serve three roles: currentThreadStatus values (CHECK, DOWNLOAD, UPLOAD, RESET),
	 * mhandler message codes, and arg1 detail codes inside ERROR_PART_1. Each is only compared
	 * within its own role. Equal values still matter when a code is posted: UPLOADTHR (4) is
	 * handled by the FINISH_DOWNLOAD branch, and DOWNLOAD_THI matches DOWNLOAD_SUCESS (30).
	 */
	private final int CHECK = 0;
	private final int DOWNLOAD = 1;
	private final int DOWNLOAD_THI = 30;
	private final int UPLOAD = 2;
	private final int UPLOADTHR = 4;
	private final int RESET = 3;
	private final int START_DOWNLOAD = 2;
	private final int PROGRESSING = 3;
	private final int FINISH_DOWNLOAD = 4;
	/**
	 * Package codes are passed into downloadPack and come back as arg1 of START_DOWNLOAD. Only
	 * PACK_3 picks a specific dialog message.
	 */
	private final int PACK_1 = 1;
	private final int PACK_2 = 2;
	private final int PACK_3 = 3;
	private final int PACK_4 = 4;
	/**
	 * ERROR_PART_1 is the error message code, and its arg1 chooses the text shown. ERROR_PART_3
	 * (15) is both the message code for file results and an arg1 sent after a failed download.
	 */
	private final int ERROR_PART_1 = 6;
	private final int ERROR_PART_2 = 7;
	private final int ERROR_PART_3 = 15;
	private final int ERROR = 6;
	private final int UPLOADIND_ERROR = 1;
	private final int DOWNLOAD_SUCESS = 30;
	private final int START_RESET = 7;
	private final int RESET_SUCCESS = 8;
	private final int CANCEL_UPGRADE = 9;
	private final int RESET_FAIL = 8;
	private final int WEB_ERROR = 9;
	private final int SCREEN_ERROR = 10;
	private final int SEND_CLEAR_UPGRADE_PACKAGE_ORDER_FAIL = 11;
	private final int SEND_UPGRADE_PACKAGE_FINISHED_ORDER_FAIL = 14;
	private static final int CHECK_SUCCESS = 1;
	private static final int LVLUP_SUCCESS = 17;
	private static final int CHECK_ERROR = 5;
	private static final int START_UPLOAD_ZIP = 19;
	private static final int DOWNLOAD_ADDRESS = 18;
	private static final int DOWNLOAD_FINISH = 15;
	private static final int UPLOAD_SUCESS = 16;
	private static final int TEST_FINISH = 20;
	private static final int CHECK_FINISH = 21;
	/**
	 * Byte counters shared by the UPLOAD case and its FTP transfer listener. The listener's end
	 * paths and the outer catch reset all three to 0, so the next upload starts from zero.
	 * currentProgress is also written by the handler's PROGRESSING case.
	 */
	private long totalSize = 0;
	private int currentSize = 0;
	private int currentProgress = 0;

	/**
	 * FTP login used for the screen by UPLOAD, the test button and MyThread. Several click
	 * handlers repeat the same pair inline.
	 */
	private final String USERNAME = "ftpuser";
	private final String PASSWORD = "ftpuser";
	/**
	 * Remote directory on the screen that receives the upgrade zip in the UPLOAD case.
	 */
	private final String TARGET_DIRECTORY = File.separator + "version";

	/**
	 * SharedPreferences file and key that cache the last server version seen by the CHECK request.
	 * When the request fails, onFailure reads this value back.
	 */
	private final String DB_NAME = "server_version";
	private final String KEY = "version";
	/**
	 * Address queried by the CHECK state. Its body must be all digits to be accepted (see
	 * isNumeric).
	 */
	private final String CHECK_PATH = "http://www.vendor.example/z_andro_brank/v_xcloudmanagerupgrade.txt";
	private String style;
	/**
	 * Static view fields are reassigned on every initView, so they always point at the most
	 * recently inflated layout.
	 */
	private static TextView tv_newversion;
	private static TextView tv_screenname;
	private ProgressDialog progressDialog;
	private ProgressBar progressBar1;
	public static TextView txt_show;
	public static boolean isShowText = false;
	private static TextView tv_hardversion;
	private ExhibitionRecyclerViewImageSystemSetAdapter recycleViewAdapter;
	private RecyclerView recyclerView_screen;
	/**
	 * conList is the list the adapter shows and every selection lookup searches; initView ends up
	 * pointing it at MyApplication.connectionInfoVector. checkedList holds the latest getChecked()
	 * snapshot and is read later by MyThread.
	 */
	private List<ConnectionInfo> list,conList,checkedList,secondConList;
	private LinearLayout ll_hardSware;
	private AsyncHttpClient asyncHttpClient;
	private Button  btn_watch,btn_upload,btn_uploadsub,btn_lian_screen_rizhi,bt_sendmsg,btn_downloadproject,btn_settingtest;
	private Spinner spinner1;
	private ArrayAdapter<String> arrayAdapter;
	/**
	 * Six spinner entries; entry position p stands for p+1 linked screens (see screencount).
	 */
	private static final String[] spinnerlist = {"单屏","二连屏","三连屏","四连屏","五连屏","六连屏"};
	private TextView tv_watch;
	private Button btn_switchstyle;
	/**
	 * Set by the spinner listener and written into download_url.txt by btn_upload. It stays 0
	 * until the spinner reports a selection.
	 */
	private int screencount;
	private LinearLayout ll_refresh;
	private Runnable runnable;
	private TextView tv_title;
	private Button bt_back,bt_upgradeHard,bt_resetScreen;
	/**
	 * Chooses which case UserControlThread runs. It must be assigned before start(), because run()
	 * reads it once at its top.
	 */
	private static int currentThreadStatus = -1;
	private MyThread hThrrad,vThread,tThrrad;
	private Gson gson;
	private String urlString;
	private String version;

	/**
	 * Pool of three threads that runs the MyThread version fetches. It is shut down in
	 * onDestroyView and rebuilt by initView for the next view.
	 */
	private ExecutorService threadPool; 
	private Button bt_downnewversion;
	private Intent updateDatagramSocketService;
	/**
	 * Screen version parsed from MyApplication.currentVersion inside the CHECK callbacks.
	 */
	private static int currentVersion = -1;
	private UserControlThread userControlThread;
	private Intent updateSecondDatagramSocketService;
	/**
	 * True while an upload is wanted. The upload dialog's cancel button and the listener's
	 * failed() clear it; transferred() posts progress only while it is true, and aborted() acts
	 * only when it is false.
	 */
	private static boolean sendResult = false;
	private String ip;
	private FTPClient ftpClient;
	private FrameLayout frm_gone;
	private boolean isline=false;//默认为有线
	private boolean flag=false;//判断有线和无线升级地址
	/**
	 * Created in initView on the UI thread. Worker threads post here so that view and dialog
	 * changes run on that thread.
	 */
	private Handler mhandler;
	/**
	 * Local folder for the upgrade zip. initView sets it to UPGRADE_PATH2, and START_UPLOAD_ZIP
	 * compares it by content with UPGRADE_PATH2 and UPGRADE_PATH3.
	 */
	private static String UPGRADE_PATH =  Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"XCloundUpgrade"+File.separator+"Upgrade4.0"+File.separator;
	private static final String UPGRADE_PATH2 =  Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"XCloundUpgrade"+File.separator+"Upgrade3.0"+File.separator;
	private static final String UPGRADE_PATH3 =  Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"XCloundUpgrade"+File.separator+"Upgrade4.0"+File.separator;

	/**
	 * Both addresses return JSON with File.FilePath and File.FileVersion; the one used depends on
	 * flag.
	 */
	private final String UPGRADE_PACK_PATH = "http://www.vendor.example/Admin/Privacy/API/TopVersionDownLoad_API.ashx?ProjectId=4";
	private final String UPGRADE_PACK_PATH2 = "http://www.vendor.example/Admin/Privacy/API/TopVersionDownLoad_API.ashx?ProjectId=5";

	private final String UPGRADE_PATH_3 = "http://www.vendor.example/xcloudemanagermvup/led_net.zip";
	private boolean isRun = false;
	private boolean isFirst = true;
	/**
	 * Package download URL taken from the DOWNLOAD_ADDRESS reply and handed to downloadPack. It is
	 * empty until that reply arrives.
	 */
	private String gpaht = "";

	/**
	 * Streams downloadURL into UPGRADE_PATH/fileName on the calling thread, posting
	 * START_DOWNLOAD, percentage updates under the caller's progressing code, and FINISH_DOWNLOAD.
	 * It returns true only when the stream ended while both the isRun argument and
	 * userControlThread.isRun stayed true. Exceptions are printed and give false.
	 */
	private boolean downloadPack(String fileName,String downloadURL,int progressing,int packCode,boolean isRun){

		boolean result = false;
		try {
			String path = null;
			//判断是哪个包
			if(packCode == PACK_1 ||packCode == PACK_2){
				path = UPGRADE_PATH+fileName;
			}

			if(packCode == PACK_3){
				path = UPGRADE_PATH+fileName;
			}

			//判断是无线包还是有线包
			if(flag){
				path = UPGRADE_PATH+fileName;
				Log.d("as", "有线"+path);
			}
			//无线地址
			if(!flag){
				path = UPGRADE_PATH+fileName;
				Log.d("as", "无线"+path);
			}


			File file = new File(path);
			// Needs the parent folder to exist; the DOWNLOAD case creates UPGRADE_PATH first. If
			// the file already exists it is kept and then overwritten by the FileOutputStream.
			file.createNewFile();
			URL url = new URL(downloadURL);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			// The five-second limit applies to opening the connection.
			httpURLConnection.setConnectTimeout(5000);
			httpURLConnection.setRequestMethod("GET");
			int currentProgress = 0;
			int responseCode = httpURLConnection.getResponseCode();
			Logger.d(TAG, "responseCode = " + responseCode);
			if(responseCode == 200){
				long totalSize = httpURLConnection.getContentLength();
				// A body under 300 bytes, or an unknown length reported as -1, is treated as a
				// server error page rather than a package, and the method posts WEB_ERROR.
				if(totalSize >= 300){
					Logger.d(TAG, "start download");
					// arg1 carries packCode so the handler can choose the dialog's message.
					mhandler.obtainMessage(START_DOWNLOAD, packCode, 0).sendToTarget();
					InputStream inputStream = httpURLConnection.getInputStream();
					OutputStream outputStream = null;
					try{
						outputStream = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						// Both flags are checked before every 1 KB read, so the dialog's cancel
						// button, which clears userControlThread.isRun, stops the copy within one
						// chunk.
						while(isRun && userControlThread.isRun){
							int length = inputStream.read(buffer);
							if(length == -1){
								break;
							}
							currentProgress+=length;
							outputStream.write(buffer, 0, length);
							outputStream.flush();
							// The percentage uses long arithmetic so large files do not overflow:
							// 512000 of 1024000 bytes gives 512000*100/1024000 = 50.
							mhandler.obtainMessage(progressing, (int)(currentProgress*100L/totalSize), 0).sendToTarget();
						}
						// Checking the flags again tells a natural end of stream apart from a
						// cancel; only the natural end counts as success.
						if(isRun && userControlThread.isRun){
							result = true;
							mhandler.obtainMessage(FINISH_DOWNLOAD).sendToTarget();
						}else{
							result = false;
						}
					}finally{
						inputStream.close();
						if(outputStream != null){
							outputStream.close();
						}
						httpURLConnection.disconnect();
						// After a cancel or a failure inside the copy, the partial file is removed
						// so it cannot be uploaded later.
						if(!result){
							file.delete();
						}
					}
				}else{
					// WEB_ERROR has no text in the ERROR_PART_1 branch, so this only closes open
					// dialogs.
					mhandler.obtainMessage(ERROR_PART_1, WEB_ERROR, 0).sendToTarget();
				}
			}else if(responseCode == 404){
				// Response codes other than 200 and 404 post nothing here; the caller still gets
				// false and posts its own error.
				mhandler.obtainMessage(ERROR_PART_1, CHECK_ERROR, 0).sendToTarget();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The client and Gson must exist before onCreateView starts requestJson and before any
		// CHECK job runs.
		asyncHttpClient = new AsyncHttpClient();
		gson = new Gson();
		super.onCreate(savedInstanceState);
	}
	/**
	 * Handles the CHECK reply. A numeric body is cached and compared with the screen version; on
	 * failure the cached value is used instead.
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, String content) {
			Logger.d(TAG, "content = " + content);
			// A body with any non-digit character, including whitespace or a newline, is reported
			// as CHECK_ERROR.
			if(isNumeric(content)){
				int serverVersion = Integer.parseInt(content);
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
				sharedPreferences.edit()
				.putInt(KEY, serverVersion)
				.commit();
				// The screen version must parse to a positive int; otherwise SCREEN_ERROR is
				// shown.
				if(MyApplication.currentVersion!=null&&Integer.parseInt(MyApplication.currentVersion)>0){
					currentVersion = Integer.parseInt(MyApplication.currentVersion);
					// Example: screen 12 and server 13 gives CHECK_SUCCESS, which asks to upgrade.
					// Equal versions give CANCEL_UPGRADE, which only closes dialogs. A screen
					// newer than the server posts no message.
					if(currentVersion<serverVersion){
						Logger.d(TAG, "currentVersion = " + currentVersion);
						mhandler.obtainMessage(CHECK_SUCCESS).sendToTarget();
					}else if(currentVersion == serverVersion){
						mhandler.obtainMessage(CANCEL_UPGRADE).sendToTarget();
						return;
					}
					super.onSuccess(statusCode, content);
				}else{
					mhandler.obtainMessage(ERROR_PART_1, SCREEN_ERROR, 0).sendToTarget();
				}
			}else{
				mhandler.obtainMessage(ERROR_PART_1, CHECK_ERROR, 0).sendToTarget();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Offline path. The cached server version decides, and 0 (nothing cached yet) leads to
			// WEB_ERROR, which closes dialogs without showing text.
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
			int serverVersion = sharedPreferences.getInt(KEY, 0);
			Logger.d(TAG, "serverVersion = " + serverVersion);
			if(serverVersion > 0){
				if(MyApplication.currentVersion!=null&&Integer.parseInt(MyApplication.currentVersion)>0){
					currentVersion = Integer.parseInt(MyApplication.currentVersion);
					if(currentVersion<serverVersion){
						mhandler.obtainMessage(CHECK_SUCCESS).sendToTarget();
					}else if(currentVersion>=serverVersion){
						// When the screen is current or newer, its version replaces the cached
						// one, so later offline checks compare against it.
						sharedPreferences.edit()
						.putInt(KEY, currentVersion)
						.commit();
						mhandler.obtainMessage(CANCEL_UPGRADE).sendToTarget();
					}
					super.onFailure(error);
				}else{
					mhandler.obtainMessage(ERROR_PART_1, SCREEN_ERROR, 0).sendToTarget();
				}
			}else{
				mhandler.obtainMessage(ERROR_PART_1, WEB_ERROR, 0).sendToTarget();
			}
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_upgradescreen, null);
		initView(view);
		// The version label request is only queued from this thread. Volley delivers its callbacks
		// on the main thread, so requestResult may touch views.
		new Thread(){
			public void run() {
				requestJson();
			};
		}.start();
		// This service provides the socket map that the RESET job and the UPLOAD finish order
		// (when isline is false) look screens up in.
		getActivity().startService(new Intent(getActivity(), UploadScreenUpgradeService.class));//----- upload service
		// resetDialog is shown by bt_resetscreen and closed by the RESET_SUCCESS or ERROR_PART_1
		// handler cases.
		resetDialog = new ProgressDialog(getActivity());
		resetDialog.setTitle(getResources().getString(R.string.initial_list));
		resetDialog.setCancelable(false);
		resetDialog.setCanceledOnTouchOutside(true);
		return view;
	}
	/**
	 * 请求json
	 */
	private synchronized void requestJson() {
		StringRequest stringRequest = new StringRequest(urlString, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Empty and space-only bodies are skipped; only text wrapped in braces is parsed.
				if (response != null && !response.equals("") && !response.equals(" ") && !response.equals(" ")) {
					// 代表response能正常使用
					if (response.startsWith("{") && response.endsWith("}")) {
						requestResult(response);
					}
				} else {
					Logger.d(TAG, "网络请求成功,但是response = null");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		// With caching off, each new view fetches the current version instead of a stored reply.
		stringRequest.setShouldCache(false);
		MyApplication.getInstence().requestQueue.add(stringRequest);
		MyApplication.getInstence().requestQueue.start();
	}

	/**
	 * 请求结果解析
	 * 
	 * @param content
	 */
	private void requestResult(String content) {
		Logger.d(TAG, "content="+content);
		VersionJSON versionJSON;
		try {
			versionJSON = gson.fromJson(content, VersionJSON.class);
		} catch (JsonParseException e) {
			return;
		}
		// When parsing yields null, version keeps whatever it held before, and that value is
		// shown.
		if (versionJSON != null) {
			version = versionJSON.getVersionNumber();

		}
		tv_newversion.setText(version);
	}

	/**
	 * Binds views and listeners, merges controller names, creates the pool and builds mhandler and
	 * recycleViewAdapter. It must finish before any click or worker message is handled, since
	 * those depend on fields set here.
	 */
	private void initView(View view) {
		txt_show = (TextView) view.findViewById(R.id.txt_show);
		frm_gone = (FrameLayout)view.findViewById(R.id.frm_gone);
		progressBar1 = (ProgressBar)view.findViewById(R.id.progressBar1);
		btn_watch = (Button) view.findViewById(R.id.btn_watch);
		btn_watch.setOnClickListener(this);
		btn_upload = (Button)view.findViewById(R.id.btn_upload);
		btn_upload.setOnClickListener(this);
		btn_switchstyle = (Button)view.findViewById(R.id.btn_switchstyle);
		btn_switchstyle.setOnClickListener(this);
		tv_watch = (TextView)view.findViewById(R.id.tv_watch);
		spinner1 = (Spinner)view.findViewById(R.id.spinner1);
		arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerlist);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(arrayAdapter);
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int selectedposition, long id) {
				Log.d("as", "选择的连屏数量是 ： "+selectedposition);
				// Example: the third entry (position 2) gives screencount 3.
				screencount = selectedposition+1;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {


			}
		});	

		btn_lian_screen_rizhi = (Button)view.findViewById(R.id.btn_lian_screen_rizhi);

		btn_lian_screen_rizhi.setOnClickListener(this);

		btn_uploadsub = (Button)view.findViewById(R.id.btn_uploadsub);
		btn_uploadsub.setOnClickListener(this);
		btn_settingtest = (Button)view.findViewById(R.id.bt_settingtest);
		btn_settingtest.setOnClickListener(this);
		btn_downloadproject = (Button)view.findViewById(R.id.bt_downloadprojectA);
		btn_downloadproject.setOnClickListener(this);
		bt_sendmsg = (Button)view.findViewById(R.id.bt_sendmsg);
		bt_sendmsg.setOnClickListener(this);
		threadPool = Executors.newFixedThreadPool(3) ;
		bt_downnewversion = (Button)view.findViewById(R.id.bt_downnewvesion);
		bt_downnewversion.setOnClickListener(this);
		tv_screenname = (TextView)view.findViewById(R.id.tv_screenname);
		tv_hardversion = (TextView)view.findViewById(R.id.tv_hardversion);//连屏版本
		tv_newversion = (TextView)view.findViewById(R.id.tv_newversion);
		// Assigned here, before onCreateView starts the thread that calls requestJson, which reads
		// it.
		urlString = "http://www.vendor.example/Dalvofen/Dalvofen_VersionShow_api.aspx";//获取最新版本地址
		updateDatagramSocketService = new Intent(getActivity(),UpdateDatagramSocketService.class);
		updateSecondDatagramSocketService = new Intent(getActivity(), UpdateSecondDatagramSocketService.class);
		ll_hardSware = (LinearLayout)view.findViewById(R.id.layout_hardware);
		tv_title = (TextView) view.findViewById(R.id.title);
		tv_title.setText(getResources().getStringArray(R.array.menu_right)[5]);
		bt_back = (Button) view.findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		recyclerView_screen = (RecyclerView) view.findViewById(R.id.recyclerview_screen);
		LinearLayoutManager imageListManager = new LinearLayoutManager(getActivity());
		imageListManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView_screen.setLayoutManager(imageListManager);
		// At this point conList briefly points at the second update vector, used only by the
		// name-merge loop below.
		conList = MyApplication.updateSecondConnectionInfoVector;
		secondConList = MyApplication.updateConnectionInfoVector;
		FragmentNearSetting.ipnumber = 2;
		list = MyApplication.connectionInfoVector;
		// Matching is by exact IP string; entries with no match keep their current name.
		for(int i = 0;i<conList.size();i++){
			for(int j = 0;j<list.size();j++){
				if(conList.get(i).getIp().equals(list.get(j).getIp())){
					conList.get(i).setControllerName(list.get(j).getControllerName());
				}
			}
		}
		recyclerView_screen.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerView_screen, this));
		ll_refresh = (LinearLayout)view.findViewById(R.id.ll_refresh);
		ll_refresh.setOnClickListener(this);
		bt_upgradeHard = (Button)view.findViewById(R.id.bt_upgradehard);
		bt_upgradeHard.setOnClickListener(this);
		bt_resetScreen = (Button) view.findViewById(R.id.bt_resetscreen);
		bt_resetScreen.setOnClickListener(this);
		btn_switchstyle.setText(getResources().getString(R.string.check_temperature));
		tv_newversion.setText("");
		// Startup always uses the Upgrade3.0 folder. Nothing else in this class changes
		// UPGRADE_PATH, so DOWNLOAD writes there and START_UPLOAD_ZIP checks against it.
		UPGRADE_PATH = UPGRADE_PATH2;
		frm_gone.setVisibility(View.GONE);
		runnable = new Runnable() {

			@Override
			public void run() {
				while (true) {

					try {
						while(conList.size()<=0){
							Thread.sleep(2000);
						}
						for(int i=0;i<conList.size();i++){
							Logger.d("bo", "ip : " + conList.get(i).getIp());
						}
						mhandler.obtainMessage(0).sendToTarget();
						break;
					} catch (InterruptedException e) {
						e.printStackTrace();

					}
				}

			}
		};
		// clear() empties the shared update vector conList still points at. conList is then
		// rebound to MyApplication.connectionInfoVector, which the adapter and every selection
		// lookup use from here on.
		conList.clear();
		conList = MyApplication.connectionInfoVector;
		recycleViewAdapter = new ExhibitionRecyclerViewImageSystemSetAdapter(getActivity(),conList);
		recyclerView_screen.setAdapter(recycleViewAdapter);
		// Built with the no-argument constructor on the UI thread, so handleMessage runs there.
		// Every case below touches views or dialogs.
		mhandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Codes 0, 100 and 101 only refresh the screen list.
				case 0:
					isRun = false;
					recycleViewAdapter.notifyDataSetChanged();
					break;
				case 100:

					recycleViewAdapter.notifyDataSetChanged();
					isRun = false;
					break;
				case 101:
					recycleViewAdapter.notifyDataSetChanged();
					isRun = false;
					break;
				// Builds a new horizontal 0–100 dialog for the download. The old reference is
				// replaced without being dismissed.
				case START_DOWNLOAD:
					if(progressDialog != null){
						progressDialog=null;
					}

					Logger.d(TAG, "download dialog");
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setTitle(getResources().getString(R.string.upgrade_screen));
					switch (msg.arg1) {
					case PACK_3:
						progressDialog.setMessage(getResources().getString(R.string.downloading_pack_3));
						break;
					default:
						break;
					}

					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMax(100);
					// The button clears userControlThread.isRun; downloadPack then returns false,
					// and the DOWNLOAD case posts ERROR_PART_1.
					progressDialog.setButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							userControlThread.setIsRun(false);
							progressDialog.dismiss();
						}
					});
					progressDialog.show();
					break;
				// Shared by download and upload; arg1 is a percent from 0 to 100. A value of 0 is
				// skipped, so a new dialog keeps its initial 0.
				case PROGRESSING:
					currentProgress = msg.arg1;
					if(currentProgress>0){
						progressDialog.setProgress(currentProgress);
					}
					break;
				// Also reached by UPLOADTHR, which the upload posts after the finish order
				// succeeds, because the two codes are equal.
				case FINISH_DOWNLOAD:
					if(progressDialog != null&&progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					showText(getActivity(), getResources().getString(R.string.success));
					break;
				// Both dialogs are closed first. arg1 values without a case below (WEB_ERROR,
				// CHECK_ERROR, UPLOADIND_ERROR, ERROR_PART_3, or 0 from aborted()) show no text.
				case ERROR_PART_1:
					if(resetDialog != null){
						if(resetDialog.isShowing()){
							resetDialog.dismiss();
						}
					}
					if(progressDialog != null){
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}
					switch (msg.arg1) {
					case RESET_FAIL:
						showText(getActivity(), getResources().getString(R.string.reset_fail));
						// 重置失败后还会提示屏幕错误
					case SCREEN_ERROR:
						showText(getActivity(), getResources().getString(R.string.screen_error));
						break;
					case SEND_CLEAR_UPGRADE_PACKAGE_ORDER_FAIL:
						showText(getActivity(), getResources().getString(R.string.send_clear_upgrade_package_order_fail));
						break;
					case SEND_UPGRADE_PACKAGE_FINISHED_ORDER_FAIL:
						showText(getActivity(), getResources().getString(R.string.send_upgrade_package_finished_order_fail));
						break;

					default:
						break;
					}

					break;
				// Runs after each MyThread job. thread_type is read again at this point, so
				// whatever value is current when the message is handled decides which file is
				// shown.
				case ERROR_PART_3://连屏日志、版本显示
					try{
						// downVersion deletes the local version.txt when the screen has none, so
						// the label is cleared in that case.
						if(thread_type.equals("version")){
							StringBuffer sb = new StringBuffer();
							File file = new File(MyApplication.GROUP_PATH+"version.txt");
							if(file.exists()){
								BufferedReader br = new BufferedReader(new FileReader(file));// 构造一个BufferedReader类来读取文件  
								String s = null;  
								while((s = br.readLine())!=null){//使用readLine方法，一次读一行  
									sb.append(s + "\n");
								}  
								br.close(); 
								String data = sb.toString();
								tv_hardversion.setText(data);
							}else{
								tv_hardversion.setText("");
							}

						}else{
							StringBuffer sb = new StringBuffer();
							File file = null;
							// The temperature and history files open a FragmentTextShow in the
							// main container. It is added to the back stack, so Back returns here.
							if(thread_type.equals("downtemperature")){
								file = new File(MyApplication.GROUP_PATH+"tempreature.txt");
							}else if(thread_type.equals("downhostory")){
								file = new File(MyApplication.GROUP_PATH+"starthistory.txt");
							}

							BufferedReader br = new BufferedReader(new FileReader(file));// 构造一个BufferedReader类来读取文件  
							String s = null;  
							while((s = br.readLine())!=null){//使用readLine方法，一次读一行  
								sb.append(s + "\n");
							}  
							br.close();  
							String data = sb.toString();
							Logger.d(TAG, "data="+data);
							Fragment fragment = new FragmentTextShow(data);
							getActivity().getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, fragment).addToBackStack(null).commit();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				// Asks for confirmation. Yes sets DOWNLOAD and starts a UserControlThread, which
				// downloads from gpaht.
				case CHECK_SUCCESS:


					if(progressDialog != null&&progressDialog.isShowing()){
						progressDialog.dismiss();
						progressDialog = null;
					}
					AlertDialog.Builder alBuilder = new AlertDialog.Builder(getActivity());

					alBuilder.setTitle(getResources().getString(R.string.upgrade_screen));
					alBuilder.setCancelable(false);
					alBuilder.setMessage(getResources().getString(R.string.confirm_upgrade_screen));
					alBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							currentThreadStatus = DOWNLOAD;
							userControlThread = new UserControlThread();
							userControlThread.start();
						}
					});
					alBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alBuilder.show();

					break;
				case CANCEL_UPGRADE:
					if(progressDialog != null){
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}
					break;
				case RESET_SUCCESS:
					if(progressDialog != null){
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}
					if(resetDialog != null){
						if(resetDialog.isShowing()){
							resetDialog.dismiss();
						}
					}
					showText(getActivity(),getResources().getString(R.string.reset_success));
					break;
				case START_RESET:
					if(progressDialog != null){
						progressDialog = null;
					}

					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setTitle(getResources().getString(R.string.upgrade_screen));
					progressDialog.setMessage(getResources().getString(R.string.reseting_screen));
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					break;
				// Posted after btn_watch has fetched curr_sign.txt. It shows the local file's
				// content after a fixed prefix; if nothing was downloaded, the empty file created
				// earlier adds nothing.
				case DOWNLOAD_SUCESS:
					Log.d("as", "连屏文件下载成功 ： ");
					Toast.makeText(getActivity(), "下载成功", 0).show();
					String path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"XCloudTemp"+File.separator+"newplan"+File.separator;
					//显示连屏数量
					String reString = "上次连屏数量：";
					try {
						reString = reString +readSDFile(path+"curr_sign.txt");
						
					} catch (IOException e) {
						
						e.printStackTrace();
					}
					progressBar1.setVisibility(View.GONE);
					tv_watch.setText(reString);

					break;
				// Since UPGRADE_PATH equals UPGRADE_PATH2 after initView, a screen with isline
				// false gets the first toast, while one with isline true goes on to the folder
				// check.
				case START_UPLOAD_ZIP:
					Log.d("bo", "当前状态 以及文件本地地址 ："+isline+UPGRADE_PATH);
					File dir = new File(UPGRADE_PATH);
					if(!isline&&UPGRADE_PATH.equals(UPGRADE_PATH2)){
						Toast.makeText(getActivity(), "该屏为有线屏请切换至有线", 1).show();
					}else if(isline&&UPGRADE_PATH.equals(UPGRADE_PATH3)){
						Toast.makeText(getActivity(), "该屏为无线屏请切换无线", 1).show();
					}else if(dir.exists()&&dir.isDirectory()&&dir.listFiles().length!=0){
						Log.d("bo", "匹配正确开始发送");
						// sendResult and the UPLOAD state are set before the thread starts,
						// because run() and the listener read them.
						sendResult = true;
						currentThreadStatus = UPLOAD ;


						if(progressDialog != null){
							progressDialog.dismiss();
							progressDialog = null;
						}

						progressDialog = new ProgressDialog(getActivity());
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setTitle(getResources().getString(R.string.upgrade_screen));
						progressDialog.setMessage(getResources().getString(R.string.start_upload ));
						progressDialog.setIndeterminate(false);
						progressDialog.setCancelable(false);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setMax(100);
						// Clears sendResult first, so progress stops and aborted() treats the stop
						// as requested. The abort runs on a new thread because FTP calls do
						// network I/O, which Android forbids on the main thread.
						progressDialog.setButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								sendResult = false;
								dialog.dismiss();
								new Thread(){
									public void run() {
										try {
											if(ftpClient != null){
												ftpClient.abortCurrentDataTransfer(true);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}.start();

							}
						});
						progressDialog.show();
						Logger.d("bo", "硬件升级  线程启动");
						userControlThread = new UserControlThread();
						userControlThread.start();
					}else{
						Toast.makeText(getActivity(), "请下载升级文件", 1).show();
					}
					break;
				// Parses {"File":{"FilePath":…,"FileVersion":…}}. On a JSON error gpaht keeps its
				// old value, and the download thread still starts.
				case DOWNLOAD_ADDRESS://显示新版本号
					String downaddress = String.valueOf(msg.obj);
					try {
						JSONObject jsonobject = new JSONObject(downaddress);
						JSONObject jsonfile = jsonobject.getJSONObject("File");
						gpaht = jsonfile.getString("FilePath");
						String version = jsonfile.getString("FileVersion");
						tv_newversion.setText(version);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					currentThreadStatus = DOWNLOAD;
					Logger.d("as", "下载硬件包  线程启动");
					userControlThread = new UserControlThread();
					userControlThread.start();
					break;
				case UPLOAD_SUCESS:
					progressBar1.setVisibility(View.GONE);
					Log.d("as", "发送成功");
					Toast.makeText(getActivity(), "发送成功", 0).show();
					break;

				// Reads the file that downScreenXml saved under PLAYLIST_PATH. Blank content shows
				// a failure toast; otherwise ShowTextActivity receives the text in the DATA extra.
				case CHECK_FINISH:
					try{
						StringBuffer sb = new StringBuffer();
						File file = new File(MyApplication.PLAYLIST_PATH+"/"+downTxtName);
						if(file.exists()){
							Log.e("BB", "存在");
						}
						BufferedReader br = new BufferedReader(new FileReader(file));// 构造一个BufferedReader类来读取文件  
						String s = null;  
						while((s = br.readLine())!=null){//使用readLine方法，一次读一行  
							sb.append(s + "\n");
						}  
						br.close();  
						String data = sb.toString();
						Log.e("BB", data);
						if(data.trim().length()==0){
							Toast.makeText(getActivity(), "检测失败", 1).show();
						}else{
							Intent it = new Intent(getActivity(),ShowTextActivity.class); 
							it.putExtra("DATA", data);
							startActivity(it);
						}

					}catch(Exception e){
						e.printStackTrace();
						Log.w("检测主板温度", e.toString());
					}
					break;

				// Reads the test.txt that bt_settingtest fetched from the screen and passes it to
				// ShowTextActivity.
				case TEST_FINISH:
					try{	    
						StringBuffer sb = new StringBuffer();
						File file = new File(MyApplication.GROUP_PATH+"test"+File.separator+"test.txt"+File.separator);
						BufferedReader br = new BufferedReader(new FileReader(file));// 构造一个BufferedReader类来读取文件  
						String s = null;  
						while((s = br.readLine())!=null){//使用readLine方法，一次读一行  
							sb.append(s + "\n");
						}  
						br.close();  
						String data = sb.toString();
						Intent it = new Intent(getActivity(),ShowTextActivity.class); 
						it.putExtra("DATA", data);
						startActivity(it);
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				default:
					break;

				}

			}
		};

	}






	/**
	 * Each time the fragment resumes, both datagram services are stopped and started again, and
	 * the list is redrawn.
	 */
	@Override
	public void onResume() {
		super.onResume();
		GetPlayCmdService.socketes = 30;
		getActivity().stopService(updateSecondDatagramSocketService);
		getActivity().startService(updateSecondDatagramSocketService);
		getActivity().stopService(updateDatagramSocketService);
		getActivity().startService(updateDatagramSocketService);
		recycleViewAdapter.notifyDataSetChanged();
	}

	/**
	 * The pool is shut down here; initView creates a fresh one when the view is built again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(threadPool != null){
			threadPool.shutdown();
		}
	}


	/**
	 * Handles every button. Network and FTP work moves to new threads, and results come back
	 * through mhandler. Most actions use either the first checked screen (getChecked) or the last
	 * checked one (the for-each loops).
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// Package info is fetched through a fresh Volley queue. The reply goes to
		// DOWNLOAD_ADDRESS, which starts the download; errors are only logged.
		case R.id.bt_downnewvesion:	
			String url = null;
			if(flag){
				url = UPGRADE_PACK_PATH;
			}else{
				url = UPGRADE_PACK_PATH2;
			}
			RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

			StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					//					response为从服务器上获取的数据  
					mhandler.obtainMessage(DOWNLOAD_ADDRESS, response).sendToTarget();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("as", error.getMessage(), error);                
				}
			}) {

			};
			requestQueue.add(stringRequest);

			break;
		case R.id.ll_refresh:
			recycleViewAdapter.notifyDataSetChanged();
			break;
		// Exactly one screen must be checked. The selection is also stored in
		// LocalProjectFragment.conCheckedList.
		case R.id.bt_sendmsg:
			Logger.e("发送检测指令");
			LocalProjectFragment.conCheckedList = getChecked();
			if(LocalProjectFragment.conCheckedList.size()==1){
				String ip1 = LocalProjectFragment.conCheckedList.get(0).getIp();
				// style must be set before sendThread starts, since its run() reads this field.
				style = "sendCardSet";
				if(ip1!=null){
					new sendThread(ip1).start();
				}
			}else if(LocalProjectFragment.conCheckedList.size()==0){
				Logger.e("未选择屏");
				Toast.makeText(getActivity(), getResources().getString(R.string.chosescreen), Toast.LENGTH_SHORT).show();
				return;
			}else{
				Toast.makeText(getActivity(), getResources().getString(R.string.onlyone), Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case R.id.bt_downloadprojectA:
			Fragment_DownloadProjectInfo fragment2 = new Fragment_DownloadProjectInfo();
			getActivity().getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, fragment2).commitAllowingStateLoss();
			break;
		// Uploads up to three test config files from GROUP_PATH/test to the screen's /config.
		// Missing files are skipped, and UPLOAD_SUCESS is posted even if none existed.
		case R.id.btn_uploadsub:
			checkedList = getChecked();
			if(checkedList.size()<1){
				Toast.makeText(getActivity(), "请选择屏幕", 0).show();
			}else{

				final String subip =  checkedList.get(0).getIp();
				new Thread(){
					public void run() {
						FTPClient fClient = new FTPClient();
						try{
							fClient.connect(subip);
							Logger.d("as", "connect ");
							fClient.login("ftpuser", "ftpuser");
							String path = File.separator+"config";
							fClient.changeDirectory(path);
							String path1 = MyApplication.GROUP_PATH + File.separator+"test"+File.separator+"url.txt";
							String path2 = MyApplication.GROUP_PATH + File.separator+"test"+File.separator+"read_file4.txt";
							String path3 = MyApplication.GROUP_PATH + File.separator+"test"+File.separator+"download_url.txt";
							Logger.d("as", "path = "+path);
							File file = new File(path1);
							File read_file4 = new File(path2); 
							File download_url = new File(path3); 
							if(file.exists()&&file.isFile()){
								fClient.upload(file);
							}
							if(read_file4.exists()&&read_file4.isFile()){
								fClient.upload(read_file4);
							}

							if(download_url.exists()&&download_url.isFile()){
								fClient.upload(download_url);

							}
							mhandler.obtainMessage(UPLOAD_SUCESS).sendToTarget();

						}catch(Exception e){
							e.printStackTrace();
							mhandler.obtainMessage(ERROR_PART_1, SCREEN_ERROR, 0).sendToTarget();
						}finally{
							disconnectQuietly(fClient);
						}
						super.run();
					}
				}.start();
			}

			break;
		// Makes sure an empty local curr_sign.txt exists, then overwrites it with the screen's
		// copy when /config lists one. DOWNLOAD_SUCESS is posted in both cases.
		case R.id.btn_watch:
			progressBar1.setVisibility(View.VISIBLE);
			Log.d("as", "查看");
			String path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"XCloudTemp"+File.separator+"newplan"+File.separator;
			File dir = new File(path);
			if(!dir.exists()){
				dir.mkdir();
			}
			final File curr_sign = new File(path+"curr_sign.txt");
			if(!curr_sign.exists()){
				try {
					curr_sign.createNewFile();
				} catch (IOException e) {
					Log.d("as", "创建文件错误信息 : "+e.toString());
					e.printStackTrace();
				}
			}
			checkedList = getChecked();
			if(checkedList.size()>0){
				final String ips2 = checkedList.get(0).getIp();
				Log.d("as", "多连屏的ip 是 ； "+ips2);
				new Thread(){
					public void run() {
						FTPClient ftpClientz = new FTPClient();
						try{
							ftpClientz.connect(ips2);
							ftpClientz.login("ftpuser", "ftpuser");
							Log.d("as", "1");
							String path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"XCloudTemp"+File.separator+"newplan"+File.separator;
							Log.d("as", "2");
							File curr_sign = new File(path+"curr_sign.txt");
							ftpClientz.changeDirectory(File.separator+"config");
							Log.d("as", "3");
							FTPFile ftpFiles2[] = ftpClientz.list();
							Log.d("as", "4");
							Log.d("as", "Ftpfiles size : "+ftpFiles2.length);
							for (int i = 0; i < ftpFiles2.length; i++) {
								if(ftpFiles2[i].getName().equals("curr_sign.txt")){
									ftpClientz.download("curr_sign.txt", curr_sign);
								}
							}
							mhandler.obtainMessage(DOWNLOAD_SUCESS).sendToTarget();
						}catch(Exception e){
							// This is a worker thread, so hiding the progress bar is posted to the
							// handler. No toast is shown on failure.
							mhandler.post(new Runnable() {
								@Override
								public void run() {
									progressBar1.setVisibility(View.GONE);
								}
							});
							Log.d("as", "下载错误信息 : "+e.toString());
						}finally{
							disconnectQuietly(ftpClientz);
						}
						super.run();
					}
				}.start();

			}



			break;
		// Writes screencount as text (for example "3") into download_url.txt, then uploads it to
		// the screen's /sub directory.
		case R.id.btn_upload:
			progressBar1.setVisibility(View.VISIBLE);
			final String path1 = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"XCloudTemp"+File.separator+"newplan"+File.separator;
			File dir1 = new File(path1);
			if(!dir1.exists()){
				dir1.mkdir();
			}
			final File download_url = new File(path1+"download_url.txt");
			if(!download_url.exists()){
				try {
					download_url.createNewFile();
					Log.d("as", "屏幕数量 : "+screencount);
				} catch (IOException e) {
					Log.d("as", "创建文件错误信息 : "+e.toString());
					e.printStackTrace();
				}
			}
			try {
				// writeSDFile truncates the file, so it only ever holds the latest count.
				writeSDFile(path1+"download_url.txt", screencount+"");

			} catch (IOException e1) {

				e1.printStackTrace();
			}

			checkedList = getChecked();
			if(checkedList.size()>0){
				final String ips3 = checkedList.get(0).getIp();
				Log.d("as", "多连屏的ip 是 ； "+ips3);
				new Thread(){
					public void run() {
						FTPClient ftpClientp = new FTPClient();
						try{
							String path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"XCloudTemp"+File.separator+"newplan"+File.separator;
							ftpClientp.connect(ips3);
							ftpClientp.login("ftpuser", "ftpuser");
							File download_url = new File(path+"download_url.txt");

							ftpClientp.changeDirectory(File.separator+"sub");
							if(download_url.isFile()&&download_url.exists()){
								ftpClientp.upload(download_url);
							}
							mhandler.obtainMessage(UPLOAD_SUCESS).sendToTarget();
						}catch(Exception e){
							mhandler.post(new Runnable() {
								@Override
								public void run() {
									progressBar1.setVisibility(View.GONE);
								}
							});
							Log.d("as", "上传错误信息 : "+e.toString());
						}finally{
							disconnectQuietly(ftpClientp);
						}
						super.run();
					}
				}.start();

			}



			break;
		// The loop keeps the last checked IP. downTxtName must be set before the call, because the
		// worker started by downScreenXml reads it.
		case R.id.btn_lian_screen_rizhi:
			String ipStrings="";
			for(ConnectionInfo con:conList){
				if(con.isCheck()){
					ipStrings= con.getIp();
				}
			}
			downTxtName= "con_diary.txt";
			if(ipStrings.trim().length()!=0){
				try {
					downScreenXml();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Toast.makeText(getActivity(), "请稍等!", 0).show();
			}else{
				Toast.makeText(getActivity(), "请至少选一个屏", 0).show();
			}

			break;
		// Test sequence on the last checked screen over its play socket: order 0x21; on success,
		// upload test.xml to the FTP login directory and led_net.zip to /version; then order 0x22,
		// a 500 ms pause, fetch /config/test.txt and post TEST_FINISH. Nothing runs if the screen
		// has no connected socket.
		case R.id.bt_settingtest:
			String ipString1="";
			for(ConnectionInfo con:conList){
				if(con.isCheck()){
					ipString1= con.getIp();
				}
			}
			if(ipString1.trim().length()!=0){
				final String ips =ipString1;
				new Thread(){
					public void run() {


						FTPClient ftpClient = null;
						try {
							Socket socket = (Socket) PlaySocketService.getSocketMap().get(ips);
							if(socket!=null&&socket.isConnected()){
								PlayIOThread playIOThread = PlaySocketService.getIOThread(socket);
								boolean result = PlayOptionsService.getSendTestOrder(playIOThread, (byte)0x21);
								Logger.d(TAG, "result="+result);
								if(result){
									String path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"XCloudTemp"+File.separator+"test"+File.separator;
									File dir = new File(path);
									if(!dir.exists()){
										dir.mkdir();
									}
									// Bundled raw resources are copied to external storage once
									// and reused while those copies exist.
									if(!new File(path+"led_net.zip").exists()){
										InputStream is = getResources().openRawResource(R.raw.led_net);
										FileOutputStream fos = null;
										try{
											fos = new FileOutputStream(  
													path+"led_net.zip"); // 为本地新建文件  
											byte[] buffer = new byte[8192];   
											int count = 0;    
											while ((count = is.read(buffer)) > 0)   
											{   
												fos.write(buffer, 0, count);    
											}   
											fos.flush();    
										}finally{
											is.close();
											if(fos != null){
												fos.close();
											}
										}
									}
									if(!new File(path+"test.xml").exists()){
										InputStream is = getResources().openRawResource(R.raw.test);
										FileOutputStream fos = null;
										try{
											fos = new FileOutputStream(  
													path+"test.xml"); // 为本地新建文件  
											byte[] buffer = new byte[8192];   
											int count = 0;    
											while ((count = is.read(buffer)) > 0)   
											{   
												fos.write(buffer, 0, count);    
											}   
											fos.flush();    
										}finally{
											is.close();
											if(fos != null){
												fos.close();
											}
										}
									}
									File file_led = new File(path+"led_net.zip");
									File file_xml = new File(path+"test.xml");
									ftpClient = new FTPClient();

									ftpClient.connect(ips);

									ftpClient.login("ftpuser", "ftpuser");
									if(file_xml.exists()&&file_xml.isFile()){
										ftpClient.upload(file_xml);
									}
									ftpClient.changeDirectory(File.separator+"version");
									if(file_led.exists()&&file_led.isFile()){
										ftpClient.upload(file_led);
									}

								}
								// 0x22 is sent whether 0x21 succeeded or not. When it did not, no
								// FTP client exists yet, so one is opened below.
								boolean result_finish = PlayOptionsService.getSendTestOrder(playIOThread, (byte)0x22);
								Logger.d(TAG, "result_finish="+result_finish);
								Thread.sleep(500);
								File file_test = new File(MyApplication.GROUP_PATH+"test"+File.separator+"test.txt");
								if(ftpClient == null){
									ftpClient = new FTPClient();
									ftpClient.connect(ips);
									ftpClient.login(USERNAME, PASSWORD);
								}
								ftpClient.changeDirectory(File.separator+"config");
								FTPFile ftpFiles[] = ftpClient.list();
								for (int i = 0; i < ftpFiles.length; i++) {
									if(ftpFiles[i].getName().equals("test.txt")){
										ftpClient.download("test.txt", file_test);
									}
								}
								mhandler.obtainMessage(TEST_FINISH).sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							disconnectQuietly(ftpClient);
						}
					};
				}.start();
				Toast.makeText(getActivity(), "请稍等!", 0).show();
			}else{
				Toast.makeText(getActivity(), "请至少选一个屏", 0).show();
			}
			break;
		// Same flow as the log button, but fetches cloudtest.txt and shows it through
		// CHECK_FINISH.
		case R.id.btn_switchstyle:
			String ipString="";
			for(ConnectionInfo con:conList){
				if(con.isCheck()){
					ipString= con.getIp();
				}
			}
			downTxtName= "cloudtest.txt";
			if(ipString.trim().length()!=0){
				try {
					downScreenXml();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}


				Toast.makeText(getActivity(), "请稍等!", 0).show();
			}else{
				Toast.makeText(getActivity(), "请至少选一个屏", 0).show();
			}
			break;

		case R.id.bt_resetscreen://重置屏
			String ipString12="";
			for(ConnectionInfo con:conList){
				if(con.isCheck()){
					ipString12= con.getIp();
				}
			}
			// RESET is set before the thread starts. resetDialog stays up until RESET_SUCCESS or
			// ERROR_PART_1 closes it.
			if(ipString12.trim().length()!=0){
				currentThreadStatus = RESET;
				Log.d(TAG, "重置点击成功！");
				if(resetDialog!=null&&!resetDialog.isShowing()){
					resetDialog.show();
				}
				userControlThread = new UserControlThread();
				userControlThread.start();
			}else{
				Toast.makeText(getActivity(), "至少选择一个屏", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_upgradehard://选择硬件升级
			new Thread(){
				@Override
				public void run() {
					super.run();
					List<ConnectionInfo> _info = getChecked();
					if(_info.size()>0){
						FTPClient ftpClientcheck = new FTPClient();
						try {
							ftpClientcheck.connect(_info.get(0).getIp());
							ftpClientcheck.login("ftpuser", "ftpuser");
							ftpClientcheck.changeDirectory(File.separator+"version_back");
							FTPFile ftpfiles[] = ftpClientcheck.list();
							// An Unzip.sh in /version_back sets isline false; if there is no such
							// file, or any FTP error occurs, isline ends up true. The early return
							// still runs the finally block, so the client is closed. Either way
							// START_UPLOAD_ZIP is posted only after isline is assigned.
							if(ftpfiles.length>0){
								for(int i = 0;i<ftpfiles.length;i++){
									Log.d("as", "文件名称"+ftpfiles[i].getName());	
									if(ftpfiles[i].getName().equals("Unzip.sh")){//该屏是有线屏
										isline=false;
										Log.d("as", "该屏为有线屏");
										mhandler.obtainMessage(START_UPLOAD_ZIP).sendToTarget();
										return;
									}
								}
							}
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (FTPIllegalReplyException e) {
							e.printStackTrace();
						} catch (FTPException e) {
							e.printStackTrace();
						} catch (FTPDataTransferException e) {
							e.printStackTrace();
						} catch (FTPAbortedException e) {
							e.printStackTrace();
						} catch (FTPListParseException e) {
							e.printStackTrace();
						} finally {
							disconnectQuietly(ftpClientcheck);
						}
						isline = true;
						mhandler.obtainMessage(START_UPLOAD_ZIP).sendToTarget();
					}
				}

			}.start();


			break;
		case R.id.bt_back:
			LocalProjectFragment fragmentt = new LocalProjectFragment(getActivity());
			getActivity().getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, fragmentt).commitAllowingStateLoss();
			break;
		default:
			break;
		}


	}

	//读取SD卡当中的文件  
    public String readSDFile(String fileName) throws IOException {  

		// Reads as many bytes as available() reports in a single read() and decodes them as UTF-8.
		// An empty file gives an empty string.
		File file = new File(fileName);  

		FileInputStream fis = new FileInputStream(file);  

		int length = fis.available();  

		byte [] buffer = new byte[length];  
		fis.read(buffer);     

		String res = EncodingUtils.getString(buffer, "UTF-8");  

		fis.close();     
		return res;  

	}  

	//写信息到SD卡  
	public void writeSDFile(String fileName,String write_str) throws IOException{  

		// FileOutputStream truncates an existing file. getBytes() uses the platform default
		// charset, which is UTF-8 on Android.
		File file = new File(fileName);  

		FileOutputStream fos = new FileOutputStream(file);  

		byte [] bytes = write_str.getBytes();  

		try{
			fos.write(bytes);
		}finally{
			fos.close();
		}

	}

	/**
	 * Same result as getChecked: a new list in conList order, empty when nothing is checked.
	 */
	public List<ConnectionInfo> getCheckedIp(){
		List<ConnectionInfo> checkList = new ArrayList<ConnectionInfo>();
		for(ConnectionInfo cif:conList){
			if(cif.isCheck()){
				checkList.add(cif);
			}
		}
		return checkList;
	}

	/**
	 * Called from mhandler cases, so the toast is created on the main thread.
	 */
	public static void showText(Context context, String text){
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}


	/**
	 * Runs the one job chosen by currentThreadStatus: CHECK queues the version request, DOWNLOAD
	 * fetches the zip, UPLOAD sends it by FTP and then sends the finish order, RESET sends the
	 * reset order. Each click creates a new instance, and the userControlThread field points at
	 * the latest one.
	 */
	private class UserControlThread extends Thread{

		PlayIOThread playIOThread;
		/**
		 * volatile, so a clear from the UI thread's cancel button is seen by downloadPack's copy
		 * loop.
		 */
		volatile boolean isRun = true;
		public void setIsRun(boolean isRun){
			this.isRun = isRun;
		}
		public void run() {
			super.run();
			Log.d("as", "进入线程"+currentThreadStatus);
			try {
				switch (currentThreadStatus) {
				case CHECK :
					asyncHttpClient.get(CHECK_PATH, asyncHttpResponseHandler);
					break;
				case DOWNLOAD:
					Logger.d(TAG, "下载硬件包  线程启动  DOWNLOAD");

					File fileDirectorytwo;

					fileDirectorytwo = new File(UPGRADE_PATH );
					if(!fileDirectorytwo.exists()){
						fileDirectorytwo.mkdirs();
					}	
					// The value handed to downloadPack is a copy taken here; cancelling works
					// through userControlThread.isRun, which the loop re-reads on every chunk.
					isRun = true;
					boolean result2= downloadPack("led_net.zip", gpaht, PROGRESSING, PACK_3, isRun);
					if(!result2){
						// Any false result, including a cancel, posts ERROR_PART_1 with
						// ERROR_PART_3, which closes dialogs without text.
						mhandler.obtainMessage(ERROR_PART_1, ERROR_PART_3, 0).sendToTarget();
					}
					break;
				case UPLOAD:
					// Uploads to the first checked screen. ftpClient and ip are fields so the
					// cancel button and the listener callbacks can reach them.
					checkedList = getChecked();
					Logger.d(TAG, "下载硬件包  线程启动  UPLOAD");
					Logger.d(TAG, "CHECK LIST SIZE : "+checkedList.size());
					if(checkedList.size()>0){
						sendResult = true;
						ip = checkedList.get(0).getIp();
						ftpClient = new FTPClient();
						ftpClient.connect(ip);
						ftpClient.login(USERNAME, PASSWORD);
						ftpClient.changeDirectory(TARGET_DIRECTORY);
						Logger.d(TAG, "TARGET_DIRECTORY = " + TARGET_DIRECTORY);
						File file = new File(UPGRADE_PATH);
						Logger.d(TAG, "UPGRADE_PATH = " + UPGRADE_PATH);
						if(file.exists() && file.isDirectory()){
							File[] listFile  = file.listFiles();
							Logger.d(TAG, "listFile.length = " + listFile.length);
							// Only the first regular file's length is added before the loop stops.
							// totalSize must be 0 on entry, so a leftover value would skew the
							// percentage.
							for(int j = 0; j < listFile.length; j++){
								if(listFile[j].exists() && listFile[j].isFile()){
									totalSize += listFile[j].length();
									break;
								}
							}
							if(totalSize > 0){
								Logger.d(TAG, "totalSize = " + totalSize );
								if(listFile[0].exists() && listFile[0].isFile()){
									ftpClient.upload(listFile[0],new FTPDataTransferListener() {

										@Override
										public void transferred(int length) {
											Logger.d(TAG, "sendResult2 = " + sendResult );
											if(sendResult){
												currentSize += length;
												Logger.d(TAG, "totalSize = " + totalSize);
												Logger.d(TAG, "currentSize = " + currentSize);
												// Example: a 2,000,000-byte zip after 500,000 bytes
												// sent gives 500000*100/2000000 = 25.
												int progress = (int) (currentSize*100L/totalSize);
												Logger.d(TAG, "currentProgress = " + progress);
												mhandler.obtainMessage(PROGRESSING, progress, 0).sendToTarget();
											}
										}

										@Override
										public void started() {
										}

										// Resets the shared counters, closes the connection and
										// posts UPLOADIND_ERROR, which only closes the dialog.
										@Override
										public void failed() {
											Logger.d("bo", "failed");
											sendResult = false;
											currentSize = 0;
											totalSize = 0;
											currentProgress = 0;
											try {
												ftpClient.disconnect(true);
											} catch (Exception e) {
												e.printStackTrace();
											}
											mhandler.obtainMessage(ERROR_PART_1, UPLOADIND_ERROR, 0).sendToTarget();
										}

										@Override
										public void completed() {
											Logger.d("bo", "completed, size = " + currentSize);
											// counted on this transfer thread: the UI handler may not have had the last progress yet
											if(currentSize == totalSize){
												currentSize = 0;
												totalSize = 0;
												currentProgress = 0;
												try {
													ftpClient.disconnect(true);
													currentSize = 0;
													currentProgress = 0;
													totalSize = 0;
													Logger.d("bo", "socket start");
													Socket socket = null;
													playIOThread = null;
													byte order = 0;
													// isline true uses the second upgrade service's
													// socket and order 0x1d; false uses the first
													// service and 0x1e. A screen missing from the map
													// leaves playIOThread null and reports SCREEN_ERROR.
													if(isline){
														Logger.d("bo", "无线");
														socket = (Socket) UploadSecondScreenUpgradeService.getSocketMap().get(ip);
														if(socket!=null&&socket.isConnected()){
															playIOThread = UploadSecondScreenUpgradeService.getIOThread(socket);
															order=(byte)0x1d;
														}
													}else{
														Logger.d("bo", "有线");
														socket = (Socket) UploadScreenUpgradeService.getSocketMap().get(ip);
														if(socket!=null&&socket.isConnected()){
															playIOThread = UploadScreenUpgradeService.getIOThread(socket);
															order=(byte)0x1e;
														}
													}
													if(null != playIOThread){
														boolean res = PlayOptionsService.getUpdateOrder(playIOThread,order);
														// Waits three seconds after the order, then closes
														// the socket whether the order succeeded or not.
														Thread.sleep(3*1000);
														socket.close();
														if(!res){
															Logger.d("bo", "发送升级包完成命令失败");
															mhandler.obtainMessage(ERROR_PART_1, SEND_UPGRADE_PACKAGE_FINISHED_ORDER_FAIL, 0).sendToTarget();
														}else{
															Logger.d("bo", "发送升级包完成命令成功");
															// UPLOADTHR equals FINISH_DOWNLOAD, so the handler
															// closes the dialog and shows the success toast.
															mhandler.obtainMessage(UPLOADTHR).sendToTarget();
														}
													}else{
														Logger.d("bo", "null != playIOThread");
														mhandler.obtainMessage(ERROR_PART_1, SCREEN_ERROR, 0).sendToTarget();
													}
													sendResult = false;
													currentSize = 0;
													currentProgress = 0;
													totalSize = 0;
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}

										// Only an abort the user asked for (sendResult false)
										// resets the counters and posts ERROR_PART_1 with arg1 0.
										@Override
										public void aborted() {
											Logger.d(TAG, "aborted");
											if(!sendResult){
												currentSize = 0;
												totalSize = 0;
												currentProgress = 0;
												try {
													ftpClient.abortCurrentDataTransfer(true);
												} catch (Exception e) {
													e.printStackTrace();
												}
												mhandler.obtainMessage(ERROR_PART_1).sendToTarget();
											}

										}
									});
								}
							}
						}
					}else{
						Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
					}


					break;
				// Uses the last checked screen's socket from UploadScreenUpgradeService. A refused
				// reset closes the socket and reports RESET_FAIL; a missing socket reports
				// SCREEN_ERROR.
				case RESET:
					Log.e("BKJKJ","Jinlai及那里了进来了");
					String ip2 = "";
					for(ConnectionInfo con:conList){
						if(con.isCheck()){
							ip2= con.getIp();
						}
					}
					Log.w("BB", ip2);
					Socket socket2 = (Socket) UploadScreenUpgradeService.getSocketMap().get(ip2);
					if(socket2!=null&&socket2.isConnected()){
						Logger.d(TAG, "socket!=null");
						playIOThread = UploadScreenUpgradeService.getIOThread(socket2);
						boolean resetResult = PlayOptionsService.getScreenPublishReset(playIOThread);
						Logger.d(TAG, "重置云屏的resetResult="+resetResult);
						if(resetResult){
							mhandler.obtainMessage(RESET_SUCCESS).sendToTarget();
						}else{
							socket2.close();
							Logger.d(TAG, "socket is closed");
							mhandler.obtainMessage(ERROR_PART_1, RESET_FAIL, 0).sendToTarget();
						}
					}else{
						Logger.d(TAG, "socket is closed");
						mhandler.obtainMessage(ERROR_PART_1, SCREEN_ERROR, 0).sendToTarget();
					}
					break;
				default:
					break;
				}
			}  catch (Exception e) {
				currentSize = 0;
				currentProgress = 0;
				totalSize = 0;
				sendResult = false;
				if(ftpClient != null){
					if(ftpClient.isConnected()){
						try {
							ftpClient.disconnect(true);
							mhandler.obtainMessage(ERROR_PART_1, UPLOADIND_ERROR, 0).sendToTarget();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
				e.printStackTrace();
			}
		}
	};
	/**
	 * Job name read by MyThread.run and again by the ERROR_PART_3 handler case. In this class only
	 * onItemClick assigns it, always "version".
	 */
	private String thread_type;
	private ProgressDialog resetDialog;
	/**
	 * Runnable run on threadPool. It fetches one text file from the screen's /config into
	 * GROUP_PATH, then posts ERROR_PART_3 so the handler displays it; the post happens even when
	 * the fetch failed.
	 */
	public class MyThread implements Runnable{


		@Override
		public void run() {
			if(thread_type.equals("downtemperature")){
				downtemperature();
			}else if(thread_type.equals("downhostory")){
				downhostory();
			}else if(thread_type.equals("version")){
				downVersion();
			}
			mhandler.obtainMessage(ERROR_PART_3).sendToTarget(); 
		}
		private void downtemperature(){
			FTPClient ftpClient = null;
			try{
				File file = new File(MyApplication.GROUP_PATH+"tempreature.txt");
				ftpClient = new FTPClient();
				// Uses the screen from the latest getChecked() snapshot stored in checkedList, not
				// the current selection. The remote cloudtest.txt is saved locally as
				// tempreature.txt.
				ftpClient.connect(checkedList.get(0).getIp());
				ftpClient.login(USERNAME, PASSWORD);
				ftpClient.changeDirectory(File.separator+"config");
				FTPFile ftpFiles[] = ftpClient.list();
				for (int i = 0; i < ftpFiles.length; i++) {
					Logger.d(TAG, "ftpFiles[i].getName() ="+ftpFiles[i].getName());
					if(ftpFiles[i].getName().equals("cloudtest.txt")){
						Logger.d(TAG, "ftpFiles[i].getName()111111 ="+ftpFiles[i].getName());
						ftpClient.download("cloudtest.txt", file);
					}
				}
			}catch(Exception e){
				Logger.d(TAG, "Exception ="+e.toString());
				e.printStackTrace();
			}finally{
				disconnectQuietly(ftpClient);
			}

		}
		private void downhostory(){
			FTPClient ftpClient = null;
			try{
				Logger.d(TAG, "进入downhostory");
				File file = new File(MyApplication.GROUP_PATH+"starthistory.txt");
				ftpClient = new FTPClient();
				ftpClient.connect(checkedList.get(0).getIp());
				ftpClient.login(USERNAME, PASSWORD);
				ftpClient.changeDirectory(File.separator+"config");
				FTPFile ftpFiles[] = ftpClient.list();
				for (int i = 0; i < ftpFiles.length; i++) {
					// The remote time.txt is saved locally as starthistory.txt.
					if(ftpFiles[i].getName().equals("time.txt")){
						ftpClient.download("time.txt", file);
					}
				}
			}catch(Exception e){
				Logger.d(TAG, "Exception="+e.toString());
				e.printStackTrace();
			}finally{
				disconnectQuietly(ftpClient);
			}

		}
		/**
		 * Targets the last checked screen in conList; if none is checked, nothing is fetched.
		 */
		private void downVersion(){
			String ip = null;
			for(ConnectionInfo con:conList){
				if(con.isCheck()){
					ip = con.getIp();
				}
			}
			Logger.d(TAG, "ip="+ip);
			FTPClient ftpClient = null;
			try{
				Logger.d(TAG, "进入downVersion");
				if(ip!=null){
					File file = new File(MyApplication.GROUP_PATH+"version.txt");
					if(!file.exists()){
						file.createNewFile();
					}
					ftpClient = new FTPClient();
					ftpClient.connect(ip);
					ftpClient.login(USERNAME, PASSWORD);
					ftpClient.changeDirectory(File.separator+"config");
					FTPFile ftpFiles[] = ftpClient.list();
					// de stays true when /config lists no version.txt. The empty local file is
					// then deleted, so the handler clears the version label.
					boolean de = true;
					for (int i = 0; i < ftpFiles.length; i++) {
						if(ftpFiles[i].getName().equals("version.txt")){
							ftpClient.download("version.txt", file);
							de = false;
						}
					}
					if(de){
						file.delete();
					}
				}
			}catch(Exception e){
				Logger.d(TAG, "Exception="+e.toString());
				e.printStackTrace();
			}finally{
				disconnectQuietly(ftpClient);
			}

		}

	};

	public boolean isNumeric(String str){ 
		// The pattern must match the whole string: "42" matches, while "4a" and "-1" do not. An
		// empty string also matches, because * allows zero digits.
		Pattern pattern = Pattern.compile("[0-9]*"); 
		Matcher isNum = pattern.matcher(str);
		if( !isNum.matches() ){
			return false; 
		} 
		return true; 
	}



	/**
	 * 从conList中获取选中的屏，并用集合存放
	 * 
	 * @return
	 */
	private List<ConnectionInfo> getChecked(){
		// Returns a new list in conList order, or an empty one when nothing is checked.
		List<ConnectionInfo> checkedList = new ArrayList<ConnectionInfo>();
		for(int k=0;k<(conList.size());k++){
			if(conList.get(k).isCheck()){
				checkedList.add(conList.get(k));
			}
		}
		return checkedList;
	}

	private void disconnectQuietly(FTPClient client){
		// disconnect(true) sends QUIT before closing. Errors are only printed, so finally blocks
		// can pass null or already closed clients.
		if(client != null && client.isConnected()){
			try {
				client.disconnect(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(RecyclerView parent, View clickedView, int position) {
		// Single selection: every check is cleared and the tapped screen is marked. That screen's
		// version.txt is then fetched on the pool to fill tv_hardversion.
		for (ConnectionInfo info : conList) {
			info.setCheck(false);
		}
		conList.get(position).setCheck(true);
		Logger.d(TAG, "conList.get(position)="+conList.get(position).getIp());
		recycleViewAdapter.notifyDataSetChanged();
		thread_type = "version";
		vThread = new MyThread();
		threadPool.execute(vThread);
	}



	@Override
	public void onItemLongClick(RecyclerView parent, View clickedView,
			int position) {

	}
	/**
	 * Name of the /config file downScreenXml looks for. The log and temperature buttons set it
	 * just before calling.
	 */
	private String downTxtName = "";
	/**
	 * Starts a worker that connects to the last checked screen, lists /config, downloads the file
	 * named downTxtName into PLAYLIST_PATH and posts CHECK_FINISH. When the file is absent or any
	 * step fails, nothing is posted.
	 */
	public void downScreenXml() throws ParserConfigurationException, SAXException, IOException{
		new Thread(){
			public void run() {
				String ipString="";
				for(ConnectionInfo con:conList){
					if(con.isCheck()){
						ipString= con.getIp();
					}
				}
				FTPClient client = new FTPClient();
				try { 
					client.connect(ipString); 
					client.login(USERNAME, PASSWORD); 
					client.changeDirectory(File.separator+"config");
					FTPFile[] fs = client.list();
					Log.e("fs.lengthr",fs.length+"个lengh");
					String xmlPath =Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"XCloudTemp"+File.separator;
					if(fs!=null){
						for (int i=0;i<fs.length;i++) {  
							String xmlname = fs[i].getName();
							Logger.e("文件数量"+i+"文件名"+xmlname);
							if(xmlname.equals(downTxtName)){
								Logger.e(xmlname);
								File downloadxmlFile = new File(MyApplication.PLAYLIST_PATH+xmlname);
								// Parent folders are created first so createNewFile and the
								// download can write into PLAYLIST_PATH.
								downloadxmlFile.getParentFile().mkdirs();
								downloadxmlFile.createNewFile();
								client.download(xmlname, downloadxmlFile);
								mhandler.obtainMessage(CHECK_FINISH).sendToTarget();
								return;
							}
						}  
					}  
				} catch (Exception e) {
					Log.e("fs.length.err",e.toString());
				} finally {
					disconnectQuietly(client);
				}
			};
		}.start();

	}

	/**
	 * Sends the linked-screen-count order over the play socket for one IP when style is
	 * "sendCardSet". It does nothing if the socket is missing or not connected, and errors are
	 * only logged.
	 */
	private class sendThread extends Thread{
		private String ip;
		public sendThread(String ip){
			this.ip = ip;

		}
		@Override
		public void run() {
			Socket socket = PlaySocketService.getSocket(ip);
			if(socket!=null&&socket.isConnected()){
				PlayIOThread playIOThread = PlaySocketService.getIOThread(socket);
				try {
					if(style.equals("sendCardSet")){//设置连屏数量
						PlayOptionsService.getscrensetOrder(playIOThread);
					}
				} catch (Exception e) {
					Logger.d(TAG, "e="+e.toString());
				}
			}
			super.run();
		}
	}

}
