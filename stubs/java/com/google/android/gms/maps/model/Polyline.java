// Stand-in for Google Maps Android API v2's Polyline: the points and colour it was added with;
// drawn nowhere.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<LatLng>	mPoints;
	private final int			mColor;

	/** Made by GoogleMap.addPolyline only. */
	public Polyline(PolylineOptions options) {
		mPoints = new ArrayList<LatLng>(options.getPoints());
		mColor = options.getColor();
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(mPoints);
	}

	public int getColor() {
		return mColor;
	}
}
