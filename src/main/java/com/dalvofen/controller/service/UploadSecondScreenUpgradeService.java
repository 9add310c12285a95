/*
 * Keeps a queue of target addresses taken from start intents and runs itself on a worker thread.
 * The worker opens a TCP socket to port 50101 on the last queued address and starts a PlayIOThread
 * for that socket. The socket is recorded in static maps keyed by address and by socket. Status
 * changes are posted through a static Handler, which updates mServiceStatus and, when a socket is
 * created or closed, calls each registered observer with the address. The static maps exist only
 * after onCreate has run.
 */
package com.dalvofen.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dalvofen.controller.interfaces.UploadScreenUpgradeServiceObserver;
import com.dalvofen.controller.thread.PlayIOThread;
import com.dalvofen.controller.util.Logger;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadSecondScreenUpgradeService extends Service implements Runnable {

	public static final String IP_ADDRESS_EXTRA_NAME = "ip_address_str";

	public static final String TAG = "DALVOFEN.UploadScreenUpgradeService";

	public static final int SERVICE_STATUS_START = 0;// 服务开始
	public static final int SERVICE_STATUS_END = 1;// 服务关闭
	public static final int ONE_SOCKET_CREATED = 2; // 一个SOCKET创建成功

	public static final int ONE_SOCKET_CLOSED = 3; // 一个SOCKET被关闭

	// socket Map
	private static ConcurrentHashMap<String, Socket> socketMap = null;
	/**
	 * Holds the PlayIOThread started for each socket that createSocket opened successfully.
	 */
	private static ConcurrentHashMap<Socket, PlayIOThread> IOThreadMap = null;;

	public static final int SERVICE_STATUS_NORMAL = -1;
	/**
	 * Only the handler writes this field, so it lags behind messages that are posted but not yet
	 * handled.
	 */
	private static volatile int mServiceStatus = SERVICE_STATUS_NORMAL;

	public static int PORT = 50003;

	public static boolean isRun = false;

	// 观察者服务列表
	private static List<UploadScreenUpgradeServiceObserver> observers = new ArrayList<UploadScreenUpgradeServiceObserver>();

	/**
	 * The no-argument constructor ties the handler to the looper of the thread that initialises
	 * this class. Only the socket created and closed cases reach observers; start and end just
	 * record the status.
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

				for (UploadScreenUpgradeServiceObserver cso : observers) {

					cso.observer(mServiceStatus, (String) msg.obj);

				}
				break;
			case ONE_SOCKET_CLOSED:
				mServiceStatus = ONE_SOCKET_CLOSED;

				for (UploadScreenUpgradeServiceObserver cso : observers) {

					cso.observer(mServiceStatus, (String) msg.obj);

					Logger.d(TAG,
							"In UploadScreenUpgradeService info : ONE_SOCKET_CLOSED");
				}
				break;
			}

		}
	};

	/**
	 * Observers are reached by posting rather than by a direct call, so they run on the handler's
	 * thread even when the worker thread reports. The address is null for start and end.
	 */
	private static void notifyObservers(int serviceStatus, String ipAddress) {
		mHandler.obtainMessage(serviceStatus, ipAddress).sendToTarget();
	}

	/**
	 * The per-instance queue is copy-on-write, so the worker can iterate it while parseIntent adds
	 * addresses. An address that is already queued is not added again.
	 */
	private List<String> ipAddressList = new CopyOnWriteArrayList<String>();

	private volatile boolean mWorkerRunning = false;

	public class UploadScreenUpgradeServiceBinder extends Binder {
		public UploadSecondScreenUpgradeService getService() {
			return UploadSecondScreenUpgradeService.this;
		}
	}

	private UploadScreenUpgradeServiceBinder mBinder = new UploadScreenUpgradeServiceBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d("bo", "无线通信服务onCreate()");

		isRun = true;
		socketMap = new ConcurrentHashMap<String, Socket>();
		if (socketMap == null) {
			Logger.e("bo", "socketMap==null");
		}
		IOThreadMap = new ConcurrentHashMap<Socket, PlayIOThread>();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	// 不建议使用
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Logger.d("bo", "无线通信服务onStart()");

		if (intent != null) {
			parseIntent(intent);
		}
	}

	private void parseIntent(Intent intent) {
		Logger.d(TAG, "In UploadScreenUpgradeService info : parseIntent()");
		Bundle arguments = intent.getExtras();
		if (arguments != null
				&& arguments.containsKey(IP_ADDRESS_EXTRA_NAME)) {
			String ipAddressStr = arguments.getString(IP_ADDRESS_EXTRA_NAME);
			if (!ipAddressList.contains(ipAddressStr)) {
				ipAddressList.add(ipAddressStr);
			}
		}

		Logger.d(TAG, "In UploadScreenUpgradeService info : parseIntent->mServiceStatus = "
				+ mServiceStatus);
		// A start intent that arrives while a worker is running only queues its address. After a
		// run, the worker posts END, so once that message is handled the next intent can start a
		// worker.
		if (!mWorkerRunning && (mServiceStatus == SERVICE_STATUS_NORMAL
				|| mServiceStatus == SERVICE_STATUS_END
				|| mServiceStatus == ONE_SOCKET_CLOSED)) {
			// The flag is set before the thread starts, so a second intent that arrives right away
			// cannot start a second worker.
			mWorkerRunning = true;
			new Thread(this).start();
			Logger.d(TAG, "In UploadScreenUpgradeService info : new Thread(this).start()...");
		}
	}

	@Override
	public void run() {
		// 发出service启动状态
		notifyObservers(SERVICE_STATUS_START, null);
		Logger.d(TAG, "In UploadScreenUpgradeService info : ipAddressList.size = "
				+ ipAddressList.size());
		String ipAddress;
		// Each pass takes the last queued address. A success removes it and ends the run, so one
		// run opens at most one socket. A failure ends the run and leaves the address queued for a
		// later start.
		while (ipAddressList.size() > 0) {

			ipAddress = null;
			// This picks the last element; for a queue of [a, b] it selects b.
			for (String ipa : ipAddressList) {
				ipAddress = ipa;
			}

			if (ipAddressList.contains(ipAddress)) {
				if (createSocket(ipAddress)) {
					notifyObservers(ONE_SOCKET_CREATED, ipAddress);
					ipAddressList.remove(ipAddress);
					break;
				} else {
					Logger.e(TAG, "In UploadScreenUpgradeService info : socket创建失败");
					break;
				}
			}
		}
		notifyObservers(SERVICE_STATUS_END, null);
		// The flag is cleared after END is posted, so a new worker can be started before observers
		// have seen END.
		mWorkerRunning = false;

	}

	/**
	 * The Socket constructor blocks until the connection is made or fails. Returns true only if
	 * connecting, starting the IO thread and registering both map entries all succeed. If
	 * connecting fails, socket stays null, so only the CheckScreenVersionService removal and the
	 * log run.
	 */
	private boolean createSocket(String dstAddress) {
		boolean isCreated = false;
		Socket socket = null;
		try {

			socket = new Socket(dstAddress, 50101);
			PlayIOThread socketIOThread = new PlayIOThread(socket);
			
			new Thread(socketIOThread).start();
			
			IOThreadMap.put(socket, socketIOThread);
			// A later socket for the same address replaces the earlier entry under that key.
			socketMap.put(dstAddress, socket);
			
			Logger.d(TAG, "In UploadScreenUpgradeService info : socketMap.size() = "+socketMap.size());
			isCreated = true;

		} catch (Exception e) {
			// A failure removes only the entries of this attempt's socket.
			if ((IOThreadMap != null) && (socket != null)) {
				IOThreadMap.remove(socket);
			}
			if ((socketMap != null) && (socket != null) && (dstAddress != null)) {
				socketMap.remove(dstAddress, socket);
			}
			
			CheckScreenVersionService.removeInetAddressMap(dstAddress);
			
			Logger.e(TAG, "In UploadScreenUpgradeService exception : createSocket = "
					+ e.toString());
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e1) {
					Logger.e(TAG,
							"In UploadScreenUpgradeService exception : createSocket->socket关闭出错 = "
									+ e1.toString());

				}
			}
			
		}
		return isCreated;
	}

	public void registeredObserver(UploadScreenUpgradeServiceObserver cso) {
		observers.add(cso);

	}

	public void unregisteredObserver(UploadScreenUpgradeServiceObserver cso) {
		observers.remove(cso);

	}

	/**
	 * Returns null for a socket that has no registered thread.
	 */
	public static PlayIOThread getIOThread(Socket socket) {
		return IOThreadMap.get(socket);
	}

	public static void removeIOThreadMap (Socket socket) {
		if ((IOThreadMap != null) && (IOThreadMap.containsKey(socket))) {
			IOThreadMap.remove(socket);
		}
	}
	
	public static ConcurrentHashMap<String, Socket> getSocketMap() {
		if (socketMap != null) {
			Logger.d("bo", "In UploadScreenUpgradeService info : socketMap.size() = "
					+ socketMap.size());
			return socketMap;
		}
		return null;
	}

	
	/**
	 * Finds the socket's address by a reverse lookup and uses the first match if several addresses
	 * share the socket. It then drops the entry, clears the CheckScreenVersionService mapping and
	 * posts ONE_SOCKET_CLOSED. It does not close the socket or touch IOThreadMap.
	 */
	public static void removeSocketMap (Socket socket) {
		if ((socketMap != null) && (socketMap.containsValue(socket))) {
			String ipAddress = "";
			List<String> keys = getKeyByValue(socketMap, socket);
			if (keys.size() > 0) {
				ipAddress = keys.get(0);
			}
			
			socketMap.remove(ipAddress);
			CheckScreenVersionService.removeInetAddressMap(ipAddress);
			notifyObservers(ONE_SOCKET_CLOSED,ipAddress);
		}
	}
	
	
	/**
	 * Entries are dropped without closing their sockets or notifying observers.
	 */
	public static void clearSocketMap () {
		if ((socketMap != null) && (socketMap.size() > 0)) {
			socketMap.clear();
		}
	}
	
	/**
     * 根据Map的值，找到对应的键
     * 
     * @param map HashMap，HashTable等实现Map 接口的类
     * @param value 与键对应的值
     * @return 返回符合条件的键
     */
    public static List getKeyByValue(Map map, Object value) {
    	// A linear scan that compares values with equals and skips null values, so a null value
    	// yields an empty list. A value with no match also yields an empty list.
    	List keys = new ArrayList();
    	Iterator it = map.entrySet().iterator();
		Object obj;
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			obj = entry.getValue();
			if (null != obj && obj.equals(value)) {
				keys.add(entry.getKey());
			}
		}
    	return keys;

    }
    
	/**
	 * Reports the status as of the last message the handler processed.
	 */
	public static int getmServiceStatus() {
		return mServiceStatus;
	}
	
	@Override
	public void onDestroy() {

		Socket socket;
		List<String> keys;
		String ipAddress;
		// ConcurrentHashMap iterators are weakly consistent, so other threads may change the map
		// during this loop without an exception. Each socket is closed before its address is
		// looked up and cleared in CheckScreenVersionService.
		for (Iterator<Socket> iterator = socketMap.values().iterator(); iterator.hasNext();) {
			socket = (Socket)iterator.next();
		
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
					Logger.d(TAG,
							"In UploadScreenUpgradeService info : onDestroy->socket关闭出错 = "
									+ e.toString());

				}
			}
			keys = getKeyByValue(socketMap, socket);
			if (keys.size() > 0) {
				ipAddress = keys.get(0);
				CheckScreenVersionService.removeInetAddressMap(ipAddress);
			}
		}
		// Only socketMap is cleared; IOThreadMap keeps its entries and observers get no message.
		socketMap.clear();
		super.onDestroy();
		
	}
}
