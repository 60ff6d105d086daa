/*
 * Drives AddEditRecipeActivity end to end under Robolectric and checks what reaches the database
 * through RecipeManager. Each test starts from a fresh database seeded with English data, fills or
 * edits the screen through its views, dialogs and the results of the activities it starts, and
 * then saves through the action bar's done button. The helpers simulate what outside screens
 * return: the pantry's chosen ingredients, a camera photo, and a cropped image. The tests cover a
 * full new recipe, saving before the spinners load, moving ingredients and renaming or deleting
 * groups, a dialog that comes back after recreation, and the prompts about an empty name and
 * unsaved changes.
 */
package com.mibelor.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.IngredientsList;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.RecipeIngredientsGroup;
import com.mibelor.android.fragments.EditRecipeIngredientsFragment;
import com.mibelor.android.manager.RecipeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddEditRecipeTest {

    private RecipeManager recipes;
    private AddEditRecipeActivity activity;

    @Before
    public void setUp() throws Exception {
        // Every test starts with an empty database, then seeds the English reference data that the
        // category and difficulty spinners expect.
        TestSupport.freshDatabase();
        TestSupport.seed("en");
        // Granted up front so the image handling can write its files without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecipeBookDatabaseManager.getInstance().openDatabase();
        recipes = new RecipeManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        RecipeBookDatabaseManager.getInstance().closeDatabase();
    }

    private void start(Intent intent) throws Exception {
        // setup and visible attach real views, so clicks and findViewById work.
        activity = Robolectric.buildActivity(AddEditRecipeActivity.class, intent).setup().visible().get();
        Spinner categories = activity.findViewById(R.id.recipe_category_spinner);
        // The category spinner's adapter arrives later than setup, and the tests select spinner
        // rows by position, so this waits until it is set.
        TestSupport.waitFor(() -> categories.getAdapter() != null);
    }

    /**
     * Finds the ingredients page among the activity's fragments, failing the test outright if it
     * has not been created yet.
     */
    private EditRecipeIngredientsFragment ingredientsPage() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof EditRecipeIngredientsFragment) return (EditRecipeIngredientsFragment) f;
        throw new AssertionError("no ingredients page");
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps a group's add button and answers for the pantry with the ingredients named. */
    private void fillFromPantry(int groupNumber, String... names) {
        // A RecyclerView only creates its rows during layout, so measuring and laying it out is
        // needed before getChildAt can find a group's row. Group numbers start at 1, hence the
        // minus one.
        RecyclerView groups = activity.findViewById(R.id.ingredients_list);
        groups.measure(0, 0);
        groups.layout(0, 0, 1000, 4000);
        groups.getChildAt(groupNumber - 1).findViewById(R.id.add_ingredients_button).performClick();
        // Asserts that the pantry screen was asked for, and that the request carries the group
        // number. Then it adds the named ingredients to the basket inside that same bundle and
        // returns the bundle as the pantry's result.
        Intent pantry = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PantryActivity.class.getName(), pantry.getComponent().getClassName());
        Bundle sent = pantry.getBundleExtra("extra_bundle");
        assertEquals(groupNumber, sent.getInt("groupNumber"));
        IngredientsList basket = sent.getParcelable("ingredients");
        for (String name : names) {
            IngredientInGroup ingredient = new IngredientInGroup();
            ingredient.setName(name);
            ingredient.setGroupNumber(groupNumber);
            basket.addIngredient(ingredient, true);
        }
        shadowOf(activity).receiveResult(pantry, Activity.RESULT_OK, new Intent().putExtra("extra_bundle", sent));
    }

    private void pickPictureWithTheCamera() throws Exception {
        // Registers a pretend camera for the image-capture action, so the activity finds an app
        // able to take the photo.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        activity.findViewById(R.id.recipe_image).performClick();
        // The first entry of the picture dialog is treated as the camera choice.
        AlertDialog choices = TestSupport.dialog();
        shadowOf(choices).clickOnItem(0);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Writes a few bytes at the temporary path the activity is expected to read the photo
        // from, then returns with no data, as a camera that saved to a given file does.
        File photo = new File(activity.getExternalCacheDir(), "TMP_ACTION_IMAGE_CAPTURE_FILE.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) { out.write(new byte[] {1, 2, 3}); }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);

        // Receiving the photo is expected to open the cropper. The test writes a real drawable to
        // the path the cropper was told to fill, so the saved image is a readable file.
        Intent cropper = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.vm.common.imagepicker.CropperActivity", cropper.getComponent().getClassName());
        String cropped = cropper.getStringExtra("cropped_image_path");
        try (java.io.InputStream in = activity.getResources().openRawResource(R.drawable.meal);
             FileOutputStream out = new FileOutputStream(cropped)) { com.vm.common.utils.CommonUtils.copyStream(in, out); }
        shadowOf(activity).receiveResult(cropper, Activity.RESULT_OK, new Intent().putExtra("image_path", cropped));
    }

    private void save() {
        // The done button lives in the action bar's custom view, not in the options menu.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        // Runs the work that saving posts to the main looper before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newRecipeIsSavedWithEveryField() throws Exception {
        start(new Intent(RuntimeEnvironment.getApplication(), AddEditRecipeActivity.class));
        // The surrounding spaces check that the name is trimmed, because the lookup below is by
        // exact name "Lasagne".
        type(R.id.recipe_name, "  Lasagne ");
        type(R.id.servings, "6");
        type(R.id.preparation_time, "30 minutes");
        type(R.id.cooking_time, "45 minutes");
        type(R.id.presentation, "Sunday lunch");
        type(R.id.source, "http://127.0.0.1/lasagne");
        ((Spinner) activity.findViewById(R.id.recipe_category_spinner)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.difficulty_spinner)).setSelection(2);
        ((RatingBar) activity.findViewById(R.id.rating_bar)).setRating(4);
        // Runs while the first page is showing, because the image view is on that page.
        pickPictureWithTheCamera();

        activity.getViewPager().setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        fillFromPantry(1, "Flour", "Eggs");
        // Adding a group through the floating button works only while the button is visible, so
        // this is asserted first.
        assertEquals(android.view.View.VISIBLE, ingredientsPage().getFloatingActionButton().getVisibility());
        ingredientsPage().getFloatingActionButton().performClick();
        AlertDialog group = TestSupport.dialog();
        ((EditText) group.findViewById(R.id.edit_text)).setText("Sauce");
        group.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new group becomes number 2, and its row is found at index 1.
        fillFromPantry(2, "Tomato");

        activity.getViewPager().setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.recipe_preparation, "Layer and bake.");
        save();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Reloads by id so the assertions read what was stored, not the activity's copy.
        Recipe saved = recipes.getRecipe(recipes.getRecipesByName("Lasagne").get(0).getId());
        assertEquals("6", saved.getServings());
        assertEquals("30 minutes", saved.getPreparationTime());
        assertEquals("45 minutes", saved.getCookingTime());
        assertEquals("Sunday lunch", saved.getPresentation());
        assertEquals("http://127.0.0.1/lasagne", saved.getImportUrl());
        // With the English seed, category row 3 is expected to be "Main courses" and difficulty
        // row 2 to be "MEDIUM".
        assertEquals("Main courses", saved.getRecipeCategory().getName());
        assertEquals("MEDIUM", saved.getRecipeDifficulty().getCode());
        assertEquals(Integer.valueOf(4), saved.getRating());
        assertEquals("Layer and bake.", saved.getRecipeTxt());
        assertTrue(new File(saved.getImageLink()).exists());
        assertEquals(2, saved.getIngredientsGroupsCount());
        assertEquals(2, saved.getRecipeIngredientsGroup(1).getIngredientsCount());
        assertEquals("Sauce", saved.getRecipeIngredientsGroup(2).getGroupName());
        assertNotNull(saved.getRecipeIngredientsGroup(2).getIngredientsList().getIngredient("Tomato"));
    }

    /**
     * Saving a stored recipe before its spinners have loaded must keep the category and difficulty
     * it already had.
     */
    @Test
    public void savingBeforeTheSpinnersLoadKeepsCategoryAndDifficulty() throws Exception {
        Recipe stored = recipes.saveRecipe(TestSupport.sampleRecipe("Apple pie"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEditRecipeActivity.class)
                .putExtra("recipe", recipes.getRecipe(stored.getId()));
        // Built without waiting for the category adapter, unlike start, so save runs while the
        // spinners may still be empty.
        activity = Robolectric.buildActivity(AddEditRecipeActivity.class, intent).setup().get();
        save();
        Recipe saved = recipes.getRecipe(stored.getId());
        assertEquals("Starters", saved.getRecipeCategory().getName());
        assertEquals("MEDIUM", saved.getRecipeDifficulty().getCode());
    }

    @Test
    public void recipeIsEditedIngredientMovedAndGroupsChanged() throws Exception {
        Recipe stored = recipes.saveRecipe(TestSupport.sampleRecipe("Apple pie"));
        start(new Intent(RuntimeEnvironment.getApplication(), AddEditRecipeActivity.class)
                .putExtra("recipe", recipes.getRecipe(stored.getId())));
        type(R.id.recipe_name, "Apple tart");
        activity.getViewPager().setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        EditRecipeIngredientsFragment page = ingredientsPage();

        // Move the flour of "Dough" to "Sauce": it leaves its old group.
        IngredientInGroup flour = activity.getRecipe().getRecipeIngredientsGroup(1).getIngredientsList().getIngredient("Flour");
        page.showMoveIngredientToGroupDialog(flour);
        AlertDialog move = TestSupport.dialog();
        ListView groups = move.findViewById(R.id.list);
        // Picks the second row of the move dialog's group list, which is expected to be the second
        // group.
        groups.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // Rename "Sauce" through its menu, then delete "Dough".
        RecipeIngredientsGroup sauce = activity.getRecipe().getRecipeIngredientsGroup(2);
        page.onMenuItemClick(new RoboMenuItem(R.id.action_edit_ingredients_group), sauce);
        AlertDialog rename = TestSupport.dialog();
        ((EditText) rename.findViewById(R.id.edit_text)).setText("Filling");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the first group happens after the move, so Flour survives while Eggs goes with
        // the deleted group.
        page.onMenuItemClick(new RoboMenuItem(R.id.action_delete_ingredients_group), activity.getRecipe().getRecipeIngredientsGroup(1));
        save();

        Recipe saved = recipes.getRecipe(stored.getId());
        assertEquals("Apple tart", saved.getName());
        // After the first group is deleted, the renamed group is the only one left and becomes
        // group 1.
        assertEquals(1, saved.getIngredientsGroupsCount());
        RecipeIngredientsGroup filling = saved.getRecipeIngredientsGroup(1);
        assertEquals("Filling", filling.getGroupName());
        assertNotNull(filling.getIngredientsList().getIngredient("Flour"));
        assertNotNull(filling.getIngredientsList().getIngredient("Tomato"));
        assertNull(filling.getIngredientsList().getIngredient("Eggs"));
    }

    @Test
    public void ingredientDialogWhoseNameWasClearedComesBackAfterRecreation() throws Exception {
        Recipe stored = recipes.saveRecipe(TestSupport.sampleRecipe("Apple pie"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEditRecipeActivity.class)
                .putExtra("recipe", recipes.getRecipe(stored.getId()));
        ActivityController<AddEditRecipeActivity> controller = Robolectric.buildActivity(AddEditRecipeActivity.class, intent).setup().visible();
        activity = controller.get();
        activity.getViewPager().setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ingredientsPage().showEditIngredientDialog(activity.getRecipe().getRecipeIngredientsGroup(1).getIngredientsList().getIngredient("Flour"));
        ((EditText) TestSupport.dialog().findViewById(R.id.ingredient_name_editbox)).setText("");

        // recreate tears down and rebuilds the activity with its saved state, as a configuration
        // change does.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog edit = TestSupport.dialog();
        assertEquals("", ((EditText) edit.findViewById(R.id.ingredient_name_editbox)).getText().toString());
        assertFalse(edit.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void emptyNameAsksAndLeavingWithChangesAsksToSave() throws Exception {
        start(new Intent(RuntimeEnvironment.getApplication(), AddEditRecipeActivity.class));
        type(R.id.servings, "2");
        save();
        AlertDialog confirm = TestSupport.dialog();
        assertEquals("The recipe has no name. Save it anyway?", shadowOf(confirm).getMessage().toString());
        // The negative button declines saving the nameless recipe, so the screen stays open.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        AlertDialog leave = TestSupport.dialog();
        assertEquals("Save the changes to this recipe before leaving?", shadowOf(leave).getMessage().toString());
        // Declining to save on leave discards the edits; the empty recipe table proves nothing was
        // written.
        leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(0, recipes.getRecipesCursor(null, null, RecipeManager.SORT_RECIPE_BY_NAME).getCount());
    }
}
