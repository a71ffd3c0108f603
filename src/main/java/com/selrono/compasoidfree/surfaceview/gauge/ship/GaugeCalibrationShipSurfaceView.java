package com.selrono.compasoidfree.surfaceview.gauge.ship;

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
import android.view.View;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import java.util.LinkedList;

import unnamed.DeviceCapabilities;

/**
 * Plots magnetic field samples as coloured dots over a cached background of the gauge and a grid.
 * Drawing coordinates are in units of the view width, from 0 to 1.
 */
public final class GaugeCalibrationShipSurfaceView extends GaugeSurfaceView {
	private static final String TAG = GaugeCalibrationShipSurfaceView.class
			.getSimpleName();

	/**
	 * 14 divisions give 15 tick marks per axis, counting both ends.
	 */
	private final static int GRID_DIVISIONS = 14;

	/**
	 * The radius is in view-width units, so 0.01 is 1% of the view width.
	 */
	private final static float POINT_RADIUS = 0.01f;

	// Objects for drawing the gauge
	private Bitmap gaugeBitmap;
	private BitmapFactory.Options gaugeOptions;
	private Paint gaugePaint;
	private Matrix gaugeMatrix;
	private float gaugeScale;

	// Object for drawing the background
	private Bitmap background;
	private Paint backgroundPaint;

	private RectF gridBounds;
	private RectF plotBounds;
	private RectF unitBounds;

	private Paint gridPaint;
	private Paint pointPaint;

	/**
	 * The last accepted sample. It starts at (0, 0), so a first sample within 1 of the origin on
	 * both axes is dropped.
	 */
	private float lastX = 0;
	private float lastY = 0;
	private float pointX;
	private float pointY;

	/**
	 * These are parallel lists: index i in all three describes one point, with the newest at index
	 * 0. Every change must keep their sizes equal.
	 */
	private LinkedList pointXs;
	private LinkedList pointYs;
	private LinkedList pointColors;

	/**
	 * The title of the gauge
	 */
	private String title = "Magnetic Field";

	// The units of measure
	private int unitsOfMeasure = 0;

	public GaugeCalibrationShipSurfaceView(final Context context) {
		super(context);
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
	 * Draw the gauge in the background.
	 * 
	 * @param canvas
	 *            The canvas to be drawn on via the draw call.
	 */
	private void drawGauge(final Canvas canvas) {
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.translate(
				0.5f - ((gaugeBitmap.getWidth() * gaugeScale) / 2.0f), 0.5f
						- ((gaugeBitmap.getHeight() * gaugeScale) / 2.0f));
		canvas.drawBitmap(gaugeBitmap, gaugeMatrix, gaugePaint);
		canvas.restore();
	}

	/**
	 * Draw the grid lines.
	 * 
	 * @param canvas
	 *            The canvas to be drawn on via the draw call.
	 */
	private void drawGrid(final Canvas canvas) {
		// gridBounds and plotBounds share the same centre, so this axis passes through the middle
		// of the plot.
		canvas.drawLine(plotBounds.left, gridBounds.centerY(), plotBounds.right,
				gridBounds.centerY(), gridPaint);

		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		float x = plotBounds.left;

		for (int index = 0; index < GRID_DIVISIONS + 1; index++) {
			// Each tick extends 2% of the centre coordinate on each side. With the centre at 0.5,
			// that is 0.01 each way.
			canvas.drawLine(x, plotBounds.centerY() + 0.02f
					* plotBounds.centerY(), x, plotBounds.centerY() - 0.02f
					* plotBounds.centerY(), gridPaint);

			// Step = plot width / 14. With plotBounds running from 0.17 to 0.83, that is about
			// 0.047.
			x = x + (Math.abs(plotBounds.left - plotBounds.right)
					/ GRID_DIVISIONS);
		}

		canvas.drawLine(plotBounds.centerX(), plotBounds.top,
				plotBounds.centerX(), plotBounds.bottom, gridPaint);

		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		float y = plotBounds.top;

		for (int index = 0; index < GRID_DIVISIONS + 1; index++) {
			canvas.drawLine(plotBounds.centerX() + 0.02f
					* plotBounds.centerX(), y, plotBounds.centerX() - 0.02f
					* plotBounds.centerX(), y, gridPaint);

			y = y + (Math.abs(plotBounds.top - plotBounds.bottom)
					/ GRID_DIVISIONS);
		}

		canvas.restore();
	}

	/**
	 * Draw the background of the gauge.
	 * 
	 * @param canvas
	 *            The canvas to be drawn on via the draw call.
	 */
	private void drawBackground(final Canvas canvas) {
		// background stays null until the first onSizeChanged.
		if (background == null) {
			Log.w(TAG, "Background not created");
		} else {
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
		// The gauge is drawn first and the grid on top. Both are cached, so the grid is not
		// redrawn on each frame.
		drawGauge(backgroundCanvas);
		drawGrid(backgroundCanvas);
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
	 * Draw the measured points of magnetic field data.
	 */
	public void drawPoints(Canvas canvas) {
		// This needs init() to have created the lists, and it reads all three at the same index,
		// so their sizes must match.
		for (int i = 0; i < pointXs.size(); i++) {
			float drawX = (Float) pointXs.get(i);
			float drawY = (Float) pointYs.get(i);
			pointPaint.setColor(((Integer) pointColors.get(i)).intValue());
			canvas.drawCircle(drawX, drawY, POINT_RADIUS, pointPaint);
		}
	}

	/**
	 * Initialize the lists of measured points.
	 */
	@Override
	protected void init() {
		// The parent initialises first, then the point lists are created.
		super.init();

		pointXs = new LinkedList();
		pointYs = new LinkedList();
		pointColors = new LinkedList();
	}

	/**
	 * Initialization of the gauge graphics.
	 */
	@Override
	@TargetApi(11)
	protected void onInit() {
		gaugeOptions = new BitmapFactory.Options();

		if (DeviceCapabilities.isHoneycombOrNewer()) {
			gaugeOptions.inBitmap = gaugeBitmap;
			gaugeOptions.inMutable = true;
		}
		gaugeOptions.inSampleSize = 1;
		gaugeOptions.inPurgeable = true;

		// The unit square is inset 10%. plotBounds is inset a further 0.07 (0.17 to 0.83), and
		// gridBounds a further 0.1 (0.27 to 0.73).
		unitBounds = new RectF(0.1f, 0.1f, 0.9f, 0.9f);

		gaugePaint = new Paint();
		gaugePaint.setFilterBitmap(true);
		gaugePaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		gaugePaint.setAntiAlias(true);

		gaugeBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.ship_gauge, gaugeOptions);
		gaugeMatrix = new Matrix();
		gaugeScale = ((1.0f / gaugeBitmap.getWidth()) * 0.80f);
		gaugeMatrix.setScale(gaugeScale, gaugeScale);

		plotBounds = new RectF();
		plotBounds.set(unitBounds.left + 0.07f, unitBounds.top + 0.07f,
				unitBounds.right - 0.07f, unitBounds.bottom - 0.07f);

		gridPaint = new Paint();
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.BLACK);
		gridPaint.setStrokeWidth(0.002f);
		gridPaint.setAntiAlias(true);

		gridBounds = new RectF();
		gridBounds.set(plotBounds.left + 0.1f, plotBounds.top + 0.1f,
				plotBounds.right - 0.1f, plotBounds.bottom - 0.1f);

		pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
		pointPaint.setStyle(Paint.Style.FILL);

		backgroundPaint = new Paint();
		backgroundPaint.setFilterBitmap(true);
		backgroundPaint.setAntiAlias(true);
	}

	/**
	 * Clear the currently measured points.
	 */
	public void clearPoints() {
		// removeAll with the list itself empties it. All three lists are cleared together so they
		// stay aligned.
		pointXs.removeAll(pointXs);
		pointYs.removeAll(pointYs);
		pointColors.removeAll(pointColors);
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

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

		// Try for a size based upon our parent's size.
		int chosenWidth = measureSize(widthMode, widthSize);
		int chosenHeight = measureSize(heightMode, heightSize);

		// Taking the smaller size keeps the square within both specs.
		int chosenDimension = Math.min(chosenWidth, chosenHeight);

		setMeasuredDimension(chosenDimension, chosenDimension);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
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
		Log.d(TAG, "Size changed to " + w + "x" + h);

		// Rebuilds the cached gauge and grid at the new size.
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
		// Only the points are drawn each frame; the gauge and grid come from the cached
		// background.
		drawPoints(canvas);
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
	public void setValue(float x, float y, int color) {
		// Ignore values within 1 of the last value.
		if (x > (lastX + 1) || x < (lastX - 1) || y > (lastY + 1)
				|| y < (lastY - 1)) {
			// Each axis is tested separately. A change of more than 1 on either axis accepts the
			// sample.
			lastX = x;
			lastY = y;

			// Set the corresponding vector value and scale to the bounded area.
			pointX = ((plotBounds.right - plotBounds.left) / 200f) * x
					+ plotBounds.centerX();
			// x and y from -100 to 100 fill the plot. For example, x = 100 maps to 0.5 + 0.33 =
			// 0.83, which is plotBounds.right. Values beyond ±100 fall outside the plot, and
			// positive y is drawn downward.
			pointY = ((plotBounds.bottom - plotBounds.top) / 200f) * y
					+ plotBounds.centerY();

			// Adding at the front means removeLast drops the oldest point.
			pointXs.addFirst(pointX);
			pointYs.addFirst(pointY);

			pointColors.addFirst(color);

			// The lists are capped at 10,000 points. Once full, each accepted sample drops one
			// point from each list.
			if (pointXs.size() > 10000) {
				pointXs.removeLast();
				pointYs.removeLast();
				pointColors.removeLast();
			}
		}
	}
}
