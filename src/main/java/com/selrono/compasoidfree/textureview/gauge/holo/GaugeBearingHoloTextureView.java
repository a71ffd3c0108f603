/*
 * Draws a compass bearing gauge on a TextureView. onInit decodes ring, hand and indicator
 * drawables and works out scale factors that fit them into a unit square. onSizeChanged bakes the
 * ring into a background bitmap at view size. Each run call clears the surface, copies that
 * background, scales the canvas by the view width and draws the hand and indicator rotated by
 * handPosition, then reposts itself. setValue only clamps and stores a target, which run copies
 * into handPosition after drawing, so the hand jumps to a new bearing one frame later instead of
 * easing.
 */
package com.selrono.compasoidfree.textureview.gauge.holo;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.textureview.gauge.GaugeTextureView;

@TargetApi(14)
public final class GaugeBearingHoloTextureView extends GaugeTextureView {

    /**
     * CENTER_ANGLE seeds the hand position and target; MIN_ANGLE and MAX_ANGLE bound
     * setHandTarget, and MIN_ANGLE is also the pose drawn before any value arrives.
     */
    private static final int CENTER_ANGLE = 0;
    private static final int MAX_ANGLE = 360;
    private static final int MIN_ANGLE = 0;
    @SuppressWarnings("unused")
    private static final String TAG = GaugeBearingHoloTextureView.class.getSimpleName();
    private String title = "Bearing";
    private int unitsOfMeasure = 0;
    /**
     * onInit builds these options before decoding, so each inBitmap holds whatever the matching
     * bitmap field contains at that moment, and that field is only assigned further down.
     */
    private BitmapFactory.Options ringOptions;
    private BitmapFactory.Options handOptions;
    private BitmapFactory.Options indicatorOptions;
    private Paint ringPaint;
    private Bitmap ringBitmap;
    private Matrix ringMatrix;
    /**
     * Multiplier from ring pixels to unit-square units, chosen so the ring's width becomes 0.8; a
     * 500 px wide ring gives 0.0016, and 500 × 0.0016 = 0.8.
     */
    private float ringScale;
    private Paint handPaint;
    private Bitmap handBitmap;
    private Matrix handMatrix;
    /**
     * Multiplier chosen so the hand bitmap's height becomes 0.7 of the unit square.
     */
    private float handScale;
    private Paint indicatorPaint;
    private Bitmap indicatorBitmap;
    private Matrix indicatorMatrix;
    private float indicatorScale;
    private Paint backgroundPaint;
    // The current screen background bitmap;
    private Bitmap backgroundBitmap;
    /**
     * False until the first setValue; until then drawHand uses MIN_ANGLE instead of handPosition.
     */
    private boolean handInitialized = false;
    // The hand position, target, velocity and acceleration.
    private float handPosition = CENTER_ANGLE;
    private float handTarget = CENTER_ANGLE;
    private float handVelocity = 0.0f;
    private float handAcceleration = 0.0f;
    // The time the hand last moved.
    private long lastHandMoveTime = -1L;

    /**
     * Construct a new Circular Screen View. This constructor it used when the
     * view is constructed dynamically.
     *
     * @param context The context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public GaugeBearingHoloTextureView(Context context) {
        super(context);
    }

    /**
     * Identity mapping: bearing degrees go straight to Canvas.rotate, where a positive angle turns
     * clockwise, so 90 turns the hand a quarter turn clockwise.
     */
    private float angleToRotation(float angle) {
        return angle;
    }

    /**
     * EXACTLY and AT_MOST both take the parent's size in full; only UNSPECIFIED falls back to the
     * 300 px preferred size.
     */
    private int resolveMeasureSize(int measureMode, int measureSize) {
        if (measureMode == MeasureSpec.EXACTLY || measureMode == MeasureSpec.AT_MOST) {
            return measureSize;
        } else {
            return getPreferredSize();
        }
    }

    private void drawRing(Canvas canvas) {
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // The canvas is already scaled by the view width, so this centres the scaled ring on (0.5,
        // 0.5); a ring 0.8 wide is shifted by 0.1 on each axis.
        canvas.translate(
                0.5f - ((ringBitmap.getWidth() * ringScale) / 2.0F),
                0.5f - ((ringBitmap.getHeight() * ringScale) / 2.0F)
        );
        canvas.drawBitmap(ringBitmap, ringMatrix, ringPaint);
        canvas.restore();
    }

    /**
     * Both bitmaps are drawn inside one save/restore, so the rotation about the centre applies to
     * the hand and the indicator alike.
     */
    private void drawHand(Canvas canvas) {
        if (handInitialized) {
            float handRotation = angleToRotation(handPosition);

            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.rotate(handRotation, 0.5f, 0.5f);

            canvas.translate(
                    0.5f - ((handBitmap.getWidth() * handScale) / 2.0F),
                    0.5f - ((handBitmap.getHeight() * handScale) / 2.0F)
            );
            canvas.drawBitmap(handBitmap, handMatrix, handPaint);

            // The translations add up, so this offset is measured from the hand's top-left corner
            // in the rotated frame, not from the view's origin.
            canvas.translate(
                    0.45f - ((indicatorBitmap.getWidth() * indicatorScale) / 2.0F),
                    0.407f - ((indicatorBitmap.getHeight() * indicatorScale) / 2.0F)
            );
            canvas.drawBitmap(indicatorBitmap, indicatorMatrix, indicatorPaint);

            canvas.restore();
        } else {
            // With no value yet, the hand is drawn at rotation 0, and the indicator uses a 0.5/0.5
            // offset rather than the 0.45/0.407 used above.
            float handRotation = angleToRotation(MIN_ANGLE);

            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.rotate(handRotation, 0.5f, 0.5f);
            canvas.translate(
                    0.5f - ((handBitmap.getWidth() * handScale) / 2.0F),
                    0.5f - ((handBitmap.getHeight() * handScale) / 2.0F)
            );
            canvas.drawBitmap(handBitmap, handMatrix, handPaint);

            canvas.translate(
                    0.5f - ((indicatorBitmap.getWidth() * indicatorScale) / 2.0F),
                    0.5f - ((indicatorBitmap.getHeight() * indicatorScale) / 2.0F)
            );
            canvas.drawBitmap(indicatorBitmap, indicatorMatrix, indicatorPaint);
            canvas.restore();
        }
    }

    /**
     * Draw the background image to the canvas.
     *
     * @param canvas The canvas to draw the background to.
     */
    private void drawBackground(Canvas canvas) {
        // Null until the first onSizeChanged has run createBackground.
        if (backgroundBitmap == null) {
            Log.w(TAG, "Background not created");
        } else {
            canvas.drawBitmap(backgroundBitmap, 0, 0, backgroundPaint);
        }
    }

    /**
     * Create the background bitmap for the screen, which includes all of the
     * static scene elements.
     */
    private void createBackground() {
        // Each size change allocates a new bitmap, so the previous one is recycled before it is
        // replaced.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }

        backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas backgroundCanvas = new Canvas(backgroundBitmap);

        // Both axes are scaled by the width, so unit coordinates are fractions of the width;
        // onMeasure makes the view square, so they also fit the height.
        float w = getWidth();
        backgroundCanvas.scale(w, w);

        drawRing(backgroundCanvas);
    }

    /**
     * Jumps the hand straight to the target; the velocity and acceleration fields are not involved
     * here.
     */
    private void syncHandPosition() {
        handPosition = handTarget;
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
     * Clamps without wrapping: −5 becomes 0 and 400 becomes 360, both of which draw the hand
     * pointing the same way.
     */
    private void setHandTarget(float value) {
        if (value < MIN_ANGLE) {
            value = MIN_ANGLE;
        } else if (value > MAX_ANGLE) {
            value = MAX_ANGLE;
        }

        handTarget = value;
        handInitialized = true;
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
        // An inSampleSize of 1 decodes at full resolution; the scaling to the view happens later,
        // through the matrices and the canvas.
        ringOptions = new BitmapFactory.Options();
        ringOptions.inBitmap = ringBitmap;
        ringOptions.inMutable = true;
        ringOptions.inSampleSize = 1;
        ringOptions.inPurgeable = true;

        handOptions = new BitmapFactory.Options();
        handOptions.inBitmap = handBitmap;
        handOptions.inMutable = true;
        handOptions.inSampleSize = 1;
        handOptions.inPurgeable = true;

        indicatorOptions = new BitmapFactory.Options();
        indicatorOptions.inBitmap = indicatorBitmap;
        indicatorOptions.inMutable = true;
        indicatorOptions.inSampleSize = 1;
        indicatorOptions.inPurgeable = true;

        ringPaint = new Paint();
        ringPaint.setFilterBitmap(true);
        ringPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        ringPaint.setAntiAlias(true);
        ringBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.gauge_compass_ring_holo, ringOptions);
        ringMatrix = new Matrix();
        ringScale = (1.0F / ringBitmap.getWidth()) * 0.8F;
        ringMatrix.setScale(ringScale, ringScale);

        handPaint = new Paint();
        handPaint.setFilterBitmap(true);
        handPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        handPaint.setAntiAlias(true);
        handBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.gauge_compass_hand_holo, handOptions);
        handMatrix = new Matrix();
        handScale = (1.0F / handBitmap.getHeight()) * 0.7F;
        handMatrix.setScale(handScale, handScale);

        indicatorPaint = new Paint();
        indicatorPaint.setFilterBitmap(true);
        indicatorPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        indicatorPaint.setAntiAlias(true);
        indicatorBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.gauge_compass_indicator_holo, indicatorOptions);
        indicatorMatrix = new Matrix();
        indicatorScale = (1.0F / handBitmap.getWidth()) * 1.0F;
        indicatorMatrix.setScale(handScale, handScale);

        backgroundPaint = new Paint();
        backgroundPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setFilterBitmap(true);
    }

    /**
     * Only the height spec is read, and it sets both dimensions, so the gauge is a square whose
     * side follows the parent's height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);

        int desiredWidth = resolveMeasureSize(mode, size);

        setMeasuredDimension(desiredWidth, desiredWidth);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast relies on state being the Bundle that onSaveInstanceState below produces.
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

        // The superclass state is nested under its own key so that onRestoreInstanceState can pass
        // it back up unchanged.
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

        // The background's size and scale come from getWidth, so it has to be rebuilt whenever the
        // size changes.
        createBackground();
    }

    @Override
    public void run() {
        // Passing null locks the whole surface, which is why the full area is cleared next.
        Canvas canvas = lockCanvas(null);

        // Clear the background and draw the background bitmap
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawBackground(canvas);

        float w = getWidth();
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(w, w);
        drawHand(canvas);
        canvas.restore();

        // Runs after drawing, so the frame just posted still shows the old position and the new
        // target appears on the next frame.
        syncHandPosition();

        unlockCanvasAndPost(canvas);

        // Reposting makes run draw one frame per call and schedule the next one after FRAME_DELAY.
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
        // The value is not kept separately; only the clamped target is stored, and nothing in this
        // class draws it as text.
        setHandTarget(value);
    }

}
