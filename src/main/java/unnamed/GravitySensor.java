/*
 * Feeds gravity-sensor readings to AccelerationListener objects through onAccelerometer, so a
 * listener cannot tell from the callback whether the values came from this class or the
 * accelerometer source. The first addListener registers with SensorManager at the fastest rate,
 * and the removal that empties the list unregisters it. Each reading is copied into a reused
 * buffer, rotated by a fixed rotation if remapping is on, and sent with its timestamp to each
 * listener.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

public class GravitySensor implements SensorEventListener {

	private SensorManager sensorManager;
	private Context context;
	private ArrayList<AccelerationListener> listeners;

	// sensor data remapping
	private boolean remapEnabled = false;

	/**
	 * combinedRotation is the only rotation applied per reading; the other two only build it.
	 */
	private Rotation screenRotationY, screenRotationX, combinedRotation;
	private Vector3D inputVector, outputVector;
	/**
	 * Three-element buffer that the next reading overwrites; an event with more than three values
	 * makes arraycopy throw.
	 */
	private float[] sensorValues = new float[3];
	private long sensorTimestamp = 0L;

	private static final String TAG = GravitySensor.class.getSimpleName();

	public GravitySensor(Context context) {
		this.context = context;
		this.initRotations();
		listeners = new ArrayList<AccelerationListener>();
		sensorManager = (SensorManager) this.context
				.getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Rotates sensor values by the fixed combined screen rotation.
	 */
	private float[] remapValues(float[] values) {
		inputVector = new Vector3D(values[0], values[1], values[2]);
		// The rotated result goes into a new array, which then replaces sensorValues.
		outputVector = combinedRotation.applyTo(inputVector);
		return new float[] { (float) outputVector.getX(),
				(float) outputVector.getY(), (float) outputVector.getZ() };
	}

	private void initRotations() {
		Vector3D X = new Vector3D(1, 0, 0);
		screenRotationX = new Rotation(X, Math.PI / 2);

		Vector3D Y = new Vector3D(0, 1, 0);
		screenRotationY = new Rotation(Y, -Math.PI / 2);

		// X rotation acts first, then Y, because applyTo(Rotation) applies its argument before the
		// instance.
		combinedRotation = screenRotationY.applyTo(screenRotationX);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Ignores events from any other sensor type.
		if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
			System.arraycopy(event.values, 0, sensorValues, 0,
					event.values.length);
			sensorTimestamp = event.timestamp;
			if (remapEnabled) {
				sensorValues = remapValues(sensorValues);
			}
			// Listeners are notified after remapping, so they receive rotated values while
			// remapEnabled is true.
			notifyListeners();
		}
	}

	private void notifyListeners() {
		for (AccelerationListener listener : listeners) {
			listener.onAccelerometer(this.sensorValues, this.sensorTimestamp);
		}
	}

	/**
	 * Adds a listener; registers with the sensor manager when the first
	 * listener is added.
	 * 
	 * @param listener
	 */
	public void addListener(AccelerationListener listener) {
		// Registration is checked before the add, so it happens only when the list goes from empty
		// to non-empty.
		if (listeners.size() == 0) {
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY),
					SensorManager.SENSOR_DELAY_FASTEST);
		}
		if (listeners.indexOf(listener) == -1) {
			listeners.add(listener);
		}
	}

	public void setRemapEnabled(boolean enabled) {
		this.remapEnabled = enabled;
	}

	/**
	 * Removes a listener; unregisters from the sensor manager when no
	 * listener is left.
	 * 
	 * @param listener
	 */
	public void removeListener(AccelerationListener listener) {
		int listenerIndex = listeners.indexOf(listener);
		if (listenerIndex >= 0) {
			listeners.remove(listenerIndex);
		}
		// Runs even when nothing was removed, so a remove on an empty list unregisters again.
		if (listeners.size() == 0) {
			sensorManager.unregisterListener(this);
		}
	}

}
