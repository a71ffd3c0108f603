/*
 * Handles Yes in the save dialog: it forces shouldSave on, has the activity persist the offsets,
 * closes the dialog, shows a toast, and relabels the button Recalibrate when the activity is
 * calibrated.
 */
package com.selrono.compasoidfree.hardiron;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Toast;

class HardIronSaveConfirmListener implements DialogInterface.OnClickListener
{
	final HardIronLSFCalibratorActivity activity;

	HardIronSaveConfirmListener(HardIronLSFCalibratorActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		activity.shouldSave = true;
		activity.saveCalibration();
		dialog.cancel();
		
		Toast.makeText(activity, "The offset was saved.", Toast.LENGTH_SHORT).show();		
		
		// calibrated is already true whenever finishSampling offered this dialog.
		if (activity.calibrated)
		{
			activity.calibrateButton.setTextColor(Color.rgb(255, 187, 51));
			activity.calibrateButton.setText("Recalibrate");
		}
	}
}
