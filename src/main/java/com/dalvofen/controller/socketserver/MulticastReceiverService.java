/*
 * Listens for UDP datagrams on port 50222 on one background thread, reads each payload as a
 * controller name for the sender's IP, and starts PlaySocketService with that IP so it opens a
 * connection. onStart resets the static map and run flag, then starts the receive thread unless
 * one is alive; run loops until isRun is false or any exception occurs. The static inetAddressMap
 * is shared: getNameByIP reads it, and removeInetAddressMap (called by PlaySocketService when a
 * connection fails or closes) drops an IP and marks its ConnectionInfo disconnected. Entries are
 * kept in the application's shared connection vector.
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
 * 接收无线广播的服务
 * */
public class MulticastReceiverService extends Service implements Runnable {

	private DatagramSocket socket;
	private DatagramPacket packet;

	private final static String TAG = "DALVOFEN.MulticastReceiverService";

	/**
	 * Maps sender IP to the first payload received from it; static so the static lookup and
	 * removal methods can reach it, replaced in every onStart and set to null in onDestroy, which
	 * is why readers check for null.
	 */
	private static ConcurrentHashMap<String, String> inetAddressMap;

	private Intent playSocketService;

	private ConnectionInfo connectionInfo;
	/**
	 * Assigned in onStart to the same Vector as MyApplication.connectionInfoVector, so entries
	 * added here are seen by all code using that vector.
	 */
	private static Vector<ConnectionInfo> connectionInfoVector;

	private String inetAddressStr = null;
	/**
	 * Read only before each receive, so a thread blocked in receive sees a change only after the
	 * next datagram or an exception.
	 */
	public static volatile boolean isRun = true;
	private Thread receiveThread;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Logger.d("bo","In MulticastReceiverService info :  onStart");
		isRun = true;
		// A fresh map makes every IP count as new again, so the next datagram from an already
		// known IP starts PlaySocketService once more.
		inetAddressMap = new ConcurrentHashMap<String, String>();
		playSocketService = new Intent(this, PlaySocketService.class);
		connectionInfoVector = MyApplication.connectionInfoVector;
		// Keeps repeated onStart calls from starting a second thread that would try to bind the
		// same port.
		if (receiveThread == null || !receiveThread.isAlive()) {
			receiveThread = new Thread(this);
			receiveThread.start();
		}

	}
	
	public static void setIsRun(boolean isRun) {
		MulticastReceiverService.isRun = isRun;
	}

	@Override
	public void run() {

		while (true) {
			try {
				if(!isRun){
					return;
				}
				if (socket == null) {

					// Bound lazily on the receive thread; a bind failure throws into the catch
					// below and ends the loop.
					socket = new DatagramSocket(50222);
				}
				if (packet == null) {
					// One 1024-byte buffer is reused for every receive; a longer datagram is cut
					// to 1024 bytes.
					byte[] buffer = new byte[1024];
					packet = new DatagramPacket(buffer, buffer.length);
				}
				if (socket != null && packet != null) {
					socket.receive(packet);
					// Copies only the received length, because the reused buffer can still hold
					// bytes from an earlier, longer datagram.
					byte[] recvData = new byte[packet.getLength()];
					System.arraycopy(packet.getData(), 0, recvData, 0,
							packet.getLength());
					String recvStr = new String(recvData, "UTF-8");
					InetAddress inetAddress = packet.getAddress();
					inetAddressStr = inetAddress.getHostAddress();
					Logger.d("bo","In MulticastReceiverService info : "+ inetAddressStr + " = " + recvStr);

					// Only the first payload per IP is kept in the map; later payloads update the
					// ConnectionInfo name but not the map.
					boolean isNewAddress = !inetAddressMap.containsKey(inetAddressStr);
					if (isNewAddress) {
						inetAddressMap.put(inetAddressStr, recvStr);
					}


					ConnectionInfo c = PlayOptionsService.queryConnectionInfoByIp(connectionInfoVector, inetAddressStr);
					// The first datagram from an IP not in the map starts PlaySocketService. Later
					// datagrams from that IP only refresh its entry.
					if (null == c) {
						connectionInfo = new ConnectionInfo();
						connectionInfo.setIp(inetAddressStr);
						connectionInfo.setControllerName(recvStr);
						connectionInfoVector.add(connectionInfo);
						// The same Intent is reused, so putExtra overwrites the previous IP before
						// startService delivers it to PlaySocketService.onStart.
						playSocketService.putExtra(
								PlaySocketService.IP_ADDRESS_EXTRA_NAME,
								inetAddressStr);
						startService(playSocketService);
					}else{
						c.setIp(inetAddressStr);
						c.setControllerName(recvStr);
						if (isNewAddress) {
							playSocketService.putExtra(
									PlaySocketService.IP_ADDRESS_EXTRA_NAME,
									inetAddressStr);
							startService(playSocketService);
						}
					}
					
				}
				
			} catch (Exception e) {

				// Any exception, including a receive failure after onDestroy closes the socket,
				// ends the loop at the next check; a new thread starts only from a later onStart.
				isRun=false;
			}finally{
				
					if(socket!=null&&packet==null){
					} 
				
			}
		}

	}

	/**
	 * Returns the first payload seen from that IP, or null if the IP is unknown or the service has
	 * been destroyed.
	 */
	public static String getNameByIP(String ipAddressStr) {

		if (null != inetAddressMap && inetAddressMap.containsKey(ipAddressStr)) {

			return inetAddressMap.get(ipAddressStr);
		}
		return null;

	}

	/**
	 * The entry stays in the vector and is only marked disconnected, while the IP leaves the map, so
	 * a later datagram from that IP refreshes it and starts PlaySocketService again.
	 */
	public static void removeInetAddressMap(String ipAddressStr) {

		if (null != inetAddressMap && inetAddressMap.containsKey(ipAddressStr)) {
			inetAddressMap.remove(ipAddressStr);
			if (connectionInfoVector == null) {
				
				Logger.e("as", "null==connectionInfoVector");
			}
			if (ipAddressStr == null) {
				
				Logger.e("as", "null==ipAddressStr");
				
			}
			// If no entry matches, only the vector size is logged and no flag is changed.
			ConnectionInfo info = PlayOptionsService.queryConnectionInfoByIp(connectionInfoVector, ipAddressStr);
			if (info == null) {
				
				Logger.e("as", "connectionInfoVector.size = " + connectionInfoVector.size());
				
			} else {
				info.setControllerConn(false);
			}
		}
		
	}

	@Override
	public void onDestroy() {

		// Closing the socket makes a blocked receive throw, which stops the receive thread.
		if (socket != null) {
			socket.close();
			socket = null;
		}
		if (null != packet) {
			packet = null;
		}
		if (null != inetAddressMap) {
			inetAddressMap.clear();
			inetAddressMap = null;
		}
		isRun=false;
		// Stops PlaySocketService together with this service.
		stopService(playSocketService);

		super.onDestroy();
	}

}
