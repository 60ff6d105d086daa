/*
 * Edits a recipe across three pager pages (details, ingredients, preparation) and saves it through
 * RecipeManager. The recipe comes from saved state or the launching intent, or starts new. The
 * detail and preparation fragments call the bind methods to hand over their views, and
 * setViewDataToRecipe copies whatever is bound back into mRecipe before saving, before state
 * saving and before the emptiness check. Save asks first only for a new recipe with no name, while
 * quit and back ask only when there is something to lose. Dialog answers arrive in onDialogResult,
 * routed by dialog id, and finish the activity with RESULT_OK or RESULT_CANCELED.
 */
package com.mibelor.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mibelor.android.entities.Difficulty;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.RecipeCategory;
import com.mibelor.android.fragments.EditRecipeIngredientsFragment;
import com.mibelor.android.fragments.EditRecipePreparationFragment;
import com.mibelor.android.fragments.MainRecipeEditFragment;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.utils.AnalyticsHelper;
import com.vm.common.actionbar.ActionBarHandler;
import com.vm.common.actionbar.ExtendedActionBarHandler;
import com.vm.common.activities.ExtendedViewPagerActivity;
import com.vm.common.fragments.ExtendedDialogFragment;
import com.vm.common.permissions.RequestMandatoryPermission;
import com.vm.common.utils.LogHelper;
import com.vm.common.view.PagerSlidingTabStrip;

/**
 * Recipe edit activity.
 */
@RequestMandatoryPermission
public class AddEditRecipeActivity extends ExtendedViewPagerActivity implements PagerSlidingTabStrip.ViewTabProvider,
        ExtendedActionBarHandler.ConfirmButtonListener, ExtendedActionBarHandler.CancelButtonListener, ExtendedDialogFragment.OnDialogResultListener {

    private EditText mRecipeName;
    private EditText mPreparationTime;
    private EditText mCookingTime;
    private EditText mPresentation;
    private EditText mSource;
    private EditText mServings;

    /**
     * The only field of the preparation page, bound on its own by bindRecipePreparationToView.
     */
    private EditText mRecipeTxt;

    private Spinner mCategory;
    private Spinner mDifficulty;

    private Recipe mRecipe;
    /**
     * Kept apart from mRecipe and copied into it only by setViewInfoToRecipe, so only while the
     * detail page is bound; it is carried across state saves under its own key.
     */
    private String mRecipeImagePath;

    public static final String EXTRA_RECIPE = "recipe";

    /**
     * Ids given to ExtendedDialogFragment and compared in onDialogResult to tell the two
     * confirmations apart.
     */
    private final int SAVE_CONFIRM_DIALOG = 1;
    private final int DISCARD_CONFIRM_DIALOG = 2;

    private ExtendedDialogFragment mSaveConfirmMessageBox;
    private ExtendedDialogFragment mCancelConfirmMessageBox;

    /**
     * Set once the matching fragment has bound its views; until then the view fields are null and
     * setViewDataToRecipe skips that page, leaving the recipe's values as they were.
     */
    private boolean mRecipeInfoBindingActive = false;
    private boolean mRecipePreparationBindingActive = false;

    private AnalyticsHelper mAnalyticsHelper;

    public void setRecipeImagePath(String imagePath){
        mRecipeImagePath = imagePath;
    }

    public void bindRecipeInfoToView(View fragmentView){
        mRecipeName = (EditText)fragmentView.findViewById(R.id.recipe_name);
        mPreparationTime = (EditText)fragmentView.findViewById(R.id.preparation_time);
        mCookingTime = (EditText)fragmentView.findViewById(R.id.cooking_time);
        mPresentation = (EditText)fragmentView.findViewById(R.id.presentation);
        mSource = (EditText)fragmentView.findViewById(R.id.source);
        mServings = (EditText)fragmentView.findViewById(R.id.servings);
        mCategory = (Spinner)fragmentView.findViewById(R.id.recipe_category_spinner);
        mDifficulty = (Spinner)fragmentView.findViewById(R.id.difficulty_spinner);
        mRecipeInfoBindingActive = true;
    }

    public void bindRecipePreparationToView(View fragmentView){
        mRecipeTxt = (EditText)fragmentView.findViewById(R.id.recipe_preparation);
        mRecipePreparationBindingActive = true;
    }

    public Recipe getRecipe(){
        return mRecipe;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.infoLog("RecipeBook", "Add edit activity on create...");

        mAnalyticsHelper = new AnalyticsHelper(this);

        // Starts from an empty Recipe, whose null id marks it as new. Saved state is checked
        // before the intent extra, so edits made before a restart are not replaced by the recipe
        // the screen was opened with.
        mRecipe = new Recipe();
        //set current information
        if (savedInstanceState != null){
            mRecipe = savedInstanceState.getParcelable(EXTRA_RECIPE);
        }
        else{
            Recipe extraRecipe = getIntent().getParcelableExtra(EXTRA_RECIPE);
            if(extraRecipe != null){
                // The image path is taken from the incoming recipe only on first creation; after a
                // restart it comes back in onRestoreInstanceState instead.
                mRecipeImagePath = extraRecipe.getImageLink();
                mRecipe = extraRecipe;
            }
        }

        // Dialogs that survived a restart are found again by tag and given this activity as
        // listener, so their answers reach the new instance.
        mSaveConfirmMessageBox = (ExtendedDialogFragment)getSupportFragmentManager().findFragmentByTag("confirmSaveMessage");
        mCancelConfirmMessageBox = (ExtendedDialogFragment)getSupportFragmentManager().findFragmentByTag("confirmCancelMessage");

        if (mSaveConfirmMessageBox != null){
            mSaveConfirmMessageBox.setOnDialogResultListener(this);
        }

        if (mCancelConfirmMessageBox != null){
            mCancelConfirmMessageBox.setOnDialogResultListener(this);
        }

        initPagerSlidingTabStrip();
        setViewTabProvider(this);
    }

    private void initPagerSlidingTabStrip(){
        getPagerSlidingTabStrip().setDividerColor(Color.TRANSPARENT);
        getPagerSlidingTabStrip().setTabBackground(R.drawable.tab_background);
        getPagerSlidingTabStrip().setBackgroundColor(getResources().getColor(R.color.sliding_tab_color));
        getPagerSlidingTabStrip().setIndicatorColorResource(R.color.color_primary);
    }

    @Override
    public View getPageTabView(int position) {
        // Each tab is a custom view from tab_layout, titled with the page title the pager adapter
        // gives for that position.
        View pageTabView = getLayoutInflater().inflate(R.layout.tab_layout, null);
        ((TextView)pageTabView.findViewById(R.id.title)).setText(getViewPagerAdapter().getPageTitle(position));
        return pageTabView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pulls unsaved edits from the bound views into mRecipe first, so the parceled recipe
        // holds what the user typed; onCreate reads it back under EXTRA_RECIPE.
        setViewDataToRecipe();
        outState.putParcelable(EXTRA_RECIPE, mRecipe);
        outState.putString("imagePath", mRecipeImagePath);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null){
            // Restores the image path, which onCreate does not read from saved state.
            mRecipeImagePath = savedInstanceState.getString("imagePath");
        }
    }

    @Override
    public ActionBarHandler onCreateActionBarHandler(Bundle savedInstanceState) {
        ExtendedActionBarHandler handler = new ExtendedActionBarHandler(this, getSupportActionBar(), false, false, false);
        handler.setConfirmButtonText(getString(R.string.save));
        handler.setCancelButtonText(getString(R.string.quit));
        handler.setShowConfirmView(true);
        handler.setConfirmAsync(false);
        handler.setConfirmButtonListener(this);
        handler.setCancelButtonListener(this);
        return handler;
    }

    /*
    * save the recipe
    */
    private void saveRecipe()  {
        // Captured before the save call, so the choice between the insert and edit analytics
        // events does not depend on what RecipeManager does to the recipe. Example: a recipe
        // opened from the intent with an id logs an edit, and one started empty logs an insert.
        boolean isNewRecipe = (mRecipe.getId() == null);
        // copy the view data into the recipe object
        setViewDataToRecipe();

        RecipeManager recipeManager = new RecipeManager(this);
        recipeManager.saveRecipe(mRecipe);

        if (isNewRecipe) {
            mAnalyticsHelper.logInsertRecipe(mRecipe);
        } else {
            mAnalyticsHelper.logEditRecipe(mRecipe);
        }
    }


    /**
     * set mRecipe with View's data
     */
    private void setViewDataToRecipe(){
        if(mRecipeInfoBindingActive){
            setViewInfoToRecipe();
        }
        if(mRecipePreparationBindingActive){
            setViewPreparationToRecipe();
        }
    }

    /*
    * set mRecipe with recipe information view's data
    */
    private void setViewInfoToRecipe() {
        String recipeName = mRecipeName.getText().toString();
        if (recipeName != null) {
            recipeName = recipeName.trim();
        }
        mRecipe.setName(recipeName);
        mRecipe.setPreparationTime(mPreparationTime.getText().toString());
        mRecipe.setCookingTime(mCookingTime.getText().toString());
        mRecipe.setPresentation(mPresentation.getText().toString());
        mRecipe.setImportUrl(mSource.getText().toString());
        mRecipe.setServings(mServings.getText().toString());
        // Until the page has loaded its spinners, the recipe keeps its category and difficulty.
        if (mCategory.getSelectedItem() != null)
            mRecipe.setRecipeCategory((RecipeCategory) mCategory.getSelectedItem());
        if (mDifficulty.getSelectedItem() != null)
            mRecipe.setRecipeDifficulty((Difficulty) mDifficulty.getSelectedItem());
        // Runs on every copy, so the recipe's image link follows mRecipeImagePath, including null
        // when no image was set.
        mRecipe.setImageLink(mRecipeImagePath);
    }

    /*
    * set mRecipe with recipe preparation view's data
    */
    private void setViewPreparationToRecipe() {
        mRecipe.setRecipeTxt(mRecipeTxt.getText().toString());
    }

    /**
     * Returns false while the save confirmation is showing and true once the recipe has been saved
     * and RESULT_OK set.
     */
    @Override
    public boolean onPressDoneButton() {
        // save button pressed
        return !checkConfirmNeeded();
    }

    /**
     * Returns true straight away only when nothing would be lost; otherwise it shows the discard
     * dialog and returns false, leaving the outcome to onDiscardConfirmDialogResult.
     */
    @Override
    public boolean onPressCancelButton() {
        // discard recipe
        if(!isRecipeNewAndEmpty()) {
            askCancelConfirm();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Same test as the quit button; the default back behaviour runs only for a new, empty
        // recipe.
        if(!isRecipeNewAndEmpty()) {
            askCancelConfirm();
        }
        else{
            super.onBackPressed();
        }
    }

    /**
     *
     * @return true if operation pending
     */
    private boolean checkConfirmNeeded(){
        String name;
        // Prefers the live text of the name field when the detail page is bound and falls back to
        // the recipe's stored name otherwise. Either way the name is trimmed, so a name made only
        // of spaces counts as empty.
        if(mRecipeName != null){
            name =  mRecipeName.getText() == null ? "" : mRecipeName.getText().toString();
        }
        else{
            name = mRecipe.getName();
        }
        name = name != null ? name.trim() : name;

        // Only a new recipe without a name asks first; an existing recipe is saved even with an
        // empty name. Example: a new recipe named "  " shows the dialog and returns true, while
        // the same name with an id set is saved, sets RESULT_OK and returns false.
        if (mRecipe.getId() == null && TextUtils.isEmpty(name)) {
            askSaveConfirm();
            return true;
        } else {
            saveRecipe();
            setResult(Activity.RESULT_OK);
            return false;
        }
    }

    /**
     * show alert to warn user before empty recipe saving
     */
    public void askSaveConfirm(){
        mSaveConfirmMessageBox = new ExtendedDialogFragment(SAVE_CONFIRM_DIALOG);
        mSaveConfirmMessageBox.setMessageText(getString(R.string.confirm_save_recipe_msg));
        mSaveConfirmMessageBox.setTitle(getString(R.string.alert));
        mSaveConfirmMessageBox.setPositiveButtonText(getString(R.string.yes));
        mSaveConfirmMessageBox.setNegativeButtonText(getString(R.string.no));
        mSaveConfirmMessageBox.setOnDialogResultListener(this);
        mSaveConfirmMessageBox.setCancelable(false);
        mSaveConfirmMessageBox.show(getSupportFragmentManager(), "confirmSaveMessage");
    }

    public void askCancelConfirm(){
        mCancelConfirmMessageBox = new ExtendedDialogFragment(DISCARD_CONFIRM_DIALOG);
        mCancelConfirmMessageBox.setMessageText(getString(R.string.confirm_discard_recipe_msg));
        mCancelConfirmMessageBox.setTitle(getString(R.string.alert));
        mCancelConfirmMessageBox.setPositiveButtonText(getString(R.string.yes));
        mCancelConfirmMessageBox.setNegativeButtonText(getString(R.string.no));
        mCancelConfirmMessageBox.setOnDialogResultListener(this);
        mCancelConfirmMessageBox.setCancelable(false);
        mCancelConfirmMessageBox.show(getSupportFragmentManager(), "confirmSaveMessage");
    }

    @Override
    public void onDialogResult(ExtendedDialogFragment messageBox, Integer buttonId, Object messageBoxOwner) {
        // Routed by the dialog's id rather than by its tag.
        if(messageBox.getDialogId() == SAVE_CONFIRM_DIALOG){
            onSaveConfirmDialogResult(buttonId, messageBoxOwner);
        }
        else if(messageBox.getDialogId() == DISCARD_CONFIRM_DIALOG){
            onDiscardConfirmDialogResult(buttonId, messageBoxOwner);
        }
    }

    private void onSaveConfirmDialogResult(Integer buttonId, Object messageBoxOwner){
        // The null check comes before buttonId is unboxed. Any answer other than positive leaves
        // the user in the editor with nothing saved.
        if (buttonId != null && buttonId == AlertDialog.BUTTON_POSITIVE) {
            saveRecipe();
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void onDiscardConfirmDialogResult(Integer buttonId, Object messageBoxOwner){
        // Positive saves and finishes with RESULT_OK; any other answer, including a null button
        // id, finishes with RESULT_CANCELED and saves nothing.
        if (buttonId != null && buttonId == AlertDialog.BUTTON_POSITIVE) {
            saveRecipe();
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     *
     * @return true if is a new recipe and is empty
     */
    private boolean isRecipeNewAndEmpty(){
        // Copies the bound views into mRecipe first so the test sees the current input. Only the
        // first ingredients group is counted, so the recipe must hold at least one group.
        // Category, difficulty, source and image are not checked, so they never make the recipe
        // count as non-empty.
        setViewDataToRecipe();
        return mRecipe.getId() == null
                && mRecipe.getIngredientsGroups().get(0).getIngredientsCount() == 0
                && TextUtils.isEmpty(mRecipe.getName())
                && TextUtils.isEmpty(mRecipe.getCookingTime())
                && TextUtils.isEmpty(mRecipe.getPreparationTime())
                && TextUtils.isEmpty(mRecipe.getPresentation())
                && TextUtils.isEmpty(mRecipe.getServings())
                && TextUtils.isEmpty(mRecipe.getRecipeTxt());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions 0 to 2 here must match the fragments from getPageFragment and the count of 3
        // from getPageCount, so changing one of the three needs the others changed too. Any other
        // position gets a fixed title.
        switch (position) {
            case 0:
                return getResources().getString(R.string.recipe_edit_tab);
            case 1:
                return getResources().getString(R.string.ingredients_edit_tab);
            case 2:
                return getResources().getString(R.string.edit_recipe_preparation_tab);

            default:
                return "No Title !";
        }
    }

    @Override
    public Fragment getPageFragment(int position) {
        switch (position) {
            case 0:
                return new MainRecipeEditFragment();
            case 1:
                return new EditRecipeIngredientsFragment();
            case 2:
                return new EditRecipePreparationFragment();
            default:
                return new MainRecipeEditFragment();
        }
    }

    @Override
    public int getPageCount() {
        return 3;
    }

}
