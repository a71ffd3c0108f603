/*
 * Sends readings through CompassScreen and reads the rotation gauge's private angles array. The
 * angles come either from the accelerometer alone or, in the fused set-up, from gravity, field and
 * gyroscope together.
 */
package com.selrono.compasoidfree.activity;

import static org.junit.Assert.assertArrayEquals;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the tilt gauge, from the accelerometer or from gravity and gyroscope fused. */
@RunWith(RobolectricTestRunner.class)
public class TiltTest {

    private static float[] tilt(CompassScreen screen) {
        // Three angles; the first stays 0 in both tests.
        return CompassScreen.gaugeField(screen.gauges().getRotationGauge(), "angles");
    }

    @Test
    public void accelerometerTiltReachesTheRotationGauge() {
        CompassScreen screen = new CompassScreen(false).start();
        screen.send(Sensor.TYPE_ACCELEROMETER, 3f, -4f, 9f);
        // With x 3, y -4 and z 9, the second and third angles are atan2(4, 9) and atan2(-3, 9).
        assertArrayEquals(new float[] {0f, (float) Math.atan2(4, 9), (float) Math.atan2(-3, 9)},
                tilt(screen), 1e-6f);
    }

    @Test
    public void fusedTiltReachesTheRotationGaugeThroughTheDispatcher() {
        CompassScreen screen = new CompassScreen(true).start();
        screen.send(Sensor.TYPE_GRAVITY, CompassScreen.FLAT);
        screen.send(Sensor.TYPE_MAGNETIC_FIELD, 0f, 20f, -40f);
        // The expected angles match a single 20 ms step, which is the gap send() puts between
        // these two gyroscope timestamps.
        screen.send(Sensor.TYPE_GYROSCOPE, 1f, -2f, 0f);
        screen.send(Sensor.TYPE_GYROSCOPE, 1f, -2f, 0f);
        // 20 ms at 1 and -2 rad/s, 98 % kept against the level attitude.
        assertArrayEquals(new float[] {0f, -0.0196f, -0.0392f}, tilt(screen), 1e-6f);
    }
}
