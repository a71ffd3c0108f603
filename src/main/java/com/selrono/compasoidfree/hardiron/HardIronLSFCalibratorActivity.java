/*
 * Runs a hard-iron calibration screen. Each magnetometer event is low-pass filtered,
 * tilt-compensated with the latest filtered acceleration, shifted by the held offset and drawn as
 * a dot on a skin-specific gauge. The calibrate button flips collecting. While collecting is on,
 * readings go into three parallel sample lists; on the first event after it turns off,
 * finishSampling fits a sphere in solveOffset and, if the fit was used, offers to save its center.
 * Offsets and flags live in a SharedPreferences file that onCreate reads and saveCalibration or
 * resetCalibration write. Sensor listeners are attached in onResume and detached in onPause.
 */
package com.selrono.compasoidfree.hardiron;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.activity.CompassTabbedFragment;
import com.selrono.compasoidfree.surfaceview.gauge.airplane.GaugeCalibrationAirplaneSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.blue.GaugeCalibrationBlueSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.classic.GaugeCalibrationClassicSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.flat.GaugeCalibrationFlatSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.holo.GaugeCalibrationHoloSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.orange.GaugeCalibrationOrangeSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.ship.GaugeCalibrationShipSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.walker.GaugeCalibrationWalkerSurfaceView;
import com.selrono.compasoidfree.textureview.gauge.airplane.GaugeCalibrationAirplaneTextureView;
import com.selrono.compasoidfree.textureview.gauge.blue.GaugeCalibrationBlueTextureView;
import com.selrono.compasoidfree.textureview.gauge.classic.GaugeCalibrationClassicTextureView;
import com.selrono.compasoidfree.textureview.gauge.flat.GaugeCalibrationFlatTextureView;
import com.selrono.compasoidfree.textureview.gauge.holo.GaugeCalibrationHoloTextureView;
import com.selrono.compasoidfree.textureview.gauge.orange.GaugeCalibrationOrangeTextureView;
import com.selrono.compasoidfree.textureview.gauge.ship.GaugeCalibrationShipTextureView;
import com.selrono.compasoidfree.textureview.gauge.walker.GaugeCalibrationWalkerTextureView;

import java.util.ArrayList;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.linear.SingularValueDecomposition;

import unnamed.AccelerationListener;
import unnamed.AccelerometerSensor;
import unnamed.CalibrationHintKeys;
import unnamed.Gauge;
import unnamed.GaugeSurfaceTextureListener;
import unnamed.GravitySensor;
import unnamed.HardIronKeys;
import unnamed.LowPassFilter;
import unnamed.MagnetometerListener;
import unnamed.MagnetometerSensor;
import unnamed.PreferenceFileNames;
import unnamed.SensorCapabilityChecker;
import unnamed.SkinKeys;

/**
 * This class calibrates the hard-iron offset of the magnetic sensor by (1) collecting a set of magnetic samples
 * from the sensor, then (2) fitting a sphere to the samples by least squares:
 * 
 * x(t)^2 + y(t)^2 + z(t)^2 = x(t) * alpha + y(t) * beta + z(t) * gama + delta
 * 
 * The x(t), y(t), z(t) in this case represent the magnetic samples.
 * 
 * The center of the sphere, (alpha/2, beta/2, gama/2), becomes the offset.
 */
public class HardIronLSFCalibratorActivity extends Activity implements View.OnClickListener,
		AccelerationListener, MagnetometerListener
{
	private static final String TAG = HardIronLSFCalibratorActivity.class.getSimpleName();

	// Graphical Gauge
	private Gauge gaugeView;

	private static final int UPDATE_RATE = 1;

	// Calibration button
	Button calibrateButton;

	// Sensors
	private MagnetometerSensor magnetometerSensor;

	private AccelerometerSensor accelerometerSensor;
	private GravitySensor gravitySensor;

	/**
	 * Chooses between gravitySensor and accelerometerSensor; initSensors creates exactly one of
	 * them.
	 */
	private boolean useGravitySensor = false;

	// User hints
	boolean showHints = true;

	// True if the device is in landscape orientation, the sensor axes are
	// then remapped.
	private boolean backFacing = false;

	/**
	 * True while samples are being taken; toggleCalibrating flips it, and onMagnetometer uses it
	 * to choose between sampling and fitting.
	 */
	private boolean collecting = false;
	/**
	 * Set by collectSample during a round and cleared by finishSampling after the fit, so the fit
	 * runs once, on the first event after collecting stops; onClick also reads it to pick a
	 * branch.
	 */
	private boolean hasNewSamples = false;
	
	/**
	 * Loaded from preferences and set true by finishSampling; it has package access so
	 * HardIronSaveConfirmListener can read it.
	 */
	boolean calibrated = false;
	/**
	 * Persisted alongside the offsets; solveOffset sets it true after every fit.
	 */
	private boolean offsetEnabled = false;
	
	/**
	 * Gate checked by saveCalibration; it starts true, and HardIronSaveConfirmListener sets it
	 * true again before saving.
	 */
	boolean shouldSave = true;

	private TextView sampleCountText;

	// Sensor data
	private float[] dotPosition =
	{ 0f, 0f, 0f };
	/**
	 * Filtered, then tilt-compensated in place by computeCalibratedReading; collectSample stores
	 * this value without the offset subtracted.
	 */
	private float[] magneticReading =
	{ 0f, 0f, 0f };
	/**
	 * Latest filtered acceleration; computeCalibratedReading takes roll and pitch from it.
	 */
	private float[] accelReading =
	{ 0f, 0f, 0f };
	private float pointX = 0f;
	/**
	 * Last point sent to the gauge; updateGauge compares new points against these to skip moves of
	 * 1 or less.
	 */
	private float lastPointX = 0f;

	private float pointY = 0f;
	private float lastPointY = 0f;

	// Calibration offsets
	private float offsetX = 0f;
	private float offsetY = 0f;
	private float offsetZ = 0f;

	private LowPassFilter accelFilter;
	private LowPassFilter magneticFilter;
	
	/**
	 * Parallel lists: index i of each one holds one sample. solveOffset reads them by the same
	 * index and then empties all three.
	 */
	private ArrayList<Float> samplesX;
	private ArrayList<Float> samplesY;
	private ArrayList<Float> samplesZ;
	
	/**
	 * Rebuilt on each solveOffset call, with one row or entry per sample.
	 */
	private RealVector targetVector;
	private RealMatrix designMatrix;
	
	/**
	 * Running count of stored samples shown in sampleCountText; only collectSample changes it.
	 */
	private int sampleCount = 0;

	/**
	 * Replaced by loadSkinMode in onCreate before selectGauge reads it. It also selects the colors
	 * in updateGaugeColor and the casts in resetGaugeView.
	 */
	private int skinMode = 5;

	/**
	 * Working values for computeCalibratedReading; only that method writes them.
	 */
	private double calibratedX;
	private double calibratedY;
	private double calibratedZ;
	private double accelX;
	private double accelY;
	private double accelZ;

	private double magX;
	private double magY;
	private double magZ;
	private double rollAngle;
	private double pitchAngle;
	private double sinAngle;
	private double cosAngle;
	
	/**
	 * Holds the same value as Build.VERSION.SDK_INT, which some of the show methods read directly
	 * instead.
	 */
	private int sdkVersion = android.os.Build.VERSION.SDK_INT;

	/**
	 * The dialog is not cancelable, so one of its buttons must close it; Yes runs resetCalibration
	 * through HardIronResetConfirmListener, and No only dismisses it.
	 */
	private void showResetDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Attention:");
		builder.setMessage("Reset calibration?").setCancelable(false)
				.setPositiveButton("Yes", new HardIronResetConfirmListener(this))
				.setNegativeButton("No", new HardIronResetCancelListener(this));

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void showCalibrationTip()
	{
		Context context = HardIronLSFCalibratorActivity.this;
		int duration = Toast.LENGTH_LONG;

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.calibration_layout, null, false);

		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(duration);
		toast.show();
	}
	
	/**
	 * Offered by finishSampling only after a fit that set new offsets; Yes goes through
	 * HardIronSaveConfirmListener to saveCalibration.
	 */
	private void showSaveDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Attention:");
		builder.setMessage("Save offset to vehicle preferences?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new HardIronSaveConfirmListener(this))
				.setNegativeButton("No", new SaveCancelListener(this));

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Zeroes the held offsets, so dots are drawn from the compensated reading alone. It writes
	 * zeros and false flags under the keys loadCalibration reads, so the next start also begins
	 * uncalibrated; commit writes synchronously.
	 */
	final void resetCalibration()
	{
		calibrateButton.setTextColor(Color.rgb(255, 255, 255));
		calibrateButton.setText("Calibrate");

		offsetX = 0;
		offsetY = 0;
		offsetZ = 0;

		// Persist the offset.
		SharedPreferences settings = getSharedPreferences(
				PreferenceFileNames.HARD_IRON_OFFSET_PREFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(HardIronKeys.HARD_IRON_ALPHA, offsetX);
		editor.putFloat(HardIronKeys.HARD_IRON_BETA, offsetY);
		editor.putFloat(HardIronKeys.HARD_IRON_GAMMA, offsetZ);
		editor.putBoolean(HardIronKeys.HARD_IRON_CALIBRATED, false);
		editor.putBoolean(HardIronKeys.HARD_IRON_ENABLED, false);
		editor.commit();

		Toast.makeText(this, "The calibration has been reset.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Pushes the point only when x or y moved more than 1 since the last push. For example, with a
	 * last point of (3, 4), the point (3.5, 4.9) is skipped, while (4.2, 4) is drawn and becomes
	 * the new reference. A change of color alone therefore waits for the next such move.
	 */
	private void updateGauge(float x, float y, int color)
	{
		pointX = x;
		pointY = y;

		if (pointX > lastPointX + 1 || pointX < lastPointX - 1 || pointY > lastPointY + 1
				|| pointY < lastPointY - 1)
		{
			gaugeView.setValue(pointX, pointY, color);
			lastPointX = pointX;
			lastPointY = pointY;
		}
	}

	private void showSampleCount(int value)
	{
		sampleCountText.setText(String.valueOf(value));
	}

	/**
	 * Replaces whatever gauge_layout holds with the surface gauge. Z-order on top places the
	 * surface above the window, and the translucent format keeps undrawn pixels transparent.
	 * setContentView must already have run so gauge_layout can be found.
	 */
	@TargetApi(9)
	private void setupSurfaceGauge(Gauge gaugeView)
	{
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.gauge_layout);
		layout.removeAllViews();
		((SurfaceView) gaugeView).setZOrderOnTop(true);
		((SurfaceView) gaugeView).getHolder().setFormat(PixelFormat.TRANSLUCENT);
		layout.addView((SurfaceView) gaugeView);
	}

	/**
	 * Used on API 14 and later, where TextureView exists; setOpaque(false) keeps the layout behind
	 * the gauge visible, and the listener is bound to this gauge instance.
	 */
	@TargetApi(14)
	private void setupTextureGauge(Gauge gaugeView)
	{
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.gauge_layout);
		layout.removeAllViews();
		layout.addView((TextureView) gaugeView);

		((TextureView) gaugeView).setSurfaceTextureListener(new GaugeSurfaceTextureListener(
				gaugeView));
		((TextureView) gaugeView).setOpaque(false);
	}

	/**
	 * Runs in onResume before the sensors are registered, so backFacing is set before
	 * setRemapEnabled reads it. Only landscape turns it on; every other value, including
	 * undefined, leaves it off.
	 */
	private void updateOrientation()
	{
		// Get the current screen orientation
		int orientation = getResources().getConfiguration().orientation;

		// We only support landscape and portrait mode due to magnetometer
		// orientation.
		switch (orientation)
		{
		case Configuration.ORIENTATION_UNDEFINED:
			backFacing = false;
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			Toast.makeText(this, "Compass facing top of device parallel to the screen.",
					Toast.LENGTH_SHORT).show();
			backFacing = false;
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			Toast.makeText(this, "Compass facing back of device parallel to the camera.",
					Toast.LENGTH_SHORT).show();
			backFacing = true;
			break;
		default:
			backFacing = false;
		}
	}

	/**
	 * The back key and outside touches cannot dismiss this dialog; only button_finished closes it.
	 * Ticking the check box sets showHints to false, which onPause saves, so onStart skips the
	 * dialog next time.
	 */
	private void showHintsDialog()
	{
		final Dialog dialog;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Hard-Iron Calibration");

		View view = getLayoutInflater().inflate(R.layout.calibrate_hard_iron_tip_0_layout, null);
		builder.setView(view);

		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		Button button = (Button) view.findViewById(R.id.button_finished);
		button.setOnClickListener(new HardIronCancelListener(this, dialog));

		CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box_show_hints);
		checkBox.setOnCheckedChangeListener(new HardIronHintsCheckListener(this));

		dialog.show();
	}

	/**
	 * Maps skinMode 0 to 7 to a gauge skin and unknown values to classic. Each show method builds
	 * the surface variant below API 14 and the texture variant otherwise; resetGaugeView relies on
	 * this same mapping when it casts gaugeView.
	 */
	private void selectGauge()
	{
		switch (skinMode)
		{
		case 0:
			showClassicGauge();
			break;
		case 1:
			showHoloGauge();
			break;
		case 2:
			showOrangeGauge();
			break;
		case 3:
			showBlueGauge();
			break;
		case 4:
			showAirplaneGauge();
			break;
		case 5:
			showShipGauge();
			break;
		case 6:
			showWalkerGauge();
			break;
		case 7:
			showFlatGauge();
			break;

		default:
			showClassicGauge();
			break;
		}
	}

	private void showAirplaneGauge()
	{
		// ICE_CREAM_SANDWICH is API 14, the level that added TextureView.
		if (sdkVersion < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			gaugeView = new GaugeCalibrationAirplaneSurfaceView(HardIronLSFCalibratorActivity.this);
			setupSurfaceGauge(gaugeView);
		} else
		{
			gaugeView = new GaugeCalibrationAirplaneTextureView(HardIronLSFCalibratorActivity.this);
			setupTextureGauge(gaugeView);
		}
	}

	private void showBlueGauge()
	{
		if (sdkVersion < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			gaugeView = new GaugeCalibrationBlueSurfaceView(HardIronLSFCalibratorActivity.this);
			setupSurfaceGauge(gaugeView);
		} else
		{
			gaugeView = new GaugeCalibrationBlueTextureView(HardIronLSFCalibratorActivity.this);
			setupTextureGauge(gaugeView);
		}
	}

	private void showClassicGauge()
	{
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			gaugeView = new GaugeCalibrationClassicSurfaceView(HardIronLSFCalibratorActivity.this);
			setupSurfaceGauge(gaugeView);
		} else
		{
			gaugeView = new GaugeCalibrationClassicTextureView(HardIronLSFCalibratorActivity.this);
			setupTextureGauge(gaugeView);
		}
	}

	private void showFlatGauge()
	{
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			gaugeView = new GaugeCalibrationFlatSurfaceView(HardIronLSFCalibratorActivity.this);
			setupSurfaceGauge(gaugeView);
		} else
		{
			gaugeView = new GaugeCalibrationFlatTextureView(HardIronLSFCalibratorActivity.this);
			setupTextureGauge(gaugeView);
		}
	}

	private void showHoloGauge()
	{
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			gaugeView = new GaugeCalibrationHoloSurfaceView(HardIronLSFCalibratorActivity.this);
			setupSurfaceGauge(gaugeView);
		} else
		{
			gaugeView = new GaugeCalibrationHoloTextureView(HardIronLSFCalibratorActivity.this);
			setupTextureGauge(gaugeView);
		}
	}

	private void showOrangeGauge()
	{
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			gaugeView = new GaugeCalibrationOrangeSurfaceView(HardIronLSFCalibratorActivity.this);
			setupSurfaceGauge(gaugeView);
		} else
		{
			gaugeView = new GaugeCalibrationOrangeTextureView(HardIronLSFCalibratorActivity.this);
			setupTextureGauge(gaugeView);
		}
	}

	private void showShipGauge()
	{
		if (sdkVersion < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			gaugeView = new GaugeCalibrationShipSurfaceView(HardIronLSFCalibratorActivity.this);
			setupSurfaceGauge(gaugeView);
		} else
		{
			gaugeView = new GaugeCalibrationShipTextureView(HardIronLSFCalibratorActivity.this);
			setupTextureGauge(gaugeView);
		}
	}

	private void showWalkerGauge()
	{
		if (sdkVersion < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			gaugeView = new GaugeCalibrationWalkerSurfaceView(HardIronLSFCalibratorActivity.this);
			setupSurfaceGauge(gaugeView);
		} else
		{
			gaugeView = new GaugeCalibrationWalkerTextureView(HardIronLSFCalibratorActivity.this);
			setupTextureGauge(gaugeView);
		}
	}

	/**
	 * Uses the gravity sensor when the checker supports it, otherwise the accelerometer. onPause
	 * and onResume branch on useGravitySensor to reach the one created.
	 */
	private void initSensors()
	{
		SensorCapabilityChecker checker = new SensorCapabilityChecker(this);
		useGravitySensor = checker.hasFusedSensors();

		if (useGravitySensor)
		{
			gravitySensor = new GravitySensor(this);
		} else
		{
			accelerometerSensor = new AccelerometerSensor(this);
		}
	}

	/**
	 * Rotates the magnetic vector so it reads as if the device lay flat. Roll comes from the
	 * acceleration Y and Z, and pitch comes from the roll-corrected acceleration. Y is negated on
	 * entry and negated back on output. Example: a flat device with acceleration (0, 0, 9.81)
	 * gives roll and pitch of 0, sines of 0 and cosines of 1, so the reading comes out unchanged.
	 */
	private void computeCalibratedReading()
	{
		accelX = accelReading[0];
		accelY = -accelReading[1];
		accelZ = accelReading[2];

		magX = magneticReading[0];
		magY = -magneticReading[1];
		magZ = magneticReading[2];

		// Rotate around the X axis by the roll angle
		rollAngle = Math.atan2(accelY, accelZ);
		sinAngle = Math.sin(rollAngle);
		cosAngle = Math.cos(rollAngle);

		// Uses the original magZ, so this line must stay before the next one overwrites magZ.
		calibratedY = magY * cosAngle - magZ * sinAngle;

		magZ = magY * sinAngle + magZ * cosAngle;
		// Rotating the acceleration as well makes the pitch below independent of roll.
		accelZ = accelY * sinAngle + accelZ * cosAngle;

		// Using the z value rotated around X axis to get the pitch angle
		pitchAngle = Math.atan2(-accelX, accelZ);
		sinAngle = Math.sin(pitchAngle);
		cosAngle = Math.cos(pitchAngle);

		// magZ here is the roll-corrected value from above.
		calibratedX = magX * cosAngle + magZ * sinAngle;
		calibratedZ = -magX * sinAngle + magZ * cosAngle;

		// Written back in place, so the offset subtraction and collectSample in onMagnetometer
		// both see the compensated values.
		magneticReading[0] = (float) calibratedX;
		magneticReading[1] = (float) -calibratedY;
		magneticReading[2] = (float) calibratedZ;
	}

	/**
	 * Chooses the dot color from skinMode and collecting: an accent color while collecting,
	 * Color.WHITE otherwise, Color.BLACK when idle on skin 5, and a separate idle color for
	 * unknown skins. Only the first two dotPosition entries reach the gauge.
	 */
	private void updateGaugeColor()
	{
		switch (skinMode)
		{
		case 0:
			if (collecting)
				updateGauge(dotPosition[0], dotPosition[1], Color.rgb(51, 181, 229));
			if (!collecting)
				updateGauge(dotPosition[0], dotPosition[1], Color.WHITE);
			break;
		case 1:
			if (collecting)
				updateGauge(dotPosition[0], dotPosition[1], Color.rgb(153, 204, 0));
			if (!collecting)
				updateGauge(dotPosition[0], dotPosition[1], Color.WHITE);
			break;
		case 2:
			if (collecting)
				updateGauge(dotPosition[0], dotPosition[1], Color.rgb(153, 204, 0));
			if (!collecting)
				updateGauge(dotPosition[0], dotPosition[1], Color.WHITE);
			break;
		case 3:
			if (collecting)
				updateGauge(dotPosition[0], dotPosition[1], Color.rgb(153, 204, 0));
			if (!collecting)
				updateGauge(dotPosition[0], dotPosition[1], Color.WHITE);
			break;
		case 4:
			if (collecting)
				updateGauge(dotPosition[0], dotPosition[1], Color.rgb(153, 204, 0));
			if (!collecting)
				updateGauge(dotPosition[0], dotPosition[1], Color.WHITE);
			break;
		case 5:
			if (collecting)
				updateGauge(dotPosition[0], dotPosition[1], Color.rgb(218, 178, 55));
			if (!collecting)
				updateGauge(dotPosition[0], dotPosition[1], Color.BLACK);
			break;
		case 6:
			if (collecting)
				updateGauge(dotPosition[0], dotPosition[1], Color.rgb(153, 204, 0));
			if (!collecting)
				updateGauge(dotPosition[0], dotPosition[1], Color.WHITE);
			break;
		case 7:
			if (collecting)
				updateGauge(dotPosition[0], dotPosition[1], Color.rgb(153, 204, 0));
			if (!collecting)
				updateGauge(dotPosition[0], dotPosition[1], Color.WHITE);
			break;
		default:
			if (collecting)
				updateGauge(dotPosition[0], dotPosition[1], Color.rgb(51, 181, 229));
			if (!collecting)
				updateGauge(dotPosition[0], dotPosition[1], Color.rgb(153, 204, 0));
			break;
		}
	}

	/**
	 * Clears the plotted dots. Each case casts gaugeView to the class that selectGauge built for
	 * the same skinMode and SDK test, so a skin added to one switch must be added to the other, or
	 * the cast fails.
	 */
	private void resetGaugeView()
	{
		switch (skinMode)
		{
		case 0:
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				((GaugeCalibrationClassicSurfaceView) gaugeView).clearDots();
			} else
			{
				((GaugeCalibrationClassicTextureView) gaugeView).clearDots();
			}
			break;
		case 1:
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				((GaugeCalibrationHoloSurfaceView) gaugeView).clearPoints();
			} else
			{
				((GaugeCalibrationHoloTextureView) gaugeView).clearPoints();
			}
			break;
		case 2:
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				((GaugeCalibrationOrangeSurfaceView) gaugeView).clearPoints();
			} else
			{
				((GaugeCalibrationOrangeTextureView) gaugeView).clearPoints();
			}
			break;
		case 3:
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				((GaugeCalibrationBlueSurfaceView) gaugeView).clearPoints();
			} else
			{
				((GaugeCalibrationBlueTextureView) gaugeView).clearPoints();
			}
			break;
		case 4:
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				((GaugeCalibrationAirplaneSurfaceView) gaugeView).clearPoints();
			} else
			{
				((GaugeCalibrationAirplaneTextureView) gaugeView).clearPoints();
			}
			break;
		case 5:
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				((GaugeCalibrationShipSurfaceView) gaugeView).clearPoints();
			} else
			{
				((GaugeCalibrationShipTextureView) gaugeView).clearPoints();
			}
			break;
		case 6:
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				((GaugeCalibrationWalkerSurfaceView) gaugeView).clearPoints();
			} else
			{
				((GaugeCalibrationWalkerTextureView) gaugeView).clearPoints();
			}
			break;
		case 7:
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				((GaugeCalibrationFlatSurfaceView) gaugeView).clearPoints();
			} else
			{
				((GaugeCalibrationFlatTextureView) gaugeView).clearPoints();
			}
			break;

		default:
			((GaugeCalibrationClassicSurfaceView) gaugeView).clearDots();
			break;
		}
	}
	
	/**
	 * Stores the current compensated reading unless it lies within 1 of the last stored sample on
	 * all three axes. Example: with a last sample of (20, 5, -3), the reading (20.8, 5.5, -3.2) is
	 * skipped and (21.2, 5, -3) is stored. The first sample of a round is always kept, so
	 * solveOffset never sees empty lists. hasNewSamples is set even when a reading is skipped.
	 */
	private void collectSample()
	{
		if(samplesX.size() == 0)
		{
			samplesX.add(magneticReading[0]);
			samplesY.add(magneticReading[1]);
			samplesZ.add(magneticReading[2]);
			
			sampleCount++;
		}
		else if (magneticReading[0] > samplesX.get(samplesX.size() - 1) + 1 || magneticReading[0] < samplesX.get(samplesX.size() - 1) - 1
				|| magneticReading[1] > samplesY.get(samplesY.size() - 1) + 1 || magneticReading[1] < samplesY.get(samplesY.size() - 1) - 1
				|| magneticReading[2] > samplesZ.get(samplesZ.size() - 1) + 1 || magneticReading[2] < samplesZ.get(samplesZ.size() - 1) - 1)
		{
			samplesX.add(magneticReading[0]);
			samplesY.add(magneticReading[1]);
			samplesZ.add(magneticReading[2]);
			
			sampleCount++;
		}
		
		showSampleCount(sampleCount);
		hasNewSamples = true;
	}
	
	/**
	 * Called from onMagnetometer once collecting is off. With new samples it fits, and offers
	 * saving only if solveOffset used the fit. Clearing hasNewSamples afterwards stops later
	 * events from fitting again; while calibrated is true, those events still arrive here but
	 * change nothing.
	 */
	private void finishSampling()
	{
		if(hasNewSamples)
		{
			// Set before the fit, so the first fit relabels the button too.
			calibrated = true;
			if(solveOffset())
				showSaveDialog();
		}
		
		hasNewSamples = false;
		calibrated = true;
	}
	
	/**
	 * Least-squares fit of the sphere from the class comment. Each design row is (x, y, z, 1) and
	 * each target is x^2 + y^2 + z^2, so the solution is (alpha, beta, gama, delta). A unique fit
	 * needs at least four samples that do not lie on one plane. With fewer, the held offset stays
	 * and false is returned, so no save is offered.
	 */
	private boolean solveOffset()
	{
		boolean solvable = samplesX.size() >= 4;
		// Set up the target vector
		targetVector = new ArrayRealVector(samplesX.size());
		
		for(int i = 0; i < targetVector.getDimension(); i++)
		{
			// The target for row i is the squared length of sample i; for example, (3, 4, 0) gives
			// 25.
			double value = Math.pow(samplesX.get(i), 2) + Math.pow(samplesY.get(i), 2) + Math.pow(samplesZ.get(i), 2);
			targetVector.setEntry(i, value);
		}
		
		// Set up the design matrix
		designMatrix = new Array2DRowRealMatrix(samplesX.size(), 4);
		
		// Row i is (x_i, y_i, z_i, 1); the constant column carries delta.
		for(int i = 0; i < designMatrix.getRowDimension(); i++)
		{
			for(int j = 0; j < designMatrix.getColumnDimension(); j++)
			{
				switch(j)
				{
				case 0:
					designMatrix.setEntry(i, j, samplesX.get(i));
					break;
				case 1:
					designMatrix.setEntry(i, j, samplesY.get(i));
					break;
				case 2:
					designMatrix.setEntry(i, j, samplesZ.get(i));
					break;
				case 3:
					designMatrix.setEntry(i, j, 1);
					break;
				}
			}
		}
		
		// Normal equations: the solution is (A^T A)^-1 A^T b for design A and target b, and A^T A
		// is 4 by 4 whatever the sample count.
		RealMatrix designMatrixTransposed = designMatrix.transpose();
		RealMatrix designMatrixProduct = designMatrixTransposed.multiply(designMatrix);
		
		// The SVD solver's getInverse returns a pseudo-inverse, so a singular A^T A still yields a
		// vector.
		SingularValueDecomposition svd = new SingularValueDecomposition(designMatrixProduct);
		DecompositionSolver solver = svd.getSolver();
		RealMatrix inverseDesignMatrixProduct = solver.getInverse();
		
		RealVector leastSquareSolution = inverseDesignMatrixProduct.multiply(designMatrix.transpose()).operate(targetVector);
		
		// Halving turns (alpha, beta, gama) into the center. Samples on a sphere of radius r
		// around (10, -5, 3) satisfy x^2+y^2+z^2 = 20x - 10y + 6z + r^2 - 134, so the fit gives
		// (20, -10, 6, r^2 - 134) and halving yields offsets (10, -5, 3); the halved fourth entry
		// is not read.
		leastSquareSolution = leastSquareSolution.mapMultiply(0.5);
		
		// The samples are raw readings, so the center is the whole offset and replaces the one held.
		if(solvable)
		{
			offsetX = (float) leastSquareSolution.getEntry(0);
			offsetY = (float) leastSquareSolution.getEntry(1);
			offsetZ = (float) leastSquareSolution.getEntry(2);
		}
		
		// Empties the lists so the next round starts a fresh fit, and collectSample then stores
		// its first reading unconditionally.
		samplesX.removeAll(samplesX);
		samplesY.removeAll(samplesY);
		samplesZ.removeAll(samplesZ);
		
		// Set after every fit, including one with too few samples.
		offsetEnabled = true;
		
		// finishSampling sets calibrated before calling here, so on that path the button always
		// becomes Restart.
		if(calibrated)
		{
			calibrateButton.setTextColor(Color.rgb(255, 187, 51));
			calibrateButton.setText("Restart");
		}
		return solvable;
	}
	
	/**
	 * Defaults of 0 and false mean a first run starts with no offset and the Calibrate label;
	 * onCreate calls this before choosing the button label.
	 */
	private void loadCalibration()
	{
		SharedPreferences settings = getSharedPreferences(
				PreferenceFileNames.HARD_IRON_OFFSET_PREFERENCES, MODE_PRIVATE);
		offsetX = settings.getFloat(HardIronKeys.HARD_IRON_ALPHA, 0);
		offsetY = settings.getFloat(HardIronKeys.HARD_IRON_BETA, 0);
		offsetZ = settings.getFloat(HardIronKeys.HARD_IRON_GAMMA, 0);
		calibrated = settings.getBoolean(HardIronKeys.HARD_IRON_CALIBRATED, false);
		offsetEnabled= settings.getBoolean(HardIronKeys.HARD_IRON_ENABLED, false);
	}

	/**
	 * Skin 0, the classic gauge, is used when nothing is stored.
	 */
	private void loadSkinMode()
	{
		SharedPreferences settings = getSharedPreferences(
				PreferenceFileNames.SKINS_PREFERENCES, MODE_PRIVATE);
		skinMode = settings.getInt(SkinKeys.SKIN_MODE, 0);
	}

	/**
	 * Defaults to true, so the hints dialog shows until the user opts out.
	 */
	private void loadHintsPreference()
	{
		SharedPreferences settings = getSharedPreferences(
				PreferenceFileNames.HINTS_PREFERENCES, MODE_PRIVATE);

		showHints = settings.getBoolean(CalibrationHintKeys.CALIBRATION_HINTS_ENABLED,
				true);
	}

	/**
	 * Called from onPause, so the check box choice made in the hints dialog carries over to the
	 * next onStart.
	 */
	private void saveHintsPreference()
	{
		SharedPreferences settings = getSharedPreferences(
				PreferenceFileNames.HINTS_PREFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(CalibrationHintKeys.CALIBRATION_HINTS_ENABLED, showHints);
		editor.commit();
	}

	/**
	 * Writes the held offsets and flags under the keys loadCalibration reads; commit writes
	 * synchronously. With shouldSave false, only a toast is shown.
	 */
	final void saveCalibration()
	{
		if(shouldSave)
		{
			// Persist the offset.
			SharedPreferences settings = getSharedPreferences(
					PreferenceFileNames.HARD_IRON_OFFSET_PREFERENCES, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putFloat(HardIronKeys.HARD_IRON_ALPHA, offsetX);
			editor.putFloat(HardIronKeys.HARD_IRON_BETA, offsetY);
			editor.putFloat(HardIronKeys.HARD_IRON_GAMMA, offsetZ);
			editor.putBoolean(HardIronKeys.HARD_IRON_CALIBRATED, calibrated);
			editor.putBoolean(HardIronKeys.HARD_IRON_ENABLED, offsetEnabled);
			editor.commit();
	
			Toast.makeText(this, "The calibration has been saved.", Toast.LENGTH_SHORT).show();
		} else
		{
			Toast.makeText(this, "The calibration has not been saved.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Get the raw acceleration sensor data values.
	 */
	@Override
	public void onAccelerometer(float[] rawSensorValues, long timestamp)
	{
		// Copy over the acceleration sensor values.
		System.arraycopy(rawSensorValues, 0, accelReading, 0, rawSensorValues.length);
		// Acceleration events only update this state; computeCalibratedReading uses it on the next
		// magnetometer event, and drawing happens only there.
		accelReading = accelFilter.filter(accelReading);
	}

	public boolean isCalibrating()
	{
		return collecting;
	}

	/**
	 * Clears the plotted dots before asking, so they are gone even if the user answers No.
	 */
	public void requestReset()
	{
		resetGaugeView();
		showResetDialog();
	}

	/**
	 * Flips collecting. onMagnetometer reacts on its next event by sampling or by fitting.
	 */
	public void toggleCalibrating()
	{
		collecting = !collecting;
	}

	/**
	 * The magnetic sensor values have changed.
	 */
	@Override
	public void onMagnetometer(float[] rawMagValues, long timestamp)
	{
		// Copy over the magnetic sensor values.
		System.arraycopy(rawMagValues, 0, magneticReading, 0, rawMagValues.length);
		// Order matters: filter, then compensate, then subtract the offset. The samples skip the
		// subtraction, while the dots include it.
		magneticReading = magneticFilter.filter(magneticReading);

		// Compensate the tilt of the device
		computeCalibratedReading();

		// Update gauge points
		dotPosition[0] = magneticReading[0] - offsetX;
		dotPosition[1] = magneticReading[1] - offsetY;
		dotPosition[2] = magneticReading[2] - offsetZ;
		
		if(collecting)
		{
			collectSample();
		}
		if(!collecting)
		{
			// hasNewSamples means a round has just ended and must be fitted; calibrated alone only
			// lets finishSampling run without effect.
			if(hasNewSamples || calibrated)
			{
				finishSampling();
			}
		}
		
		// Runs on every event, so the dot tracks the reading whether or not samples are being
		// taken.
		updateGaugeColor();
	}

	/**
	 * Called when the user clicks the button.
	 */
	@Override
	public void onClick(View v)
	{
		// With no samples pending, a press sets the Stop label, clears the dots and flips
		// collecting, which starts a round from idle. Once a round has stored a sample,
		// hasNewSamples stays true until the fit, so a press takes the last branch and stops
		// collecting; the fit and the Restart label follow on the next magnetometer event.
		if (v.equals(calibrateButton))
		{
			if(!hasNewSamples && !calibrated)
			{
				calibrateButton.setText("Stop");
				calibrateButton.setTextColor(Color.rgb(255, 68, 68));
	
				resetGaugeView();
				toggleCalibrating();
			}
			else if(!hasNewSamples && calibrated)
			{
				calibrateButton.setText("Stop");
				calibrateButton.setTextColor(Color.rgb(255, 68, 68));
	
				resetGaugeView();
				toggleCalibrating();				
			}
			else
			{
				toggleCalibrating();
				resetGaugeView();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		loadCalibration();
		loadSkinMode();

		setContentView(R.layout.calibrate_hard_iron_layout);

		// Needs skinMode from loadSkinMode and the layout set above, since the gauge is added to
		// gauge_layout.
		selectGauge();

		samplesX = new ArrayList<Float>();
		samplesY = new ArrayList<Float>();
		samplesZ = new ArrayList<Float>();
		
		magnetometerSensor = new MagnetometerSensor(this);

		calibrateButton = (Button) findViewById(R.id.button_purchase);
		calibrateButton.setOnClickListener(this);

		// The label reflects the stored calibrated flag read by loadCalibration.
		if (calibrated)
		{
			calibrateButton.setTextColor(Color.rgb(255, 187, 51));
			calibrateButton.setText("Recalibrate");
		}

		sampleCountText = (TextView) findViewById(R.id.value_y_axis);

		// Chooses gravity or accelerometer before onResume registers with it.
		initSensors();

		magneticFilter = new LowPassFilter();
		accelFilter = new LowPassFilter();

		magneticFilter.setWindowSize(10);
		accelFilter.setWindowSize(5);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.settings_bearing_hard_iron_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
		case R.id.menu_compass:
		{
			Intent intent = new Intent();

			intent.setClass(HardIronLSFCalibratorActivity.this, CompassTabbedFragment.class);
			startActivity(intent);
			break;
		}
		case R.id.menu_reset:
		{
			requestReset();
			break;
		}
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		saveHintsPreference();

		// Detaches from the same sensors onResume attached, so no readings arrive while paused.
		magnetometerSensor.removeListener(this);

		if (useGravitySensor)
		{
			gravitySensor.removeListener(this);
		} else
		{
			accelerometerSensor.removeListener(this);
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Orientation is read before the sensors are attached, so the remap flag matches the
		// current rotation.
		updateOrientation();

		magnetometerSensor.setRemapEnabled(backFacing);
		magnetometerSensor.addListener(this);

		if (useGravitySensor)
		{
			gravitySensor.setRemapEnabled(backFacing);
			gravitySensor.addListener(this);
		} else
		{
			accelerometerSensor.setRemapEnabled(backFacing);
			accelerometerSensor.addListener(this);
		}

	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Read on every start, so a choice saved in onPause applies the next time the screen
		// becomes visible.
		loadHintsPreference();
		if (showHints)
		{
			showHintsDialog();
		}
	}
}
