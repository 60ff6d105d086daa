/*
 * Offers the recipe categories in a spinner, headed by a placeholder entry labelled with the
 * "select" string. The positive button returns whatever item is selected.
 */
package com.mibelor.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.mibelor.android.R;
import com.mibelor.android.entities.RecipeCategory;
import com.mibelor.android.manager.RecipeManager;
import com.vm.common.fragments.ExtendedDialogFragment;

import java.util.ArrayList;

public class ChooseRecipeCategoryDialog extends ExtendedDialogFragment {

	private Spinner mCategorySpinner;
	private RecipeManager mRecipeManager;
	
	@Override
	public View onCreateDialogView(LayoutInflater inflater,
			Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.choose_recipe_category, null);
		
		mRecipeManager = new RecipeManager(getActivity());
		
		initCategorySpinner(dialogView);
		
		return dialogView;
	}
	
	public void initCategorySpinner(View view) {
        mCategorySpinner = (Spinner)view.findViewById(R.id.category_spinner);
        
        // The placeholder is inserted at index 0 of the list returned by the manager.
        ArrayList<RecipeCategory> categories = mRecipeManager.getRecipeCategories();
        
        // The placeholder is a fresh RecipeCategory that carries only a name. It starts out
        // selected, so the caller must tell it apart from a real category.
        RecipeCategory emptyCategory = new RecipeCategory();
        emptyCategory.setName(getString(R.string.select));
        categories.add(0, emptyCategory);
        
        ArrayAdapter<RecipeCategory> adapter =
            new ArrayAdapter<RecipeCategory>(getActivity(), android.R.layout.simple_spinner_item, categories);
        
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCategorySpinner.setAdapter(adapter);
    }
	
	@Override
    public Object onPressButtonPositive(DialogInterface dialog,
            PressButtonEventArgs args) {      
       // Returns null if the view was never built, since mCategorySpinner would then be null.
       return mCategorySpinner.getSelectedItem();
    }
}
