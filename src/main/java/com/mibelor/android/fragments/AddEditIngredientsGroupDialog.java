/*
 * Lets the user type a name for an ingredients group and writes the trimmed name into that group
 * when the positive button is pressed. The caller passes the group and the new-group flag through
 * the setters, then reads the edited group back through getIngredientsGroup. The field mName holds
 * the working text: setIngredientsGroup seeds it, the text watcher refreshes it on every edit, and
 * onSaveInstanceState keeps it across recreation. evaluatePositiveButtonState keeps mName and the
 * positive button's enabled state in step. It runs first in onStart, because the dialog's buttons
 * can only be looked up once the dialog is shown.
 */
package com.mibelor.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mibelor.android.R;
import com.mibelor.android.entities.IngredientsGroup;
import com.vm.common.fragments.ExtendedDialogFragment;

/**
 * Dialog for add/edit ingredients group name.
 */
public class AddEditIngredientsGroupDialog extends ExtendedDialogFragment implements TextWatcher {

    /**
     * Starts as an empty group, so getIngredientsGroup and the positive button still have an
     * object to work on if the setter is never called.
     */
    private IngredientsGroup mIngredientsGroup = new IngredientsGroup();
    /**
     * Working copy of the name, set to "" whenever the typed text is blank; it reaches the group
     * only in onPressButtonPositive.
     */
    private String mName;
    private EditText mNameEditText;
    /**
     * Decides whether a missing name is replaced by the default group name when the view is first
     * built.
     */
    private boolean mIsNewGroup;

    public boolean isNewGroup() {
        return mIsNewGroup;
    }
    
    public void setIsNewGroup(boolean isNewGroup) {
        mIsNewGroup = isNewGroup;
    }

    public IngredientsGroup getIngredientsGroup() {
        return mIngredientsGroup;
    }
    
    /**
     * Keeps the caller's instance, so onPressButtonPositive renames that same object. Call this
     * before the view is built, because onCreateDialogView copies mName into the edit text.
     */
    public void setIngredientsGroup(IngredientsGroup ingredientsGroup) {
        mIngredientsGroup = ingredientsGroup;
        mName = ingredientsGroup.getGroupName();
    }
    
    /**
     * Bundle keys for the three saved values; the group is stored as a Parcelable.
     */
    private final String INGREDIENTS_GROUP = "ingredient";
    private final String NAME = "name";
    private final String IS_NEW_GROUP = "isNewGroup";
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(INGREDIENTS_GROUP, mIngredientsGroup);
        outState.putString(NAME, mName);
        outState.putBoolean(IS_NEW_GROUP, mIsNewGroup);
    }
    
    @Override
    public View onCreateDialogView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Saved state wins over defaults. A name saved as "" stays blank, because the default
        // branch below runs only without saved state.
        if (savedInstanceState != null) {
            mIngredientsGroup = savedInstanceState.getParcelable(INGREDIENTS_GROUP);
            mName = savedInstanceState.getString(NAME);
            mIsNewGroup = savedInstanceState.getBoolean(IS_NEW_GROUP);
        }
        else if (TextUtils.isEmpty(mName) && !mIsNewGroup) {
            mName = getString(R.string.default_ingredient_group_name);
        }
        
        View dialogView = inflater.inflate(R.layout.text_box_with_label, null, false);
        // initNameText sets the text before it attaches the watcher, so that first setText does
        // not run the button check before onStart.
        initNameText(dialogView);
        
        return dialogView;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // Checks mName rather than the edit text. After a restore the two hold the same value,
        // because the watcher kept mName current.
        evaluatePositiveButtonState(mName);
    }
    
    public void initNameText(View layout) {
        TextView label = (TextView)layout.findViewById(R.id.label);
        label.setText(getString(R.string.name));
        
        mNameEditText = (EditText)layout.findViewById(R.id.edit_text);
        mNameEditText.setText(mName);
        mNameEditText.addTextChangedListener(this);
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable name) {
        String nameValue = name.toString();
        evaluatePositiveButtonState(nameValue);
    }
    
    /**
     * Enables positive button if string is not empty string. Otherwise, it's disabled.
     * @param nameValue
     */
    private void evaluatePositiveButtonState(String nameValue) {
        // Assumes the base class builds an AlertDialog; getButton gives a button only after the
        // dialog is shown.
        AlertDialog dialog = (AlertDialog)getDialog();
        
        // Whitespace-only input counts as empty. For example, "   " sets mName to "" and disables
        // the button, while " Dairy " is kept untrimmed and enables it.
        if (nameValue == null || TextUtils.isEmpty(nameValue.trim())) {
            mName = "";
            
            Button addButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            addButton.setEnabled(false);
        }
        else {
            mName = nameValue;
            
            Button addButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            addButton.setEnabled(true);
        }
    }

    /* (non-Javadoc)
     * @see com.vm.common.fragments.ExtendedDialogFragment#onPressButtonPositive(android.content.DialogInterface, com.vm.common.fragments.ExtendedDialogFragment.PressButtonEventArgs)
     */
    @Override
    public Object onPressButtonPositive(DialogInterface dialog, PressButtonEventArgs args) {
        // The name is trimmed only here, so " Dairy " is stored as "Dairy". By now mName is
        // non-null, because onStart has already set it to "" or to the text.
        mIngredientsGroup.setGroupName(mName.trim());
        
        return null;
    }
    
    /**
     * Hide keyboard when dismiss the dialog.
     */
    @Override
    public void dismiss() {
        // Uses the edit text's window token, so this needs the view to have been created and the
        // fragment attached to an activity.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mNameEditText.getWindowToken(), 0);
        
        super.dismiss();
    }
    
    /* (non-Javadoc)
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    
    /* (non-Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
