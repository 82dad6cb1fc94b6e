// Stand-in for jPCT-AE's Logger: writes to the Android log under the tag "jPCT-AE".
package com.threed.jpct;

import android.util.Log;

public final class Logger {

	private Logger() {
	}

	public static void log(String message) {
		Log.i("jPCT-AE", message);
	}
}
