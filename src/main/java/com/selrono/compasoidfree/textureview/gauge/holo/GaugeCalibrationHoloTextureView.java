/*
 * Plots calibration readings as colored dots over a cached picture of the ring, the guide and a
 * tick-marked grid. onInit decodes the ring and guide bitmaps and builds the paints. onSizeChanged
 * then draws ring, guide and grid once into a bitmap the size of the view. Each run clears the
 * surface, copies that bitmap in pixel units, scales the canvas by the width so the dots can be
 * drawn in unit coordinates, and posts itself again. setValue turns a reading into a unit position
 * inside innerBounds and prepends it to three parallel lists that drawPoints walks by index.
 */
package com.selrono.compasoidfree.textureview.gauge.holo;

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
 * Renders calibration points on a white grid over the Holo calibration guide, inside the Holo
 * ring. The ring, guide and grid are pre-rendered once per size. Positions are in units of the
 * view width, so 1.0 is the full width.
 */
@TargetApi(14)
public final class GaugeCalibrationHoloTextureView extends GaugeTextureView {
	/**
	 * Used as the log tag for the missing-background warning and the size-change message.
	 */
	private static final String TAG = GaugeCalibrationHoloTextureView.class
			.getSimpleName();

	/**
	 * 14 divisions give 15 tick marks per axis. With innerBounds 0.76 wide, they are about 0.054
	 * apart.
	 */
	private static final int GRID_DIVISIONS = 14;

	/**
	 * In width units, so the pixel radius is 0.01 times the view width.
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
	 * Shared by the guide scale, the grid and the setValue mapping, so changing it moves all three
	 * together.
	 */
	private RectF innerBounds;

	private Paint backgroundPaint;
	/**
	 * Holds the ring, guide and grid in pixels; run draws it at (0, 0) before the canvas is
	 * scaled.
	 */
	private Bitmap backgroundBitmap;

	private Paint ringPaint;
	private Bitmap ringBitmap;
	private Matrix ringMatrix;
	/**
	 * Converts bitmap pixels to units. It is used both in ringMatrix and in drawRing's centring,
	 * so the drawn size and the centring offset always agree.
	 */
	private float ringScale;

	private Paint guidePaint;
	private Bitmap guideBitmap;
	private Matrix guideMatrix;
	private float guideScale;

	private Paint gridPaint;
	private Paint pointPaint;

	// The last recorded value, in the caller's units
	private float lastX = 0.0f;
	private float lastY = 0.0f;

	/**
	 * Only stored and returned through getTitle; nothing in this class draws it.
	 */
	private String title = "Bearing";
	private int unitsOfMeasure = 0;

	private BitmapFactory.Options ringOptions;
	private BitmapFactory.Options guideOptions;

	public GaugeCalibrationHoloTextureView(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		// The point lists exist only once init has run. setValue, drawPoints and clearPoints all
		// depend on them. A restart after stop() runs init again and so starts with no points.
		super.init();

		pointXs = new LinkedList<Float>();
		pointYs = new LinkedList<Float>();
		// Colors are ARGB ints passed unchanged from setValue to Paint.setColor in drawPoints.
		pointColors = new LinkedList<Integer>();
	}

	@Override
	protected void onInit() {
		// Decode options for the ring and the guide. Each has its own, so neither decode reuses
		// the other's bitmap.
		ringOptions = new BitmapFactory.Options();
		// On the first onInit ringBitmap is still null, so the decode allocates a new bitmap; a
		// later onInit offers the previous ring bitmap for reuse.
		ringOptions.inBitmap = ringBitmap;
		ringOptions.inMutable = true;
		ringOptions.inSampleSize = 1;
		ringOptions.inPurgeable = true;

		guideOptions = new BitmapFactory.Options();
		// Same rule as the ring: null on the first call, the previous guide bitmap on a later one.
		guideOptions.inBitmap = guideBitmap;
		guideOptions.inMutable = true;
		guideOptions.inSampleSize = 1;
		guideOptions.inPurgeable = true;

		// The face inside the ring runs from 0.12 to 0.88, so it is 0.76 units across. Values of
		// -100 and 100 land on its edges.
		innerBounds = new RectF(0.12f, 0.12f, 0.88f, 0.88f);

		// Set up the paint for the ring
		ringPaint = new Paint();
		ringPaint.setFilterBitmap(true);
		// setFlags replaces every flag at once, so the anti-aliasing set on the next line must
		// come after it to survive.
		ringPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		ringPaint.setAntiAlias(true);

		// Load and setup the ring bitmap
		ringBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.micro_gauge_compass_ring_holo, ringOptions);
		ringMatrix = new Matrix();
		// This must follow the decode. The ring is drawn at 0.9 of the view width: a 600 px wide
		// bitmap gives 0.0015, which is 270 px in a 300 px view.
		ringScale = (1.0f / ringBitmap.getWidth()) * 0.9f;
		// The same factor on both axes keeps the ring's aspect ratio.
		ringMatrix.setScale(ringScale, ringScale);

		// Set up the paint for the guide
		guidePaint = new Paint();
		guidePaint.setFilterBitmap(true);
		guidePaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		guidePaint.setAntiAlias(true);

		// Load and setup the guide bitmap, drawn as wide as innerBounds
		guideBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.gauge_compass_calibrate_guide_holo, guideOptions);
		guideMatrix = new Matrix();
		// A 500 px wide guide gives 0.76 / 500 = 0.00152, so it is drawn exactly as wide as the
		// grid, 0.76 units.
		guideScale = (1.0f / guideBitmap.getWidth()) * innerBounds.width();
		guideMatrix.setScale(guideScale, guideScale);

		// The grid is in the white of the other Holo gauges.
		gridPaint = new Paint();
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.WHITE);
		// In units: the background canvas is scaled by the view width, so on a 300 px view this is
		// a 1.5 px line.
		gridPaint.setStrokeWidth(0.005f);
		gridPaint.setAntiAlias(true);

		pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
		pointPaint.setStyle(Paint.Style.FILL);

		backgroundPaint = new Paint();
		// As with the ring paint, setFlags clears earlier flags, so anti-aliasing and filtering
		// are set after it.
		backgroundPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setFilterBitmap(true);
	}

	/**
	 * Draws the ring of the gauge.
	 *
	 * @param canvas The canvas to draw on.
	 */
	private void drawRing(Canvas canvas) {
		// Center the ring
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// Shifts the scaled ring so it is centered on (0.5, 0.5). A 0.9-wide ring starts at x
		// 0.05.
		canvas.translate(0.5f - ringBitmap.getWidth() * ringScale / 2.0f,
				0.5f - ringBitmap.getHeight() * ringScale / 2.0f);

		// ringMatrix supplies the scale; the translate above supplies the position.
		canvas.drawBitmap(ringBitmap, ringMatrix, ringPaint);
		canvas.restore();
	}

	/**
	 * Draws the calibration guide inside the ring.
	 *
	 * @param canvas The canvas to draw on.
	 */
	private void drawGuide(Canvas canvas) {
		// Center the guide
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// Once scaled the guide is 0.76 wide, so this shift puts its left edge at 0.5 - 0.38 =
		// 0.12, on innerBounds.left.
		canvas.translate(0.5f - guideBitmap.getWidth() * guideScale / 2.0f,
				0.5f - guideBitmap.getHeight() * guideScale / 2.0f);

		canvas.drawBitmap(guideBitmap, guideMatrix, guidePaint);
		canvas.restore();
	}

	/**
	 * Draws one horizontal and one vertical axis across innerBounds, each with
	 * GRID_DIVISIONS + 1 ticks 0.02 long.
	 *
	 * @param canvas The canvas to draw on.
	 */
	private void drawGrid(Canvas canvas) {
		// The horizontal axis runs through centerY, 0.5, from 0.12 to 0.88.
		canvas.drawLine(innerBounds.left, innerBounds.centerY(),
				innerBounds.right, innerBounds.centerY(), gridPaint);

		float x = innerBounds.left;

		// Ticks along the horizontal axis
		for (int i = 0; i < GRID_DIVISIONS + 1; i++) {
			canvas.drawLine(x, innerBounds.centerY() + 0.01f, x,
					innerBounds.centerY() - 0.01f, gridPaint);

			// Each step is 0.76 / 14, about 0.0543; 15 ticks starting at 0.12 end at 0.88, give or
			// take float rounding.
			x += innerBounds.width() / GRID_DIVISIONS;
		}

		canvas.drawLine(innerBounds.centerX(), innerBounds.top,
				innerBounds.centerX(), innerBounds.bottom, gridPaint);

		float y = innerBounds.top;

		// Ticks along the vertical axis
		for (int i = 0; i < GRID_DIVISIONS + 1; i++) {
			// Each tick reaches 0.01 either side of the vertical axis.
			canvas.drawLine(innerBounds.centerX() + 0.01f, y,
					innerBounds.centerX() - 0.01f, y, gridPaint);

			// Same step as the horizontal ticks, since innerBounds is square.
			y += innerBounds.height() / GRID_DIVISIONS;
		}
	}

	/**
	 * Draws the recorded points, each in its own color.
	 *
	 * @param canvas The canvas to draw on.
	 */
	private void drawPoints(Canvas canvas) {
		// Index 0 is the newest, so newer dots are drawn first and older dots are painted over
		// them where they overlap.
		for (int i = 0; i < pointXs.size(); i++) {
			// The one shared paint is recoloured for every point.
			pointPaint.setColor(pointColors.get(i));
			// Coordinates and radius are in units, since run scales the canvas by the width before
			// calling this.
			canvas.drawCircle(pointXs.get(i), pointYs.get(i), POINT_RADIUS,
					pointPaint);
		}
	}

	/**
	 * Draws the background image that the points will be drawn onto.
	 * Does not clear the canvas before drawing.
	 *
	 * @param canvas
	 *            The canvas to draw on.
	 */
	private void drawBackground(Canvas canvas) {
		// Until onSizeChanged has built the bitmap, frames show the points without the ring.
		if (backgroundBitmap == null) {
			// run calls this every frame, so the warning repeats on each frame until the
			// background exists.
			Log.w(TAG, "Background not created");
		} else {
			// Drawn in pixels at the top-left; the bitmap is exactly the view's size.
			canvas.drawBitmap(backgroundBitmap, 0, 0, backgroundPaint);
		}
	}

	/**
	 * Creates a bitmap for the background of the gauge: the ring, the guide and the grid.
	 *
	 */
	private void createBackground() {
		if (backgroundBitmap != null) {
			// Frees the old pixels before a bitmap of the new size replaces it.
			backgroundBitmap.recycle();
		}

		// Needs a nonzero laid-out size, because Bitmap.createBitmap rejects a width or height of
		// 0. The previous bitmap is recycled first.
		backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		// This canvas draws straight into backgroundBitmap; nothing is posted to the screen here.
		Canvas backgroundCanvas = new Canvas(backgroundBitmap);
		// Scaling both axes by the width gives unit coordinates on both, which holds because
		// onMeasure keeps the view square.
		float scale = getWidth();
		backgroundCanvas.scale(scale, scale);

		// The order sets the layering: the guide covers the ring, and the grid lies on top of
		// both.
		drawRing(backgroundCanvas);
		drawGuide(backgroundCanvas);
		drawGrid(backgroundCanvas);
	}

	/**
	 * Removes every plotted point. All three lists are cleared together to keep them aligned.
	 */
	public void clearPoints() {
		pointXs.clear();
		pointYs.clear();
		pointColors.clear();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Both specs count and the smaller side wins, so the view is square. For example,
		// 400 x 300 gives 300 x 300.
		int chosenSize = Math.min(measureSize(widthMode, widthSize),
				measureSize(heightMode, heightSize));

		setMeasuredDimension(chosenSize, chosenSize);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d(TAG, "Size changed to " + w + "x" + h);

		// Rebuilds the cached background at every size change, since its pixel size and scale both
		// depend on the width.
		createBackground();
	}

	/**
	 * Measure the size when the view layout is set to wrap_content.
	 */
	private int measureSize(int mode, int sizeWithPadding) {
		int result;

		// EXACTLY and AT_MOST both take the offered size. Only UNSPECIFIED falls back to the
		// preferred size.
		if (mode == MeasureSpec.EXACTLY) {
			// Use the entire view given to us
			result = sizeWithPadding;
		} else if (mode == MeasureSpec.AT_MOST) {
			// Use the maximum size available
			result = sizeWithPadding;
		} else {
			// If "UNKNOWN" is specified, use the preferred size
			result = getPreferredSize();
		}

		return result;
	}

	/**
	 * Returns the preferred size of the view.
	 *
	 * @return The preferred size of the view.
	 */
	private int getPreferredSize() {
		// This is raw pixels, not scaled by screen density.
		return 300;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();

		Bundle state = new Bundle();
		// Only the superclass state is stored; the key must match the one onRestoreInstanceState
		// reads.
		state.putParcelable("superState", superState);

		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The state must be the Bundle built by onSaveInstanceState, or this cast fails. Plotted
		// points are not saved, so a restored gauge starts with no points.
		Bundle savedState = (Bundle) state;
		Parcelable superState = savedState.getParcelable("superState");
		super.onRestoreInstanceState(superState);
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
	public void run() {
		// CLEAR mode zeroes every pixel, so nothing of the last frame survives. The pixel-sized
		// background must be drawn before the canvas is scaled, or it would be enlarged by the
		// view width. The points are drawn after the scaling.
		Canvas canvas = lockCanvas(null);

		// Clear the previous frame
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// Draw the background to the canvas
		drawBackground(canvas);

		// Scale the active canvas so that we can draw using 0.0 to 1.0 instead
		// of pixel measurements
		float scale = getWidth();
		// Saving before scaling lets restore return the canvas to pixel units before it is posted.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// One unit becomes the view width in pixels, matching the scale used for the background.
		canvas.scale(scale, scale);

		drawPoints(canvas);

		canvas.restore();
		// Each pass posts one more pass 32 ms later, about 31 frames a second, so a single run
		// call keeps the loop going.
		unlockCanvasAndPost(canvas);

		// Since this gauge is responsible for updating its own state, schedule
		// the next update cycle
		handler.postDelayed(this, FRAME_DELAY);
	}

	@Override
	public void setTitle(String gaugeTitle) {
		this.title = gaugeTitle;
	}

	@Override
	public void setUnitsOfMeasure(int unitsOfMeasure) {
		this.unitsOfMeasure = unitsOfMeasure;
	}

	@Override
	public void setValue(float x, float y, int color) {
		// A point is recorded only when it moves more than 1 unit on either axis from the last
		// recorded point. Because lastX and lastY start at 0, a first value within 1 of the
		// origin is dropped.
		if (x > lastX + 1.0f || x < lastX - 1.0f || y > lastY + 1.0f
				|| y < lastY - 1.0f) {
			// The threshold is measured from the last recorded point, not from the previous call,
			// so a slow drift of under 1 per call is still recorded once it adds up to more than
			// 1.
			lastX = x;
			lastY = y;

			// Maps -100..100 onto innerBounds: 0.76 / 200 = 0.0038 per unit, so x = 100 lands on
			// the right edge at 0.88. Positive y lands below the centre, because screen y grows
			// downward.
			float pointX = (innerBounds.width() / 200.0f) * x
					+ innerBounds.centerX();
			// Example: y = -50 gives 0.0038 * -50 + 0.5 = 0.31, above the centre.
			float pointY = (innerBounds.height() / 200.0f) * y
					+ innerBounds.centerY();

			// The newest point goes first in all three lists, keeping them aligned by index.
			pointXs.addFirst(pointX);
			pointYs.addFirst(pointY);
			pointColors.addFirst(color);

			// One point is added per call, so dropping a single oldest entry keeps each list at
			// 10000 at most.
			if (pointXs.size() > 10000) {
				pointXs.removeLast();
				pointYs.removeLast();
				pointColors.removeLast();
			}
		}
	}
}
