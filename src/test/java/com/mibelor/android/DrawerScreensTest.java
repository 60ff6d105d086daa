/*
 * Drives the categories, settings, about and credits screens under Robolectric, clicking list rows
 * and dialog buttons as a user would, then checks the database, the preferences and the intents
 * the screens start. Each test begins from a fresh English seed with the database open, and the
 * RecipeManager built in setUp reads results back directly. After clicks that post work, the main
 * looper is idled so the change has finished before the assertions run.
 */
package com.mibelor.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.RecipeCategory;
import com.mibelor.android.fragments.RecipeCategoriesFragment;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.settings.SettingPreferencesHelper;
import com.vm.common.documentchooser.DocumentChooser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    private RecipeManager recipes;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        TestSupport.seed("en");
        RecipeBookDatabaseManager.getInstance().openDatabase();
        recipes = new RecipeManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        RecipeBookDatabaseManager.getInstance().closeDatabase();
    }

    private static ArrayList<String> names(ArrayList<RecipeCategory> categories) {
        ArrayList<String> names = new ArrayList<>();
        for (RecipeCategory c : categories) names.add(c.getName());
        return names;
    }

    @Test
    public void categoriesAreAddedRenamedReorderedAndDeleted() throws Exception {
        Recipe soup = TestSupport.sampleRecipe("Soup");
        recipes.saveRecipe(soup);
        // Soup gets the sample recipe's category, whose deletion is checked at the end.
        ActivityController<RecipeCategoriesActivity> controller = Robolectric.buildActivity(RecipeCategoriesActivity.class).setup().visible();
        RecipeCategoriesActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.categories_list);
        // The test waits until the adapter holds the five seeded categories before it uses the
        // list.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
        RecipeCategoriesFragment page = (RecipeCategoriesFragment) activity.getSupportFragmentManager().getFragments().get(0);

        page.getFloatingActionButton().performClick();
        AlertDialog add = TestSupport.dialog();
        // The confirm button stays disabled both for an empty name and for one made only of
        // spaces.
        assertFalse("an empty name is refused", add.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) add.findViewById(R.id.edit_text)).setText("   ");
        assertFalse(add.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) add.findViewById(R.id.edit_text)).setText("Breads");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Breads is appended after the five seeded categories, at index 5.
        assertEquals("Breads", names(recipes.getRecipeCategories()).get(5));

        // Clicking row 1, the second seeded category, opens a rename dialog that turns it into
        // Pasta.
        list.performItemClick(null, 1, 1);
        AlertDialog rename = TestSupport.dialog();
        ((EditText) rename.findViewById(R.id.edit_text)).setText("Pasta");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // drop(5, 0) moves Breads from the last place to the first; the stored order is read only
        // after the activity has paused.
        page.drop(5, 0);
        controller.pause();
        assertEquals("[Breads, Starters, Pasta, Main courses, Side dishes, Desserts]", names(recipes.getRecipeCategories()).toString());
        controller.resume();

        // layOut builds the child views so that getChildAt can reach the delete button of row 1,
        // which holds Starters after the move.
        TestSupport.layOut(list);
        list.getChildAt(1).findViewById(R.id.delete_category).performClick();
        AlertDialog delete = TestSupport.dialog();
        assertEquals("Delete the category \"Starters\"? Its recipes will have no category.", shadowOf(delete).getMessage().toString());
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Breads, Pasta, Main courses, Side dishes, Desserts]", names(recipes.getRecipeCategories()).toString());
        // Soup was in Starters; once that category is deleted, its category id reads null.
        assertNull(recipes.getRecipesByName("Soup").get(0).getRecipeCategory().getId());
    }

    @Test
    public void settingsSwitchScreenOnMovePicturesAndShowTheVersion() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup().visible();
        SettingsActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.settings_list);
        // Reads the same preferences the screen writes, so each change can be checked.
        SettingPreferencesHelper prefs = new SettingPreferencesHelper(activity);

        // Row 0 toggles keeping the screen on: the first click turns it on and checks the switch,
        // and the second click turns it off.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.isKeepScreenOnRecipeView());
        assertTrue(((Switch) list.getChildAt(0).findViewById(R.id.setting_value)).isChecked());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(prefs.isKeepScreenOnRecipeView());

        // Row 2 shows the version as its description.
        assertEquals("1.0", ((TextView) list.getChildAt(2).findViewById(R.id.setting_description)).getText().toString());

        // A recipe with a picture in the current folder.
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) { out.write(new byte[] {1, 2, 3}); }
        Recipe recipe = TestSupport.sampleRecipe("Pie");
        recipe.setImageLink(photo.getAbsolutePath());
        Recipe saved = recipes.saveRecipe(recipe);
        // The stored path is read back and must point at an existing file before the folder
        // changes.
        String oldPicture = recipes.getRecipe(saved.getId()).getImageLink();
        assertTrue(new File(oldPicture).exists());

        // Row 1 starts DocumentChooser for a result; receiveResult hands back the chosen folder in
        // the selectedPath extra, and a confirmation dialog follows.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DocumentChooser.class.getName(), chooser.getComponent().getClassName());
        File folder = new File(activity.getFilesDir(), "NewPictures");
        folder.mkdirs();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("selectedPath", folder.getAbsolutePath()));
        AlertDialog confirm = TestSupport.dialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After confirmation the preference and the row's description hold the new folder, and the
        // picture has been moved there, so the old file is gone.
        assertEquals(folder.getAbsolutePath(), prefs.getRecipesPicturesFolderPath());
        assertEquals(folder.getAbsolutePath(), ((TextView) list.getChildAt(1).findViewById(R.id.setting_description)).getText().toString());
        String newPicture = recipes.getRecipe(saved.getId()).getImageLink();
        assertEquals(folder.getAbsolutePath(), new File(newPicture).getParent());
        assertTrue(new File(newPicture).exists());
        assertFalse(new File(oldPicture).exists());
    }

    @Test
    public void aboutRowsStartTheirIntents() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.about_items_list);
        // Expected action and data for each item row, in list order; a null data entry marks the
        // row whose intent carries text instead.
        String[] expected = {Intent.ACTION_SENDTO, Intent.ACTION_VIEW, Intent.ACTION_SEND, Intent.ACTION_VIEW, Intent.ACTION_VIEW};
        String[] data = {"mailto:support@example.com", "https://play.google.com/store/apps/details?id=com.mibelor.android", null,
                "https://www.facebook.com/", "https://twitter.com/recipe_app_example"};
        int row = 0;
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            // Rows that are not AboutPageItem are skipped and do not advance the row index.
            if (!(list.getAdapter().getItem(position) instanceof AboutPageItem)) continue;
            list.performItemClick(null, position, position);
            Intent started = shadowOf(activity).getNextStartedActivity();
            // The started intent carries the row's target intent in its EXTRA_INTENT extra.
            Intent target = started.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(expected[row], target.getAction());
            if (data[row] != null) assertEquals(data[row], target.getDataString());
            else assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).contains("com.mibelor.android"));
            row++;
        }
        // Exactly five rows must start an intent.
        assertEquals(5, row);
    }

    @Test
    public void creditsShowTheSectionsAndEntriesOfTheFile() {
        CreditsActivity activity = Robolectric.buildActivity(CreditsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.credits_list);
        // Headers are plain strings in the adapter, as item 0 shows, while entries such as item 8
        // are CreditItem objects.
        assertEquals("2 headers and 11 entries", 13, list.getAdapter().getCount());
        assertEquals("User interface", list.getAdapter().getItem(0));
        assertEquals("jsoup by Jonathan Hedley (MIT License)", ((CreditItem) list.getAdapter().getItem(8)).getDescription());
    }
}
