package com.selrono.compasoidfree.surfaceview.gauge.walker;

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
import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import unnamed.DeviceCapabilities;

/**
 * A gauge whose hand displays the angle of the bearing.
 */
public final class GaugeBearingWalkerSurfaceView extends GaugeSurfaceView {

    private static final String TAG = GaugeBearingWalkerSurfaceView.class
            .getSimpleName();

    /**
     * Holds the bezel drawn once at view size. createBackground rebuilds it on every size change,
     * so run only has to copy it each frame.
     */
    private Bitmap backgroundBitmap;
    private Paint backgroundPaint;

    private BitmapFactory.Options decodeOptions;

    private Bitmap bezelBitmap;
    private Paint bezelPaint;
    private Matrix bezelMatrix;
    private float bezelScale;

    private Bitmap handBitmap;
    private Paint handPaint;
    private Matrix handMatrix;
    private float handScale;
    /**
     * Angle in degrees that drawHand applies around the view centre.
     */
    private float handAngle = 0.0f;

    // The title text
    private String title = "Bearing";

    // Units of measure (Degrees)
    private int unitsOfMeasure = 0;

    /**
     * When false, run drives the hand from elapsed time and setValue is ignored.
     */
    private boolean manualMode = false;

    // The time that the hand starts to oscillate
    private double startTime = 0.0;
    /**
     * Seconds since the first updateHandAngle call. run stops advancing the hand once this reaches
     * 10.
     */
    private double elapsedTime = 0.0;

    /**
     * Constructor.
     *
     * @param context
     *              The context.
     * @param manualMode
     *              True if the hand angle will be set manually, or false if
     *              oscillation is used.
     */
    public GaugeBearingWalkerSurfaceView(Context context, boolean manualMode) {
        super(context);
        this.manualMode = manualMode;
    }

    /**
     * Determines the width of this view.
     *
     * @param measureSpecMode
     *            A measure spec mode.
     * @param measureSpecSize
     *            A measure spec size.
     * @return The width of the view, honoring constraints from measureSpecMode.
     */
    private int measureDimension(int measureSpecMode, int measureSpecSize) {
        int result = 0;

        // With no constraint the view asks for 300 px. With AT_MOST it takes the whole offered
        // size.
        if (measureSpecMode == MeasureSpec.UNSPECIFIED) {
            result = getPreferredSize();
        } else if (measureSpecMode == MeasureSpec.AT_MOST) {
            result = measureSpecSize;
        } else if (measureSpecMode == MeasureSpec.EXACTLY) {
            result = measureSpecSize;
        }

        return result;
    }

    private void drawBezel(Canvas canvas) {
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // Drawing is in unit coordinates where 1.0 is the view width, so this centres the scaled
        // bitmap on (0.5, 0.5). A bezel 0.8 wide gets an offset of 0.1.
        canvas.translate(0.5f - (bezelBitmap.getWidth() * bezelScale) / 2, 0.5f
                - (bezelBitmap.getHeight() * bezelScale) / 2);
        canvas.drawBitmap(bezelBitmap, bezelMatrix, bezelPaint);
        canvas.restore();
    }

    private void drawHand(Canvas canvas) {
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // Canvas.rotate takes degrees. The pivot is the centre in unit coordinates, so the hand
        // turns about the middle of the bezel.
        canvas.rotate(handAngle, 0.5f, 0.5f);

        canvas.translate(0.5f - (handBitmap.getWidth() * handScale) / 2, 0.5f
                - (handBitmap.getHeight() * handScale) / 2);

        canvas.drawBitmap(handBitmap, handMatrix, handPaint);
        canvas.restore();
    }

    private void drawBackground(Canvas canvas) {
        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, 0, 0, backgroundPaint);
        }
    }

    /**
     * Advances the hand angle along a logarithmic curve of the elapsed time.
     */
    private void updateHandAngle() {
        // Zero means the animation has not started; the first call records the start time in
        // seconds.
        if (startTime == 0.0f) {
            startTime = System.nanoTime() / 1000000000.0;
        }

        elapsedTime = (System.nanoTime() / 1000000000.0) - startTime;

        // In radians this is 2π·(1 − log10 t). At t = 1 s it is 2π (360°) and at t = 10 s it is 0,
        // so the hand winds down to zero over about ten seconds.
        handAngle = (float) (2 * Math.PI - (Math.log10(elapsedTime) * 2 * Math.PI));

        handAngle = (float) Math.toDegrees(handAngle);
    }

    /**
     * Create the background image.
     */
    private void createBackground() {
        // Release the previous bitmap
        if (backgroundBitmap != null) {
            // Frees the old pixels before replacing them, so repeated size changes do not pile up
            // bitmap memory.
            backgroundBitmap.recycle();
        }

        // Create the background
        backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);

        // Create the buffered canvas
        Canvas backgroundCanvas = new Canvas(backgroundBitmap);

        // Scale our drawing to the size of our canvas
        float scale = getWidth();
        // After this scale one unit equals the view width, which is the coordinate system the draw
        // helpers use.
        backgroundCanvas.scale(scale, scale);

        drawBezel(backgroundCanvas);
    }

    /**
     * Determines the preferred size for this view.
     *
     * @return The preferred size for this view.
     */
    private int getPreferredSize() {
        return 300;
    }

    @TargetApi(11)
    @Override
    protected void onInit() {
        decodeOptions = new BitmapFactory.Options();

        // Only if we are on Honeycomb or higher do we create mutable Bitmaps
        if (DeviceCapabilities.isHoneycombOrNewer()) {
            // Hands the previous bezel to the decoder for reuse. It is null if no bezel has been
            // decoded yet.
            decodeOptions.inBitmap = bezelBitmap;
            decodeOptions.inMutable = true;
        }

        decodeOptions.inSampleSize = 1;
        decodeOptions.inPurgeable = true;

        //
        // Create the bezel
        //
        bezelBitmap = BitmapFactory.decodeResource(this.getContext()
                        .getResources(), R.drawable.walkers_gauge_bezel,
                decodeOptions);
        bezelMatrix = new Matrix();
        // Makes the bezel 80% of the view width whatever the resource's pixel size. For example, a
        // 500 px image gets a scale of 0.0016.
        bezelScale = (1.0f / bezelBitmap.getWidth()) * 0.80f;
        bezelMatrix.setScale(bezelScale, bezelScale);

        bezelPaint = new Paint();
        bezelPaint.setFilterBitmap(true);
        bezelPaint.setStyle(Paint.Style.FILL);

        //
        // Create the hand
        //
        handPaint = new Paint();
        handPaint.setFilterBitmap(true);
        handPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        handPaint.setAntiAlias(true);

        handBitmap = BitmapFactory.decodeResource(this.getContext()
                .getResources(), R.drawable.walkers_gauge_hand);
        handMatrix = new Matrix();
        // The hand is scaled by its height, so its length is 60% of the view width.
        handScale = (1.0f / handBitmap.getHeight()) * 0.60f;
        handMatrix.setScale(handScale, handScale);

        backgroundPaint = new Paint();
        backgroundPaint.setFilterBitmap(true);
    }

    /**
     * Sets the text value of the gauge
     * @param title
     *            The text to display on the gauge.
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the units of measure for the gauge.
     * @param unitsOfMeasure
     *            A value of 0 represents degrees.
     */
    @Override
    public void setUnitsOfMeasure(int unitsOfMeasure) {
        this.unitsOfMeasure = unitsOfMeasure;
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
        // Only the height spec is read and the width copies it, so the view is a square sized by
        // the height it is offered.
        int measureWidth = measureDimension(MeasureSpec.getMode(heightMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        int measureHeight = measureWidth;

        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        // The key must match the one written in onSaveInstanceState. The cast assumes the state
        // came from that method.
        Parcelable superState = bundle.getParcelable("superState");
        super.onRestoreInstanceState(superState);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle state = new Bundle();
        state.putParcelable("superState", superState);

        return state;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // The cached background must match the view size, so it is rebuilt here.
        createBackground();
    }

    @Override
    public void run() {
        Canvas canvas = holder.lockCanvas();

        // Reset the canvas
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Draw the background
        drawBackground(canvas);

        float scale = getWidth();
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);

        // Draw the hand
        drawHand(canvas);

        // This runs after drawHand, so each frame shows the angle computed on the previous frame.
        if (!manualMode && elapsedTime < 10.0f) {
            updateHandAngle();
        }

        canvas.restore();

        holder.unlockCanvasAndPost(canvas);
        // Reschedules itself every 32 ms, about 31 frames a second.
        handler.postDelayed(this, FRAME_DELAY);
    }

    /**
     * Sets the hand angle if the hand is set manually.
     * @param value
     *            The hand angle.
     */
    @Override
    public void setValue(float value) {
        // In oscillation mode outside values are dropped so they do not fight the timed animation.
        if (manualMode) {
            this.handAngle = value;
        }
    }
}
