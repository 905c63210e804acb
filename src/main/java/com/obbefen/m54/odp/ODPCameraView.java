/*
 * Shows frames from GainDataAsyncODPImage on a SurfaceView. When the surface is created, the view
 * registers itself as the task's listener; setCameraVisible removes or restores that registration.
 * Each frame arrives on the worker thread, is scaled to fit the view with its aspect ratio kept,
 * is centred, and is posted to the surface.
 */
package com.obbefen.m54.odp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obbefen.log.Logger;

public class ODPCameraView extends SurfaceView implements SurfaceHolder.Callback, GainDataAsyncODPImage.IreturnBitmap {
    private static final String TAG = "ODPCameraView";

    private boolean mIsShowCamera = true;

    private SurfaceHolder mHolder;

    public ODPCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHolder = this.getHolder();
        mHolder.addCallback(this);


    }


    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        Log.i("welly", "surfaceChanged");
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Registering here means frames are delivered only once a surface exists.
        GainDataAsyncODPImage.getInstance().setIreturnBitmap(this);

        Log.i("welly", "surfaceCreated");
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("welly", "surfaceCreated");
    }

    /**
     * synchronized keeps two frames from locking the surface at the same time.
     */
    @Override
    public synchronized void gainBitamp(Bitmap bitmapFrame) {

        if (bitmapFrame == null || mHolder == null) {
            return;
        }
        Canvas canvas = null;
        canvas = mHolder.lockCanvas(null);
        if (mHolder != null && canvas != null) {
            int canvasWidth = getWidth();
            int canvasHeight = getHeight();
            int bitmapWidth = bitmapFrame.getWidth();
            int bitmapHeight = bitmapFrame.getHeight();
            double radioBitmap = bitmapWidth / (double) bitmapHeight;
            double radioCanvas = canvasWidth / (double) canvasHeight;

            float precentOffset_X = 0.0f;
            float precentOffset_Y = 0.0f;
            // When the view is wider than the frame, the height is kept: an 800x480 view and a
            // 640x480 frame give width 480*1.333=640 and x offset (800-640)/2=80. Otherwise the
            // width is kept: a 480x800 view gives height 480/1.333=360 and y offset
            // (800-360)/2=220.
            if (radioCanvas > radioBitmap) {
                canvasWidth = (int) (canvasHeight * radioBitmap);
                precentOffset_X = (getWidth() - canvasWidth) / 2;
            } else {
                canvasHeight = (int) (canvasWidth / radioBitmap);
                precentOffset_Y = (getHeight() - canvasHeight) / 2;
            }
            Logger.i(TAG, "canvas, draw bitmap.");

            // Passing false scales without filtering.
            Bitmap afterScaledBitmap = Bitmap.createScaledBitmap(bitmapFrame, canvasWidth, canvasHeight, false);

            canvas.drawBitmap(afterScaledBitmap,
                    0 + precentOffset_X, 0 + precentOffset_Y, null);

        } else {
            Logger.i(TAG, "mHolder == null || canvas == null.");
        }
        // lockCanvas returns null while the surface is not ready; only a locked canvas can be posted
        if (mHolder != null && canvas != null)
            mHolder.unlockCanvasAndPost(canvas);
    }

    public void setCameraVisible(boolean data) {
        mIsShowCamera = data;

        if (!mIsShowCamera) {
            // With null, GainDataAsyncODPImage keeps reading but no longer stores or delivers
            // frames.
            GainDataAsyncODPImage.getInstance().setIreturnBitmap(null);
        } else {
            GainDataAsyncODPImage.getInstance().setIreturnBitmap(this);
        }
    }


}
