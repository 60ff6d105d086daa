/*
 * Builds drawer rows from NavigationDrawerItem objects, optionally grouped under section headers.
 * Header positions are reported as disabled, so only the entries respond to taps.
 */
package com.mibelor.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.android.NavigationDrawerItem;
import com.mibelor.android.R;
import com.vm.common.view.ExtendedListAdapter;
import com.vm.common.view.ExtendedListItemSet;

import java.util.ArrayList;

/**
 * A drawer list: each entry's icon and title, under its section's header when showSections.
 */
public class NavigationDrawerAdapter extends ExtendedListAdapter<NavigationDrawerItem> {

	private Context mContext;

	public NavigationDrawerAdapter(Context context, ArrayList<ExtendedListItemSet<NavigationDrawerItem>> sections, boolean showSections) {
		super(context, sections);
		mContext = context;
		setShowSections(showSections);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row, and convertView is not reused.
		View row = LayoutInflater.from(mContext).inflate(R.layout.navigation_drawer_row, parent, false);
		NavigationDrawerItem item = (NavigationDrawerItem) getItem(position);
		((ImageView) row.findViewById(R.id.drawer_item_icon)).setImageResource(item.getIconResId());
		((TextView) row.findViewById(R.id.drawer_item_title)).setText(item.getTitle());
		return row;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header positions return false, so the list does not treat them as clickable entries.
		return !isSection(position);
	}
}
