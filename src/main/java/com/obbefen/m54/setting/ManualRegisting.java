/*
 * Shows a registering screen, starts IncomingCallService and waits for line-status and
 * phonebook-sync callbacks from TcServiceCallback, turning them into messages 1 to 4 on a Handler
 * built in onCreate. On success it broadcasts the kill intent that finishes every ManualBase
 * screen, then opens MainActivity. On failure or a missing network it shows a non-cancelable
 * dialog whose button does the same. Alongside this, it sets up in-app billing, queries the
 * inventory for one SKU and, when that SKU is bought, pushes a codec setting to TcCallManager. The
 * callbacks and the handler share the flags isPreState, isSync, isIntent, showOneTime and isShow
 * to hold back repeated results.
 */
package com.obbefen.m54.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.ProtoPhonebookState;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.ip3052.vending.IabHelper;
import com.obbefen.ip3052.vending.IabResult;
import com.obbefen.ip3052.vending.Inventory;
import com.obbefen.ip3052.vending.Purchase;
import com.obbefen.log.BillingActivity;
import com.obbefen.m54.IncomingCallService;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.support.Settings;

import java.util.ArrayList;
import java.util.List;

public class ManualRegisting extends
		ManualBase implements TcServiceCallback.ILineStatus, TcServiceCallback.ICompletePhoneBook {

	private static final String TAG = "ManualRegisting";
	
	/**
	 * Holds the last dialog built by the handler; the success case, onResume and onDestroy dismiss
	 * it.
	 */
	private AlertDialog mDialog;
	private TextView mTextView;
	private TextView synTextView;
	private Handler mHandler;
	/**
	 * Set once a failure message is handled, then saved by onSaveInstanceState for a recreated
	 * screen.
	 */
	private boolean hasPopupFailedTips;
	/**
	 * True from onResume until onDestroy; the failure dialog in case 2 is shown only while it is
	 * true.
	 */
	private boolean isShow = false;
	public static boolean fromCancelToContacts=false;
	/**
	 * Stays -1 until a status 1 is handled, then becomes 1 so that later status 1 callbacks are
	 * ignored; it is reset to -1 on a failed registration and by onResume.
	 */
	private int isPreState=-1;
	/**
	 * Set by onSyncComplete; it lets onLineStatus and onNewIntent post success once the phonebook
	 * has synced.
	 */
	private boolean isSync=false;
	private Context mContext;
	/**
	 * Starts true and is set true again when a failure arrives while this screen is not on top;
	 * the next onResume with lineStatus_alarm 0 then resets isPreState once.
	 */
	private boolean beforeShow=true;
	/**
	 * Makes onSyncComplete post the success message at most once.
	 */
	private boolean isIntent=false;
	/**
	 * Limits the failure dialog to one showing per resume; onResume and the dialog's button reset
	 * it.
	 */
	private boolean showOneTime=true;
	
	/**
	 * Handler message codes; several senders use the literal values 1, 2 and 3 instead of these
	 * names.
	 */
	public static final int REGISTER_STATUS_SUCCESS=1;
	public static final int REGISTER_STATUS_FAIL=2;
	public static final int REGISTER_STATUS_PHONE_BOOK_SYNC=3;
	public static final int REGISTER_STATUS_FAIL_NO_NETWORK=4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext=this;
		startService(new Intent(this, IncomingCallService.class));
		setContentView(R.layout.act_setting_t_registing);
		TcServiceCallback.addICompletePhoneBook(this);
		mTextView = (TextView) findViewById(R.id.textView1);
		synTextView = (TextView) findViewById(R.id.textView2);
		
		String type = getString(R.string.apk_type);
		if (type.equals(getString(R.string.app_xblue))) {
			mTextView.setText(R.string.setting_registing_xblue);
		} else if (type.equals(getString(R.string.app_m54))) {
			mTextView.setText(R.string.setting_registing_m54);
		}
		
		//Initial google play billing service
		mHelper = new IabHelper(ObbefenApp.getAppInstance(),BillingActivity.getGooglePlayKey());

		// Only this SKU is queried, and the inventory listener reads the same SKU back.
		additionalSkuList.add(BillingActivity.getM54SKU());
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.i(TAG, "onCreate setup finished.");
				if (!result.isSuccess()) {
					Log.i(TAG, "Problem setting up in-app billing: " + result);
					BillingActivity.setBoughtStatus(false);
					return;
				}else {
					// mHelper becomes null once onDestroy disposes it, so a late setup callback
					// only marks the features as not bought.
					if (mHelper == null) {
						BillingActivity.setBoughtStatus(false);
						return;
					}
					Log.i(TAG, "Setup successful. Querying inventory.");
					mHelper.queryInventoryAsync(true, additionalSkuList,
							mGotInventoryListener);
				}
			}
		});
		
		// Uses the stored purchase status at once; the asynchronous query may apply the codec
		// again after it confirms the purchase.
		if (BillingActivity.getBoughtStatus()) {
			addG729Codec();
		}
		
		// When both SIP and protocol state are already set, the sync label is shown now instead of
		// waiting for message 3.
		if (ProtoPhonebookState.getInstatnce().isSipState()
				&& ProtoPhonebookState.getInstatnce().isProtoState()) {
			Log.i(TAG, "manual registing 2, show synchronize...");
			if (synTextView != null) {
				synTextView.setVisibility(View.VISIBLE);
			}
		}
		
		// Built on the thread running onCreate, which is the UI thread, so every case below runs
		// there and may touch views and dialogs.
		mHandler = new Handler() {
			// Created once per handler, so the toast and the ErrorCodeSubject notice come only
			// with the first success message; later ones still open MainActivity and finish.
			Toast toast = null;
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: {// 注册成功

					mHandler.removeMessages(REGISTER_STATUS_FAIL);  //在此处移除该消息，防止误弹出失败对话框
					
					Log.i(TAG, "ManualRegisting, handler message, msg ="+String.valueOf(REGISTER_STATUS_SUCCESS));
					setBatteryOptimize();
					
					// The broadcast also reaches this activity's own receiver, which clears
					// HAS_SETTING and finishes it.
					killAllManualActivity();
					
					SharedPreferences sp = getSharedPreferences("PREFS", 0);
					sp.edit().putBoolean("CHECKED", true).commit();
					
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					
					Intent intent = new Intent(ManualRegisting.this, MainActivity.class);
					startActivity(intent);

					if (toast == null) {
						toast = Toast.makeText(ManualRegisting.this,
								getString(R.string.login_succeed_title),
								Toast.LENGTH_SHORT);
						toast.show();
						// 通知listview更新内容
						ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
						codeSubject.setMessage(getString(R.string.login_succeed_title));
						codeSubject.setMessageType(0);
						codeSubject.removeHistoryMessage();
						codeSubject.notifyObservers();
					}
					finish();
				}
					break;
				case 2: {// 注册失败
					hasPopupFailedTips = true;
					Log.i(TAG, "ManualRegisting, handler message, msg ="+String.valueOf(REGISTER_STATUS_FAIL));
					
					setBatteryOptimize();
					
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								new ContextThemeWrapper(ManualRegisting.this,
										R.style.Dialog));
						builder.setTitle(null).setIcon(android.R.drawable.stat_sys_warning).setCancelable(false)
								.setTitle(R.string.login_fail_title)
								.setPositiveButton(R.string.confirm,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {
												// fromCancelToContacts is public and static, so it
												// stays set after this screen finishes.
												fromCancelToContacts=true;
												showOneTime=true;
												killAllManualActivity();
												Intent intent = new Intent(ManualRegisting.this,MainActivity.class);
												startActivity(intent);
												finish();
											}
								});
						mDialog = builder.create();
						Log.i(TAG, "ManualRegisting," + String.valueOf(isShow)
								+ ":" + TcServiceCallback.mRegState+":"+TcServiceCallback.lineStatus_alarm+":"+showOneTime);
						// Example: after a resume, isShow and showOneTime are true, so with
						// lineStatus_alarm 0 the dialog shows and showOneTime turns false. A
						// second failure before the next resume builds a new dialog but does not
						// show it.
						if (isShow&&(TcServiceCallback.lineStatus_alarm == 0)&&showOneTime) {
							Log.i(TAG, "ManualRegisting, show failed dialog.");
							showOneTime=false;
							mTextView.setVisibility(View.GONE);
							mDialog.show();
						}
					} catch (Exception e) {
						Log.e(TAG, "pop dialog error 1.");
						e.printStackTrace();
					}

					// 如果不是在此activity则设置为true
					if (!PhoneUtils.isTopActivity(TAG, mContext)) {
						beforeShow = true;
					} 
					
					ProtoPhonebookState.getInstatnce().setUserClickParing(true);
				}
					break;
				case REGISTER_STATUS_PHONE_BOOK_SYNC: {// 显示同步通讯录
					Log.i(TAG, "manual registing, show synchronize...");
					if (synTextView != null) {
						synTextView.setVisibility(View.VISIBLE);
					}
				}
					break;
				case REGISTER_STATUS_FAIL_NO_NETWORK: {// 注册过程中无网络连接
					Log.i(TAG, "ManualRegisting, handler message, msg =REGISTER_STATUS_FAIL_NO_NETWORK");
					
					setBatteryOptimize();
					
					try {
						// Unlike case 2, this dialog is shown without checking isShow, showOneTime
						// or lineStatus_alarm.
						AlertDialog.Builder mBuilder =new AlertDialog.Builder(new ContextThemeWrapper(ManualRegisting.this,R.style.Dialog));
						mBuilder.setTitle(null)
								.setIcon(android.R.drawable.stat_sys_warning)
								.setCancelable(false)
								.setTitle(R.string.login_fail_title)
								.setPositiveButton(
										R.string.confirm,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												fromCancelToContacts=true;
												showOneTime=true;
												killAllManualActivity();
												Intent intent = new Intent(
														ManualRegisting.this,
														MainActivity.class);
												startActivity(intent);
												finish();
											}
										});
						mDialog = mBuilder.create();
						mTextView.setVisibility(View.GONE);
						mDialog.show();
					} catch (Exception e) {
						Log.e(TAG, "pop dialog error 2.");
						e.printStackTrace();
					}
				}
					break;
				default:
					break;
				}
			}
		};

		// A recreated screen that had handled a failure posts the failure message again 1000 ms
		// later.
		if (savedInstanceState != null) {
			boolean t = savedInstanceState.getBoolean("HAS_POPUP_FAILED", false);
			if (t) {
				mHandler.sendEmptyMessageDelayed(REGISTER_STATUS_FAIL, 1000);
			}
		}

		// 处理从设置界面跳转至注册中界面
		CharSequence chSequence = getIntent().getCharSequenceExtra("where");
		// String.valueOf turns a missing extra into the text "null", so the comparison never
		// throws. CHECKED is stored and the settings applied only when coming from the settings
		// screen while mRegState is 1.
		if (String.valueOf(chSequence).equals("SettingRegister")
				&& TcServiceCallback.getInstance().mRegState == 1) {// 当前是注册状态
			SharedPreferences sp = getSharedPreferences("PREFS", 0);
			sp.edit().putBoolean("CHECKED", true).commit();

			Settings.getInstance().saveAndApply(this);
		}
	}
	
	/**
	 * Builds the config string with Line_Codec1 set to 3 and hands it to TcCallManager; it is
	 * called whenever the stored or queried purchase status is true.
	 */
	public void addG729Codec() {
		StringBuilder sb = new StringBuilder("<Config>");
		sb.append("<Line_Codec1>3</Line_Codec1>");
		sb.append("</Config>");
		TcCallManager.GetInstance().config(sb.toString());
	}

	private List<String> additionalSkuList = new ArrayList<String>();
	private IabHelper mHelper;
	/**
	 * Runs after the query started in onCreate. A disposed helper or a failed query records
	 * not-bought; otherwise the status follows hasPurchase for the SKU, and the codec is applied
	 * when it is true.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,Inventory inventory) {
			Log.i(TAG, "Query inventory finished.");
			if (mHelper == null) {
				BillingActivity.setBoughtStatus(false);
				return;
			}

			if (result.isFailure()) {
				Log.i(TAG, "Problem query in-app billing: " + result);
				BillingActivity.setBoughtStatus(false);
				return;
			}

			Log.i(TAG, "Query inventory was successful.");
			// Used only for the log line; the status itself comes from hasPurchase.
			Purchase m54FeaturesPurchase = inventory.getPurchase(BillingActivity.getM54SKU());
			if (m54FeaturesPurchase != null) {
				Log.i(TAG, "Google Play has M54 g729_and_conference purchase information.");
			}else {
				Log.i(TAG, "Google Play don't have M54 g729_and_conference purchase information.");
			}

			BillingActivity.setBoughtStatus(inventory.hasPurchase(BillingActivity.getM54SKU()));
			Log.i(TAG, "User " + (BillingActivity.getBoughtStatus() ? "have " : "have not ") + "bought M54 advanced features.");
			
			if (BillingActivity.getBoughtStatus()) {
				addG729Codec();
			}

			Log.i(TAG, "Initial inventory query finished.");
		}
	};

	// Back key is ignored while registering
	public void onBackPressed() {
		return;
	};

	/**
	 * Sends the broadcast that ManualBase's receiver matches, finishing this and every other open
	 * manual screen.
	 */
	private void killAllManualActivity() {
		Intent intent = new Intent("kill");
		intent.setType("com.obbefen.manual/set");
		sendBroadcast(intent);
	}

	@Override
	protected void onResume() {
		// Both flags are set before any message posted in this resume is handled, so a failure
		// handled after it can show its dialog.
		isShow = true;
		showOneTime=true;
		super.onResume();
		boolean allState = ProtoPhonebookState.getInstatnce().getAllState();
		Log.i(TAG, "ManualRegisting,all state," + allState);
		Log.i(TAG, "TcServiceCallback.mRegState:" + TcServiceCallback.getInstance().mRegState);
		Log.i(TAG, "TcServiceCallback.tmpContacts.size():" + TcServiceCallback.getInstance().tmpContacts.size());

		// && binds tighter than ||, so the block runs when mRegState is 1 with a non-empty
		// tmpContacts, or when allState alone is true. Example: mRegState 1, no contacts and
		// allState false skips it.
		if (TcServiceCallback.getInstance().mRegState == 1 && TcServiceCallback.getInstance().tmpContacts.size() != 0
				|| allState) {
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			// The success message is posted only with lineStatus_alarm 1, but the kill broadcast
			// below goes out in either case and also finishes this screen.
			if (TcServiceCallback.getInstance().lineStatus_alarm == 1) {
				mHandler.sendMessage(msg);
			}
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			
			Intent intent = new Intent("kill");
			intent.setType("com.obbefen.manual/set");
			sendBroadcast(intent);	
			Log.i(TAG, "manual registing ,register successfully");
		} 
		
		
		if (TcServiceCallback.getInstance().lineStatus_alarm == 0) {
			if (beforeShow) {
				isPreState=-1;
				beforeShow = false;
			}
		}

		Log.i("tttt", "no network, send message. start");

		// Registration is also stopped at once, and an exception from StopRegister is only
		// printed; finish removes the queued message if the screen closes first.
		if (!Utils.checkNetworkInfo()) {
			Log.i("tttt", "no network, send message. middle");
			// 当前无网络连接则在2.5秒后提示用户注册失败
			mHandler.sendEmptyMessageDelayed(REGISTER_STATUS_FAIL_NO_NETWORK, 2500);
			try {
				TcCallManager.GetInstance().StopRegister(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.i("tttt", "no network, send message. end");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if(mDialog!=null){
				mDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Disposing and nulling mHelper sends billing callbacks that arrive later into their
		// mHelper == null branch.
		try {
			if (mHelper != null) {
				mHelper.dispose();
				mHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		TcServiceCallback.delSyncPhoneBook(this);
		if (TcServiceCallback.getInstance().lineStatus_alarm == 1) {
			this.finish();
		}
		isShow = false;
	}

	@Override
	protected void onStart() {
		// The line-status listener is added only between onStart and onStop, so onLineStatus is
		// hooked up only while the screen is visible.
		super.onStart();
		TcServiceCallback.addLineStatus(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TcServiceCallback.delLineStatus(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "ManualRegisting, onNewIntent");
		super.onNewIntent(intent);
		if (synTextView != null && TcServiceCallback.getInstance().lineStatus_alarm == 1) {
			synTextView.setVisibility(View.VISIBLE);
		}
		Log.i(TAG, "isSync," + isSync);
		if (isSync && TcServiceCallback.getInstance().lineStatus_alarm == 1) {
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
		if (TcServiceCallback.getInstance().lineStatus_alarm == 0) {
			Message msg = mHandler.obtainMessage();
			msg.what = 2;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onLineStatus(int status) {
		// Example: with two status 1 callbacks in a row, the first sets isPreState to 1 and posts
		// message 1 or 3. The second returns at the check below, which also skips the contacts
		// check at the end.
		synchronized (this) {
			if (status == 1) {
				Log.i(TAG, "isPreState:"+String.valueOf(isPreState));
				if(isPreState==1){
					return;
				}
				Log.i(TAG, "ManualRegisting--> register,protocol successed");
				isPreState=1;
				if (ProtoPhonebookState.getInstatnce().isPhonebookState()) {
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					mHandler.sendMessage(msg);
				} else {
					Message msg = mHandler.obtainMessage();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
			}
			if (status == 0) {
				Log.i("login", "ManualRegisting--> sip,protocol (one or two failed)");

				// With mRegState 1 the screen still leaves for MainActivity and drops any queued
				// failure message; protocolStatus only changes the log line.
				if (TcServiceCallback.getInstance().mRegState == 1) {
					Log.i("login", "ManualRegisting--> sip,protocol (sip(success) or protocol (failed)");
					mHandler.removeMessages(2); // 移除弹出提示框消息

					killAllManualActivity();
					Intent intent = new Intent(ManualRegisting.this, MainActivity.class);
					startActivity(intent);
					finish();
					if (TcServiceCallback.getInstance().protocolStatus == 1)
						Log.i("login", "ManualRegisting--> sip,protocol (sip(success) protocol (success)");
					else
						Log.i("login", "ManualRegisting--> sip,protocol (sip(success) protocol (failed)");

				} else {
					Log.i("login", "ManualRegisting--> sip,protocol (sip(failed)");
					isPreState=-1;
					Log.i(TAG, "ManualRegisting--> register,protocol failed");
					
					// appType values 1 and 0 both queue the failure 10000 ms later; any other
					// appType queues nothing.
					if (TcServiceCallback.appType==1) {
						Log.i(TAG, "ManualRegisting, IG7600, register failed.");
						mHandler.sendEmptyMessageDelayed(REGISTER_STATUS_FAIL, 10000);
					}
					if (TcServiceCallback.appType==0) {
						Log.i(TAG, "ManualRegisting, IG7200, register failed.");
						mHandler.sendEmptyMessageDelayed(REGISTER_STATUS_FAIL, 10000);				
					}

					if (TcServiceCallback.getInstance().protocolStatus == 1)
						Log.i("login", "ManualRegisting--> sip,protocol (sip(fail) protocol (success)");
					else
						Log.i("login", "ManualRegisting--> sip,protocol (sip(fail) protocol (failed)");
				}

			}
			// This check is separate from the phonebook check above: after a first status 1,
			// success is also posted if a sync was reported or tmpContacts holds entries, so
			// message 1 can be posted twice.
			if(status == 1) {
				if (isSync || (TcServiceCallback.getInstance().tmpContacts.size() != 0)) {
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}							
			}
		}
	}

	@Override
	public void finish() {

		// Only the no-network message is removed; a queued failure message can still be handled
		// after finish.
		super.finish();
		if (mHandler != null) {
			mHandler.removeMessages(REGISTER_STATUS_FAIL_NO_NETWORK);
		}
	}

	@Override
	public void onSyncComplete() {
		isSync = true;
		// Success is posted here only while lineStatus_alarm is 1; otherwise isSync waits for
		// onLineStatus or onNewIntent to act on it.
		if (TcServiceCallback.getInstance().lineStatus_alarm == 1 && !isIntent) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				mHandler.sendMessage(msg);

				isIntent = true;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("HAS_POPUP_FAILED", hasPopupFailedTips);
	}
	
	/**
	 * Called from the success, failure and no-network cases. It opens the system request to ignore
	 * battery optimizations for this package only when IncomingCallService reports the option on
	 * and the package is not yet exempt.
	 */
	private void setBatteryOptimize() {
		if (IncomingCallService.getBatteryOptimizeStatus()) {
			String packageName = this.getPackageName();
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			// 判断是否已经打开了白名单
			if (!pm.isIgnoringBatteryOptimizations(packageName)) {
				// 引导用户到设置中去进行设置
				Log.e(TAG, "Guide user to set battery optimize permission");
				Intent intent = new Intent();
				intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
				intent.setData(Uri.parse("package:" + packageName));
				startActivity(intent);
			}else{
				Log.e(TAG, "Already have battery optimize permission");
			}
		}
	}
	
}
