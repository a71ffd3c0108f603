/*
 * Draws a square attitude gauge on a SurfaceView once per frame. setValue supplies a sensor array,
 * or zeros when not live. onInit decodes the bezel and guide bitmaps and builds the paints and
 * rectangles. onSizeChanged caches the bezel and pitch-scale layers at the view's pixel size. Each
 * run() pass clears the surface, stacks the cached and per-frame layers in a unit-square
 * coordinate space scaled by the view width, and then reposts itself.
 */
package com.selrono.compasoidfree.surfaceview.gauge.ship;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import unnamed.DeviceCapabilities;

/**
 * GaugeRotationShipSurfaceView is a ship style gauge that displays the roll
 * and pitch of the device as an artificial horizon.
 */
public final class GaugeRotationShipSurfaceView extends GaugeSurfaceView
{
    /**
     * The tag used to log to adb console.
     **/
    private final static String TAG =
            GaugeRotationShipSurfaceView.class.getSimpleName();

    /**
     * Only stored and returned here; no drawing code reads it.
     */
    private int unitsOfMeasure = 0;
    /**
     * Ratio that draws the guide bitmap at half the gauge width; set in onInit.
     */
    private float guideScale;

    private Paint bezelPaint;
    private Paint scalePaint;
    private Paint majorTickPaint;
    private Paint needlePaint;
    /**
     * Only index 1 (vertical guide offset) and index 2 (roll in radians) are read while drawing.
     */
    private float[] values = new float[3];

    private String title = "Rotation";

    private BitmapFactory.Options bezelOptions;
    private Bitmap bezelImage;
    private RectF baseRect;

    /**
     * Static, so it is shared by every instance; drawScales and drawRollScale each reassign it
     * before their loops read it.
     */
    private static int tickCount = 5;
    /**
     * Starts at 72 degrees but is replaced with 180/11 in drawRollScale before use.
     */
    private static float tickAngle = 360.0f / tickCount;

    private Matrix bezelMatrix;
    private Matrix guideMatrix;
    /**
     * Ratio that draws the bezel bitmap at 0.9 of the gauge width.
     */
    private float bezelScale;

    /**
     * These rectangles are in unit coordinates, where 1.0 equals the view width.
     */
    private RectF scaleRect;
    private RectF upperArcRect;
    private RectF lowerArcRect;
    private RectF ringRect;
    private Paint upperArcPaint;
    private Paint lowerArcPaint;


    /**
     * Shown in place of sensor data when the view is not live.
     */
    private float[] zeroValues = {0, 0, 0};

    private BitmapFactory.Options guideOptions;
    private Paint guidePaint;
    private Bitmap guideImage;

    /**
     * The arc and roll bitmaps are recreated every frame because they depend on the current roll.
     */
    private Bitmap arcBitmap;
    private Bitmap bezelLayer;
    private Paint bitmapPaint;
    private Paint textPaint;
    /**
     * Built only in onSizeChanged, because the pitch scale does not change with sensor values.
     */
    private Bitmap pitchScaleBitmap;
    private Bitmap rollScaleBitmap;
    private Paint tickPaint;
    private RectF centerRect;

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Live mode. If true the sensor values are displayed, if false zero
     * values are displayed.
     */
    private boolean live;

    /**
     * The live flag is fixed here and decides whether setValue keeps real data or zeros.
     */
    public GaugeRotationShipSurfaceView(Context context, boolean live)
    {
        super(context);

        this.live = live;
    }

    @Override
    public int getUnitsOfMeasure() {
        return unitsOfMeasure;
    }

    @Override
    public void setUnitsOfMeasure(int unitsOfMeasure)
    {
        this.unitsOfMeasure = unitsOfMeasure;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setValue(float[] values)
    {
        // The incoming array is kept by reference, so the clamp below writes into that same array.
        if (live) {
            this.values = values;

            // Limits the guide offset to ±0.6; drawGuide multiplies it by 0.5, so the guide moves
            // at most 0.3 of the width from centre.
            if(this.values[1] > 0.6f) {
                this.values[1] = 0.6f;
            }
            if(this.values[1] < -0.6f) {
                this.values[1] = -0.6f;
            }

        }
        else {
            this.values = zeroValues;
        }
    }

    private int getPreferredSize()
    {
        return 300;
    }

    /**
     * AT_MOST and EXACTLY both take the offered size, and UNSPECIFIED falls back to 300 pixels.
     */
    private int resolveGaugeSize(int mode, int size)
    {
        int result;

        switch (mode)
        {
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.EXACTLY:
                result = size;
                break;
            case View.MeasureSpec.UNSPECIFIED:
            default:
                result = getPreferredSize();
                break;
        }

        return result;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec)
    {
        int width;
        int height;

        // Portrait sizes from the width spec and landscape from the height spec; the other side
        // copies it, so the view is always square and the unit-width scale also spans its height.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            width =
                    resolveGaugeSize(View.MeasureSpec.getMode(widthMeasureSpec),
                            View.MeasureSpec.getSize(widthMeasureSpec));
            height = width;
        }
        else
        {
            height =
                    resolveGaugeSize(View.MeasureSpec.getMode(heightMeasureSpec),
                            View.MeasureSpec.getSize(heightMeasureSpec));
            width = height;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * {@inheritDoc}
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onInit()
    {
        /**
         * Bezel
         */

        bezelOptions = new BitmapFactory.Options();

        // On Honeycomb or later, offers any earlier bezel bitmap for reuse and asks for a mutable
        // result.
        if (DeviceCapabilities.isHoneycombOrNewer())
        {
            bezelOptions.inBitmap = bezelImage;
            bezelOptions.inMutable = true;
        }

        // Decode without downsampling
        bezelOptions.inSampleSize = 1;
        bezelOptions.inPurgeable = true;

        // Runs from 0.1 to 0.9 in unit space, leaving a 0.1 margin that every other rectangle is
        // inset from.
        baseRect = new RectF(0.1f, 0.1f, 0.9f, 0.9f);

        bezelImage = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.mirco_ship_gauge_bezel, bezelOptions);

        bezelMatrix = new Matrix();

        // For example, a 600-pixel-wide bezel gives 0.9/600 = 0.0015, which maps the image to 0.9
        // units.
        bezelScale = (1.0f / bezelImage.getWidth()) * 0.9f;
        bezelMatrix.setScale(bezelScale, bezelScale);

        bezelPaint = new Paint();
        bezelPaint.setFilterBitmap(true);
        bezelPaint.setStyle(Paint.Style.FILL);

                /* Scales */

        scaleRect = new RectF();
        // Inset by 0.1 from baseRect, giving 0.2 to 0.8.
        scaleRect.set(baseRect.left + 0.1f, baseRect.top + 0.1f, baseRect.right - 0.1f, baseRect.bottom - 0.1f);

        lowerArcRect = new RectF();
        lowerArcRect.set(baseRect.left + 0.1f, baseRect.top + 0.1f, baseRect.right - 0.1f, baseRect.bottom - 0.1f);

            /* Upper Arc */

        upperArcRect = new RectF();
        upperArcRect.set(baseRect.left + 0.1f, baseRect.top + 0.1f, baseRect.right - 0.1f, baseRect.bottom - 0.1f);

        upperArcPaint = new Paint();
        upperArcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The shader works in the scaled unit space, so the gradient runs from (0.4, 0) to (0.6,
        // 1) across the gauge and clamps beyond that.
        upperArcPaint.setShader(new LinearGradient(0.4f, 0, 0.6f, 1, Color.rgb(0, 153, 204), Color.rgb(51, 181, 229), Shader.TileMode.CLAMP));

            /* Lower Arc */

        lowerArcPaint = new Paint();
        lowerArcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        lowerArcPaint.setShader(new LinearGradient(0.4f, 0, 0.6f, 1, Color.rgb(96, 57, 19), Color.rgb(140, 98, 57), Shader.TileMode.CLAMP));

                /* Ticks */

        //Paint used to draw ticks
        tickPaint = new Paint();
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(Color.WHITE);
        // Widths are in unit space; on a 300-pixel view, 0.005 is 1.5 pixels.
        tickPaint.setStrokeWidth(0.005f);
        tickPaint.setAntiAlias(true);

        // Paint used to draw the needle
        needlePaint = new Paint();
        needlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        needlePaint.setColor(Color.RED);
        needlePaint.setStrokeWidth(0.005f);
        needlePaint.setAntiAlias(true);

        majorTickPaint = new Paint();
        majorTickPaint.setStyle(Paint.Style.STROKE);
        majorTickPaint.setColor(Color.WHITE);
        majorTickPaint.setStrokeWidth(0.008f);
        majorTickPaint.setAntiAlias(true);

        // Paint used to draw the text
        textPaint = new Paint();
        // On a 300-pixel view, 0.035 gives text about 10.5 pixels tall.
        textPaint.setTextSize(0.035f);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setLinearText(true);

                /* Scales */

        scalePaint = new Paint();
        scalePaint.setStyle(Paint.Style.STROKE);
        // An alpha of 100 out of 255 makes the minor pitch lines partly transparent.
        scalePaint.setColor(Color.argb(100, 255, 255, 255));
        scalePaint.setStrokeWidth(0.005f);
        scalePaint.setAntiAlias(true);

                    /* Center box */

        centerRect = new RectF();
        // Spans 0.3 to 0.7, so its centerY is 0.5, where the pitch horizon line is drawn.
        centerRect.set(scaleRect.left + 0.1f, scaleRect.top + 0.1f, scaleRect.right - 0.1f, scaleRect.bottom - 0.1f);

        ringRect = new RectF();
        // ringRect spans 0.25 to 0.75. The roll arc and the needle use its top edge at 0.25.
        ringRect.set(scaleRect.left + 0.05f, scaleRect.top + 0.05f, scaleRect.right - 0.05f, scaleRect.bottom - 0.05f);

            /* Guide */

        guideOptions = new BitmapFactory.Options();

        if (DeviceCapabilities.isHoneycombOrNewer())
        {
            guideOptions.inBitmap = guideImage;
            guideOptions.inMutable = true;
        }

        // Decode without downsampling
        guideOptions.inSampleSize = 1;
        guideOptions.inPurgeable = true;
        guideOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        guidePaint = new Paint();
        guidePaint.setFilterBitmap(true);

        guideImage = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.gauge_guide, guideOptions);

        guideMatrix = new Matrix();
        // Makes the guide image 0.5 units wide whatever its pixel width.
        guideScale = (1.0f / guideImage.getWidth()) * 0.5f;
        guideMatrix.setScale(guideScale, guideScale);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run()
    {
        // Layers are drawn in order and later ones cover earlier ones: bezel, arcs, pitch scales,
        // roll scale, then guide.
        Canvas canvas = holder.lockCanvas();
        float canvasWidth;

        // Clears to transparent so nothing from the previous frame is left under the new layers.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawBezelLayer(canvas);

        drawArcLayer(canvas);
        drawPitchScales(canvas);

        createRollLayer(canvas);

        canvasWidth = getWidth();
        // Only drawGuide runs under this unit scale; every other layer is a bitmap already at
        // pixel size.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(canvasWidth, canvasWidth);

        drawGuide(canvas);

        canvas.restore();

        holder.unlockCanvasAndPost(canvas);
        // Reposting itself on the handler makes run() a repeating frame loop with FRAME_DELAY
        // between frames.
        handler.postDelayed(this, FRAME_DELAY);

    }

    /**
     * Both cached layers depend only on the view size, so they are rebuilt only when it changes.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        createPitchScales();
        createBezelLayer();
    }

    private void createPitchScales() {

        if (pitchScaleBitmap != null)
            pitchScaleBitmap.recycle();

        // The old bitmap is recycled above before this one replaces it, so only one copy is held.
        pitchScaleBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pitchScaleBitmap);
        float canvasWidth = getWidth();
        canvas.scale(canvasWidth, canvasWidth);

        drawScales(canvas);
        drawNeedle(canvas);
    }

    /**
     * With scaleRect.centerX() at 0.5, a factor f gives a tick from 0.5−0.5f to 0.5+0.5f; for
     * example, 0.04 spans 0.48 to 0.52.
     */
    private void drawScales(Canvas canvas) {

        float scalePosition = 0;

        // Full-width horizon line at y = 0.5, from 0.2 to 0.8.
        canvas.drawLine(scaleRect.left,  centerRect.centerY(), scaleRect.right, centerRect.centerY(), scalePaint);
        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        scalePosition = scaleRect.top + 0.2f;

        // Four minor ticks step by 0.8/10 = 0.08 from 0.4, at y = 0.4, 0.48, 0.56 and 0.64.
        tickCount = 5;
        for (int i = 0; i < tickCount - 1; i++)
        {
            canvas.drawLine(scaleRect.centerX() + (0.04f * scaleRect.centerX()), scalePosition, scaleRect.centerX() - (0.04f * scaleRect.centerX()), scalePosition,
                    scalePaint);
            scalePosition = scalePosition + (scaleRect.bottom / (tickCount + 5));
        }

        // Two "20" ticks, 0.08 wide, step by 0.8/2.5 = 0.32, at y = 0.355 and 0.675, with labels
        // at x = 0.565.
        scalePosition = scaleRect.top + 0.155f;

        tickCount = 3;
        for (int i = 0; i < tickCount - 1; i++)
        {
            canvas.drawLine(scaleRect.centerX() + (0.08f * scaleRect.centerX()), scalePosition, scaleRect.centerX() - (0.08f * scaleRect.centerX()), scalePosition,
                    tickPaint);
            canvas.drawText(Integer.toString(20), scaleRect.centerX()+0.065f, scalePosition +0.01f, textPaint);
            scalePosition = (float) (scalePosition + (scaleRect.bottom / 2.5));
        }

        // Two "10" ticks, 0.06 wide, step by 0.16, at y = 0.445 and 0.605, with labels at x =
        // 0.55.
        scalePosition = scaleRect.top+0.245f;

        tickCount = 3;
        for (int i = 0; i < tickCount - 1; i++)
        {
            canvas.drawLine(scaleRect.centerX() + (0.06f * scaleRect.centerX()), scalePosition, scaleRect.centerX() - (0.06f * scaleRect.centerX()), scalePosition,
                    tickPaint);
            canvas.drawText(Integer.toString(10), scaleRect.centerX()+0.05f, scalePosition +0.01f, textPaint);
            scalePosition = scalePosition + (scaleRect.bottom / 5);
        }

        canvas.restore();
    }

    /**
     * Draws a fixed red pointer just under the roll arc; it is drawn into the cached pitch layer,
     * so it does not turn with roll.
     */
    private void drawNeedle(Canvas canvas) {

        float[] verts = new float[8];

        // The apex is at (0.5, 0.265) and the base corners at (0.485, 0.30) and (0.515, 0.30).
        verts[0] = ringRect.centerX(); // x for top
        verts[1] = ringRect.top + 0.015f; //y for top;
        verts[2] = ringRect.centerX()+0.015f; // x for bottom right
        verts[3] = ringRect.top + 0.05f; // y for bottom right;
        verts[4] = ringRect.centerX()-0.015f; // x for bottom left
        verts[5] = ringRect.top + 0.05f; // y for bottom left;
        canvas.drawVertices(Canvas.VertexMode.TRIANGLES, verts.length, verts, 0, null, 0, null, 0, null, 0, 0, needlePaint);

        final Path triangleShape = new Path();
        triangleShape.moveTo(verts[0], verts[1]);
        triangleShape.lineTo(verts[2], verts[3]);
        triangleShape.lineTo(verts[4], verts[5]);
        // The path fills the same triangle as the vertex points above.
        canvas.drawPath(triangleShape, needlePaint);

    }

    /**
     * The two half-discs share a start angle equal to the roll converted to degrees. The negative
     * sweep goes through the top, so at zero roll the blue sky half is above and the brown ground
     * half is below.
     */
    private void drawArcLayer(Canvas canvas) {

        if (arcBitmap != null)
            arcBitmap.recycle();

        arcBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas arcCanvas = new Canvas(arcBitmap);
        float canvasWidth = getWidth();
        arcCanvas.scale(canvasWidth, canvasWidth);


        upperArcRect.set(baseRect.left+0.02f, baseRect.top+0.02f, baseRect.right-0.02f, baseRect.bottom-0.02f);
        // Both arc rectangles are reset to 0.12–0.88, slightly inside baseRect.
        arcCanvas.drawArc(upperArcRect, (float) (0.0 + values[2] * (180.0 / Math.PI)), -180,
                true, upperArcPaint);

        lowerArcRect.set(baseRect.left+0.02f, baseRect.top+0.02f, baseRect.right-0.02f, baseRect.bottom-0.02f);
        // The sweep of +180 covers the half the upper arc left open, so together they fill a full
        // disc split at the roll angle.
        arcCanvas.drawArc(lowerArcRect, (float) (0.0 + values[2] * (180.0 / Math.PI)), 180,
                true, lowerArcPaint);

        canvas.drawBitmap(arcBitmap, 0, 0, bitmapPaint);

    }

    private void drawGuide(Canvas canvas)
    {
        // Centres the guide horizontally and shifts it up by half of values[1]; for example, 0.6
        // puts its centre at y = 0.2.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        // The canvas is scaled to unit size, so 0.5 is its center
        canvas.translate(0.5f
                        - (guideImage.getWidth() * guideScale / 2),
                0.5f - ((values[1] * 0.5f))
                        - (guideImage.getHeight() * guideScale / 2));

        canvas.drawBitmap(guideImage, guideMatrix, guidePaint);

        canvas.restore();
    }

    /**
     * The bezel layer is pre-rendered once per size so each frame only copies the bitmap.
     */
    private void createBezelLayer() {

        if (bezelLayer != null)
            bezelLayer.recycle();

        bezelLayer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bezelLayer);
        float canvasWidth = getWidth();
        canvas.scale(canvasWidth, canvasWidth);

        drawBezel(canvas);

    }

    /**
     * Draws the roll arc and ticks on ringRect (radius 0.25 around the centre); all of them turn
     * with values[2] except tick 0.
     */
    private void drawRollScale(Canvas canvas) {

        // Starts 16 degrees before 3 o'clock and sweeps 148 degrees counter-clockwise, leaving a
        // 32-degree gap at the bottom, then turns with roll.
        canvas.drawArc(ringRect, (float) (-16.0 + values[2] * (180.0 / Math.PI)), -148,
                false, tickPaint);

        // Each step is 180/11, about 16.36 degrees.
        tickCount = 11;
        tickAngle = 180.0f / tickCount;

        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        for (int i = 0; i < tickCount; i++) {

            // y0 and y1 are the ends of a vertical tick at x = 0.5. They reach up from the arc at
            // 0.25 to 0.23.
            float y0 = ringRect.top;
            float y1 = y0 - 0.02f;

            // Ticks 0, 3 and 9 are drawn 0.015 longer with the thicker paint; tick 6 is excluded.
            if (i % 3 == 0 && i != 6)
                canvas.drawLine(0.5f, y0, 0.5f, y1 - 0.015f, majorTickPaint);

            else
                canvas.drawLine(0.5f, y0, 0.5f, y1, tickPaint);

            // Tick 0 is drawn before this rotation, so it stays at the top. Tick k (k ≥ 1) lands
            // at −90 + roll + k × 16.36 degrees; for example, k = 10 at zero roll gives about 73.6
            // degrees.
            if (i == 0)
                canvas.rotate((float) (-90 + values[2] * (180.0 / Math.PI)), 0.5f, 0.5f);

            canvas.rotate(tickAngle, 0.5f, 0.5f);
        }

        canvas.restore();
    }

    /**
     * Logs a warning instead of drawing if a frame runs before onSizeChanged has built the bitmap.
     */
    private void drawPitchScales(Canvas canvas) {

        if(pitchScaleBitmap == null)
            Log.w(TAG, "Pitch scales not created");
        else
            canvas.drawBitmap(pitchScaleBitmap, 0, 0, bitmapPaint);
    }

    /**
     * The translation 0.5 − 0.45 = 0.05 centres the 0.9-unit bezel in the unit square.
     */
    private void drawBezel(Canvas canvas)
    {
        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        // The canvas is scaled to unit size, so 0.5 is its center
        canvas.translate(0.5f
                        - (bezelImage.getWidth() * bezelScale / 2),
                0.5f
                        - (bezelImage.getHeight() * bezelScale / 2));

        canvas.drawBitmap(bezelImage, bezelMatrix, bezelPaint);

        canvas.restore();
    }

    /**
     * Draws nothing until onSizeChanged has created the layer.
     */
    private void drawBezelLayer(Canvas canvas) {

        if (bezelLayer != null)
            canvas.drawBitmap(bezelLayer, 0, 0, bitmapPaint);
    }

    /**
     * Rendered into its own bitmap at the view's pixel size, then copied onto the frame canvas at
     * the origin.
     */
    private void createRollLayer(Canvas canvas) {

        if (rollScaleBitmap != null)
            rollScaleBitmap.recycle();

        rollScaleBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas rollCanvas = new Canvas(rollScaleBitmap);
        float canvasWidth = getWidth();
        rollCanvas.scale(canvasWidth, canvasWidth);

        drawRollScale(rollCanvas);
        canvas.drawBitmap(rollScaleBitmap, 0, 0, bitmapPaint);

    }

}
