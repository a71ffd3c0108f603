/*
 * Shows a number and a title as text over a bezel image in a square texture view. The bezel is
 * baked into a background bitmap whenever the size changes. run is a self-rescheduling frame loop
 * that clears the surface, copies that bitmap and draws the text in coordinates scaled so the view
 * width is 1.0. The number comes from setValue only in manual mode; otherwise it is held at 0. A
 * unitsOfMeasure of 0 adds a degree sign after the number.
 */
package com.selrono.compasoidfree.textureview.gauge.walker;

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
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.textureview.gauge.GaugeTextureView;

import java.text.DecimalFormat;

/**
 * A digital gauge showing a value and a title.
 */
@TargetApi(14)
public final class GaugeDigitalWalkerTextureView extends GaugeTextureView
{
	@SuppressWarnings("unused")
	private final static String TAG = GaugeDigitalWalkerTextureView.class.getSimpleName();

	private Bitmap bezelBitmap;
	private Matrix bezelMatrix;
	private float bezelScale;
	private Paint bezelPaint;

	private Paint labelPaint;
	private Paint valuePaint;

	private Paint backgroundPaint;
	private Bitmap backgroundBitmap;

	private BitmapFactory.Options options;

	/**
	 * baseRect spans 0.1 to 0.9 of the width. innerRect is inset 0.02 from it, to 0.12–0.88, and
	 * anchors the text positions.
	 */
	private RectF baseRect;
	private RectF innerRect;

	// The current value of the gauge to be updated by the client
	private float value;

	// The units of measure for the gauge.
	private int unitsOfMeasure;

	/**
	 * The pattern "#" prints no fraction digits, so the value is rounded to a whole number; 12.6
	 * shows as 13.
	 */
	private DecimalFormat format;

	private String title;

	private boolean manualMode;

	public GaugeDigitalWalkerTextureView(Context context, boolean manualMode)
	{
		super(context);

		this.manualMode = manualMode;

		this.value = 0;
		this.format = new DecimalFormat("#");
		this.title = "Gauge";
		this.unitsOfMeasure = 0;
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

	private void drawBezel(Canvas canvas)
	{
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// bezelScale makes the bitmap 0.9 units wide, so it starts at 0.05 and sits centred.
		canvas.translate(
				0.5f - (bezelBitmap.getWidth() * bezelScale) / 2.0f,
				0.5f - (bezelBitmap.getHeight() * bezelScale) / 2.0f);
		canvas.drawBitmap(bezelBitmap, bezelMatrix, bezelPaint);
		canvas.restore();
	}

	private void drawValue(Canvas canvas)
	{
		// A unit of 0 means degrees and gets a degree sign; any other unit shows the bare number.
		if (unitsOfMeasure == 0)
		{
			// With centre alignment the number is centred at x = 0.12 + 0.4 = 0.52, with its
			// baseline at y = 0.12 + 0.45 = 0.57.
			canvas.drawText(format.format(value) + "\u00b0", innerRect.left + 0.4f,
					innerRect.top + 0.45f, valuePaint);
		}
		else
		{
			canvas.drawText(format.format(value), innerRect.left + 0.4f,
					innerRect.top + 0.45f, valuePaint);
		}

		// The title is centred at x = 0.5 with its baseline at 0.72, below the number.
		canvas.drawText(title, innerRect.left + 0.38f, innerRect.top + 0.6f, labelPaint);
	}

	private void drawBackground(Canvas canvas)
	{
		if (backgroundBitmap != null)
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

		backgroundBitmap = Bitmap.createBitmap(
				getWidth(),
				getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(backgroundBitmap);

		// Scales both axes by the width, so 1.0 is the full width of the square view.
		c.scale(getWidth(), getWidth());

		drawBezel(c);
	}

	private int getPreferredSize()
	{
		return 300;
	}

	@Override
	protected void onInit()
	{
		options = new BitmapFactory.Options();
		options.inBitmap = bezelBitmap;
		options.inMutable = true;
		options.inSampleSize = 1;
		options.inPurgeable = true;

		baseRect = new RectF(.1f, .1f, .9f,
				.9f);

		bezelBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.micro_walkers_gauge, options);

		bezelMatrix = new Matrix();
		// The bezel fills 90% of the view width.
		bezelScale = (1.0f / bezelBitmap.getWidth()) * 0.9f;
		bezelMatrix.setScale(bezelScale, bezelScale);

		bezelPaint = new Paint();
		bezelPaint.setFilterBitmap(true);
		bezelPaint.setStyle(Paint.Style.FILL);

		innerRect = new RectF();
		innerRect.set(baseRect.left + 0.02f, baseRect.top + 0.02f, baseRect.right - 0.02f,
				baseRect.bottom - 0.02f);

		labelPaint = new TextPaint();
		// Text sizes are in unit coordinates: 0.1 of the width for the title and 0.3 for the
		// number, giving 30 px and 90 px on a 300 px view.
		labelPaint.setTextSize(.1f);
		labelPaint.setColor(Color.WHITE);
		labelPaint.setAntiAlias(true);
		labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setLinearText(true);

		valuePaint = new TextPaint();
		valuePaint.setTextSize(.3f);
		valuePaint.setColor(Color.rgb(209, 25, 25));
		valuePaint.setAntiAlias(true);
		valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setLinearText(true);

		backgroundPaint = new Paint();
		backgroundPaint.setFilterBitmap(true);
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
		int chosenDimension = 0;

		// Portrait takes its size from the width spec, any other orientation from the height spec;
		// both sides get that one size.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);

			chosenDimension = resolveDimension(widthMode, widthSize);
		}
		else
		{
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);

			chosenDimension = resolveDimension(heightMode, heightSize);
		}

		setMeasuredDimension(chosenDimension, chosenDimension);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// Expects the Bundle built by onSaveInstanceState and hands its wrapped superclass state
		// back to the superclass.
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
		createBackground();
	}

	@Override
	public void run()
	{
		Canvas canvas = lockCanvas(null);

		// CLEAR mode sets every pixel to transparent, so text from the previous frame does not
		// remain.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// Drawn before scaling because the background bitmap is already at pixel size.
		drawBackground(canvas);

		float scale = getWidth();

		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);

		drawValue(canvas);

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
	public void setValue(float value)
	{
		// Outside manual mode every call resets the display to 0.
		if (manualMode)
		{
			this.value = value;
		}
		else
		{
			this.value = 0;
		}
	}
}
