package com.selrono.compasoidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.function.Consumer;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.selrono.compasoidfree.surfaceview.gauge.flat.GaugeBearingFlatSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.flat.GaugeDigitalBearingFlatSurfaceView;
import com.selrono.compasoidfree.surfaceview.gauge.holo.GaugeCalibrationHoloSurfaceView;
import com.selrono.compasoidfree.textureview.gauge.flat.GaugeBearingFlatTextureView;
import com.selrono.compasoidfree.textureview.gauge.flat.GaugeDigitalBearingFlatTextureView;
import com.selrono.compasoidfree.textureview.gauge.holo.GaugeCalibrationHoloTextureView;

import unnamed.Gauge;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GaugeFrames.CanvasTextureView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HoloFlatGaugeDrawTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void assertDrawsValue(Gauge gauge) {
        Bitmap before = GaugeFrames.draw(gauge);
        gauge.setValue(90f);
        Bitmap after = GaugeFrames.draw(gauge);
        assertTrue(GaugeFrames.paintedPixels(after) > 0);
        assertTrue(GaugeFrames.differingPixels(before, after) > 0);
    }

    /**
     * Each frame comes from a new gauge, because a restart (as GaugeFrames.draw does) empties a
     * calibration gauge's points.
     */
    private void assertPlotsAndClears(Function<Context, Gauge> create, Consumer<Gauge> clear) {
        Bitmap empty = GaugeFrames.draw(create.apply(context));

        Gauge plotted = create.apply(context);
        plotted.setValue(50f, 50f, Color.RED);
        Bitmap withPoint = GaugeFrames.draw(plotted);

        Gauge cleared = create.apply(context);
        cleared.setValue(50f, 50f, Color.RED);
        clear.accept(cleared);
        Bitmap withoutPoint = GaugeFrames.draw(cleared);

        assertTrue(GaugeFrames.paintedPixels(empty) > 0);
        assertTrue(GaugeFrames.differingPixels(empty, withPoint) > 0);
        assertEquals(0, GaugeFrames.differingPixels(empty, withoutPoint));
    }

    @Test
    public void flatBearingGaugesDraw() {
        assertDrawsValue(new GaugeBearingFlatSurfaceView(context));
        assertDrawsValue(new GaugeBearingFlatTextureView(context));
    }

    @Test
    public void flatDigitalBearingGaugesDraw() {
        assertDrawsValue(new GaugeDigitalBearingFlatSurfaceView(context));
        assertDrawsValue(new GaugeDigitalBearingFlatTextureView(context));
    }

    @Test
    public void holoCalibrationGaugesPlotAndClearPoints() {
        assertPlotsAndClears(GaugeCalibrationHoloSurfaceView::new,
                gauge -> ((GaugeCalibrationHoloSurfaceView) gauge).clearPoints());
        assertPlotsAndClears(GaugeCalibrationHoloTextureView::new,
                gauge -> ((GaugeCalibrationHoloTextureView) gauge).clearPoints());
    }
}
