/*
 * Listens on UDP port 50000 in a background thread and treats each datagram's payload as a UTF-8
 * string. The static map keeps the latest string for each sender IP. When an IP appears in the map
 * for the first time, the matching ConnectionInfo in the shared application vector is created or
 * updated, and UploadScreenUpgradeService is started for that IP. Static helpers let other code
 * look up or drop an IP, and they do nothing once onDestroy has cleared the map.
 */
package com.dalvofen.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class CheckScreenVersionService extends Service implements Runnable {
	private static final String TAG = "DALVOFEN.CheckScreenVersionService";
	private DatagramSocket socket;
	private DatagramPacket packet;
	/**
	 * Static and volatile so setIsRun can stop the worker from any thread; it is checked only at
	 * the top of each loop pass, so a thread blocked in receive stops only after a packet arrives
	 * or the socket is closed.
	 */
	private static volatile boolean isRun = true;
	private Thread worker;
	private static ConcurrentHashMap<String, String> inetAddressMap;
	private static Vector<ConnectionInfo> connectionInfoVector;
	private ConnectionInfo connectionInfo;
	private Intent uploadScreenUpgradeService;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d(TAG,"In CheckScreenVersionService info : onCreate");
		inetAddressMap = new ConcurrentHashMap<String, String>();
		uploadScreenUpgradeService = new Intent(this, UploadScreenUpgradeService.class);
		connectionInfoVector = MyApplication.connectionInfoVector;
	}
		
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		isRun = true;
		// A new worker starts only when none is alive, so repeated start requests do not make a
		// second thread try to bind port 50000.
		if (worker == null || !worker.isAlive()) {
			worker = new Thread(this);
			worker.start();
		}
		Logger.d(TAG,"In CheckScreenVersionService info :  onStart");
	}
	
	public static void setIsRun(boolean isRun) {
		CheckScreenVersionService.isRun = isRun;
	}
	
	@Override
	public void run() {
		while (true) {
			try {
				if (!isRun) {
					return;
				}
				if (socket == null) {
					socket = new DatagramSocket(50000);
				}
				if (packet == null) {
					// Datagrams longer than 1024 bytes are cut to this buffer size.
					byte[] recv = new byte[1024];
					packet = new DatagramPacket(recv, recv.length);
				}
				if (socket != null && packet != null) {
					socket.receive(packet);
					// Copies only the bytes received this time, because the reused buffer may
					// still hold bytes from an earlier, longer packet.
					byte[] data = new byte[packet.getLength()];  
					System.arraycopy(packet.getData(), 0, data, 0, packet.getLength());  
					String recvStr = new String(data, "UTF-8");
					// Every datagram overwrites the application-wide version, whichever screen
					// sent it.
					MyApplication.currentVersion = recvStr;
					InetAddress inetAddress = packet.getAddress();
					String inetAddressStr = inetAddress.getHostAddress();
					// This loop always exits after one pass. Example: the first string from IP A
					// adds an entry, creates or updates its ConnectionInfo and starts the upload
					// service, while a later string from A only replaces the map value.
					while (true) {
						if (inetAddressMap.containsKey(inetAddressStr)) {
							inetAddressMap.put(inetAddressStr, recvStr);
							break;
						} else {
							inetAddressMap.put(inetAddressStr, recvStr);
							ConnectionInfo c = PlayOptionsService.queryConnectionInfoByIp(connectionInfoVector, inetAddressStr);
							if (c == null) {
								connectionInfo = new ConnectionInfo();
								connectionInfo.setIp(inetAddressStr);
								connectionInfo.setControllerName(recvStr);
								connectionInfoVector.add(connectionInfo);
							} else {
								c.setIp(inetAddressStr);
								c.setControllerName(recvStr);
							}
							// The Intent is shared, so its extra holds only the IP from the latest
							// start.
							uploadScreenUpgradeService.putExtra("ip_address_str", inetAddressStr);
							startService(uploadScreenUpgradeService);
							Logger.d(TAG,"In CheckScreenVersionService info : 根据" + inetAddressStr + "启动一个socket");
							break;
						}
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, "In CheckScreenVersionService Exception : CheckScreenVersionService.run()->" + e.toString());
			} finally {
				// wait before retrying when the socket could not be set up
				if (socket == null || packet == null) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						Logger.d(TAG,"In CheckScreenVersionService info : socket为空时休眠3s出错",e);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the last string received from that IP, or null if there is none or the service has
	 * been destroyed.
	 */
	public static String getNameByIP(String ip) {
		if (inetAddressMap != null && inetAddressMap.containsKey(ip)) {
			Logger.d(TAG,"In CheckScreenVersionService info : getNameByIP() = " + inetAddressMap.get(ip));
			return inetAddressMap.get(ip);
		} else {
			return null;
		}
	}
	
	public static void removeInetAddressMap(String ip) {
		if (inetAddressMap != null && inetAddressMap.containsKey(ip)) {
			inetAddressMap.remove(ip);
			PlayOptionsService.queryConnectionInfoByIp(connectionInfoVector, ip).setControllerConn(false);
		}
	}
	
	@Override
	public void onDestroy() {
		// Setting isRun false and then closing the socket makes a blocked receive throw, so the
		// worker logs the exception and returns at its next check.
		isRun = false;
		if (socket != null) {
			socket.close();
			socket = null;
		}
		if (packet != null) {
			packet = null;
		}
		if (inetAddressMap != null) {
			inetAddressMap.clear();
			inetAddressMap = null;
		}
		stopService(uploadScreenUpgradeService);
		super.onDestroy();
		Logger.d(TAG,"In CheckScreenVersionService info : onDestroy");
	}
}
