package com.dalvofen.controller.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalvofen.controller.DalvofenMainActivity;
import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.ADScreenOptionsGridViewAdapter;
import com.dalvofen.controller.adapter.ChoseGroupAdapter;
import com.dalvofen.controller.adapter.ChoseProjectAdapter;
import com.dalvofen.controller.adapter.ExhibitionRecyclerViewImageAdapter;
import com.dalvofen.controller.adapter.LocalProjectListAdapter;
import com.dalvofen.controller.adapter.ScreenopGridAdapte;
import com.dalvofen.controller.adapter.SearchListAdapter;
import com.dalvofen.controller.adapter.UploadProjectAdapter;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.bean.GroupList;
import com.dalvofen.controller.bean.Project;
import com.dalvofen.controller.bean.WifiInfo;
import com.dalvofen.controller.recyclerview.DragDropTouchListener;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.weight.DragListView;
import com.dalvofen.controller.weight.PullToRefreshGridView;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.ExecutorService;

/**
 * The non-default constructors are why this lint check is suppressed. When the system recreates
 * the fragment it uses the no-argument constructor, so context and activity are null after
 * recreation.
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
	private static String ip;
	private static String imagePath;
	public static Project project_first;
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
	public static LocalProjectListAdapter localProjectListAdapter;
	private EditText editText_project_name;
	public static ScrollView scrollView;
	private List<String> nameList;
	private List<Project> classicProjectList;
	private List<String> pathList;
	private List<String> itemList;
	private EditText et_rename;
	private RadioButton rb_shu160_640;
	private RadioButton rb_shu192_640;
	private GroupList groupList;
	private Gson gson;
	/**
	 * This key is looked up in the preferences file named by DATABASE_NAME. A missing value is
	 * treated as a first launch.
	 */
	private final String GROUP_KEY = "groups";
	private ImageView img_leftMenu;
	public static FTPClient ftpClient;
	private WifiInfo wifiInfo;
	private FragmentMasterMg fragmentMasterMg;
	private ChoseGroupAdapter choseGroupAdapter;
	private int isopen = 0;
	private int whichArrayShow = 0;
	private ExecutorService threadPool;
	private DalvofenMainActivity activity;
	private int selectPosition = 0;
	private int textColor = Color.BLACK;
	private ItemTouchListenerAdapter itemTouchListenerAdapter;
	private DragDropTouchListener dragDropTouchListener;
	private List<Project> uploadList;
	private List<Project> searchProjectList;
	private SearchListAdapter searchListAdapter;
	private UploadProjectAdapter uploadProjectAdapter;
	/**
	 * -1 means no list is chosen, because it matches neither PROJECT_LIST nor SEARCH_PROJECT_LIST.
	 */
	private int chosen_list = -1;
	public final int PROJECT_LIST = 1;
	public final int SEARCH_PROJECT_LIST = 2;
	public static ListView listView_search_project;
	private ExhibitionRecyclerViewImageAdapter recycleViewImageAdapter;
	private String strlanguage;
	private Context context;
	private List<String> containlist;
	private ProgressDialog uploadProgressDialg;
	private PopupWindow popw_move;
	private GridView mGridView;
	private List<Project> groupProjectList;
	private List<Project> groupsList;
	private PullToRefreshGridView mPullRefreshGridView;
	private ScreenopGridAdapte mAdapter;
	private ChoseProjectAdapter choseProjectAdapter;
	private int chosic_mode = 0;
	public final int SEARCH_IP_MODE = 1;
	public final int UOLOAD_MODE = 2;
	/**
	 * The values 1 and 2 are reused by several constant groups, so a value only has meaning next
	 * to the field it is compared with.
	 */
	public final int PROCESSING = 1;
	public final int RESULT = 2;
	public final int SUCCESS = 1;
	public final int FALIURE = 2;
	public final int REFRESH_LIST = 3;
	public final int WIFI_STATE = 5;
	public final int UPLOAD_TIMEOUT = 6;
	public final int SAVEPLAYLIST = 8;
	public final int SAVEPLAYLIST_FINISHED_ORDER_FAIL = 11;
	public final int SAVEPLAYLIST_FINISHED_ORDER_SUCCESS = 12;
	public final int SAVEPLAYLIST_SCREEN_ERROR = 13;
	private GridView gv_menu;
	private Button bt_fuwei;
	private Button bt_fanhui;
	private String ansyType;
	private ADScreenOptionsGridViewAdapter adsCreenOptionsGridViewAdapter;
	private List<Integer> strList;
	private EditText et_x;
	private EditText et_y;
	private RadioGroup rg_check;
	private RadioButton rb_heng768_160;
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
	private String OrderType = null;
	public final static int UPLOAD = 4;
	public static final int CONTINEPLAY = 7;
	public static final int SAVE_LOCAL_PROJECTS = 28;
	/**
	 * Recreated in every onActivityCreated, so messages posted to an earlier handler do not reach
	 * this one.
	 */
	public static MyHandler handler;
	private ActionMode actionMode;
	private LinearLayout ll_brightness;
	public static final int GROUP_CHECKED = 30;
	public static final int GROUP_CANCLE_CHECKED = 29;
	public static final int CANCLE_CHECKED = 31;
	public static final int CHECKED = 32;
	public static final int DELETE_SUCCESS = 17;
	public static final int DELETE_XCOULD_SUCCESS = 21;
	public static final int FINISH = 33;
	public static final int REFRESH_ADD = 34;
	public static final int REFRESH_DELETE = 35;
	public static final int COPY_IMAGE_FINISH = 25;
	public static final int SEND_RESET_ORDER_FAIL = 15;
	public static final int SEND_RESET_ORDER_START = 20;
	public static final int SEND_RESET_ORDER_SUCCESS = 16;
	private boolean isRun = true;
	public static final int CHOSEPROJECT = 23;
	private boolean sendResult = false;
    private MyAsyncTask myAsyncTask;
    private Intent multicastReceiverService;
    private int totalSize = 0;
	private int currentSize = 0; 
    private int whichMenu = 0;
    private Button bt_canclecon;
    private Button bt_yescon;
    private EditText et_addgroup;
    public static final int DOWNLOAD_FINISH = 22;
    private int num = 0;
	public static final int RENAME_SEND_FINISH = 24;
	private int[] returnResult;
	private byte[] sendData;
	private SendOrderThread sendOrderThread;
	public static final int SENDORDER_SUCCESS = 26;
	public static final int SENDORDER_FAILURE = 27;
	private boolean fragmentfinish = false;
	public static  final int CONTINEPLAY_CANCLE = 14;
	private boolean isMoreCheck = false;
	private ScreenBrightnessAsyncTask screenBrightnessAsyncTask;
	private ScreenBrightnessAsyncTask brightness;
	private boolean isFinish = false;
	private TextView tv_r;
	private TextView tv_g;
	private TextView tv_b;
	private SeekBar sb_brightness;
	private TextView tv_brightness;
	private TextView last_tv_brightness;
	private ImageView bt_screenoption;
	private TextView last_tv_r;
	private TextView last_tv_g;
	private TextView last_tv_b;
	private SeekBar sb_r;
	private SeekBar sb_g;
	private SeekBar sb_b;
	private Vector<ConnectionInfo> conInfo;
	private LinearLayout ll_testrgb;
	/**
	 * Name of the SharedPreferences file, opened in MODE_PRIVATE in onActivityCreated.
	 */
	private final static String DATABASE_NAME = "ledmidea";
	private InitListThread initListThread;
	private String thread_type;

	public static final String PASSWORD = "ftpuser";
	public static final String USERNAME = "ftpuser";
	
	public FragmentScreenOp(Context context) {
		this.context = context;
	}

	public FragmentScreenOp(DalvofenMainActivity dalvofenMainActivity) {
		this.activity = dalvofenMainActivity;
	}

	public FragmentScreenOp() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_screen_op, container, false);
		Logger.d(TAG, "onCreateView");
		initVeiw(view);
		// If refreshIpList is interrupted, the exception is only printed, and the inflated view is
		// still returned.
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
		// True from onCreate until onStop or onDestroyView, so it marks whether this fragment is
		// still live.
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
	 * Submitted to an executor as a plain Runnable. super.run() does nothing here, since no target
	 * Runnable was given to this Thread.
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
		wifiInfo = new WifiInfo();
		fragmentMasterMg = new FragmentMasterMg();
		handler = new MyHandler();
		strlanguage = Locale.getDefault().getLanguage();

        SharedPreferences prefs = this.getActivity().getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
        String GroupsJson = prefs.getString(GROUP_KEY, null);

		// First launch: one default group is built. It is the first entry of both projectList and
		// groupsList, and groupProjectList is attached as its data, so later additions to
		// groupProjectList show up in that group. The stored data is then loaded off the UI
		// thread.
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
			// Groups already saved: every list starts empty, and project_first gets no name and no
			// group flag here.
			Logger.d(TAG, "groups != null");
			groupProjectList = new ArrayList<Project>();
			classicProjectList = new ArrayList<Project>();
			groupsList = new ArrayList<Project>();
			projectList = new ArrayList<Project>();
			project_first = new Project();
		}

		super.onActivityCreated(savedInstanceState);
		// This view belongs to the activity's layout, not the fragment's, so it can only be looked
		// up once the activity exists.
		img_leftMenu = (ImageView) getActivity().findViewById(R.id.img_leftMenu);
		String wifiname = getConnectWifiSsid();
    	
		// "".equals(null) is false, so the null check after it still runs without throwing. An
		// empty or null SSID shows the offline icon. An SSID containing "Cloud_Sign_" shows the
		// controller-card-only icon, and any other SSID shows the router icon.
		if (("".equals(wifiname)||wifiname == null)) {
        	img_leftMenu.setImageResource(R.drawable.outline);
        }else if(wifiname.contains("Cloud_Sign_")){
        	/*如果只连接了无线控制卡，需要显示的图标*/
        	img_leftMenu.setImageResource(R.drawable.onlyscreen);
        }else{
        	/*如果只连接了wifi路由器需要显示图标*/
        	img_leftMenu.setImageResource(R.drawable.rounter);
        }
		img_leftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DalvofenMainActivity.drawerLayout.openDrawer(Gravity.LEFT);
			}
		});
	}

    public static List<ConnectionInfo> conCheckedList;

	public static boolean isflag = false;

	/**
	 * With the Android separator this is "/rec_bmp", a path piece meant to be appended to a base
	 * directory.
	 */
	public static final String TARGET_DIRECTORY  = File.separator + "rec_bmp";
	private LinearLayout ll_projectrefresh;
	private Runnable runnable;

    Dialog dialog;

	Dialog dialog_tiaoShi;

}
