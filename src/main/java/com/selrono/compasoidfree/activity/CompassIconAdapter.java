/*
 * Builds the rows of a list that shows one label string per row, with an icon to the left of each
 * label. ArrayAdapter calls getView for each visible position. getView builds a new row view from
 * the icon_list layout on each call, sets the label text, and picks a drawable by exact string
 * match on the label.
 */
package com.selrono.compasoidfree.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selrono.compasoidfree.R;

class CompassIconAdapter extends ArrayAdapter<String> 
{
    final CompassFragment fragment;

	private final Context context;
	private final String[] labels;

	public CompassIconAdapter(CompassFragment fragment, Context context, String[] labels)
	{
		// The same layout and array go to ArrayAdapter, so the row count equals labels.length and
		// each position given to getView is a valid index into labels.
		super(context, R.layout.icon_list, labels);
        this.fragment = fragment;
		this.context = context;
		this.labels = labels;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.icon_list, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.label);
		textView.setText(labels[position]);

		String label = labels[position];
		System.out.println(label);

		// Add an icon based on the label
		if (label.equals("Walker"))
		{
			// The four arguments are the left, top, right and bottom drawable ids, and 0 means no
			// drawable on that side. Matching is exact and case-sensitive, so "ship" skips this
			// chain and ends in the final else.
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.walkers_compass_icon, 0, 0, 0);
		}
		else if (label.equals("Airplane"))
		{
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.airplane_compass_icon, 0, 0, 0);
		}
		else if (label.equals("Ship"))
		{
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ship_compass_icon, 0, 0, 0);
		}
		else if (label.equals("Classic"))
		{
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.classic_gauge_icon, 0, 0, 0);
		}
		else if (label.equals("Holo"))
		{
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.holo_gauge_icon, 0, 0, 0);
		}
		else if (label.equals("Orange"))
		{
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.orange_compass_icon, 0, 0, 0);
		}
		else if (label.equals("Blue"))
		{
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.blue_compass_icon, 0, 0, 0);
		}
		else if (label.equals("Flat"))
		{
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flat_compass_icon, 0, 0, 0);
		}
		else
		{
			// Any label not matched above gets the walker icon, so every row shows an icon.
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.walkers_compass_icon, 0, 0, 0);
		}

		return rowView;
	}
}
