/*
 * Activity for creating a shopping list or editing an existing one. The name is typed into a field
 * placed in the toolbar, and each keystroke is copied into mShoppingList, while an ingredients
 * fragment holds the rest of the list. The save button goes through onPressDoneButton and
 * checkConfirmNeeded, and the quit and back buttons go through askCancelConfirm. Both paths show
 * confirmation dialogs whose results come back to onDialogResult and are routed by dialog id. The
 * list and any open dialogs survive recreation: the list is parcelled into the Bundle, and the
 * dialogs are found again by tag.
 */
package com.mibelor.android;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.fragments.EditShoppingListIngredientsFragment;
import com.mibelor.android.manager.ShoppingListManager;
import com.mibelor.android.utils.AnalyticsHelper;
import com.vm.common.actionbar.ActionBarHandler;
import com.vm.common.actionbar.BaseContextualActionBarMode;
import com.vm.common.actionbar.ExtendedActionBarHandler;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.fragments.ExtendedDialogFragment;

public class AddEditShoppingListActivity extends ExtendedActivity implements
		ExtendedActionBarHandler.ConfirmButtonListener,
		ExtendedActionBarHandler.CancelButtonListener,
		ExtendedDialogFragment.OnDialogResultListener,
		TextWatcher {

	/**
	 * Returns the same instance this activity edits, not a copy, so changes made through it are
	 * included when saveShoppingList runs.
	 */
	public ShoppingList getShoppingList() {
		return mShoppingList;
	}

	private EditText mNameEditText;

	private static final String CONFIRM_SAVE_MESSAGE = "confirmSaveMessage";
	private static final String CONFIRM_CANCEL_MESSAGE = "confirmCancelMessage";
	/**
	 * Bundle key under which onSaveInstanceState parcels the list and onCreate reads it back.
	 */
	private static final String SHOPPING_LIST = "shoppingList";

	/**
	 * onDialogResult compares these ids with getDialogId to tell the two dialogs apart, so the two
	 * values must stay distinct.
	 */
	private final int SAVE_CONFIRM_DIALOG = 1;
	private final int DISCARD_CONFIRM_DIALOG = 2;

	/**
	 * Kept so that, after recreation, dialogs still showing can be found by tag and bound to this
	 * instance again.
	 */
	private ExtendedDialogFragment mSaveConfirmMessageBox;
	private ExtendedDialogFragment mCancelConfirmMessageBox;

	private ShoppingList mShoppingList;

	private AnalyticsHelper mAnalyticsHelper;
	private BaseContextualActionBarMode mTextViewActionModeCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAnalyticsHelper = new AnalyticsHelper(this);

		mTextViewActionModeCallback = new BaseContextualActionBarMode(this);

		setContentView(R.layout.add_edit_shopping_list_activity);

		LinearLayout nameEditLayout = (LinearLayout) this
				.findViewById(R.id.shopping_list_name_layout);
		// Moves the name field out of the content layout and into the toolbar.
		addViewToToolbarLayout(nameEditLayout);

		mNameEditText = (EditText) findViewById(R.id.shopping_list_name_edit);
		// The watcher is added before setText below, so restoring a saved name also passes through
		// onTextChanged, which writes the same value back.
		mNameEditText.addTextChangedListener(this);
		mNameEditText
				.setCustomSelectionActionModeCallback(mTextViewActionModeCallback);

		// On recreation the list comes from the Bundle, and the ingredients fragment transaction
		// runs only on first creation.
		if (savedInstanceState != null) {
			mShoppingList = savedInstanceState.getParcelable(SHOPPING_LIST);
		} else {
			// Starts from an empty list and uses the one passed under "shoppingListExtra" only
			// when it is present.
			mShoppingList = new ShoppingList();

			ShoppingList shoppingList = (ShoppingList) getIntent()
					.getParcelableExtra("shoppingListExtra");
			if (shoppingList != null) {
				mShoppingList = shoppingList;
			}

			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.content_frame,
					new EditShoppingListIngredientsFragment(),
					"ingredientsFragment");
			transaction.commit();

		}

		if (!TextUtils.isEmpty(mShoppingList.getName())) {
			mNameEditText.setText(mShoppingList.getName());
		}

		// Dialogs left open across recreation still exist under their tags, and their listener is
		// reset so their results reach this instance.
		mSaveConfirmMessageBox = (ExtendedDialogFragment) getSupportFragmentManager()
				.findFragmentByTag(CONFIRM_SAVE_MESSAGE);
		mCancelConfirmMessageBox = (ExtendedDialogFragment) getSupportFragmentManager()
				.findFragmentByTag(CONFIRM_CANCEL_MESSAGE);

		if (mSaveConfirmMessageBox != null) {
			mSaveConfirmMessageBox.setOnDialogResultListener(this);
		}
		if (mCancelConfirmMessageBox != null) {
			mCancelConfirmMessageBox.setOnDialogResultListener(this);
		}

	}

	@Override
	public ActionBarHandler onCreateActionBarHandler(Bundle savedInstanceState) {
		// Save and quit buttons with a synchronous confirm action; this activity listens to both.
		ExtendedActionBarHandler extendedActionBarHandler = new ExtendedActionBarHandler(
				this, getSupportActionBar(), false, false, false);

		extendedActionBarHandler
				.setConfirmButtonText(getString(R.string.save));
		extendedActionBarHandler.setCancelButtonText(getString(R.string.quit));

		extendedActionBarHandler.setShowConfirmView(true);
		extendedActionBarHandler.setConfirmAsync(false);

		extendedActionBarHandler.setConfirmButtonListener(this);
		extendedActionBarHandler.setCancelButtonListener(this);

		return extendedActionBarHandler;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(SHOPPING_LIST, mShoppingList);
	}

	@Override
	public boolean onPressDoneButton() {
		// Returns false when a save confirmation dialog was opened, and true after a direct save.
		return !this.checkConfirmNeeded();
	}

	@Override
	public boolean onPressCancelButton() {
		// Asks before closing unless the list is new and has nothing in it, in which case it
		// returns true at once.
		if (!this.isShoppingListNewAndEmpty()) {
			this.askCancelConfirm();
			return false;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back follows the same rule as the quit button.
		if (!this.isShoppingListNewAndEmpty()) {
			this.askCancelConfirm();
		} else {
			super.onBackPressed();
		}
	}

	private boolean checkConfirmNeeded() {
		// Only a new list without a name needs confirmation. For example, id null with name ""
		// opens the dialog, while id 5 with an empty name, or a new list named "Milk", saves
		// directly.
		if (this.mShoppingList.getId() == null
				&& TextUtils.isEmpty(this.mShoppingList.getName())) {
			this.askSaveConfirm();
			return true;
		} else {
			this.saveShoppingList();
			setResult(RESULT_OK);
			return false;
		}
	}

	public void askSaveConfirm() {
		mSaveConfirmMessageBox = new ExtendedDialogFragment(
				this.SAVE_CONFIRM_DIALOG);
		mSaveConfirmMessageBox
				.setMessageText(getString(R.string.confirm_save_shopping_list_msg));
		mSaveConfirmMessageBox.setTitle(getString(R.string.alert));
		mSaveConfirmMessageBox.setPositiveButtonText(getString(R.string.yes));
		mSaveConfirmMessageBox.setNegativeButtonText(getString(R.string.no));
		mSaveConfirmMessageBox.setOnDialogResultListener(this);
		// Not cancelable, so the user has to answer yes or no. A "no" answer leaves the activity
		// open for more editing.
		mSaveConfirmMessageBox.setCancelable(false);
		mSaveConfirmMessageBox.show(getSupportFragmentManager(),
				CONFIRM_SAVE_MESSAGE);
	}

	public void askCancelConfirm() {
		mCancelConfirmMessageBox = new ExtendedDialogFragment(
				this.DISCARD_CONFIRM_DIALOG);
		mCancelConfirmMessageBox
				.setMessageText(getString(R.string.confirm_discard_shopping_list_msg));
		mCancelConfirmMessageBox.setTitle(getString(R.string.alert));
		mCancelConfirmMessageBox.setPositiveButtonText(getString(R.string.yes));
		mCancelConfirmMessageBox.setNegativeButtonText(getString(R.string.no));
		mCancelConfirmMessageBox.setOnDialogResultListener(this);
		mCancelConfirmMessageBox.setCancelable(false);
		mCancelConfirmMessageBox.show(getSupportFragmentManager(),
				CONFIRM_CANCEL_MESSAGE);
	}

	@Override
	public void onDialogResult(ExtendedDialogFragment dialog,
			Integer dialogResult, Object dialogResultData) {
		if (dialog.getDialogId() == SAVE_CONFIRM_DIALOG) {
			this.onSaveConfirmDialogResult(dialogResult, dialogResultData);
		} else if (dialog.getDialogId() == DISCARD_CONFIRM_DIALOG) {
			this.onDiscardConfirmDialogResult(dialogResult, dialogResultData);
		}

	}

	private void onSaveConfirmDialogResult(Integer dialogResult,
			Object dialogResultData) {
		// Checks for null before unboxing the result. Any answer other than the positive button
		// does nothing.
		if (dialogResult != null && dialogResult == Dialog.BUTTON_POSITIVE) {
			this.saveShoppingList();
			setResult(RESULT_OK);
			this.finish();
		}
	}

	private void onDiscardConfirmDialogResult(Integer dialogResult,
			Object dialogResultData) {
		// A positive answer saves and finishes with RESULT_OK. Any other result, including null,
		// finishes with RESULT_CANCELED without saving.
		if (dialogResult != null && dialogResult == Dialog.BUTTON_POSITIVE) {
			this.saveShoppingList();
			setResult(RESULT_OK);
			this.finish();
		} else {
			setResult(RESULT_CANCELED);
			this.finish();
		}
	}

	private boolean isShoppingListNewAndEmpty() {
		// Only the first ingredients group is counted. A new, unnamed list with zero items in
		// group 0 counts as empty and closes without asking.
		if (this.mShoppingList.getId() == null
				&& mShoppingList.getIngredientsGroups().get(0)
						.getIngredientsCount() == 0
				&& TextUtils.isEmpty(this.mShoppingList.getName())) {
			return true;
		}
		return false;
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Copies every edit into the list, so the model always holds the current name.
		if (s != null) {
			mShoppingList.setName(s.toString());
		}
	}

	private void saveShoppingList() {
		// Read before the manager call, so the choice between insert and edit logging does not
		// depend on any change the save makes to the list.
		boolean isNew = mShoppingList.getId() == null;
		ShoppingListManager shoppingListManager = new ShoppingListManager(
				AddEditShoppingListActivity.this);
		shoppingListManager.saveShoppingList(mShoppingList);

		if (isNew) {
			mAnalyticsHelper.logInsertShoppingList(mShoppingList);
		} else {
			mAnalyticsHelper.logEditShoppingList(mShoppingList);
		}
	}
}
