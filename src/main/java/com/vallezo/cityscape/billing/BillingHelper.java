/*
 * Wraps the in-app billing service for one-off "inapp" products, with results reaching the caller
 * through OnBillingListener. The constructor binds to the service. purchase and consume run its
 * calls on AsyncTasks. The service stub in mService is shared state set by the ServiceConnection
 * callback, so both tasks need the binding to have connected first. The purchase flow ends in the
 * hosting Activity, which must forward its onActivityResult here, and onDestroy releases the
 * binding.
 */
package com.vallezo.cityscape.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;

public class BillingHelper {

	/**
	 * Set when the binding connects and cleared on disconnect. Every service call dereferences it,
	 * so it must be non-null when a task runs.
	 */
	private IInAppBillingService mService;
	
	private ServiceConnection mServiceConn;

	private OnBillingListener mBillingListener;

	private Context mContext;

	/**
	 * Request code passed to startIntentSenderForResult. onActivityResult ignores any result
	 * carrying a different code.
	 */
	private final int REQUEST_CODE = 78045;

	public BillingHelper(Context context, OnBillingListener billingListener) {
		mBillingListener = billingListener;
		mContext = context;
		mServiceConn = new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
			}
		};

		// The intent names the service package explicitly because Android 5.0 and later reject
		// implicit intents passed to bindService.
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

	}

	public void purchase(String sku) {
 		PurchaseTask purchaseTask = new PurchaseTask();
		purchaseTask.execute(sku);
	}

	public void consume(String sku) {
		ConsumeTask consumeTask = new ConsumeTask();
		consumeTask.execute(sku);
	}

	/**
	 * Each INAPP_PURCHASE_DATA_LIST entry is parsed as a JSON string, and the last entry whose
	 * productId equals sku wins. It reads "token" and falls back to "purchaseToken". A non-zero
	 * RESPONSE_CODE is thrown and caught here, as are JSON and remote errors, so every failure
	 * yields the empty string.
	 */
	private String getToken(String sku) {
		String token = "";
		try {

			// API version 3 with a null continuation token, so only the first page of owned items
			// is read.
			Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(),
					"inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> ownedSkus = ownedItems
						.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				for (String purchaseData : ownedSkus) {
					JSONObject purchase = new JSONObject(purchaseData);
					String productId = purchase.optString("productId");
					if (productId.equals(sku)) {
						token = purchase.optString("token", purchase.optString("purchaseToken"));
					}
				}
			} else {
				throw new Exception("Error Getting Purchased Items");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return token;
	}

	/**
	 * With REQUEST_CODE, RESULT_OK and non-null data, success is reported. Any other result code
	 * except RESULT_CANCELED is reported as a failure. A cancel, or another request code, produces
	 * no callback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
			mBillingListener.onBillingFinished(true);
		} else if (requestCode == REQUEST_CODE && resultCode != Activity.RESULT_CANCELED){
			mBillingListener.onBillingFinished(false);
		}
	}

	public void onDestroy() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
	}

	/**
	 * Only launches the purchase screen for params[0]; the outcome of the purchase arrives later
	 * through onActivityResult.
	 */
	class PurchaseTask extends AsyncTask<String, Void, Void> {

		private boolean mSuccess, mAlreadyPurchased;

		@Override
		protected Void doInBackground(String... params) {
			try {

				// The developer payload is the fixed string followed by the current time in
				// milliseconds.
				Bundle buyIntentBundle = mService.getBuyIntent(3,
						mContext.getPackageName(), params[0], "inapp",
						"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ"
								+ System.currentTimeMillis());

				PendingIntent pendingIntent = (PendingIntent) buyIntentBundle
						.getParcelable("BUY_INTENT");

				// A null BUY_INTENT is treated as the item already being owned, which leads to
				// alredyPurchased.
				if (pendingIntent != null) {
					((Activity)mContext).startIntentSenderForResult(pendingIntent.getIntentSender(), 
							REQUEST_CODE, new Intent(),
							Integer.valueOf(0), Integer.valueOf(0),
							Integer.valueOf(0));
				} else {
					mAlreadyPurchased = true;
				}

			} catch (RemoteException e) {
				e.printStackTrace();
				mSuccess = false;
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
				mSuccess = false;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!mSuccess) {
				mBillingListener.onBillingFinished(false);
			}

			if (mAlreadyPurchased) {
				mBillingListener.alredyPurchased();
			}

		}

	};

	/**
	 * Consumes the owned item for params[0]. The token lookup and the consume call both run off
	 * the main thread.
	 */
	class ConsumeTask extends AsyncTask<String, Void, Void> {

		private boolean mSuccess;

		private int mResponse;

		@Override
		protected Void doInBackground(String... params) {
			try {

				String token = getToken(params[0]);

				// Set before the remote call, so a RemoteException leaves -1 as the response
				// passed to onConsumeFinished.
				mResponse = -1;
				String packageName = mContext.getPackageName();
				mResponse = mService.consumePurchase(3, packageName,
						token);


				if (mResponse == 0) {
					mSuccess = true;
				} else {
					mSuccess = false;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				mSuccess = false;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread. success is true only when the service returned 0.
			mBillingListener.onConsumeFinished(mSuccess, mResponse);
		}

	};

	public interface OnBillingListener {

		public void onBillingFinished(boolean success);

		public void alredyPurchased();

		public void onConsumeFinished(boolean success, int response);

	}

}
