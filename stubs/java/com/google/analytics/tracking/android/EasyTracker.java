// Stand-in for Google Analytics v2's EasyTracker: hands out one Tracker stand-in; sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public final class EasyTracker {

	private static EasyTracker	mInstance;
	private static Tracker		mTracker;

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		if (mInstance == null) {
			mInstance = new EasyTracker();
		}
		return mInstance;
	}

	/** Nothing to configure: the context is not kept. */
	public void setContext(Context context) {
	}

	public static Tracker getTracker() {
		if (mTracker == null) {
			mTracker = new Tracker();
		}
		return mTracker;
	}
}
