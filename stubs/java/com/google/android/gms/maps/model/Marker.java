// Stand-in for Google Maps Android API v2's Marker: the options it was added with, and an info
// window that its map shows or hides.
package com.google.android.gms.maps.model;

public final class Marker {

	/** What a marker asks of the map that made it; implemented by the GoogleMap stand-in. */
	public interface Owner {
		void showInfoWindow(Marker marker);

		void hideInfoWindow(Marker marker);

		boolean isInfoWindowShown(Marker marker);
	}

	private final MarkerOptions	mOptions;
	private final Owner			mOwner;

	/** Made by GoogleMap.addMarker only. */
	public Marker(MarkerOptions options, Owner owner) {
		// Keeps the options object itself, so later edits to it change this marker, unlike the
		// real one.
		mOptions = options;
		mOwner = owner;
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	public String getTitle() {
		return mOptions.getTitle();
	}

	/** The options this marker was added with (read by the map stand-in and by tests). */
	public MarkerOptions getOptions() {
		return mOptions;
	}

	public void showInfoWindow() {
		mOwner.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		mOwner.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return mOwner.isInfoWindowShown(this);
	}
}
