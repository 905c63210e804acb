package com.obbefen.m54.support;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

/**
 * A ring tone that loops until stopped. The source is set when it is opened; the stream type may
 * be changed until the first play().
 */
public class MyRingTone {

	private static final String TAG = "MyRingTone";

	private int mStreamType = AudioManager.STREAM_RING;
	private MediaPlayer mPlayer;
	private boolean mPrepared = false;

	public MyRingTone(Context context) {
	}

	/**
	 * Opens the Uri; throws if it cannot be read.
	 */
	public MyRingTone(Context context, Uri uri) throws IOException {
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(context, uri);
		} catch (IOException | RuntimeException e) {
			release();
			throw e;
		}
	}

	public void setStreamType(int streamType) {
		mStreamType = streamType;
	}

	public void open(AssetFileDescriptor afd) throws IOException {
		release();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		} catch (IOException | RuntimeException e) {
			release();
			throw e;
		}
	}

	/**
	 * Starts the tone, looping. A tone that cannot be played is released and stays silent.
	 */
	public void play() {
		if (mPlayer == null) {
			return;
		}
		try {
			if (!mPrepared) {
				mPlayer.setAudioStreamType(mStreamType);
				mPlayer.setLooping(true);
				mPlayer.prepare();
				mPrepared = true;
			}
			mPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, "play() failed", e);
			release();
		}
	}

	/**
	 * Stops and frees the player; the tone cannot be played again.
	 */
	public void stop() {
		if (mPlayer != null && mPrepared) {
			try {
				mPlayer.stop();
			} catch (IllegalStateException e) {
				Log.e(TAG, "stop() failed", e);
			}
		}
		release();
	}

	public boolean isPlaying() {
		return mPlayer != null && mPrepared && mPlayer.isPlaying();
	}

	public void pause() {
		if (isPlaying()) {
			mPlayer.pause();
		}
	}

	public void resume() {
		if (mPlayer != null && mPrepared && !mPlayer.isPlaying()) {
			mPlayer.start();
		}
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
	}
}
