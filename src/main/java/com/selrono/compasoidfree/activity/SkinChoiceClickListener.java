/*
 * Handles a tap in the single-choice skin list built by showSkinChoiceDialog.
 */
package com.selrono.compasoidfree.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

class SkinChoiceClickListener implements AdapterView.OnItemClickListener
{
	final CompassFragment owner;
	private final Dialog dialog;

	SkinChoiceClickListener(final CompassFragment owner, final Dialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id)
	{
		// The list position, 0 to 7, becomes the skin index for applySkin; the hard-iron
		// preference is then saved and the dialog closed.
		this.owner.applySkin(this.owner.getView(), position);
		this.owner.saveHardIronPreference();
		this.dialog.cancel();
	}
}
