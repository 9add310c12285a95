/*
 * Receives UDP datagrams on port 50333 on one background thread, records each sender's payload as
 * its name, and starts UploadScreenUpgradeService with the IP of any sender not yet in the
 * application's updateConnectionInfoVector. Unlike the multicast receiver, known IPs only have
 * their entry refreshed, and exceptions are logged without ending the loop. The static
 * inetAddressMap is shared through getNameByIP and removeInetAddressMap. The loop stops when
 * either the static isrun (set through setIsrun) or the instance flag (cleared in onDestroy) is
 * false.
 */
package com.dalvofen.controller.socketserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.service.UploadScreenUpgradeService;
import com.dalvofen.controller.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateDatagramSocketService extends Service implements Runnable {
		
	private DatagramSocket socket;
	private DatagramPacket packet;

	private final static String TAG = "UpdateDatagramSocketService";
	
	/**
	 * Cleared only by onDestroy; volatile so the receive thread sees the change.
	 */
	private volatile boolean flag=true;
	private Thread receiveThread;
	private Intent uploadScreenUpgradeService;
	private static ConcurrentHashMap<String, String> inetAddressMap;
	private static Vector<ConnectionInfo> updateConnectionInfoVector;
	private ConnectionInfo connectionInfo;
	
	/**
	 * Reset to true in every onStart, so setIsrun(false) holds only until the next start.
	 */
	private static boolean	 isrun=true;
		

	

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Logger.d("bo","有线 onStart");
		isrun=true;
		// A fresh map on each start forgets all names recorded before.
		inetAddressMap = new ConcurrentHashMap<String, String>();
		uploadScreenUpgradeService=new Intent(this,UploadScreenUpgradeService.class);
		updateConnectionInfoVector = MyApplication.updateConnectionInfoVector;
		// Keeps repeated onStart calls from starting a second thread on the same port.
		if (receiveThread == null || !receiveThread.isAlive()) {
			receiveThread = new Thread(this);
			receiveThread.start();
		}
	   
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public static void setIsrun(boolean isrun) {
		UpdateDatagramSocketService.isrun = isrun;
	}

	@Override
	public void run() {
		// Binding happens once per thread, before the loop; if it fails, socket stays null and
		// every pass only sleeps 3 s until a stop flag ends the loop.
		if(socket==null){
			Log.d("bo","DatagramSocket(port)50333");
			try {
				socket=new DatagramSocket(50333);
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
		if (packet == null) {
		    byte[] buffer = new byte[1024];
		    Log.d("bo","packet==null");
		    packet = new DatagramPacket(buffer, buffer.length);
		}
		// Exceptions are logged and the loop continues. It ends through setIsrun(false),
		// or when onDestroy clears flag.
		while(true){
			 try {
				 // Checked only before each receive, so a thread blocked in receive sees a change
				 // only after a datagram or an exception.
				 if(!isrun||!flag){
					 return;
					}
				 if(socket!=null&&packet!=null){
					socket.receive(packet);
					byte[] recvData=new byte[packet.getLength()];
			    	System.arraycopy(packet.getData(), 0, recvData, 0, packet.getLength());
			    	String recvStr=new String(recvData,"UTF-8");
					InetAddress inetAddress=packet.getAddress();
					String inetAddressStr = inetAddress.getHostAddress();
					Log.d("bo","有线In UpdateDatagramSocketService info : "+ inetAddressStr + " = " + recvStr);
					// Only the first payload per IP is kept in the map.
					if (!inetAddressMap.containsKey(inetAddressStr)) {
						inetAddressMap.put(inetAddressStr, recvStr);
					}
					ConnectionInfo c = PlayOptionsService.queryConnectionInfoByIp(updateConnectionInfoVector, inetAddressStr);
					// Only an IP absent from the vector starts the upload service; a known IP only
					// gets its name refreshed, even after removeInetAddressMap marked it
					// disconnected.
					if(null == c) {
						connectionInfo = new ConnectionInfo();
						connectionInfo.setIp(inetAddressStr);
						connectionInfo.setControllerName(recvStr);
						updateConnectionInfoVector.add(connectionInfo);
						// The same Intent is reused, so putExtra overwrites the previous IP before
						// startService.
						uploadScreenUpgradeService.putExtra(
								"ip_address_str",
								inetAddressStr);
						startService(uploadScreenUpgradeService);
						Logger.d("bo", "有线In UpdateDatagramSocketService info : 根据" + inetAddressStr + "启动一个socket");
					}else {
						c.setIp(inetAddressStr);
						c.setControllerName(recvStr);
					}
				 }
				
		}  catch (Exception e) {
			// With a valid socket the finally block does not sleep, so a repeating error loops
			// again at once.
			Logger.e("as","In UpdateDatagramSocketService info : UpdateDatagramSocketService.run()->",e);
		}finally{
			// 没有可用的socket时休眠3s再重试
			if(socket!=null&&packet!=null){}else{
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Logger.e("as", "In UpdateDatagramSocketService info : socket为空时休眠3s出错",e);
				}
			}
		}
 }
	
}
	/**
	 * Returns the first payload seen from that IP, or null if unknown or after onDestroy.
	 */
	public static String getNameByIP(String ipAddressStr) {
		 
		 if (null != inetAddressMap && inetAddressMap.containsKey(ipAddressStr)) {
			 
			Logger.d("UpdateDatagramSocketService", " In UpdateDatagramSocketService info : getNameByIP() = " + inetAddressMap.get(ipAddressStr));
			return inetAddressMap.get(ipAddressStr);
		}
		return null;
		
	}
	
	
	/**
	 * Drops the IP from the map and marks its entry disconnected; the entry stays in the vector,
	 * so a later datagram from that IP does not start the upload service again.
	 */
	public static void removeInetAddressMap(String ipAddressStr) {
		if (null != inetAddressMap && inetAddressMap.containsKey(ipAddressStr)) {
			inetAddressMap.remove(ipAddressStr);
			ConnectionInfo info = PlayOptionsService.queryConnectionInfoByIp(updateConnectionInfoVector, ipAddressStr);
			info.setControllerConn(false);
		}
	}
	
	
	@Override
	public void onDestroy() {
		Log.d("as", "onDestroy");
		super.onDestroy();
		// Cleared before the socket is closed, so the thread woken by the close returns at its
		// next check.
		flag=false;
		if(socket!=null){
			 // Closing the socket makes a blocked receive() throw. With socket now null, the loop
			 // falls back to the 3 s sleep and then ends.
			 socket.close();
			 socket=null;
		}
		if(packet!=null){
			packet=null;
		}
		if (null != inetAddressMap) {
			inetAddressMap.clear();
			inetAddressMap = null;
		}
		// Stops the upload service together with this receiver.
		stopService(uploadScreenUpgradeService);
		Logger.d(TAG,
				"In UpdateDatagramSocketService info : onDestroy");
	}
	
	
}
