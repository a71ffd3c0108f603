/*
 * Click handler that cancels the dialog it was built with; showHintsDialog uses it as the only way
 * to close that dialog.
 */
package com.selrono.compasoidfree.hardiron;

import android.app.Dialog;
import android.view.View;

class HardIronCancelListener implements View.OnClickListener
{
	final HardIronLSFCalibratorActivity activity;
	private final Dialog dialog;

	HardIronCancelListener(HardIronLSFCalibratorActivity activity, Dialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		dialog.cancel();
	}
}
