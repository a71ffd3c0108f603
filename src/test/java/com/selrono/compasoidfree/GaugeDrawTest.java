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

import com.selrono.compasoidfree.surfaceview.gauge.holo.GaugeBearingHoloSurfaceView;
import com.selrono.compasoidfree.textureview.gauge.holo.GaugeBearingHoloTextureView;

import unnamed.Gauge;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GaugeFrames.CanvasTextureView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaugeDrawTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void assertDrawsValue(Gauge gauge) {
        Bitmap before = GaugeFrames.draw(gauge);
        gauge.setValue(90f);
        Bitmap after = GaugeFrames.draw(gauge);
        assertTrue(GaugeFrames.paintedPixels(after) > 0);
        assertTrue(GaugeFrames.differingPixels(before, after) > 0);
    }

    @Test
    public void holoBearingGaugesDraw() {
        assertDrawsValue(new GaugeBearingHoloSurfaceView(context));
        assertDrawsValue(new GaugeBearingHoloTextureView(context));
    }
}
