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

import com.selrono.compasoidfree.surfaceview.gauge.airplane.GaugeCalibrationAirplaneSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.airplane.GaugeRotationAirplaneSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.blue.GaugeDigitalBearingBlueSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.blue.GaugeRotationBlueSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.classic.GaugeBearingClassicSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.classic.GaugeCalibrationClassicSurfaceView;
import com.selrono.compasoidfree.textureview.gauge.orange.GaugeBearingOrangeTextureView;
import com.selrono.compasoidfree.textureview.gauge.orange.GaugeCalibrationOrangeTextureView;
import com.selrono.compasoidfree.textureview.gauge.walker.GaugeRotationWalkerTextureView;

import unnamed.Gauge;

/** The gauges written from their twins of the other view type draw, and draw what they are given. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GaugeFrames.CanvasTextureView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaugeTwinsDrawTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void assertValueChangesFrame(Gauge gauge, Runnable setValue) {
        Bitmap before = GaugeFrames.draw(gauge);
        setValue.run();
        Bitmap after = GaugeFrames.draw(gauge);
        assertTrue(GaugeFrames.paintedPixels(after) > 0);
        assertTrue(GaugeFrames.differingPixels(before, after) > 0);
    }

    /**
     * GaugeFrames.draw stops the gauge, and a restart re-runs init(), which empties the point
     * lists; so each point is given to a gauge that is already started again.
     */
    private static void assertPlotsAndClears(Gauge gauge, Runnable clear) {
        Bitmap empty = GaugeFrames.draw(gauge);

        gauge.start();
        gauge.setValue(50f, 50f, Color.RED);
        Bitmap plotted = GaugeFrames.draw(gauge);
        assertTrue(GaugeFrames.differingPixels(empty, plotted) > 0);

        gauge.start();
        gauge.setValue(-50f, -50f, Color.RED);
        clear.run();
        assertEquals(0, GaugeFrames.differingPixels(empty, GaugeFrames.draw(gauge)));
    }

    @Test
    public void bearingGaugesDrawTheirValue() {
        for (Gauge gauge : new Gauge[] {
                new GaugeBearingClassicSurfaceView(context),
                new GaugeDigitalBearingBlueSurfaceView(context, true),
                new GaugeBearingOrangeTextureView(context, true) }) {
            assertValueChangesFrame(gauge, () -> gauge.setValue(90f));
        }
    }

    @Test
    public void rotationGaugesDrawTheirTilt() {
        for (Gauge gauge : new Gauge[] {
                new GaugeRotationBlueSurfaceView(context, true),
                new GaugeRotationAirplaneSurfaceView(context, true),
                new GaugeRotationWalkerTextureView(context, true) }) {
            assertValueChangesFrame(gauge, () -> gauge.setValue(new float[] { 0f, 0.3f, 0.5f }));
        }
    }

    @Test
    public void calibrationGaugesPlotAndClearPoints() {
        GaugeCalibrationClassicSurfaceView classic = new GaugeCalibrationClassicSurfaceView(context);
        assertPlotsAndClears(classic, classic::clearDots);
        GaugeCalibrationAirplaneSurfaceView airplane = new GaugeCalibrationAirplaneSurfaceView(context);
        assertPlotsAndClears(airplane, airplane::clearPoints);
        GaugeCalibrationOrangeTextureView orange = new GaugeCalibrationOrangeTextureView(context);
        assertPlotsAndClears(orange, orange::clearPoints);
    }
}
