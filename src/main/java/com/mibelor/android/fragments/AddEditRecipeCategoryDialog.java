/*
 * Edits a recipe category's name through the text box of EditTextDialogFragment. The class itself
 * keeps the category object and a new-category flag, saves and restores both across recreation,
 * and copies the base class's current text into the category when the positive button is pressed.
 */
package com.mibelor.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.mibelor.android.entities.RecipeCategory;
import com.vm.common.fragments.ExtendedDialogFragment;

public class AddEditRecipeCategoryDialog extends EditTextDialogFragment {
    
    private final String RECIPE_CATEGORY = "category";
    private final String IS_NEW_CATEGORY = "isNewCategory";
    /**
     * Defaults to a fresh category, so a positive press still has an object to name when
     * setRecipeCategory was never called.
     */
    private RecipeCategory mRecipeCategory = new RecipeCategory();
    private boolean mIsNewCategory;
    
    public RecipeCategory getRecipeCategory() {
        return mRecipeCategory;
    }
    
    public void setRecipeCategory(RecipeCategory category) {
        mRecipeCategory = category;
        // The name goes to the base class's text through setText, and the caller's instance is
        // kept for the later rename.
        setText(category.getName());
    }
    
    public boolean isNewCategory() {
        return mIsNewCategory;
    }
    
    public void setIsNewCategory(boolean isNewCategory) {
        mIsNewCategory = isNewCategory;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // The category is saved as a Serializable, unlike the Parcelable used for ingredient
        // groups.
        outState.putSerializable(RECIPE_CATEGORY, mRecipeCategory);
        outState.putBoolean(IS_NEW_CATEGORY, mIsNewCategory);
    }
    
    @Override
    public View onCreateDialogView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The fields are restored before super builds the text view.
        if (savedInstanceState != null) {
            mRecipeCategory = (RecipeCategory)savedInstanceState.getSerializable(RECIPE_CATEGORY);
            mIsNewCategory = savedInstanceState.getBoolean(IS_NEW_CATEGORY);
        }
        
        return super.onCreateDialogView(inflater, savedInstanceState);
    }

    /* (non-Javadoc)
     * @see com.vm.common.fragments.ExtendedDialogFragment#onPressButtonPositive(android.content.DialogInterface, com.vm.common.fragments.ExtendedDialogFragment.PressButtonEventArgs)
     */
    @Override
    public Object onPressButtonPositive(DialogInterface dialog, ExtendedDialogFragment.PressButtonEventArgs args) {
        // The text is stored exactly as getText returns it, with no trimming here.
        mRecipeCategory.setName(getText());
        
        return null;
    }
}
