// Stand-in for Google Maps Android API v2's GoogleMap: keeps what the app gives it (markers,
// polylines, camera, listeners) and draws no map. In the map view (the SupportMapFragment's
// FrameLayout) each marker is an ImageView of its icon, tagged with its Marker, placed by the
// camera; a click on it is a marker tap. A shown info window is a FrameLayout tagged
// INFO_WINDOW_TAG holding the adapter's view; a click on it is an info-window click. With
// my-location on, fixes from the device's LocationManager reach the OnMyLocationChangeListener.
package com.google.android.gms.maps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		/** True when the app handled the tap; false lets the map show the info window. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface InfoWindowAdapter {
		/** The whole window, or null to use getInfoContents in the default frame. */
		View getInfoWindow(Marker marker);

		/** The inside of the default frame, or null for the default title window. */
		View getInfoContents(Marker marker);
	}

	/** Tag of the view that holds the shown info window in the map view. */
	public static final String INFO_WINDOW_TAG = "GoogleMap.infoWindow";

	private final Context						mContext;
	private final UiSettings					mUiSettings = new UiSettings();
	private final List<Marker>					mMarkers = new ArrayList<Marker>();
	private final Map<Marker, Bitmap>			mIcons = new HashMap<Marker, Bitmap>();
	private final Map<Marker, ImageView>		mMarkerViews = new HashMap<Marker, ImageView>();
	private final List<Polyline>				mPolylines = new ArrayList<Polyline>();
	private CameraPosition						mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);

	private FrameLayout							mMapView;
	private Marker								mInfoWindowMarker;
	private FrameLayout							mInfoWindowView;

	private OnInfoWindowClickListener			mOnInfoWindowClickListener;
	private OnMarkerClickListener				mOnMarkerClickListener;
	private OnMyLocationChangeListener			mOnMyLocationChangeListener;
	private InfoWindowAdapter					mInfoWindowAdapter;

	private boolean								mMyLocationEnabled;
	private boolean								mListening;

	private final Marker.Owner mMarkerOwner = new Marker.Owner() {

		@Override
		public void showInfoWindow(Marker marker) {
			showWindow(marker);
		}

		@Override
		public void hideInfoWindow(Marker marker) {
			if (mInfoWindowMarker == marker) {
				hideWindow();
			}
		}

		@Override
		public boolean isInfoWindowShown(Marker marker) {
			return mInfoWindowMarker == marker;
		}
	};

	private final LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (mOnMyLocationChangeListener != null) {
				mOnMyLocationChangeListener.onMyLocationChange(location);
			}
		}
	};

	private final View.OnLayoutChangeListener mLayoutListener = new View.OnLayoutChangeListener() {

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom,
				int oldLeft, int oldTop, int oldRight, int oldBottom) {
			placeViews();
		}
	};

	GoogleMap(Context context) {
		mContext = context;
	}

	public Marker addMarker(MarkerOptions options) {
		// A resource icon is decoded here, so a missing one fails in the caller's addMarker.
		Bitmap icon = options.getIcon() != null ? options.getIcon().getBitmap(mContext.getResources()) : null;
		Marker marker = new Marker(options, mMarkerOwner);
		mMarkers.add(marker);
		mIcons.put(marker, icon);
		if (mMapView != null) {
			addMarkerView(marker);
			placeViews();
		}
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		mPolylines.add(polyline);
		return polyline;
	}

	/** Removes every marker, polyline and the info window. */
	public void clear() {
		hideWindow();
		if (mMapView != null) {
			for (ImageView view : mMarkerViews.values()) {
				mMapView.removeView(view);
			}
		}
		mMarkerViews.clear();
		mMarkers.clear();
		mIcons.clear();
		mPolylines.clear();
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.apply(mContext.getResources().getDisplayMetrics().density);
		placeViews();
	}

	/** Moves at once: there are no frames to animate through. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		mOnMyLocationChangeListener = listener;
	}

	/**
	 * Turning it on needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION, else SecurityException.
	 * While on and the map view exists, the map listens to the GPS and network providers on the
	 * main looper.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled
				&& mContext.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& mContext.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
		}
		mMyLocationEnabled = enabled;
		updateLocationUpdates();
	}

	/** The markers on the map, in the order they were added (for tests). */
	public List<Marker> getMarkers() {
		// GoogleMap has no getMarkers or getPolylines, so code calling them builds only against
		// this stub.
		return new ArrayList<Marker>(mMarkers);
	}

	/** The polylines on the map, in the order they were added (for tests). */
	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(mPolylines);
	}

	/** Called by SupportMapFragment.onCreateView with its new view. */
	void attachView(FrameLayout mapView) {
		if (mMapView != null) {
			detachView();
		}
		mMapView = mapView;
		mMapView.addOnLayoutChangeListener(mLayoutListener);
		for (Marker marker : mMarkers) {
			addMarkerView(marker);
		}
		if (mInfoWindowView != null) {
			mMapView.addView(mInfoWindowView);
		}
		placeViews();
		updateLocationUpdates();
	}

	/** Called by SupportMapFragment.onDestroyView. */
	void detachView() {
		if (mMapView == null) {
			return;
		}
		mMapView.removeOnLayoutChangeListener(mLayoutListener);
		mMapView.removeAllViews();
		mMarkerViews.clear();
		mMapView = null;
		updateLocationUpdates();
	}

	private void addMarkerView(final Marker marker) {
		ImageView view = new ImageView(mMapView.getContext());
		Bitmap icon = mIcons.get(marker);
		// Without an icon the view stays empty and takes no size once laid out, whereas Google
		// Maps draws its default marker.
		if (icon != null) {
			view.setImageBitmap(icon);
		}
		view.setTag(marker);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onMarkerTap(marker);
			}
		});
		// Markers stay under the info window.
		int index = mInfoWindowView != null && mInfoWindowView.getParent() == mMapView
				? mMapView.indexOfChild(mInfoWindowView) : mMapView.getChildCount();
		mMapView.addView(view, index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mMarkerViews.put(marker, view);
	}

	/** Without a listener, or when it returns false: the info window shows and the camera centres. */
	private void onMarkerTap(Marker marker) {
		if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
			return;
		}
		marker.showInfoWindow();
		// Jumps to the marker at once, whereas Google Maps animates this move.
		mCameraPosition = new CameraPosition(marker.getPosition(), mCameraPosition.zoom);
		placeViews();
	}

	/**
	 * The adapter's getInfoWindow, else its getInfoContents in a plain frame, else the title. The
	 * marker counts as shown only once its view is made, so an adapter that hides and shows again
	 * while making it does not loop.
	 */
	private void showWindow(final Marker marker) {
		if (!mMarkers.contains(marker)) {
			return;
		}
		hideWindow();
		View content = null;
		if (mInfoWindowAdapter != null) {
			content = mInfoWindowAdapter.getInfoWindow(marker);
			if (content == null) {
				content = frame(mInfoWindowAdapter.getInfoContents(marker));
			}
		}
		// Only the title goes into the default window; Google Maps' default window also shows the
		// snippet under it.
		if (content == null && marker.getTitle() != null) {
			TextView title = new TextView(mContext);
			title.setText(marker.getTitle());
			title.setTextColor(Color.BLACK);
			content = frame(title);
		}
		if (content == null) {
			return;
		}
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		// Here the adapter's view stays live inside the map view, so its own clickable children
		// take clicks before this listener does. Google Maps draws the window as a still image, on
		// which buttons and later changes to the view do nothing.
		FrameLayout window = new FrameLayout(mContext);
		window.setTag(INFO_WINDOW_TAG);
		window.addView(content);
		window.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnInfoWindowClickListener != null) {
					mOnInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		mInfoWindowMarker = marker;
		mInfoWindowView = window;
		if (mMapView != null) {
			mMapView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			placeViews();
		}
	}

	private View frame(View contents) {
		if (contents == null) {
			return null;
		}
		if (contents.getParent() instanceof ViewGroup) {
			((ViewGroup) contents.getParent()).removeView(contents);
		}
		FrameLayout frame = new FrameLayout(mContext);
		frame.setBackgroundColor(Color.WHITE);
		int padding = Math.round(8 * mContext.getResources().getDisplayMetrics().density);
		frame.setPadding(padding, padding, padding, padding);
		frame.addView(contents);
		return frame;
	}

	private void hideWindow() {
		if (mInfoWindowView != null) {
			if (mMapView != null) {
				mMapView.removeView(mInfoWindowView);
			}
			// Frees the adapter's view, which it may hand back for the next window.
			mInfoWindowView.removeAllViews();
		}
		mInfoWindowView = null;
		mInfoWindowMarker = null;
	}

	/**
	 * Puts each marker view (bottom centre on its position) and the info window (bottom centre on
	 * the marker's info-window anchor) where the camera sees them: Web Mercator, 256 dp across the
	 * world at zoom 0, the camera target in the middle of the map view.
	 */
	private void placeViews() {
		if (mMapView == null) {
			return;
		}
		double world = CameraUpdate.WORLD_DP * mMapView.getResources().getDisplayMetrics().density
				* Math.pow(2, mCameraPosition.zoom);
		double originX = CameraUpdate.worldX(mCameraPosition.target) * world - mMapView.getWidth() / 2.0;
		double originY = CameraUpdate.worldY(mCameraPosition.target.latitude) * world - mMapView.getHeight() / 2.0;
		for (Map.Entry<Marker, ImageView> entry : mMarkerViews.entrySet()) {
			LatLng position = entry.getKey().getPosition();
			ImageView view = entry.getValue();
			if (position == null) {
				continue;
			}
			// Only the camera's target and zoom place views here, and only the info-window anchor
			// is read from the options. Google Maps also turns and tilts the map by bearing and
			// tilt, and puts each marker by its own anchor, bottom centre by default.
			double left = CameraUpdate.worldX(position) * world - originX - view.getWidth() / 2.0;
			double top = CameraUpdate.worldY(position.latitude) * world - originY - view.getHeight();
			view.setTranslationX((float) left);
			view.setTranslationY((float) top);
			if (entry.getKey() == mInfoWindowMarker && mInfoWindowView != null) {
				MarkerOptions options = entry.getKey().getOptions();
				double anchorX = left + options.getInfoWindowAnchorU() * view.getWidth();
				double anchorY = top + options.getInfoWindowAnchorV() * view.getHeight();
				mInfoWindowView.setTranslationX((float) (anchorX - mInfoWindowView.getWidth() / 2.0));
				mInfoWindowView.setTranslationY((float) (anchorY - mInfoWindowView.getHeight()));
			}
		}
	}

	private void updateLocationUpdates() {
		boolean wanted = mMyLocationEnabled && mMapView != null;
		if (wanted == mListening) {
			return;
		}
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return;
		}
		if (wanted) {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				try {
					locationManager.requestLocationUpdates(provider, 0L, 0f, mLocationListener, Looper.getMainLooper());
				} catch (IllegalArgumentException e) {
					// No such provider on this device.
				} catch (SecurityException e) {
					// GPS needs the fine permission; coarse alone leaves the network provider.
				}
			}
		} else {
			locationManager.removeUpdates(mLocationListener);
		}
		mListening = wanted;
	}
}
