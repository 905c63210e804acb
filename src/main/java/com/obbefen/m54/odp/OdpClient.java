/*
 * Holds the one TCP socket that the image reader uses. connection opens it if none exists and
 * otherwise returns the existing one. isTcpConnection reports whether it is open, and
 * closeTcpSocket closes it and clears the field so that the next connection call opens a new
 * socket.
 */
package com.obbefen.m54.odp;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;

public class OdpClient {

    private static final String TAG = "OdpClient";
    private Socket tcpClientSocket = null;
    public static OdpClient odpClient = null;

    private OdpClient() {

    }

    /**
     * 连接，获得Socket
     *
     * @param odpServerIP
     * @param odpPortNumber
     */
    public Socket connection(String odpServerIP, int odpPortNumber) {
        String serverIpAddress = odpServerIP;
        int serverPort = odpPortNumber;

        try {

            Log.i(TAG, "ODP socket connected to " + serverIpAddress + " port=" + serverPort);

            // An existing socket is returned as it is, even if the host or port differ from the
            // earlier call.
            if (tcpClientSocket == null) {
                tcpClientSocket = new Socket(odpServerIP, odpPortNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After a failed connect, null is returned, so the reader's loop does not start.
            if (tcpClientSocket != null) {
                try {
                    tcpClientSocket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } finally {
                    tcpClientSocket = null;
                }
            }
        }
        return tcpClientSocket;
    }

    /**
     * 是否连接上
     */
    public boolean isTcpConnection() {
        // Locks OdpClient.class, the same lock as closeTcpSocket and the static synchronized
        // getTcpClient; connection takes no lock.
        synchronized (OdpClient.class) {
            boolean flag = false;
            if (tcpClientSocket != null && tcpClientSocket.isConnected() && !tcpClientSocket.isClosed()) {
                flag = true;
            }
            return flag;
        }
    }

    /**
     * 单例获得OdpClient
     */
    public synchronized static OdpClient getTcpClient() {
        if (odpClient == null) {
            odpClient = new OdpClient();
        }
        return odpClient;
    }

    /**
     * 断开Socket
     */
    public void closeTcpSocket() {
        synchronized (OdpClient.class) {

            Log.i(TAG, "Close ODP TCP Socket.");
            if (tcpClientSocket != null) {
                try {
                    tcpClientSocket.close();
                    Log.i(TAG, "close socket");
                } catch (IOException e) {
                    tcpClientSocket = null;
                    e.printStackTrace();
                } finally {
                    // Cleared in finally whether or not close throws, so a later connection
                    // creates a new socket.
                    tcpClientSocket = null;
                }
                Log.i(TAG, "ODP TCP Socket is null now.");
            }
        }
    }
}
