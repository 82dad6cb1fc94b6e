// Stand-in for Google Maps Android API v2's CameraUpdate: a camera move that GoogleMap applies at
// once (no animation). Also holds the Web Mercator sums the map stand-in places its views with.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	/** Width in dp of the whole world at zoom 0; it doubles with each zoom level. */
	static final double	WORLD_DP = 256;
	static final float	MIN_ZOOM = 0f;
	static final float	MAX_ZOOM = 21f;

	private final CameraPosition	mPosition;
	private final LatLngBounds		mBounds;
	private final int				mWidth;
	private final int				mHeight;
	private final int				mPadding;

	CameraUpdate(CameraPosition position) {
		mPosition = position;
		mBounds = null;
		mWidth = 0;
		mHeight = 0;
		mPadding = 0;
	}

	CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
		mPosition = null;
		mBounds = bounds;
		mWidth = width;
		mHeight = height;
		mPadding = padding;
	}

	/**
	 * The camera after this update. Bounds give their centre and the largest zoom at which they fit
	 * in the given size less the padding on each side (kept between MIN_ZOOM and MAX_ZOOM).
	 */
	CameraPosition apply(float density) {
		if (mPosition != null) {
			return mPosition;
		}
		double world = WORLD_DP * density;
		double spanX = (mBounds.northeast.longitude - mBounds.southwest.longitude) / 360.0 * world;
		double spanY = Math.abs(worldY(mBounds.southwest.latitude) - worldY(mBounds.northeast.latitude)) * world;
		double roomX = Math.max(1, mWidth - 2 * mPadding);
		double roomY = Math.max(1, mHeight - 2 * mPadding);
		double zoom = Math.min(zoomToFit(roomX, spanX), zoomToFit(roomY, spanY));
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		return new CameraPosition(mBounds.getCenter(), (float) zoom);
	}

	private static double zoomToFit(double room, double span) {
		// A span of 0 or less, as for bounds across the 180° meridian, fits at MAX_ZOOM here, so
		// only the other axis limits the zoom. Google Maps measures such bounds the short way
		// round.
		return span <= 0 ? MAX_ZOOM : Math.log(room / span) / Math.log(2);
	}

	/** Longitude as a fraction of the world's width, 0 at 180°W. */
	static double worldX(LatLng point) {
		return (point.longitude + 180.0) / 360.0;
	}

	/** Web Mercator y of a latitude as a fraction of the world's height, 0 at the top. */
	static double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
