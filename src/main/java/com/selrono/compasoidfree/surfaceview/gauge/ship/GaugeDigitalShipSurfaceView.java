package com.selrono.compasoidfree.surfaceview.gauge.ship;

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
import android.view.View;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import java.text.DecimalFormat;

import unnamed.DeviceCapabilities;

/**
 * Shows the value as centred text over a cached gauge bitmap. When showValue is false, the readout
 * is always 0.
 */
public final class GaugeDigitalShipSurfaceView extends GaugeSurfaceView {
	@SuppressWarnings("unused")
	private static final String TAG = GaugeDigitalShipSurfaceView.class
			.getSimpleName();

	// The current value of the gauge.
	private float value = 0f;

	// The value format of the gauge.
	private DecimalFormat format = new DecimalFormat("#");

	// The bounds of the gauge.
	private RectF bounds;
	// The bounds of the text.
	private RectF textBounds;

	// Objects for drawing the gauge
	private Bitmap gaugeBitmap;
	private BitmapFactory.Options gaugeOptions;
	private Paint gaugePaint;
	private Matrix gaugeMatrix;
	private float gaugeScale;

	// Object for drawing the background
	private Bitmap background;
	private Paint backgroundPaint;

	/**
	 * Objects for drawing the label and value text.
	 */
	private Paint labelPaint;
	private Paint valuePaint;

	/**
	 * The title of the gauge
	 */
	private String title = "Gauge";

	// The units of measure
	private int unitsOfMeasure = 0;

	/**
	 * Show or hide the value.
	 */
	private boolean showValue = false;

	public GaugeDigitalShipSurfaceView(final Context context,
			final boolean showValue) {
		super(context);

		// showValue is fixed when the view is constructed.
		this.showValue = showValue;
	}

	/**
	 * Get the measurement of the gauge.
	 * 
	 * @param specMode
	 *            Measure specification mode.
	 * @param specSize
	 *            Measure specification size.
	 * @return The size of the gauge.
	 */
	private int measureSize(final int specMode, final int specSize) {
		// AT_MOST and EXACTLY both take the offered size. UNSPECIFIED, or any other mode, falls
		// back to 300 px.
		int result = 0;

		switch (specMode) {
		case View.MeasureSpec.AT_MOST:
			result = specSize;
			break;

		case View.MeasureSpec.EXACTLY:
			result = specSize;
			break;

		case View.MeasureSpec.UNSPECIFIED:
			result = getPreferredSize();
			break;

		default:
			result = getPreferredSize();
			break;
		}

		return result;
	}

	/**
	 * Draw the gauge.
	 * 
	 * @param canvas
	 *            The canvas to be drawn on via the draw call.
	 */
	private void drawGauge(final Canvas canvas) {
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// The canvas is in view-width units, so this centres the scaled bitmap at (0.5, 0.5).
		canvas.translate(
				0.5f - ((gaugeBitmap.getWidth() * gaugeScale) / 2.0f), 0.5f
						- ((gaugeBitmap.getHeight() * gaugeScale) / 2.0f));
		canvas.drawBitmap(gaugeBitmap, gaugeMatrix, gaugePaint);
		canvas.restore();
	}

	/**
	 * Draw the text in the gauge.
	 * 
	 * @param canvas
	 *            The canvas to be drawn on via the draw call.
	 */
	private void drawText(final Canvas canvas) {
		// Units of measure 0 get a degree sign.
		if (unitsOfMeasure == 0) {
			// The "#" pattern formats with no decimals, so 12.6 shows as "13". The value baseline
			// sits at (0.52, 0.57).
			canvas.drawText(format.format(value) + "\u00b0", textBounds.left + 0.40f,
					textBounds.top + 0.45f, valuePaint);
		} else {
			canvas.drawText(format.format(value), textBounds.left + 0.40f,
					textBounds.top + 0.45f, valuePaint);
		}

		// The label is centred near x = 0.50 with its baseline at 0.72, below the value.
		canvas.drawText(title, textBounds.left + 0.38f, textBounds.top + 0.60f,
				labelPaint);
	}

	/**
	 * Draw the background of the gauge.
	 * 
	 * @param canvas
	 *            The canvas to be drawn on via the draw call.
	 */
	private void drawBackground(final Canvas canvas) {
		// background is null until the first onSizeChanged; frames drawn before that show only the
		// text.
		if (background != null) {
			canvas.drawBitmap(background, 0, 0, backgroundPaint);
		}
	}

	/**
	 * Create the background bitmap, which is basically a cache of the gauge.
	 */
	private void createBackground() {
		if (background != null) {
			background.recycle();
		}

		background = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas backgroundCanvas = new Canvas(background);
		float scale = getWidth();
		backgroundCanvas.scale(scale, scale);
		drawGauge(backgroundCanvas);
	}

	/**
	 * Get the preferred size of the gauge.
	 * 
	 * @return The size.
	 */
	private int getPreferredSize() {
		return 300;
	}

	/**
	 * Initialization of the gauge graphics.
	 */
	@Override
	@TargetApi(11)
	protected void onInit() {
		gaugeOptions = new BitmapFactory.Options();

		// When onInit runs again, the gauge bitmap decoded earlier is reused. On the first run
		// gaugeBitmap is still null.
		if (DeviceCapabilities.isHoneycombOrNewer()) {
			gaugeOptions.inBitmap = gaugeBitmap;
			gaugeOptions.inMutable = true;
		}
		gaugeOptions.inSampleSize = 1;
		gaugeOptions.inPurgeable = true;

		// bounds is the unit square inset 10%. textBounds below adds a further 0.02, running from
		// 0.12 to 0.88.
		bounds = new RectF(0.1f, 0.1f, 0.9f, 0.9f);

		gaugeBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.micro_ship_gauge, gaugeOptions);
		gaugeMatrix = new Matrix();
		// The gauge spans 90% of the view width.
		gaugeScale = (1.0f / gaugeBitmap.getWidth()) * 0.90f;
		gaugeMatrix.setScale(gaugeScale, gaugeScale);

		gaugePaint = new Paint();
		gaugePaint.setFilterBitmap(true);
		gaugePaint.setStyle(Paint.Style.FILL);

		textBounds = new RectF();
		textBounds.set(bounds.left + 0.02f, bounds.top + 0.02f, bounds.right
				- 0.02f, bounds.bottom - 0.02f);

		labelPaint = new TextPaint();
		// Text sizes are in view-width units because run() scales the canvas. The label at 0.1 is
		// 10% of the width, and the value at 0.3 is 30%.
		labelPaint.setTextSize(0.1f);
		labelPaint.setColor(Color.rgb(51, 51, 51));
		labelPaint.setAntiAlias(true);
		labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// With centre alignment, the x passed to drawText marks the middle of the text.
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setLinearText(true);

		valuePaint = new TextPaint();
		valuePaint.setTextSize(0.3f);
		valuePaint.setColor(Color.rgb(31, 31, 31));
		valuePaint.setAntiAlias(true);
		valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setLinearText(true);

		backgroundPaint = new Paint();
		backgroundPaint.setFilterBitmap(true);
	}

	/**
	 * Get the title of the gauge
	 * 
	 * @return The Title.
	 */
	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * Get the unit's of measure.
	 * 
	 * @return The unit's of measure.
	 */
	@Override
	public int getUnitsOfMeasure() {
		return unitsOfMeasure;
	}

	/**
	 * Since the Gauge is round, it must always be a 1:1 aspect ratio.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int chosenWidth = 0;
		int chosenHeight = 0;

		// In portrait the size comes from the width spec, and in landscape from the height spec.
		// The other spec is ignored, and the gauge is made square.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			chosenWidth = measureSize(
					MeasureSpec.getMode(widthMeasureSpec),
					MeasureSpec.getSize(widthMeasureSpec));
			chosenHeight = chosenWidth;
		} else {
			chosenHeight = measureSize(
					MeasureSpec.getMode(heightMeasureSpec),
					MeasureSpec.getSize(heightMeasureSpec));
			chosenWidth = chosenHeight;
		}

		setMeasuredDimension(chosenWidth, chosenHeight);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The state must come from onSaveInstanceState below, which stores the parent state under
		// "superState". The two keys have to match.
		Bundle bundle = (Bundle) state;
		Parcelable superState = bundle.getParcelable("superState");
		super.onRestoreInstanceState(superState);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();

		Bundle bundle = new Bundle();
		bundle.putParcelable("superState", superState);

		return bundle;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Rebuilds the cached gauge at the new size.
		createBackground();
	}

	@Override
	public void run() {
		Canvas canvas = holder.lockCanvas();
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		drawBackground(canvas);

		float scale = getWidth();

		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);
		// Only the text is drawn each frame; the gauge comes from the cached background.
		drawText(canvas);
		canvas.restore();

		holder.unlockCanvasAndPost(canvas);

		// Schedules the next frame after 32 ms.
		handler.postDelayed(this, FRAME_DELAY);
	}

	/**
	 * Set the gauge title.
	 * 
	 * @param title
	 *            The title.
	 */
	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Set the gauge units of measure.
	 * 
	 * @param uom
	 *            The units of measure.
	 */
	@Override
	public void setUnitsOfMeasure(int uom) {
		this.unitsOfMeasure = uom;
	}

	/**
	 * Set the value of the gauge
	 */
	@Override
	public void setValue(float value) {
		// When showValue is false, every incoming value is replaced by 0.
		if (showValue) {
			this.value = value;
		} else {
			this.value = 0;
		}
	}
}
