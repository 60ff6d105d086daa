/*
 * Robolectric tests for shopping lists: building and editing them in AddEditShoppingListActivity,
 * ticking items in ViewShoppingListActivity, sending a list by mail and importing it from its
 * link, and making one from a recipe. setUp seeds a fresh English database and opens it, and the
 * two managers read back what the screens saved. fillFromPantry plays the pantry screen's part. It
 * takes the request the editor sent, adds ingredients to its basket and returns it as an OK
 * result, and save presses Done. The helpers `stored` and `firstListId` create and find lists
 * directly through the manager.
 */
package com.mibelor.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.IngredientsList;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.entities.ShoppingListIngredient;
import com.mibelor.android.fragments.EditShoppingListIngredientsFragment;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.manager.ShoppingListManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListsTest {

    private ShoppingListManager lists;
    private RecipeManager recipes;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        TestSupport.seed("en");
        RecipeBookDatabaseManager.getInstance().openDatabase();
        lists = new ShoppingListManager(RuntimeEnvironment.getApplication());
        recipes = new RecipeManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        RecipeBookDatabaseManager.getInstance().closeDatabase();
    }

    private static void fillFromPantry(Activity activity, int groupNumber, String... names) {
        RecyclerView groups = activity.findViewById(R.id.ingredients_list);
        // The RecyclerView creates no rows until it is measured and laid out, and without that
        // getChildAt would return null.
        groups.measure(0, 0);
        groups.layout(0, 0, 1000, 4000);
        // Groups are numbered from 1, so group n sits at child n - 1.
        groups.getChildAt(groupNumber - 1).findViewById(R.id.add_ingredients_button).performClick();
        Intent pantry = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The editor's own bundle is filled and returned under the same extra key, which keeps the
        // group number it sent.
        Bundle sent = pantry.getBundleExtra("extra_bundle");
        IngredientsList basket = sent.getParcelable("ingredients");
        for (String name : names) {
            IngredientInGroup ingredient = new IngredientInGroup();
            ingredient.setName(name);
            ingredient.setQuantity("1");
            ingredient.setGroupNumber(groupNumber);
            basket.addIngredient(ingredient, true);
        }
        shadowOf(activity).receiveResult(pantry, Activity.RESULT_OK, new Intent().putExtra("extra_bundle", sent));
    }

    private static void save(Activity activity) {
        ((AddEditShoppingListActivity) activity).getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        // Lets the confirm dialog, or the save and finish, run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AddEditShoppingListActivity editor(Intent intent) {
        AddEditShoppingListActivity activity = Robolectric.buildActivity(AddEditShoppingListActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listWithTwoGroupsIsCreatedAndAnEmptyNameAsks() {
        AddEditShoppingListActivity activity = editor(new Intent(RuntimeEnvironment.getApplication(), AddEditShoppingListActivity.class));
        fillFromPantry(activity, 1, "Milk", "Butter");
        save(activity);
        AlertDialog confirm = TestSupport.dialog();
        assertEquals("The shopping list has no name. Save it anyway?", shadowOf(confirm).getMessage().toString());
        // Declining the no-name question keeps the editor open.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.shopping_list_name_edit)).setText("Weekend");
        EditShoppingListIngredientsFragment page = (EditShoppingListIngredientsFragment) activity.getSupportFragmentManager().findFragmentByTag("ingredientsFragment");
        // The floating button adds a group. Its dialog names it, and it becomes group 2.
        page.getFloatingActionButton().performClick();
        AlertDialog group = TestSupport.dialog();
        ((EditText) group.findViewById(R.id.edit_text)).setText("Market");
        group.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fillFromPantry(activity, 2, "Tomato");
        // This time the list has a name, so Done saves at once.
        save(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ShoppingList saved = lists.getShoppingList(firstListId());
        assertEquals("Weekend", saved.getName());
        assertEquals(2, saved.getIngredientsGroups().size());
        // Milk and Butter in group 1 plus Tomato in group 2 give 3 ingredients.
        assertEquals(3, saved.getIngredientsCount());
        assertEquals("Market", saved.getShoppinglistIngredientsGroup(2).getGroupName());
    }

    private long firstListId() {
        // With an empty filter and sorting by name, the first row is the alphabetically first
        // list. The tests call this only while one list exists, or while Lasagne sorts first.
        android.database.Cursor cursor = lists.getShoppingListsCursor("", ShoppingListManager.SORT_SHOPPIN_LIST_BY_NAME);
        cursor.moveToFirst();
        long id = lists.cursorToShoppingListId(cursor);
        cursor.close();
        return id;
    }

    private ShoppingList stored() {
        ShoppingList list = new ShoppingList();
        list.setName("Party");
        for (String name : new String[] {"Apple", "Lemon", "Salt"}) {
            ShoppingListIngredient ingredient = new ShoppingListIngredient();
            ingredient.setName(name);
            ingredient.setQuantity("2");
            // Each of Apple, Lemon and Salt goes into group 1 with quantity "2".
            list.getShoppinglistIngredientsGroup(1).addIngredient(ingredient);
        }
        // The returned list carries the id the tests use to reopen it.
        return lists.saveShoppingList(list);
    }

    @Test
    public void listIsEditedAndLeavingWithChangesAsks() {
        ShoppingList list = stored();
        AddEditShoppingListActivity activity = editor(new Intent(RuntimeEnvironment.getApplication(), AddEditShoppingListActivity.class)
                .putExtra("shoppingListExtra", lists.getShoppingList(list.getId())));
        assertEquals("Party", ((EditText) activity.findViewById(R.id.shopping_list_name_edit)).getText().toString());
        ((EditText) activity.findViewById(R.id.shopping_list_name_edit)).setText("Big party");
        // Back with an unsaved rename asks first, and No leaves without saving, so the name stays
        // "Party".
        activity.onBackPressed();
        AlertDialog leave = TestSupport.dialog();
        assertEquals("Save the changes to this shopping list before leaving?", shadowOf(leave).getMessage().toString());
        leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("Party", lists.getShoppingList(list.getId()).getName());

        AddEditShoppingListActivity again = editor(new Intent(RuntimeEnvironment.getApplication(), AddEditShoppingListActivity.class)
                .putExtra("shoppingListExtra", lists.getShoppingList(list.getId())));
        ((EditText) again.findViewById(R.id.shopping_list_name_edit)).setText("Big party");
        // The second editor saves the rename through Done, and the stored name changes.
        save(again);
        assertEquals("Big party", lists.getShoppingList(list.getId()).getName());
    }

    private ViewShoppingListActivity view(Intent intent) {
        ViewShoppingListActivity activity = Robolectric.buildActivity(ViewShoppingListActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent viewIntent(long id) {
        return new Intent(RuntimeEnvironment.getApplication(), ViewShoppingListActivity.class).putExtra("id_shopping_list", id);
    }

    @Test
    public void ticksAreKeptWhenTheListIsOpenedAgain() {
        ShoppingList list = stored();
        ViewShoppingListActivity activity = view(viewIntent(list.getId()));
        ListView items = activity.findViewById(R.id.shopping_list_items);
        assertEquals(3, items.getAdapter().getCount());
        // Rows 0 and 2 are ticked, so after reopening 1 of the 3 remains and Apple, in row 0, is
        // marked bought.
        items.performItemClick(null, 0, 0);
        items.performItemClick(null, 2, 2);

        ViewShoppingListActivity again = view(viewIntent(list.getId()));
        ShoppingList read = again.getShoppingList();
        assertEquals(1, read.getRemainingIngredientsCount());
        assertTrue(((ShoppingListIngredient) read.getShoppinglistIngredientsGroup(1).getIngredientsList().getIngredient("Apple")).isBought());
        // Opening the list also records when it was last opened.
        assertNotNull(lists.getShoppingList(list.getId()).getLastOpenedTime());
    }

    @Test
    public void listIsSentByMailAndTheLinkImportsIt() {
        ShoppingList list = stored();
        ViewShoppingListActivity activity = view(viewIntent(list.getId()));
        activity.onShareActionClick(lists.getShoppingListShareActions().get(0));
        // The started activity wraps the mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Party", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail text is a Spanned, and turning it back into HTML exposes the href of the import
        // link.
        String html = Html.toHtml((android.text.Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT));
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());

        // The original is deleted, so the list seen afterwards can only come from the import.
        lists.deleteShoppingList(list);
        // The href is still HTML-escaped inside the markup, so fromHtml unescapes it before it is
        // parsed as a URI.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(Html.fromHtml(link.group(1)).toString()));
        // The class is set so the VIEW intent goes straight to the list viewer.
        open.setClass(RuntimeEnvironment.getApplication(), ViewShoppingListActivity.class);
        ViewShoppingListActivity imported = view(open);
        assertEquals("Shopping list imported", ShadowToast.getTextOfLatestToast());
        assertEquals("Party", imported.getShoppingList().getName());
        assertEquals(3, lists.getShoppingList(firstListId()).getIngredientsCount());
    }

    @Test
    public void listIsMadeFromARecipeOrMergedIntoOne() {
        // The sample recipe is saved and then read back by id, so the intent carries the stored
        // version.
        Recipe recipe = recipes.getRecipe(recipes.saveRecipe(TestSupport.sampleRecipe("Lasagne")).getId());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingListFromRecipeActivity.class).putExtra("recipe", recipe);
        ShoppingListFromRecipeActivity activity = Robolectric.buildActivity(ShoppingListFromRecipeActivity.class, intent).setup().get();
        activity.findViewById(R.id.new_list_button).performClick();
        assertTrue(activity.isFinishing());
        ShoppingList made = lists.getShoppingList(firstListId());
        assertEquals("Lasagne", made.getName());
        // The new list takes the recipe's name and its 4 ingredients, placed in group 1.
        assertEquals(4, made.getIngredientsCount());
        assertNotNull(made.getShoppinglistIngredientsGroup(1));

        ShoppingList party = stored();
        ShoppingListFromRecipeActivity merge = Robolectric.buildActivity(ShoppingListFromRecipeActivity.class, intent).setup().get();
        merge.findViewById(R.id.existing_list_button).performClick();
        AlertDialog choose = TestSupport.dialog();
        ListView choices = choose.findViewById(R.id.list);
        // The dialog lists both Lasagne and Party in an order the test does not fix, so it picks
        // whichever row is not Lasagne.
        int partyRow = "Lasagne".equals(((ShoppingList) choices.getAdapter().getItem(0)).getName()) ? 1 : 0;
        choices.performItemClick(null, partyRow, partyRow);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(merge.isFinishing());
        // Merging adds the recipe's 4 ingredients to Party's 3, giving 7.
        assertEquals(7, lists.getShoppingList(party.getId()).getIngredientsCount());
    }
}
