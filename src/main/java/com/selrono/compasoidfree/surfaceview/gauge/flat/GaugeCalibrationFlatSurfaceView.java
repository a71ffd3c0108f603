/*
 * Draws a square calibration plot: a white ring, a black disc and a cross of ticked axes, baked
 * once per size into a bitmap, with accepted magnetic samples drawn every frame as small coloured
 * dots. setValue drops a sample that moved 1 unit or less on both axes from the last accepted one.
 * Otherwise it maps the sample from the -100..100 range onto the disc and pushes it onto the front
 * of three parallel lists, dropping the oldest once MAX_POINTS is passed. run posts itself again
 * on the handler after each frame; it blits the background and draws every stored dot, and
 * clearPoints empties the lists. setValue reads innerRect, so onInit must have run before the
 * first sample.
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

import java.util.LinkedList;

/**
 * Create a clean flat calibration gauge that plots magnetic field samples as coloured points over
 * a grid inside the flat ring.
 */
public final class GaugeCalibrationFlatSurfaceView extends GaugeSurfaceView
{

    /**
     * The gauge draws in unit coordinates. Each canvas is scaled by the view width, so (0.5, 0.5)
     * is the centre. This only holds because onMeasure makes the view square.
     */
    private final static String TAG = GaugeCalibrationFlatSurfaceView.class
            .getSimpleName();

    /**
     * 14 divisions give 15 tick marks per axis. With innerRect 0.74 wide, they are about 0.053
     * apart.
     */
    private static final int GRID_DIVISIONS = 14;

    /**
     * Each grid tick reaches this far, in unit coordinates, to either side of its axis.
     */
    private static final float TICK_HALF_LENGTH = 0.01f;

    /**
     * Every dot gets the same radius: 0.01 units, which is 3 px on a 300 px view.
     */
    private static final float POINT_RADIUS = 0.01f;

    /**
     * At most this many points are kept; each point past it drops the oldest.
     */
    private static final int MAX_POINTS = 10000;

    /**
     * Filled with ringPaint's default FILL style; the black disc drawn over it later leaves only
     * the white band.
     */
    private RectF ringRect;
    private Paint ringPaint;

    private RectF innerRect;
    private Paint innerPaint;

    /**
     * Each tick is a bar 0.08 by 0.034 units centred on an axis, straddling the ring edge at 0.1
     * or 0.9.
     */
    private RectF northTickRect;
    private RectF southTickRect;
    private RectF westTickRect;
    private RectF eastTickRect;

    /**
     * Strokes both axes and their ticks; the paint is set up in onInit.
     */
    private Paint gridPaint;
    /**
     * A single paint for all dots; drawPoints changes its colour before each circle.
     */
    private Paint pointPaint;

    private Paint bitmapPaint;
    private Bitmap backgroundBitmap;

    /**
     * Parallel lists: index i in all three describes one point, with the newest at index 0. They
     * are created with the object rather than in init(), so a stop and start, which runs init()
     * again, keeps the points.
     */
    private final LinkedList<Float> pointXs = new LinkedList<Float>();
    private final LinkedList<Float> pointYs = new LinkedList<Float>();
    private final LinkedList<Integer> pointColors = new LinkedList<Integer>();

    /**
     * The last accepted sample. It starts at (0, 0), so a first sample within 1 of the origin on
     * both axes is dropped.
     */
    private float lastX = 0.0f;
    private float lastY = 0.0f;

    /**
     * Returned by getTitle and replaced by setTitle; nothing here draws it.
     */
    private String title = "Magnetic Field";
    private int unitsOfMeasure = 0;

    /**
     * Constructor.
     *
     * @param context
     *         The context.
     */
    public GaugeCalibrationFlatSurfaceView(Context context)
    {
        super(context);
    }

    /**
     * Turns one MeasureSpec into a side length. For example, EXACTLY 720 gives 720 and UNSPECIFIED
     * gives 300.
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
        // Runs only on the background canvas, which is already scaled by the view width, so every
        // coordinate is a fraction of it.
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
        // innerRect spans 0.13 to 0.87. That same rectangle is the area setValue maps samples
        // onto, so the dots share the disc's frame.
        canvas.drawOval(innerRect, innerPaint);
    }

    /**
     * Draw the two axes across the inner disc, each with 15 evenly spaced tick marks.
     *
     * @param canvas
     *         The canvas to draw on.
     */
    private void drawGrid(Canvas canvas)
    {
        float step;

        // Horizontal axis and its ticks
        canvas.drawLine(innerRect.left, innerRect.centerY(), innerRect.right,
                innerRect.centerY(), gridPaint);

        // The step is 0.74 / 14, about 0.0529. Because i runs from 0 to 14 inclusive, the first
        // tick sits at 0.13 and the last at 0.87, both on the disc's edge.
        step = innerRect.width() / GRID_DIVISIONS;
        for (int i = 0; i < GRID_DIVISIONS + 1; i++)
        {
            // At i = 7 this is 0.13 + 0.37 = 0.5, so the middle tick lands where the two axes
            // cross.
            float x = innerRect.left + i * step;
            canvas.drawLine(x, innerRect.centerY() - TICK_HALF_LENGTH, x,
                    innerRect.centerY() + TICK_HALF_LENGTH, gridPaint);
        }

        // Vertical axis and its ticks
        canvas.drawLine(innerRect.centerX(), innerRect.top,
                innerRect.centerX(), innerRect.bottom, gridPaint);

        // The vertical step is computed from the height. With the square innerRect from onInit it
        // equals the horizontal step.
        step = innerRect.height() / GRID_DIVISIONS;
        for (int i = 0; i < GRID_DIVISIONS + 1; i++)
        {
            float y = innerRect.top + i * step;
            canvas.drawLine(innerRect.centerX() - TICK_HALF_LENGTH, y,
                    innerRect.centerX() + TICK_HALF_LENGTH, y, gridPaint);
        }
    }

    /**
     * Draw the recorded points.
     *
     * @param canvas
     *         The canvas to draw on, scaled to unit coordinates.
     */
    private void drawPoints(Canvas canvas)
    {
        // Index 0 is the newest point, so it is drawn first, and any older dots that overlap it
        // are painted on top.
        for (int i = 0; i < pointXs.size(); i++)
        {
            // The one shared paint is recoloured for every point.
            pointPaint.setColor(pointColors.get(i));
            // The stored coordinates are already in unit space from setValue, so they only land on
            // the disc on the width-scaled canvas that run passes in.
            canvas.drawCircle(pointXs.get(i), pointYs.get(i), POINT_RADIUS,
                    pointPaint);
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
        // The same width scale as run() is used, so the baked grid lines up with the points drawn
        // each frame.
        backgroundCanvas.scale(scale, scale);

        // Draw background elements; the grid goes over the inner disc.
        drawRingAndTicks(backgroundCanvas);
        // The disc is drawn after the ring so it covers all but the outer band. The grid follows
        // it, or the black fill would hide the axes.
        drawInnerDisc(backgroundCanvas);
        drawGrid(backgroundCanvas);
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
        // points.
        if (backgroundBitmap == null)
        {
            Log.w(TAG, "Background not created");
        } else
        {
            canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        }
    }

    /**
     * Side length in pixels, used only when the spec chosen by onMeasure is UNSPECIFIED.
     */
    private int getPreferredSize()
    {
        return 300;
    }

    /**
     * Builds every rectangle and paint in unit coordinates. createBackground, run and setValue
     * read these fields without null checks, so this must run before any of them.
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

        // Grid paint
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStyle(Paint.Style.STROKE);
        // The stroke width is in unit coordinates too, so the lines are 1.5 px wide on a 300 px
        // view and thicken on larger views.
        gridPaint.setStrokeWidth(0.005f);

        // Point paint; its colour is set per point.
        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        // FILL style makes drawCircle produce solid dots rather than rings.
        pointPaint.setStyle(Paint.Style.FILL);

        // Bitmap paint
        bitmapPaint = new Paint();
        // Filtering smooths the bitmap if it is ever drawn scaled. run draws it at pixel size.
        bitmapPaint.setFilterBitmap(true);
    }

    /**
     * Clear the recorded points.
     */
    public void clearPoints()
    {
        // All three lists are cleared together so they stay aligned.
        pointXs.clear();
        pointYs.clear();
        // lastX and lastY are left unchanged, so after clearing, a sample within 1 of the last
        // accepted point is still dropped.
        pointColors.clear();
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
            // The other spec is ignored. For example, in portrait EXACTLY 720 on the width gives
            // 720 by 720 whatever height was offered.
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

        // This cast relies on onSaveInstanceState returning a Bundle. Only the superclass state is
        // restored; recorded points are not kept across a restore.
        savedState = (Bundle) state;
        Parcelable superState = savedState.getParcelable("superState");

        super.onRestoreInstanceState(superState);
    }

    /**
     * Only the parent state is written, under "superState", the key onRestoreInstanceState reads
     * back.
     */
    @Override
    protected Parcelable onSaveInstanceState()
    {
        Parcelable superState;
        Bundle state;

        superState = super.onSaveInstanceState();
        state = new Bundle();
        state.putParcelable("superState", superState);

        return state;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH)
    {
        Log.d(TAG, "Size changed to " + w + "x" + h);

        // Only the bitmap depends on pixel size. Stored dots keep their unit coordinates and
        // rescale through run's width scale without being remapped.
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

        // The scale is the width in pixels, so on a 300 px view a dot at unit x 0.87 lands on
        // pixel 261.
        float scale = getWidth();
        canvas.save();
        canvas.scale(scale, scale);
        // Every stored dot is drawn on every frame, up to MAX_POINTS circles.
        drawPoints(canvas);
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

    /**
     * The checks are strict, so a change of exactly 1 is dropped. For example, with the last point
     * at (0, 0), a sample at (1.0, 0.5) is ignored, while (1.2, 0) is recorded and becomes the new
     * reference.
     */
    @Override
    public void setValue(float x, float y, int color)
    {
        // A point is recorded only when it moves more than 1 unit on either axis from the last
        // recorded point.
        if (x > lastX + 1.0f || x < lastX - 1.0f || y > lastY + 1.0f
                || y < lastY - 1.0f)
        {
            // The reference moves only when a sample is accepted. A slow drift of 0.5 per sample
            // from 0 is therefore still recorded on the third sample, at 1.5.
            lastX = x;
            lastY = y;

            // Maps -100..100 onto the inner disc: x = 100 lands at 0.5 + 0.37 = 0.87, the right
            // edge. Positive y lands below the centre, because screen y grows downward.
            float pointX = (innerRect.width() / 200.0f) * x + innerRect.centerX();
            // The scale is 0.74 / 200 = 0.0037 per unit, so y = -50 maps to 0.5 - 0.185 = 0.315,
            // above the centre. Inputs beyond plus or minus 100 are not clamped and land outside
            // the disc.
            float pointY = (innerRect.height() / 200.0f) * y + innerRect.centerY();

            // The newest point goes first in all three lists, keeping them aligned by index.
            pointXs.addFirst(pointX);
            pointYs.addFirst(pointY);
            pointColors.addFirst(color);

            // Points are added one at a time, so removing a single entry from the tail of each
            // list is enough to keep them at MAX_POINTS.
            if (pointXs.size() > MAX_POINTS)
            {
                pointXs.removeLast();
                pointYs.removeLast();
                pointColors.removeLast();
            }
        }
    }
}
