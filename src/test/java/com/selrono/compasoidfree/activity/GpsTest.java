/*
 * Simulates GPS fixes through CompassScreen.fix and checks the latitude and longitude texts, the
 * satellite icon and the GPS bearing gauge. It then switches GPS with the satellite icon, and
 * reads the saved choice from preferences after a pause.
 */
package com.selrono.compasoidfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selrono.compasoidfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: GPS fixes on screen, and the satellite icon's GPS switch. */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {

    @Test
    public void fixShowsPositionIconAndGpsBearing() {
        CompassScreen screen = new CompassScreen(false).start();
        // Orange before any fix has arrived.
        assertEquals(R.drawable.satellite_orange, screen.image(R.id.image_icon_satellite));
        screen.fix(48.137154, 11.576124, 5f, 42f);
        // Shown with five decimals: 48.137154 becomes 48.13715.
        assertEquals("48.13715", screen.text(R.id.value_lattitude));
        assertEquals("11.57612", screen.text(R.id.value_longitude));
        assertEquals(R.drawable.satellite, screen.image(R.id.image_icon_satellite));
        assertEquals(42f, (Float) CompassScreen.gaugeField(screen.gauges().getGpsGauge(), "value"), 0f);

        // A fix without accuracy makes the icon stale.
        screen.fix(48.2, 11.6, -1f, -1f);
        assertEquals(R.drawable.satellite_orange, screen.image(R.id.image_icon_satellite));
        // The earlier position stays on screen; the fix without accuracy is not shown.
        assertEquals("48.13715", screen.text(R.id.value_lattitude));
    }

    @Test
    public void satelliteIconSwitchesGpsAndTheChoiceIsKept() {
        CompassScreen screen = new CompassScreen(false).start();
        screen.view(R.id.image_icon_satellite).performClick();
        assertEquals(R.drawable.satellite_red, screen.image(R.id.image_icon_satellite));
        screen.fix(48.137154, 11.576124, 5f, 42f);
        // With GPS off the fix is not shown, so the latitude stays empty.
        assertEquals("", screen.text(R.id.value_lattitude));
        screen.controller.pause();
        // The default is true, so only a saved false passes.
        assertFalse(screen.app.getSharedPreferences("gps_preferences", 0).getBoolean("gps_enabled", true));

        screen.controller.resume();
        screen.view(R.id.image_icon_satellite).performClick();
        // GPS is back on but has no fix yet, so the icon is orange rather than the plain one.
        assertEquals(R.drawable.satellite_orange, screen.image(R.id.image_icon_satellite));
        screen.fix(48.137154, 11.576124, 5f, 42f);
        assertEquals("48.13715", screen.text(R.id.value_lattitude));
    }
}
