/*
 * Opens the system contact picker when created. On a successful pick it reads the chosen contact's
 * display name and every phone number into the static username and usernumber fields, and it
 * finishes whether or not a contact was picked. The fields are static, so they outlive this
 * activity, but each new creation replaces usernumber with an empty list.
 */
package com.obbefen.m54;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class ShowContacts extends Activity{
	private static final String TAG = "ShowContacts";
	public static String username;
	/**
	 * One entry per phone row of the picked contact; stays empty if the pick is cancelled.
	 */
	public static ArrayList<String> usernumber;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showcontacts);
        Log.i("tttt", "ShowContacts,onCreate.");
        
        usernumber = new ArrayList<String>();
        usernumber.clear();
        
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.ContactsContract.Contacts.CONTENT_URI);
        try {
        	// onActivityResult does not check request code 0.
        	startActivityForResult(intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "No android contact in the device.");
		}
     }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	Log.i("tttt", "ShowContacts,onActivityResult.");
    	if (resultCode == Activity.RESULT_OK) {
			ContentResolver reContentResolverol = getContentResolver();
			Uri contactData = data.getData();
			Cursor c = null;
			try {
				c = this.managedQuery(contactData, null, null, null,
						null);
				c.moveToFirst();
				username = c.getString(c.getColumnIndex(android.provider.ContactsContract.Contacts.DISPLAY_NAME));
				
				// This contact _ID is matched against Phone.CONTACT_ID to find the contact's phone
				// rows.
				String Id = c.getString(c.getColumnIndex(android.provider.ContactsContract.Contacts._ID));
				
				Cursor phone = reContentResolverol.query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { Id }, null);
				
				while (phone.moveToNext()) {
					usernumber.add(phone.getString(phone.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER)));
				}
				c.close();
				phone.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Runs for every result code, so the activity closes after a cancel too.
		finish();
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("tttt", "ShowContacts,on destroy.");
	}
}
