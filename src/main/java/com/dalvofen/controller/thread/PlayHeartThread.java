/*
 * Polls a player over an already connected socket. Every 3 s it sends the play-name command
 * through the socket's PlayIOThread, waits up to 3 s for a reply, and hands a matching reply to
 * PlayOptionsService.parsePlayName along with the ConnectionInfo for the socket's IP. A flag
 * guarded by this object's monitor keeps these exchanges from interleaving with outside callers,
 * who take it with waitForMutex and return it with releaseMutex around their own commands.
 * heartNum counts missed replies across polls, and reaching two closes the socket and removes it
 * from the PlaySocketService maps, which ends the loop.
 */
package com.dalvofen.controller.thread;

import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ConnectionInfo;
import com.dalvofen.controller.service.GetPlayCmdService;
import com.dalvofen.controller.service.PlayOptionsService;
import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.util.ByteArrayUtil;
import com.dalvofen.controller.util.Logger;

import java.io.BufferedReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 播放器心跳线程
 * <p>
 * 每3秒向播放器发送获取节目名称命令并解析应答
 */
public class PlayHeartThread implements Runnable {
    private static final String TAG = "PlayHeartThread";
    /**
     * Static, so every heartbeat instance looks up its ConnectionInfo in the same application-wide
     * vector.
     */
    private static Vector<ConnectionInfo> connectionInfoVector = MyApplication.connectionInfoVector;//所有屏幕连接信息
    BufferedReader bufferedReader;
    private Socket socket;
    private PlayIOThread socketIOThread;
    /**
     * True while either this thread or an outside caller owns the send/receive exchange on the
     * socket. It is volatile because it is read outside the monitor too.
     */
    private volatile boolean syn_flag = false;
    /**
     * Set by viewMutex just before it parks so that releaseMutex knows a notify is needed.
     */
    private boolean isWait = false;//默认无线程阻塞

    private byte[] heartPac;// 心跳包
    private byte[] currentVer;//获取版本
    private byte[] playName;//获取播放的节目名称命令
    private byte[] resolutionCmd;//获取分辨率
    /**
     * Shared by all three parse methods, so misses counted by any of them add up.
     */
    private int heartNum = 0;//获取心跳包接收次数

    private boolean isSyn_flag() {
        return syn_flag;
    }

    private void setSyn_flag(boolean syn_flag) {
        this.syn_flag = syn_flag;
    }

    private boolean isWait() {
        return isWait;
    }

    private void setWait(boolean isWait) {
        this.isWait = isWait;
    }

    //心跳
    public PlayHeartThread(Socket socket) throws Exception {
        this.socket = socket;
        heartPac = GetPlayCmdService.getHeartPac();
        currentVer = GetPlayCmdService.getCurrentVer();
        playName = GetPlayCmdService.getPlaynameGet();
        resolutionCmd = GetPlayCmdService.getResolution();
    }

    /**
     * Parks on this object's monitor while the flag is held and re-checks it after each wake-up,
     * then takes the flag. Only releaseMutex calls notify.
     */
    private synchronized void viewMutex() {
        while (isSyn_flag()) {
            try {
                Logger.d(TAG, "PlayHeartThread wait...");
                this.setWait(true);
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        this.setSyn_flag(true);
    }

    /**
     * Clears the flag without taking the monitor and without notify. The sleep opens a gap before
     * run loops around, in which a spinning waitForMutex caller can grab the flag.
     */
    private void releaseSynFlag() {
        this.setSyn_flag(false);
        try {
            Thread.sleep(10);// 释放后短暂休眠，让其他线程有机会获取信号量
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Busy-waits with no sleep, retrying under the monitor until the flag is free, and then holds
     * it. The caller must call releaseMutex afterwards or the heartbeat stays blocked in
     * viewMutex.
     */
    public void waitForMutex() {
        while (true) {
            synchronized (this) {
                if (!isSyn_flag()) {
                    this.setSyn_flag(true);
                    break;
                }
            }
            // 自旋等待
        }
        Logger.d(TAG, "外部->互斥信号量被占用");
    }

    /**
     * Wakes the heartbeat thread only if viewMutex marked it as parked.
     */
    public synchronized void releaseMutex() {
        this.setSyn_flag(false);

        if (this.isWait()) {
            this.setWait(false);
            notify();
        }
        Logger.d(TAG, "外部->释放串口读写信号变量");
    }

    public String getVersion() {
        return version;
    }

    public String getResolution() {
        return resolution;
    }

    private String version;          //播放器版本
    private String resolution;       //播放器分辨率

    @Override
    public void run() {
        ConnectionInfo connectionInfo;
        String ip;
        try {
            // The PlayIOThread registered for this socket is the reader that fills the reply which
            // getRecvPac returns.
            socketIOThread = PlaySocketService.getIOThread(socket);
            while (!socket.isClosed()) {
                // The IP is looked up again on every pass. It stays null once the socket is gone
                // from the map, and the ConnectionInfo lookup then uses a null IP.
                ArrayList<String> al = (ArrayList<String>) PlaySocketService.getKeyByValue(PlaySocketService.getSocketMap(), socket);
                ip = null;
                if (al.size() > 0) {
                    ip = al.get(0);
                }
                connectionInfo = PlayOptionsService.queryConnectionInfoByIp(connectionInfoVector, ip);
                // Holding the flag across send and parse keeps an outside command's reply from
                // being taken as this poll's reply.
                viewMutex();
                // sendPac clears the previous reply first, so parsePlayName only sees data that
                // arrives after this send.
                socketIOThread.sendPac(playName);
                Logger.d(TAG, "playName:" + ByteArrayUtil.printHexString(playName));
                parsePlayName(connectionInfo);
                releaseSynFlag();
                Thread.sleep(3000);
            }
        } catch (Exception e) {
            Logger.e(TAG, "run", e);
        } finally {
            // Runs after any exception as well, so the flag is always freed and the socket is
            // closed and unmapped.
            releaseSynFlag();
            onDestory();
        }
    }

    /**
     * 获取播放器当前版本
     */
    private void parseCurrentVer(ConnectionInfo connectionInfo) {
        // Uses the same reply check and miss counting as parsePlayName, but with its own expected
        // value in byte 1.
        try {
            byte[] reciverData = socketIOThread.getRecvPac();
            if (reciverData != null) {
                heartNum = 0;
                Logger.d(TAG, ByteArrayUtil.printHexString(reciverData));
                if (ByteArrayUtil.validPacket(reciverData, reciverData.length) == true) {
                    Logger.d(TAG, "正确数据:" + ByteArrayUtil.printHexString(reciverData));
                    if ((reciverData[1] & 0xFF) == 0xFE && reciverData[2] == 0x00) {
                        connectionInfo.setPlayVersion(PlayOptionsService.parseVersion(reciverData));
                        return;
                    }
                }
            }
            heartNum++;
            if (heartNum > 1) {
                heartNum = 0;
                onDestory();
            }
        } catch (Exception e) {
            e.printStackTrace();
            heartNum++;
            if (heartNum > 1) {
                heartNum = 0;
                onDestory();
            }
        }
    }

    /**
     * 获取播放器当前分辨率
     */
    private void parseResolution(ConnectionInfo connectionInfo) {
        try {
            // Handles a reply and a miss the same way as parsePlayName, with its own expected
            // value in byte 1.
            byte[] reciverData = socketIOThread.getRecvPac();
            if (reciverData != null) {
                heartNum = 0;
                Logger.d(TAG, ByteArrayUtil.printHexString(reciverData));
                if (ByteArrayUtil.validPacket(reciverData, reciverData.length) == true) {
                    Logger.d(TAG, "正确数据:" + ByteArrayUtil.printHexString(reciverData));
                    if ((reciverData[1] & 0xFF) == 0x14 && reciverData[2] == 0x00) {
                        PlayOptionsService.parsePlayResolution(connectionInfo, reciverData);
                        return;
                    }
                }
            }
            heartNum++;
            if (heartNum > 1) {
                heartNum = 0;
                onDestory();
            }
        } catch (Exception e) {
            e.printStackTrace();
            heartNum++;
            if (heartNum > 1) {
                heartNum = 0;
                onDestory();
            }
        }

    }

    /**
     * 判断播放器是否在线
     */
    private void parsePlayName(ConnectionInfo connectionInfo) {
        // A non-null reply resets heartNum to 0 before it is checked, so a bad reply leaves it at
        // 1 and never reaches the limit alone. Two polls in a row with no reply within 3 s count
        // 1, then 2, and close the socket.
        try {
            byte[] reciverData = socketIOThread.getRecvPac();
            if (reciverData != null) {
                heartNum = 0;
                Logger.d(TAG, ByteArrayUtil.printHexString(reciverData));
                if (ByteArrayUtil.validPacket(reciverData, reciverData.length) == true) {
                    Logger.d(TAG, "正确数据:" + ByteArrayUtil.printHexString(reciverData));
                    // A reply is accepted only if it passes validPacket, its byte 1 matches the
                    // play-name value and its byte 2 is zero. Anything else is counted as a miss.
                    if ((reciverData[1] & 0xFF) == 0x31 && reciverData[2] == 0x00) {
                        PlayOptionsService.parsePlayName(connectionInfo, reciverData);
                        return;
                    }
                }
            }
            heartNum++;
            if (heartNum > 1) {
                heartNum = 0;
                onDestory();
            }
        } catch (Exception e) {
            e.printStackTrace();
            heartNum++;
            if (heartNum > 1) {
                heartNum = 0;
                onDestory();
            }
        }
    }

    /**
     * This removes the socket from the PlaySocketService maps and closes it, which ends the loop
     * in run().
     */
    public void onDestory() {
        // The maps are cleaned before the null check, so they are updated even when no socket can
        // be closed.
        PlaySocketService.removeIOThreadMap(socket);
        PlaySocketService.removeSocketMap(socket);
        Logger.e(TAG, "onDestory()");
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
