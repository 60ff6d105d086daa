/*
 * Robolectric tests for the pantry screen, which is opened with a bundle holding the basket built
 * so far and the number of the recipe group it belongs to. setUp starts from a freshly seeded
 * English database, starts the activity the way the ingredient editor would for group 2 already
 * holding Tomato, and waits until the pantry rows have loaded. The helpers find a row by
 * ingredient name, tap it, or run a search and wait for the list to settle, all through the `list`
 * and `pantry` fields. The tests cover a pantry change made before the screen resumes, browsing
 * and searching, adding an ingredient, deleting checked rows, editing the basket, and the result
 * sent back on Done.
 */
package com.mibelor.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.entities.Ingredient;
import com.mibelor.android.entities.IngredientCategory;
import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.IngredientsList;
import com.mibelor.android.fragments.IngredientsBasketFragment;
import com.mibelor.android.fragments.PantryFragment;
import com.mibelor.android.manager.RecipeManager;
import com.vm.common.view.ExtendedListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PantryTest {

    private PantryActivity activity;
    private PantryFragment pantry;
    /**
     * Positions from this view's adapter count the add header as row 0, while the fragment's own
     * adapter starts at the first category, so row numbers must come from here.
     */
    private ExtendedListView list;
    /**
     * Works on the same database as the activity, so tests can add to the pantry behind the screen
     * and check what the screen saved.
     */
    private RecipeManager recipes;

    @Before
    public void setUp() throws Exception {
        // Every test gets an empty database seeded with English data, opened here and closed again
        // in tearDown.
        TestSupport.freshDatabase();
        TestSupport.seed("en");
        RecipeBookDatabaseManager.getInstance().openDatabase();
        recipes = new RecipeManager(org.robolectric.RuntimeEnvironment.getApplication());

        // As EditIngredientsFragment starts it for group 2, which already holds tomatoes.
        IngredientsList group = new IngredientsList();
        IngredientInGroup tomato = new IngredientInGroup();
        tomato.setName("Tomato");
        tomato.setQuantity("3");
        group.addIngredient(tomato, true);
        Bundle b = new Bundle();
        // These keys inside "extra_bundle" are the same ones the Done test expects back in the
        // result.
        b.putParcelable("ingredients", group);
        b.putInt("groupNumber", 2);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PantryActivity.class).putExtra("extra_bundle", b);
        // setup() runs create through resume, and visible() attaches the window so views lay out
        // and accept clicks.
        activity = Robolectric.buildActivity(PantryActivity.class, intent).setup().visible().get();
        pantry = (PantryFragment) activity.getSupportFragmentManager().findFragmentByTag("pantry");
        list = activity.findViewById(R.id.pantry_ingredients_list);
        // The rows are not there yet when setup returns, so the tests only start once the adapter
        // holds at least one.
        TestSupport.waitFor(() -> pantry.getListAdapter().getCount() > 0);
    }

    @After
    public void tearDown() {
        RecipeBookDatabaseManager.getInstance().closeDatabase();
    }

    /** The list position of the pantry row with this name (the list's first row is the add header). */
    private int rowOf(String name) {
        // Header and category rows are not Ingredient instances and are skipped, and the first
        // matching name wins. Because the header sits at 0, callers test presence with `> 0` and
        // absence with `< 0`.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.mibelor.android.entities.Ingredient && name.equals(((com.mibelor.android.entities.Ingredient) item).getName()))
                return i;
        }
        return -1;
    }

    private void tap(String name) {
        int position = rowOf(name);
        // The position doubles as the row id, and no view is passed. An unknown name would click
        // position -1.
        list.performItemClick(null, position, position);
    }

    private void search(String text) throws InterruptedException {
        int before = pantry.getListAdapter().getCount();
        pantry.onQueryTextChange(text);
        // The wait ends when the row count changes or when sections are switched off. This covers
        // a query whose row count happens to match the unfiltered list.
        TestSupport.waitFor(() -> pantry.getListAdapter().getCount() != before || !pantry.getListAdapter().isShowSections());
        // Runs whatever the search posted to the UI thread, such as the header text, before the
        // caller reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPantryChangeBeforeTheScreenIsShownIsTakenWhenItShows() throws Exception {
        // A second instance is only created and started, not resumed, so the pantry change below
        // happens while it is not yet on screen.
        ActivityController<PantryActivity> starting = Robolectric.buildActivity(PantryActivity.class, activity.getIntent()).create().start();
        Ingredient kiwi = new Ingredient();
        kiwi.setName("Kiwi");
        kiwi.setCategory(recipes.getIngredientCategories().get(1));
        recipes.addIngredientToPantry(kiwi);
        // Lets any change notice posted by the manager run before the screen resumes.
        shadowOf(Looper.getMainLooper()).idle();

        // The fields are pointed at the new instance because rowOf and the other helpers read
        // them.
        activity = starting.resume().visible().get();
        pantry = (PantryFragment) activity.getSupportFragmentManager().findFragmentByTag("pantry");
        list = activity.findViewById(R.id.pantry_ingredients_list);
        // Passes only if the resumed screen picks up the Kiwi added while it was stopped.
        TestSupport.waitFor(() -> rowOf("Kiwi") > 0);
    }

    @Test
    public void pantryIsBrowsedByCategoryAndSearched() throws Exception {
        // Without a query the list opens on category sections, and Vegetables comes first. Salmon
        // lying below Tomato follows from that category order.
        assertEquals("Vegetables", ((IngredientCategory) pantry.getListAdapter().getItem(0)).getName());
        assertTrue(rowOf("Salmon") > rowOf("Tomato"));

        search("pep");
        // With "pep" the fragment's adapter holds exactly one row, so no category section remains.
        assertEquals(1, pantry.getListAdapter().getCount());
        assertTrue(rowOf("Black pepper") > 0);
        View header = activity.findViewById(R.id.pantry_add_ingredient_header);
        assertEquals(View.VISIBLE, header.findViewById(R.id.pantry_add_ingredient_tv).getVisibility());
        // The header echoes the query in quotes, and the add dialog opened from it gets the bare
        // text.
        assertEquals("\"pep\"", ((android.widget.TextView) header.findViewById(R.id.pantry_ingredient_name)).getText().toString());

        header.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("pep", ((EditText) add.findViewById(R.id.ingredient_name_edit)).getText().toString());
    }

    private AlertDialog openAddDialog() {
        // The dialog is shown through the main looper, so it is idled before the latest dialog is
        // read.
        pantry.onPressNewButton();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void ingredientIsAddedWithACategoryAndADuplicateIsRefused() throws Exception {
        AlertDialog add = openAddDialog();
        // The positive button stays disabled while the name box is empty.
        assertFalse("no name, no OK", add.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) add.findViewById(R.id.ingredient_name_edit)).setText("Kiwi");
        ((Spinner) add.findViewById(R.id.category_spinner)).setSelection(1);
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ingredient added to the pantry", ShadowToast.getTextOfLatestToast());
        // Spinner position 1 is saved as the category with code FRUIT.
        assertEquals("FRUIT", recipes.getFilteredIngredientsByName("Kiwi", 1).get(0).getCategory().getCode());
        TestSupport.waitFor(() -> rowOf("Kiwi") > 0);

        AlertDialog again = openAddDialog();
        ((EditText) again.findViewById(R.id.ingredient_name_edit)).setText("Salmon");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The duplicate name is refused with a separate message dialog on top, while the add
        // dialog stays open.
        assertTrue("the dialog stays", again.isShowing());
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This ingredient is already in the pantry", shadowOf(message).getMessage().toString());
    }

    @Test
    public void selectedIngredientsAreDeletedAfterConfirmation() throws Exception {
        int garlic = rowOf("Garlic");
        int onion = rowOf("Onion");
        list.setItemChecked(garlic, true);
        list.setItemChecked(onion, true);
        // markedRows is expected in ascending order, hence min and max.
        assertEquals(java.util.Arrays.asList(Math.min(garlic, onion), Math.max(garlic, onion)), TestSupport.markedRows(list));
        // Ending the action mode clears every mark, so the rows are checked again before deleting.
        pantry.finishContextualActionMode();
        assertTrue(TestSupport.markedRows(list).isEmpty());
        list.setItemChecked(garlic, true);
        list.setItemChecked(onion, true);
        // Delete is driven straight through the list's action callback with no mode object, and it
        // first asks for confirmation.
        list.onActionItemClicked(null, new RoboMenuItem(R.id.delete_button));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete the selected ingredients?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete finishes after the click returns, so the test waits for Garlic's row to go.
        // Carrot was never checked and must survive.
        TestSupport.waitFor(() -> rowOf("Garlic") < 0);
        assertFalse(recipes.isIngredientInPantry("Onion"));
        assertTrue(recipes.isIngredientInPantry("Carrot"));
    }

    @Test
    public void basketIsFilledReorderedEditedAndEmptied() throws Exception {
        tap("Eggs");
        tap("Basil");
        tap("Salt");
        // A tap puts the pantry ingredient into the activity's basket.
        assertTrue(activity.getIngredients().containsIngredient(recipes.getFilteredIngredientsByName("Salt", 1).get(0)));
        tap("Salt");
        assertNull("a second tap takes it out", activity.getIngredients().getIngredient("Salt"));
        // A tapped ingredient takes group 2 from the starting bundle.
        assertEquals(2, activity.getIngredients().getIngredient("Basil").getGroupNumber());

        ListView basket = activity.findViewById(R.id.ingredient_basket_list);
        IngredientsBasketFragment basketFragment = (IngredientsBasketFragment) activity.getSupportFragmentManager().findFragmentByTag("basket");
        // The three rows are Tomato from the bundle, then Eggs, then Basil. drop(2, 0) moves Basil
        // to the top, which pushes Tomato to row 1.
        assertEquals(3, basket.getAdapter().getCount());
        basketFragment.drop(2, 0);
        assertEquals("Basil", ((IngredientInGroup) basket.getAdapter().getItem(0)).getName());
        assertEquals("Tomato", ((IngredientInGroup) basket.getAdapter().getItem(1)).getName());

        basket.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The set-quantity radio is picked first, and only then is the quantity box filled.
        edit.findViewById(R.id.set_quantity_radio).performClick();
        ((EditText) edit.findViewById(R.id.ingredient_quantity_editbox)).setText("5");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", activity.getIngredients().getIngredient("Tomato").getQuantity());

        // remove(0) takes out Basil, the top row after the drop, leaving Tomato and Eggs.
        basketFragment.remove(0);
        assertNull(activity.getIngredients().getIngredient("Basil"));
        assertEquals(2, basket.getAdapter().getCount());
    }

    @Test
    public void doneReturnsTheBasketWithItsGroupNumber() throws Exception {
        tap("Eggs");
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle b = shadowOf(activity).getResultIntent().getBundleExtra("extra_bundle");
        // The result keeps group 2 and Tomato's quantity of "3" from the starting bundle, and adds
        // the tapped Eggs.
        assertEquals(2, b.getInt("groupNumber"));
        IngredientsList basket = b.getParcelable("ingredients");
        assertEquals("3", basket.getIngredient("Tomato").getQuantity());
        assertNotNull(basket.getIngredient("Eggs"));
    }
}
