package com.selrono.compasoidfree;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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

    private static void assertDrawsValue(Gauge gauge, float value) {
        Bitmap before = GaugeFrames.draw(gauge);
        gauge.setValue(value);
        Bitmap after = GaugeFrames.draw(gauge);
        assertTrue(gauge.getClass().getSimpleName(), GaugeFrames.paintedPixels(after) > 0);
        assertTrue(gauge.getClass().getSimpleName(), GaugeFrames.differingPixels(before, after) > 0);
    }

    @Test
    public void everySkinsGaugesDrawTheirValues() {
        View screen = LayoutInflater.from(context).inflate(R.layout.gauge_sensor_fragment, null);
        for (boolean textureViews : new boolean[] {true, false}) {
            for (int skin = 0; skin < 8; skin++) {
                GaugeManager manager = new GaugeManager(context);
                ReflectionHelpers.setField(manager, "useTextureView", textureViews);
                GaugeSet gauges = manager.setupGauges(screen, skin, true);
                assertDrawsValue(gauges.getBearingGauge(), 90f);
                assertDrawsValue(gauges.getTeslaGauge(), 70f);
                assertDrawsValue(gauges.getMagneticGauge(), 123f);
                assertDrawsValue(gauges.getGpsGauge(), 321f);

                Gauge rotation = gauges.getRotationGauge();
                Bitmap level = GaugeFrames.draw(rotation);
                rotation.setValue(new float[] {0f, 0.3f, 0.5f});
                assertTrue(rotation.getClass().getSimpleName(),
                        GaugeFrames.differingPixels(level, GaugeFrames.draw(rotation)) > 0);
            }
        }
    }
}
