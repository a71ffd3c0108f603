/*
 * Handles No in the reset dialog by cancelling it; neither the activity nor the preferences
 * change.
 */
package com.selrono.compasoidfree.hardiron;

import android.content.DialogInterface;

class HardIronResetCancelListener implements DialogInterface.OnClickListener
{
	final HardIronLSFCalibratorActivity activity;

	HardIronResetCancelListener(HardIronLSFCalibratorActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();
	}
}
