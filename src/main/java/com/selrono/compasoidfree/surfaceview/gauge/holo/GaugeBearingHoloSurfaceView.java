/*
 * Draws a compass gauge on a SurfaceView: the ring is painted once into a cached background
 * bitmap, and each frame the hand and its indicator are drawn rotated to the current bearing.
 * onInit decodes the three drawables and derives scales that convert their pixels into units of
 * the view width. onSizeChanged rebuilds the background, and run paints a frame, moves the hand
 * and schedules the next frame. setValue only stores a clamped target, which run copies into
 * handPosition after drawing, so the hand moves without easing. onSaveInstanceState and
 * onRestoreInstanceState carry the hand fields in a Bundle with the parent's state nested inside.
 */
package com.selrono.compasoidfree.surfaceview.gauge.holo;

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
import android.view.View;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import unnamed.DeviceCapabilities;

/**
 * Create a traditional Holo themed compass that reports the bearing.
 */
@TargetApi(14)
public final class GaugeBearingHoloSurfaceView extends GaugeSurfaceView
{
    private final static String TAG = GaugeBearingHoloSurfaceView.class
            .getSimpleName();

    // The default offset of the bearing.
    private static final int DEFAULT_OFFSET = 0;

    /**
     * Bearing limits in degrees. setHandTarget clamps every value into this closed range, and
     * MIN_BEARING is also the angle drawn before any value has been set.
     */
    private static final int MIN_BEARING = 0;
    private static final int MAX_BEARING = 360;

    /**
     * Decode options for the three drawables, filled in onInit just before each matching decode.
     */
    private BitmapFactory.Options ringDecodeOptions;
    private BitmapFactory.Options handDecodeOptions;
    private BitmapFactory.Options indicatorDecodeOptions;

    private Paint ringPaint;
    private Bitmap ringBitmap;
    private Matrix ringMatrix;
    /**
     * Pixels-to-units factor: 0.80 divided by the ring bitmap's width, so the ring spans 80% of
     * the gauge whatever the drawable's pixel size.
     */
    private float ringScale;

    private Paint handPaint;
    private Bitmap handBitmap;
    private Matrix handMatrix;
    /**
     * 0.70 divided by the hand bitmap's height, so the hand is 70% as tall as the gauge is wide.
     */
    private float handScale;

    private Paint indicatorPaint;
    private Bitmap indicatorBitmap;
    private Matrix indicatorMatrix;
    private float indicatorScale;

    private Paint bitmapPaint;
    private Bitmap backgroundBitmap;

    /**
     * drawHand uses handPosition only once this flag is true, which setHandTarget sets; until then
     * the hand points at MIN_BEARING.
     */
    private boolean handInitialized = false;
    private float handPosition = 0.0f;
    private float handTarget = 0.0f;
    private float handVelocity = 0.0f;
    private float handAcceleration = 0.0f;
    private long lastHandMoveTime = -1L;
    private String title = "Bearing";
    private int unitsOfMeasure = 0;

    /**
     * @param context
     *         The context.
     */
    public GaugeBearingHoloSurfaceView(Context context)
    {
        super(context);
    }

    /**
     * Get the current hand position as a graphic rotation.
     *
     * @param value
     *         The hand position to rotate.
     *
     * @return The rotation of the hand.
     */
    private float toRotation(float value)
    {
        // Identity mapping: a bearing in degrees is used directly as a canvas rotation, so 90
        // turns the hand a quarter turn clockwise, because the canvas y axis points down.
        return value;
    }

    /**
     * Measure the dimensions.
     *
     * @param measureSpecMode
     *         The specified mode.
     * @param measureSpecSize
     *         The specified size.
     */
    private int measureDimension(int measureSpecMode, int measureSpecSize)
    {
        int result;

        // EXACTLY and AT_MOST both take the offered size as is, so under AT_MOST the gauge fills
        // all the room it is allowed; only UNSPECIFIED falls back to the 300-pixel preferred size.
        if ((measureSpecMode == View.MeasureSpec.EXACTLY)
                || (measureSpecMode == View.MeasureSpec.AT_MOST))
        {
            // Child wants a specific size... let them have it
            result = measureSpecSize;
        } else
        {
            result = getPreferredSize();
        }

        return result;
    }

    /**
     * Draw the ring.
     *
     * @param canvas
     *         The canvas to draw on.
     */
    private void drawRing(Canvas canvas)
    {
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // The canvas is already scaled to unit size, so this offset centres the scaled ring: for a
        // 400-pixel-wide ring, ringScale is 0.002, the drawn width is 0.8 and x becomes 0.5 - 0.4
        // = 0.1.
        canvas.translate(0.5f - (ringBitmap.getWidth() * ringScale) / 2.0f,
                0.5f - (ringBitmap.getHeight() * ringScale) / 2.0f);
        canvas.drawBitmap(ringBitmap, ringMatrix, ringPaint);
        canvas.restore();
    }

    /**
     * Draw the bearing hand.
     *
     * @param canvas
     *         The canvas to draw on.
     */
    private void drawHand(Canvas canvas)
    {
        if (handInitialized)
        {
            // Rotating about (0.5, 0.5), the gauge centre in unit coordinates, before the
            // translate makes the hand spin about the centre rather than its own corner.
            float handAngle = toRotation(handPosition);

            // Draw hand
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.rotate(handAngle, 0.5f, 0.5f);
            canvas.translate(0.5f - (handBitmap.getWidth() * handScale) / 2.0f,
                    0.5f - (handBitmap.getHeight() * handScale) / 2.0f);
            canvas.drawBitmap(handBitmap, handMatrix, handPaint);

            // Draw indicator
            canvas.translate(
                    0.450f - (indicatorBitmap.getWidth() * indicatorScale)
                            / 2.0f,
                    0.407f - (indicatorBitmap.getHeight() * indicatorScale)
                            / 2.0f);
            // The indicator translate adds to the hand's translate instead of replacing it, so its
            // offsets are measured from the hand bitmap's top-left corner in the rotated frame and
            // the indicator turns with the hand.
            canvas.drawBitmap(indicatorBitmap, indicatorMatrix, indicatorPaint);
            canvas.restore();

        } else
        {
            // Before the first value the hand points at 0 degrees, and the indicator offset uses
            // 0.5 in both axes instead of 0.450 and 0.407.
            float handAngle = toRotation(MIN_BEARING);

            // Draw hand
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.rotate(handAngle, 0.5f, 0.5f);
            canvas.translate(0.5f - (handBitmap.getWidth() * handScale) / 2.0f,
                    0.5f - (handBitmap.getHeight() * handScale) / 2.0f);
            canvas.drawBitmap(handBitmap, handMatrix, handPaint);

            // Draw indicator
            canvas.translate(
                    0.5f - (indicatorBitmap.getWidth() * indicatorScale)
                            / 2.0f,
                    0.5f - (indicatorBitmap.getHeight() * indicatorScale)
                            / 2.0f);
            canvas.drawBitmap(indicatorBitmap, indicatorMatrix, indicatorPaint);
            canvas.restore();
        }
    }

    /**
     * Draw the background.
     *
     * @param canvas
     *         The canvas to draw on.
     */
    private void drawBackground(Canvas canvas)
    {
        // Until onSizeChanged has built the bitmap, frames are drawn without the ring and a
        // warning is logged.
        if (backgroundBitmap == null)
        {
            Log.w(TAG, "Background not created");
        } else
        {
            canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        }
    }

    /**
     * Create the background bitmap, everything that should be painted once and
     * never repainted.
     */
    private void createBackground()
    {
        // (Re)create bitmap
        if (backgroundBitmap != null)
        {
            // The old bitmap is recycled before being replaced so its pixel memory is released on
            // each size change.
            backgroundBitmap.recycle();
        }

        // Needs ringBitmap and ringScale from onInit, since drawRing reads both.
        backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);

        // (Re)create canvas
        Canvas backgroundCanvas = new Canvas(backgroundBitmap);

        // Scale
        float scale = getWidth();
        // Scaling by width alone maps one unit to the view width; onMeasure requests a square view
        // so the unit square covers the whole bitmap.
        backgroundCanvas.scale(scale, scale);

        // Draw background elements
        drawRing(backgroundCanvas);
    }

    /**
     * Set the hand position.
     */
    private void syncHandPosition()
    {
        // The hand jumps straight to the latest target; there is no easing step.
        handPosition = handTarget;
    }

    /**
     * Get the preferred dimension
     *
     * @return The preferred dimension.
     */
    private int getPreferredSize()
    {
        return 300;
    }

    /**
     * Update the hand target.
     *
     * @param value
     *         the position of the hand.
     */
    private void setHandTarget(float value)
    {
        // Clamping examples: -5 becomes 0 and 370 becomes 360. NaN fails both comparisons and is
        // stored unchanged.
        if (value < MIN_BEARING)
        {
            value = MIN_BEARING;
        } else if (value > MAX_BEARING)
        {
            value = MAX_BEARING;
        }

        handTarget = value;

        // No invalidate is needed here because run repaints every FRAME_DELAY.
        handInitialized = true;
    }

    @Override
    protected void onInit()
    {
        // Decode options optimizations
        ringDecodeOptions = new BitmapFactory.Options();

        // On Honeycomb or newer the decode asks for a mutable bitmap and offers the current
        // ringBitmap for reuse; before the first decode that field is still null, so a new bitmap
        // is allocated.
        if (DeviceCapabilities.isHoneycombOrNewer())
        {
            ringDecodeOptions.inBitmap = ringBitmap;
            ringDecodeOptions.inMutable = true;
        }

        // Sample size 1 decodes at full resolution; the scales below come from the decoded pixel
        // size, so the drawn size stays the same either way.
        ringDecodeOptions.inSampleSize = 1;
        ringDecodeOptions.inPurgeable = true;

        handDecodeOptions = new BitmapFactory.Options();

        if (DeviceCapabilities.isHoneycombOrNewer())
        {
            handDecodeOptions.inBitmap = handBitmap;
            handDecodeOptions.inMutable = true;
        }

        handDecodeOptions.inSampleSize = 1;
        handDecodeOptions.inPurgeable = true;

        indicatorDecodeOptions = new BitmapFactory.Options();

        if (DeviceCapabilities.isHoneycombOrNewer())
        {
            indicatorDecodeOptions.inBitmap = indicatorBitmap;
            indicatorDecodeOptions.inMutable = true;
        }

        indicatorDecodeOptions.inSampleSize = 1;
        indicatorDecodeOptions.inPurgeable = true;

        // Ring paint
        ringPaint = new Paint();
        ringPaint.setFilterBitmap(true);
        ringPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        ringPaint.setAntiAlias(true);

        ringBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.gauge_compass_ring_holo, ringDecodeOptions);
        ringMatrix = new Matrix();
        ringScale = (1.0f / ringBitmap.getWidth()) * 0.80f;
        ringMatrix.setScale(ringScale, ringScale);

        // Hand paint
        handPaint = new Paint();
        handPaint.setFilterBitmap(true);
        handPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        handPaint.setAntiAlias(true);

        handBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.gauge_compass_hand_holo, handDecodeOptions);
        handMatrix = new Matrix();
        handScale = (1.0f / handBitmap.getHeight()) * 0.70f;
        handMatrix.setScale(handScale, handScale);

        // Indicator paint
        indicatorPaint = new Paint();
        indicatorPaint.setFilterBitmap(true);
        indicatorPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        indicatorPaint.setAntiAlias(true);

        indicatorBitmap = BitmapFactory.decodeResource(getContext()
                .getResources(), R.drawable.gauge_compass_indicator_holo,
                indicatorDecodeOptions);
        indicatorMatrix = new Matrix();
        indicatorScale = (1.0f / handBitmap.getWidth()) * 1.0f;
        indicatorMatrix.setScale(handScale, handScale);

        // Bitmap paint
        bitmapPaint = new Paint();
        bitmapPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public int getUnitsOfMeasure()
    {
        return unitsOfMeasure;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int measureHeight;
        int heightMode;
        int heightSize;

        // Size comes from the height spec only and the width is copied from it, so an EXACTLY
        // height of 600 gives a 600x600 view.
        heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        measureHeight = measureDimension(heightMode, heightSize);

        int measureWidth = measureHeight; // To force the view to always be a
        // circular shape

        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        Bundle savedState;

        // The cast expects the Bundle built by onSaveInstanceState, and the key strings must match
        // those used there.
        savedState = (Bundle) state;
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
    protected Parcelable onSaveInstanceState()
    {
        Parcelable superState;
        Bundle state;

        superState = super.onSaveInstanceState();
        state = new Bundle();
        // Nesting the parent's state under "superState" lets onRestoreInstanceState hand it back
        // to the parent before reading the hand fields.
        state.putParcelable("superState", superState);
        state.putBoolean("handInitialized", handInitialized);
        state.putFloat("handPosition", handPosition);
        state.putFloat("handTarget", handTarget);
        state.putFloat("handVelocity", handVelocity);
        state.putFloat("handAcceleration", handAcceleration);
        state.putLong("lastHandMoveTime", lastHandMoveTime);

        return state;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH)
    {
        Log.d(TAG, "Size changed to " + w + "x" + h);

        // The cached background is sized in pixels, so it must be rebuilt whenever the view size
        // changes.
        createBackground();
    }

    @Override
    public void run()
    {
        Canvas canvas = holder.lockCanvas();
        // Clearing to transparent first keeps the previous frame's pixels from showing through,
        // since the surface keeps its old contents.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        drawBackground(canvas);

        // Scaling by width puts the hand in the same unit coordinates used for the background
        // ring.
        float scale = getWidth();
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        drawHand(canvas);
        canvas.restore();

        // This runs after drawing, so a frame shows the position from before the latest target; a
        // new value appears on the following frame.
        syncHandPosition();

        holder.unlockCanvasAndPost(canvas);

        // Each frame schedules the next one after FRAME_DELAY, which keeps the render loop going.
        handler.postDelayed(this, FRAME_DELAY);
    }

    @Override
    public void setTitle(String title)
    {
        this.title = title;
    }

    @Override
    public void setUnitsOfMeasure(int unitsOfMeasure)
    {
        this.unitsOfMeasure = unitsOfMeasure;
    }

    @Override
    public void setValue(float value)
    {
        // Only the target changes here; the hand reaches it through run on a later frame.
        setHandTarget(value);
    }
}
