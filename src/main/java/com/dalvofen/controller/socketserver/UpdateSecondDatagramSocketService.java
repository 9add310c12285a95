/*
 * Runs a background thread that listens for UDP datagrams on port 50000 and treats each payload,
 * decoded as UTF-8, as a name for the sender's IP. The names are kept in a static map that
 * getNameByIP and removeInetAddressMap also read. The ConnectionInfo entries live in the
 * application's shared vector. The first datagram from an IP with no ConnectionInfo adds an entry
 * and starts UploadSecondScreenUpgradeService with that IP as an extra, and later datagrams update
 * the existing entry. onStart must run before the static helpers can see a map, and onDestroy
 * stops the loops, closes the socket and drops the map.
 */
package com.dalvofen.controller.socketserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.service.UploadSecondScreenUpgradeService;
import com.dalvofen.controller.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * UDP listener on port 50000 that registers second-screen update hosts and starts an upgrade service per new IP
 */
public class UpdateSecondDatagramSocketService extends Service implements Runnable {

    private static final String TAG = "UpdateSecondDatagramSocketService";
    private DatagramSocket socket;
    private DatagramPacket packet;
    private Intent uploadScreenUpgradeService;
    /**
     * Keyed by sender IP, holding the first payload seen from that IP, because later payloads
     * never overwrite an existing key. It is null before onStart and after onDestroy.
     */
    private static ConcurrentHashMap<String, String> inetAddressMap;
    /**
     * Points at MyApplication.updateSecondConnectionInfoVector once onStart has run. run adds and
     * updates entries here, and removeInetAddressMap marks them disconnected.
     */
    private static Vector<ConnectionInfo> updateConnectionInfoVector;
    private ConnectionInfo connectionInfo;
    /**
     * Gates only the inner receive loop and is cleared by setIsrun or onDestroy. The outer loop
     * keeps going until flag is cleared.
     */
    private static boolean isrun = true;
    /**
     * Volatile because onDestroy clears it on the main thread while run reads it on the receive
     * thread.
     */
    private volatile boolean flag = true;
    private Thread receiveThread;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Logger.d("bo", "无线onStart");
        isrun = true;
        // Each start replaces the map, so names recorded before a restart are lost, while the
        // ConnectionInfo vector keeps its entries.
        inetAddressMap = new ConcurrentHashMap<>();
        // One Intent is reused, and each new IP overwrites its ip_address_str extra just before
        // startService.
        uploadScreenUpgradeService = new Intent(this, UploadSecondScreenUpgradeService.class);
        updateConnectionInfoVector = MyApplication.updateSecondConnectionInfoVector;
        // A run() thread is launched only when none is alive, so a single thread receives on the
        // socket and packet instance fields.
        if (receiveThread == null || !receiveThread.isAlive()) {
            receiveThread = new Thread(this);
            receiveThread.start();
        }
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Clearing this lets the inner loop finish after the current receive returns, and the next
     * onStart sets it back to true.
     */
    public static void setIsrun(boolean isrun1) {
        isrun = isrun1;
    }

    @Override
    public void run() {

        // socket and packet are instance fields, so a second run on the same service object reuses
        // any that are still set.
        if (socket == null) {
            Log.d("bo", "UpdateSecondDatagramSocketService(port)50000");
            try {
                // If the bind fails, socket stays null. The loop below binds again after
                // sleeping 3 s per pass.
                socket = new DatagramSocket(50000);
            } catch (SocketException e) {
                e.printStackTrace();
                Log.d("bo", "无线 : " + e.toString());
            }
        }
        if (packet == null) {
            // Payloads longer than 2048 bytes are cut to the buffer size by DatagramPacket.
            byte data[] = new byte[2048];// The receive buffer to store data from packets
            packet = new DatagramPacket(data, data.length);
            Log.d("bo", "UpdateSecondDatagramSocketService  packet==null");
        }

        while (flag) {
            try {
                if (socket == null && flag) {
                    socket = new DatagramSocket(50000);
                }
                // Blocks in receive until a datagram arrives. Closing the socket elsewhere makes
                // receive throw, and the catch below handles that.
                while (isrun && socket != null && packet != null) {
                    socket.receive(packet);
                    // Only getLength() bytes belong to this datagram, so only that range is
                    // decoded. For example, a 4-byte payload yields a 4-byte string even if the
                    // buffer still holds older data.
                    byte[] recvData = new byte[packet.getLength()];
                    System.arraycopy(packet.getData(), 0, recvData, 0, packet.getLength());
                    String recvStr = new String(recvData, "UTF-8");
                    InetAddress inetAddress = packet.getAddress();
                    String inetAddressStr = inetAddress.getHostAddress();
                    Log.d("bo", "无线 In UpdateSecondDatagramSocketService info : " + inetAddressStr + " = " + recvStr);
                    // The map keeps the first name per IP while the ConnectionInfo takes the
                    // newest. If "A" then "B" arrive from one IP, getNameByIP returns "A" and the
                    // controller name becomes "B".
                    if (!inetAddressMap.containsKey(inetAddressStr)) {
                        inetAddressMap.put(inetAddressStr, recvStr);
                    }
                    // A null result means this IP has no entry yet, so the branch below creates
                    // one.
                    ConnectionInfo c = PlayOptionsService.queryConnectionInfoByIp(updateConnectionInfoVector, inetAddressStr);
                    //判断ConnectionInfo是否已经存在
                    if (c == null) {
                        connectionInfo = new ConnectionInfo();
                        connectionInfo.setIp(inetAddressStr);
                        connectionInfo.setControllerName(recvStr);
                        updateConnectionInfoVector.add(connectionInfo);
                        //不存在该IP的ConnectionInfo就先启动一个socket
                        uploadScreenUpgradeService.putExtra("ip_address_str", inetAddressStr);
                        // startService runs only on the branch that creates the ConnectionInfo, so
                        // a repeat datagram from a known IP never starts the upgrade service
                        // again.
                        startService(uploadScreenUpgradeService);
                        Logger.d("bo", "无线In UpdateSecondDatagramSocketService info : 根据" + inetAddressStr + "启动一个socket");
                    } else {
                        c.setIp(inetAddressStr);
                        c.setControllerName(recvStr);
                    }
                }
            } catch (Exception e) {
                // Any failure, including a receive cut off by close, discards the socket so the
                // next outer pass binds a new one.
                Logger.e("bo", "无线异常 : " + e.toString());
                if (socket != null) {
                    socket.disconnect();
                    socket.close();
                    socket = null;
                }
            } finally {
                // The 3 s pause is taken only when the socket or packet is missing, which spaces
                // out repeated bind attempts.
                if (socket == null || packet == null) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        Logger.e("as", "In UpdateSecondDatagramSocketService info : " + "socket为空时休眠3s出错", e);
                    }
                }
            }
        }
    }

    /**
     * Returns the first payload stored for the IP. It returns null if nothing has arrived from
     * that IP, the entry was removed, or the map is null before onStart or after onDestroy.
     */
    public static String getNameByIP(String ipAddressStr) {
        String nameStr = null;
        if (inetAddressMap != null && inetAddressMap.containsKey(ipAddressStr)) {
            Logger.d(TAG, "In UpdateSecondDatagramSocketService info : getNameByIP() = " + inetAddressMap.get(ipAddressStr));
            nameStr = inetAddressMap.get(ipAddressStr);
        }
        return nameStr;
    }

    /**
     * 断开连接之后
     *
     * @param ipAddressStr 断开的IP地址
     */
    public static void removeInetAddressMap(String ipAddressStr) {
        // The ConnectionInfo is kept and only flagged as disconnected. The next datagram from that
        // IP then updates it instead of starting another upgrade service, and it stores a fresh
        // name in the map.
        if (inetAddressMap != null && inetAddressMap.containsKey(ipAddressStr)) {
            inetAddressMap.remove(ipAddressStr);
            ConnectionInfo connectionInfo = PlayOptionsService.queryConnectionInfoByIp(updateConnectionInfoVector, ipAddressStr);
            //仅把ControllerConn状态设为false
            connectionInfo.setControllerConn(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing isrun and flag ends the receive loops. Closing the socket makes a blocked receive()
        // throw.
        flag = false;
        isrun = false;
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

        // Stops the upgrade service that startService launched for the discovered IPs.
        stopService(uploadScreenUpgradeService);
        Logger.d(TAG, "In UpdateSecondDatagramSocketService info : onDestroy");
    }
}
