/*
 * Dialer screen: keypad buttons and a long-press on 0 feed characters into a number field that
 * never raises the soft keyboard, and a watcher caps the number's length. The call button sorts
 * the typed number by PhoneType and routes it to a transfer, a broadcast dialog, an ODP call, a
 * voicemail call or a normal DialingActivity launch, reporting refusals through the
 * ErrorCodeSubject singleton. Routing reads static flags on InCallActivity and state on
 * TcServiceCallback. onResume picks up numbers left in ShowContacts.usernumber, and the keypad
 * session is started in onResume and stopped in onPause and onDestroy.
 */
package com.obbefen.m54;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.obbefen.ip3052.framework.service.PhoneStateListenerService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.PhoneUtils.PhoneType;
import com.obbefen.ip3052.util.ScreenUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.odp.OdpDialingActivity;
import com.obbefen.m54.odp.control.ODPIGSys;
import com.obbefen.m54.support.HomeToIntentHelper;
import com.obbefen.m54.support.Settings;
import com.obbefen.m54.widget.KeypadOnClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialerActivity extends BaseTabActivity {

	final static private String TAG = "DialerActivity";
	private EditText phoneNumberView;
	public final int PICK_CONTACT = 0;
	private KeypadOnClickListener mOnClickListener;

	/**
	 * True only when the launching intent carries the incall action; onStart and onResume then
	 * drive the screen through screenKeeper.
	 */
	private boolean isCallIntent = false;

	private ScreenUtils screenKeeper = new ScreenUtils(ObbefenApp.getAppInstance());

	
	/**
	 * Arguments for the broadcast dialog, written by makeBoradCall just before showDialog1 reads
	 * them.
	 */
	private Bundle mBargs;

	private Context mContext;
	 private static final int DIALOG_BROADCAST = 11;
	 
	 public static long avatarId = -1;
	 
	 public static String callNumber = "";
	 
	 public static String callId = "";
	 
	 /**
	  * Holds only the contact-number chooser built in onResume, so onStop can dismiss it; the
	  * broadcast dialog is a separate local.
	  */
	 private Dialog dialog;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState,R.layout.act_dialer);

		mContext = DialerActivity.this;
		
		String action = getIntent().getAction();
		if ("com.obbefen.m54.action.incall".equals(action)) {
			isCallIntent = true;
		} else {
			isCallIntent = false;
		}

		// limit the number length, counting '#' as "%23"
		phoneNumberView = (EditText) findViewById(R.id.number_input);
		// Enforces a 31-character cap where each '#' counts as the three characters of "%23". For
		// example, 29 digits plus a typed '#' measure 29 + 3 = 32 > 31, so the '#' just typed is
		// removed again.
		phoneNumberView.addTextChangedListener(new TextWatcher() {
			// Last text this watcher accepted; setText below re-enters afterTextChanged, and
			// matching tmp makes that second pass a no-op instead of a loop.
			private String tmp;
			final int maxLength = 31;
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
			int after) { }
			
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if(!str.equals(tmp)){
					final String num = str.replaceAll("\\#", "%23");
					if(num.length()>maxLength){
						// Each keystroke adds one character before the cursor, so dropping that
						// character is enough to get back under the cap.
						int pos = Selection.getSelectionEnd(s);
						// A cursor at 0 or beyond the text is treated as sitting at the end, so
						// substring(pos-1, pos) stays in range.
						if(pos <= 0 || pos > str.length()){
							pos = str.length();
						}
						String s1 = str.substring(pos-1,pos);
						Pattern pattern = Pattern.compile("\\#$");
						Matcher matcher = pattern.matcher(s1);
						if(matcher.matches()){
							// Removes the single character just before the cursor and leaves the
							// rest; the cursor is then put back one place left.
							str = str.substring(0,pos-1) + str.substring(pos);
						}else{
							str = str.substring(0,pos-1) + str.substring(pos);
						}
						tmp = str;
						phoneNumberView.setText(str);
						phoneNumberView.setSelection(pos-1);
						phoneNumberView.invalidate();
					}
					tmp = str;
				}
			}
		});
		if (null != phoneNumberView) {

			if (Utils.getSDKVersionNumber() >= 14) {
				phoneNumberView.setInputType(0x00080000); 
			} else {
				phoneNumberView.setInputType(InputType.TYPE_NULL);  
			}
		}
		
		// add all key listener

		mOnClickListener = new KeypadOnClickListener(this, phoneNumberView);

		// Long-pressing 0 enters '+' through the same synthetic key path as backspace.
		View v = findViewById(R.id.keypad_0);
		v.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				keyPressed(KeyEvent.KEYCODE_PLUS);
				return true;
			}
		});
		// KeypadOnClickListener maps each registered view to the text it inserts into
		// phoneNumberView.
		mOnClickListener.addView(v, "0");

		mOnClickListener.addView(findViewById(R.id.keypad_1), "1");
		mOnClickListener.addView(findViewById(R.id.keypad_2), "2");
		mOnClickListener.addView(findViewById(R.id.keypad_3), "3");
		mOnClickListener.addView(findViewById(R.id.keypad_4), "4");
		mOnClickListener.addView(findViewById(R.id.keypad_5), "5");
		mOnClickListener.addView(findViewById(R.id.keypad_6), "6");
		mOnClickListener.addView(findViewById(R.id.keypad_7), "7");
		mOnClickListener.addView(findViewById(R.id.keypad_8), "8");
		mOnClickListener.addView(findViewById(R.id.keypad_9), "9");

		mOnClickListener.addView(findViewById(R.id.keypad_sharp), "#");
		mOnClickListener.addView(findViewById(R.id.keypad_star), "*");
		
		// Focus and touch both hide the soft keyboard, so input comes only from the on-screen
		// keypad.
		phoneNumberView.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm!= null && imm.isActive()) {
					imm.hideSoftInputFromWindow(phoneNumberView.getApplicationWindowToken(),0);
				} 
			}
		});
		phoneNumberView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				// The field handles the touch first so cursor placement still works; only then is
				// the keyboard hidden.
				boolean ret = phoneNumberView.onTouchEvent(event);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm!= null && imm.isActive()) {
					imm.hideSoftInputFromWindow(phoneNumberView.getApplicationWindowToken(),0);
				}
				
				return ret;
			}
		});
		// add all function listener
		// listener of back button
		findViewById(R.id.backspace).setOnClickListener(new OnClickListener() {
			// Sends a DEL key to the field so it deletes at the cursor, and flags modedelete.
			public void onClick(View view) {
				modedelete = true;
				keyPressed(KeyEvent.KEYCODE_DEL);
			}
		});
		// listener of back button long-click
		findViewById(R.id.backspace).setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View view) {
						// Long-pressing backspace clears the whole number.
						phoneNumberView.setText("");
						return false;
					}
				});
		// listener of contact-view button
		findViewById(R.id.select_contact).setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						Intent intent = null;
						try {
							intent = new Intent();
							intent.setClass(DialerActivity.this, ShowContacts.class);
							startActivity(intent);
						} catch (Exception e) {
							Log.e("DialerActivity", "No android contact in the Device.");
							e.printStackTrace();
						}
					}
				});
		// listener of make-call button
		findViewById(R.id.lin_make_phone).setOnClickListener(
				new OnClickListener() {
					public void onClick(View view) {
						// While the mobile network line is ringing, no call is placed and a
						// limit_call message is shown.
						if(PhoneStateListenerService.MobilePhoneState==TelephonyManager.CALL_STATE_RINGING){
							ErrorCodeSubject mErrorCodeSubject = ErrorCodeSubject
									.getInstance();
							mErrorCodeSubject
									.setMessage(getString(R.string.limit_call));
							mErrorCodeSubject
									.setMessageType(0);
							mErrorCodeSubject.notifyObservers();

						}else{
							String dialNumber = null;
							// If a second-call flow was started from InCallActivity, pressing call
							// marks that second call as made.
							if(InCallActivity.startMake2ndCall==true){
								InCallActivity.hasMake2ndCall=true;
							}
							Log.i("incall","onclick hasMake2ndCall"+InCallActivity.startMake2ndCall);
							Log.i("incall","onclick startMake2ndCall"+InCallActivity.hasMake2ndCall);
							final String phoneExt = Settings.getInstance().getSipNumber();
							final String num2 = phoneNumberView.getText().toString();
							final PhoneType mPhoneType = PhoneUtils.getPhoneType(num2);
							// A broadcast number is dialled as the fixed target "allpage"; every
							// other type uses the typed text unchanged.
							if(mPhoneType==PhoneType.BroadCall){
								dialNumber ="allpage";
							}else if(mPhoneType==PhoneType.VoiceMailCall){
								dialNumber = phoneNumberView.getText().toString();
							}else{
								dialNumber=num2;
							}
							final String num = dialNumber;
							// call transfer process
							if (InCallActivity.startTransfer) {

								PhoneUtils.PhoneType mphoneType = PhoneUtils.getPhoneType(num);

								if( mphoneType != PhoneUtils.PhoneType.NormalCall  
										&& mphoneType != PhoneUtils.PhoneType.VoiceMailCall){
									ErrorCodeSubject mErrorCodeSubject = ErrorCodeSubject
											.getInstance();
									mErrorCodeSubject
											.setMessage(getString(R.string.error_code_403));
									mErrorCodeSubject
											.setMessageType(0);
									mErrorCodeSubject.notifyObservers();
								}else{

									// A transfer needs a non-empty number, lineStatus 1 and a
									// target other than this phone's own SIP number (compared
									// ignoring case).
									if (!num.equals("") && TcServiceCallback.getInstance().lineStatus == 1 && !num.equalsIgnoreCase(phoneExt) ) {


										AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(DialerActivity.this);

										if (confirmBuilder != null) {
											// Flags that the transfer confirmation is open; both
											// buttons clear it again.
											InCallActivity.startTransferDialogExist = true;
										}
										confirmBuilder.setTitle(getString(R.string.transfer_confirm) + " " + num + " ?");
										// The negative button carries the confirm label and
										// performs the transfer; the positive button carries
										// cancel.
										confirmBuilder.setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												InCallActivity.startTransferDialogExist = false;
												// The transfer is sent only when the call state is
												// not 6, but startTransfer is cleared and
												// transfer_completed shown in either case.
												if(TcServiceCallback.getInstance().mCurrentCallState != 6){
													TcCallManager.GetInstance().transferCall(num);
													TcServiceCallback.tranferNumber=num;
													phoneNumberView.setText("");
												}
												InCallActivity.startTransfer = false;
												ErrorCodeSubject mErrorCodeSubject = ErrorCodeSubject
														.getInstance();
												mErrorCodeSubject.setMessage(getString(R.string.transfer_completed));
												mErrorCodeSubject
														.setMessageType(0);
												mErrorCodeSubject.notifyObservers();
												
											}
										});

										confirmBuilder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												InCallActivity.startTransferDialogExist = false;
												dialog.dismiss();
											}
										});

										confirmBuilder.show();

									}else{

										ErrorCodeSubject mErrorCodeSubject = ErrorCodeSubject
												.getInstance();
										mErrorCodeSubject
												.setMessage(getString(R.string.error_code_403));
										mErrorCodeSubject
												.setMessageType(0);
										mErrorCodeSubject.notifyObservers();
									}

								}

							} else {
								Log.i(TAG, "BEING:fix bug 33890 hold fail to connect finish");
								// With call state 2 the number is refused with error 403 and the
								// activity whose class name HomeToIntentHelper holds is reopened;
								// an empty name starts nothing and an unknown class is only
								// logged.
								if (TcServiceCallback.getInstance().mCurrentCallState == 2) {
									ErrorCodeSubject mErrorCodeSubject = ErrorCodeSubject.getInstance();
									mErrorCodeSubject.setMessage(getString(R.string.error_code_403));
									mErrorCodeSubject.setMessageType(0);
									mErrorCodeSubject.notifyObservers();
									if (TcServiceCallback.getInstance().mCurrentCallState != 0) {
										String popIntent = HomeToIntentHelper.getInstnace().getPopIntent() ;
										try {
											Intent mIntent = new Intent();
											if (!TextUtils.isEmpty(popIntent) ) {
												// The target class is resolved by name at run time,
												// so a wrong name surfaces only as
												// ClassNotFoundException.
												Class c = Class.forName(popIntent);
												mIntent.setClass(DialerActivity.this, c);
												startActivity(mIntent);
											}
										} catch (ClassNotFoundException e) {
											e.printStackTrace();
										}
									}
									Log.i(TAG, "END :fix bug 33890 hold fail to connect finish");
								}else{

									// Same guard as the transfer path; the field is cleared before
									// routing so the number is not dialled twice.
									if (!num.equals("") && TcServiceCallback.getInstance().lineStatus == 1 && !num.equalsIgnoreCase(phoneExt)){
										phoneNumberView.setText("");
										// info[0] is used as the callee name and info[1] is parsed
										// as a long avatar id.
										String[] info = Utils.getContactInfo(num, DialerActivity.this);
										if(mPhoneType==PhoneUtils.PhoneType.BroadCall||mPhoneType==PhoneUtils.PhoneType.BroadGroup){

											// Broadcast and group broadcast calls go through the
											// confirmation dialog with avatar id -1.
											makeBoradCall(info[0],num,-1);
										}else if(mPhoneType==PhoneUtils.PhoneType.ODPCall){

											// ODP calls are refused while a second call is being
											// set up.
											if(InCallActivity.startMake2ndCall){
												ErrorCodeSubject mErrorCodeSubject = ErrorCodeSubject
														.getInstance();
												mErrorCodeSubject
														.setMessage(getString(R.string.error_code_403));
												mErrorCodeSubject
														.setMessageType(0);
												mErrorCodeSubject.notifyObservers();
												return;
											}

											int index = ODPIGSys.getInstance().searchOdpIndex(num);

											// searchOdpIndex returns -1 for an unknown ODP number,
											// and then nothing is dialled.
											if(index!=-1){
												makeODPCall(index);
											}
										} else{

											if(mPhoneType==PhoneUtils.PhoneType.VoiceMailCall){
												info[0] = getString(R.string.messagebox);
											}

											Intent intent = new Intent(DialerActivity.this, DialingActivity.class);
											if(info != null){
												intent.putExtra("com.astrotek.com.sap.CALLEE", info[0]);
											}
											intent.putExtra("com.astrotek.com.sap.CALL_NUMBER", num);
											if(info != null){
												intent.putExtra("com.astrotek.com.sap.AVATAR",Long.parseLong(info[1]));
											}
											intent.putExtra("com.astrotek.com.sap.MAKE_CALL", true);
											intent.putExtra("com.astrotek.com.sap.CALL_TYPE_OUTGOING", true);

											// Either voicemail check tags the call with
											// TYPE_CALL_VM; isCallVM numbers are also refused
											// unless the call state is 0.
											if(PhoneUtils.checkVmNumber(num)){
												intent.putExtra("com.obbefen.com.Call_TYPE", FunctionActivity.TYPE_CALL_VM);
											}
											if(PhoneUtils.isCallVM(num)){
												if(TcServiceCallback.getInstance().mCurrentCallState != 0){
													ErrorCodeSubject mErrorCodeSubject = ErrorCodeSubject
															.getInstance();
													mErrorCodeSubject
															.setMessage(getString(R.string.can_not_add_vm));
													mErrorCodeSubject
															.setMessageType(0);
													mErrorCodeSubject.notifyObservers();
													return;
												}
												intent.putExtra("com.obbefen.com.Call_TYPE", FunctionActivity.TYPE_CALL_VM);

											}
											startActivity(intent);
							
										}

									} else {
										// Empty or own-extension numbers get error 403; any other
										// number reaches here because lineStatus is not 1, shown
										// as is_in_call_1.
										if (num.equalsIgnoreCase(phoneExt) || num.equals("") ) {
											ErrorCodeSubject mErrorCodeSubject = ErrorCodeSubject
													.getInstance();
											mErrorCodeSubject
													.setMessage(getString(R.string.error_code_403));
											mErrorCodeSubject
													.setMessageType(0);
											mErrorCodeSubject.notifyObservers();
										} else {
											ErrorCodeSubject mErrorCodeSubject = ErrorCodeSubject
													.getInstance();
											mErrorCodeSubject
													.setMessage(getString(R.string.is_in_call_1));
											mErrorCodeSubject
													.setMessageType(0);
											mErrorCodeSubject.notifyObservers();
										}
									}
								}
							}
						}
					}
				});
	}

	/**
	 * Only acts when lineStatus is 1; the callee argument is not stored, and the dialog shows the
	 * broadcast label instead.
	 */
	private void makeBoradCall(String callee, String number, final long id) {

		if(TcServiceCallback.getInstance().lineStatus == 1){
			mBargs = new Bundle();
			mBargs.putString("callee",getString(R.string.broadcast));
			Log.i(TAG,"makeBoradCall number ="+number);
			mBargs.putString("number", number);
			mBargs.putLong("id", id);
			showDialog1(DIALOG_BROADCAST);

		}

	}
	
	protected void showDialog1(int id){

		// Captures mBargs now, so the start button uses the arguments stored for this dialog.
		final Bundle arg = mBargs;
		switch (id) {

		
		case DIALOG_BROADCAST:
				final Dialog dialog = new Dialog(this,R.style.Dialog);
				dialog.setContentView(R.layout.dialog_broadcast);
				dialog.setCancelable(true);
				final Button btn = (Button)dialog.findViewById(R.id.broadcast_start);
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Log.i(TAG, "onCreateDialog onClick()" +"number = " +arg.getString("number"));
						// Starts the broadcast as an outgoing DialingActivity call with the stored
						// number and id.
						makeCall(arg.getString("callee"), 
								arg.getString("number"),
								arg.getLong("id"),
								true,
								true);
						dismissDialog1(DIALOG_BROADCAST);
					}

					private void dismissDialog1(int id) {
						dialog.dismiss();
					}
				});
				Button cancelBtn = (Button)dialog.findViewById(R.id.broadcast_cancel);
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						dismissDialog1(DIALOG_BROADCAST);
					}

					private void dismissDialog1(int id) {
						dialog.dismiss();
					}
				});
				Button stopBtn = (Button)dialog.findViewById(R.id.broadcast_stop);
				stopBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Stop ends the current call through TcCallManager, restores start and
						// cancel and hides stop before closing.
						TcCallManager.GetInstance().endCall();
						dialog.findViewById(R.id.broadcast_stop).setVisibility(View.GONE);
						dialog.findViewById(R.id.broadcast_start).setVisibility(View.VISIBLE);
						dialog.findViewById(R.id.broadcast_cancel).setVisibility(View.VISIBLE);
						dismissDialog1(DIALOG_BROADCAST);
						
					}

					private void dismissDialog1(int id) {
						dialog.dismiss();
					}
				});
				dialog.show();
				
				break;
			default:
				break;
		
		}
	
	}

	/**
	 * Builds the outgoing-call intent for DialingActivity from the passed callee, number and
	 * avatar id; the two boolean parameters do not change the intent.
	 */
	protected void makeCall(String callee, String number, long id, 
			boolean finishThisActivity, boolean makeCall) {
		Log.i(TAG, "makeBoradCall "+"makeCall  "+"number ="+number);
		Intent intent = new Intent(this, DialingActivity.class);
		intent.putExtra("com.astrotek.com.sap.CALLEE", callee);
		intent.putExtra("com.astrotek.com.sap.CALL_NUMBER", number);
		intent.putExtra("com.astrotek.com.sap.AVATAR", id);
		intent.putExtra("com.astrotek.com.sap.MAKE_CALL", true);
		intent.putExtra("com.astrotek.com.sap.CALL_TYPE_OUTGOING", true);
		startActivity(intent);
	
	}

	// function called by onclick listener
	protected void keyPressed(int keyCode) {
		// Only an ACTION_DOWN is sent, which is enough for the EditText to insert or delete one
		// character.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		phoneNumberView.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (isCallIntent) {
			// Launched for an incoming call: the screen is lit and unlocked.
			screenKeeper.lightAndUnlockScreen();
		}

		((MainActivity) getParent()).setTabChangeListener(this);
		
		if(InCallActivity.startTransfer){
			Log.i("yy", "DialerActivity onResume() ");
			// During a transfer the current speakerphone state is saved in isSpeak and speaker is
			// forced on; onPause puts the saved state back.
			isSpeak = InCallActivity.audioManager.isSpeakerphoneOn();
			InCallActivity.audioManager.setSpeakerphoneOn(true);
		}
		if (mOnClickListener != null) {
			mOnClickListener.startDialerSession();
		}
		
		Log.i("tttt", "on resume, name:" + ShowContacts.username);
		// ShowContacts.usernumber carries the numbers picked in the contacts screen back to this
		// activity.
		if (ShowContacts.usernumber != null && ShowContacts.usernumber.size() > 0) {
			for (final String number : ShowContacts.usernumber) {
				Log.i("tttt", "on resume, number:" + number);
			}
			//if more than one, show dialog and let user choose
			if (ShowContacts.usernumber != null && ShowContacts.usernumber.size() > 1) {
				// The items are copied into an array first, so the chooser still works after the
				// list is cleared below.
				final String items[] = new String[ShowContacts.usernumber.size()];				
				ShowContacts.usernumber.toArray(items);
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.dialer_choose));
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	// Picked numbers are trimmed and stripped before filling the field, and
				    	// the cursor is moved to the end.
				    	String number = PhoneUtils.myTrim(items[item]);
				    	number = Utils.strip(number);
				    	phoneNumberView.setText(number);
				    	Editable etext = phoneNumberView.getText();
						if (etext instanceof Spannable) 
						{  
						    Spannable spanText = (Spannable) etext;  
						    Selection.setSelection(spanText, etext.length());  
						}
				    }
				});
				dialog = builder.create();
				dialog.show();
			}
			//if one number, just show it
			if (ShowContacts.usernumber != null && ShowContacts.usernumber.size() == 1) {
				String number = PhoneUtils.myTrim(ShowContacts.usernumber.get(0));
				number = Utils.strip(number);
				phoneNumberView.setText(number);
				Editable etext = phoneNumberView.getText();
				if (etext instanceof Spannable) 
				{  
				    Spannable spanText = (Spannable) etext;  
				    Selection.setSelection(spanText, etext.length());  
				}
			}
		
			// Clearing the list makes each contact pick fill the field only once.
			ShowContacts.usernumber.clear();
		}
		
	}
	
	@Override
	public void onStop() {
	super.onStop();
	if(dialog != null){
	dialog.dismiss();
	}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(isCallIntent) {
			// Runs before onResume, which lights and unlocks the screen again for the same incall
			// intent.
			screenKeeper.lightOffScreen();
		}
	}

	protected boolean modedelete=false;
	@Override
	protected void onPause() {
		super.onPause();
		if (mOnClickListener != null) {
			
			if(InCallActivity.startTransfer){
				Log.i("yy", "DialerActivity onPause()() ");
				InCallActivity.audioManager.setSpeakerphoneOn(isSpeak);
				
			}
			// Stops the keypad session started in onResume; onDestroy stops it too.
			mOnClickListener.stopDialerSession();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mOnClickListener != null) {
			mOnClickListener.stopDialerSession();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Gaining window focus hides any soft keyboard the system may have shown for the
			// number field.
			imm.hideSoftInputFromWindow(phoneNumberView.getWindowToken(), 0);
		}
	}

	@Override
	public void tabChanged() {
		((MainActivity) getParent()).setTabChangeListener(null);
		// Leaving this tab unregisters the listener and clears the typed number.
		phoneNumberView.setText("");
	}

	boolean isSpeak = false;
	
	private void makeODPCall(int index){
		// Only the ODP table index is passed; OdpDialingActivity starts the call from it.
		final Intent intent = new Intent(mContext,OdpDialingActivity.class);
		intent.putExtra("com.obbefen.com.CALL_ODP_INFO", index);
		mContext.startActivity(intent);
	}
}
