/*
 * Acts as a complementary filter. The accelerometer and magnetometer callbacks only cache copies
 * of their latest vectors, and each gyroscope callback integrates the rates, blends in the
 * orientation those vectors give and sends a copy to every listener.
 */
package unnamed;

import android.hardware.SensorManager;

import java.util.ArrayList;

/**
 * Fuses gyroscope, gravity and magnetometer readings into the device attitude
 * [azimuth, pitch, roll], in radians, and sends it to its rotation listeners on each gyroscope
 * reading.
 */
public class SensorDispatcher implements AccelerationListener,
		MagnetometerListener, GyroscopeListener {
	/**
	 * Share of the integrated gyroscope attitude kept on each reading; the rest comes from gravity
	 * and the magnetic field.
	 */
	private static final float GYRO_WEIGHT = 0.98f;
	private static final float NANOSECONDS = 1.0e9f;

	private ArrayList<RotationListener> listeners = new ArrayList<RotationListener>();

	private float[] gravityValues;
	private float[] magneticValues;
	private float[] attitude = new float[3];
	private float[] rotationMatrix = new float[9];
	private float[] orientation = new float[3];
	private long lastGyroscopeTimestamp = 0L;

	@Override
	public void onAccelerometer(float[] values, long timestamp) {
		gravityValues = values.clone();
	}

	@Override
	public void onMagnetometer(float[] values, long timestamp) {
		magneticValues = values.clone();
	}

	/**
	 * Integrates the rates since the previous reading, then pulls pitch and roll toward the
	 * orientation that gravity and the magnetic field give, whose azimuth is taken as it is.
	 */
	@Override
	public void onGyroscope(float[] values, long timestamp) {
		// Zero means no earlier reading, so the first one only records its time.
		if (lastGyroscopeTimestamp != 0L) {
			float dt = (timestamp - lastGyroscopeTimestamp) / NANOSECONDS;
			// The x rate lowers index 1 and the y rate raises index 2; the z rate is unused. A
			// rate of 0.5 rad/s over 20 ms lowers index 1 by 0.01.
			attitude[1] -= values[0] * dt;
			attitude[2] += values[1] * dt;
		}
		lastGyroscopeTimestamp = timestamp;

		// Until both vectors have arrived and yield a rotation matrix, the attitude comes from
		// integration alone.
		if (gravityValues != null && magneticValues != null
				&& SensorManager.getRotationMatrix(rotationMatrix, null,
						gravityValues, magneticValues)) {
			SensorManager.getOrientation(rotationMatrix, orientation);
			attitude[0] = orientation[0];
			// With 0.10 integrated and 0.20 measured, 0.98 × 0.10 + 0.02 × 0.20 = 0.102, so a gap
			// shrinks by 2% per reading.
			attitude[1] = GYRO_WEIGHT * attitude[1] + (1 - GYRO_WEIGHT) * orientation[1];
			attitude[2] = GYRO_WEIGHT * attitude[2] + (1 - GYRO_WEIGHT) * orientation[2];
		}

		for (RotationListener listener : listeners) {
			// Each listener gets its own copy, so it cannot change the filter state.
			listener.onRotationChanged(attitude.clone(), timestamp);
		}
	}

	/**
	 * Adds a rotation listener if not already present.
	 */
	public void addListener(RotationListener listener) {
		// indexOf compares with equals, so a listener added twice is notified once.
		if (listeners.indexOf(listener) == -1) {
			listeners.add(listener);
		}
	}

	public void removeListener(RotationListener listener) {
		listeners.remove(listener);
	}
}
