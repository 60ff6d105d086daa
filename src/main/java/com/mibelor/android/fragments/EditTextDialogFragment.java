/*
 * Shows a dialog with a label and one text field whose positive button stays disabled while the
 * text is empty or only whitespace. The label and text are saved in the instance state and
 * restored when the view is rebuilt. The text watcher keeps mText in step with each edit, and
 * getText hands the value back trimmed.
 */
package com.mibelor.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mibelor.android.R;
import com.vm.common.fragments.ExtendedDialogFragment;

public class EditTextDialogFragment extends ExtendedDialogFragment implements TextWatcher {

	private String mLabel;
	private String mText;
	private EditText mEditText;

	private final String TEXT = "text";
	private final String LABEL = "label";
	
	public void setLabel(String label) {
		mLabel = label;
	}
	
	public String getText() {
		// Returns null only if no text was ever set and no check has run; once checked, blank
		// input is stored as "", so it returns "".
		return (mText != null ? mText.trim() : mText);
	}

	public void setText(String text) {
		mText = text;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(TEXT, mText);
		outState.putString(LABEL, mLabel);
	}

	@Override
	public View onCreateDialogView(LayoutInflater inflater, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mText = savedInstanceState.getString(TEXT);
			mLabel = savedInstanceState.getString(LABEL);
		}
        View root = inflater.inflate(R.layout.text_box_with_label, null, false);
        initText(root);
        return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The check runs here because the AlertDialog's buttons are available by onStart, but not
		// yet while the dialog view is being built.
		evaluatePositiveButtonState(mText);
	}
	
    public void initText(View root) {
    	TextView t = (TextView) root.findViewById(R.id.label);
    	t.setText(mLabel);
        mEditText = (EditText) root.findViewById(R.id.edit_text);
        mEditText.setText(mText);
        // The listener is added after setText, so filling the field does not call
        // evaluatePositiveButtonState before the dialog's buttons exist; onStart makes that first
        // check instead.
        mEditText.addTextChangedListener(this);
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		evaluatePositiveButtonState(s.toString());
	}
	
	private void evaluatePositiveButtonState(String text) {
		AlertDialog dialog = (AlertDialog) getDialog();
		// Blank input is stored as "" and disables the button, so "  " gives "" and a disabled
		// button; other text is stored untrimmed and enables it.
		if (text == null || TextUtils.isEmpty(text.trim())) {
			mText = "";
			dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
		}
		else {
			mText = text;
			dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);
		}
	}
	
	@Override
	public void dismiss() {
		// Hides the soft keyboard using the text field's window token before the dialog goes away.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		super.dismiss();
	}
}
