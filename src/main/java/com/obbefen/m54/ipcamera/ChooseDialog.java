/*
 * Builds and shows a dialog that lists IP camera names; tapping an entry opens a viewer chosen by
 * that camera's type and online state. The name and URL lists default to the shared lists in
 * TcServiceCallback and can be replaced through setItem. The name, URL, type and online lists are
 * all read at the same position. createChooseDialog must run before showDialog or setAdapter,
 * because it creates the builder and list view they use. createStyleDialog separately inflates a
 * layout into a new AlertDialog and sets the given adapter on it.
 */
package com.obbefen.m54.ipcamera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.m54.R;
import com.obbefen.m54.errorcode.ErrorCodeSubject;

import java.util.ArrayList;
import java.util.List;

public class ChooseDialog {
	private AlertDialog.Builder mChooseDialog;
	private Dialog mDialog;
	/**
	 * 此类使用此标志位打印LOG
	 * */
	private static final String TAG = "ChooseDialog";
	private GridView mGridView;
	private List<String> itemsId = new ArrayList<String>();
	private List<String> itemsUrl = new ArrayList<String>();
	private Context mContext;
	private IpCameraAdapter mArrayAdapter;
	private ListView mlistView;

	public ChooseDialog(Context context) {
		mContext = context;
		// These hold references to the shared lists, so later changes to those lists show up here.
		itemsId = TcServiceCallback.mIpcameraName;
		itemsUrl = TcServiceCallback.mURLInfo;
	}

	public void setItem(List<String> itemsId, List<String> url) {
		this.itemsId = itemsId;
		itemsUrl = url;
		// The new adapter is not attached here; setAdapter puts it on the list view and refreshes
		// it.
		mArrayAdapter = new IpCameraAdapter(mContext,
				R.layout.ip_camera_list_item, this.itemsId);
	}

	/**
	 * 作为listdialog
	 */
	public void createChooseDialog() {
		mArrayAdapter = new IpCameraAdapter(mContext,
				R.layout.ip_camera_list_item, itemsId);
		mChooseDialog = new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.ipcamera_dialog_title));
		mlistView = new ListView(mContext);
		mlistView.setAdapter(mArrayAdapter);
		mlistView.setBackgroundColor(Color.WHITE);
		mlistView.setCacheColorHint(0);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int positon,
					long arg3) {
				String url = null;
				try {
					// A position past the end of the URL list leaves url null instead of throwing,
					// so the URL list may be shorter than the name list.
					url = itemsUrl.get(positon);
				} catch (IndexOutOfBoundsException e) {
					url = null;
				}
				String[] auth = null;
				auth = PhoneUtils.getHttpAuthRequest(url);
				// For type 1 and online state 0, the TCP viewer gets the URL plus auth[0] as user,
				// auth[1] as password, auth[2] as src and auth[3] as port. It is launched only
				// when auth is non-null.
				if (TcServiceCallback.mTypeIpcamera.get(positon) == 1
						&& TcServiceCallback.mOnlineIpcamera.get(positon) == 0) {
					Intent intent = null;
					// ipcameraType is fixed at 1, so the switch always picks WanscamTcpActivity.
					int ipcameraType = 1;
					switch (ipcameraType) {
					case 0:
						intent = new Intent(mContext, WanscamActivity.class);
						break;
					case 1:// TCP
						intent = new Intent(mContext, WanscamTcpActivity.class);
						break;
					}
					if (auth != null) {
						try {
							intent.putExtra("src1", url);
							intent.putExtra("src", auth[2]);
							intent.putExtra("adminname", auth[0]);
							intent.putExtra("adminpwd", auth[1]);
							intent.putExtra("port", auth[3]);
							intent.putExtra("com.obbefen.com.Call_TYPE", 2);
							mContext.startActivity(intent);
						} catch (Exception e) {
						}
					}
				} else if (TcServiceCallback.mTypeIpcamera.get(positon) == 0
						&& TcServiceCallback.mOnlineIpcamera.get(positon) == 0) {
					// For type 0 and online state 0, the URL goes to whichever activity handles
					// ACTION_VIEW for it.
					if (auth != null) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						mContext.startActivity(intent);
					}
				}
				else if (TcServiceCallback.mTypeIpcamera.get(positon) == 2
						&& TcServiceCallback.mOnlineIpcamera.get(positon) == 0) {
						// For type 2, an external app is started by explicit class name. If
						// startActivity throws, a short message is published through
						// ErrorCodeSubject so that observers can show it.
						try{
							Intent intent = new Intent();  
					        intent.setClassName("com.vsc.ipmotion", "com.vsc.ipmotion.iProSecuMainMenu");  
					        mContext.startActivity(intent);  
					    } catch (Exception e) {
					    	ErrorCodeSubject codeSubject = ErrorCodeSubject
									.getInstance();
							codeSubject
									.setMessage(mContext.getString(R.string.notify_install_ipmotion));
							codeSubject
									.setMessageType(ErrorCodeSubject.isShortMessage);
							codeSubject.notifyObservers();
					    	e.printStackTrace();  
					    }
				}
				// The dialog closes after every tap, whether or not anything was launched.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}

		});
		mChooseDialog.setView(mlistView);
	}

	/**
	 * 作为gridView或listView
	 */
	public Dialog createStyleDialog(View view, BaseAdapter adapter, int alert_style) {
		// The view argument is used only to pick the cast. The inflated root must itself be a
		// GridView or ListView of the matching kind, or the cast throws ClassCastException.
		mChooseDialog = new AlertDialog.Builder(mContext);
		AlertDialog g_Dialog = mChooseDialog.create();
		View ll = LayoutInflater.from(mContext).inflate(alert_style, null);
		g_Dialog.setView(ll);
		if(view instanceof GridView){
			((GridView) ll).setAdapter(adapter);
		}else if(view instanceof ListView){
			((ListView)ll).setAdapter(adapter);
		}
		
		return g_Dialog;
	}

	public void setAdapter() {
		mlistView.setAdapter(mArrayAdapter);
		mArrayAdapter.notifyDataSetChanged();
	}

	public void showDialog() {

		// Each call creates a fresh dialog from the builder and replaces mDialog, so dismissDialog
		// only affects the latest one.
		mDialog = mChooseDialog.create();
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}

	}

	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			Log.i(TAG, "dismissDialog");
		}
	}

}
