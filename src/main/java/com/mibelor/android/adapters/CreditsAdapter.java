/*
 * Inflates each credit row afresh, sets the credit's text, and looks up its image by resource name
 * at run time. The image view appears only when that lookup finds a drawable.
 */
package com.mibelor.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.android.CreditItem;
import com.mibelor.android.R;
import com.vm.common.view.ExtendedListAdapter;
import com.vm.common.view.ExtendedListItemSet;

import java.util.ArrayList;

/**
 * The credits by section: each entry's description, with its drawable when it names one.
 */
public class CreditsAdapter extends ExtendedListAdapter<CreditItem> {

	private Context mContext;

	public CreditsAdapter(Context context, ArrayList<ExtendedListItemSet<CreditItem>> sections) {
		super(context, sections);
		mContext = context;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		View row = LayoutInflater.from(mContext).inflate(R.layout.credit_row, parent, false);
		CreditItem credit = (CreditItem) getItem(position);
		((TextView) row.findViewById(R.id.credit_description)).setText(credit.getDescription());
		ImageView image = (ImageView) row.findViewById(R.id.credit_image);
		// An empty name skips the lookup. getIdentifier searches the drawable type in the app's
		// package and returns 0 when no resource has that name, so an unknown name behaves like no
		// image.
		int drawable = TextUtils.isEmpty(credit.getDrawableResource()) ? 0
				: mContext.getResources().getIdentifier(credit.getDrawableResource(), "drawable", mContext.getPackageName());
		if (drawable != 0)
			image.setImageResource(drawable);
		// A zero id hides the image with GONE, so the row lays out as text only.
		image.setVisibility(drawable != 0 ? View.VISIBLE : View.GONE);
		return row;
	}
}
