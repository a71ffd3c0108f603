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

import com.selrono.compasoidfree.surfaceview.gauge.blue.GaugeBearingBlueSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.blue.GaugeCalibrationBlueSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.classic.GaugeDigitalBearingClassicSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.classic.GaugeRotationClassicSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.orange.GaugeDigtialBearingOrangeSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.orange.GaugeRotationOrangeSurfaceView;
import com.selrono.compasoidfree.textureview.gauge.blue.GaugeBearingBlueTextureView;
import com.selrono.compasoidfree.textureview.gauge.blue.GaugeCalibrationBlueTextureView;
import com.selrono.compasoidfree.textureview.gauge.classic.GaugeDigitalBearingClassicTextureView;
import com.selrono.compasoidfree.textureview.gauge.classic.GaugeRotationClassicTextureView;
import com.selrono.compasoidfree.textureview.gauge.orange.GaugeDigitalBearingOrangeTextureView;
import com.selrono.compasoidfree.textureview.gauge.orange.GaugeRotationOrangeTextureView;

import unnamed.Gauge;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GaugeFrames.CanvasTextureView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassicFamilyGaugeDrawTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Draws a frame, applies the value and checks that the next frame shows it. */
    private static void assertValueChangesFrame(Gauge gauge, Runnable setValue) {
        Bitmap before = GaugeFrames.draw(gauge);
        setValue.run();
        Bitmap after = GaugeFrames.draw(gauge);
        assertTrue(GaugeFrames.paintedPixels(after) > 0);
        assertTrue(GaugeFrames.differingPixels(before, after) > 0);
    }

    @Test
    public void bearingGaugesDraw() {
        for (Gauge gauge : new Gauge[] { new GaugeBearingBlueSurfaceView(context, true),
                new GaugeBearingBlueTextureView(context, true) }) {
            assertValueChangesFrame(gauge, () -> gauge.setValue(90f));
        }
    }

    @Test
    public void digitalBearingGaugesDraw() {
        for (Gauge gauge : new Gauge[] { new GaugeDigitalBearingClassicSurfaceView(context),
                new GaugeDigitalBearingClassicTextureView(context),
                new GaugeDigtialBearingOrangeSurfaceView(context, true),
                new GaugeDigitalBearingOrangeTextureView(context, true) }) {
            assertValueChangesFrame(gauge, () -> gauge.setValue(123f));
        }
    }

    @Test
    public void rotationGaugesDraw() {
        for (Gauge gauge : new Gauge[] { new GaugeRotationClassicSurfaceView(context),
                new GaugeRotationClassicTextureView(context),
                new GaugeRotationOrangeSurfaceView(context, true),
                new GaugeRotationOrangeTextureView(context, true) }) {
            assertValueChangesFrame(gauge, () -> gauge.setValue(new float[] { 0f, 0.3f, 0.5f }));
        }
    }

    @Test
    public void calibrationGaugesPlotAndClearPoints() {
        GaugeCalibrationBlueSurfaceView surface = new GaugeCalibrationBlueSurfaceView(context);
        GaugeCalibrationBlueTextureView texture = new GaugeCalibrationBlueTextureView(context);
        for (Gauge gauge : new Gauge[] { surface, texture }) {
            Runnable clearPoints = gauge == surface ? surface::clearPoints : texture::clearPoints;
            Bitmap empty = GaugeFrames.draw(gauge);

            // A restart re-runs init(), which empties the points, so each step starts the gauge
            // itself before setting values; GaugeFrames.draw then keeps it running.
            gauge.start();
            gauge.setValue(50f, 50f, Color.RED);
            Bitmap plotted = GaugeFrames.draw(gauge);
            assertTrue(GaugeFrames.paintedPixels(plotted) > 0);
            assertTrue(GaugeFrames.differingPixels(empty, plotted) > 0);

            gauge.start();
            gauge.setValue(-50f, -50f, Color.RED);
            clearPoints.run();
            assertEquals(0, GaugeFrames.differingPixels(empty, GaugeFrames.draw(gauge)));
        }
    }
}
