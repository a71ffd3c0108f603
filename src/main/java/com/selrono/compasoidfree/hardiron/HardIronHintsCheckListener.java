/*
 * Check box handler for the hints dialog: checked means hints off, so showHints becomes the
 * inverse of the box, and onPause later persists it.
 */
package com.selrono.compasoidfree.hardiron;

import android.widget.CompoundButton;

class HardIronHintsCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final HardIronLSFCalibratorActivity activity;

	HardIronHintsCheckListener(HardIronLSFCalibratorActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		activity.showHints = !isChecked;
	}
}
