// Stand-in for the Play Store's billing service, for tests: a local IInAppBillingService for a user
// who owns nothing and does not pay. Nothing binds it on its own; a test hands it to bindService,
// e.g. with Robolectric's ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class UnpaidBillingService extends IInAppBillingService.Stub {

	/** Play billing's response codes (API 3) that this stand-in gives. */
	public static final int	BILLING_RESPONSE_RESULT_OK = 0;
	public static final int	BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/** The action of the buy screen that getBuyIntent opens. */
	public static final String	PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

	private Context mContext;

	public UnpaidBillingService(Context context) {
		mContext = context;
	}

	/**
	 * OK, with the BUY_INTENT of a buy screen (action PURCHASE_ACTION, extra "sku") that the user
	 * leaves without paying: the caller gets no purchase back.
	 */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		// apiVersion and type go unchecked here; the Play service answers error codes for
		// unsupported ones.
		Intent buy = new Intent(PURCHASE_ACTION).setPackage("com.android.vending").putExtra("sku", sku);
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy,
				PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	/** OK, with no purchases. */
	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		// Play also returns INAPP_PURCHASE_ITEM_LIST and INAPP_DATA_SIGNATURE_LIST; here both read
		// as null.
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		return bundle;
	}

	/** Nothing is owned, so nothing can be consumed. */
	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}
}
