package com.obbefen.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.vending.IabHelper;
import com.obbefen.ip3052.vending.IabResult;
import com.obbefen.ip3052.vending.Inventory;
import com.obbefen.ip3052.vending.Purchase;
import com.obbefen.m54.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchase of the advanced features (G.729 and conference). Shows whether they are bought and
 * offers the purchase once the warning is accepted. The bought flag is kept in its own
 * preference file, which Settings.clear does not wipe. Not a ManualBase screen, so HAS_SETTING
 * keeps pointing at MaintainSettings.
 */
public class BillingActivity extends Activity implements OnClickListener {

	private static final String TAG = "BillingActivity";
	private static final String PREF_BILLING = "BILLING";
	private static final String KEY_BOUGHT = "BOUGHT";
	private static final String M54_SKU = "g729_and_conference";
	private static final int RC_PURCHASE = 10001;

	private IabHelper mHelper;
	private TextView statusText;
	private CheckBox boughtCheckBox;
	private CheckBox warningCheckBox;

	/**
	 * No licence key is built in; the billing helper gets an empty one.
	 */
	public static String getGooglePlayKey() {
		return "";
	}

	public static String getM54SKU() {
		return M54_SKU;
	}

	public static boolean getBoughtStatus() {
		return getBillingPreferences().getBoolean(KEY_BOUGHT, false);
	}

	public static void setBoughtStatus(boolean bought) {
		getBillingPreferences().edit().putBoolean(KEY_BOUGHT, bought).commit();
	}

	private static SharedPreferences getBillingPreferences() {
		return ObbefenApp.getAppInstance().getSharedPreferences(PREF_BILLING,
				Context.MODE_PRIVATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintenance_settings_vending);

		((TextView) findViewById(R.id.setting_basic_txt)).setText(R.string.settings_vending_billing_title);
		statusText = (TextView) findViewById(R.id.setting_check_vending);

		boughtCheckBox = (CheckBox) findViewById(R.id.billing_check_1);
		((TextView) findViewById(R.id.setting_vending_item_1)).setText(R.string.settings_vending_billing_purchase);
		findViewById(R.id.setting_vending_line_1).setOnClickListener(this);

		warningCheckBox = (CheckBox) findViewById(R.id.billing_check_2);
		((TextView) findViewById(R.id.setting_vending_item_2)).setText(R.string.settings_vending_warning_title);
		findViewById(R.id.setting_vending_line_2).setOnClickListener(this);

		updateStatus();

		mHelper = new IabHelper(this, getGooglePlayKey());
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (mHelper == null) {
					return;
				}
				if (!result.isSuccess()) {
					Log.i(TAG, "Problem setting up in-app billing: " + result);
					setBoughtStatus(false);
					updateStatus();
					return;
				}
				queryInventory();
			}
		});
	}

	private void queryInventory() {
		List<String> skus = new ArrayList<String>();
		skus.add(M54_SKU);
		mHelper.queryInventoryAsync(true, skus, mGotInventoryListener);
	}

	/**
	 * The bought flag follows the inventory; a failed query counts as not bought.
	 */
	private final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (mHelper == null) {
				return;
			}
			if (result.isFailure()) {
				Log.i(TAG, "Problem query in-app billing: " + result);
				setBoughtStatus(false);
			} else {
				setBoughtStatus(inventory.hasPurchase(M54_SKU));
			}
			Log.i(TAG, "User " + (getBoughtStatus() ? "have " : "have not ") + "bought M54 advanced features.");
			updateStatus();
		}
	};

	/**
	 * Whatever the purchase answers, the inventory decides the bought flag.
	 */
	private final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (mHelper == null) {
				return;
			}
			Log.i(TAG, "Purchase finished: " + result);
			if (result.isFailure()) {
				Toast.makeText(BillingActivity.this, result.toString(), Toast.LENGTH_LONG).show();
			}
			queryInventory();
		}
	};

	private void updateStatus() {
		boolean bought = getBoughtStatus();
		boughtCheckBox.setChecked(bought);
		statusText.setText(bought ? R.string.settings_vending_billing_already
				: R.string.settings_vending_billing_introduce);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_vending_line_1:
			if (getBoughtStatus()) {
				Toast.makeText(this, R.string.settings_vending_billing_already, Toast.LENGTH_SHORT).show();
			} else if (warningCheckBox.isChecked()) {
				purchase();
			} else {
				showWarning(true);
			}
			break;
		case R.id.setting_vending_line_2:
			showWarning(false);
			break;
		}
	}

	/**
	 * Accepting the warning ticks its box and, when asked, goes on to the purchase.
	 */
	private void showWarning(final boolean thenPurchase) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.settings_vending_warning_title)
				.setMessage(getString(R.string.settings_vending_warning_brief) + "\n\n"
						+ getString(R.string.settings_vending_warning_detail))
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						warningCheckBox.setChecked(true);
						if (thenPurchase) {
							purchase();
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void purchase() {
		if (mHelper == null) {
			return;
		}
		mHelper.launchPurchaseFlow(this, M54_SKU, RC_PURCHASE, mPurchaseFinishedListener, "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}
}
