package com.selrono.compasoidfree.hardiron;

import android.content.DialogInterface;

/**
 * Yes button of the reset dialog: zeroes and persists the offsets, then closes the dialog.
 */
class HardIronResetConfirmListener implements DialogInterface.OnClickListener
{
	final HardIronLSFCalibratorActivity activity;

	HardIronResetConfirmListener(HardIronLSFCalibratorActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		// Reset the calibration on the button and in the preferences.
		activity.resetCalibration();
		dialog.cancel();
	}
}
