/*
 * Animates a needle gauge with a numeric readout on a SurfaceView. setValue stores the reading for
 * the readout and passes it to setHandTarget, which clamps it to 0–90 and marks the hand
 * initialised. run clears the surface, copies the ring background prerendered on each size change,
 * and draws the hand and readout in width-scaled unit coordinates. It then calls updateHand, which
 * moves handPosition toward handTarget by one spring step per frame. The hand's motion fields are
 * kept in the saved Bundle, so a restored view resumes from them, and run reposts itself after
 * FRAME_DELAY through the inherited handler.
 */
package com.selrono.compasoidfree.surfaceview.gauge.holo;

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
import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import java.text.DecimalFormat;

import unnamed.DeviceCapabilities;

@TargetApi(14)
public final class GaugeTeslaHoloSurfaceView extends
		GaugeSurfaceView
{
	@SuppressWarnings("unused")
	private static final String TAG = GaugeTeslaHoloSurfaceView.class
			.getSimpleName();

	/**
	 * Hand targets are clamped to the range MIN_ANGLE to MAX_ANGLE, 0 to 90 in reading units, not
	 * degrees.
	 */
	private static final int MAX_ANGLE = 90;
	private static final int ANGLE_THRESHOLD = 80;
	/**
	 * Applied to half the offset from CENTER_ANGLE, so each reading unit turns the hand 2.25°.
	 */
	private static final float ANGLE_SCALE = 4.5f;
	/**
	 * The reading that maps to an upright hand; it is also the starting position and target.
	 */
	private static final int CENTER_ANGLE = 45;

	private static final int MIN_ANGLE = 0;

	private BitmapFactory.Options bitmapOptions;
	private BitmapFactory.Options handOptions;

	private Paint ringPaint;
	private Bitmap ringBitmap;
	private Matrix ringMatrix;
	private float ringScale;

	private Paint handPaint;
	private Bitmap handBitmap;
	private Matrix handMatrix;
	private float handScale;

	private Paint titlePaint;

	private Paint valuePaint;

	private Paint backgroundPaint;
	private Bitmap backgroundBitmap;

	private RectF outerBounds;

	private RectF innerBounds;

	private float value = 0;

	/**
	 * False until the first setValue; until then drawHand ignores handPosition and draws the hand
	 * at MIN_ANGLE.
	 */
	private boolean handInitialized = false;
	private float handPosition = CENTER_ANGLE;
	private float handTarget = CENTER_ANGLE;
	private float handVelocity = 0;
	private float handAcceleration = 0;
	/**
	 * Wall-clock milliseconds of the last spring step. −1 means no step is in progress, so the
	 * next updateHand only records the time.
	 */
	private long lastHandMoveTime = -1L;

	private DecimalFormat format = new DecimalFormat("#");

	private String title = "mT";
	private int unitsOfMeasure = 0;

	public GaugeTeslaHoloSurfaceView(Context context)
	{
		super(context);
	}

	/**
	 * Converts a reading to canvas degrees as (value − 45) / 2 × 4.5, so 0 gives −101.25°, 45
	 * gives 0° and 90 gives 101.25°. Positive angles turn clockwise on the canvas.
	 */
	private float toHandAngle(float value)
	{
		return ((value - CENTER_ANGLE) / 2 * ANGLE_SCALE);
	}

	private int measureDimension(int specMode, int specSize)
	{
		int result = 0;

		if (specMode == MeasureSpec.EXACTLY
				|| specMode == MeasureSpec.AT_MOST)
		{
			result = specSize;
		}
		else
		{
			result = getPreferredSize();
		}

		return result;
	}

	private void drawRing(Canvas canvas)
	{
		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		canvas.translate(
				0.5f - (ringBitmap.getWidth() * ringScale / 2.0f),
				0.5f - (ringBitmap.getHeight() * ringScale / 2.0f));

		canvas.drawBitmap(ringBitmap, ringMatrix, ringPaint);

		canvas.restore();
	}

	private void drawHand(Canvas canvas)
	{
		if (handInitialized)
		{
			float handAngle = toHandAngle(handPosition);

			canvas.save(Canvas.MATRIX_SAVE_FLAG);

			// The pivot is the view centre in unit coordinates.
			canvas.rotate(handAngle, 0.5f, 0.5f);

			// handScale makes the hand 0.35 units tall. Centred at y 0.35 it spans 0.175 to 0.525,
			// so the pivot at 0.5 sits just above its lower end.
			canvas.translate(
					0.5f - (handBitmap.getWidth() * handScale / 2.0f),
					0.35f - (handBitmap.getHeight() * handScale / 2.0f));

			canvas.drawBitmap(handBitmap, handMatrix, handPaint);

			canvas.restore();
		}
		else
		{
			// Before any value arrives the hand rests at the low end, −101.25°.
			float handAngle = toHandAngle(MIN_ANGLE);

			canvas.save(Canvas.MATRIX_SAVE_FLAG);

			canvas.rotate(handAngle, 0.5f, 0.5f);

			canvas.translate(
					0.5f - (handBitmap.getWidth() * handScale / 2.0f),
					0.35f - (handBitmap.getHeight() * handScale / 2.0f));

			canvas.drawBitmap(handBitmap, handMatrix, handPaint);

			canvas.restore();
		}
	}

	private void drawReadout(Canvas canvas)
	{
		// The value is centred at x 0.43 and the title at x 0.63, both on baseline 0.73, so they
		// sit side by side; the value prints without a fraction.
		canvas.drawText(format.format(value), innerBounds.left + 0.3f,
				innerBounds.top + 0.6f, valuePaint);
		canvas.drawText(title, innerBounds.left + 0.5f, innerBounds.top + 0.6f,
				titlePaint);
	}

	private void drawBackground(Canvas canvas)
	{
		// Until onSizeChanged has run there is no background, so only the hand and readout appear.
		if (backgroundBitmap == null)
		{
			Log.w(TAG, "Background not created");
		}
		else
		{
			canvas.drawBitmap(backgroundBitmap, 0, 0, backgroundPaint);
		}
	}

	private void createBackground()
	{
		if (backgroundBitmap != null)
		{
			// The previous bitmap is recycled to free its pixels before a new one replaces it.
			backgroundBitmap.recycle();
		}

		backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas backgroundCanvas = new Canvas(backgroundBitmap);
		// Scaling by the width lets drawRing use the same unit coordinates as the live frame.
		float scale = getWidth();
		backgroundCanvas.scale(scale, scale);

		drawRing(backgroundCanvas);
	}

	private boolean isHandMoving()
	{
		// A gap of 0.01 or less counts as arrived, and updateHand then does nothing.
		return (Math.abs(handPosition - handTarget) > 0.01f);
	}

	// Moves the hand toward its target with a spring-like acceleration
	private void updateHand()
	{
		if (isHandMoving())
		{
			if (lastHandMoveTime != -1L)
			{
				long currentTime = System.currentTimeMillis();
				float elapsedSeconds = (currentTime - lastHandMoveTime) / 1000f;
				// The sign of the velocity before this step drives the snap test below. On the
				// first real step it is 0, so that step never snaps.
				float direction = Math.signum(handVelocity);
				// Below 90 units per second the spring pulls with 5 × the remaining distance; at
				// 90 or above, acceleration is 0 and the hand coasts at constant speed until it
				// snaps.
				if (Math.abs(handVelocity) < 90f)
				{
					handAcceleration = 5f * (handTarget - handPosition);
				}
				else
				{
					handAcceleration = 0f;
				}
				// Position advances with the old velocity before the velocity is updated. From
				// rest at 45 toward 90 with 0.05 s steps, the first real step leaves position at
				// 45 and sets velocity to 11.25; the next moves it to 45.5625 and raises velocity
				// to 22.5.
				handPosition += (handVelocity * elapsedSeconds);
				handVelocity += (handAcceleration * elapsedSeconds);
				// Moving up (direction 1), the hand snaps once it is within 0.01 of the target or
				// past it; moving down (direction −1), once it is more than 0.01 below it.
				// Snapping at this first crossing keeps the undamped spring from oscillating.
				if ((handTarget - handPosition) * direction < 0.01f * direction)
				{
					handPosition = handTarget;
					handVelocity = 0f;
					handAcceleration = 0f;

					// Clearing the time stamp makes the next movement begin with a fresh one.
					lastHandMoveTime = -1L;
				}
				else
				{
					// Recorded so the next frame's step measures only the time since this one.
					lastHandMoveTime = System.currentTimeMillis();
				}
			}
			else
			{
				// The first call of a movement only stamps the time and recurses once, so that
				// nested step sees an elapsed time near zero.
				lastHandMoveTime = System.currentTimeMillis();
				updateHand();
			}
		}
	}

	private int getPreferredSize()
	{
		return 300;
	}

	private void setHandTarget(float target)
	{
		// Out-of-range readings are pinned to the ends, for example 120 to 90 and −5 to 0.
		if (target < MIN_ANGLE)
		{
			target = MIN_ANGLE;
		}
		else if (target > MAX_ANGLE)
		{
			target = MAX_ANGLE;
		}
		handTarget = target;
		handInitialized = true;
	}

	@Override
	protected void onInit()
	{
		bitmapOptions = new BitmapFactory.Options();

		// Requests mutable decodes and sets inBitmap from the current ringBitmap and handBitmap
		// fields on Honeycomb or newer.
		if (DeviceCapabilities.isHoneycombOrNewer())
		{
			bitmapOptions.inBitmap = ringBitmap;
			bitmapOptions.inMutable = true;
		}

		bitmapOptions.inSampleSize = 1;
		bitmapOptions.inPurgeable = true;

		handOptions = new BitmapFactory.Options();

		if (DeviceCapabilities.isHoneycombOrNewer())
		{
			handOptions.inBitmap = handBitmap;
			handOptions.inMutable = true;
		}

		handOptions.inSampleSize = 1;
		handOptions.inPurgeable = true;

		outerBounds = new RectF(0.1f, 0.1f, 0.9f, 0.9f);
		innerBounds = new RectF();
		innerBounds
				.set(outerBounds.left + 0.03f, outerBounds.top + 0.03f,
						outerBounds.right - 0.03f, outerBounds.bottom - 0.03f);

		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setColor(Color.rgb(255, 255, 255));

		ringPaint = new Paint();
		ringPaint.setFilterBitmap(true);
		ringPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		ringPaint.setAntiAlias(true);

		ringBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.micro_gauge_compass_ring_holo,
				bitmapOptions);
		ringMatrix = new Matrix();
		ringScale = (1.0f / ringBitmap.getWidth())
				* 0.9f;
		ringMatrix.setScale(ringScale, ringScale);

		handPaint = new Paint();
		handPaint.setFilterBitmap(true);
		handPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		handPaint.setAntiAlias(true);

		handBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.gauge_tesla_hand_holo, handOptions);
		handMatrix = new Matrix();
		// Scales the hand bitmap to 0.35 units tall, which is 105 px in a 300 px view.
		handScale = (1.0f / handBitmap.getHeight())
				* 0.35f;
		handMatrix.setScale(handScale, handScale);

		titlePaint = new TextPaint();
		titlePaint.setTextSize(0.1f);
		titlePaint.setColor(Color.WHITE);
		titlePaint.setAntiAlias(true);
		titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setLinearText(true);

		valuePaint = new TextPaint();
		valuePaint.setTextSize(0.15f);
		valuePaint.setColor(Color.WHITE);
		valuePaint.setAntiAlias(true);
		valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setLinearText(true);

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
		int width;
		int height;

		// Portrait sizes from the width spec and landscape from the height spec; the other side
		// copies that value, so the view is always square.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			width = measureDimension(
					MeasureSpec.getMode(widthMeasureSpec),
					MeasureSpec.getSize(widthMeasureSpec));
			height = width;
		}
		else
		{
			height = measureDimension(MeasureSpec.getMode(heightMeasureSpec),
					MeasureSpec.getSize(heightMeasureSpec));
			width = height;
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// The cast expects the Bundle built by onSaveInstanceState; any other Parcelable type
		// throws ClassCastException.
		Bundle bundle = (Bundle) state;

		super.onRestoreInstanceState(bundle.getParcelable("superState"));

		// These keys mirror those written in onSaveInstanceState; a missing key would read as
		// false, 0 or 0L.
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
		Bundle state = new Bundle();
		// Stores the superclass state together with every field that updateHand and drawHand
		// depend on.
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
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		Log.d(TAG, "Size changed to " + w + "x" + h);
		// Rebuilds the ring background so its bitmap matches the new pixel size.
		createBackground();
	}

	@Override
	public void run()
	{
		Canvas canvas = holder.lockCanvas();
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		drawBackground(canvas);

		float scale = getWidth();
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);
		// The hand is drawn before the readout, so the text lands on top wherever they overlap.
		drawHand(canvas);
		drawReadout(canvas);
		canvas.restore();

		// Stepping after drawing means this frame shows the previous step's position; the change
		// appears on the next frame.
		updateHand();

		holder.unlockCanvasAndPost(canvas);

		// Each frame schedules the next, so the hand keeps animating as long as the handler runs
		// this Runnable.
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
		this.value = value;
		// Only the hand target is clamped; value is stored as given, so the readout can show
		// numbers outside 0–90.
		setHandTarget(this.value);
	}
}
