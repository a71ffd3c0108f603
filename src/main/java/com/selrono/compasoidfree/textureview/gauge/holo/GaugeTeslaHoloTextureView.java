package com.selrono.compasoidfree.textureview.gauge.holo;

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
 * Magnetic field strength gauge with an animated hand.
 */
@TargetApi(14)
public final class GaugeTeslaHoloTextureView extends GaugeTextureView {
    private static final String TAG = GaugeTeslaHoloTextureView.class
            .getSimpleName();

    private RectF outerBounds;
    private RectF innerBounds;

    private Paint backgroundPaint;
    private Bitmap backgroundBitmap;

    private Paint ringPaint;
    private Bitmap ringBitmap;
    private Matrix ringMatrix;
    private float ringScale;

    private Paint handPaint;
    private Bitmap handBitmap;
    private Matrix handMatrix;
    private float handScale;

    private Paint titlePaint;
    private Paint valuePaint;

    private float value = 0.0f;
    private DecimalFormat valueFormat = new DecimalFormat("#");

    private static final int HAND_MIN_ANGLE = 0;
    private static final int HAND_MAX_ANGLE = 90;
    /**
     * This is 45, the value at which the hand points straight up.
     */
    private static final int HAND_CENTER_ANGLE = (HAND_MAX_ANGLE - HAND_MIN_ANGLE) / 2;

    private static final int DIAL_LIMIT = 80;

    /**
     * Scale applied to the hand's offset from the center angle.
     */
    private static final float HAND_SCALE = 4.5f;

    /**
     * Stays false until the first value arrives; until then drawHand uses a resting pose.
     */
    private boolean handInitialized = false;
    private float handPosition = HAND_CENTER_ANGLE;
    private float handTarget = HAND_CENTER_ANGLE;

    /**
     * Position and target are in value units (0 to 90), velocity in units per second, and
     * acceleration in units per second squared.
     */
    private float handVelocity = 0.0f;
    private float handAcceleration = 0.0f;
    /**
     * -1 means no movement is in progress. updateHand stamps the time on its first call after a
     * stop.
     */
    private long lastHandMoveTime = -1L;

    private String title = "mT";
    private int unitsOfMeasure = 0;

    private BitmapFactory.Options decodeOptions;
    private BitmapFactory.Options handDecodeOptions;

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public GaugeTeslaHoloTextureView(Context context) {
        super(context);
    }

    @Override
    protected void onInit() {
        // Decode options for the ring bitmap
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inBitmap = ringBitmap;
        decodeOptions.inMutable = true;
        // The decode is full size. The ring and hand scales are computed from the decoded
        // dimensions.
        decodeOptions.inSampleSize = 1;

        // Allow the decoded pixels to be purged under memory pressure
        decodeOptions.inPurgeable = true;

        // Decode options for the hand bitmap
        handDecodeOptions = new BitmapFactory.Options();
        handDecodeOptions.inBitmap = handBitmap;
        handDecodeOptions.inMutable = true;
        handDecodeOptions.inSampleSize = 1;

        // Allow the decoded pixels to be purged under memory pressure
        handDecodeOptions.inPurgeable = true;

        // Outer bounds of the gauge face
        outerBounds = new RectF(0.1f, 0.1f, 0.9f, 0.9f);

        // Inner bounds used to position the text
        innerBounds = new RectF();
        innerBounds.set(outerBounds.left + 0.03f, outerBounds.top + 0.03f,
                outerBounds.right - 0.03f, outerBounds.bottom - 0.03f);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.rgb(255, 255, 255));

        // Set up the paint for the ring
        ringPaint = new Paint();
        ringPaint.setFilterBitmap(true);
        ringPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        ringPaint.setAntiAlias(true);

        // Load and setup the ring bitmap
        ringBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.micro_gauge_compass_ring_holo, decodeOptions);
        ringMatrix = new Matrix();
        ringScale = (1.0f / ringBitmap.getWidth()) * 0.9f;
        ringMatrix.setScale(ringScale, ringScale);

        // Set up the paint for the hand
        handPaint = new Paint();
        handPaint.setFilterBitmap(true);
        handPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        handPaint.setAntiAlias(true);

        handBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.gauge_tesla_hand_holo, handDecodeOptions);
        handMatrix = new Matrix();
        // The hand is drawn 0.35 of the view width tall; it is scaled by its height, while the
        // ring is scaled by its width.
        handScale = (1.0f / handBitmap.getHeight()) * 0.35f;
        handMatrix.setScale(handScale, handScale);

        titlePaint = new TextPaint();
        titlePaint.setTextSize(0.1f);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setAntiAlias(true);
        titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setLinearText(true);

        valuePaint = new TextPaint();
        valuePaint.setTextSize(0.15f);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setAntiAlias(true);
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setLinearText(true);

        backgroundPaint = new Paint();
        backgroundPaint.setFilterBitmap(true);
    }

    /**
     * Converts a hand position into the rotation of the hand, measured from
     * the center angle and scaled.
     *
     * @param value Hand position.
     * @return hand rotation in degrees.
     */
    private float toHandAngle(float value) {
        // The angle is (v - 45) * 2.25 degrees. So 0 maps to -101.25°, 45 to 0° (upright), 90 to
        // +101.25°, and 65 to 45°.
        return (value - HAND_CENTER_ANGLE) / 2.0f * HAND_SCALE;
    }

    /**
     * Draws the ring of the gauge.
     *
     * @param canvas The canvas to draw on.
     */
    private void drawRing(Canvas canvas) {
        // Center the ring
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(0.5f - ringBitmap.getWidth() * ringScale / 2.0f,
                0.5f - ringBitmap.getHeight() * ringScale / 2.0f);

        canvas.drawBitmap(ringBitmap, ringMatrix, ringPaint);

        canvas.restore();
    }

    /**
     * Draws the hand of the gauge.
     *
     * @param canvas The canvas to draw on.
     */
    private void drawHand(Canvas canvas) {
        if (handInitialized) {
            float handAngle = toHandAngle(handPosition);
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            // Rotates about the gauge center. The hand is then centered at (0.5, 0.35), so it
            // spans y 0.175 to 0.525.
            canvas.rotate(handAngle, 0.5f, 0.5f);
            canvas.translate(0.5f - handBitmap.getWidth() * handScale / 2.0f,
                    0.35f - handBitmap.getHeight() * handScale / 2.0f);

            canvas.drawBitmap(handBitmap, handMatrix, handPaint);

            canvas.restore();
        } else {
            // Before any value, the hand rests at -101.25°, centered at y 0.35 as above.
            float handAngle = toHandAngle(HAND_MIN_ANGLE);
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.rotate(handAngle, 0.5f, 0.5f);
            canvas.translate(0.5f - handBitmap.getWidth() * handScale / 2.0f,
                    0.35f - handBitmap.getHeight() * handScale / 2.0f);

            canvas.drawBitmap(handBitmap, handMatrix, handPaint);

            canvas.restore();
        }
    }

    /**
     * Draws the title and value to the gauge.
     *
     * @param canvas The canvas to draw on.
     */
    private void drawText(Canvas canvas) {
        // The value is centered at x 0.43 and the title at x 0.63, both on baseline 0.73. The "#"
        // pattern prints a whole number, half-even, so 12.5 shows "12". The raw value is shown
        // even when the hand is pegged at 0 or 90.
        canvas.drawText(valueFormat.format(value), innerBounds.left + 0.3f,
                innerBounds.top + 0.6f, valuePaint);
        canvas.drawText(title, innerBounds.left + 0.5f,
                innerBounds.top + 0.6f, titlePaint);
    }

    /**
     * Draws the background image that the hand and text will be drawn onto.
     * Does not clear the canvas before drawing.
     *
     * @param canvas The canvas to draw on.
     */
    private void drawBackground(Canvas canvas) {
        if (backgroundBitmap == null) {
            Log.w(TAG, "Background not created");
        } else {
            canvas.drawBitmap(backgroundBitmap, 0, 0, backgroundPaint);
        }
    }

    /**
     * Creates a bitmap for the background of the gauge.
     */
    private void createBackground() {
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }

        backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas backgroundCanvas = new Canvas(backgroundBitmap);
        // Scaling both axes by the width works because onMeasure keeps the view square.
        float scale = getWidth();
        backgroundCanvas.scale(scale, scale);

        drawRing(backgroundCanvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int chosenWidth;
        int chosenHeight;

        // The view is always square. In portrait the width spec decides; otherwise the height spec
        // decides.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            chosenWidth = measureSize(widthMode, widthSize);
            chosenHeight = chosenWidth;
        } else {
            chosenHeight = measureSize(heightMode, heightSize);
            chosenWidth = chosenHeight;
        }

        setMeasuredDimension(chosenWidth, chosenHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "Size changed to " + w + "x" + h);

        createBackground();
    }

    /**
     * Test if the hand has not yet reached its target.
     *
     * @return True if the hand is away from its target.
     */
    private boolean isHandMoving() {
        // The tolerance is 0.01 value units, about 0.02° of hand rotation.
        return Math.abs(handPosition - handTarget) > 0.01f;
    }

    /**
     * Moves the hand toward its target. While the hand is below a velocity
     * limit it is accelerated in proportion to its distance from the target;
     * once it reaches or passes the target it stops.
     */
    private void updateHand() {
        if (isHandMoving()) {
            if (lastHandMoveTime != -1L) {
                // Wall-clock seconds since the previous step, about 0.032 at this frame rate.
                float elapsedSeconds = (System.currentTimeMillis() - lastHandMoveTime) / 1000.0f;

                // Taken from the velocity before this step. From rest it is 0, which turns the
                // stop test into 0 < 0, so a standing start never stops on its first step.
                float direction = Math.signum(handVelocity);
                // Below 90 units/s the pull is 5 per unit of distance: 15 units away gives 75
                // units/s², or 2.4 units/s more after a 0.032 s frame. At or above 90 units/s the
                // hand coasts at constant speed.
                if (Math.abs(handVelocity) < 90.0f) {
                    handAcceleration = 5.0f * (handTarget - handPosition);
                } else {
                    handAcceleration = 0.0f;
                }

                // The position moves with the old velocity before the velocity is updated.
                handPosition += handVelocity * elapsedSeconds;

                handVelocity += handAcceleration * elapsedSeconds;

                // When moving up, this snaps once the hand is within 0.01 of the target or past
                // it. When moving down, it snaps only once the hand is more than 0.01 past.
                // Snapping puts the hand exactly on the target and ends the motion.
                if ((handTarget - handPosition) * direction < 0.01f * direction) {
                    handPosition = handTarget;
                    handVelocity = 0.0f;
                    handAcceleration = 0.0f;
                    lastHandMoveTime = -1L;
                } else {
                    lastHandMoveTime = System.currentTimeMillis();
                }
            } else {
                // The first call of a movement only stamps the time. The recursive call sees an
                // elapsed time near 0 and does not recurse again, since the stamp is no longer -1.
                lastHandMoveTime = System.currentTimeMillis();
                updateHand();
            }
        }
    }

    @Override
    public void run() {
        // CLEAR mode zeroes the old frame. The background is drawn in pixels before the scaling,
        // and the hand and text after it.
        Canvas canvas = lockCanvas(null);

        // Clear the canvas
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Draw the background to the canvas
        drawBackground(canvas);

        // Scale the active canvas so that we can draw using 0.0 to 1.0 instead
        // of pixel measurements
        float scale = getWidth();
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);

        drawHand(canvas);
        drawText(canvas);

        canvas.restore();

        // Runs after drawing, so each frame shows the position from the previous step.
        updateHand();

        // Each pass posts the next one 32 ms later, about 31 frames a second.
        unlockCanvasAndPost(canvas);

        // Since this gauge is responsible for updating its own state, schedule
        // the next update cycle
        handler.postDelayed(this, FRAME_DELAY);
    }

    /**
     * Measure the size when the view layout is set to wrap_content.
     *
     * @param mode Mode.
     * @param sizeWithPadding Size with padding.
     * @return Size.
     */
    private int measureSize(int mode, int sizeWithPadding) {
        int result;

        if (mode == MeasureSpec.EXACTLY) {
            // Use the entire view given to us
            result = sizeWithPadding;
        } else if (mode == MeasureSpec.AT_MOST) {
            // Use the maximum size available
            result = sizeWithPadding;
        } else {
            // If "UNKNOWN" is specified, use the preferred size
            result = getPreferredSize();
        }

        return result;
    }

    /**
     * Returns the preferred size of the view.
     *
     * @return The preferred size of the view.
     */
    private int getPreferredSize() {
        // This is raw pixels, with no density scaling.
        return 300;
    }

    /**
     * Sets the target position of the hand, limited to the hand's range.
     *
     * @param target The target position.
     */
    private void setHandTarget(float target) {
        // Only the hand target is clamped; the text keeps the raw value. A value of 120 pegs the
        // hand at +101.25° while the text reads 120.
        if (target < HAND_MIN_ANGLE) {
            target = HAND_MIN_ANGLE;
        } else if (target > HAND_MAX_ANGLE) {
            target = HAND_MAX_ANGLE;
        }

        handTarget = target;
        // The first value switches drawHand to handPosition, which starts at 45. The hand
        // therefore jumps upright, then eases toward the target.
        handInitialized = true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle state = new Bundle();
        state.putParcelable("superState", superState);

        // onRestoreInstanceState reads these same keys back, so renaming one means changing both.
        // Value, title and units are not saved.
        state.putBoolean("handInitialized", handInitialized);
        state.putFloat("handPosition", handPosition);
        state.putFloat("handTarget", handTarget);
        state.putFloat("handVelocity", handVelocity);
        state.putFloat("handAcceleration", handAcceleration);
        state.putLong("lastHandMoveTime", lastHandMoveTime);

        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The state must be the Bundle built by onSaveInstanceState, or this cast fails.
        Bundle savedState = (Bundle) state;
        Parcelable superState = savedState.getParcelable("superState");
        super.onRestoreInstanceState(superState);

        handInitialized = savedState.getBoolean("handInitialized");
        handPosition = savedState.getFloat("handPosition");
        handTarget = savedState.getFloat("handTarget");
        handVelocity = savedState.getFloat("handVelocity");
        handAcceleration = savedState.getFloat("handAcceleration");
        lastHandMoveTime = savedState.getLong("lastHandMoveTime");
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
    public void setTitle(String gaugeTitle) {
        this.title = gaugeTitle;
    }

    @Override
    public void setUnitsOfMeasure(int unitsOfMeasure) {
        this.unitsOfMeasure = unitsOfMeasure;
    }

    @Override
    public void setValue(float value) {
        this.value = value;

        setHandTarget(this.value);
    }
}
