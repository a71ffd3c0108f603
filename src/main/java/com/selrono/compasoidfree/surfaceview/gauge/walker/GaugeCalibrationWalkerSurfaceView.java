/*
 * Draws a square calibration gauge. A cached background bitmap holds the gauge image and a grid
 * with two axes and tick marks; it is rebuilt on each size change. Each frame, run clears the
 * surface, copies that background, and draws the stored points in a unit coordinate space where
 * 1.0 equals the view width. setValue maps incoming values onto the grid and prepends them to
 * three parallel lists capped at 10000 entries. init must create the lists and onInit must create
 * the bounds, paints and gauge bitmap before the first size change or value arrives, because
 * createBackground and setValue read them.
 */
package com.selrono.compasoidfree.surfaceview.gauge.walker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import java.util.LinkedList;

import unnamed.DeviceCapabilities;

/**
 * Gauge that plots colored points on a grid.
 */
public final class GaugeCalibrationWalkerSurfaceView extends GaugeSurfaceView {

    private static final String TAG = GaugeCalibrationWalkerSurfaceView.class.getSimpleName();

    /**
     * The grid is split into 14 equal steps, so each axis gets 15 ticks, including both ends.
     */
    private static final int GRID_DIVISIONS = 14;
    /**
     * Radius in unit space: in a 300 px view a dot is 3 px across its radius.
     */
    private static final float DOT_RADIUS = 0.01f;

    private Bitmap gaugeBitmap;
    private Paint bitmapPaint;
    private Matrix gaugeMatrix;
    private float gaugeScale;

    private int unitsOfMeasure = 0;

    private BitmapFactory.Options decodeOptions;

    /**
     * All three rectangles are in unit space: outer 0.1 to 0.9, grid inset 0.09 to 0.19 to 0.81,
     * inner inset a further 0.1 to 0.29 to 0.71.
     */
    private RectF outerBounds;
    private RectF gridBounds;
    private RectF innerBounds;
    private Paint gridPaint;

    private Paint backgroundPaint;
    private Bitmap backgroundBitmap;

    private Paint pointPaint;
    /**
     * Hold the most recently mapped position; each accepted value overwrites them before it is
     * queued.
     */
    private float pointX;
    private float pointY;

    /**
     * Parallel lists: index i in each describes the same point, with the newest at index 0.
     * setValue boxes the entries as Float and Integer, and drawPoints casts them back.
     */
    private LinkedList pointsX;
    private LinkedList pointsY;
    private LinkedList pointColors;

    private String title = "Magnetic Field";

    /**
     * Start at the origin, so the first value is stored only if it lies more than 1 from (0, 0) on
     * some axis.
     */
    private float lastValueX = 0;
    private float lastValueY = 0;

    /**
     * Constructor.
     *
     * @param context
     *            The context.
     */
    public GaugeCalibrationWalkerSurfaceView(Context context) {
        super(context);
    }

    /**
     * Determines the width of this view.
     *
     * @param measureSpecMode
     *            A measure spec mode.
     * @param measureSpecSize
     *            A measure spec size.
     * @return The width of the view, honoring constraints from measureSpecMode.
     */
    private int measureDimension(int measureSpecMode, int measureSpecSize) {
        int result = 0;

        // AT_MOST and EXACTLY both take the offered size, and UNSPECIFIED falls back to 300. Any
        // other mode leaves 0.
        if (measureSpecMode == MeasureSpec.UNSPECIFIED) {
            result = getPreferredSize();
        } else if (measureSpecMode == MeasureSpec.AT_MOST) {
            result = measureSpecSize;
        } else if (measureSpecMode == MeasureSpec.EXACTLY) {
            result = measureSpecSize;
        }

        return result;
    }

    private void drawGaugeBitmap(Canvas canvas) {
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // gaugeScale makes the bitmap 0.8 wide, so this shift of 0.5 minus half its size centres
        // it. For a square bitmap that is an offset of 0.1 on each axis.
        canvas.translate(0.5f - (gaugeBitmap.getWidth() * gaugeScale) / 2, 0.5f
                - (gaugeBitmap.getHeight() * gaugeScale) / 2);
        canvas.drawBitmap(gaugeBitmap, gaugeMatrix, bitmapPaint);
        canvas.restore();
    }

    private void drawGrid(Canvas canvas) {
        // tick holds the running x position of each horizontal tick. It starts at the grid's left
        // edge.
        float tick = gridBounds.left;

        // Draw the horizontal axis
        canvas.drawLine(gridBounds.left, innerBounds.centerY(),
                gridBounds.right, innerBounds.centerY(), gridPaint);

        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        // Draw the tick marks along the horizontal axis
        for (int i = 0; i < GRID_DIVISIONS + 1; i++) {
            // Tick half-length is 2% of the grid centre, which is 0.5 × 0.02 = 0.01 above and
            // below the axis.
            canvas.drawLine(tick, gridBounds.centerY() + gridBounds.centerY()
                            * 0.02f, tick,
                    gridBounds.centerY() - gridBounds.centerY() * 0.02f, gridPaint);

            // Step is the grid width over 14. With a width of 0.62 that is about 0.0443, so the
            // fifteenth tick lands on the right edge.
            tick += (Math.abs(gridBounds.left - gridBounds.right) / GRID_DIVISIONS);
        }

        // tick is reused here as the running y position for the vertical ticks.
        tick = gridBounds.top;

        // Draw the vertical axis
        canvas.drawLine(gridBounds.centerX(), gridBounds.top,
                gridBounds.centerX(), gridBounds.bottom, gridPaint);

        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        // Draw the tick marks along the vertical axis
        for (int i = 0; i < GRID_DIVISIONS + 1; i++) {
            // Mirrors the horizontal ticks: 0.01 either side of the vertical axis, stepping down
            // from the top.
            canvas.drawLine(
                    gridBounds.centerX() + gridBounds.centerX() * 0.02f, tick,
                    gridBounds.centerX() - gridBounds.centerX() * 0.02f, tick,
                    gridPaint);

            tick += (Math.abs(gridBounds.top - gridBounds.bottom) / GRID_DIVISIONS);
        }

        canvas.restore();
    }

    private void drawBackground(Canvas canvas) {
        if (backgroundBitmap == null) {
            // Reached when a frame runs before the first onSizeChanged has built the bitmap.
            Log.w(TAG, "Background not created");
        } else {
            canvas.drawBitmap(backgroundBitmap, 0, 0, backgroundPaint);
        }
    }

    /**
     * Create the background image.
     */
    private void createBackground() {
        // Release the previous bitmap
        if (backgroundBitmap != null) {
            // The old bitmap is freed before a new one is made at the current size, so a resize
            // does not keep both in memory.
            backgroundBitmap.recycle();
        }

        // Create the background
        backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        // Create the buffered canvas
        Canvas backgroundCanvas = new Canvas(backgroundBitmap);

        // Scale our drawing to the size of our canvas
        float scale = getWidth();
        // Scaling by width alone works because onMeasure keeps the view square, so one unit spans
        // both axes.
        backgroundCanvas.scale(scale, scale);

        drawGaugeBitmap(backgroundCanvas);
        drawGrid(backgroundCanvas);
    }

    /**
     * Determines the preferred size for this view.
     *
     * @return The preferred size for this view.
     */
    private int getPreferredSize() {
        return 300;
    }

    public void drawPoints(Canvas canvas) {
        // Expects a canvas already scaled to unit space. Index 0 is drawn first, so where points
        // overlap, older points are painted over newer ones.
        for (int i = 0; i < pointsX.size(); i++) {
            float pointX = (Float) pointsX.get(i);
            float pointY = (Float) pointsY.get(i);
            int color = (Integer) pointColors.get(i);

            // One shared paint is recoloured for each point rather than keeping a paint per
            // colour.
            pointPaint.setColor(color);

            canvas.drawCircle(pointX, pointY, DOT_RADIUS, pointPaint);
        }
    }

    @Override
    protected void init() {
        super.init();

        // The lists exist from init on, so clearPoints, setValue and drawPoints can run before
        // onInit.
        pointsX = new LinkedList();
        pointsY = new LinkedList();
        pointColors = new LinkedList();
    }

    @TargetApi(11)
    @Override
    protected void onInit() {
        decodeOptions = new BitmapFactory.Options();

        // Only if we are on Honeycomb or higher do we create mutable Bitmaps
        if (DeviceCapabilities.isHoneycombOrNewer()) {
            decodeOptions.inBitmap = gaugeBitmap;
            decodeOptions.inMutable = true;
        }

        decodeOptions.inSampleSize = 1;
        decodeOptions.inPurgeable = true;

        outerBounds = new RectF(0.1f, 0.1f, 0.9f, 0.9f);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        bitmapPaint.setAntiAlias(true);

        gaugeBitmap = BitmapFactory.decodeResource(this.getContext()
                .getResources(), R.drawable.walkers_gauge, decodeOptions);
        gaugeMatrix = new Matrix();
        // Scales the bitmap to 0.8 of unit width. For example, a 500 px wide image gets 0.0016.
        gaugeScale = (1.0f / gaugeBitmap.getWidth()) * 0.8f;
        gaugeMatrix.setScale(gaugeScale, gaugeScale);

        gridBounds = new RectF();
        gridBounds.set(outerBounds.left + 0.09f, outerBounds.top + 0.09f,
                outerBounds.right - 0.09f, outerBounds.bottom - 0.09f);

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.WHITE);
        // Stroke width is in unit space, about 0.6 px in a 300 px view.
        gridPaint.setStrokeWidth(0.002f);
        gridPaint.setAntiAlias(true);

        // The innerBounds for the gauge.
        innerBounds = new RectF();
        // Only the centre of this rectangle is used, as the y of the horizontal axis. It equals
        // the grid's centre.
        innerBounds.set(gridBounds.left + 0.1f, gridBounds.top + 0.1f,
                gridBounds.right - 0.1f, gridBounds.bottom - 0.1f);

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setFilterBitmap(true);
        backgroundPaint.setAntiAlias(true);
    }

    public void clearPoints() {
        // Passing each list to its own removeAll empties it. All three lists are cleared together
        // so they stay aligned. The last stored values are not reset, so the next value still has
        // to differ from them by more than 1.
        pointsX.removeAll(pointsX);
        pointsY.removeAll(pointsY);
        pointColors.removeAll(pointColors);
    }

    /**
     * Sets the title of the gauge.
     *
     * @param title
     *            The title to display.
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the units of measure for the gauge.
     * @param unitsOfMeasure
     *            The units of measure.
     */
    @Override
    public void setUnitsOfMeasure(int unitsOfMeasure) {
        this.unitsOfMeasure = unitsOfMeasure;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getUnitsOfMeasure() {
        return unitsOfMeasure;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        int size;

        int width = measureDimension(measureWidthMode, measureWidth);
        int height = measureDimension(measureHeightMode, measureHeight);

        // Taking the smaller side keeps the gauge square and inside both limits. For example,
        // width EXACTLY 720 and height AT_MOST 1000 give 720 × 720.
        size = Math.min(width, height);

        setMeasuredDimension(size, size);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the state is the Bundle built by onSaveInstanceState. Only the superclass state
        // is kept, so stored points are not restored.
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("superState");
        super.onRestoreInstanceState(superState);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle state = new Bundle();
        state.putParcelable("superState", superState);

        return state;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        Log.d(TAG, "Size changed to " + w + "x" + h);

        // Rebuilding here ties the cached grid and gauge to the new pixel size.
        createBackground();
    }

    @Override
    public void run() {
        // The background is copied at pixel scale, then the canvas is scaled for the unit-space
        // points. The runnable reposts itself after FRAME_DELAY, which keeps the frame loop going.
        Canvas canvas = holder.lockCanvas();

        // Reset the canvas
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Draw the background
        drawBackground(canvas);

        // Draw the points
        float scale = getWidth();
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        drawPoints(canvas);
        canvas.restore();

        holder.unlockCanvasAndPost(canvas);
        handler.postDelayed(this, FRAME_DELAY);
    }

    /**
     * Adds a point when the value has moved more than one unit from the last
     * stored value.
     *
     * @param valueX
     *            The x coordinate.
     * @param valueY
     *            The y coordinate.
     * @param color
     *            The color of the point.
     */
    @Override
    public void setValue(float valueX, float valueY, int color) {
        // A value is stored only when it moves more than 1 on either axis from the last stored
        // value. From (0, 0), (1, 0) is ignored but (1.5, 0) is kept.
        if (valueX > lastValueX + 1 || valueX < lastValueX - 1
                || valueY > lastValueY + 1 || valueY < lastValueY - 1) {
            lastValueX = valueX;
            lastValueY = valueY;
            // Map the value onto the grid
            pointX = gridBounds.centerX()
                    + (gridBounds.right - gridBounds.left) / 200 * valueX;
            pointY = gridBounds.centerY()
                    + (gridBounds.bottom - gridBounds.top) / 200 * valueY;

            pointsX.addFirst(pointX);
            pointsY.addFirst(pointY);
            pointColors.addFirst(color);

            // After each insert, the oldest entry is dropped once the count passes 10000, so the
            // lists never hold more than 10000 points.
            if (pointsX.size() > 10000) {
                pointsX.removeLast();
                pointsY.removeLast();
                pointColors.removeLast();
            }
        }
    }
}
