/*
 * Does the socket I/O for one connection without touching any connection map. run keeps the latest
 * chunk longer than 5 bytes as the pending reply, sendPac clears that reply and writes a command,
 * and getRecvPac polls for about 3 s. When reading ends or fails, the finally block closes the
 * socket.
 */
package com.dalvofen.controller.thread;

import com.dalvofen.controller.util.ByteArrayUtil;
import com.dalvofen.controller.util.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

/**
 * <p>
 * socket读写线程
 * <p>
 */
public class SocketIOThread implements Runnable {

    private Socket socket;
    private DataOutputStream outputStream;
    private DataInputStream inputStream;
    /**
     * Volatile because the reader thread publishes the reply here for other threads that poll it.
     */
    private volatile byte[] recvPac;

    public SocketIOThread(Socket socket) throws IOException {
        this.socket = socket;
        outputStream = new DataOutputStream(socket.getOutputStream());
        inputStream = new DataInputStream(socket.getInputStream());
    }

    @Override
    public void run() {
        try {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                // Each read() result is taken as a whole reply, and reads of 5 bytes or fewer are
                // dropped.
                if (len > 5) {
                    recvPac = Arrays.copyOf(buffer, len);
                    Logger.d("SocketIOThread", "reciver:" + ByteArrayUtil.printHexString(recvPac));
                    buffer = new byte[1024];//给buffer重新打开内存空间
                }
            }
        } catch (Exception e) {
            Logger.e("SocketIOThread", "run", e);
        } finally {
            try {
                // Closes the socket on end of stream or any read error.
                socket.close();
            } catch (IOException e) {
                Logger.e("SocketIOThread", "close", e);
            }
        }
    }

    public void sendPac(byte[] sendPac) {
        try {
            // Cleared before the write so getRecvPac waits for a reply to this command. Unlike
            // PlayIOThread, this method is not synchronized.
            recvPac = null;
            outputStream.write(sendPac);
            Logger.d("SocketIOThread", "send:" + ByteArrayUtil.printHexString(sendPac));
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("SocketIOThread", "sendPac", e);
        }
    }

    public byte[] getRecvPac() {
        int time = 0;
        // Polls every 10 ms, so 300 empty checks make 3000 ms before null is returned.
        while (time < 3000) {
            try {
                if (recvPac != null) {
                    return recvPac;
                } else {
                    Thread.sleep(10);
                    time = time + 10;
                }
            } catch (Exception e) {
                Logger.e("SocketIOThread", "getRecvPac", e);
                break;
            }
        }
        return null;
    }
}
