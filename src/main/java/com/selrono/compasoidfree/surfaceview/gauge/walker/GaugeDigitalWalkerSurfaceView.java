package com.selrono.compasoidfree.surfaceview.gauge.walker;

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

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import java.text.DecimalFormat;

import unnamed.DeviceCapabilities;

/**
 * A digital gauge that displays a value and a title.
 */
public final class GaugeDigitalWalkerSurfaceView extends GaugeSurfaceView {
	
	private static final String TAG = GaugeDigitalWalkerSurfaceView.class
			.getSimpleName();

	private Bitmap backgroundBitmap;
	private Paint backgroundPaint;

	private BitmapFactory.Options decodeOptions;

	private Bitmap gaugeBitmap;
	private Paint gaugePaint;
	private Matrix gaugeMatrix;
	private float gaugeScale;

	/**
	 * Shown rounded to a whole number. It is forced to 0 when the gauge is not manual.
	 */
	private float value = 0f;
	/**
	 * The "#" pattern prints no decimals and rounds half-even, so 12.5 gives "12" and 13.5 gives
	 * "14". Negative values keep the minus sign.
	 */
	private DecimalFormat formatter = new DecimalFormat("#");

	private RectF outerBounds;
	private RectF innerBounds;

	private Paint labelPaint;
	private Paint valuePaint;

	// The title text
	private String title = "Gauge";

	// Units of measure (Degrees)
	private int unitsOfMeasure = 0;

	/**
	 * When false, setValue always stores zero.
	 */
	private boolean manualMode;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            The context.
	 * @param manualMode
	 *            True if the value will be set manually, or false if the
	 *            gauge always shows zero.
	 */
	public GaugeDigitalWalkerSurfaceView(Context context,
			boolean manualMode) {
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

		if (measureSpecMode == MeasureSpec.UNSPECIFIED) {
			result = getPreferredSize();
		} else if (measureSpecMode == MeasureSpec.AT_MOST) {
			result = measureSpecSize;
		} else if (measureSpecMode == MeasureSpec.EXACTLY) {
			result = measureSpecSize;
		}

		return result;
	}

	private void drawGaugeBitmap(Canvas canvas) {
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.translate(0.5f - (gaugeBitmap.getWidth() * gaugeScale) / 2, 0.5f
				- (gaugeBitmap.getHeight() * gaugeScale) / 2);
		canvas.drawBitmap(gaugeBitmap, gaugeMatrix, gaugePaint);
		canvas.restore();
	}

	private void drawValue(Canvas canvas) {
		// Units value 0 adds a degree sign. Any other value shows the bare number.
		if (unitsOfMeasure == 0) {
			// Text is centre-aligned, so x is the midpoint: 0.12 + 0.40 = 0.52, with the baseline
			// at 0.57. The title below is centred at 0.50 with its baseline at 0.72.
			canvas.drawText(formatter.format(value) + "\u00B0",
					innerBounds.left + 0.40f, innerBounds.top + 0.45f,
					valuePaint);
		} else {
			canvas.drawText(formatter.format(value), innerBounds.left + 0.40f,
					innerBounds.top + 0.45f, valuePaint);
		}

		// Draw the gauge title
		canvas.drawText(title, innerBounds.left + 0.38f, innerBounds.top
				+ 0.60f, labelPaint);
	}

	private void drawBackground(Canvas canvas) {
		if (backgroundBitmap != null) {
			canvas.drawBitmap(backgroundBitmap, 0, 0, backgroundPaint);
		}
	}

	/**
	 * Create the background image.
	 */
	private void createBackground() {
		// Release the previous bitmap
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
		}

		// Create the background
		backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);

		// Create the buffered canvas
		Canvas backgroundCanvas = new Canvas(backgroundBitmap);

		// Scale our drawing to the size of our canvas
		float scale = getWidth();
		backgroundCanvas.scale(scale, scale);

		drawGaugeBitmap(backgroundCanvas);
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
			// Passes the previous gauge bitmap to the decoder for reuse. It is null before the
			// first decode.
			decodeOptions.inBitmap = gaugeBitmap;
			decodeOptions.inMutable = true;
		}

		decodeOptions.inSampleSize = 1;
		decodeOptions.inPurgeable = true;

		outerBounds = new RectF(0.1f, 0.1f, 0.9f, 0.9f);

		gaugeBitmap = BitmapFactory.decodeResource(this.getContext()
				.getResources(), R.drawable.micro_walkers_gauge, decodeOptions);
		gaugeMatrix = new Matrix();
		// The gauge image spans 90% of the view width, leaving 0.05 margins once centred.
		gaugeScale = (1.0f / gaugeBitmap.getWidth()) * 0.90f;
		gaugeMatrix.setScale(gaugeScale, gaugeScale);

		gaugePaint = new Paint();
		gaugePaint.setFilterBitmap(true);
		gaugePaint.setStyle(Paint.Style.FILL);

		// The innerBounds for the gauge.
		innerBounds = new RectF();
		// Inner bounds run 0.12–0.88 in unit coordinates. The text positions in drawValue are
		// offsets from its top-left corner.
		innerBounds.set(outerBounds.left + 0.02f, outerBounds.top + 0.02f,
				outerBounds.right - 0.02f, outerBounds.bottom - 0.02f);

		// The labelPaint used for drawing the title.
		labelPaint = new TextPaint();
		// Text size is in unit coordinates: 0.1 on a 300 px view is 30 px, and the value text at
		// 0.3 is 90 px.
		labelPaint.setTextSize(0.1f);
		labelPaint.setColor(Color.WHITE);
		labelPaint.setAntiAlias(true);
		labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setLinearText(true);

		valuePaint = new TextPaint();
		valuePaint.setTextSize(0.3f);
		valuePaint.setColor(Color.rgb(209, 25, 25));
		valuePaint.setAntiAlias(true);
		valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setLinearText(true);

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
	 *            A value of 0 represents degrees and shows a degree sign.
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
		int measureWidth = 0;

		// Portrait sizes the square by the width spec and landscape by the height spec. Either way
		// the view stays square.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			measureWidth = measureDimension(
					MeasureSpec.getMode(widthMeasureSpec),
					MeasureSpec.getSize(widthMeasureSpec));
		} else {
			measureWidth = measureDimension(
					MeasureSpec.getMode(heightMeasureSpec),
					MeasureSpec.getSize(heightMeasureSpec));
		}

		int measureHeight = measureWidth;

		setMeasuredDimension(measureWidth, measureHeight);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Bundle bundle = (Bundle) state;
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
		// Drawn after the background copy so the text stays on top.
		drawValue(canvas);
		canvas.restore();

		holder.unlockCanvasAndPost(canvas);
		// Redraws every 32 ms.
		handler.postDelayed(this, FRAME_DELAY);
	}

	/**
	 * Sets the displayed value; the gauge shows zero unless the value is set
	 * manually.
	 * @param value
	 *            The value to display.
	 */
	@Override
	public void setValue(float value) {
		// Outside manual mode the input is discarded and the gauge shows 0.
		if (manualMode) {
			this.value = value;
		} else {
			this.value = 0;
		}
	}

}
