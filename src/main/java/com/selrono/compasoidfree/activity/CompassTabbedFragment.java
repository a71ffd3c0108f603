/*
 * Hosts a TabHost with a Compass tab and a Map tab whose own tab content is only an empty view, so
 * what shows is the fragment that onTabChanged has attached. Each tab's tag, fragment class,
 * arguments and created fragment live in a TabInfo, stored in tabInfos by tag. onCreate sets the
 * layout, builds the tabs, then restores the tab tag that onSaveInstanceState stored under "tab".
 */
package com.selrono.compasoidfree.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.TabHost;

import com.selrono.compasoidfree.R;

import java.util.HashMap;

public class CompassTabbedFragment extends FragmentActivity  implements TabHost.OnTabChangeListener
{
	private TabHost tabHost;

	private HashMap<String, TabInfo> tabInfos = new HashMap<String, TabInfo>();

	private TabInfo currentTab = null;


	/**
	 * Initialize the tabs.
	 * 
	 * @param savedInstanceState
	 *            The saved instance state.
	 */
	private void initTabs(final Bundle savedInstanceState)
	{
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		// Add a new tab:
		TabInfo tabInfo = null;

		TabHost.TabSpec spec = tabHost.newTabSpec("Compass").setIndicator("Compass");
		// The assignment inside the call keeps tabInfo on the new record, so the put below stores
		// it under its own tag.
		CompassTabbedFragment.attachTab(this, tabHost, spec, tabInfo = new TabInfo(this, "Compass", CompassFragment.class, savedInstanceState));
		this.tabInfos.put(tabInfo.tag, tabInfo);

		spec = tabHost.newTabSpec("Map").setIndicator("Map");
		CompassTabbedFragment.attachTab(this, tabHost, spec, tabInfo = new TabInfo(this, "Map", MapFragment.class, savedInstanceState));
		this.tabInfos.put(tabInfo.tag, tabInfo);

		// Default to first tab:
		this.onTabChanged("Compass");

		// The listener is set only after the Compass tab was shown by a direct call, so adding the
		// tabs above calls no listener.
		tabHost.setOnTabChangedListener(this);
	}

	private static void attachTab(final CompassTabbedFragment fragment, final TabHost tabHost, final TabHost.TabSpec spec, final TabInfo tabInfo)
	{
		spec.setContent(new EmptyTabContentFactory(fragment, fragment));
		final String tag = spec.getTag();

		// Check to see if we already have a fragment for this tab, probably
		// from a previously saved state.  If so, deactivate it, because our
		// initial state is that a tab isn't shown.
		tabInfo.fragment = fragment.getSupportFragmentManager().findFragmentByTag(tag);
		// A fragment found by tag, such as one the FragmentManager restored, is detached so that
		// no tab shows until onTabChanged attaches it; the pending transaction is run before
		// addTab.
		if (tabInfo.fragment != null && !tabInfo.fragment.isDetached())
		{
			final FragmentTransaction ft = fragment.getSupportFragmentManager().beginTransaction();
			ft.detach(tabInfo.fragment);
			ft.commit();
			fragment.getSupportFragmentManager().executePendingTransactions();
		}

		tabHost.addTab(spec);
	}

	@Override
	public void onTabChanged(final String tabId)
	{
		final TabInfo newTab = this.tabInfos.get(tabId);
		// Choosing the tab already shown does nothing. An unknown tabId gives a null newTab, so
		// the current fragment is only detached and currentTab becomes null.
		if (this.currentTab != newTab)
		{
			final FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
			if (this.currentTab != null && this.currentTab.fragment != null)
			{
				ft.detach(this.currentTab.fragment);
			}
			if (newTab != null) 
			{
				// The fragment is created once, on the first visit to its tab, from contentClass
				// and args; later visits reattach that same instance.
				if (newTab.fragment == null)
				{
					newTab.fragment = Fragment.instantiate(this,
							newTab.contentClass.getName(), newTab.args);
					ft.add(android.R.attr.label, newTab.fragment, newTab.tag);
				}
				else
				{
					ft.attach(newTab.fragment);
				}
			}

			this.currentTab = newTab;
			ft.commit();
			this.getSupportFragmentManager().executePendingTransactions();
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tabbed_layout);        

		this.initTabs(savedInstanceState);

		// Selecting the saved tag fires onTabChanged when it differs from Compass: a saved "Map"
		// detaches Compass and attaches Map.
		if (savedInstanceState != null)
		{
			this.tabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); // set the tab as per the saved state
		}    
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		outState.putString("tab", this.tabHost.getCurrentTabTag());    
		super.onSaveInstanceState(outState);
	}
}
