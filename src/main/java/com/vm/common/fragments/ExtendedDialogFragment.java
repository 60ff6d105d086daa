/*
 * Builds an AlertDialog whose title, message or custom view and up to three buttons come from
 * fields set before showing, and saves those fields in the instance state so a recreated fragment
 * rebuilds the same dialog. Buttons are registered with null listeners; onStart then gives them
 * one shared click listener. That listener asks the matching onPressButton hook for a result,
 * passes the button code and result to the OnDialogResultListener, and dismisses only if the hook
 * left DismissDialog true. A cancel reports null for both values. Subclasses supply content by
 * overriding onCreateDialogView and the three hooks.
 */
package com.vm.common.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

public class ExtendedDialogFragment extends DialogFragment
{

    /**
     * Bundle keys for the saved state; each field below is written under one key in
     * onSaveInstanceState and read back under the same key in onCreateDialog.
     */
    private final String POSITIVE_BUTTON_TEXT = "positive_button_text";
    private final String NEGATIVE_BUTTON_TEXT = "negative_button_text";
    private final String NEUTRAL_BUTTON_TEXT = "neutral_button_text";
    private final String SHOW_POSITIVE_BUTTON = "show_positive_button";
    private final String SHOW_NEGATIVE_BUTTON = "show_negative_button";
    private final String SHOW_NEUTRAL_BUTTON = "show_neutral_button";
    private final String ID = "id";
    private final String TITLE = "title";
    private final String MESSAGE_TEXT = "message_text";

    /**
     * Defaults used until a setter runs; the neutral label has no default, unlike the other two.
     */
    private CharSequence mPositiveButtonText = "Ok";
    private CharSequence mNegativeButtonText = "Cancel";
    private CharSequence mNeutralButtonText;
    private boolean mShowPositiveButton = true;
    private boolean mShowNegativeButton = true;
    private boolean mShowNeutralButton = false;
    private CharSequence mTitle = "Title";
    /**
     * Returned by getDialogId; 0 unless set through the constructor or setDialogId, and restored
     * with the other fields.
     */
    private int mId;
    /**
     * Protected so subclasses can report results themselves; it is not written to the saved state,
     * so a recreated instance has no listener until one is set again.
     */
    protected OnDialogResultListener mOnDialogResultListener;
    private CharSequence mMessageText;


    /**
     * The framework recreates fragments through this no-argument constructor, so settings reach a
     * recreated instance only through the saved state.
     */
    public ExtendedDialogFragment()
    {
        super();
    }

    public ExtendedDialogFragment(int id)
    {
        super();
        mId = id;
    }

    public int getDialogId()
    {
        return mId;
    }

    public void setDialogId(int id)
    {
        this.mId = id;
    }

    public void setMessageText(CharSequence messageText)
    {
        this.mMessageText = messageText;
    }

    public void setOnDialogResultListener(OnDialogResultListener onDialogResultListener)
    {
        this.mOnDialogResultListener = onDialogResultListener;
    }

    public CharSequence getPositiveButtonText()
    {
        return mPositiveButtonText;
    }

    public void setPositiveButtonText(CharSequence positiveButtonText)
    {
        this.mPositiveButtonText = positiveButtonText;
    }

    public CharSequence getNegativeButtonText()
    {
        return mNegativeButtonText;
    }

    public void setNegativeButtonText(CharSequence negativeButtonText)
    {
        this.mNegativeButtonText = negativeButtonText;
    }

    public CharSequence getNeutralButtonText()
    {
        return mNeutralButtonText;
    }

    public void setNeutralButtonText(CharSequence neutralButtonText)
    {
        this.mNeutralButtonText = neutralButtonText;
    }

    public boolean isShowPositiveButton()
    {
        return mShowPositiveButton;
    }

    public void setShowPositiveButton(boolean showPositiveButton)
    {
        this.mShowPositiveButton = showPositiveButton;
    }

    public boolean isShowNegativeButton()
    {
        return mShowNegativeButton;
    }

    public void setShowNegativeButton(boolean showNegativeButton)
    {
        this.mShowNegativeButton = showNegativeButton;
    }

    public boolean isShowNeutralButton()
    {
        return mShowNeutralButton;
    }

    public void setShowNeutralButton(boolean showNeutralButton)
    {
        this.mShowNeutralButton = showNeutralButton;
    }

    public CharSequence getTitle()
    {
        return mTitle;
    }

    public void setTitle(CharSequence title)
    {
        this.mTitle = title;
    }

    /**
     * Content hook used only when the message text is empty; the default null gives the builder no
     * custom view.
     */
    public View onCreateDialogView(LayoutInflater layoutInflater, Bundle savedInstanceState)
    {
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // On recreation every field is overwritten from the Bundle, replacing both the defaults
        // and any values set on the new instance before this point.
        if (savedInstanceState != null)
        {
            mPositiveButtonText = savedInstanceState.getCharSequence(POSITIVE_BUTTON_TEXT);
            mNegativeButtonText = savedInstanceState.getCharSequence(NEGATIVE_BUTTON_TEXT);
            mNeutralButtonText = savedInstanceState.getCharSequence(NEUTRAL_BUTTON_TEXT);
            mShowPositiveButton = savedInstanceState.getBoolean(SHOW_POSITIVE_BUTTON);
            mShowNegativeButton = savedInstanceState.getBoolean(SHOW_NEGATIVE_BUTTON);
            mShowNeutralButton = savedInstanceState.getBoolean(SHOW_NEUTRAL_BUTTON);
            mTitle = savedInstanceState.getCharSequence(TITLE);
            mMessageText = savedInstanceState.getCharSequence(MESSAGE_TEXT);
            mId = savedInstanceState.getInt(ID);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Message and custom view are exclusive: after setMessageText("Delete?") the message is
        // shown and onCreateDialogView is never called.
        if (!TextUtils.isEmpty(mMessageText))
            builder.setMessage(mMessageText);
        else
            builder.setView(onCreateDialogView(layoutInflater, savedInstanceState));
        // Null listeners here; the real click handling is attached in onStart, once the buttons
        // exist.
        if (mShowPositiveButton)
            builder.setPositiveButton(mPositiveButtonText, null);
        if (mShowNegativeButton)
            builder.setNegativeButton(mNegativeButtonText, null);
        if (mShowNeutralButton)
            builder.setNeutralButton(mNeutralButtonText, null);
        builder.setTitle(mTitle);
        final AlertDialog dialog = builder.create();
        // An outside touch cancels the dialog, which reaches onCancel and reports null values.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart shows the dialog, which creates its buttons, so these lookups must follow
        // it; getDialog is null when the fragment is not shown as a dialog.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            Button negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
            Button neutralButton = dialog.getButton(Dialog.BUTTON_NEUTRAL);
            // Replacing each button's own click listener bypasses AlertDialog's automatic dismiss,
            // which lets a hook keep the dialog open.
            ButtonsClickListener clickListener = new ButtonsClickListener();
            positiveButton.setOnClickListener(clickListener);
            negativeButton.setOnClickListener(clickListener);
            neutralButton.setOnClickListener(clickListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Writes exactly the keys that onCreateDialog reads back; a field added to one side must
        // be added to the other.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putCharSequence(POSITIVE_BUTTON_TEXT, mPositiveButtonText);
        savedInstanceState.putCharSequence(NEGATIVE_BUTTON_TEXT, mNegativeButtonText);
        savedInstanceState.putCharSequence(NEUTRAL_BUTTON_TEXT, mNeutralButtonText);
        savedInstanceState.putBoolean(SHOW_POSITIVE_BUTTON, mShowPositiveButton);
        savedInstanceState.putBoolean(SHOW_NEGATIVE_BUTTON, mShowNegativeButton);
        savedInstanceState.putBoolean(SHOW_NEUTRAL_BUTTON, mShowNeutralButton);
        savedInstanceState.putCharSequence(TITLE, mTitle);
        savedInstanceState.putCharSequence(MESSAGE_TEXT, mMessageText);
        savedInstanceState.putInt(ID, mId);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Reached on back press or an outside touch; a null resultCode is how a listener tells a
        // cancel from a button press.
        if (mOnDialogResultListener != null)
            mOnDialogResultListener.onDialogResult(this, null,null);
    }

    /**
     * Finds the pressed button by comparing the clicked view with each button by identity.
     */
    private class ButtonsClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            AlertDialog alertDialog = (AlertDialog) getDialog();
            if (alertDialog != null)
            {
                Object result = null;
                // Stays null if the view matches none of the three buttons; the listener is still
                // called.
                Integer whichButton = null;
                // A fresh args object for each click, with DismissDialog true; a hook sets it to
                // false to keep the dialog open, for example after failed input checks.
                PressButtonEventArgs eventArgs = new PressButtonEventArgs();
                Button positiveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
                if (view == positiveButton)
                {
                    whichButton = Dialog.BUTTON_POSITIVE;
                    result = onPressButtonPositive(getDialog(), eventArgs);
                }
                else
                {
                    Button negativeButton = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
                    if (view == negativeButton)
                    {
                        whichButton = Dialog.BUTTON_NEGATIVE;
                        result = onPressButtonNegative(getDialog(), eventArgs);
                    }
                    else
                    {
                        Button neutralButton = alertDialog.getButton(Dialog.BUTTON_NEUTRAL);
                        if (view == neutralButton)
                        {
                            whichButton = Dialog.BUTTON_NEUTRAL;
                            result = onPressButtonNeutral(getDialog(), eventArgs);
                        }
                    }
                }
                // The listener is called before the dismiss check, so it receives the result even
                // when the hook keeps the dialog open.
                if (mOnDialogResultListener != null)
                    mOnDialogResultListener.onDialogResult(ExtendedDialogFragment.this, whichButton,result);

                if (eventArgs.DismissDialog)
                    dismiss();
            }
        }
    }

    /**
     * Mutable flag object that a hook changes to control what happens after its button is pressed.
     */
    public class PressButtonEventArgs
    {
        public boolean DismissDialog = true;

        public PressButtonEventArgs()
        {
        }
    }

    /**
     * Default hooks return null and leave DismissDialog true, so an unoverridden button reports a
     * null result and closes the dialog.
     */
    public Object onPressButtonPositive(DialogInterface dialog, PressButtonEventArgs args)
    {
        return null;
    }

    public Object onPressButtonNegative(DialogInterface dialog, PressButtonEventArgs args)
    {
        return null;
    }

    public Object onPressButtonNeutral(DialogInterface dialog, PressButtonEventArgs args)
    {
        return null;
    }


    /**
     * resultCode is a Dialog.BUTTON_* constant, or null when the dialog was cancelled.
     */
    public interface OnDialogResultListener
    {
        void onDialogResult(ExtendedDialogFragment dialog, Integer resultCode, Object result);
    }
}
