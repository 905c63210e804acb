/*
 * Static factories that build a MyRingTone from a raw resource or a Uri and can set its stream
 * type; they return null instead of throwing when construction fails.
 */
package com.obbefen.m54.support;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

public class MyRingToneManager {

	private static final String TAG = "MyRingToneManager";
	private static AssetFileDescriptor mAssetFileDescriptor;
	public MyRingToneManager(Context context){
		
	}
	public static MyRingTone getRingtone(Context context, int ringtoneId) {
		// Passing -1 means the stream type is never set, since only values of zero or more are
		// applied.
		return getRingtone(context, ringtoneId, -1);
	}


	public static MyRingTone getRingtone(Context context, int ringtoneId, int streamType) {
			MyRingTone ringtone;
			AssetFileDescriptor afd = null;
			try {
				afd = context.getResources().openRawResourceFd(ringtoneId);
				// The static field keeps the most recent descriptor, which is the one passed to
				// open. On failure, the local descriptor is closed and null is returned.
				mAssetFileDescriptor = afd;
				ringtone = new MyRingTone(context);
				if (streamType >= 0) {
					ringtone.setStreamType(streamType);
				}
			    ringtone.open(mAssetFileDescriptor);
			} catch (Exception ex) {
				ringtone = null;
				if (afd != null) {
					try {
						afd.close();
					} catch (Exception closeEx) {
					}
				}
			}
			return ringtone;
	}
	
	public static MyRingTone getRingtone(Context context, Uri uri, int streamType) {
		MyRingTone ringtone;
		try {
			ringtone = new MyRingTone(context, uri);
			if (streamType >= 0) {
				ringtone.setStreamType(streamType);
			}
		} catch (Exception ex) {
			ringtone = null;
		}
		return ringtone;
	}
}
