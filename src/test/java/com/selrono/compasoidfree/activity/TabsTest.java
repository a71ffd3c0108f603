/*
 * Switches the activity's TabHost between the Compass and Map tabs and checks which tagged
 * fragment is resumed or detached, including across a recreation. The map test reads the Map
 * fragment's private map field. It then watches the camera and the count of location listeners as
 * fixes arrive.
 */
package com.selrono.compasoidfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TabHost;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Jobs: the Compass and Map tabs, the selected tab kept over a recreation, and the map. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private static TabHost tabs(CompassScreen screen) {
        // The tab host, found by the platform id android.R.id.tabhost.
        return (TabHost) screen.activity.findViewById(android.R.id.tabhost);
    }

    private static Fragment tab(CompassScreen screen, String tag) {
        FragmentManager fragments = screen.activity.getSupportFragmentManager();
        // Fragments are found by the tag their tab uses.
        return fragments.findFragmentByTag(tag);
    }

    @Test
    public void switchesBetweenCompassAndMapAndKeepsTheSelectedTab() {
        CompassScreen screen = new CompassScreen(false).start();
        assertEquals("Compass", tabs(screen).getCurrentTabTag());
        assertTrue(tab(screen, "Compass").isResumed());

        tabs(screen).setCurrentTabByTag("Map");
        assertTrue(tab(screen, "Map").isResumed());
        // Leaving a tab detaches its fragment rather than removing it, so it can still be found by
        // tag.
        assertTrue(tab(screen, "Compass").isDetached());

        screen.controller.recreate();
        // recreate() builds a new activity instance, so the stored reference must be refreshed
        // before any lookup through screen.
        screen.activity = screen.controller.get();
        assertEquals("Map", tabs(screen).getCurrentTabTag());
        assertTrue(tab(screen, "Map").isResumed());
        assertTrue(tab(screen, "Compass").isDetached());

        tabs(screen).setCurrentTabByTag("Compass");
        assertTrue(tab(screen, "Compass").isResumed());
        assertFalse(tab(screen, "Map").isResumed());
    }

    @Test
    public void mapIsHybridAndTheFirstFixWithAccuracyCentresItOnce() {
        CompassScreen screen = new CompassScreen(false).start();
        tabs(screen).setCurrentTabByTag("Map");
        GoogleMap map = ReflectionHelpers.getField(tab(screen, "Map"), "map");
        // 4 is GoogleMap's hybrid map type constant.
        assertEquals(4, map.getMapType());
        // Baseline count, taken before any fix.
        int listeners = screen.gps.getLocationUpdateListeners().size();

        screen.fix(48.1, 11.5, -1f, -1f);
        // A fix without accuracy neither moves the camera nor drops a listener.
        assertEquals(0.0, map.getCameraTarget().latitude, 0.0);
        assertEquals(listeners, screen.gps.getLocationUpdateListeners().size());

        screen.fix(48.1, 11.5, 5f, -1f);
        assertEquals(48.1, map.getCameraTarget().latitude, 1e-9);
        assertEquals(11.5, map.getCameraTarget().longitude, 1e-9);
        assertEquals(15f, map.getCameraZoom(), 0f);
        // The first fix with accuracy centres the map at zoom 15 and drops one location listener,
        // so later fixes leave the camera alone.
        assertEquals(listeners - 1, screen.gps.getLocationUpdateListeners().size());
    }
}
