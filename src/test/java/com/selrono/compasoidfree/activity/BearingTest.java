/*
 * Drives the compass screen through CompassScreen with a level accelerometer reading and then a
 * magnetometer reading. It checks the degree text, the bearing gauge's hand target and the
 * magnetic gauge's value. Both tests send the level reading before the field reading.
 */
package com.selrono.compasoidfree.activity;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import com.selrono.compasoidfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the bearing readout and gauges, with hard-iron compensation when calibrated and on. */
@RunWith(RobolectricTestRunner.class)
public class BearingTest {

    @Test
    public void readingsGiveTheBearingReadoutAndGauges() {
        CompassScreen screen = new CompassScreen(false).start();
        screen.send(Sensor.TYPE_ACCELEROMETER, CompassScreen.FLAT);
        // A field of 20 along x and none along y reads as 270 degrees, and the text, the hand's
        // target and the magnetic gauge must all agree on it.
        screen.send(Sensor.TYPE_MAGNETIC_FIELD, 20f, 0f, -40f);
        assertEquals("Bearing ", screen.text(R.id.label_y_axis));
        assertEquals("270\u00b0", screen.text(R.id.value_y_axis));
        assertEquals(270f, (Float) CompassScreen.gaugeField(screen.gauges().getBearingGauge(), "handTarget"), 0f);
        assertEquals(270f, (Float) CompassScreen.gaugeField(screen.gauges().getMagneticGauge(), "value"), 0f);
    }

    @Test
    public void calibratedCompensationTakesTheOffsetOffTheReading() {
        CompassScreen screen = new CompassScreen(false);
        // Committed before start(), so the screen starts with compensation calibrated, switched on
        // and an x offset of 10.
        screen.calibrate(10f, true);
        screen.start();
        screen.send(Sensor.TYPE_ACCELEROMETER, CompassScreen.FLAT);
        // (15 - 10, 20): 14 degrees west of north; uncompensated it would read 324.
        screen.send(Sensor.TYPE_MAGNETIC_FIELD, 15f, 20f, -40f);
        assertEquals("346\u00b0", screen.text(R.id.value_y_axis));
    }
}
