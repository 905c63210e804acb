/*
 * Drives the function tab's five entries (monitor, voicemail, broadcast, settings and ODP), each a
 * row layout holding an icon and a label. initView works out which entries are enabled, and which
 * icons they show, from TcServiceCallback.lineStatus, the InCallActivity transfer and second-call
 * flags, camera and ODP availability, and the voicemail counters. It runs on resume and again
 * after line-status and call-state callbacks. Icon clicks go through onClick to a camera launch,
 * the ODP chooser, settings, or makeCall, which either confirms a transfer or opens
 * DialingActivity. Every service callback moves to the UI thread through runOnUiThread or mHandler
 * before it touches any view.
 */
package com.obbefen.m54;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.PhoneStateListenerService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.NotificationMgr;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.log.BillingActivity;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.ipcamera.ChooseDialog;
import com.obbefen.m54.ipcamera.WanscamActivity;
import com.obbefen.m54.ipcamera.WanscamTcpActivity;
import com.obbefen.m54.odp.control.ODPDialog;
import com.obbefen.m54.odp.control.ODPIGSys;
import com.obbefen.m54.setting.SettingMainActivity;

import java.io.File;

/**
 * Listener lifetimes differ: call-state, ODP, voicemail and camera listeners are added in onCreate
 * and removed in onDestroy, but the line-status listener only lives between onResume and onPause.
 * Line changes that happen while paused are therefore picked up by the initView call in onResume
 * rather than by onLineStatus.
 */
public class FunctionActivity extends BaseTabActivity implements View.OnClickListener,
		TcServiceCallback.IIpcameraNotify, TcServiceCallback.IVmNotify, TcServiceCallback.ILineStatus,
		TcServiceCallback.ICallStateListener, TcServiceCallback.IODPChanged {

	public static final String TAG = "FunctionActivity";
	/**
	 * Sent as the "com.obbefen.com.Call_TYPE" extra by makeCall when the dialled number is
	 * classified as a voicemail number.
	 */
	public static int TYPE_CALL_VM = 3;

	public Handler mHandler;
	/**
	 * The only message code mHandler reacts to; onVmNumberChange posts it so the voicemail label
	 * is rebuilt on the handler's thread.
	 */
	private int MSG_UPDATE_VOICEMAIL = 0;

	private LinearLayout mFunction_broadcast;
	private LinearLayout mFunction_voicemail;
	private LinearLayout mFunction_monitor;
	private LinearLayout mFunction_settings;
	private LinearLayout mFunction_odp;

	private ImageView mImage_broad;
	private ImageView mImage_voicemail;
	private ImageView mImageView_monitor;
	private ImageView mImage_settings;
	private ImageView mImage_odp;

	private TextView mText_broad;
	private TextView mText_odp;
	private TextView mText_voicemail;
	private TextView mTextView_monitor;
	private TextView mText_settings;

	/**
	 * Kept so onChange can refresh or dismiss the open camera chooser; it stays null until
	 * showIpCameraDialog finds more than one camera.
	 */
	private ChooseDialog mIpcameraDialog;
	/**
	 * Kept so onOdpChanged can refresh or dismiss the chooser; it stays null until the ODP icon is
	 * first clicked.
	 */
	private ODPDialog mODPDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		TcServiceCallback.addCallSateListener(this);
		TcServiceCallback.addODPListener(this);
		// The layout is picked by comparing the apk_type string resource against the two variant
		// names, so both layouts must define every view id looked up below.
		if (getString(R.string.apk_type).equals(getString(R.string.app_xblue))) {
			super.onCreate(savedInstanceState, R.layout.act_function_xblue);

		} else if (getString(R.string.apk_type).equals(getString(R.string.app_m54))) {
			super.onCreate(savedInstanceState, R.layout.act_function);
		}
		TcServiceCallback.addVmNotifyListener(this);

		// The no-argument Handler binds to the looper of the thread running onCreate, so
		// handleMessage runs on the UI thread and may touch views.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_UPDATE_VOICEMAIL) {
					TcServiceCallback mTcServiceCallback = TcServiceCallback.getInstance();
					int MessageCount = mTcServiceCallback.mMessageCount;
					int NewMessageCount = mTcServiceCallback.mNumberNew;
					StringBuilder messageCountSb = new StringBuilder();
					// Shows "(new/total)" with the got-message icon only when both counts are
					// nonzero and isFull() returns -1. For example, 2 new of 5 gives the
					// messagebox string followed by "(2/5)", since File.separator is "/" on
					// Android. When isFull() is 1 or 2 with nonzero counts, the same text gets the
					// warning icon. All other cases show the bare label.
					if (NewMessageCount == 0 || MessageCount == 0 || NotificationMgr.getDefault().isFull() != -1) {
						if (NotificationMgr.getDefault().isFull() == 1 || NotificationMgr.getDefault().isFull() == 2) {
							if(NewMessageCount != 0 && MessageCount != 0){
								messageCountSb.append(NewMessageCount).append(File.separator).append(MessageCount);
								mText_voicemail.setText(getString(R.string.messagebox) + "(" + messageCountSb.toString() + ")");
								mImage_voicemail.setBackgroundResource(R.drawable.voicemail_warring);
								return;
							}
						}
						mText_voicemail.setText(getString(R.string.messagebox));
						mImage_voicemail.setBackgroundResource(R.drawable.function_voicemail);
					} else {
						if (messageCountSb != null) {
							messageCountSb.append(NewMessageCount).append(File.separator).append(MessageCount);
							mImage_voicemail.setBackgroundResource(R.drawable.voicemail_gotmsg);
							mText_voicemail.setText(getString(R.string.messagebox) + "(" + messageCountSb.toString() + ")");
						}
					}
				}
			}

		};

		// Both the rows and the icons get this listener, but onClick only switches on the icon
		// ids, so a tap must land on an icon to act.
		mFunction_monitor = (LinearLayout) findViewById(R.id.function_monitor);
		mFunction_broadcast = (LinearLayout) findViewById(R.id.function_broadcast);
		mFunction_voicemail = (LinearLayout) findViewById(R.id.function_voicemail);
		mFunction_settings = (LinearLayout) findViewById(R.id.function_settings);
		mFunction_odp = (LinearLayout) findViewById(R.id.function_odp);

		mFunction_monitor.setOnClickListener(this);
		mFunction_broadcast.setOnClickListener(this);
		mFunction_voicemail.setOnClickListener(this);
		mFunction_settings.setOnClickListener(this);
		mFunction_odp.setOnClickListener(this);

		mImageView_monitor = (ImageView) findViewById(R.id.image_monitor);
		mImageView_monitor.setOnClickListener(this);
		mTextView_monitor = (TextView) findViewById(R.id.text_monitor);

		mText_voicemail = (TextView) findViewById(R.id.text_voicemail);
		mText_broad = (TextView) findViewById(R.id.text_broadcast);
		mImage_voicemail = (ImageView) findViewById(R.id.image_voicemail);
		mImage_voicemail.setOnClickListener(this);

		mImage_broad = (ImageView) findViewById(R.id.image_broadcast);
		mImage_broad.setOnClickListener(this);

		mImage_settings = (ImageView) findViewById(R.id.image_settings);
		mImage_settings.setOnClickListener(this);
		mText_settings = (TextView) findViewById(R.id.text_settings);

		mImage_odp = (ImageView) findViewById(R.id.image_odp);
		mImage_odp.setOnClickListener(this);
		mText_odp = (TextView) findViewById(R.id.text_odp);
		
		// Registered last, after every view field is assigned, because onChange writes to the
		// monitor views.
		TcServiceCallback.addIpcameraNotifyListener(this);
	}

	/**
	 * Sets each entry's icon, label colour and enabled state from shared static state. It must run
	 * on the UI thread; every caller either is lifecycle code or wraps it in runOnUiThread.
	 * Afterwards it rewrites the voicemail label from the counters when lineStatus is 1.
	 */
	private void initView() {
		if (TcServiceCallback.lineStatus == 1) {
			mImage_voicemail.setBackgroundResource(R.drawable.function_voicemail);
			mText_voicemail.setTextColor(getResources().getColor(R.color.tab_txt_selected));
			mFunction_voicemail.setEnabled(true);
			mImage_voicemail.setEnabled(true);
			// While a transfer or second call is being set up, monitor, settings and ODP are
			// greyed out. Broadcast stays usable only for a second call, not for a transfer.
			if (InCallActivity.startTransfer || InCallActivity.startMake2ndCall) {
				mImageView_monitor.setBackgroundResource(R.drawable.function_dis_monitor);
				mTextView_monitor.setTextColor(getResources().getColor(android.R.color.darker_gray));
				mFunction_monitor.setEnabled(false);
				mImageView_monitor.setEnabled(false);
				mImage_settings.setBackgroundResource(R.drawable.function_dis_settings);
				mText_settings.setTextColor(getResources().getColor(android.R.color.darker_gray));
				mFunction_settings.setEnabled(false);
				mImage_settings.setEnabled(false);
				mImage_odp.setBackgroundResource(R.drawable.function_dis_odp);
				mText_odp.setTextColor(getResources().getColor(android.R.color.darker_gray));
				mFunction_odp.setEnabled(false);
				mImage_odp.setEnabled(false);
				if (InCallActivity.startTransfer) {
					mImage_broad.setBackgroundResource(R.drawable.function_dis_broadcast);
					mText_broad.setTextColor(getResources().getColor(android.R.color.darker_gray));
					mFunction_broadcast.setEnabled(false);
					mImage_broad.setEnabled(false);
				} else {
					mImage_broad.setBackgroundResource(R.drawable.function_broadcast);
					mText_broad.setTextColor(getResources().getColor(R.color.tab_txt_selected));
					mFunction_broadcast.setEnabled(true);
					mImage_broad.setEnabled(true);
				}
			} else {
				// In the normal state, monitor depends on the IP camera resource being online, and
				// ODP needs both the ODP system status and a bought status from BillingActivity.
				if (ObbefenApp.getAppInstance().sysResIpCamera.isOnLine()) {
					mImageView_monitor.setBackgroundResource(R.drawable.function_monitor);
					mTextView_monitor.setTextColor(getResources().getColor(R.color.tab_txt_selected));
					mFunction_monitor.setEnabled(true);
					mImageView_monitor.setEnabled(true);
				} else {
					mImageView_monitor.setBackgroundResource(R.drawable.function_dis_monitor);
					mTextView_monitor.setTextColor(getResources().getColor(android.R.color.darker_gray));
					mFunction_monitor.setEnabled(false);
					mImageView_monitor.setEnabled(false);
				}
				if (ODPIGSys.getInstance().getODPIGSysStatus() && BillingActivity.getBoughtStatus()) {
					mImage_odp.setEnabled(true);
					mImage_odp.setBackgroundResource(R.drawable.function_odp);
					mText_odp.setTextColor(getResources().getColor(R.color.tab_txt_selected));
					mFunction_odp.setEnabled(true);
				} else {
					mImage_odp.setBackgroundResource(R.drawable.function_dis_odp);
					mText_odp.setTextColor(getResources().getColor(android.R.color.darker_gray));
					mFunction_odp.setEnabled(false);
					mImage_odp.setEnabled(false);
				}
				mImage_settings.setBackgroundResource(R.drawable.function_settings);
				mText_settings.setTextColor(getResources().getColor(R.color.tab_txt_selected));
				mFunction_settings.setEnabled(true);
				mImage_settings.setEnabled(true);
				mImage_broad.setBackgroundResource(R.drawable.function_broadcast);
				mText_broad.setTextColor(getResources().getColor(R.color.tab_txt_selected));
				mFunction_broadcast.setEnabled(true);
				mImage_broad.setEnabled(true);
			}

		} else {
			// For any lineStatus other than 1, only settings stays enabled; every call-related
			// entry is greyed out.
			mImage_voicemail.setBackgroundResource(R.drawable.function_dis_voicemail);
			mText_voicemail.setTextColor(getResources().getColor(android.R.color.darker_gray));
			mFunction_voicemail.setEnabled(false);
			mImage_voicemail.setEnabled(false);

			mImageView_monitor.setBackgroundResource(R.drawable.function_dis_monitor);
			mTextView_monitor.setTextColor(getResources().getColor(android.R.color.darker_gray));
			mFunction_monitor.setEnabled(false);
			mImageView_monitor.setEnabled(false);

			mImage_settings.setBackgroundResource(R.drawable.function_settings);
			mText_settings.setTextColor(getResources().getColor(R.color.tab_txt_selected));
			mFunction_settings.setEnabled(true);
			mImage_settings.setEnabled(true);

			mImage_odp.setBackgroundResource(R.drawable.function_dis_odp);
			mText_odp.setTextColor(getResources().getColor(android.R.color.darker_gray));
			mFunction_odp.setEnabled(false);
			mImage_odp.setEnabled(false);

			mImage_broad.setBackgroundResource(R.drawable.function_dis_broadcast);
			mText_broad.setTextColor(getResources().getColor(android.R.color.darker_gray));
			mFunction_broadcast.setEnabled(false);
			mImage_broad.setEnabled(false);
		}

		TcServiceCallback  mTcServiceCallback = TcServiceCallback.getInstance();
		// Same counter rules as handleMessage; the early return in the warning case is harmless
		// because nothing follows this block.
		if (TcServiceCallback.lineStatus == 1) {
			int MessageCount = mTcServiceCallback.mMessageCount;
			int NewMessageCount = mTcServiceCallback.mNumberNew;
			StringBuilder messageCountSb = new StringBuilder();
			if (NewMessageCount == 0 || MessageCount == 0 || NotificationMgr.getDefault().isFull() != -1) {
				if (NotificationMgr.getDefault().isFull() == 1 || NotificationMgr.getDefault().isFull() == 2) {
					if(NewMessageCount != 0 && MessageCount != 0){
						messageCountSb.append(NewMessageCount).append(File.separator).append(MessageCount);
						mText_voicemail.setText(getString(R.string.messagebox) + "(" + messageCountSb.toString() + ")");
						mImage_voicemail.setBackgroundResource(R.drawable.voicemail_warring);
						return;
					}
				}
				mText_voicemail.setText(getString(R.string.messagebox));
				mImage_voicemail.setBackgroundResource(R.drawable.function_voicemail);
			} else {
				if (messageCountSb != null) {
					messageCountSb.append(NewMessageCount).append(File.separator).append(MessageCount);
					mImage_voicemail.setBackgroundResource(R.drawable.voicemail_gotmsg);
					mText_voicemail.setText(getString(R.string.messagebox) + "(" + messageCountSb.toString() + ")");
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Added before initView so a line change arriving right after the view is rebuilt still
		// triggers onLineStatus.
		TcServiceCallback.addLineStatus(this);
		initView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the add in onResume so no line-status callback reaches a paused activity.
		TcServiceCallback.delLineStatus(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TcServiceCallback.dellIpcameraNotifyIGListener(this);
		TcServiceCallback.dellVmNotifyIGListener(this);
		TcServiceCallback.delCallStateListener(this);
		TcServiceCallback.removeODPListener(this);
	}

	protected void showIpCameraDialog() {
		// Acts only when camera names exist and mCurrentCallState is 0. If call state is nonzero,
		// the else branch reports error 403 instead; if the names are null while the state is 0,
		// nothing happens.
		if (TcServiceCallback.mIpcameraName != null && TcServiceCallback.getInstance().mCurrentCallState == 0) {
			// A direct launch needs exactly one camera, with its mOnlineIpcamera entry at 0 and
			// existIpcameraOnLine true. With one camera that fails these checks, no action is
			// taken.
			if (TcServiceCallback.mIpcameraName.size() == 1 && TcServiceCallback.mOnlineIpcamera.get(0) == 0 && TcServiceCallback.getInstance().existIpcameraOnLine()) {
				String url = TcServiceCallback.mURLInfo.get(0);
				// The returned array supplies extras by index: 0 is the admin name, 1 the
				// password, 2 the "src" URL and 3 the port; a null result skips the launch.
				String urlAuth[] = PhoneUtils.getHttpAuthRequest(url);
				// mTypeIpcamera picks the launch path: 1 opens the in-app viewer with auth extras,
				// 0 hands the raw URL to any ACTION_VIEW handler, and 2 starts a fixed component
				// in another package.
				if (TcServiceCallback.mTypeIpcamera.get(0) == 1) {
					Intent iWebView = null;
					switch (1) {
					case 0:
						iWebView = new Intent(this, WanscamActivity.class);
						break;
					case 1:
						iWebView = new Intent(this, WanscamTcpActivity.class);
						break;
					}
					if (urlAuth != null) {
						try {
							iWebView.putExtra("src1", url);
							iWebView.putExtra("src", urlAuth[2]);
							iWebView.putExtra("adminname", urlAuth[0]);
							iWebView.putExtra("adminpwd", urlAuth[1]);
							iWebView.putExtra("port", urlAuth[3]);
							iWebView.putExtra("com.obbefen.com.Call_TYPE", 2);
							startActivity(iWebView);
						} catch (Exception e) {

						}

					}

				} else if (TcServiceCallback.mTypeIpcamera.get(0) == 0) {
					Uri u = Uri.parse(url);
					Intent i = new Intent(Intent.ACTION_VIEW, u);
					startActivity(i);
				} else if (TcServiceCallback.mTypeIpcamera.get(0) == 2) {
					// If the external component is not installed, startActivity throws and the
					// user is told to install it via ErrorCodeSubject.
					try{
					Intent ip_intent = new Intent();
					ip_intent.setClassName("com.vsc.ipmotion", "com.vsc.ipmotion.iProSecuMainMenu");
					startActivity(ip_intent);
					}
					catch(Exception e){
						ErrorCodeSubject errCode = ErrorCodeSubject.getInstance();
						errCode.setMessage(getString(R.string.notify_install_ipmotion));
						errCode.setMessageType(0);
						errCode.notifyObservers();
						e.printStackTrace();
					}
				}
			} else if (TcServiceCallback.mIpcameraName.size() > 1) {
				// A new chooser is built on every click, and the field then points at the latest
				// one for onChange to refresh.
				mIpcameraDialog = new ChooseDialog(this);
				mIpcameraDialog.createChooseDialog();
				mIpcameraDialog.showDialog();
			}
		} else {
			// Clearing hasMake2ndCall here drops a pending second-call request that cannot reach a
			// camera during an active call.
			if (TcServiceCallback.getInstance().mCurrentCallState != 0) {
				ErrorCodeSubject errCode = ErrorCodeSubject.getInstance();
				errCode.setMessage(getString(R.string.error_code_403));
				errCode.setMessageType(0);
				errCode.notifyObservers();
				InCallActivity.hasMake2ndCall = false;
				Log.i(TAG, "No IP camera device.");
			}
		}
	}

	/**
	 * Builds a fresh chooser on each call and keeps it in mODPDialog so onOdpChanged can update or
	 * close it.
	 */
	public void showODPDialog() {
		mODPDialog = new ODPDialog(this);
		mODPDialog.createChooseDialog();
		mODPDialog.showDialog();
	}

	@Override
	public void onClick(View v) {
		String callee = "";
		String number = "";
		long id = -1;
		// callee and number come from the system voice or broadcast resources; id stays -1 and is
		// passed through as the AVATAR extra.
		switch (v.getId()) {
		case R.id.image_monitor:
			showIpCameraDialog();
			break;
		case R.id.image_voicemail:
			callee = ObbefenApp.getAppInstance().sysResVoice.getDisplayName();
			number = ObbefenApp.getAppInstance().sysResVoice.getSipNumber();
			makeVMCall(callee, number, id);
			break;
		case R.id.image_broadcast:
			callee = ObbefenApp.getAppInstance().sysResBroad.getDisplayName();
			number = ObbefenApp.getAppInstance().sysResBroad.getSipNumber();
			makeBoradCall(callee, number, id);
			break;
		case R.id.image_settings:
			final Intent intent;
			intent = new Intent().setClass(this, SettingMainActivity.class);
			startActivity(intent);
			break;
		case R.id.image_odp:
			showODPDialog();
			break;
		}
	}

	private void makeVMCall(String callee, String number, long id) {
		// Voicemail calls are only attempted when lineStatus is 1; otherwise the click does
		// nothing and shows no message.
		if (TcServiceCallback.getInstance().lineStatus == 1) {
			makeCall(callee, number, id, true, true);
		}
	}

	private void makeBoradCall(String callee, String number, long id) {
		if (TcServiceCallback.getInstance().lineStatus == 1) {
			Bundle args = new Bundle();
			args.putString("callee", callee);
			args.putString("number", number);
			args.putLong("id", id);
			// Managed dialog: onCreateDialog builds it only the first time this id is shown, so
			// the args captured by its listeners come from that first call.
			showDialog(DIALOG_BROADCAST, args);
		}
	}

	/**
	 * Id of the managed broadcast dialog, shared by showDialog, onCreateDialog and dismissDialog.
	 */
	private static final int DIALOG_BROADCAST = 11;

	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		Dialog dialog;
		final int theID = id;
		switch (id) {
		case DIALOG_BROADCAST:

			dialog = new Dialog(this, R.style.Dialog);
			dialog.setContentView(R.layout.dialog_broadcast);
			dialog.setCancelable(true);
			Button btn = (Button) dialog.findViewById(R.id.broadcast_start);
			// Start places the broadcast call with the captured callee and number, then dismisses
			// without destroying, so the same dialog instance is reused next time.
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					makeCall(args.getString("callee"), args.getString("number"), args.getLong("id"), true, true);
					dismissDialog(theID);
				}
			});
			Button cancelBtn = (Button) dialog.findViewById(R.id.broadcast_cancel);
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog(theID);
				}
			});

			final Dialog dialogRef = dialog;
			Button stopBtn = (Button) dialog.findViewById(R.id.broadcast_stop);
			// Stop ends the call and restores the start and cancel buttons before dismissing, so
			// the cached dialog reopens in its initial layout.
			stopBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TcCallManager.GetInstance().endCall();
					dialogRef.findViewById(R.id.broadcast_stop).setVisibility(View.GONE);
					dialogRef.findViewById(R.id.broadcast_start).setVisibility(View.VISIBLE);
					dialogRef.findViewById(R.id.broadcast_cancel).setVisibility(View.VISIBLE);
					dismissDialog(theID);
				}
			});

			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public void makeCall(final String callee, final String number, final long id, boolean makecall, boolean makecallfromlaunchchecked) {
		// When PhoneStateListenerService reports mobile state 1, every call request is refused
		// with the limit_call message before any other check.
		if (PhoneStateListenerService.MobilePhoneState == 1) {
			ErrorCodeSubject errCode = ErrorCodeSubject.getInstance();
			errCode.setMessage(getString(R.string.limit_call));
			errCode.setMessageType(0);
			errCode.notifyObservers();
		} else {
			// A transfer in progress turns this call into a transfer target: the number is
			// checked, then confirmed in a dialog, and no DialingActivity is started.
			if (InCallActivity.startTransfer) {
				final String num = number;
				if (num.equalsIgnoreCase("")) {
					ErrorCodeSubject errCode = ErrorCodeSubject.getInstance();
					errCode.setMessage(getString(R.string.error_code_403));
					errCode.setMessageType(0);
					errCode.notifyObservers();
					return;
				}
				// Only normal and voicemail numbers may be transfer targets; an empty number or
				// any other PhoneType is rejected with error 403.
				PhoneUtils.PhoneType mPhoneType = PhoneUtils.getPhoneType(num);
				if (mPhoneType != PhoneUtils.PhoneType.NormalCall
						&& mPhoneType != PhoneUtils.PhoneType.VoiceMailCall) {
					ErrorCodeSubject errCode = ErrorCodeSubject.getInstance();
					errCode.setMessage(getString(R.string.error_code_403));
					errCode.setMessageType(0);
					errCode.notifyObservers();
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this); 
				if(builder != null){
					// startTransferDialogExist is set while the confirmation is pending and
					// cleared by either button, so other screens can tell a transfer prompt is
					// open.
					InCallActivity.startTransferDialogExist = true;
					Log.i(TAG, "InCallActivity.startTransferDialogExist " + InCallActivity.startTransferDialogExist);
				}
				builder.setTitle(getString(R.string.transfer_confirm) + " " + num + " ?");
				builder.setPositiveButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						InCallActivity.startTransferDialogExist = false;
					}
				});

				// The positive button is wired to dismiss and the negative one to confirm, so the
				// labels are swapped relative to the button roles.
				builder.setNegativeButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						InCallActivity.startTransferDialogExist = false;
						// When mCurrentCallState is 6, no transfer is sent and transfer_completed
						// is reported instead. Otherwise the transfer is requested, the target is
						// recorded in tranferNumber and startTransfer is cleared.
						if (TcServiceCallback.getInstance().mCurrentCallState != 6) {
							TcCallManager.GetInstance().transferCall(num);
							TcServiceCallback.tranferNumber = num;
							InCallActivity.startTransfer = false;
						} else {
							ErrorCodeSubject errCode = ErrorCodeSubject.getInstance();
							errCode.setMessage(getString(R.string.transfer_completed));
							errCode.setMessageType(0);
							errCode.notifyObservers();
						}
					}
				});
				builder.show();
				return;
			}

			// Outside a transfer, an outgoing call needs lineStatus 1; otherwise the is_in_call_1
			// message is raised and nothing is launched.
			if (TcServiceCallback.getInstance().lineStatus == 1) {
				Log.i(TAG, "makecall(), callee," + callee);
				final Intent intent = new Intent(this, DialingActivity.class);
				intent.putExtra("com.astrotek.com.sap.CALLEE", callee);
				intent.putExtra("com.astrotek.com.sap.CALL_NUMBER", number);
				intent.putExtra("com.astrotek.com.sap.AVATAR", id);
				intent.putExtra("com.astrotek.com.sap.MAKE_CALL", makecall);
				intent.putExtra("com.astrotek.com.sap.CALL_TYPE_OUTGOING", makecallfromlaunchchecked);
				// Only voicemail-classified numbers get the call-type extra; other calls leave it
				// unset for DialingActivity.
				PhoneUtils.PhoneType mPhoneType = PhoneUtils.getPhoneType(number);
				if (mPhoneType == PhoneUtils.PhoneType.VoiceMailCall) {
					intent.putExtra("com.obbefen.com.Call_TYPE", TYPE_CALL_VM);
				}
				startActivity(intent);
			} else {

				ErrorCodeSubject errCode = ErrorCodeSubject.getInstance();
				errCode.setMessage(getString(R.string.is_in_call_1));
				errCode.setMessageType(0);
				errCode.notifyObservers();
			}
		}
	}

	@Override
	public void onChange() {
		// Camera list changes are applied on the UI thread: the open chooser is refreshed, then
		// dismissed if the list has become empty.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "onchange!");
				if (mIpcameraDialog != null) {
					mIpcameraDialog.setItem(TcServiceCallback.mIpcameraName, TcServiceCallback.mURLInfo);
					mIpcameraDialog.setAdapter();
				}
				if (TcServiceCallback.mIpcameraName.size() == 0 && mIpcameraDialog != null) {
					mIpcameraDialog.dismissDialog();
				}
				// Unlike initView, this only checks lineStatus and camera online state, not the
				// transfer or second-call flags.
				if (TcServiceCallback.lineStatus == 1 && ObbefenApp.getAppInstance().sysResIpCamera.isOnLine()) {
					Log.i("draw", "onChange() " + "isOnLine = " + ObbefenApp.getAppInstance().sysResIpCamera.isOnLine());
					mTextView_monitor.setTextColor(getResources().getColor(R.color.tab_txt_selected));
					mImageView_monitor.setBackgroundResource(R.drawable.function_monitor);
					mFunction_monitor.setEnabled(true);
					mImageView_monitor.setEnabled(true);
				} else {
					mImageView_monitor.setBackgroundResource(R.drawable.function_dis_monitor);
					mTextView_monitor.setTextColor(getResources().getColor(android.R.color.darker_gray));
					mFunction_monitor.setEnabled(false);
					mImageView_monitor.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void onVmNumberChange() {
		TcServiceCallback mTcServiceCallback = TcServiceCallback.getInstance();
		if (mTcServiceCallback.lineStatus == 1) {
			// Reuses a pooled Message; the update is skipped entirely when lineStatus is not 1,
			// leaving the previous label in place.
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_UPDATE_VOICEMAIL;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onLineStatus(int linestatus) {
		// The parameter is not used; initView reads TcServiceCallback.lineStatus directly.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initView();
			}
		});
	}

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		// A call that returns to state 0, or ends with a non-empty reason, clears both in-call
		// flags, so initView re-enables the entries greyed out during transfer or second-call
		// setup.
		if (cs.state == 0 || !TextUtils.isEmpty(cs.optionalReason)) {
			InCallActivity.startTransfer = false;
			InCallActivity.startMake2ndCall = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initView();
				}
			});
		}
	}

	@Override
	public void onOdpChanged() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The open chooser is dismissed and reloaded with the current ODP numbers, so it
				// is not left showing a stale list.
				if (mODPDialog != null) {
					mODPDialog.dismissDialog();
					mODPDialog.setItem(ODPIGSys.getInstance().getODPNumberArray());
					mODPDialog.setAdapter();
				}
				if (!ODPIGSys.getInstance().getODPIGSysStatus() && mODPDialog != null) {
					mODPDialog.dismissDialog();
				}

				// Uses the same rule as initView's normal state, with lineStatus also checked,
				// since this callback can arrive while the line is down.
				if (TcServiceCallback.lineStatus == 1 && ODPIGSys.getInstance().getODPIGSysStatus() && BillingActivity.getBoughtStatus()) {
					mImage_odp.setBackgroundResource(R.drawable.function_odp);
					mText_odp.setTextColor(getResources().getColor(R.color.tab_txt_selected));
					mFunction_odp.setEnabled(true);
					mImage_odp.setEnabled(true);
				} else {
					mImage_odp.setBackgroundResource(R.drawable.function_dis_odp);
					mText_odp.setTextColor(getResources().getColor(android.R.color.darker_gray));
					mFunction_odp.setEnabled(false);
					mImage_odp.setEnabled(false);
				}
			}
		});
	}
}
