package com.selrono.compasoidfree.textureview.gauge.holo;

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
import com.selrono.compasoidfree.textureview.gauge.GaugeTextureView;

/**
 * Rotation gauge showing roll and pitch.
 */
@TargetApi(14)
public final class GaugeRotationHoloTextureView extends GaugeTextureView {
    private static final String TAG = GaugeRotationHoloTextureView.class
            .getSimpleName();

    private RectF rimBounds;
    private RectF faceBounds;
    private RectF labelBounds;

    private Bitmap ringBitmap;
    private Paint ringPaint;
    private Matrix ringMatrix;
    private float ringScale;

    private Paint bitmapPaint;
    private Bitmap bezelBitmap;

    private RectF arcBounds;
    private Paint arcPaint;
    private Bitmap rotatingBitmap;

    /**
     * Before the first setValue all entries are 0: the disc shows its lower half, unrotated.
     */
    private float[] angles = new float[3];

    private String title = "Rotation";
    private int unitsOfMeasure = 0;

    private BitmapFactory.Options decodeOptions;

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public GaugeRotationHoloTextureView(Context context) {
        super(context);
    }

    @Override
    protected void onInit() {
        // Decode options for the ring bitmap
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inBitmap = ringBitmap;
        decodeOptions.inMutable = true;
        decodeOptions.inSampleSize = 1;

        // Allow the decoded pixels to be purged under memory pressure
        decodeOptions.inPurgeable = true;

        // The face disc spans 0.12 to 0.88 of the width, so it is 0.76 units across.
        faceBounds = new RectF(0.12f, 0.12f, 0.88f, 0.88f);

        ringPaint = new Paint();
        ringPaint.setFilterBitmap(true);
        ringPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        ringPaint.setAntiAlias(true);

        ringBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.micro_gauge_compass_ring_holo, decodeOptions);
        ringMatrix = new Matrix();
        // This must follow the decode. The ring is drawn 0.9 of the view width wide, whatever the
        // bitmap's pixel width.
        ringScale = (1.0f / ringBitmap.getWidth()) * 0.9f;
        ringMatrix.setScale(ringScale, ringScale);

        rimBounds = new RectF();
        rimBounds.set(faceBounds.left + 0.02f, faceBounds.top + 0.02f,
                faceBounds.right - 0.02f, faceBounds.bottom - 0.02f);

        labelBounds = new RectF();
        labelBounds.set(faceBounds.left + 0.02f, faceBounds.top + 0.02f,
                faceBounds.right - 0.02f, faceBounds.bottom - 0.02f);

        arcBounds = new RectF();
        arcBounds.set(faceBounds.left + 0.02f, faceBounds.top + 0.02f,
                faceBounds.right - 0.02f, faceBounds.bottom - 0.02f);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(Color.WHITE);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
    }

    /**
     * Draws the ring of the gauge.
     *
     * @param canvas The canvas to draw on.
     */
    private void drawRing(Canvas canvas) {
        // Center the ring
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // Shifts the scaled ring so it is centered on (0.5, 0.5).
        canvas.translate(0.5f - ringBitmap.getWidth() * ringScale / 2.0f,
                0.5f - ringBitmap.getHeight() * ringScale / 2.0f);

        canvas.drawBitmap(ringBitmap, ringMatrix, ringPaint);
        canvas.restore();
    }

    /**
     * Draws a disc whose upper part is cleared according to the pitch and
     * which is rotated by the roll.
     *
     * @param canvas The canvas to draw on.
     */
    private void drawRotating(Canvas canvas) {
        // A new full-size bitmap is built on every frame, and the previous frame's bitmap is
        // recycled first.
        if (rotatingBitmap != null) {
            rotatingBitmap.recycle();
        }

        rotatingBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas rotatingCanvas = new Canvas(rotatingBitmap);
        // Scaled so that faceBounds, given in width units, maps onto pixels.
        float scale = getWidth();
        rotatingCanvas.scale(scale, scale);

        // The disc always covers faceBounds exactly, whatever arcBounds held before.
        arcBounds.set(faceBounds.left, faceBounds.top, faceBounds.right,
                faceBounds.bottom);

        // Draw the face as a filled circle
        rotatingCanvas
                .drawArc(arcBounds, 0.0f, 360.0f, true, arcPaint);

        // The number of rows erased from the top is h/2 - h/1.2 * pitch. For h = 300, pitch 0
        // erases 150 rows, 0.6 erases none and -0.6 erases all 300. A higher pitch therefore
        // leaves more of the white disc showing.
        int[] pixels = new int[rotatingBitmap.getHeight() * rotatingBitmap.getWidth()];

        rotatingBitmap.getPixels(pixels, 0, rotatingBitmap.getWidth(), 0, 0,
                rotatingBitmap.getWidth(), rotatingBitmap.getHeight());

        // Every entry becomes transparent, so the setPixels call below erases rows rather than
        // restoring them.
        for (int i = 0; i < rotatingBitmap.getHeight() * rotatingBitmap.getWidth(); i++) {
            pixels[i] = Color.TRANSPARENT;
        }

        // Clear the rows above the pitch line
        rotatingBitmap.setPixels(pixels, 0, rotatingBitmap.getWidth(), 0, 0,
                rotatingBitmap.getWidth(),
                (int) (rotatingBitmap.getHeight() / 2 - rotatingBitmap.getHeight() / 1.2 * angles[1]));

        // Rotate the disc around its center by the roll angle
        float rotAngle = (float) Math.toDegrees(angles[2]);
        // This runs on the unscaled frame canvas, so the pivot is the bitmap center in pixels.
        // angles[2] is treated as radians: 0.5 turns the disc about 28.6 degrees.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.rotate(rotAngle, rotatingBitmap.getWidth() / 2.0f,
                rotatingBitmap.getHeight() / 2.0f);
        canvas.drawBitmap(rotatingBitmap, 0, 0, bitmapPaint);
        canvas.restore();
    }

    /**
     * Create a bitmap for the bezel of the gauge.
     */
    private void createBezel() {
        if (bezelBitmap != null) {
            bezelBitmap.recycle();
        }

        // Needs a nonzero laid-out size, because Bitmap.createBitmap rejects 0.
        bezelBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas backgroundCanvas = new Canvas(bezelBitmap);
        float scale = getWidth();
        backgroundCanvas.scale(scale, scale);

        drawRing(backgroundCanvas);
    }

    /**
     * Draw the bezel to the canvas.
     *
     * @param canvas A canvas to draw with.
     */
    private void drawBezel(Canvas canvas) {
        if (bezelBitmap == null) {
            Log.w(TAG, "Bezel not created");
        } else {
            canvas.drawBitmap(bezelBitmap, 0, 0, bitmapPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int chosenWidth;
        int chosenHeight;

        // The view is always square. In portrait the width spec decides; otherwise the height spec
        // decides, and the other side copies it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            chosenWidth = measureSize(widthMode, widthSize);
            chosenHeight = chosenWidth;
        } else {
            chosenHeight = measureSize(heightMode, heightSize);
            chosenWidth = chosenHeight;
        }

        setMeasuredDimension(chosenWidth, chosenHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "Size changed to " + w + "x" + h);

        createBezel();
    }

    /**
     * Measure the size when the view layout is set to wrap_content.
     */
    private int measureSize(int mode, int sizeWithPadding) {
        int result;

        // EXACTLY and AT_MOST both take the offered size. Only UNSPECIFIED uses the preferred
        // size.
        if (mode == MeasureSpec.EXACTLY) {
            // Use the entire view given to us
            result = sizeWithPadding;
        } else if (mode == MeasureSpec.AT_MOST) {
            // Use the maximum size available
            result = sizeWithPadding;
        } else {
            // If "UNKNOWN" is specified, use the preferred size
            result = getPreferredSize();
        }

        return result;
    }

    /**
     * Returns the preferred size of the view.
     *
     * @return The preferred size of the view.
     */
    private int getPreferredSize() {
        // This is raw pixels, with no density scaling.
        return 300;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle state = new Bundle();
        state.putParcelable("superState", superState);

        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The state must be the Bundle built by onSaveInstanceState, or this cast fails.
        Bundle savedState = (Bundle) state;
        Parcelable superState = savedState.getParcelable("superState");
        super.onRestoreInstanceState(superState);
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
    public void run() {
        // CLEAR mode zeroes every pixel of the old frame. The bezel is drawn first, and the disc
        // is drawn on top of it in pixel space.
        Canvas canvas = lockCanvas(null);

        // Clear the previous frame
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        drawBezel(canvas);

        // Draw the rotating disc to the canvas
        drawRotating(canvas);

        // Scale the active canvas so that we can draw using 0.0 to 1.0 instead
        // of pixel measurements
        float scale = getWidth();
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);

        canvas.restore();

        unlockCanvasAndPost(canvas);

        // Since this gauge is responsible for updating its own state, schedule
        // the next update cycle
        handler.postDelayed(this, FRAME_DELAY);
    }

    @Override
    public void setTitle(String gaugeTitle) {
        this.title = gaugeTitle;
    }

    @Override
    public void setUnitsOfMeasure(int unitsOfMeasure) {
        this.unitsOfMeasure = unitsOfMeasure;
    }

    @Override
    public void setValue(float[] angles) {
        // The array must have at least three entries: index 1 is pitch and index 2 is roll. The
        // reference is kept, so the clamp below writes into the caller's array, and later changes
        // by the caller show on the next frame.
        this.angles = angles;

        // Limit the pitch
        if (this.angles[1] > 0.6) {
            // At ±0.6 the row count h/2 - h/1.2 * pitch reaches 0 or h, so drawRotating never
            // erases fewer than none or more than all rows.
            this.angles[1] = 0.6f;
        }
        if (this.angles[1] < -0.6) {
            this.angles[1] = -0.6f;
        }
    }
}
