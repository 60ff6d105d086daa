/*
 * Lets the user pick a new folder for recipe pictures and, once the user confirms, stores it and
 * re-saves recipes so their pictures move there. exec starts the folder chooser, and its result
 * comes back through onActivityResult. That method checks the folder and may show a yes/no dialog
 * that cannot be cancelled, and onDialogResult then saves the path and moves the pictures. Between
 * these steps the chosen path lives in mPath, so the owner must call onSave and pass the saved
 * bundle back to the constructor when the activity is recreated while the dialog is showing.
 */
package com.mibelor.android.settings;

import android.database.Cursor;

import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.manager.RecipeManager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.mibelor.android.R;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.documentchooser.DocumentChooser;
import com.vm.common.fragments.ExtendedDialogFragment;

import java.io.File;

public class RecipesPicturesFolderSetting extends SettingItem
    implements PreferenceManager.OnActivityResultListener, ExtendedDialogFragment.OnDialogResultListener {

    /**
     * Bundle key for mPath, written by onSave and read back in the constructor.
     */
    private final String PATH = "com.mibelor.android.settings.RecipesPicturesFolderSetting.PATH";
    /**
     * Fragment tag for the confirm dialog, used both to show it and to find it again in the
     * constructor.
     */
    private final String MOVE_PICTURES_CONFIRM_DIALOG = "com.mibelor.android.settings.RecipesPicturesFolderSetting.MOVE_PICTURES_CONFIRM_DIALOG";
    private final int MOVE_PICTURES_CONFIRM_DIALOG_ID = 1;
    /**
     * Request code for the chooser; onActivityResult ignores results that carry any other code.
     */
    private final int GET_FOLDER_PATH = 100;

    private SettingPreferencesHelper mSettingPreferencesHelper;
    private ExtendedActivity mActivity;

    /**
     * Folder picked in the chooser but not yet confirmed; null until a result arrives or a saved
     * state restores it.
     */
    private String mPath;

    public RecipesPicturesFolderSetting(ExtendedActivity activity, Bundle savedInstanceState) {
        if(savedInstanceState!=null){
            mPath = savedInstanceState.getString(PATH);
        }

        mSettingPreferencesHelper = new SettingPreferencesHelper(activity);
        mActivity = activity;

        // The app name fills the format placeholder in the title string.
        title = String.format(activity.getString(R.string.my_cookbox_recipe_images_folder), activity.getString(R.string.app_name));
        description = mSettingPreferencesHelper.getRecipesPicturesFolderPath();
        type = BUTTON_TYPE;
        value = mSettingPreferencesHelper.getRecipesPicturesFolderPath();

        // Registers this instance as an activity-result listener before exec can start the
        // chooser.
        mActivity.registerOnActivityResultListener(this);

        // If a confirm dialog with this tag is already showing, for example after recreation, it
        // is pointed at this instance so its answer still reaches onDialogResult.
        ExtendedDialogFragment dialog = (ExtendedDialogFragment)mActivity.getSupportFragmentManager().findFragmentByTag(MOVE_PICTURES_CONFIRM_DIALOG);
        if(dialog !=null){
            dialog.setOnDialogResultListener(this);
        }
    }

    public void onSave(Bundle outState){
        outState.putString(PATH, mPath);
    }

    @Override
    public void exec() {
        chooseFolder();
    }

    private void chooseFolder(){
        // The extras configure the chooser: the stored folder is passed as its start directory,
        // and the result returns under GET_FOLDER_PATH.
        Intent intent = new Intent(mActivity, DocumentChooser.class);
        intent.putExtra("mode", 1);
        intent.putExtra("startDirPath", mSettingPreferencesHelper.getRecipesPicturesFolderPath());
        intent.putExtra("extraTitle", mActivity.getString(R.string.choose_folder));
        mActivity.startActivityForResult(intent, GET_FOLDER_PATH);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cases: if the old and new folders resolve to the same absolute path and the new one is
        // writable, neither branch runs and nothing changes; a different writable folder asks for
        // confirmation; any unwritable folder, same or not, only shows the toast.
        if(requestCode == GET_FOLDER_PATH && resultCode== Activity.RESULT_OK){
            mPath = data.getStringExtra("selectedPath");

            File oldFolder = new File(mSettingPreferencesHelper.getRecipesPicturesFolderPath());
            File newFolder = new File(mPath);

            if(!oldFolder.getAbsolutePath().equals(newFolder.getAbsolutePath()) && newFolder.canWrite()){
                askSaveNewFolderConfirm();
            } else if(!newFolder.canWrite()){
                showCannotWriteFolderMessage();
            }
        }

        // Returns false on every path, including when the request code matched.
        return false;
    }

    public void showCannotWriteFolderMessage() {
        String message = mActivity.getString(R.string.cannot_write_folder);
        Toast.makeText(mActivity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    private void askSaveNewFolderConfirm(){
        // The dialog ID is checked in onDialogResult to tell this dialog's answers from those of
        // any other dialog.
        ExtendedDialogFragment dialog = new ExtendedDialogFragment(MOVE_PICTURES_CONFIRM_DIALOG_ID);

        dialog.setMessageText(mActivity.getString(R.string.new_folder_pictures));
        dialog.setTitle(mActivity.getString(R.string.alert));
        dialog.setPositiveButtonText(mActivity.getString(R.string.yes));
        dialog.setNegativeButtonText(mActivity.getString(R.string.no));
        dialog.setOnDialogResultListener(this);
        // The dialog cannot be cancelled, so the user must answer yes or no.
        dialog.setCancelable(false);

        dialog.show(mActivity.getSupportFragmentManager(), MOVE_PICTURES_CONFIRM_DIALOG);
    }

    @Override
    public void onDialogResult(ExtendedDialogFragment dialog, Integer which, Object info) {
        // The null check on which comes first, because comparing a null Integer with an int would
        // unbox it and throw.
        if(dialog.getDialogId() == MOVE_PICTURES_CONFIRM_DIALOG_ID && which!=null && which == DialogInterface.BUTTON_POSITIVE){
            // The path is stored before the move, so the recipes re-saved in moveRecipesPictures
            // see the new folder.
            mSettingPreferencesHelper.setRecipesPicturesFolderPath(mPath);
            description = mPath;
            moveRecipesPictures();
        }
    }

    /**
     * Saving a recipe copies its picture into the pictures folder when it lies elsewhere, so each
     * recipe with a picture is saved again to move it to the new folder.
     */
    private void moveRecipesPictures(){
        RecipeManager recipeManager = new RecipeManager(mActivity);
        // The database is opened before the cursor is read and closed only after the cursor is
        // closed.
        RecipeBookDatabaseManager.getInstance().openDatabase();
        Cursor cursor = recipeManager.getRecipesCursor(null, null, RecipeManager.SORT_RECIPE_BY_NAME);
        while (cursor.moveToNext()) {
            Recipe recipe = recipeManager.getRecipe(recipeManager.cursorToRecipeId(cursor));
            if (recipe.getImageLink() != null)
                recipeManager.saveRecipe(recipe);
        }
        cursor.close();
        RecipeBookDatabaseManager.getInstance().closeDatabase();
    }
}
