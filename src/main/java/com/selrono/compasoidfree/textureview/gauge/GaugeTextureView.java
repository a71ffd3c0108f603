/*
 * Base for the texture-view gauges that owns the Handler driving each frame loop: start posts the
 * view's run method, and subclasses repost it every FRAME_DELAY. stop removes pending frames and
 * drops the handler, and a later start rebuilds it through init, which calls onInit again.
 */
package com.selrono.compasoidfree.textureview.gauge;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.view.TextureView;

import unnamed.Gauge;

/**
 * Abstract base class for gauge texture views.
 * 
 * 
 */
@TargetApi(14)
public abstract class GaugeTextureView extends TextureView implements
		Runnable, Gauge
{
	private final static String TAG = GaugeTextureView.class.getSimpleName();
	/**
	 * 32 ms between frames, about 31 frames per second.
	 */
	protected final static int FRAME_DELAY = 32;
	protected Handler handler = null;

	protected volatile boolean running = false;

	public GaugeTextureView(Context context)
	{
		super(context);

		// Because init runs inside this constructor, a subclass's onInit executes before that
		// subclass's own field initializers and constructor body.
		init();
	}

	@Override
	public void start()
	{
		if (handler == null)
		{
			init();
		}

		// The running flag stops a second start from posting a duplicate frame loop.
		if ((handler != null) && !running)
		{
			running = true;
			handler.post(this);
		}
	}

	@Override
	public void stop()
	{
		running = false;

		if (handler != null)
		{
			handler.removeCallbacks(this);
			handler = null;
		}
	}

	protected void init()
	{
		if (handler == null)
		{
			// A Handler created with no arguments posts to the looper of the thread that creates
			// it.
			handler = new Handler();
		}

		onInit();
	}

	protected void onInit()
	{

	}

	/**
	 * The setValue forms do nothing here, so each subclass overrides only the one it uses.
	 */
	@Override
	public void setValue(float value)
	{

	}

	@Override
	public void setValue(float x, float y, int color)
	{

	}

	@Override
	public void setValue(float[] values)
	{

	}
}
