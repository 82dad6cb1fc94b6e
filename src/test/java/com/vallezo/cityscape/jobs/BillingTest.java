/*
 * Drives BillingHelper through a full buy-then-consume cycle with UnpaidBillingService bound as
 * the billing service. Every listener callback is recorded as a string, so the order and arguments
 * of all outcomes can be compared in one assertion at the end. The purchase result is handed back
 * by hand through onActivityResult, as a host activity would do.
 */
package com.vallezo.cityscape.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.android.vending.billing.UnpaidBillingService;
import com.vallezo.cityscape.TestHelper;
import com.vallezo.cityscape.billing.BillingHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 23: the in-app purchase helper buys and consumes through the billing stand-in, which
 * answers unpaid: the item ends up not purchased and nothing is consumed.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	@Test
	public void purchaseAndConsumeEndNotPurchased() {
		// Robolectric binds only what is registered: a bindService call with exactly this action
		// and package gets this component name and the UnpaidBillingService instance as its
		// binder, so BillingHelper's connection reaches it.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
				new UnpaidBillingService(RuntimeEnvironment.getApplication()));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Final so the anonymous listener can append to it; each entry encodes one callback with
		// its arguments, e.g. a refused consume with response R becomes "consume false R".
		final List<String> events = new ArrayList<String>();
		// The helper is built before the purchase because the buy and consume outcomes reach the
		// test only through this listener.
		BillingHelper billing = new BillingHelper(activity, new BillingHelper.OnBillingListener() {
			@Override
			public void onBillingFinished(boolean success) {
				events.add("billing " + success);
			}

			@Override
			public void alredyPurchased() {
				// Not expected here: any call would add an entry and make the final list
				// comparison fail.
				events.add("already purchased");
			}

			@Override
			public void onConsumeFinished(boolean success, int response) {
				events.add("consume " + success + " " + response);
			}
		});
		// onServiceConnected comes through the main looper.
		TestHelper.waitFor(() -> true);

		// The buy screen opens; the user leaves it without paying, and the host hands the result on.
		billing.purchase("cityscape.guide");
		// nextStarted yields the next intent the app started, here the buy screen sent through an
		// intent sender, so its action and sku extra can be checked.
		Intent buy = TestHelper.nextStarted();
		assertEquals(UnpaidBillingService.PURCHASE_ACTION, buy.getAction());
		assertEquals("cityscape.guide", buy.getStringExtra("sku"));
		// Reusing the recorded request code hands the result back under the code the helper itself
		// used when it started the sender.
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		// A cancelled result with no data is what backing out of the buy screen produces; it must
		// end in onBillingFinished(false).
		billing.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
		TestHelper.waitFor(() -> !events.isEmpty());

		billing.consume("cityscape.guide");
		// Waits until the newest entry is a consume callback; if nothing else fired, the list then
		// holds exactly two entries.
		TestHelper.waitFor(() -> events.get(events.size() - 1).startsWith("consume"));
		// The consume is refused with the not-owned code, since the cancelled purchase left
		// nothing to consume.
		assertEquals(Arrays.asList("billing false", "consume false " + UnpaidBillingService.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED), events);
	}
}
