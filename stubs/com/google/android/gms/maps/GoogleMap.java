/*
 * Stand-in for Google Maps' GoogleMap. It keeps what it is told: the map type, the camera's target
 * and zoom, and the switches set through a(boolean) and d(boolean).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = 1;
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2;
	private boolean aSwitch = false;
	private boolean dSwitch = false;

	/** The map's UI settings. */
	public UiSettings m() {
		return uiSettings;
	}

	public void a(boolean enabled) {
		aSwitch = enabled;
	}

	public void d(boolean enabled) {
		dSwitch = enabled;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	/** Moves the camera. */
	public void b(CameraUpdate update) {
		cameraTarget = update.getTarget();
		cameraZoom = update.getZoom();
	}

	public int getMapType() {
		return mapType;
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	public float getCameraZoom() {
		return cameraZoom;
	}

	public boolean getASwitch() {
		return aSwitch;
	}

	public boolean getDSwitch() {
		return dSwitch;
	}

	/**
	 * Stand-in for the map's UI settings; keeps the switch set through c(boolean).
	 */
	public static class UiSettings {
		private boolean cSwitch = true;

		public void c(boolean enabled) {
			cSwitch = enabled;
		}

		public boolean getCSwitch() {
			return cSwitch;
		}
	}
}
