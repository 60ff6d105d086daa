package com.vm.common.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

/**
 * Progress dialog launched from a dialog fragment
 */
public class ProgressDialogFragment extends DialogFragment {
    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreateDialog;
     * renaming one loses that field across recreation.
     */
    private final String IS_INDETERMINATE = "is_indeterminate";

    private final String MESSAGE = "message";

    private final String TITLE = "title";

    private final String DISMISS_PENDING = "dismiss_pending";

    /**
     * Interface to signal cancelled event.
     */
    public interface OnDialogCancelledListener {

        /** Sent, when dialog is cancelled. */
        void onDialogCancelled(ProgressDialogFragment dialog);
    }

    /** Boolean whether this is an indeterminate progress dialog. */
    private boolean mIsIndeterminate = true;

    /** Message to be displayed during this progress dialog. */
    private CharSequence mMessage = "";

    /** Title to be displayed during this progress dialog. */
    private CharSequence mTitle = "";

    /** The progress dialog instance. */
    private ProgressDialog mProgressDialog;

    /** Listener to signal cancelled event on progress dialog. */
    private OnDialogCancelledListener mOnDialogCancelledListener;

    /** True, if the dialog has been requested to be dismissed. */
    private boolean mIsDismissPending = false;

    /**
     * Set the listener, which gets cancelled event of the dialog.
     *
     * @param listener Listener notified when the dialog is cancelled.
     */
    public void setOnDialogCancelledListener(final OnDialogCancelledListener listener) {
        mOnDialogCancelledListener = listener;
    }

    /** @return The progress dialog object. */
    public ProgressDialog getProgressDialog() {
        return mProgressDialog;
    }

    /** @return true, if this progress dialog is indeterminate. */
    public boolean isIndeterminate() {
        return mIsIndeterminate;
    }

    /**
     * Set, this progress dialog is indeterminate or not.
     */
    public void setIsIndeterminate(final boolean indeterminate) {
        mIsIndeterminate = indeterminate;
    }

    /** @return The set message. */
    public CharSequence getMessage() {
        return mMessage;
    }

    /** @param message Message to be displayed during this progress dialog. */
    public void setMessage(final CharSequence message) {
        mMessage = message;
    }

    /** @return The set title. */
    public CharSequence getTitle() {
        return mTitle;
    }

    /** @param title Title to be displayed during this progress dialog. */
    public void setTitle(final CharSequence title) {
        mTitle = title;
    }

    /**
     * A dismissal that failed in dismissSafely is carried out here, once the fragment can commit
     * it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mIsDismissPending) {
            dismiss();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance and its fields survive configuration changes, so a listener set
        // through the setter is kept without being saved.
        setRetainInstance(true);
    }

    /**
     * Without clearing the dismiss message, the framework would dismiss the retained dialog as the
     * old view goes away on rotation.
     */
    @Override
    public void onDestroyView() {
        // Keep the retained dialog from being dismissed when its view is destroyed
        if ((getDialog() != null) && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(final Bundle inState) {
        // Restored values override whatever the setters stored, so a recreated dialog shows the
        // state it had when saved.
        if (inState != null) {
            mIsIndeterminate = inState.getBoolean(IS_INDETERMINATE);
            mMessage = inState.getCharSequence(MESSAGE);
            mTitle = inState.getCharSequence(TITLE);
            mIsDismissPending = inState.getBoolean(DISMISS_PENDING);
        }

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(mMessage);
        mProgressDialog.setTitle(mTitle);
        mProgressDialog.setIndeterminate(mIsIndeterminate);
        // Touches outside never cancel; only the back key can, and only when the fragment is
        // cancelable.
        mProgressDialog.setCanceledOnTouchOutside(false);
        if (!mIsIndeterminate) {
            // Only a determinate dialog gets the horizontal bar, so setProgress has a visible
            // effect only then.
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        // Consuming the back key stops it from reaching the dialog, so the dialog stays up even
        // though cancelability is checked only at creation time.
        if (!isCancelable()) {
            final DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                    return (keyCode == KeyEvent.KEYCODE_BACK); // Intercept
                }
            };
            mProgressDialog.setOnKeyListener(keyListener);
        }

        return mProgressDialog;
    }

    /** @param progress Set the progress to display in this progress dialog. */
    public void setProgress(final Integer progress) {
        // Progress sent before onCreateDialog is dropped, since there is no dialog yet to receive
        // it.
        if (mProgressDialog != null) {
            mProgressDialog.setProgress(progress);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(IS_INDETERMINATE, mIsIndeterminate);
        outState.putCharSequence(MESSAGE, mMessage);
        outState.putCharSequence(TITLE, mTitle);
        outState.putBoolean(DISMISS_PENDING, mIsDismissPending);
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // The listener is optional; with none set, a cancel only closes the dialog.
        if (mOnDialogCancelledListener != null) {
            mOnDialogCancelledListener.onDialogCancelled(this);
        }
    }

    /** Dismisses the dialog; if that is not possible now, the dismissal is deferred until the next resume. */
    public void dismissSafely() {
        // dismiss throws IllegalStateException after state is saved; the request is then
        // remembered and repeated in onResume.
        try {
            dismiss();
        } catch (final IllegalStateException e) {
            mIsDismissPending = true;
        }
    }

}
