/*
 * Stand-in for Google Maps' CameraUpdate: a camera target and zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
	private final LatLng target;
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/**
	 * Absent from the real CameraUpdate.
	 */
	LatLng getTarget() {
		return target;
	}

	float getZoom() {
		return zoom;
	}
}
