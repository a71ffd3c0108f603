/*
 * Draws a square gauge that shows one reading as a whole number with a degree sign, over a centred
 * airplane bitmap and above a title. onInit decodes the bitmap and builds the paints and bounds in
 * unit-square coordinates. run() scales the canvas by the view width so those units cover the
 * view, draws the bitmap and then the text, and posts the frame. It then re-posts itself on
 * handler after FRAME_DELAY, which forms the redraw loop. setValue stores the reading only when
 * the view was built enabled, so a disabled gauge shows 0°.
 */
package com.selrono.compasoidfree.textureview.gauge.airplane;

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
 * This textureView is a Heading gauge that is rendered in the aviation style.
 */
@TargetApi(14)
public final class GaugeDigitalAirplaneTextureView extends GaugeTextureView
{

	@SuppressWarnings("unused")
	private static final String TAG = GaugeDigitalAirplaneTextureView.class
			.getSimpleName();

	private Paint valuePaint;
	private Paint titlePaint;
	private Paint defaultPaint;
	private Paint bitmapPaint;

	private Bitmap airplaneBitmap;

	private float value = 0.0f;

	/**
	 * The "#" pattern has no fraction digits, so a reading of 271.6 is shown as 272.
	 */
	private DecimalFormat format = new DecimalFormat("#");

	private RectF gaugeBounds;
	private RectF textBounds;

	private float bitmapScale;
	private Matrix bitmapMatrix;

	private String title = "Gauge";

	private int unitsOfMeasure = 0;

	private BitmapFactory.Options decodeOptions;

	/**
	 * Set only by the constructor; setValue reads it to choose between the given reading and 0.
	 */
	private boolean enabled = false;

	/**
	 * Construct the view.
	 * 
	 * @param context
	 *            The context.
	 */
	public GaugeDigitalAirplaneTextureView(Context context, boolean enabled)
	{
		super(context);
		this.enabled = enabled;
	}

	@Override
	protected void onInit()
	{
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inBitmap = airplaneBitmap;
		decodeOptions.inMutable = true;
		decodeOptions.inSampleSize = 1;
		decodeOptions.inPurgeable = true;

		// An inset of 0.1 on every side of the unit square, (0.1, 0.1) to (0.9, 0.9); run()
		// multiplies these units by the view width.
		gaugeBounds = new RectF(0.1f, 0.1f, 1.0f - 0.1f, 1.0f - 0.1f);

		airplaneBitmap = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.micro_airplane_compass,
				decodeOptions);

		bitmapMatrix = new Matrix();
		// Maps the bitmap width to 0.9 of the unit square. For a 200 px wide bitmap, bitmapScale
		// is 0.0045, so it is drawn 0.9 units wide and fills 90% of the view once run() scales by
		// the view width. This fails if decodeResource returned null.
		bitmapScale = 1.0f / airplaneBitmap.getWidth() * 0.9f;
		bitmapMatrix.setScale(bitmapScale, bitmapScale);

		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setStyle(Paint.Style.FILL);

		textBounds = new RectF();
		textBounds.set(gaugeBounds.left + 0.02f, gaugeBounds.top + 0.02f,
				gaugeBounds.right - 0.02f, gaugeBounds.bottom - 0.02f);

		titlePaint = new TextPaint();
		// Text sizes are in units as well: on a 300 px view the title is 30 px and the reading
		// below is 60 px.
		titlePaint.setTextSize(0.1f);
		titlePaint.setColor(Color.WHITE);
		titlePaint.setAntiAlias(true);
		titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setLinearText(true);

		valuePaint = new TextPaint();
		valuePaint.setTextSize(0.2f);
		valuePaint.setColor(Color.rgb(255, 136, 0));
		valuePaint.setAntiAlias(true);
		valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setLinearText(true);

		defaultPaint = new Paint();
		defaultPaint.setFilterBitmap(true);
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

		// Portrait takes the size from the width spec and landscape from the height spec, and both
		// dimensions get that result. The view is therefore requested square, which run() relies
		// on when it scales x and y by the width alone.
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
super.onSizeChanged(w, h, oldw, oldh);

	}

	@Override
	public void run()
	{
		Canvas canvas = lockCanvas(null);

		// Clearing with PorterDuff CLEAR wipes the whole surface, so the previous frame cannot
		// show through transparent areas.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		float scale = getWidth();

		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);

		drawAirplane(canvas);
		drawText(canvas);

		canvas.restore();

		unlockCanvasAndPost(canvas);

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
		if (enabled)
		{
			this.value = value;
		}
		else
		{
			this.value = 0;
		}
	}

	private int resolveDimension(int specMode, int specSize)
	{
		switch (specMode)
		{
		// AT_MOST and EXACTLY both take the offered size; UNSPECIFIED falls back to 300 px.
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

	private void drawAirplane(Canvas canvas)
	{
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// Centres the scaled bitmap in the unit square. Its drawn width is always 0.9 units, so x
		// = 0.05; a 200 by 100 px bitmap is drawn 0.45 units tall, so y = 0.275.
		canvas
				.translate(
						0.5f - (airplaneBitmap.getWidth() * bitmapScale) / 2.0f,
						0.5f - (airplaneBitmap.getHeight() * bitmapScale) / 2.0f);
		canvas.drawBitmap(airplaneBitmap, bitmapMatrix, bitmapPaint);
		canvas.restore();
	}

	private void drawText(Canvas canvas)
	{
		// Both texts are centred and placed from the (0.12, 0.12) corner of textBounds: the
		// reading's baseline sits at (0.52, 0.57) and the title's at (0.50, 0.77).
		canvas.drawText(format.format(value) + "\u00B0", textBounds.left + 0.4f,
				textBounds.top + 0.45f, valuePaint);

		canvas.drawText(this.title, textBounds.left + 0.38f,
				textBounds.top + 0.65f, titlePaint);
	}

	@Override
    protected Parcelable onSaveInstanceState() {
        // Only the superclass state is kept, wrapped in a Bundle under "superState"; the reading
        // and the title are not saved.
        Parcelable superState = super.onSaveInstanceState();

        Bundle state = new Bundle();
        state.putParcelable("superState", superState);

        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
    	// Expects the Bundle built by onSaveInstanceState; any other Parcelable makes this cast
    	// throw ClassCastException.
    	Bundle savedState = (Bundle) state;

        Parcelable superState = savedState.getParcelable("superState");
        super.onRestoreInstanceState(superState);
    }
}
