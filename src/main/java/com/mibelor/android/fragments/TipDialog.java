/*
 * Dialog that shows a tip text with an image; the text and image id are set before showing and
 * kept in the instance state so they survive recreation.
 */
package com.mibelor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.android.R;
import com.vm.common.fragments.ExtendedDialogFragment;

public class TipDialog extends ExtendedDialogFragment {

	private final String TIP_TEXT = "tip_text";
	private final String ID_IMAGE_RESOURCE = "id_image_resource";
	private String mTip;
	private int mImageResourceId;

	public TipDialog() {
		super();
	}

	public void setTip(String tip) {
		this.mTip = tip;
	}

	public void setImageResourceId(int id) {
		this.mImageResourceId = id;
	}

	@Override
	public View onCreateDialogView(LayoutInflater inflater, Bundle savedInstanceState) {
		// Saved state wins over the setters, since after recreation the setters are not called
		// again.
		if (savedInstanceState != null) {
			this.mTip = savedInstanceState.getString(TIP_TEXT);
			this.mImageResourceId = savedInstanceState.getInt(ID_IMAGE_RESOURCE);
		}
		View view = inflater.inflate(R.layout.tip_dialog_layout, null);
		TextView tip = (TextView) view.findViewById(R.id.tip);
		ImageView image = (ImageView) view.findViewById(R.id.tip_image);
		tip.setText(mTip);
		image.setImageResource(mImageResourceId);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(TIP_TEXT, mTip);
		savedInstanceState.putInt(ID_IMAGE_RESOURCE, mImageResourceId);
	}

}
