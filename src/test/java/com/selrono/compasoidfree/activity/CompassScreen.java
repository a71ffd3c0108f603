/*
 * Wraps an activity built by Robolectric, together with the application's shadow sensor and
 * location managers, so tests can register sensors and feed readings and GPS fixes. Tests then
 * read back texts, drawable ids and private gauge state. The constructor registers the sensors and
 * grants location first. calibrate, when used, must come before start(). start() must come before
 * any reading, because fragment() and the view helpers go through the activity it builds. Each
 * send or fix idles the main looper, so the screen's handlers have run before a test reads a view.
 */
package com.selrono.compasoidfree.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import unnamed.Gauge;
import unnamed.GaugeSet;

/**
 * The tabbed compass screen as Android starts it, with the device's sensors and GPS played through
 * Robolectric's SensorManager and LocationManager.
 */
final class CompassScreen {
    /**
     * Gravity along z only: a device lying level, face up.
     */
    static final float[] FLAT = {0f, 0f, 9.81f};

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken from the application's own system services, so the sensors added here are the ones the
     * activity finds when it is built.
     */
    final ShadowSensorManager sensors = Shadows.shadowOf(
            (SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    final ShadowLocationManager gps = Shadows.shadowOf(
            (LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    ActivityController<CompassTabbedFragment> controller;
    CompassTabbedFragment activity;
    /**
     * In nanoseconds. send() adds 20 ms per event, so readings stay ordered and evenly spaced;
     * TiltTest's fused figures rely on that spacing.
     */
    long timestamp = 0L;

    /** The device's sensors; fused adds gravity and a gyroscope. */
    CompassScreen(boolean fused) {
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        if (fused) {
            sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
            sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        }
        // Fine location is granted and the GPS provider enabled before start(), so the activity is
        // built with both in place.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A hard-iron calibration with an x offset, as the calibration screen saves it. */
    void calibrate(float offsetX, boolean enabled) {
        // Written with commit(), so the values are stored before start() later builds the
        // activity.
        app.getSharedPreferences("hard_iron_offset_preferences", 0).edit()
                .putBoolean("hard_iron_calibrated", true)
                .putBoolean("hard_iron_enabled", enabled)
                .putFloat("hard_iron_alpha", offsetX).commit();
    }

    CompassScreen start() {
        // setup() takes the activity through create, start and resume, so the Compass tab's
        // fragment and views exist on return.
        controller = Robolectric.buildActivity(CompassTabbedFragment.class).setup();
        activity = controller.get();
        return this;
    }

    CompassFragment fragment() {
        // Looked up by tag on every call, because recreating the activity replaces the fragment.
        return (CompassFragment) activity.getSupportFragmentManager().findFragmentByTag("Compass");
    }

    GaugeSet gauges() {
        // Read by reflection from the fragment's private field.
        return (GaugeSet) ReflectionHelpers.getField(fragment(), "gauges");
    }

    /** A gauge's field, as its next frame draws it. */
    static <T> T gaugeField(Gauge gauge, String name) {
        // Unchecked: T is whatever the caller casts to, so a wrong name or type fails only at run
        // time.
        return ReflectionHelpers.getField(gauge, name);
    }

    void send(int type, float... values) {
        // Every registered sensor of the type gets the event. With none of that type, nothing is
        // sent, but the looper is still idled.
        for (Sensor sensor : sensors.getSensorList(type)) {
            timestamp += 20000000L;
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values)
                    .setTimestamp(timestamp).build(), sensor);
        }
        ShadowLooper.idleMainLooper();
    }

    /** A GPS fix; accuracy and bearing below zero are left out. */
    void fix(double latitude, double longitude, float accuracy, float bearing) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        if (accuracy >= 0) {
            location.setAccuracy(accuracy);
        }
        if (bearing >= 0) {
            location.setBearing(bearing);
        }
        // Delivered to the shadow manager's location listeners; the looper is idled after, so the
        // screen has handled the fix.
        gps.simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    int image(int id) {
        // The resource id the ImageView's drawable was created from, as Robolectric recorded it.
        return Shadows.shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    View view(int id) {
        return fragment().getView().findViewById(id);
    }
}
