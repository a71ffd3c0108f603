/*
 * Plots calibration readings as coloured dots over a prerendered Holo background. onInit decodes
 * the ring and guide drawables and fixes their scale matrices and paints. init creates the three
 * parallel point lists. onSizeChanged bakes the ring, guide and grid into a pixel-size bitmap.
 * setValue maps each reading, in the -100..100 range, into innerBounds and prepends it. Each run()
 * frame clears the surface, copies the background and draws every stored point in unit
 * coordinates. onMeasure keeps the view square, so scaling by width alone fits both axes.
 */
package com.selrono.compasoidfree.surfaceview.gauge.holo;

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
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import java.util.LinkedList;

import unnamed.DeviceCapabilities;

/**
 * Renders calibration points on a white grid over the Holo calibration guide, inside the Holo
 * ring. The ring, guide and grid are prerendered once per size and the points are redrawn every
 * frame.
 */
@TargetApi(14)
public final class GaugeCalibrationHoloSurfaceView extends
		GaugeSurfaceView
{
	@SuppressWarnings("unused")
	private static final String TAG = GaugeCalibrationHoloSurfaceView.class
			.getSimpleName();

	/**
	 * 14 divisions give 15 tick marks per axis. With innerBounds 0.76 wide, they are about 0.054
	 * apart.
	 */
	private static final int GRID_DIVISIONS = 14;

	/**
	 * In unit coordinates, so the pixel radius is 0.01 times the view width.
	 */
	private static final float POINT_RADIUS = 0.01f;

	/**
	 * These three lists run in parallel: one index is one point, with the newest at index 0. They
	 * must be added to, trimmed and cleared together.
	 */
	private LinkedList<Float> pointXs;
	private LinkedList<Float> pointYs;
	private LinkedList<Integer> pointColors;

	/**
	 * Kept as fields so the inBitmap and inMutable settings are chosen together with the other
	 * decode options in onInit.
	 */
	private BitmapFactory.Options ringOptions;
	private BitmapFactory.Options guideOptions;

	/**
	 * ringScale and guideScale feed both the matrices and the centring translations in drawRing
	 * and drawGuide. Each scale and its matrix must therefore change together.
	 */
	private Paint ringPaint;
	private Bitmap ringBitmap;
	private Matrix ringMatrix;
	private float ringScale;

	private Paint guidePaint;
	private Bitmap guideBitmap;
	private Matrix guideMatrix;
	private float guideScale;

	private Paint gridPaint;

	private Paint pointPaint;

	/**
	 * Used only to copy the baked background onto each frame.
	 */
	private Paint backgroundPaint;
	private Bitmap backgroundBitmap;

	/**
	 * innerBounds sets the guide width, the extent of the grid and the point mapping in setValue.
	 * Changing it moves all three together.
	 */
	private RectF innerBounds;

	// The last recorded value, in the caller's units
	private float lastX = 0.0f;
	private float lastY = 0.0f;

	private String title = "Bearing";
	private int unitsOfMeasure = 0;

	public GaugeCalibrationHoloSurfaceView(Context context)
	{
		super(context);
	}

	/**
	 * EXACTLY and AT_MOST both take the offered size. Only UNSPECIFIED falls back to the 300 px
	 * preferred size.
	 */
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

	/**
	 * Expects a canvas scaled so that 1.0 equals the view width. The ring is drawn 0.9 wide, so
	 * this translation centres it with a 0.05 margin on each side horizontally.
	 */
	private void drawRing(Canvas canvas)
	{
		// Only the matrix is saved. restore() removes this translate and leaves the caller's unit
		// scale in place for drawGuide.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		// ringBitmap.getWidth() times ringScale is 0.9 by construction, so the x offset is 0.5 -
		// 0.45 = 0.05. The y offset depends on the bitmap's aspect ratio; a square ring also gets
		// 0.05.
		canvas.translate(
				0.5f - (ringBitmap.getWidth() * ringScale / 2.0f),
				0.5f - (ringBitmap.getHeight() * ringScale / 2.0f));

		// The matrix scales bitmap pixels down to unit size before the translate and canvas scale
		// apply.
		canvas.drawBitmap(ringBitmap, ringMatrix, ringPaint);

		canvas.restore();
	}

	/**
	 * Expects the same scaled canvas as drawRing. The guide is drawn as wide as innerBounds and
	 * centred on (0.5, 0.5).
	 */
	private void drawGuide(Canvas canvas)
	{
		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		// The guide's drawn width equals innerBounds.width(), 0.76, so the x offset is 0.12 and
		// its left edge meets innerBounds.left.
		canvas.translate(
				0.5f - (guideBitmap.getWidth() * guideScale / 2.0f),
				0.5f - (guideBitmap.getHeight() * guideScale / 2.0f));

		canvas.drawBitmap(guideBitmap, guideMatrix, guidePaint);

		canvas.restore();
	}

	/**
	 * Draws one horizontal and one vertical axis across innerBounds, each with GRID_DIVISIONS + 1
	 * ticks 0.02 long.
	 */
	private void drawGrid(Canvas canvas)
	{
		// The horizontal axis runs through the unit centre, y 0.5, from 0.12 to 0.88.
		canvas.drawLine(innerBounds.left, innerBounds.centerY(),
				innerBounds.right, innerBounds.centerY(), gridPaint);

		float x = innerBounds.left;

		// Ticks along the horizontal axis
		for (int i = 0; i < GRID_DIVISIONS + 1; i++)
		{
			canvas.drawLine(x, innerBounds.centerY() + 0.01f, x,
					innerBounds.centerY() - 0.01f, gridPaint);

			// x advances by 0.76 / 14, about 0.0543, per step, so the fifteenth tick lands on the
			// right edge at about 0.88.
			x += innerBounds.width() / GRID_DIVISIONS;
		}

		canvas.drawLine(innerBounds.centerX(), innerBounds.top,
				innerBounds.centerX(), innerBounds.bottom, gridPaint);

		float y = innerBounds.top;

		// Ticks along the vertical axis
		for (int i = 0; i < GRID_DIVISIONS + 1; i++)
		{
			canvas.drawLine(innerBounds.centerX() + 0.01f, y,
					innerBounds.centerX() - 0.01f, y, gridPaint);

			y += innerBounds.height() / GRID_DIVISIONS;
		}
	}

	private void drawPoints(Canvas canvas)
	{
		// Index 0 is the newest point and is drawn first. Where points overlap, older points are
		// therefore painted over newer ones.
		for (int i = 0; i < pointXs.size(); i++)
		{
			// The one shared paint is recoloured for every point.
			pointPaint.setColor(pointColors.get(i));
			canvas.drawCircle(pointXs.get(i), pointYs.get(i), POINT_RADIUS,
					pointPaint);
		}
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
	 * Must run after onInit, since it draws ringBitmap and guideBitmap. The old bitmap is
	 * recycled before a new one of the current size replaces it.
	 */
	private void createBackground()
	{
		if (backgroundBitmap != null)
		{
			backgroundBitmap.recycle();
		}

		// The bitmap needs a laid-out view, because createBitmap rejects a zero width or height.
		backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas backgroundCanvas = new Canvas(backgroundBitmap);
		// Scaling by width alone relies on onMeasure keeping the view square.
		float scale = getWidth();
		backgroundCanvas.scale(scale, scale);

		// Each layer paints over the one before it, so the grid ends up on top of the guide and
		// the guide on top of the ring.
		drawRing(backgroundCanvas);
		drawGuide(backgroundCanvas);
		drawGrid(backgroundCanvas);
	}

	private int getPreferredSize()
	{
		return 300;
	}

	@Override
	protected void init()
	{
		// The point lists exist only once init has run. setValue, drawPoints and clearPoints all
		// depend on them. A restart after stop() runs init again and so starts with no points.
		super.init();

		pointXs = new LinkedList<Float>();
		pointYs = new LinkedList<Float>();
		pointColors = new LinkedList<Integer>();
	}

	@Override
	protected void onInit()
	{
		// The ring and the guide each get their own options, so neither decode reuses the other's
		// bitmap.
		ringOptions = new BitmapFactory.Options();
		guideOptions = new BitmapFactory.Options();

		// When ringBitmap or guideBitmap already holds an earlier decode, inBitmap lets the new
		// decode reuse that memory. On the first call both are null, so fresh bitmaps are
		// allocated.
		if (DeviceCapabilities.isHoneycombOrNewer())
		{
			ringOptions.inBitmap = ringBitmap;
			ringOptions.inMutable = true;
			guideOptions.inBitmap = guideBitmap;
			guideOptions.inMutable = true;
		}

		// A sample size of 1 decodes at full resolution. All size reduction is left to the scale
		// matrices at draw time.
		ringOptions.inSampleSize = 1;
		ringOptions.inPurgeable = true;
		guideOptions.inSampleSize = 1;
		guideOptions.inPurgeable = true;

		// The face inside the ring runs from 0.12 to 0.88, so it is 0.76 units across. Values of
		// -100 and 100 land on its edges.
		innerBounds = new RectF(0.12f, 0.12f, 0.88f, 0.88f);

		ringPaint = new Paint();
		ringPaint.setFilterBitmap(true);
		// setFlags replaces every flag at once. Anti-aliasing must therefore be set after it, as
		// the next line does.
		ringPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		ringPaint.setAntiAlias(true);

		ringBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.micro_gauge_compass_ring_holo,
				ringOptions);
		ringMatrix = new Matrix();
		// Maps the bitmap to 0.9 of the unit width, e.g. a 500 px wide ring gives a scale of
		// 0.0018.
		ringScale = (1.0f / ringBitmap.getWidth())
				* 0.9f;
		ringMatrix.setScale(ringScale, ringScale);

		guidePaint = new Paint();
		guidePaint.setFilterBitmap(true);
		guidePaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		guidePaint.setAntiAlias(true);

		guideBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.gauge_compass_calibrate_guide_holo,
				guideOptions);
		guideMatrix = new Matrix();
		// Maps the guide to the width of innerBounds.
		guideScale = (1.0f / guideBitmap.getWidth())
				* innerBounds.width();
		guideMatrix.setScale(guideScale, guideScale);

		// The grid is in the white of the other Holo gauges.
		gridPaint = new Paint();
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.WHITE);
		// The width is in unit coordinates, so it is 1.5 px on a 300 px view.
		gridPaint.setStrokeWidth(0.005f);
		gridPaint.setAntiAlias(true);

		pointPaint = new Paint();
		// No colour is set here, because drawPoints sets it for each point.
		pointPaint.setAntiAlias(true);
		pointPaint.setStyle(Paint.Style.FILL);

		backgroundPaint = new Paint();
		backgroundPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setFilterBitmap(true);
	}

	/**
	 * Removes every plotted point. All three lists are cleared together to keep them aligned.
	 */
	public void clearPoints()
	{
		pointXs.clear();
		pointYs.clear();
		pointColors.clear();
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
		// Both specs are measured, unlike a single-axis sizing, so the view never exceeds either
		// offered side.
		int width = measureDimension(MeasureSpec.getMode(widthMeasureSpec),
				MeasureSpec.getSize(widthMeasureSpec));
		int height = measureDimension(MeasureSpec.getMode(heightMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));

		// Both specs count and the smaller side wins, so the view is square. For example, 400 x
		// 300 gives 300 x 300.
		int size = Math.min(width, height);

		setMeasuredDimension(size, size);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// Expects the Bundle built by onSaveInstanceState. Plotted points are not saved, so a
		// restored gauge starts with no points.
		Bundle bundle = (Bundle) state;

		// The key must match the one written in onSaveInstanceState.
		super.onRestoreInstanceState(bundle.getParcelable("superState"));
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		final Parcelable superState = super.onSaveInstanceState();

		Bundle state = new Bundle();
		state.putParcelable("superState", superState);

		return state;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		Log.d(TAG, "Size changed to " + w + "x" + h);
		// The background is rebuilt on every size change, because its bitmap is sized in pixels.
		createBackground();
	}

	@Override
	public void run()
	{
		Canvas canvas = holder.lockCanvas();
		// CLEAR wipes the previous frame, which the surface otherwise keeps.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// Drawn before scaling because the background bitmap is already full pixel size.
		drawBackground(canvas);

		// After this scale, the point coordinates and POINT_RADIUS are read in unit coordinates.
		float scale = getWidth();
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);
		drawPoints(canvas);
		canvas.restore();

		holder.unlockCanvasAndPost(canvas);

		// Reposts itself every 32 ms, so drawing continues until this callback is removed from
		// handler.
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
		// A point is recorded only when it moves more than 1 unit on either axis from the last
		// recorded point. Because lastX and lastY start at 0, a first value within 1 of the
		// origin is dropped.
		if (x > lastX + 1.0f || x < lastX - 1.0f || y > lastY + 1.0f
				|| y < lastY - 1.0f)
		{
			// lastX and lastY change only when a point is recorded, so small steps add up against
			// the last recorded point. Example: from 0, steps of 0.5 drop 0.5 and 1.0 but record
			// 1.5.
			lastX = x;
			lastY = y;

			// Maps -100..100 onto innerBounds: 0.76 / 200 = 0.0038 per unit, so x = 100 lands on
			// the right edge at 0.88. Positive y lands below the centre, because screen y grows
			// downward.
			float pointX = (innerBounds.width() / 200.0f) * x
					+ innerBounds.centerX();
			// Example: y = -50 gives 0.0038 x -50 + 0.5 = 0.31, above the centre.
			float pointY = (innerBounds.height() / 200.0f) * y
					+ innerBounds.centerY();

			// The newest point goes first in all three lists, keeping them aligned by index.
			pointXs.addFirst(pointX);
			pointYs.addFirst(pointY);
			pointColors.addFirst(color);

			// One point is added per call, so dropping a single oldest entry keeps each list at
			// 10000 at most.
			if (pointXs.size() > 10000)
			{
				// The oldest point is at the tail, so trimming here discards it from all three
				// lists at once.
				pointXs.removeLast();
				pointYs.removeLast();
				pointColors.removeLast();
			}
		}
	}
}
