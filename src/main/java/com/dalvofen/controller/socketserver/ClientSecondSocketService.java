/*
 * Opens TCP connections to port 50008 of the addresses that arrive in start intents, one socket
 * per address. Each onStart queues the intent's IP in ipAddressList. If no worker is active, it
 * starts one on run(), which drains the list through createSocket until it is empty. Sockets and
 * their SocketIOThreads go into two static maps that other classes reach without binding.
 * removeSocketMap and onDestroy take them out again, along with the matching DatagramSocketService
 * entry. Status changes are posted to a Handler, which records them and tells observers about each
 * socket opened or closed.
 */
package com.dalvofen.controller.socketserver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dalvofen.controller.interfaces.ClientSocketObserver;
import com.dalvofen.controller.thread.SocketIOThread;
import com.dalvofen.controller.util.Logger;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClientSecondSocketService extends Service implements Runnable {

	private static final String TAG = "ClientSocketService";

	public static final String IP_ADDRESS_EXTRA_NAME = "ip_address_str";

	public static final int SERVICE_STATUS_NORMAL = -1;

	public static final int SERVICE_STATUS_START = 0;

	public static final int SERVICE_STATUS_END = 1;

	public static final int ONE_SOCKET_CREATED = 2;

	public static final int ONE_SOCKET_CLOSED = 3;

	/**
	 * Maps each IP to its connected socket. It is static, so getSocketMap can serve it without a
	 * binding.
	 */
	private static ConcurrentHashMap<String, Socket> socketMap = new ConcurrentHashMap<String, Socket>();

	private static ConcurrentHashMap<Socket, SocketIOThread> IOThreadMap = new ConcurrentHashMap<Socket, SocketIOThread>();

	private ClientSocketServiceBinder mBinder = new ClientSocketServiceBinder();

	private static volatile int mServiceStatus = SERVICE_STATUS_NORMAL;

	/**
	 * Shared by all instances, and iterated on the Handler's looper thread.
	 */
	private static List<ClientSocketObserver> observers = new ArrayList<ClientSocketObserver>();

	/**
	 * Its lock also guards mWorkerRunning. The contains-then-add, the emptiness check and the
	 * iteration all hold this lock.
	 */
	private List<String> ipAddressList = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Set and cleared only under the list's lock. An address added before the worker's emptiness
	 * check is picked up by that worker. One added after the worker clears the flag makes
	 * parseIntent start a new worker.
	 */
	private boolean mWorkerRunning = false;

	/**
	 * Observer callbacks run on this Handler's looper thread, not on the posting thread. START and
	 * END only record the status. CREATED and CLOSED also pass msg.obj to every observer as the
	 * IP.
	 */
	private static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SERVICE_STATUS_START:
				mServiceStatus = SERVICE_STATUS_START;
				break;
			case SERVICE_STATUS_END:
				mServiceStatus = SERVICE_STATUS_END;
				break;
			case ONE_SOCKET_CREATED:
				mServiceStatus = ONE_SOCKET_CREATED;
				for (ClientSocketObserver cso : observers) {
					cso.observer(mServiceStatus, (String) msg.obj);
				}
				break;
			case ONE_SOCKET_CLOSED:
				mServiceStatus = ONE_SOCKET_CLOSED;
				for (ClientSocketObserver cso : observers) {
					cso.observer(mServiceStatus, (String) msg.obj);
					Logger.d(TAG, "In ClientSocketService info : ONE_SOCKET_CLOSED");
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 通知观察者状态
	 * 
	 * @param serviceStatus
	 * @param ipAddressStr
	 */
	private static void notifyObservers(int serviceStatus, String ipAddressStr) {
		mHandler.obtainMessage(serviceStatus, ipAddressStr).sendToTarget();
	}

	@Override
	public void onCreate() {
		Logger.d(TAG, "In ClientSocketService info : onCreate()");
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent queues nothing and starts no worker.
		if (intent != null) {
			parseIntent(intent);
			Logger.d(TAG, "In ClientSocketService info : onStart()");
		}
	}

	private void parseIntent(Intent intent) {
		Logger.d(TAG, "In ClientSocketService info : parseIntent()");
		Bundle arguments = intent.getExtras();
		if (arguments != null && arguments.containsKey(IP_ADDRESS_EXTRA_NAME)) {
			String ipAddressStr = arguments.getString(IP_ADDRESS_EXTRA_NAME);
			synchronized (ipAddressList) {
				if (!ipAddressList.contains(ipAddressStr)) {
					ipAddressList.add(ipAddressStr);
				}
			}
		}
		Logger.d(TAG, "In ClientSocketService info : parseIntent->mServiceStatus = " + mServiceStatus);
		synchronized (ipAddressList) {
			if (!mWorkerRunning) {
				mWorkerRunning = true;
				new Thread(this).start();
				Logger.d(TAG, "In ClientSocketService info : new Thread(this).start()...");
			}
		}
	}

	/**
	 * Each pass takes the last queued address, tries it, then removes it whether or not it
	 * connected. With [A, B] queued, it tries B, then A, then clears mWorkerRunning and posts END.
	 */
	@Override
	public void run() {
		String ipAddress = null;
		// 通知观察者启动服务
		notifyObservers(SERVICE_STATUS_START, null);

		Logger.d(TAG, "In ClientSocketService info : ipAddressList.size = " + ipAddressList.size());

		while (true) {
			synchronized (ipAddressList) {
				if (ipAddressList.size() == 0) {
					mWorkerRunning = false;
					break;
				}
				for (String ipa : ipAddressList) {
                
					ipAddress = ipa;
				}
			}
			Logger.d(TAG, "In ClientSocketService info : ipAddress = " + ipAddress);
			if (ipAddressList.contains(ipAddress)) {
				if (createSocket(ipAddress)) {

					notifyObservers(ONE_SOCKET_CREATED, ipAddress);

				} else {
					Logger.d(TAG, "In ClientSocketService info : socket创建失败");
				}
				// There is no retry here. A failure has already cleared the DatagramSocketService
				// entry, so the next broadcast queues the host again.
				ipAddressList.remove(ipAddress);
			}
		}

		// 通知观察者程序结束
		notifyObservers(SERVICE_STATUS_END, null);

	}

	/**
	 * 独立响应UDP广播后启动的线程创建socket
	 * 
	 * @param dstAddress
	 */
	private boolean createSocket(String dstAddress) {
		// Blocks until the connect succeeds or throws. On success it starts the I/O thread, fills
		// both maps and returns true. On any exception it undoes the map entries it made, clears
		// the DatagramSocketService entry, closes the socket and returns false.
		Socket socket = null;
		boolean createSocketSuccess = false;
		try {
			socket = new Socket(dstAddress, 50008);
			SocketIOThread IOThread = new SocketIOThread(socket);

			new Thread(IOThread).start();

			IOThreadMap.put(socket, IOThread);

			socketMap.put(dstAddress, socket);

			Logger.d(TAG, "In ClientSocketService exception : socketMap.size = " + socketMap.size());

			createSocketSuccess = true;
		} catch (Exception e) {
			if (socket != null) {
				IOThreadMap.remove(socket);
				socketMap.remove(dstAddress, socket);
			}
			DatagramSocketService.removeInetAddressMap(dstAddress);
			Logger.d(TAG, "In ClientSocketService exception : createSocket方法出错 = " + e.toString());
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception exception) {
					Logger.d(TAG, "In ClientSocketService exception : createSocket->socket关闭出错 = " + exception.toString());
				}
			}
		}
		return createSocketSuccess;
	}

	public void registeredObserver(ClientSocketObserver cso) {
		observers.add(cso);
	}

	public void unregisteredObserver(ClientSocketObserver cso) {
		observers.remove(cso);
	}

	public static SocketIOThread getIOThread(Socket socket) {
		return IOThreadMap.get(socket);
	}

	public static void removeIOThreadMap(Socket socket) {
		if (IOThreadMap != null) {
			if (IOThreadMap.containsKey(socket)) {
				IOThreadMap.remove(socket);
			}
		}
	}

	private void clearSocketMap() {
		if (socketMap != null && socketMap.size() > 0)
			socketMap.clear();
	}

	public static ConcurrentHashMap<String, Socket> getSocketMap() {
		return socketMap;
	}

	/**
	 * Looks up the socket's IP in reverse, removes that entry, clears the DatagramSocketService
	 * entry and posts ONE_SOCKET_CLOSED. The socket stays open and its IOThreadMap entry stays. A
	 * socket that is not in the map changes nothing.
	 */
	public static void removeSocketMap(Socket socket) {
		if (socketMap != null) {
			if (socketMap.containsValue(socket)) {
				String ipAddress = "";
				// 根据socket得到ipAddress
				List<String> keyList = getKeyByValue(socketMap, socket);
                
				if (keyList.size() > 0) {
					ipAddress = keyList.get(0);
				}

				socketMap.remove(ipAddress);
				DatagramSocketService.removeInetAddressMap(ipAddress);

				notifyObservers(ONE_SOCKET_CLOSED, ipAddress);
			}
		}
	}

	/**
	 * 根据map的value返回对应得到key.
	 * 
	 * @param map
	 * @param value
	 * @return
	 */
	public static List getKeyByValue(Map map, Object value) {
		// A linear scan that returns every key whose value equals the given one, or an empty list
		// if none match. Socket keeps Object.equals, so for sockets this matches only the same
		// object.
		List keyList = new ArrayList();
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Object obj = entry.getValue();
			if (obj != null && obj.equals(value)) {
				keyList.add(entry.getKey());
			}
		}
		return keyList;
	}

	public static int getmServiceStatus() {
		return mServiceStatus;
	}

	/**
	 * For each socket it drops the I/O thread entry, clears the DatagramSocketService entry found
	 * by reverse lookup, and closes the socket; then it empties socketMap. Iterating a
	 * ConcurrentHashMap view does not throw on concurrent change. No ONE_SOCKET_CLOSED is posted
	 * here.
	 */
	@Override
	public void onDestroy() {

		String ipAddress = null;

		Collection<Socket> values = socketMap.values();
		for (Socket socket : values) {
			// 根据socket得到ipAddress
			removeIOThreadMap(socket);
			List<String> keyList = getKeyByValue(socketMap, socket);
			if (keyList.size() > 0) {
				ipAddress = keyList.get(0);
				DatagramSocketService.removeInetAddressMap(ipAddress);
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
					Logger.d(TAG, "In ClientSocketService exception : onDestroy->socket关闭出错 = " + e.toString());
				}
			}
		}
		clearSocketMap();
		super.onDestroy();
	}

	/**
	 * Returns this instance, so a locally bound client can register observers.
	 */
	public class ClientSocketServiceBinder extends Binder {
		public ClientSecondSocketService getService() {
			return ClientSecondSocketService.this;
		}
	}
}
