// Stand-in for Google Maps Android API v2's BitmapDescriptor: a marker icon, either a bitmap or a
// drawable resource that is decoded only when the map first needs it.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

	private Bitmap		mBitmap;
	private final int	mResourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		mBitmap = bitmap;
		mResourceId = resourceId;
	}

	/**
	 * Used by the map stand-in when it adds a marker. A resource that BitmapFactory cannot decode
	 * (missing, or not a bitmap) fails here with Resources.NotFoundException.
	 */
	public Bitmap getBitmap(Resources res) {
		if (mBitmap == null) {
			mBitmap = BitmapFactory.decodeResource(res, mResourceId);
			if (mBitmap == null) {
				throw new Resources.NotFoundException("marker icon resource 0x"
						+ Integer.toHexString(mResourceId) + " is not a decodable bitmap");
			}
		}
		return mBitmap;
	}
}
