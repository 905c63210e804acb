/*
 * Drives a dialing keypad: each mapped key view can send its character as DTMF through
 * MediaEngineCoreManager, forward the matching key code to an EditText, and play a short local
 * click from R.raw.key_tone. Clicks handle sending and typing, while touch down and up and a D-pad
 * centre press start and stop the local sound. The sound plays only when the system
 * DTMF_TONE_WHEN_DIALING setting was on at the last startDialerSession() and the static
 * ToneGenerator exists, so stopDialerSession() on any instance silences every instance.
 * sendSquenceDTMF() sends a whole string on a background thread.
 */
package com.obbefen.m54.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.m54.R;
import com.obbefen.v2ware.MediaEngineCoreManager;

import java.util.HashMap;

/**
 *  A listener for keypad views which can send DTMF tones
 *  when a key is clicked.
 */
public class KeypadOnClickListener implements View.OnClickListener, View.OnKeyListener, View.OnTouchListener {

	/**
	 * When true, clicks and sendSquenceDTMF() pass characters to the media engine; otherwise keys
	 * only type and click.
	 */
	private boolean sendDtmf = false;
	private EditText phoneNumberView;
	
    private static final int TONE_LENGTH_MS = 150;
    private static final int TONE_RELATIVE_VOLUME = 100;
    /**
     * processDtmf() uses only its keys as a filter; the tone constants are just logged, since the
     * sound comes from a raw resource.
     */
    private static final HashMap<Character, Integer> mToneMap =
        new HashMap<Character, Integer>();
    /**
     * Maps keypad view ids to their characters; a view missing here gets no DTMF and no sound.
     */
    private static final HashMap<Integer, Character> mDisplayMap =
        new HashMap<Integer, Character>();

    private MediaPlayer mediaPlayer;
    /**
     * Static, so one generator is shared by every listener; startTone() and stopTone() only check
     * that it is non-null.
     */
    public static ToneGenerator mToneGenerator;
    /**
     * Cached by isDTMFToneEnabled(); it stays false for listeners built with the Context-only
     * constructor, which never start a session.
     */
    private boolean mDTMFToneEnabled = false;
    private Object mToneGeneratorLock = new Object();
    private static int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;
    private Context mContext; 
    private Handler mHandle;

    static {
        // Map the character to a tone constant
        mToneMap.put('1', ToneGenerator.TONE_DTMF_1);
        mToneMap.put('2', ToneGenerator.TONE_DTMF_2);
        mToneMap.put('3', ToneGenerator.TONE_DTMF_3);
        mToneMap.put('4', ToneGenerator.TONE_DTMF_4);
        mToneMap.put('5', ToneGenerator.TONE_DTMF_5);
        mToneMap.put('6', ToneGenerator.TONE_DTMF_6);
        mToneMap.put('7', ToneGenerator.TONE_DTMF_7);
        mToneMap.put('8', ToneGenerator.TONE_DTMF_8);
        mToneMap.put('9', ToneGenerator.TONE_DTMF_9);
        mToneMap.put('0', ToneGenerator.TONE_DTMF_0);
        mToneMap.put('#', ToneGenerator.TONE_DTMF_P);
        mToneMap.put('*', ToneGenerator.TONE_DTMF_S);

        // Map the view id to the display character
        mDisplayMap.put(R.id.keypad_1, '1');
        mDisplayMap.put(R.id.keypad_2, '2');
        mDisplayMap.put(R.id.keypad_3, '3');
        mDisplayMap.put(R.id.keypad_4, '4');
        mDisplayMap.put(R.id.keypad_5, '5');
        mDisplayMap.put(R.id.keypad_6, '6');
        mDisplayMap.put(R.id.keypad_7, '7');
        mDisplayMap.put(R.id.keypad_8, '8');
        mDisplayMap.put(R.id.keypad_9, '9');
        mDisplayMap.put(R.id.keypad_0, '0');
        mDisplayMap.put(R.id.keypad_sharp, '#');
        mDisplayMap.put(R.id.keypad_star, '*');
    }
    
    public KeypadOnClickListener(Context context) {
    	mContext = context;
    }
    
    
	/**
	 * 在电话界面
	 */
	public KeypadOnClickListener(Context context,boolean sendDtmf) {
		// Starts the session at construction so the tone setting is read and the generator exists
		// before the first touch.
		this(context);
		this.sendDtmf = sendDtmf;
		startDialerSession();
	}

	public KeypadOnClickListener(Context context,EditText phoneNumberView) {
		this(context);
		this.phoneNumberView = phoneNumberView;
		startDialerSession();
	}

	/**
	 * 发送DTMF 在通话界面通话码键盘
	 */
	public KeypadOnClickListener(Context context,EditText phoneNumberView,boolean sendDtmf) {
		// The chained constructor has already started the dialer session.
		this(context,phoneNumberView);
		this.sendDtmf = sendDtmf;
	}

	public KeypadOnClickListener(Context context,EditText phoneNumberView,boolean sendDtmf,Handler mHandle) {
		this(context,phoneNumberView,sendDtmf);
		this.mHandle = mHandle;
	}
	
	public boolean isSendDtmf() {
		return sendDtmf;
	}

	public void setSendDtmf(boolean sendDtmf) {
		this.sendDtmf = sendDtmf;
	}


	public void sendSquenceDTMF(final String number) {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Holding the listener's monitor keeps two concurrent sequences from interleaving
				// their characters, and sendDtmf is checked when the thread runs, not when it was
				// started.
				synchronized (KeypadOnClickListener.this) {
					if (!sendDtmf)
						return;
					
					int len = number.length();
					
					for (int i = 0; i < len; i++) {
						
						try{
							
							char dtmf_c = number.charAt(i);
							
							try {
								// A 100 ms pause precedes each character, so "12#" takes at least
								// 300 ms.
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							MediaEngineCoreManager.getInstance().SendDTMF(dtmf_c);
							Log.i("tttt", "sendSquenceDTMF char :" + dtmf_c );
						}catch(IndexOutOfBoundsException e){
							continue;
						}
						
					}
				}
			
			
				
			}
		}).start();
	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();
		// DTMF goes out before the switch below types the key, and only for ids in mDisplayMap.
		if (mDisplayMap.containsKey(viewId)) {
			Log.i("tttt", "sendDtmf =" + mDisplayMap.get(viewId));
			if (sendDtmf) {				
				MediaEngineCoreManager.getInstance().SendDTMF(mDisplayMap.get(viewId));
			}
		}
		
		switch (v.getId()) {
		case R.id.keypad_1: {
			this.keyPressed(KeyEvent.KEYCODE_1);
			break;
		}
		case R.id.keypad_2: {
			this.keyPressed(KeyEvent.KEYCODE_2);
			break;
		}
		case R.id.keypad_3: {
			this.keyPressed(KeyEvent.KEYCODE_3);
			break;
		}
		case R.id.keypad_4: {
			this.keyPressed(KeyEvent.KEYCODE_4);
			break;
		}
		case R.id.keypad_5: {
			this.keyPressed(KeyEvent.KEYCODE_5);
			break;
		}
		case R.id.keypad_6: {
			this.keyPressed(KeyEvent.KEYCODE_6);
			break;
		}
		case R.id.keypad_7: {
			this.keyPressed(KeyEvent.KEYCODE_7);
			break;
		}
		case R.id.keypad_8: {
			this.keyPressed(KeyEvent.KEYCODE_8);
			break;
		}
		case R.id.keypad_9: {
			this.keyPressed(KeyEvent.KEYCODE_9);
			break;
		}
		case R.id.keypad_star: {
			this.keyPressed(KeyEvent.KEYCODE_STAR);
			break;
		}
		case R.id.keypad_0: {
			this.keyPressed(KeyEvent.KEYCODE_0);
			break;
		}
		case R.id.keypad_sharp: {
			this.keyPressed(KeyEvent.KEYCODE_POUND);
			break;
		}
		default:
			break;
		}
		
	}

	/**
	 * Delivers a synthesized ACTION_DOWN straight to the field's onKeyDown so it handles the key
	 * as if typed; no key-up is sent.
	 */
	private void keyPressed(int keyCode) {
		if(this.phoneNumberView != null){
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
			this.phoneNumberView.onKeyDown(keyCode, event);
		}
	}

	// set views to listen to OnClick events
	public void addView(View view, String string) {
		// One listener instance serves click, key and touch, so all three paths share its flags
		// and media player.
		view.setOnClickListener(this);
		view.setOnKeyListener(this);
		view.setOnTouchListener(this);
	}

	@Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only a D-pad centre press plays the sound, and only on its first down event, so key
        // auto-repeat does not retrigger it; returning false leaves the event to normal handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
        	int viewId = view.getId();
        	if (mDisplayMap.containsKey(viewId)) {
        		switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    if (event.getRepeatCount() == 0) {
                        // initial press
                        processDtmf(mDisplayMap.get(viewId));
                    }
                    break;
                default:
                    break;
        		}
        	}
        }
        return false;
    }
    
    /**
     * Plays the local key tone for a mapped key character.
     */
	private void processDtmf(Character c) {
		if (mToneMap.containsKey(c)) {
			startTone(c);
		}
	}
    
    /**
     * Starts the local key tone if DTMF tones are enabled.
     */
    private void startTone(Character tone) {
    	
    	Log.i("yy","startTone(Character tone) --- mDTMFToneEnabled: " + mDTMFToneEnabled);
    	
        // Reads the cached flag, so the setting is not re-queried for each key.
        if (mDTMFToneEnabled) {
            synchronized(mToneGeneratorLock) {
                if(mToneGenerator == null) {
                	Log.i("yy","playTone: mToneGenerator == null, tone: "+ tone);
                } else {
                	
                	playLocalTone();
                	Log.i("yy","playTone: mToneGenerator tone: "+ mToneMap.get(tone));
                }
            }
        }
    }
    
    private void playLocalTone() {
    	// Releasing any earlier player first keeps rapid presses from stacking up MediaPlayer
    	// instances.
    	stopLocalTone();
    	mediaPlayer = MediaPlayer.create(ObbefenApp.getAppInstance(), R.raw.key_tone);
    	mediaPlayer.start();
	}

	@Override
    public boolean onTouch(View view, MotionEvent event) {
        int viewId = view.getId();
        // Down starts the sound and up or cancel stops it; returning false lets the view still
        // produce its click, which sends and types the key.
        if (mDisplayMap.containsKey(viewId)) {
            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN: {
	                // start the tone
	                processDtmf(mDisplayMap.get(viewId));
	                break;
	            }
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_CANCEL:
	                // stop the tone when the touch ends
	                stopTone();
	                break;
            }
            
        }
        // do nothing, let the parent take care of any other events (e.g. LONG_CLICK)
        return false;
    }

    
    /**
     * Stop the tone if it is played.
     */
    private void stopTone() {
        if (mDTMFToneEnabled) {
            synchronized(mToneGeneratorLock) {
                if (mToneGenerator == null) {
                	
                } else {
                	// Releasing the player cuts the sound off when the finger lifts, even
                	// mid-sample.
                	stopLocalTone();
                }
            }
        }
    }

    private void stopLocalTone() {
    	if(mediaPlayer != null){
    		mediaPlayer.release();
    		mediaPlayer = null;
    	}
		
	}


	/**
     * Starts the local tone playback, if enabled.
     */
    public void startDialerSession() {
    	
    	// Refreshes mDTMFToneEnabled from settings; when off, no generator is made and local
    	// sounds stay disabled.
    	if (isDTMFToneEnabled()) {
    		synchronized(mToneGeneratorLock) {
                if (mToneGenerator == null) {
                    try {
                       // Created once and reused by later sessions until stopDialerSession()
                       // releases it; 80 is the volume on the DTMF stream.
                       mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
                    } catch (RuntimeException e) {
                        // A failed creation leaves the generator null, which startTone() and
                        // stopTone() treat as tones being off.
                        mToneGenerator = null;
                        Log.i("yy","Exception e --- mToneGenerator -startDialerSession()");
                    }
                }
            }
    	}
    }
    
    /**
     * Make sure the tone resources are released.
     */
    public void stopDialerSession() {
        // release the DTMF Tone generator.
        synchronized(mToneGeneratorLock) {
            if (mToneGenerator != null) {
                // Releasing the shared generator turns off local sounds for every listener until a
                // new session creates it again.
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
    }


	/**
	 * Checks the current preference to determine if we should be playing local
	 * DTMF tones.
	 * 
	 * @return whether local DTMF tones are enabled
	 */
	public boolean isDTMFToneEnabled() {
		// read the settings table to see if the dtmf tone has been enabled
		mDTMFToneEnabled = 1 == Settings.System.getInt(
				mContext.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1);
		Log.i("yy","****KeypadOnClickListener--mDTMFToneEnabled-"+mDTMFToneEnabled);
		return mDTMFToneEnabled;
	}
}
