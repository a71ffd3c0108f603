/*
 * Plots a stream of two-axis magnetic field samples as coloured dots on a gridded circular meter.
 * onInit sets up the ring, ticks, inner disc, grid and paints in a 0..1 unit square. onSizeChanged
 * paints those static parts once into backgroundBitmap at pixel size. setValue drops samples that
 * stay within 1 unit of the last accepted one, maps the rest from -100..100 onto innerRect and
 * pushes them onto the front of three parallel lists capped at MAX_POINTS. Each run clears the
 * surface, copies the bitmap, scales by the width, draws every stored point and posts itself again
 * on handler.
 */
package com.selrono.compasoidfree.textureview.gauge.flat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.selrono.compasoidfree.textureview.gauge.GaugeTextureView;

import java.util.LinkedList;

/**
 * A flat calibration gauge that plots magnetic field samples as coloured points over a grid
 * inside a circular meter.
 */
@TargetApi(14)
public final class GaugeCalibrationFlatTextureView extends GaugeTextureView {

    // Tag for logging.
    private static final String TAG = GaugeCalibrationFlatTextureView.class.getSimpleName();

    /**
     * 14 divisions give 15 tick marks per axis. With innerRect 0.74 wide, they are about 0.053
     * apart.
     */
    private static final int GRID_DIVISIONS = 14;

    /**
     * Each grid tick reaches this far, in unit coordinates, to either side of its axis.
     */
    private static final float TICK_HALF_LENGTH = 0.01f;

    /**
     * Dot radius in unit coordinates, which is 3 px on a 300 px view.
     */
    private static final float POINT_RADIUS = 0.01f;

    /**
     * At most this many points are kept; each point past it drops the oldest.
     */
    private static final int MAX_POINTS = 10000;

    /**
     * Stored and returned only; this gauge draws no text.
     */
    private String title = "Magnetic Field";

    /**
     * Kept for the getter and setter; nothing else here reads it.
     */
    private int unitsOfMeasure = 0;

    private Paint bitmapPaint;

    private Paint ringPaint;

    private Paint innerPaint;

    /**
     * Thin white stroke for the two axes and their ticks.
     */
    private Paint gridPaint;

    private Paint pointPaint;

    // The current screen background bitmap;
    private Bitmap backgroundBitmap;

    /**
     * ringRect is the outer white disc. innerRect is both the hollowed face and the area setValue
     * maps samples onto.
     */
    private RectF ringRect;
    private RectF innerRect;

    private RectF tickTopRect;
    private RectF tickBottomRect;
    private RectF tickRightRect;
    private RectF tickLeftRect;

    /**
     * Parallel lists: index i in all three describes one point, with the newest at index 0. They
     * are created with the object rather than in init(), so a stop and start, which runs init()
     * again, keeps the points.
     */
    private final LinkedList<Float> pointXs = new LinkedList<Float>();
    private final LinkedList<Float> pointYs = new LinkedList<Float>();
    private final LinkedList<Integer> pointColors = new LinkedList<Integer>();

    /**
     * The last accepted sample. It starts at (0, 0), so a first sample within 1 of the origin on
     * both axes is dropped.
     */
    private float lastX = 0.0f;
    private float lastY = 0.0f;

    /**
     * Construct a new flat calibration gauge. This constructor is used when the
     * view is constructed dynamically.
     *
     * @param context The context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public GaugeCalibrationFlatTextureView(Context context) {
        super(context);

    }

    /**
     * Get the preferred empty view screen size.
     *
     * @return The preferred size of the view when it contains no value.
     */
    private int getPreferredSize() {
        // In pixels, used only when the measure spec is UNSPECIFIED.
        return 300;
    }

    /**
     * Get the title of the view.
     */
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getUnitsOfMeasure() {
        return unitsOfMeasure;
    }

    /**
     * Initialize the view.
     */
    @Override
    protected void onInit() {
        // All geometry is in a unit square. The canvas is scaled by the view width before drawing,
        // so 0.5 is the centre.
        ringRect = new RectF(0.1f, 0.1f, 0.9f, 0.9f);
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.rgb(255, 255, 255));

        innerRect = new RectF();
        // Inset of 0.03 gives 0.13..0.87. Drawn over the ring, this leaves a white band 0.03 wide.
        innerRect.set(ringRect.left + 0.03f,
                ringRect.top + 0.03f,
                ringRect.right - 0.03f,
                ringRect.bottom - 0.03f
        );

        // Ticks straddle the ring's outer edge at 0.1. The top tick spans y 0.076..0.110 and ends
        // inside the white band.
        tickTopRect = new RectF(0.460f,
                0.076f,
                0.540f,
                0.110f
        );

        // Mirror of the top tick: 1 - 0.110 = 0.890 and 1 - 0.076 = 0.924.
        tickBottomRect = new RectF(0.460f,
                0.890f,
                0.540f,
                0.924f
        );

        // The top tick turned a quarter turn, spanning x 0.076..0.110.
        tickLeftRect = new RectF(0.076f,
                0.460f,
                0.110f,
                0.540f
        );

        tickRightRect = new RectF(0.890f,
                0.460f,
                0.924f,
                0.540f
        );

        // No colour is set, so the Paint default applies. It must be drawn after the ring to
        // hollow it out.
        innerPaint = new Paint();
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setAntiAlias(true);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(0.005f);

        // The colour is set per point when drawing.
        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
    }

    /**
     * Clear the recorded points.
     */
    public void clearPoints() {
        // All three lists are cleared together so they stay aligned.
        pointXs.clear();
        pointYs.clear();
        // lastX and lastY are not reset here, so after clearing, a sample within 1 of the last
        // accepted point on both axes is still dropped.
        pointColors.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Portrait sizes from the width spec, any other orientation from the height spec. Both
        // dimensions get the same value, so the view is square.
        final int orientation = getResources().getConfiguration().orientation;

        int desiredWidth;

        // For example, a portrait layout that offers an exact width of 720 px measures the view as
        // 720 × 720, whatever height is offered.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            int size = MeasureSpec.getSize(widthMeasureSpec);

            desiredWidth = resolveMeasureSize(mode, size);
        } else {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);

            desiredWidth = resolveMeasureSize(mode, size);
        }

        setMeasuredDimension(desiredWidth, desiredWidth);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState below. Only the superclass
        // state is restored; recorded points are not kept across a restore.
        final Bundle bundle = (Bundle) state;

        // onSaveInstanceState nests the superclass state under "superState", and it is handed back
        // unchanged.
        final Parcelable superState = bundle.getParcelable("superState");
        super.onRestoreInstanceState(superState);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        final Bundle state = new Bundle();

        state.putParcelable("superState", superState);

        // Holds only the superclass state; the points, lastX and lastY are not written.
        return state;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "Size changed to " + w + "x" + h);
        // The background bitmap is sized in pixels, so it is rebuilt on every size change.
        createBackground();
    }

    @Override
    public void run() {
        Canvas canvas = lockCanvas(null);

        // Clear the background and draw the background bitmap
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Drawn before scaling, because the bitmap already matches the view's pixel size.
        drawBackground(canvas);

        float scale = getWidth();

        // This save takes no flags, and the restore below undoes the scale before the canvas is
        // posted.
        canvas.save();
        // One scale factor for both axes is correct only because onMeasure makes the view square.
        canvas.scale(scale, scale);
        // Points are not part of backgroundBitmap, so every stored point, up to 10,000, is drawn
        // again each frame.
        drawPoints(canvas);
        canvas.restore();

        unlockCanvasAndPost(canvas);

        // Redraw about every 32 ms, roughly 31 frames per second.
        handler.postDelayed(this, FRAME_DELAY);
    }

    /**
     * Set the title of the view.
     */
    @Override
    public void setTitle(String title) {
        // Only stored; nothing in this class draws the title.
        this.title = title;
    }

    @Override
    public void setUnitsOfMeasure(int units) {
        unitsOfMeasure = units;
    }

    /**
     * Record a calibration point.
     *
     * @param x     The x value, -100..100 spanning the inner disc.
     * @param y     The y value, -100..100 spanning the inner disc; positive is drawn downward.
     * @param color The colour of the point.
     */
    @Override
    public void setValue(float x, float y, int color) {
        // A point is recorded only when it moves more than 1 unit on either axis from the last
        // recorded point.
        if (x > lastX + 1.0f || x < lastX - 1.0f || y > lastY + 1.0f || y < lastY - 1.0f) {
            // The next sample is compared with this accepted point, not with the previous sample,
            // so slow drift still gets recorded. Starting from 0, samples of 0.5, 1.0 and 1.5 are
            // dropped, dropped and then accepted.
            lastX = x;
            lastY = y;

            // For example, x = 100 maps to 0.5 + 0.37 = 0.87, the right edge of the inner disc.
            float pointX = (innerRect.width() / 200.0f) * x + innerRect.centerX();
            // For example, y = -100 maps to 0.5 - 0.37 = 0.13, the top edge. Values outside
            // -100..100 are not clamped and land beyond the disc.
            float pointY = (innerRect.height() / 200.0f) * y + innerRect.centerY();

            // The newest point goes first in all three lists, keeping them aligned by index.
            pointXs.addFirst(pointX);
            pointYs.addFirst(pointY);
            pointColors.addFirst(color);

            // Only one point is added per call, so a single removeLast on each list brings 10,001
            // back to 10,000.
            if (pointXs.size() > MAX_POINTS) {
                pointXs.removeLast();
                pointYs.removeLast();
                pointColors.removeLast();
            }
        }
    }

    private int resolveMeasureSize(int measureMode, int measureSize) {
        // UNSPECIFIED falls back to the 300 px preferred size.
        if (measureMode == MeasureSpec.EXACTLY || measureMode == MeasureSpec.AT_MOST) {
            return measureSize;
        } else {
            return getPreferredSize();
        }
    }

    private void drawRingAndTicks(Canvas canvas) {
        // Ring and ticks share one white paint, so they merge into a single shape.
        canvas.drawOval(ringRect, ringPaint);

        canvas.drawRect(tickTopRect, ringPaint);
        canvas.drawRect(tickBottomRect, ringPaint);
        canvas.drawRect(tickLeftRect, ringPaint);
        canvas.drawRect(tickRightRect, ringPaint);

    }

    private void drawInnerDisc(Canvas canvas) {
        // Paints with innerPaint's default colour over the ring's centre.
        canvas.drawOval(innerRect, innerPaint);
    }

    private void drawGrid(Canvas canvas) {
        // Horizontal axis with 15 evenly spaced ticks across it.
        canvas.drawLine(innerRect.left, innerRect.centerY(), innerRect.right,
                innerRect.centerY(), gridPaint);

        // 0.74 / 14 ≈ 0.0529, so tick i sits at 0.13 + i × 0.0529 and reaches 0.87 at i = 14.
        float stepX = innerRect.width() / GRID_DIVISIONS;
        // Runs to GRID_DIVISIONS inclusive, so the end ticks land on the disc's left and right
        // edges.
        for (int i = 0; i < GRID_DIVISIONS + 1; i++) {
            float x = innerRect.left + i * stepX;
            canvas.drawLine(x, innerRect.centerY() - TICK_HALF_LENGTH, x,
                    innerRect.centerY() + TICK_HALF_LENGTH, gridPaint);
        }

        // Vertical axis with 15 evenly spaced ticks across it.
        canvas.drawLine(innerRect.centerX(), innerRect.top, innerRect.centerX(),
                innerRect.bottom, gridPaint);

        float stepY = innerRect.height() / GRID_DIVISIONS;
        for (int i = 0; i < GRID_DIVISIONS + 1; i++) {
            // Uses the same spacing vertically, from 0.13 at the top to 0.87 at the bottom.
            float y = innerRect.top + i * stepY;
            canvas.drawLine(innerRect.centerX() - TICK_HALF_LENGTH, y,
                    innerRect.centerX() + TICK_HALF_LENGTH, y, gridPaint);
        }
    }

    private void drawPoints(Canvas canvas) {
        // Index 0 is the newest point, so it is drawn first and older points are painted over it.
        for (int i = 0; i < pointXs.size(); i++) {
            // The one shared paint is recoloured for every point.
            pointPaint.setColor(pointColors.get(i));
            canvas.drawCircle(pointXs.get(i), pointYs.get(i), POINT_RADIUS, pointPaint);
        }
    }

    /**
     * Create the background bitmap for the screen, which includes all of the
     * static scene elements.
     */
    private void createBackground() {
        // The previous bitmap is freed before a new one is allocated for the new size.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }

        // Sized to the view in pixels, so run can copy it at offset 0, 0 without scaling.
        backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas backgroundCanvas = new Canvas(backgroundBitmap);

        float scale = getWidth();

        backgroundCanvas.scale(scale, scale);

        drawRingAndTicks(backgroundCanvas);
        // Must follow drawRingAndTicks, because the inner oval paints over the ring's centre.
        drawInnerDisc(backgroundCanvas);
        // The grid is drawn over the inner disc.
        drawGrid(backgroundCanvas);
    }

    /**
     * Draw the background image to the canvas.
     *
     * @param canvas The canvas to draw the background to.
     */
    private void drawBackground(Canvas canvas) {
        if (backgroundBitmap == null) {
            // Null until the first onSizeChanged. Until then run logs this every frame and still
            // draws the points.
            Log.w(TAG, "Background not created");
        } else {
            canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        }
    }

}
