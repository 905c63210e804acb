/*
 * Shows the call history in one list with two tabs, common calls and door-phone (ODP) calls. The
 * tabs are switched by tapping the headers or by a horizontal swipe. The static callLogType picks
 * the tab. Each switch and each onResume builds a fresh LogListAdapter that reads rows of that
 * type from the shared CallLogDataSource. The activity listens to that source between onResume and
 * onPause to refresh. Tapping a row dispatches by number type: broadcast numbers go through a
 * confirmation dialog, door-phone rows open a stored snapshot or dial the device, and the rest
 * either transfer the active call or start DialingActivity. Long-pressing a row offers deleting
 * that entry or the whole tab, and most refusals are reported through the ErrorCodeSubject
 * observer.
 */
package com.obbefen.m54;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.PhoneStateListenerService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.PhoneUtils.PhoneType;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.log.BillingActivity;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.odp.OdpDialingActivity;
import com.obbefen.m54.odp.control.ODPCallLogImageView;
import com.obbefen.m54.odp.control.ODPEntity;
import com.obbefen.m54.odp.control.ODPIGSys;
import com.obbefen.m54.support.CallLog;
import com.obbefen.m54.support.CallLogDataSource;
import com.obbefen.m54.support.Settings;
import com.obbefen.m54.widget.ContactItem;

import java.io.InputStream;

public class CallLogActivity extends BaseTabActivity implements CallLogDataSource.ChangeListener,
		View.OnTouchListener, GestureDetector.OnGestureListener {

	private static final String TAG = "calllog";
	private Bitmap defaultAvatar;
	private Bitmap odpDefaultAvatar;
	/**
	 * Set by onCreateContextMenu from the long-pressed row and read by onContextItemSelected,
	 * because the menu item callback does not carry the row itself.
	 */
	private long deleteId;
	private long odpCallLogId; // 将同时删除ODP图片表
	private Context mContext;
	private Bitmap mVoiceMialAvatar;
	private Bitmap mBroadAvatar;
	/**
	 * Shared by getView and the row click handler; each recomputes it from a number right before
	 * reading it.
	 */
	private PhoneType mPhoneType;
	public TextView tvNoCallLog;

	private ListView callList;

	/**
	 * Managed-dialog id of the broadcast confirmation built in onCreateDialog.
	 */
	private static final int DIALOG_BROADCAST = 11;
	// GestureDetector는 여러 종류의 Touch 이벤트를 발생시키는 제스처를 검출한다.
	GestureDetector mGestureDetector;
	private ListView viewCallLog;
	private LinearLayout callLogTypeCommon;
	private LinearLayout callLogTypeOdp;
	private ImageView callLogCommonLine;
	private ImageView callLogOdpLine;
	/**
	 * Replaced on every tab switch and in onResume, and set to null in onPause; dataChanged and
	 * the delete task check for null before using it.
	 */
	private LogListAdapter callLogListAdapter;

	// log是常態還是ODP形態
	public static int callLogType = 0;// o的話是正常的 ，1的話是ODP的

	// 滑動方向的三個值
	private int verticalXMinDistance = 25;
	/**
	 * Thresholds for onFling: horizontal travel above verticalXMinDistance pixels, vertical drift
	 * below verticalYMinDistance pixels and horizontal speed above minVelocity pixels per second.
	 */
	private int minVelocity = 500;
	private int verticalYMinDistance = 240;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.act_history);
		mContext = this;
		callLogCommonLine = (ImageView) findViewById(R.id.log_type_line);
		callLogOdpLine = (ImageView) findViewById(R.id.log_type_line2);
		callLogTypeCommon = (LinearLayout) findViewById(R.id.log_type);
		// Common tab header: marks the tab, then swaps in a new type 0 adapter. The same steps run
		// for the ODP header, in onResume and in onFling.
		callLogTypeCommon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callLogCommonLine.setVisibility(View.VISIBLE);
				callLogOdpLine.setVisibility(View.INVISIBLE);
				callLogType = 0;
				callLogListAdapter = null;
				callList.setAdapter(null);
				callLogListAdapter = new LogListAdapter(CallLogActivity.this, 0);
				callList.setAdapter(callLogListAdapter);
				// The empty-list label follows the count of the adapter just installed.
				if (callLogListAdapter.isEmpty()) {
					tvNoCallLog.setVisibility(View.VISIBLE);
				} else {
					tvNoCallLog.setVisibility(View.INVISIBLE);
				}
			}
		});
		callLogTypeOdp = (LinearLayout) findViewById(R.id.log_type2);
		callLogTypeOdp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				callLogCommonLine.setVisibility(View.INVISIBLE);
				callLogOdpLine.setVisibility(View.VISIBLE);
				callLogType = 1;
				callLogListAdapter = null;
				callList.setAdapter(null);
				callLogListAdapter = new LogListAdapter(CallLogActivity.this, 1);
				callList.setAdapter(callLogListAdapter);
				if (callLogListAdapter.isEmpty()) {
					tvNoCallLog.setVisibility(View.VISIBLE);
				} else {
					tvNoCallLog.setVisibility(View.INVISIBLE);
				}
			}
		});

		mGestureDetector = new GestureDetector(this);

		// viewCallLog and callList are looked up from the same view id, so both refer to the one
		// list.
		viewCallLog = (ListView) findViewById(R.id.call_log);
		// Swipe switching is attached to the list only when BillingActivity reports the purchase;
		// otherwise touches never reach the gesture detector.
		if (BillingActivity.getBoughtStatus()) {
			viewCallLog.setOnTouchListener(this);
			viewCallLog.setLongClickable(true);
		}
		defaultAvatar = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_noavatar);

		// 获取门口机的头像
		odpDefaultAvatar = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_doorphone);

		if (mVoiceMialAvatar == null) {
			mVoiceMialAvatar = BitmapFactory.decodeResource(getResources(),
					R.drawable.function_voicemail);
		}
		if (mBroadAvatar == null) {
			mBroadAvatar = BitmapFactory.decodeResource(getResources(),
					R.drawable.function_broadcast);
		}

		callList = (ListView) findViewById(R.id.call_log);

		tvNoCallLog = (TextView) findViewById(R.id.no_history);

	}

	/**
	 * Drops the adapter and stops listening, so no rows are read and no refresh callbacks arrive
	 * while the screen is hidden; onResume rebuilds both.
	 */
	@Override
	public void onPause() {

		super.onPause();

		if (!callLogListAdapter.isEmpty()) {
			tvNoCallLog.setVisibility(View.INVISIBLE);
		} else {
			tvNoCallLog.setVisibility(View.VISIBLE);
		}
		callLogListAdapter = null;
		callList.setAdapter(null);

		CallLogDataSource.getInstance(this).removeListener(this);

	}

	@Override
	public void onResume() {

		super.onResume();

		// Rebuilds the adapter for the tab named by callLogType, because onPause dropped the
		// previous one.
		if (callLogType == 0) {

			callLogListAdapter = new LogListAdapter(this, 0);
			callList.setAdapter(callLogListAdapter);
			callLogCommonLine.setVisibility(View.VISIBLE);
			callLogOdpLine.setVisibility(View.INVISIBLE);
			if (callLogListAdapter.isEmpty()) {
				tvNoCallLog.setVisibility(View.VISIBLE);
			} else {
				tvNoCallLog.setVisibility(View.INVISIBLE);
			}
		} else if (callLogType == 1) {

			callLogListAdapter = new LogListAdapter(this, 1);
			callList.setAdapter(callLogListAdapter);
			callLogCommonLine.setVisibility(View.INVISIBLE);
			callLogOdpLine.setVisibility(View.VISIBLE);
			if (callLogListAdapter.isEmpty()) {
				tvNoCallLog.setVisibility(View.VISIBLE);
			} else {
				tvNoCallLog.setVisibility(View.INVISIBLE);
			}
		}
		// Registered here and removed in onPause, so dataChanged fires only while the screen is in
		// front.
		CallLogDataSource.getInstance(this).addListener(this);

		callLogListAdapter.notifyDataSetChanged();
		callList.invalidate();
		// The ODP tab header responds only when the purchase is recorded; swipes are gated the
		// same way in onCreate.
		if (BillingActivity.getBoughtStatus()) {

			if (callLogTypeOdp != null) {
				callLogTypeOdp.setEnabled(true);
				callLogTypeOdp.setClickable(true);
			}
		} else {
			if (callLogTypeOdp != null) {
				callLogTypeOdp.setEnabled(false);
				callLogTypeOdp.setClickable(false);
			}
		}

	}

	/**
	 * Clears every log of the current tab off the UI thread, then refreshes the list on the UI
	 * thread.
	 */
	class DleteODPInfoTask extends AsyncTask<Integer, Void, Integer> {
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// the screen may have been left (onPause drops the adapter); onResume reads the list anew
			if (callLogListAdapter != null) {
				callLogListAdapter.notifyDataSetChanged();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// With the show-all setting, rows of every account are deleted; otherwise only rows of
			// the current account id. On the ODP tab the stored snapshots go as well.
			if (Settings.getInstance().isShowAllCalllog()) {
				// callLogType is read when the task runs, so a tab switch in between changes which
				// log is cleared.
				if (callLogType == 0) {
					CallLogDataSource.getInstance(CallLogActivity.this)
							.deleteCallLog();
				} else if (callLogType == 1) {
					CallLogDataSource.getInstance(CallLogActivity.this)
							.deleteOdpCallLog();
					CallLogDataSource.getInstance(CallLogActivity.this)
							.delAllOdpImages();
				}
			} else {
				if (callLogType == 0) {
					CallLogDataSource.getInstance(CallLogActivity.this)
							.deleteCallLogAccount((int) Utils.getAccountId());
				} else if (callLogType == 1) {
					CallLogDataSource.getInstance(CallLogActivity.this)
							.deleteOdpCallLogAccount(
									(int) Utils.getAccountId());
					CallLogDataSource.getInstance(CallLogActivity.this)
							.delOdpImagesByAccount((int) Utils.getAccountId());
				}
			}

			// The result is unused; onPostExecute only refreshes.
			return null;
		}
	}

	/**
	 * Adapter over CallLogDataSource for one tab: type 0 for common logs, 1 for ODP logs. The type
	 * is passed to every count and row query.
	 */
	class LogListAdapter extends BaseAdapter {

		CallLogDataSource ds;
		final LayoutInflater inflater;

		int type = 0;

		public LogListAdapter(Context context) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ds = CallLogDataSource.getInstance(context);
		}

		public LogListAdapter(Context context, int type) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ds = CallLogDataSource.getInstance(context);
			this.type = type;
			ds.setSize(-1);
		}

		@Override
		public int getCount() {
			return ds.getCount(type);
		}

		@Override
		public Object getItem(int position) {
			return ds.getCallLog(position, type);
		}

		@Override
		public long getItemId(int position) {
			// Ids are the stored CallLog ids, which hasStableIds below declares stable across
			// refreshes.
			return ds.getCallLog(position, type).getId();
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isEmpty() {
			int i = ds.getCount(type);
			Log.i(TAG, "isEmpty," + i);

			return ds.getCount(type) == 0;
		}

		/**
		 * Fills one row in four steps: resolves the name, picks an avatar, sets the direction icon
		 * and texts, then attaches the click and context-menu handlers.
		 */
		public View getView(int position, View convertView, final ViewGroup parent) {

			RelativeLayout ll = null;

			// Rows are recycled, so each view that can differ between logs has to be set again
			// below.
			if (convertView == null) {

				ll = (RelativeLayout) inflater.inflate(R.layout.log_item, null);
			} else {
				ll = (RelativeLayout) convertView;
			}

			final CallLog cl = ds.getCallLog(position, type);
			// The CallLog is stored on the row so onCreateContextMenu can read its ids on a long
			// press.
			ll.setTag(cl);
			long id = cl.getAccountId();
			String name_test = Utils.getAccountName(id);
			Log.i(TAG, String.valueOf(id) + ":" + name_test);
			final ImageView iv = (ImageView) ll.findViewById(R.id.contact_photo);

			final String phoneNumber = cl.getPhoneNumber();
			final String namePre = cl.getPhoneName() == null ? "" : cl.getPhoneName();
			// A name from the contacts lookup wins. An empty or null lookup falls back to the name
			// saved with the log, and a null saved name becomes empty. Example: lookup "" with
			// saved name "Lobby" gives "Lobby".
			String[] contactinfo = Utils.getContactInfo(phoneNumber,CallLogActivity.this);
			String nameM = "";
			if (contactinfo[0] == null || contactinfo[0].equals("")) {
				nameM = namePre;
			}else{
				nameM = contactinfo[0];
			}
			
			// Both placeholder spellings become the localized unknown string; the click handler
			// later turns that string back into an empty callee.
			if(nameM.equals("未知") || nameM.equals("Unknown")){
				nameM = getString(R.string.unkonw_calllog);
			}
			
			final String name = nameM;
			Log.i(TAG, "after find : " +name);
			// The photo lookup is skipped only for -1. When no photo stream opens, an id of 0 also
			// leads to the scan of TcServiceCallback.tmpContacts below.
			final long _id = cl.getPhoneItemId();
			InputStream input = null;
			if (_id != -1) {
				Uri temp = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, _id);
				input = ContactsContract.Contacts.openContactPhotoInputStream(
						getContentResolver(), temp);
			}

			// Without a contact photo, the avatar is picked by number type first and then by tab:
			// broadcast or group icon, then voicemail icon, then the ODP snapshot, else the
			// default avatar.
			if (input == null) {
				mPhoneType = PhoneUtils.getPhoneType(phoneNumber);
				if (mPhoneType == PhoneType.BroadCall
						|| mPhoneType == PhoneType.BroadGroup) {
					if (mBroadAvatar != null) {
						iv.setImageBitmap(mBroadAvatar);
					}
				} else if (mPhoneType == PhoneType.VoiceMailCall) {
					if (mVoiceMialAvatar != null) {
						iv.setImageBitmap(mVoiceMialAvatar);
					}
				} else if (type == 1) {
					// 如果是门口机的log
					String[] projection = { "_id", "odp_image" };
					Bitmap bmp = CallLogDataSource.getInstance(
							ObbefenApp.getAppInstance()).getCursorOdpImage(
							cl.getOdpCallId(), projection);
					if (bmp != null) {
						iv.setImageBitmap(bmp);
						// The tag records whether a snapshot exists; the click handler reads it to
						// choose between opening the image and showing a toast.
						iv.setTag(true);
					} else {
						iv.setImageBitmap(odpDefaultAvatar);
						iv.setTag(false);
					}

				} else {
					iv.setImageBitmap(defaultAvatar);

					// Uses the image of the first in-memory contact with the same SIP number, if
					// it has one. That first match ends the scan even without an image.
					if (_id == 0) {
						for (ContactItem s : TcServiceCallback.tmpContacts) {
							if (s != null) {
								String number = s.getSipNumber();
								if (number != null && number.equals(phoneNumber)) {
									if (s.getDisplayImage() != null) {
										iv.setImageBitmap(s.getDisplayImage());
									}
									break;
								}
							}
						}
					}

				}
			} else {
				// A contact photo stream overrides every type-based icon.
				Bitmap bitmap = PhoneUtils.getBitmapForInput(
						input);
				iv.setImageBitmap(bitmap);
			}

			// Log type 1 draws the incoming icon and 0 the outgoing icon, and both hide the
			// contact_ex marker. Type 2 draws the unanswered icon and shows the marker.
			if (cl.getLogType() == 1) {
				((ImageView) ll.findViewById(R.id.contact_call_type))	.setImageResource(R.drawable.ic_call_log_incoming);
				ll.findViewById(R.id.contact_ex).setVisibility(View.INVISIBLE);
			} else if (cl.getLogType() == 0) {
				((ImageView) ll.findViewById(R.id.contact_call_type))	.setImageResource(R.drawable.ic_call_log_outgoing);
				ll.findViewById(R.id.contact_ex).setVisibility(View.INVISIBLE);
			} else if (cl.getLogType() == 2) {
				((ImageView) ll.findViewById(R.id.contact_call_type))
						.setImageResource(R.drawable.ic_call_log_unanswered);
				ll.findViewById(R.id.contact_ex).setVisibility(View.VISIBLE);
			}
			((TextView) ll.findViewById(R.id.contact_name)).setText(name);
			((TextView) ll.findViewById(R.id.number)).setText(cl
					.getPhoneNumber());
			((TextView) ll.findViewById(R.id.account_name)).setText(name_test);

			String time1;

			time1 = cl.getTimeLong();
			((TextView) ll.findViewById(R.id.date_2)).setText(time1 + " "
					+ cl.getTimeShort());
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					//侦测通话状态
					if(InCallActivity.startMake2ndCall){
						InCallActivity.hasMake2ndCall = true;
					}
					Log.i("incall", "onclick hasMake2ndCall" + InCallActivity.startMake2ndCall);
					Log.i("incall", "onclick startMake2ndCall" + InCallActivity.hasMake2ndCall);
					
					// In transfer or second-call mode, calling the device's own SIP number is
					// refused. Transfer mode also refuses broadcast and broadcast-group numbers.
					// Each refusal shows the 403 message and stops.
					if(InCallActivity.startTransfer ||
							InCallActivity.hasMake2ndCall){
						
						boolean specialNumber = false;
						String phoneExt = Settings.getInstance().getSipNumber();
						String rawNumber = cl.getPhoneNumber();
						if(rawNumber.equalsIgnoreCase(phoneExt)){
							ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
							codeSubject.setMessage(getString(R.string.error_code_403));
							codeSubject.setMessageType(0);
							codeSubject.notifyObservers();
							return;
						}
						
						if(InCallActivity.startTransfer){
							PhoneType mPhoneType;
							mPhoneType = PhoneUtils.getPhoneType(rawNumber);
							if(mPhoneType == PhoneType.BroadCall) {
								specialNumber = true;
							} else if(mPhoneType == PhoneType.BroadGroup){
								specialNumber = true;
							}
							if(specialNumber){
								ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
								codeSubject.setMessage(getString(R.string.error_code_403));
								codeSubject.setMessageType(0);
								codeSubject.notifyObservers();
								return;
							}
						}
					}
					// Dispatch by number type: broadcast numbers open the confirmation dialog, ODP
					// numbers take the door-phone paths, and all others go to makeCall.
					mPhoneType = PhoneUtils.getPhoneType(cl.getPhoneNumber());
					if (mPhoneType == PhoneType.BroadCall) {
						makeBoradCall(name, cl.getPhoneNumber(),
								_id);
					} else if (mPhoneType == PhoneType.ODPCall) {
						// 如果是打门口机
						long odpCallId = cl.getOdpCallId();
						Log.i(TAG, "the odpCallId is:" + odpCallId);
						// With odpCallId 0, the number is searched among the ODPIGSys entries and,
						// if found, dialed by its index; an unknown number does nothing.
						if ((odpCallId == 0)) {
							// 从存储器里面找找看有没有这个号码
							ODPEntity entity = ODPIGSys.getInstance()
									.searchOdpEntity(cl.getPhoneNumber());
							if (entity != null) {
								// 有这个设备
								int odpId = ODPIGSys.getInstance().searchOdpIndex(cl.getPhoneNumber());
								makeODPSipCall(odpId);
							}
						} else {
							// 有门口机图片信息的话
							boolean img = (Boolean) iv.getTag();
							// A positive id with a snapshot opens the image view; without a
							// snapshot a toast is shown.
							if ((odpCallId > 0) && img) {
								makeODPCall(odpCallId);
							} else if (!img) {
								Toast.makeText(mContext,
										R.string.odp_calllog_no_img,
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						String nameShow = name;
						// The unknown placeholder is sent as an empty callee, so the dialing
						// screen does not receive it as a name.
						if(name.equals(getString(R.string.unkonw_calllog))){ 
							nameShow = "";
						}
						makeCall(nameShow, cl.getPhoneNumber(), _id);
					}
				}
			});
			ll.setOnCreateContextMenuListener(CallLogActivity.this);

			return ll;
		}
	}

	/**
	 * Starts an outgoing call or, in transfer mode, confirms and transfers the current call to
	 * callNumber. A MobilePhoneState of 1 blocks both paths with the limit message, and an empty
	 * number gets the 403 message.
	 */
	private void makeCall(String callee, String callNumber, long id) {
		if (PhoneStateListenerService.MobilePhoneState == 1) {
			ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
			codeSubject.setMessage(getString(R.string.limit_call));
			codeSubject.setMessageType(0);
			codeSubject.notifyObservers();
		} else {
			if (InCallActivity.startTransfer) {
				try {

					if (callNumber.equalsIgnoreCase("")) {
						ErrorCodeSubject codeSubject = ErrorCodeSubject
								.getInstance();
						codeSubject.setMessage(getString(R.string.error_code_403));
						codeSubject.setMessageType(0);
						codeSubject.notifyObservers();

					} else {
						final String num = callNumber;
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						if (builder != null) {
							// The flag stays true until either dialog button clears it.
							InCallActivity.startTransferDialogExist = true;
						}
						builder.setTitle(getString(R.string.transfer_confirm)
								+ " " + num + " ?");
						builder.setPositiveButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										InCallActivity.startTransferDialogExist = false;
										dialog.dismiss();
									}
								});
						// The button labelled confirm is registered as the negative button and
						// carries the transfer; the cancel-labelled positive button only closes.
						builder.setNegativeButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										InCallActivity.startTransferDialogExist = false;
										// The transfer is skipped when mCurrentCallState is 6. In
										// every case the flag is still cleared, the completed
										// message posted and the transfer broadcast sent.
										if (TcServiceCallback.getInstance().mCurrentCallState != 6) {
											TcCallManager.GetInstance()
													.transferCall(num);
											TcServiceCallback.tranferNumber = num;
										}
										InCallActivity.startTransfer = false;
										ErrorCodeSubject codeSubject = ErrorCodeSubject
												.getInstance();
										codeSubject
												.setMessage(getString(R.string.transfer_completed));
										codeSubject.setMessageType(0);
										codeSubject.notifyObservers();
										Intent mIntent = new Intent();
										mIntent.setAction("com.obbefen.m54.transfer");
										sendBroadcast(mIntent);
									}
								});
						builder.show();

					}
				} catch (Exception e) {
					e.printStackTrace();
					ErrorCodeSubject codeSubject = ErrorCodeSubject
							.getInstance();
					codeSubject.setMessage(getString(R.string.error_code_403));
					codeSubject.setMessageType(0);
					codeSubject.notifyObservers();
				}

			} else {
				// A new call is placed only when lineStatus is 1; otherwise the in-call message is
				// shown.
				if (TcServiceCallback.getInstance().lineStatus == 1) {

					try {

						if (callNumber.equalsIgnoreCase("")) {
							ErrorCodeSubject codeSubject = ErrorCodeSubject
									.getInstance();
							codeSubject.setMessage(getString(R.string.error_code_403));
							codeSubject.setMessageType(0);
							codeSubject.notifyObservers();

						} else {
							Intent intent = new Intent(this,
									DialingActivity.class);
							intent.putExtra("com.astrotek.com.sap.CALLEE", callee);
							intent.putExtra("com.astrotek.com.sap.CALL_NUMBER",
									callNumber);
							intent.putExtra("com.astrotek.com.sap.AVATAR", id);
							intent.putExtra("com.astrotek.com.sap.MAKE_CALL", true);
							intent.putExtra("com.astrotek.com.sap.CALL_TYPE_OUTGOING",
									true);
							// 检测是否是门口机
							int pos = PhoneUtils.checkOdpNumber(callNumber);
							// checkOdpNumber gives a door-phone index or -1. A found index is sent
							// both as the call type and as odpid. Otherwise a voicemail number
							// sets the voicemail call type, and other numbers send no call type.
							if (pos != -1) {
								intent.putExtra("com.obbefen.com.Call_TYPE", pos);
								intent.putExtra("odpid", pos);
							} else {
								// 是否是语音信箱
								if (PhoneUtils.checkVmNumber(callNumber)) {
									intent.putExtra("com.obbefen.com.Call_TYPE",
											FunctionActivity.TYPE_CALL_VM);
								}
							}
							startActivity(intent);

						}

					} catch (Exception e) {
						e.printStackTrace();
						ErrorCodeSubject codeSubject = ErrorCodeSubject
								.getInstance();
						codeSubject.setMessage(getString(R.string.error_code_403));
						codeSubject.setMessageType(0);
						codeSubject.notifyObservers();
					}

				} else {
					ErrorCodeSubject codeSubject = ErrorCodeSubject
							.getInstance();
					codeSubject.setMessage(getString(R.string.is_in_call_1));
					codeSubject.setMessageType(0);
					codeSubject.notifyObservers();
				}
			}
		}
	}

	/**
	 * Adds the two delete items and remembers the long-pressed row's ids; the row's tag is the
	 * CallLog set in getView.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 1, 1, R.string.delete_log);
		menu.add(0, 2, 1, R.string.delete_all_logs);

		deleteId = ((CallLog) v.getTag()).getId();
		odpCallLogId = ((CallLog) v.getTag()).getOdpCallId();

	}

	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:

			// Deletes by the remembered row id. On the ODP tab the matching snapshot is deleted as
			// well, then the list refreshes.
			if (callLogType == 0) {
				CallLogDataSource.getInstance(this).deleteCallLog(deleteId);
			} else if (callLogType == 1) {
				Log.i(TAG, "1 odp call logdelete id:" + deleteId);
				Log.i(TAG, "1 odp image delete id:" + odpCallLogId);
				CallLogDataSource.getInstance(this).deleteCallLog(deleteId);
				CallLogDataSource.getInstance(this).delOdpImages(odpCallLogId);
			}

			callLogListAdapter.notifyDataSetChanged();
			return true;
		case 2:
			// Clearing a whole tab runs in the background through DleteODPInfoTask.
			DleteODPInfoTask mDleTask = new DleteODPInfoTask();
			mDleTask.execute(new Integer[0]);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Runs the same phone-state and line checks as makeCall, then asks for confirmation in the
	 * broadcast dialog. Its start button calls makeCall, which checks again.
	 */
	private void makeBoradCall(String callee, String number, long id) {
		if (PhoneStateListenerService.MobilePhoneState == 1) {
			ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
			codeSubject.setMessage(getString(R.string.limit_call));
			codeSubject.setMessageType(0);
			codeSubject.notifyObservers();
		} else {
			if (TcServiceCallback.getInstance().lineStatus == 1) {
				Bundle bundle = new Bundle();
				bundle.putString("callee", callee);
				bundle.putString("number", number);
				bundle.putLong("id", id);
				// Managed dialogs are built once per id, and the start button keeps the args bundle
				// of the call that created the dialog, so the old one is dropped first.
				removeDialog(DIALOG_BROADCAST);
				showDialog(DIALOG_BROADCAST, bundle);
			} else {
				ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
				codeSubject.setMessage(getString(R.string.is_in_call_1));
				codeSubject.setMessageType(0);
				codeSubject.notifyObservers();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		switch (id) {
		case DIALOG_BROADCAST:
			// Start places the call with the bundled callee, number and contact id and then
			// closes; cancel only closes.
			Dialog d = new Dialog(this, R.style.Dialog);
			d.setContentView(R.layout.dialog_broadcast);
			d.setCancelable(true);
			Button bt = (Button) d.findViewById(R.id.broadcast_start);
			bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					makeCall(args.getString("callee"),
							args.getString("number"), args.getLong("id"));
					dismissDialog(DIALOG_BROADCAST);
				}
			});
			Button btC = (Button) d.findViewById(R.id.broadcast_cancel);
			btC.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(DIALOG_BROADCAST);
				}
			});
			Button btE = (Button) d.findViewById(R.id.broadcast_stop);
			final Dialog dialog = d;
			btE.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Start and cancel are made visible again and stop is hidden before the
					// dialog closes.
					TcCallManager.GetInstance().endCall();
					dialog.findViewById(R.id.broadcast_stop).setVisibility(
							View.GONE);
					dialog.findViewById(R.id.broadcast_start).setVisibility(
							View.VISIBLE);
					dialog.findViewById(R.id.broadcast_cancel).setVisibility(
							View.VISIBLE);
					dismissDialog(DIALOG_BROADCAST);
				}
			});
			return d;
		default:
			// Other ids fall back to the framework without the bundle.
			return super.onCreateDialog(id);
		}

	}

	@Override
	public void dataChanged() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (null != callList && null != callLogListAdapter) {
					callList.setVisibility(View.INVISIBLE);
					callLogListAdapter.notifyDataSetChanged();
					callList.setVisibility(View.VISIBLE);
					callList.invalidate();
					if (callLogListAdapter.isEmpty()) {
						tvNoCallLog.setVisibility(View.VISIBLE);
					} else {
						tvNoCallLog.setVisibility(View.INVISIBLE);
					}
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the voicemail and broadcast bitmaps are recycled here.
		if (mVoiceMialAvatar != null && !mVoiceMialAvatar.isRecycled()) {
			mVoiceMialAvatar.recycle();
		}
		if (mBroadAvatar != null && !mBroadAvatar.isRecycled()) {
			mBroadAvatar.recycle();
		}
	}

	/**
	 * Deal with TouchEvent
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Every gesture callback below returns false, so the detector reports nothing as handled
		// and the list keeps its own scrolling, clicks and long presses.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Either event may be missing; no switch happens then.
		if (e1 == null || e2 == null) {
			return false;
		}

		Log.i(TAG, "onFling, e1.getX()=" + String.valueOf(e1.getX())
				+ "; e2.getX()=" + String.valueOf(e2.getX()));
		Log.i(TAG, "onFling, e1.getY()=" + String.valueOf(e1.getY())
				+ "; e2.getY()=" + String.valueOf(e2.getY()));
		Log.i(TAG, "onFling, velocityX=" + velocityX + "; velocityY="
				+ velocityY);

		// A right-to-left fling shows the ODP tab. Example: e1.x 400, e2.x 150, vertical drift 60,
		// velocityX -900. That gives 250 > 25, 60 < 240 and 900 > 500, so the common tab switches.
		// A drift of 300 would not.
		if (e1.getX() - e2.getX() > verticalXMinDistance
				&& Math.abs(e1.getY() - e2.getY()) < verticalYMinDistance
				&& Math.abs(velocityX) > minVelocity) {
			// 从右向左滑动
			Log.i(TAG, "onFling, switch to ODP log.");
			if (callLogType == 0) {
				callLogCommonLine.setVisibility(View.INVISIBLE);
				callLogOdpLine.setVisibility(View.VISIBLE);
				callLogType = 1;
				callLogListAdapter = null;
				callList.setAdapter(null);
				callLogListAdapter = new LogListAdapter(this, 1);
				callList.setAdapter(callLogListAdapter);
				if (callLogListAdapter.isEmpty()) {
					tvNoCallLog.setVisibility(View.VISIBLE);
				} else {
					tvNoCallLog.setVisibility(View.INVISIBLE);
				}
			}
		} else if (e2.getX() - e1.getX() > verticalXMinDistance
				&& Math.abs(e2.getY() - e1.getY()) < verticalYMinDistance
				&& Math.abs(velocityX) > minVelocity) {
			// 从左向右滑动
			Log.i(TAG, "onFling, switch to normal log.");
			// A left-to-right fling of the same size returns to the common tab; a fling toward the
			// tab already shown changes nothing.
			if (callLogType == 1) {
				callLogCommonLine.setVisibility(View.VISIBLE);
				callLogOdpLine.setVisibility(View.INVISIBLE);
				callLogType = 0;
				callLogListAdapter = null;
				callList.setAdapter(null);
				callLogListAdapter = new LogListAdapter(this, 0);
				callList.setAdapter(callLogListAdapter);
				if (callLogListAdapter.isEmpty()) {
					tvNoCallLog.setVisibility(View.VISIBLE);
				} else {
					tvNoCallLog.setVisibility(View.INVISIBLE);
				}
			}
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * 呼叫门口机通知图片
	 */
	private void makeODPCall(long odpCallId) {
		// Opens the stored snapshot view for this odp call id.
		Intent intent = new Intent(mContext, ODPCallLogImageView.class);
		intent.putExtra("com.obbefen.com.CALL_ODP_INFO", odpCallId);
		mContext.startActivity(intent);
	}

	/**
	 * 打门口机
	 */
	private void makeODPSipCall(int odp) {
		// Dials a door phone by its ODPIGSys index.
		Intent i = new Intent(mContext, OdpDialingActivity.class);
		i.putExtra("com.obbefen.com.CALL_ODP_INFO", odp);
		mContext.startActivity(i);
	}
}
