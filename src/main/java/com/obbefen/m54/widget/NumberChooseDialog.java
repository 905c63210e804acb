/*
 * Shows a titled list of a contact's numbers and places a call with the one tapped.
 * createChooseDialog() must run before showDialog(), which builds the dialog from the prepared
 * builder; each row map supplies "name" and "number" values. A tap calls ContactsActivity.makeCall
 * with the title, the number and the stored id, then dismisses the dialog.
 */
package com.obbefen.m54.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.obbefen.m54.ContactsActivity;
import com.obbefen.m54.R;

import java.util.ArrayList;
import java.util.Map;

public class NumberChooseDialog {

	private Dialog mDialog;

	private Context mContext;

	private ArrayList<Map<String, Object>> data;

	private AlertDialog.Builder mChooseDialog;

	private ListView mlistView;

	private SimpleAdapter sAdapter;

	private ContactsActivity contactsActivity;

	private String title;

	private long _id;

	public NumberChooseDialog(Context context,ContactsActivity contactsActivity,
			ArrayList<Map<String, Object>> data, String title,long mId) {
		this.mContext = context;
		this.data = data;
		this.contactsActivity = contactsActivity;
		this.title = title;
		this._id = mId;
	}

	public void createChooseDialog() {

		sAdapter = new SimpleAdapter(mContext, data, R.layout.number_item,
				new String[] { "name", "number" }, new int[] {
						R.id.number_item_name, R.id.number_item_number });
		mChooseDialog = new AlertDialog.Builder(mContext).setTitle(title);

		mlistView = new ListView(mContext);
		mlistView.setAdapter(sAdapter);
		mlistView.setBackgroundColor(Color.WHITE);
		// A transparent cache hint keeps list scrolling from painting the default dark hint over
		// the white background.
		mlistView.setCacheColorHint(0);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positon, long id) {
				Map<String, Object> map = data.get(positon);
				// The "number" value must be a String or this cast throws.
				String number = (String) map.get("number");
				contactsActivity.makeCall(title,number,_id,true,true);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});

		mChooseDialog.setView(mlistView);
	}

	public void showDialog() {
		// Each call builds a new dialog from the builder and replaces mDialog, which the item
		// click dismisses.
		mDialog = mChooseDialog.create();
		if (mDialog != null && !mDialog.isShowing()) {

			mDialog.show();

		}
	}
}
