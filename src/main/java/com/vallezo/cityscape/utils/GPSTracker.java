/*
 * Keeps the latest device position for the app. getInstance creates or restarts the one tracker.
 * getLocation registers it with every enabled provider and seeds the position from their last
 * known fixes. onLocationChanged replaces the position as updates arrive. Callers read latitude
 * and longitude, check canGetLocation and call stopUsingGPS to unregister; a later getInstance
 * registers again.
 */
package com.vallezo.cityscape.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The user's position from the GPS and network providers. There is a single instance, on the
 * application context; it listens from getInstance until stopUsingGPS.
 */
public class GPSTracker implements LocationListener {
	private static GPSTracker mInstance;

	// Minimum time and distance between two updates
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
	/**
	 * MIN_TIME_BW_UPDATES is 1000 * 60 ms, one minute; requestLocationUpdates takes this distance
	 * in metres.
	 */
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	private Context mContext;
	private LocationManager mLocationManager;
	private Location mLocation;
	private boolean mCanGetLocation = false;
	/**
	 * True only after getLocation found a provider and until stopUsingGPS. getInstance
	 * re-registers while it is false, so with no provider enabled every call tries again.
	 */
	private boolean isListening = false;

	/**
	 * The null check has no locking, so this expects calls from one thread. After stopUsingGPS the
	 * same instance starts listening again.
	 */
	public static GPSTracker getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new GPSTracker(context.getApplicationContext());
		} else if (!mInstance.isListening) {
			// Only the application context is stored, never an activity, so the singleton does not
			// keep an activity alive.
			mInstance.mContext = context.getApplicationContext();
			mInstance.getLocation();
		}

		return mInstance;
	}

	private GPSTracker(Context context) {
		mContext = context;
		getLocation();
	}

	/**
	 * Requests updates from every enabled provider and starts from their last known location, GPS
	 * first. With no provider enabled nothing is requested and canGetLocation is false.
	 */
	private void getLocation() {
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		mCanGetLocation = isGPSEnabled || isNetworkEnabled;
		// The old position is dropped here. A restart after stopUsingGPS therefore starts from the
		// providers' last known fixes, or reads 0 if they have none.
		mLocation = null;

		if (isNetworkEnabled) {
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
			mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		if (isGPSEnabled) {
			// GPS is checked after the network, so its last fix, when there is one, wins over the
			// network's.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
			Location gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (gpsLocation != null) {
				mLocation = gpsLocation;
			}
		}

		isListening = mCanGetLocation;
	}

	/**
	 * Stops the updates. The last position stays readable.
	 */
	public void stopUsingGPS() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
		isListening = false;
	}

	/**
	 * False when no provider is enabled.
	 */
	public boolean canGetLocation() {
		return mCanGetLocation;
	}

	/**
	 * 0 while there is no fix.
	 */
	public double getLatitude() {
		if (mLocation != null) {
			return mLocation.getLatitude();
		}
		return 0;
	}

	/**
	 * 0 while there is no fix.
	 */
	public double getLongitude() {
		if (mLocation != null) {
			return mLocation.getLongitude();
		}
		return 0;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Every update from either provider replaces the position; the most recent one wins,
		// whatever its source.
		mLocation = location;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
