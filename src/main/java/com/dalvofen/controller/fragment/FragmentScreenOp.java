/*
 * Runs the screen-operation page. It lists the controller connections held in the application's
 * shared connection vector, in a three-column pull-to-refresh grid and in a horizontal
 * RecyclerView, and lets the user act on the ones whose check flag is set. A poll thread looks for
 * entries not yet shown and posts a redraw; when the multicast receiver service has stopped, it
 * restarts that service. Menu items, long-press dialogs and a bottom popup take the checked
 * connections through getCheckedIp into the static conCheckedList, then start worker threads or
 * AsyncTasks that send orders over each IP's socket from PlaySocketService or move files over FTP.
 * The workers report back by posting numbered messages to the static MyHandler, which runs on the
 * main thread and updates toasts, dialogs and lists. The class also keeps project groups:
 * saveProjectList folds flat rows into each group's child list, and picked media become project
 * folders described by an XML file.
 */
package com.dalvofen.controller.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.net.wifi.WifiManager;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalvofen.controller.DalvofenMainActivity;
import com.dalvofen.controller.ProjectMediaActivity;
import com.dalvofen.controller.R;
import com.dalvofen.controller.ShowScreenContentActivity;
import com.dalvofen.controller.TiaoShiActivity;
import com.dalvofen.controller.adapter.ADScreenOptionsGridViewAdapter;
import com.dalvofen.controller.adapter.ChoseGroupAdapter;
import com.dalvofen.controller.adapter.ChoseProjectAdapter;
import com.dalvofen.controller.adapter.ExhibitionRecyclerViewImageAdapter;
import com.dalvofen.controller.adapter.LocalProjectListAdapter;
import com.dalvofen.controller.adapter.ScreenopGridAdapte;
import com.dalvofen.controller.adapter.SearchListAdapter;
import com.dalvofen.controller.adapter.UploadProjectAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.GroupList;
import com.dalvofen.controller.bean.ImageProject;
import com.dalvofen.controller.bean.Item;
import com.dalvofen.controller.bean.ListElement;
import com.dalvofen.controller.bean.PlayListElement;
import com.dalvofen.controller.bean.PlaylistBean;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.bean.WifiInfo;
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
import com.dalvofen.controller.weight.PullToRefreshBase;
import com.dalvofen.controller.weight.PullToRefreshGridView;
import com.dalvofen.controller.xml.DomXML;
import com.dalvofen.controller.xml.PullBuildXMLService;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The non-default constructors are why this lint check is suppressed. When the system recreates
 * the fragment it uses the no-argument constructor, so context is null after recreation;
 * onActivityCreated takes activity from the host.
 *
 * Screen-operation fragment. It shows the connected screens both as a three-column grid and as a
 * horizontal RecyclerView. Both are backed by the same connection vector, so a check flag set
 * through one view appears in the other once both adapters are notified.
 *
 * Screen-operation page. It handles menu, brightness and colour settings, connection selection,
 * and project groups. handler, projectList, conCheckedList and ftpClient are static and shared by
 * all instances.
 *
 * Screen-operation fragment: acts on the screens the user has checked, through menu items, FTP
 * uploads and per-IP sockets from PlaySocketService. Results from worker threads reach the UI as
 * messages on the static handler.
 *
 * Turns a picked video into a new project, or copies a picked image into the image folder. Results
 * go back through the static handler as messages 18 (name already used), 19 (project saved) and 25
 * (image copied).
 *
 * Lists the connected controllers. A tap toggles an item's check flag and opens its content
 * screen. A long press toggles the flag too, and on checking opens the operations dialog (debug,
 * power off, reset, rename, brightness).
 *
 * 屏幕操作碎片
 *
 * Lint's check that a fragment can be rebuilt by the system is turned off for this class.
 *
 * Screen options page: reads or sets screen brightness and RGB values on the checked connections,
 * sends RGB test orders, and uploads project files over FTP.
 */
@SuppressLint("ValidFragment")
public class FragmentScreenOp extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		ItemTouchListenerAdapter.RecyclerViewOnItemClickListener, ActionMode.Callback,
		AdapterView.OnItemLongClickListener, SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "FragmentScreenOp";
	/**
	 * Static fields are shared by every instance and outlive any one of them. onActivityCreated
	 * reassigns several of them, so a new instance replaces what an earlier one left behind.
	 */
    // 发布目标屏的ip地址
	private static String ip;
	/**
	 * Folder for the background image. initVeiw sets it to a fixed directory under external
	 * storage, ending in a separator so that a file name can be appended. copyImageToProject
	 * writes a fixed file name there, and message 25 previews and uploads that same path.
	 * copyImageToProject refers to it as FragmentScreenOp.imagePath because its parameter has the
	 * same name.
	 */
	private static String imagePath;
    // 未分组的项目组
	public static Project project_first;
	/**
	 * Read by saveProject to reject names already used inside group projects.
	 */
    // 分组项目集合
	public static List<Project> projectList;
	private ImageView ib_more;
	private EditText editText;
	private ImageView iv_add;
	private Project choseGroup;
	private ImageView iv_project_search;
	private TextView tv_projectClassic;
	private TextView tv_projectList;
	public static DragListView listView_local_project;
	public static DragListView listView_classic_project;
	/**
	 * Static adapter of the local project list. The handlers in this class notify it after they
	 * change projectList, so its rows must follow projectList in order.
	 */
	public static LocalProjectListAdapter localProjectListAdapter;
	private EditText editText_project_name;
	public static ScrollView scrollView;
	/**
	 * Menu labels, kept index-aligned with strList. The menu grid adapter holds this same list
	 * object.
	 */
	private List<String> nameList;
	private List<Project> classicProjectList;
	/**
	 * Result holder for getXMLPath, set back to null on every call. A caller gets null when the
	 * project folder is missing, is not a folder, or is empty.
	 */
	private List<String> pathList;
	private List<String> itemList;
	/**
	 * Points at the text field of whichever rename or password dialog was built last. The confirm
	 * handlers read it at click time.
	 */
	private EditText et_rename;
	private RadioButton rb_shu160_640;
	private RadioButton rb_shu192_640;
	/**
	 * Rebuilt by saveGroup on each call, just before it is written to playlist.xml.
	 */
	private GroupList groupList;
	private Gson gson;
	/**
	 * SharedPreferences key checked in onActivityCreated. When nothing is stored under it, the
	 * page treats the run as the first one and builds a default group list. getFromLocal reads the
	 * same key by its literal name.
	 */
	private final String GROUP_KEY = "groups";
	private ImageView img_leftMenu;
	/**
	 * One client shared by every instance and thread. upFile, publishGroup(), DelectXcouldThread
	 * and message 25 each assign a new FTPClient before connecting. sendFinished disconnects
	 * whichever client this holds at that moment.
	 */
	public static FTPClient ftpClient;
	/**
	 * This app's own WifiInfo bean. getConnectWifiSsid writes the platform class of the same
	 * simple name in full, because the import already takes this simple name.
	 */
	private WifiInfo wifiInfo;
	/** 首页 */
	private FragmentMasterMg fragmentMasterMg;
	/**
	 * Adapter for the group list in the dialog that follows saving a picked video. It is rebuilt
	 * on groupsList each time that dialog opens.
	 */
	private ChoseGroupAdapter choseGroupAdapter;
	/**
	 * State of the more-menu toggle; 0 means the menu grid is closed. The first tap sets it to 1,
	 * loads the six menu entries and sets whichArrayShow to 2. A tap while whichArrayShow is 2
	 * hides the menu and sets both back to 0; a value of 1 reloads the same entries without
	 * closing.
	 */
	private int isopen = 0;
	private int whichArrayShow = 0;
    // 外层线程池接口引用
	/**线程池-全局*/
	private ExecutorService threadPool;
	/**
	 * Host activity, taken from the second constructor or, after recreation, from getActivity() in
	 * onActivityCreated. getConnectWifiSsid and startMyService reach system and service methods
	 * through it.
	 */
	private DalvofenMainActivity activity;
	/**
	 * Row last tapped in a project list, written by LocalProjectOnItemClickListener.
	 */
	private int selectPosition = 0;
	/**
	 * Colour of the text in projects made by saveProject, which splits it into channels. Black
	 * gives red 0, green 0 and blue 0.
	 */
	private int textColor = Color.BLACK;
	private ItemTouchListenerAdapter itemTouchListenerAdapter;
	/**
	 * Lets the horizontal list reorder screens by dragging; initVeiw defines what a swap does.
	 */
	private DragDropTouchListener dragDropTouchListener;
	/** 上传文件的列表*/
	private List<Project> uploadList;
	/**
	 * Rows of the search result list. The search variant of LocalProjectOnItemClickListener opens
	 * the project at the tapped index.
	 */
	private List<Project> searchProjectList;
	private SearchListAdapter searchListAdapter;
	private UploadProjectAdapter uploadProjectAdapter;
	private int chosen_list = -1;
	public final int PROJECT_LIST = 1;
	public final int SEARCH_PROJECT_LIST = 2;
	public static ListView listView_search_project;
	/**
	 * Also keeps its own selection marks, changed by toggleSelection, clearSelection and
	 * clearSelections. These marks are separate from the check flags on the connections.
	 */
	private ExhibitionRecyclerViewImageAdapter recycleViewImageAdapter;
	private String strlanguage;
    // 自定义上下文
	private Context context;
	private List<String> containlist;
	/** 上传中的进度对话框*/
	private ProgressDialog uploadProgressDialg;
	/**
	 * Bottom popup made by showPopupWindow when multi-select starts. The second tap on txt_chose
	 * dismisses it.
	 */
	private PopupWindow popw_move;
	private GridView mGridView;
	/** 默认播放项目*/
	private List<Project> groupProjectList;
	/**
	 * Groups offered when choosing where a new video project goes. A new group's name is also
	 * checked against this list for a clash.
	 */
	private List<Project> groupsList;
	/**
	 * Pull-to-refresh wrapper; mGridView is the grid inside it.
	 */
	private PullToRefreshGridView mPullRefreshGridView;
	private ScreenopGridAdapte mAdapter;
	private ChoseProjectAdapter choseProjectAdapter;
	private int chosic_mode = 0;
	public final int SEARCH_IP_MODE = 1;
	public final int UOLOAD_MODE = 2;
	/**
	 * Numeric codes grouped by use. The handler switches on literal numbers, and several of these
	 * constants carry the same values: REFRESH_LIST is 3, SAVEPLAYLIST 8,
	 * SAVEPLAYLIST_FINISHED_ORDER_FAIL 11, SAVEPLAYLIST_FINISHED_ORDER_SUCCESS 12 and
	 * SAVEPLAYLIST_SCREEN_ERROR 13. These match the cases posted by getData and by publishGroup().
	 */
	public final int PROCESSING = 1;
	public final int RESULT = 2;
	public final int SUCCESS = 1;
	public final int FALIURE = 2;
	public final int REFRESH_LIST = 3;
	public final int WIFI_STATE = 5;
	/**
	 * Message 2 reads arg1. A value of 2, the FALIURE value, shows a failure toast; 6, the
	 * UPLOAD_TIMEOUT value, clears sendResult.
	 */
	public final int UPLOAD_TIMEOUT = 6;
	public final int SAVEPLAYLIST = 8;
	public final int SAVEPLAYLIST_FINISHED_ORDER_FAIL = 11;
	public final int SAVEPLAYLIST_FINISHED_ORDER_SUCCESS = 12;
	public final int SAVEPLAYLIST_SCREEN_ERROR = 13;
	/**
	 * Menu grid of the more button. This fragment is its item-click listener, so
	 * onItemClick(AdapterView...) handles its taps.
	 */
	private GridView gv_menu;
	private Button bt_fuwei;
	private Button bt_fanhui;
	private String ansyType;
	private ADScreenOptionsGridViewAdapter adsCreenOptionsGridViewAdapter;
	/**
	 * Drawable ids for the menu, index-aligned with nameList, so entry i shows strList[i] beside
	 * nameList[i]. The adapter receives both lists when it is created, so ib_more clears and
	 * refills them rather than replacing them.
	 */
	private List<Integer> strList;
	/**
	 * Width and height fields of the brightness panel. Every send path accepts a width up to 1024
	 * and a height up to 768.
	 */
	private EditText et_x;
	private EditText et_y;
	/**
	 * Radio choice for the RGB test order. onCheckedChanged turns the checked button into
	 * sendData.
	 */
	private RadioGroup rg_check;
	private RadioButton rb_heng768_160;
	/**
	 * Small popup with an add-project entry and an add-group entry. Both handlers in onClick close
	 * it before opening their dialog.
	 */
	private PopupWindow popupWindow;
	private Button bt_yes;
	private Button bt_no;
	private LinearLayout rl_search;
	private ImageView ll_refresh;
	private TextView txt_chose;
	private TextView tv_title;
	private LinearLayout ll_sv;
	private RecyclerView recyclerView;
	private LinearLayout ll_menu;
	private Button bt_back;
	private FrameLayout fl_more;
	/**
	 * Which test order was sent last, set just before SendOrderThread starts. Messages 26 and 27
	 * pick their toast wording by comparing it with the cancel value.
	 */
	private String OrderType = null;
	public final static int UPLOAD = 4;
	public static final int CONTINEPLAY = 7;
	/**
	 * Value 28: the handler folds projectList into its groups and saves them through
	 * fragmentMasterMg.
	 */
	public static final int SAVE_LOCAL_PROJECTS = 28;
	/**
	 * Recreated in every onActivityCreated, so messages posted to an earlier handler do not reach
	 * this one.
	 */
    // 消息处理
	public static MyHandler handler;
	private ActionMode actionMode;
	private LinearLayout ll_brightness;
	/**
	 * Codes 29 to 32 edit uploadList. 29 removes a group's children, 30 adds them, 31 removes one
	 * project and 32 adds one.
	 */
	public static final int GROUP_CHECKED = 30;
	public static final int GROUP_CANCLE_CHECKED = 29;
	public static final int CANCLE_CHECKED = 31;
	public static final int CHECKED = 32;
	/**
	 * Posted by the deletion threads, with the deleted project as obj.
	 */
	public static final int DELETE_SUCCESS = 17;
	public static final int DELETE_XCOULD_SUCCESS = 21;
	public static final int FINISH = 33;
	public static final int REFRESH_ADD = 34;
	public static final int REFRESH_DELETE = 35;
	public static final int COPY_IMAGE_FINISH = 25;
	/**
	 * sendResetOrder posts 15 or 16 once for each checked screen. 15 shows a failure toast.
	 */
	public static final int SEND_RESET_ORDER_FAIL = 15;
	public static final int SEND_RESET_ORDER_START = 20;
	public static final int SEND_RESET_ORDER_SUCCESS = 16;
	/**
	 * Starts true. The upload dialog's cancel button clears it, and UploadThread.transferred then
	 * disconnects instead of counting bytes.
	 */
	private boolean isRun = true;
	public static final int CHOSEPROJECT = 23;
    // FTP发送是否成功标志
	private boolean sendResult = false;
    // 关机命令的异步任务
    private MyAsyncTask myAsyncTask;
    /**
     * Explicit intent for the multicast receiver service. startMyService stops and starts the
     * service with it.
     */
    private Intent multicastReceiverService;
    /**
     * Byte counts for the upload dialog. UploadThread adds each transferred chunk to currentSize,
     * and message 1 divides both counts by 1024 twice. For example, 10,485,760 and 3,000,000 bytes
     * show as 10 and 2, and the dialog closes when the two counts are equal.
     */
    private int totalSize = 0;
	private int currentSize = 0; 
    /**
     * Copy of whichArrayShow after each tap on the more button.
     */
    private int whichMenu = 0;
    private Button bt_canclecon;
    private Button bt_yescon;
    private EditText et_addgroup;
    public static final int DOWNLOAD_FINISH = 22;
    /**
     * num is 1 for the task started when the brightness dialog opens and 2 for the task that
     * applies the chosen values.
     */
	//1：取屏幕亮度 2：设置屏幕亮度
    private int num = 0;
	public static final int RENAME_SEND_FINISH = 24;
	private int[] returnResult;
	/**
	 * Six-byte test order that onCheckedChanged builds from the checked radio button. The RGB
	 * panel's confirm button sends it to every checked screen.
	 */
	private byte[] sendData;
	private SendOrderThread sendOrderThread;
	public static final int SENDORDER_SUCCESS = 26;
	public static final int SENDORDER_FAILURE = 27;
	/**
	 * True between onCreate or onResume and the next onStop or onDestroyView; message 0 also sets
	 * it.
	 */
	private boolean fragmentfinish = false;
	public static  final int CONTINEPLAY_CANCLE = 14;
	/**
	 * Multi-select mode, switched by txt_chose. While true, a grid tap toggles the item's check
	 * flag; while false, it opens that screen's content.
	 */
	private boolean isMoreCheck = false;
    // 设置屏幕亮度子线程的引用
	private ScreenBrightnessAsyncTask screenBrightnessAsyncTask;
	/**
	 * Two task references. brightness reads the values when a dialog opens;
	 * screenBrightnessAsyncTask sends the chosen values. Each is replaced by a new task on every
	 * use, because an AsyncTask object executes only once.
	 */
	private ScreenBrightnessAsyncTask brightness;
	/**
	 * Blocks a second confirm while settings are being submitted. Each validation failure sets it
	 * back to false so the user can try again.
	 */
    // 亮度设置进行中标志
	private boolean isFinish = false;
	/**
	 * Live values of the brightness and colour sliders, written by onProgressChanged.
	 * onStopTrackingTouch parses tv_r, tv_g and tv_b to tint the brightness bar.
	 */
	private TextView tv_r;
	private TextView tv_g;
	private TextView tv_b;
	private SeekBar sb_brightness;
	private TextView tv_brightness;
	/**
	 * Value each slider had when the user last started dragging it. onStartTrackingTouch copies
	 * the live label here.
	 */
	private TextView last_tv_brightness;
	private ImageView bt_screenoption;
	private TextView last_tv_r;
	private TextView last_tv_g;
	private TextView last_tv_b;
	/**
	 * Colour sliders of the fragment panel. The brightness dialogs swap sb_brightness and the
	 * buttons for their own views but keep these sliders. So the red, green and blue sent from a
	 * dialog come from the panel's sliders.
	 */
	private SeekBar sb_r;
	private SeekBar sb_g;
	private SeekBar sb_b;
    // 屏的连接信息保存容器
	private Vector<ConnectionInfo> conInfo;
	private LinearLayout ll_testrgb;
	/**
	 * Name of the preferences file read by onActivityCreated. getFromLocal opens a file of the
	 * same literal name.
	 */
	private final static String DATABASE_NAME = "ledmidea";
	/**
	 * Scan task that onActivityCreated submits to threadPool on the first-run path.
	 */
	private InitListThread initListThread;
	private String thread_type;

	public static final String PASSWORD = "ftpuser";
	public static final String USERNAME = "ftpuser";
	
	/**
	 * Keeps the context for getFromLocal. activity stays null until onActivityCreated fills it
	 * from getActivity().
	 */
	public FragmentScreenOp(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the host activity so that getConnectWifiSsid and startMyService can use it.
	 */
	public FragmentScreenOp(DalvofenMainActivity dalvofenMainActivity) {
		this.activity = dalvofenMainActivity;
	}

	public FragmentScreenOp() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_screen_op, container, false);
		Logger.d(TAG, "onCreateView");
		// initVeiw finds the views, builds the adapters on conInfo and creates threadPool, all
		// before onActivityCreated runs.
		initVeiw(view);
		// initVeiw has just marked every connection shown, so this pass finds none hidden. It
		// therefore posts nothing to handler, which this instance only creates in
		// onActivityCreated. The pass then sleeps 50 ms on the main thread.
		try {
			refreshIpList();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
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
	 * Runs getData on a threadPool worker. execute calls run() directly, so this Thread object is
	 * never started as a thread of its own. super.run() does nothing, because no Runnable was
	 * passed to the Thread.
	 */
	private class InitListThread extends Thread {
	    @Override
	    public void run() {
	        getData();
	        super.run();
	    }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (activity == null) { // recreated by the system through the no-argument constructor
			activity = (DalvofenMainActivity) getActivity();
		}
		// A new bean on each call. The handler created next replaces the static one, so worker
		// messages from here on reach this instance's views.
		wifiInfo = new WifiInfo();
		fragmentMasterMg = new FragmentMasterMg();
		// A Handler made with the no-argument constructor binds to the Looper of the thread that
		// creates it, here the main thread. handleMessage therefore always runs there, even when a
		// worker posts the message.
		handler = new MyHandler();
		strlanguage = Locale.getDefault().getLanguage();

        // Reads the value stored under GROUP_KEY in the DATABASE_NAME preferences. Only whether it
        // exists is checked here.
        SharedPreferences prefs = this.getActivity().getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
        String GroupsJson = prefs.getString(GROUP_KEY, null);

		// First run, nothing saved. The code builds one ungrouped group as project_first, makes it
		// the only entry of projectList and groupsList, and gives it groupProjectList as its
		// children. It then submits a disk scan to the pool, and message 3 later fills
		// groupProjectList.
		if (null == GroupsJson) {
			Logger.d(TAG, "groups == null");
			//如果第一次登陆controller
			project_first = new Project();
			project_first.setProname(getResources().getString(R.string.unknow_group));
			project_first.setGroup(true);
			projectList = new ArrayList<Project>();
			projectList.add(project_first);
			groupProjectList = new ArrayList<Project>();
			project_first.setDatas(groupProjectList);
			classicProjectList = new ArrayList<Project>();
			groupsList = new ArrayList<Project>();
			groupsList.add(project_first);
			
			initListThread = new InitListThread();
			threadPool.execute(initListThread);
		} else {
			Logger.d(TAG, "groups != null");
			groupProjectList = new ArrayList<Project>();
			classicProjectList = new ArrayList<Project>();
			groupsList = new ArrayList<Project>();
			projectList = new ArrayList<Project>();
			project_first = new Project();
		}

		super.onActivityCreated(savedInstanceState);
		// In this fragment's own view: when the tab brings a new fragment, the one it replaces is
		// still in the activity at this point.
		img_leftMenu = (ImageView) getView().findViewById(R.id.img_leftMenu);
		// getConnectWifiSsid returns the whole connection description or null. The icon below is
		// chosen by what that string contains.
		String wifiname = getConnectWifiSsid();
    	
		// Null or empty gives the offline icon. A string containing the fixed prefix gives the
		// screen-only icon, and any other connection gives the router icon. The empty test calls
		// equals on the literal, so a null value reaches the null test without throwing.
		if (("".equals(wifiname)||wifiname == null)) {
        	img_leftMenu.setImageResource(R.drawable.outline);
        }else if(wifiname.contains("Cloud_Sign_")){
        	/*如果只连接了无线控制卡，需要显示的图标*/
        	img_leftMenu.setImageResource(R.drawable.onlyscreen);
        }else{
        	/*如果只连接了wifi路由器需要显示图标*/
        	img_leftMenu.setImageResource(R.drawable.rounter);
        }
		// Replaces the activity-wide lookup made in initVeiw with the view from this fragment's
		// layout. A tap opens the left drawer.
		img_leftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DalvofenMainActivity.drawerLayout.openDrawer(Gravity.LEFT);
			}
		});
	}

	/**
	 * Static, so it outlives this instance. Every action below reassigns it from getCheckedIp() at
	 * click time before reading it.
	 */
    // 选中的屏幕ip地址集合
    public static List<ConnectionInfo> conCheckedList;

	/**
	 * When true, the read task skips the query and returns nothing. Every onPostExecute of the
	 * brightness task sets it back to false.
	 */
	public static boolean isflag = false;

	/**
	 * FTP directory for project uploads and remote deletes. It starts with a separator, so the
	 * path is taken from the server root.
	 */
	public static final String TARGET_DIRECTORY  = File.separator + "rec_bmp";
	private LinearLayout ll_projectrefresh;
	private Runnable runnable;
	/** The thread running runnable; one that a newer start replaces ends its loop. */
	private volatile Thread pollThread;

    /**
     * Operations dialog opened by a long press. The debug item dismisses it before opening the
     * password prompt.
     */
    Dialog dialog;

	/**
	 * Password prompt for the debug screen. It is kept in a field so that a wrong entry can show
	 * the same dialog again.
	 */
	Dialog dialog_tiaoShi;

    /**
     * Wires every view of the page and builds the objects the other callbacks rely on: threadPool,
     * the two connection adapters, the poll runnable, the popups and the upload dialog. It runs
     * from onCreateView, so all of this exists before onActivityCreated and onResume.
     */
    private void initVeiw(View view) {
        // Looked up across the whole activity. onActivityCreated later replaces it with the view
        // found in this fragment's own layout.
        img_leftMenu = (ImageView) getActivity()
                .findViewById(R.id.img_leftMenu);
        mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
        txt_chose = (TextView) view.findViewById(R.id.txt_chose);
        txt_chose.setOnClickListener(this);
        mGridView = mPullRefreshGridView.getRefreshableView();
        // A pull runs GetDataTask, which waits one second, then clears the lists and restarts
        // polling.
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetDataTask().execute();
            }

            @Override
            public void onLoading() {
            }
        });
        uploadList = new ArrayList<Project>();
        // Refreshes the IP list while the multicast receiver runs, otherwise restarts it
        runnable = new Runnable() {
            @Override
            public void run() {
                // The loop ends once this fragment is removed or a newer poll is started. An
                // InterruptedException from either call is printed and the loop continues, so
                // interrupting the thread that runs this does not stop it.
                while (isAdded() && Thread.currentThread() == pollThread) {
                    try {
                        // The service's isRun flag decides the branch. While the service runs, the
                        // pass posts a redraw when needed and waits 50 ms; while it is stopped,
                        // the pass restarts it.
                        if (MulticastReceiverService.isRun) {
                            refreshIpList();
                        } else {
                            startMyService();
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };


        // Built once here; startMyService reuses it for every stop and start.
        multicastReceiverService = new Intent(getActivity(), MulticastReceiverService.class);


        ll_refresh = (ImageView) view.findViewById(R.id.ll_refresh);
        ll_refresh.setOnClickListener(this);

        // External storage root, a fixed folder name and a trailing separator. copyImageToProject
        // creates the folder when it is missing.
        imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "XcouldBackground" + File.separator;

        bt_canclecon = (Button) view.findViewById(R.id.bt_canclecon);
        bt_canclecon.setOnClickListener(this);

        bt_yescon = (Button) view.findViewById(R.id.bt_yescon);
        bt_yescon.setOnClickListener(this);


        bt_fanhui = (Button) view.findViewById(R.id.bt_fanhui);
        bt_fanhui.setOnClickListener(this);


        // Three sizes for the RGB test. onCheckedChanged maps each one to its order bytes.
        rb_shu160_640 = (RadioButton) view.findViewById(R.id.shu160_640);
        rb_shu192_640 = (RadioButton) view.findViewById(R.id.shu192_640);
        rb_heng768_160 = (RadioButton) view.findViewById(R.id.heng768_160);
        rg_check = (RadioGroup) view.findViewById(R.id.rg_check);
        rg_check.setOnCheckedChangeListener(this);

        fl_more = (FrameLayout) view.findViewById(R.id.ll_more);
        ll_testrgb = (LinearLayout) view.findViewById(R.id.test_rgb);
        ll_brightness = (LinearLayout) view
                .findViewById(R.id.dialog_brightness);

        tv_brightness = (TextView) view.findViewById(R.id.set_tv_brightness);
        tv_r = (TextView) view.findViewById(R.id.set_tv_r);
        tv_g = (TextView) view.findViewById(R.id.set_tv_g);
        tv_b = (TextView) view.findViewById(R.id.set_tv_b);
        et_x = (EditText) view.findViewById(R.id.set_et_width);
        // One line each, so width and height stay single numbers.
        et_x.setMaxLines(1);
        et_y = (EditText) view.findViewById(R.id.set_et_height);
        et_y.setMaxLines(1);

        last_tv_brightness = (TextView) view
                .findViewById(R.id.lastset_tv_brightness);
        // The last-value labels start at 0 until the first drag records a value.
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

        // All four sliders run from 0 to 255, the range Color.rgb takes for each channel.
        sb_brightness.setMax(255);
        sb_r.setMax(255);
        sb_g.setMax(255);
        sb_b.setMax(255);

        // This fragment handles all four sliders; onProgressChanged updates the matching label by
        // view id.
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

        // Popup opened from the add button, with two entries, add project and add group, both
        // handled in onClick.
        View view1 = getActivity().getLayoutInflater().inflate(
                R.layout.popuwindow, null);
        popupWindow = new PopupWindow(view1,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView tv_addproject = (TextView) view1
                .findViewById(R.id.tv_addproject);
        TextView tv_addgroup = (TextView) view1.findViewById(R.id.tv_addgroup);
        tv_addproject.setOnClickListener(this);
        tv_addgroup.setOnClickListener(this);

        // A background drawable, together with the focusable and outside-touchable settings, lets
        // a touch outside the popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        threadPool = Executors.newFixedThreadPool(3);

        // The menu adapter receives these two lists, so ib_more clears and refills them rather
        // than replacing them.
        strList = new ArrayList<Integer>();
        nameList = new ArrayList<String>();

        ll_menu = (LinearLayout) view.findViewById(R.id.ll_menu);
        gv_menu = (GridView) view.findViewById(R.id.gv_menu);


        adsCreenOptionsGridViewAdapter = new ADScreenOptionsGridViewAdapter(getActivity(), strList, nameList);
        gv_menu.setAdapter(adsCreenOptionsGridViewAdapter);
        gv_menu.setOnItemClickListener(this);


        // Horizontal strip of the same connections. Its item touch adapter passes taps and long
        // presses to this fragment's RecyclerView handlers.
        recyclerView = (RecyclerView) view
                .findViewById(R.id.recyclerview_image);
        LinearLayoutManager imageListManager = new LinearLayoutManager(
                getActivity());
        imageListManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(imageListManager);
        FragmentNearSetting.ipnumber = 1;
        // Shares the application's vector instead of copying it. Connections the app adds or
        // removes appear here once the adapters are notified.
        conInfo = MyApplication.connectionInfoVector;

        // Marks every entry shown before the adapters attach. refreshIpList posts message 0 only
        // when some entry is still not shown, and message 0 then marks them all shown again.
        for (int i = 0; i < conInfo.size(); i++) {
            conInfo.get(i).setShow(true);
        }
        recycleViewImageAdapter = new ExhibitionRecyclerViewImageAdapter(
                getActivity(), conInfo);
        recyclerView.setAdapter(recycleViewImageAdapter);

        // Sends taps on the horizontal list to onItemClick(RecyclerView...) and long presses to
        // onItemLongClick(RecyclerView...).
        recyclerView
                .addOnItemTouchListener(new ItemTouchListenerAdapter(
                        recyclerView, this));

        mAdapter = new ScreenopGridAdapte(conInfo, getActivity());
        // Three columns. An item's position in the grid is its index in conInfo, which both
        // handlers below use.
        mGridView.setNumColumns(3);
        mGridView.setAdapter(mAdapter);

        mGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // A tap while the left drawer is open does nothing.
                        if (!DalvofenMainActivity.drawerLayout.isDrawerOpen(Gravity.LEFT)) {

                            // Outside multi-select, a tap opens the content screen for the item's
                            // IP. In multi-select it only flips the check flag and redraws both
                            // lists.
                            if (!isMoreCheck) {

                                Intent it = new Intent(getActivity(), ShowScreenContentActivity.class);
                                it.putExtra("IP", conInfo.get(position).getIp());
                                startActivity(it);
                            } else {
                                if (conInfo.get(position).isCheck()) {
                                    Logger.d("FragmentScreenOp", "返回为true");
                                    conInfo.get(position).setCheck(false);
                                } else {
                                    Logger.d("FragmentScreenOp", "返回为false");
                                    conInfo.get(position).setCheck(true);
                                }
                                recycleViewImageAdapter.notifyDataSetChanged();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
        mGridView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, final int position, long id) {
                        // While the drawer is open, the handler returns false, so the long press
                        // is not consumed.
                        if (!DalvofenMainActivity.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                            // A long press on a checked item only unchecks it. On an unchecked
                            // item it checks it and opens the operations dialog. Each dialog item
                            // acts on getCheckedIp at click time, which may include other checked
                            // screens.
                            if (conInfo.get(position).isCheck()) {
                                Logger.d("FragmentScreenOp", "返回为true");
                                conInfo.get(position).setCheck(false);

                            } else {
                                Logger.d("FragmentScreenOp", "返回为false");


                                conInfo.get(position).setCheck(true);
                                final AlertDialog.Builder builderOp = new AlertDialog.Builder(
                                        getActivity());
                                View viewOp = LayoutInflater
                                        .from(getActivity())
                                        .inflate(R.layout.dialog_screen_op, null);
                                LinearLayout ll_iv_rename = (LinearLayout) viewOp
                                        .findViewById(R.id.ll_iv_rename);
                                LinearLayout ll_iv_light = (LinearLayout) viewOp
                                        .findViewById(R.id.ll_iv_light);
                                LinearLayout ll_iv_reset = (LinearLayout) viewOp
                                        .findViewById(R.id.ll_iv_reset);
                                LinearLayout ll_iv_poweroff = (LinearLayout) viewOp
                                        .findViewById(R.id.ll_iv_poweroff);
                                LinearLayout ll_iv_debug = (LinearLayout) viewOp
                                        .findViewById(R.id.ll_iv_debug);
                                // Debug screen is protected by a password prompt
                                ll_iv_debug.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // dialog already holds this operations dialog here,
                                        // because it is assigned below before any item can be
                                        // tapped.
                                        dialog.dismiss();
                                        final AlertDialog.Builder buildRename = new AlertDialog.Builder(
                                                getActivity());
                                        View view1 = LayoutInflater.from(getActivity())
                                                .inflate(R.layout.dialog_rename, null);
                                        TextView txt_title = (TextView) view1.findViewById(R.id.txt_title);
                                        // Reuses the rename layout, with its title changed to the
                                        // password label.
                                        txt_title.setText(getResources().getString(R.string.pwd));
                                        et_rename = (EditText) view1
                                                .findViewById(R.id.tv_projectname);
                                        buildRename.setView(view1);
                                        InputMethodManager imm = (InputMethodManager) getActivity()
                                                .getSystemService(
                                                        Context.INPUT_METHOD_SERVICE);
                                        // Toggles the soft keyboard so it is up while the prompt
                                        // shows; each button toggles it again.
                                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                        // The positive slot carries the cancel label and the
                                        // negative slot the confirm label. Each handler does what
                                        // its label says.
                                        buildRename.setPositiveButton(
                                                getActivity().getResources().getString(R.string.no),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog, int which) {
                                                        InputMethodManager imm = (InputMethodManager) getActivity()
                                                                .getSystemService(
                                                                        Context.INPUT_METHOD_SERVICE);
                                                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                                        dialog.dismiss();
                                                    }
                                                });
                                        buildRename.setNegativeButton(
                                                getActivity().getResources().getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog, int which) {
                                                        InputMethodManager imm = (InputMethodManager) getActivity()
                                                                .getSystemService(
                                                                        Context.INPUT_METHOD_SERVICE);
                                                        imm.toggleSoftInput(0,
                                                                InputMethodManager.HIDE_NOT_ALWAYS);
                                                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                                        // An empty entry gives only a toast. An entry equal
                                                        // to a fixed string opens the debug activity for
                                                        // this item's IP. Anything else gives a toast and
                                                        // shows the prompt again.
                                                        if (et_rename.getText().toString().trim().length() == 0) {
                                                            Toast.makeText(getActivity(), getResources().getString(R.string.Password_can_not_be_empty),
                                                                    Toast.LENGTH_SHORT).show();
                                                        } else if (et_rename.getText().toString().trim().equals("zdec")) {
                                                            Intent it = new Intent(getActivity(), TiaoShiActivity.class);
                                                            it.putExtra("IP", conInfo.get(position).getIp());
                                                            startActivity(it);
                                                        } else {
                                                            Toast.makeText(getActivity(), getResources().getString(R.string.Incorrect_password),
                                                                    Toast.LENGTH_SHORT).show();
                                                            dialog_tiaoShi.getWindow().getDecorView().post(() -> dialog_tiaoShi.show()); // after the button dismisses it
                                                        }

                                                    }
                                                });
                                        dialog_tiaoShi = buildRename.create();
                                        dialog_tiaoShi.show();
                                    }
                                });

                                // One builder per listener, made when the dialog is built and
                                // reused on every tap. Each tap sets the message, the title and
                                // both buttons again.
                                ll_iv_poweroff.setOnClickListener(new View.OnClickListener() {

                                    AlertDialog.Builder builderPoweroff = new AlertDialog.Builder(
                                            getActivity());

                                    @Override
                                    public void onClick(View v) {
                                        // Snapshot of the checked screens at tap time; MyAsyncTask
                                        // later walks this static list.
                                        conCheckedList = getCheckedIp();
                                        if (conCheckedList.size() > 0) {
                                            builderPoweroff.setMessage(getResources().
                                                    getString(R.string.isclose));
                                            builderPoweroff.setTitle(getResources().
                                                    getString(R.string.closetitle));
                                            builderPoweroff.setNegativeButton(getResources().
                                                    getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // A new task on each confirm, because an AsyncTask
                                                    // object executes only once.
                                                    myAsyncTask = new MyAsyncTask();
                                                    String strs = "close";
                                                    myAsyncTask.execute(strs);
                                                }
                                            });
                                            builderPoweroff.setPositiveButton(getResources().
                                                    getString(R.string.no), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                }
                                            });
                                            builderPoweroff.create().show();

                                        } else {
                                            Toast.makeText(getActivity(),
                                                    R.string.chosescreen, Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                });

                                ll_iv_reset.setOnClickListener(new View.OnClickListener() {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            getActivity());

                                    @Override
                                    public void onClick(View v) {
                                        // With no connections at all, nothing happens. With
                                        // connections but none checked, a toast asks for one.
                                        if (conInfo.size() > 0) {
                                            conCheckedList = getCheckedIp();
                                            if (conCheckedList.size() > 0) {
                                                builder.setMessage(getResources().
                                                        getString(R.string.isreset));
                                                builder.setPositiveButton(getResources().
                                                        getString(R.string.no), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.setNegativeButton(getResources().
                                                        getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();

                                                        // Runs sendResetOrder on the pool, which posts one
                                                        // message per checked screen.
                                                        Runnable resetThread = new ResetThread();
                                                        threadPool.execute(resetThread);
                                                    }
                                                });
                                                builder.create().show();
                                            } else {
                                                Toast.makeText(getActivity(),
                                                        R.string.chosescreen, Toast.LENGTH_SHORT)
                                                        .show();
                                            }

                                        }

                                    }
                                });

                                ll_iv_rename.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        conCheckedList = getCheckedIp();
                                        // Renaming needs exactly one checked screen; zero or
                                        // several give a toast.
                                        if (conCheckedList.size() > 1) {
                                            Toast.makeText(getActivity(),
                                                    R.string.onlyone, Toast.LENGTH_SHORT)
                                                    .show();
                                        } else if (conCheckedList.size() < 1) {
                                            Toast.makeText(getActivity(),
                                                    R.string.chosescreen, Toast.LENGTH_SHORT)
                                                    .show();
                                        } else {
                                            final AlertDialog.Builder buildRename = new AlertDialog.Builder(
                                                    getActivity());
                                            View view1 = LayoutInflater.from(getActivity())
                                                    .inflate(R.layout.dialog_rename, null);
                                            et_rename = (EditText) view1
                                                    .findViewById(R.id.tv_projectname);
                                            // The field starts with the screen's current name.
                                            et_rename.setText(conCheckedList.get(0).getControllerName());
                                            buildRename.setView(view1);
                                            InputMethodManager imm = (InputMethodManager) getActivity()
                                                    .getSystemService(
                                                            Context.INPUT_METHOD_SERVICE);
                                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                            buildRename.setPositiveButton(
                                                    getActivity().getResources().getString(R.string.no),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog, int which) {
                                                            InputMethodManager imm = (InputMethodManager) getActivity()
                                                                    .getSystemService(
                                                                            Context.INPUT_METHOD_SERVICE);
                                                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            buildRename.setNegativeButton(
                                                    getActivity().getResources().getString(R.string.save),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog, int which) {
                                                            InputMethodManager imm = (InputMethodManager) getActivity()
                                                                    .getSystemService(
                                                                            Context.INPUT_METHOD_SERVICE);
                                                            imm.toggleSoftInput(0,
                                                                    InputMethodManager.HIDE_NOT_ALWAYS);
                                                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                                            ConnectionInfo cif;
                                                            // cif is the same object held in conInfo, so setting
                                                            // the name changes the list entry itself.
                                                            cif = conCheckedList.get(0);
                                                            String name = et_rename.getText().toString();
                                                            cif.setControllerName(name);
                                                            // The thread takes the name at once: the card's next
                                                            // announcement puts its old name back on cif.
                                                            RenameThread renameThread = new RenameThread(cif);
                                                            dialog.dismiss();
                                                            renameThread.start();
                                                        }
                                                    });


                                            buildRename.create().show();
                                        }
                                    }
                                });
                                ll_iv_light.setOnClickListener(new View.OnClickListener() {

                                    private Dialog dialog_brightNess;

                                    @Override
                                    public void onClick(View v) {
                                        Log.d("as", "wifi断开后重连conifo的大小" + conInfo.size());
                                        // Exactly one checked screen starts the read task that
                                        // fills the dialog, and any other count gives a toast. The
                                        // dialog below is built and shown whatever the count.
                                        conCheckedList = getCheckedIp();

                                        if (conCheckedList.size() == 1) {
                                            ansyType = "brightness";
                                            // The task copies num when it is constructed, so num
                                            // must be set before new ScreenBrightnessAsyncTask().
                                            num = 1;
                                            brightness = new ScreenBrightnessAsyncTask();
                                            brightness.execute();
                                        } else if (conCheckedList.size() > 1) {
                                            Toast.makeText(getActivity(),
                                                    R.string.onlyone, Toast.LENGTH_SHORT)
                                                    .show();
                                        } else if (conCheckedList.size() < 1) {
                                            Toast.makeText(getActivity(),
                                                    R.string.chosescreen, Toast.LENGTH_SHORT)
                                                    .show();
                                        }

                                        final AlertDialog.Builder dialogOp = new AlertDialog.Builder(
                                                getActivity());
                                        View viewOp = LayoutInflater
                                                .from(getActivity())
                                                .inflate(R.layout.set_brightness_dialog, null);
                                        // These four fields now point into the dialog, while sb_r,
                                        // sb_g, sb_b, et_x and et_y still point at the fragment
                                        // panel. The read task's onPostExecute fills whichever
                                        // views the fields hold when it finishes.
                                        bt_yes = (Button) viewOp.findViewById(R.id.bt_yes);
                                        bt_fuwei = (Button) viewOp.findViewById(R.id.bt_fuwei);
                                        bt_no = (Button) viewOp.findViewById(R.id.bt_no);
                                        sb_brightness = (SeekBar) viewOp.findViewById(R.id.sb_brightness);
                                        bt_yes.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // isFinish blocks a second send until this send's
                                                // onPostExecute clears it. Worked path: width 640
                                                // and height 160 pass the limits and start a send
                                                // task with num 2. Width 1280 instead shows the size
                                                // toast and clears the flag.
                                                if (!isFinish) {
                                                    isFinish = true;
                                                    // Index 0 holds brightness, 1 to 3 red, green and
                                                    // blue, 4 width and 5 height. The read task's result
                                                    // uses the same layout.
                                                    int[] intArr = new int[6];
                                                    intArr[0] = sb_brightness.getProgress();
                                                    intArr[1] = sb_r.getProgress();
                                                    intArr[2] = sb_g.getProgress();
                                                    intArr[3] = sb_b.getProgress();

                                                    String width = et_x.getText().toString();
                                                    if (width != null && !width.equals("")) {

                                                        // Spaces are removed first, so a field holding only
                                                        // spaces becomes empty and gets the width toast.
                                                        width = width.replaceAll(" ", "").replaceAll(" ", "");

                                                        if (width.equals("")) {
                                                            Toast.makeText(getActivity(),
                                                                    getResources().getString(R.string.checkwedth),
                                                                    Toast.LENGTH_SHORT).show();
                                                            isFinish = false;
                                                            return;
                                                        }
                                                        intArr[4] = Integer.parseInt(width);

                                                        String height = et_y.getText().toString();
                                                        if (height != null && !height.equals("")) {
                                                            height = height.replaceAll(" ", "").replaceAll(" ", "");
                                                            if (height.equals("")) {
                                                                Toast.makeText(getActivity(),
                                                                        getResources().getString(R.string.checkheight),
                                                                        Toast.LENGTH_SHORT).show();
                                                                isFinish = false;
                                                                return;
                                                            }

                                                            intArr[5] = Integer.parseInt(height);
                                                            // A width over 1024 or a height over 768 is refused
                                                            // with a toast.
                                                            if (intArr[4] <= 1024
                                                                    && intArr[5] <= 768) {
                                                                Log.d("FragmentScreenOp", "screenBrightnessAsyncTask.execute :" + isFinish);
                                                                num = 2;
                                                                screenBrightnessAsyncTask = new ScreenBrightnessAsyncTask();
                                                                // execute takes int[] varargs, so this array arrives
                                                                // as params[0].
                                                                screenBrightnessAsyncTask.execute(intArr);
                                                            } else {
                                                                isFinish = false;
                                                                Toast.makeText(getActivity(),
                                                                        getResources().getString(R.string.checksetlenght),
                                                                        Toast.LENGTH_SHORT).show();
                                                            }
                                                        } else {
                                                            // An empty height field clears the guard without any
                                                            // toast.
                                                            isFinish = false;
                                                        }
                                                    } else {

                                                        isFinish = false;

                                                    }
                                                }
                                            }
                                        });
                                        // Reset sets brightness 130, each colour 255, x 0, y 52
                                        // and a white bar. The panel's own reset in onClick uses
                                        // 255 for brightness.
                                        bt_fuwei.setOnClickListener(new View.OnClickListener() {


                                            @Override
                                            public void onClick(View v) {

                                                sb_brightness.setProgress(130);
                                                sb_r.setProgress(255);
                                                sb_g.setProgress(255);
                                                sb_b.setProgress(255);
                                                et_x.setText("0");
                                                et_y.setText("52");
                                                sb_brightness
                                                        .setBackgroundColor(Color.rgb(
                                                                255, 255, 255));
                                            }
                                        });
                                        bt_no.setOnClickListener(new View.OnClickListener() {


                                            @Override
                                            public void onClick(View v) {
                                                // dialog_brightNess is this listener's field. It is
                                                // set before show, so it holds the dialog by the
                                                // time this button can be tapped.
                                                dialog_brightNess.dismiss();

                                            }
                                        });
                                        dialogOp.setView(viewOp);
                                        dialog_brightNess = dialogOp.create();
                                        dialog_brightNess.show();
                                    }
                                });
                                builderOp.setView(viewOp);
                                // The dialog is not cancelable, so only the back-key handler below
                                // or the debug item closes it. Back also unchecks the pressed
                                // item.
                                builderOp.setCancelable(false);

                                builderOp
                                        .setOnKeyListener(new DialogInterface.OnKeyListener() {

                                            @Override
                                            public boolean onKey(DialogInterface dialog,
                                                                 int keyCode, KeyEvent event) {
                                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                    conInfo.get(position).setCheck(false);
                                                    recycleViewImageAdapter.notifyDataSetChanged();
                                                    mAdapter.notifyDataSetChanged();
                                                    dialog.dismiss();
                                                    return true;
                                                } else
                                                    return false;

                                            }
                                        });
                                dialog = builderOp.create();
                                dialog.show();
                                // toggleSelection changes only the horizontal adapter's own
                                // selection mark, which is separate from the check flag set above.
                                recycleViewImageAdapter.notifyDataSetChanged();
                                mAdapter.notifyDataSetChanged();
                                toggleSelection(position);
                            }

                        } else {
                            return false;
                        }
                        return true;
                    }
                });

        // Dragging on the horizontal list swaps two items in its adapter, takes the selection mark
        // off the source and ends any action mode.
        dragDropTouchListener = new DragDropTouchListener(recyclerView,
                getActivity()) {
            @Override
            protected void onItemSwitch(RecyclerView recyclerView, int from,
                                        int to) {
                recycleViewImageAdapter.swapPositions(from, to);
                recycleViewImageAdapter.clearSelection(from);
                recycleViewImageAdapter.notifyItemChanged(to);
                if (actionMode != null) {
                    actionMode.finish();
                }
            }

            @Override
            protected void onItemDrop(RecyclerView recyclerView, int position) {

            }
        };

        recyclerView.addOnItemTouchListener(dragDropTouchListener);
        ib_more = (ImageView) view.findViewById(R.id.ib_more);
        ib_more.setOnClickListener(this);

        tv_title = (TextView) view.findViewById(R.id.tv_title);
        // Count at the time the view is built; message 0 and GetDataTask rewrite it later.
        tv_title.setText(getResources().getString(R.string.current_screen_number) + conInfo.size());
        searchProjectList = new ArrayList<Project>();

        uploadProgressDialg = new ProgressDialog(getActivity());
        uploadProgressDialg
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadProgressDialg.setTitle(getResources().getString(R.string.warm_tips));
        uploadProgressDialg.setMessage(getResources().getString(R.string.current_upload_progress));
        // Neither back nor an outside touch closes the dialog; only the button set below closes it
        // early.
        uploadProgressDialg.setCancelable(false);
        uploadProgressDialg.setCanceledOnTouchOutside(false);
        uploadProgressDialg.setIndeterminate(false);
        uploadProgressDialg.setButton(getResources().getString(R.string.cancel_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // UploadThread checks isRun on each transferred chunk and disconnects when
                        // it is false.
                        isRun = false;
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Sends a new controller name. run hands the name to FileUtil.CFCacheInFile under the name
     * vlc.txt, then upFile uploads the file of that name from MyApplication.GROUP_PATH to the
     * screen's config folder.
     */
    class RenameThread extends Thread {
        private ConnectionInfo cif;
        // taken now: the card's next announcement puts its old name back into cif
        private final String name;

        public RenameThread(ConnectionInfo cif) {
            this.cif = cif;
            this.name = cif.getControllerName();
        }

        @Override
        public void run() {

            FileUtil.CFCacheInFile("vlc.txt", name);
            Logger.d("FragmentScreenOp", "改名本地保存完毕");
            upFile(cif.getIp());

        }
    }

    /**
     * Lets the pool run sendResetOrder.
     */
    private class ResetThread implements Runnable {
        @Override
        public void run() {
            sendResetOrder();
        }
    }

    /**
     * 拿到当前连接WiFi的信息，SSID为空时返回null
     */
    private String getConnectWifiSsid() {
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Logger.d("as", "断网时候 wifi信息" + wifiInfo);
        // Returns WifiInfo.toString(), the whole description of the connection rather than just
        // the SSID. The caller only searches it for a substring.
        if (wifiInfo.getSSID() != null && !"".equals(wifiInfo.getSSID())) {
            return wifiInfo.toString();
        } else {
            return null;
        }
    }

    /**
     * Clears the click and long-press marks on every row of projectList, then marks the pressed
     * row as long-pressed. position indexes projectList, so the list view must show projectList in
     * its order. The ungrouped group and the classic group, matched by their display names, are
     * never marked.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        for (Project project : projectList) {
            project.setLongClick(false);
            project.setClick(false);
        }
        Project project = projectList.get(position);
        if (!(project.getProname().equals(getResources().getString(R.string.unknow_group))) && !(project.getProname().equals(getResources().getString(R.string.project_classic)))) {
            project.setLongClick(true);
        }
        localProjectListAdapter.notifyDataSetChanged();
        Logger.d("FragmentScreenOp", "onItemLongClick");
        return true;
    }

    /**
     * 将每个分组后面的项目归入该分组的子列表
     *
     * @param datas 要整理的列表
     */
    public static void saveProjectList(List<Project> datas) {
        // Walks flat rows, where each group is followed by its visible children, and writes those
        // children back into the group's data list. A group with open 0 gets the rows appended and
        // is marked open; a group with open 1 has its list replaced. Rows before the first group
        // are dropped. Example: [G1 open 0, a, b, G2 open 0, c] adds a and b to G1 and c to G2,
        // and sets both open to 1.
        List<Project> list = new ArrayList<Project>();
        Project project = null;
        // x and y differ once a group has been seen, which means there is a previous group to
        // flush.
        int x = 0, y = 0;
        for (int i = 0; i < datas.size(); i++) {
            // For every row but the last, a group flushes the rows gathered since the previous
            // group. An open group followed directly by another group loses its children here; a
            // closed group keeps its list.
            if (i != (datas.size() - 1)) {
                if (datas.get(i).isGroup()) {
                    // 第一个分组之前没有上一个分组可以填充
                    if (x != y) {
                        if (list.size() > 0) {
                            if (project.getOpen() == 0) {
                                project.getDatas().addAll(list);
                                project.setOpen(1);
                            } else {
                                project.getDatas().clear();
                                project.getDatas().addAll(list);
                            }
                        } else {
                            if (project.getOpen() == 1) {
                                project.getDatas().clear();
                            }
                        }
                        list = new ArrayList<Project>();
                    } else {
                        list = new ArrayList<Project>();
                    }
                    x = y;
                    y++;
                    project = datas.get(i);
                } else {
                    list.add(datas.get(i));
                }
            } else {
                if (datas.get(i).isGroup()) {
                    if (list.size() > 0) {
                        if (project.getOpen() == 0) {
                            project.getDatas().addAll(list);
                            project.setOpen(1);
                        } else {
                            project.getDatas().clear();
                            project.getDatas().addAll(list);
                        }
                    }
                } else {
                    list.add(datas.get(i));
                    if (list.size() > 0) {
                        if (project.getOpen() == 0) {
                            project.getDatas().addAll(list);
                            project.setOpen(1);
                        } else {
                            project.getDatas().clear();
                            project.getDatas().addAll(list);
                        }
                    }
                }
            }

        }
    }

    /**
     * 递归删除文件或目录
     */
    public static void del(String filePath) {
        // Deletes a file, or a folder with everything inside it; a missing path does nothing.
        // Example: for a/ holding b/c.txt and d.txt, del(a) empties and deletes b, deletes d.txt,
        // then deletes a.
        File file = new File(filePath);
        if (file.exists() && file.isDirectory()) {
            if (file.listFiles().length == 0) {
                file.delete();
            } else {
                File delFile[] = file.listFiles();
                int i = file.listFiles().length;
                for (int j = 0; j < i; j++) {
                    if (delFile[j].isDirectory()) {
                        del(delFile[j].getAbsolutePath());
                    }
                    delFile[j].delete();
                }
                file.delete();
            }
        } else if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    @Override
    public void onDestroy() {
        Logger.d("FragmentScreenOp", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Logger.d("FragmentScreenOp", "onDetach");
        super.onDetach();
    }

    /**
     * Each resume starts from an empty connection list and a new poll thread, so the lists fill
     * again as connections come in.
     */
    @Override
    public void onResume() {
        fragmentfinish = true;
        conInfo = MyApplication.connectionInfoVector;
        // Taken before the clear below, so it holds the screens that were checked before the
        // pause.
        conCheckedList = getCheckedIp();
        ll_menu.setVisibility(View.GONE);
        // conInfo is this same vector, so the second clear finds it already empty.
        MyApplication.connectionInfoVector.clear();
        conInfo.clear();
        recycleViewImageAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
        // Each call starts a new thread; the one it replaces ends after its current pass.
        pollThread = new Thread(runnable);
        pollThread.start();
        super.onResume();
    }

    /**
     * Click handler for the fragment's own buttons, the add popup and the brightness and RGB
     * panels, chosen by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_yes:
                // Same checks as the dialog confirm, but written with break: at each failure,
                // isFinish is cleared and break leaves the switch. Example: width 800 and height
                // 900 fail the 768 limit and show the size toast.
                if (isFinish == false) {
                    isFinish = true;
                    int datas[] = new int[6];
                    datas[0] = sb_brightness.getProgress();
                    datas[1] = sb_r.getProgress();
                    datas[2] = sb_g.getProgress();
                    datas[3] = sb_b.getProgress();
                    String a = et_x.getText().toString();
                    // An empty width field clears the guard with no toast.
                    if (a != null && !(a.equals(""))) {
                        a = a.replaceAll(" ", "").replaceAll(" ", "");
                        if (a.equals("")) {
                            // 0 is the value of Toast.LENGTH_SHORT.
                            Toast.makeText(getActivity(), getResources().getString(R.string.checkwedth), 0).show();
                            isFinish = false;
                            break;
                        }
                        datas[4] = Integer.parseInt(a);
                        //et_y
                        String b = et_y.getText().toString();
                        if (b != null && !(b.equals(""))) {
                            b = b.replaceAll(" ", "");
                            b = b.replaceAll(" ", "");
                            if (b.equals("")) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.checkheight), 0).show();
                                isFinish = false;
                                break;
                            }
                            datas[5] = Integer.parseInt(b);
                            // Refused when the width exceeds 1024 or the height exceeds 768.
                            if (datas[4] > 1024 || datas[5] > 768) {
                                isFinish = false;
                                Toast.makeText(getActivity(), getResources().getString(R.string.checksetlenght), 0).show();
                                break;
                            }
                        } else {
                            isFinish = false;
                            break;
                        }
                    } else {
                        isFinish = false;
                        break;
                    }
                    Log.d("bo", "screenBrightnessAsyncTask.execute :" + isFinish);
                    num = 2;
                    screenBrightnessAsyncTask = new ScreenBrightnessAsyncTask();
                    // datas reaches doInBackground as params[0].
                    screenBrightnessAsyncTask.execute(datas);
                }
                break;
            case R.id.bt_no:
                // Hides the container of the brightness and RGB panels.
                fl_more.setVisibility(View.GONE);
                break;
            case R.id.bt_fuwei:
                // Shows a short toast, then resets the panel: brightness 255, red, green and blue
                // 255, x 0, y 52 and a white bar.
                Toast.makeText(getActivity(), "BB", 0).show();
                sb_brightness.setProgress(255);
                sb_r.setProgress(255);
                sb_g.setProgress(255);
                sb_b.setProgress(255);
                et_x.setText("0");
                et_y.setText("52");
                sb_brightness.setBackgroundColor(Color.rgb(255, 255, 255));
                break;
            case R.id.img_leftMenu:// 左侧划出菜单
                DalvofenMainActivity.drawerLayout.openDrawer(Gravity.LEFT);
                break;
            // The label doubles as the mode flag: while it shows the choose text, multi-select is
            // off. Turning multi-select on shows the bottom popup. Turning it off closes the
            // popup, unchecks every connection and redraws the grid adapter.
            case R.id.txt_chose:
                if (txt_chose.getText().toString().trim().equals(getResources().getString(R.string.chose))) {
                    showPopupWindow();
                    isMoreCheck = true;
                    txt_chose.setText(getResources().getString(R.string.cancle));
                } else {
                    popw_move.dismiss();
                    isMoreCheck = false;
                    txt_chose.setText(getResources().getString(R.string.chose));
                    for (int i = 0; i < conInfo.size(); i++) {
                        conInfo.get(i).setCheck(false);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // Fills the menu with six icons paired with the first six entries of the menu_left
            // array, so that array needs at least six entries. onItemClick later identifies a
            // tapped item by its label.
            case R.id.ib_more:
                String[] strname;
                if (isopen == 0) {
                    isopen = 1;
                    strname = getResources().getStringArray(R.array.menu_left);
                    int[] id = new int[]{R.drawable.upload_project, R.drawable.brightness, R.drawable.screenclose, R.drawable.restart, R.drawable.clear, R.drawable.rename};
                    nameList.clear();
                    strList.clear();
                    for (int i = 0; i < id.length; i++) {
                        strList.add(id[i]);
                        nameList.add(strname[i]);
                    }
                    adsCreenOptionsGridViewAdapter.notifyDataSetChanged();
                    ll_menu.setVisibility(View.VISIBLE);
                    whichArrayShow = 2;
                    whichMenu = whichArrayShow;
                } else {
                    if (whichArrayShow == 1) {
                        whichArrayShow = 2;
                        whichMenu = whichArrayShow;
                        strname = getResources().getStringArray(R.array.menu_left);
                        int[] id = new int[]{R.drawable.upload_project, R.drawable.brightness, R.drawable.screenclose, R.drawable.restart, R.drawable.clear, R.drawable.rename};
                        nameList.clear();
                        strList.clear();
                        for (int i = 0; i < id.length; i++) {
                            strList.add(id[i]);
                            nameList.add(strname[i]);
                        }
                        adsCreenOptionsGridViewAdapter.notifyDataSetChanged();
                    } else if (whichArrayShow == 2) {
                        isopen = 0;
                        whichArrayShow = 0;
                        whichMenu = whichArrayShow;
                        ll_menu.setVisibility(View.GONE);
                    }
                }
                break;
            // Clears the shared vector and starts a new poll thread. The previous thread finds it
            // is no longer pollThread and ends after its current pass.
            case R.id.ll_refresh:
                MyApplication.connectionInfoVector.clear();
                conInfo.clear();
                recycleViewImageAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetChanged();
                pollThread = new Thread(runnable);
                pollThread.start();
                break;
            // Closes the add popup, then asks for a group name.
            case R.id.tv_addgroup:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View layout1 = inflater.inflate(R.layout.dialog_addgroup, null);
                et_addgroup = (EditText) layout1.findViewById(R.id.tv_groupname);
                builder1.setView(layout1);
                builder1.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                         int which) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        dialog.dismiss();
                    }
                });
                builder1.setNegativeButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                         int which) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        Logger.d("luochao", projectList.size() + "     111");
                        String proName = et_addgroup.getText().toString();
                        // A name equal to any group in groupsList gives a toast for each match and
                        // is not added. An empty name is accepted unless a group already has it.
                        boolean tag = true;
                        for (Project pro : groupsList) {
                            if (pro.getProname().equals(proName)) {
                                tag = false;
                                Toast.makeText(getActivity(), getResources().getString(R.string.morename), 0).show();
                            }
                        }
                        if (tag) {
                            List<Project> projects = new ArrayList<Project>();
                            Project project = new Project();
                            project.setGroup(true);
                            project.setProname(proName);
                            project.setDatas(projects);
                            // The new group goes at the end of projectList with an empty child
                            // list. saveProjectList then folds the list, and the group joins
                            // groupsList for later name checks and the group chooser.
                            projectList.add(project);
                            saveProjectList(projectList);
                            localProjectListAdapter.notifyDataSetChanged();
                            groupsList.add(project);
                        }
                        dialog.dismiss();
                    }
                });
                builder1.create().show();
                break;
            // Asks whether to add a picture or a video, scans external storage for that type, and
            // opens the picker once the scan calls back.
            case R.id.tv_addproject:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater2 = LayoutInflater.from(getActivity());
                View layout2 = inflater2.inflate(R.layout.dialog_choosetype, null);
                builder2.setView(layout2);
                builder2.setPositiveButton(getResources().getString(R.string.picture), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                 int which) {
                                MediaScannerConnection.scanFile(getActivity(), new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()}, new String[]{"image/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        Intent intentAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        intentAlbum.setType("image/*");
                                        // Both choices use request code 3, so onActivityResult
                                        // treats either pick as a video and builds a project from
                                        // it.
                                        startActivityForResult(intentAlbum, 3);
                                    }
                                });
                            }
                        });
                builder2.setNegativeButton(getResources().getString(R.string.vedio), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                         int which) {
                        MediaScannerConnection.scanFile(getActivity(), new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()}, new String[]{"video/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Intent intentAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intentAlbum.setType("video/*");
                                startActivityForResult(intentAlbum, 3);
                            }
                        });
                    }
                });
                builder2.create().show();


                break;
            case R.id.bt_yescon:
                // OrderType is set before the thread starts, so messages 26 and 27 word their
                // toasts for this order.
                OrderType = "yescon";
                // Sends the bytes of the checked radio button to every checked screen; one message
                // per screen reports the outcome.
                sendOrderThread = new SendOrderThread(sendData);
                sendOrderThread.start();
                break;
            case R.id.bt_canclecon:
                // A fixed six-byte order for the cancel button, sent the same way.
                byte[] sdData = {0x7D, (byte) 0xB1, 0x00, 0x06, 0x00, 0x50};
                OrderType = "canclcon";
                sendOrderThread = new SendOrderThread(sdData);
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
     * 刷新项目列表
     */
    public void refreshProject() {
        // Finds project XML files on disk that no group lists yet and posts each one, parsed into
        // a Project, as message 34. The paths already in groups are collected here on the calling
        // thread before the worker starts, so the worker does not walk projectList.
        final List<String> xmlPathList = new ArrayList<>();
        for (Project project : projectList) {
            if (project.isGroup()) {
                for (Project pro : project.getDatas()) {
                    xmlPathList.add(pro.getProsrc());
                }
            }
        }
        new Thread() {
            public void run() {
                // getXMLPath returns null when the project folder is missing or empty, and nothing
                // is posted then.
                List<String> pathList = getXMLPath();
                if (pathList != null) {
                    for (String path : pathList) {
                        Logger.d("FragmentScreenOp", "开始对比");
                        if (!xmlPathList.contains(path)) {
                            DomXML xml = new DomXML();
                            List<ImageProject> imagePro = xml
                                    .parserXmlForPjc(path);
                            Project project = new Project();
                            // The name and the music come from the first entry parsed from the
                            // file.
                            String name = imagePro.get(0).getProjectName();
                            project.setProname(name);
                            project.setProsrc(path);
                            if (imagePro.get(0).getMusicName() != null) {
                                project.setMusicName(imagePro.get(0)
                                        .getMusicName());
                            }
                            handler.obtainMessage(34, project).sendToTarget();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * 发布结束命令
     *
     * @param projeList 组列表
     * @param ip    ip地址
     * @throws Exception
     */
    private void sendFinished(List<Project> projeList, String ip) throws Exception {
        Logger.d("FragmentScreenOp", "sendFinished");

        // The socket registered for this IP decides the outcome. If it is connected and accepts
        // the publish-over order with byte 4, useMethod runs. Otherwise the static ftpClient is
        // disconnected, and a refused order also closes the socket.
        Socket socket = (Socket) PlaySocketService.getSocketMap().get(ip);
        if (socket != null && socket.isConnected()) {
            boolean result = PlayOptionsService.getImagePublishOver(
                    PlaySocketService.getIOThread(socket),
                    (byte) 4);
            if (result) {
                Logger.d("FragmentScreenOp", "项目发布完成命令发送成功");
                useMethod(projeList, ip);
            } else {
                Logger.d("FragmentScreenOp", "sendFinished   !result");
                socket.close();
                // This is FragmentScreenOp.ftpClient, the static client, even when UploadThread
                // calls sendFinished. That thread's own ftpClient field is not visible here.
                if (ftpClient.isConnected()) {
                    ftpClient.disconnect(true);
                }
                Logger.d("FragmentScreenOp", "项目发布完成命令发送失败");
            }
        } else {
            Logger.d("FragmentScreenOp", "sendFinished   socket");
            if (ftpClient.isConnected()) {
                ftpClient.disconnect(true);
            }
            Logger.d("FragmentScreenOp", "sokect is closed");
        }
    }

    /**
     * 保存分组并发布到指定ip
     *
     * @param proList 要保存的工程文件列表
     * @param ip    ip地址
     */
    private synchronized void useMethod(List<Project> proList, String ip) {
        // The method is synchronized on the fragment, so two upload threads finishing together
        // write and upload playlist.xml one after the other.
        Logger.d("FragmentScreenOp", "进入useMethod");
        saveGroup(proList);
        publishGroup(ip);
    }

	/**
	 * Uploads playlist.xml to the screen's manager_xmls folder with a client of its own, then
	 * sends the group publish-over order with byte 4. A refused order closes the socket; a missing
	 * socket only disconnects FTP. Every exception is caught and logged, and the client is
	 * disconnected if it is still connected.
	 */
	private void publishGroup(String ip)
	{
		Logger.d("FragmentScreenOp", "进入publishGroup");
		Logger.d("FragmentScreenOp", "分组项目发布线程running");
		FTPClient ftpClient = new FTPClient();
		try
		{
			ftpClient.connect(ip);
			Logger.d("FragmentScreenOp", "connect ");
			ftpClient.login("ftpuser", "ftpuser");
			String path = File.separator + "manager_xmls";
			ftpClient.changeDirectory(path);
			path = MyApplication.GROUP_PATH + "playlist.xml";
			Logger.d("FragmentScreenOp", "path = " + path);
			// A missing playlist file is skipped, and the order is still sent.
			File file = new File(path);
			if (file.exists() && file.isFile())
			{
				ftpClient.upload(file);				
			}
			Socket socket = (Socket) PlaySocketService.getSocketMap().get(ip);
			if (socket != null && socket.isConnected())
			{
				boolean result = PlayOptionsService.getGroupPublishOver(PlaySocketService.getIOThread(socket), (byte) 4);
				if (!result)
				{
					socket.close();
					if (ftpClient.isConnected() == true)
					{
						ftpClient.disconnect(true);
					}
					Logger.d("FragmentScreenOp", "群组播放完成命令发送失败");
					return;
				}
				else
				{
					Logger.d("FragmentScreenOp", "群组播放完成命令发送成功");
				}
			}
			else
			{
				if (ftpClient.isConnected() == true)
				{
					ftpClient.disconnect(true);
				}
				Logger.d("FragmentScreenOp", "sokect is closed");
			}
			if (ftpClient.isConnected() == true)
			{
				ftpClient.disconnect(true);
			}
		}
		catch (Exception e)
		{
			if (ftpClient != null && ftpClient.isConnected() == true)
			{
				try
				{
					ftpClient.disconnect(true);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
			Logger.d("FragmentScreenOp", "publishGroup exception 2222: " + e.toString());
		}
	}

	/**
	 * Turns the given projects into a playlist named playlist and writes it to playlist.xml under
	 * MyApplication.GROUP_PATH, creating the file if needed. Entries get index strings 0, 1, 2 in
	 * list order, and each holds only the file name of its source. Failures are printed and
	 * nothing is thrown.
	 */
	public void saveGroup(List<Project> list)
	{
		Logger.d("FragmentScreenOp", "saveGroup");
		try
		{
			String  groupName = "playlist";
			groupList = new GroupList();
			groupList.setPalyListName(groupName);
			List<PlayListElement> elementList = new ArrayList<PlayListElement>();
			for (int i = 0; i < list.size(); i++)
			{
				PlayListElement playListElement = new PlayListElement();
				// Reads from a clone of each project rather than from the list's own object.
				Project project = (Project) list.get(i).clone();
				playListElement.setPlayListIndex(i + "");
				String src = project.getProsrc();
				// Keeps only the file name. For example, "/sdcard/dalvofen/a.mp4" gives "a.mp4"; a
				// path with no separator gives -1 + 1 = 0, so the whole string is kept. A null
				// source throws and is swallowed by the outer catch, so no file is written.
				String srcString = src.substring(src.lastIndexOf(File.separator) + 1, src.length());
				playListElement.setFilePath(srcString);
				elementList.add(playListElement);
			}
			groupList.setElementList(elementList);
			String path = MyApplication.GROUP_PATH + "playlist.xml";
			try
			{
				File xmlFile = new File(path);
				if (!xmlFile.exists())
				{
					xmlFile.createNewFile();
				}
				OutputStream outputStream = new FileOutputStream(xmlFile);
				PullBuildXMLService PullBuildXMLService = new PullBuildXMLService();
				PullBuildXMLService.buildGroupXML(groupList, outputStream);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sends the clear order to each screen in the static conCheckedList. It posts 16 for a success
	 * and 15 for a refused order or a missing socket, so message 15's failure toast appears once
	 * per failed screen. An exception stops the loop and posts one more 15.
	 */
	private void sendResetOrder()
	{
		try
		{
			for (int i = 0; i < conCheckedList.size(); i++)
			{
				Socket socket = (Socket) PlaySocketService.getSocketMap().get(conCheckedList.get(i).getIp());
				if (socket != null && socket.isConnected())
				{
					boolean result = PlayOptionsService.getImagePublishClear(PlaySocketService.getIOThread(socket));
					if (!result)
					{
						handler.obtainMessage(15).sendToTarget();
					}
					else
					{
						handler.obtainMessage(16).sendToTarget();
					}
				}
				else
				{
					handler.obtainMessage(15).sendToTarget();
				}
			}
		}
		catch (Exception e)
		{
			Logger.d("devlog", "3发消息shibai");
			handler.obtainMessage(15).sendToTarget();
		}
	}

	/**
	 * Handles a tap in the more menu, identifying the item by its label. str holds the menu_right
	 * entries and str1 the menu_left entries; they are tested in the order written, so the first
	 * equal string wins. With the six menu_left entries loaded by ib_more, index 0 uploads, 1
	 * opens brightness, 2 powers off, 3 restarts, 4 clears and 5 renames.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		TextView tv_name = (TextView) view.findViewById(R.id.tv_itemname);
		String strname = tv_name.getText().toString();
		final String[] str = getResources().getStringArray(R.array.menu_right);
		final String[] str1 = getResources().getStringArray(R.array.menu_left);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (strname.equals(str[0]))
		{
			// Opens the near-setting page in the upload container and keeps this page on the back
			// stack.
			Fragment fragment = new FragmentNearSetting();
			getActivity().getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, fragment).addToBackStack(null).commit();
		}
		else if (strname.equals(str1[2]))
		{
			// Power off: after a confirm, MyAsyncTask sends the close order to each checked
			// screen.
			conCheckedList = getCheckedIp();
			if (conCheckedList.size() > 0)
			{
				builder.setMessage(getResources().getString(R.string.isclose));
				builder.setTitle(getResources().getString(R.string.closetitle));
				builder.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						myAsyncTask = new MyAsyncTask();
						String strs = "close";
						myAsyncTask.execute(strs);
					}
				});
				builder.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			else
			{
				Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
			}
		}
		else if (strname.equals(str1[1]))
		{
			Log.d("as", "wifi断开后重连conifo的大小" + conInfo.size());
			conCheckedList = getCheckedIp();
			// Brightness needs exactly one checked screen. The panel opens and a read task fills
			// it.
			if (conCheckedList.size() == 1)
			{
				ll_menu.setVisibility(View.GONE);
				setLayoutGone();
				fl_more.setVisibility(View.VISIBLE);
				ll_brightness.setVisibility(View.VISIBLE);
				ansyType = "brightness";
				num = 1;
				brightness = new ScreenBrightnessAsyncTask();
				// Mode 1 never reads params, so the empty array only satisfies the varargs.
				brightness.execute(new int[][] {});
			}
			else if (conCheckedList.size() > 1)
			{
				Toast.makeText(getActivity(), R.string.onlyone, Toast.LENGTH_SHORT).show();
			}
			else if (conCheckedList.size() < 1)
			{
				Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
			}
			// The menu closes whatever the count.
			ll_menu.setVisibility(View.GONE);
		}
		else if (strname.equals(str1[4]))
		{
			// Clear order: with no connections, nothing happens; with none checked, a toast
			// appears. Otherwise a confirm dialog runs ResetThread on the pool.
			if (conInfo.size() > 0)
			{
				conCheckedList = getCheckedIp();
				if (conCheckedList.size() > 0)
				{
					builder.setMessage(getResources().getString(R.string.isreset));
					builder.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							ResetThread resetThread = new ResetThread();
							threadPool.execute(resetThread);
						}
					});
					builder.create().show();
				}
				else
				{
					Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if (strname.equals(str1[0]))
		{
			conCheckedList = getCheckedIp();
			// FragmentUploadProject works on LocalProjectFragment's list of checked screens
			LocalProjectFragment.conCheckedList = conCheckedList;
			if (conCheckedList.size() > 0)
			{
				Fragment fragment = new FragmentUploadProject();
				// Opens FragmentUploadProject without a back-stack entry. commitAllowingStateLoss
				// lets the commit go through even after the activity has saved its state.
				getActivity().getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, fragment).commitAllowingStateLoss();
			}
			else
			{
				Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
			}
		}
		else if (strname.equals(str[2])) 
		{
			Toast.makeText(getActivity(), "暂未开放", Toast.LENGTH_LONG ).show();
			ll_menu.setVisibility(View.GONE);
			setLayoutGone();
			fl_more.setVisibility(View.VISIBLE);
		}
		else if (strname.equals(str[5]))
		{
			// Opens the upgrade page on the back stack. The checked list is taken first, but any
			// count is accepted.
			conCheckedList = getCheckedIp();
			ll_menu.setVisibility(View.GONE);
			Fragment fragment=new UpgradeScreenFragment();
			getActivity().getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, fragment).addToBackStack(null).commitAllowingStateLoss();
		}
		else if (strname.equals(str[3])) // pick an image from the gallery for the one selected screen
		{
			// Background image: exactly one checked screen opens the image picker with request
			// code 4. The scan starts without waiting and has no callback.
			conCheckedList = getCheckedIp();
			if (conCheckedList.size() == 1)
			{
				MediaScannerConnection.scanFile(getActivity(), new String[] { Environment.getExternalStorageDirectory().toString() }, new String[] { "image/*" }, null);
				Intent selectImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				selectImage.setType("image/*");
				startActivityForResult(selectImage, 4);
			}
			else if (conCheckedList.size() > 1)
			{
				Toast.makeText(getActivity(), R.string.onlyone, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
			}
			ll_menu.setVisibility(View.GONE);
			fl_more.setVisibility(View.GONE);
		}
		else if (strname.equals(str1[3]))//重启
		{
			// Restart: after a confirm, MyAsyncTask sends the restart order to each checked
			// screen.
			conCheckedList = getCheckedIp();
			if (conCheckedList.size() > 0)
			{
				builder.setMessage(getResources().getString(R.string.isrestart));
				builder.setTitle(getResources().getString(R.string.closetitle));
				builder.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						myAsyncTask = new MyAsyncTask();
						String strs = "restart";
						myAsyncTask.execute(strs);
					}
				});
				builder.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			else
			{
				Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
			}
		}
		else if (strname.equals(str[1]))
		{
			// Sets the router service's static isRun flag before opening the activation page.
			RouterService.isRun = true;
			Fragment fragment = new FragmentActiviteScreen();
			getActivity().getFragmentManager().beginTransaction().replace(R.id.linearLayout_uploadTo_led, fragment).addToBackStack(null).commit();
		}
		else if (strname.equals(str1[5]))//设备改名
		{
			// Rename from the menu. Unlike the dialog path, it redraws both adapters before
			// starting RenameThread.
			conCheckedList = getCheckedIp();
			if (conCheckedList.size() > 1)
			{
				Toast.makeText(getActivity(), R.string.onlyone, Toast.LENGTH_SHORT).show();
			}
			else if (conCheckedList.size() < 1)
			{
				Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
			}
			else
			{
				AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
				View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rename, null);
				et_rename = (EditText) view1.findViewById(R.id.tv_projectname);
				et_rename.setText(conCheckedList.get(0).getControllerName());
				build.setView(view1);
				build.setPositiveButton(getActivity().getResources().getString(R.string.no), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						InputMethodManager imm1 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						dialog.dismiss();
					}
				});
				build.setNegativeButton(getActivity().getResources().getString(R.string.save), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						InputMethodManager imm1 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						final ConnectionInfo cif = conCheckedList.get(0);
						String name = et_rename.getText().toString();
						cif.setControllerName(name);
						recycleViewImageAdapter.notifyDataSetChanged();
						mAdapter.notifyDataSetChanged();
						dialog.dismiss();
						new RenameThread(cif).start();
					}
				});
				build.create().show();

			}
		}
		else if (strname.equals(str[4]))
		{
			conCheckedList = getCheckedIp();
			if (conCheckedList.size() > 0)
			{
				// Cleared each time the RGB test panel is opened, then set again from the radio
				// button still checked.
				sendData = null;
				// With no radio button checked, the id is -1, no branch matches and sendData stays
				// null.
				onCheckedChanged(rg_check, rg_check.getCheckedRadioButtonId());
				ll_menu.setVisibility(View.GONE);
				setLayoutGone();
				fl_more.setVisibility(View.VISIBLE);
				ll_testrgb.setVisibility(View.VISIBLE);
			}
			else
			{
				Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Connects the static ftpClient to the screen, enters its config folder and uploads vlc.txt
	 * from MyApplication.GROUP_PATH when that file exists. Message 24 is posted with the IP
	 * whether or not a file went up. Any exception is logged and posts nothing.
	 */
	public void upFile(String ip)
	{
		try
		{
			ftpClient = new FTPClient();
			ftpClient.connect(ip);
			ftpClient.login("ftpuser", "ftpuser");
			ftpClient.changeDirectory(File.separator + "config");
			File file = new File(MyApplication.GROUP_PATH + "vlc.txt");
			if (file.exists() && file.isFile())
			{
				ftpClient.upload(file);
			}
			Logger.d("FragmentScreenOp", "改名文件上传完毕");
			handler.obtainMessage(24, ip).sendToTarget();
		}
		catch (Exception e)
		{
			Logger.d("FragmentScreenOp", "11111111" + e.toString());
		}
	}

	public List<PlaylistBean> DOMXML(String filepath) {
		return null;
	}

	/**
	 * Handles the pickers. Request 3 builds a video item and leads the user through naming it and
	 * choosing a group; request 4 copies an image on a worker thread.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		String filePath = null;
		String videoName = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater=LayoutInflater.from(getActivity());
		// 3: a video was picked, 4: an image was picked; -1 is RESULT_OK
		if (requestCode == 3) {
			if(resultCode == -1 && data != null) {
				String row_thumb_data = null;
				Cursor thumbCursor = null;
				Cursor cursor = null;
				Uri seletedVideo = data.getData();
				String md5VideoName=null;
				// Path, id, title and type of the picked item.
				String[] proj = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, 
						MediaStore.Video.Media.TITLE ,MediaStore.Video.Media.MIME_TYPE};
				cursor= getActivity().getContentResolver().query(seletedVideo, proj, null, null, null);
				// Goes through the rows until one has both a file path and a thumbnail path. Each
				// row also sets videoName and the hashed title.
				if(cursor != null && cursor.moveToFirst()) {
					do{
						int column_index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
						if(column_index >= 0) {
							filePath = cursor.getString(column_index);
						}
						Logger.d("ccc", "filePath="+filePath);
					
						MD5 md5=new MD5();
						 videoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
						 // The hashed title, followed by the file's extension, becomes the file
						 // name in the project folder.
						 md5VideoName = md5.getMD5(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
						Logger.d("ccc", "videoName="+videoName);
						
						int videoId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
						String[] thumbColumns = new String[] {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID };
						String thumbSelection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
						String[] thumbArgs = new String[] { videoId + "" };
						// Looks up a thumbnail for this video id; row_thumb_data stays null when
						// there is none.
						thumbCursor = getActivity().getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, thumbSelection, thumbArgs, null);
						
						if(thumbCursor.moveToFirst()) {
							int thumbColumnData = thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);
							row_thumb_data = thumbCursor.getString(thumbColumnData);
							Logger.d("ccc", "thumbPath="+row_thumb_data);
							if(row_thumb_data != null && filePath !=null) {
								break;
							}
						}
					}while(cursor.moveToNext());
				}
				if(null != thumbCursor) {
					thumbCursor.close();
				}
				if(null != cursor) {
					cursor.close();
				}
				// No path found, so nothing is saved.
				if(filePath == null) {
					return;
				}
				// The extension runs from the last dot, dot included: clip.mp4 gives .mp4, so the
				// item title is the hashed title followed by .mp4.
				String sname = filePath.substring(filePath
						.lastIndexOf("."));
				final Item videoItem = new Item();
				videoItem.setItemTitle(md5VideoName + sname);
				Logger.d("ccc", "title111="+md5VideoName);
				videoItem.setItemUrl(filePath);
				videoItem.setType("Video");
				videoItem.setThumbPath(row_thumb_data);
				
				View view = inflater.inflate(R.layout.dialog_addproject, null);
				editText=(EditText) view.findViewById(R.id.tv_projectname);
				// The name field starts with the video title. saveProject reads this field later,
				// from its worker thread.
				editText.setText(videoName);
				builder.setView(view);
				builder.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.save),new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.chose_group);
						LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
						View view2 = layoutInflater.inflate(R.layout.chose_group, null);
						ListView lv_chose_group=(ListView) view2.findViewById(R.id.lv_chose_group);
						
						choseGroupAdapter=new ChoseGroupAdapter(getActivity(), groupsList);
						lv_chose_group.setAdapter(choseGroupAdapter);
						
						// Tapping a group marks it checked and unmarks all the others.
						lv_chose_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								for (Project project : groupsList) {
									project.setCheck(false);
								}
								groupsList.get(position).setCheck(true);
								Logger.d("FragmentScreenOp", "groupsList.get(position)="+groupsList.get(position).getProname());
								choseGroupAdapter.notifyDataSetChanged();
							}
							
						});
						builder.setView(view2);
						builder.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// saveProject copies the file and writes the XML, so it runs off
								// the main thread.
								new Thread(){
									@Override
									public void run() {
										saveProject(videoItem);
									}
								}.start();
							
							}
						});
						builder.create().show();
					}
				});
				builder.create().show();
			}

		}else if(requestCode == 4) {
			if(resultCode == -1 && data != null) {
				String imagePath = null;
				Cursor thumbCursor = null;
				Cursor cursor = null;
				Uri seletedImage = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				cursor= getActivity().getContentResolver().query(seletedImage, proj, null, null, null);
				if(cursor != null && cursor.moveToFirst()) {
					do{
						// The video DATA and image DATA constants are both the shared
						// MediaColumns.DATA column, so this finds the one projected column. The
						// loop keeps the last row's path.
						int column_index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
						if(column_index >= 0) {
							imagePath = cursor.getString(column_index);
						}
						Logger.d("FragmentScreenOp", "filePath="+imagePath);
					}while(cursor.moveToNext());
				}
				if(null != thumbCursor) {
					thumbCursor.close();
				}
				if(null != cursor) {
					cursor.close();
				}
				// A final copy for the worker thread. A null path makes copyImageToProject do
				// nothing.
				final String strPath = imagePath;
				new Thread(){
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

	/**
	 * Copy a local image file into the image folder
	 * @param imagePath
	 * @throws Exception 
	 */
	private void copyImageToProject(String imagePath) throws Exception {
		if(imagePath != null) {
			String videoPath = imagePath;
			Logger.d("ccc", "videoPath="+videoPath);
			File sourceFile = new File(imagePath);
			// A missing or non-file source means nothing is copied and no message is posted.
			if (sourceFile.exists() && sourceFile.isFile()) {
				Logger.d("ccc", "sourceFile.isFile()");
				// The target is always the same fixed file name in the background folder, so each
				// pick replaces the previous image.
				File videoFile = new File(
						FragmentScreenOp.imagePath + "warty-final-ubuntu.png");
				// The first copy creates the folder if needed. Later copies delete the old file
				// and copy again, so the file holds only the new image.
				if (!videoFile.exists()) {
					File picDir = new File(FragmentScreenOp.imagePath);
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
							byte[] buffer = new byte[1024];

							Logger.d("ccc", "fileInputStream  开始复制");
							int len = -1;
							// Copies 1024 bytes at a time until read returns -1, flushing after
							// each write.
							while ((len = fileInputStream.read(buffer)) != -1) {
								fileOutputStream.write(buffer, 0, len);
								fileOutputStream.flush();
							}
							Logger.d("ccc", "fileInputStream.close()");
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
							int len = -1;
							while ((len = fileInputStream.read(buffer)) != -1) {
								fileOutputStream.write(buffer, 0, len);
								fileOutputStream.flush();
							}
							Logger.d("ccc", "fileInputStream.close()");
						} finally {
							fileOutputStream.close();
						}
					} finally {
						fileInputStream.close();
					}
				}
				Logger.d("ccc", "复制完成，发送消息");
				// Message 25 shows the copied image and offers to upload it.
				handler.obtainMessage(25).sendToTarget();
			}
		}
	}

	/**
	 * Save the item to a new project file
	 * @param item
	 */
	private void saveProject(Item item) {
		// Runs on a worker thread and reads the name field of the save dialog.
		String pjcName = editText.getText().toString();
		if(null == pjcName || pjcName.equals("")){
			return ;
		}
		// Removes spaces and the characters @ and #, so "My @Show #1" becomes MyShow1. A name that
		// ends up empty saves nothing and posts nothing.
		pjcName = pjcName.replaceAll("[ @#]","");
		pjcName = pjcName.replaceAll(" ","");
		if(pjcName.equals("")){
			return ;
		}
		
		//Check to see if there is a project with this name
		List<String> nameList = null;
		// Collects the child names of every group, read from clones, to test for a clash.
		if(projectList != null && projectList.size()>0){
			nameList = new ArrayList<String>();
			for (int i = 0; i < projectList.size(); i++) {
				try {
					Project project = (Project) projectList.get(i).clone();
					if(project.isGroup()){
						for (Project cloneProject : project.getDatas()) {
							String name = cloneProject.getProname();
							nameList.add(name);
						}
					}
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
		if(nameList != null){
			for(int i=0;i<nameList.size();i++){
				String name = nameList.get(i);
				Logger.d("FragmentScreenOp", "项目名2 = "+name);
				// A clash posts message 18 and stops before any file is made.
				if(name.equals(pjcName)){
					Logger.d("FragmentScreenOp", "跳出");
					nameList.clear();
					handler.obtainMessage(18).sendToTarget();
					return;
				}
			}
		}
		//No duplicate name
		try {
			//Build a Project Object

			ImageProject imageProject = new ImageProject();
			// Fixed text settings for the project. The colour comes from textColor, so black
			// writes 0, 0, 0.
			imageProject.setProjectName(pjcName);
			imageProject.setTextContent(" ");
			imageProject.setTextRColor(Color.red(textColor)+"");
			imageProject.setTextGColor(Color.green(textColor)+"");
			imageProject.setTextBColor(Color.blue(textColor)+"");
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
			//Create the project folder

			MD5 md5 = new MD5();
			// The folder name is the hash of the project name under MyApplication.projectPath, so
			// the same name always maps to the same folder.
			String md5ProjectName = md5.getMD5(imageProject.getProjectName());

			// Encodes with the platform charset and decodes as UTF-8. On Android both are UTF-8,
			// so the path comes out unchanged.
			String parentPath = new String((MyApplication.projectPath + md5ProjectName).getBytes(),"utf-8");
			File file_dirFile = new File(parentPath);
			if (!file_dirFile.exists()) {
				file_dirFile.mkdirs();
			}
			
			//Give image information to the project to save
			List<ListElement> listElement = new ArrayList<ListElement>();			
			
			// One list element keyed 1006 holds a single video entry at index item0, with the file
			// name taken from the item title. The video itself is copied into the folder before
			// the XML is written, and an existing file of that name is left as it is.
			ListElement listElement_1006 = new ListElement();			
			listElement_1006.setKey("1006");

			List<XImage> list_1006 = new ArrayList<XImage>();
			
			XImage xImage = new XImage();
			xImage.setItemIndex("item0");
			xImage.setAlpha("1");
			xImage.setDuration("1000");
			xImage.setDirection("1000");
			xImage.setFiletype("Video");
			xImage.setX("0");
			xImage.setY("0");
			xImage.setW("0");
			xImage.setH("0");
			xImage.setFilename(item.getItemTitle());
			
			Logger.d("FragmentScreenOp", "md5="+item.getItemTitle());
			list_1006.add(xImage);
			
			//Copy Video to Project
			copyVideoToProject(item, parentPath);
			
			listElement_1006.setImageList(list_1006);
			listElement.add(listElement_1006);
			imageProject.setListElement(listElement);
			
			String md5XmlProName = md5.getMD5(imageProject.getProjectName());// Generates an xml file stored in the project folder
			// The hash plus the current time in milliseconds, so each save of the same name writes
			// a new XML file in the same folder.
			String xmlfile = new String((md5XmlProName+System.currentTimeMillis()));
			String xmlPath = new String((parentPath + File.separator + xmlfile + ".xml").getBytes(), "utf-8");
			Logger.d("ccc", "路径xml="+xmlPath);

			Logger.d("FragmentScreenOp", "xmlPath="+xmlPath);
			imageProject.setXmlPath(xmlPath);
			File xmlFile = new File(xmlPath);
			if (!xmlFile.exists()) {
				xmlFile.createNewFile();
			}
			FileOutputStream fileOutputStream = new FileOutputStream(xmlFile);

			PullBuildXMLService pullBuildXML = new PullBuildXMLService();
			//Write data to XML
			pullBuildXML.buildViodeXML(imageProject, fileOutputStream);

			Project project = new Project();
			project.setProname(pjcName);
			project.setProsrc(xmlPath);
			
			// Message 19 carries the new project with its name and XML path.
			handler.obtainMessage(19, project).sendToTarget();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Copy a file to the project folder
	 * @param video
	 * @param path2
	 * @throws Exception 
	 */
	private void copyVideoToProject(Item video, String path2) throws Exception {
		String videoPath = video.getItemUrl();
		if(videoPath != null){
			Logger.d("ccc", "videoPath="+videoPath);
			File sourceFile = new File(videoPath);
			if(sourceFile.exists() && sourceFile.isFile()){
				Logger.d("ccc", "sourceFile.isFile()");
				String newPth = path2+File.separator+video.getItemTitle();

				File videoFile = new File(newPth);
				// Copies only when the target is absent. A missing source or a null URL copies
				// nothing and throws nothing.
				if(!videoFile.exists()){
					//If the file does not exist create
					videoFile.createNewFile();
					//Copy Video
					FileInputStream fileInputStream= new FileInputStream(sourceFile);
					try {
						FileOutputStream fileOutputStream=new FileOutputStream(videoFile);
						try {
							byte[] buffer=new byte[1024];
							int len = -1;
							while ((len = fileInputStream.read(buffer)) != -1) {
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

	/**
	 * Changes only the horizontal adapter's selection mark for this position.
	 */
	private void toggleSelection(int position) {
		recycleViewImageAdapter.toggleSelection(position);
	}

	/**
	 * Long press on the horizontal list, opening the same dialog as the grid's long press. The
	 * differences: a running action mode first toggles the selection mark, and the debug prompt
	 * and its toasts use fixed text.
	 */
	@Override
	public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
		if (actionMode != null) {
			toggleSelection(position);
		}
		ConnectionInfo cifo = conInfo.get(position);
		if (conInfo.get(position).isCheck() == true) {
			Logger.d("FragmentScreenOp", "返回为true");
			conInfo.get(position).setCheck(false);
		} else {
			Logger.d("FragmentScreenOp", "返回为false");
			conInfo.get(position).setCheck(true);
			AlertDialog.Builder builderOp = new AlertDialog.Builder(getActivity());
			View viewOp = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_screen_op, null);
			LinearLayout ll_iv_rename = (LinearLayout) viewOp.findViewById(R.id.ll_iv_rename);
            LinearLayout ll_iv_light = (LinearLayout) viewOp.findViewById(R.id.ll_iv_light);
            LinearLayout ll_iv_reset = (LinearLayout) viewOp.findViewById(R.id.ll_iv_reset);
            LinearLayout ll_iv_poweroff = (LinearLayout) viewOp.findViewById(R.id.ll_iv_poweroff);
            LinearLayout ll_iv_debug = (LinearLayout) viewOp.findViewById(R.id.ll_iv_debug);
			//调试
			ll_iv_debug.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					AlertDialog.Builder buildRename = new AlertDialog.Builder(getActivity());
					View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rename, null);
					TextView txt_title = (TextView)view1.findViewById(R.id.txt_title);
					txt_title.setText("密码");
					et_rename = (EditText) view1.findViewById(R.id.tv_projectname);
					buildRename.setView(view1);
					InputMethodManager im0 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// RESULT_SHOWN has the value 2, the same as SHOW_FORCED, so this call works as
					// the forced toggle used elsewhere.
					im0.toggleSoftInput(InputMethodManager.RESULT_SHOWN, 0);
					buildRename.setPositiveButton(getActivity().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							InputMethodManager im0 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							im0.toggleSoftInput(InputMethodManager.RESULT_SHOWN, 0);
							dialog.dismiss();
                        }
					});
					buildRename.setNegativeButton(getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							im.toggleSoftInput(InputMethodManager.RESULT_SHOWN, 0);
							//判断输入框是否为空
							if((et_rename.getText().toString().trim()).length()==0){
								Toast.makeText(getActivity(),"密码不能为空!", Toast.LENGTH_SHORT).show();
							}
									else if(et_rename.getText().toString().trim().equals("zdec")){
										Intent it = new Intent(getActivity(),TiaoShiActivity.class) ;
										it.putExtra("IP",conInfo.get(position).getIp());
										startActivity(it);
									}else {
										Toast.makeText(getActivity(),"密码不正确!", Toast.LENGTH_SHORT).show();
										dialog_tiaoShi.getWindow().getDecorView().post(() -> dialog_tiaoShi.show()); // after the button dismisses it
							}

						}
					});
					dialog_tiaoShi = buildRename.create();
					dialog_tiaoShi.show();
				}
			});
			//关屏
			ll_iv_poweroff.setOnClickListener(new View.OnClickListener() {
                AlertDialog.Builder builderPoweroff = new AlertDialog.Builder(getActivity());

                @Override
                public void onClick(View v) {

                    conCheckedList = getCheckedIp();
                    if (conCheckedList.size() > 0) {
                        builderPoweroff.setMessage(getResources().getString(R.string.isclose));
						builderPoweroff.setTitle(getResources().getString(R.string.closetitle));
						builderPoweroff.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                myAsyncTask = new MyAsyncTask();//下让所有选中开关屏
								String strs = "close";
                                myAsyncTask.execute(strs);
                            }
                        });
						builderPoweroff.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
						builderPoweroff.create().show();
                    } else {
                        Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
                    }
                }
            });
			//复位
            ll_iv_reset.setOnClickListener(new View.OnClickListener() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				@Override
				public void onClick(View v) {
                    if (conInfo.size() > 0) {
						conCheckedList = getCheckedIp();
						if (conCheckedList.size() > 0) {
							builder.setMessage(getResources().getString(R.string.isreset));
							builder.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									//点击yes之后执行发送命令
									ResetThread resetThread = new ResetThread();
									threadPool.execute(resetThread);

								}
							});
							builder.create().show();
						} else {
                            Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
						}
					}
                }
            });

			ll_iv_rename.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					conCheckedList = getCheckedIp();
					if (conCheckedList.size() > 1) {
						Toast.makeText(getActivity(), R.string.onlyone, Toast.LENGTH_SHORT).show();
					} else if (conCheckedList.size() < 1) {
						Toast.makeText(getActivity(), R.string.chosescreen, Toast.LENGTH_SHORT).show();
					} else {
						AlertDialog.Builder buildRename = new AlertDialog.Builder(getActivity());
						View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rename, null);
						et_rename = (EditText) view1.findViewById(R.id.tv_projectname);
						et_rename.setText(conCheckedList.get(0).getControllerName());
						buildRename.setView(view1);
						InputMethodManager im0 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						im0.toggleSoftInput(InputMethodManager.RESULT_SHOWN, 0);
						buildRename.setPositiveButton(getActivity().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InputMethodManager im0 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                im0.toggleSoftInput(InputMethodManager.RESULT_SHOWN, 0);
                                dialog.dismiss();
                            }
                        });
						buildRename.setNegativeButton(getActivity().getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                im.toggleSoftInput(InputMethodManager.RESULT_SHOWN, 0);
                                ConnectionInfo cif = conCheckedList.get(0);
                                String str = et_rename.getText().toString();
                                cif.setControllerName(str);
                                RenameThread renameThread = new RenameThread(cif);
                                recycleViewImageAdapter.notifyDataSetChanged();
                                mAdapter.notifyDataSetChanged();
                                dialog.dismiss();
								renameThread.start();

							}
						});
						buildRename.create().show();
					}

				}
			});
//亮度
			ll_iv_light.setOnClickListener(new View.OnClickListener() {
				Dialog dialog_brightNess;
				@Override
				public void onClick(View v) {
					Log.d("as","wifi断开后重连conifo的大小" + conInfo.size());
					conCheckedList = getCheckedIp();
					if (conCheckedList.size() == 1) {
						ansyType = "brightness";
						num=1;
                        brightness = new ScreenBrightnessAsyncTask();
						brightness.execute();
					} else if (conCheckedList.size() > 1) {
						Toast.makeText(getActivity(),R.string.onlyone, Toast.LENGTH_SHORT).show();
					} else if (conCheckedList.size() < 1) {
						Toast.makeText(getActivity(),R.string.chosescreen, Toast.LENGTH_SHORT).show();
					}
					AlertDialog.Builder dialogOp = new AlertDialog.Builder(getActivity());
					View viewOp = LayoutInflater.from(getActivity()).inflate(R.layout.set_brightness_dialog, null);
					// As on the grid path, only the buttons and the brightness bar come from the
					// dialog. Colour, width and height are read from the fragment panel.
					bt_yes = (Button) viewOp.findViewById(R.id.bt_yes);
					bt_fuwei = (Button) viewOp.findViewById(R.id.bt_fuwei);
					bt_no = (Button) viewOp.findViewById(R.id.bt_no);
					sb_brightness = (SeekBar) viewOp.findViewById(R.id.sb_brightness);
					dialogOp.setPositiveButton(R.id.bt_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					//确定
					bt_yes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!isFinish) {
								isFinish = true;
								int[] data = new int[6];
								data[0] = sb_brightness.getProgress();
								data[1] = sb_r.getProgress();
								data[2] = sb_g.getProgress();
								data[3] = sb_b.getProgress();

								String width = et_x.getText().toString();
								if (width != null && !width.equals("")) {
									width = width.replaceAll(" ", "");//去除空格
									width = width.replaceAll(" ", "");
									if (width.equals("")) {
										Toast.makeText(getActivity(), getResources().getString(R.string.checkwedth), Toast.LENGTH_SHORT).show();
										isFinish = false;
										return;
									}
									data[4] = Integer.parseInt(width);
									String height = et_y.getText().toString();
//								来为空的地方做处理
									if (height != null && !height.equals("")) {
										height = height.replaceAll(" ", "");//去除空格
										height = height.replaceAll(" ", "");
										if (height.equals("")) {
											Toast.makeText(getActivity(), getResources().getString(R.string.checkheight), Toast.LENGTH_SHORT).show();
											isFinish = false;
											return;
										}
										data[5] = Integer.parseInt(height);
										if (data[4] <= 1024 && data[5] <= 768) {//给动态设置屏幕属性
											Log.d("FragmentScreenOp", "screenBrightnessAsyncTask.execute :" + isFinish);
											num=2;
											screenBrightnessAsyncTask = new ScreenBrightnessAsyncTask();
											screenBrightnessAsyncTask.execute(data);
										} else {
											isFinish = false;
//									长宽不正确的提示Toast
											Toast.makeText(getActivity(), getResources().getString(R.string.checksetlenght), Toast.LENGTH_SHORT).show();
										}
									} else {
										isFinish = false;
									}
								} else {
									isFinish = false;
								}
							}
						}

					});
					//复位
					bt_fuwei.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sb_brightness.setProgress(130);
							sb_r.setProgress(255);
							sb_g.setProgress(255);
							sb_b.setProgress(255);
							et_x.setText("0");
							et_y.setText("52");
							sb_brightness.setBackgroundColor(Color.rgb(255, 255, 255));
						}
					});
					//取消
					bt_no.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog_brightNess.dismiss();
						}
					});
					dialogOp.setView(viewOp);
					dialog_brightNess = dialogOp.create();
					dialog_brightNess.show();
				}
			});
			builderOp.setView(viewOp);
			builderOp.setCancelable(false);

			builderOp.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
					boolean flag = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截返回键
						conInfo.get(position).setCheck(false);
						recycleViewImageAdapter.notifyDataSetChanged();
						mAdapter.notifyDataSetChanged();
						dialog.dismiss();
						flag = true;
					}
					return flag;
				}
			});
			dialog = builderOp.create();
			dialog.show();
			recycleViewImageAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetChanged();
			toggleSelection(position);
		}
	}

	private void onItemLongClikMethod() {
	}

	/**
	 * Short tap on the horizontal list: it flips the check flag, redraws both lists and always
	 * opens the content screen for that IP. The grid, by contrast, only toggles in multi-select.
	 */
	@Override//短按
	public void onItemClick(RecyclerView parent, View clickedView, int position) {
		if (actionMode != null) {
			toggleSelection(position);

		}
		ConnectionInfo cif = conInfo.get(position);
		if (conInfo.get(position).isCheck() == true) {
			Logger.d("FragmentScreenOp", "返回为true");
			conInfo.get(position).setCheck(false);
		} else {
			Logger.d("FragmentScreenOp", "返回为false");
			conInfo.get(position).setCheck(true);
		}
		recycleViewImageAdapter.notifyDataSetChanged();
		mAdapter.notifyDataSetChanged();

		Intent it = new Intent(getActivity(),ShowScreenContentActivity.class) ;
		it.putExtra("IP",conInfo.get(position).getIp());
		startActivity(it);
	}

	/**
	 * The settings item is consumed with no action; other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Inflates menu_am as the action mode's menu.
	 */
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.menu_am,menu);
		return true;
	}

	/**
	 * Stores the mode so that item taps toggle selection while it runs. Returns false because the
	 * menu is unchanged.
	 */
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		actionMode=mode;
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	/**
	 * Ending the mode clears every selection mark and forgets the mode.
	 */
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		recycleViewImageAdapter.clearSelections();
		actionMode=null;
	}

    /**
     * 扫描磁盘获取xml文件路径
     */
    private void getData() {
        // Scans the project folder and posts the XML paths as message 3, which builds the projects
        // on the main thread. An empty or null result posts nothing, and exceptions are only
        // logged.
        try {
            List<String> xmlPathlist = getXMLPath();
            Logger.d("FragmentScreenOp", "xmlPathlist.size()=" + xmlPathlist.size());
            if (xmlPathlist != null && xmlPathlist.size() > 0) {
                Logger.d("FragmentScreenOp", "handler.sendMessage");
                handler.obtainMessage(3, xmlPathlist).sendToTarget();
            }
        } catch (Exception e) {
            Logger.d("FragmentScreenOp", "handler.sendMessage   =" + e.toString());
        }
    }

    /**
     * 获取项目路径下面的所有.xml的路径
     *
     * @return
     */
    private List<String> getXMLPath() {
        // Each subfolder of MyApplication.projectPath is one project. Empty subfolders are deleted
        // along the way; from the others, every file whose name ends in .xml is added once by full
        // path. Example: projectPath/abc holding abc1.xml and clip.mp4 adds
        // projectPath/abc/abc1.xml. The result is null when the folder is missing, is not a folder
        // or is empty, and otherwise a list that may still be empty.
        Logger.d("FragmentScreenOp", "进入getXMLPath()");
        pathList = null;
        try {
            File path = new File(MyApplication.projectPath);
            if (path.exists()) {
                if (path.isDirectory()) {
                    if (path.listFiles().length != 0) {
                        pathList = new ArrayList<String>();
                        File[] fileArr = path.listFiles();
                        for (int i = 0; i < fileArr.length; i++) {
                            // 项目以文件夹形式保存

                            if (fileArr[i].isDirectory()) {

                                String dictory = fileArr[i].getAbsolutePath();
                                File folder = new File(dictory);
                                // 获取项目列表
                                File[] projects = folder.listFiles();
                                if (projects.length == 0) {
                                    fileArr[i].delete();
                                    continue;
                                }
                                for (int j = 0; j < projects.length; j++) {
                                    if (projects[j].isFile()) {
                                        String fileName = projects[j]
                                                .getName();
                                        if (!fileName.endsWith(".xml")) {
                                            continue;
                                        }
                                        fileName = dictory + File.separator
                                                + fileName;
                                        if (!pathList.contains(fileName)) {
                                            pathList.add(fileName);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d("FragmentScreenOp", e.toString());
            e.printStackTrace();
        }
        Logger.d("FragmentScreenOp", "return pathList");
        return pathList;
    }

    /**
     * description: 从本地获取保存在sharedPreferences中的项目组名称&项目名称&项目路径
     */
    private void getFromLocal() {

        // Rebuilds groupsList and projectList from the preferences opened through context. The
        // groups value holds group names joined by @, and each name's own key holds child entries
        // joined by #, each entry written as name@path. Example: groups Lobby@Ads, with Lobby set
        // to Intro@/sd/a.xml, gives two groups, Lobby with one child. Either stored label of the
        // ungrouped group gets the localized label and becomes project_first.
        groupsList.clear();
        projectList.clear();
        SharedPreferences sp = context.getSharedPreferences("ledmidea",
                Context.MODE_PRIVATE);
        String srcCombines = sp.getString("groups", null);

        String[] groups = srcCombines.split("@");
        for (int i = 0; i < groups.length; i++) {
            Project group = new Project();
            group.setGroup(true);
            group.setOpen(0);
            Logger.d("FragmentScreenOp", "groups[i]=" + groups[i]);
            if (groups[i].equals("未分组") || groups[i].equals("Unknow Group")) {
                group.setProname(getResources().getString(R.string.unknow_group));
                project_first=group;
            } else {
                group.setProname(groups[i]);
            }
            // 读取每个组名对应的子项目
            String strChild = sp.getString(groups[i], null);
            List<Project> childList = new ArrayList<Project>();
            if (null != strChild) {
                String[] childs = strChild.split("#");
                for (int j = 0; j < childs.length; j++) {
                    String[] strs = childs[j].split("@");
                    Project pro = new Project();
                    pro.setProname(strs[0]);

                    pro.setProsrc(strs[1]);
                    childList.add(pro);
                }
            }
            group.setDatas(childList);
            groupsList.add(group);
            projectList.add(group);
        }
    }

    /**
     * 项目组发布
     */
    private void publishGroup() {
        // Publishes the playlist to the static ip, which message 25's upload loop sets. It uploads
        // playlist.xml to manager_xmls with the static client, then sends the group publish-over
        // order with byte 4. It posts 12 on success, 11 on refusal, and 13 when no connected
        // socket exists or an exception hits while the client is connected.
        Logger.d("FragmentScreenOp", "分组项目发布线程running");
        try {
            ftpClient = new FTPClient();
            ftpClient.connect(ip);
            Logger.d("FragmentScreenOp", "connect ");
            ftpClient.login("ftpuser", "ftpuser");
            String ftpRootPath = File.separator + "manager_xmls";
            ftpClient.changeDirectory(ftpRootPath);
            String path = MyApplication.GROUP_PATH + "playlist.xml";
            Logger.d("FragmentScreenOp", "path = " + path);
            File file = new File(path);
            if (null != file && file.exists() && file.isFile()) {
                ftpClient.upload(file);
            }
            sendResult = true;
            if (sendResult) {
                Socket socket = PlaySocketService.getSocketMap().get(ip);
                if (null != socket && socket.isConnected()) {
                    byte order = 0x04;
                    boolean result = PlayOptionsService.getGroupPublishOver(PlaySocketService.getIOThread(socket),
                            order);
                    if (!result) {
                        socket.close();
                        sendResult = false;
                        if (ftpClient.isConnected()){
                           ftpClient.disconnect(true); 
                        }                        
                        handler.obtainMessage(11).sendToTarget();
                        Logger.d("FragmentScreenOp", "群组播放完成命令发送失败");
                    } else {
                        Logger.d("FragmentScreenOp", "群组播放完成命令发送成功");
                        handler.obtainMessage(12).sendToTarget();
                    }
                } else {
                    sendResult = false;
                    if (ftpClient.isConnected()){
                        ftpClient.disconnect(true);   
                    }                    
                    Logger.d("FragmentScreenOp", "sokect is closed");
                    handler.obtainMessage(13).sendToTarget();
                }
            } else {
                Logger.d("FragmentScreenOp", "发送群组文件,sendResult : " + sendResult);
                if (ftpClient.isConnected()){
                    ftpClient.disconnect(true);    
                }                
                handler.obtainMessage(13).sendToTarget();
            }
        } catch (Exception e) {
            sendResult = false;
            if (ftpClient!=null&&ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect(true);
                    handler.obtainMessage(13).sendToTarget();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            Logger.d("FragmentScreenOp", "publishGroup exception 2222: " + e.toString());
        }
    }

    /**
     * 动态修改ListView的高度，使其完全显示所有子项
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Sets a list view's height to hold all its rows: the sum of each row's measured height
        // plus one divider between each pair. Example: three rows of 60 px with 2 px dividers give
        // 180 + 4 = 184. measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural
        // height. Without an adapter, the height is left unchanged.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            if (null != listItem) {
                listItem.measure(0, 0);
            }
            // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        // listView.getDividerHeight()获取子项间分隔符的高度
        // params.height设置ListView完全显示需要的高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        Logger.d("FragmentScreenOp", "params.height=" + params.height);
        // 设置ListView的布局参数；
        listView.setLayoutParams(params);
    }

    /**
     * Mirrors each slider's value into its label, matched by view id, so any slider with one of
     * these ids updates the fragment panel's labels.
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
            default:
                break;
        }
    }

    /**
     * At the start of a drag, saves the current label value into the matching last-value label.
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
            default:
                break;
        }
    }

    /**
     * Tints the brightness bar with the colour in the three labels; 255, 0, 0 gives red. Runs when
     * a drag ends on any of the four sliders.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int r = Integer.parseInt(tv_r.getText().toString());
        int g = Integer.parseInt(tv_g.getText().toString());
        int b = Integer.parseInt(tv_b.getText().toString());
        sb_brightness.setBackgroundColor(Color.rgb(r, g, b));
    }

    /**
     * A new list of the checked connections, in conInfo order. With nothing checked it is an empty
     * list, never null.
     */
    public List<ConnectionInfo> getCheckedIp() {
        List<ConnectionInfo> conList = new ArrayList<ConnectionInfo>();
        for (ConnectionInfo cif : conInfo) {
            if (cif.isCheck()) {
                conList.add(cif);
            }
        }
        return conList;
    }

    /**
     * Hides both panels inside fl_more so that the caller can show just one.
     */
    public void setLayoutGone() {
        ll_testrgb.setVisibility(View.GONE);
        ll_brightness.setVisibility(View.GONE);
    }

    /**
     * Posts message 0 once when any entry is not yet shown, then sleeps 50 ms. In the poll loop,
     * this holds passes to about twenty per second while the service runs.
     */
    private void refreshIpList() throws InterruptedException {

        if (conInfo.size() > 0) {
            for (int i = 0; i < conInfo.size(); i++) {
                if (!conInfo.get(i).isShow()) {
                    handler.obtainMessage(0).sendToTarget();
                    break;
                }
            }
        }
        Thread.sleep(50);
    }

    /**
     * Stops the receiver service, waits two seconds, starts it and waits two seconds more, so a
     * poll pass that takes this path lasts at least four seconds. Exceptions are ignored.
     */
    private void startMyService() {
        try {
            activity.stopService(multicastReceiverService);
            Thread.sleep(2000);
            activity.startService(multicastReceiverService);
            Thread.sleep(2000);
        } catch (Exception e) {
        }
    }

    /**
     * description: popuwindow处理事件:亮度,重启,关机
     */
    private void showPopupWindow() {

        // Bottom popup for multi-select, with brightness, reset and shutdown entries. Its
        // brightness entry accepts any number of checked screens: the read task uses the first one
        // and the send task uses every checked screen.
        View popw_view = LayoutInflater.from(getActivity()).inflate(
                R.layout.popw_screen_chose,
                null);
        LinearLayout lin_bringht = (LinearLayout) popw_view
                .findViewById(R.id.lin_bringht);
        LinearLayout lin_reset = (LinearLayout) popw_view
                .findViewById(R.id.lin_reset);
        LinearLayout lin_shutdown = (LinearLayout) popw_view
                .findViewById(R.id.lin_shutdown);
        lin_bringht.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("as", "wifi断开后重连conifo的大小" + conInfo.size());
                conCheckedList = getCheckedIp();
                if (conCheckedList.size() == 0) {
                    Toast.makeText(getActivity(), R.string.chosescreen,
                            Toast.LENGTH_SHORT).show();

                } else {
                    ansyType = "brightness";
                    num = 1;
                    brightness = new ScreenBrightnessAsyncTask();
                    brightness.execute(new int[][]{});

                    AlertDialog.Builder dialogOp = new AlertDialog.Builder(
                            getActivity());
                    View viewOp = LayoutInflater.from(getActivity()).inflate(
                            R.layout.set_brightness_dialog, null);
                    bt_yes = (Button) viewOp.findViewById(R.id.bt_yes);
                    bt_fuwei = (Button) viewOp.findViewById(R.id.bt_fuwei);
                    bt_no = (Button) viewOp.findViewById(R.id.bt_no);

                    sb_brightness = (SeekBar) viewOp
                            .findViewById(R.id.sb_brightness);

                    dialogOp.setPositiveButton(R.id.bt_no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }
                    );

                    bt_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Unlike the other confirm paths, this one does not strip spaces.
                            if (!isFinish) {
                                isFinish = true;
                                int data[] = new int[6];
                                data[0] = sb_brightness.getProgress();
                                data[1] = sb_r.getProgress();
                                data[2] = sb_g.getProgress();
                                data[3] = sb_b.getProgress();
                                String stringx = et_x.getText().toString();
                                String stringy = et_y.getText().toString();
                                // An empty field gets its toast, as in the more menu's panel.
                                if (stringx.equals("") || stringy.equals("")) {
                                    isFinish = false;
                                    Toast.makeText(getActivity(), getResources().getString(stringx.equals("") ? R.string.checkwedth : R.string.checkheight), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                data[4] = Integer.parseInt(stringx);
                                data[5] = Integer.parseInt(stringy);
                                if (data[4] <= 1024 && data[5] <= 768) {
                                    Log.d("FragmentScreenOp", "screenBrightnessAsyncTask.execute :" + isFinish);
                                    num = 2;
                                    screenBrightnessAsyncTask = new ScreenBrightnessAsyncTask();
                                    // Passing new int[][]{data} gives the same params[0] as
                                    // passing data directly.
                                    screenBrightnessAsyncTask.execute(new int[][]{data});
                                } else {
                                    isFinish = false;
                                    Toast.makeText(getActivity(), getResources().getString(R.string.checksetlenght), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });


                    bt_fuwei.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sb_brightness.setProgress(130);
                            sb_r.setProgress(255);
                            sb_g.setProgress(255);
                            sb_b.setProgress(255);
                            et_x.setText("0");
                            et_y.setText("52");
                            sb_brightness.setBackgroundColor(Color.rgb(255, 255, 255));
                        }
                    });
                    bt_no.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog_brightNess.dismiss();
                        }
                    });
                    dialogOp.setView(viewOp);
                    dialog_brightNess = dialogOp.create();
                    dialog_brightNess.show();
                }
            }

            // Field of this anonymous listener. It is assigned before the dialog shows, so bt_no
            // can reach it.
            private Dialog dialog_brightNess;


        });

        lin_reset.setOnClickListener(new View.OnClickListener() {

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());

            @Override
            public void onClick(View v) {
                if (conInfo.size() > 0) {
                    conCheckedList = getCheckedIp();
                    if (conCheckedList.size() > 0) {
                        builder.setMessage(getResources().getString(R.string.isreset));
                        builder.setPositiveButton(getResources().getString(R.string.no),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton(getResources().getString(R.string.yes),

                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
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
            }
        });
        lin_shutdown.setOnClickListener(new View.OnClickListener() {
            AlertDialog.Builder builderPoweroff = new AlertDialog.Builder(
                    getActivity());

            @Override
            public void onClick(View v) {
                conCheckedList = getCheckedIp();
                if (conCheckedList.size() > 0) {
                    builderPoweroff.setMessage(getResources().getString(R.string.isclose));
                    builderPoweroff.setTitle(getResources().getString(R.string.closetitle));
                    builderPoweroff.setNegativeButton(getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                    myAsyncTask = new MyAsyncTask();
                                    String str = "close";
                                    myAsyncTask.execute(str);

                                }
                            });
                    builderPoweroff.setPositiveButton(getResources().getString(R.string.no),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });

                    builderPoweroff.create().show();
                } else {
                    Toast.makeText(getActivity(), R.string.chosescreen,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Full width at the bottom of the screen; txt_chose dismisses it when multi-select ends.
        popw_move = new PopupWindow(popw_view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popw_move.setOutsideTouchable(true);
        popw_move.showAtLocation(popw_view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds sendData for the checked radio button. The three orders are six bytes long and differ
     * only in the second byte. An id that matches no button leaves sendData as it was.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        if (checkedId == rb_shu192_640.getId()) {
            sendData = new byte[6];
            sendData[0] = 0x7d;
            sendData[1] = (byte) 0xa7;
            sendData[2] = 0x00;
            sendData[3] = 0x06;
            sendData[4] = 0x00;
            sendData[5] = 0x50;
        } else if (checkedId == rb_shu160_640.getId()) {

            sendData = new byte[6];
            sendData[0] = 0x7d;
            sendData[1] = (byte) 0xa9;
            sendData[2] = 0x00;
            sendData[3] = 0x06;
            sendData[4] = 0x00;
            sendData[5] = 0x50;
        } else if (checkedId == rb_heng768_160.getId()) {
            sendData = new byte[6];
            sendData[0] = 0x7d;
            sendData[1] = (byte) 0xa8;
            sendData[2] = 0x00;
            sendData[3] = 0x06;
            sendData[4] = 0x00;
            sendData[5] = 0x50;
        }
    }

	/**
	 * 提交一个线程去删除该项目xml文件夹中的所有文件
	 */
	public static class DelectThread extends Thread {
		/**
		 * Deletes the folder that holds a project's XML file, then posts message 17 with the
		 * project. p is static, so every DelectThread reads the one value set by the latest
		 * constructor; a thread that runs after a newer one was made works on the newer project.
		 */
		static Project p;
		static DelectThread delectThread;

		public static DelectThread getInstance(Project project) {
			p = null;
			delectThread = new DelectThread(project);
			return delectThread;
		}

		private DelectThread(Project p) {
			this.p = p;
		}

		@Override
		public void run() {
			// The folder is the XML path up to and including the last separator:
			// /sdcard/proj/abc/abc1.xml gives /sdcard/proj/abc/.
			String xmlPath = p.getProsrc();

			Logger.d("FragmentScreenOp", "xmlPath=" + xmlPath);
			String xmlPathString = xmlPath.substring(0,
					xmlPath.lastIndexOf(File.separator) + 1);

			Logger.d("FragmentScreenOp", "xmlPathString=" + xmlPathString);
			FragmentScreenOp.del(xmlPathString);

			handler.obtainMessage(17, p).sendToTarget();
		}

	}

	/**
	 * 提交一个线程去删除FTP服务器上该项目对应的xml文件和媒体文件
	 */

	public static class DelectXcouldThread extends Thread {
		/**
		 * Deletes a project's files from the screen over FTP. It takes an XML file name and one
		 * other file name from the local project folder, removes the files with those names from
		 * TARGET_DIRECTORY on the static ip, and posts message 21. p is static, as in
		 * DelectThread.
		 */
		static Project p;
		static DelectXcouldThread delectXcouldThread;

		public static DelectXcouldThread getInstance(Project project) {
			p = null;
			delectXcouldThread = new DelectXcouldThread(project);
			return delectXcouldThread;
		}

		private DelectXcouldThread(Project p) {
			this.p = p;
		}

		@Override
		public void run() {
			try {
				String xmlName = null;
				String videoName = null;
				String xmlPath = p.getProsrc();
				Logger.d("devtag", "xmlPath=" + xmlPath);
				String xmlPathString = xmlPath.substring(0,
						xmlPath.lastIndexOf(File.separator) + 1);
				Logger.d("devtag", "xmlPathString=" + xmlPathString);
				File f = new File(xmlPathString);
				// With several non-XML files, only the last one listed is kept in videoName.
				if (f.exists() && f.isDirectory()) {
					if (f.listFiles().length == 0) {
						f.delete();
					} else {
						File[] delFile = f.listFiles();
						int j = f.listFiles().length;
						for (int i = 0; i < j; i++) {

							if (delFile[i].isFile()) {
								if (delFile[i].getName().endsWith(".xml")) {
									xmlName = delFile[i].getName();
								} else {
									videoName = delFile[i].getName();
								}
							}
						}
					}
				}

				ftpClient = new FTPClient();
				ftpClient.connect(ip, 21);
				ftpClient.login("ftpuser", "ftpuser");
				ftpClient.changeDirectory(TARGET_DIRECTORY);
				FTPFile ftpFiles[] = ftpClient.list();
				Logger.d("devtag", "ftpFiles=" + ftpFiles.length);
				// If the local folder is missing, both names stay null, equals(null) is false for
				// every file, and nothing is deleted.
				for (int i = 0; i < ftpFiles.length; i++) {
					if (ftpFiles[i].getName().equals(xmlName)
							|| ftpFiles[i].getName().equals(videoName)) {
						ftpClient.deleteFile(TARGET_DIRECTORY + File.separator
								+ ftpFiles[i].getName());
					}
				}
				if (ftpClient != null) {
					ftpClient.disconnect(true);
				}

				handler.obtainMessage(21, p).sendToTarget();
			} catch (Exception e) {
				Logger.d("FragmentScreenOp", e.toString());
			}
		}

	}

	/**
	 * 提交一个线程去删除分组项目中xml文件夹中的所有文件
	 */
	public static class DelectGroupProjectThread extends Thread {
		/**
		 * Deletes the local folder of every child of a group, then posts message 20 with the
		 * group. A child's folder is removed with all its contents, and a path that is a plain
		 * file is deleted as a file.
		 */
		static Project p;
		static DelectGroupProjectThread delectGroupProjectThread;
		List<Project> proList = new ArrayList<Project>();

		public static DelectGroupProjectThread getInstance(Project project) {
			p = null;
			delectGroupProjectThread = new DelectGroupProjectThread(project);
			return delectGroupProjectThread;

		}

		private DelectGroupProjectThread(Project p) {
			this.p = p;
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
							File[] delFile = f.listFiles();
							int j = f.listFiles().length;
							for (int k = 0; k < j; k++) {
								if (delFile[k].isDirectory()) {
									FragmentScreenOp.del(delFile[k]
											.getAbsolutePath());
								}
								delFile[k].delete();
							}
							f.delete();
						}

					} else if (f.exists() && f.isFile()) {
						f.delete();
					}

				}
				handler.obtainMessage(20, p).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Holds the image and the two text views of an exhibition item, found by id once per view.
	 */
	public static class DemoViewHolder extends RecyclerView.ViewHolder {

		public ImageView image;
		public TextView tv_screenname;
		public TextView text;

		public DemoViewHolder(View itemView) {
			super(itemView);
			text = (TextView) itemView.findViewById(R.id.textView_exhibition);
			image = (ImageView) itemView.findViewById(R.id.imageView_exhibition);
			tv_screenname = (TextView) itemView.findViewById(R.id.tv_screenname);
		}
	}

	/**
	 * Pull-to-refresh task. It waits one second off the main thread. Then, on the main thread, it
	 * sets the title from the count before clearing the list, empties the list, restarts polling
	 * and ends the refresh animation.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			String[] s = new String[0];
			return s;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// 这里重要的是调用这个方法去设置刷新已完成
			// 在这里，这个方法在刷新完成后更新gridview
			tv_title.setText(getActivity().getResources().getString(
					R.string.current_screen_number)
					+ conInfo.size());
			conInfo.clear();

			recycleViewImageAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetChanged();
			pollThread = new Thread(runnable);
			pollThread.start();
			mPullRefreshGridView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	/**
	 * Sends the order named in params[0], restart or close, to each screen in the static
	 * conCheckedList that has a connected socket. Any other name sends nothing, and an exception
	 * gives false.
	 */
	private class MyAsyncTask extends AsyncTask<String, Void, Boolean> {
		String methodName;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			try {
				methodName = params[0];

				// 结果只反映列表中最后一个屏幕的连接状态
				for (int i = 0; i < conCheckedList.size(); i++) {
					String ip = conCheckedList.get(i).getIp();

					Socket socket = PlaySocketService.getSocket(ip);
					if (socket != null && socket.isConnected()) {
						Logger.d("FragmentScreenOp",
								"socket != null && socket.isConnected()");
						PlayIOThread pt = PlaySocketService.getIOThread(socket);
						Logger.d("FragmentScreenOp", "playIOThread");
						if ("restart".equals(methodName)) {
							Logger.d("FragmentScreenOp", "restart");
							result = PlayOptionsService
									.getScreenPublishRestart(pt);
							Logger.d("FragmentScreenOp", "result=" + result);
						} else if ("close".equals(methodName)) {
							PlayOptionsService.getScreenPublishClose(pt);
						}
						result = true;
					} else {
						result = false;
					}
				}
				return result;

			} catch (Exception e) {
				Logger.d("FragmentScreenOp", e.toString());

				e.printStackTrace();
				return false;
			}
		}

	}

	/**
	 * 本地项目列表的点击监听，type 为 search 时打开搜索结果中的项目
	 */

	private class LocalProjectOnItemClickListener implements
			AdapterView.OnItemClickListener {
		/**
		 * Tap handler for the local project list, or for search results when type is search. A
		 * group row toggles open and inserts or removes its children right after it. A project row
		 * opens its media when the folder has any, and otherwise removes the project.
		 */
		String type;

		public LocalProjectOnItemClickListener(String type) {
			this.type = type;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Logger.d("FragmentScreenOp", "onItemClick");
			selectPosition = position;
			if (!type.equals("search")) {

				for (Project project : projectList) {
					project.setClick(false);
					project.setLongClick(false);
				}
				// position indexes projectList, so the list view must show projectList in order.
				Project proj = projectList.get(position);

				if (proj.isGroup()) {
					// Opening inserts the children at position + 1 and sets open to 1: [G1, G2],
					// with G1 holding a and b, becomes [G1, a, b, G2]. Closing removes every row
					// equal to a child. Either way, saveProjectList runs afterwards to bring the
					// group lists in line.
					if (proj.getOpen() == 0) {
						proj.setOpen(1);
						Logger.d("devtag", "proj.setOpen(1) proj="
								+ proj.getDatas().size());
						if (proj.getDatas() != null
								&& proj.getDatas().size() != 0) {
							projectList.addAll(position + 1, proj.getDatas());
						}

						localProjectListAdapter.notifyDataSetChanged();
						FragmentScreenOp.saveProjectList(projectList);

						return;
					} else {
						proj.setOpen(0);
						Logger.d("devtag", "proj.setOpen(0) proj="
								+ proj.getDatas().size());
						if (proj.getDatas() != null
								&& proj.getDatas().size() != 0) {
							projectList.removeAll(proj.getDatas());
						}

						localProjectListAdapter.notifyDataSetChanged();
						FragmentScreenOp.saveProjectList(projectList);

						return;
					}

				}

				proj.setClick(true);
				Logger.d("FragmentScreenOp", "proj.setClick(true)");
				// The project's folder: its XML path up to and including the last separator.
				File file = new File(proj.getProsrc().substring(
						0,
						proj.getProsrc()
								.lastIndexOf(File.separator, proj.getProsrc().length()) + 1));
				Logger.d("FragmentScreenOp", "file");
				if (file.exists() && file.isDirectory()) {
					Logger.d("FragmentScreenOp", "file.exists() && file.isDirectory()");
					File[] fileList = file.listFiles();
					if (fileList != null) {
						Logger.d("FragmentScreenOp", "fileList != null");
						if (fileList.length > 0) {
							Logger.d("FragmentScreenOp", "fileList.length > 0");
							for (int i = 0; i < fileList.length; i++) {
								if (fileList[i].isFile()) {
									String fileName = fileList[i].getName();
									// Extensions are matched as written, all lower case or all
									// upper case, so .Mp4 does not count.
									if (fileName.endsWith(".mp4")
											|| fileName.endsWith(".MP4")
											|| fileName.endsWith(".mov")
											|| fileName.endsWith(".MOV")
											|| fileName.endsWith(".png")
											|| fileName.endsWith(".PNG")
											|| fileName.endsWith(".jpg")
											|| fileName.endsWith(".JPG")) {
										Intent intent = new Intent(
												getActivity(),
												ProjectMediaActivity.class);
										intent.putExtra("xmlpath",
												proj.getProsrc());
										getActivity().startActivity(intent);
										return;
									}
								}
							}
						}
						// 文件夹中没有媒体文件，删除该项目
						Logger.d("FragmentScreenOp", "删除该项目");
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.isNotHere),
								Toast.LENGTH_SHORT).show();
						// The folder exists but holds no media: a toast, then the folder is
						// deleted on a thread of its own. projectList is not changed here.
						DelectThread delectTh = new DelectThread(proj);
						delectTh.start();
					}

					return;
				} else {
					// The folder is missing: the project is removed from each group's children,
					// along with any top-level row that has the same XML path. The list is then
					// redrawn and folded again.
					Toast.makeText(getActivity(),
							getResources().getString(R.string.isNotHere),
							Toast.LENGTH_SHORT).show();
					Project project3 = null;
					List<Project> listp = new ArrayList<Project>();
					for (Project project : projectList) {
						if (project.isGroup()) {
							for (Project p : project.getDatas()) {
								if (p.getProsrc().equals(proj.getProsrc())) {
									// project3 stays set after the first match, so every later
									// group also drops that project if it holds it.
									project3 = proj;
								}
							}
							project.getDatas().remove(project3);
						} else {
							if (proj.getProsrc().equals(project.getProsrc())) {
								listp.add(project);

							}
						}
					}
					projectList.removeAll(listp);

					localProjectListAdapter.notifyDataSetChanged();
					FragmentScreenOp.saveProjectList(projectList);
				}

			} else {
				// Search results open at once, without checking the folder.
				final Project proj = searchProjectList.get(position);

				Intent intent = new Intent(getActivity(),
						ProjectMediaActivity.class);
				intent.putExtra("xmlpath", proj.getProsrc());
				getActivity().startActivity(intent);
			}

		}

	}

	/**
	 * Runs on the main thread and turns worker messages into UI changes. The case is chosen by
	 * msg.what, and several cases read msg.obj or msg.arg1.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			// Redraw request from refreshIpList. It marks every entry shown and, when there are
			// any, updates the count title and both adapters. An exception ends the case without
			// notice.
			case 0:
				for (int i = 0; i < conInfo.size(); i++) {
					conInfo.get(i).setShow(true);
				}
				try {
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

			// Playlist saved: a toast, then SendPlayListThread publishes it on the pool.
			case 8:// 保存播放项目列表成功
				Toast.makeText(MyApplication.getContext(), getResources().getString(R.string.save_success),
						Toast.LENGTH_SHORT).show();
				SendPlayListThread sendPlayListThread = new SendPlayListThread();
				threadPool.execute(sendPlayListThread);
				break;

			// When the counts meet, the dialog closes and is zeroed for the next upload.
			case 1:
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
				switch (arg1) {
				case 2:
					MyApplication.getInstence().showText(R.string.failure);
					break;
				case 6:
					sendResult = false;
					break;
				}
				
				break;
			// Upload finished: the progress dialog is closed and zeroed if it is showing.
			case 33:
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
			// Rename uploaded. A new thread sends the start order with byte 25 over the IP's
			// socket and closes the socket if the order is refused. The toast shows at once,
			// before that order is sent.
			case 24:
				final String ip2=(String) msg.obj;
				Logger.d(TAG, "ip2="+ip2)	;
				try {
					new Thread() {
						public void run() {
							try {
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
			// Image copied. The dialog previews it from the background folder and, on confirm,
			// uploads it to each checked screen in turn over one static client, logging in to each
			// IP.
			case 25:
				AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
				View view=LayoutInflater.from(getActivity()).inflate(R.layout.dialog_screenbackground,null);
				ImageView iv_background=(ImageView) view.findViewById(R.id.iv_screen_background);
				iv_background.setImageURI(Uri.parse(imagePath+"warty-final-ubuntu.png"));
				builder.setTitle(R.string.tip);
				builder.setView(view);
				builder.setMessage(R.string.chose_image);
				builder.setNegativeButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								// RESULT_UNCHANGED_SHOWN is 0, so this toggle passes no show flags
								// and HIDE_NOT_ALWAYS as the hide flag.
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
										InputMethodManager.HIDE_NOT_ALWAYS);
								dialog.dismiss();
								new Thread() {
									public void run() {
										try {
											
											ftpClient=new FTPClient();
											for (ConnectionInfo connectionInfo : conCheckedList) {
												// Sets the static ip to each connection in turn. The
												// completed callback reads it to find the socket for
												// the start order with byte 23.
												ip=connectionInfo.getIp();
												ftpClient.connect(ip);
												ftpClient.login("ftpuser", "ftpuser");//登录ftp
												File upFile=new File(imagePath+"warty-final-ubuntu.png");
																	
													// Without the image file, nothing is uploaded to
													// that IP.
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
																	// The client is disconnected after each upload, so
																	// the next pass connects it again for the next IP.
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
			// Test order result for one screen: the controller name, the order label chosen by
			// OrderType, and success or failure.
			case 26:
				ConnectionInfo connection = (ConnectionInfo) msg.obj;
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
			// Download finished: projectList is folded into its groups and saved through
			// fragmentMasterMg.
			case 28:
				Logger.d(TAG, "下载完成收到消息");
				saveProjectList(projectList);
				fragmentMasterMg.saveToLoacl();
				break;
			// Removes from uploadList every row equal to one of the group's children.
			case 29:// 从待上传list中移除项目的子项目
				Project project2 = (Project) msg.obj;
				uploadList.removeAll(project2.getDatas());

				break;
			// Adds the group's children whose names are not yet in uploadList. Children are
			// compared with uploadList only, not with each other. Example: uploadList [A] with
			// children A and B adds only B.
			case 30:// 将下载的项目添加到待上传的list集合中
				Project project3 = (Project) msg.obj;
				List<Project> listp = new ArrayList<Project>();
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
			// Removes the first row equal to the project.
			case 31:// 从uploadList中删除指定项目
				Project project4 = (Project) msg.obj;
				uploadList.remove(project4);
				break;
			// Adds the project unless a row with the same name already exists.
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
			// Scan result. Each XML path is parsed on this thread, and a project is made from the
			// first entry's name and music and added to groupProjectList. That list is then given
			// to project_first, and the there and check marks of every projectList row are
			// cleared.
			case 3:// 获得默认播放项目集合
				Logger.d(TAG, "收到消息");
				List<String> xmlPathlist = (List<String>) msg.obj;
				List<ImageProject> imageProjectList;
				DomXML xml = new DomXML();
				for (int i = 0; i < xmlPathlist.size(); i++) {
					String xmlPath = xmlPathlist.get(i);
					imageProjectList = xml.parserXmlForPjc(xmlPath);
					Project project = new Project();
					String name = imageProjectList.get(0).getProjectName();
					project.setProname(name);
					project.setProsrc(xmlPath);
					if (imageProjectList.get(0).getMusicName() != null) {
						project.setMusicName(imageProjectList.get(0)
								.getMusicName());
					}
					groupProjectList.add(project);
				}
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
	 * Lets the pool run the no-argument publishGroup for the static ip.
	 */
	private class SendPlayListThread implements Runnable {

		@Override
		public void run() {
			publishGroup();
		}

	}

	/**异步获取或设置屏幕亮度*/
		public class ScreenBrightnessAsyncTask  extends AsyncTask<int[], Void, int[]> {
			
			/**
			 * Copied from num when the task is constructed, so later changes to num do not affect
			 * a task already made.
			 */
			private final int mode = num;

			@Override
			protected int[] doInBackground(int[]... params) {
				int[] returnResult = null;
				// The branch is chosen by mode, the value num held when this task was created, not by
				// params: 1 reads from the first checked connection only, 2 writes to every checked
				// connection.
				switch (mode) {
				case 1:
					try {
						// Reads from the first checked screen only, and only while isflag is
						// false.
						if(conCheckedList.size() >0){
							Socket socket = PlaySocketService.getSocket(conCheckedList.get(0).getIp());
							if(socket !=null&&socket.isConnected()){
								if (!isflag) {
									PlayIOThread ioThread = PlaySocketService.getIOThread(socket);
									Logger.d("FragmentScreenOp",ioThread+"hello");
									returnResult =  PlayOptionsService.getScreenBrightness(ioThread);
									// count limits the wait to 4000 passes of 10 ms, about 40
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
					// Takes the checked list again at run time, so checking or unchecking a screen
					// after the tap changes which screens receive the values.
					conCheckedList = getCheckedIp();
					// returnResult[0] reports the last screen only: 1 when its order succeeded, 2
					// when it was refused or the screen was unreachable. With no checked screens
					// it stays 0, which onPostExecute shows as a failure.
					returnResult = new int[1];
					try {
						int[] data = params[0];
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
					// A read result holds brightness, red, green, blue, width and height at
					// indexes 0 to 5, and the views are filled in that order.
					if (mode==1) {
						tv_brightness.setText(result[0]+"");
						sb_brightness.setProgress(result[0]);
						sb_brightness.setBackgroundColor(Color.rgb(result[1], result[2], result[3]));
						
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
				// isflag is cleared even when nothing came back, so the next read is not blocked.
				// Only the send task clears isFinish, so a read cannot unblock a pending send.
				isflag = false;
				if (mode == 2) {
					isFinish = false;
				}
			}
			
		}

		/**发送指令线程*/
		private class SendOrderThread extends Thread{

			 /**
			  * Sends these bytes as a test order to each checked screen. It posts 26 with the
			  * connection on success and 27 on failure or a missing socket; an exception skips
			  * that screen's message. This field hides the fragment's sendData, so the
			  * constructor's argument is what gets sent.
			  */
			 byte[] sendData;
			
			public SendOrderThread(byte[] sendData) {
				super();
				this.sendData = sendData;
			}

			@Override
			public void run() {
				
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

	/**发送编辑文件的线程*/
	private class UploadThread extends Thread implements FTPDataTransferListener{
		/**
		 * Uploads every file in each project's folder to TARGET_DIRECTORY on one screen, one file
		 * at a time: run starts the first, and each completed call starts the next. After the last
		 * file it sends the finish order through sendFinished and posts message 33.
		 */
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
				// Only plain files directly inside each project folder are gathered; subfolders
				// are skipped.
				files = new ArrayList<>();
				for (Project pro : projeList) {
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
				// With no files, get(0) throws, the catch prints it, and nothing is sent.
				ftpClient.upload(files.get(i), this);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
		@Override
		public void aborted() {
			// An aborted or failed transfer sets totalSize to zero and closes this thread's
			// client.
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
				// i counts finished files; the next upload starts from inside this callback.
				i ++;
				if (i < files.size()) {
					ftpClient.upload(files.get(i), this);
				}else {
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
			// When isRun is false, after the dialog's cancel button, the client disconnects.
			// Otherwise the chunk is added to currentSize and message 1 updates the dialog.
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
