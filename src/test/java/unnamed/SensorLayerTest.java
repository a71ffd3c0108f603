/*
 * Exercises the sensor layer under Robolectric, mostly by feeding readings straight into the on*
 * methods with chosen timestamps. It covers LowPassFilter's moving average and OrientationFusion's
 * azimuth, with offset and scale compensation taken from shared preferences. It also covers
 * SensorDispatcher's gyroscope integration and listener set, and AccelerometerSensor registering
 * with SensorManager only while it has listeners.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorLayerTest {
    /**
     * Gravity along +z alone: the device lies face up, so the azimuth depends only on the field's
     * x and y.
     */
    private static final float[] FLAT = {0f, 0f, 9.81f};
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Registers a listener that is never removed, feeds one accelerometer reading then one
     * magnetometer reading, and returns the first azimuth. It throws if the fusion reports none.
     */
    private static float azimuthFor(OrientationFusion fusion, float[] magnetic) {
        final List<Float> azimuths = new ArrayList<Float>();
        fusion.addListener(new OrientationListener() {
            @Override
            public void onOrientationChanged(float azimuth, long timestamp) {
                azimuths.add(azimuth);
            }
        });
        fusion.onAccelerometer(FLAT, 1L);
        fusion.onMagnetometer(magnetic, 1L);
        return azimuths.get(0);
    }

    @Test
    public void lowPassFilterAveragesOverItsWindow() {
        LowPassFilter filter = new LowPassFilter();
        filter.setWindowSize(2);
        float[] first = {2f, 4f, 6f};
        // A lone reading averages to itself.
        assertArrayEquals(first, filter.filter(first), 1e-6f);
        // With a window of 2: (2+4)/2 = 3, (4+8)/2 = 6, (6+10)/2 = 8.
        assertArrayEquals(new float[] {3f, 6f, 8f}, filter.filter(new float[] {4f, 8f, 10f}), 1e-6f);
        // The first reading has left the window.
        assertArrayEquals(new float[] {6f, 10f, 11f}, filter.filter(new float[] {8f, 12f, 12f}), 1e-6f);
    }

    @Test
    public void orientationFusionGivesAzimuthAndCompensatesOffsetThenScale() {
        // Flat, with the field along the device's y axis: north; along x: west of the top.
        assertEquals(0f, azimuthFor(new OrientationFusion(context), new float[] {0f, 20f, -40f}), 0f);
        assertEquals(270f, azimuthFor(new OrientationFusion(context), new float[] {20f, 0f, -40f}), 0f);

        // commit() writes at once, so the next fusion finds the values. Only x is shifted and
        // scaled: y keeps 20, which against x = 20 gives the 45 degrees.
        context.getSharedPreferences(PreferenceFileNames.HARD_IRON_OFFSET_PREFERENCES, 0).edit()
                .putBoolean(HardIronKeys.HARD_IRON_CALIBRATED, true)
                .putBoolean(HardIronKeys.HARD_IRON_ENABLED, true)
                .putFloat(HardIronKeys.HARD_IRON_ALPHA, 10f)
                .putFloat("soft-iron-scalarX", 4f).commit();
        float[] reading = {15f, 20f, -40f};
        // (15 - 10) * 4 = 20 on x: 45 degrees west of north. Scale first would give 292.
        assertEquals(315f, azimuthFor(new OrientationFusion(context), reading), 0f);

        OrientationFusion disabled = new OrientationFusion(context);
        // The stored enabled flag still says true, so this call on the instance is what turns the
        // offset off.
        disabled.setHardIronEnabled(false);
        assertEquals(324f, azimuthFor(disabled, reading), 0f);
    }

    @Test
    public void sensorDispatcherIntegratesTheGyroscopeAndPullsTowardGravity() {
        SensorDispatcher dispatcher = new SensorDispatcher();
        final List<float[]> sent = new ArrayList<float[]>();
        RotationListener listener = new RotationListener() {
            @Override
            public void onRotationChanged(float[] rotation, long timestamp) {
                sent.add(rotation);
            }
        };
        // The same listener is added twice, yet the one removeListener below still stops every
        // delivery.
        dispatcher.addListener(listener);
        dispatcher.addListener(listener);
        dispatcher.onAccelerometer(FLAT, 0L);
        dispatcher.onMagnetometer(new float[] {0f, 20f, -40f}, 0L);
        // Accelerometer and magnetometer readings alone send no rotation.
        assertTrue(sent.isEmpty());

        dispatcher.onGyroscope(new float[] {1f, -2f, 0f}, 1000000000L);
        // 0.1 s at 1 rad/s about x and -2 rad/s about y, then 2 % toward the level attitude.
        dispatcher.onGyroscope(new float[] {1f, -2f, 0f}, 1100000000L);
        assertEquals(2, sent.size());
        // 0.1 and -0.2 rad, kept at 98 % against a level target of 0, give 0.098 and -0.196. The x
        // angle lands in slot 1 with its sign flipped, and the y angle in slot 2.
        assertArrayEquals(new float[] {0f, -0.098f, -0.196f}, sent.get(1), 1e-5f);

        dispatcher.removeListener(listener);
        dispatcher.onGyroscope(new float[] {0f, 0f, 0f}, 1200000000L);
        assertEquals(2, sent.size());
    }

    @Test
    public void firstListenerRegistersTheSensorAndTheLastUnregistersIt() {
        ShadowSensorManager sensors = Shadows.shadowOf(
                (SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added to the shadow manager so that a default accelerometer exists for the sensor to
        // register with.
        sensors.addSensor(accelerometer);
        AccelerometerSensor sensor = new AccelerometerSensor(context);
        final List<float[]> received = new ArrayList<float[]>();
        AccelerationListener first = new AccelerationListener() {
            @Override
            public void onAccelerometer(float[] values, long timestamp) {
                received.add(values.clone());
            }
        };
        // Any AccelerationListener will do; a SensorDispatcher serves as the second.
        AccelerationListener second = new SensorDispatcher();

        sensor.addListener(first);
        sensor.addListener(second);
        // The sensor object itself is the listener registered with SensorManager.
        assertTrue(sensors.hasListener(sensor, accelerometer));
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {1f, 2f, 9f}).build());
        assertArrayEquals(new float[] {1f, 2f, 9f}, received.get(0), 0f);

        sensor.removeListener(first);
        // Still registered while one listener remains; removing the last one unregisters it.
        assertTrue(sensors.hasListener(sensor, accelerometer));
        sensor.removeListener(second);
        assertTrue(!sensors.hasListener(sensor, accelerometer));
    }
}
