/*
 * Wraps two Android MediaPlayers: mp1 loops a bundled raw resource (createMedia(int), playTone(),
 * stopTone1()) and mp2 loops a Uri on the voice-call stream (createMedia(), playTone(Uri),
 * stopTone()). Each create call must come first, since the play methods do nothing while their
 * player is null. Play, stop and both error listeners synchronize on the instance, and a failure
 * while playing releases the player and nulls its field.
 */
package com.obbefen.m54.support;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.obbefen.ip3052.framework.service.ObbefenApp;

public class ToneRingManager {
	
	// shared instance
	private static ToneRingManager mRing = new ToneRingManager();
	public ToneRingManager(){}

	/** where to play to*/
	private int mStreamType = AudioManager.STREAM_RING;
	/** loop play   flag*/
	private boolean mIsLoop = true;
	
	private MediaPlayer mp1;
	private MediaPlayer mp2;
	private AudioManager mAudioManager = (AudioManager) ObbefenApp.getAppInstance()
			.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
	
	public void createMedia(){
		if(mp2 !=null){
			mp2.release();
			mp2 = null;
		}
		
		mp2 = new MediaPlayer();
		
		mp2.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mp != null) {
					mp.reset();
					mp.release();
				}
				// Compares identity under the instance lock so an error from an old player cannot
				// null a newer one that has replaced it in the field; returning false lets
				// MediaPlayer go on to call any completion listener.
				synchronized (ToneRingManager.this) {
					if (mp2 == mp) {
						mp2 = null;
					}
				}
				return false;
			}
		});
		
		
	}
	
	public void createMedia(int resid){
		if(mp1 !=null){
			mp1.reset();
			mp1.release();
			mp1 = null;
		}
		
		if(mp1 == null){
		  try {
			  // MediaPlayer.create returns an already prepared player, or null on failure, in
			  // which case the listener call below throws, the catch runs and mp1 stays null.
			  mp1 = MediaPlayer.create(ObbefenApp.getAppInstance()
						.getApplicationContext(), resid);
			  
			  mp1.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						if (mp != null) {
							mp.reset();
							mp.release();
						}
						synchronized (ToneRingManager.this) {
							if (mp1 == mp) {
								mp1 = null;
							}
						}
						return false;
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	   }
	}
	


	public synchronized void playTone(){
						try {
							if (mp1 != null && mIsLoop) {
								mp1.setLooping(true);
								mp1.start();
							}

						} catch (Exception e) {
							if (mp1 != null) {
								mp1.reset();
								mp1.release();
								mp1 = null;
							}
							e.printStackTrace();
						}
	}
	
	
	public synchronized void playTone(Uri tonePath) {

		try {
			if (mp2 != null) {
				// setDataSource needs a player in the idle state, so a second call without a fresh
				// createMedia() throws and the catch releases mp2. prepare() is synchronous and
				// blocks while the instance lock is held.
				mp2.setDataSource(ObbefenApp.getAppInstance(), tonePath);
				mp2.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
				mp2.prepare();
			}

			if (mp2 != null && mIsLoop) {
				mp2.setLooping(true);
				mp2.start();
			}

		} catch (Exception e) {
			if (mp2 != null) {
				mp2.reset();
				mp2.release();
				mp2 = null;
			}
			e.printStackTrace();
		}

	}
	
	public synchronized void stopTone(){
		 if(mp2 !=null){
			 try {
				if( mp2.isPlaying()){
					 mp2.stop();
				 }
				mp2.reset();
				mp2.release();
				mp2 = null;
			} catch (Exception e) {
				e.printStackTrace();
				mp2.reset();
				mp2 = null;
			}
		 }
		 
	}
	
	public synchronized void stopTone1(){
		if (mp1 != null) {
			try {
				if (mp1.isPlaying()) {
					mp1.stop();
				}
				mp1.reset();
				mp1.release();
				mp1 = null;
			} catch (Exception e) {
				e.printStackTrace();
				mp1.reset();
				mp1 = null;
			}
		}

	}
	
}
