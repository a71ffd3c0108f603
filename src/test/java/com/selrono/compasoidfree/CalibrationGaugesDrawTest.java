/*
 * Renders each skin's calibration gauge, SurfaceView and TextureView alike, with native graphics
 * through GaugeFrames and compares whole frames. For each gauge it takes an empty frame, plots a
 * red point and expects some pixel to change. It then plots another point, clears the points by
 * reflection and expects the frame to match the empty one pixel for pixel. The Classic gauges are
 * handled apart because their clear method is named clearDots rather than clearPoints. The
 * CanvasTextureView shadow in the config is what gives the TextureView variants a canvas.
 */
package com.selrono.compasoidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import unnamed.Gauge;

/** Job: each skin's calibration gauge, of both view types, plots a point and clears it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GaugeFrames.CanvasTextureView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalibrationGaugesDrawTest {
    /**
     * Robolectric's application context, used to build every gauge.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * GaugeFrames.draw stops the gauge, and a restart re-runs init(), which empties the points of
     * most of them; so each point is given to a gauge that is already started again.
     */
    private static void assertPlotsAndClears(Gauge gauge, String clear) {
        // Labels each assertion with the gauge class, so a failure names the skin and view type.
        String name = gauge.getClass().getSimpleName();
        Bitmap empty = GaugeFrames.draw(gauge);

        gauge.start();
        gauge.setValue(50f, 50f, Color.RED);
        Bitmap plotted = GaugeFrames.draw(gauge);
        // Any changed pixel passes, so the check does not depend on where 50, 50 lands on a given
        // skin's face.
        assertTrue(name, GaugeFrames.differingPixels(empty, plotted) > 0);

        gauge.start();
        // A point at the opposite corner is plotted first, so the clear must remove something the
        // gauge holds at that moment.
        gauge.setValue(-50f, -50f, Color.RED);
        // Called by name through reflection, so renaming the method breaks this test only when it
        // runs, not when it compiles.
        ReflectionHelpers.callInstanceMethod(gauge, clear);
        // Zero differing pixels means the cleared frame equals the empty baseline exactly.
        assertEquals(name, 0, GaugeFrames.differingPixels(empty, GaugeFrames.draw(gauge)));
    }

    @Test
    public void everySkinsCalibrationGaugePlotsAndClearsPoints() {
        assertPlotsAndClears(new GaugeCalibrationClassicSurfaceView(context), "clearDots");
        assertPlotsAndClears(new GaugeCalibrationClassicTextureView(context), "clearDots");
        // Every other skin, in both view types, shares the clearPoints name.
        for (Gauge gauge : new Gauge[] {
                new GaugeCalibrationHoloSurfaceView(context), new GaugeCalibrationHoloTextureView(context),
                new GaugeCalibrationOrangeSurfaceView(context), new GaugeCalibrationOrangeTextureView(context),
                new GaugeCalibrationBlueSurfaceView(context), new GaugeCalibrationBlueTextureView(context),
                new GaugeCalibrationAirplaneSurfaceView(context), new GaugeCalibrationAirplaneTextureView(context),
                new GaugeCalibrationShipSurfaceView(context), new GaugeCalibrationShipTextureView(context),
                new GaugeCalibrationWalkerSurfaceView(context), new GaugeCalibrationWalkerTextureView(context),
                new GaugeCalibrationFlatSurfaceView(context), new GaugeCalibrationFlatTextureView(context) }) {
            assertPlotsAndClears(gauge, "clearPoints");
        }
    }
}
