package com.selrono.compasoidfree.textureview.gauge.ship;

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
import com.selrono.compasoidfree.textureview.gauge.GaugeTextureView;

import java.util.LinkedList;

/**
 * A custom GaugeTextureView that plots calibration points on a grid.
 */
@TargetApi(14)
public final class GaugeCalibrationShipTextureView extends GaugeTextureView {

    /**
     * Radius in unit coordinates, where 1.0 is the view width. On a 300-pixel view this is 3
     * pixels.
     */
    private final static float POINT_RADIUS = 0.01f;

    /**
     * Divisions per axis. Each axis gets TICK_DIVISIONS + 1 marks so that both ends are marked.
     */
    private final static int TICK_DIVISIONS = 14;

    private final static String TAG = GaugeCalibrationShipTextureView.class
            .getSimpleName();

    private RectF outerRect;
    private RectF dialRect;
    private RectF innerRect;

    private Paint gaugePaint;
    private Matrix gaugeMatrix;
    private Bitmap gaugeBitmap;
    private BitmapFactory.Options gaugeOptions;
    private float gaugeScale;

    private Paint pointPaint;
    private Paint tickPaint;

    private Paint backgroundPaint;
    private Bitmap backgroundBitmap;

    /**
     * Parallel lists holding points newest first: index i in each list belongs to the same point.
     * They must always change together.
     */
    private LinkedList<Float> xValues;
    private LinkedList<Float> yValues;
    private LinkedList<Integer> colors;

    /**
     * The last input that produced a point, kept in input units, not canvas coordinates.
     */
    private float lastX = 0.0f;
    private float lastY = 0.0f;

    private float pointX;
    private float pointY;

    // The units of measure
    private int unitsOfMeasure = 0;

    // The title
    private String title = "Magnetic Field";

    /**
     * GaugeCalibrationShipTextureView constructor.
     *
     * @param context
     *            The context.
     */
    public GaugeCalibrationShipTextureView(Context context) {
        super(context);
    }

    /**
     * Determines a dimension of this view.
     *
     * @param measureMode The measure mode.
     * @param measureSize The measure size.
     * @return The dimension of the view, honoring constraints from the measure mode.
     */
    private int measureDimension(int measureMode, int measureSize) {
        int result = 0;

        // AT_MOST is treated like EXACTLY and takes the whole offered size. Only UNSPECIFIED falls
        // back to the preferred size.
        if (measureMode == MeasureSpec.EXACTLY
                || measureMode == MeasureSpec.AT_MOST) {
            // We were told how big to be.
            result = measureSize;
        } else {
            // Measure the view size, set by the minimums.
            result = getPreferredSize();
        }

        return result;
    }

    /**
     * Draw the gauge.
     *
     * @param canvas The canvas.
     */
    private void drawGauge(Canvas canvas) {
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(0.5f - ((gaugeBitmap.getWidth() * gaugeScale) / 2.0f),
                0.5f - ((gaugeBitmap.getHeight() * gaugeScale) / 2.0f));
        canvas.drawBitmap(gaugeBitmap, gaugeMatrix, gaugePaint);
        canvas.restore();
    }

    private void drawGrid(Canvas canvas) {
        float y = 0.0f;
        float x = 0.0f;

        //Draw the X axis.
        canvas.drawLine(dialRect.left, innerRect.centerY(), dialRect.right, innerRect.centerY(), tickPaint);

        //Draw the X axis tick marks.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        x = dialRect.left;

        // Each step is 0.66 / 14, about 0.047 of the width, across the 0.17 to 0.83 dial.
        for (int i = 0; i < TICK_DIVISIONS + 1; i++) {
            y = dialRect.centerY();
            // A tick's half-length is 0.02 of the centre coordinate, which is 0.01 when the centre
            // is 0.5.
            canvas.drawLine(x, y + (dialRect.centerY() * 0.02f), x, y - (dialRect.centerY() * 0.02f), tickPaint);
            x += Math.abs(dialRect.left - dialRect.right) / TICK_DIVISIONS;
        }

        //Draw the Y axis.
        canvas.drawLine(dialRect.centerX(), dialRect.top, dialRect.centerX(), dialRect.bottom, tickPaint);

        //Draw the Y axis tick marks.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        y = dialRect.top;

        for (int i = 0; i < TICK_DIVISIONS + 1; i++) {
            x = dialRect.centerX();
            canvas.drawLine(x + (dialRect.centerX() * 0.02f), y, x - (dialRect.centerX() * 0.02f), y, tickPaint);
            y += Math.abs(dialRect.top - dialRect.bottom) / TICK_DIVISIONS;
        }

        canvas.restore();
    }

    /**
     * Draws a background to the canvas.
     *
     * @param canvas The canvas to draw to.
     */
    private void drawBackground(Canvas canvas) {
        if (backgroundBitmap == null) {
            // Reached when a frame is drawn before onSizeChanged has built the background; that
            // frame then shows points only.
            Log.w(TAG, "Background not created");
        } else {
            canvas.drawBitmap(backgroundBitmap, 0, 0, backgroundPaint);
        }
    }

    /**
     * Creates a background bitmap. This is useful to stop the gauge components that are not being
     * animated from being redrawn, so that performance is smooth.
     */
    private void createBackground() {
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }

        backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas backgroundCanvas = new Canvas(backgroundBitmap);

        // Prepare canvas.
        float scale = getWidth();
        backgroundCanvas.scale(scale, scale);

        // The grid is drawn after the gauge so its lines sit on top of the bitmap.
        drawGauge(backgroundCanvas);
        drawGrid(backgroundCanvas);
    }

    /**
     * Get the preferred size of the view.
     *
     * @return the size of the view.
     */
    private int getPreferredSize() {
        return 300;
    }

    /**
     * Draw the points representing the calibration values.
     *
     * @param canvas the canvas to draw to.
     */
    public void drawPoints(Canvas canvas) {
        // Points are drawn newest first, so older points paint over newer ones where they overlap.
        for (int i = 0; i < xValues.size(); i++) {
            float x = xValues.get(i);
            float y = yValues.get(i);

            pointPaint.setColor(colors.get(i));

            canvas.drawCircle(x, y, POINT_RADIUS, pointPaint);
        }
    }

    /**
     * Initialize the linked lists.
     */
    @Override
    protected void init() {
        super.init();

        // These lists must exist before setValue or drawPoints runs.
        xValues = new LinkedList<Float>();
        yValues = new LinkedList<Float>();
        colors = new LinkedList<Integer>();
    }

    /**
     * Initialize the gauge view. Instantiate all classes that may be required by the run() for the
     * animate method to avoid excessive GC.
     */
    @Override
    protected void onInit() {
        gaugeOptions = new BitmapFactory.Options();
        gaugeOptions.inBitmap = gaugeBitmap;
        gaugeOptions.inMutable = true;
        gaugeOptions.inSampleSize = 1;
        gaugeOptions.inPurgeable = true;

        // All rectangles are in unit coordinates. The dial ends up at 0.17 to 0.83 and the inner
        // rectangle at 0.27 to 0.73, both centred on 0.5.
        outerRect = new RectF(0.1f, 0.1f, 0.9f, 0.9f);

        gaugePaint = new Paint();
        gaugePaint.setFilterBitmap(true);
        gaugePaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        gaugePaint.setAntiAlias(true);

        gaugeBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ship_gauge, gaugeOptions);
        gaugeMatrix = new Matrix();
        // Makes the gauge 0.8 of the view width whatever the resource's pixel size.
        gaugeScale = (1.0f / gaugeBitmap.getWidth()) * 0.8f;
        gaugeMatrix.setScale(gaugeScale, gaugeScale);

        dialRect = new RectF();
        dialRect.set(outerRect.left + 0.07f, outerRect.top + 0.07f, outerRect.right - 0.07f, outerRect.bottom - 0.07f);

        tickPaint = new Paint();
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(Color.BLACK);
        // Stroke width is in unit coordinates too: 0.002 on a 300-pixel view is 0.6 pixels.
        tickPaint.setStrokeWidth(0.002f);
        tickPaint.setAntiAlias(true);

        innerRect = new RectF();
        innerRect.set(dialRect.left + 0.10f, dialRect.top + 0.10f, dialRect.right - 0.10f, dialRect.bottom - 0.10f);

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setFilterBitmap(true);
        backgroundPaint.setAntiAlias(true);
    }

    /**
     * Removing a list from itself empties it. All three lists are cleared so their indices stay
     * aligned.
     */
    public void clearPoints() {
        xValues.removeAll(xValues);
        yValues.removeAll(yValues);
        colors.removeAll(colors);
    }

    /**
     * Get the gauge title.
     *
     * @return the gauge title.
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Get the current units of measure.
     *
     * @return the current units of measure.
     */
    @Override
    public int getUnitsOfMeasure() {
        return unitsOfMeasure;
    }

    /**
     * Measure the view and its content to determine the measured width and the measured height.
     *
     * @param widthMeasureSpec horizontal space requirements as imposed by the parent.
     *
     * @param heightMeasureSpec vertical space requirements as imposed by the parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = measureDimension(widthMode, widthSize);
        int height = measureDimension(heightMode, heightSize);

        // Takes the smaller side so the square chart fits both constraints.
        int chartSize = Math.min(width, height);

        setMeasuredDimension(chartSize, chartSize);
    }

    /**
     * restore your non-parcelable fields from the Parcelable and will allow you to superimpose
     * attributes.
     *
     * @param state the Parcelable state.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState; any other Parcelable fails the cast.
        Bundle myState = (Bundle) state;
        Parcelable superState = myState.getParcelable("superState");
        super.onRestoreInstanceState(superState);
    }

    /**
     * Create a Parcelable to describe your parent class state, add your fields.
     *
     * @return The Parcelable.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle state = new Bundle();
        state.putParcelable("superState", superState);

        return state;
    }

    /**
     * Called when the size changes. Note that this is called at a minimum when the view is created,
     * thus it will initialization logic to create the background.
     *
     * @param w new width.
     * @param h new height.
     * @param oldw old width.
     * @param oldh old height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "Size changed to " + w + "x" + h);

        createBackground();
    }

    /**
     * Animate the gauge view.
     */
    @Override
    public void run() {
        Canvas c;
        c = lockCanvas(null);

        // Erases the whole previous frame to transparent before the cached background is drawn
        // again.
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        drawBackground(c);

        // Prepare the canvas.
        float scale = getWidth();
        c.save(Canvas.MATRIX_SAVE_FLAG);
        // Points are stored in unit coordinates, so the canvas is scaled by the width to place
        // them.
        c.scale(scale, scale);

        drawPoints(c);

        c.restore();

        unlockCanvasAndPost(c);

        // Schedules the next frame in about 32 ms; stop() in the parent is expected to remove this
        // callback.
        handler.postDelayed(this, FRAME_DELAY);
    }

    /**
     * Set the gauge title.
     *
     * @param title The gauge title.
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Set the units of measure.
     *
     * @param unitsOfMeasure
     *            the unitsOfMeasure to set
     */
    @Override
    public void setUnitsOfMeasure(int unitsOfMeasure) {
        this.unitsOfMeasure = unitsOfMeasure;
    }

    /**
     * Sets the values to be displayed on the gauge.
     */
    @Override
    public void setValue(float x, float y, int color) {
        // A point is recorded only when either coordinate moves by more than 1 from the last
        // recorded one. Because lastX and lastY start at 0, readings within 1 of the origin are
        // skipped until some other point has been recorded.
        if (x > lastX + 1 || x < lastX - 1 || y > lastY + 1 || y < lastY - 1) {
            lastX = x;
            lastY = y;

            // Maps -100 to 100 onto the dial. With a 0.66-wide dial each unit is 0.0033, so x =
            // 100 lands at 0.5 + 0.33 = 0.83, the right edge. Positive y lands below the centre
            // because canvas y grows downward. This needs dialRect from onInit.
            pointX = dialRect.centerX() + (((dialRect.right - dialRect.left) / 200.0f) * x);
            pointY = dialRect.centerY() + (((dialRect.bottom - dialRect.top) / 200.0f) * y);

            xValues.addFirst(pointX);
            yValues.addFirst(pointY);
            colors.addFirst(color);

            // Caps the history at 10000 points by dropping the oldest, which sits at the end of
            // each list.
            if (xValues.size() > 10000) {
                xValues.removeLast();
                yValues.removeLast();
                colors.removeLast();
            }
        }
    }
}
