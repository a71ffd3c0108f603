package com.selrono.compasoidfree.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.hardiron.HardIronLSFCalibratorActivity;

import java.text.DecimalFormat;

import unnamed.AccelerationListener;
import unnamed.AccelerometerSensor;
import unnamed.BillingFragment;
import unnamed.GaugeManager;
import unnamed.GaugeSet;
import unnamed.GpsLocationSource;
import unnamed.GpsPreferenceKeys;
import unnamed.GravitySensor;
import unnamed.GyroscopeSensor;
import unnamed.HardIronKeys;
import unnamed.MagnetometerListener;
import unnamed.MagnetometerSensor;
import unnamed.OrientationFusion;
import unnamed.OrientationListener;
import unnamed.PreferenceFileNames;
import unnamed.LocationUpdateListener;
import unnamed.RotationListener;
import unnamed.SensorCapabilityChecker;
import unnamed.SensorDispatcher;

/**
 * Fragment that shows the compass gauges, the GPS and field distortion status
 * icons and lets the user select a skin.
 */
public class CompassFragment extends BillingFragment implements
		View.OnClickListener, AccelerationListener, RotationListener,
		OrientationListener, LocationUpdateListener, MagnetometerListener {
	// Tolerances for the compass, in microteslas.
	private static final int COMPENSATION_TOLERANCE = 9;

	// States of the compensation icon
	private static final int COMPENSATION_OK = 0;
	private static final int COMPENSATION_OUT_OF_RANGE = 1;
	private static final int COMPENSATION_CALIBRATED = 2;

	// States of the satellite status icon
	static final int SATELLITE_FIXED = 0;
	static final int SATELLITE_SEARCHING = 1;
	static final int SATELLITE_STALE = 2;

	/**
	 * Minimum amount of time to wait between field distortion warnings.
	 */
	private static final long ALERT_INTERVAL_MS = 30 * 1000L;

	private TextView latitudeText, longitudeText;

	private TextView yAxisText;

	private View purchaseLayout;

	private GaugeSet gauges;

	// Warns the user about a distorted magnetic field.
	private Toast fieldWarningToast;

	// GPS context
	boolean gpsEnabled = true;

	// Hard iron compensation state
	boolean hardIronEnabled = false;
	boolean hardIronCalibrated = false;

	/**
	 * True if the fused orientation sensor is available, false otherwise
	 */
	private boolean fusedSensorsAvailable = false;

	/**
	 * True if the compass is orientated facing through the back of the device,
	 * false if not
	 */
	private boolean facingBack = false;

	/**
	 * Latest magnetometer reading, copied in by onMagnetometer and passed to
	 * updateMagnitudeStatus.
	 */
	private float[] latestMagnetometerValues = new float[] { 0, 0, 0 };

	private float[] gravityValues = new float[] { 0, 0, 0 };
	/**
	 * Indices 1 and 2 hold tilt angles in radians set by onAccelerometer; index 0 is not
	 * written in this class.
	 */
	float[] orientationAngles = new float[] { 0, 0, 0 };

	int satelliteStatus = SATELLITE_SEARCHING;
	/**
	 * The last* fields hold the icon state last drawn, so the icons are redrawn only when a status
	 * changes.
	 */
	private int lastSatelliteStatus = SATELLITE_SEARCHING;
	private int compensationStatus = COMPENSATION_OK;
	private int lastCompensationStatus = COMPENSATION_OK;

	// Last location from GPS
	Location lastLocation;

	// All of the (potential) icons we might have over the compass gauge.
	private ImageView compensationIcon;
	ImageView satelliteIcon;
	// Determines bearing decimal precision
	private DecimalFormat degreeFormat;
	// Determines lat/long decimal precision
	private DecimalFormat coordinateFormat;

	// The current skin index
	private int skinMode = 1;

	// Magnetic field strength at the current location
	private GeomagneticField geomagneticField;

	private GaugeManager gaugeFactory;

	/**
	 * Only one of legacyOrientationSensor and fusedOrientationSensor is created, depending on
	 * fusedSensorsAvailable. The other stays null, so every use must branch on that same flag.
	 */
	private AccelerometerSensor legacyOrientationSensor;
	private GravitySensor fusedOrientationSensor;
	private MagnetometerSensor magnetometerSensor;
	private GyroscopeSensor gyroscopeSensor;
	OrientationFusion orientationFusion;
	GpsLocationSource locationSensor;
	private SensorDispatcher sensorDispatcher;

	private void hidePurchaseLayout() {
		if (purchaseLayout != null) {
			purchaseLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Time of the last field distortion warning.
	 */
	private long lastWarningTime = 0;

	/**
	 * The position of the clicked item becomes the skin mode, so this array's order decides which
	 * applySkin case runs.
	 */
	private void showSkinDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

		// Build our (custom) dialog.
		builder.setTitle("Select Skin");

		final ListView list = new ListView(this.getActivity());
		final String[] items = new String[8];
		items[0] = "Classic";
		items[1] = "Holo";
		items[2] = "Orange";
		items[3] = "Blue";
		items[4] = "Airplane";
		items[5] = "Ship";
		items[6] = "Walker";
		items[7] = "Flat";

		final CompassIconAdapter skinAdapter = new CompassIconAdapter(this,
				this.getActivity(), items);

		list.setAdapter(skinAdapter);
		// skinMode indexes this eight-item list.
		list.setItemChecked(this.skinMode, true);
		builder.setView(list);

		final Dialog dialog = builder.create();
		list.setOnItemClickListener(new SkinAdapterClickListener(this, dialog));

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Same as showSkinDialog, but uses a plain single-choice list instead of CompassIconAdapter.
	 */
	private void showSkinChoiceDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

		// Build our skin selector dialog
		builder.setTitle("Select Skin");

		final ListView list = new ListView(this.getActivity());
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		final String[] items = new String[8];
		items[0] = "Classic";
		items[1] = "Holo";
		items[2] = "Orange";
		items[3] = "Blue";
		items[4] = "Airplane";
		items[5] = "Ship";
		items[6] = "Walker";
		items[7] = "Flat";
		list.setAdapter(new ArrayAdapter<String>(this.getActivity(),
				android.R.layout.simple_list_item_single_choice,
				android.R.id.text1, items));

		list.setItemChecked(this.skinMode, true);

		builder.setView(list);

		final Dialog dialog = builder.create();
		list.setOnItemClickListener(new SkinChoiceClickListener(this, dialog));

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Derives the compass facing from the screen orientation and tells the
	 * user about it.
	 */
	private void updateFacingFromOrientation() {
		// Only landscape sets facingBack. onResume() hands this value to each sensor before registering
		// it, so a rotation takes effect the next time onResume() runs.
		switch (this.getResources().getConfiguration().orientation) {
		case (Configuration.ORIENTATION_UNDEFINED):
			this.facingBack = false;
			break;
		case (Configuration.ORIENTATION_PORTRAIT):
			Toast.makeText(this.getActivity(),
					"Compass facing top of device parallel to the screen.",
					Toast.LENGTH_SHORT).show();
			this.facingBack = false;
			break;
		case (Configuration.ORIENTATION_LANDSCAPE):
			Toast.makeText(this.getActivity(),
					"Compass facing back of device parallel to the camera.",
					Toast.LENGTH_SHORT).show();
			this.facingBack = true;
			break;
		default:
			this.facingBack = false;
			break;
		}
	}

	/**
	 * Set up all sensor managers for use
	 */
	private void initSensors() {
		// Checked once; onResume() and onPause() branch on this flag to pick which orientation sensor to use.
		this.fusedSensorsAvailable = new SensorCapabilityChecker(this.getActivity())
				.hasFusedSensors();

		this.locationSensor = new GpsLocationSource(this.getActivity());

		this.magnetometerSensor = new MagnetometerSensor(this.getActivity());

		if (this.fusedSensorsAvailable) {
			this.fusedOrientationSensor = new GravitySensor(
					this.getActivity());
		} else {
			this.legacyOrientationSensor = new AccelerometerSensor(
					this.getActivity());
		}

		this.orientationFusion = new OrientationFusion(this.getActivity());
		this.gyroscopeSensor = new GyroscopeSensor(this.getActivity());

		this.sensorDispatcher = new SensorDispatcher();
	}

	/**
	 * Loads the GPS status preferences.
	 */
	private void loadGpsPreference() {
		final SharedPreferences settings = this.getActivity().getSharedPreferences(
				PreferenceFileNames.GPS_PREFERENCES, Context.MODE_PRIVATE);

		this.gpsEnabled = settings.getBoolean(GpsPreferenceKeys.GPS_ENABLED, true);
	}

	/**
	 * Checks if the magnetometer is in range.
	 */
	private void updateMagnitudeStatus(final float[] magnetometerValues) {
		// Euclidean norm of the three axes; for example, (30, 40, 0) gives 50. The tesla gauge
		// shows this raw value.
		final double magnitude = Math.sqrt(Math.pow(magnetometerValues[0], 2)
				+ Math.pow(magnetometerValues[1], 2)
				+ Math.pow(magnetometerValues[2], 2));
		this.gauges.getTeslaGauge().setValue((float) magnitude);

		// With hard-iron compensation enabled, the range check is skipped and the status is always
		// CALIBRATED.
		if (!this.hardIronEnabled) {
			// If we know where we are
			if (this.geomagneticField != null) {
				// Expected field strength, from nanoteslas to microteslas
				final double absoluteMagneticField = this.geomagneticField
						.getFieldStrength() * 0.001;

				// If we're either too high or too low
				if (magnitude < absoluteMagneticField - COMPENSATION_TOLERANCE
						|| magnitude > absoluteMagneticField
								+ COMPENSATION_TOLERANCE) {
					// Warn the user if the skin is enabled
					if (this.skinDefaultEnabled) {
						// The warning is not repeated while it is visible, and it is shown at most
						// once per ALERT_INTERVAL_MS.
						if (!this.fieldWarningToast.getView().isShown()) {
							if ((System.currentTimeMillis() - this.lastWarningTime) > ALERT_INTERVAL_MS) {
								this.fieldWarningToast.show();
								this.lastWarningTime = System
										.currentTimeMillis();
							}
						}
					}

					// An expected 50,000 nT becomes 50 µT, so readings below 41 or above 59 are
					// out of range. Exactly 41 or 59 matches neither test and keeps the previous
					// status.
					this.compensationStatus = COMPENSATION_OUT_OF_RANGE;
				}

				// If we're right in the middle, don't complain
				if (magnitude > absoluteMagneticField
						- COMPENSATION_TOLERANCE
						&& magnitude < absoluteMagneticField
								+ COMPENSATION_TOLERANCE) {
					this.compensationStatus = COMPENSATION_OK;
				}
			} else { 
				// If we don't know where we are, use the worst-case scenario
				// (range of field).
				// If we're either too high or too low
				if (magnitude < 30 || magnitude > 60.0) {
					// Warn the user
					if (!this.fieldWarningToast.getView().isShown()) {
						// Unlike the located case, this warning does not depend on
						// skinDefaultEnabled.
						if ((System.currentTimeMillis() - this.lastWarningTime) > ALERT_INTERVAL_MS) {
							this.fieldWarningToast.show();
							this.lastWarningTime = System.currentTimeMillis();
						}
					}

					// With no location the band is 30–60 µT; exactly 30 or 60 leaves the status
					// unchanged.
					this.compensationStatus = COMPENSATION_OUT_OF_RANGE;
				}

				// If we're right in the middle, don't complain
				if (magnitude > 30 && magnitude < 60) {
					this.compensationStatus = COMPENSATION_OK;
				}
			}
		} else {
			this.compensationStatus = COMPENSATION_CALIBRATED;
		}

		// lastCompensationStatus starts at OK, so an initial OK reading leaves the icon that
		// setupCompassIcon drew.
		if (this.lastCompensationStatus != this.compensationStatus) {
			switch (this.compensationStatus) {
			case (COMPENSATION_OK):
				this.compensationIcon
						.setImageResource(R.drawable.compensation);
				break;
			case (COMPENSATION_OUT_OF_RANGE):
				this.compensationIcon
						.setImageResource(R.drawable.compensation_red);
				break;
			case (COMPENSATION_CALIBRATED):
				this.compensationIcon
						.setImageResource(R.drawable.compensation_blue);
				break;
			default:
				this.compensationIcon
						.setImageResource(R.drawable.compensation);
				break;
			}

			this.lastCompensationStatus = this.compensationStatus;
		}
	}

	/**
	 * Load saved skin preferences.
	 */
	private void loadSkinPreferences() {
		final SharedPreferences settings = this.getActivity().getSharedPreferences(
				"skins_preferences", 0);

		// Load local preference variables from preferences.
		this.skinMode = settings.getInt("skin_mode", 1);
		// Skin ownership flags default to false.
		ownsBlue = settings.getBoolean("skin_blue", false);
		ownsOrange = settings.getBoolean("skin_orange", false);
		ownsAirplane = settings.getBoolean("skin_airplane", false);
		ownsShip = settings.getBoolean("skin_ship", false);
		ownsWalker = settings.getBoolean("skin_walker", false);
	}

	/**
	 * Load saved hard iron preferences.
	 */
	private void loadHardIronPreferences() {
		final SharedPreferences settings = this.getActivity().getSharedPreferences(
				PreferenceFileNames.HARD_IRON_OFFSET_PREFERENCES, Context.MODE_PRIVATE);

		// Load local hard iron variables from preferences.
		this.hardIronEnabled = settings.getBoolean(
				HardIronKeys.HARD_IRON_ENABLED, false);

		// Controls indicator
		if (this.hardIronEnabled) {
			// Keeps the indicator at calibrated until a reading arrives; setupCompassIcon draws
			// the blue icon for the same case.
			this.compensationStatus = COMPENSATION_CALIBRATED;
		}

		this.hardIronCalibrated = settings.getBoolean(
				HardIronKeys.HARD_IRON_CALIBRATED, false);
	}

	/**
	 * Save GPS status variables to preferences.
	 */
	private void saveGpsPreference() {
		final SharedPreferences settings = this.getActivity().getSharedPreferences(
				PreferenceFileNames.GPS_PREFERENCES, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(GpsPreferenceKeys.GPS_ENABLED, this.gpsEnabled);
		editor.commit();
	}

	/**
	 * Save skin variables to preferences.
	 */
	private void saveSkinPreferences() {
		final SharedPreferences settings = this.getActivity().getSharedPreferences(
				"skins_preferences", 0);
		final SharedPreferences.Editor editor = settings.edit();

		editor.putInt("skin_mode", this.skinMode);
		editor.putBoolean("skin_blue", ownsBlue);
		editor.putBoolean("skin_orange", ownsOrange);
		editor.putBoolean("skin_airplane", ownsAirplane);
		editor.putBoolean("skin_ship", ownsShip);
		editor.putBoolean("skin_walker", ownsWalker);
		editor.commit();
	}

	/**
	 * Save hard iron preferences.
	 */
	final void saveHardIronPreference() {
		// Only the enabled flag is written here; hard_iron_calibrated is read in this class but
		// not written.
		final SharedPreferences settings = this.getActivity().getSharedPreferences(
				PreferenceFileNames.HARD_IRON_OFFSET_PREFERENCES, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(HardIronKeys.HARD_IRON_ENABLED, this.hardIronEnabled);
		editor.commit();
	}

	/**
	 * Set up the compass icon
	 */
	private void setupCompassIcon(final View rootView) {
		this.compensationIcon = (ImageView) rootView
				.findViewById(R.id.image_icon_compass);

		if (this.hardIronEnabled) {
			this.compensationIcon
					.setImageResource(R.drawable.compensation_blue);
		}

		this.compensationIcon.setOnClickListener(new HardIronToggleListener(
				this));
	}

	/**
	 * Set up the satellite icon
	 */
	private void setupSatelliteIcon(final View rootView) {
		this.satelliteIcon = (ImageView) rootView
				.findViewById(R.id.image_icon_satellite);

		// With GPS on, the icon starts orange until updateLocation reports accuracy. With GPS
		// off it stays red, because onResume() registers no location listener.
		if (this.gpsEnabled) {
			this.satelliteIcon.setImageResource(R.drawable.satellite_orange);
			this.satelliteStatus = SATELLITE_STALE;
		} else {
			this.satelliteIcon.setImageResource(R.drawable.satellite_red);
			this.satelliteStatus = SATELLITE_SEARCHING;
		}

		this.satelliteIcon.setOnClickListener(new GpsToggleListener(this));

	}

	/**
	 * Set up the text views
	 */
	private void bindTextViews(final View rootView) {
		this.yAxisText = (TextView) rootView.findViewById(R.id.value_y_axis);

		this.latitudeText = (TextView) rootView
				.findViewById(R.id.value_lattitude);
		this.longitudeText = (TextView) rootView
				.findViewById(R.id.value_longitude);

		((TextView) rootView.findViewById(R.id.label_y_axis)).setText("Bearing ");
	}

	private void showPurchaseLayout() {
		if (this.purchaseLayout != null) {
			this.purchaseLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the preferences and registers the sensor listeners.
	 */
	@Override
	public void onResume() {
		// Reloads the hard-iron and GPS preferences on every call, then registers the listeners.
		// Each registration here needs a matching unregister in onPause().
		super.onResume();

		loadHardIronPreferences();
		loadGpsPreference();

		updateFacingFromOrientation();

		this.setupBilling();

		// onPause() unregisters under the same flag, so its value should be the same at both calls.
		if (this.gpsEnabled) {
			this.locationSensor
					.addListener(this.orientationFusion);
			this.locationSensor.addListener(this);
		}

		this.magnetometerSensor.setRemapEnabled(this.facingBack);
		this.magnetometerSensor.addListener(this.orientationFusion);
		this.magnetometerSensor.addListener(this);
		this.magnetometerSensor.addListener(this.sensorDispatcher);

		this.gyroscopeSensor.setRemapEnabled(this.facingBack);
		this.gyroscopeSensor.addListener(this.sensorDispatcher);

		// Register the fused sensor if available, the legacy one otherwise
		if (this.fusedSensorsAvailable) {
			this.fusedOrientationSensor.setRemapEnabled(this.facingBack);
			this.fusedOrientationSensor
					.addListener(this.orientationFusion);
			this.fusedOrientationSensor.addListener(this.sensorDispatcher);
		} else {
			this.legacyOrientationSensor
					.setRemapEnabled(this.facingBack);
			// Only the legacy sensor reports orientation to this fragment directly. The fused
			// sensor feeds only orientationFusion and the dispatcher.
			this.legacyOrientationSensor.addListener(this);
			this.legacyOrientationSensor.addListener(this.orientationFusion);
			this.legacyOrientationSensor.addListener(this.sensorDispatcher);
		}

		this.orientationFusion.addListener(this);
		this.sensorDispatcher.addListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Saves preferences first, then removes exactly the listeners that onResume() added.
		saveHardIronPreference();
		saveSkinPreferences();
		saveGpsPreference();

		if (this.gpsEnabled) {
			this.locationSensor
					.removeListener(this.orientationFusion);
			this.locationSensor.removeListener(this);
		}

		this.magnetometerSensor.removeListener(this.orientationFusion);
		this.magnetometerSensor.removeListener(this);
		this.magnetometerSensor.removeListener(this.sensorDispatcher);

		this.gyroscopeSensor.removeListener(this.sensorDispatcher);

		if (this.fusedSensorsAvailable) {
			this.fusedOrientationSensor
					.removeListener(this.orientationFusion);
			this.fusedOrientationSensor
					.removeListener(this.sensorDispatcher);
		} else {
			this.legacyOrientationSensor.removeListener(this);
			this.legacyOrientationSensor
					.removeListener(this.orientationFusion);
			this.legacyOrientationSensor
					.removeListener(this.sensorDispatcher);
		}

		this.orientationFusion.removeListener(this);
		this.sensorDispatcher.removeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the billing that setupBilling started in onResume().
		this.disposeBilling();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Without a container no view is built, and none of the view fields below are assigned.
		if (container == null) {
			return null;
		}

		// Must run before applySkin and the icon setup, which read skinMode, the ownership flags
		// and hardIronEnabled.
		loadHardIronPreferences();
		loadSkinPreferences();

		final View rootView = inflater.inflate(R.layout.gauge_sensor_fragment, container, false);

		bindTextViews(rootView);

		// gaugeFactory must exist before applySkin, which builds the gauges through it.
		this.gaugeFactory = new GaugeManager(this.getActivity());

		this.applySkin(rootView, this.skinMode);

		setupCompassIcon(rootView);
		setupSatelliteIcon(rootView);

		// set up the purchase layout
		this.purchaseLayout = rootView.findViewById(R.id.purchase_layout);
		// The purchase button sends its clicks to onClick, which starts the purchase for the
		// current skin.
		final Button purchaseBtn = (Button) this.purchaseLayout
				.findViewById(R.id.button_purchase);
		purchaseBtn.setOnClickListener(this);

		// A custom view lets updateMagnitudeStatus check whether the warning is already on screen.
		this.fieldWarningToast = new Toast(this.getActivity());
		this.fieldWarningToast.setView(inflater.inflate(R.layout.field_distortion_layout, container, false));
		this.fieldWarningToast.setDuration(Toast.LENGTH_LONG);

		setRetainInstance(true);

		return rootView;
	}

	@Override
	public void onOrientationChanged(final float orientation, final long time) {
		// Adjust Y-axis readout
		if (this.skinDefaultEnabled) {
			// Set the value for the TextView and Gauge
			this.yAxisText.setText(this.degreeFormat.format(orientation)
					+ "\u00b0");
		} else {
			// While the skin is not enabled the text shows 0°, but the gauges still follow the
			// real orientation.
			this.yAxisText.setText(this.degreeFormat.format(0L) + "\u00b0");
		}

		this.gauges.getBearingGauge().setValue(orientation);
		this.gauges.getMagneticGauge().setValue(orientation);
	}

	@Override
	public void updateLocation(final Location location) {
		// Update (last known) position
		this.lastLocation = location;

		// If we don't already have geomagnetic info, try and get it
		if (this.geomagneticField == null
				&& this.lastLocation.hasAccuracy()) {
			// Built once, from the first location that has accuracy, and not refreshed afterwards.
			this.geomagneticField = new GeomagneticField(
					(float) location.getLatitude(), (float) location
							.getLongitude(), (float) location.getAltitude(),
					System.currentTimeMillis());
		}

		// Update GPS icon status
		if (this.lastLocation.hasAccuracy()
				&& (this.satelliteStatus == SATELLITE_SEARCHING || this.satelliteStatus == SATELLITE_STALE)) {
			// SEARCHING and STALE both move to FIXED on an accurate fix. Only FIXED drops back,
			// and only to STALE, so SEARCHING lasts until the first fix.
			this.satelliteStatus = SATELLITE_FIXED;
		}

		// If downgrading, downgrade
		if (!this.lastLocation.hasAccuracy()
				&& this.satelliteStatus == SATELLITE_FIXED) {
			this.satelliteStatus = SATELLITE_STALE;
		}

		if (this.lastSatelliteStatus != this.satelliteStatus) {
			switch (this.satelliteStatus) {
			case (SATELLITE_FIXED):
				this.satelliteIcon.setImageResource(R.drawable.satellite);
				break;
			case (SATELLITE_SEARCHING):
				this.satelliteIcon.setImageResource(R.drawable.satellite_red);
				break;
			case (SATELLITE_STALE):
				this.satelliteIcon
						.setImageResource(R.drawable.satellite_orange);
				break;
			default:
				this.satelliteIcon.setImageResource(R.drawable.satellite_red);
				break;
			}


			this.lastSatelliteStatus = this.satelliteStatus;
		}

		// Only if we have a bearing do we update the gauge
		if (this.lastLocation.hasBearing()) {
			this.gauges
			.getGpsGauge().setValue(
					location.getBearing());
		}

		// Only if we have a fix do we update the text views
		if (this.lastLocation.hasAccuracy()
				&& this.skinDefaultEnabled) {
			this.latitudeText.setText(this.coordinateFormat.format(this.lastLocation
					.getLatitude()));
			this.longitudeText.setText(this.coordinateFormat.format(this.lastLocation
					.getLongitude()));
		}
	}

	/**
	 * Inflates the settings menu.
	 */
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(R.menu.settings_calibrate, menu);
	}

	/**
	 * Sets up the gauges for the given skin and shows the purchase layout if
	 * the skin is not available.
	 *
	 * @param newSkinMode
	 *            The index of the new skin.
	 */
	public void applySkin(final View rootView, final int newSkinMode) {
		// Stored first, so onClick and saveSkinPreferences see the new mode.
		this.skinMode = newSkinMode;

		// IMPORTANT: If another skin is added, it MUST be added to the case
		// below!!!
		switch (this.skinMode) {
		case (0):
			this.gauges = this.gaugeFactory.setupGauges(rootView,
					this.skinMode, flatEnabled);
			this.skinDefaultEnabled = flatEnabled;
			break;
		case (1):
			this.gauges = this.gaugeFactory.setupGauges(rootView,
					this.skinMode, holoEnabled);
			this.skinDefaultEnabled = holoEnabled;
			break;
		case (2):
			this.gauges = this.gaugeFactory.setupGauges(rootView,
					this.skinMode, ownsOrange);
			this.skinDefaultEnabled = ownsOrange;
			break;
		case (3):
			this.gauges = this.gaugeFactory.setupGauges(rootView,
					this.skinMode, ownsBlue);
			this.skinDefaultEnabled = ownsBlue;
			break;
		case (4):
			this.gauges = this.gaugeFactory.setupGauges(rootView,
					this.skinMode, ownsAirplane);
			this.skinDefaultEnabled = ownsAirplane;
			break;
		case (5):
			this.gauges = this.gaugeFactory.setupGauges(rootView,
					this.skinMode, ownsShip);
			this.skinDefaultEnabled = ownsShip;
			break;
		case (6):
			this.gauges = this.gaugeFactory.setupGauges(rootView,
					this.skinMode, ownsWalker);
			this.skinDefaultEnabled = ownsWalker;
			break;
		case (7):
			this.gauges = this.gaugeFactory.setupGauges(rootView,
					this.skinMode, classicEnabled);
			this.skinDefaultEnabled = classicEnabled;
			break;
		default:
			this.gauges = this.gaugeFactory.setupGauges(rootView,
					this.skinMode, flatEnabled);
			this.skinDefaultEnabled = flatEnabled;
			break;
		}

		// onCreateView() calls this before purchaseLayout is assigned, so that first call changes no
		// visibility.
		if (!this.skinDefaultEnabled) {
			this.showPurchaseLayout();
		} else {
			this.hidePurchaseLayout();
		}
	}

	@Override
	public void onRotationChanged(final float[] rotationValues, final long time) {
		this.gauges.getRotationGauge().setValue(rotationValues);
	}

	@Override
	public void onAccelerometer(final float[] accelerationValues,
			final long time) {
		// Copies the whole input; more than three values overflows gravityValues and throws.
		System.arraycopy(accelerationValues, 0, this.gravityValues, 0,
				accelerationValues.length);

		// snapshot latest sensor values
		final double gX = this.gravityValues[0];
		// A flat device reading (0, 0, 9.81) gives both angles 0. With gY equal to gZ, yzAngle is
		// π/4.
		final double gY = -this.gravityValues[1];
		final double gZ = this.gravityValues[2];

		// tilt angles around the x and y axes
		final double yzAngle = Math.atan2(gY, gZ);
		final double xzAngle = Math.atan2(-gX, gZ);

		this.orientationAngles[2] = (float) xzAngle;
		this.orientationAngles[1] = (float) yzAngle;

		// done
		this.gauges.getRotationGauge().setValue(
				this.orientationAngles);
	}

	/**
	 * Easy way to test for menu items from the menu resource file
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		// Returns true for handled items. When the skin is not enabled, a calibrate click is
		// consumed without opening anything.
		boolean value = true;

		switch (menuItem.getItemId()) {
		case (R.id.menu_compass):
			if (this.skinDefaultEnabled) {
				final Intent calibratorIntent = new Intent();
				calibratorIntent.setClass(this.getActivity(),
						HardIronLSFCalibratorActivity.class);
				this.startActivity(calibratorIntent);
			}
			break;
		case (R.id.menu_view):
			this.showSkinDialog();
			break;
		default:
			// Let the superclass handle the rest.
			value = super.onOptionsItemSelected(menuItem);
			break;
		}

		return value;
	}

	@Override
	public void onMagnetometer(final float[] magnetometerValues, final long time) {
		// More than three values overflows the three-element target and throws.
		System.arraycopy(magnetometerValues, 0,
				this.latestMagnetometerValues, 0, magnetometerValues.length);
		updateMagnitudeStatus(this.latestMagnetometerValues);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		updateFacingFromOrientation();

		initSensors();

		// "#" rounds to whole degrees, so 123.6 prints as "124". "#.#####" keeps up to five
		// decimals with no trailing zeros, so 48.1 prints as "48.1".
		this.degreeFormat = new DecimalFormat("#");
		this.coordinateFormat = new DecimalFormat("#.#####");

		// Repeats the visibility choice from applySkin, which can run before purchaseLayout is
		// assigned.
		if (!this.skinDefaultEnabled) {
			this.showPurchaseLayout();
		} else {
			this.hidePurchaseLayout();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstance) {
		super.onCreate(savedInstance);

		setHasOptionsMenu(true);
	}

	/**
	 * Launches the purchase of the current skin.
	 *
	 * @param view
	 *            The view that was clicked
	 */
	@Override
	public void onClick(final View view) {
		// Only skins 2–6 have a product; the other modes ignore the purchase button.
		switch (this.skinMode) {
		case (2):
			this.launchPurchase("sku_compass_geek_skin_orange");
			break;
		case (3):
			this.launchPurchase("sku_compass_geek_skin_blue");
			break;
		case (4):
			this.launchPurchase("sku_compass_geek_skin_airplane");
			break;
		case (5):
			this.launchPurchase("sku_compass_geek_skin_ship");
			break;
		case (6):
			this.launchPurchase("sku_compass_geek_skin_walker");
			break;
		default:
			break;
		}
	}

	private static final String TAG = CompassFragment.class.getSimpleName();

	}
