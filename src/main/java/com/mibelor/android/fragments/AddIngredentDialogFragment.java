/*
 * Adds a new ingredient to the pantry, giving it the typed name and the category picked in a
 * spinner. onCreateDialogView builds the views, the RecipeManager, the analytics helper and the
 * dialog texts, then fills the spinner from the manager's categories. onStart gets the OK button
 * and keeps it disabled while the name field is empty. On OK, a name already in the pantry shows
 * an alert instead of adding. Otherwise the ingredient is added, a toast is shown, and the add is
 * logged.
 */
package com.mibelor.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.mibelor.android.R;
import com.mibelor.android.entities.Ingredient;
import com.mibelor.android.entities.IngredientCategory;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.utils.AnalyticsHelper;
import com.vm.common.fragments.ExtendedDialogFragment;

import java.util.List;

public class AddIngredentDialogFragment extends ExtendedDialogFragment {
	
	private RecipeManager mManager;
	private EditText mIngredientName;
	/**
	 * Optional starting text set by the caller through setIngredient; a null value becomes "" in
	 * onCreateDialogView.
	 */
	private CharSequence mIngredient;
	private Spinner mCategorySpinner;
	/**
	 * Backs the spinner's adapter; the ArrayAdapter shows each category through its toString.
	 */
	private List<IngredientCategory> mCategoryList;
	private Button mOkButton;
	private AnalyticsHelper mAnalyticsHelper;
	
	public void setIngredient(CharSequence ingredient) {
		mIngredient = ingredient;
	}
	
	@Override
	public View onCreateDialogView(LayoutInflater inflater,
			Bundle savedInstanceState) {
		
		if (mIngredient == null) mIngredient = "";
		
		View dialogView = inflater.inflate(R.layout.add_ingredient, null);
		mIngredientName = (EditText)dialogView.findViewById(R.id.ingredient_name_edit);
		mIngredientName.setText(mIngredient);

		mCategorySpinner = (Spinner)dialogView.findViewById(R.id.category_spinner);
		
		mManager = new RecipeManager(getActivity());
		mAnalyticsHelper = new AnalyticsHelper(getActivity());
		
		setTitle(getString(R.string.add_ingredient_title));
		setPositiveButtonText(getString(R.string.ok));
		setNegativeButtonText(getString(R.string.cancel));
		
		initIngredientCategories();
		return dialogView;
	}

	private void initIngredientCategories() {
		// If this list is empty the spinner has no selection, and onPressButtonPositive passes a
		// null category.
		mCategoryList = mManager.getIngredientCategories();
		
		ArrayAdapter<IngredientCategory> adapter = new ArrayAdapter<IngredientCategory>(getActivity(), android.R.layout.simple_spinner_item, mCategoryList);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCategorySpinner.setAdapter(adapter);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		// The button is looked up here, not in onCreateDialogView, because an AlertDialog hands
		// out its buttons only once it is shown.
		mOkButton = ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
		
		// Only length is checked, so a name of spaces still enables OK.
		if (mIngredientName.getText().length() == 0) {
			mOkButton.setEnabled(false);
		}
		else {
			mOkButton.setEnabled(true);
		}
		
		// Each edit repeats the same empty check, so OK follows the field's length as the user
		// types.
		mIngredientName.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				handleText();
				
			}
			
			private void handleText()
			{
				if (mIngredientName.getText().length() == 0) {
					mOkButton.setEnabled(false);
				}
				else {
					mOkButton.setEnabled(true);
				}
			}
		});
	}
	
	public void showIngredientExistingMessage() {
        ExtendedDialogFragment dialog = new ExtendedDialogFragment();
        dialog.setMessageText(getString(R.string.ingredient_existing_message));
        dialog.setTitle(getString(R.string.alert));
        dialog.setPositiveButtonText(getString(R.string.ok));
        dialog.setShowNegativeButton(false);
        dialog.setCancelable(true);
            
        // Shows the alert through the activity's support fragment manager with the tag "Message",
        // so the activity must be a FragmentActivity.
        dialog.show(getActivity().getSupportFragmentManager(), "Message");
    }

	@Override
	public Object onPressButtonPositive(DialogInterface dialog,
			PressButtonEventArgs args) {
		Ingredient item = new Ingredient();
		
		item.setName(mIngredientName.getText().toString());
		// getSelectedItem returns null when the spinner has no categories.
		item.setCategory((IngredientCategory)mCategorySpinner.getSelectedItem());

		// Duplicates are judged by the untrimmed name alone; the category plays no part.
		if (mManager.isIngredientInPantry(item.getName())) {
			showIngredientExistingMessage();
			// Sets args.DismissDialog to false on the duplicate path, and nothing is added.
			args.DismissDialog = false;
		}
		else {
			mManager.addIngredientToPantry(item);
			String message = getString(R.string.ingredient_added_to_pantry);
			// The application context is used for the toast.
			Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            mAnalyticsHelper.logAddIngredientToPantry();
		}
		
		return null;
	}
}
