/*
 * Draws a ship attitude gauge on a texture view, with roll turning a sky and ground disc and a
 * tick scale, and pitch moving a guide bitmap up or down. All drawing works in a unit square (0 to
 * 1) that each canvas scales by the view width, so every rectangle, stroke width and text size
 * below is a fraction of the width. onInit creates the paints, rectangles and decoded bitmaps that
 * all later drawing reads. onSizeChanged prerenders the bezel layer and the pitch-scale layer at
 * the new pixel size. run then stacks the cached and per-frame layers and reposts itself, while
 * setValue swaps in the array that those draws read.
 */
package com.selrono.compasoidfree.textureview.gauge.ship;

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
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.textureview.gauge.GaugeTextureView;

/*
 * A gauge that displays the roll and pitch rotation of a ship.
 *
 */
@TargetApi(14)
public final class GaugeRotationShipTextureView extends GaugeTextureView {

    private static final String TAG = GaugeRotationShipTextureView.class.getSimpleName();

    /**
     * Static, so every instance shares it, and drawScaleTicks and drawRotationScale overwrite it
     * with 5, 3 or 11 before each of their own loops.
     */
    private static int tickCount = 5;
    /**
     * Starts as 360/5 = 72, but drawRotationScale sets it to 180/11 ≈ 16.36 before any use.
     */
    private static float tickAngle = 360.0f / tickCount;

    private int unitsOfMeasure = 0;

    /**
     * Index 2 is read as roll in radians and index 1 as pitch. setValue keeps the caller's array
     * itself rather than a copy, so it needs at least 3 entries.
     */
    private float values[] = new float[3];

    private String title = "Rotation";

    /**
     * Unit-square bounds. outerRect spans 0.1–0.9, scaleRect 0.2–0.8, ringRect 0.25–0.75 and
     * horizonRect 0.3–0.7.
     */
    private RectF outerRect;
    private RectF scaleRect;
    private RectF upperArcRect;
    private RectF horizonRect;
    private RectF lowerArcRect;
    private RectF ringRect;

    private Bitmap guideBitmap;
    private BitmapFactory.Options guideOptions;
    private float guideScale;
    private Matrix guideMatrix;

    private Bitmap staticBitmap;
    private Bitmap pitchBitmap;
    private Bitmap arcBitmap;
    private Bitmap rotationBitmap;
    private Bitmap bezelBitmap;
    private BitmapFactory.Options bezelOptions;
    private Paint bezelPaint;
    private Matrix bezelMatrix;
    private float bezelScale;

    private boolean enabled = false;
    /**
     * Shared array handed to values when the gauge is disabled, so disabled draws read 0 for both
     * roll and pitch.
     */
    private float[] zeroValues = {0, 0, 0};

    private Paint bitmapPaint;
    private Paint guidePaint;

    private Paint majorTickPaint;
    private Paint tickPaint;
    private Paint textPaint;
    private Paint linePaint;

    private Paint needlePaint;

    private Paint upperPaint;
    private Paint lowerPaint;

    /**
     * Create a new instance.
     *
     * @param context The context.
     * @param enabled Whether incoming values are displayed; otherwise zero values are shown.
     */
    public GaugeRotationShipTextureView(Context context, boolean enabled) {
        super(context);

        this.enabled = enabled;
    }

    /**
     * Returns the spec size for AT_MOST and EXACTLY, and the preferred size otherwise. For
     * example, UNSPECIFIED gives 300 whatever size the spec carries.
     */
    private int resolveDimension(int measureSpecMode, int measureSpecSize) {
        int result = 0;

        switch (measureSpecMode) {

            case View.MeasureSpec.UNSPECIFIED:
            default:
                // Size is theoretically infinite.
                result = getPreferredSize();
                break;

            case View.MeasureSpec.AT_MOST:
                // Size can't be bigger than measureSpecSize.
                result = measureSpecSize;
                break;

            case View.MeasureSpec.EXACTLY:
                // Size must be measureSpecSize, no matter how big or small that is.
                result = measureSpecSize;
                break;
        }

        return result;
    }

    /**
     * Draw the bezel.
     *
     * @param canvas The canvas on which to draw.
     */
    private void drawBezel(Canvas canvas) {
        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        // The bezel is scaled to 0.9 units wide, so this offset centres it on (0.5, 0.5). For
        // example, the x offset is 0.5 − 0.45 = 0.05.
        canvas.translate(0.5f - bezelBitmap.getWidth() * bezelScale / 2.0f, 0.5f - bezelBitmap.getHeight() * bezelScale / 2.0f);

        canvas.drawBitmap(bezelBitmap, bezelMatrix, bezelPaint);

        canvas.restore();
    }

    /**
     * Reallocates a full-view bitmap each frame, then fills two half discs whose shared diameter
     * is tilted by the roll angle. The upper half, drawn with -180 sweep, is the blue sky and the
     * lower half is the brown ground.
     */
    private void drawArcs(Canvas canvas) {
        if (arcBitmap != null) {
            arcBitmap.recycle();
        }

        arcBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas bufferCanvas = new Canvas(arcBitmap);

        float scale = getWidth();

        bufferCanvas.scale(scale, scale);

        // Canvas angles are in degrees, measured clockwise from 3 o'clock. For example, roll
        // 0.1745 rad ≈ 10° starts both arcs at 10°, tipping the dividing line by 10°.
        double roll = values[2] * (180 / Math.PI);
        float sweep = 180;
        // Both arc rectangles are reset to outerRect inset by 0.02 (0.12–0.88), replacing the
        // larger inset set in onInit.
        upperArcRect.set(outerRect.left+0.02f, outerRect.top+0.02f, outerRect.right-0.02f, outerRect.bottom-0.02f);
        bufferCanvas.drawArc(upperArcRect,  (float) (0.0f + roll), -sweep, true, upperPaint);

        lowerArcRect.set(outerRect.left+0.02f, outerRect.top+0.02f, outerRect.right-0.02f, outerRect.bottom-0.02f);
        bufferCanvas.drawArc(lowerArcRect, (float) (0.0f + roll), sweep, true, lowerPaint);

        canvas.drawBitmap(arcBitmap, 0, 0, bitmapPaint);
    }

    private void drawGuide(Canvas canvas) {
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // Pitch moves the guide vertically by half its value. At the clamped pitch of 0.6 the
        // guide sits 0.3 units above centre, and at -0.6 it sits 0.3 units below.
        canvas.translate(0.5f-guideBitmap.getWidth()*guideScale/2.0f, 0.5f-values[1]*0.5f-guideBitmap.getHeight()*guideScale/2.0f);

        canvas.drawBitmap(guideBitmap, guideMatrix, guidePaint);

        canvas.restore();
    }

    private void drawScaleTicks(Canvas canvas) {

        // The horizon line crosses scaleRect at horizonRect's centre, y = 0.5.
        canvas.drawLine(scaleRect.left, horizonRect.centerY(), scaleRect.right, horizonRect.centerY(),linePaint);
        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        // Four unlabelled short lines, each 0.02 either side of x = 0.5. Each step is
        // scaleRect.bottom/10 = 0.08, which puts them at y = 0.4, 0.48, 0.56 and 0.64.
        float y = scaleRect.top+0.2f;
        tickCount = 5;
        for (int i = 0; i < tickCount-1; i++) {
            canvas.drawLine(scaleRect.centerX()+scaleRect.centerX()*0.04f, y, scaleRect.centerX()-scaleRect.centerX()*0.04f, y, linePaint);
            y += scaleRect.bottom / (tickCount+5);
        }

        // Two lines labelled "20", 0.04 either side of centre, at y = 0.355 and 0.355 + 0.8/2.5 =
        // 0.675.
        y = scaleRect.top+0.155f;
        tickCount = 3;
        for (int i = 0; i < tickCount-1; i++) {
            canvas.drawLine(scaleRect.centerX()+scaleRect.centerX()*0.08f, y, scaleRect.centerX()-scaleRect.centerX()*0.08f, y, tickPaint);
            canvas.drawText(Integer.toString(20),scaleRect.centerX()+0.065f,y+0.01f,textPaint);
            y += scaleRect.bottom / 2.5d;
        }

        // Two lines labelled "10", 0.03 either side of centre, at y = 0.445 and 0.605.
        y = scaleRect.top+0.245f;
        tickCount = 3;
        for (int i = 0; i < tickCount-1; i++) {
            canvas.drawLine(scaleRect.centerX()+scaleRect.centerX()*0.06f, y, scaleRect.centerX()-scaleRect.centerX()*0.06f, y, tickPaint);
            canvas.drawText(Integer.toString(10),scaleRect.centerX()+0.05f,y+0.01f,textPaint);
            y += scaleRect.bottom / 5.0f;
        }

        canvas.restore();
    }

    /**
     * Built only from onSizeChanged, so the pitch ticks and pointer stay fixed between size
     * changes, and only the guide responds to pitch.
     */
    private void buildPitchLayer() {
        if (pitchBitmap != null) {
            pitchBitmap.recycle();
        }

        pitchBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);


        Canvas bufferCanvas = new Canvas(pitchBitmap);

        float scale = getWidth();

        bufferCanvas.scale(scale, scale);

        drawScaleTicks(bufferCanvas);
        drawPointer(bufferCanvas);

    }

    /**
     * The red pointer is a triangle on the centre line, with its tip at ringRect.top + 0.015 =
     * 0.265 and a base 0.03 wide at 0.3.
     */
    private void drawPointer(Canvas bufferCanvas) {
        float[] verts = new float[8];
        verts[0] = ringRect.centerX(); // x0
        verts[1] = ringRect.top+0.015f; // y0

        verts[2] = ringRect.centerX()+0.015f; // x1
        verts[3] = ringRect.top+0.05f; // y1

        verts[4] = ringRect.centerX()-0.015f; // x2
        verts[5] = ringRect.top+0.05f; // y2

        bufferCanvas.drawVertices(Canvas.VertexMode.TRIANGLES, 8, verts, 0, null, 0, null, 0, null, 0, 0, needlePaint);
        final android.graphics.Path path = new android.graphics.Path();
        path.moveTo(verts[0], verts[1]);
        path.lineTo(verts[2], verts[3]);
        path.lineTo(verts[4], verts[5]);
        bufferCanvas.drawPath(path, needlePaint);
    }

    /**
     * Holds only the bezel. It is rebuilt on each size change because the bitmap matches the
     * current pixel size.
     */
    private void buildStaticLayer() {

        if (staticBitmap != null) {
            staticBitmap.recycle();
        }

        staticBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas bufferCanvas = new Canvas(staticBitmap);

        float scale = getWidth();

        bufferCanvas.scale(scale, scale);

        drawBezel(bufferCanvas);

    }

    private void drawRotationScale(Canvas canvas) {

        double roll = values[2] * (180 / Math.PI);
        // The arc leaves a 16° gap at each end of the upper half circle and turns with the roll
        // angle.
        float sweep = 180-32;
        // Drawn without the centre, so only the outline of the ring arc is stroked.
        canvas.drawArc(ringRect,  (float) (-16.0f + roll), -sweep, false, tickPaint);

        tickCount = 11;
        tickAngle = 180.0f / tickCount;

        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        // Tick 0 is drawn before any rotation, so it stays fixed at the top as a major tick from
        // ringRect.top up to 0.215. After it, the canvas turns by -90 + roll, and each later tick
        // i sits at -90 + roll + 16.36·i degrees. For example, with roll 0, tick 1 is at -73.6°
        // and tick 10 at +73.6°.
        for (int i = 0; i < tickCount; i++) {
            float y0 = ringRect.top;
            float y1 = y0 - 0.02f;
            // Uses the longer major style for ticks 0, 3 and 9, since tick 6 is excluded from the
            // multiples of 3.
            if (i%3 == 0 && i != 6) {
                canvas.drawLine(0.5f, y0, 0.5f, y1-0.015f, majorTickPaint);
            } else {
                canvas.drawLine(0.5f, y0, 0.5f, y1, tickPaint);
            }
            if (i == 0) {
                canvas.rotate((float) (-90 + roll), 0.5f, 0.5f);
            }
            canvas.rotate(tickAngle, 0.5f, 0.5f);
        }

        canvas.restore();
    }

    private void drawPitchLayer(Canvas canvas) {

        // Before the first onSizeChanged there is no cached pitch layer, so this frame only logs a
        // warning and skips it.
        if (pitchBitmap == null) {
            Log.w(TAG, "Pitch scales not created");
        } else {
            canvas.drawBitmap(pitchBitmap, 0, 0, bitmapPaint);
        }

    }

    private int getPreferredSize() {
        return 300;
    }

    /**
     * Like drawArcs, this reallocates its buffer every frame because the scale turns with roll.
     */
    private void drawRotationLayer(Canvas canvas) {
        if (rotationBitmap != null) {
            rotationBitmap.recycle();
        }

        rotationBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);


        Canvas bufferCanvas = new Canvas(rotationBitmap);

        float scale = getWidth();

        bufferCanvas.scale(scale, scale);

        drawRotationScale(bufferCanvas);

        canvas.drawBitmap(rotationBitmap, 0, 0, bitmapPaint);

    }

    /**
     * Skips drawing silently until buildStaticLayer has run.
     */
    private void drawStaticLayer(Canvas canvas) {

        if (staticBitmap != null) {
            canvas.drawBitmap(staticBitmap, 0, 0, bitmapPaint);
        }

    }

    @Override
    protected void onInit() {

        bezelOptions = new BitmapFactory.Options();
        // inBitmap takes whatever bezelBitmap holds now, which is null before the first decode.
        bezelOptions.inBitmap = bezelBitmap;
        bezelOptions.inMutable = true;
        bezelOptions.inSampleSize = 1;
        bezelOptions.inPurgeable = true;

        outerRect = new RectF(0.1f, 0.1f, 0.9f, 0.9f);

        bezelBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.mirco_ship_gauge_bezel, bezelOptions);

        bezelMatrix = new Matrix();
        // Scales the bezel image to 0.9 unit-square widths. For example, a 600 px wide image gets
        // a scale of 0.0015.
        bezelScale = (1.0f / bezelBitmap.getWidth()) * 0.9f;
        bezelMatrix.setScale(bezelScale, bezelScale);

        bezelPaint = new Paint();
        bezelPaint.setFilterBitmap(true);
        bezelPaint.setStyle(Paint.Style.FILL);

        scaleRect = new RectF();
        scaleRect.set(outerRect.left+0.1f, outerRect.top+0.1f, outerRect.right-0.1f, outerRect.bottom-0.1f);

        lowerArcRect = new RectF();
        lowerArcRect.set(outerRect.left+0.1f, outerRect.top+0.1f, outerRect.right-0.1f, outerRect.bottom-0.1f);

        upperArcRect = new RectF();
        upperArcRect.set(outerRect.left+0.1f, outerRect.top+0.1f, outerRect.right-0.1f, outerRect.bottom-0.1f);

        upperPaint = new Paint();
        upperPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Gradient coordinates are in unit space, running from (0.4, 0) to (0.6, 1) across the
        // scaled canvas.
        upperPaint.setShader(new LinearGradient(0.4f, 0, 0.6f, 1f, Color.rgb(0, 153, 204),
                Color.rgb(51, 181, 229), Shader.TileMode.CLAMP));

        lowerPaint = new Paint();
        lowerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        lowerPaint.setShader(new LinearGradient(0.4f, 0, 0.6f, 1f, Color.rgb(96, 57, 19),
                Color.rgb(140, 98, 57), Shader.TileMode.CLAMP));

        tickPaint = new Paint();
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(Color.WHITE);
        // Stroke widths are fractions of the view width, so 0.005 gives 1.5 px on a 300 px gauge.
        tickPaint.setStrokeWidth(0.005f);
        tickPaint.setAntiAlias(true);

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

        textPaint = new Paint();
        // 0.035 of the width, which is about 10.5 px at the 300 px preferred size.
        textPaint.setTextSize(0.035f);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setLinearText(true);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.argb(100, 255, 255, 255));
        linePaint.setStrokeWidth(0.005f);
        linePaint.setAntiAlias(true);


        horizonRect = new RectF();
        horizonRect.set(scaleRect.left+0.1f, scaleRect.top+0.1f, scaleRect.right-0.1f, scaleRect.bottom-0.1f);

        ringRect = new RectF();
        ringRect.set(scaleRect.left+0.05f, scaleRect.top+0.05f, scaleRect.right-0.05f, scaleRect.bottom-0.05f);


        guideOptions = new BitmapFactory.Options();
        guideOptions.inBitmap = guideBitmap;
        guideOptions.inMutable = true;
        guideOptions.inSampleSize = 1;
        guideOptions.inPurgeable = true;
        guideOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        guidePaint = new Paint();
        guidePaint.setFilterBitmap(true);

        guideBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.gauge_guide, guideOptions);

        guideMatrix = new Matrix();
        // Makes the guide half a unit wide, whatever the pixel width of the image.
        guideScale = (1.0f / guideBitmap.getWidth()) * 0.5f;
        guideMatrix.setScale(guideScale, guideScale);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;

        int orientation = getResources().getConfiguration().orientation;

        // The gauge is always square. Portrait takes its side from the width spec and landscape
        // from the height spec. For example, a portrait EXACTLY 1080 width spec gives 1080×1080.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int measureSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int measureSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);

            width = resolveDimension(measureSpecMode, measureSpecSize);
            height = width;
        } else {
            int measureSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int measureSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

            height = resolveDimension(measureSpecMode, measureSpecSize);
            width = height;
        }

        // MUST CALL THIS
        setMeasuredDimension(width, height);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both cached layers are sized by getWidth, so they must be redrawn whenever the view size
        // changes.
        buildPitchLayer();
        buildStaticLayer();
    }


    @Override
    public void run() {

        Canvas canvas = lockCanvas(null);

        // Clears the whole surface to transparent first, because the layers have transparent areas
        // and would otherwise draw over the previous frame.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // The order sets the stacking: bezel, then sky and ground, pitch ticks, roll scale, and
        // finally the guide on top.
        drawStaticLayer(canvas);
        drawArcs(canvas);
        drawPitchLayer(canvas);
        drawRotationLayer(canvas);

        float size = getWidth();
        // The guide is drawn straight onto the view canvas, not through a buffer, so it needs its
        // own unit scaling, undone by restore.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(size, size);
        drawGuide(canvas);
        canvas.restore();

        unlockCanvasAndPost(canvas);

        // Schedule the next frame.
        handler.postDelayed(this, FRAME_DELAY);
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setUnitsOfMeasure(int unitsOfMeasure) {
        this.unitsOfMeasure = unitsOfMeasure;
    }

    @Override
    public void setValue(float values[]) {
        // When enabled, pitch is clamped to ±0.6 in place, which also changes the caller's array.
        // For example, 0.8 becomes 0.6. When disabled, incoming values are ignored.
        if (enabled) {
            this.values = values;
            if (this.values[1] > 0.6) {
                this.values[1] = 0.6f;
            }
            if (this.values[1] < -0.6) {
                this.values[1] = -0.6f;
            }
        } else {
            this.values = zeroValues;
        }
    }
}
