/*
 * Draws an aviation-style attitude gauge in a square surface view: a bezel, a sky and ground disc
 * that turns with roll, a pitch ladder with a fixed pointer, a roll scale, and a guide that moves
 * with pitch. onInit decodes the bezel and guide images and builds the paints and nested
 * unit-space rectangles. onSizeChanged caches the parts that do not move, the bezel and the pitch
 * ladder with pointer. Each run frame rebuilds the roll-dependent bitmaps from attitude[2], in
 * radians, draws the guide shifted by attitude[1], then reposts itself. setValue supplies the
 * attitude, or all zeros when the view was built disabled.
 */
package com.selrono.compasoidfree.surfaceview.gauge.airplane;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import unnamed.DeviceCapabilities;

/**
 * This view is a rotation gauge that is rendered in the aviation style.
 */
public final class GaugeRotationAirplaneSurfaceView extends GaugeSurfaceView
{

	private static final String TAG = GaugeRotationAirplaneSurfaceView.class
			.getSimpleName();

	/**
	 * Blits the full-size cached layers onto the surface.
	 */
	private Paint bitmapPaint;

	private Paint gridPaint;
	private Paint majorTickPaint;
	private Paint tickPaint;
	private Paint textPaint;
	private Paint needlePaint;
	private Paint skyPaint;
	private Paint groundPaint;
	private Paint bezelPaint;
	private Paint guidePaint;

	/**
	 * bezelBitmap and guideBitmap are decoded images. bezelLayer and pitchBitmap are caches built
	 * on size change. rollBitmap and rollScaleBitmap are recreated every frame.
	 */
	private Bitmap bezelBitmap;
	private Bitmap bezelLayer;
	private Bitmap rollBitmap;
	private Bitmap pitchBitmap;
	private Bitmap rollScaleBitmap;
	private Bitmap guideBitmap;
	
	private Matrix bezelMatrix;
	private Matrix guideMatrix;

	/**
	 * Unit-space rects: innerBounds spans 0.1..0.9; pitch, ground and sky span 0.2..0.8; horizon
	 * spans 0.3..0.7; pointer spans 0.25..0.75.
	 */
	private RectF pitchBounds;
	private RectF groundBounds;
	private RectF horizonBounds;
	private RectF pointerBounds;
	private RectF skyBounds;
	private RectF innerBounds;
	
	private BitmapFactory.Options bezelOptions;
	private BitmapFactory.Options guideOptions;

	private float bezelScale;
	private float guideScale;
	
	/**
	 * Both fields are static, so every instance shares them. drawRollScale reassigns them to 11
	 * and 180/11, and drawPitchScale sets divisions to 5 for its grid lines and then to 3.
	 */
	private static int divisions = 5;
	private static float angleStep = 360.0f
			/ GaugeRotationAirplaneSurfaceView.divisions;

	private String title = "Rotation";

	private int unitsOfMeasure = 0;
	
	/**
	 * Index 1 is read as the pitch offset and index 2 as the turn angle in radians; index 0 is not
	 * read.
	 */
	private float[] attitude = new float[3];
	
	private float[] zeroAttitude =
	{ 0.0f, 0.0f, 0.0f };

	/**
	 * Fixed at construction; when false, setValue ignores its input.
	 */
	private boolean enabled = false;

	/**
	 * Construct the view.
	 * 
	 * @param context
	 *            The context.
	 */
	public GaugeRotationAirplaneSurfaceView(Context context, boolean enabled)
	{
		super(context);
		this.enabled = enabled;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onInit()
	{
		bezelOptions = new BitmapFactory.Options();

		if (DeviceCapabilities.isHoneycombOrNewer())
		{
			bezelOptions.inBitmap = bezelBitmap;
			bezelOptions.inMutable = true;
		}

		bezelOptions.inSampleSize = 1;
		bezelOptions.inPurgeable = true;
		
		// Every other rectangle is inset from this one.
		innerBounds = new RectF(0.1f, 0.1f, 1.0f - 0.1f, 1.0f - 0.1f);
		
		// inBitmap was set from bezelBitmap, which is null on the first call, so nothing is reused
		// then.
		bezelBitmap = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.micro_airplane_rotation_bezel,
				bezelOptions);

		bezelMatrix = new Matrix();
		// The bezel spans 0.9 of the view width and is centered in drawBezel.
		bezelScale = 1.0f / bezelBitmap.getWidth() * 0.9f;
		bezelMatrix.setScale(bezelScale, bezelScale);
		
		bezelPaint = new Paint();
		bezelPaint.setFilterBitmap(true);
		bezelPaint.setStyle(Paint.Style.FILL);
		
		pitchBounds = new RectF();
		// pitchBounds, groundBounds and skyBounds start identical at 0.2..0.8; sky and ground are
		// reset to 0.12..0.88 each frame in drawRollBackground.
		pitchBounds.set(innerBounds.left + 0.1f, innerBounds.top + 0.1f,
				innerBounds.right - 0.1f, innerBounds.bottom - 0.1f);

		groundBounds = new RectF();
		groundBounds.set(innerBounds.left + 0.1f, innerBounds.top + 0.1f,
				innerBounds.right - 0.1f, innerBounds.bottom - 0.1f);

		skyBounds = new RectF();
		skyBounds.set(innerBounds.left + 0.1f, innerBounds.top + 0.1f, innerBounds.right - 0.1f,
				innerBounds.bottom - 0.1f);

		skyPaint = new Paint();
		skyPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		// Gradient coordinates are in unit space, like the rest of the drawing.
		Shader gradient = new LinearGradient(0.4f, 0.0f, 0.6f, 1.0f,
				Color.rgb(0, 153, 204), Color.rgb(51, 181, 229), Shader.TileMode.CLAMP);
		skyPaint.setShader(gradient);

		groundPaint = new Paint();
		groundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		gradient = new LinearGradient(0.4f, 0.0f, 0.6f, 1.0f,
				Color.rgb(96, 57, 19), Color.rgb(140, 98, 57), Shader.TileMode.CLAMP);
		groundPaint.setShader(gradient);

		tickPaint = new Paint();
		tickPaint.setStyle(Paint.Style.STROKE);
		tickPaint.setColor(Color.WHITE);
		tickPaint.setStrokeWidth(0.005f);
		tickPaint.setAntiAlias(true);

		needlePaint = new Paint();
		needlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		needlePaint.setColor(Color.RED);
		needlePaint.setStrokeWidth(0.005f);
		needlePaint.setAntiAlias(true);

		majorTickPaint = new Paint();
		majorTickPaint.setStyle(Paint.Style.STROKE);
		majorTickPaint.setColor(Color.WHITE);
		majorTickPaint.setStrokeWidth(0.008f);
		majorTickPaint.setAntiAlias(true);

		textPaint = new Paint();
		// A text size of 0.035 unit is about 10.5 px on a 300 px view.
		textPaint.setTextSize(0.035f);
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setLinearText(true);

		gridPaint = new Paint();
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.argb(100, 255, 255, 255));
		gridPaint.setStrokeWidth(0.005f);
		gridPaint.setAntiAlias(true);

		horizonBounds = new RectF();
		// Inset 0.1 from pitchBounds, giving 0.3..0.7; only its centre, 0.5, is used, as the
		// horizon line's y.
		horizonBounds.set(pitchBounds.left + 0.1f,
				pitchBounds.top + 0.1f, pitchBounds.right - 0.1f,
				pitchBounds.bottom - 0.1f);

		pointerBounds = new RectF();
		// Inset 0.05, giving 0.25..0.75; its top anchors the pointer and the roll ticks.
		pointerBounds.set(pitchBounds.left + 0.05f,
				pitchBounds.top + 0.05f, pitchBounds.right - 0.05f,
				pitchBounds.bottom - 0.05f);

		
		guideOptions = new BitmapFactory.Options();

		if (DeviceCapabilities.isHoneycombOrNewer())
		{
			guideOptions.inBitmap = guideBitmap;
			guideOptions.inMutable = true;
		}

		guideOptions.inSampleSize = 1;
		guideOptions.inPurgeable = true;
		// ARGB_8888 keeps the guide's alpha channel.
		guideOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		guidePaint = new Paint();
		guidePaint.setFilterBitmap(true);
		
		guideBitmap = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.gauge_guide,
				guideOptions);
		
		guideMatrix = new Matrix();
		// The guide is drawn half the view width wide.
		guideScale = 1.0f / guideBitmap.getWidth() * 0.5f;
		guideMatrix.setScale(guideScale, guideScale);
		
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
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int size;

		// Portrait sizes the square from the width spec and landscape from the height spec,
		// ignoring the other axis. For example, portrait with width EXACTLY 1080 gives 1080 by
		// 1080.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			size = resolveDimension(MeasureSpec.getMode(widthMeasureSpec),
					MeasureSpec.getSize(widthMeasureSpec));
		}
		else
		{
			size = resolveDimension(MeasureSpec.getMode(heightMeasureSpec),
					MeasureSpec.getSize(heightMeasureSpec));
		}

		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The pitch scale and bezel are drawn into bitmaps only here, because they depend on pixel
		// size but not on attitude. Until the first size change they are null, and run() skips
		// them.
		createPitchBitmap();
		createBezelBitmap();
	}

	@Override
	public void run()
	{
		Canvas canvas = holder.lockCanvas();

		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// Layers are drawn back to front: bezel, sky/ground, pitch scale, roll scale, then the
		// guide on top.
		drawBezelLayer(canvas);
		drawRollBackground(canvas);
		drawPitchBitmap(canvas);
		drawRollScaleBitmap(canvas);
		
		// The guide is not cached: it moves with pitch, so it is drawn directly on a canvas scaled
		// to unit space.
		float scale = getWidth();

		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		canvas.scale(scale, scale);
		
		drawGuide(canvas);
		
		canvas.restore();

		// Draw the results and ask for another frame.
		holder.unlockCanvasAndPost(canvas);
		// Each frame schedules the next after FRAME_DELAY.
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
	public void setValue(float[] attitude)
	{
		if (enabled)
		{
			// Stores the caller's array itself, not a copy, so the clamping below writes into that
			// array. Later frames also see any values the caller writes into it afterwards.
			this.attitude = attitude;
			
			// Keep the pitch within -0.6 and +0.6.
			if (this.attitude[1] > 0.6)
			{
				this.attitude[1] = 0.6f;
			}

			if (this.attitude[1] < -0.6)
			{
				this.attitude[1] = -0.6f;
			}
		}
		else
		{
			// Uses a shared all-zero array, which is never clamped or written to.
			this.attitude = zeroAttitude;
		}
	}

	/**
	 * UNSPECIFIED and any other mode fall back to the 300 px preference; AT_MOST and EXACTLY take
	 * the offered size.
	 */
	private int resolveDimension(int specMode, int specSize)
	{
		switch (specMode)
		{
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			return specSize;
		case MeasureSpec.UNSPECIFIED:
		default:
			return getPreferredSize();
		}
	}

	private int getPreferredSize()
	{
		return 300;
	}

	private void drawBezel(Canvas canvas)
	{
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// Centres the bezel at (0.5, 0.5); at 0.9 unit wide, the x offset is 0.05.
		canvas
				.translate(
						0.5f - (bezelBitmap.getWidth() * bezelScale) / 2.0f,
						0.5f - (bezelBitmap.getHeight() * bezelScale) / 2.0f);
		canvas.drawBitmap(bezelBitmap, bezelMatrix, bezelPaint);
		canvas.restore();
	}

	private void drawBezelLayer(Canvas canvas)
	{
		// Null until the first size change; skipped silently.
		if (bezelLayer != null)
		{
			canvas.drawBitmap(bezelLayer, 0, 0, bitmapPaint);
		}
	}

	private void drawRollBackground(Canvas canvas)
	{
		if (rollBitmap != null)
		{
			// The roll layer turns with attitude[2], so it is rebuilt every frame. The previous
			// bitmap is recycled first.
			rollBitmap.recycle();
		}

		// A new full-size bitmap is allocated every frame, because the disc turns with
		// attitude[2].
		rollBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas rollCanvas = new Canvas(rollBitmap);

		float scale = getWidth();

		rollCanvas.scale(scale, scale);

		// Sky and ground use 0.12..0.88, larger than the 0.2..0.8 set in onInit, so the disc
		// nearly fills innerBounds.
		skyBounds.set(innerBounds.left + 0.02f, innerBounds.top
				+ 0.02f, innerBounds.right - 0.02f, innerBounds.bottom
				- 0.02f);
		// Angle 0 is 3 o'clock and positive sweeps go clockwise. At zero roll, the -180° sky arc
		// covers the upper half and the +180° ground arc the lower half. A roll of 0.5 rad turns
		// both by about 28.6°.
		rollCanvas.drawArc(skyBounds, 0
				+ (float) (attitude[2] * (180.0f / Math.PI)), -180.0f,
				true, skyPaint);

		groundBounds.set(innerBounds.left + 0.02f, innerBounds.top
				+ 0.02f, innerBounds.right - 0.02f, innerBounds.bottom
				- 0.02f);
		// Starts at the same angle as the sky and sweeps the other way, so the two halves always
		// meet along a line through the centre.
		rollCanvas.drawArc(groundBounds, 0
				+ (float) (attitude[2] * (180.0f / Math.PI)), 180.0f,
				true, groundPaint);

		// Draw the layer onto the canvas.
		canvas.drawBitmap(rollBitmap, 0, 0, bitmapPaint);
	}

	private void drawRollScale(Canvas canvas)
	{
		// Sweeps from -16° to -164°, the upper arc less 16° at each end, and turns with the roll.
		canvas
				.drawArc(
						pointerBounds,
						(float) (-16.0f + attitude[2] * (180.0f / Math.PI)),
						-148.0f, false, tickPaint);

		// Eleven ticks, each 180/11 ≈ 16.36° apart.
		divisions = 11;
		angleStep =
				180.0f / GaugeRotationAirplaneSurfaceView.divisions;
		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		float top = 0.0f;

		for (int i = 0; i < GaugeRotationAirplaneSurfaceView.divisions; i++)
		{
			// Each tick is drawn in the same place, a line going up from y = 0.25; the accumulated
			// canvas rotation about the centre moves it around the dial. Minor ticks end at 0.23
			// and major ticks at 0.215.
			top = pointerBounds.top;
			float bottom = top - 0.02f;

			// Longer major ticks are drawn at i = 0, 3 and 9.
			if (i % 3 == 0 && i != 6)
			{
				canvas.drawLine(0.5f, top, 0.5f, bottom - 0.015f,
						majorTickPaint);

			}
			else
			{
				canvas.drawLine(0.5f, top, 0.5f, bottom, tickPaint);
			}

			// The first tick is drawn at 12 o'clock without rotation. The later ones start at -90°
			// plus roll and advance by angleStep each time.
			if (i == 0)
			{
				// With zero roll the net turn before tick 1 is -90 + 16.36 = -73.64°, and tick 10
				// ends at +73.64°, so the ticks span the upper half.
				canvas.rotate(
						(float) (-90.0 + attitude[2] * (180.0f / Math.PI)),
						0.5f, 0.5f);
			}

			canvas.rotate(GaugeRotationAirplaneSurfaceView.angleStep,
					0.5f, 0.5f);
		}

		canvas.restore();
	}

	private void drawGuide(Canvas canvas)
	{
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// Centres the guide horizontally and raises it by half the pitch. At the clamped maximum
		// of 0.6 it moves up 0.3 unit, or 90 px on a 300 px view.
		canvas
				.translate(
						0.5f - (guideBitmap.getWidth() * guideScale) / 2.0f,
						0.5f - attitude[1] * 0.5f
								- (guideBitmap.getHeight() * guideScale)
								/ 2.0f);
		canvas.drawBitmap(guideBitmap, guideMatrix, guidePaint);
		canvas.restore();
	}
	
	private void drawPitchBitmap(Canvas canvas)
	{
		// Reached when a frame runs before the first onSizeChanged.
		if (pitchBitmap == null)
		{
			Log.w(TAG, "Pitch scales not created");
		}
		else
		{
			canvas.drawBitmap(pitchBitmap, 0, 0, bitmapPaint);
		}
	}

	private void drawRollScaleBitmap(Canvas canvas)
	{
		if (rollScaleBitmap != null)
		{
			// Rebuilt each frame, because the ticks turn with attitude[2]; the old bitmap is freed
			// first.
			rollScaleBitmap.recycle();
		}

		rollScaleBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas rollScaleCanvas = new Canvas(rollScaleBitmap);

		float scale = getWidth();

		rollScaleCanvas.scale(scale, scale);

		drawRollScale(rollScaleCanvas);

		// Draw the layer onto the canvas.
		canvas.drawBitmap(rollScaleBitmap, 0, 0, bitmapPaint);
	}

	private void drawPitchScale(Canvas canvas)
	{
		float top;
		float indicatorSpace;

		// The horizon line is drawn at y = 0.5 across 0.2..0.8 with the translucent gridPaint.
		canvas.drawLine(pitchBounds.left, horizonBounds.centerY(),
				pitchBounds.right, horizonBounds.centerY(), gridPaint);

		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		// With 5 divisions and pitchBounds.bottom = 0.8, the spacing is 0.8 / 10 = 0.08.
		divisions = 5;
		indicatorSpace = pitchBounds.bottom / (divisions + 5);
		// Starting at 0.4, the loop runs divisions - 1 = 4 times, giving short lines at 0.40,
		// 0.48, 0.56 and 0.64.
		top = pitchBounds.top + 0.2f;
		
		for (int i = 0; i < GaugeRotationAirplaneSurfaceView.divisions - 1; i++)
		{
			// centerX is 0.5, so each line runs from 0.52 to 0.48.
			float start = pitchBounds.centerX() + (0.04f * pitchBounds.centerX());
			float stop = pitchBounds.centerX() - (0.04f * pitchBounds.centerX());
			
			canvas.drawLine(start, top, stop, top, gridPaint);

			top += indicatorSpace;
		}

		top = pitchBounds.top + 0.155f;
		
		// With 3 divisions each loop below runs twice, giving one mark above and one below the
		// horizon.
		divisions = 3;

		for (int i = 0; i < GaugeRotationAirplaneSurfaceView.divisions - 1; i++)
		{
			float start = pitchBounds.centerX() + (0.08f * pitchBounds.centerX());
			float stop = pitchBounds.centerX() - (0.08f * pitchBounds.centerX());
			
			canvas.drawLine(start, top, stop, top, tickPaint);
			// Each "20" label sits at x = 0.565, just right of the line's end at 0.54.
			canvas.drawText(
					Integer.toString(20),
					pitchBounds.centerX() + 0.065f, top + 0.01f,
					textPaint);

			// The step is 0.8 / 2.5 = 0.32, so the "20" lines fall at y = 0.355 and 0.675.
			top = (float) (top + pitchBounds.bottom / 2.5);
		}

		// The step is 0.8 / 5 = 0.16, so the "10" lines fall at y = 0.445 and 0.605.
		indicatorSpace = pitchBounds.bottom / 5.0f;
		top = pitchBounds.top + 0.245f;
		
		divisions = 3;
		
		for (int i = 0; i < GaugeRotationAirplaneSurfaceView.divisions - 1; i++)
		{
			// These "10" lines run from 0.53 to 0.47, shorter than the 0.54..0.46 lines for "20".
			float start = pitchBounds.centerX() + (0.06f * pitchBounds.centerX());
			float stop = pitchBounds.centerX() - (0.06f * pitchBounds.centerX());
			
			canvas.drawLine(start, top, stop, top,
					tickPaint);
			canvas.drawText(
					Integer.toString(10),
					pitchBounds.centerX() + 0.05f, top + 0.01f,
					textPaint);

			top += indicatorSpace;
		}

		canvas.restore();
	}

	private void createPitchBitmap()
	{
		// Clean up the old bitmap
		if (pitchBitmap != null)
		{
			pitchBitmap.recycle();
		}

		// Create a new layer
		pitchBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(pitchBitmap);

		// Scale the canvas
		float scale = getWidth();
		canvas.scale(scale, scale);

		// The pointer is drawn after the ladder so it sits on top; neither depends on attitude, so
		// both are cached together.
		drawPitchScale(canvas);
		drawPointer(canvas);
	}

	private void createBezelBitmap()
	{
		// Clean up the old bitmap
		if (bezelLayer != null)
		{
			// Rebuilt on each size change, because it is sized in pixels.
			bezelLayer.recycle();
		}

		// Create a new layer
		bezelLayer = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bezelLayer);

		// Scale the canvas
		float scale = getWidth();
		canvas.scale(scale, scale);

		drawBezel(canvas);
	}

	private void drawPointer(Canvas canvas)
	{
		float[] verts = new float[8];

		// A triangle whose tip is 0.015 below pointerBounds.top, with a base 0.03 wide that sits
		// 0.035 lower.
		verts[0] = pointerBounds.centerX();
		verts[1] = pointerBounds.top + 0.015f;
		verts[2] = pointerBounds.centerX() + 0.015f;
		verts[3] = pointerBounds.top + 0.05f;
		verts[4] = pointerBounds.centerX() - 0.015f;
		verts[5] = pointerBounds.top + 0.05f;

		canvas.drawVertices(Canvas.VertexMode.TRIANGLES, 8, verts, 0, null, 0,
				null, 0, null, 0, 0, needlePaint);

		// Draws the same triangle again as a path with needlePaint.
		Path path = new Path();

		// The path is left open; the fill part of FILL_AND_STROKE still fills the whole triangle.
		path.moveTo(verts[0], verts[1]);
		path.lineTo(verts[2], verts[3]);
		path.lineTo(verts[4], verts[5]);

		canvas.drawPath(path, needlePaint);
	}
}
