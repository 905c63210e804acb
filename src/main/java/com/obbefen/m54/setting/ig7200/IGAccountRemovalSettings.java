/*
 * Lists the gateway's phone numbers as checkboxes and sends the ones the user ticks to the gateway
 * for removal. Numbers and names come from static arrays in TcServiceCallback, and the list is
 * rebuilt whenever onPhoneNumberChange fires while the page is resumed. Ticked numbers collect in
 * removeList. The Done button starts a background thread that sends them with a code chosen by
 * appType and hostType, but only if the line status is 1 and no timeout has happened. Done, Cancel
 * and Back all return to ListIGSettings and record it in HAS_SETTING.
 */
package com.obbefen.m54.setting.ig7200;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.R;

import java.util.ArrayList;

/**
 * This class is IG phone numbers list to remove.
 * The checkBox.
 * 
 */
public class IGAccountRemovalSettings extends ExitParent implements Preference.OnPreferenceChangeListener,
        View.OnClickListener, TcServiceCallback.IPhoneNumberListener{
    private final static String TAG = "IGAccountRemovalSettings";

    // Add a Next button in this view to save settings.
    private Button nextButton, cancelButton, backButton;
    /**
     * Array copy of removeList made on the worker thread just before the removal call.
     */
    private String[] removeArray = new String[0]; // The data to set the phone numbers.
    /**
     * Numbers, taken from checkbox titles, the user has ticked; duplicates are never added.
     */
    private ArrayList<String> removeList = new ArrayList<String>();
    
    private String[] phookBook = TcServiceCallback.igPhoneNumber;
    private String[] phookName = TcServiceCallback.igPhoneName;
    
    /**
     * Static and reset in each onCreate; set to true once a removal request is actually sent.
     */
    public static boolean mDeleteAccount = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mDeleteAccount = false;
        addPreferencesFromResource(R.xml.ig7200_account_removal);
        setContentView(R.layout.ig_settings_button);

        initButton();
        // Request code 0 fills the freshly inflated screen without clearing it first.
        updatePreferencePhoneData(0);
    }

    /**
     * Update the data about phone numbers.
     */
    private void updatePreferencePhoneData(int requestCode) {
        // Container named "account_remove" in the ig7200_account_removal XML; every checkbox is
        // added here.
        PreferenceScreen preferenceCategory = (PreferenceScreen) findPreference("account_remove");
        phookBook = TcServiceCallback.igPhoneNumber;
        phookName = TcServiceCallback.igPhoneName;
        // Code 1 is used on a data change: old checkboxes and the pending selection are dropped,
        // because keys are reused by index.
        if (requestCode == 1) {
            preferenceCategory.removeAll();
            removeList.clear();
        }
        int phoneCount = 0;
        // Counts the leading non-empty entries up to the first empty one; for {"a","b","","c"}
        // phoneCount is 2.
        if (phookBook != null) {
            for (String phoneNumber : phookBook) {
                if (TextUtils.isEmpty(phoneNumber)) {
                    break;
                }
                phoneCount += 1;
            }
        }

        if (phookBook != null) {
            for (int i = 0; i < phookBook.length; i++) {
                // For app type 1 the last filled entry is not listed.
                if (TcServiceCallback.appType == 1 && i == phoneCount - 1) {
                    // With appType 1 and phoneCount 3, the loop stops at index 2 and lists only
                    // indexes 0 and 1, so entries after it are skipped as well; with phoneCount 0,
                    // i never equals -1 and every entry is considered.
                    break;
                }
                CheckBoxPreference check = new CheckBoxPreference(this);
                // Keys are built from the array index, such as "0_account".
                check.setKey(i + "_account");
                check.setChecked(false);
                // Empty slots get no checkbox but still use up their index, so keys can have gaps.
                if (!TextUtils.isEmpty(phookBook[i])) {
                    check.setTitle(phookBook[i]);
                    check.setSummary(phookName[i]);
                    // Not stored in shared preferences, so each visit starts with every box
                    // unticked.
                    check.setPersistent(false);
                    check.setOnPreferenceChangeListener(this);
                    preferenceCategory.addPreference(check);
                }
            }
        }
    }

    /**
     * Create next&cancel button.
     */
    private void initButton() {
        backButton = (Button) findViewById(R.id.setting_back);
        // The Back button is hidden; leaving is through Cancel, Done or the system back key.
        backButton.setVisibility(View.GONE);

        nextButton = (Button) findViewById(R.id.setting_next);
        // The Next button is relabelled as Done and sends the removal.
        nextButton.setText(R.string.setting_done);
        nextButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.setting_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Any tick restarts the ten-minute idle countdown.
        hasNewOperation();
        CheckBoxPreference check = (CheckBoxPreference) preference;
        String phoneNumber = check.getTitle().toString();
        if (phoneNumber == null) {
            throw new IllegalArgumentException("The ig phone number is null.");
        }
        // Returning false stops the framework from applying newValue, so isChecked() is still the
        // old state and the box is toggled here. For example, clicking an unticked box finds
        // false, adds the number and ticks it.
        if (check.isChecked()) {
            check.setChecked(false);
            if (removeList.contains(phoneNumber)) {
                removeList.remove(phoneNumber);
            }
        } else {
            if (!removeList.contains(phoneNumber)) {
                removeList.add(phoneNumber);
            }
            check.setChecked(true);
        }
        return false;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listens for phone-number changes only while resumed; a change that arrives while paused
        // does not rebuild the list.
        TcServiceCallback.delPhoneNumberListener(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        TcServiceCallback.addPhoneNumberListener(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        
        // Marks ListIGSettings as the page in front before restarting it with the timeout action.
        editor.putString("HAS_SETTING", "ListIGSettings");
        Log.i(TAG, "onBackPressed ManualBase->" + this.getLocalClassName());
        editor.commit();
        Intent intent = new Intent(this, ListIGSettings.class);
        intent.setAction("com.obbefen.m54.timeout");
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, ListIGSettings.class);
        switch (view.getId()) {
            case R.id.setting_cancel:
                // The page finishes first, then HAS_SETTING is set and ListIGSettings is started
                // with the "com.obbefen.m54.timeout" action.
                finish();
                
                editor.putString("HAS_SETTING", "ListIGSettings");
                Log.i(TAG, "onBackPressed ManualBase->" + this.getLocalClassName());
                editor.commit();
                intent.setAction("com.obbefen.m54.timeout");
                startActivity(intent);
                break;
            case R.id.setting_next:
                Log.i(TAG, "isTimeOut =" + isTimeOut);
                // After a timeout, nothing is sent but the page still returns to ListIGSettings.
                if (!isTimeOut) {
                    Thread removeThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Copies removeList at the moment the thread runs.
                            removeArray = removeList.toArray(new String[removeList.size()]);
                            for (int i = 0; i < removeArray.length; i++) {
                                Log.i(TAG, "SetIGRemoveTable() removeArray =" + removeArray[i]);
                            }
                            // Status 1 is the on-line state, as in ExitParent; when the line is
                            // not on-line, the selection is dropped without being sent.
                            if (TcServiceCallback.getInstance().lineStatus == 1) {
                                mDeleteAccount = true;
                                // The second argument is 6 for appType 0, 16 for appType 1 with
                                // hostType 0, and 49 for appType 1 with hostType 1; any other
                                // combination sends nothing.
                                if (TcServiceCallback.appType == 0) {
                                    TcCallManager.GetInstance().SetIGRemoveTable(
                                            removeArray, 6);
                                } else if (TcServiceCallback.appType == 1) {
                                    if (TcServiceCallback.hostType == 0) {
                                        Log.i("welly", "old type. delete.");
                                        TcCallManager.GetInstance().SetIGRemoveTable(
                                                removeArray, 16);
                                    }
                                    if (TcServiceCallback.hostType == 1) {
                                        Log.i("welly", "new type. delete.");
                                        TcCallManager.GetInstance().SetIGRemoveTable(
                                                removeArray, 49);
                                    }
                                }
                            }
                        }
                    });
                    removeThread.start();
                }
                
                // Runs right after start(); the page does not wait for the removal thread to
                // finish.
                finish();
                editor.putString("HAS_SETTING", "ListIGSettings");
                Log.i(TAG, "onBackPressed ManualBase->" + this.getLocalClassName());
                editor.commit();
                intent.setAction("com.obbefen.m54.timeout");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onPhoneNumberChange() {
        // runOnUiThread moves the rebuild onto the main thread, which the preference views
        // require.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                updatePreferencePhoneData(1);
                Log.i("welly", "update UI data.");
            }
        });
    }

}
