/*
 * Plots magnetic readings as coloured dots over a cached bezel, face and axis image in a square
 * surface view. setValue maps each reading from -100..100 into unit-square coordinates inside
 * scaleRect and pushes it onto three parallel lists. Each run frame clears the surface, blits the
 * cached background, scales the canvas by the view width and draws every stored dot, then posts
 * itself again after FRAME_DELAY. onInit must create the bitmaps, matrices and rects before
 * onSizeChanged renders them into the background bitmap. All drawing uses unit space, where 1.0 is
 * the view width.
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
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import java.util.LinkedList;

import unnamed.DeviceCapabilities;

/**
 * A custom surface view that plots magnetic field readings over an
 * airplane-style compass face for calibration.
 * 
 * 
 */
public final class GaugeCalibrationAirplaneSurfaceView extends
		GaugeSurfaceView
{
	private final static String TAG = GaugeCalibrationAirplaneSurfaceView.class
			.getSimpleName();

	/**
	 * 14 intervals give 15 ticks per axis, including both ends of scaleRect.
	 */
	private final static int TICK_COUNT = 14;
	private final static float DOT_RADIUS = 0.01f;

	/**
	 * Last reading kept by setValue, starting at the origin, so a first reading within 1 of (0, 0)
	 * on both axes is dropped.
	 */
	private float lastX = 0.0f;
	private float lastY = 0.0f;

	/**
	 * Most recent kept reading mapped into unit coordinates; it is also pushed onto the point
	 * lists.
	 */
	private float pointX;
	private float pointY;

	/**
	 * Nested unit-space rectangles set in onInit: baseRect holds scaleRect, and scaleRect holds
	 * innerRect.
	 */
	private RectF baseRect;
	private RectF scaleRect;
	private RectF innerRect;

	/**
	 * Scale each decoded bitmap to a fixed fraction of the unit width; set in onInit.
	 */
	private Matrix bezelMatrix;
	private Matrix faceMatrix;

	private float bezelScale;
	private float faceScale;

	private BitmapFactory.Options bezelOptions;
	private BitmapFactory.Options faceOptions;

	/**
	 * backgroundBitmap is the full-size cache built by buildBackground; bezelBitmap and faceBitmap
	 * are the decoded sources drawn into it.
	 */
	private Bitmap bezelBitmap;
	private Bitmap faceBitmap;
	private Bitmap backgroundBitmap;

	private Paint bezelPaint;
	private Paint backgroundPaint;
	private Paint facePaint;
	private Paint tickPaint;
	private Paint dotPaint;
	private Paint shadowPaint;

	private String title = "Magnetic Field";
	private int unitsOfMeasure = 0;

	/**
	 * Parallel lists that must stay the same length: entry i of each holds one point's x, y and
	 * colour. The newest point is at the head.
	 */
	private LinkedList xPoints;
	private LinkedList yPoints;
	private LinkedList pointColors;

	public GaugeCalibrationAirplaneSurfaceView(Context context)
	{
		super(context);
	}

	/**
	 * AT_MOST and EXACTLY take the offered size; UNSPECIFIED keeps the 300 px preference. For
	 * example, AT_MOST 720 gives 720.
	 */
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
		// Moves the scaled bitmap so its centre lies at (0.5, 0.5). With bezelScale making it 0.8
		// wide, the x offset is 0.1.
		canvas.translate(0.5f - bezelBitmap.getWidth() * bezelScale / 2.0f,
				0.5f - bezelBitmap.getHeight() * bezelScale / 2.0f);
		canvas.drawBitmap(bezelBitmap, bezelMatrix, bezelPaint);
		canvas.restore();
	}

	private void drawFace(Canvas canvas)
	{
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// Same centring for the face; at 0.7 wide the x offset is 0.15.
		canvas.translate(0.5f - faceBitmap.getWidth() * faceScale / 2.0f,
				0.5f - faceBitmap.getHeight() * faceScale / 2.0f);
		canvas.drawBitmap(faceBitmap, faceMatrix, facePaint);
		canvas.restore();
	}

	/**
	 * Draws axis lines through the centre with short crossing ticks; coordinates are in unit
	 * canvas space.
	 */
	private void drawTicks(Canvas canvas)
	{
		// Ticks start at scaleRect.left, 0.17, and step by 0.66 / 14 ≈ 0.047, so the fifteenth
		// tick lands on 0.83.
		float tickPosition = scaleRect.left;

		// Draw center line for x-axis.
		canvas.drawLine(scaleRect.left, innerRect.centerY(), scaleRect.right,
				innerRect.centerY(), tickPaint);

		// Save the current state of the canvas.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		// Draw ticks that cross the x-axis.
		for (int i = 0; i <= TICK_COUNT; i++)
		{
			float y = scaleRect.centerY();
			// Half tick length is centreY * 0.02, 0.5 * 0.02 = 0.01, about 3 px on a 300 px view.
			canvas.drawLine(tickPosition, y + (scaleRect.centerY() * 0.02f),
					tickPosition, y - (scaleRect.centerY() * 0.02f), tickPaint);

			// Advance to the next tick position
			tickPosition = tickPosition
					+ (Math.abs(scaleRect.left - scaleRect.right) / TICK_COUNT);
		}

		// Draw center line for y-axis.
		canvas.drawLine(scaleRect.centerX(), scaleRect.top,
				scaleRect.centerX(), scaleRect.bottom, tickPaint);

		// Save the current state of the canvas.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		// Draw ticks that cross the y-axis.
		tickPosition = scaleRect.top;

		for (int i = 0; i <= TICK_COUNT; i++)
		{
			float x = scaleRect.centerX();
			canvas.drawLine(x + (scaleRect.centerX() * 0.02f), tickPosition, x
					- (scaleRect.centerX() * 0.02f), tickPosition, tickPaint);

			// Advance to the next tick position
			tickPosition = tickPosition
					+ (Math.abs(scaleRect.top - scaleRect.bottom) / TICK_COUNT);
		}

		canvas.restore();
	}

	private void drawBackground(Canvas canvas)
	{
		if (backgroundBitmap == null)
		{
			Log.w(TAG, "Background not created");
		}
		else
		{
			canvas.drawBitmap(backgroundBitmap, 0, 0, backgroundPaint);
		}
	}

	/**
	 * Cached static layers drawn in order bezel, face, ticks, so the ticks show on top. Sized from
	 * getWidth, so it is rebuilt in onSizeChanged.
	 */
	private void buildBackground()
	{
		// Frees the previous cache before replacing it, since this runs again on every size
		// change.
		if (backgroundBitmap != null)
		{
			backgroundBitmap.recycle();
		}

		backgroundBitmap = Bitmap.createBitmap(this.getWidth(),
				this.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(backgroundBitmap);

		// Only the width is used for scaling, so unit space is width-based. onMeasure makes the
		// view square, so the height matches.
		float scale = this.getWidth();

		c.scale(scale, scale);

		drawBezel(c);
		drawFace(c);
		drawTicks(c);
	}

	private int getPreferredSize()
	{
		return 300;
	}

	/**
	 * Points are stored in unit coordinates, so the canvas must already be scaled by the view
	 * width. DOT_RADIUS of 0.01 is 3 px at 300 px.
	 */
	public void drawPoints(Canvas canvas)
	{
		// Walks from head to tail, newest to oldest, so the older dots are painted last and sit
		// over the newer ones.
		for (int i = 0; i < xPoints.size(); i++)
		{
			float x = (Float) xPoints.get(i);
			float y = (Float) yPoints.get(i);
			// The one shared dotPaint is recoloured for each point. The raw lists hold boxed
			// values that are cast back here.
			dotPaint.setColor((Integer) pointColors.get(i));
			canvas.drawCircle(x, y, DOT_RADIUS, dotPaint);
		}
	}

	/**
	 * Runs from the base constructor, before this class's field initializers, and again on each
	 * start after stop. The point history starts empty each time.
	 */
	@Override
	protected void init()
	{
		super.init();

		xPoints = new LinkedList();
		yPoints = new LinkedList();
		pointColors = new LinkedList();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onInit()
	{
		// inBitmap is set from the current bezelBitmap, which is still null on the first call, so
		// no memory is reused then.
		bezelOptions = new BitmapFactory.Options();

		if (DeviceCapabilities.isHoneycombOrNewer())
		{
			bezelOptions.inBitmap = bezelBitmap;
			bezelOptions.inMutable = true;
		}

		bezelOptions.inSampleSize = 1;
		bezelOptions.inPurgeable = true;

		this.baseRect = new RectF(0.10f, 0.10f, 0.90f, 0.90f);

		this.bezelPaint = new Paint();
		this.bezelPaint.setFilterBitmap(true);
		this.bezelPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		this.bezelPaint.setAntiAlias(true);

		// Bezel
		bezelBitmap = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.airplane_gauge_bezel,
				bezelOptions);
		bezelMatrix = new Matrix();
		// Makes the bezel 0.8 of the unit width whatever its pixel size. For example, a 500 px
		// image gives 0.0016.
		bezelScale = (1.0f / bezelBitmap.getWidth()) * 0.8f;
		bezelMatrix.setScale(bezelScale, bezelScale);

		faceOptions = new BitmapFactory.Options();

		if (DeviceCapabilities.isHoneycombOrNewer())
		{
			faceOptions.inBitmap = faceBitmap;
			faceOptions.inMutable = true;
		}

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
				.getResources(), R.drawable.airplane_calibrate_compass_face,
				faceOptions);
		faceMatrix = new Matrix();
		// Likewise, the face is drawn 0.7 of the unit width, inside the 0.8 bezel.
		faceScale = (1.0f / faceBitmap.getWidth()) * 0.70f;
		faceMatrix.setScale(faceScale, faceScale);

		// Scale.
		scaleRect = new RectF();
		// baseRect 0.10 to 0.90 inset by 0.07 gives 0.17 to 0.83, the range readings are plotted
		// into.
		scaleRect.set(baseRect.left + 0.07f, baseRect.top + 0.07f,
				baseRect.right - 0.07f, baseRect.bottom - 0.07f);

		// Tick Paint.
		tickPaint = new Paint();
		tickPaint.setStyle(Paint.Style.STROKE);
		tickPaint.setColor(Color.WHITE);
		// Stroke widths are in unit space: 0.005 is 1.5 px on a 300 px view.
		tickPaint.setStrokeWidth(0.005f);
		tickPaint.setAntiAlias(true);

		// Shadow.
		shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		shadowPaint.setColor(Color.WHITE);
		shadowPaint.setShadowLayer(0.01f, -0.005f, -0.005f, 0x7f000000);
		shadowPaint.setStyle(Paint.Style.FILL);

		// Inner Rectangle.
		innerRect = new RectF();
		// Inset a further 0.10 to 0.27 to 0.73. Only its centre is used, for the x-axis line, and
		// it matches scaleRect's centre.
		innerRect.set(scaleRect.left + 0.10f, scaleRect.top + 0.10f,
				scaleRect.right - 0.10f, scaleRect.bottom - 0.10f);

		// Dot Paint.
		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setStyle(Paint.Style.FILL);

		// Background paint.
		backgroundPaint = new Paint();
		backgroundPaint.setFilterBitmap(true);
		backgroundPaint.setAntiAlias(true);
	}

	public void clearPoints()
	{
		// Removing a list's own contents empties it. All three are cleared together to keep them
		// aligned.
		xPoints.removeAll(xPoints);
		// All three lists are emptied together; lastX and lastY are left as they were.
		yPoints.removeAll(yPoints);
		pointColors.removeAll(pointColors);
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
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Takes the smaller offered size so the square fits within both dimensions.
		int size = Math.min(chooseSize(widthMode, widthSize),
				chooseSize(heightMode, heightSize));
		// For example, width EXACTLY 1080 and height AT_MOST 1500 give 1080 by 1080.
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// Expects the Bundle built by onSaveInstanceState, with the parent's state under
		// "superState".
		Bundle bundle = (Bundle) state;
		Parcelable superState = bundle.getParcelable("superState");
		super.onRestoreInstanceState(superState);
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		// Only the parent's state is wrapped; the point lists are not saved, so dots are not
		// restored.
		Parcelable superState = super.onSaveInstanceState();
		Bundle bundle = new Bundle();
		bundle.putParcelable("superState", superState);
		return bundle;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight)
	{
		Log.d(TAG, "Size changed to " + width + "x" + height);

		// The cached background depends on the pixel size, so it is rebuilt here.
		buildBackground();
	}

	@Override
	public void run()
	{
		Canvas c = holder.lockCanvas();

		// Clears the whole surface, so no dots from the previous frame remain.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// Draws the cached background before the points so the dots sit on top. Before the first
		// size change nothing is cached and only a warning is logged.
		drawBackground(c);

		// The dots are drawn under a separate save/restore, so the scaling does not affect the
		// next frame's unscaled background blit.
		float scale = this.getWidth();

		c.save(Canvas.MATRIX_SAVE_FLAG);
		c.scale(scale, scale);
		drawPoints(c);
		c.restore();

		holder.unlockCanvasAndPost(c);

		// Each frame schedules the next, so drawing repeats every FRAME_DELAY for as long as the
		// handler runs this.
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
	public void setValue(float x, float y, int color)
	{
		// A reading is kept only if x or y moved more than 1 from the last kept reading, so small
		// jitter adds no dots.
		if (x > lastX + 1 || x < lastX - 1 || y > lastY + 1
				|| y < lastY - 1)
		{
			lastX = x;
			lastY = y;

			// Maps -100..100 across scaleRect: x = 100 gives 0.66 / 200 * 100 + 0.5 = 0.83, the
			// right edge; x = -50 gives 0.335.
			pointX = (scaleRect.right - scaleRect.left) / 200f * x
					+ scaleRect.centerX();
			// The y axis uses the same mapping; canvas y grows downward, so y = 20 plots at 0.566,
			// below the centre.
			pointY = (scaleRect.bottom - scaleRect.top) / 200f * y
					+ scaleRect.centerY();

			// addFirst keeps the newest point at the head of each list, at the same index in all
			// three.
			xPoints.addFirst(pointX);
			yPoints.addFirst(pointY);
			pointColors.addFirst(color);

			// Caps the history at 10000 points by dropping the oldest from each list together.
			if (xPoints.size() > 10000)
			{
				// The size is checked after each add, so the list never holds more than 10000
				// entries once this returns.
				xPoints.removeLast();
				yPoints.removeLast();
				pointColors.removeLast();
			}
		}
	}
}
