// Stand-in for Google Maps Android API v2's BitmapDescriptorFactory: wraps a bitmap or a drawable
// resource id; resources are decoded later, by the map that shows them.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		// Works before any map exists; the real factory throws until it is initialized.
		return new BitmapDescriptor(null, resourceId);
	}

	/** Keeps a copy, as the real map does: the app may draw on the same bitmap for the next marker. */
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image.copy(image.getConfig(), false), 0);
	}
}
