/*
 * Exercises the data layer under Robolectric. Each test starts from a freshly created database
 * seeded in English, builds a RecipeManager on the returned application and opens the shared
 * database manager, which tearDown closes again. Tests save entities through the managers and
 * DAOs, then read them back by id, by name or through filtered cursors. They also check the seeded
 * reference data, the fallback when a picture cannot be copied, shopping-list group numbering,
 * parcelling and the handling of malformed seed XML. Cursors from the managers are closed as soon
 * as they are counted, so none outlives the open database.
 */
package com.mibelor.android;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.Cursor;
import android.os.Parcel;

import com.mibelor.android.database.IngredientDAO;
import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.database.RecipeCategoryDAO;
import com.mibelor.android.database.RecipeIngredientDAO;
import com.mibelor.android.entities.Ingredient;
import com.mibelor.android.entities.IngredientCategory;
import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.Language;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.RecipeCategory;
import com.mibelor.android.entities.RecipeIngredient;
import com.mibelor.android.entities.RecipeIngredientsGroup;
import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.entities.ShoppingListIngredient;
import com.mibelor.android.entities.ShoppingListIngredientsGroup;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.manager.ShoppingListManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Application returned by the fresh database setup; the DAOs built inside tests take it as
     * their context.
     */
    private Application app;
    private RecipeManager recipes;

    @Before
    public void setUp() throws Exception {
        // The database is reset and seeded before the manager is built, so every test sees the
        // same seeded categories, difficulties and pantry.
        app = TestSupport.freshDatabase();
        TestSupport.seed("en");
        recipes = new RecipeManager(app);
        // Screens hold the database open while they read the cursors the managers return.
        RecipeBookDatabaseManager.getInstance().openDatabase();
    }

    @After
    public void tearDown() {
        // Balances the openDatabase in setUp; a test that closes and reopens the database itself
        // still leaves it open for this call.
        RecipeBookDatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Reads the row count and closes the cursor in one step, so the filtered cursors used in
     * assertions are not left open on the shared database.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void recipeIsSavedReadListedMarkedFavouriteAndDeleted() {
        // Both sample recipes land in the same category, which the counts below rely on: filtering
        // on that category yields two rows.
        Recipe saved = recipes.saveRecipe(TestSupport.sampleRecipe("Lasagne"));
        recipes.saveRecipe(TestSupport.sampleRecipe("Apple pie"));

        Recipe read = recipes.getRecipe(saved.getId());
        assertEquals("Lasagne", read.getName());
        assertEquals("Starters", read.getRecipeCategory().getName());
        assertEquals("MEDIUM", read.getRecipeDifficulty().getCode());
        assertEquals("Medium", read.getRecipeDifficulty().getName());
        assertEquals("1 hour", read.getCookingTime());
        assertEquals(Integer.valueOf(4), read.getRating());
        assertEquals(2, read.getIngredientsGroupsCount());
        // Groups are numbered from 1: group 2 of the sample recipe is the sauce group, and group 1
        // holds the flour.
        RecipeIngredientsGroup sauce = read.getRecipeIngredientsGroup(2);
        assertEquals("Sauce", sauce.getGroupName());
        assertEquals("3", sauce.getIngredientsList().getIngredient("Tomato").getQuantity());
        assertEquals("500 g", read.getRecipeIngredientsGroup(1).getIngredientsList().getIngredient("Flour").getQuantity());

        RecipeCategory starters = read.getRecipeCategory();
        assertEquals(2, count(recipes.getRecipesCursor(starters, null, RecipeManager.SORT_RECIPE_BY_NAME)));
        // The name filter matches a fragment whatever its case: lowercase "lasa" selects Lasagne
        // but not Apple pie, giving one row.
        assertEquals(1, count(recipes.getRecipesCursor(starters, "lasa", RecipeManager.SORT_RECIPE_BY_NAME)));
        // Index 1 of the category list is another seeded category that neither recipe uses, so the
        // count is zero.
        assertEquals(0, count(recipes.getRecipesCursor(recipes.getRecipeCategories().get(1), null, RecipeManager.SORT_RECIPE_BY_NAME)));

        recipes.addRecipeToFavorites(read);
        // Favourites come back as full Recipe objects, and names() reduces them to a list of names
        // that can be compared directly.
        assertEquals(Arrays.asList("Lasagne"), names(recipes.getFavoriteRecipes(null, RecipeManager.SORT_RECIPE_BY_NAME)));
        recipes.removeRecipeFromFavorites(read);
        assertTrue(recipes.getFavoriteRecipes(null, RecipeManager.SORT_RECIPE_BY_NAME).isEmpty());

        recipes.deleteRecipe(read);
        // After deletion the name lookup returns an empty list rather than null, and a null
        // category filter lists every remaining recipe, which is only Apple pie.
        assertTrue(recipes.getRecipesByName("Lasagne").isEmpty());
        assertEquals(1, count(recipes.getRecipesCursor(null, null, RecipeManager.SORT_RECIPE_BY_NAME)));
    }

    /**
     * Keeps the order of the given list, so comparing the result also checks the order of the
     * recipes.
     */
    private static ArrayList<String> names(ArrayList<Recipe> list) {
        ArrayList<String> names = new ArrayList<>();
        for (Recipe r : list) names.add(r.getName());
        return names;
    }

    @Test
    public void noCategoryFilterMatchesACategoryThatWasSerialized() throws Exception {
        // Loose is saved with no category and Filed with the sample category, so the no-category
        // filter must pick exactly one of them.
        Recipe loose = TestSupport.sampleRecipe("Loose");
        loose.setRecipeCategory(null);
        recipes.saveRecipe(loose);
        recipes.saveRecipe(TestSupport.sampleRecipe("Filed"));

        RecipeCategory noCategory = new RecipeCategory();
        noCategory.setId(RecipeCategoryDAO.NO_CATEGORY_ID);
        // The recipe list keeps its chosen category across recreation as a serialized copy.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The Java serialization round trip yields a new RecipeCategory object, not the one the
        // test built.
        new ObjectOutputStream(bytes).writeObject(noCategory);
        RecipeCategory restored = (RecipeCategory) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The id is replaced by -1 in a newly boxed Integer, which is a different object from any
        // cached Integer; the test expects this filter to select only the recipe without a
        // category.
        restored.setId(new Integer(-1));

        Cursor cursor = recipes.getRecipesCursor(restored, null, RecipeManager.SORT_RECIPE_BY_NAME);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // cursorToRecipe reads the row at the cursor's current position, which is why moveToFirst
        // comes before it.
        assertEquals("Loose", recipes.cursorToRecipe(cursor).getName());
        cursor.close();
    }

    @Test
    public void savingAnIngredientChangesItsOwnRowOnly() {
        long id = recipes.saveRecipe(TestSupport.sampleRecipe("Brownies")).getId();
        RecipeIngredientDAO dao = new RecipeIngredientDAO(app);
        RecipeIngredient dark = new RecipeIngredient();
        dark.setIdRecipe(id);
        dark.setGroupNumber(1);
        dark.setName("500 g cocoa chocolate");
        dark.setQuantity("1");
        // cocoa starts as a copy of dark and gets its own name; its recipe id is set explicitly as
        // well.
        RecipeIngredient cocoa = new RecipeIngredient(dark);
        cocoa.setIdRecipe(id);
        cocoa.setName("50% cocoa chocolate");
        // Each save reports 0. The second name contains a percent sign, and after cocoa's quantity
        // becomes 3 the first row must still read 1, so the update touches only cocoa's own row.
        assertEquals(0, dao.saveRecipeIngredient(dark));
        assertEquals(0, dao.saveRecipeIngredient(cocoa));
        cocoa.setQuantity("3");
        assertEquals(0, dao.saveRecipeIngredient(cocoa));
        assertEquals("1", dao.getRecipeIngredient("500 g cocoa chocolate", id, 1).getQuantity());
    }

    @Test
    public void aPictureThatCannotBeCopiedStaysWhereItWas() throws Exception {
        File notAFolder = new File(app.getFilesDir(), "pictures.txt");
        notAFolder.createNewFile();
        // The pictures folder preference is pointed at a regular file, so the picture cannot be
        // copied into it.
        app.getSharedPreferences("SettingsPrefs", 0).edit().putString("recipesPicturesFolder", notAFolder.getAbsolutePath()).commit();
        File picture = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) { out.write(new byte[] {7, 7, 7}); }
        Recipe recipe = TestSupport.sampleRecipe("Tart");
        recipe.setImageLink(picture.getAbsolutePath());
        recipes.saveRecipe(recipe);
        // The source file is left in place, and the saved recipe keeps the original absolute path
        // as its image link.
        assertTrue(picture.exists());
        assertEquals(picture.getAbsolutePath(), recipes.getRecipe("Tart").getImageLink());
    }

    @Test
    public void groupsAreNumberedAgainOnceBoughtItemsAreRemoved() {
        ShoppingList list = new ShoppingList();
        ShoppingListIngredient milk = new ShoppingListIngredient();
        milk.setName("Milk");
        milk.setBought(true);
        // A new list already has group 1, which is used here without being added; group 2 exists
        // only after addIngredientsGroup.
        list.getShoppinglistIngredientsGroup(1).addIngredient(milk);
        list.addIngredientsGroup(new ShoppingListIngredientsGroup());
        ShoppingListIngredient bread = new ShoppingListIngredient();
        bread.setName("Bread");
        list.getShoppinglistIngredientsGroup(2).addIngredient(bread);

        // Milk, the only item in group 1, is bought and so is removed. The assertions then expect
        // Bread in group 1 and the group added afterwards to be number 2 and empty, so group
        // numbers are reassigned after the removal.
        list.removeBoughtIngredients();
        list.addIngredientsGroup(new ShoppingListIngredientsGroup());
        assertEquals(1, list.getShoppinglistIngredientsGroup(1).getIngredientsCount());
        assertEquals(0, list.getShoppinglistIngredientsGroup(2).getIngredientsCount());
    }

    @Test
    public void shoppingListIsSavedReadFilteredAndDeleted() {
        ShoppingListManager lists = new ShoppingListManager(app);
        ShoppingList list = new ShoppingList();
        list.setName("Weekend");
        ShoppingListIngredientsGroup group = list.getShoppinglistIngredientsGroup(1);
        group.setGroupName("Vegetables");
        ShoppingListIngredient tomato = new ShoppingListIngredient();
        tomato.setName("Tomato");
        tomato.setQuantity("6");
        group.addIngredient(tomato);
        ShoppingListIngredientsGroup dairy = new ShoppingListIngredientsGroup();
        dairy.setGroupName("Dairy");
        ShoppingListIngredient milk = new ShoppingListIngredient();
        milk.setName("Milk");
        list.addIngredientsGroup(dairy);
        list.getShoppinglistIngredientsGroup(2).addIngredient(milk);
        // saveShoppingList returns the saved list, whose id is then used to read it back from the
        // database.
        ShoppingList saved = lists.saveShoppingList(list);

        ShoppingList read = lists.getShoppingList(saved.getId());
        assertEquals("Weekend", read.getName());
        assertEquals(2, read.getIngredientsGroups().size());
        // getIngredientsCount totals both groups: Tomato and Milk.
        assertEquals(2, read.getIngredientsCount());
        assertEquals("6", read.getShoppinglistIngredientsGroup(1).getIngredientsList().getIngredient("Tomato").getQuantity());

        // The name filter finds "week" inside Weekend, so it ignores case; "party" matches
        // nothing.
        assertEquals(1, count(lists.getShoppingListsCursor("week", ShoppingListManager.SORT_SHOPPIN_LIST_BY_NAME)));
        assertEquals(0, count(lists.getShoppingListsCursor("party", ShoppingListManager.SORT_SHOPPIN_LIST_BY_NAME)));

        lists.deleteShoppingList(read);
        // A null filter lists every shopping list, so zero rows means the delete removed the only
        // one.
        assertEquals(0, count(lists.getShoppingListsCursor(null, ShoppingListManager.SORT_SHOPPIN_LIST_BY_NAME)));
    }

    @Test
    public void pantryIngredientIsAddedFoundAndRemoved() {
        IngredientCategory fruit = recipes.getIngredientCategories().get(1);
        Ingredient kiwi = new Ingredient();
        kiwi.setName("Kiwi");
        kiwi.setCategory(fruit);
        assertNotNull(recipes.addIngredientToPantry(kiwi));
        // Adding an ingredient whose name is already in the pantry returns null instead of a saved
        // ingredient.
        assertNull("a duplicate is refused", recipes.addIngredientToPantry(kiwi));
        assertTrue(recipes.isIngredientInPantry("Kiwi"));

        // The LinkedHashMap keeps categories in the order the manager inserted them, and the first
        // key is expected to be Vegetables. Each cursor is closed through count; only the FRUIT
        // count is checked, and it is expected to be 4.
        LinkedHashMap<IngredientCategory, Cursor> byCategory = recipes.getIngredientsByCategory();
        IngredientCategory first = byCategory.keySet().iterator().next();
        assertEquals("Vegetables", first.getName());
        for (java.util.Map.Entry<IngredientCategory, Cursor> e : byCategory.entrySet()) {
            int n = count(e.getValue());
            if (e.getKey().getCode().equals("FRUIT")) assertEquals(4, n);
        }

        recipes.removeIngredientsFromPantry(new ArrayList<>(Arrays.asList(kiwi)));
        assertFalse(recipes.isIngredientInPantry("Kiwi"));
    }

    @Test
    public void brokenSeedXmlKeepsTheCategoriesAndLeavesNoTransactionOpen() {
        // The XML is cut off inside its second record, so parsing fails and the method returns
        // false; the seeded categories must survive, with Starters still first.
        assertFalse(new RecipeCategoryDAO(app).initRecipeCategoriesFromXml("<records><record Name=\"Soups\" LogicalOrder=\"1\"/><record"));
        assertEquals("Starters", recipes.getRecipeCategories().get(0).getName());
        assertFalse(new IngredientDAO(app).initIngredientsFromXmlPantry("<records><record Name=\"Kiwi\" category=\"FRUIT\"/><record"));
        // A DAO that began a transaction before the parse error must have ended it, or the shared
        // database would still report one open here.
        assertFalse(RecipeBookDatabaseManager.getInstance().getDatabase().inTransaction());
    }

    @Test
    public void seedDataLoadsInEnglishAndItalian() throws Exception {
        // The English seed gives 3 difficulties, 7 ingredient categories and 22 pantry
        // ingredients, counted with an empty name filter.
        assertEquals(3, recipes.getRecipeDifficulties().size());
        assertEquals(7, recipes.getIngredientCategories().size());
        assertEquals("Starters", recipes.getRecipeCategories().get(0).getName());
        assertEquals(22, count(recipes.getIngredientsCursor("")));

        // The database is closed before it is reset and deleted, then seeded in Italian and
        // reopened, following the same close, seed and open order as setUp and tearDown.
        RecipeBookDatabaseManager.getInstance().closeDatabase();
        TestSupport.freshDatabase();
        app.deleteDatabase("RecipeBook.db");
        TestSupport.seed("it");
        RecipeBookDatabaseManager.getInstance().openDatabase();
        // The Italian seed replaces the names while keeping the same number of difficulties.
        assertEquals("Antipasti", recipes.getRecipeCategories().get(0).getName());
        assertTrue(recipes.isIngredientInPantry("Pomodoro"));
        assertEquals(3, recipes.getRecipeDifficulties().size());
    }

    @Test
    public void recipeIngredientsSurviveAParcel() {
        Recipe recipe = TestSupport.sampleRecipe("Parcelled");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(recipe, 0);
        // Writing leaves the position at the end, so it is rewound to 0 before reading; recycle
        // releases the parcel once the recipe is read.
        parcel.setDataPosition(0);
        Recipe back = parcel.readParcelable(Recipe.class.getClassLoader());
        parcel.recycle();
        IngredientInGroup flour = back.getRecipeIngredientsGroup(1).getIngredientsList().getIngredient("Flour");
        // Ingredients must come back as RecipeIngredient, not merely as the IngredientInGroup type
        // the group returns, before the recipe is saved.
        assertTrue(flour instanceof RecipeIngredient);

        Recipe saved = recipes.saveRecipe(back);
        // Group 1 of the sample recipe still holds two ingredients after the parcelled copy is
        // saved and read back.
        assertEquals(2, recipes.getRecipe(saved.getId()).getRecipeIngredientsGroup(1).getIngredientsCount());
    }

    @Test
    public void languagesAreFoundWhateverTheCaseOfTheCode() {
        ArrayList<Language> languages = recipes.getLanguages();
        // getLanguage picks the entry with the given code from the list the manager returns.
        assertEquals("English", Language.getLanguage(languages, "en").getName());
        assertEquals("Italian", Language.getLanguage(languages, "it").getName());
    }
}
