/*
 * Drives a gauge's render loop without a window. It measures and lays the view out at a fixed
 * size, routes canvas locks to a fresh bitmap through a TextureView shadow or a fake
 * SurfaceHolder, calls run directly for two frames and returns that bitmap. The pixel counters
 * then compare frames. The static target links the draw call to the locks, so only one draw can be
 * in progress at a time.
 */
package com.selrono.compasoidfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;

import java.time.Duration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowView;

import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import unnamed.Gauge;

/**
 * Gives a gauge the canvas that Robolectric's views never get, so that its render loop can draw
 * one frame into a bitmap. TextureView gauges need {@link CanvasTextureView} among the test's
 * shadows.
 */
public final class GaugeFrames {
    /**
     * Edge of every rendered frame in pixels; the layout, the target bitmap and the fake surface
     * frame all use it.
     */
    public static final int SIZE = 200;

    /** The bitmap that the next locked canvas draws into. */
    static Bitmap target;

    private GaugeFrames() {
    }

    /** Lays the gauge out at SIZE x SIZE, runs two frames and returns what the last one drew. */
    public static Bitmap draw(Gauge gauge) {
        // Each Gauge passed in must also be a View and, for the loop below, a Runnable.
        View view = (View) gauge;
        // EXACTLY specs make the gauge's own measuring take SIZE rather than any preferred size.
        view.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, SIZE, SIZE);
        // A fresh target per call, so frames returned earlier stay intact for comparison.
        target = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        // SurfaceView gauges get surfaceCreated with the fake holder, whose locks draw into
        // target; others are started directly.
        if (gauge instanceof GaugeSurfaceView) {
            ((GaugeSurfaceView) gauge).surfaceCreated(new BitmapHolder());
        } else {
            gauge.start();
        }
        // The second frame shows what the first one took in. Each comes 32 ms after the last, as
        // the gauges schedule them.
        for (int frame = 0; frame < 2; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(32));
            ((Runnable) gauge).run();
        }
        // The gauge is left stopped, so a caller that wants it running must start it again.
        gauge.stop();
        return target;
    }

    /** Counts the pixels that are not fully transparent. */
    public static int paintedPixels(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // The unsigned shift leaves only the alpha byte, so any nonzero alpha counts as
                // painted.
                if ((bitmap.getPixel(x, y) >>> 24) != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Counts the pixels in which two frames differ. */
    public static int differingPixels(Bitmap a, Bitmap b) {
        int count = 0;
        // b must be at least as large as a, since only a's size bounds the loops.
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                // Whole ARGB values are compared, so a change in colour or alpha alone counts.
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** A TextureView whose lockCanvas draws into the current target bitmap. */
    @Implements(TextureView.class)
    public static class CanvasTextureView extends ShadowView {
        @Implementation
        protected Canvas lockCanvas(Rect dirty) {
            // A new Canvas per lock, so transforms left by one frame never carry into the next.
            return new Canvas(target);
        }

        @Implementation
        protected Canvas lockCanvas() {
            return new Canvas(target);
        }

        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {
        }
    }

    /**
     * Only the lock methods and getSurfaceFrame carry behaviour; the other holder calls do
     * nothing.
     */
    private static final class BitmapHolder implements SurfaceHolder {
        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return new Canvas(target);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return new Canvas(target);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, SIZE, SIZE);
        }

        @Override
        public Surface getSurface() {
            return null;
        }
    }
}
