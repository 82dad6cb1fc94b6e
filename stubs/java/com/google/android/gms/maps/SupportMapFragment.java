// Stand-in for Google Maps Android API v2's SupportMapFragment: a support Fragment whose view is a
// plain FrameLayout (the "map view") and whose getMap() gives one GoogleMap stand-in per fragment.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap	mMap;

	/** Layouts declare the fragment with <fragment android:name=...>. */
	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout mapView = new FrameLayout(getActivity());
		getMap().attachView(mapView);
		return mapView;
	}

	@Override
	public void onDestroyView() {
		if (mMap != null) {
			mMap.detachView();
		}
		super.onDestroyView();
	}

	/**
	 * The same map for the fragment's whole life, made on first call. Null only while the fragment
	 * is attached to no activity.
	 */
	public GoogleMap getMap() {
		// Makes the map before any view exists, unlike the real getMap, which gives null until
		// onCreateView has run.
		if (mMap == null && getActivity() != null) {
			mMap = new GoogleMap(getActivity());
		}
		return mMap;
	}
}
