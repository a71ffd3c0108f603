/*
 * Draws a square compass gauge: a white ring with four tick marks and a black inner disc, baked
 * once per size into a bitmap, and a white needle redrawn every frame at the current bearing.
 * setValue clamps the incoming bearing into handTarget. run draws the needle at handPosition, then
 * copies handTarget into handPosition, then posts itself again on the handler. onInit must build
 * the shapes and paints before onSizeChanged bakes the bitmap or run draws, because both read
 * them. The needle fields go into a Bundle on save and come back from it on restore.
 */
package com.selrono.compasoidfree.surfaceview.gauge.flat;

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
import android.view.View;

import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

/**
 * Create a clean flat compass that reports the bearing with a 2D hand. Everything is drawn with
 * Paint in unit coordinates: the canvas is scaled by the view width, so (0.5, 0.5) is the centre.
 * This only holds because onMeasure makes the view square.
 */
public final class GaugeBearingFlatSurfaceView extends GaugeSurfaceView
{
    /**
     * Log tag for the size-change and missing-background messages.
     */
    private final static String TAG = GaugeBearingFlatSurfaceView.class
            .getSimpleName();

    /**
     * Bearings are clamped to 0 to 360 degrees.
     */
    private static final int MIN_BEARING = 0;
    private static final int MAX_BEARING = 360;

    /**
     * Filled with ringPaint's default FILL style, so it is a white disc of radius 0.4; the black
     * disc drawn over it later is what leaves only a band.
     */
    private RectF ringRect;
    private Paint ringPaint;

    private RectF innerRect;
    private Paint innerPaint;

    /**
     * Each tick is a bar 0.08 by 0.034 units centred on an axis; the north one runs from y 0.076
     * to 0.11, so it straddles the ring edge at 0.1.
     */
    private RectF northTickRect;
    private RectF southTickRect;
    private RectF westTickRect;
    private RectF eastTickRect;

    /**
     * Shared by the needle triangle and the pivot circle, so both are white and filled.
     */
    private Paint handPaint;
    private Path handPath;

    private Path pivotPath;

    /**
     * Used only to blit the baked background onto each frame.
     */
    private Paint bitmapPaint;
    private Bitmap backgroundBitmap;

    /**
     * False until the first setHandTarget; drawHand reads it to choose between MIN_BEARING and
     * handPosition, and it is saved and restored with the rest of the hand state.
     */
    private boolean handInitialized = false;
    /**
     * handPosition is the angle drawn each frame, and handTarget is the last clamped value from
     * setValue; syncHandPosition copies the target into the position after each frame.
     */
    private float handPosition = 0.0f;
    private float handTarget = 0.0f;
    private float handVelocity = 0.0f;
    private float handAcceleration = 0.0f;
    private long lastHandMoveTime = -1L;
    /**
     * Returned by getTitle and replaced by setTitle; nothing here draws it.
     */
    private String title = "Bearing";
    private int unitsOfMeasure = 0;

    /**
     * Constructor.
     *
     * @param context
     *         The context.
     */
    public GaugeBearingFlatSurfaceView(Context context)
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
        // Bearing degrees are used directly as canvas rotation, which is clockwise. For example,
        // 90 turns the hand from up to the right.
        return value;
    }

    /**
     * Turns one MeasureSpec into a side length, and onMeasure uses it for the height spec only.
     * For example, AT_MOST 800 gives 800 and UNSPECIFIED gives 300 whatever size came with it.
     */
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
        // Runs only on the background canvas, which createBackground has already scaled by the
        // view width, so every coordinate here is a fraction of that width.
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
        // innerRect spans 0.13 to 0.87, a radius of 0.37 around the centre, so it covers the
        // ring's middle and the tick bars stay visible outside it.
        canvas.drawOval(innerRect, innerPaint);
    }

    /**
     * Draw the bearing hand.
     *
     * @param canvas
     *         The canvas to draw on.
     */
    private void drawHand(Canvas canvas)
    {
        float handAngle;

        // Even after the first setValue, the first frame still draws handPosition's old value,
        // because run only syncs the position after drawing.
        if (!handInitialized)
        {
            // Before the first setValue, the hand points straight up, at 0 degrees.
            handAngle = toRotation(MIN_BEARING);
        } else
        {
            handAngle = toRotation(handPosition);
        }

        // The save and restore pair keeps the rotation to the needle and pivot draws only, on top
        // of the width scale run has already pushed.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // The rotation pivots on the unit centre. At rotation 0 the hand path points up.
        canvas.rotate(handAngle, 0.5f, 0.5f);
        canvas.drawPath(handPath, handPaint);
        // The pivot is drawn under the same rotation, but a circle rotated about its own centre
        // does not move, so it stays fixed on the centre.
        canvas.drawPath(pivotPath, handPaint);
        canvas.restore();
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
        // Order matters: drawing the disc after the ring is what hollows the ring out. If they
        // were swapped, the white fill would hide the black disc.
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
        // This is null when a frame runs before onSizeChanged. The frame then shows only the hand.
        if (backgroundBitmap == null)
        {
            Log.w(TAG, "Background not created");
        } else
        {
            canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        }
    }

    /**
     * Set the hand position.
     */
    private void syncHandPosition()
    {
        // The hand jumps straight to the target each frame with no easing. Velocity and
        // acceleration are saved but never changed here.
        handPosition = handTarget;
    }

    /**
     * Side length in pixels, used only when the height spec is UNSPECIFIED.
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
        // Clamps to 0..360, so 370 becomes 360, not 10. The next run() frame, at most 32 ms later,
        // draws the new target.
        if (value < MIN_BEARING)
        {
            // Negative input is raised to 0, so -5 points the needle straight up rather than
            // wrapping to 355.
            value = MIN_BEARING;
        } else if (value > MAX_BEARING)
        {
            value = MAX_BEARING;
        }

        handTarget = value;
        // Set here so drawHand stops using the MIN_BEARING default. handPosition itself only
        // catches up at the next syncHandPosition.
        handInitialized = true;
    }

    /**
     * Builds every rectangle, path and paint in unit coordinates. createBackground and run read
     * these fields without null checks, so this must run before either of them.
     */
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

        // Ticks mark north, south, west and east across the ring's outer edge.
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
        // It points up at rotation 0, which is north.
        handPath.moveTo(0.50f, 0.18f);
        handPath.lineTo(0.48f, 0.50f);
        handPath.lineTo(0.52f, 0.50f);
        // The last segment returns to the tip and closes the triangle, which handPaint then fills.
        handPath.lineTo(0.50f, 0.18f);

        // Pivot path
        pivotPath = new Path();
        // Radius 0.025 reaches past the needle's base corners, which lie 0.02 from the centre, so
        // the circle hides the triangle's flat base.
        pivotPath.addCircle(0.50f, 0.50f, 0.025f, Path.Direction.CW);

        // Bitmap paint
        bitmapPaint = new Paint();
        // Filtering smooths the bitmap if it is ever drawn scaled. run draws it at pixel size.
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

        // This gauge always sizes from the height spec, in any orientation, and copies it to the
        // width to stay square.
        heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // The width spec is ignored. For example, EXACTLY 600 on the height gives a 600 by 600
        // view whatever width was offered.
        measureHeight = measureDimension(heightMode, heightSize);

        int measureWidth = measureHeight; // To force the view to always be a
        // circular shape

        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        Bundle savedState;

        // This cast relies on onSaveInstanceState returning a Bundle, and the keys below must
        // match those written there.
        savedState = (Bundle) state;
        Parcelable superState = savedState.getParcelable("superState");

        super.onRestoreInstanceState(superState);

        // All hand fields come back exactly as saved, so a restored gauge draws its old bearing
        // before any new setValue arrives.
        handInitialized = savedState.getBoolean("handInitialized");
        handPosition = savedState.getFloat("handPosition");
        handTarget = savedState.getFloat("handTarget");
        handVelocity = savedState.getFloat("handVelocity");
        handAcceleration = savedState.getFloat("handAcceleration");
        lastHandMoveTime = savedState.getLong("lastHandMoveTime");
    }

    /**
     * The parent state is nested under "superState" so onRestoreInstanceState can pass it back to
     * the superclass unchanged.
     */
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

        // The bitmap is fixed at the size it was made with, so it is rebuilt on every size change.
        // The shapes are in unit coordinates and need no change.
        createBackground();
    }

    @Override
    public void run()
    {
        // All drawing must happen between lockCanvas and unlockCanvasAndPost, because the canvas
        // is only valid between them.
        Canvas canvas = holder.lockCanvas();
        // The whole surface is cleared every frame, because nothing persists between lockCanvas
        // calls.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // The background is drawn before scaling because it is already at pixel size.
        drawBackground(canvas);

        // The scale is the width in pixels. For example, on a 300 px view the unit centre 0.5
        // lands on pixel 150.
        float scale = getWidth();
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        drawHand(canvas);
        // restore pops the width scale before the canvas is posted, so the next frame starts from
        // an unscaled canvas.
        canvas.restore();

        // Runs after drawing, so a new target shows on the following frame.
        syncHandPosition();

        // Posting hands the frame to the surface, and only after that is the next frame scheduled.
        holder.unlockCanvasAndPost(canvas);

        // The frame is rescheduled every 32 ms, about 31 frames per second.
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

    /**
     * Any float is accepted here; setHandTarget does the clamping.
     */
    @Override
    public void setValue(float value)
    {
        // Only the hand is driven by the value. This gauge draws no digital text.
        setHandTarget(value);
    }
}
