/*
 * Clicks the compensation icon with and without a saved calibration. It checks the toast, the
 * bearing text and the hard_iron_enabled preference, which is read after a pause. The same level
 * reading, x 15 and y 20, shows 324 degrees uncompensated and 346 once the x offset of 10 is taken
 * off.
 */
package com.selrono.compasoidfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import com.selrono.compasoidfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job: the compensation icon switches hard-iron compensation, once calibrated. */
@RunWith(RobolectricTestRunner.class)
public class HardIronToggleTest {

    @Test
    public void refusedUntilCalibrated() {
        CompassScreen screen = new CompassScreen(false).start();
        screen.view(R.id.image_icon_compass).performClick();
        assertEquals("The device has not been calibrated..", ShadowToast.getTextOfLatestToast());
        screen.controller.pause();
        // The default is false and nothing switched it on, so it still reads false after the
        // pause.
        assertFalse(screen.app.getSharedPreferences("hard_iron_offset_preferences", 0)
                .getBoolean("hard_iron_enabled", false));
    }

    @Test
    public void togglesCompensationWhenCalibratedAndKeepsIt() {
        CompassScreen screen = new CompassScreen(false);
        // Calibrated with an x offset of 10 but switched off, so the first reading is
        // uncompensated.
        screen.calibrate(10f, false);
        screen.start();
        screen.send(Sensor.TYPE_ACCELEROMETER, CompassScreen.FLAT);
        screen.send(Sensor.TYPE_MAGNETIC_FIELD, 15f, 20f, -40f);
        assertEquals("324\u00b0", screen.text(R.id.value_y_axis));

        screen.view(R.id.image_icon_compass).performClick();
        assertEquals("Hard iron compensation has been enabled...", ShadowToast.getTextOfLatestToast());
        // The same reading is sent again after the click, and this time it is compensated.
        screen.send(Sensor.TYPE_MAGNETIC_FIELD, 15f, 20f, -40f);
        assertEquals("346\u00b0", screen.text(R.id.value_y_axis));
        screen.controller.pause();
        assertTrue(screen.app.getSharedPreferences("hard_iron_offset_preferences", 0)
                .getBoolean("hard_iron_enabled", false));
    }
}
