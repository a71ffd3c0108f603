/*
 * Draws a flat attitude gauge: a white disc, filled from a pitch-driven level line and rotated by
 * roll, inside a white ring. onInit builds every rect and paint in unit coordinates. onSizeChanged
 * bakes the ring, ticks and black disc into a bitmap at the view's pixel size. Each run() frame
 * clears the surface, copies that bitmap, then draws the clipped level disc from the angles last
 * passed to setValue. onMeasure keeps the view square, so one width scale maps unit coordinates on
 * both axes.
 */
package com.selrono.compasoidfree.surfaceview.gauge.flat;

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
import android.util.Log;
import android.view.View;

import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

/**
 * Create a clean flat rotation gauge that shows pitch and roll. A white disc inside the flat ring
 * is filled from a level line that rises and falls with angles[1], and the disc is rotated by
 * angles[2].
 */
public final class GaugeRotationFlatSurfaceView extends GaugeSurfaceView
{

    /**
     * The gauge draws in unit coordinates. Each canvas is scaled by the view width, so (0.5, 0.5)
     * is the centre. This only holds because onMeasure makes the view square.
     */
    private final static String TAG = GaugeRotationFlatSurfaceView.class
            .getSimpleName();

    /**
     * Pitch is clamped to plus or minus this. At +0.6 the level line is at the top of the view, so
     * the disc is full; at -0.6 it is at the bottom, so the disc is empty.
     */
    private static final float MAX_PITCH = 0.6f;

    /**
     * The ring, its ticks and ringPaint are used only when the background is baked, never in a
     * per-frame draw.
     */
    private RectF ringRect;
    private Paint ringPaint;

    /**
     * The black disc drawn over the ring's middle, so only a white band of the filled ring stays
     * visible.
     */
    private RectF innerRect;
    private Paint innerPaint;

    /**
     * Each tick straddles the ring's outer edge at 0.1 or 0.9, e.g. north runs from y 0.076 to
     * 0.11. The inner 0.01 falls inside the white band, so only the outer 0.024 shows as a notch.
     */
    private RectF northTickRect;
    private RectF southTickRect;
    private RectF westTickRect;
    private RectF eastTickRect;

    /**
     * levelRect is the white disc, 0.16 to 0.84 on both axes. levelClipRect is reset by drawLevel
     * every frame from the current pitch.
     */
    private RectF levelRect;
    private Paint levelPaint;
    private RectF levelClipRect;

    /**
     * Used only to copy the pixel-size background onto each frame.
     */
    private Paint bitmapPaint;
    private Bitmap backgroundBitmap;

    /**
     * Before the first setValue all entries are 0: the disc shows its lower half, unrotated.
     */
    private float[] angles = new float[3];
    /**
     * Stored and returned through the overridden getters. Nothing in this class reads them while
     * drawing.
     */
    private String title = "Rotation";
    private int unitsOfMeasure = 0;

    /**
     * Constructor.
     *
     * @param context
     *         The context.
     */
    public GaugeRotationFlatSurfaceView(Context context)
    {
        super(context);
    }

    /**
     * Turns one MeasureSpec into a side length. onMeasure calls it for a single axis only and
     * copies the result to the other.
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
        // ringPaint keeps Paint's default FILL style, so this is a solid white disc. It reads as a
        // ring only because drawInnerDisc later paints black over its middle.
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
     * Draw the part of the level disc below the pitch line, rotated by the roll.
     *
     * @param canvas
     *         The canvas to draw on, scaled to unit coordinates.
     */
    private void drawLevel(Canvas canvas)
    {
        // The level line sits at y = 0.5 - pitch / 1.2: pitch 0 gives the centre, +0.6 the top
        // (0) and -0.6 the bottom (1).
        float levelY = 0.5f - angles[1] / 1.2f;
        // The clip spans the full width from the level line down. For example, pitch 0.3 gives
        // levelY 0.5 - 0.25 = 0.25, so the disc shows from y 0.25 to its bottom at 0.84.
        levelClipRect.set(0.0f, levelY, 1.0f, 1.0f);

        // Math.toDegrees means angles[2] is taken as radians. The clip is set after the
        // rotation, so the level line turns with the disc.
        float rotation = (float) Math.toDegrees(angles[2]);

        // A plain save() keeps both the matrix and the clip, so restore() removes the clip too.
        canvas.save();
        // The pivot is the unit centre (0.5, 0.5), so the disc turns in place and its bounds stay
        // where they are.
        canvas.rotate(rotation, 0.5f, 0.5f);
        canvas.clipRect(levelClipRect);
        canvas.drawOval(levelRect, levelPaint);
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
        // The same width scale as run() is used, so the baked ring lines up with the level disc
        // drawn each frame.
        backgroundCanvas.scale(scale, scale);

        // Draw background elements
        drawRingAndTicks(backgroundCanvas);
        // The order matters: the disc must come after drawRingAndTicks so it covers the ring's
        // centre.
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
        // This is null when a frame runs before onSizeChanged. The frame then shows only the
        // level disc.
        if (backgroundBitmap == null)
        {
            Log.w(TAG, "Background not created");
        } else
        {
            // The copy is drawn at the origin with no scaling, because the bitmap already matches
            // the view's width and height.
            canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        }
    }

    /**
     * Used only when the parent gives an UNSPECIFIED measure spec.
     */
    private int getPreferredSize()
    {
        return 300;
    }

    /**
     * createBackground reads the rects and paints built here. onInit must therefore run before the
     * first onSizeChanged, or the bake has no geometry to draw.
     */
    @Override
    protected void onInit()
    {
        // Ring
        ringRect = new RectF(0.1f, 0.1f, 0.9f, 0.9f);

        // Ring paint
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        // The ring, ticks and white band all take this colour from the one shared paint.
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

        // Level disc
        levelRect = new RectF();
        // Inset a further 0.03, so a black band as wide as the white one separates the level disc
        // from the ring.
        levelRect.set(innerRect.left + 0.03f, innerRect.top + 0.03f,
                innerRect.right - 0.03f, innerRect.bottom - 0.03f);
        // A single rect is allocated here and reused by drawLevel, so frames do not allocate a new
        // one.
        levelClipRect = new RectF();

        // Level paint
        levelPaint = new Paint();
        levelPaint.setAntiAlias(true);
        levelPaint.setColor(Color.WHITE);
        levelPaint.setStyle(Paint.Style.FILL);

        // Bitmap paint
        bitmapPaint = new Paint();
        // Filtering smooths the copy if the bitmap is drawn at any scale other than 1:1.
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
            // In portrait the height spec is never read. For example, an EXACTLY width of 720 px
            // gives 720 x 720, whatever height is offered.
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
        measureHeight = measureWidth;

        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        Bundle savedState;

        // This cast relies on onSaveInstanceState returning a Bundle. The angles are not
        // saved; the next setValue supplies them.
        savedState = (Bundle) state;
        // The key must match the one written in onSaveInstanceState.
        Parcelable superState = savedState.getParcelable("superState");

        super.onRestoreInstanceState(superState);
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        Parcelable superState;
        Bundle state;

        superState = super.onSaveInstanceState();
        state = new Bundle();
        // The superclass state is stored under one key, so the Bundle can later hold more entries
        // alongside it.
        state.putParcelable("superState", superState);

        return state;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH)
    {
        Log.d(TAG, "Size changed to " + w + "x" + h);

        // The background is rebuilt on every size change, because its bitmap is sized in pixels.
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

        // In unit coordinates, e.g. 0.5 becomes 150 px on a 300 px view.
        float scale = getWidth();
        canvas.save();
        canvas.scale(scale, scale);
        drawLevel(canvas);
        // restore() undoes the scale before the canvas is posted.
        canvas.restore();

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

    @Override
    public void setValue(float[] angles)
    {
        // Keeps a reference to the caller's array and clamps element 1 in place, so the caller
        // sees the clamped value. The array needs at least three elements because drawLevel reads
        // index 2.
        this.angles = angles;

        // Example: a pitch of 0.9 is stored as 0.6. drawLevel then puts the level line at y 0, so
        // the disc is full.
        if (this.angles[1] > MAX_PITCH)
        {
            this.angles[1] = MAX_PITCH;
        }

        if (this.angles[1] < -MAX_PITCH)
        {
            this.angles[1] = -MAX_PITCH;
        }
    }
}
