/*
 * Draws an airplane-style compass as a fixed bezel bitmap with a face bitmap on top, rotated about
 * the view's center. In manual mode setValue sets the face angle. Otherwise each frame advances a
 * start-up spin through updateRotation until ten seconds have passed, after which the face keeps
 * its last angle. Drawing uses unit coordinates: run scales the canvas by the view width, and each
 * bitmap's matrix shrinks it to a fraction of that unit square.
 */
package com.selrono.compasoidfree.surfaceview.gauge.airplane;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import unnamed.DeviceCapabilities;

/**
 * Gauge Bearing Airplane Surface View implements an airplane surface view that
 * provides bearing data. 
 *
 */
public final class GaugeBearingAirplaneSurfaceView extends GaugeSurfaceView
{

	@SuppressWarnings("unused")
	private static final String TAG = GaugeBearingAirplaneSurfaceView.class
			.getSimpleName();

	private BitmapFactory.Options bezelOptions;
	private BitmapFactory.Options faceOptions;

	// Background
	private Bitmap bezelBitmap;
	private Paint bezelPaint;
	/**
	 * Pixel-to-unit factor of 0.9 divided by the bezel width, so the bezel spans 90% of the view;
	 * a 400 px wide bitmap gives 0.00225.
	 */
	private float bezelScale;
	private Matrix bezelMatrix;

	// Center
	private Paint defaultPaint;

	// Compass
	private Paint facePaint;
	private Bitmap faceBitmap;
	private Matrix faceMatrix;
	private float faceScale;

	/**
	 * When true, only setValue changes rotation and the start-up spin is skipped.
	 */
	private boolean manual = false;
	
	private float rotation = 0;
	private String title = "Bearing";
	private int unitsOfMeasure = 0;

	/**
	 * Zero means the spin has not begun; the first updateRotation call sets it in seconds.
	 */
	private double startTime = 0;
	private double elapsed = 0;

	public GaugeBearingAirplaneSurfaceView(Context context, boolean manual) {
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

	private void drawBezel(Canvas canvas) {
		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		// Centers the scaled bezel in the unit square: a width of 0.9 units gives an offset of 0.5
		// - 0.45 = 0.05.
		canvas.translate(
				(0.5f - ((bezelBitmap.getWidth() * bezelScale) / 2.0f)),
				(0.5f - ((bezelBitmap.getHeight() * bezelScale) / 2.0f)));
		canvas.drawBitmap(bezelBitmap, bezelMatrix, bezelPaint);

		canvas.restore();
	}

	private void drawFace(Canvas canvas) {
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// The pivot (0.5, 0.5) is the view's center because run has already scaled the canvas to
		// unit coordinates.
		canvas.rotate(rotation, 0.5f, 0.5f);

		canvas.translate(
				(0.5f - ((faceBitmap.getWidth() * faceScale) / 2.0f)),
				(0.5f - ((faceBitmap.getHeight() * faceScale) / 2.0f)));
		canvas.drawBitmap(faceBitmap, faceMatrix, facePaint);

		canvas.restore();
	}

	private void updateRotation() {
		if (startTime == 0) {
			startTime = System.nanoTime() / 1000000000.0;
		}
		
		elapsed = (System.nanoTime() / 1000000000.0) - startTime;
		
		// In degrees this is 360 minus 360 times log10(elapsed): 360 at 1 s, 180 at about 3.16 s
		// and 0 at 10 s, so the angle falls ever more slowly as time passes.
		rotation = (float) Math.toDegrees((float) (2.0f * Math.PI - (2.0f * Math.PI * Math
				.log10(elapsed))));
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
		bezelOptions = new BitmapFactory.Options();

		// On later onInit calls inBitmap names the previous bezel, so the decoder can reuse its
		// memory; on the first call it is still null.
		if (DeviceCapabilities.isHoneycombOrNewer()) {
			bezelOptions.inBitmap = bezelBitmap;
			bezelOptions.inMutable = true;
		}

		bezelOptions.inSampleSize = 1;
		bezelOptions.inPurgeable = true;

		bezelBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.airplane_gauge_bezel, bezelOptions);
		bezelMatrix = new Matrix();
		// Computed after decoding because it divides by the decoded bitmap's width.
		bezelScale = 1.0f / bezelBitmap.getWidth() * 0.9f;
		bezelMatrix.setScale(bezelScale, bezelScale);

		bezelPaint = new Paint();
		bezelPaint.setFilterBitmap(true);
		bezelPaint.setStyle(Paint.Style.FILL);

		faceOptions = new BitmapFactory.Options();

		if (DeviceCapabilities.isHoneycombOrNewer()) {
			faceOptions.inBitmap = faceBitmap;
			faceOptions.inMutable = true;
			faceOptions.inSampleSize = 1;
			faceOptions.inPurgeable = true;
		}

		facePaint = new Paint();
		facePaint.setFilterBitmap(true);
		facePaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		facePaint.setAntiAlias(true);

		faceBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.airplane_compass_face, faceOptions);
		faceMatrix = new Matrix();
		// The face spans 80% of the view, inside the bezel's 90%.
		faceScale = 1.0f / faceBitmap.getWidth() * 0.8f;
		faceMatrix.setScale(faceScale, faceScale);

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
		// Only the height spec is read, and the view is made square at that height.
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		height = measureSize(heightMode, height);

		setMeasuredDimension(height, height);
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

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight) {

	}

	// Render loop
	@Override
	public void run() {
		Canvas canvas = holder.lockCanvas();

		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// Scaling by the width maps the unit square onto the view; onMeasure keeps it square, so
		// one factor fits both axes.
		float scale = getWidth();

		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		canvas.scale(scale, scale);

		// Draw the background
		drawBezel(canvas);

		// Draw the primary compass
		drawFace(canvas);

		// Rotation is updated after drawing, so each frame shows the angle computed on the frame
		// before; once elapsed reaches 10 it stops changing.
		if (!manual && elapsed < 10) {
			updateRotation();
		}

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
			// Subtracted from 360 so the face turns opposite to the bearing; a value of 90 gives
			// 270.
			rotation = 360 - value;
		}
	}
}
