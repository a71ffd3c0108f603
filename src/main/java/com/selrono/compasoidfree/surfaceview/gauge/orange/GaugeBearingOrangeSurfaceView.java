package com.selrono.compasoidfree.surfaceview.gauge.orange;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import unnamed.DeviceCapabilities;

/**
 * Bearing gauge that provides a bearing value ranging from 0 to 360 degrees.
 * 
 */
public final class GaugeBearingOrangeSurfaceView extends GaugeSurfaceView
{
	/**
	 * TAG is not used by any code in this class.
	 */
	private static final String TAG = GaugeBearingOrangeSurfaceView.class.getSimpleName();

	private static final int FULL_CIRCLE_DEGREES = 360;
	private static final int START_ANGLE = 0;
	private static final int ORIGIN_ANGLE = 0;
	/**
	 * 36 ticks 10 degrees apart cover exactly 360 degrees, so changing one of these without the
	 * other leaves a gap or an overlap on the dial.
	 */
	private static final float STEP_DEGREES = 10.0f;
	private static final int TICK_COUNT = 36;

	/**
	 * When false, run() sweeps the hand over time and setValue is ignored. When true, only
	 * setValue moves the hand.
	 */
	private boolean isManual = false;

	// Keep track of the hand position
	private boolean handInitialized = false;
	/**
	 * handPosition is the drawn angle and handTarget is the clamped goal. advanceHand copies the
	 * target into the position once per frame.
	 */
	private float handPosition = 0.0f;
	private float handTarget = 0.0f;
	private float handVelocity = 0.0f;
	private float handAcceleration = 0.0f;
	private long lastHandMoveTime = -1L;

	private RectF dialRect;
	private RectF innerRect;

	private Bitmap backgroundBitmap;

	private BitmapFactory.Options decodeOptions;

	// decorative items
	private Paint bezelPaint;
	private Paint outlinePaint;

	private Paint backgroundPaint;
	private Paint facePaint;
	private Paint tickPaint;
	private Paint labelPaint;
	private Path titlePath;
	private Paint titlePaint;
	private Paint handPaint;
	private Path handPath;
	private Paint hubPaint;
	private Paint bitmapPaint;

	// Backing objects for gauge chrome
	private RectF tickRect;
	private Bitmap dialBitmap;
	private MaskFilter embossFilter;

	private String title = "Bearing";

	// Units of measure
	private int unitsOfMeasure = 0;

	/**
	 * In seconds. A startTime of 0 means the sweep has not started yet.
	 */
	private double startTime = 0.0;
	private double elapsedTime = 0.0;

	/**
	 * Bearing gauge that provides a bearing value ranging from 0 to 360 degrees.
	 * 
	 * @param context
	 *            the context.
	 * @param isManual
	 *            true if the hand is moved by {@link #setValue(float)}.
	 */
	public GaugeBearingOrangeSurfaceView(Context context, boolean isManual)
	{
		super(context);
		this.isManual = isManual;
	}

	/**
	 * Returns the angle unchanged. The hand path points straight up at 0 degrees and canvas
	 * rotation is clockwise, so bearing degrees map directly onto the dial.
	 */
	private float toHandAngle(float orientationAngle)
	{
		// Map the sensor angle into the gauge angle space
		return orientationAngle;
	}

	/**
	 * Convert a tick index to its angle in degrees, each tick being
	 * {@code STEP_DEGREES} apart starting at {@code ORIGIN_ANGLE}.
	 *
	 * @param tick
	 *            the tick to convert to degrees
	 * @return the angle of the tick in degrees
	 */
	private int tickToDegrees(final int tick)
	{
		// Example: tick 9 gives 0 + 10 * 9 = 90 degrees.
		return (int) (ORIGIN_ANGLE + (STEP_DEGREES * tick));
	}

	/**
	 * Helper method to resolve the size of the view given the measure spec passed
	 * to {@link #onMeasure(int, int)}.
	 *
	 * @param mode
	 *            the measure spec mode (passed to {@link #onMeasure(int, int)})
	 * @param measureSpecSize
	 *            the measure spec size (passed to {@link #onMeasure(int, int)})
	 * @return the resolved size of the view
	 */
	private int resolveDimension(final int mode, final int measureSpecSize)
	{
		// AT_MOST takes the whole offered size rather than the preferred size.
		switch (mode)
		{
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			return measureSpecSize;
		case MeasureSpec.UNSPECIFIED:
		default:
			return getPreferredSize();
		}
	}

	/**
	 * Draw the bezel and shadow.
	 * 
	 * @param canvas
	 *            the Canvas.
	 */
	private void drawBezel(final Canvas canvas)
	{
		// facePaint gets the emboss filter here, so drawBezel must run before drawFace.
		outlinePaint.setMaskFilter(embossFilter);
		facePaint.setMaskFilter(embossFilter);
		canvas.drawOval(dialRect, bezelPaint);
		canvas.drawOval(dialRect, outlinePaint);
	}

	/**
	 * Draw the face.
	 *
	 * @param canvas
	 *            the Canvas to draw with.
	 */
	private void drawFace(final Canvas canvas)
	{
		canvas.drawOval(innerRect, backgroundPaint);
		canvas.drawOval(innerRect, outlinePaint);
		canvas.drawOval(innerRect, facePaint);
	}

	/**
	 * Draw the ticks.
	 *
	 * @param canvas
	 *            the Canvas.
	 */
	private void drawTicks(final Canvas canvas)
	{
		canvas.drawOval(tickRect, tickPaint);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		// Rotate the canvas about the center
		for (int i = 0; i < TICK_COUNT; i++)
		{
			// Each tick runs from the edge of tickRect (0.21) 0.02 outward toward the bezel, so
			// its top is at 0.19. The label baseline sits a further 0.015 out.
			float tickInnerY = tickRect.top;
			float tickOuterY = tickInnerY - 0.02f;

			// Draw every tick
			canvas.drawLine(0.5f, tickInnerY, 0.5f, tickOuterY, tickPaint);

			// Draw a label every nine ticks
			if (i % 9 == 0)
			{
				int degrees = tickToDegrees(i);

				// Only draw a label that is in the valid range (0 to 360)
				if ((degrees >= START_ANGLE) && (degrees <= FULL_CIRCLE_DEGREES))
				{
					canvas.drawText(Integer.toString(degrees), 0.5f, tickOuterY - 0.015f, labelPaint);
				}
			}

			// Rotations accumulate about the centre, and the single restore below undoes all 36 of
			// them.
			canvas.rotate(STEP_DEGREES, 0.5f, 0.5f);
		}

		canvas.restore();
	}

	private void drawTitle(final Canvas canvas)
	{
		canvas.drawTextOnPath(getTitle(), titlePath, 0.0f, 0.0f, titlePaint);
	}

	/**
	 * Sweep the hand target based on the time elapsed since the first call.
	 */
	private void updateSweepTarget()
	{
		if (startTime == 0.0f)
		{
			startTime = System.nanoTime() / 1000000000.0;
		}

		elapsedTime = (System.nanoTime() / 1000000000.0) - startTime;

		// Target = 360 - 360 * log10(t). At t = 1 s this is 360, at t = 3.16 s it is about 180,
		// and at t = 10 s it is 0. Below 1 s, including log10(0) = -infinity, the value is above
		// 360 and is clamped to 360.
		setHandTarget((float) Math.toDegrees((float) ((Math.PI * 2) - ((Math.log10(elapsedTime)) * Math.PI * 2))));
	}

	/**
	 * Draw the hand.
	 * 
	 * @param canvas
	 *            the Canvas.
	 */
	private void drawHand(final Canvas canvas)
	{
		// Until a target is set, the hand is drawn at 0 degrees.
		if (handInitialized)
		{
			float handAngle = toHandAngle(handPosition);
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.rotate(handAngle, 0.5f, 0.5f);
			canvas.drawPath(handPath, handPaint);
			canvas.restore();
			canvas.drawCircle(0.5f, 0.5f, 0.01f, hubPaint);
		}
		else
		{
			float handAngle = toHandAngle(0.0f);
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.rotate(handAngle, 0.5f, 0.5f);
			canvas.drawPath(handPath, handPaint);
			canvas.restore();
			canvas.drawCircle(0.5f, 0.5f, 0.01f, hubPaint);
		}
	}

	/**
	 * Draw the gauge.
	 */
	private void renderDial()
	{
		// The old bitmap is released before a new one is allocated at the new size.
		if (dialBitmap != null)
		{
			dialBitmap.recycle();
		}

		// A zero width or height makes createBitmap throw.
		dialBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas dialCanvas = new Canvas(dialBitmap);
		// Scaling by the width lets all drawing use 0..1 unit coordinates. onMeasure keeps the
		// view square, so the height fits too.
		float scale = getWidth();
		dialCanvas.scale(scale, scale);

		drawBezel(dialCanvas);
		drawFace(dialCanvas);
		drawTicks(dialCanvas);
		drawTitle(dialCanvas);
	}

	/**
	 * Draw the background to the panel
	 * 
	 * @param canvas
	 *            the canvas
	 */
	private void drawDialBitmap(final Canvas canvas)
	{
		// Draw the dial bitmap to the panel
		if (dialBitmap != null)
		{
			// The bitmap is null until the first onSizeChanged, so earlier frames show only the
			// hand.
			canvas.drawBitmap(dialBitmap, 0, 0, bitmapPaint);
		}
	}

	/**
	 * Move the hand directly to its target.
	 */
	private void advanceHand()
	{
		// Have the hand go directly to the target.
		handPosition = handTarget;
	}

	/**
	 * Get the preferred size of the bearing gauge.
	 * 
	 * @return the default bearing gauge size.
	 */
	private int getPreferredSize()
	{
		// Used only when the parent gives UNSPECIFIED.
		return 300;
	}

	/**
	 * Set the target of the hand.
	 * 
	 * @param targetValue
	 *            the target in degrees.
	 */
	private void setHandTarget(final float targetValue)
	{
		// The value is clamped, not wrapped: -5 becomes 0 and 365 becomes 360, not 5.
		float target = targetValue;

		// Make sure the target value is in the range 0..360
		if (target < START_ANGLE)
		{
			target = START_ANGLE;
		}
		else if (target > FULL_CIRCLE_DEGREES)
		{
			target = FULL_CIRCLE_DEGREES;
		}

		handTarget = target;
		handInitialized = true;
	}

	@Override
	@TargetApi(11)
	protected void onInit()
	{
		decodeOptions = new BitmapFactory.Options();

		if (DeviceCapabilities.isHoneycombOrNewer())
		{
			// On the first call backgroundBitmap is still null, so no bitmap is reused.
			decodeOptions.inBitmap = backgroundBitmap;
			decodeOptions.inMutable = true;
		}

		decodeOptions.inSampleSize = 1;
		decodeOptions.inPurgeable = true;

		// The direction of the light source
		float direction[] =
		{ 1.0f, 1.0f, 1.0f };

		// The mask for embossing the bezel and face
		embossFilter = new EmbossMaskFilter(direction, 0.4f, 6, 3.5f);

		// The bezel dimensions
		dialRect = new RectF(0.1f, 0.1f, 0.9f, 0.9f);

		// Set the shader for the bezel
		bezelPaint = new Paint();
		bezelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		bezelPaint.setShader(
				new LinearGradient(0.4f, 0.0f, 0.6f, 1.0f, Color.rgb(0xf0, 0xf5, 0xf0),
						Color.rgb(0x30, 0x31, 0x30), Shader.TileMode.CLAMP));

		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.argb(0x4f, 0x33, 0x36, 0x33));
		outlinePaint.setStrokeWidth(0.005f);

		// The inner drawable dimensions
		innerRect = new RectF();
		// The inner face is inset 0.01, giving 0.11..0.89.
		innerRect.set(dialRect.left + 0.01f, dialRect.top + 0.01f, dialRect.right - 0.01f, dialRect.bottom - 0.01f);

		// THe shader for the faceplate of the dial
		backgroundBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gauge_background_orange,
				decodeOptions);
		BitmapShader bs = new BitmapShader(backgroundBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
		Matrix m = new Matrix();
		backgroundPaint = new Paint();
		backgroundPaint.setFilterBitmap(true);

		// Scales the bitmap to one unit square whatever its pixel size, so it covers the unit
		// dial. For a 512 px bitmap the scale is 1/512.
		m.setScale(1.0f / backgroundBitmap.getWidth(), 1.0f / backgroundBitmap.getHeight());
		bs.setLocalMatrix(m);

		// Initialize the paint for our bitmap
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setShader(bs);

		facePaint = new Paint();
		// Radius 0.39. The stops at 0.96 to 0.99 of the radius darken only a thin ring at the rim.
		facePaint.setShader(
				new RadialGradient(0.5f, 0.5f, innerRect.width() / 2.0f, new int[]
				{ 0x00000000, 0x00000500, 0x50000500 }, new float[]
				{ 0.96f, 0.96f, 0.99f }, Shader.TileMode.MIRROR));
		facePaint.setStyle(Paint.Style.FILL);

		// The paint for the scored tick marks
		tickPaint = new Paint();
		tickPaint.setStyle(Paint.Style.STROKE);
		tickPaint.setColor(Color.WHITE);
		tickPaint.setStrokeWidth(0.005f);
		tickPaint.setAntiAlias(true);

		// The paint for the tick labels
		labelPaint = new Paint();
		labelPaint.setTextSize(0.065f);
		labelPaint.setColor(Color.WHITE);
		labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		labelPaint.setAntiAlias(true);

		// To align the text
		labelPaint.setTextAlign(Paint.Align.CENTER);

		labelPaint.setLinearText(true);

		tickRect = new RectF();
		// Inset a further 0.1, giving 0.21..0.79, a circle of radius 0.29.
		tickRect.set(innerRect.left + 0.1f, innerRect.top + 0.1f, innerRect.right - 0.1f, innerRect.bottom - 0.1f);

		// The paint for the title on the gauge
		titlePaint = new Paint();
		titlePaint.setColor(Color.WHITE);
		titlePaint.setAntiAlias(true);
		titlePaint.setTypeface(Typeface.SANS_SERIF);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		titlePaint.setTextSize(0.08f);

		// The path for the title to follow
		titlePath = new Path();
		// Starts at the left and sweeps -180 degrees through the bottom to the right, so the title
		// reads left to right, upright, along the lower half.
		titlePath.addArc(new RectF(0.24f, 0.24f, 0.76f, 0.76f), -180.0f, -180.0f);

		// The paint for the pointer on the gauge
		handPaint = new Paint();
		handPaint.setAntiAlias(true);
		handPaint.setColor(Color.WHITE);
		handPaint.setShadowLayer(0.01f, -0.005f, -0.005f, 0x7f000000);
		handPaint.setStyle(Paint.Style.FILL);

		handPath = new Path();
		// The tail reaches 0.20 below the centre and the tip 0.32 above it, so at 0 degrees the
		// hand points to the top of the dial.
		handPath.moveTo(0.5f, 0.5f + 0.20f);
		handPath.lineTo(0.5f - 0.010f, 0.693f);
		handPath.lineTo(0.5f - 0.002f, 0.5f - 0.32f);
		handPath.lineTo(0.5f + 0.002f, 0.5f - 0.32f);
		handPath.lineTo(0.5f + 0.010f, 0.693f);
		handPath.lineTo(0.5f, 0.5f + 0.20f);
		handPath.addCircle(0.5f, 0.5f, 0.025f, Path.Direction.CW);

		// The paint for the center circle of the gauge
		hubPaint = new Paint();
		hubPaint.setAntiAlias(true);
		hubPaint.setColor(0xff493f3c);
		hubPaint.setStyle(Paint.Style.FILL);

		// Filter the dial bitmap when drawing it
		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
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
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		// Only the height spec is consulted. The width of the square is set equal to the height.
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightMeasureSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// The gauge is square and sized by the height only
		final int chosenDimension = resolveDimension(heightMode, heightMeasureSpecSize);

		setMeasuredDimension(chosenDimension, chosenDimension);
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state)
	{
		// Assumes state is the Bundle built by onSaveInstanceState. The keys must match those
		// written there.
		final Bundle bundle = (Bundle) state;
		final Parcelable superState = bundle.getParcelable("superState");
		super.onRestoreInstanceState(superState);

		handInitialized = bundle.getBoolean("handInitialized");
		handPosition = bundle.getFloat("handPosition");
		handTarget = bundle.getFloat("handTarget");
		handVelocity = bundle.getFloat("handVelocity");
		handAcceleration = bundle.getFloat("handAcceleration");
		lastHandMoveTime = bundle.getLong("lastHandMoveTime");
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		final Parcelable superState = super.onSaveInstanceState();

		final Bundle state = new Bundle();
		state.putParcelable("superState", superState);
		state.putBoolean("handInitialized", handInitialized);
		state.putFloat("handPosition", handPosition);
		state.putFloat("handTarget", handTarget);
		state.putFloat("handVelocity", handVelocity);
		state.putFloat("handAcceleration", handAcceleration);
		state.putLong("lastHandMoveTime", lastHandMoveTime);

		return state;
	}

	@Override
	protected void onSizeChanged(final int width, final int height, final int oldw, final int oldh)
	{
		// Only the static dial is cached; the hand is drawn every frame on top of it.
		renderDial();
	}

	@Override
	public void run()
	{
		Canvas c = holder.lockCanvas();
		// Clears the previous frame so the old hand position does not remain.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		drawDialBitmap(c);

		// Same width scaling as the dial bitmap, so the hand's unit coordinates line up with it.
		float scale = getWidth();
		c.save(Canvas.MATRIX_SAVE_FLAG);
		c.scale(scale, scale);

		drawHand(c);

		c.restore();

		if (!isManual)
		{
			// The sweep stops after about 10 s, leaving the target near 0.
			if (elapsedTime < 10)
			{
				updateSweepTarget();
			}
		}

		// The position is updated after drawing, so a new target appears on the next frame.
		advanceHand();

		holder.unlockCanvasAndPost(c);

		// Reschedules itself about every 32 ms, roughly 31 frames per second.
		handler.postDelayed(this, FRAME_DELAY);
	}

	@Override
	public void setTitle(String value)
	{
		title = value;
	}

	@Override
	public void setUnitsOfMeasure(int value)
	{
		unitsOfMeasure = value;
	}

	@Override
	public void setValue(float value)
	{
		if (isManual)
		{
			setHandTarget(value);
		}
	}
}
