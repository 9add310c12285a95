/*
 * Keeps TCP connections on port 50001 to screens whose IPs arrive in start intents, with one
 * PlayIOThread per socket. parseIntent queues the IP in ipAddressList and starts a connect thread
 * unless one is running; run takes IPs one at a time, calls createSocket and removes them from the
 * queue. The static socketMap (IP to socket) and IOThreadMap (socket to IO thread) are shared with
 * other code through static getters and remove methods, and removals also drop the IP from
 * MulticastReceiverService so a later announcement reconnects it. Status changes are posted to
 * mHandler, which records mServiceStatus and calls registered observers on the handler's looper
 * thread.
 */
package com.dalvofen.controller.socketserver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.interfaces.PlaySocketObserver;
import com.dalvofen.controller.thread.PlayIOThread;
import com.dalvofen.controller.util.Logger;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  播放控制的服务
 *  管理与各屏的socket连接和IO线程
 * */
public class PlaySocketService extends Service implements Runnable {
	private static final String TAG = "PlaySocketService";
	public static final String IP_ADDRESS_EXTRA_NAME = "ip_address_str";

	/**
	 * Queue of IPs waiting to be connected; single calls are synchronized by the wrapper, but the
	 * mConnecting check and the iteration in run need the explicit synchronized blocks on this
	 * list.
	 */
	private List<String> ipAddressList;

	/**
	 * True while a connect thread is running. Read and written only while holding ipAddressList.
	 */
	private boolean mConnecting = false;

	/**
	 * Static so other code can look up sockets by IP; one socket per IP, and a second put for the
	 * same IP replaces the mapping.
	 */
	private static ConcurrentHashMap<String, Socket> socketMap = new ConcurrentHashMap<String, Socket>();
	//管理IO线程
	private static ConcurrentHashMap<Socket, PlayIOThread> IOThreadMap = new ConcurrentHashMap<Socket, PlayIOThread>();

	private PlaySocketServiceBinder mBinder;

	/**
	 * services status
	 */
	private static volatile int mServiceStatus = -1;

	/**
	 * These codes serve both as Message.what values and as the stored status.
	 */
	public static final int SERVICE_STATUS_NORMAL = -1;
	public static final int SERVICE_STATUS_START = 0;
	public static final int SERVICE_STATUS_END = 1;
	public static final int ONE_SOCKET_CREATED = 2;
	public static final int ONE_SOCKET_CLOSED = 3;
	public static final int CONNECT_CLOSE = 4;

	/**
	 * Observers are called in registration order, and only for ONE_SOCKET_CREATED and
	 * ONE_SOCKET_CLOSED; start and end only change mServiceStatus.
	 */
	private static List<PlaySocketObserver> observers = new ArrayList<PlaySocketObserver>();

	private static Handler mHandler = new Handler() {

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
				for (PlaySocketObserver observer : observers) {
					observer.observer(mServiceStatus, (String) msg.obj);
				}
				break;
			case ONE_SOCKET_CLOSED:
				mServiceStatus = ONE_SOCKET_CLOSED;
				for (PlaySocketObserver observer : observers) {
					observer.observer(mServiceStatus, (String) msg.obj);
					Logger.d(TAG,
							"In PlaySocketService info : ONE_SOCKET_CLOSED");
				}
				break;
			case CONNECT_CLOSE:
				// CONNECT_CLOSE shows a toast and leaves mServiceStatus unchanged.
				Toast.makeText(MyApplication.getContext(),
						"屏连接发生变化请注意!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	private static void notifyObservers(int STATUS, String o) {
		// The object is the IP, or null when run reports a failed connect, so observers can
		// receive a null address.
		mHandler.obtainMessage(STATUS, o).sendToTarget();
	}

	public PlaySocketService() {
		ipAddressList = Collections.synchronizedList(new ArrayList<String>());
		mBinder = new PlaySocketServiceBinder();
	}

	@Override
	public void onCreate() {
		Logger.d(TAG, "In PlaySocketService info : onCreate()");
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.d(TAG, "In PlaySocketService info : onStart()");
		super.onStart(intent, startId);
		if (null != intent) {
			parseIntent(intent);
		} else
			Logger.d(TAG, "In PlaySocketService info : 没有获得ip地址");
	}

	private void parseIntent(Intent intent) {
		Logger.d(TAG, "In PlaySocketService info : parseIntent()");
		Bundle arguments = intent.getExtras();
		if (null != arguments && arguments.containsKey(IP_ADDRESS_EXTRA_NAME)) {
			String ipAddressStr = arguments.getString(IP_ADDRESS_EXTRA_NAME);
			// Duplicates are ignored, so an IP announced twice before it is connected is connected
			// once.
			if (!ipAddressList.contains(ipAddressStr)) {
				ipAddressList.add(ipAddressStr);
			}

		}
		Logger.d(TAG, "In PlaySocketService info : parseIntent->mServiceStatus = "+ mServiceStatus);
		// The check and set of mConnecting happen under the list lock, so two quick onStart calls
		// start one connect thread; run clears the flag under the same lock when the queue is
		// empty. A thread is started even if no IP was added, and then exits at once.
		synchronized (ipAddressList) {
			if (!mConnecting) {
				mConnecting = true;
				new Thread(this).start();
				Logger.d(TAG, "In PlaySocketService info : new Thread(this).start()...");
			}
		}
	}

	@Override
	public void run() {
		notifyObservers(SERVICE_STATUS_START, null);
		Logger.d(TAG, "In PlaySocketService info : ipAddressList.size = " + ipAddressList.size());
		try {
			while (true) {
				String ipAddress = null;
				synchronized (ipAddressList) {
					if (ipAddressList.size() == 0) {
						mConnecting = false;
						break;
					}
					// The loop leaves ipAddress at the last element, so the newest IP is connected
					// first: with queue [A, B], B is tried before A.
					for (String ipa : ipAddressList) {
						ipAddress = ipa;
					}
				}
				// Checked again outside the lock; if the IP is gone, the loop simply picks again.
				if (ipAddressList.contains(ipAddress)) {
					// A failed IP is dropped and the remaining IPs are still connected; its next
					// announcement queues it again.
					if (!createSocket(ipAddress)) {
						ipAddressList.remove(ipAddress);
						notifyObservers(ONE_SOCKET_CLOSED, null);
						Logger.d(TAG,
								"In PlaySocketService info : socket创建失败");
						continue;
					}
					notifyObservers(ONE_SOCKET_CREATED, ipAddress);
					// Removed only after the connect, so a parseIntent for the same IP during the
					// connect is dropped by the contains check.
					ipAddressList.remove(ipAddress);
				}else{
					Logger.d(TAG, "ipAddressList not contains this ipAddress");
					continue;
				}	
								
			}
		} catch (Exception e) {
			// Reached only for exceptions outside createSocket, which catches its own; clearing
			// mConnecting lets the next parseIntent start a new connect thread. SERVICE_STATUS_END
			// is posted after either exit.
			mHandler.obtainMessage(CONNECT_CLOSE).sendToTarget();
			synchronized (ipAddressList) {
				mConnecting = false;
			}
		}
		

		notifyObservers(SERVICE_STATUS_END, null);
	}

	private boolean createSocket(String dstAddress) {
		Socket socket = null;
		PlayIOThread socketIOThread = null;
		try {
			// The connect blocks the connect thread, so queued IPs are connected strictly one
			// after another.
			socket = new Socket(dstAddress, 50001);
			socketIOThread = new PlayIOThread(socket);
			// The IO thread is started before the maps are filled, so it can run briefly before
			// getSocket or getIOThread can find it.
			new Thread(socketIOThread).start();
			socketMap.put(dstAddress, socket);
			IOThreadMap.put(socket, socketIOThread);	
			Logger.d(TAG, "IOThreadMap.size = " + IOThreadMap.size());
			Logger.d(TAG, "socketMap.size = " + socketMap.size());
			return true;
		} catch (Exception e) {

			// A failed connect clears only the entries for dstAddress.
			if (null != IOThreadMap && null != socket) {
				IOThreadMap.remove(socket);
			}

			if (null != socketMap && null != dstAddress) {
				socketMap.remove(dstAddress);
			}
			// Drops the IP from the multicast map and marks its entry disconnected, so the next
			// announcement from it starts this service again.
			MulticastReceiverService.removeInetAddressMap(dstAddress);
			Logger.d(TAG,
					"In PlaySocketService exception : createSocket = "
							+ e.toString());
			// socket is non-null here only if the connect succeeded and a later step threw.
			if (null != socket) {
				try {
					socket.close();
				} catch (Exception ex) {
					Logger.d(TAG,
							"In PlaySocketService exception : createSocket->socket关闭出错 = "
									+ ex.toString());
				}
			}
		}
		return false;
	}

	/**
	 * The observer list is static, but these methods are instance methods reached through
	 * PlaySocketServiceBinder.getService.
	 */
	public void registeredObserver(PlaySocketObserver observer) {
		observers.add(observer);
	}

	public void unregisteredObserver(PlaySocketObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Returns null for a socket that has no IO thread entry.
	 */
	public static PlayIOThread getIOThread(Socket socket) {
		return IOThreadMap.get(socket);
	}

	public static Socket getSocket(String ip) {
		return socketMap.get(ip);
	}

	public static void removeIOThreadMap(Socket socket) {
		if (null != IOThreadMap && IOThreadMap.containsKey(socket)) {
			IOThreadMap.remove(socket);
		}

	}

	public static ConcurrentHashMap<String, Socket> getSocketMap() {
		if (null != socketMap) {

			Logger.d(TAG, "In PlaySocketService info : socketMap.size() = "
					+ socketMap.size());
			return socketMap;
		}
		return null;
	}

	/**
	 * Finds the IP by reverse lookup, removes it, clears it from the multicast map and notifies
	 * observers with that IP; the IOThreadMap entry is left for removeIOThreadMap. A socket not in
	 * the map is ignored.
	 */
	public static void removeSocketMap(Socket socket) {
		if (null != socketMap && socketMap.containsValue(socket)) {
			String ipAddress = "";
			List<String> socketKey = getKeyByValue(socketMap, socket);
			// containsValue passed, so the list is normally non-empty; the empty-string key is
			// used only if the entry vanished between the two calls.
			if (socketKey.size() > 0)
				ipAddress = socketKey.get(0);

			socketMap.remove(ipAddress);
			MulticastReceiverService.removeInetAddressMap(ipAddress);
			notifyObservers(ONE_SOCKET_CLOSED, ipAddress);
		}

	}

	/**
	 * Clears the mappings without closing the sockets or notifying observers.
	 */
	public static void clearSocketMap() {
		if (null != socketMap && socketMap.size() > 0) {

			socketMap.clear();
			Logger.d(TAG, "socketMap.size = " + socketMap.size());

		}

	}

	/**
	 * Linear scan that returns every key whose value equals the given one, or an empty list if
	 * none does.
	 */
	public static List getKeyByValue(Map map, Object value) {

		List keyList = new ArrayList();

		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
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

	public class PlaySocketServiceBinder extends Binder {
		public PlaySocketService getService() {
			return PlaySocketService.this;
		}
	}

	@Override
	public void onDestroy() {
		// Clears the IO thread mappings without stopping the threads themselves.
		if (!IOThreadMap.isEmpty()) {
			IOThreadMap.clear();
		}
		if (!ipAddressList.isEmpty()) {
			ipAddressList.clear();
		}
		// Values of a ConcurrentHashMap can be iterated while other threads change the map,
		// without ConcurrentModificationException.
		Collection<Socket> socketList = socketMap.values();
		for (Socket socket : socketList) {
			if (null != socket) {
				try {
					socket.close();
				} catch (Exception e) {
					Logger.e(
							TAG,
							"In PlaySocketService info : onDestroy->socket关闭出错",
							e);
				}
			}
			
			// Reverse lookup per socket so the matching IP leaves the multicast map and its entry
			// is marked disconnected.
			List<String> socketKey = getKeyByValue(socketMap, socket);
			if(socketKey.size()>0)
			{
				String ipAddress = "";
				ipAddress = socketKey.get(0);
				MulticastReceiverService.removeInetAddressMap(ipAddress);
			}
		}
		
			// Cleared only after the loop, so the lookups above can still find each IP.
			if (!socketMap.isEmpty())
				socketMap.clear();
		
		super.onDestroy();
	}

}
