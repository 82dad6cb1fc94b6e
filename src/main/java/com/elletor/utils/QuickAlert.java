/*
 * Wraps one AlertDialog.Builder kept for the object's whole life. The setters only configure that
 * builder, and show builds and displays a dialog from whatever has been set so far. Settings pile
 * up, so a title or button left by createNeutralMessage is still there on any later show from the
 * same object.
 */
package com.elletor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Small helper over AlertDialog.Builder: a message with Yes/No buttons, or a titled message
 * with a single neutral OK button.
 */
public class QuickAlert {

	private AlertDialog.Builder mBuilder;

	public QuickAlert(Context ctx) {
		mBuilder = new AlertDialog.Builder(ctx);
	}

	public void setMessage(String msg) {
		mBuilder.setMessage(msg);
	}

	public void setPositiveButton(String label, DialogInterface.OnClickListener l) {
		mBuilder.setPositiveButton(label, l);
	}

	/**
	 * A null listener only dismisses the dialog.
	 */
	public void setNegativeButton(String label, DialogInterface.OnClickListener l) {
		mBuilder.setNegativeButton(label, l);
	}

	public void show() {
		mBuilder.show();
	}

	/**
	 * Shows at once a dialog with the title, the message and one "OK" button that dismisses it.
	 */
	public void createNeutralMessage(String title, String message) {
		mBuilder.setTitle(title);
		mBuilder.setMessage(message);
		mBuilder.setNeutralButton("OK", null);
		mBuilder.show();
	}
}
