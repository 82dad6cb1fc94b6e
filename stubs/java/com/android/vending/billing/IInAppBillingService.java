// Stand-in for Play billing's AIDL interface IInAppBillingService (API 3), in the shape the AIDL
// tool gives it, with the three methods BillingHelper calls. Only a local Binder (one in this
// process, such as UnpaidBillingService) can be used: there is no proxy for a remote one.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/**
	 * This Stub has no onTransact, unlike the one the AIDL tool makes, so calls arriving through
	 * transact reach none of these methods.
	 */
	abstract class Stub extends Binder implements IInAppBillingService {

		private static final String	DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The service behind a local binder; null for null or for a binder of another kind. */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IInAppBillingService) {
				return (IInAppBillingService) local;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
