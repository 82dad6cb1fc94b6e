// Stand-in for Google Maps Android API v2's CameraPosition: a target and a zoom level, made by its
// Builder.
package com.google.android.gms.maps.model;

/**
 * Keeps no tilt or bearing, unlike the real class.
 */
public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static final class Builder {

		private LatLng	mTarget = new LatLng(0, 0);
		private float	mZoom;

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(mTarget, mZoom);
		}
	}
}
