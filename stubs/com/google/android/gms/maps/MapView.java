/*
 * Stand-in for Google Maps' MapView, which needs Play services and Google's map servers. It is a
 * plain view that draws nothing of its own; it creates its GoogleMap stand-in on a(Bundle).
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private GoogleMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Create: the map comes into being. */
	public void a(Bundle savedInstanceState) {
		map = new GoogleMap();
	}

	/** Resume. */
	public void a() {
	}

	/** Destroy. */
	public void c() {
	}

	public GoogleMap getMap() {
		return map;
	}
}
