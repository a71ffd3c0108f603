/*
 * Draws a circular flat dial that shows a bearing as a whole number with a degree sign, and a
 * title beneath it. The ring, ticks and inner disc never change, so createBackground paints them
 * once per size change into a bitmap at the view's pixel size. Each run() call clears the surface,
 * copies that bitmap, then scales the canvas by the width so drawLabels can place the text in
 * unit-square coordinates. setValue and setTitle only store fields, and the next frame reads them.
 * run() reposts itself through handler, so frames keep coming after the first one.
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
import android.text.TextPaint;
import android.util.Log;

import com.selrono.compasoidfree.textureview.gauge.GaugeTextureView;

import java.text.DecimalFormat;

/**
 * A gauge that shows a bearing as a whole number with a degree sign over its title, inside a
 * circular flat dial.
 */
@TargetApi(14)
public final class GaugeDigitalBearingFlatTextureView extends GaugeTextureView {

    // Tag for logging.
    @SuppressWarnings("unused")
    private static final String TAG = GaugeDigitalBearingFlatTextureView.class.getSimpleName();

    /**
     * Raw bearing as last passed to setValue; it is formatted only when a frame is drawn.
     */
    private float value = 0;

    private String title = "Gauge";

    /**
     * Stored and returned by getUnitsOfMeasure only; no drawing in this class reads it.
     */
    private int unitsOfMeasure = 0;

    /**
     * Used only to copy the background bitmap onto the frame canvas.
     */
    private Paint bitmapPaint;

    private Paint ringPaint;

    private Paint innerPaint;

    // The current screen background bitmap;
    private Bitmap backgroundBitmap;

    /**
     * Both ovals are in unit-square coordinates and are set once in onInit.
     */
    private RectF ringRect;
    private RectF innerRect;

    /**
     * Four small bars at 12, 3, 6 and 9 o'clock, each 0.08 long along the ring and 0.034 deep.
     */
    private RectF tickTopRect;
    private RectF tickBottomRect;
    private RectF tickRightRect;
    private RectF tickLeftRect;

    /**
     * Read on every frame by drawLabels; they are created once in onInit.
     */
    private Paint valuePaint;
    private Paint titlePaint;

    // View properties.
    private DecimalFormat valueFormat = new DecimalFormat("#");

    /**
     * Construct a new flat digital bearing gauge. This constructor is used when the
     * view is constructed dynamically.
     *
     * @param context The context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public GaugeDigitalBearingFlatTextureView(Context context) {
        // No fields are set here; the paints and rectangles come from onInit.
        super(context);

    }

    /**
     * Get the preferred empty view screen size.
     *
     * @return The preferred size of the view when it contains no value.
     */
    private int getPreferredSize() {
        // Used only when the parent gives an UNSPECIFIED measure mode.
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
        // The default style is FILL, so drawOval makes a solid white disc that the inner disc
        // later hollows out.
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

        // Mirror of the top tick: it spans y 0.890..0.924 and straddles the ring's bottom edge at
        // 0.9.
        tickBottomRect = new RectF(0.460f,
                0.890f,
                0.540f,
                0.924f
        );

        // Same as the top tick with x and y swapped, straddling the ring's left edge at 0.1.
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

        // On a 300 px view, the title's 0.1 size is 30 px and the value's 0.3 size below is 90 px.
        titlePaint = new TextPaint();
        // Text sizes are fractions of the view width, because text is drawn on the scaled canvas.
        titlePaint.setTextSize(0.1f);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setAntiAlias(true);
        titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // With CENTER alignment, the x passed to drawText is the middle of the string, not its
        // left end.
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setLinearText(true);

        valuePaint = new TextPaint();
        valuePaint.setTextSize(0.3f);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setAntiAlias(true);
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setLinearText(true);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Portrait sizes from the width spec, any other orientation from the height spec. Both
        // dimensions get the same value, so the view is square.
        final int orientation = getResources().getConfiguration().orientation;

        // Holds the single side length used for both width and height.
        int desiredWidth;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            int size = MeasureSpec.getSize(widthMeasureSpec);

            desiredWidth = resolveMeasureSize(mode, size);
        } else {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);

            desiredWidth = resolveMeasureSize(mode, size);
        }

        // A square result is what lets run() and createBackground use one scale factor for x and
        // y.
        setMeasuredDimension(desiredWidth, desiredWidth);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState below.
        final Bundle bundle = (Bundle) state;

        // The key must match the one written in onSaveInstanceState.
        final Parcelable superState = bundle.getParcelable("superState");
        super.onRestoreInstanceState(superState);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        final Bundle state = new Bundle();

        // Only the superclass state is stored; the value and title are not kept across a restore.
        state.putParcelable("superState", superState);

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
        // Locks the whole surface, because the dirty rectangle is null.
        Canvas canvas = lockCanvas(null);

        // Clear the background and draw the background bitmap
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Drawn before scaling, because the bitmap already matches the view's pixel size.
        drawBackground(canvas);

        // Once the canvas is scaled by this pixel width, 1.0 in drawing units spans the full view,
        // e.g. 0.5 is 150 px on a 300 px view.
        float scale = getWidth();

        // Saving the matrix lets restore() undo the scale before the canvas is posted.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // One scale factor for both axes is correct only because onMeasure makes the view square.
        canvas.scale(scale, scale);
        drawLabels(canvas);
        canvas.restore();

        // Hands the finished frame to the surface; the canvas must not be used after this.
        unlockCanvasAndPost(canvas);

        // Redraw about every 32 ms, roughly 31 frames per second.
        handler.postDelayed(this, FRAME_DELAY);
    }

    /**
     * Set the title of the view.
     */
    @Override
    public void setTitle(String title) {
        // The new title shows from the next frame, because drawLabels reads this field every time.
        this.title = title;
    }

    @Override
    public void setUnitsOfMeasure(int units) {
        unitsOfMeasure = units;
    }

    /**
     * Update the value.
     *
     * @param value The new value.
     */
    @Override
    public void setValue(float value) {
        // There is no range check; the next frame shows whatever value arrives.
        this.value = value;
    }

    /**
     * EXACTLY and AT_MOST both return the parent's size as given, so AT_MOST 1080 gives 1080, not
     * the 300 px preferred size.
     */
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

        // Each tick overlaps the ring's edge, so together they form one white outline with four
        // notches pointing outward.
        canvas.drawRect(tickTopRect, ringPaint);
        canvas.drawRect(tickBottomRect, ringPaint);
        canvas.drawRect(tickLeftRect, ringPaint);
        canvas.drawRect(tickRightRect, ringPaint);

    }

    private void drawInnerDisc(Canvas canvas) {
        canvas.drawOval(innerRect, innerPaint);
    }

    private void drawLabels(Canvas canvas) {
        // The value is centred at x 0.53 on baseline y 0.58 and the title at x 0.51 on baseline
        // y 0.73. The "#" pattern rounds to a whole number, so 123.6 shows as 124°.
        canvas.drawText(valueFormat.format(value) + "\u00B0", innerRect.left + 0.4f,
                innerRect.top + 0.45f, valuePaint);
        // The title is centred at x 0.51, just left of the value's centre at 0.53.
        canvas.drawText(title, innerRect.left + 0.38f, innerRect.top + 0.6f, titlePaint);
    }

    /**
     * Create the background bitmap for the screen, which includes all of the
     * static scene elements.
     */
    private void createBackground() {
        // The previous bitmap is freed before a new one is allocated for the new size.
        if (backgroundBitmap != null) {
            // Frees the old bitmap's pixel memory before a new bitmap replaces it.
            backgroundBitmap.recycle();
        }

        // Sized to the current pixel width and height, so run() can copy it at the origin without
        // scaling.
        backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas backgroundCanvas = new Canvas(backgroundBitmap);

        // Uses the same width-based unit scale as run(), so the background and the labels line up.
        float scale = getWidth();

        backgroundCanvas.scale(scale, scale);

        drawRingAndTicks(backgroundCanvas);
        // Must follow drawRingAndTicks, because the inner oval paints over the ring's centre.
        drawInnerDisc(backgroundCanvas);
    }

    /**
     * Draw the background image to the canvas.
     *
     * @param canvas The canvas to draw the background to.
     */
    private void drawBackground(Canvas canvas) {
        // The bitmap is null until the first onSizeChanged; a frame drawn before then shows only
        // the labels.
        if (backgroundBitmap == null) {
            Log.w(TAG, "Background not created");
        } else {
            canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        }
    }

}
