/*
 * Runs a background loop that receives length-prefixed images over one TCP connection and hands
 * each decoded frame to a listener. doInBackground expects the server address as a String and the
 * port as an Integer, and opens the socket through the shared OdpClient. It then repeatedly uses
 * OdpAcceptProcessData to read a header and a body, decodes the bytes with
 * PhoneUtils.returnBitMap, and passes the Bitmap to the IreturnBitmap set through
 * setIreturnBitmap, such as ODPCameraView. An exception ends the loop and closes the stream and
 * the shared socket.
 */
package com.obbefen.m54.odp;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.log.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;

public class GainDataAsyncODPImage extends AsyncTask<Object, Object, Object> {
    private static final String TAG = "GainDataAsyncODPImage";
    public static GainDataAsyncODPImage instance = null;

    private Socket mOdpSocketsocket;
    private InputStream socketIn;

    private Bitmap bmp;
    private OdpClient mOdpClient = OdpClient.getTcpClient();
    /**
     * Set from the view side while the worker reads it; while it is null, frames are decoded but
     * neither stored in bmp nor delivered.
     */
    private IreturnBitmap mGainBitmap;

    public Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }

    /**
     * 单例
     */
    public static GainDataAsyncODPImage getInstance() {
        // The null check and creation run under the class lock, so concurrent first calls get one
        // instance.
        synchronized (GainDataAsyncODPImage.class) {

            if (instance == null) {

                instance = new GainDataAsyncODPImage();
            }
        }
        return instance;
    }

    private GainDataAsyncODPImage() {
    }

    public void setIreturnBitmap(IreturnBitmap mGainBitmap) {
        this.mGainBitmap = mGainBitmap;
    }

    @Override
    protected Integer doInBackground(Object... parms) {


        try {
            Logger.i(TAG, "doInBackground. starting.");
            String odpServerIP = (String) parms[0];
            int odpPortNumber = (Integer) parms[1];

            mOdpSocketsocket = mOdpClient.connection(odpServerIP, odpPortNumber);
            // The loop runs until the shared socket closes; cancellation is only checked at the
            // top of each pass, so a blocked read delays it.
            while (mOdpSocketsocket != null && mOdpClient != null && mOdpClient.isTcpConnection()) {

                if (instance != null && isCancelled() && instance.isCancelled()) {
                    // 线程取消时退出该循环
                    break;
                }
                byte[] picArray = null;
                // A new reader per frame holds only the socket, so the stream position carries
                // over between passes.
                OdpAcceptProcessData odpAcceptProcessData = new OdpAcceptProcessData(mOdpSocketsocket);
                socketIn = odpAcceptProcessData.getInPutStream();
                if (socketIn != null && socketIn.available() != -1) {

                    // A result of -1 means the header could not be read, which ends the connection
                    // below.
                    int picLength = odpAcceptProcessData.getPicLength(socketIn);
                    // An oversized body is read and dropped so the next pass starts at a header; a
                    // negative length cannot be stepped over and ends the connection.
                    if (picLength > 1024 * 100 || picLength < 0) {

                        Logger.e(TAG, "no normal image length ! " + "piclLength:" + String.valueOf(picLength));
                        if (picLength < 0) {
                            throw new IOException("invalid image length " + picLength);
                        }
                        // For example, a header of 150000 exceeds the 102400-byte limit, so 150000
                        // bytes are skipped and the next header is read.
                        if (new DataInputStream(socketIn).skipBytes(picLength) < picLength) {
                            throw new IOException("stream ended inside image body");
                        }
                        continue;
                    }
                    picArray = odpAcceptProcessData.getOnePicInPutStream(picLength, socketIn);
                    Logger.i(TAG, "doInBackground. get bitmap ...");
                }

                if (picArray != null) {

                    // A null result means the bytes did not decode, and that frame is logged and
                    // dropped.
                    Bitmap cameraBitmap = PhoneUtils.returnBitMap(picArray);

                    if (cameraBitmap != null) {

                        if (mGainBitmap != null) {

                            setBmp(cameraBitmap);
                            // This runs on the worker thread, not the UI thread.
                            mGainBitmap.gainBitamp(cameraBitmap);
                        }
                    } else {

                        Logger.i(TAG, "doInBackground. get bitmap == null.");
                    }
                }
            }


        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            e.printStackTrace(pw);
            pw.flush();
            sw.flush();
            Log.e(TAG, "e =" + sw.toString());

            if (socketIn != null) {
                try {
                    socketIn.close();
                    socketIn = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            // Closing the shared socket also makes isTcpConnection false for every other user of
            // OdpClient.
            mOdpClient.closeTcpSocket();
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);


    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.d(TAG, "onCancelled()");
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    public interface IreturnBitmap {

        public void gainBitamp(Bitmap cameraBitmap);
    }


}
