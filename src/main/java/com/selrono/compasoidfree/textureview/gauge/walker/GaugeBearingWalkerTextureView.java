/*
 * Draws a bearing dial as a square texture view: a bezel image is baked once per size into an
 * offscreen bitmap, and a hand image is rotated by value degrees on every frame. run is a
 * self-rescheduling frame loop. It clears the surface, copies the background, then draws the hand
 * in a space scaled so the view width is 1.0 and the centre is (0.5, 0.5). In manual mode setValue
 * sets the angle. Otherwise updateHandAngle sweeps the hand from a very large angle down to about
 * 0° over ten seconds from the first frame, then leaves it still.
 */
package com.selrono.compasoidfree.textureview.gauge.walker;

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
 * A compass gauge.
 */
@TargetApi(14)
public final class GaugeBearingWalkerTextureView extends GaugeTextureView
{
	@SuppressWarnings("unused")
	private final static String TAG = GaugeBearingWalkerTextureView.class.getSimpleName();

	private Bitmap bezelBitmap;
	private Matrix bezelMatrix;
	private float bezelScale;
	private Paint bezelPaint;

	private Bitmap handBitmap;
	private Matrix handMatrix;
	private float handScale;
	private Paint handPaint;

	private Paint backgroundPaint;
	private Bitmap backgroundBitmap;

	private BitmapFactory.Options options;

	/**
	 * Set at construction. When true the hand follows setValue; when false setValue is ignored and
	 * updateHandAngle moves the hand.
	 */
	private boolean manualMode;

	// The current value of the gauge to be updated by the client
	private float value;

	// The units of measure for the gauge.
	private int unitsOfMeasure;

	private String title;

	/**
	 * Seconds since startTime as of the last updateHandAngle; run stops animating once this
	 * reaches 10.
	 */
	private double elapsedTime;
	/**
	 * Seconds on the System.nanoTime clock at the first animated frame; 0 means the animation has
	 * not started, and it is never reset.
	 */
	private double startTime;

	public GaugeBearingWalkerTextureView(Context context, boolean manualMode)
	{
		super(context);

		this.manualMode = manualMode;
		this.value = 0;
		this.unitsOfMeasure = 0;
		this.title = "Bearing";
		this.startTime = 0;
		this.elapsedTime = 0;
	}

	/**
	 * The spec size is used for EXACTLY and AT_MOST; the fixed preferred size of 300 applies only
	 * when the parent leaves the size UNSPECIFIED.
	 */
	private int resolveDimension(int mode, int measureSpec)
	{
		int result;

		if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST)
		{
			result = measureSpec;
		}
		else
		{
			result = getPreferredSize();
		}

		return result;
	}

	private void drawBezel(Canvas canvas)
	{
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// bezelScale makes the bitmap 0.8 units wide, so 0.5 minus half its scaled size centres
		// it; the bezel starts at 0.1.
		canvas.translate(
				0.5f - (bezelBitmap.getWidth() * bezelScale) / 2.0f,
				0.5f - (bezelBitmap.getHeight() * bezelScale) / 2.0f);
		canvas.drawBitmap(bezelBitmap, bezelMatrix, bezelPaint);
		canvas.restore();
	}

	private void drawHand(Canvas canvas)
	{
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// Rotates about the view centre in unit coordinates; the hand is then centred the same way
		// as the bezel, so it spins in place.
		canvas.rotate(value, 0.5f, 0.5f);
		canvas.translate(
				0.5f - (handBitmap.getWidth() * handScale) / 2.0f,
				0.5f - (handBitmap.getHeight() * handScale) / 2.0f);
		canvas.drawBitmap(handBitmap, handMatrix, handPaint);
		canvas.restore();
	}

	private void drawBackground(Canvas canvas)
	{
		if (backgroundBitmap != null)
		{
			canvas.drawBitmap(backgroundBitmap, 0.0f, 0.0f, backgroundPaint);
		}
	}

	private void updateHandAngle()
	{
		// Starts the clock on the first call, so the first elapsed time is close to zero.
		if (startTime == 0)
		{
			startTime = System.nanoTime() / 1000000000.0;
		}

		elapsedTime = System.nanoTime() / 1000000000.0 - startTime;

		// Works out to 360 × (1 − log10 t): at t = 1 s the angle is 360°, at t = 2 s about 251.6°,
		// at t = 10 s 0°. Below 1 s log10 is negative, so early frames give angles above 360° that
		// grow without bound as t nears 0.
		value = (float) Math.toDegrees((float) ((2 * Math.PI) - Math.log10(elapsedTime) * (2 * Math.PI)));
	}

	private void createBackground()
	{

		if (backgroundBitmap != null)
		{
			backgroundBitmap.recycle();
		}

		// Rebuilt at the current pixel size; the bezel is drawn into it here once, so each frame
		// only copies this bitmap.
		backgroundBitmap = Bitmap.createBitmap(
				getWidth(),
				getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(backgroundBitmap);

		// Scales both axes by the width, matching the square the view measures itself to, so 1.0
		// is the full width.
		c.scale(getWidth(), getWidth());

		drawBezel(c);
	}

	private int getPreferredSize()
	{
		return 300;
	}

	@Override
	protected void onInit()
	{
		options = new BitmapFactory.Options();
		options.inBitmap = bezelBitmap;
		options.inMutable = true;
		options.inSampleSize = 1;
		options.inPurgeable = true;

		bezelBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.walkers_gauge_bezel, options);

		bezelMatrix = new Matrix();
		// Sizes the bezel to 80% of the view width once the canvas is scaled to unit coordinates.
		bezelScale = (1.0f / bezelBitmap.getWidth()) * 0.8f;
		bezelMatrix.setScale(bezelScale, bezelScale);

		bezelPaint = new Paint();
		bezelPaint.setFilterBitmap(true);
		bezelPaint.setStyle(Paint.Style.FILL);

		handPaint = new Paint();
		handPaint.setFilterBitmap(true);
		handPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		handPaint.setAntiAlias(true);

		handBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.walkers_gauge_hand);

		handMatrix = new Matrix();
		// Scaled from the hand's height, so the hand's length spans 60% of the view width whatever
		// its pixel size.
		handScale = (1.0f / handBitmap.getHeight()) * 0.6f;
		handMatrix.setScale(handScale, handScale);

		backgroundPaint = new Paint();
		backgroundPaint.setFilterBitmap(true);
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
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// The width spec is ignored; the height alone decides both sides.
		int chosenHeight = resolveDimension(heightMode, heightSize);

		// Make sure the gauge is always as wide as it is tall.
		setMeasuredDimension(chosenHeight, chosenHeight);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// Expects the Bundle built by onSaveInstanceState and hands its wrapped superclass state
		// back to the superclass.
		Bundle bundle = (Bundle) state;
		Parcelable superState = bundle.getParcelable("superState");
		super.onRestoreInstanceState(superState);
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		Parcelable superState = super.onSaveInstanceState();

		Bundle state = new Bundle();
		state.putParcelable("superState", superState);

		return state;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		createBackground();
	}

	@Override
	public void run()
	{
		Canvas canvas = lockCanvas(null);

		// CLEAR mode sets every pixel to transparent, so nothing from the previous frame shows
		// through.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// Drawn before scaling because the background bitmap is already at pixel size.
		drawBackground(canvas);

		float scale = getWidth();

		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);

		// The hand is drawn at the angle from the previous update, so an animated change appears
		// one frame later.
		drawHand(canvas);

		if (!manualMode)
		{
			// Animation stops once elapsedTime reaches 10 s and leaves the last angle, which is
			// near 0°.
			if (elapsedTime < 10)
			{
				updateHandAngle();
			}
		}

		canvas.restore();

		unlockCanvasAndPost(canvas);

		// Reschedules run on the handler after FRAME_DELAY, so each frame queues the next.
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
		// Outside manual mode the angle belongs to the animation, so the call has no effect.
		if (manualMode)
		{
			this.value = value;
		}
	}
}
