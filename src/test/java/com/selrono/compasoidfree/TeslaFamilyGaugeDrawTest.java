package com.selrono.compasoidfree;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.selrono.compasoidfree.surfaceview.gauge.blue.GaugeTeslaBlueSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.classic.GaugeTeslaClassicSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.orange.GaugeTeslaOrangeSurfaceView;
import com.selrono.compasoidfree.textureview.gauge.blue.GaugeTeslaBlueTextureView;
import com.selrono.compasoidfree.textureview.gauge.classic.GaugeTeslaClassicTextureView;
import com.selrono.compasoidfree.textureview.gauge.orange.GaugeTeslaOrangeTextureView;

import unnamed.Gauge;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GaugeFrames.CanvasTextureView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeslaFamilyGaugeDrawTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void teslaGaugesDrawValue() {
        Gauge[] gauges = {
                new GaugeTeslaClassicSurfaceView(context),
                new GaugeTeslaClassicTextureView(context),
                new GaugeTeslaOrangeSurfaceView(context, true),
                new GaugeTeslaOrangeTextureView(context, true),
                new GaugeTeslaBlueSurfaceView(context, true),
                new GaugeTeslaBlueTextureView(context, true),
        };
        for (Gauge gauge : gauges) {
            String name = gauge.getClass().getSimpleName();
            Bitmap before = GaugeFrames.draw(gauge);
            gauge.setValue(60f);
            Bitmap after = GaugeFrames.draw(gauge);
            assertTrue(name + " draws", GaugeFrames.paintedPixels(after) > 0);
            assertTrue(name + " moves", GaugeFrames.differingPixels(before, after) > 0);
        }
    }
}
