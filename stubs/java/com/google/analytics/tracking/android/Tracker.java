// Stand-in for Google Analytics v2's Tracker: accepts page views and records or sends nothing.
package com.google.analytics.tracking.android;

public class Tracker {

	Tracker() {
	}

	public void sendView(String appScreen) {
	}
}
