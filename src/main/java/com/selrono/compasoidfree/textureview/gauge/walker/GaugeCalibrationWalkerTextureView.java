/*
 * Plots a trail of coloured dots over a dial and a cross-shaped grid, as a square texture view.
 * setValue maps each (x, y) reading from a −100..100 range into unit coordinates and pushes it
 * onto the front of three parallel lists. run is a self-rescheduling frame loop: it copies the
 * prebuilt dial-and-grid background, then draws every stored dot on a canvas scaled so the view
 * width is 1.0. init must create the lists and onInit must set the bounds and paints before
 * setValue or run is used. clearPoints empties the trail.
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
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.textureview.gauge.GaugeTextureView;

import java.util.LinkedList;

/**
 * An TextureView extension for showing sensor data.
 * 
 * 
 */
@TargetApi(14)
public final class GaugeCalibrationWalkerTextureView extends
		GaugeTextureView
{
	@SuppressWarnings("unused")
	private final static String TAG = GaugeCalibrationWalkerTextureView.class.getSimpleName();

	/**
	 * Last recorded reading, in input units; setValue compares each new reading against it to skip
	 * small moves.
	 */
	private float lastX = 0;
	private float lastY = 0;

	/**
	 * Parallel lists, newest first. Index i in xs, ys and colors together describes one dot, so
	 * they must be added to, trimmed and cleared together.
	 */
	private LinkedList xs;
	private LinkedList ys;
	private LinkedList colors;

	private Bitmap backgroundBitmap;
	private Bitmap dialBitmap;
	private Matrix dialMatrix;
	private float dialScale;
	private Paint backgroundPaint;
	private Paint gridPaint;
	private Paint pointPaint;
	private Paint bitmapPaint;
	private BitmapFactory.Options options;
	private RectF gridBounds;

	private RectF outerBounds;

	private RectF innerBounds;

	/**
	 * Divides the grid width into 14 steps, giving 15 ticks per axis when both ends are counted.
	 */
	private final static int GRID_DIVISIONS = 14;

	/**
	 * Radius in unit coordinates, 1% of the view width; on a 300 px view that is 3 px.
	 */
	private final static float DOT_RADIUS = .01f;

	// The units of measure for the gauge.
	private int unitsOfMeasure;

	private String title;

	/**
	 * Last mapped point in unit coordinates, as pushed onto xs and ys.
	 */
	private float pointX;
	private float pointY;

	public GaugeCalibrationWalkerTextureView(Context context)
	{
		super(context);

		unitsOfMeasure = 0;
		title = "Magnetic Field";
	}

	/**
	 * The spec size is used for EXACTLY and AT_MOST; the preferred 300 applies only when the size
	 * is UNSPECIFIED.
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

	/**
	 * Centred like the other bitmaps: dialScale makes the dial 0.8 units wide, so it starts at
	 * 0.1.
	 */
	private void drawDial(Canvas canvas)
	{
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.translate(
				0.5f - (dialBitmap.getWidth() * dialScale) / 2.0f,
				0.5f - (dialBitmap.getHeight() * dialScale) / 2.0f);
		canvas.drawBitmap(dialBitmap, dialMatrix, bitmapPaint);
		canvas.restore();
	}

	private void drawGrid(Canvas canvas)
	{
		// Center horizontal line
		canvas.drawLine(gridBounds.left, innerBounds.centerY(), gridBounds.right,
				innerBounds.centerY(), gridPaint);

		float curX;

		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		// Start at left edge
		curX = gridBounds.left;

		// Use end markers
		for (int loop = 0; loop < (GRID_DIVISIONS) + 1; loop++)
		{
			// Each tick reaches gridBounds.centerY() × 0.02 = 0.01 units above and below the
			// centre line.
			canvas.drawLine(curX, gridBounds.centerY() + (gridBounds.centerY() * 0.02f),
					curX, gridBounds.centerY() - (gridBounds.centerY() * 0.02f), gridPaint);
			// The step is 0.62 / 14 ≈ 0.0443 units, so the 15th tick lands on the right edge at
			// 0.81.
			curX += (Math.abs(gridBounds.left - gridBounds.right) / GRID_DIVISIONS);
		}

		// Center vertical line
		canvas.drawLine(gridBounds.centerX(), gridBounds.top, gridBounds.centerX(),
				gridBounds.bottom, gridPaint);

		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		float curY;

		// Start at top edge
		curY = gridBounds.top;

		// Use end markers
		for (int loop = 0; loop < (GRID_DIVISIONS) + 1; loop++)
		{
			// Vertical-axis ticks mirror the horizontal ones: 0.01 units either side of the centre
			// line, every 0.0443 units from top to bottom.
			canvas.drawLine(gridBounds.centerX() + (gridBounds.centerX() * 0.02f), curY,
					gridBounds.centerX() - (gridBounds.centerX() * 0.02f), curY, gridPaint);
			curY += (Math.abs(gridBounds.top - gridBounds.bottom) / GRID_DIVISIONS);
		}

		canvas.restore();
	}

	private void drawBackground(Canvas canvas)
	{
		// If no background has been built yet, the frame shows only the dots and logs a warning.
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
			backgroundBitmap.recycle();
		}

		// The dial and grid do not change between frames, so they are drawn here once per size and
		// each frame copies the result.
		backgroundBitmap = Bitmap.createBitmap(
				getWidth(),
				getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(backgroundBitmap);
		c.scale(getWidth(), getWidth());

		drawDial(c);
		drawGrid(c);
	}

	private int getPreferredSize()
	{
		return 300;
	}

	/**
	 * Draws from index 0, the newest, to the oldest, so where dots overlap the older one is
	 * painted over the newer. pointPaint is recoloured for each dot.
	 */
	public void drawPoints(Canvas canvas)
	{
		for (int i = 0; i < xs.size(); i++)
		{
			float x = (Float) xs.get(i);
			float y = (Float) ys.get(i);

			pointPaint.setColor((Integer) colors.get(i));

			canvas.drawCircle(x, y, DOT_RADIUS, pointPaint);
		}
	}

	@Override
	protected void init()
	{
		// The lists are created after the superclass init; setValue, drawPoints and clearPoints
		// all depend on them.
		super.init();

		xs = new LinkedList();
		ys = new LinkedList();
		colors = new LinkedList();
	}

	@Override
	protected void onInit()
	{
		options = new BitmapFactory.Options();
		options.inBitmap = dialBitmap;
		options.inMutable = true;
		options.inSampleSize = 1;
		options.inPurgeable = true;

		// Outer frame of the plot, from 0.1 to 0.9 of the width; gridBounds and innerBounds are
		// inset from it.
		outerBounds = new RectF(.1f, .1f, .9f,
				.9f);

		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		bitmapPaint.setAntiAlias(true);

		dialBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.walkers_gauge, options);

		dialMatrix = new Matrix();
		// Makes the dial 80% of the view width in unit coordinates.
		dialScale = (1.0f / dialBitmap.getWidth()) * 0.8f;
		dialMatrix.setScale(dialScale, dialScale);

		gridBounds = new RectF();
		// gridBounds spans 0.19 to 0.81 and is the plotting area for points and ticks.
		gridBounds.set(outerBounds.left + 0.09f, outerBounds.top + 0.09f, outerBounds.right - 0.09f,
				outerBounds.bottom - 0.09f);

		gridPaint = new Paint();
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.WHITE);
		// Strokes scale with the canvas, so 0.002 units is 0.6 px on a 300 px view.
		gridPaint.setStrokeWidth(0.002f);
		gridPaint.setAntiAlias(true);

		innerBounds = new RectF();
		// innerBounds spans 0.29 to 0.71. Only its centre is used, which equals the centre of
		// gridBounds, 0.5.
		innerBounds.set(gridBounds.left + 0.1f, gridBounds.top + 0.1f, gridBounds.right - 0.1f,
				gridBounds.bottom - 0.1f);

		pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
		pointPaint.setStyle(Paint.Style.FILL);

		backgroundPaint = new Paint();
		backgroundPaint.setFilterBitmap(true);
		backgroundPaint.setAntiAlias(true);
	}

	public void clearPoints()
	{
		// Removing a list's elements from itself empties it. All three lists are cleared so their
		// indexes stay matched.
		xs.removeAll(xs);
		ys.removeAll(ys);
		colors.removeAll(colors);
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

		int chosenWidth = resolveDimension(widthMode, widthSize);
		int chosenHeight = resolveDimension(heightMode, heightSize);

		// The smaller side decides both, so the gauge fits its space and stays square, which the
		// width-based scaling relies on.
		int chosenDimension = Math.min(chosenWidth, chosenHeight);

		setMeasuredDimension(chosenDimension, chosenDimension);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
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
		Log.d(TAG, "Size changed to " + w + "x" + h);
		createBackground();
	}

	@Override
	public void run()
	{
		Canvas canvas = lockCanvas(null);

		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		drawBackground(canvas);

		float scale = getWidth();

		// Dots are stored in unit coordinates, so the canvas is scaled by the width before they
		// are drawn.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);

		drawPoints(canvas);

		canvas.restore();

		unlockCanvasAndPost(canvas);

		// Reschedules run after FRAME_DELAY, so each frame queues the next.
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
		// Records a reading only when x or y moves more than 1 unit from the last recorded one.
		// After (0, 0), a reading of (0.5, −0.9) is dropped and (1.5, 0) is kept.
		if (x > lastX + 1 || x < lastX - 1 || y > lastY + 1 || y < lastY - 1)
		{
			lastX = x;
			lastY = y;

			// Inputs from -100 to 100 map across gridBounds. For example, x = 100 gives 0.62 / 200
			// * 100 + 0.5 = 0.81, the right edge. Larger y plots lower. gridBounds must already be
			// set by onInit.
			pointX = (gridBounds.right - gridBounds.left) / 200f * x + gridBounds.centerX();
			pointY = (gridBounds.bottom - gridBounds.top) / 200f * y + gridBounds.centerY();


			// The newest dot goes first, so trimming from the end drops the oldest.
			xs.addFirst(pointX);
			ys.addFirst(pointY);
			colors.addFirst(color);

			// Caps the trail at 10000 dots; each point added beyond that removes only the oldest.
			if(xs.size() > 10000){
				xs.removeLast();
				ys.removeLast();
				colors.removeLast();
			}
		}
	}
}
