/*
 * Callback through which SensorDispatcher delivers each fused attitude.
 */
package unnamed;

/**
 * Receives the device attitude as [azimuth, pitch, roll], in radians.
 */
public interface RotationListener {
	public void onRotationChanged(float[] rotation, long timestamp);
}
