/*
 * Looks up the sensor service once at construction and, on each call, asks it for the default
 * gravity and gyroscope sensors.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Tells whether the device has the sensors for fused orientation.
 */
public class SensorCapabilityChecker {
	private SensorManager sensorManager;

	public SensorCapabilityChecker(Context context) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * True when there is both a gravity and a gyroscope sensor.
	 */
	public boolean hasFusedSensors() {
		// A null default sensor means that type is absent, so both must exist.
		return sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null
				&& sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
	}
}
