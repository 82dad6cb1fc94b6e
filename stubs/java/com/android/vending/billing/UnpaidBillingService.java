// Stand-in for the Play Store's billing service, for tests: a local IInAppBillingService that owns
// nothing and sells nothing. Nothing binds it on its own; a test hands it to bindService, e.g.
// with Robolectric's ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class UnpaidBillingService extends IInAppBillingService.Stub {

	/** Play billing's response codes (API 3) that this stand-in gives. */
	public static final int	BILLING_RESPONSE_RESULT_OK = 0;
	public static final int	BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int	BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/** No item can be bought: ITEM_UNAVAILABLE and no BUY_INTENT. */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
		return bundle;
	}

	/** OK, with no purchases. */
	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		return bundle;
	}

	/** Nothing is owned, so nothing can be consumed. */
	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}
}
