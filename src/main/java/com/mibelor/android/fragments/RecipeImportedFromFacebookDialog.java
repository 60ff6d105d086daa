/*
 * Builds the dialog body from a layout and makes its help button toggle a help text between shown
 * and gone, swapping the button icon between a black and a grey info drawable to match. The views
 * are looked up in onCreateDialogView, so clicks reach toggleHelp only after that has run.
 */
package com.mibelor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mibelor.android.R;
import com.vm.common.fragments.ExtendedDialogFragment;

public class RecipeImportedFromFacebookDialog extends ExtendedDialogFragment implements View.OnClickListener {
    private ImageButton mHelpButton;
    private TextView mHelpTextView;

    @Override
    public View onCreateDialogView(LayoutInflater inflater, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.recipe_imported_from_facebook_dialog, null);
        mHelpButton = (ImageButton) dialogView.findViewById(R.id.action_help);
        mHelpButton.setOnClickListener(this);
        mHelpTextView = (TextView) dialogView.findViewById(R.id.help);
        return dialogView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_help:
                toggleHelp();
                break;
        }
    }

    private void toggleHelp() {
        // The help text's visibility is the only state kept: GONE means hidden, and any other
        // value, INVISIBLE included, counts as shown, so the next click hides it.
        if (mHelpTextView.getVisibility() == View.GONE) {
            mHelpButton.setImageResource(R.drawable.ic_info_black_24dp);
            mHelpTextView.setVisibility(View.VISIBLE);
        } else {
            mHelpButton.setImageResource(R.drawable.ic_info_grey600_24dp);
            mHelpTextView.setVisibility(View.GONE);
        }
    }
}
