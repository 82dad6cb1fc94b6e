// Stand-in for Google Maps Android API v2's MarkerOptions: keeps the position, title, icon and
// info-window anchor the app sets.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng				mPosition;
	private String				mTitle;
	private BitmapDescriptor	mIcon;
	private float				mInfoWindowAnchorU = 0.5f;
	private float				mInfoWindowAnchorV = 0f;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	/** In icon sizes from the icon's top-left corner; (0.5, 0) is the middle of its top edge. */
	public MarkerOptions infoWindowAnchor(float u, float v) {
		mInfoWindowAnchorU = u;
		mInfoWindowAnchorV = v;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public float getInfoWindowAnchorU() {
		return mInfoWindowAnchorU;
	}

	public float getInfoWindowAnchorV() {
		return mInfoWindowAnchorV;
	}
}
