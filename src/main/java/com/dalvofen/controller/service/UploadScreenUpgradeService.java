/*
 * Opens TCP connections on port 50003 to addresses handed in by start intents, one connection per
 * worker run, and gives each socket its own PlayIOThread. Addresses queue in ipAddressList.
 * parseIntent starts a worker only when mServiceStatus shows that none is running. The worker
 * posts status changes to mHandler, which updates mServiceStatus and tells the registered
 * observers when a socket opens or closes. socketMap (address to socket) and IOThreadMap (socket
 * to thread) are static so other classes can look up and remove entries. removeSocketMap,
 * onDestroy and a failed connect also drop the address from CheckScreenVersionService.
 */
package com.dalvofen.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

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

/**
 *每次从ipAddressList中取一个IP，创建端口为50003的socket连接
 * 一次创建一个。如果创建失败就不在ipAddressList中进行移除
 */
public class UploadScreenUpgradeService extends Service implements Runnable {
    public static final String TAG = "DALVOFEN.UploadScreenUpgradeService";
    /**
     * Copy-on-write, so the worker iterates over a snapshot while onStart adds addresses.
     */
    private List<String> ipAddressList = new CopyOnWriteArrayList<String>();//获取待连接的所有设备IP地址ArrayList
    public static final String IP_ADDRESS_EXTRA_NAME = "ip_address_str";
    private UploadScreenUpgradeServiceBinder mBinder = new UploadScreenUpgradeServiceBinder();
    /**
     * Static, and replaced with a new empty map in each onCreate. It is null before the first
     * onCreate, and getSocketMap then returns null.
     */
    private static ConcurrentHashMap<String, Socket> socketMap = null;//线程安全
    private static ConcurrentHashMap<Socket, PlayIOThread> IOThreadMap = null;//线程安全
    public static int PORT = 50003;
    public static final int SERVICE_STATUS_NORMAL = -1;
    public static final int SERVICE_STATUS_START = 0;
    public static final int SERVICE_STATUS_END = 1;
    public static final int ONE_SOCKET_CREATED = 2;
    public static final int ONE_SOCKET_CLOSED = 3;
    /**
     * Written by mHandler, and set to START by parseIntent when it starts a worker, so it may
     * otherwise still show the previous status for a moment.
     */
    private static volatile int mServiceStatus = SERVICE_STATUS_NORMAL;
    private static List<UploadScreenUpgradeServiceObserver> observers = new ArrayList<UploadScreenUpgradeServiceObserver>();
    /**
     * Every status change is posted here, so mServiceStatus updates and observer callbacks run on
     * this handler's thread, in the order posted, not on the worker.
     */
    private static Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case SERVICE_STATUS_START:
                    mServiceStatus = SERVICE_STATUS_START;
                    break;
                case SERVICE_STATUS_END:
                    mServiceStatus = SERVICE_STATUS_END;
                    break;
                case ONE_SOCKET_CREATED:
                    mServiceStatus = ONE_SOCKET_CREATED;
                    for(UploadScreenUpgradeServiceObserver cso:observers){
                        cso.observer(mServiceStatus,(String)msg.obj);
                    }//socket创建成功就通知观察者
                    break;
                case ONE_SOCKET_CLOSED:
                    mServiceStatus = ONE_SOCKET_CLOSED;
                    for(UploadScreenUpgradeServiceObserver cso:observers){
                        cso.observer(mServiceStatus,(String)msg.obj);
                        Logger.d(TAG, "In UploadScreenUpgradeService info : ONE_SOCKET_CLOSED");
                    }
                    break;
            }
        }
    };
    /**
     * Posts rather than calls, so the worker never runs observer code itself. ipaddress is null
     * for START and END.
     */
    private static void notifyObservers(int status,String ipaddress){
        mHandler.obtainMessage(status,ipaddress).sendToTarget();
    }

    @Override
    public void onCreate() {
        Logger.d(TAG, "In UploadScreenUpgradeService info : onCreate()");
        // Any map left by an earlier instance is replaced; sockets still in that old map are no
        // longer reachable through getSocketMap.
        socketMap = new ConcurrentHashMap<String,Socket> ();
        if (socketMap == null) {
            Logger.d(TAG, "socketMap==null");
        }
        IOThreadMap = new ConcurrentHashMap<Socket,PlayIOThread> ();
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The default onStartCommand calls onStart. A restart with a null intent queues nothing
        // and starts no worker.
        if (intent != null) {
            parseIntent(intent);
            Logger.d(TAG, "In UploadScreenUpgradeService info : onStart()");
        }
        super.onStart(intent, startId);
    }

    private void parseIntent(Intent intent) {
        Logger.d(TAG, "In UploadScreenUpgradeService info : parseIntent()");
        Bundle arguments = intent.getExtras();
        if (arguments != null) {
            if (arguments.containsKey(IP_ADDRESS_EXTRA_NAME)) {
                String ipAddressStr = arguments.getString(IP_ADDRESS_EXTRA_NAME);
                // The same address sent twice is queued once.
                if (!ipAddressList.contains(ipAddressStr)) {
                    ipAddressList.add(ipAddressStr);
                }
            }
        }
        Logger.d(TAG, "In UploadScreenUpgradeService info : parseIntent->mServiceStatus = " + mServiceStatus);
        // Example: with status END, a new address starts a worker. With status START or
        // ONE_SOCKET_CREATED, the address only waits in the list for a later start.
        if ((mServiceStatus == SERVICE_STATUS_NORMAL || mServiceStatus == SERVICE_STATUS_END||mServiceStatus == ONE_SOCKET_CLOSED)) {//连接线程未在运行时启动
            mServiceStatus = SERVICE_STATUS_START;
            new Thread(this).start();
            Logger.d(TAG, "In UploadScreenUpgradeService info : new Thread(this).start()...");
        }
    }


    @Override
    public void run() {
        // Connects at most one address per run and stops after the first success, leaving the rest
        // for a later start. A failing address also stays in the list for a later start.
        notifyObservers(SERVICE_STATUS_START,null);
        String ipAddressStr = null;
        Logger.d(TAG, "In UploadScreenUpgradeService info : ipAddressList.size = " + ipAddressList.size());
        // The loop goes round again only if the chosen address was removed from the list by then.
        while(ipAddressList.size() > 0){
            // 取列表中的最后一个IP
            Iterator<String> iterator = ipAddressList.iterator();
            // Walks to the last element, so with [a, b, c] the worker tries c.
            while(iterator.hasNext()){
                ipAddressStr = iterator.next();
            }
            if(ipAddressList.contains(ipAddressStr)){
                boolean isSocketCreated = createSocket(ipAddressStr);
                if(isSocketCreated){
                    notifyObservers(ONE_SOCKET_CREATED,ipAddressStr);
                    ipAddressList.remove(ipAddressStr);
                    break;
                }
                else{
                    Logger.e(TAG, "In UploadScreenUpgradeService info : socket创建失败");
                    break;
                }
            }
        }
        notifyObservers(SERVICE_STATUS_END,null);
    }

    private boolean createSocket(String dstAddress) {
        boolean flag = false;
        Socket socket = null;
        try {
            // The constructor connects and blocks this worker until it succeeds or fails. When it
            // fails, socket is still null, so the cleanup below removes nothing and closes
            // nothing.
            socket = new Socket(dstAddress, 50003);
            PlayIOThread socketIOThread = new PlayIOThread(socket);
            // The IO thread starts before the maps are filled, so it may run before getIOThread
            // can find it.
            new Thread(socketIOThread).start();
            IOThreadMap.put(socket, socketIOThread);
            socketMap.put(dstAddress, socket);
            Logger.d(TAG, "In UploadScreenUpgradeService info : socketMap.size() = " + socketMap.size());
            flag = true;
        } catch (Exception e) {
            // On failure only the entries for this socket are removed; sockets opened earlier
            // stay tracked.
            if (IOThreadMap != null && socket != null) {
                IOThreadMap.remove(socket);
            }
            if (socketMap != null && socket != null) {
                socketMap.remove(dstAddress, socket);
            }
            CheckScreenVersionService.removeInetAddressMap(dstAddress);//避免之后又再向此发包
            Logger.e(TAG, "In UploadScreenUpgradeService exception : createSocket = " + e.toString());
            if(socket!=null){
                try {
                    socket.close();
                } catch (Exception ex) {
                    Logger.e(TAG, "In UploadScreenUpgradeService exception : createSocket->socket关闭出错 = " + ex.toString());
                }
            }
        }
        return flag;
    }

    public class UploadScreenUpgradeServiceBinder extends Binder {
        public UploadScreenUpgradeService getService() {
            return UploadScreenUpgradeService.this;
        }
    }

    /**
     * The observer list is static and shared by all instances; an observer stays until
     * unregistered.
     */
    public void registeredObserver(UploadScreenUpgradeServiceObserver cso){
        observers.add(cso);
    }

    public void unregisteredObserver(UploadScreenUpgradeServiceObserver cso){
        observers.remove(cso);
    }

    /**
     * Needs onCreate to have run, since IOThreadMap is null before that.
     */
    public static PlayIOThread getIOThread(Socket socket) {
        PlayIOThread socketIOThread = IOThreadMap.get(socket);
        return socketIOThread;
    }

    public static void removeIOThreadMap(Socket socket) {
        if (IOThreadMap != null && IOThreadMap.containsKey(socket)) {
            IOThreadMap.remove(socket);
        }
    }

    public static ConcurrentHashMap<String, Socket> getSocketMap() {
        if (socketMap != null) {
            Logger.d(TAG, "In UploadScreenUpgradeService info : socketMap.size() = " + socketMap.size());
            Log.e("zheli","BBCC");
            return socketMap;
        } else {
            return null;
        }
    }

    /**
     * Finds the address by a reverse scan. If several addresses map to this socket, only the first
     * one found is removed. Observers then get ONE_SOCKET_CLOSED with it. The socket itself is not
     * closed here.
     */
    public static void removeSocketMap(Socket socket) {
        if (socketMap != null && socketMap.containsValue(socket)) {
            String ipAddress = new String("");
            List<String> ipAddressList = getKeyByValue(socketMap, socket);
            if(ipAddressList.size()>0){
                ipAddress = ipAddressList.get(0);
            }
            socketMap.remove(ipAddress);
            CheckScreenVersionService.removeInetAddressMap(ipAddress);
            notifyObservers(ONE_SOCKET_CLOSED,ipAddress);
        }
    }

    /**
     * Only drops the entries: the sockets stay open and IOThreadMap is untouched.
     */
    public static void clearSocketMap() {
        if (socketMap != null && socketMap.size() > 0) {
            socketMap.clear();
        }
    }

    /**
     * Linear scan that returns every key whose value equals the given one, in the map's iteration
     * order, or an empty list when none match.
     */
    public static List getKeyByValue(Map map, Object value) {
        List<Object> keys = new ArrayList<>();
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Object obj = entry.getValue();
            if (obj != null && obj.equals(value)) {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }

	public static int getmServiceStatus() {
		return mServiceStatus;
	}

	@Override
	public void onDestroy() {
		// Each socket is closed and its address removed from CheckScreenVersionService, then the
		// map is emptied. IOThreadMap entries are left as they are.
		for (Socket socket:socketMap.values()) {
			if (socket!=null) {
				try {
					socket.close();
				} catch (Exception e) {
                    Logger.d(TAG, "In UploadScreenUpgradeService info : onDestroy->socket关闭出错 = " + e.toString());
				}
			}
			List<String> ipAddressList = getKeyByValue(socketMap, socket);
            if(ipAddressList.size()>0){
                String ipAddress = ipAddressList.get(0);
                CheckScreenVersionService.removeInetAddressMap(ipAddress);
            }
		}
		socketMap.clear();
		super.onDestroy();
	}



}
