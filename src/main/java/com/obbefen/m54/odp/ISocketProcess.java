/*
 * Declares the steps of a frame reader: get the socket stream, read a length header, then read
 * that many bytes as one image.
 */
package com.obbefen.m54.odp;

import java.io.InputStream;

public interface ISocketProcess {

    public InputStream getInPutStream();

    public int getPicLength(InputStream is);

    public byte[] getOnePicInPutStream(int piclLenth, InputStream is);

}
