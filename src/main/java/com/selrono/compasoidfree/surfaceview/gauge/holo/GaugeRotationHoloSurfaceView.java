/*
 * Shows a tilt gauge on a SurfaceView in two layers. The first is a ring bezel, prerendered into a
 * view-sized bitmap on each size change. The second is a disc bitmap that drawRotating rebuilds
 * from scratch on every run call. setValue supplies the angles array that drawRotating reads, and
 * clamps element 1 first so the cleared row count stays inside the bitmap. run clears the surface,
 * draws the bezel and then the rotated disc in pixel space, posts the frame, and reposts itself
 * every FRAME_DELAY through the inherited handler.
 */
package com.selrono.compasoidfree.surfaceview.gauge.holo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import unnamed.DeviceCapabilities;

/**
 * Draws a white disc over a prerendered ring. The disc's upper rows are cleared according to
 * angles[1], and the disc is rotated by angles[2].
 */
@TargetApi(14)
public final class GaugeRotationHoloSurfaceView extends GaugeSurfaceView {
    @SuppressWarnings("unused")
    private static final String TAG = GaugeRotationHoloSurfaceView.class
            .getSimpleName();

    /**
     * Decode options for the ring; on Honeycomb or newer, onInit also requests a mutable bitmap
     * and sets inBitmap from the ringBitmap field.
     */
    private BitmapFactory.Options bitmapOptions;

    private Paint ringPaint;
    private Bitmap ringBitmap;
    private Matrix ringMatrix;
    /**
     * Maps the ring bitmap's width to 0.9 view units, for example 270 px in a 300 px view.
     */
    private float ringScale;

    /**
     * View-sized bitmap holding the ring; it is built by createBezel and stays null until the
     * first size change.
     */
    private Bitmap bezelBitmap;

    /**
     * Disc layer, replaced on every frame after the previous one is recycled.
     */
    private Bitmap rotatingBitmap;

    /**
     * Unit-space square inset 0.12 from each edge. The disc fills it, 0.76 units across, which is
     * 228 px in a 300 px view.
     */
    private RectF outerBounds;

    private RectF innerBounds;
    private RectF highlightBounds;

    /**
     * drawRotating resets this to outerBounds every frame, which replaces the 0.02 inset that
     * onInit sets.
     */
    private RectF arcBounds;
    private Paint arcPaint;

    private Paint bitmapPaint;

    /**
     * Starts as three zeros, so before setValue the disc is drawn with its upper half cleared and
     * no rotation.
     */
    private float[] angles = new float[3];
    private String title = "Rotation";
    private int unitsOfMeasure = 0;

    public GaugeRotationHoloSurfaceView(Context context) {
        super(context);
    }

    /**
     * EXACTLY and AT_MOST both take the offered size; only UNSPECIFIED falls back to 300 px.
     */
    private int measureDimension(int specMode, int specSize) {
        int result = 0;

        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else {
            result = getPreferredSize();
        }

        return result;
    }

    private void drawRing(Canvas canvas) {
        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        // Centres the 0.9-unit ring, giving an offset of 0.05 on each side when the bitmap is
        // square.
        canvas.translate(0.5f - (ringBitmap.getWidth() * ringScale / 2.0f), 0.5f - (ringBitmap.getHeight() * ringScale / 2.0f));

        canvas.drawBitmap(ringBitmap, ringMatrix, ringPaint);

        canvas.restore();
    }

    private void drawRotating(Canvas canvas) {
        // A fresh ARGB_8888 bitmap of the view's pixel size is allocated every frame, so the
        // previous one is recycled first to free its pixels.
        if (rotatingBitmap != null)
          rotatingBitmap.recycle();

        rotatingBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas rotatingCanvas = new Canvas(rotatingBitmap);
        float scale = getWidth();
        // Scaling by the width lets the disc be drawn in the same unit coordinates as outerBounds.
        rotatingCanvas.scale(scale, scale);

        arcBounds.set(outerBounds.left, outerBounds.top, outerBounds.right, outerBounds.bottom);
        // A 0 to 360 sweep with useCenter true fills the whole oval; it is a solid white disc
        // because arcPaint keeps the default fill style.
        rotatingCanvas.drawArc(arcBounds, 0, 360, true, arcPaint);

        // The array covers the whole bitmap, 90,000 ints at 300 × 300, so even the largest row
        // count, all h rows, fits in it.
        int[] pixels = new int[rotatingBitmap.getHeight() * rotatingBitmap.getWidth()];
        rotatingBitmap.getPixels(pixels, 0, rotatingBitmap.getWidth(), 0, 0, rotatingBitmap.getWidth(), rotatingBitmap.getHeight());

        // Zero is a fully transparent ARGB pixel, so every row written from this array is cleared.
        // The row count is h/2 − h/1.2 × angles[1]: at h = 300, a value of 0 clears 150 rows
        // (the upper half), 0.6 clears none and −0.6 clears all 300.
        for (int i = 0; i < rotatingBitmap.getHeight() * rotatingBitmap.getWidth(); i++)
            pixels[i] = 0;

        // Clear the upper rows of the disc according to the pitch
        rotatingBitmap.setPixels(pixels, 0, rotatingBitmap.getWidth(), 0, 0, rotatingBitmap.getWidth(), (int) (rotatingBitmap.getHeight() / 2 - rotatingBitmap
                .getHeight() / 1.2 * angles[1]));

        // Math.toDegrees means angles[2] is taken as radians. The pivot is the bitmap centre
        // in pixels because this canvas is not scaled.
        float rotation = (float) Math.toDegrees(angles[2]);
        // save/restore keep the rotation from affecting anything drawn on the surface canvas
        // afterwards.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.rotate(rotation, rotatingBitmap.getWidth() / 2.0f, rotatingBitmap.getHeight() / 2.0f);
        canvas.drawBitmap(rotatingBitmap, 0, 0, bitmapPaint);
        canvas.restore();
    }

    private void drawBezel(Canvas canvas) {
        // Before the first size change the bezel is missing, and only the disc is drawn.
        if (bezelBitmap == null)
            Log.w(TAG, "Bezel not created");
        else
            canvas.drawBitmap(bezelBitmap, 0, 0, bitmapPaint);
    }

    private void createBezel() {
        // The previous bezel is recycled to free its pixels before a new one replaces it.
        if (bezelBitmap != null)
            bezelBitmap.recycle();

        bezelBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bezelCanvas = new Canvas(bezelBitmap);
        // Scaling by the width lets drawRing use unit coordinates; run then only copies this
        // bitmap instead of redrawing the ring.
        float scale = getWidth();
        bezelCanvas.scale(scale, scale);

        drawRing(bezelCanvas);
    }

    private int getPreferredSize() {
        return 300;
    }

    @Override
    protected void onInit() {
        bitmapOptions = new BitmapFactory.Options();

        // Requests a mutable decode and sets inBitmap from the current ringBitmap field on
        // Honeycomb or newer.
        if (DeviceCapabilities.isHoneycombOrNewer()) {
            bitmapOptions.inBitmap = ringBitmap;
            bitmapOptions.inMutable = true;
        }

        // inSampleSize 1 decodes the ring at full resolution; ringScale shrinks it at draw time.
        bitmapOptions.inSampleSize = 1;
        bitmapOptions.inPurgeable = true;

        outerBounds = new RectF(0.12f, 0.12f, 0.88f, 0.88f);

        ringPaint = new Paint();
        ringPaint.setFilterBitmap(true);
        ringPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        ringPaint.setAntiAlias(true);

        ringBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.micro_gauge_compass_ring_holo,
                bitmapOptions);
        ringMatrix = new Matrix();
        ringScale = (1.0f / ringBitmap.getWidth()) * 0.9f;
        ringMatrix.setScale(ringScale, ringScale);

        innerBounds = new RectF();
        innerBounds.set(outerBounds.left + 0.02f, outerBounds.top + 0.02f, outerBounds.right - 0.02f, outerBounds.bottom - 0.02f);

        highlightBounds = new RectF();
        highlightBounds.set(outerBounds.left + 0.02f, outerBounds.top + 0.02f, outerBounds.right - 0.02f, outerBounds.bottom - 0.02f);

        arcBounds = new RectF();
        arcBounds.set(outerBounds.left + 0.02f, outerBounds.top + 0.02f, outerBounds.right - 0.02f, outerBounds.bottom - 0.02f);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(Color.WHITE);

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

        // Portrait sizes from the width spec and landscape from the height spec; the other side
        // copies that value, so the view is always square, as the width-only scaling requires.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = measureDimension(MeasureSpec.getMode(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec));
            height = width;
        } else {
            height = measureDimension(MeasureSpec.getMode(heightMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            width = height;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the Bundle built by onSaveInstanceState; any other Parcelable type
        // throws ClassCastException.
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("superState"));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        // The superclass state is nested under "superState", the key that onRestoreInstanceState
        // reads back.
        state.putParcelable("superState", superState);

        return state;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d(TAG, "Size changed to " + w + "x" + h);
        // Rebuilds the bezel so its bitmap matches the new pixel size.
        createBezel();
    }

    @Override
    public void run() {
        Canvas canvas = holder.lockCanvas();
        // CLEAR mode wipes the surface to transparent, so the previous frame's disc angle leaves
        // no trace.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        drawBezel(canvas);
        // The disc is drawn after the bezel, so it covers the ring wherever they overlap.
        drawRotating(canvas);

        float scale = getWidth();
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);

        canvas.restore();
        holder.unlockCanvasAndPost(canvas);

        // Each frame schedules the next, so the disc keeps following angles as long as the handler
        // runs this Runnable.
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
    public void setValue(float[] angles) {
        // Keeps a reference to the caller's array and clamps element 1 in place, so the caller
        // sees the clamped value. The array needs at least three elements because drawRotating
        // reads index 2.
        this.angles = angles;

        // Outside ±0.6 the row count in drawRotating leaves the bitmap: 0.9 at h = 300 gives 150 −
        // 225 = −75 rows.
        if (this.angles[1] > 0.6)
            this.angles[1] = 0.6f;

        if (this.angles[1] < -0.6)
            this.angles[1] = -0.6f;
    }
}
