/*
 * Sends configuration commands to a router's local HTTP admin pages (mostly goform endpoints) and
 * reports each outcome to the caller's Handler as a Message, so a multi-step setup can run as a
 * chain of callbacks. Two clients share the work: xUtils HttpUtils sends changePassword, bridge
 * and modifyRouterChannel, and one Volley RequestQueue sends the rest. Results follow a common
 * shape: most successes post what=9 with arg1 naming the next step, and failures post what=0,
 * arg1=1 and arg2 a step code. getWifiHotsInfos fills in the main router's WifiInfo, stores a
 * changed IP on the slave's WifiInfo, and then calls modifySlaveRouterGateway or bridge itself, so
 * those objects carry state from one call to the next.
 */
package com.dalvofen.controller.wifi;

import android.os.Handler;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.Device;
import com.dalvofen.controller.bean.WifiInfo;
import com.dalvofen.controller.util.StrUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouterManager {

	/**
	 * xUtils client used for the password, bridge and channel requests; those requests never enter
	 * the Volley queue, so shutdown does not cancel them.
	 */
	private HttpUtils httpUtils;
	/**
	 * One Volley queue shared by every StringRequest in this class.
	 */
	private RequestQueue requestQueue;

	/**
	 * The holder class is initialised on the first call, so the single instance and its Volley
	 * queue are built lazily.
	 */
	public static RouterManager getInstance() {
		return RouterManagerHolder.MANAGER;
	}

	/**
	 * The Volley queue is created from the context returned by MyApplication.getContext(), so that
	 * context must be available before the first getInstance call.
	 */
	private RouterManager() {
		httpUtils = new HttpUtils();
		requestQueue = Volley.newRequestQueue(MyApplication.getContext());
	}

	/**
	 * 修改路由器密码
	 * 
	 * @param wifiInfo
	 * @param handler
	 */
	public void changePassword(final WifiInfo wifiInfo, final Handler handler) {
		String url = "http:" + File.separator + File.separator
				+ wifiInfo.getRouter_ip() + File.separator + "goform"
				+ File.separator + "wirelessSetSecurity";

		Log.d("bo", "4.修改路由器密码 url : " + url);
		String PIN = null;
		RequestParams params = new RequestParams();
		params.addBodyParameter("wifiEn", "disabled");
		params.addBodyParameter("wpsmethod", "pbc");
		params.addBodyParameter("GO", "wireless_security.asp");
		params.addBodyParameter("ssidIndex", wifiInfo.getSSID());
		// security_mode is read from the WifiInfo, which getWifiHotsInfos fills from the scan for
		// the main router, and the new passphrase comes from getTempPassword.
		params.addBodyParameter("security_mode", wifiInfo.getSecurityMode());
		params.addBodyParameter("security_shared_mode", "enable");
		params.addBodyParameter("wep_default_key", "1");
		params.addBodyParameter("wep_key_1", "ASCII");
		params.addBodyParameter("WEP1Select", "1");
		params.addBodyParameter("wep_key_2", "ASCII");
		params.addBodyParameter("WEP2Select", "1");
		params.addBodyParameter("wep_key_3", "ASCII");
		params.addBodyParameter("WEP3Select", "1");
		params.addBodyParameter("wep_key_4", "ASCII");
		params.addBodyParameter("WEP4Select", "1");
		params.addBodyParameter("cipher", "aes");
		params.addBodyParameter("passphrase", wifiInfo.getTempPassword());
		params.addBodyParameter("keyRenewalInterval", "3600");
		params.addBodyParameter("wpsenable", "disabled");
		params.addBodyParameter("wpsMode", "pbc");
		params.addBodyParameter("PIN", PIN);

		// Posts what=9 with arg1=21 on success, and what=0, arg1=1, arg2=22 on failure; the
		// response body is not checked.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						Log.i("bo", "changePassword.onFailure : "
								+ exception.toString());
						handler.obtainMessage(0, 1, 22).sendToTarget();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("bo", "changePassword.onSuccess");
						handler.obtainMessage(9, 21, 0).sendToTarget();
					}
				});
	}

	/**
	 * 获取附近热点信息
	 * 
	 * @param mainRouterInfo
	 * @param slaveRouterInfo
	 * @param handler
	 */
	public void getWifiHotsInfos(final WifiInfo mainRouterInfo,
			final WifiInfo slaveRouterInfo, final Handler handler) {
		String url = "http:" + File.separator + File.separator
				+ slaveRouterInfo.getRouter_ip() + File.separator + "goform"
				+ File.separator + "WDSScan";
		Log.d("bo", "获取所有热点信息 : " + url);

		// A StringRequest built with only a URL is sent as GET.
		StringRequest sReq = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d("bo", "getWifiHotsInfos, onResponse");

						// The parsed list is read as flat groups of SSID, MAC, channel and
						// security mode; for example ["Home","aa:bb:cc:dd:ee:ff","6","psk"] gives
						// Home MAC aa:bb:cc:dd:ee:ff, channel 6 and mode psk.
						List<String> results = StrUtils.getWifiHotsInfos(response);

						for (int i = 0; i < results.size(); i++) {
							if (results.get(i).equals(
									mainRouterInfo.getSSID())) {
								mainRouterInfo.setMacAddress(results.get(i + 1));
								mainRouterInfo.setChannel(results.get(i + 2));
								mainRouterInfo.setSecurityMode(results.get(i + 3));
								
								// Only the first entry equal to the main SSID is used; if none
								// matches, the main router's MAC, channel and security mode keep
								// their earlier values.
								break;
							}
						}
						
						Log.d("bo", "5.1.判断是否需要修改子路由器网关");
						
						Log.d("bo", "调整子路由器网关。保证前三段相同");
						// The branches below compare this value with both the main router's IP and
						// the slave's current IP to choose between changing the slave's LAN
						// address and bridging straight away.
						String changedIp = StrUtils.changedHeadOfIp(
								slaveRouterInfo.getRouter_ip(),
								mainRouterInfo.getRouter_ip());

						Log.d("bo", "修改后的子路由器ip : " + changedIp);
						Log.d("bo", "修改前的子路由器ip : "
								+ slaveRouterInfo.getRouter_ip());
						Log.d("bo", "主路由器ip : "
								+ mainRouterInfo.getRouter_ip());

						/**
						 * 1. 修改后ip与主路由器ip一致: 调整终位后再决定修改子路由器网关或桥接
						 */
						if (changedIp.equals(mainRouterInfo.getRouter_ip())) {
							// Case 1a: the value equals both IPs, so the slave and main routers
							// share an address; the slave is given a new address from changedIpEnd
							// before its LAN IP is changed.
							if (changedIp.equals(slaveRouterInfo.getRouter_ip())) {
								Log.d("bo", "修改后ip与主路由器ip一致, 修改后ip与原ip一致");

								changedIp = StrUtils.changedIpEnd(
										slaveRouterInfo.getRouter_ip(),
										mainRouterInfo.getRouter_ip());

								Log.d("bo", "5.2  修改子路由器网关");
								
								// getParams in modifySlaveRouterGateway reads getChangedIp when
								// Volley builds the body, so it must be set before that call.
								slaveRouterInfo.setChangedIp(changedIp);
								// what=15 is posted before the request is sent; when the gateway
								// change succeeds, that method posts what=9 with arg1=16.
								handler.obtainMessage(15).sendToTarget();

								modifySlaveRouterGateway(slaveRouterInfo,
										16, handler);
							} else {
								Log.d("bo", "修改后ip与主路由器ip一致, 修改后ip与原ip不一致");

								// Case 1b: the value equals the main IP but differs from the
								// slave's, so its last part is adjusted again and the result
								// decides between bridging and a gateway change.
								changedIp = StrUtils.changedIpEnd(changedIp,
										mainRouterInfo.getRouter_ip());
								if (changedIp.equals(slaveRouterInfo
										.getRouter_ip())) {
									Log.d("bo", "修改后ip与主路由器ip不一致, 修改后ip与原ip一致");

									Log.d("bo", "6.将子路由器桥接至主路由器上");
									// what=16 is posted before bridging, and bridge reports
									// success as what=9 with arg1=27.
									handler.obtainMessage(16).sendToTarget();

									// bridge only throws from URL encoding; the exception is
									// printed and no further message follows the 16 already
									// posted.
									try {
										bridge(mainRouterInfo,
												slaveRouterInfo, handler,
												27);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									Log.d("bo", "修改后ip与主路由器ip不一致, 修改后ip与原ip不一致");

									Log.d("bo", "5.2  修改子路由器网关");
									
									slaveRouterInfo.setChangedIp(changedIp);
									handler.obtainMessage(15).sendToTarget();

									modifySlaveRouterGateway(slaveRouterInfo,
											16, handler);
								}
							}
						} else {/**
								 * 2. 修改后ip与主路由器ip不一致,修改后ip与原ip一致: 直接桥接
								 */
							if (changedIp.equals(slaveRouterInfo.getRouter_ip())) {
								// Case 2: the value differs from the main IP but equals the
								// slave's own IP, so no address change is needed and the slave is
								// bridged directly.
								Log.d("bo", "修改后ip与主路由器ip不一致, 修改后ip与原ip一致");

								Log.d("bo", "6.将子路由器桥接至主路由器上");
								handler.obtainMessage(16).sendToTarget();

								try {
									bridge(mainRouterInfo, slaveRouterInfo,
											handler, 27);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {/**
									 * 3. 修改后ip与主路由器ip不一致,修改后ip与原ip不一致:
									 * 修改子路由器网关
									 */
								Log.d("bo", "修改后ip与主路由器ip不一致, 修改后ip与原ip不一致");

								// Case 3: the value differs from both IPs, so the slave's LAN
								// address is changed to it first.
								Log.d("bo", "5.2  修改子路由器网关");
								
								slaveRouterInfo.setChangedIp(changedIp);
								handler.obtainMessage(15).sendToTarget();

								modifySlaveRouterGateway(slaveRouterInfo,
										16, handler);
							}
						}
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("bo",
								"getWifiHotsInfos, onErrorResponse : "
										+ error.toString());
						// A failed scan request posts what=0, arg1=1, arg2=14, and no gateway
						// change or bridge follows.
						handler.obtainMessage(0, 1, 14).sendToTarget();
					}
				});

		// 设置为不使用缓存
		sReq.setShouldCache(false);
		// Each call adds its request and then calls start() on the shared queue; the same pattern
		// ends every Volley method here.
		requestQueue.add(sReq);
		requestQueue.start();

	}

	/**
	 * 修改子路由器的网关, 确保子路由器网关和主路由器网关不同
	 * 
	 * @param wifiInfo
	 * @param nextWhat
	 * @param handler
	 */
	public void modifySlaveRouterGateway(final WifiInfo wifiInfo,
			final int nextWhat, final Handler handler) {
		Log.d("bo", "修改子路由器网关，确保子路由器网关和主路由器网关不同");

		// The request goes to the slave's current address and asks it to move its LAN IP to
		// getChangedIp with a /24 mask.
		String routerIp = wifiInfo.getRouter_ip();
		String url = "http:" + File.separator + File.separator
				+ routerIp + File.separator + "goform" + File.separator
				+ "AdvSetLanip";
		Log.d("bo", "修改路由器网关, url : " + url);
		Log.d("bo", "changedGateway, 修改前的网关ip : " + wifiInfo.getRouter_ip());

		StringRequest sReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d("bo", "changedGateway, onSuccess");

						// Success forwards the caller's nextWhat as arg1, so getWifiHotsInfos
						// continues the chain with step 16.
						handler.obtainMessage(9, nextWhat, 0)
								.sendToTarget();
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("bo",
								"changedGateway, onFailure : "
										+ error.toString());
						// Unlike the other failure paths, arg2 here is 0 rather than a step code.
						handler.obtainMessage(0, 1, 0)
								.sendToTarget();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls getParams when it builds the POST body, so the form fields reflect
				// the WifiInfo as it is at send time, not at the moment of the call.
				Map<String, String> params = new HashMap<String, String>();

				params.put("GO", "lan.asp");
				params.put("LANIP", wifiInfo.getChangedIp());
				params.put("LANMASK", "255.255.255.0");

				return params;
			}

		};

		// 设置为不使用缓存
		sReq.setShouldCache(false);
		requestQueue.add(sReq);
		requestQueue.start();
	}

	/**
	 * 主路由器与子路由器桥接
	 * 
	 * @param mainRouterInfo
	 * @param slaveRouterInfo
	 * @param handler
	 * @param nextWhat
	 * @throws Exception
	 */
	public void bridge(final WifiInfo mainRouterInfo,
			final WifiInfo slaveRouterInfo, final Handler handler,
			final int nextWhat) throws Exception {
		String url;

		// A non-empty main router password selects psk security, with the password URL-encoded as
		// the passphrase.
		if (!StrUtils.isNull(mainRouterInfo.getPassword())) {
			
			// SSID and password are URL-encoded in UTF-8 so that spaces, '&' or '=' in them cannot
			// split the query string.
			String mssid = URLEncoder.encode(mainRouterInfo.getSSID(), "utf-8");
			String post = URLEncoder.encode(mainRouterInfo.getPassword(), "utf-8");
			
			Log.d("bo", "有密码桥接");
			Log.d("bo", "主路由器加密方式 : " + mainRouterInfo.getSecurityMode());

			url = "http:"
					+ File.separator
					+ File.separator
					+ slaveRouterInfo.getRouter_ip()
					+ File.separator
					+ "goform"
					+ File.separator
					+ "wirelessMode?wds_list=1&extra_mode=apclient&"
					+ "ssid="
					+ mssid
					+ "&channel=13&wds_1=&"
					+ "wds_2=&security=psk&wep_default_key=1&wep_key_1=ASCII&WEP1Select=1&"
					+ "wep_key_2=ASCII&WEP2Select=1&wep_key_3=ASCII&WEP3Select=1&wep_key_4=ASCII&"
					+ "WEP4Select=1&cipher=aes&passphrase="+post+"&keyRenewalInterval=3600&wlsSlt=radiobutton";
		} else {
			// Without a password the request sets security=Disable; the passphrase field is still
			// sent with a fixed value.
			Log.d("bo", "无密码桥接 : " + mainRouterInfo.getPassword());

			url = "http:"
					+ File.separator
					+ File.separator
					+ slaveRouterInfo.getRouter_ip()
					+ File.separator
					+ "goform"
					+ File.separator
					+ "wirelessMode?wds_list=1&extra_mode=apclient&"
					+ "ssid="
					+ URLEncoder.encode(mainRouterInfo.getSSID(), "utf-8")
					+ "&channel=13&wds_1=&"
					+ "wds_2=&security=Disable&wep_default_key=1&wep_key_1=ASCII&WEP1Select=1&"
					+ "wep_key_2=ASCII&WEP2Select=1&wep_key_3=ASCII&WEP3Select=1&wep_key_4=ASCII&"
					+ "WEP4Select=1&cipher=aes&passphrase=12345678&keyRenewalInterval=3600&wlsSlt=radiobutton";
		}

		// 日志中隐藏密码
		Log.d("bo", "桥接, url : " + url.replaceAll("passphrase=[^&]*", "passphrase=***"));

		// The bridge is a GET request and every setting travels in the query string built above.
		httpUtils.send(HttpRequest.HttpMethod.GET, url,

		new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				Log.i("bo", "bridge, onFailure : " + exception.toString());
				handler.obtainMessage(0, 1, 28)
						.sendToTarget();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("bo", "bridge, onSuccess");
				// Success reports the caller's nextWhat as arg1; failure posts what=0, arg1=1,
				// arg2=28.
				handler.obtainMessage(9, nextWhat,
						0).sendToTarget();
			}
		});
	}

	/**
	 * 修改主路由器信道
	 * 
	 * @param mainRouterInfo
	 * @param handler
	 */
	public void modifyRouterChannel(final WifiInfo mainRouterInfo,
			final Handler handler) {
		String url = "http:" + File.separator + File.separator
				+ mainRouterInfo.getRouter_ip() + File.separator + "goform"
				+ File.separator + "wirelessBasic";
		Log.d("bo", "修改主路由器信道, url : " + url);

		// mssid_1 stays null, so the second SSID field is sent without a value.
		String mssid_1 = null;
		RequestParams params = new RequestParams();
		params.addBodyParameter("GO", "wireless_basic.asp");
		params.addBodyParameter("en_wl", "1");
		params.addBodyParameter("enablewireless", "1");
		params.addBodyParameter("ssid", mainRouterInfo.getSSID());
		params.addBodyParameter("mssid_1", mssid_1);
		params.addBodyParameter("wirelessmode", "9");
		params.addBodyParameter("broadcastssid", "0");
		params.addBodyParameter("ap_isolate", "0");
		// The channel comes from the WifiInfo; within this class only getWifiHotsInfos sets it, so
		// the scan should run before this call.
		params.addBodyParameter("channel", mainRouterInfo.getChannel());
		params.addBodyParameter("n_bandwidth", "1");
		params.addBodyParameter("n_extcha", "1");
		params.addBodyParameter("wmm_capable", "on");
		params.addBodyParameter("apsd_capable", "off");
		params.addBodyParameter("wl_power", "HK");

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,

		new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				Log.i("bo", "modifyRouterChannel, onFailure : "
						+ exception.toString());
				// Failure posts arg2=18, and success posts what=9 with arg1=17.
				handler.obtainMessage(0, 1, 18).sendToTarget();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("bo", "modifyRouterChannel, onSuccess");
				handler.obtainMessage(9, 17, 0).sendToTarget();
			}
		});
	}

	/**
	 * 获取路由器的Dhcp客户端列表
	 * 
	 * @param wifiInfo
	 * @param handler
	 */
	public void getDHCPList(final WifiInfo wifiInfo, final int successNextWhat,
			final int failureNextWhat, final int errorWhat, final Handler handler) {
		String url = "http:" + File.separator + File.separator
				+ wifiInfo.getRouter_ip() + File.separator
				+ "lan_dhcp_clients.asp";
		Log.d("bo", "获取DHCP客户端列表, url : " + url);

		StringRequest sReq = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The client table is taken from between the first '(' and the first ')'
						// in the page.
						int start = response.indexOf("(");
						int end = response.indexOf(")");

						// A missing '(' or a ')' before it yields an empty string, which leads to
						// the "no devices" branch below.
						String tableDevice = (start < 0 || end < start) ? ""
								: response.substring(start + 1, end);
						Log.d("bo", "getDHCPList, onResponse : " + tableDevice);

						if (!StrUtils.isNull(tableDevice)) {
							// All newlines, tabs, carriage returns and spaces are removed before
							// splitting, so no entry keeps surrounding whitespace.
							tableDevice = tableDevice.replaceAll("\n", "")
									.replaceAll("\t", "").replaceAll("\r", "")
									.replaceAll(" ", "").replaceAll(" ", "");

							if (tableDevice.contains(",")) {
								tableDevice = tableDevice.replaceAll(",", "");
							}

							// After the commas are dropped, splitting on the apostrophe turns
							// "'a','b'" into "'a''b'" and then ["", "a", "", "b"]: a leading empty
							// element is kept and trailing empty ones are dropped.
							String[] deviceArray = tableDevice.split("'");

							// Success uses successNextWhat directly as the message what, not 9,
							// and carries the String array as obj.
							handler.obtainMessage(successNextWhat, deviceArray)
									.sendToTarget();
						} else {
							Log.i("bo", "DHCP列表下没有设备");
							// With no devices, the main router reports what=0, arg1=2, and a slave
							// router sends failureNextWhat so the caller can take another step.
							if (wifiInfo.isMainRouter()) {
								handler.obtainMessage(0,
										2, 0).sendToTarget();
							} else {
								handler.obtainMessage(failureNextWhat)
										.sendToTarget();
							}
						}
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("bo",
								"getDHCPList, onErrorResponse : "
										+ error.toString());
						// A network failure posts what=0, arg1=1 with the caller's errorWhat as
						// arg2.
						handler.obtainMessage(0, 1,
								errorWhat).sendToTarget();
					}
				});

		// 设置为不使用缓存
		sReq.setShouldCache(false);
		requestQueue.add(sReq);
		requestQueue.start();
	}

	/**
	 * 绑定DHCP列表上的设备
	 * 
	 * @param routerIp
	 * @param device
	 * @param handler
	 * @param successWhat
	 * @param errorWhat
	 */
	public void bindDevices(String routerIp, final Device device,
			final Handler handler, final int successWhat, final int errorWhat) {
		String url = "http:" + File.separator + File.separator + routerIp
				+ File.separator + "goform" + File.separator
				+ "DhcpListClient";
		Log.d("bo", "绑定 DHCP列表里的ledmedia设备的到路由器, url : " + url);

		// POST to DhcpListClient with one binding entry; success posts what=9 with
		// arg1=successWhat.
		StringRequest sReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("bo", "bindDHCPList, onSuccess");
						handler.obtainMessage(9, successWhat,
								0).sendToTarget();
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("bo",
								"bindDHCPList, onFailure : " + error.toString());
						handler.obtainMessage(0, 1,
								errorWhat).sendToTarget();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();
				params.put("GO", "lan_dhcp_clients.asp");
				// The entry is sent as ";<ip>;<mac>;1;3600", built from the Device's IP and MAC
				// address.
				params.put("list1", ";" + device.getIpAddress() + ";"
						+ device.getMacAddress() + ";1;3600");
				params.put("IpMacEN", "1");
				// LISTLEN is 1 because exactly one entry, list1, is sent.
				params.put("LISTLEN", "1");

				return params;
			}
		};

		// 设置为不使用缓存
		sReq.setShouldCache(false);
		requestQueue.add(sReq);
		requestQueue.start();
	}

	/**
	 * 查看当前连接的路由器是否已做桥接
	 * 
	 * @param wifiInfo
	 * @param handler
	 * @param nextWhat
	 * @param resetCurrentRouter
	 * @param errorWhat
	 */
	public void checkRouterIsBrigde(final WifiInfo wifiInfo,
			final Handler handler, final int nextWhat,
			final int resetCurrentRouter, final int errorWhat) {
		String url = "http:" + File.separator + File.separator
				+ wifiInfo.getRouter_ip() + File.separator
				+ "wireless_basic.asp";
		Log.d("bo", "查看当前连接的路由器是否已做桥接 : " + url);

		StringRequest sReq = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// A page that is empty or has no "ssid000" marker counts as an error and
						// posts errorWhat, the same as a network failure.
						if (!StrUtils.isNull(response)
								&& response.contains("ssid000")) {
							// The SSID read from the page is compared with the expected SSID: a
							// match means the router is not bridged.
							String ssid = StrUtils.getSSID000(response);
							Log.d("bo",
									"checkRouterIsBrigde, onResponse.ssid000 : "
											+ ssid);
							Log.d("bo",
									"checkRouterIsBrigde, 当前指定的路由器SSID : "
											+ wifiInfo.getSSID());
							/**
							 * 若有桥接，则路由器的ssid会改变，直接用ssid与当前连接的ssid进行比较
							 */
							if (ssid.equals(wifiInfo.getSSID())) {
								Log.d("bo", "截取出的ssid与当前指定的路由器ssid相等，则表示未桥接");
								handler.obtainMessage(nextWhat).sendToTarget();
							} else {
								Log.i("bo",
										"checkRouterIsBrigde, 截取出的ssid与指定的路由器ssid不相等，则表示当前路由器已桥接到其他路由器上, 要先重置当前路由器");
								// A different SSID posts what=4 with arg1=resetCurrentRouter and
								// the SSID found as obj, so the caller can reset this router
								// first.
								handler.obtainMessage(
										4,
										resetCurrentRouter, 0, ssid)
										.sendToTarget();
							}
						} else {
							handler.obtainMessage(0, 1,
									errorWhat).sendToTarget();
						}
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("bo",
								"checkRouterIsBrigde, onErrorResponse : "
										+ error.toString());
						handler.obtainMessage(0, 1,
								errorWhat).sendToTarget();
					}
				});

		// 设置为不使用缓存
		sReq.setShouldCache(false);
		requestQueue.add(sReq);
		requestQueue.start();
	}

	/**
	 * Posts the restore-settings command to the given IP; success posts what=9 with
	 * arg1=successNextWhat, and failure posts what=0, arg1=1, arg2=failureNextWhat.
	 */
	public void resetRouter(String routerIp, final int successNextWhat,
			final int failureNextWhat, final Handler handler) {
		String url = "http:" + File.separator + File.separator + routerIp
				+ File.separator + "goform" + File.separator
				+ "SysToolRestoreSet";
		Log.d("bo", "路由器恢复出厂设置, url : " + url);

		StringRequest sReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("bo", "resetRouter, onSuccess");
						handler.obtainMessage(9,
								successNextWhat, 0).sendToTarget();
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("bo",
								"resetRouter, onFailure : " + error.toString());
						handler.obtainMessage(0, 1,
								failureNextWhat).sendToTarget();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				// Form fields for the SysToolRestoreSet page; the router's reply body is ignored.
				params.put("CMD", "SYS_CONF");
				params.put("GO", "system_reboot.asp");
				params.put("CCMD", "0");

				return params;
			}
		};

		// 设置为不使用缓存
		sReq.setShouldCache(false);
		requestQueue.add(sReq);
		requestQueue.start();
	}

	public void openDHCP(final WifiInfo wifiInfo, final int successNextWhat,
			final int failureNextWhat, final Handler handler) {
		String url = "http:" + File.separator + File.separator
				+ wifiInfo.getRouter_ip() + File.separator + "goform"
				+ File.separator + "DhcpSetSer";
		Log.d("bo", "开启DHCP, url : " + url);

		StringRequest sReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("bo", "openDHCP, onSuccess");
						handler.obtainMessage(9,
								successNextWhat, 0).sendToTarget();
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("bo",
								"openDHCP, onFailure : " + error.toString());
						handler.obtainMessage(0, 1,
								failureNextWhat).sendToTarget();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				params.put("GO", "lan_dhcps.asp");
				params.put("dhcpEn", "1");
				params.put("dips", "192.168.0.100");

				if (wifiInfo.isMainRouter()) {
					Log.d("bo", "开启主路由器DHCP : " + wifiInfo.getSSID());
					params.put("dipe", "192.168.0.190");
				} else {
					Log.d("bo", "开启子路由器DHCP : " + wifiInfo.getSSID());
					params.put("dipe", "192.168.0.150");
				}

				params.put("DHLT", "86400");

				return params;
			}
		};

		// 设置为不使用缓存
		sReq.setShouldCache(false);
		requestQueue.add(sReq);
		requestQueue.start();
	}

	/**
	 * The filter returns true for every request, so every request still in the Volley queue is
	 * cancelled; xUtils requests already sent are not affected.
	 */
	public void shutdown() {
		requestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}

	/**
	 * Holder idiom: JVM class initialisation creates MANAGER once, on the first access through
	 * getInstance.
	 */
	private static class RouterManagerHolder {
		static final RouterManager MANAGER = new RouterManager();
	}

}
