/*
 * Owns the streams of one player socket. run reads chunks in a loop and keeps the latest chunk
 * longer than 5 bytes as the pending reply, sendPac clears that reply before writing a command,
 * and getRecvPac polls for it for about 3 s. Callers pair sendPac with getRecvPac to do one
 * request and response. When the stream ends or a read fails, the socket is removed from the
 * PlaySocketService maps and closed.
 */
package com.dalvofen.controller.thread;

import com.dalvofen.controller.socketserver.PlaySocketService;
import com.dalvofen.controller.util.ByteArrayUtil;
import com.dalvofen.controller.util.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

/**
 * <p>
 * 播放器socket读写线程
 * <p>
 */
public class PlayIOThread implements Runnable {

    private static final String TAG = "DALVOFEN.PlayIOThread";

    private Socket socket;
    private DataOutputStream outputStream;
    private DataInputStream inputStream;
    /**
     * Volatile because the reader thread writes it while callers of getRecvPac poll it from other
     * threads.
     */
    private volatile byte[] recvPac;

    public PlayIOThread(Socket socket) throws IOException {
        this.socket = socket;
        outputStream = new DataOutputStream(socket.getOutputStream());
        inputStream = new DataInputStream(socket.getInputStream());
    }

    @Override
    public void run() {
        try {
            byte[] tmp = new byte[1024];
            int index;
            if (inputStream != null) {
                Logger.d(TAG, "inputStream!=null");
            }
            while ((index = inputStream.read(tmp)) != -1) {
                Logger.d(TAG, "index=" + index);
                Logger.d(TAG, "buffer[0]=" + tmp[0]);
                // Each read() result counts as one whole reply. Reads of 1 to 5 bytes are logged
                // and dropped, so a short fragment never becomes the pending reply.
                if (index > 5) {
                    recvPac = Arrays.copyOf(tmp, index);
                    Logger.d(TAG, "recvPacddddd=" + ByteArrayUtil.printHexString(recvPac));
                    tmp = new byte[1024];//给tmp重新打开内存空间
                } else {
                    Logger.d(TAG, "index1 = " + index);
                }
            }
            // read returning -1 means the peer closed the stream, and the socket is then unmapped
            // and closed.
            onDestory();
        } catch (Exception e) {
            Logger.d(TAG, "In PlayIOThread exception run2 : " + e.toString());
            onDestory();
        }
    }

    /**
     * Shares this object's lock with getRecvPac, so a send waits while another thread is still
     * polling, for up to 3 s. The reply is cleared before the write so that a stale reply is not
     * returned. Write failures are only logged.
     */
    public synchronized void sendPac(byte[] sendPac) {
        try {
            if (outputStream != null) {
                recvPac = null;
                Logger.d(TAG, "In PlayIOThread Info : sendaaaa = " + ByteArrayUtil.printHexString(sendPac));
                outputStream.write(sendPac);
                outputStream.flush();
                Logger.d(TAG, "In PlayIOThread Info : send = " + ByteArrayUtil.printHexString(sendPac));
            } else {
                Logger.d(TAG, "In PlayIOThread Info : outputStream = null");
            }
        } catch (Exception e) {
            Logger.d(TAG, "In PlayIOThread exception : sendPac = " + e.toString());
        }
    }

    /**
     * Checks every 10 ms, and 300 empty checks add up to 3000 ms before it returns null. The same
     * array keeps coming back until the next sendPac clears it. An interrupt stops the wait early
     * with null.
     */
    public synchronized byte[] getRecvPac() {
        int time = 0;
        while (time < 3000) {
            try {
                if (recvPac != null) {
                    Logger.e(TAG, "In PlayIOThread Info : receive2b = " + ByteArrayUtil.printHexString(recvPac));
                    return recvPac;
                } else {
                    Thread.sleep(10);
                    time = time + 10;
                }
            } catch (Exception e) {
                Logger.d(TAG, "In PlayIOThread exception : receivePackage = " + e.toString());
                break;
            }
        }
        return null;
    }


    private void onDestory() {
        if (socket != null) {
            try {
                PlaySocketService.removeIOThreadMap(socket);
                PlaySocketService.removeSocketMap(socket);
                socket.close();
            } catch (Exception e) {
                Logger.d(TAG, "In PlayIOThread exception : onDestory = " + e.toString());
            }
        }
    }
}
