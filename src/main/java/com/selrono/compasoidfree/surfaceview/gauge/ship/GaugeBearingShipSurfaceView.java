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
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import unnamed.DeviceCapabilities;

/**
 * A square gauge. The bezel is drawn once into a cached background bitmap sized to the view. The
 * face is redrawn and rotated on every frame. In reverse mode the face angle follows setValue;
 * otherwise the face runs a timed spin that settles near 0 degrees.
 */
public final class GaugeBearingShipSurfaceView extends GaugeSurfaceView {
	@SuppressWarnings("unused")
	private static final String TAG = GaugeBearingShipSurfaceView.class
			.getSimpleName();

	// Objects for drawing the bezel
	private Bitmap bezelBitmap;
	private BitmapFactory.Options bezelOptions;
	private Paint bezelPaint;
	private Matrix bezelMatrix;
	private float bezelScale;

	// Objects for drawing the face
	private Bitmap face;
	private BitmapFactory.Options faceOptions;
	private Paint facePaint;
	private Matrix faceMatrix;
	private float faceScale;
	private float rotation = 0f;
	private boolean reverse = false;

	// Object for drawing the background
	private Bitmap background;
	private Paint backgroundPaint;

	/**
	 * The title of the gauge
	 */
	private String title = "Bearing";

	// The units of measure
	private int unitsOfMeasure = 0;

	/**
	 * Seconds from System.nanoTime(). A start time of 0 means the spin has not begun. run() stops
	 * the spin by testing elapsedTime.
	 */
	private double startTime = 0;
	private double elapsedTime = 0;

	public GaugeBearingShipSurfaceView(final Context context,
			final boolean reverse) {
		super(context);

		this.reverse = reverse;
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
	 * Draw the bezel of the gauge.
	 * 
	 * @param canvas
	 *            The canvas to be drawn on via the draw call.
	 */
	private void drawBezel(final Canvas canvas) {
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// The canvas is scaled so one unit equals the view width. This translate puts the centre
		// of the scaled bitmap at (0.5, 0.5).
		canvas.translate(
				0.5f - ((bezelBitmap.getWidth() * bezelScale) / 2.0f), 0.5f
						- ((bezelBitmap.getHeight() * bezelScale) / 2.0f));
		canvas.drawBitmap(bezelBitmap, bezelMatrix, bezelPaint);
		canvas.restore();
	}

	/**
	 * Draw the moving face of the gauge.
	 * 
	 * @param canvas
	 *            The canvas to be drawn on via the draw call.
	 */
	private void drawRotatingFace(final Canvas canvas) {
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// Rotating about the centre before translating makes the face turn in place.
		canvas.rotate(rotation, 0.5f, 0.5f);
		canvas.translate(0.5f - ((face.getWidth() * faceScale) / 2.0f), 0.5f
				- ((face.getHeight() * faceScale) / 2.0f));
		canvas.drawBitmap(face, faceMatrix, facePaint);
		canvas.restore();
	}

	/**
	 * Draw the background of the gauge.
	 * 
	 * @param canvas
	 *            The canvas to be drawn on via the draw call.
	 */
	private void drawBackground(final Canvas canvas) {
		if (background != null) {
			canvas.drawBitmap(background, 0, 0, backgroundPaint);
		}
	}

	/**
	 * Rotate the face as a function of the time elapsed since the first call.
	 */
	private void updateRotation() {
		// The first call marks the start of the spin.
		if (startTime == 0) {
			startTime = System.nanoTime() / 1000000000.0;
		}

		elapsedTime = (System.nanoTime() / 1000000000.0) - startTime;
		// Angle = 360 - 360 * log10(t) degrees. For example, t = 1 s gives 360, t = 2 s gives
		// about 252, and t = 10 s gives 0. The turn slows as t grows.
		rotation = (float) Math.toDegrees((float) (Math.PI * 2 - ((Math.PI * 2) * Math
				.log10(elapsedTime))));
	}

	/**
	 * Create the background bitmap, which is basically a cache of the gauge bezel.
	 */
	private void createBackground() {
		// The previous cache is recycled before it is replaced on each size change.
		if (background != null) {
			background.recycle();
		}

		// The view needs a non-zero width and height here, because a bitmap cannot be created with
		// a zero size.
		background = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas backgroundCanvas = new Canvas(background);
		// The scale uses the width only; the view is measured square, so the height matches.
		float scale = getWidth();
		backgroundCanvas.scale(scale, scale);
		drawBezel(backgroundCanvas);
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
	 * Initialization of the gauge graphics.
	 */
	@Override
	@TargetApi(11)
	protected void onInit() {

		/*
		 * Load the bezel into a bitmap, but use the bezel bitmap options for
		 * scalability and caching.
		 */
		bezelOptions = new BitmapFactory.Options();

		// When onInit runs again, the bezel bitmap decoded earlier is reused. On the first run
		// bezelBitmap is still null.
		if (DeviceCapabilities.isHoneycombOrNewer()) {
			bezelOptions.inBitmap = bezelBitmap;
			bezelOptions.inMutable = true;
		}
		bezelOptions.inSampleSize = 1;
		bezelOptions.inPurgeable = true;

		bezelBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.ship_compass_bezel, bezelOptions);
		bezelMatrix = new Matrix();
		// This makes the bezel span 80% of the view width. A 500 px bitmap gets 0.0016 here, and
		// the unit canvas scale turns that into 0.8 of the view.
		bezelScale = ((1.0f / bezelBitmap.getWidth()) * 0.80f);
		bezelMatrix.setScale(bezelScale, bezelScale);

		bezelPaint = new Paint();
		bezelPaint.setFilterBitmap(true);
		bezelPaint.setStyle(Paint.Style.FILL);

		/*
		 * Load the moving face into a bitmap, but use the moving face bitmap
		 * options for scalability and caching.
		 */
		faceOptions = new BitmapFactory.Options();

		if (DeviceCapabilities.isHoneycombOrNewer()) {
			// This reads face before it is reassigned below, so it refers to the previous face
			// bitmap.
			faceOptions.inBitmap = face;
			faceOptions.inMutable = true;
		}
		faceOptions.inSampleSize = 1;
		faceOptions.inPurgeable = true;

		facePaint = new Paint();
		facePaint.setFilterBitmap(true);
		facePaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		facePaint.setAntiAlias(true);

		face = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.ship_compass_face, faceOptions);
		faceMatrix = new Matrix();
		// The face spans 70% of the width, inside the bezel's 80%.
		faceScale = (1.0f / face.getWidth()) * 0.70f;
		faceMatrix.setScale(faceScale, faceScale);

		backgroundPaint = new Paint();
		backgroundPaint.setFilterBitmap(true);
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

	@Override
	public int getUnitsOfMeasure() {
		return unitsOfMeasure;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height decides the size of the square gauge.
		int chosenDimension = measureSize(
				View.MeasureSpec.getMode(heightMeasureSpec),
				View.MeasureSpec.getSize(heightMeasureSpec));

		// Only the height spec is used; the width spec is ignored, and the gauge is made square.
		setMeasuredDimension(chosenDimension, chosenDimension);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The state must come from onSaveInstanceState below, which wraps the parent state in a
		// Bundle under "superState". The two keys have to match.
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
		// Rebuilds the cached bezel at the new size.
		createBackground();
	}

	@Override
	public void run() {
		Canvas canvas = holder.lockCanvas();
		// Clearing to transparent stops the previous frame's face from showing through.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		drawBackground(canvas);

		float scale = getWidth();

		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);
		drawRotatingFace(canvas);

		// The spin runs only outside reverse mode and stops once elapsedTime reaches 10 s, where
		// the angle is back near 0. It updates after the face is drawn, so each new angle appears
		// on the next frame.
		if (!reverse && elapsedTime < 10) {
			updateRotation();
		}

		canvas.restore();

		holder.unlockCanvasAndPost(canvas);

		// Schedules the next frame after 32 ms, about 31 frames per second.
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
	public void setValue(float value) {
		// Values are ignored unless reverse is set. A value of 90 turns the face to 270 degrees.
		if (reverse) {
			rotation = 360 - value;
		}
	}
}
