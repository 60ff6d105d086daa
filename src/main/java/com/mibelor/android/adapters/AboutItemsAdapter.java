/*
 * Builds every about-page row afresh from an AboutPageItem: an icon drawn at the item's dp size
 * and optionally tinted, a title, and a description that is hidden when empty. Sections and
 * headers come from ExtendedListAdapter.
 */
package com.mibelor.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.android.AboutPageItem;
import com.mibelor.android.R;
import com.vm.common.view.ExtendedListAdapter;
import com.vm.common.view.ExtendedListItemSet;

import java.util.ArrayList;

/**
 * The about page's rows by section: an icon in its colour and size, a title and a description.
 */
public class AboutItemsAdapter extends ExtendedListAdapter<AboutPageItem> {

	private Context mContext;

	public AboutItemsAdapter(Context context, ArrayList<ExtendedListItemSet<AboutPageItem>> sections) {
		super(context, sections);
		mContext = context;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, and convertView is never reused.
		View row = LayoutInflater.from(mContext).inflate(R.layout.about_item_row, parent, false);
		AboutPageItem item = (AboutPageItem) getItem(position);
		ImageView icon = (ImageView) row.findViewById(R.id.about_item_icon);
		icon.setImageResource(item.getIconResourceId());
		// The tint is applied only when the item names a colour id; otherwise the icon keeps its
		// own colours.
		if (item.getIconColorId() != null)
			icon.setColorFilter(mContext.getResources().getColor(item.getIconColorId()));
		// The dp size becomes pixels for this screen, and the cast truncates. For example, 48 dp
		// at a density of 2.0 gives 96 px, and 18 dp at 1.5 gives 27 px.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, item.getSizeDp(), mContext.getResources().getDisplayMetrics());
		icon.getLayoutParams().width = size;
		icon.getLayoutParams().height = size;
		((TextView) row.findViewById(R.id.about_item_title)).setText(item.getTitle());
		TextView description = (TextView) row.findViewById(R.id.about_item_description);
		description.setText(item.getDescription());
		// An empty or null description collapses with GONE, so the row takes only the title's
		// height.
		description.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
		return row;
	}
}
