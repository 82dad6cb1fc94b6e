/*
 * Reuses the tablet help screen on phones and only hides the action bar once super.onCreate has
 * set the screen up.
 */
package com.vallezo.cityscape.activities;

import android.os.Bundle;

/**
 * Phone help screen: the help page of ActivityInfosTablet, with the action bar hidden as on the
 * other phone screens.
 */
public class ActivityInfosSmartphone extends ActivityInfosTablet {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
	}

}
