/*
 * Shows a radio group of share actions with a help button that shows or hides an explanatory text.
 * The caller reads the chosen radio button's id through getCheckedItem.
 */
package com.mibelor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mibelor.android.R;
import com.vm.common.fragments.ExtendedDialogFragment;

public class ChooseFacebookShareActionDialog extends ExtendedDialogFragment implements View.OnClickListener {

	private RadioGroup mRadioGroup;
    private ImageButton mHelpButton;
    private TextView mHelpTextView;
	
	/**
	 * Returns -1 before the view exists, and RadioGroup also returns -1 when no button is checked.
	 */
	public int getCheckedItem() {
        if (mRadioGroup != null) {
            return mRadioGroup.getCheckedRadioButtonId();
        }
        return -1;
	}

    @Override
    public View onCreateDialogView(LayoutInflater inflater, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.choose_facebook_action_dialog, null);
        mRadioGroup = (RadioGroup)dialogView.findViewById(R.id.radio_share_action);

        mHelpButton = (ImageButton)dialogView.findViewById(R.id.action_help);
        mHelpButton.setOnClickListener(this);

        mHelpTextView = (TextView)dialogView.findViewById(R.id.help);

        return dialogView;
    }

    @Override
    public void onClick(View v) {
        // Only the help button is handled; clicks from any other id are ignored.
        switch (v.getId()) {
            case R.id.action_help:
                toggleHelp();
                break;
        }
    }

    private void toggleHelp() {
        // Only GONE counts as hidden, so a help text that is VISIBLE or INVISIBLE gets hidden. The
        // icon swaps along with it to show the state.
        if (mHelpTextView.getVisibility() == View.GONE) {
            mHelpButton.setImageResource(R.drawable.ic_info_black_24dp);
            mHelpTextView.setVisibility(View.VISIBLE);
        } else {
            mHelpButton.setImageResource(R.drawable.ic_info_grey600_24dp);
            mHelpTextView.setVisibility(View.GONE);
        }
    }
}
