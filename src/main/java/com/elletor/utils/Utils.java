/*
 * Static helpers with no shared state. dpToPx converts density-independent sizes for layouts. save
 * and load persist one Serializable object in a private file named by a key. getUniqueId reads the
 * device's ANDROID_ID.
 */
package com.elletor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Small helpers: dp conversion, objects kept under a key across restarts, installation id.
 */
public class Utils {

	/**
	 * Converts dp to pixels for the screen density, rounded to the nearest pixel.
	 */
	public static int dpToPx(Resources res, int dp) {
		// Example: 10 dp on a screen of density 1.5 gives 15 px; at density 1.33 it gives 13.3,
		// which rounds to 13.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()));
	}

	/**
	 * Writes the object with Java serialization to a private file named after the key, in the
	 * app's files directory. A later save under the same key replaces it.
	 */
	public static void save(Object object, String key, Context context) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
		// The finally closes the stream even when writeObject fails. The object and everything it
		// references must be Serializable, or writeObject throws.
		try {
			out.writeObject(object);
		} finally {
			out.close();
		}
	}

	/**
	 * Reads back what save stored under the key, or null when nothing is stored.
	 */
	public static Object load(String key, Context context) throws IOException, ClassNotFoundException {
		// getFileStreamPath resolves the key to the same file that openFileOutput wrote in save.
		File file = context.getFileStreamPath(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * The ANDROID_ID of this installation.
	 */
	public static String getUniqueId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
