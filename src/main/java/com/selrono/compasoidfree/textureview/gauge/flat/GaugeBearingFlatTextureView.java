/*
 * Draws a flat compass dial with a white ring, four cardinal ticks and a triangular hand that is
 * rotated to the bearing. onInit builds the shapes in a 0..1 unit square, and onSizeChanged paints
 * the ring, ticks and inner disc once into backgroundBitmap at pixel size. Each run clears the
 * surface, copies that bitmap, scales the canvas by the width and draws the hand rotated about the
 * centre by handPosition degrees. It then copies handTarget into handPosition and posts itself
 * again on handler. setValue clamps the bearing to 0..360 and stores it as the target, and the
 * hand fields are saved and restored in a Bundle.
 */
package com.selrono.compasoidfree.textureview.gauge.flat;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.selrono.compasoidfree.textureview.gauge.GaugeTextureView;

/**
 * A compass that shows the bearing as a 2D hand that is rotated around a circular dial.
 */
@TargetApi(14)
public final class GaugeBearingFlatTextureView extends GaugeTextureView {

    // Tag for logging.
    @SuppressWarnings("unused")
    private static final String TAG = GaugeBearingFlatTextureView.class.getSimpleName();

    /**
     * angleToRotation returns its input, so a hand angle of 0 means no rotation.
     */
    private static final int CENTER_ANGLE = 0;
    /**
     * setHandTarget clamps every value into MIN_ANGLE..MAX_ANGLE. Before the first value arrives,
     * the hand is drawn at MIN_ANGLE.
     */
    private static final int MAX_ANGLE = 360;
    private static final int MIN_ANGLE = 0;

    /**
     * Stored and returned only; this gauge draws no text.
     */
    private String title = "Bearing";

    /**
     * Kept for the getter and setter; nothing else here reads it.
     */
    private int unitsOfMeasure = 0;

    /**
     * Filtered paint used only to copy backgroundBitmap onto the surface.
     */
    private Paint bitmapPaint;

    /**
     * White paint shared by the ring and the four ticks.
     */
    private Paint ringPaint;

    private Paint innerPaint;

    private Paint handPaint;

    // The current screen background bitmap;
    private Bitmap backgroundBitmap;

    /**
     * handPath and pivotPath are drawn together with handPaint inside the same rotation.
     */
    private Path handPath;
    private Path pivotPath;

    /**
     * ringRect is the outer white disc. innerRect is drawn over it so that only a band remains.
     */
    private RectF ringRect;
    private RectF innerRect;

    /**
     * Each tick is 0.08 long along the ring and 0.034 deep across its edge.
     */
    private RectF tickTopRect;
    private RectF tickBottomRect;
    private RectF tickRightRect;
    private RectF tickLeftRect;

    /**
     * False until the first setValue. Until then drawHand holds the hand at MIN_ANGLE.
     */
    private boolean handInitialized = false;

    // The hand position, target, velocity and acceleration.
    private float handPosition = CENTER_ANGLE;
    /**
     * In degrees, 0..360 once a value arrives. run copies handTarget into handPosition after
     * drawing each frame.
     */
    private float handTarget = CENTER_ANGLE;
    private float handVelocity = 0.0f;
    private float handAcceleration = 0.0f;

    // The time the hand last moved.
    private long lastHandMoveTime = -1L;

    /**
     * Construct a new flat bearing gauge. This constructor is used when the
     * view is constructed dynamically.
     *
     * @param context The context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public GaugeBearingFlatTextureView(Context context) {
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

        // Ticks straddle the ring's outer edge at 0.1 and mark north, south, west and east. The
        // top tick spans y 0.076..0.110 and ends inside the white band.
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

        handPaint = new Paint();
        handPaint.setAntiAlias(true);
        handPaint.setColor(Color.WHITE);
        handPaint.setStyle(Paint.Style.FILL);

        // Thin triangle from the pivot straight up to 0.18. At zero rotation it points up, which
        // is a bearing of 0.
        handPath = new Path();
        // The tip is at 0.18 and the base at the centre height 0.5, so the hand is 0.32 long and
        // 0.04 wide at its base.
        handPath.moveTo(0.500f, 0.180f);
        handPath.lineTo(0.480f, 0.500f);
        handPath.lineTo(0.520f, 0.500f);
        handPath.lineTo(0.500f, 0.180f);

        pivotPath = new Path();
        // The radius of 0.025 is wider than the triangle's half-base of 0.02, so the circle covers
        // the point where the hand meets the pivot.
        pivotPath.addCircle(0.5f, 0.5f, 0.025f, Path.Direction.CW);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Always sizes from the height spec, whatever the orientation, and makes the view square.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);

        int desiredWidth = resolveMeasureSize(mode, size);

        setMeasuredDimension(desiredWidth, desiredWidth);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState below, and the keys must match
        // those written there.
        final Bundle bundle = (Bundle) state;

        // onSaveInstanceState nests the superclass state under "superState", and it is handed back
        // unchanged.
        final Parcelable superState = bundle.getParcelable("superState");
        super.onRestoreInstanceState(superState);

        // Restore state members from saved instance.
        handInitialized = bundle.getBoolean("handInitialized");
        // Each key must match the one written in onSaveInstanceState; a missing key reads as
        // false, 0 or 0L.
        handPosition = bundle.getFloat("handPosition");
        handTarget = bundle.getFloat("handTarget");
        handVelocity = bundle.getFloat("handVelocity");
        handAcceleration = bundle.getFloat("handAcceleration");
        lastHandMoveTime = bundle.getLong("lastHandMoveTime");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        final Bundle state = new Bundle();

        state.putParcelable("superState", superState);

        // Save the state members to the bundle.
        state.putBoolean("handInitialized", handInitialized);
        state.putFloat("handPosition", handPosition);
        state.putFloat("handTarget", handTarget);
        state.putFloat("handVelocity", handVelocity);
        state.putFloat("handAcceleration", handAcceleration);
        state.putLong("lastHandMoveTime", lastHandMoveTime);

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

        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // One scale factor for both axes is correct only because onMeasure makes the view square.
        canvas.scale(scale, scale);
        drawHand(canvas);
        canvas.restore();

        // Runs after drawing, so a new target shows on the following frame.
        syncHandPosition();

        // Posts the frame, so it must follow every drawing call on the locked canvas.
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
     * Update the value.
     *
     * @param value The new value.
     */
    @Override
    public void setValue(float value) {
        // The value is not stored, because this gauge draws no label.
        setHandTarget(value);
    }

    /**
     * Bearing degrees are used directly as canvas rotation. The Android canvas rotates clockwise,
     * so 90 turns the hand a quarter turn clockwise.
     */
    private float angleToRotation(float angle) {
        // For example, 270 rotates the hand 270 degrees clockwise from upright, so it points left.
        return angle;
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

    private void drawHand(Canvas canvas) {
        // Both branches draw the same shapes and differ only in the angle: handPosition once a
        // value has arrived, MIN_ANGLE before that.
        if (handInitialized) {
            float handRotation = angleToRotation(handPosition);
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            // Rotating about the unit-square centre keeps the hand's base on the pivot, and the
            // round pivot looks the same at any angle.
            canvas.rotate(handRotation, 0.5f, 0.5f);
            canvas.drawPath(handPath, handPaint);
            canvas.drawPath(pivotPath, handPaint);
            canvas.restore();
        } else {
            // Before any value arrives, the hand is drawn unrotated, pointing up.
            float handRotation = angleToRotation(MIN_ANGLE);
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.rotate(handRotation, 0.5f, 0.5f);
            canvas.drawPath(handPath, handPaint);
            canvas.drawPath(pivotPath, handPaint);
            canvas.restore();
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

        // After this scale, unit coordinate 1.0 lands on the right edge; on a 300 px view, 0.5 is
        // pixel 150.
        backgroundCanvas.scale(scale, scale);

        // Only the ring, ticks and disc are static. The hand is redrawn every frame.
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
        // Null until the first onSizeChanged. Until then run logs this warning every frame and
        // still draws the hand.
        if (backgroundBitmap == null) {
            Log.w(TAG, "Background not created");
        } else {
            canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        }
    }

    private void syncHandPosition() {
        // The hand jumps straight to the target, with no easing. Velocity and acceleration are
        // never changed in this class and are only saved and restored.
        handPosition = handTarget;
    }

    private void setHandTarget(float value) {
        // Clamps to 0..360, so 370 becomes 360, not 10.
        if (value < MIN_ANGLE) {
            value = MIN_ANGLE;
        } else if (value > MAX_ANGLE) {
            value = MAX_ANGLE;
        }

        // Also marks the hand as initialized, so drawHand switches from MIN_ANGLE to handPosition,
        // which reaches this value after the next frame.
        handTarget = value;
        handInitialized = true;
    }

}
