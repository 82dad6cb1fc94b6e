// Stand-in for Google Maps Android API v2's UiSettings: keeps the switches the app sets; there are
// no controls to show.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean	mZoomControlsEnabled = true;
	private boolean	mMyLocationButtonEnabled = true;
	private boolean	mAllGesturesEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButtonEnabled = enabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		mAllGesturesEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return mZoomControlsEnabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return mMyLocationButtonEnabled;
	}

	public boolean isAllGesturesEnabled() {
		return mAllGesturesEnabled;
	}
}
