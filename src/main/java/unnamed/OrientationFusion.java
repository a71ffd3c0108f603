/*
 * Produces a compass azimuth in degrees from accelerometer and magnetometer readings. It is
 * corrected by magnetic declination once a location is known. Accelerometer, rotation and location
 * callbacks only update state. Each magnetometer callback filters the field and, when enabled and
 * calibrated, applies stored hard-iron and soft-iron corrections. It then rebuilds the azimuth
 * through SensorManager and pushes it to every OrientationListener with the magnetometer
 * timestamp. Output therefore follows the magnetometer's rate, and calibration is read once, in
 * the constructor.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.GeomagneticField;
import android.hardware.SensorManager;
import android.location.Location;

import java.util.ArrayList;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

/**
 * Handling updates of magnetometer accelerometer and GPS bearing
 */
public class OrientationFusion implements AccelerationListener,
		RotationListener, LocationUpdateListener, MagnetometerListener {

	private Context context;
	private ArrayList<OrientationListener> listeners;

	/**
	 * Both arrays are replaced by the filters' return values, so they need not remain the arrays
	 * created here.
	 */
	private float[] accelValues = new float[3];
	private float[] magValues = new float[3];
	private float[] rotationMatrix = new float[9];
	
	/**
	 * Set only from magnetometer readings; accelerometer timestamps are dropped.
	 */
	private long timestamp = 0L;
	/**
	 * Kept in [0, 360) degrees after each update, and resent unchanged when no rotation matrix can
	 * be built.
	 */
	private float azimuth;

	/**
	 * Built once, from the first known location and the clock at that moment, and never rebuilt
	 * afterwards.
	 */
	private GeomagneticField declinationModel;

	private static final String TAG = OrientationFusion.class.getSimpleName();

	private Location lastLocation;

	/**
	 * Compensation needs both flags; calibrated comes only from preferences, while hardIronEnabled
	 * can also be changed through setHardIronEnabled.
	 */
	private boolean calibrated = false;
	private boolean hardIronEnabled = false;
	private double softIronScalarX;
	private double softIronScalarY;
	private double softIronScalarZ;
	
	private double hardIronAlpha;
	private double hardIronBeta;
	private double hardIronGamma;
	
	/**
	 * loadCalibration sets only the diagonal; the other entries stay zero, so each axis is scaled
	 * on its own.
	 */
	private RealMatrix softIronMatrix = new Array2DRowRealMatrix(3, 3);
	private RealVector hardIronVector = new ArrayRealVector(3);

	private LowPassFilter accelFilter;
	private LowPassFilter magFilter;

	private double accX;
	private double accY;
	private double accZ;
	private double magX;
	private double magY;
	private double magZ;

	/**
	 * Written by onRotationChanged and read by rotateMagnetometer; tiltCompensate overwrites them
	 * with angles derived from the accelerometer.
	 */
	private double pitchRad;
	private double rollRad;
	private double rotatedMagX;
	private double rotatedMagY;
	private double rotatedMagZ;
	private double sinTemp;
	private double cosTemp;

	public OrientationFusion(Context context) {
		this.context = context;
		// Preferences are read only here, so later changes to them need a new instance.
		loadCalibration();

		this.listeners = new ArrayList<OrientationListener>();

		accelFilter = new LowPassFilter();
		magFilter = new LowPassFilter();
		accelFilter.setWindowSize(5);
		magFilter.setWindowSize(20);
	}

	private void updateFromRotationMatrix() {
		// Returns false when no matrix can be built, for instance while accelValues still hold
		// their initial zeros; the azimuth then keeps its previous value.
		if (SensorManager.getRotationMatrix(rotationMatrix, null,
				accelValues, magValues)) {
			float[] orientation = new float[3];
			SensorManager.getOrientation(rotationMatrix, orientation);
			// The int cast truncates toward zero: -45.7 degrees becomes -45, and (-45 + 360) % 360
			// gives 315.
			azimuth = (int) Math.toDegrees(orientation[0]);
			azimuth = (azimuth + 360) % 360;
			if (lastLocation != null && declinationModel == null) {
				declinationModel = new GeomagneticField(
						(float) lastLocation.getLatitude(),
						(float) lastLocation.getLongitude(),
						(float) lastLocation.getAltitude(),
						System.currentTimeMillis());
			}

			if (declinationModel != null) {
				// Adding the declination converts the magnetic heading to a true heading; the sum
				// can leave [0, 360), which the normalization below handles.
				azimuth = azimuth + declinationModel.getDeclination();
			}
			// Java % keeps the sign, so 360 is added first: 355 + 10 gives 5, and 2 + (−5) gives
			// 357.
			azimuth = (azimuth + 360) % 360;
		}
		// Runs even when no matrix was built, so listeners get the last azimuth again.
		notifyOrientation();
	}

	private void updateFromMagnetometer() {
		// Rotates magValues in place by the stored pitch and roll before the heading is taken from
		// the first two axes.
		rotateMagnetometer();
		// atan2(-x, y): a field along +y gives 0 degrees, and a field along -x gives 90.
		azimuth = (int) Math.toDegrees(Math.atan2(-magValues[0], magValues[1]));
		azimuth = (azimuth + 360) % 360;
		if (lastLocation != null && declinationModel == null) {
			declinationModel = new GeomagneticField(
					(float) lastLocation.getLatitude(),
					(float) lastLocation.getLongitude(),
					(float) lastLocation.getAltitude(),
					System.currentTimeMillis());
		}

		if (declinationModel != null) {
			azimuth = azimuth + declinationModel.getDeclination();
		}
		azimuth = (azimuth + 360) % 360;

		notifyOrientation();
	}
	
	// not used
	private void tiltCompensate() {
		// Tilt compensate magnetometer
		accX = accelValues[0];
		// Both y components are negated on the way in; the magnetic one is negated back when
		// written out.
		accY = -accelValues[1];
		accZ = accelValues[2];
		magX = magValues[0];
		magY = -magValues[1];
		magZ = magValues[2];

		// pitch first
		pitchRad = Math.atan2(accY, accZ);
		// calculate mag rotation around x
		sinTemp = Math.sin(pitchRad);
		cosTemp = Math.cos(pitchRad);
		rotatedMagY = magY * cosTemp - magZ * sinTemp;
		// magZ now holds its pitch-rotated value, which the roll step uses.
		magZ = magY * sinTemp + magZ * cosTemp;
		// accZ is pitch-rotated as well, so the roll is measured in the pitch-corrected frame.
		accZ = accY * sinTemp + accZ * cosTemp;
		// then roll
		rollRad = Math.atan2(-accX, accZ);
		// calculate mag rotation around y
		sinTemp = Math.sin(rollRad);
		cosTemp = Math.cos(rollRad);
		rotatedMagX = magX * cosTemp + magZ * sinTemp;
		rotatedMagZ = -magX * sinTemp + magZ * cosTemp;
		// replace magnetic values with compensated
		magValues[0] = (float) rotatedMagX;
		magValues[1] = (float) -rotatedMagY;
		magValues[2] = (float) rotatedMagZ;
	}

	private void rotateMagnetometer() {
		// Same two-step rotation as tiltCompensate, but the angles come from onRotationChanged
		// rather than from the accelerometer.
		magX = magValues[0];
		magY = -magValues[1];
		magZ = magValues[2];
		
		// calculate mag rotation around x
		sinTemp = Math.sin(pitchRad);
		cosTemp = Math.cos(pitchRad);
		rotatedMagY = magY * cosTemp - magZ * sinTemp;
		// This pitch-rotated magZ is the value the roll rotation below uses.
		magZ = magY * sinTemp + magZ * cosTemp;
		// then roll
		// calculate mag rotation around y
		sinTemp = Math.sin(rollRad);
		cosTemp = Math.cos(rollRad);
		rotatedMagX = magX * cosTemp + magZ * sinTemp;
		rotatedMagZ = -magX * sinTemp + magZ * cosTemp;
		// replace magnetic values with compensated
		magValues[0] = (float) rotatedMagX;
		magValues[1] = (float) -rotatedMagY;
		magValues[2] = (float) rotatedMagZ;
	}

	private void applyBearingCorrection() {
		// Requires lastLocation to be set; the blend applies only when the fix has both bearing
		// and speed and moves faster than 1 m/s.
		if (lastLocation.hasBearing() && lastLocation.hasSpeed()) {
			if (lastLocation.getSpeed() > 1f) {
				float bearing = lastLocation.getBearing();
				// Averages azimuth and bearing as unit vectors so wraparound works: 350 and 10
				// give a sin sum of 0 and a cos sum of about 1.97, so atan2 yields 0 rather than
				// the plain mean of 180.
				double angleSum = Math.cos(Math.toRadians(azimuth)) + Math.cos(Math.toRadians(bearing));
				angleSum = Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(azimuth)) + Math.sin(Math.toRadians(bearing)), angleSum));
				azimuth = (float) angleSum;
				azimuth = (azimuth + 360) % 360;
			}

		}
	}

	/**
	 * Notifies orientation listeners with the current azimuth
	 */
	private void notifyOrientation() {
		for (OrientationListener listener : listeners) {
			listener.onOrientationChanged(azimuth, this.timestamp);
		}
	}
	
	private void loadCalibration() {
		SharedPreferences hardIronPref = context.getSharedPreferences(
				PreferenceFileNames.HARD_IRON_OFFSET_PREFERENCES,
				Context.MODE_PRIVATE);
		// With the defaults, compensation changes nothing: zero offsets and unit scalars return
		// the raw reading, and calibrated is false anyway.
		calibrated = hardIronPref.getBoolean(HardIronKeys.HARD_IRON_CALIBRATED, false);
		hardIronEnabled = hardIronPref.getBoolean(HardIronKeys.HARD_IRON_ENABLED, false);
		
		hardIronAlpha = hardIronPref.getFloat(HardIronKeys.HARD_IRON_ALPHA, 0f);
		hardIronBeta = hardIronPref.getFloat(HardIronKeys.HARD_IRON_BETA, 0f);
		hardIronGamma = hardIronPref.getFloat(HardIronKeys.HARD_IRON_GAMMA, 0f);
		hardIronVector.setEntry(0, hardIronAlpha);
		hardIronVector.setEntry(1, hardIronBeta);
		hardIronVector.setEntry(2, hardIronGamma);

		// The soft-iron scalars use literal keys in the same preference file.
		softIronScalarX = hardIronPref.getFloat("soft-iron-scalarX", 1f);
		softIronScalarY = hardIronPref.getFloat("soft-iron-scalarY", 1f);
		softIronScalarZ = hardIronPref.getFloat("soft-iron-scalarZ", 1f);
		softIronMatrix.setEntry(0, 0, softIronScalarX);
		softIronMatrix.setEntry(1, 1, softIronScalarY);
		softIronMatrix.setEntry(2, 2, softIronScalarZ);
	}

	@Override
	public void updateLocation(Location location) {
		// Only stored; it feeds the declination model on a later update and the bearing blend.
		this.lastLocation = location;
	}

	/**
	 * Adds an orientation listener if not already present.
	 * 
	 * @param listener
	 */
	public void addListener(OrientationListener listener) {
		if (listeners.indexOf(listener) == -1) {
			listeners.add(listener);
		}
	}
	
	public void setHardIronEnabled(boolean enabled) {
		this.hardIronEnabled = enabled;
	}

	@Override
	public void onAccelerometer(float[] accelerometerValues,
			long timestamp) {
		System.arraycopy(accelerometerValues, 0, accelValues, 0,
				accelerometerValues.length);
		// The filter's returned array replaces accelValues, so the next copy writes into that
		// array.
		accelValues = accelFilter.filter(accelValues);
	}

	/**
	 * Removes an orientation listener.
	 * 
	 * @param listener
	 */
	public void removeListener(OrientationListener listener) {
		int listenerIndex = listeners.indexOf(listener);
		if (listenerIndex >= 0) {
			listeners.remove(listenerIndex);
		}
	}

	@Override
	public void onRotationChanged(float[] rotation, long timestamp) {
		// Uses indices 1 and 2 as pitch and roll in radians; index 0 is ignored.
		pitchRad = rotation[1];
		rollRad = rotation[2];
	}

	@Override
	public void onMagnetometer(float[] magneticFieldValues,
			long timestamp) {
		System.arraycopy(magneticFieldValues, 0, magValues, 0,
				magneticFieldValues.length);
		magValues = magFilter.filter(magValues);
		this.timestamp = timestamp;
		// hard- and soft-iron compensation
		if (hardIronEnabled && calibrated) {
			// The correction is (raw minus hard-iron offset) times the axis scalar: a raw x of 30,
			// alpha 10 and scalar 1.5 give (30 - 10) × 1.5 = 30.
			RealVector actualVector = new ArrayRealVector(3);
			actualVector.setEntry(0, magValues[0]);
			actualVector.setEntry(1, magValues[1]);
			actualVector.setEntry(2, magValues[2]);

			RealVector compensatedVector = softIronMatrix.operate(actualVector
					.subtract(hardIronVector));

			magValues[0] = (float) compensatedVector.getEntry(0);
			magValues[1] = (float) compensatedVector.getEntry(1);
			magValues[2] = (float) compensatedVector.getEntry(2);

		}
		// Every magnetometer reading triggers a recomputation and a notification.
		updateFromRotationMatrix();
	}
}
