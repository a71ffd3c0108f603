/*
 * Draws a rotation meter on a surface: a bezel image baked once into a view-sized bitmap, and a
 * red disk whose upper part is cleared down to a level set by one reading and which is turned by
 * another. onInit decodes the bezel and sets up the unit rectangles and paints, onSizeChanged
 * rebuilds the baked bezel, and each run call redraws both layers and schedules itself again after
 * FRAME_DELAY. Drawing works in unit coordinates, where a canvas scaled by the view width maps
 * 0..1 across the view. setValue supplies the readings, clamped, or zeros when the gauge was
 * created disabled.
 */
package com.selrono.compasoidfree.surfaceview.gauge.walker;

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

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import unnamed.DeviceCapabilities;

/**
 * A custom surface view that draws a rotation meter.
 * 
 * 
 */
public final class GaugeRotationWalkerSurfaceView extends GaugeSurfaceView
{
	private final static String TAG = GaugeRotationWalkerSurfaceView.class
			.getSimpleName();

	/**
	 * Fixed at construction; when false, every setValue call shows the zero readings instead of
	 * the given ones.
	 */
	private boolean enabled = false;

	private Matrix bezelMatrix;

	/**
	 * Factor from bezel pixels to unit coordinates, set in onInit so the bezel spans 0.9 of the
	 * view width.
	 */
	private float bezelScale;

	private BitmapFactory.Options decodeOptions;

	private Bitmap bezelBitmap;
	private Bitmap staticBitmap;
	private Bitmap rotatingBitmap;

	private Paint arcPaint;
	private Paint bezelPaint;
	private Paint filterPaint;

	private RectF bezelRect;
	private RectF faceRect;
	private RectF baseRect;

	private RectF arcRect;

	/**
	 * Latest readings: index 1 sets the disk's fill level and index 2 its turn in radians; index 0
	 * is not read here.
	 */
	private float[] angles = new float[3];

	private int unitsOfMeasure = 0;
	private String title = "Rotation";

	/**
	 * Used in place of real readings when disabled: the level sits at the middle and the disk is
	 * not turned.
	 */
	private float[] zeroAngles = new float[]
	{ 0f, 0f, 0f };

	public GaugeRotationWalkerSurfaceView(Context context, boolean enabled)
	{
		super(context);
		this.enabled = enabled;
	}

	/**
	 * Takes the spec size when the parent gives a bound or an exact size, and falls back to the
	 * 300-pixel preferred size when the spec is UNSPECIFIED.
	 */
	private int chooseSize(int spec, int size)
	{
		int result = getPreferredSize();
		switch (spec)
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
		// Centres the scaled bezel on the unit square: with the bezel scaled to 0.9 unit wide, the
		// offset is 0.5 - 0.45 = 0.05 on each axis.
		canvas.translate(0.5f - bezelBitmap.getWidth() * bezelScale / 2.0f,
				0.5f - bezelBitmap.getHeight() * bezelScale / 2.0f);
		canvas.drawBitmap(bezelBitmap, bezelMatrix, bezelPaint);
		canvas.restore();
	}

	/**
	 * Renders the disk into a fresh view-sized bitmap on every frame, recycling the previous one,
	 * then draws it onto the frame canvas turned about the bitmap centre.
	 */
	private void drawRotatingDisk(Canvas canvas)
	{
		if (rotatingBitmap != null)
		{
			rotatingBitmap.recycle();
		}

		rotatingBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(rotatingBitmap);

		float scale = this.getWidth();

		c.scale(scale, scale);

		// The disk fills baseRect, 0.17 to 0.83 of the width; on a 300-pixel view that is 51 to
		// 249 pixels.
		arcRect.set(baseRect.left, baseRect.top, baseRect.right, baseRect.bottom);

		c.drawArc(arcRect, 0.0f, 360.0f, true, arcPaint);

		int[] pixels = new int[rotatingBitmap.getHeight()
				* rotatingBitmap.getWidth()];

		rotatingBitmap.getPixels(pixels, 0, rotatingBitmap.getWidth(), 0, 0,
				rotatingBitmap.getWidth(), rotatingBitmap.getHeight());

		// The buffer is made fully transparent so that the setPixels call below erases the rows it
		// covers; the row count is height/2 - height/1.2 * angles[1], which setValue's clamp keeps
		// within 0..height.
		for (int i = 0; i < rotatingBitmap.getHeight()
				* rotatingBitmap.getWidth(); i++)
		{
			pixels[i] = 0;
		}

		// Clear the rows above the level given by the second angle.
		rotatingBitmap.setPixels(pixels, 0, rotatingBitmap.getWidth(), 0, 0,
				rotatingBitmap.getWidth(),
				(int) (rotatingBitmap.getHeight() / 2
						- rotatingBitmap.getHeight() / 1.2 * angles[1]));

		// angles[2] is taken as radians; Canvas.rotate wants degrees and turns clockwise for
		// positive values.
		float rotationDeg = (float) Math.toDegrees(angles[2]);

		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.rotate(rotationDeg, rotatingBitmap.getWidth() / 2.0f,
				rotatingBitmap.getHeight() / 2.0f);
		// Drawn without the unit scale because the bitmap is already view-sized.
		canvas.drawBitmap(rotatingBitmap, 0, 0, filterPaint);
		canvas.restore();
	}

	private void drawStaticFace(Canvas canvas)
	{
		// Before the first onSizeChanged the baked bezel does not exist, so the frame shows only
		// the disk.
		if (staticBitmap != null)
		{
			canvas.drawBitmap(staticBitmap, 0, 0, filterPaint);
		}
	}

	/**
	 * Bakes the bezel at the current pixel size so each frame copies one bitmap instead of scaling
	 * the bezel again; it has to rerun whenever the size changes.
	 */
	private void buildStaticBitmap()
	{
		if (staticBitmap != null)
		{
			staticBitmap.recycle();
		}

		staticBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(staticBitmap);

		float scale = this.getWidth();

		c.scale(scale, scale);

		drawBezel(c);
	}

	private int getPreferredSize()
	{
		return 300;
	}

	@TargetApi(11)
	@Override
	protected void onInit()
	{
		this.decodeOptions = new BitmapFactory.Options();

		// Bitmap reuse through inBitmap and mutable decoding need API 11, so older devices get a
		// newly allocated bezel on each decode.
		if (DeviceCapabilities.isHoneycombOrNewer())
		{
			// Points at a bezel decoded by an earlier onInit call, if any; on the first call it is
			// still null.
			this.decodeOptions.inBitmap = bezelBitmap;
			this.decodeOptions.inMutable = true;
		}

		this.decodeOptions.inSampleSize = 1;
		this.decodeOptions.inPurgeable = true;

		// Unit rectangle that bounds the disk.
		this.baseRect = new RectF(0.17f, 0.17f, 0.83f, 0.83f);

		this.bezelPaint = new Paint();
		this.bezelPaint.setFilterBitmap(true);
		this.bezelPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		this.bezelPaint.setAntiAlias(true);

		// Bezel
		bezelBitmap = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.micro_walkers_gauge_bezel,
				decodeOptions);
		bezelMatrix = new Matrix();
		// Maps the bezel's pixel width to 0.9 unit; for example a 400-pixel-wide bezel gives
		// 0.00225.
		bezelScale = (1.0f / bezelBitmap.getWidth()) * 0.90f;
		bezelMatrix.setScale(bezelScale, bezelScale);

		bezelRect = new RectF();
		bezelRect.set(baseRect.left + 0.02f, baseRect.top + 0.02f,
				baseRect.right - 0.02f, baseRect.bottom - 0.02f);

		faceRect = new RectF();
		faceRect.set(baseRect.left + 0.02f, baseRect.top + 0.02f,
				baseRect.right - 0.02f, baseRect.bottom - 0.02f);

		// Create the arc rectangle on which the arc will be drawn.
		arcRect = new RectF();

		// Adjust the rectangle
		arcRect.set(baseRect.left + 0.02f, baseRect.top + 0.02f,
				baseRect.right - 0.02f, baseRect.bottom - 0.02f);

		// Create the arc paint properties.
		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setColor(Color.rgb(209, 25, 25));

		// Create the bitmap filter paint.
		filterPaint = new Paint();
		filterPaint.setFilterBitmap(true);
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

	/**
	 * Keeps the view square: in portrait both sides come from the width spec, otherwise from the
	 * height spec.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int size = 0;

		// Get the screen orientation
		int screenOrientation = getResources().getConfiguration().orientation;

		// Set the size for portrait mode
		if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
		{
			size = chooseSize(MeasureSpec.getMode(widthMeasureSpec),
					MeasureSpec.getSize(widthMeasureSpec));
		}
		// Set the size for landscape mode
		else
		{
			size = chooseSize(MeasureSpec.getMode(heightMeasureSpec),
					MeasureSpec.getSize(heightMeasureSpec));
		}

		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh)
	{
		// The baked bezel depends on the pixel size, so it is rebuilt here before the next frame
		// uses it.
		buildStaticBitmap();
	}

	@Override
	public void run()
	{
		// Uses holder and handler from the base class; the canvas is cleared to transparent so the
		// previous frame does not show through.
		Canvas c = holder.lockCanvas();

		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		drawStaticFace(c);
		drawRotatingDisk(c);

		float scale = this.getWidth();

		c.save(Canvas.MATRIX_SAVE_FLAG);
		c.scale(scale, scale);
		c.restore();

		holder.unlockCanvasAndPost(c);

		// Each frame posts the next one, so drawing repeats every FRAME_DELAY milliseconds while
		// the handler keeps running it.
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

	/**
	 * Keeps a reference to the caller's array and clamps its level element in place to ±0.6. With
	 * height 300, a level of 0.6 clears 150 - 250 * 0.6 = 0 rows, so the whole disk shows; -0.6
	 * clears all 300 rows, and 0 clears the top 150.
	 */
	@Override
	public void setValue(float[] angles)
	{
		if (enabled == true)
		{
			this.angles = angles;

			if (this.angles[1] > 0.60f)
			{
				this.angles[1] = 0.60f;
			}

			if (this.angles[1] < -0.60f)
			{
				this.angles[1] = -0.60f;
			}
		}
		else
		{
			this.angles = zeroAngles;
		}
	}
}
