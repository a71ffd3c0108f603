package com.selrono.compasoidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.selrono.compasoidfree.surfaceview.gauge.flat.GaugeCalibrationFlatSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.flat.GaugeRotationFlatSurfaceView;
import com.selrono.compasoidfree.textureview.gauge.flat.GaugeCalibrationFlatTextureView;
import com.selrono.compasoidfree.textureview.gauge.flat.GaugeRotationFlatTextureView;

import unnamed.Gauge;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GaugeFrames.CanvasTextureView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlatRotationCalibrationDrawTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void assertDrawsTilt(Gauge gauge) {
        Bitmap level = GaugeFrames.draw(gauge);
        gauge.setValue(new float[] {0f, 0.3f, 0.5f});
        Bitmap tilted = GaugeFrames.draw(gauge);
        assertTrue(GaugeFrames.paintedPixels(tilted) > 0);
        assertTrue(GaugeFrames.differingPixels(level, tilted) > 0);
    }

    private static void assertDrawsAndClearsPoint(Gauge gauge, Runnable clearPoints) {
        Bitmap empty = GaugeFrames.draw(gauge);
        gauge.setValue(50f, -50f, Color.RED);
        Bitmap withPoint = GaugeFrames.draw(gauge);
        assertTrue(GaugeFrames.paintedPixels(withPoint) > 0);
        assertTrue(GaugeFrames.differingPixels(empty, withPoint) > 0);
        clearPoints.run();
        assertEquals(0, GaugeFrames.differingPixels(empty, GaugeFrames.draw(gauge)));
    }

    @Test
    public void flatRotationGaugesDrawTilt() {
        assertDrawsTilt(new GaugeRotationFlatSurfaceView(context));
        assertDrawsTilt(new GaugeRotationFlatTextureView(context));
    }

    @Test
    public void flatCalibrationGaugesDrawAndClearPoints() {
        GaugeCalibrationFlatSurfaceView surface = new GaugeCalibrationFlatSurfaceView(context);
        assertDrawsAndClearsPoint(surface, surface::clearPoints);
        GaugeCalibrationFlatTextureView texture = new GaugeCalibrationFlatTextureView(context);
        assertDrawsAndClearsPoint(texture, texture::clearPoints);
    }
}
