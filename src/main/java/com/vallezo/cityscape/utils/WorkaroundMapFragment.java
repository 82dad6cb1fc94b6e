/*
 * Puts the map view that SupportMapFragment builds inside a FrameLayout and returns that wrapper
 * as the fragment's view. The wrapper's dispatchTouchEvent runs before the map sees anything. It
 * calls the listener given to setListener on every down and move, then lets the touch go on to the
 * map as usual.
 */
package com.vallezo.cityscape.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * SupportMapFragment that tells a listener when the map is touched, before the map handles the
 * touch, so a ScrollView around the map can be told to leave the gesture to the map.
 */
public class WorkaroundMapFragment extends SupportMapFragment {

	private OnTouchListener mListener;

	/**
	 * Told on each down and move of a touch on the map.
	 */
	public interface OnTouchListener {
		void onTouch();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mapView = super.onCreateView(inflater, container, savedInstanceState);

		// The map view is the wrapper's only child and fills it, so every touch that lands on the
		// map passes through the wrapper first.
		TouchableWrapper wrapper = new TouchableWrapper(getActivity());
		wrapper.addView(mapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		return wrapper;
	}

	public void setListener(OnTouchListener listener) {
		mListener = listener;
	}

	/**
	 * Holds the map view and sees every touch before it does.
	 */
	private class TouchableWrapper extends FrameLayout {

		public TouchableWrapper(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// Up and cancel events are not reported. Every event still goes on to normal dispatch,
			// and that dispatch's result is what gets returned.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// No listener until setListener is called.
				if (mListener != null)
					mListener.onTouch();
				break;
			}
			return super.dispatchTouchEvent(event);
		}
	}
}
