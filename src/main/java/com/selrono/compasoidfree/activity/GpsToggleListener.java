package com.selrono.compasoidfree.activity;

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
		// Enabling registers both the field sensor and the fragment for location updates.
		// Disabling removes the same two, so every add has a matching remove.
		if(fragment.gpsEnabled){
			// Status 2 goes with the orange icon and status 1 with red. Keep each number and its
			// drawable in step.
			fragment.satelliteStatus = 2;
			fragment.satelliteIcon.setImageResource(R.drawable.satellite_orange);
			Toast.makeText(fragment.getActivity(), "GPS has been enabled...", Toast.LENGTH_SHORT).show();
			fragment.locationSensor.addListener(fragment.fieldSensor);
			fragment.locationSensor.addListener(fragment);
		} else if(!fragment.gpsEnabled) {
			fragment.satelliteStatus = 1;
			fragment.satelliteIcon.setImageResource(R.drawable.satellite_red);
			Toast.makeText(fragment.getActivity(), "GPS has been disabled...", Toast.LENGTH_SHORT).show();
			fragment.locationSensor.removeListener(fragment.fieldSensor);
			fragment.locationSensor.removeListener(fragment);
		} else if(fragment.gpsEnabled && fragment.lastLocation == null) {
			fragment.satelliteStatus = 2;
			fragment.satelliteIcon.setImageResource(R.drawable.satellite_orange);
			Toast.makeText(fragment.getActivity(), "GPS aquring signal...", Toast.LENGTH_SHORT).show();
		}
		Vibrator v1 = (Vibrator) fragment.getActivity().getSystemService(fragment.getActivity().VIBRATOR_SERVICE);
		v1.vibrate(50);
	}
}
