/*
 * Draws a fixed airplane bitmap, prints the current value as whole degrees, and draws the title
 * beneath it, redrawing all of it each frame in run. setValue stores the value only in manual
 * mode; otherwise it resets it to 0. Coordinates lie in a unit square that run scales up by the
 * view width, so positions, text sizes and the bitmap's scale are all fractions of the view's
 * side.
 */
package com.selrono.compasoidfree.surfaceview.gauge.airplane;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import java.text.DecimalFormat;

import unnamed.DeviceCapabilities;

/**
 * Gauge Digital Airplane Surface View implements an airplane surface view that
 * provides bearing data. 
 *
 */
public final class GaugeDigitalAirplaneSurfaceView extends GaugeSurfaceView
{

	@SuppressWarnings("unused")
	private static final String TAG = GaugeDigitalAirplaneSurfaceView.class
			.getSimpleName();

	private BitmapFactory.Options bitmapOptions;

	private Paint defaultPaint;

	// Background
	private Bitmap airplaneBitmap;
	private Paint bitmapPaint;
	/**
	 * 0.9 divided by the bitmap width, so the airplane spans 90% of the view.
	 */
	private float bitmapScale;
	private Matrix bitmapMatrix;

	// Face
	private RectF faceBounds;

	// Center
	private Paint valuePaint;
	private Paint titlePaint;

	/**
	 * faceBounds shrunk by 0.02 on each side, giving 0.12 to 0.88; text is placed relative to its
	 * top-left corner.
	 */
	private RectF textBounds;

	private float value = 0;

	/**
	 * The "#" pattern prints no decimals, so 123.6 becomes "124".
	 */
	private DecimalFormat format = new DecimalFormat("#");

	private boolean manual;

	private String title = "Gauge";
	private int unitsOfMeasure = 0;

	public GaugeDigitalAirplaneSurfaceView(Context context, boolean manual) {
		super(context);
		this.manual = manual;
	}

	/**
	 * Get the size based upon measured dimension.
	 * 
	 * @param mode
	 * @param measuredDimension
	 * @return the measured dimension for EXACTLY or AT_MOST, else the preferred size
	 */
	private int measureSize(int mode, int measuredDimension) {
		// UNSPECIFIED falls back to the 300 px preferred size, while AT_MOST takes the full
		// allowed size.
		if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) {
			return measuredDimension;
		} else {
			return getPreferredSize();
		}
	}

	private void drawImage(Canvas canvas) {
		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		// Horizontal offset is 0.5 - 0.45 = 0.05; the vertical offset depends on the bitmap's
		// height at the same scale.
		canvas.translate(
				(0.5f - ((airplaneBitmap.getWidth() * bitmapScale) / 2.0f)),
				(0.5f - ((airplaneBitmap.getHeight() * bitmapScale) / 2.0f)));

		canvas.drawBitmap(airplaneBitmap, bitmapMatrix, bitmapPaint);
		canvas.restore();
	}

	private void drawText(Canvas canvas) {
		// A degree sign is appended, so a value of 45 shows as "45°".
		String text = format.format(value) + "\u00B0";
		// With center alignment, the value is centered at x = 0.12 + 0.4 = 0.52 with its baseline
		// at y = 0.57, and the title is centered at x = 0.50 with its baseline at y = 0.77.
		canvas.drawText(text, textBounds.left + 0.4f, textBounds.top + 0.45f,
				valuePaint);
		canvas.drawText(title, textBounds.left + 0.38f, textBounds.top + 0.65f,
				titlePaint);
	}

	/**
	 * Get the preferred dimension.
	 * 
	 * @return the preferred size in pixels
	 */
	private int getPreferredSize() {
		return 300;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onInit() {
		bitmapOptions = new BitmapFactory.Options();

		if (DeviceCapabilities.isHoneycombOrNewer()) {
			// On later onInit calls this names the previous bitmap, so the decoder can reuse its
			// memory; on the first call it is still null.
			bitmapOptions.inBitmap = airplaneBitmap;
			bitmapOptions.inMutable = true;
		}

		bitmapOptions.inSampleSize = 1;
		bitmapOptions.inPurgeable = true;

		faceBounds = new RectF(0.1f, 0.1f, 0.9f, 0.9f);

		airplaneBitmap = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.micro_airplane_compass, bitmapOptions);
		bitmapMatrix = new Matrix();
		// Computed after decoding because it divides by the decoded bitmap's width.
		bitmapScale = 1.0f / airplaneBitmap.getWidth() * 0.9f;
		bitmapMatrix.setScale(bitmapScale, bitmapScale);

		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setStyle(Paint.Style.FILL);

		textBounds = new RectF();
		textBounds.set(faceBounds.left + 0.02f, faceBounds.top + 0.02f,
				faceBounds.right - 0.02f, faceBounds.bottom - 0.02f);

		titlePaint = new TextPaint();
		// Sizes are in unit coordinates: after run's scale, 0.1 is a tenth of the view width, or
		// 30 px on a 300 px view.
		titlePaint.setTextSize(0.1f);
		titlePaint.setColor(Color.WHITE);
		titlePaint.setAntiAlias(true);
		titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setLinearText(true);

		valuePaint = new TextPaint();
		valuePaint.setTextSize(0.2f);
		valuePaint.setColor(Color.rgb(255, 136, 0));
		valuePaint.setAntiAlias(true);
		valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setLinearText(true);

		defaultPaint = new Paint();
		defaultPaint.setFilterBitmap(true);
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
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		int width, height;

		// Portrait sizes from the width spec and landscape from the height spec; either way the
		// result is square.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = measureSize(MeasureSpec.getMode(widthMeasureSpec),
					parentWidth);
			height = width;
		} else {
			height = measureSize(MeasureSpec.getMode(heightMeasureSpec),
					parentHeight);
			width = height;
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Expects the Bundle built by onSaveInstanceState, with the parent state under
		// "superState".
		Bundle bundle = (Bundle) state;
		Parcelable parcelable = bundle.getParcelable("superState");
		super.onRestoreInstanceState(parcelable);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable parcelable = super.onSaveInstanceState();
		Bundle bundle = new Bundle();
		bundle.putParcelable("superState", parcelable);
		return bundle;
	}

	// Render loop
	@Override
	public void run() {
		Canvas canvas = holder.lockCanvas();

		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// Scaling by the width maps the unit square onto the view; onMeasure keeps the view
		// square, so one factor fits both axes.
		float scale = getWidth();
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);

		// Draw the background
		drawImage(canvas);

		// Draw the value and the title
		drawText(canvas);

		canvas.restore();

		holder.unlockCanvasAndPost(canvas);

		// Reposts itself; the loop ends only when stop removes this callback.
		handler.postDelayed(this, FRAME_DELAY);
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void setUnitsOfMeasure(int units) {
		this.unitsOfMeasure = units;
	}

	@Override
	public void setValue(float value) {
		if(manual)
		{
			this.value = value;
		}
		else
		{
			// Outside manual mode any incoming value is discarded, so the display shows 0.
			this.value = 0;
		}
	}
}
