/*
 * Draws a magnetic field gauge on a texture view and redraws it on a timer. onInit builds every
 * paint, path and shader in a 0..1 unit square, so it must run before the first size change or
 * frame. Each size change renders the rim, face, ticks, labels and title once into a cached face
 * bitmap. Each run frame then clears the surface, copies that bitmap, draws the hand rotated to
 * handPosition and moves the hand to handTarget. setValue clamps the value and stores it as the
 * target, which the next frame picks up, and the hand fields pass through save and restore in a
 * Bundle.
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
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.textureview.gauge.GaugeTextureView;

/**
 * Renders a magnetic field strength, in microtesla, in an instrument like gauge.
 */
@TargetApi(14)
public final class GaugeTeslaOrangeTextureView extends GaugeTextureView
{
	@SuppressWarnings("unused")
	private final static String TAG = GaugeTeslaOrangeTextureView.class
			.getSimpleName();

	/**
	 * The range of the scale in microtesla. CENTER_ANGLE 45 maps to an upright hand.
	 */
	private static final int MIN_ANGLE = 0;
	private static final int MAX_ANGLE = 90;
	private static final int CENTER_ANGLE = 45;
	/**
	 * With the division by 2 in toHandAngle, this is 2.25 degrees of rotation per microtesla.
	 */
	private static final float ANGLE_SCALE = 4.5f;

	/**
	 * A tick every 2 microtesla: 90 / 2 gives 45 steps, so 46 ticks from 0 to 90, each
	 * 2 / 2 × 4.5 = 4.5 degrees of rotation apart.
	 */
	private static final int MICROTESLA_PER_TICK = 2;
	/**
	 * Integer division, so a tick size that does not divide 90 would drop the last partial step.
	 */
	private static final int TICK_COUNT = ((MAX_ANGLE - MIN_ANGLE) / MICROTESLA_PER_TICK);
	private static final float DEGREES_PER_TICK = MICROTESLA_PER_TICK / 2.0f
			* ANGLE_SCALE;

	/**
	 * drawTitle only reads this while the face bitmap is rebuilt, so a new title from setTitle
	 * shows after the next size change.
	 */
	private String title = "mT";
	/**
	 * Only stored and returned; nothing in this class draws with it.
	 */
	private int unitsOfMeasure = 0;

	/**
	 * False until the skin is bought. A gauge that is not enabled holds the hand at 0
	 * microtesla, whatever value is passed.
	 */
	private boolean enabled;

	/**
	 * Picks the branch in drawHand and is saved and restored with the other hand fields.
	 */
	private boolean handInitialized = false;
	private float handPosition = 0.0f;
	private float handTarget = 0.0f;
	/**
	 * Carried through save and restore like the position and target.
	 */
	private float handVelocity = 0.0f;
	private float handAcceleration = 0.0f;
	private long lastHandMoveTime = -1L;

	/**
	 * The enabled flag is set only here, so whether the gauge follows its values is fixed for the
	 * life of the view.
	 */
	public GaugeTeslaOrangeTextureView(final Context context,
			final boolean enabled)
	{
		super(context);
		this.enabled = enabled;
	}

	// Handy conversion routines

	/**
	 * Converts microtesla to degrees of rotation: 0 gives -101.25, 45 gives 0 (upright) and 90
	 * gives +101.25, a 202.5 degree sweep.
	 */
	private float toHandAngle(final float value)
	{
		// For example, 60 microtesla gives (60 - 45) / 2 × 4.5 = 33.75 degrees clockwise, and 30
		// gives -33.75.
		return ((value - CENTER_ANGLE) / 2.0f * ANGLE_SCALE);
	}

	/**
	 * Tick 5 gives 10 microtesla and tick 45 gives 90, the last label.
	 */
	private int tickToMicrotesla(final int tick)
	{
		return (MIN_ANGLE + (tick * MICROTESLA_PER_TICK));
	}

	// Pick a size
	private int pickSize(final int mode, final int size)
	{
		// EXACTLY and AT_MOST take the offered size; UNSPECIFIED falls back to the 300 px
		// preferred size.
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
	 * These geometry and paint fields are created in onInit and are in unit coordinates, scaled to
	 * pixels by the canvas.
	 */
	private RectF outerRect;
	private Paint bezelPaint;

	private Paint outlinePaint;
	private RectF innerRect;
	private Bitmap backgroundBitmap;
	private Paint backgroundPaint;

	private BitmapFactory.Options decodeOptions;
	private Paint highlightPaint;

	// Supporting stuff for the tick and label rendering
	private Paint tickPaint;
	private Paint labelPaint;
	private RectF tickRect;

	// Supporting stuff for the title
	private Paint titlePaint;
	private Path titlePath;

	// Supporting stuff for the hand
	private Paint handPaint;
	private Path handPath;
	private Paint hubPaint;

	// This is just for the face bitmap, of course. The hand gets done directly
	// on the canvas.
	private Paint bitmapPaint;
	/**
	 * Owned by this view and replaced on every size change. It stays null until the first
	 * onSizeChanged, and until then frames show only the hand.
	 */
	private Bitmap faceBitmap;
	private MaskFilter embossFilter;

	/**
	 * The emboss set here on outlinePaint and highlightPaint stays on them, so the outline and
	 * highlight in drawFace are embossed only because this method runs first.
	 */
	private void drawOuterRim(final Canvas canvas)
	{

		outlinePaint.setMaskFilter(embossFilter);
		highlightPaint.setMaskFilter(embossFilter);

		canvas.drawOval(outerRect, bezelPaint);
		canvas.drawOval(outerRect, outlinePaint);

	}

	/**
	 * The background fills the face first, then the outline and the darkening highlight are
	 * painted over it, so the rim shading sits on top of the bitmap.
	 */
	private void drawFace(final Canvas canvas)
	{
		canvas.drawOval(innerRect, backgroundPaint);
		canvas.drawOval(innerRect, outlinePaint);
		canvas.drawOval(innerRect, highlightPaint);

	}

	private void drawTicks(final Canvas canvas)
	{

		// The tick ring is drawn before the save and rotation; the rotations only move the tick
		// lines and labels.
		canvas.drawOval(tickRect, tickPaint);
		// The save is needed so that restore at the end can drop all the rotations added in the
		// loop.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		// The scale starts at the angle of 0 microtesla, -101.25 degrees.
		canvas.rotate(toHandAngle(MIN_ANGLE), 0.50f, 0.50f);

		for (int i = 0; i <= TICK_COUNT; i++)
		{
			// Every tick is the same short line at the top of the dial, from 0.22 up to 0.20 in
			// unit coordinates. The rotation at the end of each pass moves it to the next 4.5
			// degree step.
			canvas.drawLine(0.50f, tickRect.top, 0.50f, tickRect.top - 0.02f,
					tickPaint);

			// A label goes on every 5th tick, which is every 10 microtesla: 0, 10, ..., 90.
			if ((i % 5) == 0)
			{
				// Draw the microtesla label
				final int value = tickToMicrotesla(i);

				if (value >= MIN_ANGLE && value <= MAX_ANGLE)
				{
					// tickRect.top is 0.22, so the label baseline is 0.22 - 0.02 - 0.015 = 0.185,
					// centred on x = 0.5 just above the tick end at 0.20.
					canvas.drawText(Integer.toString(value), 0.50f,
							tickRect.top - 0.02f - 0.015f, labelPaint);
				}
			}

			// Rotating about the centre (0.5, 0.5) means the label and tick above are always drawn
			// at the top and carried round by the matrix.
			canvas.rotate(DEGREES_PER_TICK, 0.50f, 0.50f);

		}

		// Undoes the start rotation and all 46 tick rotations so later drawing starts unrotated.
		canvas.restore();

	}

	/**
	 * getTitle is read at draw time. With centre alignment and a zero offset, the text is centred
	 * along the arc.
	 */
	private void drawTitle(final Canvas canvas)
	{
		canvas.drawTextOnPath(getTitle(), titlePath, 0.0f, 0.0f, titlePaint);
	}

	/**
	 * Needs a non-zero width and height, because Bitmap.createBitmap throws
	 * IllegalArgumentException for a size of 0.
	 */
	private void rebuildFaceBitmap()
	{
		if (faceBitmap != null)
		{
			// The old face is recycled before it is replaced, so its pixels are not used after
			// this point.
			faceBitmap.recycle();
		}

		// ARGB_8888 keeps an alpha channel, so the corners outside the oval rim stay transparent
		// when the bitmap is copied each frame.
		faceBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(faceBitmap);
		// Everything on the face is laid out in a 0..1 unit square, scaled by width only. This
		// relies on onMeasure making the view square.
		final float scale = getWidth();
		canvas.scale(scale, scale);

		drawOuterRim(canvas);
		drawFace(canvas);
		drawTicks(canvas);
		drawTitle(canvas);
	}

	/**
	 * Expects a canvas already scaled by the view width, as run does, because handPath and the hub
	 * are in unit coordinates.
	 */
	private void drawHand(final Canvas canvas)
	{
		// Until the first setValue, the hand is drawn at 0 microtesla, the start of the scale.
		if (handInitialized)
		{
			// We have a hand value
			final float handAngle = toHandAngle(handPosition);
			// The save and restore keep the rotation to the hand path, so the small hub is drawn
			// with the matrix unrotated.
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.rotate(handAngle, 0.5f, 0.5f);
			canvas.drawPath(handPath, handPaint);
			canvas.restore();
			canvas.drawCircle(0.5f, 0.5f, 0.01f, hubPaint);
		}
		else
		{
			final float handAngle = toHandAngle(MIN_ANGLE);
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.rotate(handAngle, 0.5f, 0.5f);
			canvas.drawPath(handPath, handPaint);
			canvas.restore();
			canvas.drawCircle(0.5f, 0.5f, 0.01f, hubPaint);

		}
	}

	private void advanceHand()
	{
		// The hand jumps to the target in one step, so each frame shows the latest value with no
		// easing.
		handPosition = handTarget;
	}

	/**
	 * The face is copied at its own pixel size with an unscaled canvas, because it was rendered at
	 * the full view size.
	 */
	private void drawFaceBitmap(final Canvas canvas)
	{
		if (faceBitmap != null)
		{
			canvas.drawBitmap(faceBitmap, 0.0f, 0.0f, bitmapPaint);
		}
	}

	/**
	 * Used only when the height spec is UNSPECIFIED.
	 */
	private int getPreferredSize()
	{
		return 300;
	}

	@Override
	protected void onInit()
	{
		// inSampleSize 1 decodes the background at full resolution.
		decodeOptions = new BitmapFactory.Options();
		// On the first onInit call backgroundBitmap is still null, so the decode allocates a new
		// bitmap.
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
		embossFilter = new EmbossMaskFilter(direction, ambientLight, specular,
				blurRadius);

		// A 0.10 margin on every side gives a rim 0.80 units across, centred at (0.5, 0.5).
		outerRect = new RectF(0.10f, 0.10f, 0.90f, 0.90f);
		bezelPaint = new Paint();
		bezelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// The gradient runs from the top to the bottom of the unit square, light at the top and
		// dark at the bottom, and CLAMP holds the end colours beyond it.
		bezelPaint.setShader(new LinearGradient(0.40f, 0.0f, 0.60f, 1.0f, Color
				.rgb(0xf0, 0xf5, 0xf0), Color.rgb(0x30, 0x31, 0x30),
				Shader.TileMode.CLAMP));

		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		// Alpha 0x4f makes the outline a faint translucent line over the bezel and face.
		outlinePaint.setColor(Color.argb(0x4f, 0x33, 0x36, 0x33));
		outlinePaint.setStrokeWidth(0.005f);

		innerRect = new RectF();
		// Insetting 0.02 on each side gives 0.12..0.88, a width of 0.76, which the highlight
		// radius below uses.
		innerRect.set(outerRect.left + 0.02f, outerRect.top + 0.02f,
				outerRect.right - 0.02f, outerRect.bottom - 0.02f);

		backgroundBitmap = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.gauge_background_orange,
				decodeOptions);

		final BitmapShader tileShader = new BitmapShader(backgroundBitmap,
				Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
		final Matrix matrix = new Matrix();
		backgroundPaint = new Paint();
		backgroundPaint.setFilterBitmap(true);
		// Scales the background bitmap to exactly 1 × 1 unit so it spans the unit-square face
		// once. MIRROR only matters outside that square.
		matrix.setScale(1.0f / backgroundBitmap.getWidth(), 1.0f
				/ backgroundBitmap.getHeight());
		tileShader.setLocalMatrix(matrix);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setShader(tileShader);

		highlightPaint = new Paint();

		// The radius is innerRect.width() / 2 = 0.76 / 2 = 0.38. Stops keep the face transparent
		// out to 96% of that radius, then darken towards the rim at 99%.
		final RadialGradient highlightShader = new RadialGradient(0.5f, 0.5f,
				innerRect.width() / 2.0f, new int[] { 0x00000000, 0x00000500,
						0x50000500 }, new float[] { 0.96f, 0.96f, 0.99f },
				Shader.TileMode.MIRROR);

		highlightPaint.setShader(highlightShader);
		highlightPaint.setStyle(Paint.Style.FILL);

		// STROKE style makes the tickRect oval a thin ring, not a filled disc.
		tickPaint = new Paint();
		tickPaint.setStyle(Paint.Style.STROKE);
		tickPaint.setColor(Color.WHITE);
		tickPaint.setStrokeWidth(0.005f);
		tickPaint.setAntiAlias(true);

		labelPaint = new Paint();
		// Text size is in unit coordinates, so at the 300 px preferred size the labels are 0.065 ×
		// 300 = 19.5 px high.
		labelPaint.setTextSize(0.065f);
		labelPaint.setColor(Color.WHITE);
		labelPaint.setTypeface(Typeface.DEFAULT);
		labelPaint.setAntiAlias(true);
		labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setLinearText(true);

		tickRect = new RectF();
		// The tick circle is inset 0.10 from the inner rect, giving 0.22..0.78. That leaves room
		// for the ticks and labels above its top edge.
		tickRect.set(innerRect.left + 0.10f, innerRect.top + 0.10f,
				innerRect.right - 0.10f, innerRect.bottom - 0.10f);

		titlePaint = new Paint();
		titlePaint.setColor(Color.WHITE);
		titlePaint.setAntiAlias(true);
		titlePaint.setTypeface(Typeface.DEFAULT);
		titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setTextSize(0.080f);
		titlePath = new Path();
		// The arc starts at the left point (-180) and sweeps -180 through the bottom. The title
		// therefore sits upright on the lower half of the face, centred on its lowest point.
		titlePath.addArc(new RectF(0.24f, 0.24f, 0.76f, 0.76f), -180.0f,
				-180.0f);

		// Set up the hand, drawn pointing up
		handPaint = new Paint();
		handPaint.setAntiAlias(true);
		handPaint.setColor(Color.WHITE);
		handPaint.setShadowLayer(0.01f, -0.005f, -0.005f, 0x7f000000);
		handPaint.setStyle(Paint.Style.FILL);
		handPath = new Path();
		// The tail is 0.20 below the centre and the tip is 0.32 above it, so at 0 degrees the hand
		// points up, at 45 microtesla. toHandAngle rotates it clockwise for more and counter
		// clockwise for less.
		handPath.moveTo(0.5f, 0.5f + 0.20f);
		// From the tail at y 0.70 the hand widens to ±0.01 just above it, then tapers to ±0.002 at
		// the tip.
		handPath.lineTo(0.5f - 0.01f, 0.5f + 0.20f - 0.007f);
		// The tip is at 0.5 - 0.32 = 0.18, past the outer tick ends at 0.20, so the hand reaches
		// over the scale.
		handPath.lineTo(0.5f - 0.002f, 0.5f - 0.32f);
		handPath.lineTo(0.5f + 0.002f, 0.5f - 0.32f);
		handPath.lineTo(0.5f + 0.01f, 0.5f + 0.20f - 0.007f);
		handPath.lineTo(0.5f, 0.5f + 0.20f);
		// The 0.025 hub circle is part of the rotated path. The smaller hub drawn in drawHand sits
		// on top of it, unrotated.
		handPath.addCircle(0.5f, 0.5f, 0.025f, Path.Direction.CW);

		hubPaint = new Paint();
		hubPaint.setAntiAlias(true);
		// An opaque dark hub drawn last, over the centre of the white hand and its larger circle.
		hubPaint.setColor(0xff493f3c);
		hubPaint.setStyle(Paint.Style.FILL);

		bitmapPaint = new Paint();
		// Filtering smooths the face bitmap when it is drawn.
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
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec)
	{
		// Resolve a square size from the height measure spec
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Only the height spec is used; the view is made a square of that height whatever width it
		// is offered.
		final int mySize = pickSize(heightMode, heightSize);
		// A square is required because rebuildFaceBitmap and run scale both axes by the width
		// only.
		setMeasuredDimension(mySize, mySize);
	}

	/**
	 * The keys must match those written in onSaveInstanceState. A missing key reads back as false,
	 * 0 or 0L.
	 */
	@Override
	protected void onRestoreInstanceState(final Parcelable state)
	{
		// Assumes the state is the Bundle built by onSaveInstanceState.
		final Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable("superState"));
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
		// The superclass state is stored under "superState" in the Bundle, next to the hand
		// fields, and restored from there.
		final Bundle state = new Bundle();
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
	protected void onSizeChanged(final int width, final int height,
			final int oldWidth, final int oldHeight)
	{
		// Every size change renders the whole face again into a new bitmap at the new size.
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		rebuildFaceBitmap();
	}

	@Override
	public void run()
	{
		final Canvas canvas = lockCanvas(null);
		// Clears to transparent first, because the oval face does not cover the corners and old
		// hand pixels would otherwise stay.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		drawFaceBitmap(canvas);

		// Uses the same width scale as the face bitmap, so the hand lines up with the ticks it was
		// drawn for.
		final float scale = getWidth();
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);
		drawHand(canvas);
		canvas.restore();

		// Advancing after drawing means a new target is shown on the next frame, at most about 32
		// ms later.
		advanceHand();

		// Posts the frame and releases the canvas obtained from lockCanvas at the start of this
		// frame.
		unlockCanvasAndPost(canvas);

		// Reschedules itself, redrawing about every 32 ms (roughly 31 frames per second).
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
	public void setValue(final float value)
	{
		// A gauge that is not enabled always reads 0, whatever value is passed.
		if (enabled)
		{
			setHandTarget(value);
		}
		else
		{
			// A disabled gauge still sets handInitialized, so from then on it draws through the
			// same branch at 0 microtesla.
			setHandTarget(MIN_ANGLE);
		}
	}

	private void setHandTarget(float value)
	{
		// Clamps to 0..90 microtesla: -10 becomes 0 and 120 becomes 90.
		if (value < MIN_ANGLE)
		{
			value = MIN_ANGLE;
		}
		else if (value > MAX_ANGLE)
		{
			value = MAX_ANGLE;
		}

		// Once set, handInitialized turns false again only when a restored state holds false.
		handTarget = value;
		handInitialized = true;
	}
}
