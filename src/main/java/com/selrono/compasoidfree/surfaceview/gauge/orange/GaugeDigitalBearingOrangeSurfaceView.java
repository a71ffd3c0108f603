/*
 * Renders a round orange gauge that shows a bearing as whole-degree text with a title beneath it,
 * on a surface redrawn in a loop. onInit builds every paint and rectangle and decodes the face
 * texture. onSizeChanged then renders the rim and face once into a pixel-sized bitmap. Each run()
 * call clears the surface, copies that bitmap, scales the canvas to unit coordinates for the text,
 * posts the frame and schedules itself again through the handler. setValue and setTitle only store
 * fields that the next run() reads, so changes show on the following frame. onInit must run before
 * the first size change, because building the static layer reads its paints and rectangles.
 */
package com.selrono.compasoidfree.surfaceview.gauge.orange;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.view.View;

import com.selrono.compasoidfree.R;
import com.selrono.compasoidfree.surfaceview.gauge.GaugeSurfaceView;

import java.text.DecimalFormat;

import unnamed.DeviceCapabilities;

/**
 * Draw a digital gauge reading for the calculated bearing.
 *
 */
public final class GaugeDigitalBearingOrangeSurfaceView extends GaugeSurfaceView
{
    private final static String TAG = GaugeDigitalBearingOrangeSurfaceView.class
            .getSimpleName();

    /**
     * All geometry is in unit coordinates. Canvases are scaled by the view width, so 1.0 spans the
     * whole width, and outerRect 0.1..0.9 covers 30..270 px at 300 px.
     */
    private Paint outlinePaint;
    /**
     * Fills the rim oval with the diagonal light-to-dark gradient set up in onInit.
     */
    private Paint bezelPaint;
    private Paint glassPaint;
    /**
     * Paints the face with the decoded texture through a bitmap shader mapped onto the unit
     * square.
     */
    private Paint backgroundPaint;
    private Paint titlePaint;
    private Paint valuePaint;
    /**
     * Used only to copy the pixel-sized static layer onto the surface, with bitmap filtering on.
     */
    private Paint bitmapPaint;

    private String title = "Gauge";
    /**
     * Only stored and returned through the setter and getter; no drawing step here reads it.
     */
    private int unitsOfMeasure = 0;

    private RectF outerRect;
    private RectF innerRect;

    /**
     * Fixed at construction; when false, setValue ignores its argument.
     */
    private boolean enabled;

    /**
     * Degrees as passed to setValue, with no wrapping, so 361.2 shows as "361°" and -5.4 as "-5°".
     */
    private float bearing = 0;

    private DecimalFormat format;

    /**
     * Decode settings for the face texture, filled in onInit just before the decode.
     */
    private BitmapFactory.Options options;
    /**
     * Decoded texture behind the face shader; its pixel size sets the shader's scale factors.
     */
    private Bitmap backgroundBitmap;

    // Layers
    private Bitmap gaugeBitmap;

    /**
     * Nothing shown here changes the enabled flag after this, so it decides for the view's
     * lifetime whether readings show.
     */
    public GaugeDigitalBearingOrangeSurfaceView(Context context, boolean enabled)
    {
        super(context);

        // The "#" pattern shows no fraction digits, so 123.6 is shown as "124".
        this.format = new DecimalFormat("#");
        this.enabled = enabled;
    }

    /**
     * Obtain the suggested size of the view.
     *
     * @return The suggested size of the view.
     */
    private int chooseDimension(int mode, int size)
    {
        // AT_MOST and EXACTLY both take the offered size. Only UNSPECIFIED falls back to 300 px.
        if (mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.EXACTLY)
        {
            return size;
        }
        else
        {
            // (mode == View.MeasureSpec.UNSPECIFIED)
            return getPreferredSize();
        }
    }

    /**
     * Draw the gauge outer rim.
     *
     * @param canvas
     *            The canvas to draw on.
     */
    private void drawOuterRim(Canvas canvas)
    {
        // The gradient fill goes first and the translucent outline second, so the edge line sits
        // on top of the bezel.
        canvas.drawOval(outerRect, bezelPaint);

        canvas.drawOval(outerRect, outlinePaint);
    }

    /**
     * Draw the gauge inner face.
     *
     * @param canvas
     *            The canvas to draw on.
     */
    private void drawInnerFace(Canvas canvas)
    {
        // Order matters: the texture first, then the outline, and the glass shading last so it
        // darkens the edge above both.
        canvas.drawOval(innerRect, backgroundPaint);

        canvas.drawOval(innerRect, outlinePaint);

        canvas.drawOval(innerRect, glassPaint);
    }

    /**
     * Draw the gauge reading.
     *
     * @param canvas
     *            The canvas to draw on.
     */
    private void drawReadout(Canvas canvas)
    {
        // Text is centered on x. With innerRect at 0.12..0.88, the value sits at (0.52, 0.57) and
        // the title at (0.5, 0.72), which is 156, 171 px and 150, 216 px at 300 px wide.
        canvas.drawText(format.format(bearing) + "°", innerRect.left + 0.4f,
                innerRect.top + 0.45f, valuePaint);

        canvas.drawText(title, innerRect.left + 0.38f, innerRect.top + 0.6f, titlePaint);
    }

    /**
     * Draw the static layer. The layer rarely changes.
     *
     * @param canvas
     *            The canvas to draw on.
     */
    private void drawStaticLayer(Canvas canvas)
    {
        // Null until the first onSizeChanged. Frames drawn before that show only the readout.
        if (gaugeBitmap != null)
        {
            // The bitmap already matches the view in pixels, so it is copied at the origin onto
            // the still unscaled canvas.
            canvas.drawBitmap(gaugeBitmap, 0, 0, bitmapPaint);
        }
    }

    /**
     * Build the static layer. The layer rarely changes.
     */
    private void buildStaticLayer()
    {
        // The previous layer is recycled before the new one replaces it, so a resize does not hold
        // two full-size bitmaps.
        if (gaugeBitmap != null)
        {
            gaugeBitmap.recycle();
        }

        // Sized in pixels. createBitmap rejects zero width or height, so this runs from
        // onSizeChanged once a size exists.
        gaugeBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas gaugeCanvas = new Canvas(gaugeBitmap);

        // Width is the scale for both axes so ovals stay round. onMeasure makes the view square,
        // so the height matches.
        float scale = getWidth();
        gaugeCanvas.scale(scale, scale);

        drawOuterRim(gaugeCanvas);
        drawInnerFace(gaugeCanvas);
    }

    /**
     * Returns the preferred size.
     *
     * @return The preferred size.
     */
    private int getPreferredSize()
    {
        // Used only when the parent sets no limit; 300 is also the width that the pixel examples
        // in these comments assume.
        return 300;
    }

    @Override
    @TargetApi(11)
    protected void onInit()
    {
        options = new BitmapFactory.Options();

        // On Honeycomb and newer, the current backgroundBitmap is passed as inBitmap and a mutable
        // result is requested. Older platforms leave both fields at their defaults.
        if (DeviceCapabilities.isHoneycombOrNewer())
        {
            options.inBitmap = backgroundBitmap;
            options.inMutable = true;
        }

        // A sample size of 1 decodes the texture at full resolution.
        options.inSampleSize = 1;
        options.inPurgeable = true;

        outerRect = new RectF(0.1f, 0.1f, 0.9f, 0.9f);

        bezelPaint = new Paint();
        bezelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The gradient runs from (0.4, 0) to (0.6, 1), light at the top to dark at the bottom with
        // a slight slant. CLAMP keeps the end colors past those points.
        bezelPaint.setShader(new LinearGradient(0.4f, 0.0f, 0.6f, 1.0f, Color
                .rgb(0xf0, 0xf5, 0xf0), Color.rgb(0x30, 0x31, 0x30),
                Shader.TileMode.CLAMP));

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // Alpha 79 of 255 keeps the outline translucent; the 0.005 stroke is 1.5 px at 300 px
        // wide.
        outlinePaint.setColor(Color.argb(79, 51, 54, 51));
        outlinePaint.setStrokeWidth(0.005f);

        innerRect = new RectF();
        // The face is inset 0.02 on every side, giving 0.12..0.88.
        innerRect.set(outerRect.left + 0.02f, outerRect.top
                + 0.02f, outerRect.right - 0.02f, outerRect.bottom - 0.02f);

        backgroundBitmap = BitmapFactory.decodeResource(getContext()
                .getResources(), R.drawable.gauge_background_orange, options);

        BitmapShader bmpShader = new BitmapShader(backgroundBitmap,
                Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);

        Matrix matrix = new Matrix();
        // Scales the texture to exactly 1 x 1 unit so one copy fills the unit square. MIRROR
        // tiling only affects area outside it.
        matrix.setScale(1.0f / backgroundBitmap.getWidth(),
                1.0f / backgroundBitmap.getHeight());
        bmpShader.setLocalMatrix(matrix);

        backgroundPaint = new Paint();
        backgroundPaint.setFilterBitmap(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setShader(bmpShader);
        backgroundPaint.setAntiAlias(true);

        glassPaint = new Paint();
        // Radius is 0.38, half of innerRect's 0.76 width. The stops at 0.96 and 0.99 leave the
        // center clear out to about 0.365 and shade only a thin ring up to about 0.376.
        glassPaint.setShader(new RadialGradient(0.5f, 0.5f,
                innerRect.width() / 2.0f, new int[] { 0x00000000, 0x00000500,
                        0x50000500 }, new float[] { 0.96f, 0.96f, 0.99f },
                Shader.TileMode.MIRROR));
        glassPaint.setStyle(Paint.Style.FILL);

        titlePaint = new TextPaint();
        // Text sizes are in unit coordinates as well. This 0.1 and the value's 0.3 give 30 px and
        // 90 px at 300 px wide.
        titlePaint.setTextSize(0.1f);
        titlePaint.setColor(0xffffffff);
        titlePaint.setAntiAlias(true);
        // FILL_AND_STROKE fills the glyphs and also strokes their edges with the paint's stroke
        // width, which is not set here.
        titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setLinearText(true);

        valuePaint = new TextPaint();
        valuePaint.setTextSize(0.3f);
        valuePaint.setColor(0xffffffff);
        valuePaint.setAntiAlias(true);
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setLinearText(true);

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
        int chosenDimension;

        // The view is square, sized from the width spec in portrait and the height spec otherwise.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            chosenDimension = chooseDimension(
                    View.MeasureSpec.getMode(widthMeasureSpec),
                    View.MeasureSpec.getSize(widthMeasureSpec));
        }
        else
        {
            chosenDimension = chooseDimension(
                    View.MeasureSpec.getMode(heightMeasureSpec),
                    View.MeasureSpec.getSize(heightMeasureSpec));
        }

        // Both sides get the same size, which the width-only scale of the static layer relies on.
        setMeasuredDimension(chosenDimension, chosenDimension);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // Assumes the state is the Bundle built in onSaveInstanceState; the "superState" key must
        // match there.
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("superState");
        super.onRestoreInstanceState(superState);
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        // Only the superclass state is saved. Bearing and title are not put in the Bundle, so a
        // restore leaves them to be set again.
        Parcelable superState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable("superState", superState);

        return state;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // The w and h arguments go unused. buildStaticLayer reads getWidth and getHeight, which
        // already hold the new size here.
        buildStaticLayer();
    }

    @Override
    public void run()
    {
        // Each frame is composed in full on the holder's canvas and becomes visible only when
        // posted below.
        Canvas canvas = holder.lockCanvas();

        // The surface keeps the previous frame, so CLEAR wipes it to transparent first.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Draw the static layer.
        drawStaticLayer(canvas);

        // The static layer is drawn before scaling because its bitmap is already in pixels. The
        // text is drawn after, in unit coordinates, and restore drops the scale before posting.
        float scale = getWidth();
        // Saving before scaling lets the restore below return the canvas to pixel units.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        // Draw the text.
        drawReadout(canvas);

        canvas.restore();

        // Posting releases the canvas. The redraw then repeats every 32 ms, about 31 frames per
        // second, whether or not the value changed.
        holder.unlockCanvasAndPost(canvas);

        //Call again in 32ms
        handler.postDelayed(this, FRAME_DELAY);
    }

    @Override
    public void setTitle(String title)
    {
        // No redraw is requested; the new title appears on the next scheduled frame.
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
        // A disabled gauge always reads 0, whatever value is passed.
        if (enabled)
        {
            this.bearing = value;
        }
        else
        {
            this.bearing = 0;
        }
    }
}
