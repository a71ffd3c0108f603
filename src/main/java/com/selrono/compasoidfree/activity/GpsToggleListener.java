package com.selrono.compasoidfree.activity;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.selrono.compasoidfree.R;

/**
 * Listen for toggle clicks to the GPS icon.
 */
class GpsToggleListener implements View.OnClickListener
{
    final CompassFragment fragment;

	GpsToggleListener(CompassFragment fragment)
	{
        this.fragment = fragment;
    }

	@Override
	public void onClick(View v)
	{
		//Change state of gps toggle
		fragment.gpsEnabled = !fragment.gpsEnabled;	
		// Enabling registers both the orientation fusion and the fragment for location updates.
		// Disabling removes the same two, so every add has a matching remove.
		if(fragment.gpsEnabled){
			// STALE goes with the orange icon and SEARCHING with red. Keep each status and its
			// drawable in step.
			fragment.satelliteStatus = CompassFragment.SATELLITE_STALE;
			fragment.satelliteIcon.setImageResource(R.drawable.satellite_orange);
			Toast.makeText(fragment.getActivity(), "GPS has been enabled...", Toast.LENGTH_SHORT).show();
			fragment.locationSensor.addListener(fragment.orientationFusion);
			fragment.locationSensor.addListener(fragment);
		} else if(!fragment.gpsEnabled) {
			fragment.satelliteStatus = CompassFragment.SATELLITE_SEARCHING;
			fragment.satelliteIcon.setImageResource(R.drawable.satellite_red);
			Toast.makeText(fragment.getActivity(), "GPS has been disabled...", Toast.LENGTH_SHORT).show();
			fragment.locationSensor.removeListener(fragment.orientationFusion);
			fragment.locationSensor.removeListener(fragment);
		} else if(fragment.gpsEnabled && fragment.lastLocation == null) {
			fragment.satelliteStatus = CompassFragment.SATELLITE_STALE;
			fragment.satelliteIcon.setImageResource(R.drawable.satellite_orange);
			Toast.makeText(fragment.getActivity(), "GPS aquring signal...", Toast.LENGTH_SHORT).show();
		}
		Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(50);
	}
}
