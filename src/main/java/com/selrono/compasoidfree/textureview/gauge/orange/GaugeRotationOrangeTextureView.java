/*
 * Draws an attitude display with a two-colored horizon disc turned by roll and a fixed pitch
 * ladder with a pointer. It also draws a roll arc and ticks that turn with roll, and a guide image
 * shifted up and down by pitch. The bezel and pitch ladder are painted into bitmaps once per size
 * change. The horizon and roll-scale bitmaps are recreated every frame because they follow the
 * angles. run stacks these layers in pixels, then scales by the view width to draw the guide image
 * in unit coordinates from the radian angles setValue supplies.
 */
package com.selrono.compasoidfree.textureview.gauge.orange;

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
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.textureview.gauge.GaugeTextureView;

/**
 * Draw a rotation gauge.
 *
 */
@TargetApi(14)
public final class GaugeRotationOrangeTextureView extends GaugeTextureView
{
    private final static String TAG = GaugeRotationOrangeTextureView.class
            .getSimpleName();

    /**
     * Paints are created once in onInit with sizes in unit coordinates, which are scaled by the
     * view width at draw time.
     */
    private Paint outlinePaint;
    private Paint bezelPaint;
    private Paint glassPaint;
    private Paint tickPaint;
    private Paint labelPaint;
    private Paint dividerPaint;
    private Paint bitmapPaint;
    private Paint shadowPaint;
    private Paint pointerPaint;
    private Paint majorTickPaint;
    private Paint arcPaint;
    private Paint redArcPaint;

    /**
     * Values are radians. Index 2 turns the horizon and the roll scale, and index 1 shifts the
     * guide image vertically.
     */
    private float[] angles = new float[3];

    /**
     * Kept for getTitle; nothing in this class draws it.
     */
    private String title = "Rotation";

    private int unitsOfMeasure = 0;

    /**
     * Assigned but never written by this class, so it stays all zero while the gauge is disabled.
     */
    private float[] zeroAngles = new float[] { 0.0f, 0.0f, 0.0f };

    /**
     * outerRect bounds the bezel. scaleRect's radius of 0.25 is where the roll arc and its tick
     * bases lie.
     */
    private RectF outerRect;
    private RectF innerRect;
    private RectF tickRect;
    private RectF scaleRect;

    private RectF upperHalfRect;
    private RectF lowerHalfRect;

    /**
     * guideScale maps the guide bitmap's pixels to unit size. drawGuideImage uses it both through
     * guideMatrix and to center the image.
     */
    private Matrix guideMatrix;
    private float guideScale;

    private BitmapFactory.Options decodeOptions;

    /**
     * Fixed at construction. setValue uses it to choose between the real angles and zeroAngles.
     */
    private boolean enabled;

    /**
     * These are static, so every instance shares them. drawTicks sets the count to 5 for its
     * dividers and then to 3. drawRollScale sets it to 11 and the angle to 180/11, so the initial
     * 72° holds only until that runs.
     */
    private static int tickCount = 5;
    private static float tickAngle = (360.f / GaugeRotationOrangeTextureView.tickCount);

    // Layers
    private Bitmap guideBitmap;
    /**
     * bezelBitmap and pitchScaleBitmap are rebuilt on each size change. rollScaleBitmap and
     * horizonBitmap are recreated every frame.
     */
    private Bitmap bezelBitmap;
    private Bitmap pitchScaleBitmap;
    private Bitmap rollScaleBitmap;
    private Bitmap horizonBitmap;

    public GaugeRotationOrangeTextureView(Context context, boolean enabled)
    {
        super(context);

        this.enabled = enabled;
    }

    /**
     * Obtain the suggested size of the view.
     *
     * @return The suggested size of the view.
     */
    private int chooseDimension(int mode, int size)
    {
        // AT_MOST is handled like EXACTLY, so the gauge fills the maximum it is offered. Only
        // UNSPECIFIED gets 300 px.
        if (mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.EXACTLY)
        {
            return size;
        }
        else
        {
            // (mode == View.MeasureSpec.UNSPECIFIED)
            return getPreferredSize();
        }
    }

    /**
     * Draw the bezel ring.
     *
     * @param canvas
     *            The canvas to draw on.
     */
    private void drawOuterRing(Canvas canvas)
    {
        // The bezel fill goes first, then the 0.05-wide outline on both the outer and inner edge,
        // and the glass shading last over the inner disc.
        canvas.drawOval(outerRect, bezelPaint);

        canvas.drawOval(outerRect, outlinePaint);

        canvas.drawOval(innerRect, outlinePaint);

        canvas.drawOval(innerRect, glassPaint);
    }

    /**
     * Draw the horizon as two half discs rotated by the roll angle.
     *
     * @param canvas
     *            The canvas to draw on.
     */
    private void drawHorizon(Canvas canvas)
    {
        // The horizon bitmap is recreated every frame because it follows the roll angle.
        if (horizonBitmap != null)
        {
            // The previous frame's bitmap is recycled before the new one replaces it.
            horizonBitmap.recycle();
        }

        // Full view size in pixels, so the bitmap is drawn onto the frame with no offset or scale.
        horizonBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas horizonCanvas = new Canvas(horizonBitmap);

        float scale = getWidth();
        // Scaled by width so the horizon uses the same unit rects as the bezel.
        horizonCanvas.scale(scale, scale);

        // Both discs use the outer rect inset by 0.02, which is 0.12..0.88. That is larger than
        // innerRect (0.2..0.8), so only the 0.1..0.12 band of the bezel stays visible around them.
        upperHalfRect.set(outerRect.left + 0.02f, outerRect.top
                + 0.02f, outerRect.right - 0.02f, outerRect.bottom - 0.02f);
        // Roll is converted from radians to degrees, so angles[2] = 0.5 gives 28.6°. Angles run
        // clockwise, so at zero roll the -180 sweep fills the upper half and the +180 sweep below
        // fills the lower half.
        horizonCanvas.drawArc(upperHalfRect,
                (float) (0.0f + (180.0f / Math.PI) * angles[2]), -180,
                true, arcPaint);

        lowerHalfRect.set(outerRect.left + 0.02f, outerRect.top
                + 0.02f, outerRect.right - 0.02f, outerRect.bottom - 0.02f);
        // useCenter closes each arc through the center into a filled half disc. The two halves
        // share the same start angle and together cover the full circle, split along a diameter
        // tilted by the roll.
        horizonCanvas.drawArc(lowerHalfRect,
                (float) (0.0f + (180.0f / Math.PI) * angles[2]), 180,
                true, redArcPaint);

        // Drawn at the pixel origin on the caller's unscaled canvas.
        canvas.drawBitmap(horizonBitmap, 0, 0, bitmapPaint);
    }

    /**
     * Draw the guide image, shifted vertically by the pitch angle.
     *
     * @param canvas
     *            The canvas to draw on.
     */
    private void drawGuideImage(Canvas canvas)
    {
        // Saved so the translation below does not carry into run's later drawing.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        // guideScale * width is always 0.5 units, so x = 0.25 centers the image. Y centers the
        // image height and then moves it up by half the pitch; at the clamp limit of 0.6 that is
        // 0.3 units.
        float guideXTrans = 0.5f - (guideScale * (guideBitmap.getWidth()) / 2.0f);
        float guideYTrans = 0.5f - angles[1] * (0.5f) - (guideScale * (guideBitmap.getHeight()) / 2.0f);

        // The translation is in unit coordinates, since run scales the canvas before calling this.
        canvas.translate(guideXTrans, guideYTrans);

        // guideMatrix scales the bitmap's pixels down to unit size on top of the translation, and
        // shadowPaint adds the offset drop shadow.
        canvas.drawBitmap(guideBitmap, guideMatrix, shadowPaint);

        canvas.restore();
    }

    /**
     * Draw the pitch scale.
     *
     * @param canvas
     *            The canvas to draw on.
     */
    private void drawTicks(Canvas canvas)
    {
        // A fixed horizontal divider at y 0.5 (tickRect center) across the full inner width.
        canvas.drawLine(innerRect.left, tickRect.centerY(), innerRect.right,
                tickRect.centerY(), dividerPaint);

        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        // Start
        float startY = innerRect.top + 0.2f;

        GaugeRotationOrangeTextureView.tickCount = 5;
        // This draws four short dividers at y 0.4, 0.48, 0.56 and 0.64. The step is
        // innerRect.bottom (0.8) divided by tickCount + 5 (10), so it depends on the bottom edge,
        // not the height.
        for (int i = 0; i < GaugeRotationOrangeTextureView.tickCount - 1; i++)
        {
            // With the innerRect center at 0.5, this line runs from x 0.52 back to 0.48.
            canvas.drawLine(innerRect.centerX() * 0.04f + innerRect.centerX(), startY,
                    innerRect.centerX() - innerRect.centerX() * 0.04f, startY,
                    dividerPaint);

            startY += innerRect.bottom / (GaugeRotationOrangeTextureView.tickCount + 5);
        }

        // Start
        startY = innerRect.top + 0.155f;

        // Two "20" ticks at y 0.355 and 0.675 (step 0.8 / 2.5 = 0.32). Each spans x 0.46..0.54,
        // with its label at x 0.565.
        GaugeRotationOrangeTextureView.tickCount = 3;
        for (int i = 0; i < GaugeRotationOrangeTextureView.tickCount - 1; i++)
        {
            canvas.drawLine(innerRect.centerX() * 0.08f + innerRect.centerX(), startY,
                    innerRect.centerX() - innerRect.centerX() * 0.08f, startY,
                    tickPaint);
            // The label is centered on its x, with its baseline 0.01 below the tick. Ticks above
            // and below the center get the same positive label.
            canvas.drawText("" + Integer.toString(20), innerRect.centerX()
                    + 0.065f, startY + 0.01f, labelPaint);

            startY = (float) (startY + innerRect.bottom / 2.5);
        }

        // Start
        startY = innerRect.top + 0.245f;

        // Two "10" ticks at y 0.445 and 0.605 (step 0.16). Each spans x 0.47..0.53, with its label
        // at x 0.55.
        GaugeRotationOrangeTextureView.tickCount = 3;
        for (int i = 0; i < GaugeRotationOrangeTextureView.tickCount - 1; i++)
        {
            canvas.drawLine(innerRect.centerX() * 0.06f + innerRect.centerX(), startY,
                    innerRect.centerX() - innerRect.centerX() * 0.06f, startY,
                    tickPaint);
            canvas.drawText("" + Integer.toString(10), innerRect.centerX()
                    + 0.05f, startY + 0.01f, labelPaint);

            startY += innerRect.bottom / 5.0f;
        }

        canvas.restore();
    }

    /**
     * Build the bezel layer. The layer is static and rarely changes.
     */
    private void buildBezel()
    {
        if (bezelBitmap != null)
        {
            bezelBitmap.recycle();
        }

        bezelBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas bezelCanvas = new Canvas(bezelBitmap);

        float scale = getWidth();
        bezelCanvas.scale(scale, scale);

        // Only the ring, outlines and glass are cached here. The horizon drawn over this layer
        // each frame covers the inner outline and glass.
        drawOuterRing(bezelCanvas);
    }

    /**
     * Draw the triangular pointer at the top of the roll scale.
     *
     * @param canvas
     *            The canvas to draw on.
     */
    private void drawPointer(Canvas canvas)
    {
        // The apex sits at y 0.265 (scaleRect top 0.25 + 0.015) and the base at 0.3, 0.03 units
        // wide around x 0.5. It is drawn into the pitch scale layer, so it does not turn with the
        // roll scale.
        float topX = scaleRect.centerX();
        float topY = scaleRect.top + 0.015f;

        float leftX = scaleRect.centerX() - 0.015f;
        float leftY = scaleRect.top + 0.05f;

        float rightX = scaleRect.centerX() + 0.015f;
        float rightY = scaleRect.top + 0.05f;

        float[] vertices = new float[4 * 2];

        // First triangle
        vertices[0] = topX;
        vertices[1] = topY;

        vertices[2] = rightX;
        vertices[3] = rightY;

        vertices[4] = leftX;
        vertices[5] = leftY;

        canvas.drawVertices(Canvas.VertexMode.TRIANGLES, 4 * 2, vertices, 0,
                null, 0, null, 0, null, 0, 0, pointerPaint);

        // Now draw the pointer triangle
        Path triangle = new Path();
        // The path traces the same three points given to drawVertices. Filling treats the open
        // path as closed.
        triangle.moveTo(vertices[0], vertices[1]);
        triangle.lineTo(vertices[2], vertices[3]);
        triangle.lineTo(vertices[4], vertices[5]);

        canvas.drawPath(triangle, pointerPaint);
    }

    /**
     * Build the pitch scale layer.
     */
    private void buildPitchScale()
    {
        if (pitchScaleBitmap != null)
        {
            pitchScaleBitmap.recycle();
        }

        // Full view size in pixels, matching the bezel layer so both are drawn at the origin.
        pitchScaleBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas pitchScaleCanvas = new Canvas(pitchScaleBitmap);

        float scale = getWidth();
        pitchScaleCanvas.scale(scale, scale);

        // Ticks and labels go first, then the pointer above them. This layer is rebuilt only on
        // size change, so neither moves with the angles.
        drawTicks(pitchScaleCanvas);

        drawPointer(pitchScaleCanvas);
    }

    /**
     * Draw the roll scale.
     *
     * @param canvas
     *            The canvas to draw on.
     */
    private void drawRollScale(Canvas canvas)
    {
        // This angle is in degrees measured clockwise from 3 o'clock. At zero roll the arc runs
        // from -16° to -164°, which is 74° either side of 12 o'clock. The roll angle in radians
        // shifts it clockwise.
        canvas.drawArc(scaleRect,
                (float) (-16.0 + (180.0f / Math.PI)
                        * angles[2]), -148.0f, false, tickPaint);

        // Writing the shared statics also affects other instances. drawTicks resets tickCount
        // before each of its loops, and tickAngle is read only in this method, so each use sets
        // what it needs first.
        GaugeRotationOrangeTextureView.tickCount = 11;
        // 180 / 11 is about 16.36° between neighbouring ticks.
        GaugeRotationOrangeTextureView.tickAngle = 180.f / GaugeRotationOrangeTextureView.tickCount;

        // Saved so the rotations that build up over the loop are undone before the bitmap is
        // shown.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        for (int i = 0; i < GaugeRotationOrangeTextureView.tickCount; i++)
        {
            // Each tick is drawn pointing up from scaleRect's top edge at x 0.5. The canvas
            // rotation about the center (0.5, 0.5) moves it around the circle.
            float tickInnerY = scaleRect.top;
            float tickOuterY = scaleRect.top - 0.02f;

            // Ticks 0, 3 and 9 are long major ticks reaching y 0.215. The rest are minor, from
            // 0.25 up to 0.23.
            if (i % 3 != 0 || i == 6)
            {
                canvas.drawLine(0.5f, tickInnerY, 0.5f, tickOuterY, tickPaint);
            }
            else
            {
                canvas.drawLine(0.5f, tickInnerY, 0.5f, tickOuterY - 0.015f, majorTickPaint);
            }

            // Tick 0 is drawn before any rotation, so it stays at 12 o'clock whatever the roll.
            // This rotation plus the step puts tick i (i >= 1) at -90° + roll + i * 16.36°. At
            // zero roll, ticks 1..10 run from -73.6° to +73.6°, which matches the arc's ±74°.
            if (i == 0)
            {
                canvas.rotate((float) (-90.0f + (180.0f / Math.PI)
                        * angles[2]), 0.5f, 0.5f);
            }

            canvas.rotate(GaugeRotationOrangeTextureView.tickAngle, 0.5f, 0.5f);
        }

        canvas.restore();
    }

    /**
     * Draw the bezel layer.
     *
     * @param canvas
     *            The canvas to draw on.
     */
    private void drawBezelLayer(Canvas canvas)
    {
        // Null until the first onSizeChanged. Until then, each frame logs this warning and skips
        // the layer.
        if (bezelBitmap == null)
        {
            Log.w(TAG, "Bezel not created");
        }
        else
        {
            canvas.drawBitmap(bezelBitmap, 0, 0, bitmapPaint);
        }
    }

    /**
     * Returns the preferred size.
     *
     * @return The preferred size.
     */
    private int getPreferredSize()
    {
        return 300;
    }

    /**
     * Draw the pitch scale layer.
     *
     * @param canvas
     *            The canvas to draw on.
     */
    private void drawPitchScaleLayer(Canvas canvas)
    {
        // Like the bezel layer, this is null before the first size change, and until then each
        // frame logs and skips it.
        if (pitchScaleBitmap == null)
        {
            Log.w(TAG, "Pitch scales not created");
        }
        else
        {
            canvas.drawBitmap(pitchScaleBitmap, 0, 0, bitmapPaint);
        }
    }

    /**
     * Build the roll scale layer.
     *
     * @param canvas
     *            The canvas to draw on.
     */
    private void drawRollScaleLayer(Canvas canvas)
    {
        // Rebuilt every frame because the scale follows the roll angle.
        if (rollScaleBitmap != null)
        {
            // Recycles last frame's bitmap before allocating a new full-size one.
            rollScaleBitmap.recycle();
        }

        rollScaleBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas rollScaleCanvas = new Canvas(rollScaleBitmap);

        float scale = getWidth();
        rollScaleCanvas.scale(scale, scale);

        drawRollScale(rollScaleCanvas);

        canvas.drawBitmap(rollScaleBitmap, 0, 0, bitmapPaint);
    }

    @Override
    protected void onInit()
    {
        outerRect = new RectF(0.1f, 0.1f, 0.9f, 0.9f);

        bezelPaint = new Paint();
        bezelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The gradient fades from light at (0.4, 0) to dark at (0.6, 1) in unit coordinates. CLAMP
        // holds the end colors beyond those points.
        bezelPaint.setShader(new LinearGradient(0.4f, 0.0f, 0.6f, 1.0f, Color
                .rgb(0xf0, 0xf5, 0xf0), Color.rgb(0x30, 0x31, 0x30),
                Shader.TileMode.CLAMP));

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // An alpha of 79 out of 255 keeps the outline translucent.
        outlinePaint.setColor(Color.argb(79, 51, 54, 51));
        // 0.05 units is 15 px at 300 px wide, centered on each oval edge.
        outlinePaint.setStrokeWidth(0.05f);

        innerRect = new RectF();
        // innerRect is inset 0.1, giving 0.2..0.8. tickRect (0.3..0.7) and scaleRect (0.25..0.75)
        // are derived from it.
        innerRect.set(outerRect.left + 0.1f, outerRect.top
                + 0.1f, outerRect.right - 0.1f, outerRect.bottom - 0.1f);

        // Both half rects start at innerRect's bounds, but drawHorizon overwrites them before
        // every draw.
        lowerHalfRect = new RectF();
        lowerHalfRect.set(outerRect.left + 0.1f, outerRect.top
                + 0.1f, outerRect.right - 0.1f, outerRect.bottom - 0.1f);

        upperHalfRect = new RectF();
        upperHalfRect.set(outerRect.left + 0.1f, outerRect.top
                + 0.1f, outerRect.right - 0.1f, outerRect.bottom - 0.1f);

        // Fills the upper half of the horizon, and redArcPaint below fills the lower half. Both
        // gradients use the bezel's diagonal direction in unit coordinates.
        arcPaint = new Paint();
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setShader(new LinearGradient(0.4f, 0.0f, 0.6f, 1.0f, Color
                .rgb(0xff, 0x88, 0x00), Color.rgb(0xff, 0xbb, 0x33),
                Shader.TileMode.CLAMP));

        redArcPaint = new Paint();
        redArcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        redArcPaint.setShader(new LinearGradient(0.4f, 0.0f, 0.6f, 1.0f, Color
                .rgb(0xff, 0x42, 0x00), Color.rgb(0xff, 0x66, 0x00),
                Shader.TileMode.CLAMP));

        glassPaint = new Paint();
        // Radius is 0.3, so shading starts at 0.288 and is strongest at 0.297 from the center.
        glassPaint.setShader(new RadialGradient(0.5f, 0.5f,
                innerRect.width() / 2.0f, new int[] { 0x00000000, 0x00000500,
                        0x50000500 }, new float[] { 0.96f, 0.96f, 0.99f },
                Shader.TileMode.MIRROR));
        glassPaint.setStyle(Paint.Style.FILL);

        tickPaint = new Paint();
        tickPaint.setStyle(Paint.Style.STROKE);
        // Minor roll ticks, the roll arc and the pitch ticks share this 0.005-wide white stroke.
        tickPaint.setColor(0xffffffff);
        tickPaint.setStrokeWidth(0.005f);
        tickPaint.setAntiAlias(true);

        pointerPaint = new Paint();
        // Fills the roll pointer triangle, and the stroke adds 0.005 around its edges.
        pointerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pointerPaint.setColor(Color.rgb(0xff, 0x44, 0x44));
        pointerPaint.setStrokeWidth(0.005f);
        pointerPaint.setAntiAlias(true);

        majorTickPaint = new Paint();
        majorTickPaint.setStyle(Paint.Style.STROKE);
        majorTickPaint.setColor(0xffffffff);
        // 0.008 units against the minor ticks' 0.005, so major roll ticks are thicker as well as
        // longer.
        majorTickPaint.setStrokeWidth(0.008f);
        majorTickPaint.setAntiAlias(true);

        labelPaint = new Paint();
        // 0.035 units is about 10.5 px at 300 px wide.
        labelPaint.setTextSize(0.035f);
        labelPaint.setColor(0xffffffff);
        labelPaint.setTypeface(Typeface.DEFAULT);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        labelPaint.setLinearText(true);

        dividerPaint = new Paint();
        dividerPaint.setStyle(Paint.Style.STROKE);
        // An alpha of 100 out of 255 makes the horizon divider and pitch dividers translucent
        // white.
        dividerPaint.setColor(Color.argb(100, 255, 255, 255));
        dividerPaint.setStrokeWidth(0.005f);
        dividerPaint.setAntiAlias(true);

        tickRect = new RectF();
        tickRect.set(innerRect.left + 0.1f, innerRect.top
                + 0.1f, innerRect.right - 0.1f, innerRect.bottom - 0.1f);

        // Its top edge, 0.25, is where the pointer and every roll tick start.
        scaleRect = new RectF();
        scaleRect.set(innerRect.left + 0.05f, innerRect.top
                + 0.05f, innerRect.right - 0.05f, innerRect.bottom - 0.05f);

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inBitmap = guideBitmap;
        decodeOptions.inMutable = true;
        decodeOptions.inSampleSize = 1;
        decodeOptions.inPurgeable = true;
        // Requests a format with an alpha channel for the guide image.
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        shadowPaint = new Paint();
        // Bitmap filtering smooths the guide image as guideMatrix shrinks it.
        shadowPaint.setFilterBitmap(true);
        // Shadow blur and offsets are in unit coordinates: 0.005 units up and left, 1.5 px at 300
        // px.
        shadowPaint.setShadowLayer(0.01f, -0.005f, -0.005f,
                0x7F000000);

        // The guide image is decoded once here. guideScale below depends on its decoded width.
        guideBitmap = BitmapFactory
                .decodeResource(getContext().getResources(),
                        R.drawable.gauge_guide, decodeOptions);

        guideMatrix = new Matrix();
        // This makes the guide image 0.5 units wide whatever the decoded pixel width. At 300 px
        // that is 150 px.
        guideScale = (1.0f / guideBitmap.getWidth()) * 0.5f;
        // Using the same factor on both axes keeps the image's aspect ratio. Its height in units
        // is its pixel height times guideScale.
        guideMatrix.setScale(guideScale, guideScale);

        bitmapPaint = new Paint();
        // Filters the layer bitmaps and the horizon when they are drawn.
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
        int chosenDimension;

        // The view is square, sized from the width spec in portrait and the height spec otherwise.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            chosenDimension = chooseDimension(
                    View.MeasureSpec.getMode(widthMeasureSpec),
                    View.MeasureSpec.getSize(widthMeasureSpec));
        }
        else
        {
            chosenDimension = chooseDimension(
                    View.MeasureSpec.getMode(heightMeasureSpec),
                    View.MeasureSpec.getSize(heightMeasureSpec));
        }

        // The other spec is ignored. In landscape, an exact height of 300 with at most 200 of
        // width still measures 300 x 300.
        setMeasuredDimension(chosenDimension, chosenDimension);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "Size changed to " + w + "x" + h);

        // Bezel and pitch scale depend only on the pixel size, so they are built here. Until then
        // their draw methods log a warning and skip.
        buildBezel();
        buildPitchScale();
    }

    @Override
    public void run()
    {
        // A null dirty rect locks the whole surface.
        Canvas canvas = lockCanvas(null);

        // The surface keeps the previous frame, so CLEAR wipes it to transparent before layering.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Draw the background.
        drawBezelLayer(canvas);

        // Draw the horizon.
        drawHorizon(canvas);

        // Draw the pitch scales.
        drawPitchScaleLayer(canvas);

        // Draw the roll scales.
        drawRollScaleLayer(canvas);

        // Bitmap layers are already in pixels and are drawn unscaled. The guide image is drawn
        // last, in unit coordinates, so it sits above every layer.
        float scale = getWidth();
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);

        // Draw the guide image.
        drawGuideImage(canvas);

        canvas.restore();

        // Posting releases the canvas before the next run is scheduled.
        unlockCanvasAndPost(canvas);

        //Call again in 32ms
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
        // Checked on every call, but enabled is fixed at construction, so a gauge stays in one
        // mode.
        if (enabled)
        {
            // The array is stored without copying, so clamping writes into the caller's array.
            // Pitch is held to ±0.6, which caps the guide image shift at 0.3 units.
            this.angles = angles;

            // Only pitch is clamped, so 0.75 becomes 0.6 and -0.9 becomes -0.6, while indices 0
            // and 2 pass through. The array must hold at least three values, since the draws read
            // index 2.
            if (this.angles[1] > 0.6)
            {
                this.angles[1] = 0.60f;
            }

            if (this.angles[1] < -0.6)
            {
                this.angles[1] = -0.60f;
            }
        }
        else
        {
            // A disabled gauge always shows all-zero angles, using the shared zeroAngles array.
            this.angles = zeroAngles;
        }
    }
}
