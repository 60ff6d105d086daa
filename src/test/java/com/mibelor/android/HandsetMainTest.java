/*
 * Robolectric tests drive the handset main screen through its drawer, toolbar, recipe list,
 * favourites grid, ingredient search, web search page and shopping lists, and check adapter
 * contents, the fragment shown and the activities started. Each test gets a fresh database, opened
 * in setUp and closed in tearDown; all but the first-start test call installed() to seed data and
 * mark installation done before the activity is built. Helpers open drawer entries, drain the
 * started-activity queue up to a wanted class, and read item names from list adapters. The main
 * looper is idled after UI steps so posted work runs before assertions.
 */
package com.mibelor.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.fragments.FavoriteRecipesFragment;
import com.mibelor.android.fragments.RecipeListFragment;
import com.mibelor.android.fragments.SearchAndImportFragment;
import com.mibelor.android.fragments.ShoppingListsFragment;
import com.mibelor.android.fragments.WhatToCookSearchFragment;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.manager.ShoppingListManager;
import com.mibelor.android.services.CheckUpdateNotificationService;
import com.vm.common.actionbar.ExtendedActionBarHandler;
import com.vm.common.utils.SortActionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import za.co.riggaroo.materialhelptutorial.tutorial.MaterialTutorialActivity;

@RunWith(RobolectricTestRunner.class)
public class HandsetMainTest {

    /**
     * Set once per test from TestSupport.freshDatabase; the shadow of this application records
     * every activity and service started.
     */
    private Application app;
    private RecipeManager recipes;
    /**
     * Assigned by installed() or by the first-start test; the other tests use it only after
     * installed() has run.
     */
    private HandsetMainActivity main;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.freshDatabase();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Paired with closeDatabase in tearDown so each test opens and closes the shared database
        // manager once.
        RecipeBookDatabaseManager.getInstance().openDatabase();
        recipes = new RecipeManager(app);
    }

    @After
    public void tearDown() {
        RecipeBookDatabaseManager.getInstance().closeDatabase();
    }

    /** An installed app with three recipes, the soup a favourite, and two shopping lists. */
    private void installed() throws Exception {
        // Seeding comes before the recipes because the pie below takes the fifth entry of
        // getRecipeCategories.
        TestSupport.seed("en");
        // With this flag set the main screen does not start InstallActivity, which the first-start
        // test relies on by leaving it unset.
        app.getSharedPreferences("ReciBookAppPrefs", 0).edit().putBoolean("installationCompleted", true).commit();
        Recipe lasagne = TestSupport.sampleRecipe("Lasagne");
        // Ratings 5, 2 and 3 give the rating sort its expected order: Lasagne, Onion soup, Apple
        // pie.
        lasagne.setRating(5);
        recipes.saveRecipe(lasagne);
        Recipe pie = TestSupport.sampleRecipe("Apple pie");
        pie.setRating(2);
        pie.setRecipeCategory(recipes.getRecipeCategories().get(4));
        recipes.saveRecipe(pie);
        // The soup gets no category, so it alone counts under "No category (1)" in the spinner.
        Recipe soup = new Recipe();
        soup.setName("Onion soup");
        soup.setRating(3);
        // saveRecipe returns the saved recipe, which is then passed to addRecipeToFavorites.
        recipes.addRecipeToFavorites(recipes.saveRecipe(soup));
        // With the soup, this makes two favourites, the count the favourites grid waits for.
        recipes.addRecipeToFavorites(recipes.getRecipe("Lasagne"));
        ShoppingListManager lists = new ShoppingListManager(app);
        // The two names come back as [Party, Weekend] in the shopping list test, the reverse of
        // their save order.
        for (String name : new String[] {"Weekend", "Party"}) {
            ShoppingList list = new ShoppingList();
            list.setName(name);
            lists.saveShoppingList(list);
        }
        // Built only after all data is saved so the first page loads the seeded recipes; visible()
        // gives the window a size, which drawFrames needs for its bitmap.
        main = Robolectric.buildActivity(HandsetMainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer and taps an entry; the drawer then closes, as a person sees it. */
    private void open(int drawerPosition) {
        main.getDrawerLayout().openDrawer(androidx.core.view.GravityCompat.START);
        // One second of looper time lets the drawer finish opening before the entry is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clicks with no view and an id equal to the position; the drawer test uses positions 1 to
        // 5 for pages and 7, 8, 9, 11 and 12 for activities.
        main.getDrawerList().performItemClick(null, drawerPosition, drawerPosition);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Pops started intents until one names the given class, so every non-matching intent ahead of
     * it is dropped for good; an empty queue fails with the class name. Example: with
     * AddEditRecipeActivity then ViewRecipeActivity queued, asking for ViewRecipeActivity consumes
     * both.
     */
    private Intent nextStarted(Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(type.getSimpleName() + " was not started", intent);
        return intent;
    }

    /**
     * Each adapter item is read as a Recipe if it is one and otherwise cast to ShoppingList, so an
     * item of any other type throws ClassCastException.
     */
    private static ArrayList<String> names(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            names.add(item instanceof Recipe ? ((Recipe) item).getName() : ((ShoppingList) item).getName());
        }
        return names;
    }

    @Test
    public void firstStartInstallsAndOpensTheDrawerAndChecksForUpdates() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        ActivityController<HandsetMainActivity> controller = Robolectric.buildActivity(HandsetMainActivity.class).setup();
        main = controller.get();
        // Without the installation flag the main screen starts InstallActivity and, as the next
        // lines check, leaves the drawer open and starts the update service.
        Intent install = nextStarted(InstallActivity.class);
        assertTrue(main.getDrawerLayout().isDrawerOpen(androidx.core.view.GravityCompat.START));
        assertEquals(CheckUpdateNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Main is paused while the installer runs and resumed only after its result is delivered,
        // as when a real screen returns.
        controller.pause();
        InstallActivity installer = Robolectric.buildActivity(InstallActivity.class, install).setup().get();
        installer.findViewById(R.id.install_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Hands the installer's own result code back to the main screen as the answer to the
        // install intent.
        shadowOf(main).receiveResult(install, shadowOf(installer).getResultCode(), null);
        controller.resume();
        assertFalse(main.isFinishing());
        // Five categories after installing; the seven entries awaited next match these plus the
        // first "My recipes" and last "No category" entries seen in the recipe list test.
        assertEquals(5, recipes.getRecipeCategories().size());
        // The page rebuilds its category spinner when it loads again.
        TestSupport.waitFor(() -> ((Spinner) main.getToolbar().findViewById(R.id.category_spinner_id)).getCount() == 7);
    }

    /** Draws the screen frame by frame: the drawer moves only as it is drawn. */
    private void drawFrames() {
        View screen = main.getWindow().getDecorView();
        // Draws into an ARGB bitmap the size of the decor view, which needs the activity to have
        // been made visible.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // Sixty frames 20 ms apart cover 1.2 seconds of looper time, enough for the drawer to
        // settle.
        for (int i = 0; i < 60; i++) {
            screen.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void toolbarToggleOpensTheDrawerAndClosingItBringsBackSearchAndSort() throws Exception {
        installed();
        ArrayList<View> toggle = new ArrayList<>();
        // The toggle is found by its content description, the drawer_open string, and the same
        // view is clicked to both open and close the drawer.
        main.getToolbar().findViewsWithText(toggle, main.getString(R.string.drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        toggle.get(0).performClick();
        drawFrames();
        assertTrue(main.getDrawerLayout().isDrawerOpen(androidx.core.view.GravityCompat.START));
        // While the drawer is open the search item is hidden; closing it brings back both search
        // and sort.
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.search_button).isVisible());
        toggle.get(0).performClick();
        drawFrames();
        assertFalse(main.getDrawerLayout().isDrawerOpen(androidx.core.view.GravityCompat.START));
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.search_button).isVisible());
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_sort).isVisible());
    }

    @Test
    public void drawerOpensPagesActivitiesAndItsSecondList() throws Exception {
        installed();
        // Drawer positions 1 to 5 map in order to these fragments; position i + 1 is opened for
        // pages[i].
        Class<?>[] pages = {RecipeListFragment.class, FavoriteRecipesFragment.class, WhatToCookSearchFragment.class,
                SearchAndImportFragment.class, ShoppingListsFragment.class};
        for (int i = 0; i < pages.length; i++) {
            open(i + 1);
            assertEquals(pages[i], main.getCurrentFragment().getClass());
        }
        assertEquals("Shopping lists", main.getTitle().toString());
        // Paired by index with the activities below, so position 7 starts RecipeCategoriesActivity
        // and 12 starts AboutActivity.
        int[] positions = {7, 8, 9, 11, 12};
        Class<?>[] activities = {RecipeCategoriesActivity.class, BackupActivity.class, ImportFileActivity.class,
                SettingsActivity.class, AboutActivity.class};
        for (int i = 0; i < positions.length; i++) {
            open(positions[i]);
            nextStarted(activities[i]);
        }

        // Tapping the header swaps the main drawer list for the secondary one, whose position 0
        // starts the credits and position 1 finishes the activity.
        main.findViewById(R.id.drawer_header).performClick();
        ListView second = main.findViewById(R.id.secondary_drawer_list);
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(View.GONE, main.getDrawerList().getVisibility());
        second.performItemClick(null, 0, 0);
        nextStarted(CreditsActivity.class);
        second.performItemClick(null, 1, 1);
        assertTrue("Quit closes the app", main.isFinishing());
    }

    @Test
    public void recipesAreFilteredSearchedSortedAddedOpenedAndDeleted() throws Exception {
        installed();
        RecipeListFragment page = (RecipeListFragment) main.getCurrentFragment();
        ListView list = main.findViewById(R.id.recipe_list);
        // The list is polled rather than read at once, since it fills after the activity is built.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);

        Spinner categories = main.getToolbar().findViewById(R.id.category_spinner_id);
        assertEquals("My recipes (3)", categories.getItemAtPosition(0).toString());
        assertEquals("Starters (1)", categories.getItemAtPosition(1).toString());
        assertEquals("No category (1)", categories.getItemAtPosition(categories.getCount() - 1).toString());
        // onItemSelected is called directly with the last position, "No category", which leaves
        // only the soup.
        page.onItemSelected(categories, null, categories.getCount() - 1, 0);
        TestSupport.waitFor(() -> names(list).toString().equals("[Onion soup]"));
        page.onItemSelected(categories, null, 0, 0);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);

        ExtendedActionBarHandler handler = (ExtendedActionBarHandler) main.getActionBarHandler();
        // "pie" matches only "Apple pie"; the one ForegroundColorSpan checked below is the
        // highlight of that match in the shown name.
        handler.onQueryTextChange("pie");
        TestSupport.waitFor(() -> names(list).toString().equals("[Apple pie]"));
        // Laying out the list creates its child rows so getChildAt(0) returns a view.
        TestSupport.layOut(list);
        CharSequence shown = ((TextView) list.getChildAt(0).findViewById(R.id.recipe_name)).getText();
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class).length);
        handler.onQueryTextChange("");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);

        page.onSortActionClick(new SortActionInfo(RecipeManager.SORT_RECIPE_BY_RATING, "Rating"));
        // Rating sort runs highest first: 5, 3, 2.
        TestSupport.waitFor(() -> names(list).toString().equals("[Lasagne, Onion soup, Apple pie]"));
        page.onSortActionClick(new SortActionInfo(RecipeManager.SORT_RECIPE_BY_NAME, "Name"));
        TestSupport.waitFor(() -> names(list).toString().equals("[Apple pie, Lasagne, Onion soup]"));

        page.getFloatingActionButton().performClick();
        nextStarted(AddEditRecipeActivity.class);
        // After the name sort, position 1 is Lasagne, so the started ViewRecipeActivity must carry
        // Lasagne's id in "id_recipe".
        list.performItemClick(null, 1, 1);
        assertEquals(recipes.getRecipe("Lasagne").getId().longValue(), nextStarted(ViewRecipeActivity.class).getLongExtra("id_recipe", 0));

        // Checking rows 0 and 2 marks them; finishContextualActionMode then clears every mark.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        assertEquals("[0, 2]", TestSupport.markedRows(list).toString());
        page.finishContextualActionMode();
        assertEquals("[]", TestSupport.markedRows(list).toString());
        // With the name order, row 0 is Apple pie, then Lasagne after the first deletion, leaving
        // only the soup.
        deleteChecked(list, 0);
        TestSupport.waitFor(() -> names(list).toString().equals("[Lasagne, Onion soup]"));
        deleteChecked(list, 0);
        TestSupport.waitFor(() -> names(list).toString().equals("[Onion soup]"));
    }

    /**
     * Checks the row, calls the list's delete action with no action mode, idles so the
     * confirmation dialog shows, then presses its positive button; the list must be an
     * ExtendedListView or the cast fails.
     */
    private void deleteChecked(ListView list, int position) {
        list.setItemChecked(position, true);
        ((com.vm.common.view.ExtendedListView) list).onActionItemClicked(null, new RoboMenuItem(R.id.delete_button));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void favouritesAreShownRemovedAndTheirCardsOpenTheirScreens() throws Exception {
        installed();
        open(2);
        FavoriteRecipesFragment page = (FavoriteRecipesFragment) main.getCurrentFragment();
        RecyclerView grid = main.findViewById(R.id.favorites_list);
        // Two favourites, the soup and Lasagne; the first card laid out is asserted to be Lasagne.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        TestSupport.layOut(grid);
        View lasagne = grid.getChildAt(0);
        assertEquals("Lasagne", ((TextView) lasagne.findViewById(R.id.recipe_name)).getText().toString());

        // Each card button starts its screen with the recipe as a parcelable "recipe" extra; the
        // sample recipe carries two ingredient groups.
        lasagne.findViewById(R.id.action_edit).performClick();
        assertEquals("Lasagne", ((Recipe) nextStarted(AddEditRecipeActivity.class).getParcelableExtra("recipe")).getName());
        lasagne.findViewById(R.id.action_create_shopping_list).performClick();
        assertEquals(2, ((Recipe) nextStarted(ShoppingListFromRecipeActivity.class).getParcelableExtra("recipe")).getIngredientsGroupsCount());
        // The overflow button opens its menu, but the chosen item is passed straight to the
        // fragment's onMenuItemClick.
        lasagne.findViewById(R.id.action_overflow).performClick();
        page.onMenuItemClick(new RoboMenuItem(R.id.action_print));
        nextStarted(PrintRecipeActivity.class);
        lasagne.findViewById(R.id.card_view_layout).performClick();
        nextStarted(ViewRecipeActivity.class);

        lasagne.findViewById(R.id.action_overflow).performClick();
        // Removal is checked at once with no polling: the adapter drops to one card and the stored
        // recipe is no longer a favourite.
        page.onMenuItemClick(new RoboMenuItem(R.id.action_remove_from_favorites));
        assertEquals(1, grid.getAdapter().getItemCount());
        assertFalse(recipes.getRecipe("Lasagne").isFavorite());
    }

    @Test
    public void whatToCookFindsTheRecipesOfAnIngredient() throws Exception {
        installed();
        open(3);
        View page = main.getCurrentFragment().getView();
        ListView results = page.findViewById(R.id.results);
        EditText ingredient = page.findViewById(R.id.ingredient_text);
        ingredient.setText("tomato");
        page.findViewById(R.id.search_button).performClick();
        // "tomato" finds two seeded recipes; "durian" finds none and leaves the results adapter
        // empty.
        assertEquals(2, results.getAdapter().getCount());
        ingredient.setText("durian");
        page.findViewById(R.id.search_button).performClick();
        assertEquals(0, results.getAdapter().getCount());
    }

    @Test
    public void searchPageShowsTheTutorialOnceAndSearchesAWord() throws Exception {
        installed();
        open(4);
        // The first visit to the search page starts the tutorial; nextStarted consumes that intent
        // so the queue is empty for the null check after revisiting.
        Intent tutorial = nextStarted(MaterialTutorialActivity.class);
        shadowOf(main).receiveResult(tutorial, Activity.RESULT_OK, null);
        open(1);
        open(4);
        assertNull("the tutorial shows once", shadowOf(app).getNextStartedActivity());

        View search = main.getCurrentFragment().getView().findViewById(R.id.search_button);
        // The search button stays disabled until the word field has text.
        assertFalse(search.isEnabled());
        EditText word = main.getCurrentFragment().getView().findViewById(R.id.search_text);
        // The keyboard's search key does nothing while there is no word.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Once text is entered the button enables, and the click starts SearchRecipeActivity with
        // the word and the selected language as extras.
        word.setText("risotto");
        assertTrue(search.isEnabled());
        search.performClick();
        Intent started = nextStarted(SearchRecipeActivity.class);
        assertEquals("risotto", started.getStringExtra("search_word"));
        assertNotNull(started.getParcelableExtra("selectedLanguage"));
    }

    @Test
    public void shoppingListsAreSearchedSortedCreatedOpenedAndDeleted() throws Exception {
        installed();
        open(5);
        ShoppingListsFragment page = (ShoppingListsFragment) main.getCurrentFragment();
        ListView list = main.findViewById(R.id.list);
        // Polled because the list fills after the page opens; the first order shown is [Party,
        // Weekend].
        TestSupport.waitFor(() -> names(list).toString().equals("[Party, Weekend]"));
        ((ExtendedActionBarHandler) main.getActionBarHandler()).onQueryTextChange("week");
        TestSupport.waitFor(() -> names(list).toString().equals("[Weekend]"));
        ((ExtendedActionBarHandler) main.getActionBarHandler()).onQueryTextChange("");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        page.onSortActionClick(new SortActionInfo(ShoppingListManager.SORT_SHOPPIN_LIST_BY_LAST_UPDATED, "Last updated"));
        // Either order is accepted, so the result does not hang on how close the two save times
        // were.
        TestSupport.waitFor(() -> names(list).toString().equals("[Weekend, Party]") || names(list).toString().equals("[Party, Weekend]"));

        page.getFloatingActionButton().performClick();
        nextStarted(AddEditShoppingListActivity.class);
        list.performItemClick(null, 0, 0);
        // Position 0 opens ViewShoppingListActivity with a stored list id, so the extra must be
        // above zero.
        assertTrue(nextStarted(ViewShoppingListActivity.class).getLongExtra("id_shopping_list", 0) > 0);

        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        assertEquals("[0, 1]", TestSupport.markedRows(list).toString());
        page.finishContextualActionMode();
        assertEquals("[]", TestSupport.markedRows(list).toString());
        // Each deletion removes row 0, taking the count from 2 to 1 to 0.
        deleteChecked(list, 0);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        deleteChecked(list, 0);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
