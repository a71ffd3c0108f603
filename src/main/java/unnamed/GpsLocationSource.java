/*
 * Relays GPS fixes to registered listeners. The first addListener requests updates from the GPS
 * provider, and the removal that empties the list stops them. Each fix is stored as lastLocation
 * and pushed to each listener. The constructor also asks whether the GPS provider is enabled; if
 * that check throws, gpsEnabled keeps false.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class GpsLocationSource implements LocationListener {

	private Context context;
	private ArrayList<LocationUpdateListener> listeners;

	/**
	 * Null until the first fix arrives, so early readers must handle null.
	 */
	private Location lastLocation;

	private LocationManager locationManager;
	private static final String TAG = GpsLocationSource.class.getSimpleName();

	private boolean gpsEnabled = false;

	public GpsLocationSource(Context context) {

		this.context = context;
		this.listeners = new ArrayList<LocationUpdateListener>();

		locationManager = (LocationManager) this.context
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			gpsEnabled = locationManager.isProviderEnabled(
					LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			Log.d(TAG, ex.getMessage());
		}

	}

	@Override
	public void onLocationChanged(Location location) {
		this.lastLocation = location;
		notifyListeners();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	private void notifyListeners() {
		// Over a copy, since a listener may remove itself when it is told.
		for (LocationUpdateListener listener : (ArrayList<LocationUpdateListener>) listeners.clone()) {
			listener.updateLocation(lastLocation);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Adds a listener; requests GPS updates when the first listener is added.
	 * 
	 * @param listener
	 */
	public void addListener(LocationUpdateListener listener) {
		if (listeners.size() == 0) {
			// A minimum time and distance of zero ask for every update the provider delivers.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, this);
		}
		// Adding a listener that is already present neither repeats the request nor adds a
		// duplicate.
		if (listeners.indexOf(listener) == -1) {
			listeners.add(listener);
		}
	}

	/**
	 * Removes a listener; stops GPS updates when no listener is left.
	 * 
	 * @param listener
	 */
	public void removeListener(LocationUpdateListener listener) {
		int listenerIndex = listeners.indexOf(listener);
		if (listenerIndex >= 0) {
			listeners.remove(listenerIndex);
		}
		// Also runs when the listener was absent, so a remove on an empty list calls removeUpdates
		// again.
		if (listeners.size() == 0) {
			locationManager.removeUpdates(this);
		}
	}

}
