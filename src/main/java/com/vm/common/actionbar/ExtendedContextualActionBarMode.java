/*
 * Drives a contextual action mode whose menu carries built-in delete and select-all items, and
 * passes other events on to an optional wrapped ActionMode.Callback. Delete runs either at once or
 * after a confirmation dialog. It then notifies a DeleteButtonListener and starts an
 * AsyncTaskWithDialog named TASK_DELETE, whose background work and completion are routed back to
 * that same listener. The constructor reattaches this object to a confirmation dialog or delete
 * task that already exists under the known tag and name, so results still arrive after recreation.
 * onCreateActionMode must run before finish or any delete, since it captures the ActionMode they
 * use.
 */
package com.vm.common.actionbar;

import android.content.DialogInterface;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.vm.common.R;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.fragments.ExtendedDialogFragment;
import com.vm.common.utils.AsyncTaskWithDialog;

public class ExtendedContextualActionBarMode extends BaseContextualActionBarMode implements AsyncTaskWithDialog.AsyncTaskListener, ExtendedDialogFragment.OnDialogResultListener {
	private ActionMode.Callback mCallback;
	private ActionMode mActionMode;

	private boolean mAskDeleteConfirm = false;
	private boolean mShowDeleteButton = true;
	private boolean mShowSelectAllButton = true;

	private CharSequence mDeleteDialogTitle = "Alert";
	private CharSequence mDeleteDialogPositiveButtonText = "Ok";
	private CharSequence mDeleteDialogNegativeButtonText = "Cancel";
	private CharSequence mDeleteDialogMessageText;
	private CharSequence mDeleteProgressTitle;
	private CharSequence mDeleteProgressMessage;
	
	private DeleteButtonListener mDeleteButtonListener;
	private SelectAllButtonListener mSelectAllButtonListener;
	
	public ExtendedContextualActionBarMode (ExtendedActivity activity, FragmentManager fragmentManager) {
		super (activity);
		mActivity = activity;
		mFragmentManager = fragmentManager;
		// Looks for a confirmation dialog under the same tag askDeleteConfirm uses. Rewiring its
		// listener lets a pending answer reach this new object.
		mDeleteMessageBox = (ExtendedDialogFragment) mFragmentManager.findFragmentByTag("confirmDeleteMessage");

		
		if (mDeleteMessageBox != null) {
			mDeleteMessageBox.setOnDialogResultListener(this);
		}
		
		// Does the same for a delete task still registered under TASK_DELETE.
		AsyncTaskWithDialog asyncTask = AsyncTaskWithDialog.findAsyncTaskWithDialogByName(activity, TASK_DELETE);
		
		if (asyncTask != null) {
			asyncTask.setAsyncTaskListener(this);
		}
	}

	/**
	 * Does nothing until onCreateActionMode has stored a mode.
	 */
	public void finish () {
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

	public ActionMode getActionMode () {
		return mActionMode;
	}

	public void setShowSelectAllButton(boolean showSelectAllButton) {
		mShowSelectAllButton = showSelectAllButton;
	}

	public void setShowDeleteButton(boolean showDeleteButton) {
		mShowDeleteButton = showDeleteButton;
	}

	public void setDeleteDialogPositiveButtonText(
			CharSequence deleteDialogPositiveButtonText) {
		mDeleteDialogPositiveButtonText = deleteDialogPositiveButtonText;
	}
	
	public void setDeleteDialogNegativeButtonText(
			CharSequence deleteDialogNegativeButtonText) {
		mDeleteDialogNegativeButtonText = deleteDialogNegativeButtonText;
	}	
	
	public void setDeleteDialogMessageText(
			CharSequence deleteDialogMessageText) {
		mDeleteDialogMessageText = deleteDialogMessageText;
	}

	public void setDeleteDialogTitle(CharSequence deleteDialogTitle) {
		mDeleteDialogTitle = deleteDialogTitle;
	}

	public void setAskDeleteConfirm(boolean askDeleteConfirm) {
		mAskDeleteConfirm = askDeleteConfirm;
	}

	public void setDeleteProgressTitle(CharSequence deleteProgressTitle) {
		mDeleteProgressTitle = deleteProgressTitle;
	}

	public void setDeleteProgressMessage(CharSequence deleteProgressMessage) {
		mDeleteProgressMessage = deleteProgressMessage;
	}
	
	public DeleteButtonListener getDeleteButtonListener() {
		return mDeleteButtonListener;
	}

	public void setDeleteButtonListener(DeleteButtonListener deleteButtonListener) {
		mDeleteButtonListener = deleteButtonListener;
	}

	public SelectAllButtonListener getSelectAllButtonListener() {
		return mSelectAllButtonListener;
	}

	public void setSelectAllButtonListener(
			SelectAllButtonListener selectAllButtonListener) {
		mSelectAllButtonListener = selectAllButtonListener;
	}

	public ExtendedContextualActionBarMode(ActionMode.Callback callback,
			ExtendedActivity activity, FragmentManager fragmentManager) {
		// Runs the other constructor first, so the dialog and task reattachment happens before the
		// callback is set.
		this(activity, fragmentManager);
		mCallback = callback;

	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Delete and select-all are consumed here and return true. Any other item goes to the
		// wrapped callback, and false is returned when there is no callback.
		super.onActionItemClicked(mode, item);

		if (item.getItemId() == R.id.delete_button) {
			onDeleteButtonPressed(mode);
			return true;
		} else if (item.getItemId() == R.id.select_all_button) {
			onSelectAllButtonPressed(mode);
			return true;
		} else {
			if (mCallback != null) {
				return mCallback.onActionItemClicked(mode, item);
			}
		}

		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		super.onCreateActionMode(mode, menu);

		// Kept so finish, the confirmation result and the delete task can act on this mode later.
		mActionMode = mode;		
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.action_bar_selection_mode_menu, menu);

		// Items are changed only when a flag is false; with the defaults both stay as the menu
		// resource declares them.
		if (!mShowDeleteButton) {
			MenuItem deleteButton = menu.findItem(R.id.delete_button);
			deleteButton.setVisible(mShowDeleteButton);
			deleteButton.setEnabled(mShowDeleteButton);
		}

		if (!mShowSelectAllButton) {
			MenuItem selectAllButton = menu.findItem(R.id.select_all_button);
			selectAllButton.setVisible(mShowSelectAllButton);
			selectAllButton.setEnabled(mShowSelectAllButton);
		}

		// The wrapped callback runs after the built-in items are inflated, so it can add to or
		// change them. Its return value is ignored and the mode is always created.
		if (mCallback != null) {
			mCallback.onCreateActionMode(mode, menu);
		}
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		super.onDestroyActionMode(mode);

		if (mCallback != null) {
			mCallback.onDestroyActionMode(mode);
		}
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		super.onPrepareActionMode(mode, menu);

		// Without a wrapped callback this returns false, telling Android the menu was not updated.
		if (mCallback != null) {
			return mCallback.onPrepareActionMode(mode, menu);
		}

		return false;
	}

	private void onDeleteButtonPressed (ActionMode mode) {		
		if (mAskDeleteConfirm) {			
			askDeleteConfirm();
		} else {
			onDelete(mode);
		}
	}
	
	private void onSelectAllButtonPressed (ActionMode mode) {
		if (mSelectAllButtonListener != null) {
			mSelectAllButtonListener.onSelectAll(mode);
		}

	}
	
	private ExtendedDialogFragment mDeleteMessageBox;
	private FragmentManager mFragmentManager;
	private final int DELETE_CONFIRM_DIALOG = 1;
	private final String TASK_DELETE = "deleteTask";
	
	private void askDeleteConfirm () {
		// A fresh dialog with id DELETE_CONFIRM_DIALOG and the configured texts is built on each
		// press. It is not cancelable, so the user must press a button, and its tag lets the
		// constructor find it again after recreation.
		mDeleteMessageBox = new ExtendedDialogFragment(DELETE_CONFIRM_DIALOG);
		mDeleteMessageBox.setMessageText(mDeleteDialogMessageText);
		mDeleteMessageBox.setTitle(mDeleteDialogTitle);
		mDeleteMessageBox.setPositiveButtonText(mDeleteDialogPositiveButtonText);
		mDeleteMessageBox.setNegativeButtonText(mDeleteDialogNegativeButtonText);				
			
		mDeleteMessageBox.setOnDialogResultListener(this);
		mDeleteMessageBox.setCancelable(false);
		mDeleteMessageBox.show(mFragmentManager, "confirmDeleteMessage");
	}
	
	private void onDeleteDialogResult (Integer which, Object data) {
		// Only the positive button deletes; the negative button or a null which does nothing.
		if (which != null && which.intValue() == DialogInterface.BUTTON_POSITIVE) {
			onDelete(mActionMode);
		}
	}

	@Override
	public void onDialogResult(ExtendedDialogFragment dialog, Integer which, Object data) {
		// Results from dialogs with any other id are ignored.
		if (dialog.getDialogId() == DELETE_CONFIRM_DIALOG) {
			onDeleteDialogResult(which, data);
		}
	}
	
	/**
	 * The listener's onDelete runs first and then the progress task starts. The progress title and
	 * message are passed to the task only when they have been set.
	 */
	private void onDelete (ActionMode actionMode) {
		
		if (mDeleteButtonListener != null) {
			mDeleteButtonListener.onDelete(actionMode);
		}
		
		AsyncTaskWithDialog asyncTaskWithDialog = new AsyncTaskWithDialog(mActivity, this);
		asyncTaskWithDialog.setTaskName(TASK_DELETE);
		
		if (mDeleteProgressTitle != null) {
			asyncTaskWithDialog.setTitle(mDeleteProgressTitle);
		}

		if (mDeleteProgressMessage != null) {
			asyncTaskWithDialog.setProgressMessage(mDeleteProgressMessage);
		}

		asyncTaskWithDialog.execute();	
	}

	@Override
	public void onPreExecuteTask(AsyncTaskWithDialog task) {
		
	}

	@Override
	public Object execTaskAsync(AsyncTaskWithDialog task, Object[] params) {
		// Returns the listener's int result, boxed. With no listener, or for another task name, it
		// returns 0, and execTaskAsyncCompleted then skips the listener for the same reasons.
		if (task.getTaskName() == TASK_DELETE && mDeleteButtonListener != null) {
			return mDeleteButtonListener.execDeleteAsync(task, mActionMode);
		}
		
		return 0;
	}

	@Override
	public void execTaskAsyncCompleted(AsyncTaskWithDialog task, Object result) {
		if (task.getTaskName() == TASK_DELETE && mDeleteButtonListener != null) {
			// The Object result is cast back to the Integer that execTaskAsync boxed from the
			// listener's int.
			mDeleteButtonListener.execDeleteAsyncCompleted(task, mActionMode, (Integer) result);
		}
	}

	@Override
	public void onTaskCanceled(AsyncTaskWithDialog task) {
		
	}

	public static interface SelectAllButtonListener {
		public void onSelectAll (ActionMode actionMode);
	}
	
	/**
	 * Implemented by the owner of the selection. onDelete is called from the button or dialog
	 * handling before the task starts, execDeleteAsync does the work inside execTaskAsync, and
	 * execDeleteAsyncCompleted receives its int result.
	 */
	public static interface DeleteButtonListener {
		public void onDelete (ActionMode actionMode);
		public int execDeleteAsync (final AsyncTaskWithDialog task, final ActionMode actionMode);
		public boolean execDeleteAsyncCompleted (final AsyncTaskWithDialog task, final ActionMode actionMode, int result);


	}

}
