/*
 * Single-method callback for azimuth updates with their timestamp.
 */
package unnamed;

/**
 * Receives the compass azimuth, in degrees.
 */
public interface OrientationListener {
	public void onOrientationChanged(float azimuth, long timestamp);
}
