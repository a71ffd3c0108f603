/*
 * Builds gauges the way GaugeManager sets them up from the inflated compass screen, forcing each
 * view type through its useTextureView field, and renders them with GaugeFrames to compare pixels.
 * One test checks that each gauge draws something and changes when given a value. Another checks
 * that a static tick count left altered by one rotation gauge does not change the next instance's
 * frame. The last checks that bearing gauges set up unbought still show their centre after a month
 * of uptime.
 */
package com.selrono.compasoidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import unnamed.Gauge;
import unnamed.GaugeManager;
import unnamed.GaugeSet;

/**
 * Job: each skin's five gauges, as GaugeManager puts them on the compass screen, draw a value: the
 * TextureView gauges of API 14 on, and the SurfaceView gauges that it uses below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GaugeFrames.CanvasTextureView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinGaugesDrawTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Needs both a non-blank frame and a change from the frame before, so a gauge that paints but
     * ignores its value fails.
     */
    private static void assertDrawsValue(Gauge gauge, float value) {
        Bitmap before = GaugeFrames.draw(gauge);
        gauge.setValue(value);
        Bitmap after = GaugeFrames.draw(gauge);
        assertTrue(gauge.getClass().getSimpleName(), GaugeFrames.paintedPixels(after) > 0);
        assertTrue(gauge.getClass().getSimpleName(), GaugeFrames.differingPixels(before, after) > 0);
    }

    @Test
    public void everySkinsGaugesDrawTheirValues() {
        // Inflated once; the same view tree goes to every manager in the loops.
        View screen = LayoutInflater.from(context).inflate(R.layout.gauge_sensor_fragment, null);
        for (boolean textureViews : new boolean[] {true, false}) {
            for (int skin = 0; skin < 8; skin++) {
                GaugeManager manager = new GaugeManager(context);
                // Forces the view type by reflection, so both kinds are tested on whatever API
                // level Robolectric runs.
                ReflectionHelpers.setField(manager, "useTextureView", textureViews);
                GaugeSet gauges = manager.setupGauges(screen, skin, true);
                assertDrawsValue(gauges.getBearingGauge(), 90f);
                assertDrawsValue(gauges.getTeslaGauge(), 70f);
                assertDrawsValue(gauges.getMagneticGauge(), 123f);
                assertDrawsValue(gauges.getGpsGauge(), 321f);

                // The rotation gauge takes an array rather than a float, so it is compared against
                // its own level frame.
                Gauge rotation = gauges.getRotationGauge();
                Bitmap level = GaugeFrames.draw(rotation);
                rotation.setValue(new float[] {0f, 0.3f, 0.5f});
                assertTrue(rotation.getClass().getSimpleName(),
                        GaugeFrames.differingPixels(level, GaugeFrames.draw(rotation)) > 0);
            }
        }
    }

    /**
     * The Classic, Orange, Blue and Airplane rotation gauges share their tick count between
     * instances: one laid out after another has drawn builds the same pitch scale as the first
     * one of a new process.
     */
    @Test
    public void aRotationGaugeLaidOutAfterAnotherHasDrawnBuildsTheSamePitchScale() {
        View screen = LayoutInflater.from(context).inflate(R.layout.gauge_sensor_fragment, null);
        for (boolean textureViews : new boolean[] {true, false}) {
            for (int skin : new int[] {0, 2, 3, 4}) {
                Bitmap[] frames = new Bitmap[2];
                for (int i = 0; i < 2; i++) {
                    GaugeManager manager = new GaugeManager(context);
                    ReflectionHelpers.setField(manager, "useTextureView", textureViews);
                    Gauge rotation = manager.setupGauges(screen, skin, true).getRotationGauge();
                    if (i == 0) {
                        // Only the first of each pair gets the count set to 5, before it draws;
                        // skin 4 keeps the count in a field named divisions, the others in
                        // tickCount.
                        ReflectionHelpers.setStaticField(rotation.getClass(),
                                skin == 4 ? "divisions" : "tickCount", 5);
                    }
                    frames[i] = GaugeFrames.draw(rotation);
                }
                // Every pixel must match between the two frames, so any trace of the altered count
                // fails the test.
                assertEquals("skin " + skin, 0, GaugeFrames.differingPixels(frames[0], frames[1]));
            }
        }
    }

    /**
     * Unbought, the Airplane, Ship and Walker bearing gauges spin down on their own. On a device
     * that has been up for a month, their face or hand still shows once the clock has moved on a
     * frame. The gauge packages are instrumented so that their clock is Robolectric's.
     */
    @Test
    @Config(instrumentedPackages = {"com.selrono.compasoidfree.surfaceview.gauge",
            "com.selrono.compasoidfree.textureview.gauge"})
    public void unboughtSpinningBearingGaugesShowTheirFaceOnADeviceUpForAMonth() {
        // Moves Robolectric's clock on 30 days before any gauge exists, so each starts on a large
        // uptime.
        ShadowSystemClock.advanceBy(Duration.ofDays(30));
        View screen = LayoutInflater.from(context).inflate(R.layout.gauge_sensor_fragment, null);
        for (boolean textureViews : new boolean[] {true, false}) {
            for (int skin = 4; skin <= 6; skin++) {
                GaugeManager manager = new GaugeManager(context);
                ReflectionHelpers.setField(manager, "useTextureView", textureViews);
                Gauge bearing = manager.setupGauges(screen, skin, false).getBearingGauge();
                // The first draw only advances the clock by its frames; the second is the one
                // checked.
                GaugeFrames.draw(bearing);
                Bitmap spun = GaugeFrames.draw(bearing);
                assertTrue(bearing.getClass().getSimpleName(),
                        Color.alpha(spun.getPixel(GaugeFrames.SIZE / 2, GaugeFrames.SIZE / 2)) > 0);
            }
        }
    }
}
