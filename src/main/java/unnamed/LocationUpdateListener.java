/*
 * Single-method callback through which Location fixes are handed on.
 */
package unnamed;

import android.location.Location;

/**
 * Receives each location fix from GpsLocationSource.
 */
public interface LocationUpdateListener {
	public void updateLocation(Location location);
}
