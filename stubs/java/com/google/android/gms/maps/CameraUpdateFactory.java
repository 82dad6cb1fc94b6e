// Stand-in for Google Maps Android API v2's CameraUpdateFactory: makes the camera moves the app
// asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(cameraPosition);
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		// The zoom is kept as given, whereas Google Maps keeps the camera within the map's zoom
		// range.
		return new CameraUpdate(new CameraPosition(latLng, zoom));
	}

	/** Centre of the bounds, at the largest zoom that fits them in width x height less padding. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		return new CameraUpdate(bounds, width, height, padding);
	}
}
