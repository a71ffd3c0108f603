/*
 * Draws a square digital bearing gauge: a white ring and black disc, baked once per size into a
 * bitmap, and two lines of centred text redrawn every frame. The top line is the value rounded to
 * whole degrees and the line below it is the title. setValue stores the raw float, and run formats
 * it afresh on each frame, so the text follows the latest value by the next frame. run posts
 * itself again on the handler after each frame. onInit builds the rectangles and paints that
 * createBackground and run both read.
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
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import java.text.DecimalFormat;

/**
 * Create a clean flat gauge that shows a bearing as whole degrees under a title. The ring is
 * prerendered once per size and the text is redrawn every frame.
 */
public final class GaugeDigitalBearingFlatSurfaceView extends GaugeSurfaceView
{

    /**
     * The gauge draws in unit coordinates. The canvas is scaled by the view width, so (0.5, 0.5)
     * is the centre. This only holds because onMeasure makes the view square.
     */
    private final static String TAG = GaugeDigitalBearingFlatSurfaceView.class
            .getSimpleName();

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
     * Both are built as TextPaint with CENTER alignment, so the x given to drawText is the middle
     * of the text, not its left end.
     */
    private Paint titlePaint;
    private Paint valuePaint;

    private Paint bitmapPaint;
    private Bitmap backgroundBitmap;

    /**
     * Kept unrounded; rounding happens only when drawReadout formats it.
     */
    private float value = 0f;

    /**
     * The "#" pattern has no fraction digits and no grouping. DecimalFormat rounds half-even by
     * default, so 2.5 shows as 2, 3.5 as 4, and 1234 as 1234.
     */
    private DecimalFormat valueFormat = new DecimalFormat("#");
    /**
     * Drawn under the number on every frame; setTitle replaces it.
     */
    private String title = "Gauge";
    private int unitsOfMeasure = 0;

    /**
     * Constructor.
     *
     * @param context
     *         The context.
     */
    public GaugeDigitalBearingFlatSurfaceView(Context context)
    {
        super(context);
    }

    /**
     * Turns one MeasureSpec into a side length. For example, AT_MOST 500 gives 500 and UNSPECIFIED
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
        // innerRect spans 0.13 to 0.87. drawReadout places both strings relative to its left and
        // top edges.
        canvas.drawOval(innerRect, innerPaint);
    }

    /**
     * Draw the digital value and the title.
     *
     * @param canvas
     *         The canvas to draw on.
     */
    private void drawReadout(Canvas canvas)
    {
        // The text is centre-aligned. With innerRect.left at 0.13 the value is centred at x 0.53
        // on baseline 0.58, and "#" rounds to a whole number, e.g. 123.6 shows as 124 followed by
        // a degree sign. The title is centred at x 0.51 on baseline 0.73.
        canvas.drawText(valueFormat.format(value) + "\u00B0",
                innerRect.left + 0.4f, innerRect.top + 0.45f, valuePaint);
        // Nothing shortens or wraps the title, so a long title centred here can run past both
        // sides of the disc.
        canvas.drawText(title, innerRect.left + 0.38f, innerRect.top + 0.6f,
                titlePaint);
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
        // The same width scale as run() is used, so the baked ring lines up with the text drawn
        // each frame.
        backgroundCanvas.scale(scale, scale);

        // Draw background elements
        drawRingAndTicks(backgroundCanvas);
        // The disc is drawn after the ring so it covers all but the outer band; in the other order
        // the white fill would hide the disc.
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
        // This is null when a frame runs before onSizeChanged. The frame then shows only the text.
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
     * Builds the rectangles and paints in unit coordinates, text sizes included. createBackground
     * and run read these fields without null checks, so this must run before either of them.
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

        // Title paint
        titlePaint = new TextPaint();
        // Sizes are in unit coordinates. On a 300 px view this text is 30 px and the value text is
        // 90 px.
        titlePaint.setTextSize(0.1f);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setAntiAlias(true);
        titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setLinearText(true);

        // Value paint
        valuePaint = new TextPaint();
        valuePaint.setTextSize(0.3f);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setAntiAlias(true);
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setLinearText(true);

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
            // The other spec is ignored. For example, in landscape EXACTLY 400 on the height gives
            // 400 by 400 whatever width was offered.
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

        // This cast relies on onSaveInstanceState returning a Bundle. value is not saved, so the
        // readout shows 0 until the next setValue.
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

        // Only the bitmap depends on pixel size. The text sizes and positions are units, so run's
        // width scale resizes them with no rebuild.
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

        // This single width scale turns both the positions and the text sizes into pixels, so both
        // strings grow with the view.
        float scale = getWidth();
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        // The readout is drawn after the background so the text sits on top of the black disc.
        drawReadout(canvas);
        canvas.restore();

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

    @Override
    public void setValue(float value)
    {
        // There is no range check; the next frame shows whatever value arrives.
        this.value = value;
    }
}
