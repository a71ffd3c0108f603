/*
 * Interface for a gauge that accepts an azimuth, a position with a radius, a mode, visibility,
 * animation, and accelerometer and magnetic readings with a back-facing flag.
 */
package com.selrono.compasoidfree.hardiron;

public interface GaugeControl
{
	public void setAzimuth(double azimuth);
	
	public void setPosition(double position, double radius);
	
	public void setMode(int mode);
	
	public void setVisible(boolean visible);
	
	public void updateReadings(float[] accelReadings, float[] magneticReadings, boolean backFacing);
	
	public void setAnimated(boolean animated);
}
