package com.selrono.compasoidfree.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Per-tab record. fragment stays null until the tab is first shown or a restored fragment is found
 * by its tag.
 */
class TabInfo 
{
	// The fragment for this tab:
	Fragment fragment;

	Class<?> contentClass;

	// The tag to apply to the tab:
	String tag;

	// Any arguments to apply to the fragment when it's instantiated:
	Bundle args;

	final CompassTabbedFragment owner;


	TabInfo(final CompassTabbedFragment fragment, final String tag, final Class<?> contentClass, final Bundle args)
	{
		this.owner = fragment;
		this.tag = tag;
		this.contentClass = contentClass;
		this.args = args;
	}
}
