package com.selrono.compasoidfree.textureview.gauge.flat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.Log;

import com.selrono.compasoidfree.textureview.gauge.GaugeTextureView;

import java.text.DecimalFormat;

/**
 * A gauge that shows a magnetic field value as a 2D hand that is rotated around a circular
 * meter.
 */
@TargetApi(14)
public final class GaugeTeslaFlatTextureView extends GaugeTextureView {

    // Tag for logging.
    @SuppressWarnings("unused")
    private static final String TAG = GaugeTeslaFlatTextureView.class.getSimpleName();

    /**
     * With CENTER_MICROTESLA, toRotation maps a value of 0..90 microtesla to a rotation of
     * -101.25..+101.25 degrees.
     */
    private static final float ANGLE_SCALE = 4.5f;
    private static final int DEFAULT_SCALE_MAX = 80;
    private static final int CENTER_MICROTESLA = 45;
    private static final int MIN_MICROTESLA = 0;
    /**
     * Speed limit, in microtesla per second. Above it updateHand stops accelerating and the hand
     * coasts.
     */
    private static final int MAX_VELOCITY = 90;

    private float value = 0;

    private String title = "mT";

    private int unitsOfMeasure = 0;

    private Paint bitmapPaint;

    private Paint ringPaint;

    private Paint innerPaint;

    private Paint handPaint;

    // The current screen background bitmap;
    private Bitmap backgroundBitmap;

    private Path handPath;
    private Path pivotPath;

    private RectF ringRect;
    private RectF innerRect;

    private RectF tickTopRect;
    private RectF tickBottomRect;
    private RectF tickRightRect;
    private RectF tickLeftRect;

    /**
     * False until the first setValue. Until then drawHand holds the hand at MIN_MICROTESLA.
     */
    private boolean handInitialized = false;

    // The hand position, target, velocity and acceleration.
    private float handPosition = CENTER_MICROTESLA;
    private float handTarget = CENTER_MICROTESLA;
    private float handVelocity = 0.0f;
    private float handAcceleration = 0.0f;

    // The time the hand last moved.
    private long lastHandMoveTime = -1L;

    private Paint valuePaint;
    private Paint unitsPaint;

    // View properties.
    private DecimalFormat valueFormat = new DecimalFormat("#");

    /**
     * Construct a new flat Tesla gauge. This constructor is used when the
     * view is constructed dynamically.
     *
     * @param context The context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public GaugeTeslaFlatTextureView(Context context) {
        super(context);

    }

    /**
     * Get the preferred empty view screen size.
     *
     * @return The preferred size of the view when it contains no value.
     */
    private int getPreferredSize() {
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

        tickBottomRect = new RectF(0.460f,
                0.890f,
                0.540f,
                0.924f
        );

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
        // is CENTER_MICROTESLA.
        handPath = new Path();
        handPath.moveTo(0.500f, 0.180f);
        handPath.lineTo(0.480f, 0.500f);
        handPath.lineTo(0.520f, 0.500f);
        handPath.lineTo(0.500f, 0.180f);

        pivotPath = new Path();
        pivotPath.addCircle(0.5f, 0.5f, 0.025f, Path.Direction.CW);

        unitsPaint = new TextPaint();
        // Text sizes are fractions of the view width, because text is drawn on the scaled canvas.
        unitsPaint.setTextSize(0.1f);
        unitsPaint.setColor(Color.WHITE);
        unitsPaint.setAntiAlias(true);
        unitsPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        unitsPaint.setTextAlign(Paint.Align.CENTER);
        unitsPaint.setLinearText(true);

        valuePaint = new TextPaint();
        valuePaint.setTextSize(0.15f);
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

        setMeasuredDimension(desiredWidth, desiredWidth);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState below, and the keys must match
        // those written there.
        final Bundle bundle = (Bundle) state;

        final Parcelable superState = bundle.getParcelable("superState");
        super.onRestoreInstanceState(superState);

        // Restore state members from saved instance.
        handInitialized = bundle.getBoolean("handInitialized");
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
        drawLabels(canvas);
        canvas.restore();

        // Physics runs after drawing, so each frame shows the position from the previous step.
        updateHand();

        unlockCanvasAndPost(canvas);

        // Redraw about every 32 ms, roughly 31 frames per second.
        handler.postDelayed(this, FRAME_DELAY);
    }

    /**
     * Set the title of the view.
     */
    @Override
    public void setTitle(String title) {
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
        // The label shows the raw value, while the hand target is clamped to 0..90.
        this.value = value;

        setHandTarget(this.value);
    }

    private float toRotation(float value) {
        // Example: 0 gives (0-45)/2*4.5 = -101.25; 45 gives 0; 90 gives +101.25.
        return (value - CENTER_MICROTESLA) / 2.0f * ANGLE_SCALE;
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
        canvas.drawOval(innerRect, innerPaint);
    }

    private void drawHand(Canvas canvas) {
        if (handInitialized) {
            float handRotation = toRotation(handPosition);
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.rotate(handRotation, 0.5f, 0.5f);
            canvas.drawPath(handPath, handPaint);
            canvas.drawPath(pivotPath, handPaint);
            canvas.restore();
        } else {
            // Before any value arrives, the hand rests at the low end, at a rotation of -101.25.
            float handRotation = toRotation(MIN_MICROTESLA);
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.rotate(handRotation, 0.5f, 0.5f);
            canvas.drawPath(handPath, handPaint);
            canvas.drawPath(pivotPath, handPaint);
            canvas.restore();
        }
    }

    private void drawLabels(Canvas canvas) {
        // The value is centred at x 0.43 and the units at x 0.63, both on baseline y 0.73. The "#"
        // pattern rounds to an integer, so 42.6 shows as 43.
        canvas.drawText(valueFormat.format(value), innerRect.left + 0.3f, innerRect.top + 0.6f,
                valuePaint);
        canvas.drawText(title, innerRect.left + 0.5f, innerRect.top + 0.6f, unitsPaint);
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

        backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas backgroundCanvas = new Canvas(backgroundBitmap);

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
        if (backgroundBitmap == null) {
            Log.w(TAG, "Background not created");
        } else {
            canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        }
    }

    private boolean isHandMoving() {
        // A dead band of 0.01. Closer than this, updateHand does nothing.
        return Math.abs(handPosition - handTarget) > 0.01F;
    }

    private void updateHand() {
        if (!isHandMoving()) {
			return;
		}

		// After a rest the first call only records the time and recurses. That second pass sees
		// almost no elapsed time, and velocity is still 0, so motion starts on the next frame.
		if (lastHandMoveTime != -1L) {
			long currentTime = System.currentTimeMillis();
			float elapsedSeconds = (currentTime - lastHandMoveTime) / 1000.0f;
			float direction = Math.signum(handVelocity);
			
			if (Math.abs(handVelocity) < MAX_VELOCITY) {
				// Spring toward the target. For example, target 60 and position 40 gives an
				// acceleration of 100 per second squared.
				handAcceleration = 5.0f * (handTarget - handPosition);
			} else {
				handAcceleration = 0.0F;
			}

            // Position is advanced with the velocity from before this step, then velocity is
            // updated.
            handPosition += (handVelocity * elapsedSeconds);
            handVelocity += (handAcceleration * elapsedSeconds);

            // Direction is the sign of the old velocity. The hand snaps when it reaches or passes
            // the target. With zero velocity the direction is 0, so the test is always false.
            if ((handTarget - handPosition) * direction < 0.01f * direction) {
                handPosition = handTarget;
                handVelocity = 0.0F;
                handAcceleration = 0.0F;
                lastHandMoveTime = -1L;
            } else {
                lastHandMoveTime = System.currentTimeMillis();
            }
		} else {
			lastHandMoveTime = System.currentTimeMillis();
			updateHand();
		}

    }

    private void setHandTarget(float value) {
        // Clamps the raw value to 0..90 and uses it directly as the hand angle. For example, 120
        // becomes 90.
        if (value < MIN_MICROTESLA) {
            value = MIN_MICROTESLA;
        } else if (value > 90.0f) {
            value = 90.0f;
        }
        handTarget = value;
        handInitialized = true;
    }

}
