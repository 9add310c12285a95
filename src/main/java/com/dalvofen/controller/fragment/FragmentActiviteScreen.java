/*
 * Lets the user pick one main router and up to six slave routers from scanned networks whose SSID
 * contains "Tenda_", then runs a long setup sequence over them. The sequence resets each router,
 * finds the one device whose DHCP entry name contains "ledmedia" under each router, binds it to a
 * chosen address, sets the main router's channel, DHCP and new password, and bridges each slave to
 * the main router. It is a state machine held in the step field. The setting runnable runs on the
 * thread pool, waits until the phone is on the target router and router_ip has arrived through
 * getRouterInfo, then makes the MyApplication.manager call for that step, passing the handler and
 * follow-up step numbers. Handler messages set step and cur_index and start setting again;
 * cur_index walks childList twice, once to reset and once to bridge. At the end the main router
 * and slaves can be saved as a named plan XML file.
 */
package com.dalvofen.controller.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvofen.controller.DalvofenMainActivity;
import com.dalvofen.controller.R;
import com.dalvofen.controller.adapter.WifiHotListAdapter;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.Device;
import com.dalvofen.controller.bean.WifiInfo;
import com.dalvofen.controller.interfaces.OnClickListener;
import com.dalvofen.controller.service.RouterService;
import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.StrUtils;
import com.dalvofen.controller.wifi.wifiInterface.NotifyMultiConnFragmentListener;
import com.dalvofen.controller.xml.BuildeXml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class FragmentActiviteScreen extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,NotifyMultiConnFragmentListener,OnClickListener{
	private final String TAG = "bo";
	
	/**
	 * Rows of the main-router list, rebuilt on each accepted scan by refreshWifiHotList with the
	 * chosen main router kept checked.
	 */
	private List<WifiInfo> mainRouterList;
	/**
	 * Rows of the slave list; it also holds the chosen main router as an unchecked row, which
	 * onItemClick refuses when tapped.
	 */
	private List<WifiInfo> slaveRouterList;
	private WifiHotListAdapter mainRouterListAdapter;
	private WifiHotListAdapter slaveRouterListAdapter;
	
	private LayoutInflater layoutInflater;
	private ExecutorService threadPool;
	private ListView listView_main_list;
	private ListView listView_slave_list;
	private Button button_next;
	private Button button_refresh;
	
	private NotifyMultiConnFragmentListener notifyMultiConnFragment;
	private RouterService routerService;
	
	/**
	 * Gateway address reported through getRouterInfo; setting clears it on each loop pass, so
	 * isConnected succeeds only after a fresh report arrives during the last wait.
	 */
	private String router_ip = null;
	private boolean slaveIpCorrect = false;
	/**
	 * Current stage of the setup sequence, read by setting on the pool thread and written by
	 * onClick and by handler messages; its values are the case labels in setting.
	 */
	private int step = 0;
	private List<WifiInfo> resetList;
	/**
	 * Copies of the checked slave rows, in the order they were checked; cur_index points into it
	 * during both passes, and slave passwords, gateways and changed IPs are kept here rather than
	 * on the list rows.
	 */
	private List<WifiInfo> childList;
	/**
	 * Copy of the chosen main router, or null when none is checked; it carries the password,
	 * tempPassword, gateway and device IP through every step.
	 */
	private WifiInfo parent;
	/**
	 * Set to -1 before each pass over childList; messages 3 and 10 raise it by one and end the
	 * pass when it reaches childList.size().
	 */
	private int cur_index = -1;
	/**
	 * Index of the last Device added to devices; it starts at -1 and getDHCPList raises it after
	 * each add, so devices.get(num) is the device being bound or checked.
	 */
	private int num = -1;
	/**
	 * cur_index for which device_ip_end was last raised, used by message 12 to spot a repeated
	 * DHCP result for the same slave.
	 */
	private int ctrl_ip;
	/**
	 * Candidate address endings from StrUtils.getIpEndList, refreshed on each start; step 13
	 * removes the main router's gateway ending before slave gateways are picked from it.
	 */
	private List<Integer> ipEndList;
	/**
	 * Endings that whetherModifySlaveRouterGateway must avoid, rebuilt on each call.
	 */
	private List<Integer> endList;

	private Dialog input_password_dialog;
	/**
	 * Shown for the whole sequence; steps update its message, and it is dismissed on completion,
	 * on a device-count error or on an exception in setting.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Devices found and bound so far, the main router's first.
	 */
	private List<Device> devices;
	/**
	 * Last address ending given to a device; 198 is the main device's ending and message 12 steps
	 * up from it.
	 */
	private int device_ip_end = 198;
	
	/**
	 * Row whose password dialog is open; the dialog callback writes the typed password to it.
	 */
	private WifiInfo select_item;
	/**
	 * Which list opened the password dialog; message 11 sets it to -1 so the dialog callback
	 * treats the dialog as the main router's new-password prompt.
	 */
	private int select_view;
	/**
	 * Gate for changed(): true lets the next non-empty scan rebuild the lists, and the rebuild
	 * sets it false. Later scans then leave the user's view alone until refresh is pressed or the
	 * new main password is confirmed.
	 */
	private boolean isRefresh = true;
	
	private Button bt_back;
	private TextView tv_title;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Inflates the layout, wires the views and registers this fragment with DalvofenMainActivity
	 * so that scan results and router info reach changed and getRouterInfo.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_multi_conn, container,false);
		init(view);
		DalvofenMainActivity.setNotifyMultiConnFragmentListener(this);
		return view;
	}

	/**
	 * Unregisters before the view goes away so the activity stops calling into lists and adapters
	 * that no longer have a screen.
	 */
	@Override
	public void onDestroyView() {
		DalvofenMainActivity.setNotifyMultiConnFragmentListener(null);
		super.onDestroyView();
	}
	
	/**
	 * Handles taps on either list, told apart by the ListView id. A main tap toggles the single
	 * main selection and opens its password dialog; a slave tap toggles membership in childList
	 * and opens the dialog when checking. Any exception is swallowed.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		try {
			switch (parent.getId()) {
				case R.id.listView_main_list:// 主路由器列表
				{
					WifiInfo item_parent = mainRouterList.get(position);
					//先判断选择的主路由器是否在从路由器列表
					if(childList.size() > 0){
						for (WifiInfo child : childList) {
							if(child.getSSID() != null && child.getSSID().equals(item_parent.getSSID())){
								showText(R.string.warning_main_select);
								return;
							}
						}
					}
					// Recorded before the dialog opens so the dialog callback writes the password
					// to the main router.
					select_view = R.id.listView_main_list;
					if (!item_parent.isChecked()) {
						//因为只能选取一个主路由器, 所以, 选取一个主路由器之后, 其他都设置为未选中
						for (WifiInfo wifiInfo : mainRouterList) {
							wifiInfo.setChecked(false);
						}
						item_parent.setChecked(true);
						// A fresh copy rather than the row itself, because refreshWifiHotList
						// replaces the rows on every accepted scan.
						this.parent = new WifiInfo();
						this.parent.setSSID(item_parent.getSSID());
						this.parent.setCapabilities(item_parent.getCapabilities());
						this.parent.setMainRouter(true);
						select_item = item_parent;
						// The dialog starts with the row's remembered password, and this fragment
						// is its click listener.
						Dialog main_dialog = getInputDialog(R.layout.item_password,R.id.editText_password,
								item_parent.getPassword(),getActivity().getResources().getString(R.string.input_password),
								getActivity().getResources().getString(R.string.con_ssid)+item_parent.getSSID(),R.string.yes,this);
						if (main_dialog != null) {
							main_dialog.show();
						}
					} else {
						// Unchecking clears the main selection, so Next refuses to start until
						// another is chosen.
						item_parent.setChecked(false);
						this.parent = null;
					}
					mainRouterListAdapter.notifyDataSetChanged();
					break;
				}
				case R.id.listView_slave_list:// 从路由器列表
				{
					WifiInfo item_child = slaveRouterList.get(position);
					//先判断在从路由器是否是主路由器
					if(this.parent != null && this.parent.getSSID() != null && this.parent.getSSID().equals(item_child.getSSID())){
						showText(R.string.warning_slave_select);
						return;
					}
					select_view = R.id.listView_slave_list;
					select_item = item_child;
					if (item_child.isChecked()) {
						item_child.setChecked(false);
						slaveRouterListAdapter.notifyDataSetChanged();
						// Removes only the first childList entry with the same SSID; the break
						// stops after one removal.
						for (int i = 0; i < childList.size(); i++) {
							if(childList.get(i).getSSID() != null){
								if (childList.get(i).getSSID().equals(item_child.getSSID())) {
									childList.remove(i);
									break;
								}
							}
						}
					} else {
						// Counts checked slave rows; up to 255 can be checked here, although Next
						// refuses to start with more than six.
						int checked = 0;
						for (int i = 0; i < slaveRouterList.size(); i++) {
							if (slaveRouterList.get(i).isChecked()) {
								checked++;
							}
						}
						if (checked > 254) {
							showText(R.string.slave_num_error);
							return;
						}
						item_child.setChecked(true);
						// Added before the password is entered; the dialog callback later finds it
						// by SSID and fills in its password.
						WifiInfo child = new WifiInfo();
						child.setSSID(item_child.getSSID());
						child.setCapabilities(item_child.getCapabilities());
						child.setMainRouter(false);
						childList.add(child);
						Dialog child_dialog = getInputDialog(R.layout.item_password,R.id.editText_password,
								item_child.getPassword(),getActivity().getResources().getString(R.string.input_password),
								getActivity().getResources().getString(R.string.con_ssid)+item_child.getSSID(),R.string.yes,this);
						if (child_dialog != null) {
							child_dialog.show();
						}
					}
					break;
				}
				default:
					break;
			}
		}catch(Exception ex){
		}
	}
	
	/**
	 * Handles refresh, Next and back. Refresh only arms isRefresh, and the lists are rebuilt when
	 * the next scan arrives through changed.
	 */
	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
				case R.id.button_refresh:
					isRefresh = true;
					break;
				case R.id.button_next:
					RouterService.isRun = true;
					// Starting needs both lists non-empty, a main router chosen, and between one
					// and six slaves chosen.
					if(mainRouterList.size() > 0 && slaveRouterList.size() > 0){
						if(parent == null){
							showText(R.string.main_no_set);
							return;
						}
						if(childList.size() <= 0){
							showText(R.string.slave_no_set);
							return;
						}
						if(childList.size() > 6){
							showText(R.string.too_more);
							return;
						}
						if(routerService == null){
							routerService = DalvofenMainActivity.getService();
						}
						routerService.setSSID(null);
						routerService.disconnectWifi();
						// Per-run state starts over: num and cur_index at -1 so the first device
						// and slave are index 0, ctrl_ip at -2 so no slave counts as a repeat, and
						// device_ip_end at 198 for the main device.
						num = -1;
						ctrl_ip = -2;
						device_ip_end = 198;
						ipEndList = StrUtils.getIpEndList();
						devices = new ArrayList<Device>();
						cur_index = -1;
						// Step 1 makes setting wait for the main router and then ask for its first
						// reset.
						step = 1;
						routerService.setSSID(parent.getSSID());
						routerService.setPassword(parent.getPassword());
						Log.d(TAG,"连接主路由器 : "+parent.getSSID());
						progressDialog = getProgressDialog("", getActivity().getResources().getString(R.string.reset)+
								getActivity().getResources().getString(R.string.router)+parent.getSSID(), false);
						// setting runs only if the progress dialog could be built, since the steps
						// write their status to it.
						if(progressDialog != null){
							progressDialog.show();
							threadPool.execute(setting);
						}
					}else{
						showText(R.string.wifi_list_null);
					}
					break;
				case R.id.bt_back:
					RouterService.isRun = false;
					getFragmentManager().popBackStack();
					break;

				default:
					break;
			}
		}catch(Exception ex){
		}
	}
	
	/**
	 * Callback of every password dialog built with this fragment, routed by select_view. view is
	 * the dialog's password field; blanks are stripped from the text, and a null view leaves the
	 * password null.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which, View view) {
		String router_password = null;
		if(view != null){
			router_password = StrUtils.replaceBlank(((EditText)view).getText().toString());
		}
		switch(select_view){
			case R.id.listView_main_list:
				// For the main list the password goes to both the row and parent, since
				// refreshWifiHotList rebuilds the main row from parent.
				select_item.setPassword(router_password);
				parent.setPassword(router_password);
				mainRouterListAdapter.notifyDataSetChanged();
				Log.d(TAG,"保存主路由器密码");
				Log.d(TAG,"保存主路由器SSID : "+parent.getSSID());
				dialog.dismiss();
				break;
			case R.id.listView_slave_list:
				select_item.setPassword(router_password);
				slaveRouterListAdapter.notifyDataSetChanged();
				// Only the first childList entry with this SSID receives the password.
				for (WifiInfo child : childList) {
					if(child.getSSID() != null && child.getSSID().equals(select_item.getSSID())){
						child.setPassword(router_password);
						Log.d(TAG,"保存子路由器密码");
						Log.d(TAG,"保存子路由器SSID : "+child.getSSID());
						break;
					}
				}
				dialog.dismiss();
				break;
			// select_view is -1 here, so this dialog is the new main-router password prompt opened
			// by message 11.
			default :
				if(StrUtils.isNull(router_password)){
					showText(R.string.input_valid_password);
					// Asked again by message, after the button's own dismiss of this dialog.
					handler.obtainMessage(11).sendToTarget();
				}else{
					// A non-empty password is kept as parent's tempPassword, while parent's
					// password stays the old one until step 21 or 22 sees a login with the new
					// one.
					progressDialog.setMessage(getActivity().getResources().getString(R.string.modify)+parent.getSSID()+getActivity().getResources().getString(R.string.router_password));
					progressDialog.show();
					parent.setTempPassword(router_password);
					parent.setSecurityMode("psk");
					MyApplication.manager.changePassword(parent,handler);
					dialog.dismiss();
				}
				break;
		}
	}

	/**
	 * Listener callback with the current network's gateway. Newlines are stripped so later equals
	 * checks against stored gateways match; the ssid argument is not used.
	 */
	@Override
	public void getRouterInfo(String ip,String ssid) {
		router_ip = ip;
		if(!StrUtils.isNull(router_ip)){
			router_ip = router_ip.replaceAll("\n", "");
		}
	}

	/**
	 * Listener callback with scan results; it rebuilds the lists only when isRefresh is armed, and
	 * only for a non-empty list.
	 */
	@Override
	public void changed(List<ScanResult> wifiHotList) {
		if(isRefresh && wifiHotList != null && wifiHotList.size() > 0 && handler != null){
			isRefresh = false;
			refreshWifiHotList(wifiHotList);
		}
	}

	/**
	 * Builds both lists, each with its own adapter over the same inflater, and registers this
	 * fragment for button and row clicks; childList starts empty here and is kept across list
	 * rebuilds.
	 */
	private void init(View view) {
		listView_main_list = (ListView) view.findViewById(R.id.listView_main_list);
		listView_slave_list = (ListView) view.findViewById(R.id.listView_slave_list);
		button_next = (Button) view.findViewById(R.id.button_next);
		button_refresh = (Button) view.findViewById(R.id.button_refresh);
		button_next.setOnClickListener(this);
		button_refresh.setOnClickListener(this);
		mainRouterList = new ArrayList<WifiInfo>();
		layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainRouterListAdapter = new WifiHotListAdapter(getActivity(),mainRouterList, layoutInflater);
		listView_main_list.setAdapter(mainRouterListAdapter);
		listView_main_list.setOnItemClickListener(this);

		slaveRouterList = new ArrayList<WifiInfo>();
		slaveRouterListAdapter = new WifiHotListAdapter(getActivity(),slaveRouterList, layoutInflater);
		listView_slave_list.setAdapter(slaveRouterListAdapter);
		listView_slave_list.setOnItemClickListener(this);
		threadPool = getThreadPool();
		childList = new ArrayList<WifiInfo>();
		bt_back = (Button)view.findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		tv_title = (TextView)view.findViewById(R.id.title);
		// The title is the second entry of the menu_right array.
		String str[] =  getResources().getStringArray(R.array.menu_right);
		tv_title.setText(str[1]);
	}
	
	/**
	 * Rebuilds both lists from a scan, keeping only networks whose SSID contains "Tenda_". Slaves
	 * no longer in range are dropped from childList first, and chosen routers reappear checked
	 * with their saved details. Message 1 then asks the handler to redraw; an exception leaves the
	 * lists as far as they were built.
	 */
	private void refreshWifiHotList(List<ScanResult> wifiHotList) {
		try{
			mainRouterList.clear();
			slaveRouterList.clear();
			for (int i = 0; i < childList.size(); i++) {
				boolean isDelete = true;
				WifiInfo wifiInfo = childList.get(i);
				for (ScanResult scanResult : wifiHotList) {
					if (scanResult.SSID.contains("Tenda_") && scanResult.SSID.equals(wifiInfo.getSSID())) {
						isDelete = false;
						break;
					}
				}
				if (isDelete) {
					childList.remove(i);
					// After a removal the scan restarts from index 0, because i becomes 0 after
					// the increment. For example, with three slaves where the first is out of
					// range, it is removed and the remaining two are checked again from the start.
					i = -1;
				}
			}
			
			for (ScanResult scanResult : wifiHotList) {
				String capabilities = scanResult.capabilities;
				Log.d(TAG, "scanResult.SSID="+scanResult.SSID+"  scanResult.capabilities="+capabilities);
				if (scanResult.SSID.contains("Tenda_")) {
					// The main router appears checked in the main list and unchecked in the slave
					// list, each a new copy of parent so its password and gateway survive the
					// rebuild.
					if (parent != null && parent.getSSID().equals(scanResult.SSID)) {
						WifiInfo aa = new WifiInfo();
						aa.setChecked(true);
						aa.setCapabilities(scanResult.capabilities);
						aa.setSSID(parent.getSSID());
						aa.setChannel(parent.getChannel());
						aa.setMacAddress(parent.getMacAddress());
						aa.setPassword(parent.getPassword());
						aa.setSecurityMode(parent.getSecurityMode());
						aa.setTempPassword(parent.getTempPassword());
						WifiInfo bb = new WifiInfo();
						bb.setCapabilities(scanResult.capabilities);
						bb.setCapabilities(scanResult.capabilities);
						bb.setSSID(parent.getSSID());
						bb.setChannel(parent.getChannel());
						bb.setMacAddress(parent.getMacAddress());
						bb.setPassword(parent.getPassword());
						bb.setSecurityMode(parent.getSecurityMode());
						bb.setTempPassword(parent.getTempPassword());
						mainRouterList.add(aa);
						slaveRouterList.add(bb);
					} else {
						// A slave in childList is shown checked with its saved password and
						// details, and any other network is added unchecked; every network other
						// than the main router also goes into the main list unchecked.
						if(childList.size() > 0){
							boolean isAdd = true;
							for (WifiInfo wifiInfo : childList) {
								if (scanResult.SSID.equals(wifiInfo.getSSID())) {
									WifiInfo aa = new WifiInfo();
									aa.setChecked(true);
									aa.setSSID(wifiInfo.getSSID());
									aa.setChannel(wifiInfo.getChannel());
									aa.setMacAddress(wifiInfo.getMacAddress());
									aa.setPassword(wifiInfo.getPassword());
									aa.setSecurityMode(wifiInfo.getSecurityMode());
									aa.setTempPassword(wifiInfo.getTempPassword());
									slaveRouterList.add(aa);
									isAdd = false;
								}
							}
							if(isAdd){
								WifiInfo slave = new WifiInfo();
								slave.setSSID(scanResult.SSID);
								slave.setCapabilities(scanResult.capabilities);
								slaveRouterList.add(slave);
							}
						}else{
							WifiInfo slave = new WifiInfo();
							slave.setSSID(scanResult.SSID);
							slave.setCapabilities(scanResult.capabilities);
							slaveRouterList.add(slave);
						}
						WifiInfo main = new WifiInfo();
						main.setSSID(scanResult.SSID);
						main.setCapabilities(scanResult.capabilities);
						mainRouterList.add(main);
					}
				}
			}
			// Adapters are notified through the handler rather than here.
			handler.obtainMessage(1).sendToTarget();
		}catch(Exception ex){
		}
	}
	
	/**
	 * Receives the results of the manager calls and of setting, keyed by msg.what, and starts the
	 * next step. It uses the looper of the thread that constructs the fragment, and its cases
	 * touch dialogs and adapters. An exception in any case is swallowed, leaving the progress
	 * dialog as it was.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
				switch (msg.what){
					case 0:
						// arg1 1 reconnects and runs setting with step arg2; arg1 2 means no
						// device was found under the main router.
						switch(msg.arg1){
							case 1:// 改变连接路由器
								routerService.setSSID(null);
								routerService.disconnectWifi();
								step = msg.arg2;
								threadPool.execute(setting);
								break;
							case 2:
								progressDialog.dismiss();
								showText(R.string.main_router_no_led);
								break;
						}
						break;
					case 1:
						slaveRouterListAdapter.notifyDataSetChanged();
						mainRouterListAdapter.notifyDataSetChanged();
						break;
					// The main router's DHCP list arrives as lines; its device is given the main
					// router's address prefix with the ending 198.
					case 2 :// 查找主路由器DHCP列表成功
					{
						String[] strArray = (String[]) msg.obj;
						Device device = new Device();
						device.setMainRouter(true);
						String main_device_body = StrUtils.getIpBody(parent.getRouter_ip());
						String main_device_ip = main_device_body+"198";
						device.setIpAddress(main_device_ip);
						Log.d(TAG, "将主设备ip修改为 : "+main_device_ip);
						getDHCPList(strArray, device);
						break;
					}
					// A router's resets are done, so the sequence moves to the next slave. Past
					// the last slave the pass ends: cur_index goes back to -1, and step 13
					// reconnects to the main router to read its DHCP list.
					case 3 :
						cur_index++;
						if (cur_index >= childList.size()) {
							routerService.setSSID(null);
							routerService.disconnectWifi();
							Log.d(TAG, "所有路由器检查完毕, 开始桥接路由器设置");
							progressDialog.setMessage(getActivity().getResources().getString(R.string.get)+parent.getSSID()+
									getActivity().getResources().getString(R.string.dhcp_list));
							cur_index = -1;
							step = 13;
							routerService.setPassword(parent.getPassword());
							threadPool.execute(setting);
						} else {
							progressDialog.setMessage(getActivity().getResources().getString(R.string.reset)+
									getActivity().getResources().getString(R.string.router)+
									childList.get(cur_index).getSSID());
							// Message 5 with arg1 10 connects to this slave and starts step 10,
							// its first reset.
							handler.obtainMessage(5,10,0).sendToTarget();
						}
						break;
					// Switches to childList[cur_index] with its saved password and runs setting at
					// step arg1; it is used for step 10, the reset, and step 23, the DHCP list.
					case 5:
						routerService.setSSID(null);
						routerService.disconnectWifi();
						WifiInfo child = childList.get(cur_index);
						Log.d(TAG, "连接子路由器 : "+child.getSSID());
						routerService.setPassword(child.getPassword());
						step = msg.arg1;
						threadPool.execute(setting);
						break;
					// Runs the next step arg1 on the current router after disconnecting. A second
					// reset clears the stored password because the router is expected to have
					// none, and step 21 logs in with the new main password.
					case 9:
						routerService.setSSID(null);
						routerService.disconnectWifi();
						step = msg.arg1;
						switch(step){
							case 11:// 第二次重置主路由器成功
								Log.d(TAG,"第二次重置主路由器成功 : " + routerService.getSSID());
								parent.setPassword(null);
								routerService.setPassword(null);
								break;	
							case 12:// 第二次重置子路由器成功
								Log.d(TAG,"第二次重置子路由器成功 : " + routerService.getSSID());
								childList.get(cur_index).setPassword(null);
								routerService.setPassword(null);
								break;
							case 15:// 修改主路由器信道
								progressDialog.setMessage(getActivity().getResources().getString(R.string.modify)+
										parent.getSSID()+getActivity().getResources().getString(R.string.router_channel));
								break;
							case 17:// 打开主路由器DHCP
								progressDialog.setMessage(getActivity().getResources().getString(R.string.open)+
										parent.getSSID()+getActivity().getResources().getString(R.string.router_dhcp));
								break;
							case 21:
								routerService.setPassword(parent.getTempPassword());
								break;
							case 27:// 打开子路由器DHCP
								progressDialog.setMessage(getActivity().getResources().getString(R.string.open)+
										childList.get(cur_index).getSSID()+getActivity().getResources().getString(R.string.router_dhcp));
								break;
						}
						threadPool.execute(setting);
						break;
					// Finishes the current slave and moves to the next. Past the last slave the
					// sequence is done, and the main router and slaves, main first, are offered
					// for saving as a plan.
					case 10:
						cur_index++;
						if (cur_index >= childList.size()) {
							progressDialog.dismiss();
							showText(R.string.bridge_success);
							List<WifiInfo> wifiList = new ArrayList<WifiInfo>();
							wifiList.add(parent);
							wifiList.addAll(childList);
							RouterService.isRun = false;
							AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
							build.setTitle(R.string.inputname);  
						    final View view = LayoutInflater.from(getActivity()).inflate(R.layout.edittext, null);  
						    build.setView(view);  
						    final EditText et_planname = (EditText) view.findViewById(R.id.et_plan_name);
							// The button labelled no is set as the positive button and only
							// dismisses; the button labelled yes saves.
							build.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							build.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Saves off the UI thread: it makes the plan folder under
									// MyApplication.GROUP_PATH and uses the typed name plus .xml
									// as the file.
									new Thread(){
										public void run() {
											try {
												String ippath = MyApplication.GROUP_PATH+ File.separator+"plan"+File.separator;
												File file = new File(ippath);
												if (!file.exists()) {
													file.mkdir();
												}
												File xmlFile = new File(ippath+et_planname.getText().toString()+".xml");
												// An existing file is not overwritten: the name
												// dialog is shown again and message 100 reports the
												// clash. The view is detached first because the
												// builder reuses it, and a view can have only one
												// parent.
												if(!xmlFile.exists()){
													xmlFile.createNewFile();
												}else{
													handler.post(new Runnable() {
														@Override
														public void run() {
															if (view.getParent() != null) {
																((ViewGroup) view.getParent()).removeView(view);
															}
															build.create().show();
														}
													});
													handler.obtainMessage(100).sendToTarget();
													return;
												}
												// BuildeXml writes wifiList, main router first,
												// under the typed plan name.
												OutputStream spoutputStream = new FileOutputStream(xmlFile);
												BuildeXml builderXml  = new BuildeXml();
												builderXml.buildScreenPlanXML(wifiList, spoutputStream,et_planname.getText().toString());
											} catch (Exception e) {
												e.printStackTrace();
											}
										};
									}.start();
								}
							});
							build.create().show(); 
						} else {
							progressDialog.setMessage(getActivity().getResources().getString(R.string.get)+
									childList.get(cur_index).getSSID()+getActivity().getResources().getString(R.string.dhcp_list));
							// The next slave connects with step 23 through message 5, to read its
							// DHCP list.
							handler.obtainMessage(5,23,0).sendToTarget();
						}
						break;
					// Asks for the main router's new password; select_view -1 routes the answer to
					// the default case of the dialog callback.
					case 11 :// 输入主路由器新密码
						progressDialog.dismiss();
						select_view = -1;
						input_password_dialog = getInputDialog(R.layout.item_password, R.id.editText_password,
								parent.getPassword(),getActivity().getResources().getString(R.string.input_password),
								getActivity().getResources().getString(R.string.con_ssid)+parent.getSSID(),
								R.string.yes,FragmentActiviteScreen.this);
						input_password_dialog.show();
						break;
					case 12 :// 查找子路由器DHCP列表成功
					{
						String[] stArray = (String[]) msg.obj;
						Device device = new Device();
						device.setMainRouter(false);
						// Each slave device gets an address ending 10 higher than the previous
						// one, and the main device gets 198. For example, child 0 gets 208 and
						// child 1 gets 218. A repeated DHCP result for the same cur_index undoes
						// the step, so a retry for child 1 keeps 218. ctrl_ip starts at -2, so
						// child 0 never counts as a repeat. The sixth slave, the most allowed,
						// would get 258, past the last address; it takes 188, ten below the main
						// device's.
						device_ip_end += 10;
						if(cur_index == ctrl_ip){
							device_ip_end -= 10;
						}
						if(device_ip_end > 254){
							device_ip_end = 188;
						}
						ctrl_ip = cur_index;
						Logger.e(TAG,"device_ip_end : "+device_ip_end);
						// The address is the slave router's gateway prefix from StrUtils.getIpBody
						// followed by the chosen ending.
						String slave_device_body = StrUtils.getIpBody(childList.get(cur_index).getRouter_ip());
						String slave_device_ip = slave_device_body+device_ip_end;
						device.setIpAddress(slave_device_ip);
						Log.d(TAG, "将从设备ip修改为 : "+slave_device_ip);
						getDHCPList(stArray, device);
						break;
					}
					// Messages 13, 15 and 16 only update the status text; the matching manager
					// call is already under way.
					case 13 :
						progressDialog.setMessage(getActivity().getResources().getString(R.string.bridge)+
								childList.get(cur_index).getSSID()+getActivity().getResources().getString(R.string.to)+
								getActivity().getResources().getString(R.string.router)+parent.getSSID());
						break;
					// After the slave's DHCP was opened, its list must still contain the MAC just
					// bound, devices.get(num). If it does, the slave is done; if not, opening DHCP
					// is retried with steps 31 and 29.
					case 14 :
					{
						Log.d(TAG, "打开DHCP后检查当前DHCP列表是否存在绑定的设备");
						String[] strs = (String[]) msg.obj;
						boolean check = checkDHCPIsOpen(strs, devices.get(num));
						if(check){
							Log.d(TAG, "DHCP打开成功");
							handler.obtainMessage(10).sendToTarget();
						}else{
							Log.i(TAG, "经检查DHCP列表里面没有绑定的设备, 绑定未成功还是设备掉线?");
							MyApplication.manager.openDHCP(childList.get(cur_index), 31, 29, handler);
						}
						break;
					}
					case 15 :
						progressDialog.setMessage(getActivity().getResources().getString(R.string.modify)+
								childList.get(cur_index).getSSID()+getActivity().getResources().getString(R.string.router_gateway));
						break;
					case 16 :
						progressDialog.setMessage(getActivity().getResources().getString(R.string.bridge)+
								childList.get(cur_index).getSSID()+getActivity().getResources().getString(R.string.to)+
								parent.getSSID()+getActivity().getResources().getString(R.string.router));
						break;
					// The chosen plan name already exists.
					case 100:
						showText(R.string.hasexsit);
						
						break;
				}
			}catch (Exception e) {
			}
		}
	};

	/**
	 * Parses DHCP lines into devices and binds the single match to the address already set on
	 * device. Each non-empty line is split on ';' and counts only if field 0 contains "ledmedia",
	 * with field 2 taken as its MAC. For example, "ledmedia01;x;AA" gives name ledmedia01 and MAC
	 * AA, while a line with fewer than three fields is skipped.
	 */
	private void getDHCPList(String[] strArray,Device device) {
		List<Device> temp = new ArrayList<Device>();
		for (int i = 0; i < strArray.length; i++) {
			if(!StrUtils.isNull(strArray[i])){
				String[] array = strArray[i].split(";");
				Device d = new Device();
				for (int j = 0; j < array.length; j++) {
					if (j == 0 && array[j].contains("ledmedia")) {
						Log.d(TAG, "array["+j+"] : " +array[j]);
						d.setDeviceName(array[j]);
					} else if (j >= 2) {
						Log.d(TAG, "array["+j+"] : " +array[j]);
						d.setMacAddress(array[j]);
						temp.add(d);
						break;
					}else if (j == 0) {
						break;
					}
				}
			}
		}

		// The main router must have exactly one such device, or the sequence stops with an error
		// shown. A slave with none or several is skipped through message 10, so bridging goes on
		// to the next slave.
		if(device.isMainRouter() && temp.size() <= 0){
			Log.e(TAG, "主路由器下没有云屏");
			progressDialog.dismiss();
			showText(R.string.main_router_no_led);
			return;
		}else if(device.isMainRouter() && temp.size() > 1){
			Log.e(TAG, "主路由器下云屏数量异常");
			progressDialog.dismiss();
			showText(R.string.main_router_led_num_error);
			return;
		}else if(!device.isMainRouter() && temp.size() <= 0){
			Log.e(TAG, "从路由器下没有云屏");
			handler.obtainMessage(10).sendToTarget();
			return;
		}else if(!device.isMainRouter() && temp.size() > 1){
			Log.e(TAG, "从路由器下云屏数量异常");
			handler.obtainMessage(10).sendToTarget();
			return;
		}
		device.setDeviceName(temp.get(0).getDeviceName());
		device.setMacAddress(temp.get(0).getMacAddress());
		// devices and num move together: after the add, num indexes this device for the bind
		// retries in steps 16 and 25 and for the check in message 14.
		devices.add(device);
		
		num++;
			
		// The main device is bound through router_ip, with follow-ups 15, which sets the channel,
		// and 16, which binds again.
		if(device.isMainRouter()){
			parent.setDeviceIp(device.getIpAddress());
			Log.d(TAG, "主路由器设备名 : "+device.getDeviceName());
			Log.d(TAG, "主路由器设备mac地址 : "+device.getMacAddress());
			Log.d(TAG, "给主路由器设备分配的ip地址 : "+device.getIpAddress());
			Log.d(TAG, "4.主路由器给设备分配好ip后绑定 : "+parent.getSSID());
			progressDialog.setMessage(getActivity().getResources().getString(R.string.bind)+
					device.getDeviceName()+getActivity().getResources().getString(R.string.device)+
					getActivity().getResources().getString(R.string.to)+
					getActivity().getResources().getString(R.string.current_router)+parent.getSSID());
			// 主路由器绑定
			MyApplication.manager.bindDevices(router_ip,devices.get(num), handler, 15, 16);
		}else{
			// The slave's device IP is recorded on the slave, and the bind goes through that
			// slave's gateway, with follow-ups 26 for the gateway check and 25 to bind again.
			childList.get(cur_index).setDeviceIp(device.getIpAddress());
			Log.d(TAG, "从路由器设备名 : "+device.getDeviceName());
			Log.d(TAG, "从路由器设备mac地址 : "+device.getMacAddress());
			Log.d(TAG, "9.子路由器给设备分配好ip后绑定 : "+childList.get(cur_index).getRouter_ip());
			progressDialog.setMessage(getActivity().getResources().getString(R.string.bind)+
					device.getDeviceName()+getActivity().getResources().getString(R.string.device)+
					getActivity().getResources().getString(R.string.to)+
					getActivity().getResources().getString(R.string.current_router)+childList.get(cur_index).getSSID());
			// 从路由器绑定
			MyApplication.manager.bindDevices(childList.get(cur_index).getRouter_ip(),
					devices.get(num), handler, 26, 25);
		}
	}

	// 检查DHCP列表中是否有已绑定设备的mac地址
	private boolean checkDHCPIsOpen(String[] strArray,Device device) {
		// Returns true as soon as any field from index 2 on, in any non-empty line, equals the
		// device's MAC; an empty array gives false.
		for (int i = 0; i < strArray.length; i++) {
			if(!StrUtils.isNull(strArray[i])){
				String[] array = strArray[i].split(";");
				Device d = new Device();
				for (int j = 0; j < array.length; j++) {
					if (j >= 2 && array[j].equals(device.getMacAddress())) {
						Log.d(TAG, "array["+j+"] : " +array[j]);
						d.setMacAddress(array[j]);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * One pass of the state machine, run on threadPool. It loops until the phone is on the router
	 * the step needs and a gateway has been reported, then runs the action for the current step
	 * and ends; a handler message starts the next pass.
	 */
	private Runnable setting = new Runnable(){

		@Override
		public void run() {
			// Local flag that starts false, so the loop body always runs at least once and waits
			// before the first check.
			boolean isRun = false;
			try{
				// Wait per retry: 5 s by default and 10 s for steps that switch passwords or
				// reconnect; the value carries over between loop passes.
				long time = 5000;
				while(!routerService.checkWifiConnected() || !isRun){
					// Cleared on each pass so that isConnected needs a gateway reported during
					// this wait.
					router_ip = null;
					// Before waiting, steps that log in to a router that may have been reset
					// switch the service password through changPassword, so retries try the stored
					// password and then none in turn.
					switch(step){
						case 2:
						case 6:
						case 7:
							changPassword(parent);
							time = 10000;
							break;
						case 3:
						case 8:
						case 9:
							changPassword(childList.get(cur_index));
							time = 10000;
							break;
						case 10:
							changPassword(childList.get(cur_index));
							break;
						case 13:// 连接主路由器
							routerService.setSSID(parent.getSSID());
							changPassword(parent);
							time = 10000;
							break;
						// Steps 21 and 22 alternate between parent's new tempPassword and its old
						// password, trying the new one first when none is set. For example, with
						// old "a" and new "b", null gives b, b gives a, and a gives b.
						case 21:
							if(StrUtils.isNull(routerService.getPassword())){
								Log.i(TAG,"使用修改后的密码登录");
								routerService.setPassword(parent.getTempPassword());
							}else{
								if(routerService.getPassword().equals(parent.getTempPassword())){
									Log.i(TAG,"使用未修改前的密码登录");
									routerService.setPassword(parent.getPassword());
								}else{
									Log.i(TAG,"使用修改后的密码登录");
									routerService.setPassword(parent.getTempPassword());
								}
							}
							time = 10000;
							break;
						case 22:
							if(StrUtils.isNull(routerService.getPassword())){
								Log.i(TAG,"使用修改后的密码登录");
								routerService.setPassword(parent.getTempPassword());
							}else{
								if(routerService.getPassword().equals(parent.getTempPassword())){
									Log.i(TAG,"使用未修改前的密码登录");
									routerService.setPassword(parent.getPassword());
								}else{
									Log.i(TAG,"使用修改后的密码登录");
									routerService.setPassword(parent.getTempPassword());
								}
							}
							time = 10000;
							break;
						case 23:
							routerService.setSSID(childList.get(cur_index).getSSID());
							changPassword(childList.get(cur_index));
							time = 10000;
							break;
					}
					Thread.sleep(time);
					// After the wait, the service is told which SSID is expected, and isConnected
					// checks it against the target router. Steps 13 and 23 disconnect on failure
					// so the next pass connects again from scratch.
					switch(step){
						case 1:
							isRun = isConnected(parent);
							break;
						case 2:
						case 6:
						case 7:
						case 11:
						case 14:
						case 15:
						case 16:
						case 17:
						case 18:
						case 19:
						case 20:
						case 21:
						case 22:
							routerService.setSSID(parent.getSSID());
							isRun = isConnected(parent);
							break;
						case 0:
						case 3:
						case 8:
						case 9:
						case 10:
						case 12:
						case 24:
						case 25:
						case 26:
						case 27:
						case 28:
						case 29:
						case 31:
							routerService.setSSID(childList.get(cur_index).getSSID());
							isRun = isConnected(childList.get(cur_index));
							break;
						case 13:// 连接主路由器
							isRun = isConnected(parent);
							if(!isRun){
								routerService.setSSID(null);
								routerService.disconnectWifi();
							}
							break;
						case 23:
							isRun = isConnected(childList.get(cur_index));
							if(!isRun){
								routerService.setSSID(null);
								routerService.disconnectWifi();
							}
							break;
					}
					Log.d(TAG, "判断当前连接的路由器是否是指定路由器 : "+isRun);
				}
				
				// Connected, so the step's action runs. Each manager call gets the handler and
				// follow-up step numbers that are also cases in setting.
				switch(step){
					// After a slave's gateway change: if the reported gateway equals the planned
					// changedIp, the change took effect, so it is recorded and the bridge is
					// requested; otherwise the change is requested again.
					case 0:
					{
						if(router_ip.equals(childList.get(cur_index).getChangedIp())){
							Log.i(TAG,"实际已修改成功");
							childList.get(cur_index).setRouter_ip(router_ip);
							Log.d(TAG, "10.3将子路由器桥接至主路由器");
							Log.d(TAG, "changedGateway, 修改后的网关ip : "+childList.get(cur_index).getRouter_ip());
							handler.obtainMessage(13).sendToTarget();
							// 请求桥接主路由器
							MyApplication.manager.bridge(parent, childList.get(cur_index), handler, 27);
						}else{
							MyApplication.manager.modifySlaveRouterGateway(childList.get(cur_index), 0, handler);
						}
						break;			
					}
					// First reset of the main router at the gateway just reported, with follow-ups
					// 2 and 6.
					case 1:
					{// 第一次重置主路由器 : 重置
						Log.d(TAG,"1.重置主路由器 : "+router_ip);
						parent.setRouter_ip(router_ip);
						MyApplication.manager.resetRouter(parent.getRouter_ip(), 2, 6, handler);
						break; 
					}	
					// Sends the second reset at the gateway now reported, with follow-ups 11 and
					// 7.
					case 2:
					{// 第二次重置主路由器 : 重置
						Log.d(TAG,"1.2启动第二次重置, 此时主路由器被重置, 当前获得的网关为当前路由器的网关 : "+router_ip);
						parent.setRouter_ip(router_ip);
						MyApplication.manager.resetRouter(parent.getRouter_ip(), 11, 7, handler);
						break; 
					}	
					case 3:
					{
						Log.d(TAG,"2.2启动第二次重置, 此时主路由器被重置, 当前获得的网关为当前路由器的网关 : "+router_ip);
						childList.get(cur_index).setRouter_ip(router_ip);
						MyApplication.manager.resetRouter(childList.get(cur_index).getRouter_ip(), 12, 9, handler);
						break;
					}
					// Checks whether the first main reset worked. A no-password login where a
					// password was known means it did, and so does a changed gateway; either
					// starts the second reset with 11 and 7. If the gateway is unchanged, the
					// first reset is sent again.
					case 6:
					{
						if(!StrUtils.isNull(parent.getPassword()) && StrUtils.isNull(routerService.getPassword())){
							Log.i(TAG,"之前有密码，但是现在无密码登陆成功, 说明已经重置成功");
							Log.d(TAG,"第二次重置主路由器 : "+parent.getSSID());
							parent.setRouter_ip(router_ip);
							MyApplication.manager.resetRouter(parent.getRouter_ip(), 11, 7, handler);
						}else{
							if(router_ip.equals(parent.getRouter_ip())){
								Log.i(TAG,"重置未成功");
								MyApplication.manager.resetRouter(parent.getRouter_ip(), 2, 6, handler);
							}else{
								Log.i(TAG,"重置前网关 : "+parent.getRouter_ip());
								Log.i(TAG,"重置后网关 : "+router_ip);
								parent.setRouter_ip(router_ip);
								MyApplication.manager.resetRouter(parent.getRouter_ip(), 11, 7, handler);
							}
						}
						break;
					}
					// Same test for the second reset. On success the main router's password is
					// cleared and message 3 starts the slaves; on failure the second reset is
					// repeated.
					case 7:
					{
						if(!StrUtils.isNull(parent.getPassword()) && StrUtils.isNull(routerService.getPassword())){
							Log.i(TAG,"之前有密码，但是现在无密码登陆成功, 说明已经重置成功");
							Log.d(TAG,"主路由器"+parent.getSSID()+"重置成功, 检查子路由器是否桥接");
							parent.setRouter_ip(router_ip);
							parent.setPassword(null);
							handler.obtainMessage(3).sendToTarget();
						}else{
							if(router_ip.equals(parent.getRouter_ip())){
								Log.i(TAG,"重置未成功");
								MyApplication.manager.resetRouter(parent.getRouter_ip(), 11, 7, handler);
							}else{
								Log.i(TAG,"重置前网关 : "+parent.getRouter_ip());
								Log.i(TAG,"重置后网关 : "+router_ip);
								Log.d(TAG,"主路由器"+parent.getSSID()+"重置成功, 检查子路由器是否桥接");
								parent.setRouter_ip(router_ip);
								parent.setPassword(null);
								handler.obtainMessage(3).sendToTarget();
							}
						}
						break;
					}
					// Steps 8 and 9 apply the same two-reset test to childList[cur_index], with
					// follow-ups 12 and 9 after the first reset and message 3 for the next slave
					// after the second.
					case 8:
					{
						// 重置子路由器
						if(!StrUtils.isNull(childList.get(cur_index).getPassword()) && StrUtils.isNull(routerService.getPassword())){
							Log.i(TAG,"之前有密码，但是现在无密码登陆成功, 说明已经重置成功");
							Log.d(TAG,"第二次重置子路由器 : "+childList.get(cur_index).getSSID());
							childList.get(cur_index).setRouter_ip(router_ip);
							MyApplication.manager.resetRouter(childList.get(cur_index).getRouter_ip(), 12, 9, handler);
						}else{
							if(router_ip.equals(childList.get(cur_index).getRouter_ip())){
								Log.i(TAG,"重置未成功");
								MyApplication.manager.resetRouter(childList.get(cur_index).getRouter_ip(), 3, 8, handler);
							}else{
								Log.i(TAG,"重置前网关 : "+childList.get(cur_index).getRouter_ip());
								Log.i(TAG,"重置后网关 : "+router_ip);
								Log.d(TAG,"第二次重置子路由器 : "+childList.get(cur_index).getSSID());
								childList.get(cur_index).setRouter_ip(router_ip);
								MyApplication.manager.resetRouter(childList.get(cur_index).getRouter_ip(), 12, 9, handler);
							}
						}
						break;
					}
					case 9:
					{
						if(!StrUtils.isNull(childList.get(cur_index).getPassword()) && StrUtils.isNull(routerService.getPassword())){
							Log.i(TAG,"之前有密码，但是现在无密码登陆成功, 说明已经重置成功");
							Log.d(TAG,"子路由器"+childList.get(cur_index).getSSID()+"重置成功, 检查其他子路由器是否桥接");
							childList.get(cur_index).setRouter_ip(router_ip);
							childList.get(cur_index).setPassword(null);
							handler.obtainMessage(3).sendToTarget();
						}else{
							if(router_ip.equals(childList.get(cur_index).getRouter_ip())){
								Log.i(TAG,"重置未成功");
								MyApplication.manager.resetRouter(childList.get(cur_index).getRouter_ip(), 12, 9, handler);
							}else{
								Log.i(TAG,"重置前网关 : "+childList.get(cur_index).getRouter_ip());
								Log.i(TAG,"重置后网关 : "+router_ip);
								Log.d(TAG,"子路由器"+childList.get(cur_index).getSSID()+"重置成功, 检查其他子路由器是否桥接");
								childList.get(cur_index).setRouter_ip(router_ip);
								childList.get(cur_index).setPassword(null);
								handler.obtainMessage(3).sendToTarget();
							}
						}
						break;
					}
					// First reset of the current slave, with follow-ups 3 and 8.
					case 10:
					{
						Log.d(TAG,"1.重置子路由器 : "+router_ip);
						childList.get(cur_index).setRouter_ip(router_ip);
						MyApplication.manager.resetRouter(childList.get(cur_index).getRouter_ip(), 3, 8, handler);
						break;
					}
					// Steps 11 and 12 arrive through message 9 after a second reset and go on to
					// the next slave.
					case 11:
					case 12:
						handler.obtainMessage(3).sendToTarget();
						break;
					// The main router is reconnected after all resets. Its gateway ending leaves
					// ipEndList so no slave gets it, and its current working password is saved
					// before its DHCP list is read, with follow-ups 2, 10 and 14.
					case 13:
					{
						int end = StrUtils.getIpEnd(router_ip);
						Log.d(TAG,"3.获取主路由器下设备的mac地址, end : "+end);
						StrUtils.removeIpEnd(end, ipEndList);
						parent.setRouter_ip(router_ip);
						parent.setPassword(routerService.getPassword());
						MyApplication.manager.getDHCPList(parent, 2, 10, 14, handler);
						break;
					}
					// Steps 14, 16, 18, 19, 24, 25, 28 and 29 repeat a call made by an earlier
					// step or by getDHCPList, with the same follow-ups.
					case 14:
						MyApplication.manager.getDHCPList(parent, 2, 10, 14, handler);
						break;
					// The main router's channel is set to 13 before the change is sent.
					case 15:
					{
						Log.d(TAG,"5.修改主路由器信道");
						parent.setChannel("13");
						MyApplication.manager.modifyRouterChannel(parent, handler);
						break;
					}
					case 16:
						MyApplication.manager.bindDevices(router_ip,devices.get(num), handler, 15, 16);
						break;
					case 17:// 打开主路由器DHCP
					{
						Log.d(TAG,"6.打开主路由器DHCP");
						MyApplication.manager.openDHCP(parent, 20, 19, handler);
						break;
					}
					case 18:
						MyApplication.manager.modifyRouterChannel(parent, handler);
						break;
					case 19:
						MyApplication.manager.openDHCP(parent, 20, 19, handler);
						break;
					// Hands over to the UI for the new main password through message 11.
					case 20:
					{
						Log.d(TAG,"7.修改主路由器密码");
						handler.obtainMessage(11).sendToTarget();
						break;
					}
					// After the new password was sent, a login with tempPassword proves it was
					// applied. parent's password is then replaced, the lists are armed to refresh,
					// and message 10 starts bridging; otherwise the change is sent again.
					case 21:
					{
						if(StrUtils.isNull(routerService.getPassword())){
							Log.i(TAG,"密码实际未修改成功，继续提交修改");
							MyApplication.manager.changePassword(parent,handler);
						}else{
							if(routerService.getPassword().equals(parent.getTempPassword())){
								isRefresh = true;
								Log.i(TAG,"密码实际已修改成功");
								Log.d(TAG,"开始桥接子路由器");
								parent.setPassword(parent.getTempPassword());
								handler.obtainMessage(10).sendToTarget();
							}else{
								Log.i(TAG,"密码实际未修改成功，继续提交修改");
								MyApplication.manager.changePassword(parent,handler);
							}
						}
						break;
					}
					case 22:
					{
						if(StrUtils.isNull(routerService.getPassword())){
							Log.i(TAG,"密码实际未修改成功，继续提交修改");
							MyApplication.manager.changePassword(parent,handler);
						}else{
							if(routerService.getPassword().equals(parent.getTempPassword())){
								isRefresh = true;
								Log.i(TAG,"密码实际已修改成功");
								Log.d(TAG,"开始桥接子路由器");
								parent.setPassword(parent.getTempPassword());
								handler.obtainMessage(10).sendToTarget();
							}else{
								Log.i(TAG,"密码实际未修改成功，继续提交修改");
								MyApplication.manager.changePassword(parent,handler);
							}
						}
						break;
					}
					// The slave is reconnected for bridging. Its gateway and working password are
					// saved, and its DHCP list is read with follow-ups 12, 10 and 24.
					case 23:
					{
						Log.d(TAG,"9.获取当前子路由器下的设备mac地址");
						childList.get(cur_index).setRouter_ip(router_ip);
						childList.get(cur_index).setPassword(routerService.getPassword());
						MyApplication.manager.getDHCPList(childList.get(cur_index), 12, 10, 24, handler);
						break;
					}
					case 24:
						MyApplication.manager.getDHCPList(childList.get(cur_index), 12, 10, 24, handler);
						break;
					case 25:
						MyApplication.manager.bindDevices(childList.get(cur_index).getRouter_ip(),
								devices.get(num), handler, 26, 25);
						break;
					// The slave's device is bound, so the next decision is whether its gateway
					// must move before bridging.
					case 26:
					{
						Log.d(TAG,"10.1查看是否需要修改子路由器网关");
						whetherModifySlaveRouterGateway();
						break;
					}
					// Follows the bridge request and opens the slave's DHCP, with follow-ups 31
					// and 29.
					case 27:
					{
						Log.i(TAG, "11.打开子路由器dhcp");
						MyApplication.manager.openDHCP(childList.get(cur_index), 31, 29, handler);
						break;
					}
					case 28:
						MyApplication.manager.bridge(parent, childList.get(cur_index), handler, 27);
						break;
					case 29:
						MyApplication.manager.openDHCP(childList.get(cur_index), 31, 29, handler);
						break;
					// Reads the slave's DHCP list again so message 14 can check that the bound MAC
					// is still there.
					case 31:
					{
						Log.d(TAG,"12.检查子路由器是否打开DHCP");
						MyApplication.manager.getDHCPList(childList.get(cur_index), 14, 10, 24, handler);
						break;
					}
				}
			}catch (Exception e) {
				// Any failure ends the pass: only the progress dialog is closed, on the handler's
				// thread, and step keeps its value.
				Log.e(TAG, "setting step " + step, e);
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});
			}
		}
	};

	/**
	 * 是否修改网关
	 * @throws Exception
	 */
	private void whetherModifySlaveRouterGateway() throws Exception{
		// Chooses the gateway address the current slave gets before bridging. It either sends the
		// change, with message 15 and then step 0 to check it, or bridges at once with message 16
		// and then step 27. endList is rebuilt on each call through StrUtils.changedHeadOfIp, and
		// the search loops treat it as endings to avoid.
		endList = new ArrayList<Integer>();
		StrUtils.changedHeadOfIp(endList,childList,parent,cur_index);
		WifiInfo child = childList.get(cur_index);
		String changed = child.getChangedIp();
		String body = null;
		int end = StrUtils.getIpEnd(changed);
		// A planned gateway different from the main router's is kept unless StrUtils.checkedIp
		// finds it clashing with another slave. In that case the ending is stepped through
		// ipEndList until StrUtils.isSame finds it outside endList.
		if(!changed.equals(parent.getRouter_ip())){
			Log.d(TAG, "修改后的网关地址与主路由器网关地址不一致");
			if(!StrUtils.checkedIp(child.getSSID(),changed,childList)){
				Log.i(TAG, "修改后的网关地址和从路由器列表里面其他从路由器的网关地址冲突, gateway : "+changed);
				Log.i(TAG, "修改当前网关地址");
				while(StrUtils.isSame(end, endList) > 0){// 寻找一个不与endList重合的网关ip
					end = StrUtils.getIpEnd(end, ipEndList);
				}
				body = StrUtils.getIpBody(changed);
				changed = body+end;
				Log.d(TAG, "changed : "+changed);
				//// 设置修改后的网关地址
				child.setChangedIp(changed);
				handler.obtainMessage(15).sendToTarget();
				// 修改从路由器网关
				MyApplication.manager.modifySlaveRouterGateway(childList.get(cur_index), 0, handler);
			}else{
				Log.d(TAG, "修改后的网关地址和从路由器列表里面其他从路由器的网关地址不冲突, gateway : "+changed);
				// With no clash and no change needed, the bridge is requested straight away.
				if(changed.equals(child.getRouter_ip())){
					Log.d(TAG, "修改后的网关地址与原网关地址一致");
					// 请求桥接子路由器和主路由器
					handler.obtainMessage(16).sendToTarget();
					MyApplication.manager.bridge(parent, childList.get(cur_index), handler, 27);
				}else{
					Log.d(TAG, "修改后的网关地址与原网关地址不一致");
					handler.obtainMessage(15).sendToTarget();
					MyApplication.manager.modifySlaveRouterGateway(childList.get(cur_index), 0, handler);
				}
			}
		}else{
			// The planned gateway equals the main router's, so a new ending is drawn from
			// ipEndList first and moved again if it clashes with another slave.
			Log.i(TAG, "修改后的网关地址与主路由器网关地址一致, end : "+end);
			end = StrUtils.getEnd(end, ipEndList);
			Log.d(TAG, "end : "+end);
			body = StrUtils.getIpBody(changed);
			changed = body+end;
			Log.d(TAG, "将网关地址修改为 : "+changed);
			if(!StrUtils.checkedIp(child.getSSID(),changed,childList)){
				Log.i(TAG, "修改后的网关地址和从路由器列表里面其他从路由器的网关地址冲突, gateway : "+changed);
				Log.i(TAG, "修改当前网关地址");
				for(int i=0;i<endList.size();i++){
					Log.d(TAG, "endList("+i+") : "+endList.get(i));
				}
				while(StrUtils.isSame(end, endList) > 0){// 寻找一个不与endList重合的网关ip
					end = StrUtils.getIpEnd(end,ipEndList);
				}
				changed = body+end;
				Log.d(TAG, "changed : "+changed);
			}
			//// 设置修改后的网关地址
			child.setChangedIp(changed);
			handler.obtainMessage(15).sendToTarget();
			// 修改从路由器网关
			MyApplication.manager.modifySlaveRouterGateway(childList.get(cur_index), 0, handler);
		}
	}

	/**
	 * True only when a gateway has been reported since setting cleared router_ip and the service's
	 * current SSID equals the given router's.
	 */
	private boolean isConnected(WifiInfo wifiInfo){
		if(!StrUtils.isNull(router_ip) && !StrUtils.isNull(routerService.getSSID()) 
				&& routerService.getSSID().equals(wifiInfo.getSSID())){
			return true;
		}
		return false;
	}
	/**
	 * Alternates the service's login password for a router that may have been reset: no password
	 * gives the router's stored one, and the stored one gives none. For example, with stored "x"
	 * the sequence is null, x, null. Any other value is left as it is.
	 */
	private void changPassword(WifiInfo wifiInfo){
		if(StrUtils.isNull(routerService.getPassword())){
			Log.i(TAG,"使用重置前的密码登录");
			routerService.setPassword(wifiInfo.getPassword());
		}else{
			if(routerService.getPassword().equals(wifiInfo.getPassword())){
				Log.i(TAG,"使用重置后密码登录");
				routerService.setPassword(null);
			}
		}
	}
}
