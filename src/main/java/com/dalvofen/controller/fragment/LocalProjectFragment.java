/*
 * Runs the console screen that shows discovered controller screens in a horizontal strip next to a
 * grouped list of local projects, and sends the checked screens commands: brightness, close,
 * restart, reset, rename, layout test and background image. Screens come from
 * MyApplication.connectionInfoVector, which the poll thread started in onResume watches. Projects
 * are XML files under MyApplication.projectPath, stored in SharedPreferences as group strings and
 * shown through the flat static projectList, where an open group head is followed by its children.
 * Socket, FTP and file work runs on worker threads that report through the static MyHandler by
 * message code, and the handler applies the results to views and lists on the main thread.
 * onActivityCreated creates that handler and loads the groups from the views bound in
 * onCreateView; onResume clears the strip, starts a new poll and rescans the disk; onPause folds
 * the expanded rows back into their groups before saving.
 */
package com.dalvofen.controller.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalvofen.controller.ProjectMediaActivity;
import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.ADScreenOptionsGridViewAdapter;
import com.dalvofen.controller.adapter.ChoseGroupAdapter;
import com.dalvofen.controller.adapter.ChoseProjectAdapter;
import com.dalvofen.controller.adapter.ExhibitionRecyclerViewImageAdapter;
import com.dalvofen.controller.adapter.LocalProjectListAdapter;
import com.dalvofen.controller.adapter.SearchListAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.GroupList;
import com.dalvofen.controller.bean.ImageProject;
import com.dalvofen.controller.bean.Item;
import com.dalvofen.controller.bean.ListElement;
import com.dalvofen.controller.bean.PlayListElement;
import com.dalvofen.controller.bean.PlaylistBean;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.bean.XImage;
import com.dalvofen.controller.recyclerview.DragDropTouchListener;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.service.RouterService;
import com.dalvofen.controller.socketserver.MulticastReceiverService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.thread.PlayIOThread;
import com.dalvofen.controller.util.FileUtil;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.MD5;
import com.dalvofen.controller.weight.DragListView;
import com.dalvofen.controller.xml.DomXML;
import com.dalvofen.controller.xml.PullBuildXMLService;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The fragment is itself the listener for its buttons, the grid menu, the screen strip, long
 * clicks on the project list, the seek bars and the layout radio group, so each callback
 * dispatches by view id or item label. The lint suppression goes with the one-argument constructor
 * that takes a Context.
 */
@SuppressLint("ValidFragment")
public class LocalProjectFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		ItemTouchListenerAdapter.RecyclerViewOnItemClickListener,
		ActionMode.Callback, AdapterView.OnItemLongClickListener, SeekBar.OnSeekBarChangeListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Name of the SharedPreferences file. Key "groups" holds the group names joined by '@', and
	 * each group name is a key holding its projects as name@xmlPath pairs joined by '#'.
	 */
	private static final String DATABASE_NAME = "ledmidea";
	private static final String TAG = "LocalProjectFragment";
	private Project choseGroup;
	private ChoseGroupAdapter choseGroupAdapter;
	private String thread_type;
	/**
	 * 0 when the grid menu is hidden, 1 while it shows the right-hand screen options, 2 while it
	 * shows the left-hand screen commands; the two menu buttons open, switch or close the menu
	 * from this value.
	 */
	private int whichArrayShow = 0;
	private List<Project> classicProjectList;
	/**
	 * Child list of the default group project_first. REFRESH_LIST and REFRESH_ADD append scanned
	 * projects here, and isListed searches only this list.
	 */
	private List<Project> groupProjectList;
	/**
	 * Results of the last name search, holding copies that carry only a name and an XML path.
	 */
	private List<Project> searchProjectList;
	/**
	 * Group heads only, without children; the group chooser shown after picking a video uses it,
	 * and so does the duplicate-name check when a group is added.
	 */
	private List<Project> groupsList;

	/**
	 * Projects marked for upload. CHECKED and GROUP_CHECKED add only projects whose name is not
	 * already here, and the two cancel messages remove by object.
	 */
	private List<Project> uploadList;
	private final String GROUP_KEY = "groups";
	private int selectPosition = 0;
	private int textColor = Color.BLACK;
	private int chosen_list = -1;
	/**
	 * Message codes that MyHandler handles by adding projects to uploadList or removing them from
	 * it. CHECKED and CANCLE_CHECKED carry one project; the GROUP_ pair carry a group, and the
	 * handler applies the change to each of its children.
	 */
	public static final int CANCLE_CHECKED = 0x1F;
	public static final int CHECKED = 0x20;
	public static final int GROUP_CANCLE_CHECKED = 0x1D;
	public static final int GROUP_CHECKED = 0x1E;
	public final int PROJECT_LIST = 1;
	public final int SEARCH_PROJECT_LIST = 2;

	private int chosic_mode = 0;
	public final int SEARCH_IP_MODE = 1;
	public final int UOLOAD_MODE = 2;

	/**
	 * PROCESSING reports upload progress, and RESULT carries FALIURE or UPLOAD_TIMEOUT in arg1.
	 * They share the values 1 and 2 with SUCCESS and FALIURE, but only PROCESSING and RESULT are
	 * case labels in MyHandler.
	 */
	public final int PROCESSING = 0x01;
	public final int RESULT = 0x02;

	// 功能结果
	public final int SUCCESS = 0x01;
	public final int FALIURE = 0x02;
	public final int REFRESH_LIST = 0x03;
	public static final int UPLOAD = 0x04;
	public final int WIFI_STATE = 0x05;
	/**
	 * As the arg1 of a RESULT message, this clears sendResult.
	 */
	public final int UPLOAD_TIMEOUT = 0x06;
	public static final int CONTINEPLAY = 0x07;// 继续播放
	public final int SAVEPLAYLIST = 0x08;// 保存当前列表
	public static final int CONTINEPLAY_CANCLE = 0x0E;
	/**
	 * Results that publishGroup() posts after it uploads playlist.xml and sends the group-publish
	 * order.
	 */
	public final int SAVEPLAYLIST_FINISHED_ORDER_FAIL = 0x0B;
	public final int SAVEPLAYLIST_FINISHED_ORDER_SUCCESS = 0x0C;
	public final int SAVEPLAYLIST_SCREEN_ERROR = 0x0D;
	/**
	 * Posted by sendResetOrder once per checked screen, so resetting three screens shows three
	 * toasts.
	 */
	public static final int SEND_RESET_ORDER_FAIL = 0x0F;
	public static final int SEND_RESET_ORDER_SUCCESS = 0x10;
	/**
	 * Posted by SendOrderThread once per checked screen, with that screen's ConnectionInfo as obj;
	 * OrderType picks the wording of the toast.
	 */
	public static final int SENDORDER_SUCCESS = 0x1A;
	public static final int SENDORDER_FAILURE = 0x1B;
	/**
	 * Makes the handler fold the expanded rows back into their groups and write everything to
	 * SharedPreferences, as onPause does.
	 */
	public static final int SAVE_LOCAL_PROJECTS = 0x1C;

	/** 刷新添加的工程 */
	public static final int REFRESH_ADD = 0x22;
	/** 刷新删除的工程 */
	public static final int REFRESH_DELETE = 0x23;

	/**
	 * Posted by DelectThread with the deleted project; the handler removes every row and child
	 * that has the same name.
	 */
	public static final int DELETE_SUCCESS = 0x11;// 删除工程成功
	public static final int DOWNLOAD_FINISH = 0x16;// 下载完成
	/**
	 * Posted by DelectXcouldThread after it deletes the project's files from the controller; the
	 * handler clears the there flag of the matching row.
	 */
	public static final int DELETE_XCOULD_SUCCESS = 0x15;
	/**
	 * Posted by DelectGroupProjectThread with the group whose project folders it deleted; the
	 * handler removes that group from groupsList only.
	 */
	public static final int SEND_RESET_ORDER_START = 0x14;
	/**
	 * Posted by copyImageToProject once the picked picture is copied; the handler asks for
	 * confirmation before uploading it.
	 */
	public static final int COPY_IMAGE_FINISH = 0x19;

	/**
	 * Dismisses and resets the upload progress dialog if it is showing.
	 */
	public static final int FINISH = 0x21;

	public static final int CHOSEPROJECT = 0x17;

	/**
	 * Posted by upFile with the controller IP once vlc.txt is uploaded; the handler then sends
	 * order 25 on that screen's socket.
	 */
	public static final int RENAME_SEND_FINISH = 0x18;
	/**
	 * 1 while the grid menu is open and 0 when it is closed. Together with whichArrayShow it
	 * decides whether a menu button opens, switches or closes the menu.
	 */
	private int isopen = 0;
	private String strlanguage;
	private Button bt_canclecon;
	private Button bt_no;
	// 恢复默认
	private Button bt_fuwei;
	private Button bt_yes;
	private Button bt_yescon;
	/**
	 * Icon resource ids for the grid menu, parallel index by index to nameList. Both lists are
	 * cleared and refilled in place because the grid adapter holds these same list objects.
	 */
	private List<Integer> strList;

	/**
	 * Choices of the layout test panel; onCheckedChanged turns the checked one into the bytes held
	 * in sendData.
	 */
	private RadioButton rb_shu160_640;
	private RadioButton rb_shu192_640;
	private RadioButton rb_heng768_160;

	private RadioGroup rg_check;

	/** 测试灰度 */
	private LinearLayout ll_testrgb;

	/** 屏幕亮度 RGB */
	private LinearLayout ll_brightness;

	/** 亮度 */
	private TextView tv_brightness;
	private SeekBar sb_brightness;
	/** 灰度 R */
	private TextView tv_r;
	private SeekBar sb_r;
	/** 灰度 G */
	private TextView tv_g;
	private SeekBar sb_g;
	/** 灰度 B */
	private TextView tv_b;
	private SeekBar sb_b;
	/** x */
	private EditText et_x;
	/** y */
	private EditText et_y;
	/** 上一次亮度 */
	private TextView last_tv_brightness;
	/** 上一次灰度 R */
	private TextView last_tv_r;
	/** 上一次灰度 G */
	private TextView last_tv_g;
	/** 发送的指令数据类型 */
	private String OrderType = null;
	private int[] returnResult;
	// 多类型发送
	private byte[] sendData;

	/**
	 * Stores a screen's new name through FileUtil.CFCacheInFile under the name vlc.txt, then
	 * upFile uploads MyApplication.GROUP_PATH + "vlc.txt" to the controller at cif's IP. It runs
	 * off the main thread because upFile does network work.
	 */
	class RenameThread extends Thread {
		private ConnectionInfo cif;

		public RenameThread(ConnectionInfo cif) {
			this.cif = cif;
		}

		@Override
		public void run() {
			FileUtil.CFCacheInFile("vlc.txt", cif.getControllerName());
			Logger.d(TAG, "改名本地保存完毕");
			upFile(cif.getIp());
		}
	}

	/**
	 * Sends one raw order to each screen in conCheckedList in turn and posts SENDORDER_SUCCESS or
	 * SENDORDER_FAILURE for each. It reads conCheckedList as it is when the thread runs, not as it
	 * was when the thread was built.
	 */
	private class SendOrderThread extends Thread {

		byte[] sendData;

		public SendOrderThread(byte[] sendData) {
			this.sendData = sendData;
		}

		@Override
		public void run() {
			for (int i = 0; i < conCheckedList.size(); i++) {
				try {
					Socket socket = PlaySocketService.getSocket(conCheckedList
							.get(i).getIp());
					boolean result = false;
					// Without a connected socket the result stays false, so that screen is
					// reported as a failure rather than skipped.
					if (socket != null && socket.isConnected()) {
						Logger.d(TAG, "socket != null && socket.isConnected()");
						PlayIOThread playIOThread = PlaySocketService
								.getIOThread(socket);
						result = PlayOptionsService.sendTestRGBOrder(
								playIOThread, sendData);
					}

					if (result) {
						handler.obtainMessage(SENDORDER_SUCCESS,
								conCheckedList.get(i)).sendToTarget();
					} else {
						handler.obtainMessage(SENDORDER_FAILURE,
								conCheckedList.get(i)).sendToTarget();
					}

				} catch (Exception e) {
					// An exception for one screen only prints its trace; that screen gets no
					// message and the loop moves on to the next.
					e.printStackTrace();
				}
			}
			super.run();
		}

	}

	/**
	 * Holder for a strip item with a caption, an image and the screen name.
	 */
	public static class DemoViewHolder extends RecyclerView.ViewHolder {
		public TextView text;
		public ImageView image;
		public TextView tv_screenname;

		public DemoViewHolder(View itemView) {
			super(itemView);
			text = (TextView) itemView.findViewById(R.id.textView_exhibition);
			image = (ImageView) itemView.findViewById(R.id.imageView_exhibition);
			// 在屏幕列表中添加name
			tv_screenname = (TextView) itemView.findViewById(R.id.tv_screenname);
		}
	}

	/**
	 * FTP login used by every connection in this class: the rename upload, both publishGroup
	 * methods, the background upload, the remote delete and UploadThread.
	 */
	public static final String USERNAME = "ftpuser";
	public static final String PASSWORD = "<FTP_PASSWORD>";

	/**
	 * Remote folder on the controller that UploadThread uploads project files into and that
	 * DelectXcouldThread deletes from.
	 */
	public static final String TARGET_DIRECTORY = File.separator + "rec_bmp";
	private String ansyType;
	private LinearLayout ll_refresh;
	private LinearLayout ll_menu;
	private FrameLayout fl_more;
	/**
	 * Folder on external storage that holds the single background image copied by
	 * copyImageToProject. It is static so the handler can build the preview URI from it.
	 */
	private static String imagePath;
	/**
	 * Static so the static delete threads can post to it. onActivityCreated replaces it, so
	 * messages reach the newest instance of this fragment.
	 */
	public static MyHandler handler;
	public static DragListView listView_classic_project;
	private EditText et_rename;
	private EditText et_addgroup;
	/**
	 * Poll loop built in initVeiw. onResume and the refresh button each start it on a new thread
	 * and store that thread in pollThread.
	 */
	private Runnable runnable;
	/** The thread running runnable; one that a newer start replaces ends its loop. */
	private volatile Thread pollThread;
	private LinearLayout rl_search;
	private LinearLayout ll_sv;
	private LinearLayout ll_projectrefresh;
	/**
	 * Playlist model that saveGroup fills before it writes playlist.xml.
	 */
	private GroupList groupList;
	/**
	 * getXMLPath sets this to null at the start of each scan, then fills it with the XML paths it
	 * finds.
	 */
	private List<String> pathList;
	private Gson gson;
	public static ScrollView scrollView;
	/**
	 * Rows of the local list: group heads, each followed by its children while it is open (open ==
	 * 1). Each head also keeps its children in getDatas(), and saveProjectList copies the rows
	 * back there. It is static so loadProjectList and other screens can read it.
	 */
	public static List<Project> projectList;
	/**
	 * Default group. Its getDatas() is the same list object as groupProjectList, so scans that
	 * append to that list fill this group.
	 */
	public static Project project_first;
	private ImageView iv_add;
	private PopupWindow popupWindow;
	private TextView tv_projectClassic;
	private TextView tv_projectList;
	public static ListView listView_search_project;
	public static LocalProjectListAdapter localProjectListAdapter;

	/** 返回 */
	private Button bt_back;

	private Context context;

	/**
	 * Three worker threads, used for the first-run scan, the reset order and the playlist send.
	 */
	private ExecutorService threadPool;
	private GridView gv_menu;

	private List<String> nameList;
	private List<String> itemList;
	private ADScreenOptionsGridViewAdapter adsCreenOptionsGridViewAdapter;
	private Button bt_fanhui;

	private Intent multicastReceiverService;

	/**
	 * Checked screens, taken through getCheckedIp before each command. The worker threads and the
	 * brightness task read it, and mode 2 of that task takes a fresh copy.
	 */
	public static List<ConnectionInfo> conCheckedList;
	/** 正在发送 */
	private boolean sendResult = false;
	private EditText editText;
	/**
	 * Mode for the next ScreenBrightnessAsyncTask: 1 reads, 2 writes. It must be set before the
	 * task is constructed.
	 */
	private int num = 0;

	// 设置
	private ImageView bt_screenoption;
	private ImageView ib_more;
	/**
	 * While this is true, a brightness read skips the socket call; every onPostExecute clears it.
	 */
	public static boolean isflag = false;
	private InitListThread initListThread;
	private ScreenBrightnessAsyncTask screenBrightnessAsyncTask;
	private ScreenBrightnessAsyncTask brightness;
	private TextView tv_title;
	/**
	 * One FTP client shared by upFile, publishGroup(), the background upload and
	 * DelectXcouldThread. Each of them replaces it with a new client before connecting.
	 */
	public static FTPClient ftpClient;
	private EditText editText_project_name;
	public static DragListView listView_local_project;

	private SearchListAdapter searchListAdapter;
	private ImageView iv_project_search;
	/**
	 * The upload dialog's cancel button clears this; UploadThread then disconnects on its next
	 * progress callback instead of counting bytes.
	 */
	private boolean isRun = true;

	/**
	 * The same Vector object as MyApplication.connectionInfoVector, so clearing either one clears
	 * the strip's data.
	 */
	private Vector<ConnectionInfo> conInfo;
	private RecyclerView recyclerView;
	private ExhibitionRecyclerViewImageAdapter recycleViewImageAdapter;
	private DragDropTouchListener dragDropTouchListener;
	/**
	 * Set in onPrepareActionMode and cleared in onDestroyActionMode. While it is set, strip taps
	 * also toggle the adapter's selection, and a drag swap ends the mode.
	 */
	private ActionMode actionMode;

	private ChoseProjectAdapter choseProjectAdapter;
	private TextView last_tv_b;
	private MyAsyncTask myAsyncTask;
	/** 工程文件总大小 */
	private int totalSize = 0;
	/** 上传到控制器中的文件大小 */
	private int currentSize = 0;
	/**
	 * Upload progress dialog counted in whole megabytes; PROCESSING updates it, and PROCESSING or
	 * FINISH closes it.
	 */
	private ProgressDialog uploadProgressDialg;

	private SendOrderThread sendOrderThread;
	private int whichMenu = 0;
	private boolean fragmentfinish = false;
	// How many screens the strip was last told of: tab 1's poll may mark new screens shown first.
	private int shownScreens = 0;
	private List<String> containlist;
	/**
	 * Set when the brightness confirm button starts a send, and cleared on rejected input or when
	 * the send task finishes, so a second tap in the meantime does nothing.
	 */
	private boolean isFinish = false;
	/**
	 * Controller address used by publishGroup(), DelectXcouldThread and the background upload; the
	 * background upload sets it to each checked screen in turn.
	 */
	private static String ip;

	/**
	 * Used when the system recreates the fragment; onCreate then fills in context.
	 */
	public LocalProjectFragment() {
		fragmentfinish = false;
	}

	/**
	 * Keeps the Context that getFromLocal and saveToLoacl use for SharedPreferences.
	 * loadProjectList builds a fragment this way without ever attaching it.
	 */
	public LocalProjectFragment(Context context) {
		this.context = context;
	}

	/**
	 * Creates the handler, then builds the project lists. Without a "groups" entry it starts with
	 * only the default group and lets InitListThread scan the disk, whose REFRESH_LIST appends to
	 * that group. Otherwise getFromLocal rebuilds every group from SharedPreferences, with all
	 * groups closed.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		handler = new MyHandler();
		strlanguage = Locale.getDefault().getLanguage();
		String groups;
		SharedPreferences sp = getActivity().getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
		// A missing key means saveToLoacl has never committed a group list, or last committed one
		// with no groups.
		groups = sp.getString("groups", null);

		/** 第一次登陆 */
		if (groups == null) {
			Logger.d(TAG, "groups == null");
			project_first = new Project();
			project_first.setProname(getResources().getString(R.string.unknow_group));
			project_first.setGroup(true);
			projectList = new ArrayList<>();
			projectList.add(project_first);
			groupProjectList = new ArrayList<>();
			// From here on, the default group and groupProjectList share one list object.
			project_first.setDatas(groupProjectList);

			classicProjectList = new ArrayList<>();

			groupsList = new ArrayList<Project>();
			groupsList.add(project_first);

			localProjectListAdapter = new LocalProjectListAdapter(getActivity(), projectList);
			listView_local_project.setAdapter(localProjectListAdapter);
			// The list sits inside a ScrollView, so its height is set to the sum of its rows each
			// time the rows change.
			setListViewHeightBasedOnChildren(listView_local_project);

			initListThread = new InitListThread();
			threadPool.execute(initListThread);// 扫描本地的工程列表
		} else {
			Logger.d(TAG, "groups != null");
			groupProjectList = new ArrayList<>();
			classicProjectList = new ArrayList<>();
			groupsList = new ArrayList<>();
			projectList = new ArrayList<>();
			// Placeholder that getFromLocal replaces with the stored group carrying a default
			// name; groupProjectList is replaced there as well.
			project_first = new Project();
			getFromLocal();

			localProjectListAdapter = new LocalProjectListAdapter(getActivity(), projectList);
			listView_local_project.setAdapter(localProjectListAdapter);
			setListViewHeightBasedOnChildren(listView_local_project);
		}

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		if (context == null) { // recreated by the system through the no-argument constructor
			context = getActivity();
		}
		fragmentfinish = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		fragmentfinish = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		fragmentfinish = false;
	}

	/**
	 * Inflates the layout and binds every view and listener, then runs one refreshIpList pass
	 * after initVeiw has marked every known screen as shown.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_local_project, container, false);
		Logger.d(TAG, "onCreateView");
		initVeiw(view);

		try {
			refreshIpList();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Binds the views and builds the state that onResume depends on: the poll runnable, the
	 * service intent, the popup, the thread pool, the grid menu lists, the screen strip over
	 * conInfo and the upload dialog.
	 */
	private void initVeiw(View view) {
		listView_classic_project = (DragListView) view.findViewById(R.id.listView_classic_project);
		tv_projectList = (TextView) view.findViewById(R.id.tv_projectlist);
		tv_projectClassic = (TextView) view.findViewById(R.id.tv_projectclassic);
		tv_projectList.setOnClickListener(this);
		tv_projectClassic.setOnClickListener(this);
		ll_projectrefresh = (LinearLayout) view.findViewById(R.id.ll_projectrefresh);
		ll_projectrefresh.setOnClickListener(this);
		uploadList = new ArrayList<>();
		rl_search = (LinearLayout) view.findViewById(R.id.rl_search);
		ll_sv = (LinearLayout) view.findViewById(R.id.ll_sv);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_sv.getLayoutParams();
		lp.bottomMargin = rl_search.getHeight();
		ll_sv.setLayoutParams(lp);
		/** 刷新线程 */
		runnable = new Runnable() {

			@Override
			public void run() {
				// Polls until this fragment is detached or a newer poll is started. While
				// MulticastReceiverService runs, it polls every 2 s through refreshIpList; otherwise
				// it restarts the service, which blocks for about 8 s.
				while (getActivity() != null && Thread.currentThread() == pollThread) {
					try {
						if (MulticastReceiverService.isRun) {
							refreshIpList();
						} else {
							/*
							 * restart the service
							 */
							startMyService();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// Intent that startMyService uses to stop and restart the discovery service.
		multicastReceiverService = new Intent(getActivity(),
				MulticastReceiverService.class);
		ll_refresh = (LinearLayout) view.findViewById(R.id.ll_refresh);
		ll_refresh.setOnClickListener(this);
		// 背景图片的路徑
		imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "XcouldBackground" + File.separator;

		bt_canclecon = (Button) view.findViewById(R.id.bt_canclecon);
		bt_canclecon.setOnClickListener(this);
		bt_yescon = (Button) view.findViewById(R.id.bt_yescon);
		bt_yescon.setOnClickListener(this);
		bt_fanhui = (Button) view.findViewById(R.id.bt_fanhui);
		bt_fanhui.setOnClickListener(this);

		rb_shu160_640 = (RadioButton) view.findViewById(R.id.shu160_640);
		rb_shu192_640 = (RadioButton) view.findViewById(R.id.shu192_640);
		rb_heng768_160 = (RadioButton) view.findViewById(R.id.heng768_160);
		rg_check = (RadioGroup) view.findViewById(R.id.rg_check);
		rg_check.setOnCheckedChangeListener(this);

		ll_testrgb = (LinearLayout) view.findViewById(R.id.test_rgb);
		// 亮度设置
		ll_brightness = (LinearLayout) view.findViewById(R.id.dialog_brightness);
		tv_brightness = (TextView) view.findViewById(R.id.set_tv_brightness);
		tv_r = (TextView) view.findViewById(R.id.set_tv_r);
		tv_g = (TextView) view.findViewById(R.id.set_tv_g);
		tv_b = (TextView) view.findViewById(R.id.set_tv_b);
		// x,y的值
		et_x = (EditText) view.findViewById(R.id.set_et_width);
		et_x.setMaxLines(1);
		et_y = (EditText) view.findViewById(R.id.set_et_height);
		et_y.setMaxLines(1);
		// 上一次的亮度
		last_tv_brightness = (TextView) view.findViewById(R.id.lastset_tv_brightness);
		// The "last value" labels start at 0; onStartTrackingTouch copies the current value into
		// them.
		last_tv_brightness.setText("0");
		last_tv_r = (TextView) view.findViewById(R.id.lastset_tv_r);
		last_tv_r.setText("0");
		last_tv_g = (TextView) view.findViewById(R.id.lastset_tv_g);
		last_tv_g.setText("0");
		last_tv_b = (TextView) view.findViewById(R.id.lastset_tv_b);
		last_tv_b.setText("0");
		sb_brightness = (SeekBar) view.findViewById(R.id.sb_brightness);
		sb_r = (SeekBar) view.findViewById(R.id.sb_r);
		sb_g = (SeekBar) view.findViewById(R.id.sb_g);
		sb_b = (SeekBar) view.findViewById(R.id.sb_b);
		// The sliders run from 0 to 255, the range of each value sent to the screen and of
		// Color.rgb in onStopTrackingTouch.
		sb_brightness.setMax(255);
		sb_r.setMax(255);
		sb_g.setMax(255);
		sb_b.setMax(255);
		sb_brightness.setOnSeekBarChangeListener(this);
		sb_r.setOnSeekBarChangeListener(this);
		sb_g.setOnSeekBarChangeListener(this);
		sb_b.setOnSeekBarChangeListener(this);

		bt_no = (Button) view.findViewById(R.id.bt_no);
		bt_no.setOnClickListener(this);

		bt_fuwei = (Button) view.findViewById(R.id.bt_fuwei);
		bt_fuwei.setOnClickListener(this);

		bt_yes = (Button) view.findViewById(R.id.bt_yes);
		bt_yes.setOnClickListener(this);

		gson = new Gson();
		scrollView = (ScrollView) view.findViewById(R.id.sv_large);
		iv_add = (ImageView) view.findViewById(R.id.iv_add);
		iv_add.setOnClickListener(this);

		View popupView = getActivity().getLayoutInflater().inflate(
				R.layout.popuwindow, null);
		popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView tv_addproject = (TextView) popupView
				.findViewById(R.id.tv_addproject);
		TextView tv_addgroup = (TextView) popupView.findViewById(R.id.tv_addgroup);

		tv_addproject.setOnClickListener(this);
		tv_addgroup.setOnClickListener(this);

		// A background drawable, together with focusable and outside-touchable, lets a tap outside
		// the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		threadPool = Executors.newFixedThreadPool(3);

		fl_more = (FrameLayout) view.findViewById(R.id.ll_more);

		strList = new ArrayList<>();
		nameList = new ArrayList<>();
		ll_menu = (LinearLayout) view.findViewById(R.id.ll_menu);
		gv_menu = (GridView) view.findViewById(R.id.gv_menu);
		// The adapter keeps the strList and nameList objects, so the menu buttons refill those
		// lists instead of replacing them.
		adsCreenOptionsGridViewAdapter = new ADScreenOptionsGridViewAdapter(getActivity(), strList, nameList);
		gv_menu.setAdapter(adsCreenOptionsGridViewAdapter);

		gv_menu.setOnItemClickListener(this);

		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_image);
		LinearLayoutManager imageListManager = new LinearLayoutManager(getActivity());
		imageListManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(imageListManager);
		FragmentNearSetting.ipnumber = 1;

		// Takes the shared screen vector. Every screen already in it is marked shown and counted
		// in shownScreens, so refreshIpList posts nothing for them.
		conInfo = MyApplication.connectionInfoVector;
		/*
		 * 初始化 conInfo
		 */
		for (int i = 0; i < conInfo.size(); i++) {
			conInfo.get(i).setShow(true);
		}
		recycleViewImageAdapter = new ExhibitionRecyclerViewImageAdapter(getActivity(), conInfo);
		recyclerView.setAdapter(recycleViewImageAdapter);
		shownScreens = conInfo.size();

		// Taps and long presses on the strip go to this fragment's RecyclerView onItemClick and
		// onItemLongClick.
		recyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerView, this));

		// Drag listener that a long press starts. Each switch swaps two adapter positions, clears
		// the selection of the old slot and ends any action mode; a drop needs no work.
		dragDropTouchListener = new DragDropTouchListener(recyclerView,
				getActivity()) {
			@Override
			protected void onItemSwitch(RecyclerView recyclerView,
										int fromPosition, int toPosition) {
				recycleViewImageAdapter.swapPositions(fromPosition, toPosition);
				recycleViewImageAdapter.clearSelection(fromPosition);
				recycleViewImageAdapter.notifyItemChanged(toPosition);
				if (actionMode != null) {
					actionMode.finish();
				}

			}

			@Override
			protected void onItemDrop(RecyclerView recyclerView, int position) {

			}
		};
		recyclerView.addOnItemTouchListener(dragDropTouchListener);

		listView_local_project = (DragListView) view.findViewById(R.id.listView_local_project);
		// One listener class serves both lists, and its type string picks how a tap is handled.
		listView_local_project.setOnItemClickListener(new LocalProjectOnItemClickListener("local"));
		listView_local_project.setOnItemLongClickListener(this);

		ib_more = (ImageView) view.findViewById(R.id.ib_more);
		ib_more.setOnClickListener(this);
		bt_screenoption = (ImageView) view.findViewById(R.id.bt_screenoption);
		bt_screenoption.setOnClickListener(this);

		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.current_screen_number) + conInfo.size());
		editText_project_name = (EditText) view.findViewById(R.id.editText_project_name);
		searchProjectList = new ArrayList<>();

		listView_search_project = (ListView) view.findViewById(R.id.listView_search_project);
		searchListAdapter = new SearchListAdapter(getActivity(), searchProjectList);
		listView_search_project.setAdapter(searchListAdapter);
		iv_project_search = (ImageView) view.findViewById(R.id.iv_project_search);
		iv_project_search.setOnClickListener(this);

		listView_search_project.setOnItemClickListener(new LocalProjectOnItemClickListener("search"));

		// Horizontal progress dialog that back and outside touches cannot dismiss; only its cancel
		// button closes it, and that button also clears isRun.
		uploadProgressDialg = new ProgressDialog(getActivity());
		uploadProgressDialg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		uploadProgressDialg.setTitle(getResources().getString(R.string.warm_tips));
		uploadProgressDialg.setMessage(getResources().getString(R.string.current_upload_progress));
		uploadProgressDialg.setCancelable(false);
		uploadProgressDialg.setCanceledOnTouchOutside(false);
		uploadProgressDialg.setIndeterminate(false);
		uploadProgressDialg.setButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isRun = false;
				dialog.dismiss();
			}
		});

	}

	/**
	 * Marks the long-pressed row for the adapter after clearing every row's flags, so at most one
	 * row is marked at a time. Rows named as the default group or the classic project are never
	 * marked. position indexes the flattened projectList.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   int position, long id) {

		for (Project project : projectList) {
			project.setLongClick(false);
			project.setClick(false);
		}

		Project project = projectList.get(position);

		if (!project.getProname().equals(getResources().getString(R.string.unknow_group)))
			if (!project.getProname().equals(getResources().getString(R.string.project_classic)))
				project.setLongClick(true);

		localProjectListAdapter.notifyDataSetChanged();
		setListViewHeightBasedOnChildren(listView_local_project);

		Logger.d(TAG, "onItemLongClick");
		return true;
	}

	/**
	 * Saves on every pause. saveProjectList runs first to copy the visible rows back into their
	 * groups, because saveToLoacl writes only the groups' getDatas() lists.
	 */
	@Override
	public void onPause() {

		fragmentfinish = false;
		Logger.d(TAG, "onPause");
		super.onPause();
		saveProjectList(projectList);
		saveToLoacl();
	}

	/**
	 * 把展开在列表中的子工程写回各自分组的 datas
	 */
	public static void saveProjectList(List<Project> projectList) {

		// The rows between one group head and the next are that group's visible children. When the
		// next head, or the end, is reached they replace the group's getDatas(): a closed group
		// with rows after it gets them appended and is marked open, and an open group with no rows
		// after it is emptied. The first row must be a group head, since p1 stays null until one
		// is seen.
		List<Project> list = new ArrayList<>();

		// next and last differ only after the first head, so only the first head skips flushing a
		// previous group.
		int next = 0;
		int last = 0;
		Project p1 = null;
		// Worked example: rows [A open with datas a1 and a2; a1; B closed; C open; c1]. At B, A's
		// rows [a1] replace its datas, dropping a2. At C, B has no rows and is closed, so it is
		// left alone. At the last row c1 is added, and C's datas become [c1].
		for (int j = 0; j < projectList.size(); j++) {

			if (j != projectList.size() - 1) {
				if (projectList.get(j).isGroup()) {
					if (next == last) {
						list = new ArrayList<>();
					} else {
						if (list.size() > 0) {
							if (p1.getOpen() == 0) {
								p1.getDatas().addAll(list);
								p1.setOpen(1);
							} else {
								p1.getDatas().clear();
								p1.getDatas().addAll(list);
							}
						} else {
							if (p1.getOpen() == 1) {
								p1.getDatas().clear();
							}

						}

						list = new ArrayList<>();
					}
					last = next;
					next++;
					p1 = projectList.get(j);
				} else {
					list.add(projectList.get(j));
				}
			} else {
				// No head can follow the last row, so the pending rows are flushed here. When that
				// last row is itself a head, it only flushes the rows of the group before it.
				if (projectList.get(j).isGroup()) {
					if (list.size() > 0) {
						if (p1.getOpen() == 0) {
							p1.getDatas().addAll(list);
							p1.setOpen(1);
						} else {
							p1.getDatas().clear();
							p1.getDatas().addAll(list);
						}
					}
				} else {
					list.add(projectList.get(j));
					if (list.size() > 0) {
						if (p1.getOpen() == 0) {
							p1.getDatas().addAll(list);
							p1.setOpen(1);
						} else {
							p1.getDatas().clear();
							p1.getDatas().addAll(list);
						}
					}
				}
			}

		}

	}

	/**
	 * Deletes a file, or a folder and everything under it, depth first; a path that does not exist
	 * is left alone.
	 */
	public static void del(String xmlPathString) {
		File f = new File(xmlPathString);

		if (f.exists() && f.isDirectory()) {
			if (f.listFiles().length == 0) {
				f.delete();

			} else {
				File delFile[] = f.listFiles();
				int i = f.listFiles().length;
				for (int j = 0; j < i; j++) {
					// Subfolders are emptied first because File.delete fails on a folder that is
					// not empty.
					if (delFile[j].isDirectory()) {
						del(delFile[j].getAbsolutePath());
					}
					delFile[j].delete();
				}
				f.delete();
			}
		} else if (f.exists() && f.isFile()) {
			f.delete();
		}

	}

	@Override
	public void onDestroy() {

		Logger.d(TAG, "onDestroy");
		super.onDestroy();

	}

	@Override
	public void onDetach() {

		Logger.d(TAG, "onDetach");

		super.onDetach();

	}

	/**
	 * Takes the checked screens before the vector is cleared, so conCheckedList keeps the earlier
	 * selection for code that reads it without a new snapshot, such as SendOrderThread.
	 */
	@Override
	public void onResume() {

		fragmentfinish = true;

		conInfo = MyApplication.connectionInfoVector;

		conCheckedList = getCheckedIp();

		fl_more.setVisibility(View.GONE);
		ll_menu.setVisibility(View.GONE);
		// Clearing the shared vector empties the strip; the poll then posts message 0 as screens
		// reappear in it.
		MyApplication.connectionInfoVector.clear();

		conInfo.clear();
		recycleViewImageAdapter.notifyDataSetChanged();
		// Reset together with the strip, so the first poll after resume refreshes the title once
		// screens appear.
		shownScreens = 0;
		// Replacing pollThread makes any loop started earlier exit at its next check, so only one
		// poll keeps running.
		pollThread = new Thread(runnable);
		pollThread.start();
		// Picks up project XML files that were created on disk while the fragment was paused.
		refreshProject();
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		String menuOptionItems[];

		switch (v.getId()) {
			case R.id.bt_yes:// 亮度确定

				// isFinish blocks a second send until the task's onPostExecute clears it. data
				// holds brightness, red, green and blue, then width and height.
				if (!isFinish) {
					isFinish = true;
					int[] data = new int[6];
					data[0] = sb_brightness.getProgress();
					data[1] = sb_r.getProgress();
					data[2] = sb_g.getProgress();
					data[3] = sb_b.getProgress();

					// Width and height are both required. A blank field only clears isFinish and
					// shows nothing; a field holding only spaces shows the matching toast.
					String width = et_x.getText().toString();
					if (width != null && !width.equals("")) {
						width = width.replaceAll(" ", "");
						width = width.replaceAll(" ", "");
						if (width.equals("")) {
							Toast.makeText(getActivity(),
									getResources().getString(R.string.checkwedth),
									Toast.LENGTH_SHORT).show();
							isFinish = false;
							break;
						}
						data[4] = Integer.parseInt(width);
						String height = et_y.getText().toString();

						if (height != null && !height.equals("")) {
							height = height.replaceAll(" ", "");
							height = height.replaceAll(" ", "");
							if (height.equals("")) {
								Toast.makeText(
										getActivity(),
										getResources().getString(R.string.checkheight),
										Toast.LENGTH_SHORT).show();
								isFinish = false;
								break;
							}
							data[5] = Integer.parseInt(height);

							// Example: 1024 by 768 is sent, while 1025 by 768 shows checksetlenght
							// and sends nothing.
							if (data[4] <= 1024 && data[5] <= 768) {
								Log.d("bo", "screenBrightnessAsyncTask.execute :" + isFinish);
								// num must be set before the task is built, because the task
								// copies it into mode when it is constructed.
								num = 2;
								screenBrightnessAsyncTask = new ScreenBrightnessAsyncTask();
								screenBrightnessAsyncTask.execute(data);
							} else {
								isFinish = false;
								Toast.makeText(
										getActivity(),
										getResources().getString(R.string.checksetlenght),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							isFinish = false;
						}
					} else {
						isFinish = false;
					}
				}
				break;
			// Left menu button: opens the left command list when the menu is closed, switches to
			// it from the right list, and closes the menu when the left list already shows.
			case R.id.ib_more:

				if (isopen == 0) {
					isopen = 1;
					menuOptionItems = getResources().getStringArray(
							R.array.menu_left);
					// The icon order matches R.array.menu_left, and onItemClick picks actions by
					// those label indices: 0 upload, 1 brightness, 2 close, 3 restart, 4 reset, 5
					// rename.
					int[] startIcons1 = {R.drawable.upload_project,
							R.drawable.brightness, R.drawable.screenclose,
							R.drawable.restart, R.drawable.clear,
							R.drawable.rename};
					nameList.clear();
					strList.clear();
					for (int i = 0; i < startIcons1.length; i++) {
						strList.add(startIcons1[i]);
						nameList.add(menuOptionItems[i]);
					}
					adsCreenOptionsGridViewAdapter.notifyDataSetChanged();
					ll_menu.setVisibility(View.VISIBLE);
					whichArrayShow = 2;
					whichMenu = 2;
				} else {
					if (whichArrayShow == 1) {
						whichArrayShow = 2;
						whichMenu = 2;

						menuOptionItems = getResources().getStringArray(
								R.array.menu_left);
						int[] startIcons1 = {R.drawable.upload_project,
								R.drawable.brightness, R.drawable.screenclose,
								R.drawable.restart, R.drawable.clear,
								R.drawable.rename};
						nameList.clear();
						strList.clear();
						for (int i = 0; i < startIcons1.length; i++) {
							strList.add(startIcons1[i]);
							nameList.add(menuOptionItems[i]);
						}
						adsCreenOptionsGridViewAdapter.notifyDataSetChanged();
					} else {
						if (whichArrayShow == 2) {
							isopen = 0;
							whichArrayShow = 0;
							whichMenu = 0;
							ll_menu.setVisibility(View.GONE);
						}
					}
				}
				break;
			// Right menu button, the mirror of the left one, with the screen-option list.
			case R.id.bt_screenoption:
				if (isopen == 0) {
					isopen = 1;
					whichMenu = 1;
					// The order matches R.array.menu_right, whose indices onItemClick uses: 0
					// opens FragmentNearSetting, 1 FragmentActiviteScreen, 2 a fixed toast, 3 the
					// background picture, 4 the layout test, 5 UpgradeScreenFragment.
					int[] startIcons = {R.drawable.morecon, R.drawable.getlive,
							R.drawable.seescreen, R.drawable.background,
							R.drawable.testrgb1, R.drawable.checkhard};

					menuOptionItems = getResources().getStringArray(
							R.array.menu_right);
					nameList.clear();
					strList.clear();
					for (int i = 0; i < startIcons.length; i++) {
						strList.add(startIcons[i]);
						nameList.add(menuOptionItems[i]);
					}
					adsCreenOptionsGridViewAdapter.notifyDataSetChanged();
					ll_menu.setVisibility(View.VISIBLE);
					whichArrayShow = 1;
					whichMenu = 1;
				} else {
					if (whichArrayShow == 1) {
						isopen = 0;
						whichArrayShow = 0;
						whichMenu = 0;
						ll_menu.setVisibility(View.GONE);
					} else {
						if (whichArrayShow == 2) {
							whichArrayShow = 1;
							whichMenu = 1;
							int[] startIcons = {R.drawable.morecon,
									R.drawable.getlive, R.drawable.seescreen,
									R.drawable.background, R.drawable.testrgb1,
									R.drawable.checkhard};

							menuOptionItems = getResources().getStringArray(
									R.array.menu_right);
							nameList.clear();
							strList.clear();
							for (int i = 0; i < startIcons.length; i++) {
								strList.add(startIcons[i]);
								nameList.add(menuOptionItems[i]);
							}
							adsCreenOptionsGridViewAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Manual refresh: empties the strip and starts a fresh poll; the old poll thread stops
			// at its next loop check.
			case R.id.ll_refresh:

				MyApplication.connectionInfoVector.clear();
				conInfo.clear();
				recycleViewImageAdapter.notifyDataSetChanged();
				shownScreens = 0;
				pollThread = new Thread(runnable);
				pollThread.start();
				break;
			// The same rescan as refreshProject. The XML paths of every group's children are
			// gathered on the main thread, and the worker posts REFRESH_ADD for each XML file on
			// disk that is not in that set.
			case R.id.ll_projectrefresh:
				final List<String> xmlPathList = new ArrayList<>();
				for (Project p : projectList) {
					if (p.isGroup() == true) {
						for (Project p1 : p.getDatas()) {
							String xmlPath = p1.getProsrc();
							xmlPathList.add(xmlPath);
						}
					}
				}
				new Thread() {
					@Override
					public void run() {
						List<String> pathList = getXMLPath();
						if (pathList != null) {
							for (String pathListString : pathList) {
								if (!xmlPathList.contains(pathListString)) {
									DomXML xml = new DomXML();
									List<ImageProject> imageProjectList = xml.parserXmlForPjc(pathListString);
									Project project = new Project();
									// The first parsed entry supplies the name and music of the
									// new project.
									String name = imageProjectList.get(0).getProjectName();
									project.setProname(name);
									project.setProsrc(pathListString);
									if (imageProjectList.get(0).getMusicName() != null) {
										project.setMusicName(imageProjectList.get(0).getMusicName());
									}
									handler.obtainMessage(REFRESH_ADD, project).sendToTarget();
								}
							}
						}
					}
				}.start();

				break;
			// Search: spaces are stripped from the query, which is then matched as a substring of
			// the children's names in every group. The results list is shown only when something
			// matched, and an empty query switches back to the local list.
			case R.id.iv_project_search:
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				String project_name = editText_project_name.getText().toString();
				if (project_name != null) {
					project_name = project_name.replaceAll(" ", "");
					project_name = project_name.replaceAll(" ", "");
					if (!project_name.equals("")) {
						if (projectList.size() > 0) {
							if (searchProjectList.size() > 0) {
								// Old results are cleared first, so a query with no match leaves
								// the results list empty but keeps the current view.
								searchProjectList.clear();
								searchListAdapter.notifyDataSetChanged();
							}
							for (Project project : projectList) {
								if (project.isGroup()) {
									for (Project p : project.getDatas()) {
										if (p.getProname().contains(project_name)) {
											Project temp = new Project();
											temp.setProname(p.getProname());
											temp.setProsrc(p.getProsrc());
											searchProjectList.add(temp);
										}
									}
								}
							}

							if (searchProjectList.size() > 0) {
								chosen_list = SEARCH_PROJECT_LIST;
								searchListAdapter.notifyDataSetChanged();
								listView_local_project.setVisibility(View.GONE);
								listView_search_project.setVisibility(View.VISIBLE);
							}
						}
					} else {
						listView_local_project.setVisibility(View.VISIBLE);
						listView_search_project.setVisibility(View.GONE);
					}
				}
				break;
			// Toggles the add popup. It is placed at the add icon's x, with y at the search bar's
			// top minus the bar's height minus 50 px: a bar at y 1700 with height 120 puts it at y
			// 1530.
			case R.id.iv_add:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					int[] location = new int[2];
					iv_add.getLocationOnScreen(location);
					int[] location1 = new int[2];
					rl_search.getLocationOnScreen(location1);
					Logger.d(TAG, "rl_search=" + rl_search.getHeight() + "   iv_add=" + iv_add.getHeight());
					popupWindow.showAtLocation(rl_search, Gravity.TOP, location[0], location1[1] - rl_search.getHeight() - 50);
				}
				break;

			// Add-project dialog: either button rescans external storage, then opens the picker in
			// the scan callback with request code 3, which onActivityResult reads through
			// MediaStore video columns.
			case R.id.tv_addproject:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater projectInflater = LayoutInflater.from(getActivity());
				View projectTypeView = projectInflater.inflate(R.layout.dialog_choosetype, null);
				builder.setView(projectTypeView);
				builder.setPositiveButton(getResources().getString(R.string.picture), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						MediaScannerConnection.scanFile(getActivity(),
								new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()},
								new String[]{"image/*"},
								new MediaScannerConnection.OnScanCompletedListener() {
									@Override
									public void onScanCompleted(String path, Uri uri) {
										Intent selectVideo = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										// 设置文件类型为image
										selectVideo.setType("image/*");
										startActivityForResult(selectVideo, 3);

									}
								});
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.vedio), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						MediaScannerConnection.scanFile(getActivity(),
								new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()},
								new String[]{"video/*"},
								new MediaScannerConnection.OnScanCompletedListener() {
									@Override
									public void onScanCompleted(String path, Uri uri) {
										Intent selectVideo = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										// 设置文件类型为video
										selectVideo.setType("video/*");
										startActivityForResult(selectVideo, 3);
									}
								});
					}
				});

				builder.create().show();
				break;
			// Add-group dialog: the button labelled no only closes it, and save appends the group
			// after the last row unless groupsList already holds that name.
			case R.id.tv_addgroup:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View groupView = inflater.inflate(R.layout.dialog_addgroup, null);
				et_addgroup = (EditText) groupView.findViewById(R.id.tv_groupname);
				builder.setView(groupView);
				builder.setPositiveButton(getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(getResources().getString(R.string.save),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								String name = et_addgroup.getText().toString();
								boolean tag = true;
								for (Project p : groupsList) {
									if (p.getProname().equals(name)) {
										tag = false;
										Toast.makeText(getActivity(), getResources().getString(R.string.morename), Toast.LENGTH_SHORT).show();
									}
								}
								if (tag) {
									List<Project> list = new ArrayList<Project>();
									Project pro = new Project();
									pro.setGroup(true);
									pro.setProname(name);
									pro.setDatas(list);
									projectList.add(pro);
									// Folds the rows back into the groups' child lists; the new
									// group has no rows after it, so its list stays empty.
									saveProjectList(projectList);
									localProjectListAdapter.notifyDataSetChanged();
									setListViewHeightBasedOnChildren(listView_local_project);
									groupsList.add(pro);
								}
								dialog.dismiss();
							}
						});

				builder.create().show();
				break;
			case R.id.bt_no:
				fl_more.setVisibility(View.GONE);
				break;
			// The default values go only into the panel; nothing is sent until the confirm button
			// is pressed.
			case R.id.bt_fuwei:
				sb_brightness.setProgress(255);
				sb_r.setProgress(255);
				sb_g.setProgress(255);
				sb_b.setProgress(255);
				et_x.setText("0");
				et_y.setText("52");
				sb_brightness.setBackgroundColor(Color.rgb(255, 255, 255));
				break;

			// Sends this fixed six-byte order to every checked screen; OrderType tells the result
			// messages which wording to use.
			case R.id.bt_canclecon:

				byte[] sdData = new byte[6];
				sdData[0] = 0x7D;
				sdData[1] = (byte) 0xB1;
				sdData[2] = 0X00;
				sdData[3] = 0X06;
				sdData[4] = 0X00;
				sdData[5] = 0X50;

				OrderType = "canclecon";
				sendOrderThread = new SendOrderThread(sdData);
				sendOrderThread.start();
				break;
			// Sends the layout order that onCheckedChanged left in sendData.
			case R.id.bt_yescon:
				OrderType = "yescon";
				sendOrderThread = new SendOrderThread(sendData);
				sendOrderThread.start();

				break;
			case R.id.bt_fanhui:
				fl_more.setVisibility(View.GONE);
				break;

			default:
				break;
		}

	}

	/**
	 * Finds project XML files on disk that no group lists. The known paths are copied on the main
	 * thread so the worker never walks projectList. Each new file is parsed and posted as
	 * REFRESH_ADD, whose handler checks isListed again because the first-run scan may add the same
	 * file.
	 */
	public void refreshProject() {

		final List<String> xmlPathList = new ArrayList<>();
		for (Project p : projectList) {
			if (p.isGroup() == true) {
				for (Project pro : p.getDatas()) {
					String xmlPath = pro.getProsrc();
					xmlPathList.add(xmlPath);
				}
			}
		}
		new Thread() {
			@Override
			public void run() {
				final List<String> pathList = getXMLPath();
				if (pathList != null) {
					for (String pathListString : pathList) {
						Logger.d(TAG, "开始对比");
						if (!xmlPathList.contains(pathListString)) {
							DomXML xml = new DomXML();
							List<ImageProject> imageProjectList = xml
									.parserXmlForPjc(pathListString);
							Project project = new Project();
							String name = imageProjectList.get(0)
									.getProjectName();
							project.setProname(name);
							project.setProsrc(pathListString);
							if (imageProjectList.get(0).getMusicName() != null) {
								project.setMusicName(imageProjectList.get(0)
										.getMusicName());
							}
							handler.obtainMessage(REFRESH_ADD, project)
									.sendToTarget();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Runs after UploadThread's last file. It sends the publish-over order with argument 4 on the
	 * screen's socket; on success it writes and publishes the playlist, and on failure it closes
	 * the socket and the shared ftpClient. Without a connected socket it only disconnects.
	 */
	private void sendFinished(List<Project> projeList, String ip) throws Exception {
		Logger.d(TAG, "sendFinished");
		Socket socket = (Socket) PlaySocketService.getSocketMap().get(ip);
		if (socket != null && socket.isConnected()) {
			boolean result = PlayOptionsService.getImagePublishOver(
					PlaySocketService.getIOThread(socket), (byte) 4);

			if (!result) {
				Logger.d(TAG, "sendFinished   !result");
				socket.close();
				if (ftpClient.isConnected()) {
					ftpClient.disconnect(true);
				}
				Logger.d(TAG, "项目发布完成命令发送失败");
			} else {
				Logger.d(TAG, "项目发布完成命令发送成功");
				useMethod(projeList, ip);
			}
		} else {
			Logger.d(TAG, "sendFinished   socket");
			if (ftpClient.isConnected()) {
				ftpClient.disconnect(true);
			}
			Logger.d(TAG, "sokect is closed");
		}

	}

	/**
	 * Synchronized on the fragment, so two upload threads that finish together do not interleave
	 * writing playlist.xml and uploading it.
	 */
	private synchronized void useMethod(List<Project> projeList, String ip) {
		Logger.d(TAG, "进入useMethod");
		saveGroup(projeList);
		publishGroup(ip);
	}

	/**
	 * Uploads playlist.xml from MyApplication.GROUP_PATH into manager_xmls with its own FTP
	 * client, then sends the group-publish order with argument 4. It posts no messages, and every
	 * path, exceptions included, disconnects.
	 */
	private void publishGroup(final String ip) {
		Logger.d(TAG, "进入publishGroup");
		Logger.d(TAG, "分组项目发布线程running");
		final FTPClient ftpClient = new FTPClient();
		try {

			ftpClient.connect(ip);
			Logger.d(TAG, "connect ");
			ftpClient.login(USERNAME, PASSWORD);
			String path = File.separator + "manager_xmls";
			ftpClient.changeDirectory(path);
			path = MyApplication.GROUP_PATH + "playlist.xml";
			Logger.d(TAG, "path = " + path);
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				ftpClient.upload(file);
			}
			Socket socket = (Socket) PlaySocketService.getSocketMap().get(ip);
			if (socket != null && socket.isConnected()) {
				boolean result = PlayOptionsService.getGroupPublishOver(
						PlaySocketService.getIOThread(socket), (byte) 4);

				if (!result) {
					socket.close();
					if (ftpClient.isConnected()) {
						ftpClient.disconnect(true);
					}
					Logger.d(TAG, "群组播放完成命令发送失败");
					return;
				} else {
					Logger.d(TAG, "群组播放完成命令发送成功");
				}
			} else {
				if (ftpClient.isConnected()) {
					ftpClient.disconnect(true);
				}
				Logger.d(TAG, "sokect is closed");
			}

			if (ftpClient.isConnected()) {
				ftpClient.disconnect(true);
			}
		} catch (Exception e) {
			if (ftpClient != null && ftpClient.isConnected()) {
				try {
					ftpClient.disconnect(true);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			Logger.d(TAG, "publishGroup exception 2222: " + e.toString());
		}
	}

	/**
	 * Writes MyApplication.GROUP_PATH/playlist.xml listing the projects in order. Each entry gets
	 * its index as a string and the file name of its XML: ".../abc/abc1700.xml" gives
	 * "abc1700.xml". Errors are printed, and nothing past them is written.
	 */
	public void saveGroup(List<Project> list) {
		Logger.d(TAG, "saveGroup");
		try {
			String groupName = "playlist";
			groupList = new GroupList();
			groupList.setPalyListName(groupName);
			List<PlayListElement> elementList = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				PlayListElement playListElement = new PlayListElement();

				// A clone failure lands in the outer catch and ends the list there.
				Project project = (Project) list.get(i).clone();

				playListElement.setPlayListIndex(i + "");
				String src = project.getProsrc();
				String srcString = src.substring(src.lastIndexOf(File.separator) + 1, src.length());
				playListElement.setFilePath(srcString);
				elementList.add(playListElement);
			}

			groupList.setElementList(elementList);
			String path = MyApplication.GROUP_PATH + "playlist.xml";
			File xmlFile;
			try {
				xmlFile = new File(path);
				if (!xmlFile.exists()) {
					xmlFile.createNewFile();
				}
				// A FileOutputStream truncates the file, so it holds only this list.
				OutputStream outputStream = new FileOutputStream(xmlFile);
				PullBuildXMLService pullBuildXMLService = new PullBuildXMLService();
				pullBuildXMLService
						.buildGroupXML(groupList, outputStream);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向选中的屏发送复位命令
	 */
	private void sendResetOrder() {

		// Posts one success or failure per checked screen. An exception stops the loop for the
		// remaining screens and posts a single failure.
		try {

			for (int i = 0; i < conCheckedList.size(); i++) {
				Socket socket = (Socket) PlaySocketService.getSocketMap().get(
						conCheckedList.get(i).getIp());
				if (socket != null && socket.isConnected()) {
					boolean result = PlayOptionsService
							.getImagePublishClear(PlaySocketService.getIOThread(socket));
					if (!result) {
						handler.obtainMessage(SEND_RESET_ORDER_FAIL)
								.sendToTarget();
					} else {
						handler.obtainMessage(SEND_RESET_ORDER_SUCCESS)
								.sendToTarget();
					}
				} else {
					handler.obtainMessage(SEND_RESET_ORDER_FAIL)
							.sendToTarget();
				}
			}
		} catch (Exception e) {
			Logger.d("devlog", "3发消息shibai");
			handler.obtainMessage(SEND_RESET_ORDER_FAIL).sendToTarget();
		}

	}

	/**
	 * Grid menu tap. The tapped label is compared with the two string arrays, so the action
	 * depends on the label text, and the first branch whose label matches wins.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		TextView tv_name = (TextView) view.findViewById(R.id.tv_itemname);
		String itemName = tv_name.getText().toString();
		String menuOptionItems[] = getResources().getStringArray(R.array.menu_right);
		String menuOptionItems1[] = getResources().getStringArray(R.array.menu_left);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Fragment fragment;

		if (itemName.equals(menuOptionItems[0])) {

			fragment = new FragmentNearSetting();
			getActivity().getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, fragment)
					.addToBackStack(null).commit();

		} else if (itemName.equals(menuOptionItems1[2])) {// 关闭屏
			// Close asks for confirmation first; the "yes" button, set as the negative button,
			// runs MyAsyncTask with "close".
			conCheckedList = getCheckedIp();
			if (conCheckedList.size() > 0) {
				builder.setMessage(getResources().getString(R.string.isclose));
				builder.setTitle(getResources().getString(R.string.closetitle));
				builder.setNegativeButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								myAsyncTask = new MyAsyncTask();
								String name = "close";
								myAsyncTask.execute(name);

							}
						});
				builder.setPositiveButton(
						getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				Toast.makeText(getActivity(), R.string.chosescreen,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// Brightness needs exactly one checked screen. The panel then opens and a read task
			// (num 1) fills it; with more than one screen or none, only a toast is shown.
			if (itemName.equals(menuOptionItems1[1])) {
				Log.d("as", "wifi断开后重连conifo的大小" + conInfo.size());
				conCheckedList = getCheckedIp();
				if (conCheckedList.size() == 1) {
					ll_menu.setVisibility(View.GONE);
					setLayoutGone();
					fl_more.setVisibility(View.VISIBLE);
					ll_brightness.setVisibility(View.VISIBLE);
					ansyType = "brightness";
					num = 1;
					brightness = new ScreenBrightnessAsyncTask();
					brightness.execute();
				} else if (conCheckedList.size() > 1) {
					Toast.makeText(getActivity(), R.string.onlyone,
							Toast.LENGTH_SHORT).show();
				} else if (conCheckedList.size() < 1) {
					Toast.makeText(getActivity(), R.string.chosescreen,
							Toast.LENGTH_SHORT).show();
				}

				ll_menu.setVisibility(View.GONE);

			} else {
				// Reset is offered only when the strip has screens; with none, the tap does
				// nothing. After confirmation, ResetThread runs on the pool.
				if (itemName.equals(menuOptionItems1[4])) {
					if (conInfo.size() > 0) {
						conCheckedList = getCheckedIp();
						if (conCheckedList.size() > 0) {
							builder.setMessage(getResources().getString(R.string.isreset));
							builder.setPositiveButton(
									getResources().getString(R.string.no),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});

							builder.setNegativeButton(
									getResources().getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											ResetThread resetThread = new ResetThread();
											threadPool.execute(resetThread);
										}
									});

							builder.create().show();
						} else {
							Toast.makeText(getActivity(), R.string.chosescreen,
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// Upload opens FragmentUploadProject for the checked screens, without a
					// back-stack entry.
					if (itemName.equals(menuOptionItems1[0])) {

						conCheckedList = getCheckedIp();
						if (conCheckedList.size() > 0) {
							fragment = new FragmentUploadProject();
							getActivity().getFragmentManager().beginTransaction()
									.replace(R.id.linearLayout_uploadTo_led, fragment)
									.commitAllowingStateLoss();
						} else {
							Toast.makeText(getActivity(), R.string.chosescreen,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// Shows a fixed notice and the empty panel.
						if (itemName.equals(menuOptionItems[2])) {
							Toast.makeText(getActivity(), "暂未开放", Toast.LENGTH_LONG).show();
							ll_menu.setVisibility(View.GONE);
							setLayoutGone();
							fl_more.setVisibility(View.VISIBLE);
						} else {
							if (itemName.equals(menuOptionItems[5])) {
								// Refreshes conCheckedList, then opens UpgradeScreenFragment on
								// the back stack.
								conCheckedList = getCheckedIp();
								ll_menu.setVisibility(View.GONE);
								fragment = new UpgradeScreenFragment();
								getActivity().getFragmentManager().beginTransaction()
										.replace(R.id.linearLayout_uploadTo_led, fragment)
										.addToBackStack(null).commitAllowingStateLoss();
							} else {
								// The background picture needs exactly one checked screen; storage
								// is rescanned and the image picker returns with request code 4.
								if (itemName.equals(menuOptionItems[3])) {
									conCheckedList = getCheckedIp();
									if (conCheckedList.size() == 1) {
										MediaScannerConnection.scanFile(getActivity(),
												new String[]{Environment.getExternalStorageDirectory().toString()},
												new String[]{"image/*"},
												null);

										Intent selectImage = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										// 设置文件类型为image
										selectImage.setType("image/*");
										startActivityForResult(selectImage, 4);
									} else if (conCheckedList.size() > 1) {
										Toast.makeText(getActivity(), R.string.onlyone,
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getActivity(), R.string.chosescreen,
												Toast.LENGTH_SHORT).show();
									}
									ll_menu.setVisibility(View.GONE);
									fl_more.setVisibility(View.GONE);
								} else {
									// Restart asks for confirmation, then runs MyAsyncTask with
									// "restart".
									if (itemName.equals(menuOptionItems1[3])) {
										conCheckedList = getCheckedIp();
										if (conCheckedList.size() > 0) {
											builder.setMessage(getResources().getString(R.string.isrestart));
											builder.setTitle(getResources().getString(R.string.closetitle));
											builder.setNegativeButton(
													getResources().getString(R.string.yes),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
															myAsyncTask = new MyAsyncTask();
															String name = "restart";
															myAsyncTask.execute(name);
														}
													});
											builder.setPositiveButton(
													getResources().getString(R.string.no),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
														}
													});
											builder.create().show();
										} else {
											Toast.makeText(getActivity(), R.string.chosescreen,
													Toast.LENGTH_SHORT).show();
										}
									} else {
										// Sets RouterService.isRun before opening
										// FragmentActiviteScreen.
										if (itemName.equals(menuOptionItems[1])) {
											RouterService.isRun = true;
											fragment = new FragmentActiviteScreen();
											getActivity().getFragmentManager().beginTransaction()
													.replace(R.id.linearLayout_uploadTo_led, fragment)
													.addToBackStack(null).commit();
										} else {
											// Rename needs exactly one screen, and the field
											// starts with that screen's current name. Save applies
											// the name to the ConnectionInfo at once, refreshes
											// the strip, and RenameThread stores and uploads it.
											if (itemName.equals(menuOptionItems1[5])) {
												conCheckedList = getCheckedIp();
												if (conCheckedList.size() > 1) {
													Toast.makeText(getActivity(), R.string.onlyone,
															Toast.LENGTH_SHORT).show();
												} else if (conCheckedList.size() < 1) {
													Toast.makeText(getActivity(), R.string.chosescreen,
															Toast.LENGTH_SHORT).show();
												} else {

													AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
													LayoutInflater inflater = LayoutInflater.from(getActivity());
													View renameView = inflater.inflate(R.layout.dialog_rename, null);
													et_rename = (EditText) renameView.findViewById(R.id.tv_projectname);
													et_rename.setText(conCheckedList.get(0).getControllerName());

													build.setView(renameView);

													build.setPositiveButton(getActivity().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
															imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
															dialog.dismiss();
														}
													});
													build.setNegativeButton(
															getActivity().getResources().getString(R.string.save),
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
																	imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
																	ConnectionInfo cif = conCheckedList.get(0);
																	String name = et_rename.getText().toString();
																	cif.setControllerName(name);
																	recycleViewImageAdapter.notifyDataSetChanged();
																	dialog.dismiss();
																	new RenameThread(cif).start();
																}
															});

													build.create().show();

												}
											} else {
												if (itemName.equals(menuOptionItems[4])) {
													conCheckedList = getCheckedIp();
													if (conCheckedList.size() > 0) {
														// sendData is cleared each time the test panel
														// opens and set again from the radio button still
														// checked, so bt_yescon sends the chosen layout.
														// With none chosen, it passes null.
														sendData = null;
														onCheckedChanged(rg_check, rg_check.getCheckedRadioButtonId());
														ll_menu.setVisibility(View.GONE);
														setLayoutGone();
														fl_more.setVisibility(View.VISIBLE);
														ll_testrgb.setVisibility(View.VISIBLE);
													} else {
														Toast.makeText(getActivity(), R.string.chosescreen,
																Toast.LENGTH_SHORT).show();
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Uploads GROUP_PATH/vlc.txt to the controller's config folder through the shared ftpClient,
	 * then posts RENAME_SEND_FINISH even when the local file is missing. An exception is only
	 * logged and posts nothing.
	 */
	public void upFile(final String ip) {
		try {
			ftpClient = new FTPClient();
			ftpClient.connect(ip);
			ftpClient.login(USERNAME, PASSWORD);

			ftpClient.changeDirectory(File.separator + "config");
			File file = new File(MyApplication.GROUP_PATH + "vlc.txt");
			if (file.exists() && file.isFile()) {
				ftpClient.upload(file);
			}
			Logger.d(TAG, "改名文件上传完毕");
			handler.obtainMessage(RENAME_SEND_FINISH, ip).sendToTarget();
		} catch (Exception e) {
			Logger.d(TAG, "11111111" + e.toString());
		}
	}

	public List<PlaylistBean> DOMXML(String filepath) {
		return null;

	}

	/**
	 * Handles the two picker results. Code 3 (a video; -1 is RESULT_OK) reads the path, title and
	 * thumbnail, then asks for a project name and a group before saveProject runs on a worker.
	 * Code 4 (the background picture) copies the picked file on a worker.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
								 final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String[] proj;
		String path = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		if (requestCode == 3) {
			if (resultCode == -1) {
				if (data != null) {
					// 得到视频的全路径
					String videoPath = null;
					String videoName = null;
					String title = null;
					String thumbPath = null;
					Cursor thumbCursor = null;

					String[] thumbColumns = new String[]{
							MediaStore.Video.Thumbnails.DATA,
							MediaStore.Video.Thumbnails.VIDEO_ID};

					proj = new String[]{MediaStore.Video.VideoColumns.DATA,
							MediaStore.Video.VideoColumns._ID,
							MediaStore.Video.VideoColumns.TITLE,
							MediaStore.Video.VideoColumns.MIME_TYPE};
					Uri uri = data.getData();
					Cursor actualimagecursor = getActivity()
							.getContentResolver().query(uri, proj, null,
									null, null);
					// Walks the rows until one has both a file path and a thumbnail; otherwise the
					// loop ends with the values it read last.
					if (actualimagecursor != null && actualimagecursor.moveToFirst()) {
						do {
							int column_index = actualimagecursor
									.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
							if (column_index >= 0)
								videoPath = actualimagecursor.getString(column_index);
							Logger.d("ccc", "filePath=" + videoPath);
							MD5 md5 = new MD5();
							videoName = actualimagecursor
									.getString(actualimagecursor
											.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
							// The item title is the MD5 of the media title; with the extension
							// added below, it becomes the file name inside the project folder.
							title = MD5.getMD5(actualimagecursor
									.getString(actualimagecursor
											.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE)));
							Logger.d("ccc", "videoName=" + videoName);

							// 查询某视频是否有缩略图
							int id = actualimagecursor
									.getInt(actualimagecursor
											.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));

							String selection = MediaStore.Video.Thumbnails.VIDEO_ID
									+ "=?";
							String[] selectionArgs = new String[]{id + ""};

							thumbCursor = getActivity().getContentResolver()
									.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
											thumbColumns, selection,
											selectionArgs, null);
							if (thumbCursor.moveToFirst()) {
								thumbPath = thumbCursor
										.getString(thumbCursor
												.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
								Logger.d("ccc", "thumbPath=" + thumbPath);
								if (thumbPath != null && videoPath != null)
									break;
							}
						} while (actualimagecursor.moveToNext());
					}

					if (thumbCursor != null)
						thumbCursor.close();
					if (actualimagecursor != null)
						actualimagecursor.close();
					if (videoPath == null)
						return;
					// The extension keeps its dot: a path ".../clip.mp4" with the title "clip"
					// gives the MD5 of "clip" followed by ".mp4".
					String sname = videoPath.substring(videoPath.lastIndexOf("."));
					final Item video = new Item();
					video.setItemTitle(title + sname);

					Logger.d("ccc", "title111=" + title);
					video.setItemUrl(videoPath);
					video.setType("Video");
					video.setThumbPath(thumbPath);
					// editText is a field because saveProject reads the name from it later, on the
					// worker thread.
					View view = inflater.inflate(R.layout.dialog_addproject,
							null);
					editText = (EditText) view
							.findViewById(R.id.tv_projectname);
					editText.setText(videoName);
					builder.setView(view);
					builder.setPositiveButton(
							getResources().getString(R.string.no),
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
									dialog.dismiss();

									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setTitle(R.string.chose_group);
									View view = LayoutInflater.from(getActivity()).inflate(R.layout.chose_group, null);
									ListView lv_chose_group = (ListView) view.findViewById(R.id.lv_chose_group);
									choseGroupAdapter = new ChoseGroupAdapter(getActivity(), groupsList);
									lv_chose_group.setAdapter(choseGroupAdapter);
									lv_chose_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											// Single choice: every group is unchecked before the
											// tapped one is checked, and message 19 later adds the
											// project to whichever group is checked.
											for (Project p : groupsList) {
												p.setCheck(false);
											}

											groupsList.get(position).setCheck(true);
											Logger.d(TAG, "groupsList.get(position)=" + groupsList.get(position).getProname());
											choseGroupAdapter.notifyDataSetChanged();
										}
									});

									builder.setView(view);
									builder.setPositiveButton(getResources().getString(R.string.no),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
									builder.setNegativeButton(getResources().getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													new Thread() {
														@Override
														public void run() {
															// saveProject does file and XML work, so it runs off
															// the main thread and reports with message 18 or 19.
															saveProject(video);
														}
													}.start();
												}
											});
									builder.create().show();
								}
							});
					builder.create().show();
				}
			}
		} else if (requestCode == 4) {
			if (resultCode == -1) {
				if (data != null) {
					// 得到图片的全路径
					Uri uri = data.getData();
					proj = new String[]{MediaStore.Images.Media.DATA};
					Cursor actualimagecursor = getActivity()
							.getContentResolver().query(uri, proj, null,
									null, null);
					Cursor cursor = null;
					// Keeps the path from the last row.
					if (actualimagecursor != null && actualimagecursor.moveToFirst()) {
						do {
							int column_index = actualimagecursor
									.getColumnIndex(MediaStore.Images.Media.DATA);
							if (column_index >= 0)
								path = actualimagecursor.getString(column_index);
							Logger.d(TAG, "filePath=" + path);
						} while (actualimagecursor.moveToNext());
					}
					if (cursor != null)
						cursor.close();
					if (actualimagecursor != null)
						actualimagecursor.close();
					final String strPath = path;
					new Thread() {
						@Override
						public void run() {
							try {
								copyImageToProject(strPath);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}.start();
				}
			}
		}
	}

	/**
	 * Copies the picked image to imagePath under one fixed file name, creating the folder if
	 * needed. An existing copy is deleted and recreated, so each pick replaces the single
	 * background. COPY_IMAGE_FINISH is posted only when the source is an existing regular file.
	 */
	private void copyImageToProject(String videoPath) throws Exception {
		if (videoPath != null) {
			Logger.d("ccc", "videoPath=" + videoPath);
			File sourceFile = new File(videoPath);
			if (sourceFile.exists()) {
				if (sourceFile.isFile()) {
					Logger.d("ccc", "sourceFile.isFile()");
					String path = imagePath + "warty-final-ubuntu.png";
					File videoFile = new File(path);
					if (!videoFile.exists()) {
						File picDir = new File(imagePath);
						if (!picDir.exists()) {
							picDir.mkdirs();
						}
						Logger.d("ccc", "!videoFile.exists()");
						videoFile.createNewFile();
						FileInputStream fileInputStream = new FileInputStream(
								sourceFile);
						try {
							FileOutputStream fileOutputStream = new FileOutputStream(
									videoFile);
							try {
								// Copies in 1 KiB chunks until read returns -1.
								byte[] buffer = new byte[1024];
								Logger.d("ccc", "fileInputStream  开始复制");
								while (true) {
									int len = fileInputStream.read(buffer);
									if (len == -1) {
										Logger.d("ccc", "fileInputStream.close()");
										break;
									}
									fileOutputStream.write(buffer, 0, len);
									fileOutputStream.flush();
								}
							} finally {
								fileOutputStream.close();
							}
						} finally {
							fileInputStream.close();
						}

					} else {
						videoFile.delete();
						videoFile.createNewFile();
						FileInputStream fileInputStream = new FileInputStream(
								sourceFile);
						try {
							FileOutputStream fileOutputStream = new FileOutputStream(
									videoFile);
							try {
								byte[] buffer = new byte[1024];
								Logger.d("ccc", "fileInputStream  开始复制");
								while (true) {
									int len = fileInputStream.read(buffer);
									if (len == -1) {
										Logger.d("ccc", "fileInputStream.close()");
										break;
									}
									fileOutputStream.write(buffer, 0, len);
									fileOutputStream.flush();
								}
							} finally {
								fileOutputStream.close();
							}
						} finally {
							fileInputStream.close();
						}
					}
					Logger.d("ccc", "复制完成，发送消息");
					handler.obtainMessage(COPY_IMAGE_FINISH).sendToTarget();
				}
			}
		}

	}

	/**
	 * Creates a project from the picked video. The name comes from editText with spaces, '@' and
	 * '#' removed, since saveToLoacl uses '@' and '#' as separators. An empty result does nothing,
	 * and a name already used by a child of any group posts 18. Otherwise it creates the project
	 * folder, copies the video, writes the XML and posts 19 with the new project.
	 */
	private void saveProject(Item video) {
		String pjcName = editText.getText().toString();
		if (pjcName != null) {
			pjcName = pjcName.replaceAll("[ @#]", "");
			pjcName = pjcName.replaceAll(" ", "");
			if (!pjcName.equals("")) {
				List<String> nameList = null;
				// Names of every group's children, each compared exactly with the cleaned name.
				if (projectList != null && projectList.size() > 0) {
					nameList = new ArrayList<String>();
					for (int i = 0; i < projectList.size(); i++) {
						try {
							Project pro = (Project) projectList.get(i).clone();

							if (pro.isGroup()) {
								for (Project p : pro.getDatas()) {
									String name = p.getProname();
									nameList.add(name);
								}
							}
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					}
				}

				if (nameList != null) {
					for (int i = 0; i < nameList.size(); i++) {
						String name = nameList.get(i);
						Logger.d(TAG, "项目名2 = " + name);
						if (name.equals(pjcName)) {
							Logger.d(TAG, "跳出");
							nameList.clear();
							handler.obtainMessage(18)
									.sendToTarget();
							return; // 检测当前名字是否是重名，如果是重名则跳出
						}
					}
				}

				try {
					ImageProject imageProject = new ImageProject();
					imageProject.setProjectName(pjcName);// 工程名
					imageProject.setTextContent(" ");// 文字内容为空
					// textColor is black, so all three text colour values are "0".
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
					imageProject.setMasterScreenX("");
					imageProject.setMasterScreenY("");
					imageProject.setMasterScreenW("");
					imageProject.setMasterScreenH("");

					// 创建路径
					MD5 md5 = new MD5();
					// The folder name is the MD5 of the project name, placed under
					// MyApplication.projectPath.
					String projectName = MD5.getMD5(imageProject
							.getProjectName());
					String parent_path = MyApplication.projectPath + projectName;
					// Android's default charset is UTF-8, so this encode-and-decode round trip
					// leaves the path as it was.
					parent_path = new String(parent_path.getBytes(), "utf-8");

					// 根据名字创建该项目的文件夹，如果文件夹存在则不创建
					File file_dirFile = new File(parent_path);
					if (!file_dirFile.exists()) {
						file_dirFile.mkdirs();
					}

					List<ListElement> listElement = new ArrayList<>();// 图片和视频元素集合
					ListElement listElement_1006 = new ListElement();// 图片视频属性
					listElement_1006.setKey("1006");// 图片视频属性

					List<XImage> list_1006 = new ArrayList<>();// 图片和视频集合

					XImage ximage_1006 = new XImage();
					ximage_1006.setItemIndex("item" + 0);
					ximage_1006.setAlpha("1");
					ximage_1006.setDuration("1000");
					ximage_1006.setDirection("1000");
					ximage_1006.setFiletype("Video");
					ximage_1006.setX("0");
					ximage_1006.setY("0");
					ximage_1006.setW("0");
					ximage_1006.setH("0");
					ximage_1006.setFilename(video.getItemTitle());
					Logger.d(TAG, "md5=" + video.getItemTitle());
					list_1006.add(ximage_1006);
					// 拷贝视频到指定项目的文件夹里去
					copyVideoToProject(video, parent_path);
					listElement_1006.setImageList(list_1006);
					listElement.add(listElement_1006);
					imageProject.setListElement(listElement);// 项目加图片和视频属性
					// The time suffix gives each saved XML its own file name: the MD5 of the name,
					// then the milliseconds, then ".xml".
					long time = System.currentTimeMillis();
					String xmlString = MD5.getMD5(imageProject.getProjectName())
							+ time;
					String xmlPath = parent_path + File.separator + xmlString
							+ ".xml";
					xmlPath = new String(xmlPath.getBytes(), "utf-8");
					Logger.d("ccc", "路径xml=" + xmlPath);
					Logger.d(TAG, "xmlPath=" + xmlPath);
					imageProject.setXmlPath(xmlPath);
					File file = new File(xmlPath);
					if (!file.exists()) {
						file.createNewFile();
					}
					OutputStream outputStream = new FileOutputStream(file);
					PullBuildXMLService pullBuildXML = new PullBuildXMLService();
					pullBuildXML.buildViodeXML(imageProject, outputStream);
					Project project = new Project();
					project.setProname(pjcName);
					project.setProsrc(xmlPath);
					handler.obtainMessage(19, project).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Copies the video into the project folder under its MD5 title. A file of that name already in
	 * the folder is kept, and nothing is copied. A missing source, or one that is not a regular
	 * file, is skipped without error.
	 */
	private void copyVideoToProject(Item video, String parent_path)
			throws Exception {
		String videoPath = video.getItemUrl();
		if (videoPath != null) {
			Logger.d("ccc", "videoPath=" + videoPath);
			File sourceFile = new File(videoPath);
			if (sourceFile.exists()) {
				if (sourceFile.isFile()) {
					Logger.d("ccc", "sourceFile.isFile()");
					videoPath = parent_path + File.separator
							+ video.getItemTitle();
					File videoFile = new File(videoPath);
					if (!videoFile.exists()) {
						videoFile.createNewFile();
						FileInputStream fileInputStream = new FileInputStream(
								sourceFile);
						try {
							FileOutputStream fileOutputStream = new FileOutputStream(
									videoFile);
							try {
								byte[] buffer = new byte[1024];
								while (true) {
									int len = fileInputStream.read(buffer);
									if (len == -1) {
										break;
									}
									fileOutputStream.write(buffer, 0, len);
									fileOutputStream.flush();
								}
							} finally {
								fileOutputStream.close();
							}
						} finally {
							fileInputStream.close();
						}
					}
				}
			}
		}
	}

	/**
	 * Strip tap: flips the screen's checked flag, which getCheckedIp collects. During an action
	 * mode the adapter's selection is toggled as well.
	 */
	@Override
	public void onItemClick(RecyclerView parent, View clickedView, int position) {

		if (actionMode != null) {
			toggleSelection(position);
		}

		conInfo.get(position);

		if (conInfo.get(position).isCheck()) {
			conInfo.get(position).setCheck(false);
		} else {
			conInfo.get(position).setCheck(true);
		}
		recycleViewImageAdapter.notifyDataSetChanged();
	}

	private void toggleSelection(int position) {
		recycleViewImageAdapter.toggleSelection(position);
	}

	/**
	 * A long press selects the item and starts dragging it, so it can be moved along the strip.
	 */
	@Override
	public void onItemLongClick(RecyclerView parent, View clickedView,
								int position) {
		Log.d("", "onItemLongClick()");
		toggleSelection(position);
		dragDropTouchListener.startDrag();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		MenuInflater menuInflater = actionMode.getMenuInflater();
		menuInflater.inflate(R.menu.menu_am, menu);
		return true;
	}

	/**
	 * Stores the mode so that strip taps and drag swaps can see it; returns false because the menu
	 * is left unchanged.
	 */
	@Override
	public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
		this.actionMode = actionMode;
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode actionMode) {
		recycleViewImageAdapter.clearSelections();
		this.actionMode = null;
	}

	/**
	 * Scans the project folder and posts REFRESH_LIST with the XML paths when any are found;
	 * errors are only logged.
	 */
	private void getData() {

		try {
			List<String> xmlPathlist = getXMLPath();
			Logger.d(TAG, "xmlPathlist.size()=" + xmlPathlist.size());
			if (xmlPathlist != null && xmlPathlist.size() > 0) {
				Logger.d(TAG, "handler.sendMessage");
				handler.obtainMessage(REFRESH_LIST, xmlPathlist)
						.sendToTarget();
			}
		} catch (Exception e) {
			Logger.d(TAG, "handler.sendMessage   " + ("=" + e.toString()));
		}
	}

	/**
	 * Fills projectList, when it is still null, as onActivityCreated and refreshProject do (the saved
	 * groups, and the scanned projects that they do not list in the default group), for a project
	 * chooser or an account page opened before this console.
	 */
	public static void loadProjectList(Context context) {
		// Does nothing once projectList exists, so the rows of a running console are never
		// replaced.
		if (projectList != null) return;
		// An unattached fragment supplies the instance methods getFromLocal and getXMLPath. Its
		// groupsList is set because getFromLocal clears that list.
		LocalProjectFragment fragment = new LocalProjectFragment(context);
		fragment.groupsList = new ArrayList<>();
		projectList = new ArrayList<>();
		// Empty placeholder for the default group. getFromLocal replaces it with the stored one;
		// otherwise it is named and added below.
		project_first = new Project();
		project_first.setDatas(new ArrayList<Project>());
		if (context.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE).getString("groups", null) != null) {
			fragment.getFromLocal();
		} else {
			project_first.setProname(context.getString(R.string.unknow_group));
			project_first.setGroup(true);
			projectList.add(project_first);
		}
		// Every stored child path. All rows here are group heads, since nothing has expanded a
		// group yet.
		List<String> xmlPathList = new ArrayList<>();
		for (Project group : projectList) {
			for (Project pro : group.getDatas()) {
				xmlPathList.add(pro.getProsrc());
			}
		}
		List<String> pathList = fragment.getXMLPath();
		for (int i = 0; pathList != null && i < pathList.size(); i++) {
			if (!xmlPathList.contains(pathList.get(i))) {
				ImageProject imageProject = new DomXML().parserXmlForPjc(pathList.get(i)).get(0);
				Project project = new Project();
				project.setProname(imageProject.getProjectName());
				project.setProsrc(pathList.get(i));
				project.setMusicName(imageProject.getMusicName());
				// New projects join the default group's children, as they do in the console's own
				// scan.
				project_first.getDatas().add(project);
			}
		}
	}

	/**
	 * Scans each folder directly under MyApplication.projectPath for files ending in ".xml" and
	 * returns their full paths: projectPath/abc holding abc1.xml and clip.mp4 gives
	 * [projectPath/abc/abc1.xml]. Returns null when the root is missing, is not a folder or is
	 * empty, and an empty list when no folder holds XML. Empty project folders are deleted along
	 * the way; an exception is logged and the paths gathered so far are returned.
	 */
	private List<String> getXMLPath() {
		Logger.d(TAG, "进入getXMLPath()");
		pathList = null;
		try {
			File f = null;
			String filepath = MyApplication.projectPath;
			f = new File(filepath);
			if (f.exists() && f.isDirectory()) {

				if (f.listFiles().length != 0) {

					pathList = new ArrayList<>();
					File fileList[] = f.listFiles();
					for (int i = 0; i < fileList.length; i++) {
						if (fileList[i].isDirectory()) {
							filepath = fileList[i].getAbsolutePath();
							File file = new File(filepath);
							File fileChild[] = file.listFiles();
							// 空的工程目录直接删掉
							if (fileChild.length == 0) {
								file.delete();
							}
							for (int j = 0; j < fileChild.length; j++) {
								if (fileChild[j].isFile()) {
									String name = fileChild[j].getName();
									// Only the lower-case ".xml" ending counts, and files in
									// deeper folders are not examined.
									if (name.endsWith(".xml")) {
										name = filepath + File.separator + name;
										if (!pathList.contains(name)) {
											pathList.add(name);
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.d(TAG, e.toString());
			e.printStackTrace();
		}

		Logger.d(TAG, "return pathList");
		return pathList;
	}

	/**
	 * Rebuilds groupsList and projectList from SharedPreferences. Example: "groups" = "Ads@未分组"
	 * and key "Ads" = "promo@/p/a/a1.xml#sale@/p/b/b1.xml" give group Ads with two children, then
	 * the default group. Every group starts closed, so only the heads become rows, and a group
	 * whose key is missing gets an empty child list. "groups" must be present, as both callers
	 * check.
	 */
	private void getFromLocal() {
		groupsList.clear();
		projectList.clear();
		// context comes from the one-argument constructor, or from onCreate after the system
		// recreated the fragment through the no-argument constructor.
		SharedPreferences sp = context.getSharedPreferences(DATABASE_NAME,
				Context.MODE_PRIVATE);
		String[] groups = sp.getString("groups", null).split("@");

		for (int i = 0; i < groups.length; i++) {
			Project project = new Project();
			project.setGroup(true);
			project.setOpen(0);
			Logger.d(TAG, "groups[i]=" + groups[i]);
			// Either of the two stored default names is shown with the current language's default
			// name and becomes project_first.
			if (groups[i].equals("未分组") || groups[i].equals("Unknow Group")) {
				project.setProname(context.getString(R.string.unknow_group));
				project_first = project;
			} else {
				project.setProname(groups[i]);
			}
			String strChild = sp.getString(groups[i], null);
			List<Project> childList = new ArrayList<>();
			if (strChild != null) {
				String[] childs = strChild.split("#");
				for (int j = 0; j < childs.length; j++) {
					String[] strs = childs[j].split("@");
					Project pro = new Project();
					pro.setProname(strs[0]);
					pro.setProsrc(strs[1]);
					childList.add(pro);
				}
			}
			project.setDatas(childList);
			// REFRESH_LIST and REFRESH_ADD add to the default group through groupProjectList
			if (project == project_first) groupProjectList = childList;
			groupsList.add(project);
			projectList.add(project);
		}

	}

	/**
	 * Writes the inverse of getFromLocal: the group names joined by '@' under "groups", and under
	 * each group its children as name@path pairs joined by '#'. A group without children gets
	 * null, which SharedPreferences.Editor treats as removing the key, so getFromLocal reads it
	 * back as empty. With no groups at all "groups" is removed, and the next start takes the
	 * first-run path. saveProjectList must run first so each group's list matches the rows.
	 */
	public void saveToLoacl() {

		String groupNames = null;

		SharedPreferences sp = context.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor groupEdit = sp.edit();

		for (int i = 0; i < projectList.size(); i++) {
			Project project = projectList.get(i);
			if (project.isGroup()) {
				if (project.getProname() != null) {
					String strgroup = null;
					try {
						// The same UTF-8 round trip as in saveProject, which leaves the name
						// unchanged on Android.
						strgroup = new String(projectList.get(i).getProname().getBytes(), "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					if (groupNames == null) {
						groupNames = strgroup;
					} else {
						groupNames = groupNames + "@" + strgroup;
					}
					List<Project> projects = projectList.get(i).getDatas();
					Logger.d(TAG, "projects=" + projects.size());
					String prolist = null;
					if (projects != null) {
						for (int j = 0; j < projects.size(); j++) {
							if (prolist == null) {
								prolist = projects.get(j).getProname() + "@" + projects.get(j).getProsrc();
							} else {
								prolist = prolist + "#" + projects.get(j).getProname() + "@" + projects.get(j).getProsrc();
							}
						}
						try {
							groupEdit.putString(new String(projectList.get(i).getProname().getBytes(), "UTF-8"), prolist);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		groupEdit.putString("groups", groupNames);
		// commit writes synchronously, before the method returns.
		groupEdit.commit();

	}

	/**
	 * Playlist send for SAVEPLAYLIST: uploads playlist.xml to the controller at the static ip
	 * through the shared ftpClient, sends the group-publish order with argument 4, and posts
	 * SAVEPLAYLIST_FINISHED_ORDER_SUCCESS, SAVEPLAYLIST_FINISHED_ORDER_FAIL or
	 * SAVEPLAYLIST_SCREEN_ERROR.
	 */
	private void publishGroup() {
		Logger.d(TAG, "分组项目发布线程running");
		try {
			ftpClient = new FTPClient();
			ftpClient.connect(ip);
			Logger.d(TAG, "connect ");
			ftpClient.login(USERNAME, PASSWORD);
			String path = File.separator + "manager_xmls";
			ftpClient.changeDirectory(path);
			path = MyApplication.GROUP_PATH + "playlist.xml";
			Logger.d(TAG, "path = " + path);
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				ftpClient.upload(file);
			}
			sendResult = true;
			if (sendResult) {
				Socket socket = (Socket) PlaySocketService.getSocketMap().get(ip);
				if (socket != null && socket.isConnected()) {
					boolean result = PlayOptionsService.getGroupPublishOver(
							PlaySocketService.getIOThread(socket), (byte) 4);
					if (!result) {
						socket.close();
						sendResult = false;
						if (ftpClient.isConnected()) {
							ftpClient.disconnect(true);
						}
						handler.obtainMessage(SAVEPLAYLIST_FINISHED_ORDER_FAIL).sendToTarget();
						Logger.d(TAG, "群组播放完成命令发送失败");
					} else {
						Logger.d(TAG, "群组播放完成命令发送成功");
						handler.obtainMessage(SAVEPLAYLIST_FINISHED_ORDER_SUCCESS).sendToTarget();
					}
				} else {
					sendResult = false;
					if (ftpClient.isConnected()) {
						ftpClient.disconnect(true);
					}
					Logger.d(TAG, "sokect is closed");
					handler.obtainMessage(SAVEPLAYLIST_SCREEN_ERROR).sendToTarget();
				}
			} else {
				Logger.d(TAG, "发送群组文件,sendResult : " + sendResult);
				if (ftpClient.isConnected()) {
					ftpClient.disconnect(true);
				}
				handler.obtainMessage(SAVEPLAYLIST_SCREEN_ERROR).sendToTarget();
			}
		} catch (Exception e) {
			// An exception posts SAVEPLAYLIST_SCREEN_ERROR only when the shared client is still
			// connected; either way sendResult ends false.
			sendResult = false;
			if (ftpClient != null && ftpClient.isConnected()) {
				try {
					ftpClient.disconnect(true);
					handler.obtainMessage(SAVEPLAYLIST_SCREEN_ERROR).sendToTarget();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			Logger.d(TAG, "publishGroup exception 2222: " + e.toString());
		}
	}

	/**
	 * Runnable that runs publishGroup() on the thread pool.
	 */
	private class SendPlayListThread implements Runnable {// 向控制器发送列表线程
		@Override
		public void run() {
			publishGroup();
		}
	}

	/**
	 * Mirrors each slider's value into its label; onStopTrackingTouch reads the colour labels
	 * back.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {

		switch (seekBar.getId()) {
			case R.id.sb_brightness:
				tv_brightness.setText(progress + "");
				break;
			case R.id.sb_r:
				tv_r.setText(progress + "");
				break;
			case R.id.sb_g:
				tv_g.setText(progress + "");
				break;
			case R.id.sb_b:
				tv_b.setText(progress + "");
				break;
		}

	}

	/**
	 * Copies a label's value into its "last" label as a drag starts, so the panel keeps showing
	 * the value from before the change.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

		switch (seekBar.getId()) {
			case R.id.sb_brightness:
				last_tv_brightness.setText(tv_brightness.getText());
				break;
			case R.id.sb_r:
				last_tv_r.setText(tv_r.getText());
				break;
			case R.id.sb_g:
				last_tv_g.setText(tv_g.getText());
				break;
			case R.id.sb_b:
				last_tv_b.setText(tv_b.getText());
				break;
		}
	}

	/**
	 * Previews the colour by setting the brightness bar's background from the red, green and blue
	 * labels; 255, 128 and 0 give orange.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		int r = Integer.parseInt(tv_r.getText().toString());
		int g = Integer.parseInt(tv_g.getText().toString());
		int b = Integer.parseInt(tv_b.getText().toString());
		sb_brightness.setBackgroundColor(Color.rgb(r, g, b));
	}

	/**
	 * Sets the list's height to the sum of its rows so the whole list shows inside the ScrollView.
	 * Each row is built through the adapter and measured unconstrained: three rows of 100 px with
	 * a 2 px divider give 300 + 2 × 2 = 304 px. A list without an adapter is left alone.
	 */
	public static void setListViewHeightBasedOnChildren(ListView list) {
		ListAdapter listAdapter = list.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;

		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {

			View listItem = listAdapter.getView(i, null, list);
			if (listItem != null) {
				listItem.measure(0, 0);
			}
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = list.getLayoutParams();
		params.height = totalHeight
				+ (list.getDividerHeight() * (listAdapter.getCount() - 1));
		Logger.d(TAG, "params.height=" + params.height);

		list.setLayoutParams(params);

	}

	/**
	 * Tap handler for both project lists. Type "search" opens the tapped result in
	 * ProjectMediaActivity; any other type handles the local rows.
	 */
	private class LocalProjectOnItemClickListener implements AdapterView.OnItemClickListener {
		String type;

		public LocalProjectOnItemClickListener(String type) {
			this.type = type;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Logger.d(TAG, "onItemClick");
			selectPosition = position;
			if (type.equals("search")) {
				Project proj = searchProjectList.get(position);
				Intent intent = new Intent(getActivity(), ProjectMediaActivity.class);
				intent.putExtra("xmlpath", proj.getProsrc());
				getActivity().startActivity(intent);
				return;
			}

			for (Project project : projectList) {
				project.setClick(false);
				project.setLongClick(false);
			}
			// position indexes the flattened rows, so the tapped row may be a group head or a
			// child.
			Project proj = projectList.get(position);
			// 点击分组：展开或收起组内工程
			if (proj.isGroup()) {
				// Expanding inserts the group's children directly after its head, and collapsing
				// removes them from the rows by equality. Either way, saveProjectList then copies
				// the rows back into the groups.
				if (proj.getOpen() == 0) {
					proj.setOpen(1);
					Logger.d("devlog", "proj.setOpen(1) proj=" + proj.getDatas().size());
					if (proj.getDatas() != null && proj.getDatas().size() != 0) {
						projectList.addAll(position + 1, proj.getDatas());
					}
				} else {
					proj.setOpen(0);
					Logger.d("devlog", "proj.setOpen(0) proj=" + proj.getDatas().size());
					if (proj.getDatas() != null && proj.getDatas().size() != 0) {
						projectList.removeAll(proj.getDatas());
					}
				}
				localProjectListAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(listView_local_project);
				saveProjectList(projectList);
				return;
			}

			proj.setClick(true);
			Logger.d(TAG, "proj.setClick(true)");
			// The project's folder is its XML path up to and including the last separator.
			File file = new File(proj.getProsrc().substring(0, proj.getProsrc().lastIndexOf(File.separator) + 1));
			Logger.d(TAG, "file");
			if (file.exists() && file.isDirectory()) {
				Logger.d(TAG, "file.exists() && file.isDirectory()");
				File[] fileList = file.listFiles();
				if (fileList != null) {
					Logger.d(TAG, "fileList != null");
					if (fileList.length > 0) {
						Logger.d(TAG, "fileList.length > 0");
						for (int i = 0; i < fileList.length; i++) {
							if (fileList[i].isFile()) {
								String fileName = fileList[i].getName();
								// Only these exact endings count: "clip.mp4" and "clip.MP4" open
								// the project, but "clip.Mp4" does not.
								if (fileName.endsWith(".mp4") || fileName.endsWith(".MP4")
										|| fileName.endsWith(".mov") || fileName.endsWith(".MOV")
										|| fileName.endsWith(".png") || fileName.endsWith(".PNG")
										|| fileName.endsWith(".jpg") || fileName.endsWith(".JPG")) {
									Intent intent = new Intent(getActivity(), ProjectMediaActivity.class);
									intent.putExtra("xmlpath", proj.getProsrc());
									getActivity().startActivity(intent);
									return;
								}
							}
						}
					}
					// 工程目录里没有媒体文件，删除该项目
					Logger.d(TAG, "删除该项目");
					Toast.makeText(getActivity(), getResources().getString(R.string.isNotHere),
							Toast.LENGTH_SHORT).show();
					// A folder without media is deleted on a worker, and DELETE_SUCCESS then
					// removes its rows.
					DelectThread delectTh = new DelectThread(proj);
					delectTh.start();
				}
				// A folder whose listing fails gets no action.
				return;
			}

			// 工程目录已不存在，从列表中移除
			Toast.makeText(getActivity(), getResources().getString(R.string.isNotHere),
					Toast.LENGTH_SHORT).show();
			// The folder is gone: the project is dropped from each group child list whose path
			// matches, and its visible rows are removed.
			Project missing = null;
			List<Project> listp = new ArrayList<>();
			for (Project p : projectList) {
				if (p.isGroup()) {
					for (Project child : p.getDatas()) {
						if (child.getProsrc().equals(proj.getProsrc())) {
							missing = proj;
						}
					}
					p.getDatas().remove(missing);
				} else {
					if (proj.getProsrc().equals(p.getProsrc())) {
						listp.add(p);
					}
				}
			}
			projectList.removeAll(listp);
			localProjectListAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(listView_local_project);
			saveProjectList(projectList);
		}
	}

	/**
	 * Sends "restart" or "close" to each checked screen in turn. The returned value follows only
	 * the socket state of the last checked screen: true when that socket is connected.
	 */
	private class MyAsyncTask extends AsyncTask<String, Void, Boolean> {

		String methodName;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				boolean result = false;
				methodName = params[0];

				for (int i = 0; i < conCheckedList.size(); i++) {
					String ip = conCheckedList.get(i).getIp();
					Socket socket = PlaySocketService.getSocket(ip);
					if (socket != null && socket.isConnected()) {
						Logger.d(TAG, "socket != null && socket.isConnected()");
						PlayIOThread playIOThread = PlaySocketService.getIOThread(socket);
						Logger.d(TAG, "playIOThread");
						if ("restart".equals(methodName)) {
							Logger.d(TAG, "restart");
							result = PlayOptionsService.getScreenPublishRestart(playIOThread);
							Logger.d(TAG, "result=" + result);
						} else if ("close".equals(methodName)) {
							PlayOptionsService.getScreenPublishClose(playIOThread);
						}
						result = true;

					} else {
						result = false;
					}
				}
				return result;
			} catch (Exception e) {
				Logger.d(TAG, e.toString());
				e.printStackTrace();
			}
			return false;

		}
	}

	/**
	 * Runs on the main thread, where onActivityCreated created it, and applies the workers'
	 * results to the views and lists.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Poll result: marks every screen as shown. If there are screens and the fragment
				// is attached, it also updates the title and strip and records the count, so
				// refreshIpList stops posting until the count changes.
				case 0: {
					for (int i = 0; i < conInfo.size(); i++) {
						conInfo.get(i).setShow(true);
					}
					if (conInfo.size() > 0 && getActivity() != null) {
						fragmentfinish = true;
						String title = getActivity().getResources().getString(R.string.current_screen_number)
								+ conInfo.size();
						if (title != null) {
							tv_title.setText(title);
						}
						recycleViewImageAdapter.notifyDataSetChanged();
						shownScreens = conInfo.size();
					}
					break;
				}
				// Sizes are shown in whole MiB by integer division: a totalSize of 5,242,880 gives
				// 5, and a currentSize of 3,000,000 gives 2. The dialog closes when the two byte
				// counts are equal.
				case PROCESSING:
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
				// arg1 selects which result this is.
				case RESULT:
					switch (msg.arg1) {
						case FALIURE:
							MyApplication.getInstence().showText(R.string.failure);
							break;
						case UPLOAD_TIMEOUT:
							sendResult = false;
							break;
					}
					break;
				// First-run scan result. Each path not yet in the default group is parsed and
				// added to it, the flags of every row are cleared, and the adapter is set again to
				// redraw the list.
				case REFRESH_LIST: {
					Logger.d(TAG, "收到消息");
					List<String> xmlPathlist = (List<String>) msg.obj;
					DomXML xml = new DomXML();
					for (int i = 0; i < xmlPathlist.size(); i++) {
						String xmlPath = xmlPathlist.get(i);
						// onResume's refreshProject may have added it already.
						if (isListed(xmlPath)) {
							continue;
						}
						List<ImageProject> imageProjectList = xml.parserXmlForPjc(xmlPath);
						Project project = new Project();
						String name = imageProjectList.get(0)
								.getProjectName();
						project.setProname(name);
						project.setProsrc(xmlPath);
						if (imageProjectList.get(0).getMusicName() != null) {
							project.setMusicName(imageProjectList.get(0)
									.getMusicName());
						}
						groupProjectList.add(project);
					}
					project_first.setDatas(groupProjectList);
					for (Project p : projectList) {
						p.setThere(false);
						p.setCheck(false);
					}
					Logger.d(TAG, "项目列表长度=" + projectList.size());
					listView_local_project.setAdapter(localProjectListAdapter);
					break;
				}
				// After a playlist save, shows a toast and sends the playlist from the pool.
				case SAVEPLAYLIST: {
					Toast.makeText(MyApplication.getContext(),
							getResources().getString(R.string.save_success),
							Toast.LENGTH_SHORT).show();
					// 保存后发送播放列表
					SendPlayListThread sendPlayListThread = new SendPlayListThread();
					threadPool.execute(sendPlayListThread);
					break;
				}
				case 9: {
					// 标记控制器上已存在的工程
					for (int i = 0; i < projectList.size(); i++) {
						if (projectList.get(i).isGroup()) {
							for (Project p : projectList.get(i).getDatas()) {
								String str = p.getProsrc();
								Logger.d(TAG, "str=" + str);
								String strs = str.substring(str.lastIndexOf(File.separator) + 1);
								Logger.d(TAG, "strs=" + strs);
								if (containlist.contains(strs)) {
									p.setThere(true);
									p.setCheck(false);
								} else {
									p.setThere(false);
								}
							}
						}
					}
					localProjectListAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(listView_local_project);
					break;
				}
				// Shows the failure of the project-name check.
				case 10:
					MyApplication.getInstence().showText(R.string.check_projectname_fail);
					break;
				case SAVEPLAYLIST_FINISHED_ORDER_FAIL:
					MyApplication.getInstence().showText(R.string.send_project_finished_order_fail);
					break;
				case SAVEPLAYLIST_FINISHED_ORDER_SUCCESS:
					MyApplication.getInstence().showText(R.string.success);
					break;
				case SAVEPLAYLIST_SCREEN_ERROR:
					MyApplication.getInstence().showText(R.string.screen_error);
					break;
				case SEND_RESET_ORDER_FAIL:
					MyApplication.getInstence().showText(R.string.failure);
					break;
				case SEND_RESET_ORDER_SUCCESS:
					localProjectListAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(listView_local_project);
					MyApplication.getInstence().showText(R.string.success);
					break;
				// Removes the deleted project by name from every group's children and from every
				// visible row, then folds the rows and shows success.
				case DELETE_SUCCESS: {
					Project pro = (Project) msg.obj;
					Project projec = null;
					List<Project> list = new ArrayList<>();
					for (Project p : projectList) {
						if (p.isGroup()) {
							for (Project p1 : p.getDatas()) {
								if (pro.getProname().equals(p1.getProname())) {
									projec = p1;
								}
							}
							p.getDatas().remove(projec);
						} else {
							if (pro.getProname().equals(p.getProname())) {
								list.add(p);
							}
						}
					}
					projectList.removeAll(list);
					localProjectListAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(listView_local_project);
					saveProjectList(projectList);
					MyApplication.getInstence().showText(R.string.success);
					break;
				}
				// Posted by saveProject when the name is taken. The case labels 18 and 19 are
				// decimal, distinct from RENAME_SEND_FINISH (0x18, which is 24) and
				// COPY_IMAGE_FINISH (0x19, which is 25).
				case 18:
					Toast.makeText(getActivity(), R.string.checkproject,
							Toast.LENGTH_SHORT).show();
					break;
				// Adds the new project to the group checked in the chooser. choseGroup is a field,
				// so if no group is checked now, the group found the previous time is used; if
				// none was ever found, nothing is added.
				case 19: {
					// 把新建的工程加入选中的分组
					Project newProject = (Project) msg.obj;
					for (Project group : groupsList) {
						if (group.isCheck()) {
							choseGroup = group;
						}
					}
					if (choseGroup != null) {
						Logger.d(TAG, "choseGroup=" + choseGroup.getProname());
						if (choseGroup.getDatas() != null) {
							if (newProject != null) {
								choseGroup.getDatas().add(newProject);
							} else {
								Logger.d(TAG, "project1!=null");
							}
						} else {
							Logger.d(TAG, "choseGroup.getDatas()==null");
						}
					} else {
						Logger.d(TAG, "choseGroup==null");
					}
					localProjectListAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(listView_local_project);
					Toast.makeText(getActivity(), R.string.success,
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Drops the group from the chooser's list once its folders are deleted.
				case SEND_RESET_ORDER_START: {
					Project p2 = (Project) msg.obj;
					groupsList.remove(p2);
					Toast.makeText(getActivity(), R.string.success,
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Clears the there flag of the last row whose name matches.
				case DELETE_XCOULD_SUCCESS: {
					Project pro1 = null;
					Project proj = (Project) msg.obj;
					for (Project p : projectList) {
						if (proj.getProname().equals(p.getProname())) {
							pro1 = p;
						}
					}
					pro1.setThere(false);
					localProjectListAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(listView_local_project);
					MyApplication.getInstence().showText(R.string.success);
					break;
				}
				// Sends order 25 on a worker thread, because the handler runs on the main thread;
				// a failed send closes the socket.
				case RENAME_SEND_FINISH: {
					final String ip2 = (String) msg.obj;
					Logger.d(TAG, "ip2=" + ip2);
					try {
						new Thread() {
							@Override
							public void run() {
								try {
									Socket socket = PlaySocketService.getSocket(ip2);
									if (socket != null && socket.isConnected()) {
										boolean result = PlayOptionsService.getStartOrder(
												PlaySocketService.getIOThread(socket), (byte) 25);
										if (!result) {
											socket.close();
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
					break;
				}
				// Shows the copied background for confirmation. Yes uploads it on a worker to
				// every checked screen through the shared ftpClient and the static ip; each
				// completed transfer sends order 23 and disconnects.
				case COPY_IMAGE_FINISH: {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					View view = inflater.inflate(R.layout.dialog_screenbackground, null);
					ImageView iv_background = (ImageView) view.findViewById(R.id.iv_screen_background);
					iv_background.setImageURI(Uri.parse(imagePath + "warty-final-ubuntu.png"));
					builder.setTitle(R.string.tip);
					builder.setView(view);
					builder.setMessage(R.string.chose_image);
					builder.setNegativeButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog,
													final int which) {
									InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

									dialog.dismiss();

									new Thread() {
										@Override
										public void run() {
											try {

												ftpClient = new FTPClient();
												// ftp4j's upload returns only after the transfer
												// ends, so each screen's completed or failed
												// callback disconnects before the same client
												// connects to the next screen.
												for (ConnectionInfo strip : conCheckedList) {
													ip = strip.getIp();
													ftpClient.connect(ip);
													ftpClient.login(USERNAME,
															PASSWORD);

													File file = new File(
															imagePath + "warty-final-ubuntu.png");
													if (file.exists()
															&& file.isFile()) {
														ftpClient
																.upload(file,
																		new FTPDataTransferListener() {

																			@Override
																			public void transferred(
																					int arg0) {

																			}

																			@Override
																			public void started() {

																			}

																			@Override
																			public void failed() {

																				try {
																					ftpClient
																							.disconnect(true);
																				} catch (Exception e) {
																					Logger.d(
																							TAG,
																							"transferred exception : "
																									+ e.toString());
																				}
																			}

																			@Override
																			public void completed() {

																				try {
																					Socket socket = (Socket) PlaySocketService
																							.getSocketMap()
																							.get(ip);
																					if (socket != null
																							&& socket
																							.isConnected()) {
																						boolean result = PlayOptionsService
																								.getStartOrder(
																										PlaySocketService
																												.getIOThread(socket),
																										(byte) 23);

																						if (!result) {
																							socket.close();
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
																							.disconnect(true);
																				} catch (Exception e) {
																					e.printStackTrace();
																				}
																			}

																			@Override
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
												Logger.d(TAG, "11111111"
														+ e.toString());
											}
										}
									}.start();
								}
							});

					builder.setPositiveButton(R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int which) {
									InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

									dialog.dismiss();
								}
							});
					builder.create().show();
					break;
				}
				// OrderType holds the label of the last order sent, and it picks the wording.
				case SENDORDER_SUCCESS: {
					ConnectionInfo conif = (ConnectionInfo) msg.obj;
					if (OrderType.equals("canclecon")) {
						Toast.makeText(
								getActivity(),
								conif.getControllerName()
										+ getResources().getString(R.string.canclcon)
										+ getResources().getString(R.string.success),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								getActivity(),
								conif.getControllerName()
										+ getResources().getString(R.string.yescon)
										+ getResources().getString(R.string.success),
								Toast.LENGTH_SHORT).show();
					}

					break;
				}
				case SENDORDER_FAILURE: {
					ConnectionInfo conf = (ConnectionInfo) msg.obj;
					if (OrderType.equals("canclecon")) {
						Toast.makeText(getActivity(),
								conf.getControllerName()
										+ getResources().getString(R.string.canclcon)
										+ getResources().getString(R.string.failure),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(),
								conf.getControllerName()
										+ getResources().getString(R.string.yescon)
										+ getResources().getString(R.string.failure),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case SAVE_LOCAL_PROJECTS:
					Logger.d(TAG, "下载完成收到消息");
					saveProjectList(projectList);
					saveToLoacl();
					break;
				// Removes all of the group's children from uploadList by object.
				case GROUP_CANCLE_CHECKED: {
					Project groupMsg = (Project) msg.obj;
					uploadList.removeAll(groupMsg.getDatas());
					break;
				}
				// Adds the group's children whose names are not yet in uploadList, so a project
				// checked on its own and then again with its group is listed once.
				case GROUP_CHECKED: {
					Project group = (Project) msg.obj;
					List<Project> listp = new ArrayList<>();
					for (Project pr : group.getDatas()) {
						boolean ishere = false;
						for (Project p : uploadList) {
							if (pr.getProname().equals(p.getProname())) {
								ishere = true;
								break;
							}
						}
						if (!ishere) {
							listp.add(pr);
						}
					}
					uploadList.addAll(listp);
					break;
				}
				case CANCLE_CHECKED: {
					Project checked = (Project) msg.obj;
					uploadList.remove(checked);
					break;
				}
				// The same name check, for a single project.
				case CHECKED: {
					Project checked = (Project) msg.obj;
					boolean ishere = false;
					for (Project p : uploadList) {
						if (p.getProname().equals(checked.getProname())) {
							ishere = true;
							break;
						}
					}
					if (!ishere) {
						uploadList.add(checked);
					}
					break;
				}
				case FINISH:
					if (uploadProgressDialg != null && uploadProgressDialg.isShowing()) {
						uploadProgressDialg.dismiss();
						uploadProgressDialg.setMax(0);
						uploadProgressDialg.setProgress(0);
					}
					break;
				case REFRESH_ADD: {// 刷新之后有添加了新的工程，需要添加到项目列表中
					Project project = (Project) msg.obj;
					// The first launch's scan (REFRESH_LIST) or an earlier refresh may have added it.
					if (isListed(project.getProsrc())) {
						break;
					}
					// The new project joins the default group and is saved at once, so it is kept
					// even if no pause follows.
					groupProjectList.add(project);
					project_first.setDatas(groupProjectList);
					saveProjectList(projectList);
					saveToLoacl();
					listView_local_project.setAdapter(localProjectListAdapter);
					break;
				}
				// The same save as SAVE_LOCAL_PROJECTS.
				case 100:
					Logger.d(TAG, "100  收到消息");
					saveProjectList(projectList);
					saveToLoacl();
					break;
				default:
					break;
			}
		}
	}

	/** Whether the default group already holds the project of xmlPath (both scans add to it). */
	private boolean isListed(String xmlPath) {
		// Compares full XML paths exactly.
		for (Project p : groupProjectList) {
			if (p.getProsrc().equals(xmlPath)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a new list of the strip's checked screens in strip order; it is empty when no screen
	 * is checked.
	 */
	public List<ConnectionInfo> getCheckedIp() {

		final List<ConnectionInfo> conList = new ArrayList<ConnectionInfo>();
		for (ConnectionInfo cif : conInfo) {
			if (cif.isCheck()) {
				conList.add(cif);
			}
		}
		return conList;
	}

	/**
	 * Hides both panels, so the one about to be shown is the only one visible.
	 */
	public void setLayoutGone() {
		ll_testrgb.setVisibility(View.GONE);
		ll_brightness.setVisibility(View.GONE);
	}

	/**
	 * Maps the checked layout button to one of three six-byte orders that differ only in their
	 * second byte. An id that matches none of them, such as -1 when nothing is checked, leaves
	 * sendData unchanged.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		if (checkedId == rb_shu192_640.getId()) {

			byte[] bs = new byte[6];
			bs[0] = 0X7D;
			bs[1] = (byte) 0xA7;
			bs[2] = 0X00;
			bs[3] = 0X06;
			bs[4] = 0X00;
			bs[5] = 0X50;

			sendData = bs;
		} else {
			if (checkedId == rb_shu160_640.getId()) {
				byte[] bs = new byte[6];
				bs[0] = 0X7D;
				bs[1] = (byte) 0xA9;
				bs[2] = 0X00;
				bs[3] = 0X06;
				bs[4] = 0X00;
				bs[5] = 0X50;

				sendData = bs;
			} else {
				if (checkedId == rb_heng768_160.getId()) {
					byte[] bs = new byte[6];
					bs[0] = 0X7D;
					bs[1] = (byte) 0xA8;
					bs[2] = 0X00;
					bs[3] = 0X06;
					bs[4] = 0X00;
					bs[5] = 0X50;

					sendData = bs;
				}
			}
		}

	}

	/**
	 * 刷新IP列表
	 *
	 * @throws InterruptedException
	 */
	private void refreshIpList() throws InterruptedException {

		// Posts message 0 at most once per pass, when any screen is not yet marked shown or, while
		// this console is resumed, the strip was told of another number of screens. Handling 0
		// marks them all shown, so each screen added by discovery triggers one refresh of the
		// title and list. The sleep runs on the calling thread and sets the polling rate.
		if (conInfo.size() > 0) {
			for (int i = 0; i < conInfo.size(); i++) {
				// && binds before ||, so an unshown screen always posts, while a count change
				// posts only while resumed. For example, three shown screens with shownScreens at
				// 2 post when resumed and not when paused.
				if (!conInfo.get(i).isShow() || isResumed() && shownScreens != conInfo.size()) {
					handler.obtainMessage(0).sendToTarget();
					break;
				}
			}
		}
		Thread.sleep(2000);
	}

	/**
	 * Restarts the discovery service: stop, wait 3 s, start, wait 5 s, so the poll loop checks
	 * MulticastReceiverService.isRun again only after the service has had time to start. Errors
	 * are ignored.
	 */
	private void startMyService() {
		try {
			context.stopService(multicastReceiverService);
			Thread.sleep(3000);
			context.startService(multicastReceiverService);
			Thread.sleep(5000);
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes the project's folder (its XML path up to the last separator) and posts
	 * DELETE_SUCCESS with the project.
	 */
	public static class DelectThread extends Thread {
		static DelectThread delectThread;
		static Project p;

		/**
		 * Clears the stored project, then builds a new, unstarted thread for the given one.
		 */
		public static DelectThread getInstance(Project project) {
			p = null;
			delectThread = new DelectThread(project);
			return delectThread;
		}

		private DelectThread(Project project) {
			p = project;
		}

		@Override
		public void run() {
			String xmlPath = p.getProsrc();
			Logger.d(TAG, "xmlPath=" + xmlPath);
			String xmlPathString = xmlPath.substring(0,
					xmlPath.lastIndexOf(File.separator) + 1);
			Logger.d(TAG, "xmlPathString=" + xmlPathString);
			del(xmlPathString);
			handler.obtainMessage(DELETE_SUCCESS, p).sendToTarget();

		}
	}

	/**
	 * Deletes the folder of every child of the group the same way del does, then posts
	 * SEND_RESET_ORDER_START with the group. An exception stops the loop and posts nothing.
	 */
	public static class DelectGroupProjectThread extends Thread {
		static DelectGroupProjectThread delectGroupProjectThread;
		static Project p;
		List<Project> proList = new ArrayList<>();

		private DelectGroupProjectThread(Project project) {
			p = project;
		}

		public static DelectGroupProjectThread getInstance(Project project) {
			p = null;
			delectGroupProjectThread = new DelectGroupProjectThread(project);
			return delectGroupProjectThread;
		}

		@Override
		public void run() {
			try {
				proList = p.getDatas();
				for (int i = 0; i < proList.size(); i++) {
					Project pro = proList.get(i);
					String xmlPath = pro.getProsrc();
					String xmlPathString = xmlPath.substring(0,
							xmlPath.lastIndexOf(File.separator) + 1);
					File f = new File(xmlPathString);

					if (f.exists() && f.isDirectory()) {
						if (f.listFiles().length == 0) {
							f.delete();
						} else {
							File delFile[] = f.listFiles();
							int i1 = f.listFiles().length;
							for (int j = 0; j < i1; j++) {
								if (delFile[j].isDirectory()) {
									del(delFile[j].getAbsolutePath());
								}
								delFile[j].delete();
							}
							f.delete();
						}
					} else if (f.exists() && f.isFile()) {
						f.delete();
					}
				}
				handler.obtainMessage(SEND_RESET_ORDER_START, p).sendToTarget();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Removes a project's files from the controller. It reads the XML name and a media name (the
	 * last non-XML file seen) from the local folder, connects to the static ip on port 21, and
	 * deletes the files with either name from TARGET_DIRECTORY. The local files stay; an empty
	 * local folder is deleted, and with no names, nothing on the controller matches.
	 */
	public static class DelectXcouldThread extends Thread {
		static DelectXcouldThread delectXcouldThread;
		static Project p;

		public static DelectXcouldThread getInstance(Project project) {
			p = null;
			delectXcouldThread = new DelectXcouldThread(project);
			return delectXcouldThread;
		}

		private DelectXcouldThread(Project project) {
			p = project;
		}

		@Override
		public void run() {
			try {
				String xmlName = null;
				String videoName = null;
				String xmlPath = p.getProsrc();
				Logger.d("devlog", "xmlPath=" + xmlPath);
				String xmlPathString = xmlPath.substring(0,
						xmlPath.lastIndexOf(File.separator) + 1);
				Logger.d("devlog", "xmlPathString=" + xmlPathString);

				File f = new File(xmlPathString);
				if (f.exists() && f.isDirectory()) {
					if (f.listFiles().length == 0) {
						f.delete();
					} else {
						File delFile[] = f.listFiles();
						int i = f.listFiles().length;
						for (int j = 0; j < i; j++) {
							if (delFile[j].isFile()) {
								if (delFile[j].getName().endsWith(".xml")) {
									xmlName = delFile[j].getName();
								} else {
									videoName = delFile[j].getName();
								}
							}
						}
					}
				}

				ftpClient = new FTPClient();
				ftpClient.connect(ip, 21);
				ftpClient.login(USERNAME, PASSWORD);
				ftpClient.changeDirectory(TARGET_DIRECTORY);
				FTPFile[] ftpFiles = ftpClient.list();
				Logger.d("devlog", "ftpFiles=" + ftpFiles.length);

				for (int j = 0; j < ftpFiles.length; j++) {
					if (ftpFiles[j].getName().equals(xmlName)
							|| ftpFiles[j].getName().equals(videoName)) {
						ftpClient.deleteFile(TARGET_DIRECTORY + File.separator
								+ ftpFiles[j].getName());
					}
				}

				if (ftpClient != null) {
					ftpClient.disconnect(true);
				}
				handler.obtainMessage(DELETE_XCOULD_SUCCESS, p).sendToTarget();

			} catch (Exception e) {
				Logger.d(TAG, e.toString());
			}
		}
	}

	/**
	 * Runs the first-run disk scan from the pool.
	 */
	private class InitListThread extends Thread {
		@Override
		public void run() {
			getData();
			super.run();
		}
	}

	/**
	 * num, set just before execute, selects the mode. 1 reads six values from the first checked
	 * screen; 2 writes params[0] to every checked screen. Each task keeps the value num holds
	 * when the task is created.
	 */
	public class ScreenBrightnessAsyncTask extends
			AsyncTask<int[], Void, int[]> {

		private final int mode = num;

		@Override
		protected int[] doInBackground(int[]... params) {
			int[] returnResult = null;

			switch (mode) {
				case 1:
					Socket socket = null;
					try {
						// Reads from the first checked screen only.
						if (conCheckedList.size() > 0) {
							socket = PlaySocketService.getSocket(conCheckedList
									.get(0).getIp());
							Log.d("ssq", "ip地址 ：" + socket);
							if (socket != null && socket.isConnected()
									&& !isflag) {
								PlayIOThread playIOThread = PlaySocketService
										.getIOThread(socket);
								returnResult = PlayOptionsService
										.getScreenBrightness(playIOThread);
								// When getScreenBrightness returns null, the loop runs all 4000
								// passes of 10 ms, about 40 s, before the task ends with null.
								int count = 4000;
								while (count > 0) {
									if (returnResult != null) {

										Log.d("as", "LocalProject : "
												+ returnResult[0]);

										if (returnResult.length >= 2) {
											Log.d("as", "LocalProject : "
													+ returnResult[0] + " "
													+ returnResult[1]);

										}

										break;
									}
									count--;
									Thread.sleep(10);
								}
							}
						}

					} catch (Exception e) {
						Logger.d(TAG, (e.toString()) + "异常1");
					}
					break;

				case 2:
					// Takes the checked screens again for the write.
					conCheckedList = getCheckedIp();
					// returnResult[0] ends as the outcome of the last screen: 1 for success, 2 for
					// failure. With no checked screen it stays 0, which onPostExecute reports as a
					// failure.
					returnResult = new int[1];

					try {
						int[] data = params[0];
						for (int i = 0; i < conCheckedList.size(); i++) {
							socket = PlaySocketService.getSocket(conCheckedList
									.get(i).getIp());
							if (socket != null && socket.isConnected()) {
								PlayIOThread playIOThread = PlaySocketService.getIOThread(socket);
								boolean result = PlayOptionsService.setScreenBrightness(playIOThread, data);
								if (result) {
									returnResult[0] = 1;
								} else {
									returnResult[0] = 2;
								}
							} else {
								returnResult[0] = 2;
							}

						}

					} catch (Exception e) {
						Logger.d(TAG, (e.toString()) + "异常2");
					}
					break;

			}

			return returnResult;

		}

		@Override
		protected void onPostExecute(int[] result) {
			Log.d(TAG, "onPostExecute");
			super.onPostExecute(result);
			// 读取亮度时返回 6 个值，设置亮度时只返回 1 个结果
			if (result != null && (mode != 1 || result.length >= 6)) {
				if (mode == 1) {
					tv_brightness.setText(result[0] + "");
					sb_brightness.setProgress(result[0]);
					sb_brightness.setBackgroundColor(Color.rgb(result[1],
							result[2], result[3]));
					tv_r.setText(result[1] + "");
					sb_r.setProgress(result[1]);
					tv_g.setText(result[2] + "");
					sb_g.setProgress(result[2]);
					tv_b.setText(result[3] + "");
					sb_b.setProgress(result[3]);
					et_x.setText(result[4] + "");
					et_y.setText(result[5] + "");

				} else {
					if (result[0] == 1) {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.setscreenbrightnesssuccess),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.setscreenbrightnessfail),
								Toast.LENGTH_SHORT).show();
					}
				}

			} else {
				Log.d(TAG, "没有数据返回onPostExecute");
			}
			// isflag is cleared after either mode, which re-enables the read. Only the send task
			// clears isFinish, which re-enables the confirm button.
			isflag = false;
			if (mode == 2) {
				isFinish = false;
			}
		}
	}

	/**
	 * Runs sendResetOrder on the pool.
	 */
	private class ResetThread implements Runnable {
		@Override
		public void run() {
			sendResetOrder();
		}
	}

	/**
	 * Uploads every regular file in each project's folder to TARGET_DIRECTORY, one at a time. Each
	 * completed callback starts the next file by index i, and after the last file it runs
	 * sendFinished and posts FINISH. Each transferred chunk adds to currentSize and posts
	 * PROCESSING.
	 */
	private class UploadThread extends Thread implements FTPDataTransferListener {
		List<File> files;
		FTPClient ftpClient;
		int i = 0;
		String ip;
		List<Project> projeList;

		public UploadThread(String ip, List<Project> list) {
			this.ip = ip;
			projeList = list;
		}

		@Override
		public void run() {
			try {
				ftpClient = new FTPClient();
				ftpClient.connect(ip);
				ftpClient.login(USERNAME, PASSWORD);
				ftpClient.changeDirectory(TARGET_DIRECTORY);
				// With no files, files.get(0) below throws and the catch only prints the trace, so
				// no FINISH is posted.
				files = new ArrayList<>();
				for (Project pro : projeList) {
					String path = pro.getProsrc().substring(0, pro.getProsrc().lastIndexOf(File.separator) + 1);
					Logger.d(TAG, path);
					File send_file = new File(path);
					if (send_file.exists() && send_file.isDirectory()) {
						File[] listFile = send_file.listFiles();
						for (int j = 0; j < listFile.length; j++) {
							if (listFile[j].exists() && listFile[j].isFile()) {
								files.add(listFile[j]);
							}
						}
					}
				}
				// 逐个上传，下一个文件在 completed() 中继续
				ftpClient.upload(files.get(i), this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}

		@Override
		public void transferred(int arg0) {
			// Cancel check: once isRun is false, the next chunk disconnects instead of being
			// counted.
			if (!isRun) {
				try {
					ftpClient.disconnect(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				currentSize = currentSize + arg0;
				handler.obtainMessage(PROCESSING).sendToTarget();
			}
			Logger.d(TAG, "arg0=" + arg0);
		}

		@Override
		public void started() {
		}

		@Override
		public void failed() {
			// Both failed and aborted reset totalSize before closing the transfer.
			totalSize = 0;
			try {
				ftpClient.disconnect(true);
			} catch (Exception e) {
				Logger.d(TAG, "transferred exception : " + e.toString());
			}
		}

		@Override
		public void completed() {
			try {
				Logger.d(TAG, "completed");
				i++;
				if (i < files.size()) {
					ftpClient.upload(files.get(i), this);
				} else {
					sendFinished(projeList, ip);
					handler.obtainMessage(FINISH).sendToTarget();
				}
			} catch (Exception e) {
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
	}
}
