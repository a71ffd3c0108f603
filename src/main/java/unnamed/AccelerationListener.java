/*
 * Callback through which acceleration readings reach implementers such as SensorDispatcher.
 */
package unnamed;

/**
 * Receives accelerometer or gravity readings, in m/s², with the event timestamp in nanoseconds.
 */
public interface AccelerationListener {
	public void onAccelerometer(float[] values, long timestamp);
}
