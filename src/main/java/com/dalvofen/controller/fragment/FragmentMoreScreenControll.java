/*
 * Lets the user pick a saved screen plan, shows that plan's devices in a horizontal list, sends a
 * test command to a device when it is tapped, and saves the reordered device list back into the
 * plan file. Plan files are listed and parsed on short-lived worker threads. Those threads hand
 * their results to the static handler, so the plan and device lists shared with the two adapters
 * change only on the main thread. The default plan is read from SharedPreferences in onCreateView
 * before initView runs, because initView loads that plan's devices when one is set. Confirm writes
 * the current default back to preferences and to its XML file.
 */
package com.dalvofen.controller.fragment;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.ExhibitionRecyclerViewImageAdapter;
import com.dalvofen.controller.adapter.ScreenControllAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.PlanBean;
import com.dalvofen.controller.bean.WifiInfo;
import com.dalvofen.controller.recyclerview.DragDropTouchListener;
import com.dalvofen.controller.recyclerview.ItemTouchListenerAdapter;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.thread.PlayIOThread;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.xml.BuildeXml;
import com.dalvofen.controller.xml.DomXML;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class FragmentMoreScreenControll extends Fragment implements
		View.OnClickListener, ItemTouchListenerAdapter.RecyclerViewOnItemClickListener,
		ActionMode.Callback,AdapterView.OnItemClickListener {
	private Button bt_more_upload;
	private Button bt_back;
	private Button bt_confirm;
	private TextView tv_title;
	private RecyclerView recyclerView;
	private ListView lv_plan;

	private ScreenControllAdapter screenControllAdapter;
	private ExhibitionRecyclerViewImageAdapter recycleViewImageAdapter;
	/**
	 * Replaced on every device tap; each tap starts its own thread and earlier threads run on
	 * independently.
	 */
	private SendOrderThread sendOrderThread;
	/**
	 * Set only between onPrepareActionMode and onDestroyActionMode; while it is null, taps send
	 * commands without toggling selection.
	 */
	private ActionMode actionMode;
	private DragDropTouchListener dragDropTouchListener;
	/**
	 * The plan chosen in the list or restored from preferences; confirm does nothing while it is
	 * null.
	 */
	private PlanBean pb_default;
	/**
	 * Backs screenControllAdapter directly, so it is changed in place and never reassigned after
	 * initView.
	 */
	private List<PlanBean> planList;
	/**
	 * Backs recycleViewImageAdapter; ITEM_CHOSE refills it in place so the adapter keeps seeing
	 * the same list.
	 */
	private List<WifiInfo> wifiList;
	/**
	 * Holds the last command built in onItemClick; it keeps its previous value when the tapped
	 * position is above 5.
	 */
	private byte[] sendData;

	private final String TAG="FragmentMoreScreenControll";
	private final int LIST_FINISH = 0;
	/**
	 * Public so that other code can post a plan for deletion; the handler deletes the file on a
	 * worker thread and then posts DELETE_SUCCESS.
	 */
	public static final int DELETE_PLAN = 1;
	private final int DELETE_SUCCESS = 2;
	private final int ITEM_CHOSE = 3;
	public static final String PLAN_NAME = "defaule_plan";
	/**
	 * Key under which the default plan is stored as three fields joined by "@": name, path, and
	 * the check flag written as "true" or "false".
	 */
	public static final String PLAN = "plan";

	/**
	 * Static and replaced in each onCreate, so worker threads post to the handler of the instance
	 * created last; it is built on the main thread, so handleMessage runs there.
	 */
	public static MyHandler mhandler;

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LIST_FINISH:
				// The worker thread reads the folder; the adapter's list changes only here.
				planList.addAll((List<PlanBean>) msg.obj);
				screenControllAdapter.notifyDataSetChanged();
				break;
			case ITEM_CHOSE:
				// A null list, which the parser may return, keeps the previous devices on screen,
				// but the adapter is still refreshed.
				if (msg.obj != null) {
					wifiList.clear();
					wifiList.addAll((List<WifiInfo>) msg.obj);
				}
				recycleViewImageAdapter.notifyDataSetChanged();
				break;
			case DELETE_SUCCESS:
				// LIST_FINISH appends, so the list is cleared first; otherwise every reload would
				// duplicate the plans that remain.
				planList.clear();
				getPlanList();
				break;
			case DELETE_PLAN:
				final PlanBean pb = (PlanBean) msg.obj;
				// File removal stays off the main thread; only regular files are deleted, and
				// DELETE_SUCCESS is posted even when nothing existed, so the list is always
				// reloaded.
				new Thread() {
					public void run() {
						File file = new File(pb.getPlanPath());
						if (file.exists() && file.isFile()) {
							file.delete();
						}
						mhandler.obtainMessage(DELETE_SUCCESS).sendToTarget();
					};
				}.start();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before any view exists so that the worker threads started from onCreateView
		// already have a target.
		mhandler = new MyHandler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_screen_controll, null);
		// 初始化数据
		SharedPreferences sp = getActivity().getSharedPreferences(PLAN_NAME,
				getActivity().MODE_PRIVATE);
		String planstr = sp.getString(PLAN, null);
		if (planstr != null) {
			// Example: "A.xml@/sd/plan/A.xml@true" splits into name "A.xml", path "/sd/plan/A.xml"
			// and a set check flag; any third field other than "true" leaves setCheck uncalled.
			String[] plan = planstr.split("@");
			PlanBean pb = new PlanBean();
			pb.setPlanName(plan[0]);
			pb.setPlanPath(plan[1]);
			if (plan[2].equals("true")) {
				pb.setCheck(true);
			}
			pb_default = pb;
		}
		// Must run after pb_default is restored, since initView starts loading that plan's
		// devices.
		initView(view);
		getPlanList();
		return view;
	}

	private void initView(View view) {
		bt_more_upload = (Button) view.findViewById(R.id.bt_more_upload);
		bt_more_upload.setOnClickListener(this);
		// Created before the adapter that is built on it further down.
		wifiList = new ArrayList<>();

		bt_confirm = (Button) view.findViewById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(this);
		bt_back = (Button) view.findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.title);
		// 更改标题名称
		String[] str = getResources().getStringArray(R.array.menu_right);
		tv_title.setText(str[0]);

		lv_plan = (ListView) view.findViewById(R.id.lv_plan);
		planList = new ArrayList<PlanBean>();
		screenControllAdapter = new ScreenControllAdapter(getActivity(), planList);
		lv_plan.setAdapter(screenControllAdapter);
		lv_plan.setOnItemClickListener(this);

		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_screen_plan);
		LinearLayoutManager imageListManager = new LinearLayoutManager(
				getActivity());

		imageListManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(imageListManager);
		recycleViewImageAdapter = new ExhibitionRecyclerViewImageAdapter(getActivity(),wifiList, 3);
		recyclerView.setAdapter(recycleViewImageAdapter);
		recyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(
				recyclerView, this));
		// When a drag moves an item from one slot to another, the adapter swaps the two, the old
		// slot loses its highlight, the new slot is redrawn, and any open action mode ends.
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
		if (pb_default != null) {
			// 初始化应该显示的需要显示的list数据
			final String path = pb_default.getPlanPath();
			// Parsing runs off the main thread; the result, possibly null, arrives as ITEM_CHOSE.
			new Thread() {
				public void run() {
					File file = new File(path);
					List<WifiInfo> list = null;
					if (file != null) {
						list = new DomXML().parserXmlForGroupPlan(file
								.getPath());
					}
					mhandler.obtainMessage(ITEM_CHOSE, list).sendToTarget();
				};
			}.start();
		}
	}

	private void getPlanList() {
		new Thread() {
			@Override
			public void run() {
				// Example: with GROUP_PATH "/g" this gives "/g/plan/"; the trailing separator lets
				// each file name be appended directly below.
				String ippath = new StringBuilder().append(MyApplication.GROUP_PATH).append(File.separator).append("plan").append(File.separator).toString();
				File file = new File(ippath);
				File[] files = null;
				if (file.exists() && file.isDirectory()) {
					files = file.listFiles();
				}
				// When the folder is missing nothing is posted, so the list stays as it was, which
				// is empty right after a delete.
				if (files != null) {
					List<PlanBean> plans = new ArrayList<PlanBean>();
					for (int i = 0; i<files.length;i++) {
						PlanBean pb = new PlanBean();
						pb.setPlanName(files[i].getName());
						pb.setPlanPath(new StringBuilder().append(ippath).append(files[i].getName()).toString());
						plans.add(pb);
					}
					// Every entry in the folder becomes a plan, whatever its type, in listFiles
					// order.
					mhandler.obtainMessage(LIST_FINISH, plans).sendToTarget();
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			getFragmentManager().popBackStack();
			break;
		case R.id.bt_confirm:
			// 功能为添加默认方案 有选择时将该方案设置为默认
			// 默认方案名称和Path保存到sp里，并且在每次Fragment初始化时初始化pb_default即可
			if (pb_default != null) {
				SharedPreferences sp = getActivity().getSharedPreferences(
						PLAN_NAME, getActivity().MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				// Same "@"-joined format that onCreateView splits.
				String plan = pb_default.getPlanName() + "@"
						+ pb_default.getPlanPath() + "@"
						+ Boolean.toString(pb_default.isCheck());
				edit.putString(PLAN, plan);
				// commit writes synchronously, so the new default is stored before the file write
				// starts.
				edit.commit();
				// 将编辑过的信息保存到文件
				new Thread() {
					public void run() {
						try {
							String ippath = pb_default.getPlanPath();
							File file = new File(ippath);
							// Only an existing plan file is written; FileOutputStream truncates
							// it, and buildScreenPlanXML writes wifiList in its current, possibly
							// reordered, order.
							if (file.exists()) {
								OutputStream spoutputStream = new FileOutputStream(file);
								// 异步实现将List<Wifi>保存到xml文件中，之后直接取xml数据解析就OK
								new BuildeXml().buildScreenPlanXML(wifiList,spoutputStream , pb_default.getPlanName());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
				// The toast appears as soon as the thread starts, before the file write has
				// finished or failed.
				Toast.makeText(getActivity(),getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_more_upload:
			// 上传到设备，跳转到查找设备Fragment
			Fragment fragment = new FragmentNearSetting();
			// Added to the back stack so that back returns here; commitAllowingStateLoss lets the
			// transaction go through even after state has been saved.
			getActivity().getFragmentManager().beginTransaction()
					.replace(R.id.linearLayout_uploadTo_led, fragment).addToBackStack(null).commitAllowingStateLoss();
			break;
		default:
			break;
		}
	}

	// 单击某个Item向对应屏幕发送测试指令
	@Override
	public void onItemClick(RecyclerView parent, View clickedView, int position) {
		Log.d(TAG, "onItemClick()");
		// Selection toggles only during action mode; the command is sent in either case.
		if (actionMode != null) {
			toggleSelection(position);
		}
		// Positions 0 to 5 each get their own six-byte command, and the commands differ only in
		// the second byte.
		if (position == 0) {
			byte[] swipe = {0x7d,(byte) 0xa1,0x00,0x06,0x00,0x50};
			sendData = swipe;
		} else if (position == 1) {
			byte[] swipe = {0x7d,(byte) 0xa2,0x00,0x06,0x00,0x50};
			sendData = swipe;
		} else if (position == 2) {
			byte[] swipe = {0x7d,(byte) 0xa3,0x00,0x06,0x00,0x50};
			sendData = swipe;
		} else if (position == 3) {
			byte[] swipe = {0x7d,(byte) 0xa4,0x00,0x06,0x00,0x50};
			sendData = swipe;
		} else if (position == 4) {
			byte[] swipe = {0x7d,(byte) 0xa5,0x00,0x06,0x00,0x50};
			sendData = swipe;
		} else if (position == 5) {
			byte[] swipe = {0x7d,(byte) 0xa6,0x00,0x06,0x00,0x50};
			sendData = swipe;
		}
		// Socket I/O cannot run on the main thread, so the tapped device's entry and the command
		// go to a new thread.
		sendOrderThread = new SendOrderThread(wifiList.get(position),sendData);
		sendOrderThread.start();
		recycleViewImageAdapter.notifyDataSetChanged();
	}

	private void toggleSelection(int position) {
		recycleViewImageAdapter.toggleSelection(position);
	}

	// 长按某个Item进行Item位置变化
	@Override
	public void onItemLongClick(RecyclerView parent, View clickedView,
			int position) {
		Log.d("", "onItemLongClick()");
		// A long press both selects the item and starts dragging it.
		toggleSelection(position);
		dragDropTouchListener.startDrag();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		actionMode.getMenuInflater().inflate(R.menu.menu_am, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
		// The mode is recorded here rather than in onCreateActionMode; returning false reports
		// that the menu is unchanged.
		this.actionMode = actionMode;
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode actionMode,
			MenuItem menuItem) {

		// No action item is handled, so every click is reported as unconsumed.
		return false;
	}

	// 退出编辑模式
	@Override
	public void onDestroyActionMode(ActionMode actionMode) {
		// Clears all highlights and the field, so later taps stop toggling selection.
		recycleViewImageAdapter.clearSelections();
		this.actionMode = null;
	}

	// 发送测试指令线程
	private class SendOrderThread extends Thread {
		WifiInfo connection;
		byte[] sendData;
		public SendOrderThread(WifiInfo connection, byte[] sendData) {
			this.connection = connection;
			this.sendData = sendData;
		}

		public void run() {
			try {
				Logger.d(TAG, "run");
				// PlaySocketService supplies the socket for the device IP; when it is null or not
				// connected, nothing is sent and result stays false.
				Socket socket = PlaySocketService
						.getSocket(connection.getDeviceIp());
				Logger.d(TAG, "connection.getDeviceIp()="+connection.getDeviceIp());
				boolean result = false;
				if (socket != null && socket.isConnected()) {
					Logger.d(TAG, "socket != null && socket.isConnected()");
					PlayIOThread playIOThread = PlaySocketService.getIOThread(socket);
					// The result is only logged; the user sees nothing either way.
					result = PlayOptionsService.sendTestRGBOrder(playIOThread,sendData);
				}
				Logger.d(TAG,"result="+result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	/**
	 * Caches the three views of a device item, looked up by id.
	 */
	public static class DemoViewHolder extends RecyclerView.ViewHolder {
		public TextView text;
		public ImageView image;
		public TextView tv_screenname;

		public DemoViewHolder(View itemView) {
			super(itemView);
			text = (TextView) itemView.findViewById(R.id.textView_exhibition);
			image = (ImageView) itemView.findViewById(R.id.imageView_exhibition);
			tv_screenname = (TextView) itemView.findViewById(R.id.tv_screenname);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Exactly one plan is checked afterwards, and it becomes pb_default, which confirm then
		// saves.
		for (PlanBean pb : planList) {
			pb.setCheck(false);
		}
		final PlanBean pb = planList.get(position);
		pb.setCheck(true);
		pb_default = pb;
		final String path = pb.getPlanPath();
		// Uses the same parse-and-post path as the startup load, so choosing a plan replaces the
		// device list once parsing finishes.
		new Thread() {
			@Override
			public void run() {
				File file = new File(path);
				List<WifiInfo> list = null;
				if (file != null) {
					Logger.d(TAG, "file!=null");
					list = new DomXML().parserXmlForGroupPlan(file.getPath());
				}
				if (list != null) {
					Logger.d(TAG, "list!=null");
				}
				mhandler.obtainMessage(ITEM_CHOSE, list).sendToTarget();
			};
		}.start();
	}
}
