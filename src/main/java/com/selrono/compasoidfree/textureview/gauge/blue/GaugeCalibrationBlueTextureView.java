/*
 * Draws a square calibration plot on a texture view. Whenever the size changes, a face bitmap is
 * built holding the bezel, the textured dial and a crosshair with tick marks, all laid out in a
 * 0..1 unit square. On each frame, run() copies that bitmap to the screen and then draws the
 * recorded points over it. setValue maps each x, y pair from -100..100 onto the dial and stores
 * it, with its colour, at the front of three index-aligned lists capped at 10000 entries;
 * clearPoints empties them. onInit builds the rectangles and paints that rebuildFaceBitmap and
 * setValue read, so it must run before either.
 */
package com.selrono.compasoidfree.textureview.gauge.blue;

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
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.textureview.gauge.GaugeTextureView;

import java.util.LinkedList;

/**
 * Renders calibration points on a grid in an instrument like gauge.
 */
@TargetApi(14)
public final class GaugeCalibrationBlueTextureView extends GaugeTextureView
{
	/**
	 * Tag for the warning in drawFaceBitmap and the size log in onSizeChanged.
	 */
	private final static String TAG = GaugeCalibrationBlueTextureView.class
			.getSimpleName();

	/**
	 * 14 divisions give 15 tick marks per axis. With innerRect 0.76 wide, they are about 0.054
	 * apart.
	 */
	private static final int GRID_DIVISIONS = 14;

	/**
	 * In unit coordinates, so on a 300 px wide view each dot has a radius of 3 px.
	 */
	private static final float DOT_RADIUS = 0.01f;

	/**
	 * Dot centres in the unit coordinates of the face, newest first. Index i in dotsX, dotsY and
	 * dotColors describes one dot.
	 */
	private LinkedList<Float> dotsX;
	private LinkedList<Float> dotsY;
	/**
	 * Colours exactly as they were passed to setValue.
	 */
	private LinkedList<Integer> dotColors;

	/**
	 * Title and units are only stored and returned by the getters and setters; nothing in this
	 * class draws them.
	 */
	private String title = "Bearing";
	private int unitsOfMeasure = 0;

	/**
	 * Mapped position of the most recently recorded point, written only in setValue.
	 */
	private float pointX;
	private float pointY;

	/**
	 * Held in the caller's raw units, not unit coordinates, and used only for the movement
	 * threshold in setValue.
	 */
	private float lastX = 0.0f;
	private float lastY = 0.0f;

	/**
	 * The lists and paints are not created here; init and onInit build them.
	 */
	public GaugeCalibrationBlueTextureView(final Context context)
	{
		super(context);
	}

	// Pick a size
	private int pickSize(final int mode, final int size)
	{
		// For example, an AT_MOST width of 500 gives 500, while UNSPECIFIED gives 300.
		switch (mode)
		{
		case MeasureSpec.EXACTLY:
		case MeasureSpec.AT_MOST:
			return size;
		case MeasureSpec.UNSPECIFIED:
		default:
			return getPreferredSize();
		}
	}

	/**
	 * The bezel spans 0.10..0.90 of the unit square, and innerRect, inset by 0.02, spans
	 * 0.12..0.88.
	 */
	private RectF outerRect;
	private Paint bezelPaint;

	private Paint outlinePaint;
	private RectF innerRect;
	private Bitmap backgroundBitmap;
	private Paint backgroundPaint;

	/**
	 * Decode options for the background resource loaded in onInit.
	 */
	private BitmapFactory.Options decodeOptions;
	private Paint highlightPaint;

	// Supporting stuff for the grid rendering
	private Paint gridPaint;
	private Paint shadowPaint;
	private RectF gridRect;

	private Paint dotPaint;

	// This is just for the face bitmap, of course. The dots get drawn directly
	// on the canvas.
	private Paint bitmapPaint;
	private Bitmap faceBitmap;
	/**
	 * One filter shared by outlinePaint and highlightPaint.
	 */
	private MaskFilter embossFilter;

	private void drawOuterRim(final Canvas canvas)
	{

		// The filter stays on highlightPaint after this call, so the highlight that drawFace draws
		// later is embossed too. drawOuterRim therefore has to run before drawFace.
		outlinePaint.setMaskFilter(embossFilter);
		highlightPaint.setMaskFilter(embossFilter);

		// The gradient fill goes down first and the embossed outline on top of it.
		canvas.drawOval(outerRect, bezelPaint);
		canvas.drawOval(outerRect, outlinePaint);

	}

	private void drawFace(final Canvas canvas)
	{
		// The texture goes first, then the outline, then the highlight last, so the rim darkening
		// lies over the texture.
		canvas.drawOval(innerRect, backgroundPaint);
		canvas.drawOval(innerRect, outlinePaint);
		canvas.drawOval(innerRect, highlightPaint);

	}

	private void drawGrid(final Canvas canvas)
	{
		// gridRect.centerY() is 0.5, the same as innerRect's centre, so this axis crosses the
		// middle of the face.
		canvas.drawLine(innerRect.left, gridRect.centerY(), innerRect.right,
				gridRect.centerY(), gridPaint);

		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		// The first tick sits on the left edge at 0.12; after 14 steps the 15th lands on the right
		// edge at 0.88.
		float currentX = innerRect.left;

		// Vertical grid lines
		for (int i = 0; i < GRID_DIVISIONS + 1; i++)
		{
			// The tick half-length is centerY × 0.02 = 0.5 × 0.02 = 0.01, so each vertical tick
			// spans 0.49..0.51 across the axis.
			final float startY = innerRect.centerY() + innerRect.centerY()
					* 0.02f;
			final float endY = innerRect.centerY() - innerRect.centerY()
					* 0.02f;

			canvas.drawLine(currentX, startY, currentX, endY, gridPaint);

			currentX = currentX
					+ (Math.abs(innerRect.left - innerRect.right) / GRID_DIVISIONS);
		}

		// The vertical axis runs through the centre at x = 0.5, from 0.12 to 0.88.
		canvas.drawLine(innerRect.centerX(), innerRect.top,
				innerRect.centerX(), innerRect.bottom, gridPaint);

		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		// Same stepping as the vertical ticks, from the top at 0.12 down to the bottom at 0.88.
		float currentY = innerRect.top;

		// Horizontal grid lines
		for (int i = 0; i < GRID_DIVISIONS + 1; i++)
		{
			// Same 0.01 half-length for the ticks along the vertical axis.
			final float startX = innerRect.centerX() + innerRect.centerX()
					* 0.02f;
			final float endX = innerRect.centerX() - innerRect.centerX()
					* 0.02f;

			canvas.drawLine(startX, currentY, endX, currentY, gridPaint);

			currentY = currentY
					+ (Math.abs(innerRect.top - innerRect.bottom) / GRID_DIVISIONS);
		}

		canvas.restore();
	}

	private void drawFaceBitmap(final Canvas canvas)
	{
		if (faceBitmap == null)
		{
			// This happens if a frame runs before onSizeChanged has built the face.
			Log.w(TAG, "Background not created");
		}
		else
		{
			// The bitmap is already full size in pixels, so it is drawn at the origin with no
			// scaling.
			canvas.drawBitmap(faceBitmap, 0.0f, 0.0f, bitmapPaint);
		}
	}

	private void rebuildFaceBitmap()
	{
		// Any previous face is recycled before a new one is made for the new size.
		if (faceBitmap != null)
		{
			faceBitmap.recycle();
		}

		faceBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(faceBitmap);
		final float scale = getWidth();
		// Dots and grid use unit coordinates, scaled by width only; onMeasure keeps the view
		// square.
		canvas.scale(scale, scale);

		drawOuterRim(canvas);
		drawFace(canvas);
		drawGrid(canvas);
	}

	private int getPreferredSize()
	{
		// A size in pixels, used only when a measure spec is UNSPECIFIED.
		return 300;
	}

	public void drawDots(final Canvas canvas)
	{
		// Newest dots come first, so where dots overlap the older ones are drawn on top.
		for (int i = 0; i < dotsX.size(); i++)
		{
			final float x = dotsX.get(i);
			final float y = dotsY.get(i);

			// The one shared paint is recoloured for every dot. The three lists must stay
			// index-aligned, or colours and positions mismatch.
			dotPaint.setColor(dotColors.get(i));
			canvas.drawCircle(x, y, DOT_RADIUS, dotPaint);
		}
	}

	@Override
	protected void init()
	{
		// The superclass initialises first, then the three lists start empty.
		super.init();

		dotsX = new LinkedList<Float>();
		dotsY = new LinkedList<Float>();
		dotColors = new LinkedList<Integer>();
	}

	@Override
	protected void onInit()
	{
		// These options are passed to the background decode below.
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inBitmap = backgroundBitmap;
		decodeOptions.inMutable = true;
		decodeOptions.inSampleSize = 1;
		decodeOptions.inPurgeable = true;

		/*
		 * Emboss filter to draw the outer gradient ring
		 */
		final float ambientLight = 0.4f;
		final float directionalLight = 1.0f;
		final float[] direction = new float[] { directionalLight,
				directionalLight, directionalLight };
		final float specular = 6.0f;
		final float blurRadius = 3.5f;
		// Light comes from direction (1, 1, 1), with ambient 0.4, specular 6 and blur radius 3.5.
		embossFilter = new EmbossMaskFilter(direction, ambientLight, specular,
				blurRadius);

		// All shapes here are in a unit square that the face canvas scales up by the view width.
		outerRect = new RectF(0.10f, 0.10f, 0.90f, 0.90f);
		bezelPaint = new Paint();
		bezelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// The gradient runs from near white at (0.40, 0) to dark grey at (0.60, 1), roughly top to
		// bottom. CLAMP holds the end colours beyond those points.
		bezelPaint.setShader(new LinearGradient(0.40f, 0.0f, 0.60f, 1.0f, Color
				.rgb(0xf0, 0xf5, 0xf0), Color.rgb(0x30, 0x31, 0x30),
				Shader.TileMode.CLAMP));

		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		// An alpha of 0x4f makes the outline semi-transparent.
		outlinePaint.setColor(Color.argb(0x4f, 0x33, 0x36, 0x33));
		outlinePaint.setStrokeWidth(0.005f);

		innerRect = new RectF();
		// This gives a face 0.76 wide, the span that setValue maps -100..100 onto.
		innerRect.set(outerRect.left + 0.02f, outerRect.top + 0.02f,
				outerRect.right - 0.02f, outerRect.bottom - 0.02f);

		backgroundBitmap = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.gauge_background_blue,
				decodeOptions);

		final BitmapShader tileShader = new BitmapShader(backgroundBitmap,
				Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
		final Matrix matrix = new Matrix();
		backgroundPaint = new Paint();
		backgroundPaint.setFilterBitmap(true);
		// Scales the bitmap to exactly 1 × 1 unit, so it covers the unit-square face once.
		matrix.setScale(1.0f / backgroundBitmap.getWidth(), 1.0f
				/ backgroundBitmap.getHeight());
		tileShader.setLocalMatrix(matrix);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setShader(tileShader);

		highlightPaint = new Paint();
		// The radius is 0.38, half the face width; the stops darken only the outermost ring of the
		// face.
		final RadialGradient highlightShader = new RadialGradient(0.5f, 0.5f,
				innerRect.width() / 2.0f, new int[] { 0x00000000, 0x00000500,
						0x50000500 }, new float[] { 0.96f, 0.96f, 0.99f },
				Shader.TileMode.MIRROR);

		highlightPaint.setShader(highlightShader);
		highlightPaint.setStyle(Paint.Style.FILL);

		gridPaint = new Paint();
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.WHITE);
		gridPaint.setStrokeWidth(0.005f);
		gridPaint.setAntiAlias(true);

		shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		shadowPaint.setColor(Color.WHITE);
		shadowPaint.setShadowLayer(0.01f, -0.005f, -0.005f, 0x7f000000);
		shadowPaint.setStyle(Paint.Style.FILL);

		gridRect = new RectF();
		// Inset 0.10 from the face to 0.22..0.78; drawGrid reads only its centre, 0.5.
		gridRect.set(innerRect.left + 0.10f, innerRect.top + 0.10f,
				innerRect.right - 0.10f, innerRect.bottom - 0.10f);

		// No colour is set here because drawDots sets one for each dot.
		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setStyle(Paint.Style.FILL);

		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setAntiAlias(true);
	}

	/**
	 * lastX and lastY are not reset, so after clearing, a new point must still move more than 1
	 * unit from the last recorded one to be kept.
	 */
	public void clearPoints()
	{
		// Removing a list's own contents empties it. All three are cleared together to keep them
		// aligned.
		dotsX.removeAll(dotsX);
		dotsY.removeAll(dotsY);
		dotColors.removeAll(dotColors);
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
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec)
	{
		// Resolve the width and height from the measure specs
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// For example, EXACTLY 400 wide with AT_MOST 600 tall gives 400 and 600, and the square
		// then becomes 400 × 400.
		int myWidth = pickSize(widthMode, widthSize);
		int myHeight = pickSize(heightMode, heightSize);

		// Use the smaller side for a square gauge
		myWidth = myHeight = Math.min(myWidth, myHeight);

		// Set the size
		setMeasuredDimension(myWidth, myHeight);
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state)
	{
		// The cast assumes the state is the Bundle built by onSaveInstanceState.
		final Bundle bundle = (Bundle) state;
		// Only the superclass state is restored; collected dots are not kept across a restore.
		super.onRestoreInstanceState(bundle.getParcelable("superState"));
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		// The superclass state is wrapped under the "superState" key, which onRestoreInstanceState
		// reads back.
		final Parcelable superState = super.onSaveInstanceState();
		final Bundle state = new Bundle();
		state.putParcelable("superState", superState);
		return state;
	}

	@Override
	protected void onSizeChanged(final int width, final int height,
			final int oldWidth, final int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		Log.d(TAG, "Size changed to " + width + "x" + height);
		// The face bitmap is sized in pixels, so it is rebuilt to match each new size.
		rebuildFaceBitmap();
	}

	@Override
	public void run()
	{
		final Canvas canvas = lockCanvas(null);
		// Clear first so the transparent corners outside the oval face don't keep old dots.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// The cached face goes down first and the dots are drawn over it.
		drawFaceBitmap(canvas);

		// The dots use the same width-based scale as the face, so their unit coordinates line up
		// with the grid.
		final float scale = getWidth();
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);
		drawDots(canvas);
		canvas.restore();

		unlockCanvasAndPost(canvas);

		// Reschedules itself about every 32 ms.
		handler.postDelayed(this, FRAME_DELAY);
	}

	@Override
	public void setTitle(final String value)
	{
		title = value;
	}

	@Override
	public void setUnitsOfMeasure(final int value)
	{
		unitsOfMeasure = value;
	}

	@Override
	public void setValue(final float x, final float y, final int color)
	{
		// A point is recorded only when it moves more than 1 unit on either axis from the last
		// recorded point. Because lastX and lastY start at 0, a first value within ±1 of the
		// origin is dropped.
		if (x > lastX + 1.0f || x < lastX - 1.0f || y > lastY + 1.0f
				|| y < lastY - 1.0f)
		{
			// The reference point moves only when a point is accepted. From (0, 0), a call with
			// (0.5, 3) is kept because y moved by 3; a following (1.2, 3.5) is dropped because
			// neither axis moved by more than 1.
			lastX = x;
			lastY = y;

			// Maps -100..100 onto the inner rect: the scale is 0.76 / 200 = 0.0038 per unit, so x
			// = 100 lands at 0.5 + 0.38 = 0.88, the right edge. innerRect must already exist, so
			// onInit has to run before this.
			pointX = ((innerRect.right - innerRect.left) / 200.0f) * x
					+ innerRect.centerX();

			// Positive y lands below the centre, because screen y grows downward.
			pointY = ((innerRect.bottom - innerRect.top) / 200.0f) * y
					+ innerRect.centerY();

			// The newest point goes first in all three lists, keeping them aligned by index.
			dotsX.addFirst(pointX);
			// There is no clamping: y = -100 maps to 0.5 - 0.38 = 0.12, the top edge, while x =
			// 150 maps to 1.07, past the right edge of the view.
			dotsY.addFirst(pointY);
			dotColors.addFirst(color);

			// One point is added per call, so dropping a single oldest entry keeps each list at
			// 10000 at most.
			if (dotsX.size() > 10000)
			{
				dotsX.removeLast();
				dotsY.removeLast();
				dotColors.removeLast();
			}
		}
	}
}
