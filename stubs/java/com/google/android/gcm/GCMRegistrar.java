// Stand-in for the GCM client library's GCMRegistrar: no device and no network. The registration
// id is "" until register is called, then a made-up local id kept in memory.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private static String	mRegistrationId = "";

	private GCMRegistrar() {
	}

	/** Accepts any device. */
	public static void checkDevice(Context context) {
	}

	/** Accepts any manifest. */
	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return mRegistrationId;
	}

	/** Sends nothing; only sets the local id. */
	public static void register(Context context, String... senderIds) {
		// Set at once here; with the library, the id arrives later through the app's
		// GCMBaseIntentService.
		mRegistrationId = "local-registration-" + String.join(",", senderIds);
	}
}
