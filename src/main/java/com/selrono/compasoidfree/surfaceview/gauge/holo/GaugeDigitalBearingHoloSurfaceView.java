/*
 * Renders a square digital bearing gauge on a SurfaceView. A ring bitmap decoded in onInit is
 * prerendered into a view-sized background whenever the size changes. Each run call clears the
 * surface, copies that background, then draws the rounded value with a degree sign and the title.
 * The text is drawn in unit coordinates: the canvas is scaled by the view width so 0..1 spans the
 * view, and onMeasure keeps the view square so one factor fits both axes. run reposts itself
 * through the inherited handler every FRAME_DELAY, while setValue and setTitle only store fields
 * that the next frame reads.
 */
package com.selrono.compasoidfree.surfaceview.gauge.holo;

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
import android.util.Log;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import java.text.DecimalFormat;

import unnamed.DeviceCapabilities;

@TargetApi(14)
public final class GaugeDigitalBearingHoloSurfaceView extends
		GaugeSurfaceView
{
	@SuppressWarnings("unused")
	private static final String TAG = GaugeDigitalBearingHoloSurfaceView.class
			.getSimpleName();

	/**
	 * Decode options for the ring; on Honeycomb or newer, onInit also requests a mutable bitmap
	 * and sets inBitmap from the ringBitmap field.
	 */
	private BitmapFactory.Options bitmapOptions;

	private Paint ringPaint;
	private Bitmap ringBitmap;
	private Matrix ringMatrix;
	/**
	 * Maps the ring bitmap's pixel width to 0.9 view units; it is set once in onInit from the
	 * decoded width.
	 */
	private float ringScale;

	private Paint valuePaint;

	private Paint titlePaint;

	private Paint backgroundPaint;
	private Bitmap backgroundBitmap;

	/**
	 * Unit-space square inset 0.1 from each edge of the view.
	 */
	private RectF outerBounds;

	/**
	 * Inset a further 0.03, so it spans 0.13 to 0.87; readout positions are offsets from its
	 * top-left corner.
	 */
	private RectF innerBounds;

	private float value = 0;
	/**
	 * Pattern "#" prints no fraction digits, so 273.6 shows as 274.
	 */
	private DecimalFormat format = new DecimalFormat("#");

	private String title = "Gauge";
	private int unitsOfMeasure = 0;

	public GaugeDigitalBearingHoloSurfaceView(Context context)
	{
		super(context);
	}

	/**
	 * EXACTLY and AT_MOST both take the offered size; only UNSPECIFIED falls back to the 300 px
	 * preferred size.
	 */
	private int measureDimension(int specMode, int specSize)
	{
		int result = 0;

		if (specMode == MeasureSpec.EXACTLY
				|| specMode == MeasureSpec.AT_MOST)
		{
			result = specSize;
		}
		else
		{
			result = getPreferredSize();
		}

		return result;
	}

	private void drawRing(Canvas canvas)
	{
		// restore undoes the translation, so the caller's canvas matrix is unchanged afterwards.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		// Because ringScale is 0.9 / width, the drawn ring is 0.9 units wide and this offset is
		// 0.05, which centres it. For example, a 400 px bitmap gives ringScale 0.00225, a 270 px
		// ring and 15 px margins in a 300 px view.
		canvas.translate(
				0.5f - (ringBitmap.getWidth() * ringScale / 2.0f),
				0.5f - (ringBitmap.getHeight() * ringScale / 2.0f));

		canvas.drawBitmap(ringBitmap, ringMatrix, ringPaint);

		canvas.restore();
	}

	private void drawReadout(Canvas canvas)
	{
		// The value is centred at x 0.53 on baseline 0.58, and the title below it at x 0.51 on
		// baseline 0.73. Text sizes are 0.3 and 0.1 units, which is 90 px and 30 px in a 300 px
		// view.
		canvas.drawText(format.format(value) + (char) (0x00B0),
				innerBounds.left + 0.4f, innerBounds.top + 0.45f, valuePaint);
		canvas.drawText(title, innerBounds.left + 0.38f, innerBounds.top + 0.6f,
				titlePaint);
	}

	private void drawBackground(Canvas canvas)
	{
		// Until onSizeChanged has run there is no background, so the frame shows only the readout.
		if (backgroundBitmap == null)
		{
			Log.w(TAG, "Background not created");
		}
		else
		{
			// Drawn unscaled at (0,0) because the bitmap already has the view's pixel size.
			canvas.drawBitmap(backgroundBitmap, 0, 0, backgroundPaint);
		}
	}

	private void createBackground()
	{
		// The previous bitmap is recycled to free its pixels before a new one replaces it.
		if (backgroundBitmap != null)
		{
			backgroundBitmap.recycle();
		}

		backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas backgroundCanvas = new Canvas(backgroundBitmap);
		// Scaling by the width lets drawRing use the same unit coordinates as the live frame.
		float scale = getWidth();
		backgroundCanvas.scale(scale, scale);

		drawRing(backgroundCanvas);
	}

	private int getPreferredSize()
	{
		return 300;
	}

	@Override
	protected void onInit()
	{
		bitmapOptions = new BitmapFactory.Options();

		if (DeviceCapabilities.isHoneycombOrNewer())
		{
			bitmapOptions.inBitmap = ringBitmap;
			bitmapOptions.inMutable = true;
		}

		// inSampleSize 1 decodes the ring at full resolution; ringScale shrinks it at draw time.
		bitmapOptions.inSampleSize = 1;
		bitmapOptions.inPurgeable = true;

		outerBounds = new RectF(0.1f, 0.1f, 0.9f, 0.9f);
		innerBounds = new RectF();
		innerBounds.set(
				outerBounds.left + 0.03f, 
				outerBounds.top + 0.03f,
				outerBounds.right - 0.03f, 
				outerBounds.bottom - 0.03f);

		ringPaint = new Paint();
		ringPaint.setFilterBitmap(true);
		ringPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		ringPaint.setAntiAlias(true);

		ringBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.micro_gauge_compass_ring_holo,
				bitmapOptions);
		ringMatrix = new Matrix();
		ringScale = (1.0f / ringBitmap.getWidth())
				* 0.9f;
		ringMatrix.setScale(ringScale, ringScale);

		titlePaint = new TextPaint();
		titlePaint.setTextSize(0.1f);
		titlePaint.setColor(Color.WHITE);
		titlePaint.setAntiAlias(true);
		titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setLinearText(true);

		valuePaint = new TextPaint();
		valuePaint.setTextSize(0.3f);
		valuePaint.setColor(Color.WHITE);
		valuePaint.setAntiAlias(true);
		valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setLinearText(true);

		backgroundPaint = new Paint();
		backgroundPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		backgroundPaint.setAntiAlias(true);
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
		int width;
		int height;

		// Portrait sizes from the width spec and landscape from the height spec; the other side
		// copies that value, so the view is always square.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			width = measureDimension(
					MeasureSpec.getMode(widthMeasureSpec),
					MeasureSpec.getSize(widthMeasureSpec));
			height = width;
		}
		else
		{
			height = measureDimension(MeasureSpec.getMode(heightMeasureSpec),
					MeasureSpec.getSize(heightMeasureSpec));
			width = height;
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// The cast expects the Bundle built by onSaveInstanceState; any other Parcelable type
		// throws ClassCastException.
		Bundle bundle = (Bundle) state;

		super.onRestoreInstanceState(bundle.getParcelable("superState"));
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		final Parcelable superState = super.onSaveInstanceState();

		Bundle state = new Bundle();
		// The superclass state is nested under "superState", the key that onRestoreInstanceState
		// reads back.
		state.putParcelable("superState", superState);

		return state;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		Log.d(TAG, "Size changed to " + w + "x" + h);
		// Rebuilds the background so its bitmap matches the new pixel size.
		createBackground();
	}

	@Override
	public void run()
	{
		Canvas canvas = holder.lockCanvas();
		// CLEAR mode wipes the surface to transparent, so nothing from the previous frame stays
		// under the new drawing.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		drawBackground(canvas);

		float scale = getWidth();
		// Only the readout is drawn in scaled units; save/restore return to pixel space before
		// posting.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);
		drawReadout(canvas);
		canvas.restore();

		holder.unlockCanvasAndPost(canvas);

		// Each frame schedules the next, so drawing continues as long as the handler runs this
		// Runnable.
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
		this.value = value;
	}
}
