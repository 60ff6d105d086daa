/*
 * Base for screens that import one recipe: a subclass calls importRecipe, which saves at once when
 * the name is empty or unused, or else asks whether to insert as new, overwrite or cancel. The
 * answer arrives in onDialogResult, which either saves through finishImportRecipe or finishes the
 * activity. finishImportRecipe sets mImported and calls the subclass's onImportRecipeCompleted,
 * after which further importRecipe calls do nothing. The pending recipe and the imported flag go
 * into the instance state, and a dialog that survived recreation is given this activity as
 * listener again in onCreate.
 */
package com.mibelor.android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibelor.android.entities.Recipe;
import com.mibelor.android.manager.RecipeManager;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.fragments.ExtendedDialogFragment;

import java.util.ArrayList;

public abstract class ImportRecipeBaseActivity extends ExtendedActivity implements ExtendedDialogFragment.OnDialogResultListener
{

    /**
     * Dialog id checked in onDialogResult so only answers from the import confirmation are acted
     * on.
     */
    private final int IMPORT_CONFIRM_DIALOG = 1;
    private final String RECIPE_TO_IMPORT = "ImportRecipeBaseActivity.mRecipeToImport";
    private final String IMPORTED = "ImportRecipeBaseActivity.Imported";
    /**
     * Recipe waiting for the user's answer; set in askImportConfirm and read in onDialogResult.
     */
    private Recipe mRecipeToImport;
    private ExtendedDialogFragment mImportConfirmMessageBox;
    private final String IMPORT_CONFIRM_DIALOG_NAME = "confirmImportMessage";
    private RecipeManager mRecipeManager;

    /**
     * Once true, importRecipe ignores every call; it is kept across recreation.
     */
    private boolean mImported = false;

    public boolean isImported()
    {
        return mImported;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Restores the pending recipe so a confirmation answered after recreation still has a
        // recipe to save.
        if(savedInstanceState != null)
        {
            mRecipeToImport = savedInstanceState.getParcelable(RECIPE_TO_IMPORT);
            mImported = savedInstanceState.getBoolean(IMPORTED);
        }

        // The confirm dialog is found by its tag after recreation and given this activity as
        // listener again, so its answer still reaches onDialogResult.
        mImportConfirmMessageBox = (ExtendedDialogFragment)getSupportFragmentManager().findFragmentByTag(IMPORT_CONFIRM_DIALOG_NAME);
        if(mImportConfirmMessageBox != null)
        {
            mImportConfirmMessageBox.setOnDialogResultListener(this);
        }

        mRecipeManager = new RecipeManager(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable(RECIPE_TO_IMPORT, mRecipeToImport);
        outState.putBoolean(IMPORTED, mImported);
    }

    abstract protected void onImportRecipeCompleted(Recipe recipe);

    public void importRecipe(Recipe recipe)
    {
        if(!mImported)
        {
            // A recipe of the same name is kept or replaced as the user chooses.
            if(TextUtils.isEmpty(recipe.getName()) || mRecipeManager.getRecipesByName(recipe.getName()).isEmpty())
            {
                finishImportRecipe(recipe);
            }
            else
            {
                askImportConfirm(recipe);
            }
        }
    }

    private void askImportConfirm(Recipe recipe)
    {
        mRecipeToImport = recipe;
        mImportConfirmMessageBox = new ExtendedDialogFragment(IMPORT_CONFIRM_DIALOG);
        // The number of same-name recipes picks the message: more than one uses the multiples text
        // with the count filled in, e.g. three matches pass "3"; exactly one uses the plain text.
        ArrayList<Recipe> sameNameRecipes = mRecipeManager.getRecipesByName(recipe.getName());
        if(sameNameRecipes.size() > 1)
        {
            mImportConfirmMessageBox.setMessageText((String.format(getString(R.string.import_recipe_confirm_multiples),Integer.toString(sameNameRecipes.size()))));
        }
        else
        {
            mImportConfirmMessageBox.setMessageText(getString(R.string.import_recipe_confirm));
        }

        mImportConfirmMessageBox.setTitle(getString(R.string.alert));
        mImportConfirmMessageBox.setShowNeutralButton(true);
        mImportConfirmMessageBox.setPositiveButtonText(getString(R.string.import_insert_new));
        mImportConfirmMessageBox.setNeutralButtonText(getString(R.string.import_overwrite));
        mImportConfirmMessageBox.setNegativeButtonText(getString(R.string.cancel));
        mImportConfirmMessageBox.setOnDialogResultListener(this);
        // Not cancelable, so the dialog closes only through one of its three buttons.
        mImportConfirmMessageBox.setCancelable(false);
        mImportConfirmMessageBox.show(getSupportFragmentManager(), IMPORT_CONFIRM_DIALOG_NAME);
    }

    @Override
    public void onDialogResult(ExtendedDialogFragment dialog, Integer buttonId, Object extraData)
    {
        // A null buttonId, or a dialog with another id, is ignored.
        if(dialog.getDialogId() == IMPORT_CONFIRM_DIALOG && buttonId != null)
        {
            if(buttonId != null && buttonId == DialogInterface.BUTTON_NEUTRAL)
            {
                // Overwrite: the existing recipe found by name lends its id, rating, difficulty
                // and favorite flag to the import before saving; without an existing id the recipe
                // is saved unchanged.
                Recipe existingRecipe = mRecipeManager.getRecipe(mRecipeToImport.getName());
                if(existingRecipe != null && existingRecipe.getId() != null)
                {
                    mRecipeToImport.setId(existingRecipe.getId());
                    mRecipeToImport.setRating(existingRecipe.getRating());
                    mRecipeToImport.setRecipeDifficulty(existingRecipe.getRecipeDifficulty());
                    mRecipeToImport.setIsFavorite(existingRecipe.isFavorite());
                }
                finishImportRecipe(mRecipeToImport);
            }
            else if(buttonId != null && buttonId == DialogInterface.BUTTON_POSITIVE)
            {
                // Insert as new saves the recipe as it came in, beside the same-name ones.
                finishImportRecipe(mRecipeToImport);
            }
            else if(buttonId != null && buttonId == DialogInterface.BUTTON_NEGATIVE)
            {
                // Cancel closes the activity without saving.
                finish();
            }

        }

    }

    private void finishImportRecipe(Recipe recipe)
    {
        // Saves, sets the flag, then notifies the subclass; the flag is set before the callback,
        // so an importRecipe call made from it is ignored.
        mRecipeManager.saveImportedRecipe(recipe);
        mImported = true;
        onImportRecipeCompleted(recipe);
    }


}
