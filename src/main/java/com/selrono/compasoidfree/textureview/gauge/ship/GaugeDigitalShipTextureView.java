package com.selrono.compasoidfree.textureview.gauge.ship;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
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
import android.text.TextPaint;
import android.util.Log;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.textureview.gauge.GaugeTextureView;

import java.text.DecimalFormat;

/**
 * A custom GaugeTextureView that displays the digital heading (orientation).
 */
@TargetApi(14)
public final class GaugeDigitalShipTextureView extends GaugeTextureView {

    private final static String TAG = GaugeDigitalShipTextureView.class
            .getSimpleName();

    private Paint gaugePaint;
    private Matrix gaugeMatrix;
    private Bitmap gaugeBitmap;
    private BitmapFactory.Options gaugeOptions;
    private float gaugeScale;
    private RectF outerRect;

    private Paint labelPaint;
    private Paint valuePaint;
    private RectF textRect;

    private Paint backgroundPaint;
    private Bitmap backgroundBitmap;

    private DecimalFormat formatter;

    // The units of measure; 0 appends a degree sign to the value
    private int unitsOfMeasure = 0;

    // The current azimuth value
    private float value = 0;

    // Bearing enabled
    private boolean enabled = false;

    // The title
    private String title = "Gauge";

    /**
     * GaugeDigitalShipTextureView constructor.
     *
     * @param context The context.
     * @param enabled Whether set values are displayed.
     */
    public GaugeDigitalShipTextureView(Context context, boolean enabled) {
        super(context);
        this.enabled = enabled;

        // The pattern "#" prints no fraction digits and rounds half-even, so 359.6 shows as 360
        // and 2.5 shows as 2.
        formatter = new DecimalFormat("#");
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
        if (measureMode == MeasureSpec.EXACTLY || measureMode == MeasureSpec.AT_MOST) {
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
     * @param canvas the canvas to draw to.
     */
    private void drawGauge(Canvas canvas) {
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // Centres the scaled bitmap on (0.5, 0.5). With the gauge at 0.9 of the width, the offset
        // is 0.05.
        canvas.translate(0.5f - ((gaugeBitmap.getWidth() * gaugeScale) / 2.0f),
                0.5f - ((gaugeBitmap.getHeight() * gaugeScale) / 2.0f));
        canvas.drawBitmap(gaugeBitmap, gaugeMatrix, gaugePaint);
        canvas.restore();
    }

    /**
     * Draw the text title and digital value of the gauge.
     *
     * @param canvas The canvas to draw to.
     */
    private void drawText(Canvas canvas) {
        // Units of 0 append a degree sign; any other value shows the bare number.
        if (unitsOfMeasure == 0) {
            // Coordinates are in unit space: x is 0.12 + 0.4 = 0.52 and the baseline is at 0.57 of
            // the width. The paint centres the text on x.
            canvas.drawText(formatter.format(value) + "\u00b0", textRect.left + 0.4f, textRect.top + 0.45f, valuePaint);
        } else {
            canvas.drawText(formatter.format(value), textRect.left + 0.4f, textRect.top + 0.45f, valuePaint);
        }

        // The title sits below the value, centred on x = 0.50 with its baseline at 0.72.
        canvas.drawText(title, textRect.left + 0.38f, textRect.top + 0.6f, labelPaint);
    }

    /**
     * Draws a background to the canvas.
     *
     * @param canvas The canvas to draw to.
     */
    private void drawBackground(Canvas canvas) {
        if (backgroundBitmap == null) {
            Log.w(TAG, "Background not created");
        } else {
            canvas.drawBitmap(backgroundBitmap, 0, 0, backgroundPaint);
        }
    }

    /**
     * Creates a background bitmap. This is useful to stop the gauge
     * components that are not being animated from being redrawn, so that
     * performance is smooth.
     */
    private void createBackground() {
        if (backgroundBitmap != null) {
            // Frees the pixels of the old background before a new one is made at the new size.
            backgroundBitmap.recycle();
        }

        backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas backgroundCanvas = new Canvas(backgroundBitmap);

        // Prepare canvas.
        float scale = getWidth();
        // Scaling by the width makes drawing coordinates run from 0 to 1 across the view, and the
        // square measure keeps the height the same.
        backgroundCanvas.scale(scale, scale);

        drawGauge(backgroundCanvas);
    }

    /**
     * Get the preferred size of the view.
     *
     * @return The preferred size.
     */
    private int getPreferredSize() {
        return 300;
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

        outerRect = new RectF(0.1f, 0.1f, 0.9f, 0.9f);

        gaugeBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.micro_ship_gauge, gaugeOptions);
        gaugeMatrix = new Matrix();
        // Makes the gauge 0.9 of the view width whatever the resource's pixel size.
        gaugeScale = (1.0f / gaugeBitmap.getWidth()) * 0.9f;
        gaugeMatrix.setScale(gaugeScale, gaugeScale);

        gaugePaint = new Paint();
        gaugePaint.setFilterBitmap(true);
        gaugePaint.setStyle(Paint.Style.FILL);

        textRect = new RectF();
        // The text rectangle spans 0.12 to 0.88 on both axes.
        textRect.set(outerRect.left + 0.02f, outerRect.top + 0.02f,
                outerRect.right - 0.02f, outerRect.bottom - 0.02f);

        labelPaint = new TextPaint();
        // Text sizes are in unit coordinates: 0.10 is 30 pixels on a 300-pixel view, and the
        // value's 0.30 is 90 pixels.
        labelPaint.setTextSize(0.10f);
        labelPaint.setColor(Color.rgb(51, 51, 51));
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setLinearText(true);

        valuePaint = new TextPaint();
        valuePaint.setTextSize(0.30f);
        valuePaint.setColor(Color.rgb(31, 31, 31));
        valuePaint.setAntiAlias(true);
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setLinearText(true);

        backgroundPaint = new Paint();
        backgroundPaint.setFilterBitmap(true);
    }

    /**
     * Get the compass title.
     *
     * @return The compass title.
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Get the current units of measure.
     *
     * @return the unitsOfMeasure
     */
    @Override
    public int getUnitsOfMeasure() {
        return unitsOfMeasure;
    }

    /**
     * Measure the view and its content to determine the measured width and the
     * measured height.
     *
     * @param widthMeasureSpec  horizontal space requirements as imposed by the parent.
     * @param heightMeasureSpec vertical space requirements as imposed by the parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dimension = 0;

        // In portrait the square is sized by the width spec, in landscape by the height spec.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            dimension = measureDimension(widthMode, widthSize);
        } else {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            dimension = measureDimension(heightMode, heightSize);
        }

        setMeasuredDimension(dimension, dimension);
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
        // The background must be rebuilt at every size change because its bitmap is sized in
        // pixels.
        createBackground();
    }

    /**
     * Animate the gauge view.
     */
    @Override
    public void run() {
        Canvas c;
        c = lockCanvas(null);

        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        drawBackground(c);

        // Prepare the canvas.
        float scale = getWidth();
        c.save(Canvas.MATRIX_SAVE_FLAG);
        c.scale(scale, scale);

        // Only the text is redrawn each frame; the gauge comes from the cached background.
        drawText(c);

        c.restore();

        unlockCanvasAndPost(c);

        // Schedules the next frame in about 32 ms, roughly 31 frames per second.
        handler.postDelayed(this, FRAME_DELAY);
    }

    /**
     * Set the compass title.
     *
     * @param title The compass title.
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Set the units of measure.
     *
     * @param unitsOfMeasure The units of measure.
     */
    @Override
    public void setUnitsOfMeasure(int unitsOfMeasure) {
        this.unitsOfMeasure = unitsOfMeasure;
    }

    /**
     * Sets the value to be displayed on the gauge.
     *
     * @param value The value.
     */
    @Override
    public void setValue(float value) {
        // When disabled, the gauge always shows 0 whatever value is passed in.
        if (enabled) {
            this.value = value;
        } else {
            this.value = 0;
        }
    }
}
