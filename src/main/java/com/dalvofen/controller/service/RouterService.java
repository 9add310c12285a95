/*
 * Keeps the device joined to one chosen Wi-Fi network and reports that network's router IP. A
 * client binds, gets this instance through RouterBinder, sets the SSID, password and listeners,
 * then sets the static isRun flag. Each bind starts another run() thread on this instance. Each
 * pass of run() turns Wi-Fi on if needed, scans, and hands the scan list to the hot-list listener.
 * It then joins the chosen network, drops a different one, or fetches and checks the router IP and
 * passes it with the SSID to the router-info listener. A null IP is reported whenever the link or
 * the address is lost.
 */
package com.dalvofen.controller.service;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dalvofen.controller.util.Logger;
import com.dalvofen.controller.util.StrUtils;
import com.dalvofen.controller.wifi.WifiAdmin;
import com.dalvofen.controller.wifi.wifiInterface.RouterInfoListener;
import com.dalvofen.controller.wifi.wifiInterface.WifiHotListChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 轮询扫描Wifi热点，获取路由器连接信息
 *
 */
public class RouterService extends Service implements Runnable{

	private final String TAG = "bo";

	/**
	 * Created in onCreate, so every method that uses it needs onCreate to have run first.
	 */
	private WifiAdmin wifiAdmin;
	private List<ScanResult> wifiList;

	/**
	 * Cached router address. It is cleared when the link is lost, when the SSID differs or when
	 * the address fails the check, so a later pass fetches it again.
	 */
	private String router_ip = null;  						//连接实时路由器IP
	private String SSID = null;								//连接实时路由器热点名称
	private String Password = null;							//连接实时路由器密码
	private String capabilities;							//扫描、连接路由器加密方式

	int notify=-1;
	RouterBinder binder;
	
	/**
	 * Shared by every instance and every polling thread. While false, run() only sleeps 3 seconds
	 * and checks again. onDestroy sets it false and also ends this instance's polling threads.
	 */
	public static volatile boolean isRun = false;

	private volatile boolean destroyed = false;

	/**
	 * Returned from onBind so a bound client can call the setters on the same instance that run()
	 * reads.
	 */
	public class RouterBinder extends Binder{
		public RouterService getService(){
			return RouterService.this;
		}
	}

	public void onCreate() {
		super.onCreate();
		Logger.d(TAG, "onCreate");
		// 实例化wifi状态管理类
		wifiAdmin = new WifiAdmin(getApplicationContext());
		if (binder==null)
			binder = new RouterBinder();
	}

	/**
	 * Every bind starts one more polling thread, so two binds leave two threads reading and
	 * writing the same fields.
	 */
	public IBinder onBind(Intent intent) {
		Logger.d(TAG, "onBind");
		new Thread(this).start();
		return binder;
	}
	public int onStartCommand(Intent intent,int flags,int startId) {
		Logger.d(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	public void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "onDestroy");
		isRun = false;
		destroyed = true;
	}

	/**
	 * Any exception, including an interrupt during a sleep, is caught at the bottom and ends this
	 * thread; nothing restarts it.
	 */
	public void run() {

		try {
			
			while (!destroyed) {
				if (!isRun) {
					Thread.sleep(3000);
					continue;
				}
				
				// 打开wifi
				if (!wifiAdmin.checkState()) {
					this.router_ip = null;
					//如果wifi关闭，则打开wifi
					wifiAdmin.openWifi();
					// Gives the radio time to come up before the next pass checks it again.
					// router_ip was cleared above because no link can exist yet.
					Thread.sleep(5000);
					Logger.d(TAG, "打开wifi : " + wifiAdmin.checkState());
					continue;
				}

				// 开始扫描
				wifiAdmin.startScan();
				// A short pause after starting the scan, before the scan list is read.
				Thread.sleep(500);
				// 通知扫描到的wifi列表
				if (wifiHotListChangedListener != null)
					wifiHotListChangedListener.changed(wifiAdmin.getWifiList());

				// 判断没有指定的路由器名称，就断开连接的路由器
				if (StrUtils.isNull(SSID)) {
					// With no target SSID the device is pushed off any network. This path skips
					// the one-second sleep at the end, so passes repeat about every 500 ms.
					this.disconnectWifi();
					continue;
				}

				// 检测是否连接路由器
				if (!wifiAdmin.checkWifiConnectingState()) {
					Logger.d(TAG, "未连接路由器");
					this.router_ip = null;    			//如果没有连接路由器ip赋值为空
					// While unlinked, listeners get a null IP and a null SSID.
					if (routerInfoListener != null)
						routerInfoListener.getRouterInfo(this.router_ip,null);
					//如果设置了路由器名称，就尝试连接路由器
					if (!StrUtils.isNull(SSID))
						connectRouter();
				} else {
					Logger.d(TAG, "已连接路由器");
					// 获取当前指定连接的路由器信息
					String local_ssid = wifiAdmin.getSSID();
					// Example: a link whose SSID reads back empty is dropped, even when a target
					// is set.
					if (StrUtils.isNull(local_ssid) || StrUtils.isNull(SSID)) {
						Logger.d(TAG, "当前无指定路由器 : " + SSID);
						this.disconnectWifi();
						continue;
					}

					// 检查当前连接的路由器跟指定的路由器是否一致
					if (!this.checkConnect(local_ssid)) {
						// On a mismatch, checkConnect has already disconnected and reported (null,
						// null), so the rest of the pass is skipped.
						continue;
					}

					// 获取路由器IP
					if (StrUtils.isNull(router_ip)) {
						// 如果路由器ip为空，就从wifi管理类重新获取
						router_ip = wifiAdmin.getRouterIP();
						// The IP is fetched only when none is cached. A cached IP goes to the else
						// branch instead and is re-validated on every pass.
						Logger.d(TAG, "已连接路由器, 没有获取到ip地址就重新获取 : " + router_ip);
						// 检查赋值后是否空，如果空，就清理连接信息，准备下次运行重新连接
						if (StrUtils.isNull(router_ip)) {
							Logger.d(TAG, "还是没有获取到ip地址 : " + router_ip);
							this.router_ip = null;
							if (routerInfoListener != null)
								routerInfoListener.getRouterInfo(this.router_ip,SSID);
							this.disconnectWifi();
						}

						// 检查路由器的ip是否合法
						else if (!StrUtils.ipIsCorrected(router_ip)) {
							Logger.d(TAG, "ip地址不合法 : " + router_ip);
							this.router_ip = null;
							if (routerInfoListener != null)
								routerInfoListener.getRouterInfo(this.router_ip,SSID);
							this.disconnectWifi();
						}

						else if(routerInfoListener!=null)
							routerInfoListener.getRouterInfo(this.router_ip,SSID);

					} else {
						// 检查路由器的ip是否合法
						if (!StrUtils.ipIsCorrected(router_ip)) {
							Logger.d(TAG, "router_ip不合法 : " + router_ip);
							this.router_ip = null;
							if (routerInfoListener != null)
								routerInfoListener.getRouterInfo(this.router_ip,SSID);
							this.disconnectWifi();
							continue;
						}
						if(routerInfoListener!=null)
							routerInfoListener.getRouterInfo(this.router_ip,SSID);
					}
				}

				// One-second pause between full passes.
				Thread.sleep(1000);
			}

		} catch (Exception e) {
			Logger.e("bo", "RouterService Exception : " + e.toString());
			e.printStackTrace();
		}
	}

	// 连接指定名的路由器
	private void connectRouter() throws Exception {

		// Called only from the unlinked branch of run(). getRouterIP is checked first, so if a
		// link came up in the meantime, its IP is reported instead of adding a network. The third
		// argument to createWifiInfo is 1 when the password is empty and 3 otherwise.
		if (StrUtils.isNull(Password) && SSID != null) {
			Log.d(TAG, "无密码登录");
			if (!this.getRouterIP() && SSID != null) {
				Logger.d(TAG, "无密码登录");
				Logger.d(TAG, "SSID : " + SSID);
				Logger.d(TAG, "Password : " + Password);
				wifiAdmin.addNetwork(wifiAdmin.createWifiInfo(SSID, Password, 1));
				Thread.sleep(1000);
			}

		} else if (!StrUtils.isNull(Password) && SSID != null) {
			Logger.d(TAG, "有密码登录");
			Logger.d(TAG, "SSID : " + SSID);
			Logger.d(TAG, "Password : ******");
			if (!this.getRouterIP() && SSID != null) {
				wifiAdmin.addNetwork(wifiAdmin.createWifiInfo(SSID, Password, 3));
				Thread.sleep(1000);
			}

		}

	}

	// 判断当前连接的wifi是否跟指定的wifi一致
	private boolean checkConnect(String ssid) throws Exception {

		// Strips the double quotes Android puts around SSIDs, so "Office" becomes Office, then
		// compares exactly with SSID. On a mismatch it disconnects, clears router_ip, reports
		// (null, null) and returns false.
		boolean result = true;

		// 去掉引号
		ssid = ssid.replaceAll("\"", "");

		// 检查跟设置的wifi名称是否一样，如果不一样就断开连接，准备下次运行重新连接
		if (!StrUtils.isNull(SSID) && !ssid.equals(SSID)) {
			Logger.i("bo","当前连接的路由器 : " + ssid);
			Logger.i("bo","指定的路由器 : " + SSID);
			this.disconnectWifi();
			Logger.e("bo","断开当前连接的路由器");
			this.router_ip = null;
			result = false;
			if (routerInfoListener != null)
				routerInfoListener.getRouterInfo(this.router_ip,null);

			return result;
		}

		return result;
	}

	/**
	 * 断开当前连接的网络
	 */
	public void disconnectWifi() {
		// Acts only while linked, and disconnects by the current network id.
		if(wifiAdmin.checkWifiConnectingState()){
			int netId = wifiAdmin.getNetworkId();
			wifiAdmin.disconnectWifi(netId);
		}
	}

	// 指定过略的wifiHot
	private List<ScanResult> getSpecifiedWifiHot() {

		// Keeps scan results whose SSID contains the target as a substring, so the target Lab
		// matches both Lab and Lab-5G. Null and empty SSIDs are skipped.
		List<ScanResult> list = new ArrayList<ScanResult>();
		for (int i = 0; i < wifiAdmin.getWifiList().size(); i++) {
			ScanResult scanResult = wifiAdmin.getWifiList().get(i);

			if (scanResult == null)
				continue;

			if (scanResult.SSID == null || scanResult.SSID.equals(""))
				continue;

			if (scanResult.SSID.contains(SSID))
				list.add(scanResult);

		}

		return list;

	}

	// 所有wifiHot
	private List<ScanResult> getAllWifiHot() {

		return wifiAdmin.getWifiList();
	}

	//获取路由器IP地址
	private boolean getRouterIP(){
		// Returns true and reports the IP with SSID only when currently linked. The IP is not
		// validated here.
		boolean flag = false;
		//检测是否连接路由器
		if (wifiAdmin.checkWifiConnectingState()) {

			this.router_ip = wifiAdmin.getRouterIP();
			Logger.d(TAG, "路由器ip : " + router_ip);
			Logger.d(TAG, "路由器ssid : " + SSID);
			if(routerInfoListener!=null)
				routerInfoListener.getRouterInfo(this.router_ip,SSID);

			flag = true;
		}

		return flag;
	}

	//检查wifi是否连接
	public boolean checkWifiConnected() {
		return wifiAdmin.checkWifiConnectingState();
	}

	//设置路由器SSID
	public void setSSID(String SSID) {
		// The polling thread reads this on its next pass; a null or empty value makes run()
		// disconnect.
		this.SSID = SSID;
	}

	//获取路由器SSID
	public String getSSID() {
		// Reads the SSID of the live connection, not the stored target, with quotes stripped; null
		// when there is none.
		if (!StrUtils.isNull(this.wifiAdmin.getSSID()))
			return this.wifiAdmin.getSSID().replaceAll("\"", "");
		else
			return null;

	}

	//获取路由器连接密码
	public String getPassword() {
		return Password;
	}

	//设置路由器密码
	public void setPassword(String password) {
		Password = password;
	}

	//设置加密方式(可选参数)
	public void setCapabilities(String capabilities) {
		this.capabilities = capabilities;
	}

	private RouterInfoListener routerInfoListener;
	//获取路由器接口
	public void setRouterInfoListener(RouterInfoListener routerInfoListener) {
		this.routerInfoListener = routerInfoListener;
	}

	//设置扫描wifi热点监听
	public void setWifiHotListChangedListener(WifiHotListChangedListener wifiHotListChangedListener) {
		this.wifiHotListChangedListener = wifiHotListChangedListener;
	}

	private WifiHotListChangedListener wifiHotListChangedListener;


}
