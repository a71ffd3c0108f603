/*
 * Gives each tab an empty view with zero minimum size, so the TabHost draws only the indicators
 * while CompassTabbedFragment swaps the real fragments.
 */
package com.selrono.compasoidfree.activity;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

class EmptyTabContentFactory implements TabHost.TabContentFactory 
{
	final CompassTabbedFragment fragment;
	private final Context context;

	public EmptyTabContentFactory(final CompassTabbedFragment fragment, final Context context)
	{
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public View createTabContent(final String tag)
	{
		final View view = new View(this.context);
		view.setMinimumWidth(0);
		view.setMinimumHeight(0);
		return view;
	}
}
