/*
 * Callback through which magnetic field readings reach implementers such as SensorDispatcher.
 */
package unnamed;

/**
 * Receives magnetic field readings, in microteslas, with the event timestamp in nanoseconds.
 */
public interface MagnetometerListener {
	public void onMagnetometer(float[] values, long timestamp);
}
