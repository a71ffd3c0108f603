package com.selrono.compasoidfree.activity;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

/**
 * Listen for toggle clicks to the hard iron compensation button.
 */
class HardIronToggleListener implements View.OnClickListener {

    final CompassFragment fragment;

	HardIronToggleListener(CompassFragment fragment) {
        this.fragment = fragment;
    }

	/**
	 * The flag is flipped before it is passed to the sensor, so the sensor always gets the new
	 * state.
	 */
	@Override
	public void onClick(View v) {
		//We can only set off hard iron compensation toggle, 
		//if the device has been calibrated
		if(fragment.hardIronCalibrated){
			//Change state of hard iron compensation icon
			fragment.hardIronEnabled = !fragment.hardIronEnabled;	

			//Enable hard iron compensation in the sensor
			fragment.orientationFusion.setHardIronEnabled(fragment.hardIronEnabled);

			if(fragment.hardIronEnabled){
				Toast.makeText(fragment.getActivity(),
						"Hard iron compensation has been enabled...",
						Toast.LENGTH_SHORT).show();
			}
			else{
				Toast.makeText(fragment.getActivity(), 
						"Hard iron compensation has been disabled...", 
						Toast.LENGTH_SHORT).show();
			}

			Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);
		}
		else{
			//Alert the user that no hard iron compensation is available, unless
			//the device has been calibrated
			Toast.makeText(fragment.getActivity(), "The device has not been calibrated..", Toast.LENGTH_SHORT).show();
			Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			// Pattern {0, 50, 50, 50} means no delay, a 50 ms buzz, a 50 ms pause, then another 50
			// ms buzz. Repeat index -1 plays it once, so it feels different from the single pulse
			// on success.
			vibrator.vibrate(new long[]{0, 50, 50, 50}, -1);
		}
	}
}
