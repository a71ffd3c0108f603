package com.selrono.compasoidfree.hardiron;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Discards the calibration offset when the save dialog is cancelled.
 *
 */
class SaveCancelListener implements DialogInterface.OnClickListener {

	/**
	 * Activity whose shouldSave flag this listener clears; the listener holds no state of its own.
	 */
	final HardIronLSFCalibratorActivity activity;

	SaveCancelListener(HardIronLSFCalibratorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Cancel the dialog
		activity.shouldSave = false;
		dialog.cancel();

		Toast.makeText(activity, "The offset was not saved.",
				Toast.LENGTH_SHORT).show();
	}
}
