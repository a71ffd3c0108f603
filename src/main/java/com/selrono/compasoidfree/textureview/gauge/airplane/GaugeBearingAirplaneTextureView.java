/*
 * Draws an airplane-style compass: a fixed bezel with a face image on top that turns by the
 * rotation field. When the gauge was created disabled, run spins the face for about ten seconds
 * from a timer; when enabled, setValue sets the rotation from a bearing. onInit decodes both
 * images and sets their unit scales. Each run frame clears the texture, scales the canvas by the
 * view width so 0..1 spans the view, draws both layers and schedules the next frame.
 */
package com.selrono.compasoidfree.textureview.gauge.airplane;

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
 * A custom texture view that draws an airplane compass.
 * 
 * 
 */
@TargetApi(14)
public final class GaugeBearingAirplaneTextureView extends GaugeTextureView
{
	private final static String TAG = GaugeBearingAirplaneTextureView.class
			.getSimpleName();

	private boolean enabled = false;

	private Matrix bezelMatrix;
	private Matrix faceMatrix;

	/**
	 * Face turn in degrees, clockwise about the centre.
	 */
	private float rotation = 0.0f;

	private float bezelScale;
	private float faceScale;

	private BitmapFactory.Options bezelOptions;
	private BitmapFactory.Options faceOptions;

	private Bitmap bezelBitmap;
	private Bitmap faceBitmap;
	private Bitmap spareBitmap;

	private Paint bezelPaint;
	private Paint facePaint;
	private Paint defaultPaint;

	private String title = "Bearing";
	private int unitsOfMeasure = 0;

	/**
	 * Seconds from System.nanoTime; zero means the spin has not started.
	 */
	private double startTime = 0.0;
	private double elapsedTime = 0.0;

	public GaugeBearingAirplaneTextureView(Context context, boolean enabled)
	{
		super(context);
		this.enabled = enabled;
	}

	private int chooseSize(int mode, int size)
	{
		int result = getPreferredSize();
		switch (mode)
		{
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			result = size;
			break;

		case MeasureSpec.UNSPECIFIED:
			break;
		}
		return result;
	}

	private void drawBezel(Canvas canvas)
	{
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// The bezel is scaled to 0.8 unit wide, so it is centred at an offset of 0.5 - 0.4 = 0.1.
		canvas.translate(0.5f - bezelBitmap.getWidth() * bezelScale / 2.0f,
				0.5f - bezelBitmap.getHeight() * bezelScale / 2.0f);
		canvas.drawBitmap(bezelBitmap, bezelMatrix, bezelPaint);
		canvas.restore();
	}

	private void drawFace(Canvas canvas)
	{
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// Rotates about the unit centre before centring the 0.7-unit face at offset 0.15, so the
		// face turns in place.
		canvas.rotate(rotation, 0.5f, 0.5f);
		canvas.translate(0.5f - faceBitmap.getWidth() * faceScale / 2.0f,
				0.5f - faceBitmap.getHeight() * faceScale / 2.0f);

		canvas.drawBitmap(faceBitmap, faceMatrix, facePaint);
		canvas.restore();
	}

	/**
	 * Sets rotation to 360 - 360 * log10(t) degrees for t seconds since the first call: 360 at 1
	 * s, 180 at about 3.16 s and 0 at 10 s, so the face slows as it nears rest.
	 */
	private void updateRotation()
	{
		if (startTime == 0.0f)
		{
			startTime = System.nanoTime() / 1000000000.0;
		}

		elapsedTime = (System.nanoTime() / 1000000000.0) - startTime;

		rotation = (float) Math.toDegrees((float) ((2 * Math.PI)
				- (Math.log10(elapsedTime) * (2 * Math.PI))));
	}

	private int getPreferredSize()
	{
		return 300;
	}

	@Override
	protected void onInit()
	{
		bezelOptions = new BitmapFactory.Options();
		// After stop and start this refers to the bezel from the earlier onInit call; on the first
		// call it is null.
		bezelOptions.inBitmap = bezelBitmap;
		bezelOptions.inMutable = true;
		bezelOptions.inSampleSize = 1;
		bezelOptions.inPurgeable = true;

		// Bezel
		bezelBitmap = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.airplane_gauge_bezel,
				bezelOptions);
		bezelMatrix = new Matrix();
		// For example, a 500-pixel-wide bezel gives 0.0016 units per pixel, 0.8 of the view width.
		bezelScale = (1.0f / bezelBitmap.getWidth()) * 0.80f;
		bezelMatrix.setScale(bezelScale, bezelScale);

		bezelPaint = new Paint();
		bezelPaint.setFilterBitmap(true);
		bezelPaint.setStyle(Paint.Style.FILL);

		faceOptions = new BitmapFactory.Options();
		faceOptions.inBitmap = faceBitmap;
		faceOptions.inMutable = true;
		faceOptions.inSampleSize = 1;
		faceOptions.inPurgeable = true;

		// Face
		facePaint = new Paint();
		facePaint.setFilterBitmap(true);
		facePaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		facePaint.setAntiAlias(true);

		// Decode the face with the face options, which reuse the memory of
		// the previously decoded face if available
		faceBitmap = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.airplane_compass_face,
				faceOptions);
		faceMatrix = new Matrix();
		faceScale = (1.0f / faceBitmap.getWidth()) * 0.7f;
		faceMatrix.setScale(faceScale, faceScale);

		defaultPaint = new Paint();
		defaultPaint.setFilterBitmap(true);
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public int getUnitsOfMeasure()
	{
		return unitsOfMeasure;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Square view sized only from the height spec; the width spec is not read.
		int size = chooseSize(MeasureSpec.getMode(heightMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// The cast expects the Bundle built by onSaveInstanceState, which wraps the superclass
		// state under superState.
		Bundle bundle = (Bundle) state;
		Parcelable superState = bundle.getParcelable("superState");
		super.onRestoreInstanceState(superState);
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		Parcelable superState = super.onSaveInstanceState();
		Bundle bundle = new Bundle();
		bundle.putParcelable("superState", superState);
		return bundle;
	}

	@Override
	public void run()
	{
		// Locks the whole texture for this frame.
		Canvas c = lockCanvas(null);

		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		float scale = this.getWidth();

		c.save(Canvas.MATRIX_SAVE_FLAG);
		c.scale(scale, scale);

		drawBezel(c);
		drawFace(c);

		// Spin the face for the first ten seconds when not enabled
		if (enabled == false && elapsedTime < 10.0f)
		{
			// Runs after drawing, so each frame shows the angle from the previous frame.
			// elapsedTime stays 0 until the first call, which keeps the condition true, and once
			// it passes 10 s the face stops near 0 degrees.
			updateRotation();
		}

		c.restore();

		unlockCanvasAndPost(c);

		handler.postDelayed(this, FRAME_DELAY);

	}

	@Override
	public void setTitle(String title)
	{
		this.title = title;
	}

	@Override
	public void setUnitsOfMeasure(int unitsOfMeasure)
	{
		this.unitsOfMeasure = unitsOfMeasure;
	}

	@Override
	public void setValue(float value)
	{
		// Turns the face opposite to the bearing: a value of 90 gives 270 degrees clockwise, the
		// same as 90 counterclockwise. Ignored when disabled, so the timed spin keeps control.
		if (enabled == true)
		{
			this.rotation = 360.0f - value;
		}
	}
}
