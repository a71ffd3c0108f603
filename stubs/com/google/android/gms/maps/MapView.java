/*
 * Stand-in for Google Maps' MapView, which needs Play services and Google's map servers. It is a
 * plain view that draws nothing of its own; it creates its GoogleMap stand-in on a(Bundle) and
 * keeps whether it has been resumed or destroyed.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private GoogleMap map;
	private boolean resumed = false;
	private boolean destroyed = false;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Create: the map comes into being. */
	public void a(Bundle savedInstanceState) {
		map = new GoogleMap();
	}

	/** Resume. */
	public void a() {
		resumed = true;
	}

	/** Destroy. */
	public void c() {
		resumed = false;
		destroyed = true;
	}

	public GoogleMap getMap() {
		return map;
	}

	public boolean isResumed() {
		return resumed;
	}

	public boolean isDestroyed() {
		return destroyed;
	}
}
