package com.selrono.compasoidfree.textureview.gauge.ship;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.textureview.gauge.GaugeTextureView;

/**
 * A custom GaugeTextureView that displays the bearing on a rotating compass face.
 */
@TargetApi(14)
public final class GaugeBearingShipTextureView extends GaugeTextureView {

    /**
     * Bitmaps, matrices and paints are built once in onInit so each frame allocates nothing new.
     */
    private final static String TAG = GaugeBearingShipTextureView.class
            .getSimpleName();

    private Paint facePaint;
    private Matrix faceMatrix;
    private Bitmap faceBitmap;
    private BitmapFactory.Options faceOptions;
    private float faceScale;

    private Paint bezelPaint;
    private Matrix bezelMatrix;
    private Bitmap bezelBitmap;
    private BitmapFactory.Options bezelOptions;
    private float bezelScale;

    private Paint backgroundPaint;
    private Bitmap backgroundBitmap;

    /**
     * Rotation of the face in degrees, applied clockwise about the view centre. In reverse mode
     * setValue sets it; otherwise updateRotation does.
     */
    private float rotation = 0.0f;

    private boolean reverse = false;

    // The units of measure
    private int unitsOfMeasure = 0;

    private String title = "Bearing";

    /**
     * Both are in seconds. A start time of 0 marks that the spin has not begun.
     */
    private double startTime = 0.0;
    private double elapsedTime = 0.0;

    /**
     * GaugeBearingShipTextureView constructor.
     *
     * @param context The context.
     * @param reverse Whether the face follows the set value.
     */
    public GaugeBearingShipTextureView(Context context, boolean reverse) {
        super(context);
        this.reverse = reverse;
    }

    /**
     * Determines a dimension of this view.
     *
     * @param measureMode The measure mode.
     * @param measureSize The measure size.
     * @return The dimension of the view, honoring constraints from the measure mode.
     */
    private int measureDimension(int measureMode, int measureSize) {
        int result = 0;

        // AT_MOST is treated like EXACTLY and takes the whole offered size. Only UNSPECIFIED falls
        // back to the preferred size.
        if (measureMode == MeasureSpec.EXACTLY || measureMode == MeasureSpec.AT_MOST) {
            // We were told how big to be.
            result = measureSize;
        } else {
            // Measure the view size, set by the minimums.
            result = getPreferredSize();
        }

        return result;
    }

    /**
     * Draw the compass bezel to the background.
     *
     * @param canvas The canvas to draw to.
     */
    private void drawBezel(Canvas canvas) {

        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // Centres the scaled bitmap on (0.5, 0.5) of the unit canvas. For a bezel scaled to 0.8 of
        // the width, the offset is 0.5 - 0.4 = 0.1.
        canvas.translate(0.5f - ((bezelBitmap.getWidth() * bezelScale) / 2.0f),
                0.5f - ((bezelBitmap.getHeight() * bezelScale) / 2.0f));
        canvas.drawBitmap(bezelBitmap, bezelMatrix, bezelPaint);
        canvas.restore();
    }

    /**
     * Draw the compass face.
     *
     * @param canvas the canvas to draw to.
     */
    private void drawFace(Canvas canvas) {
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // Rotating before translating spins the face about the view centre rather than about the
        // bitmap's corner.
        canvas.rotate(rotation, 0.5f, 0.5f);
        canvas.translate(0.5f - ((faceBitmap.getWidth() * faceScale) / 2.0f),
                0.5f - ((faceBitmap.getHeight() * faceScale) / 2.0f));
        canvas.drawBitmap(faceBitmap, faceMatrix, facePaint);
        canvas.restore();
    }

    /**
     * Draws a background to the canvas.
     *
     * @param canvas The canvas to draw to.
     */
    private void drawBackground(Canvas canvas) {
        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, 0, 0, backgroundPaint);
        }
    }

    /**
     * Spins the face by an angle derived from the time elapsed since the first call.
     */
    private void updateRotation() {
        // The first call records the start time, and later calls measure from it.
        if (startTime == 0) {
            startTime = System.nanoTime() / 1000000000.0;
        }

        elapsedTime = (System.nanoTime() / 1000000000.0) - startTime;


        // The angle falls as time passes. At 1 s log10 is 0, giving 2π or 360 degrees. At 10 s
        // log10 is 1, giving 0. At 0.1 s it gives 720, so the face starts with several turns and
        // slows to rest at 0.
        rotation = (float) Math.toDegrees((float) ((2.0f * Math.PI) - (Math.log10(elapsedTime) * 2.0f * Math.PI)));
    }

    /**
     * Creates a background bitmap. This is useful to stop the gauge
     * components that are not being animated from being redrawn, so that
     * performance is smooth.
     */
    private void createBackground() {
        if (backgroundBitmap != null) {
            // Frees the pixels of the old background before a new one is made at the new size.
            backgroundBitmap.recycle();
        }

        backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas backgroundCanvas = new Canvas(backgroundBitmap);

        // Prepare canvas.
        float scale = getWidth();
        // Scaling by the width makes drawing coordinates run from 0 to 1 across the view. The
        // height uses the same unit, which holds because onMeasure keeps the view square.
        backgroundCanvas.scale(scale, scale);

        drawBezel(backgroundCanvas);
    }

    /**
     * Get the preferred size of the view.
     *
     * @return the preferred size.
     */
    private int getPreferredSize() {
        return 300;
    }

    /**
     * Stop the animator.
     */
    @Override
    public void stop() {
        // Cleanly stop the animator and threads associated with it.
        handler.removeCallbacks(this);
    }

    /**
     * Initialize the gauge view. Instantiate all classes that may be required
     * by the run() for the animate method to avoid excessive GC.
     */
    @Override
    protected void onInit() {
        bezelOptions = new BitmapFactory.Options();
        // On the first call bezelBitmap is still null, so nothing is reused and a new bitmap is
        // decoded.
        bezelOptions.inBitmap = bezelBitmap;
        bezelOptions.inMutable = true;
        bezelOptions.inSampleSize = 1;
        bezelOptions.inPurgeable = true;

        bezelBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.ship_compass_bezel, bezelOptions);
        bezelMatrix = new Matrix();
        // Makes the bezel 0.8 of the view width whatever the resource's pixel size. The face uses
        // 0.7 so it sits inside the bezel.
        bezelScale = (1.0f / bezelBitmap.getWidth()) * 0.8f;
        bezelMatrix.setScale(bezelScale, bezelScale);

        bezelPaint = new Paint();
        bezelPaint.setFilterBitmap(true);
        bezelPaint.setStyle(Paint.Style.FILL);

        faceOptions = new BitmapFactory.Options();
        faceOptions.inBitmap = faceBitmap;
        faceOptions.inMutable = true;
        faceOptions.inSampleSize = 1;
        faceOptions.inPurgeable = true;

        facePaint = new Paint();
        facePaint.setFilterBitmap(true);
        facePaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        facePaint.setAntiAlias(true);

        faceBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.ship_compass_face, faceOptions);
        faceMatrix = new Matrix();
        faceScale = (1.0f / faceBitmap.getWidth()) * 0.7f;
        faceMatrix.setScale(faceScale, faceScale);

        backgroundPaint = new Paint();
        backgroundPaint.setFilterBitmap(true);
    }

    /**
     * Get the compass title.
     *
     * @return the compass title.
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Get the current units of measure.
     *
     * @return the unitsOfMeasure
     */
    @Override
    public int getUnitsOfMeasure() {
        return unitsOfMeasure;
    }

    /**
     * Measure the view as a square sized by the height.
     *
     * @param widthMeasureSpec  horizontal space requirements as imposed by the parent.
     * @param heightMeasureSpec vertical space requirements as imposed by the parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height spec is used. The width spec is ignored and the view is made square.
        int dimension = measureDimension(MeasureSpec.getMode(heightMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));

        setMeasuredDimension(dimension, dimension);
    }

    /**
     * restore your non-parcelable fields from the Parcelable and will allow you
     * to superimpose attributes.
     *
     * @param state The state.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState; any other Parcelable fails the cast.
        Bundle myState = (Bundle) state;
        Parcelable superState = myState.getParcelable("superState");
        super.onRestoreInstanceState(superState);
    }

    /**
     * Create a Parcelable to describe your parent class state, add your fields.
     *
     * @return The parcelable state.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle state = new Bundle();
        state.putParcelable("superState", superState);

        return state;
    }

    /**
     * Called when the size changes. Note that this is called at a minimum when
     * the view is created, thus it will initialization logic to create the
     * background.
     *
     * @param w    new width.
     * @param h    new height.
     * @param oldw old width.
     * @param oldh old height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The background must be rebuilt at every size change because its bitmap is sized in
        // pixels.
        createBackground();
    }

    /**
     * Animate the gauge view.
     */
    @Override
    public void run() {
        Canvas c;
        c = lockCanvas(null);

        // Erases the whole previous frame to transparent so the rotating face leaves no trail.
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        drawBackground(c);

        // Prepare the canvas.
        final float scale = getWidth();
        c.save(Canvas.MATRIX_SAVE_FLAG);
        c.scale(scale, scale);

        drawFace(c);

        // In reverse mode the angle comes only from setValue; otherwise it follows the timed spin.
        if (!reverse) {
            // The spin stops once 10 seconds have passed, where the angle reaches 0. The angle is
            // updated after drawing, so each new value shows on the next frame.
            if (elapsedTime < 10) {
                updateRotation();
            }
        }

        c.restore();

        unlockCanvasAndPost(c);

        // Schedules the next frame in about 32 ms, roughly 31 frames per second. stop() removes
        // this callback.
        handler.postDelayed(this, FRAME_DELAY);
    }

    /**
     * Set the compass title.
     *
     * @param title
     *            The compass title.
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Set the units of measure.
     *
     * @param unitsOfMeasure The units of measure
     */
    @Override
    public void setUnitsOfMeasure(int unitsOfMeasure) {
        this.unitsOfMeasure = unitsOfMeasure;
    }

    /**
     * Sets the value to be displayed on the Gauge.
     *
     * @param value The value.
     */
    @Override
    public void setValue(float value) {
        if (reverse) {
            // Turns the face back by the value: 90 gives 270, which is the same as -90 degrees.
            rotation = 360 - value;
        }
    }

}
