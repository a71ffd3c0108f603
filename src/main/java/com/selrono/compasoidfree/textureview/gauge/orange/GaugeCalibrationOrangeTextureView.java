/*
 * Plots x and y readings as colored dots over an orange textured dial crossed by two ticked axes.
 * renderDial paints the bezel, face and axes into dialBitmap on each size change. Every frame, run
 * clears the surface, copies that bitmap in pixels, then scales the canvas by the view width and
 * draws the dots in unit coordinates. setValue turns a reading into a unit position and pushes it
 * onto the three parallel lists that drawPoints walks. onInit builds the rects and paints that
 * both paths use, so it must run before the first size change or value.
 */
package com.selrono.compasoidfree.textureview.gauge.orange;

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
 * Calibration gauge that plots x and y values as colored points on a grid.
 */
@TargetApi(14)
public final class GaugeCalibrationOrangeTextureView extends GaugeTextureView
{
	private static final String TAG = GaugeCalibrationOrangeTextureView.class.getSimpleName();

	/**
	 * 14 divisions give 15 ticks per axis, including both ends.
	 */
	private static final int GRID_DIVISIONS = 14;
	/**
	 * In unit coordinates, so the pixel radius is 0.01 times the view width.
	 */
	private static final float POINT_RADIUS = 0.01f;

	/**
	 * These three lists run in parallel: one index is one point, with the newest at index 0. They
	 * must be added to and trimmed together.
	 */
	private LinkedList<Float> pointXs;
	/**
	 * Entries are unit-coordinate positions already converted by setValue, not raw readings.
	 */
	private LinkedList<Float> pointYs;
	private LinkedList<Integer> pointColors;

	/**
	 * All three rects are in unit coordinates. dialRect spans 0.1..0.9, innerRect is inset 0.01 to
	 * 0.11..0.89 (0.78 wide), and gridRect is inset a further 0.1 to 0.21..0.79.
	 */
	private RectF dialRect;
	private RectF gridRect;
	private RectF innerRect;

	/**
	 * Decoded in onInit from the orange background resource and wrapped in the face's
	 * BitmapShader.
	 */
	private Bitmap backgroundBitmap;

	private BitmapFactory.Options decodeOptions;

	// decorative items
	private Paint bezelPaint;
	private Paint outlinePaint;
	private Paint backgroundPaint;
	private Paint facePaint;
	private Paint pointPaint;
	private Paint gridPaint;
	private Paint shadowPaint;
	private Paint bitmapPaint;

	// Backing objects for gauge chrome
	private Bitmap dialBitmap;
	/**
	 * Shared by outlinePaint and facePaint. onInit only creates it; drawBezel attaches it.
	 */
	private MaskFilter embossFilter;

	// Keep track of the last point
	private float lastValueX = 0.0f;
	private float lastValueY = 0.0f;

	private float lastScreenX;
	private float lastScreenY;

	private String title = "Magnetic Field";

	// Units of measure
	private int unitsOfMeasure = 0;

	/**
	 * Calibration gauge that plots x and y values as colored points on a grid.
	 * 
	 * @param context
	 *            the context.
	 */
	public GaugeCalibrationOrangeTextureView(Context context)
	{
		super(context);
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
	private int resolveDimension(int mode, int measureSpecSize)
	{
		// AT_MOST is handled like EXACTLY, so the gauge takes all the space it is offered. Only
		// UNSPECIFIED or an unknown mode falls back to the 300 px preferred size.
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
		// As with the face, the emboss filter must be set here before drawFace runs.
		outlinePaint.setMaskFilter(embossFilter);
		facePaint.setMaskFilter(embossFilter);
		// The bezel oval is filled with the light-to-dark diagonal gradient first, then its edge
		// is stroked with the embossed outline.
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
		// The texture goes first, the embossed outline next and the radial shading last. The
		// shading is transparent over most of the face and only darkens a thin ring at its rim.
		canvas.drawOval(innerRect, backgroundPaint);
		canvas.drawOval(innerRect, outlinePaint);
		canvas.drawOval(innerRect, facePaint);
	}

	/**
	 * Draw the grid.
	 * 
	 * @param canvas
	 *            the Canvas.
	 */
	private void drawGrid(final Canvas canvas)
	{
		// Horizontal line
		float y = gridRect.centerY();
		// The horizontal axis runs across innerRect, from 0.11 to 0.89, at y 0.5, which is the
		// center of both gridRect and innerRect.
		float startLineX = innerRect.left;
		float stopLineX = innerRect.right;
		canvas.drawLine(startLineX, y, stopLineX, y, gridPaint);

		// Ticks along the horizontal line
		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		float x = innerRect.left;

		for (int i = 0; i < GRID_DIVISIONS + 1; i++)
		{
			// The half-length is 2% of centerY, 0.5 * 0.02 = 0.01, so each tick is 0.02 long.
			float startTickY = innerRect.centerY() + (innerRect.centerY() * 0.02f);
			float stopTickY = innerRect.centerY() - (innerRect.centerY() * 0.02f);
			canvas.drawLine(x, startTickY, x, stopTickY, gridPaint);
			// The spacing is 0.78 / 14, about 0.056, so the 15th tick lands on the right edge.
			x += Math.abs(innerRect.left - innerRect.right) / GRID_DIVISIONS;
		}

		// Vertical line
		startLineX = innerRect.centerX();
		stopLineX = innerRect.centerX();
		float startLineY = innerRect.top;
		float stopLineY = innerRect.bottom;
		// The vertical axis mirrors the horizontal one at x 0.5, from y 0.11 to 0.89.
		canvas.drawLine(startLineX, startLineY, stopLineX, stopLineY, gridPaint);

		// Ticks along the vertical line
		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		y = innerRect.top;

		// The same layout turned sideways: 15 ticks from y 0.11 to 0.89, about 0.056 apart, each
		// spanning x 0.49..0.51.
		for (int i = 0; i < GRID_DIVISIONS + 1; i++)
		{
			float startTickX = innerRect.centerX() + (innerRect.centerX() * 0.02f);
			float stopTickX = innerRect.centerX() - (innerRect.centerX() * 0.02f);
			canvas.drawLine(startTickX, y, stopTickX, y, gridPaint);
			y += Math.abs(innerRect.top - innerRect.bottom) / GRID_DIVISIONS;
		}

		canvas.restore();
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
		if (dialBitmap == null)
		{
			// Logs on every frame until the first size change creates the bitmap.
			Log.w(TAG, "Background not created");
		}
		else
		{
			// Drawn at the pixel origin of the unscaled canvas, because the bitmap already holds
			// the dial at full view size.
			canvas.drawBitmap(dialBitmap, 0, 0, bitmapPaint);
		}
	}

	/**
	 * Draw the gauge.
	 */
	private void renderDial()
	{
		if (dialBitmap != null)
		{
			dialBitmap.recycle();
		}

		// Sized in pixels from the current view size. createBitmap throws for a zero width or
		// height, so this needs a laid-out view.
		dialBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas dialCanvas = new Canvas(dialBitmap);
		// Width scales both axes so unit circles stay round. onMeasure keeps the view square, so
		// the height matches.
		float scale = getWidth();
		dialCanvas.scale(scale, scale);

		// drawBezel must come first because it attaches the emboss filter that drawFace's paints
		// use. The grid goes last so the axes sit on top of the face.
		drawBezel(dialCanvas);
		drawFace(dialCanvas);
		drawGrid(dialCanvas);
	}

	/**
	 * Get the preferred size of the gauge.
	 * 
	 * @return the default gauge size.
	 */
	private int getPreferredSize()
	{
		return 300;
	}

	/**
	 * Draw the plotted points.
	 * 
	 * @param canvas
	 *            the canvas to draw the points.
	 */
	public void drawPoints(final Canvas canvas)
	{
		// Index 0 is the newest point, so it is drawn first, and older points are painted over it
		// where they overlap.
		for (int i = 0; i < pointXs.size(); i++)
		{
			float pointX = pointXs.get(i);
			float pointY = pointYs.get(i);

			// All points share one paint, so the colour is set per point.
			pointPaint.setColor(pointColors.get(i));

			// Needs a canvas already scaled by the view width, as run supplies. On an unscaled
			// canvas every unit position would fall inside the first pixel.
			canvas.drawCircle(pointX, pointY, POINT_RADIUS, pointPaint);
		}
	}

	@Override
	protected void init()
	{
		// The point lists exist only once init has run. setValue, drawPoints and clearPoints all
		// depend on them.
		super.init();

		pointXs = new LinkedList<Float>();
		pointYs = new LinkedList<Float>();
		pointColors = new LinkedList<Integer>();
	}

	@Override
	protected void onInit()
	{
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inBitmap = backgroundBitmap;
		decodeOptions.inMutable = true;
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
		// The gradient runs from light at (0.4, 0) to dark at (0.6, 1) in unit coordinates, so the
		// bezel is lit at the top and shaded at the bottom. CLAMP holds the end colors beyond
		// those points.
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
		innerRect.set(dialRect.left + 0.01f, dialRect.top + 0.01f, dialRect.right - 0.01f, dialRect.bottom - 0.01f);

		// THe shader for the faceplate of the dial
		backgroundBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gauge_background_orange,
				decodeOptions);
		BitmapShader bs = new BitmapShader(backgroundBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
		Matrix m = new Matrix();
		backgroundPaint = new Paint();
		backgroundPaint.setFilterBitmap(true);

		// Scales the texture to 1 x 1 unit so one copy spans the whole unit square. The face oval
		// at 0.11..0.89 therefore shows the middle 78% of the image.
		m.setScale(1.0f / backgroundBitmap.getWidth(), 1.0f / backgroundBitmap.getHeight());
		bs.setLocalMatrix(m);

		// Initialize the paint for our bitmap
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setShader(bs);

		// THe shader for the faceplate of the dial
		facePaint = new Paint();
		// The radius is 0.39, half of innerRect's 0.78 width. The face stays clear out to about
		// 0.374 from the center and darkens only up to about 0.386.
		facePaint.setShader(
				new RadialGradient(0.5f, 0.5f, innerRect.width() / 2.0f, new int[]
				{ 0x00000000, 0x00000500, 0x50000500 }, new float[]
				{ 0.96f, 0.96f, 0.99f }, Shader.TileMode.MIRROR));
		facePaint.setStyle(Paint.Style.FILL);

		// The paint for the grid lines and ticks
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
		gridRect.set(innerRect.left + 0.1f, innerRect.top + 0.1f, innerRect.right - 0.1f, innerRect.bottom - 0.1f);

		// The paint for a point
		pointPaint = new Paint();
		// The color is left unset here; drawPoints sets it for each point before drawing its
		// circle.
		pointPaint.setAntiAlias(true);
		pointPaint.setStyle(Paint.Style.FILL);

		// Filter and anti-alias the dial bitmap when drawing it
		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setAntiAlias(true);
	}

	/**
	 * Clear the plot points from the gui.
	 */
	public void clearPoints()
	{
		// removeAll with the list itself empties it.
		pointXs.removeAll(pointXs);
		pointYs.removeAll(pointYs);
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
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthMeasureSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightMeasureSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// Unlike the bearing gauge, both specs count and the smaller wins. For example, 400 x 300
		// gives 300 x 300.
		final int chosenWidth = resolveDimension(widthMode, widthMeasureSpecSize);
		final int chosenHeight = resolveDimension(heightMode, heightMeasureSpecSize);

		final int chosenDimension = Math.min(chosenWidth, chosenHeight);

		setMeasuredDimension(chosenDimension, chosenDimension);
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state)
	{
		// Plotted points are not saved, so a restored gauge starts with no points.
		final Bundle bundle = (Bundle) state;
		final Parcelable superState = bundle.getParcelable("superState");
		super.onRestoreInstanceState(superState);
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		// Only the parent's state is wrapped. Title, units of measure and last values are not
		// stored.
		final Parcelable superState = super.onSaveInstanceState();

		final Bundle state = new Bundle();
		state.putParcelable("superState", superState);
		return state;
	}

	@Override
	protected void onSizeChanged(final int width, final int height, final int oldw, final int oldh)
	{
		super.onSizeChanged(width, height, oldw, oldh);
		Log.d(TAG, "Size changed to " + width + "x" + height);

		// Repaints the cached dial for the new pixel size. Until the first call, frames skip the
		// dial and log a warning.
		renderDial();
	}

	@Override
	public void run()
	{
		Canvas c = lockCanvas(null);
		// Clears the previous frame before the cached dial is redrawn.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		drawDialBitmap(c);

		// Scaling starts only after the pixel-sized dial bitmap is drawn, so only the points use
		// unit coordinates. restore drops the scale before posting.
		float scale = getWidth();
		c.save(Canvas.MATRIX_SAVE_FLAG);
		c.scale(scale, scale);

		drawPoints(c);

		c.restore();

		unlockCanvasAndPost(c);

		// Reschedules itself, so once started it redraws continuously whether or not setValue
		// added a point.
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
	public void setValue(float valueX, float valueY, int color)
	{
		// Only plot a new point once the value moved more than one unit
		if ((valueX > lastValueX + 1.0f) || (valueX < lastValueX - 1.0f) || (valueY > lastValueY + 1.0f)
				|| (valueY < lastValueY - 1.0f))
		{
			// The threshold compares against the last plotted value, so slow drift still gets
			// plotted. Starting from 0, the readings 0.6 then 1.2 skip 0.6 and plot 1.2.
			lastValueX = valueX;
			lastValueY = valueY;

			// A value of ±100 reaches the edge of the face. With width 0.78, x = 50 maps to 0.195
			// + 0.5 = 0.695. Screen y grows downward, so positive y is plotted below the centre.
			lastScreenX = ((innerRect.right - innerRect.left) / 200.0f * lastValueX) + innerRect.centerX();
			// Readings beyond ±100 on either axis land outside innerRect but are stored and drawn
			// like any other point.
			lastScreenY = ((innerRect.bottom - innerRect.top) / 200.0f * lastValueY) + innerRect.centerY();

			// All three lists gain their entry at the front together, keeping one index per point.
			pointXs.addFirst(lastScreenX);
			pointYs.addFirst(lastScreenY);
			pointColors.addFirst(color);

			// At most one point is added per call, so dropping one oldest point keeps each list at
			// no more than 10000.
			if (pointXs.size() > 10000)
			{
				pointXs.removeLast();
				pointYs.removeLast();
				pointColors.removeLast();
			}
		}
	}
}
