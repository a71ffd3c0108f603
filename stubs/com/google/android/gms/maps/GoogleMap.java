/*
 * Stand-in for Google Maps' GoogleMap. It keeps what it is told: the map type and the camera's
 * target and zoom. The switches set through a(boolean) and d(boolean) draw nothing here.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = 1;
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2;

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void a(boolean enabled) {
	}

	public void d(boolean enabled) {
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.getTarget();
		cameraZoom = update.getZoom();
	}

	public int getMapType() {
		return mapType;
	}

	/**
	 * The real GoogleMap has no such getters; it reports the camera as a CameraPosition.
	 */
	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	public float getCameraZoom() {
		return cameraZoom;
	}

	/**
	 * Stand-in for the map's UI settings; the switch set through c(boolean) draws nothing here.
	 */
	public static class UiSettings {
		public void c(boolean enabled) {
		}
	}
}
