/*
 * Runs a repeating draw loop for gauge views. Once the surface exists, start posts the view itself
 * as a Runnable to a Handler, and each subclass's run reposts it every FRAME_DELAY milliseconds.
 * The loop ends when stop removes pending callbacks as the surface is destroyed. Subclasses put
 * their setup in onInit, which runs on construction and again whenever start finds the handler
 * cleared.
 */
package com.selrono.compasoidfree.surfaceview.gauge;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import unnamed.Gauge;

/**
 * Gauge Surface View is the base class for any gauge display.
 *
 */
public abstract class GaugeSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable, Gauge
{
	@SuppressWarnings("unused")
	private static final String TAG = GaugeSurfaceView.class.getSimpleName();

	/**
	 * Milliseconds between frames, roughly 31 frames per second before drawing time is added.
	 */
	protected static final int FRAME_DELAY = 32;
	protected Handler handler = null;
	/**
	 * Volatile so a change made on another thread is seen here; start checks it so the loop is
	 * never posted twice.
	 */
	protected volatile boolean running = false;

	protected SurfaceHolder holder;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public GaugeSurfaceView(Context context) {
		super(context);
		init();
	}

	/**
	 * Stop the drawing loop
	 */
	@Override
	public void stop() {
		running = false;
		if (handler != null) {
			handler.removeCallbacks(this);
			handler = null;
		}
	}

	/**
	 * Start the drawing loop
	 */
	@Override
	public void start() {
		// stop leaves handler null, so a restart builds a new Handler and reruns onInit before
		// posting.
		if (handler == null)
			init();
		if (handler != null && !running) {
			running = true;
			handler.post(this);
		}
	}

	/**
	 * internal initialization
	 */
	protected void init() {
		if (handler == null)
			handler = new Handler();
		getHolder().addCallback(this);
		onInit();
	}

	/**
	 * Initialization hook for subclasses
	 */
	protected void onInit() {
	}


	@Override
	public void setValue(float value) {

	}

	@Override
	public void setValue(float[] values) {

	}

	@Override
	public void setValue(float x, float y, int color) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// Stored before start because each subclass's run locks its canvas through this holder.
		holder = surfaceHolder;
		start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
	}
}
