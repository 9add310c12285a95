/*
 * Listens on UDP port 50222 on a background thread and treats each datagram's UTF-8 payload as the
 * sender's controller name. The first datagram from an IP records the name in inetAddressMap, adds
 * or updates that IP's ConnectionInfo in the application-wide vector, and starts
 * ClientSocketService with the IP. Later datagrams from the same IP only refresh the name.
 * ClientSocketService calls removeInetAddressMap when a connection fails or closes, which lets the
 * next datagram from that IP start a new connection.
 */
package com.dalvofen.controller.socketserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service: receives UDP packets and starts a client socket for each new sender.
 */
public class DatagramSocketService extends Service implements Runnable {

	private static final String TAG = "DALVOFEN.DatagramSocketService";

	private DatagramSocket socket;

	private DatagramPacket packet;

	/**
	 * Static so that setIsRun can stop the loop. It is checked only between receives, so a blocked
	 * receive ends when onDestroy closes the socket and receive throws.
	 */
	private static volatile boolean isRun = true;

	private Thread receiveThread;

	/**
	 * Created in onCreate and nulled in onDestroy, which is why the static accessors check for
	 * null.
	 */
	private static ConcurrentHashMap<String, String> inetAddressMap;

	private Intent clientSocketService;

	private ConnectionInfo connectionInfo;

	private static Vector<ConnectionInfo> connectionInfoVector;

	@Override
	public void onCreate() {
		super.onCreate();
		inetAddressMap = new ConcurrentHashMap<String, String>();
		clientSocketService = new Intent(this, ClientSocketService.class);
		Logger.d(TAG, "In DatagramSocketService Info : onCreate");
		connectionInfoVector = MyApplication.connectionInfoVector;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		isRun = true;
		// Repeated starts reuse a live receiver instead of starting a second one on the same port.
		if (receiveThread == null || !receiveThread.isAlive()) {
			receiveThread = new Thread(this);
			receiveThread.start();
		}
		Logger.d(TAG, "In DatagramSocketService Info : onStart");
	}

	public static void setIsRun(boolean isrun) {
		DatagramSocketService.isRun = isrun;
	}

	@Override
	public void run() {
		String recvStr;
		InetAddress inetAddress;
		String inetAddressStr;
		try {
			while (isRun) {
				try {
					// Created lazily. If binding fails, the finally below waits 3 seconds before
					// the next attempt.
					if (socket == null) {
						socket = new DatagramSocket(50222);
					}
					if (packet == null) {
						byte data[] = new byte[1024];
						packet = new DatagramPacket(data, data.length);
					}
					if (socket != null && packet != null) {
						socket.receive(packet);
						// Copies only the received length, so bytes left in the buffer by a longer
						// earlier datagram are not decoded. For example, a 5-byte name that
						// follows a 12-byte one yields 5 bytes.
						byte[] recvData = new byte[packet.getLength()];
						Logger.d(TAG, "In DatagramSocketService Info recvData : recvData.length = " + recvData.length);
						System.arraycopy(packet.getData(), 0, recvData, 0, packet.getLength());
						recvStr = new String(recvData, "UTF-8");// 控制终端发送的名字
						inetAddress = packet.getAddress();
						inetAddressStr = inetAddress.getHostAddress();
						Logger.d(TAG, "In DatagramSocketService Info : " + "inetAddressStr = " + inetAddressStr);
						// Both branches store the latest name, but only an unknown IP triggers the
						// ConnectionInfo update and a new connection.
						if (inetAddressMap.containsKey(inetAddressStr)) {
							inetAddressMap.put(inetAddressStr, recvStr);
						} else {
							inetAddressMap.put(inetAddressStr, recvStr);
							ConnectionInfo c = PlayOptionsService.queryConnectionInfoByIp(connectionInfoVector,
									inetAddressStr);
							if (c == null) {
								connectionInfo = new ConnectionInfo();
								connectionInfo.setIp(inetAddressStr);
								connectionInfo.setControllerName(recvStr);
								connectionInfoVector.add(connectionInfo);
							} else {
								c.setIp(inetAddressStr);
								c.setControllerName(recvStr);
							}
							// The same intent is reused, so each start carries only the newest IP
							// extra.
							clientSocketService.putExtra(ClientSocketService.IP_ADDRESS_EXTRA_NAME, inetAddressStr);
							startService(clientSocketService);
							Logger.d(TAG, "In DatagramSocketService Info : " + "根据" + inetAddressStr + "启动一个socket");
						}
					}
				} catch (Exception e) {
					Logger.d(TAG, "In DatagramSocketService exception : DatagramSocketService.run() = " + e.toString());
				} finally {
					if (socket == null || packet == null) {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							Logger.d(TAG, "In DatagramSocketService Info : socket为空时休眠3s出错 : " + e.toString());
						}
					}
				}
			}
		} finally {
			if (socket == null || packet == null) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Logger.d(TAG, "In DatagramSocketService Info : socket为空时休眠3s出错 : " + e.toString());
				}
			}
		}
	}

	/**
	 * 根据Ip地址得到控制终端发来的名字
	 * 
	 * @param ipAddressStr
	 * @return
	 */
	public static String getNameByIP(String ipAddressStr) {
		// Returns null for an unknown IP or while the map does not exist.
		String ipName = null;
		if (inetAddressMap != null && inetAddressMap.containsKey(ipAddressStr)) {
			Logger.d(TAG, "In DatagramSocketService Info : getNameByIP() = " + inetAddressMap.get(ipAddressStr));
			ipName = inetAddressMap.get(ipAddressStr);
		}
		return ipName;
	}

	public static void removeInetAddressMap(String ipAddressStr) {
		// Removing the IP lets the next datagram from it start a new connection. Its
		// ConnectionInfo is marked as not connected.
		if (inetAddressMap != null && inetAddressMap.containsKey(ipAddressStr)) {
			inetAddressMap.remove(ipAddressStr);
			PlayOptionsService.queryConnectionInfoByIp(connectionInfoVector, ipAddressStr).setControllerConn(false);
		}
	}

	@Override
	public void onDestroy() {
		// Stop the loop before closing the socket, so the receive the close interrupts is not
		// repeated.
		isRun = false;
		if (socket != null) {
			socket.close();
			Logger.d(TAG, "socket close");
			socket = null;
		}
		if (packet != null) {
			packet = null;
		}
		if (inetAddressMap != null) {
			inetAddressMap.clear();
			inetAddressMap = null;
		}
		// The vector is the one held by MyApplication, so this empties it for the whole app.
		connectionInfoVector.clear();
		stopService(clientSocketService);
		super.onDestroy();
		Logger.d(TAG, "In DatagramSocketService Info : onDestroy");
	}
}
