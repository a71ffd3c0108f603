/*
 * Draws a flat attitude indicator: a circular dial with a white disc inside it, filled from a
 * level line whose height follows the pitch and whose tilt follows the roll. The ring, ticks and
 * dark inner disc are painted into a bitmap on every size change. Each run() call then draws that
 * bitmap and calls drawLevel on a canvas scaled to a unit square. setValue keeps the caller's
 * angle array and clamps its pitch, and the next frame reads the array. run() reposts itself
 * through handler, so the display keeps updating.
 */
package com.selrono.compasoidfree.textureview.gauge.flat;

import android.annotation.TargetApi;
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

import com.selrono.compasoidfree.textureview.gauge.GaugeTextureView;

/**
 * A flat rotation gauge showing pitch and roll: a white disc inside a circular meter, filled from
 * a level line set by the pitch and rotated by the roll.
 */
@TargetApi(14)
public final class GaugeRotationFlatTextureView extends GaugeTextureView {

    // Tag for logging.
    private static final String TAG = GaugeRotationFlatTextureView.class.getSimpleName();

    /**
     * Limit of the pitch either way. At +0.6 the level line reaches the top of the view and the
     * disc is full; at -0.6 it reaches the bottom and the disc is empty.
     */
    private static final float MAX_PITCH = 0.6f;

    /**
     * Stored and returned only; nothing in this class draws it.
     */
    private String title = "Rotation";

    /**
     * Stored and returned by getUnitsOfMeasure; no drawing reads it.
     */
    private int unitsOfMeasure = 0;

    private Paint bitmapPaint;

    private Paint ringPaint;

    /**
     * Paints the dark disc that hollows out the white ring inside the background bitmap.
     */
    private Paint innerPaint;

    /**
     * White fill for the part of the level disc below the level line.
     */
    private Paint levelPaint;

    // The current screen background bitmap;
    private Bitmap backgroundBitmap;

    private RectF ringRect;
    private RectF innerRect;
    /**
     * The level disc's bounds, radius 0.34 about the centre, set once in onInit.
     */
    private RectF levelRect;
    /**
     * Allocated once and reset on every frame by drawLevel, so no rectangle is allocated per
     * frame.
     */
    private RectF levelClipRect;

    private RectF tickTopRect;
    private RectF tickBottomRect;
    private RectF tickRightRect;
    private RectF tickLeftRect;

    /**
     * Index 1 is pitch and index 2 is roll. Before the first setValue all entries are 0: the disc
     * shows its lower half, unrotated.
     */
    private float[] angles = new float[3];

    /**
     * Construct a new flat rotation gauge. This constructor is used when the
     * view is constructed dynamically.
     *
     * @param context The context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public GaugeRotationFlatTextureView(Context context) {
        // No fields are set here; geometry and paints come from onInit.
        super(context);

    }

    /**
     * Get the preferred empty view screen size.
     *
     * @return The preferred size of the view when it contains no value.
     */
    private int getPreferredSize() {
        // Used only when the parent gives an UNSPECIFIED measure mode.
        return 300;
    }

    /**
     * Get the title of the view.
     */
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getUnitsOfMeasure() {
        return unitsOfMeasure;
    }

    /**
     * Initialize the view.
     */
    @Override
    protected void onInit() {
        // All geometry is in a unit square. The canvas is scaled by the view width before drawing,
        // so 0.5 is the centre.
        ringRect = new RectF(0.1f, 0.1f, 0.9f, 0.9f);
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.rgb(255, 255, 255));

        innerRect = new RectF();
        // Inset of 0.03 gives 0.13..0.87. Drawn over the ring, this leaves a white band 0.03 wide.
        innerRect.set(ringRect.left + 0.03f,
                ringRect.top + 0.03f,
                ringRect.right - 0.03f,
                ringRect.bottom - 0.03f
        );

        // A further inset of 0.03 gives 0.16..0.84, leaving a black band 0.03 wide around the
        // level disc.
        levelRect = new RectF();
        levelRect.set(innerRect.left + 0.03f,
                innerRect.top + 0.03f,
                innerRect.right - 0.03f,
                innerRect.bottom - 0.03f
        );

        // Left empty here; drawLevel sets it from the pitch before each use.
        levelClipRect = new RectF();

        // Ticks straddle the ring's outer edge at 0.1. The top tick spans y 0.076..0.110 and ends
        // inside the white band.
        tickTopRect = new RectF(0.460f,
                0.076f,
                0.540f,
                0.110f
        );

        // Mirror of the top tick, spanning y 0.890..0.924 across the ring's bottom edge at 0.9.
        tickBottomRect = new RectF(0.460f,
                0.890f,
                0.540f,
                0.924f
        );

        // Same as the top tick with x and y swapped, straddling the ring's left edge at 0.1.
        tickLeftRect = new RectF(0.076f,
                0.460f,
                0.110f,
                0.540f
        );

        tickRightRect = new RectF(0.890f,
                0.460f,
                0.924f,
                0.540f
        );

        // No colour is set, so the Paint default applies. It must be drawn after the ring to
        // hollow it out.
        innerPaint = new Paint();
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setAntiAlias(true);

        // Unlike innerPaint, this paint is used on every frame, not only for the background
        // bitmap.
        levelPaint = new Paint();
        levelPaint.setAntiAlias(true);
        levelPaint.setColor(Color.WHITE);
        levelPaint.setStyle(Paint.Style.FILL);

        // Used only to copy the background bitmap onto the frame canvas.
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Portrait sizes from the width spec, any other orientation from the height spec. Both
        // dimensions get the same value, so the view is square.
        final int orientation = getResources().getConfiguration().orientation;

        // Holds the single side length used for both width and height.
        int desiredWidth;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            int size = MeasureSpec.getSize(widthMeasureSpec);

            desiredWidth = resolveMeasureSize(mode, size);
        } else {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);

            desiredWidth = resolveMeasureSize(mode, size);
        }

        // The square size is what makes one scale factor valid in run() and createBackground.
        setMeasuredDimension(desiredWidth, desiredWidth);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState below. The angles are not
        // saved; the next setValue supplies them.
        final Bundle bundle = (Bundle) state;

        // The key must match the one written in onSaveInstanceState.
        final Parcelable superState = bundle.getParcelable("superState");
        super.onRestoreInstanceState(superState);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        final Bundle state = new Bundle();

        state.putParcelable("superState", superState);

        return state;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "Size changed to " + w + "x" + h);
        // The background bitmap is sized in pixels, so it is rebuilt on every size change.
        createBackground();
    }

    @Override
    public void run() {
        // Locks the whole surface, because the dirty rectangle is null.
        Canvas canvas = lockCanvas(null);

        // Clear the background and draw the background bitmap
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Drawn before scaling, because the bitmap already matches the view's pixel size.
        drawBackground(canvas);

        // After scaling by the pixel width, 1.0 in drawing units spans the full view.
        float scale = getWidth();

        // Saves the matrix and the clip, so restore() undoes the scale before the canvas is
        // posted.
        canvas.save();
        // One scale factor for both axes is correct only because onMeasure makes the view square.
        canvas.scale(scale, scale);
        drawLevel(canvas);
        canvas.restore();

        // Hands the finished frame to the surface; the canvas must not be used after this.
        unlockCanvasAndPost(canvas);

        // Redraw about every 32 ms, roughly 31 frames per second.
        handler.postDelayed(this, FRAME_DELAY);
    }

    /**
     * Set the title of the view.
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setUnitsOfMeasure(int units) {
        unitsOfMeasure = units;
    }

    /**
     * Update the pitch and roll.
     *
     * @param angles The orientation; index 1 is pitch and index 2 is roll, in radians.
     */
    @Override
    public void setValue(float[] angles) {
        // The array must have at least three entries. The reference is kept, so the clamp below
        // writes into the caller's array, and later changes by the caller show on the next frame.
        this.angles = angles;

        // Limit the pitch
        if (this.angles[1] > MAX_PITCH) {
            // For example, a pitch of 0.9 is stored as 0.6, which puts the level line at the top
            // of the view.
            this.angles[1] = MAX_PITCH;
        }
        if (this.angles[1] < -MAX_PITCH) {
            // For example, a pitch of -1.0 is stored as -0.6, which leaves the disc empty.
            this.angles[1] = -MAX_PITCH;
        }
    }

    /**
     * EXACTLY and AT_MOST both return the parent's size as given; only UNSPECIFIED falls back to
     * 300 px.
     */
    private int resolveMeasureSize(int measureMode, int measureSize) {
        // UNSPECIFIED falls back to the 300 px preferred size.
        if (measureMode == MeasureSpec.EXACTLY || measureMode == MeasureSpec.AT_MOST) {
            return measureSize;
        } else {
            return getPreferredSize();
        }
    }

    private void drawRingAndTicks(Canvas canvas) {
        // Ring and ticks share one white paint, so they merge into a single shape.
        canvas.drawOval(ringRect, ringPaint);

        // The ticks overlap the ring's outer edge, so the ring and ticks draw as one white shape.
        canvas.drawRect(tickTopRect, ringPaint);
        canvas.drawRect(tickBottomRect, ringPaint);
        canvas.drawRect(tickLeftRect, ringPaint);
        canvas.drawRect(tickRightRect, ringPaint);

    }

    /**
     * Must run after drawRingAndTicks in createBackground, or the ring would cover it.
     */
    private void drawInnerDisc(Canvas canvas) {
        canvas.drawOval(innerRect, innerPaint);
    }

    private void drawLevel(Canvas canvas) {
        // The level line is at y = 0.5 - pitch / 1.2. For example, pitch 0 fills the lower half,
        // 0.6 fills the whole disc and -0.6 leaves it empty.
        levelClipRect.set(0.0f, 0.5f - angles[1] / 1.2f, 1.0f, 1.0f);

        // angles[2] is treated as radians: 0.5 turns the disc about 28.6 degrees. The clip is
        // applied after the rotation, so the level line tilts with the roll.
        float rotation = (float) Math.toDegrees(angles[2]);

        // save() without flags also saves the clip, so restore() removes it.
        canvas.save();
        // Turns about the unit-square centre, which is also the centre of levelRect, so the disc
        // stays in place and only the level line turns.
        canvas.rotate(rotation, 0.5f, 0.5f);
        // The clip reaches 0.5 to each side and below the centre, more than the disc's 0.34
        // radius. So at any roll only the level line cuts the disc. The disc is already full from
        // pitch 0.408, where the line reaches y 0.16.
        canvas.clipRect(levelClipRect);
        // Only the part of the oval inside the rotated clip is painted white.
        canvas.drawOval(levelRect, levelPaint);
        // Removes the rotation and the clip, so run()'s restore only has to undo the scale.
        canvas.restore();
    }

    /**
     * Create the background bitmap for the screen, which includes all of the
     * static scene elements.
     */
    private void createBackground() {
        // The previous bitmap is freed before a new one is allocated for the new size.
        if (backgroundBitmap != null) {
            // Frees the old bitmap's pixel memory before a new bitmap replaces it.
            backgroundBitmap.recycle();
        }

        // Sized to the current pixels, so run() can copy it at the origin without scaling.
        backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas backgroundCanvas = new Canvas(backgroundBitmap);

        float scale = getWidth();

        // Uses the same width-based unit scale as run(), so the bitmap and the level disc line up.
        backgroundCanvas.scale(scale, scale);

        drawRingAndTicks(backgroundCanvas);
        // Must follow drawRingAndTicks, because the inner oval paints over the ring's centre.
        drawInnerDisc(backgroundCanvas);
    }

    /**
     * Draw the background image to the canvas.
     *
     * @param canvas The canvas to draw the background to.
     */
    private void drawBackground(Canvas canvas) {
        // The bitmap is null until the first onSizeChanged; a frame drawn before then shows only
        // the level disc.
        if (backgroundBitmap == null) {
            Log.w(TAG, "Background not created");
        } else {
            canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        }
    }

}
