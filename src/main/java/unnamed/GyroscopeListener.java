/*
 * Callback through which gyroscope rate readings reach implementers such as SensorDispatcher.
 */
package unnamed;

/**
 * Receives rotation rates, in radians per second, with the event timestamp in nanoseconds.
 */
public interface GyroscopeListener {
	public void onGyroscope(float[] values, long timestamp);
}
