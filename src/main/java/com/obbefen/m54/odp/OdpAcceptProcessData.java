/*
 * Reads one image at a time from a socket. getPicLength reads a 4-byte header and turns it into
 * the body size with PhoneUtils.hBytesToInt, and getOnePicInPutStream then reads exactly that many
 * bytes. The two calls must alternate on the same stream so that each read starts at a header.
 */
package com.obbefen.m54.odp;

import android.util.Log;

import com.obbefen.ip3052.util.PhoneUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;

public class OdpAcceptProcessData implements ISocketProcess {

    private static final String TAG = "OdpAcceptProcessData";
    private Socket mOdpSocketsocket;
    public static final int mBsizePic = 4;
    public static final int buffSize = 1024;

    public OdpAcceptProcessData(Socket odSocket) {
        mOdpSocketsocket = odSocket;


    }

    @SuppressWarnings("static-access")
    @Override
    public InputStream getInPutStream() {
        // Returns null if the socket cannot supply a stream.
        InputStream socketIn = null;
        try {
            socketIn = mOdpSocketsocket.getInputStream();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return socketIn;
    }


    /**
     * 接受一个图片,返回byte[]类型图片
     *
     * @param piclLenth 图片大小
     * @param is        InputStream
     * @return byte[]
     */
    @SuppressWarnings("resource")
    @Override
    public byte[] getOnePicInPutStream(int piclLenth, InputStream is) {
        int reallen = 0;
        byte[] picArray = null;
        // Uses the same 102400-byte limit as the caller; a length of 0 yields an empty array.
        if (piclLenth > 1024 * 100 || piclLenth < 0) {

            Log.i(TAG, "no normal image length !");
            return null;
        }
        picArray = new byte[piclLenth];
        DataInputStream dis = new DataInputStream(is);
        int len = 0;
        try {
            // Loops because read may return fewer bytes than asked; for example, 5000 bytes may
            // arrive as 2896 and then 2104, and reallen reaches 5000.
            while (mOdpSocketsocket != null) {
                if (reallen == piclLenth) {
                    break;
                }
                len = dis.read(picArray, reallen, piclLenth - reallen);
                // -1 means the stream ended mid-image, so the partial array is discarded.
                if (len < 0)
                    return null;
                if (len > 0)
                    reallen += len;
            }
        } catch (IOException e) {

            e.printStackTrace();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            e.printStackTrace(pw);
            pw.flush();
            sw.flush();
            // After an IOException no image is returned.
            Log.i(TAG, "e =" + sw.toString());
            return null;
        }

        return picArray;
    }


    @SuppressWarnings("boxing")
    @Override
    public int getPicLength(InputStream is) {
        int picLength = 0;
        byte[] pic_array_length = new byte[mBsizePic];
        try {

            // If the socket or the stream is missing, 0 is returned without reading.
            if (mOdpSocketsocket != null
                    && is != null
                    && is.available() != -1) {
                try {
                    // Reads the whole header; if the stream ends first, -1 is returned.
                    new DataInputStream(is).readFully(pic_array_length);
                    int len = mBsizePic;

                    if (len == mBsizePic) {

                        picLength = PhoneUtils.hBytesToInt(pic_array_length);
                    }
                } catch (IOException e) {

                    e.printStackTrace();
                    picLength = -1;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return picLength;
    }

}
