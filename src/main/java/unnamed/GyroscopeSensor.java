/*
 * Shares the default gyroscope with any number of GyroscopeListener objects. Registration with
 * SensorManager at the fastest rate is tied to the list: it starts on the first add and stops when
 * the last listener is removed. Readings pass through a reused three-element buffer and, if
 * remapping is on, through a fixed rotation built in the constructor. The array listeners get is
 * overwritten by the next reading.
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

public class GyroscopeSensor implements SensorEventListener {
	private Context context;
	private ArrayList<GyroscopeListener> listeners;
	private SensorManager sensorManager;

	// sensor data remapping
	private boolean remapEnabled = false;

	/**
	 * Only combinedRotation is applied to readings; the single-axis rotations serve to build it.
	 */
	private Rotation screenRotationY, screenRotationX, combinedRotation;
	private Vector3D inputVector, outputVector;
	/**
	 * Each event is copied here; more than three values would make arraycopy throw.
	 */
	private float[] sensorValues = new float[3];
	/**
	 * Copied from SensorEvent.timestamp, which Android gives in nanoseconds.
	 */
	private long sensorTimestamp = 0L;

	private static final String TAG = GyroscopeSensor.class.getSimpleName();

	public GyroscopeSensor(Context context) {
		this.context = context;
		this.initRotations();
		listeners = new ArrayList<GyroscopeListener>();
		sensorManager = (SensorManager) this.context
				.getSystemService(Context.SENSOR_SERVICE);
	}

	private float[] remapValues(float[] values) {
		inputVector = new Vector3D(values[0], values[1], values[2]);
		// Returns a new array, so with remapping on, sensorValues is replaced after every reading.
		outputVector = combinedRotation.applyTo(inputVector);
		return new float[] { (float) outputVector.getX(),
				(float) outputVector.getY(), (float) outputVector.getZ() };
	}

	private void initRotations() {
		Vector3D X = new Vector3D(1, 0, 0);
		screenRotationX = new Rotation(X, Math.PI / 2);

		Vector3D Y = new Vector3D(0, 1, 0);
		screenRotationY = new Rotation(Y, -Math.PI / 2);

		// Composition order: applyTo(Rotation) applies screenRotationX first, then
		// screenRotationY.
		combinedRotation = screenRotationY.applyTo(screenRotationX);
	}

	/**
	 * Notifies all features listening to this gyroscope sensor
	 */
	private void notifyListeners() {
		for (GyroscopeListener listener : listeners) {
			listener.onGyroscope(this.sensorValues, this.sensorTimestamp);
		}
	}

	/**
	 * Forwards TYPE_GYROSCOPE readings to listeners. If remapping is enabled
	 * values are rotated by the fixed combined screen rotation first.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			System.arraycopy(event.values, 0, sensorValues, 0,
					event.values.length);
			sensorTimestamp = event.timestamp;
			if (remapEnabled) {
				sensorValues = remapValues(sensorValues);
			}
			notifyListeners();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Adds a listener; registers with the sensor manager when the first
	 * listener is added.
	 * 
	 * @param listener
	 */
	public void addListener(GyroscopeListener listener) {
		// Tested before the add, so registration happens only when the first listener arrives.
		if (listeners.size() == 0) {
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
					SensorManager.SENSOR_DELAY_FASTEST);
		}
		// A listener already present is not added twice.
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
	public void removeListener(GyroscopeListener listener) {
		int listenerIndex = listeners.indexOf(listener);
		if (listenerIndex >= 0) {
			listeners.remove(listenerIndex);
		}
		// Also reached when the listener was absent, so a remove on an empty list unregisters
		// again.
		if (listeners.size() == 0) {
			sensorManager.unregisterListener(this);
		}
	}
}
