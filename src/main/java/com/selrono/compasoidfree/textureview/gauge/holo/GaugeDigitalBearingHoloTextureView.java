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
import android.text.TextPaint;
import android.util.Log;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.textureview.gauge.GaugeTextureView;

import java.text.DecimalFormat;

/**
 * Draws the value as a whole number with a degree sign over a ring bitmap. The ring is
 * pre-rendered once per size. Positions are in units of the view width, so 1.0 is the full width.
 */
@TargetApi(14)
public final class GaugeDigitalBearingHoloTextureView extends GaugeTextureView {
	private static final String TAG = GaugeDigitalBearingHoloTextureView.class
			.getSimpleName();

	private RectF outerBounds;
	private RectF innerBounds;

	private Paint backgroundPaint;
	private Bitmap backgroundBitmap;

	private Paint ringPaint;
	private Bitmap ringBitmap;
	private Matrix ringMatrix;
	private float ringScale;

	private Paint titlePaint;
	private Paint valuePaint;

	private float value = 0.0f;
	private DecimalFormat valueFormat = new DecimalFormat("#");

	private String title = "Gauge";
	private int unitsOfMeasure = 0;

	private BitmapFactory.Options decodeOptions;

	public GaugeDigitalBearingHoloTextureView(Context context) {
		super(context);
	}

	@Override
	protected void onInit() {
		// Decode options for the ring bitmap
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inBitmap = ringBitmap;
		decodeOptions.inMutable = true;
		// The decode is full size. ringScale is computed from the decoded width, so the ring still
		// ends up 0.9 units wide whatever the decoded pixel size is.
		decodeOptions.inSampleSize = 1;

		// Allow the decoded pixels to be purged under memory pressure
		decodeOptions.inPurgeable = true;

		// Outer bounds of the gauge face
		outerBounds = new RectF(0.1f, 0.1f, 0.9f, 0.9f);

		// Inner bounds used to position the text
		innerBounds = new RectF();
		// The text box is inset 0.03 from the face, so it spans 0.13 to 0.87 on both axes.
		innerBounds.set(outerBounds.left + 0.03f, outerBounds.top + 0.03f,
				outerBounds.right - 0.03f, outerBounds.bottom - 0.03f);

		// Set up the paint for the ring
		ringPaint = new Paint();
		ringPaint.setFilterBitmap(true);
		ringPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		ringPaint.setAntiAlias(true);

		// Load and setup the ring bitmap
		ringBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.micro_gauge_compass_ring_holo, decodeOptions);
		ringMatrix = new Matrix();
		// This must follow the decode. The ring is drawn at 0.9 of the view width: a 600 px wide
		// bitmap gives 0.0015, which is 270 px in a 300 px view.
		ringScale = (1.0f / ringBitmap.getWidth()) * 0.9f;
		ringMatrix.setScale(ringScale, ringScale);

		titlePaint = new TextPaint();
		// Text sizes are in width units because drawText runs on a canvas scaled by the width.
		// Here 0.1 is 30 px in a 300 px view.
		titlePaint.setTextSize(0.1f);
		titlePaint.setColor(Color.WHITE);
		titlePaint.setAntiAlias(true);
		titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setLinearText(true);

		valuePaint = new TextPaint();
		valuePaint.setTextSize(0.3f);
		valuePaint.setColor(Color.WHITE);
		valuePaint.setAntiAlias(true);
		valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setLinearText(true);

		backgroundPaint = new Paint();
		backgroundPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setFilterBitmap(true);
	}

	/**
	 * Draws the ring of the gauge.
	 *
	 * @param canvas The canvas to draw on.
	 */
	private void drawRing(Canvas canvas) {
		// Center the ring
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// Shifts the scaled ring so it is centered on (0.5, 0.5). A 0.9-wide ring starts at x
		// 0.05.
		canvas.translate(0.5f - ringBitmap.getWidth() * ringScale / 2.0f,
				0.5f - ringBitmap.getHeight() * ringScale / 2.0f);

		canvas.drawBitmap(ringBitmap, ringMatrix, ringPaint);
		canvas.restore();
	}

	/**
	 * Draws the title and value to the Digital Bearing gauge.
	 *
	 * @param canvas
	 *            The canvas to draw on.
	 */
	private void drawText(Canvas canvas) {
		// The "#" pattern rounds to a whole number, half-even: 359.6 shows "360°" and 2.5 shows
		// "2°". The value is centered at x 0.53 on baseline 0.58, and the title at x 0.51 on
		// baseline 0.73.
		canvas.drawText(valueFormat.format(value) + "\u00B0",
				innerBounds.left + 0.4f, innerBounds.top + 0.45f, valuePaint);
		canvas.drawText(title, innerBounds.left + 0.38f,
				innerBounds.top + 0.6f, titlePaint);
	}

	/**
	 * Draws the background image that the text will be drawn onto.
	 * Does not clear the canvas before drawing.
	 *
	 * @param canvas
	 *            The canvas to draw on.
	 */
	private void drawBackground(Canvas canvas) {
		// Until onSizeChanged has built the bitmap, frames show the text without the ring.
		if (backgroundBitmap == null) {
			Log.w(TAG, "Background not created");
		} else {
			canvas.drawBitmap(backgroundBitmap, 0, 0, backgroundPaint);
		}
	}

	/**
	 * Creates a bitmap for the background of the gauge.
	 *
	 */
	private void createBackground() {
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
		}

		// Needs a nonzero laid-out size, because Bitmap.createBitmap rejects a width or height of
		// 0. The previous bitmap is recycled first.
		backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas backgroundCanvas = new Canvas(backgroundBitmap);
		// Scaling both axes by the width gives unit coordinates on both, which holds because
		// onMeasure keeps the view square.
		float scale = getWidth();
		backgroundCanvas.scale(scale, scale);

		drawRing(backgroundCanvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int chosenWidth;
		int chosenHeight;

		// The view is always square. In portrait the width spec decides; in any other orientation
		// the height spec decides, and the other side copies it.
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

		createBackground();
	}

	/**
	 * Measure the size when the view layout is set to wrap_content.
	 */
	private int measureSize(int mode, int sizeWithPadding) {
		int result;

		// EXACTLY and AT_MOST both take the offered size. Only UNSPECIFIED falls back to the
		// preferred size.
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
		// This is raw pixels, not scaled by screen density.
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
		// CLEAR mode zeroes every pixel, so nothing of the last frame survives. The pixel-sized
		// background must be drawn before the canvas is scaled, or it would be enlarged by the
		// view width. The text is drawn after the scaling.
		Canvas canvas = lockCanvas(null);

		// Clear the previous frame
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// Draw the background to the canvas
		drawBackground(canvas);

		// Scale the active canvas so that we can draw using 0.0 to 1.0 instead
		// of pixel measurements
		float scale = getWidth();
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);

		drawText(canvas);

		canvas.restore();
		// Each pass posts one more pass 32 ms later, about 31 frames a second, so a single run
		// call keeps the loop going.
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
	public void setValue(float value) {
		this.value = value;
	}
}
