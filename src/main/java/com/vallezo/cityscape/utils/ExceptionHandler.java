package com.vallezo.cityscape.utils;

import android.content.Context;

/**
 * Capture exception and print it for debugging
 * 
 */
public class ExceptionHandler {

	/**
	 * Only prints the stack trace; nothing is rethrown, so the caller carries on.
	 */
	public static void handleException(Context context, Exception e) {
		e.printStackTrace();
	}
}
