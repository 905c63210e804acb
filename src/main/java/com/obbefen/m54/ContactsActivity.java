/*
 * Activity that shows SIP contacts from the shared static list SipContacts.sipContactArray,
 * followed by rows from the phone's address book, and places a call when a row is tapped or a
 * context-menu number is chosen. Service callbacks never change views directly: they post message
 * codes to handler, or use runOnUiThread, and the handler rebuilds the shared list from
 * TcServiceCallback.tmpContacts or marks every entry offline. A tap first resolves a number, from
 * the contact's phone rows or from the SIP item's type. It is then routed to the broadcast dialog,
 * makeVMCall or makeCall, and makeCall chooses between confirming a transfer, opening
 * DialingActivity, or posting a message through ErrorCodeSubject. Four listeners are registered in
 * onResume and removed in onPause; the ipcamera listener lives from onCreate to onDestroy.
 */
package com.obbefen.m54;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.PhoneStateListenerService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.ProtoPhonebookState;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.ipcamera.ChooseDialog;
import com.obbefen.m54.widget.ContactAdapter;
import com.obbefen.m54.widget.ContactItem;
import com.obbefen.m54.widget.LineStateHandler;
import com.obbefen.m54.widget.NumberChooseDialog;
import com.obbefen.m54.widget.SipContacts;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactsActivity extends BaseLedActivity implements
		TcServiceCallback.IPhoneNumberListener, TcServiceCallback.ITypeListener,
		TcServiceCallback.ILineStatus, TcServiceCallback.ILineStatus_alarm,
		TcServiceCallback.ILoginListener, TcServiceCallback.IIpcameraNotify {
	private ListView mListView;
	private static final String TAG = "ContactsActivity";
	
	/**
	 * Created in onCreate without an explicit looper, so it runs on the main thread; it must exist
	 * before onResume and the callbacks post to it.
	 */
	public Handler handler;
	/**
	 * Built over the list object that SipContacts.sipContactArray refers to when onCreate runs.
	 */
	private ContactAdapter adapter;
	
    /**
     * Id of the managed broadcast dialog that showDialog passes to onCreateDialog.
     */
    private static final int DIALOG_BROADCAST=11;
	private static final int MSG_UPDATE_CONTACTS = 0;
	private static final int MSG_DISMISS_CONTACTS = 3;
	/**
	 * The handler shows a synchronizing message for this code and clears it for the next code.
	 */
	private static final int MSG_SYNC_PHONEBOOK_ING = 1000;
	private static final int MSG_SYNC_PHONEBOOK_SUCCESS = 1001;

	/**
	 * Reused on each multi-number tap: it is cleared, then filled with maps keyed "name" and
	 * "number", one per phone row.
	 */
	private ArrayList<Map<String, Object>> phoneNumberData;
	
	
	/********************* led start ************************/
	private android.widget.Button ledOne;
	private android.widget.Button ledTwo;
	private android.widget.Button ledThree;
	private android.widget.Button ledFour;
	private android.widget.Button ledFive;
	private android.widget.Button ledSix;
	private android.widget.Button ledSeven;
	private android.widget.Button ledEight;
		
	private android.widget.Button leftArrow;
	private android.widget.Button rightArrow;	
	/********************* led end ************************/

	LineStateHandler lineHandler;
	/**
	 * Same object as this activity, kept so the anonymous listeners can query the content resolver
	 * and start activities.
	 */
	private Context mContext;
	/**
	 * Dismissed in onDestroy, and in onPause when a call is active; onChange refreshes its items.
	 */
	private ChooseDialog mIpcameraDialog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed only in onDestroy, so ipcamera notifications keep arriving
		// while the activity is paused.
		TcServiceCallback.addIpcameraNotifyListener(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The synchronizing message (type 1) is posted only when protocolStatus is not 1
				// and mRegState is 1; otherwise the message is ignored.
				if (msg.what == MSG_SYNC_PHONEBOOK_ING) {
					Log.i("login", "MSG_SYNC_PHONEBOOK_ING...");
					ProtoPhonebookState.getInstatnce();
					if (TcServiceCallback.getInstance().protocolStatus == 1 || TcServiceCallback.getInstance().mRegState != 1)
						return;
					Log.i("login", "ContactsActivity synchronizing...");
					ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
					codeSubject.setMessage(getString(R.string.setting_synchronizing));
					codeSubject.setMessageType(1);
					codeSubject.notifyObservers();
				} else if (msg.what == MSG_SYNC_PHONEBOOK_SUCCESS) {
					Log.i("login", "ContactsActivity synchronizing...cancel ");
					ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
					codeSubject.setMessage("");
					codeSubject.setMessageType(0);
					codeSubject.notifyObservers();
				} else if (msg.what == MSG_DISMISS_CONTACTS) {
					Log.i("login", "MSG_DISMISS_CONTACTS");
					mListView.setVisibility(View.GONE);
					for (ContactItem item : SipContacts.sipContactArray) {
						if (item != null)
							item.setOnLine(false);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					mListView.setVisibility(View.VISIBLE);
				}else if (msg.what == MSG_UPDATE_CONTACTS) {
					// Returns quietly if a message arrives before onCreate has built the adapter.
					if (adapter == null) 
						return;
					Log.i(TAG, "handler notify data changed");
					mListView.setVisibility(View.GONE);
					SipContacts.sipContactArray.clear();
					SipContacts.sipContactArray = (ArrayList<ContactItem>) TcServiceCallback.tmpContacts.clone();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					mListView.setVisibility(View.VISIBLE);
				}
			}
		};
		mContext = this;
		setContentView(R.layout.act_contacts);
		mListView = (ListView) findViewById(R.id.contacts_list);
 
		adapter = new ContactAdapter(this,
				SipContacts.sipContactArray);
		mListView.setAdapter(adapter);
		mListView.setHapticFeedbackEnabled(false);
		// Returning false reports the long click as not handled, so the list's default long-press
		// handling still runs.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Passed on to the call as the avatar id: the address-book contact id or the SIP
				// item's id.
				long _id = 0;
				// A tap made while a second call is being started marks that second call as made.
				if (InCallActivity.startMake2ndCall) {
					InCallActivity.hasMake2ndCall = true;
				}
				Log.i("incall", "onclick hasMake2ndCall" + InCallActivity.startMake2ndCall);
				Log.i("incall", "onclick startMake2ndCall" + InCallActivity.hasMake2ndCall);

				String callNumber = "";
				// Positions past the SIP entries are address-book rows whose list id is the
				// contact id; with 3 SIP contacts, position 3 is the first address-book row.
				if (position >= SipContacts.sipContactArray.size()) {
					// entry from the phone's own address book
					_id = id;
					// Fetches every phone-number row stored for that contact id.
					Cursor phones = mContext.getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + _id,
							null,
							null);
					if (phones != null) {
						int mobileNumberCount = phones.getCount();
						// With exactly one number, it is passed through Utils.getContextMenuNumber
						// and used directly.
						if (mobileNumberCount == 1) {
							if (phones.moveToNext()) {
								String phoneNumber = phones.getString(
										phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								Log.i(TAG, "phoneNumber = " + phoneNumber);
								callNumber = Utils.getContextMenuNumber(phoneNumber);
							}
							phones.close();
						} else if (mobileNumberCount > 1) {
							// several numbers: let the user choose one
							if (phoneNumberData != null) {
								phoneNumberData.clear();
							} else {
								phoneNumberData = new ArrayList<Map<String, Object>>();
							}
							while (phones.moveToNext()) {
								String phoneNumber = phones.getString(
										phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								callNumber = Utils.getContextMenuNumber(phoneNumber);
								int typeId = phones.getInt(
										phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
								String numberName = Utils.getNumberName(mContext, typeId);
								Map<String, Object> item = new HashMap<String, Object>();
								item.put("name", numberName);
								item.put("number", callNumber);
								phoneNumberData.add(item);
							}
							phones.close();
							TextView displayName = (TextView) view
									.findViewById(R.id.contact_name);
							String callee = displayName.getText().toString();
							NumberChooseDialog ncd = new NumberChooseDialog(mContext,
									ContactsActivity.this, phoneNumberData, callee, _id);
							ncd.createChooseDialog();
							ncd.showDialog();
							return;
						} else {
							phones.close();
						}
					}
 				} else {
					// Rows inside the SIP list are resolved from the ContactItem at the same
					// position.
					ContactItem cItem = (ContactItem) SipContacts.sipContactArray
							.get(position);
					_id = cItem.getId();
					
					// When lineStatus is 1, type 0 dials ODP entry 0 and type 1 dials entry 1
					// straight into DialingActivity. This skips makeCall and its checks, and the
					// tap returns even if that entry is empty.
					if (cItem.getType() == 0
							&& TcServiceCallback.getInstance().lineStatus == 1) {
						if (TcServiceCallback.getInstance().mODPNumber == null) {
							Log.i(TAG, "No odp device.");
							return;
						}
						if (!TextUtils.isEmpty(TcServiceCallback.getInstance().mODPNumber[0])) {
							Intent intent = new Intent(mContext, DialingActivity.class);
							intent.putExtra("com.astrotek.com.sap.CALL_NUMBER", TcServiceCallback.getInstance().mODPNumber[0]);
							intent.putExtra("com.astrotek.com.sap.CALLEE",
									TcServiceCallback.getInstance().mODPDisplayName[0]);
							intent.putExtra("com.obbefen.com.Call_TYPE", 0);
							intent.putExtra("odpid", 0);
							mContext.startActivity(intent);
						}
						return;
					}
					// Same as the type 0 case, with index 1 used for the number, the display name
					// and "odpid".
					if (cItem.getType() == 1
							&& TcServiceCallback.getInstance().lineStatus == 1) {
						if (TcServiceCallback.getInstance().mODPNumber == null) {
							Log.i(TAG, "No odp device.");
							return;
						}
						if (!TextUtils.isEmpty(TcServiceCallback.getInstance().mODPNumber[1])){
							Intent intent = new Intent(mContext, DialingActivity.class);
							intent.putExtra("com.obbefen.com.Call_TYPE", 1);
							intent.putExtra("com.astrotek.com.sap.CALL_NUMBER", TcServiceCallback.getInstance().mODPNumber[1]);
							intent.putExtra("com.astrotek.com.sap.CALLEE",
									TcServiceCallback.getInstance().mODPDisplayName[1]);
							intent.putExtra("odpid", 1);
							mContext.startActivity(intent);
						}
						return;
					}
					// Type 2 rows do nothing while lineStatus is 1; with any other lineStatus, all
					// three types fall through to a normal SIP call.
					if (cItem.getType() == 2
							&& TcServiceCallback.getInstance().lineStatus == 1) {
						return;
					}
					
					// Online or offline, the number is the contact's SIP number turned into text.
					if (cItem.isOnLine()) {
						callNumber = String.valueOf(cItem.getSipNumber());
					} else {
						callNumber = String.valueOf(cItem.getSipNumber());
					}
					Log.i(TAG, "callNumber = " + callNumber);
				}
				// The callee name is the text shown in the tapped row.
				TextView displayName = (TextView) view
						.findViewById(R.id.contact_name);
				String callee = displayName.getText().toString();
				
				if (callee == null)
					callee = "";
				// Stops when no number was found, for example an address-book contact with no
				// phone rows.
				if (callNumber == null || callNumber.equals("")) {
					return;
				}
				
				// The number's PhoneUtils type decides the route: broadcast numbers get the
				// confirm dialog, voicemail goes to makeVMCall, and every other number goes to
				// makeCall.
				PhoneUtils.PhoneType mPhoneType = PhoneUtils.getPhoneType(callNumber);
				if (mPhoneType == PhoneUtils.PhoneType.BroadCall) {
					makeBoradCall(callee,callNumber,_id);
				} else if (mPhoneType == PhoneUtils.PhoneType.VoiceMailCall) {
					makeVMCall(callee,callNumber,_id);
				} else {
					try{
						Log.i(TAG, "callee:" + callee);
						// For a SIP row with no IG display name, the callee becomes info[0] from
						// Utils.getContactInfo. Any exception is printed and the call still goes
						// ahead with the row text.
						if (position < SipContacts.sipContactArray.size()){
							ContactItem cItem = SipContacts.sipContactArray
									.get(position);
							if (!cItem.isOnLine()) {
								if (TextUtils.isEmpty(cItem.getDisplayNameIg())) {
									Log.i(TAG, "callee is null");
									String[] info = Utils.getContactInfo(
											callNumber, ContactsActivity.this);
									callee = info[0];
									Log.i(TAG, "callee , info[0]" + callee);
								}
							}
							if (cItem.isOnLine()) {
								if (TextUtils.isEmpty(cItem.getDisplayNameIg())) {
									String[] info = Utils.getContactInfo(
											callNumber, ContactsActivity.this);
									callee = info[0];
									Log.i(TAG, "callee 2, info[0]" + callee);
								}
							}
							Log.i(TAG, "callee2:" + callee);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					makeCall(callee,callNumber,_id,true,true);
				}
			}
		});
		initLineHandler();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("welly", "onConfigurationChanged.......");
	}

	/**
	 * The chosen menu item's title holds the number; the id is resolved as in the tap handler. The
	 * number goes straight to makeCall, skipping the broadcast and voicemail routing.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Log.i(TAG, "onContextItemSelected is " + item.getTitle());
		TextView displayName = (TextView) info.targetView
				.findViewById(R.id.contact_name);
		String callee = displayName.getText().toString();
		
		if (callee == null)
			callee = "";
		long _id = 0;
		// Context-menu positions are split the same way as taps: past the SIP list they give the
		// address-book contact id.
		if (info.position >= SipContacts.sipContactArray.size()) {
			_id = info.id;
		} else {
			ContactItem cItem = (ContactItem) SipContacts.sipContactArray
					.get(info.position);
			_id = cItem.getId();
		}

		String callNumber = String.valueOf(item.getTitle());
		callNumber = Utils.getContextMenuNumber(callNumber);
		
		// A title that yields no number consumes the selection without calling.
		if (callNumber == null || callNumber.equals("")) {
			return true;
		}
		makeCall(callee,callNumber,_id,true,true);
		return true;
	}
	
	/**
	 * Checks run in a fixed order: an active mobile-phone call blocks everything, then transfer
	 * mode takes over, and only then does lineStatus decide between dialing and the is_in_call
	 * message. flag1 and flag2 become the MAKE_CALL and CALL_TYPE_OUTGOING extras.
	 */
	public void makeCall(String callee, String number, long id,boolean flag1,boolean flag2){
        if (PhoneStateListenerService.MobilePhoneState == 1) {//再有电话时，不允许呼出
            ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
            codeSubject.setMessage(getString(R.string.limit_call));
            codeSubject.setMessageType(0);
            codeSubject.notifyObservers();
            return;
        }
        // In transfer mode no new call is ever placed: only voicemail or normal numbers reach the
        // confirm dialog, and an empty number or any other type shows error 403.
        if (InCallActivity.startTransfer) {
			String tempno = number;
			if (tempno.equalsIgnoreCase("")) {
				ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
				codeSubject.setMessage(getString(R.string.error_code_403));
				codeSubject.setMessageType(0);
				codeSubject.notifyObservers();
				return;
			}
			PhoneUtils.PhoneType mPhoneType = PhoneUtils.getPhoneType(tempno);
			if (mPhoneType == PhoneUtils.PhoneType.VoiceMailCall
					|| mPhoneType == PhoneUtils.PhoneType.NormalCall) {
				final String num = tempno;
				// -->transfer call

				AlertDialog.Builder builder = new AlertDialog.Builder(
						ContactsActivity.this);
				// The flag stays true while the dialog is open and is reset by either button.
				if (builder!=null) {
					InCallActivity.startTransferDialogExist = true;
					Log.i(TAG, "InCallActivity.startTransferDialogExist " + InCallActivity.startTransferDialogExist);
				}

				builder.setTitle(getString(R.string.transfer_confirm) + " " + num + " ?");

				// The positive slot carries the cancel label and only dismisses the dialog and
				// clears the flag.
				builder.setPositiveButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								InCallActivity.startTransferDialogExist = false;
							}
						});

				// The negative slot carries the confirm label and performs the transfer.
				builder.setNegativeButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								InCallActivity.startTransferDialogExist = false;
								// When mCurrentCallState is 6 no transfer is issued. Even so,
								// transfer mode is ended, "transfer completed" is shown and the
								// com.obbefen.m54.transfer broadcast is sent.
								if (TcServiceCallback.getInstance().mCurrentCallState != 6) {
									TcCallManager.GetInstance().transferCall(num);
									TcServiceCallback.tranferNumber = num;
								}
								InCallActivity.startTransfer = false;
								// push msg to notify display "transfer complete"
								ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
								codeSubject.setMessage(getString(R.string.transfer_completed));
								codeSubject.setMessageType(0);
								codeSubject.notifyObservers();
								Intent intent = new Intent();
								intent.setAction("com.obbefen.m54.transfer");
								sendBroadcast(intent);
							}

						});
				builder.show();
			} else {
				ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
				codeSubject.setMessage(getString(R.string.error_code_403));
				codeSubject.setMessageType(0);
				codeSubject.notifyObservers();
			}
			return;
		}
        
        // Only when lineStatus is 1 does a normal call open DialingActivity, with the id sent as
        // the AVATAR extra.
        if (TcServiceCallback.getInstance().lineStatus == 1) {
			
			Log.i(TAG, "makecall(), callee," + callee);
			Intent i1 = new Intent(this, DialingActivity.class);
			i1.putExtra("com.astrotek.com.sap.CALLEE", callee);
			i1.putExtra("com.astrotek.com.sap.CALL_NUMBER", number);
			i1.putExtra("com.astrotek.com.sap.AVATAR", id);
			i1.putExtra("com.astrotek.com.sap.MAKE_CALL", flag1);
			i1.putExtra("com.astrotek.com.sap.CALL_TYPE_OUTGOING", flag2);
			startActivity(i1);
		} else {
			ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
			codeSubject.setMessage(getString(R.string.is_in_call_1));
			codeSubject.setMessageType(0);
			codeSubject.notifyObservers();
		}
	}
	
	/**
	 * Unlike makeCall, nothing is shown to the user when lineStatus is not 1.
	 */
	private void makeVMCall(String callee ,String number , long id){
		if (TcServiceCallback.getInstance().lineStatus == 1) {
			makeCall(callee, number, id, true, true);
		}
	}
	
	/**
	 * Also does nothing when lineStatus is not 1; otherwise it stores the call data in a Bundle
	 * for the dialog.
	 */
	private void makeBoradCall(String callee, final String number , final long id){
		if (TcServiceCallback.getInstance().lineStatus == 1) {
			final Bundle args = new Bundle();
			args.putString("callee", callee);
			args.putString("number", number); 
			args.putLong("id", id);
			// the dialog keeps the args it was created with, so the old one is dropped first
			removeDialog(DIALOG_BROADCAST);
			showDialog(DIALOG_BROADCAST, args);
        }
	}

    /**
     * Only DIALOG_BROADCAST is built here; any other id goes to the one-argument super method.
     */
    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
        switch(id) {
	        // The button handlers capture args from the call that creates this dialog.
	        case DIALOG_BROADCAST:
	        	final Dialog dialog = new Dialog(this, R.style.Dialog);
	        	dialog.setContentView(R.layout.dialog_broadcast);
	            dialog.setCancelable(true);
	            
				// Start places the call with the callee, number and id that the Bundle held when
				// the dialog was created, then dismisses it.
				Button btn = (Button) dialog.findViewById(R.id.broadcast_start);
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						makeCall(args.getString("callee"), args.getString("number"), args.getLong("id"),true,true);
						dismissDialog(DIALOG_BROADCAST);
					}
				});
				
				Button cancelBtn = (Button) dialog.findViewById(R.id.broadcast_cancel);
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dismissDialog(DIALOG_BROADCAST);
					}
				});
				
				// Stop ends the current call through TcCallManager.
				Button stopBtn = (Button) dialog.findViewById(R.id.broadcast_stop);
				stopBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						TcCallManager.GetInstance().endCall();
						// The stop button resets the buttons to start and cancel before
						// dismissing.
						dialog.findViewById(R.id.broadcast_stop).setVisibility(View.GONE);
						dialog.findViewById(R.id.broadcast_start).setVisibility(View.VISIBLE);
						dialog.findViewById(R.id.broadcast_cancel).setVisibility(View.VISIBLE);
						dismissDialog(DIALOG_BROADCAST);
					}
				});
				return dialog; 
        }
        return super.onCreateDialog(id);
}


	/**
	 * Undoes the onCreate registration and closes any open camera dialog.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TcServiceCallback.dellIpcameraNotifyIGListener(this);
		if (mIpcameraDialog != null) {
			mIpcameraDialog.dismissDialog();
		}
	}

	/**
	 * Registers the four listeners that onPause removes, so those callbacks arrive only while the
	 * activity is in front. It then brings the shared list in line with the current line and
	 * registration state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		TcServiceCallback.addTypeListener(this);
		TcServiceCallback.addPhoneNumberListener(this);
		TcServiceCallback.addLineStatus(this);
		TcServiceCallback.addLineStatus_alarm(this);
		if (TcServiceCallback.getInstance().lineStatus == 1) {
			// An empty tmpContacts while lineStatus is 1 makes the service re-query live status;
			// the update is posted either way.
			if (TcServiceCallback.tmpContacts.size() == 0){
				Log.i(TAG, "contact acitivity no contacts, aquireLivestatus.");
				TcCallManager.GetInstance().InquireLiveStatus();
			}
			Log.i(TAG, "ContactsActivity, update contacts, lineStatus "
					+ TcServiceCallback.getInstance().lineStatus);
			Message msg = handler.obtainMessage();
			msg.what = MSG_UPDATE_CONTACTS;
			handler.sendMessage(msg);
		}

		// The size checks run before any posted message is handled. With lineStatus 1, mRegState
		// 0, 2 displayed contacts and an empty tmpContacts, the queue gets update, dismiss,
		// update: the first update empties the list, so the dismiss finds nothing to mark.
		if (TcServiceCallback.getInstance().lineStatus == 0|| TcServiceCallback.getInstance().mRegState == 0) {
			Log.i(TAG, "ContactsActivity, dimiss contacts 1");
			if (SipContacts.sipContactArray.size() == 0) {// 如果为0，则表示没有联系人，所以不用再次调用
				
			} else {
				Log.i(TAG, "ContactsActivity, dimiss contacts 2");
				Message msg = handler.obtainMessage();
				msg.what = MSG_DISMISS_CONTACTS;
				handler.sendMessage(msg);
			}
			if (TcServiceCallback.tmpContacts.size() == 0) {
				Message msg = handler.obtainMessage();
				msg.what = MSG_UPDATE_CONTACTS;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The camera dialog is closed on pause only when mCurrentCallState is not 0.
		if (TcServiceCallback.getInstance().mCurrentCallState != 0) {
			if (mIpcameraDialog != null) {
				mIpcameraDialog.dismissDialog();
			}
		}
		TcServiceCallback.delTypeListener(this);
		TcServiceCallback.delPhoneNumberListener(this);
		TcServiceCallback.delLineStatus(this);
		TcServiceCallback.delLineStatus_alarm(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The update is posted only when mRegState is not 0; otherwise the obtained Message is never
	 * sent.
	 */
	@Override
	public void onPhoneNumberChange() {
		Log.e(TAG, "sip contact changed, notiry adapter");
		Message msg = handler.obtainMessage();
		msg.what = MSG_UPDATE_CONTACTS;
		if (TcServiceCallback.getInstance().mRegState != 0) {
			handler.sendMessage(msg);
			Log.i("login", "ContactsActivity onPhoneNumberChange() ");
		}
	}

	/**
	 * Type changes are received but ignored.
	 */
	@Override
	public void onTypeChanged(int type) {
	}

	/********************led start *****************************/
	
	@Override
	public LineStateHandler getLineStateHandler() {
		// Each call looks up the eight line buttons and two arrows and registers them, under fixed
		// names, with a new LineStateHandler. That handler replaces lineHandler and runs on the
		// main looper.
		ledOne = (android.widget.Button)findViewById(R.id.line1);
		ledTwo = (android.widget.Button)findViewById(R.id.line2);
		ledThree = (android.widget.Button)findViewById(R.id.line3);
		ledFour = (android.widget.Button)findViewById(R.id.line4);

		ledFive = (android.widget.Button)findViewById(R.id.line5);
		ledSix = (android.widget.Button)findViewById(R.id.line6);
		ledSeven = (android.widget.Button)findViewById(R.id.line7);
		ledEight = (android.widget.Button)findViewById(R.id.line8);
		
		leftArrow = (android.widget.Button)findViewById(R.id.left_arrow);
		rightArrow = (android.widget.Button) findViewById(R.id.right_arrow);

		// Holds the activity only through a WeakReference.
		lineHandler = new LineStateHandler(new WeakReference<Activity>(this),
				getMainLooper());
		
		lineHandler.addLine(ledOne, "pstn1");
		lineHandler.addLine(ledTwo, "pstn2");
		lineHandler.addLine(ledThree, "pstn3");
		lineHandler.addLine(ledFour, "pstn4");
		
		lineHandler.addLine(ledFive, "pstn5");
		lineHandler.addLine(ledSix, "pstn6");
		lineHandler.addLine(ledSeven, "pstn7");
		lineHandler.addLine(ledEight, "pstn8");
		
		lineHandler.addLine(leftArrow, "left arrow");
		lineHandler.addLine(rightArrow, "right arrow");

		return lineHandler;
	}

	/**
	 * The status argument is ignored; contacts are reloaded only when the service's
	 * lineStatus_alarm is 1.
	 */
	@Override
	public void onLineStatus(int status) {
		if (TcServiceCallback.getInstance().lineStatus_alarm == 1) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_UPDATE_CONTACTS;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Any login state or reason marks the listed contacts offline.
	 */
	@Override
	public void onLoginState(int state, int reason) {
		if (SipContacts.sipContactArray.size() == 0) {// 如果为0，则表示没有联系人，所以不用再次调用
			
		} else {
			Log.d("login", "onLoginState =" + state);
			Message msg = handler.obtainMessage();
			msg.what = MSG_DISMISS_CONTACTS;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Acts only when a camera dialog exists. On the UI thread it reloads camera names and URLs
	 * from TcServiceCallback, and closes the dialog when no camera names are left.
	 */
	@Override
	public void onChange() {
		if (mIpcameraDialog != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (adapter != null) {
						Log.i(TAG, "onchange!");
						mIpcameraDialog.setItem(TcServiceCallback.mIpcameraName,TcServiceCallback.mURLInfo); 
						mIpcameraDialog.setAdapter();
						if (TcServiceCallback.mIpcameraName.size() == 0){
							mIpcameraDialog.dismissDialog();
						}
					}
				}
			});
		}
	}

	/**
	 * Only status 0 acts, marking the listed contacts offline; any other status is ignored.
	 */
	@Override
	public void onLineStatus_alarm(int status) {
		// sip alarm status
		if (status == 0) {// alarm disconnect
			if (SipContacts.sipContactArray.size() == 0) {// 如果为0，则表示没有联系人，所以不用再次调用

			} else {
				Message msg = handler.obtainMessage();
				msg.what = MSG_DISMISS_CONTACTS;
				handler.sendMessage(msg);
			}
		}
	}

	/********************led end *****************************/
}
