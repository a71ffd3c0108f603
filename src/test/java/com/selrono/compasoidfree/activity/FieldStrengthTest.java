/*
 * Feeds magnetometer readings of known size to the compass screen. It checks the field-strength
 * gauge, which drawable the compensation icon shows, and how many warning toasts appear. The toast
 * count is first taken as a baseline. The thirty-second limit is crossed by moving the fragment's
 * private lastWarningTime back rather than by waiting.
 */
package com.selrono.compasoidfree.activity;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import com.selrono.compasoidfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job: the field-strength gauge, the compensation icon and the distortion warning. */
@RunWith(RobolectricTestRunner.class)
public class FieldStrengthTest {

    @Test
    public void fieldOutsideTheBandTurnsTheIconRedAndWarnsAtMostEveryThirtySeconds() {
        CompassScreen screen = new CompassScreen(false).start();
        int toasts = ShadowToast.shownToastCount();
        // Magnitude sqrt(30² + 40²) = 50 is inside the accepted band: plain icon, no warning.
        screen.send(Sensor.TYPE_MAGNETIC_FIELD, 30f, 0f, -40f);
        assertEquals(50f, (Float) CompassScreen.gaugeField(screen.gauges().getTeslaGauge(), "value"), 1e-4f);
        assertEquals(R.drawable.compensation, screen.image(R.id.image_icon_compass));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // A field of 80 is outside the band: red icon and one warning.
        screen.send(Sensor.TYPE_MAGNETIC_FIELD, 80f, 0f, 0f);
        assertEquals(R.drawable.compensation_red, screen.image(R.id.image_icon_compass));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // A field of 70 is also outside, but it comes within thirty seconds of the last warning,
        // so there is no second toast.
        screen.send(Sensor.TYPE_MAGNETIC_FIELD, 0f, 70f, 0f);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // Thirty seconds on: the last warning is moved back by that much.
        long last = ReflectionHelpers.getField(screen.fragment(), "lastWarningTime");
        // Moving it back 31000 ms puts the last warning just over thirty seconds ago.
        ReflectionHelpers.setField(screen.fragment(), "lastWarningTime", last - 31000L);
        screen.send(Sensor.TYPE_MAGNETIC_FIELD, 0f, 70f, 0f);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());

        // A field of 40 is back inside the band, so the icon returns to the plain one.
        screen.send(Sensor.TYPE_MAGNETIC_FIELD, 0f, 40f, 0f);
        assertEquals(R.drawable.compensation, screen.image(R.id.image_icon_compass));
    }

    @Test
    public void compensationOnShowsTheBlueIcon() {
        CompassScreen screen = new CompassScreen(false);
        screen.calibrate(10f, true);
        screen.start();
        assertEquals(R.drawable.compensation_blue, screen.image(R.id.image_icon_compass));
        // With compensation on, the icon stays blue even for an out-of-band field of 80.
        screen.send(Sensor.TYPE_MAGNETIC_FIELD, 80f, 0f, 0f);
        assertEquals(R.drawable.compensation_blue, screen.image(R.id.image_icon_compass));
    }
}
