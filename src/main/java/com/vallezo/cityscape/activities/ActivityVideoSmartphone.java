/*
 * Runs the full video screen setup of ActivityVideo, then hides the action bar it built, so phones
 * show only the player.
 */
package com.vallezo.cityscape.activities;

import android.os.Bundle;

/**
 * Phone version of ActivityVideo: the same player, with the action bar hidden as on the other
 * phone screens.
 */
public class ActivityVideoSmartphone extends ActivityVideo {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
	}

}
