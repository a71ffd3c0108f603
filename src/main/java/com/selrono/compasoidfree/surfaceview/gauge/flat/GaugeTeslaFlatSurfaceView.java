package com.selrono.compasoidfree.surfaceview.gauge.flat;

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
import android.view.View;

import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import java.text.DecimalFormat;

/**
 * Create a clean flat Magnetometer gauge that reports the local magnetic field.
 */
public final class GaugeTeslaFlatSurfaceView extends GaugeSurfaceView
{

    /**
     * Both gauges draw in unit coordinates. Each canvas is scaled by the view width, so (0.5, 0.5)
     * is the centre. This only holds because onMeasure makes the view square.
     */
    private final static String TAG = GaugeTeslaFlatSurfaceView.class
            .getSimpleName();

    private RectF ringRect;
    private Paint ringPaint;

    private RectF innerRect;
    private Paint innerPaint;

    private RectF northTickRect;
    private RectF southTickRect;
    private RectF westTickRect;
    private RectF eastTickRect;

    private Paint handPaint;
    private Path handPath;

    private Path pivotPath;

    private Paint unitPaint;
    private Paint valuePaint;

    private Paint bitmapPaint;
    private Bitmap backgroundBitmap;

    private boolean initialized = false;

    private float value = 0f;

    private boolean handInitialized = false;
    /**
     * Hand state is in gauge units from 0 to 90. Position 45 draws the hand straight up (rotation
     * 0). Until handInitialized is set, drawHand ignores these fields and draws the hand at
     * MIN_MICROTESLA.
     */
    private float handPosition = 45.0f;
    private float handTarget = 45.0f;
    private float handVelocity = 0.0f;
    private float handAcceleration = 0.0f;
    /**
     * A value of -1 means no step is timed yet. The first moving frame stamps the clock, so its
     * elapsed time is about zero rather than the whole time since the epoch.
     */
    private long lastHandMoveTime = -1L;

    // The mapping between degrees (0-360) to Tesla (0-90)
    private static final int MIN_MICROTESLA = 0;
    private static final int MAX_MICROTESLA = 90;
    private static final int CENTER_MICROTESLA = 45;

    /**
     * This gives ANGLE_SCALE = 360 / 80 = 4.5 degrees of rotation per scaled unit.
     */
    private static final int DEFAULT_CIRCLE_SIZE = 80;

    private DecimalFormat valueFormat = new DecimalFormat("#");
    private String title = "mT";
    private int unitsOfMeasure = 0;

    // The scale (half the mapping game is imagining the numbers)
    private static final float ANGLE_SCALE = 360f / DEFAULT_CIRCLE_SIZE;

    /**
     * Constructor.
     *
     * @param context
     *         The context.
     */
    public GaugeTeslaFlatSurfaceView(Context context)
    {
        super(context);
    }

    /**
     * Convert from 0-90 microtesla to an angle.
     *
     * @param value
     *         The value to rotate.
     *
     * @return The angle of rotation.
     */
    private float toRotation(float value)
    {
        // Units are centred on 45 and halved, then multiplied by 4.5. For example, 0 maps to -45 /
        // 2 * 4.5 = -101.25 degrees, 45 maps to 0, and 90 maps to +101.25. That is a 202.5 degree
        // sweep.
        float offset;

        // Adjust the offset
        offset = value - CENTER_MICROTESLA;

        // Half the mapping game is imagining the numbers, the other
        // half is just doing the math.
        return offset / 2.0f * ANGLE_SCALE;
    }

    private int measureDimension(int measureSpecMode, int measureSpecSize)
    {
        int result;

        // EXACTLY and AT_MOST both take the full offered size. Only UNSPECIFIED falls back to the
        // preferred 300 px.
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
     * Draw the ring and the tick marks.
     *
     * @param canvas
     *         The canvas to draw on.
     */
    private void drawRingAndTicks(Canvas canvas)
    {
        canvas.drawOval(ringRect, ringPaint);

        canvas.drawRect(northTickRect, ringPaint);
        canvas.drawRect(southTickRect, ringPaint);
        canvas.drawRect(westTickRect, ringPaint);
        canvas.drawRect(eastTickRect, ringPaint);
    }

    /**
     * Draw the inner black disc.
     *
     * @param canvas
     *         The canvas to draw on.
     */
    private void drawInnerDisc(Canvas canvas)
    {
        canvas.drawOval(innerRect, innerPaint);
    }

    /**
     * Draw the hand.
     *
     * @param canvas
     *         The canvas to draw on.
     */
    private void drawHand(Canvas canvas)
    {
        float handAngle;

        if (!handInitialized)
        {
            // Before the first setValue, the hand rests at the 0 mark (-101.25 degrees), not at
            // the centre position that handPosition holds.
            handAngle = toRotation(MIN_MICROTESLA);

            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            // The rotation pivots on the unit centre. At rotation 0 the hand path points up.
            canvas.rotate(handAngle, 0.5f, 0.5f);
            canvas.drawPath(handPath, handPaint);
            canvas.drawPath(pivotPath, handPaint);
            canvas.restore();
        } else
        {
            handAngle = toRotation(handPosition);
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.rotate(handAngle, 0.5f, 0.5f);
            canvas.drawPath(handPath, handPaint);
            canvas.drawPath(pivotPath, handPaint);
            canvas.restore();
        }
    }

    /**
     * Draw the digital value.
     *
     * @param canvas
     *         The canvas to draw on.
     */
    private void drawValueText(Canvas canvas)
    {
        // Draw value
        canvas.drawText(valueFormat.format(value), innerRect.left + 0.3f,
                innerRect.top + 0.6f, valuePaint);

        // Draw unit of measure
        canvas.drawText(title, innerRect.left + 0.5f, innerRect.top + 0.6f,
                unitPaint);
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
            // The previous bitmap is recycled before it is replaced, so each resize does not hold
            // two full-size bitmaps.
            backgroundBitmap.recycle();
        }
        // createBitmap rejects a zero width or height, so this needs a laid-out view.
        backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);

        // (Re)create canvas
        Canvas backgroundCanvas = new Canvas(backgroundBitmap);

        // Scale
        float scale = getWidth();
        // The same width scale as run() is used, so the baked ring lines up with the hand drawn
        // each frame.
        backgroundCanvas.scale(scale, scale);

        // Draw background elements
        drawRingAndTicks(backgroundCanvas);
        drawInnerDisc(backgroundCanvas);
    }

    /**
     * Draw the background.
     *
     * @param canvas
     *         The canvas to draw on.
     */
    private void drawBackground(Canvas canvas)
    {
        // This is null when a frame runs before onSizeChanged. The frame then shows only the hand
        // and text.
        if (backgroundBitmap == null)
        {
            Log.w(TAG, "Background not created");
        } else
        {
            canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        }
    }

    private boolean isHandMoving()
    {
        // Within 0.01 units the hand counts as settled and no further step is taken.
        return Math.abs(handPosition - handTarget) > 0.01f;
    }

    /**
     * Update the hands velocity and position.
     */
    private void updateHandAnimation()
    {
        if (isHandMoving())
        {
            if (lastHandMoveTime != -1L)
            {
                long currentTime = System.currentTimeMillis();
                float elapsedSeconds = (currentTime - lastHandMoveTime) / 1000.0f;
                // Direction is sampled before this step's velocity update. While velocity is still
                // 0 it is 0, so the snap test below reads 0 < 0 and cannot fire.
                float direction = Math.signum(handVelocity);

                // This is a spring toward the target, capped so that above 90 units per second the
                // hand coasts without added acceleration. For example, from 45 toward 90 at rest,
                // acceleration is 225. After one 0.032 s frame, velocity is 7.2 and position is
                // unchanged.
                if (Math.abs(handVelocity) < 90.0f)
                {
                    handAcceleration = 5.0f * (handTarget - handPosition);
                } else
                {
                    handAcceleration = 0.0f;
                }

                // Position is advanced with the old velocity before velocity is updated.
                handPosition += handVelocity * elapsedSeconds;
                handVelocity += handAcceleration * elapsedSeconds;

                // When the test holds, the hand snaps onto the target and the timer resets to -1.
                // The next move then starts a fresh timing.
                if ((handTarget - handPosition) * direction < 0.01f * direction)
                {
                    handPosition = handTarget;
                    handVelocity = 0.0f;
                    handAcceleration = 0.0f;
                    lastHandMoveTime = -1L;
                } else
                {
                    lastHandMoveTime = System.currentTimeMillis();
                }

                invalidate();
            } else
            {
                lastHandMoveTime = System.currentTimeMillis();
                // This re-enters once with the new timestamp. Elapsed time is then about zero, so
                // this frame mostly seeds acceleration.
                updateHandAnimation();
            }
        }
    }

    private int getPreferredSize()
    {
        return 300;
    }

    /**
     * Set the value for the hand position.
     *
     * @param position
     *         The position of the hand and the magnetometer value.
     */
    private void setHandTarget(float position)
    {
        // The hand target is clamped to 0 to 90. Out-of-range readings pin the hand to an end but
        // still print unclamped.
        if (position < MIN_MICROTESLA)
        {
            position = MIN_MICROTESLA;
        } else if (position > MAX_MICROTESLA)
        {
            position = MAX_MICROTESLA;
        }

        handTarget = position;
        handInitialized = true;
        invalidate();
    }

    @Override
    protected void onInit()
    {
        // Ring
        ringRect = new RectF(0.1f, 0.1f, 0.9f, 0.9f);

        // Ring paint
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.rgb(255, 255, 255));

        // Inner rect
        innerRect = new RectF();
        // Inset by 0.03 on each side, this leaves a white band 0.03 wide between the disc and the
        // ring's outer edge.
        innerRect.set(ringRect.left + 0.03f, ringRect.top + 0.03f,
                ringRect.right - 0.03f, ringRect.bottom - 0.03f);

        // Ticks
        northTickRect = new RectF(0.46f, 0.076f, 0.54f, 0.11f);
        southTickRect = new RectF(0.46f, 0.89f, 0.54f, 0.924f);
        westTickRect = new RectF(0.076f, 0.46f, 0.11f, 0.54f);
        eastTickRect = new RectF(0.89f, 0.46f, 0.924f, 0.54f);

        // Inner paint
        innerPaint = new Paint();
        // No colour is set, so the disc uses Paint's default opaque black.
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setAntiAlias(true);

        // Hand paint
        handPaint = new Paint();
        handPaint.setAntiAlias(true);
        handPaint.setColor(Color.WHITE);
        handPaint.setStyle(Paint.Style.FILL);

        // Hand path
        handPath = new Path();
        // This is a thin triangle from the tip at y = 0.18 down to a 0.04-wide base at the centre.
        // It points up at rotation 0.
        handPath.moveTo(0.50f, 0.18f);
        handPath.lineTo(0.48f, 0.50f);
        handPath.lineTo(0.52f, 0.50f);
        handPath.lineTo(0.50f, 0.18f);

        // Pivot path
        pivotPath = new Path();
        pivotPath.addCircle(0.50f, 0.50f, 0.025f, Path.Direction.CW);

        // Unit paint
        unitPaint = new TextPaint();
        // Sizes are in unit coordinates. On a 300 px view this text is 30 px and the value text is
        // 45 px.
        unitPaint.setTextSize(0.1f);
        unitPaint.setColor(Color.WHITE);
        unitPaint.setAntiAlias(true);
        unitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        unitPaint.setTextAlign(Paint.Align.CENTER);
        unitPaint.setLinearText(true);

        // Value paint
        valuePaint = new TextPaint();
        valuePaint.setTextSize(0.15f);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setAntiAlias(true);
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setLinearText(true);

        // Bitmap paint
        bitmapPaint = new Paint();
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
        int measureWidth;
        int measureHeight;
        int widthMode;
        int widthSize;
        int heightMode;
        int heightSize;
        int measureDimension;

        // Portrait sizes from the width, otherwise from the height.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            measureDimension = measureDimension(widthMode, widthSize);
        } else
        {
            heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            measureDimension = measureDimension(heightMode, heightSize);
        }

        measureWidth = measureDimension;
        // The other side is copied, so the view stays square.
        measureHeight = measureWidth; // To force the view to always be a
        // circular shape

        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        Bundle savedState;

        // This cast relies on onSaveInstanceState returning a Bundle, and the keys below must
        // match those written there. value is not saved, so the digital text shows 0 until the
        // next setValue.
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

        createBackground();
    }

    @Override
    public void run()
    {
        Canvas canvas = holder.lockCanvas();
        // The whole surface is cleared every frame, because nothing persists between lockCanvas
        // calls.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // The background is drawn before scaling because it is already at pixel size.
        drawBackground(canvas);

        float scale = getWidth();
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        drawHand(canvas);
        drawValueText(canvas);
        canvas.restore();

        // Update the position of the hand
        updateHandAnimation();

        holder.unlockCanvasAndPost(canvas);

        // The frame is rescheduled every 32 ms, about 31 frames per second. This is also the
        // typical elapsedSeconds of 0.032.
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
        this.value = value;
        setHandTarget(this.value);
    }
}
