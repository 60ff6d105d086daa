package com.mibelor.android;

import android.app.AlertDialog;
import android.app.Application;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;

import com.mibelor.android.database.DifficultyDAO;
import com.mibelor.android.database.IngredientCategoryDAO;
import com.mibelor.android.database.IngredientDAO;
import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.database.RecipeCategoryDAO;
import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.RecipeIngredient;
import com.mibelor.android.entities.RecipeIngredientsGroup;
import com.mibelor.android.manager.RecipeManager;
import com.vm.common.utils.CommonUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: a fresh database for each test, the seed data, and sample recipes. */
public class TestSupport {

    /**
     * The database manager is a process-wide singleton, but each Robolectric test has its own
     * application and files: point it at this test's application.
     */
    public static Application freshDatabase() throws Exception {
        // This relies on the private static field being named "instance"; a rename fails here at
        // run time. Unless it is cleared, the manager keeps the previous test's application and
        // database files.
        Field instance = RecipeBookDatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        RecipeBookDatabaseManager.initialize(app);
        return app;
    }

    /** Runs the main looper, its clock with it, until the condition holds: loaders and tasks finish on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The default allows 20 seconds.
        waitFor(condition, 20);
    }

    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // There are 50 rounds per second, so 20 seconds means up to 1000 rounds. A condition that
        // already holds returns at once without idling.
        for (int i = 0; i < seconds * 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            // The looper clock moves by the same 20 ms as the sleep, so delayed posts keep pace
            // with real time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        // The condition is checked once more so that it may be met during the last idle.
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }

    /** The dialog that the screen has just shown. */
    public static AlertDialog dialog() {
        // Idling first shows a dialog posted by the preceding click. A dialog that is not an
        // AlertDialog fails the cast.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Measures and lays the view out at 1000 by 2000 pixels, so that its rows exist. */
    public static void layOut(android.view.View view) {
        // EXACTLY fixes the size whatever the content asks for, so enough rows are created to be
        // counted.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 2000);
    }

    /** Lays the list out and gives the positions of the rows whose background shows the activated colour. */
    public static java.util.List<Integer> markedRows(android.widget.ListView list) {
        layOut(list);
        int activated = list.getContext().getColor(R.color.list_activated);
        java.util.List<Integer> marked = new java.util.ArrayList<>();
        // Only rows that were laid out are children. Child index plus the first visible position
        // gives the adapter position.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row must be a ViewGroup whose first child carries the background. getCurrent
            // picks the state's drawable, so the activated state shows as its colour.
            android.graphics.drawable.Drawable background = ((android.view.ViewGroup) list.getChildAt(i)).getChildAt(0).getBackground();
            if (background != null && background.getCurrent() instanceof android.graphics.drawable.ColorDrawable
                    && ((android.graphics.drawable.ColorDrawable) background.getCurrent()).getColor() == activated)
                marked.add(list.getFirstVisiblePosition() + i);
        }
        return marked;
    }

    /** Serves the html at the path of a local test server. */
    public static void serve(com.sun.net.httpserver.HttpServer server, String path, String html) {
        server.createContext(path, exchange -> {
            // The length sent is the byte count, not the character count: "é" is one character but
            // two UTF-8 bytes.
            byte[] body = html.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // Closing ends the exchange and sends the response.
            exchange.close();
        });
    }

    /** Loads the seed data of the language given through the DAOs' readers, as the install does. */
    public static void seed(String languageCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The database is opened for the inserts and closed afterwards. A caller that needs it
        // open must open it again.
        SQLiteDatabase db = RecipeBookDatabaseManager.getInstance().openDatabase();
        // Ingredient categories and difficulties are shared XML resources. Ingredients and recipe
        // categories come from raw text picked by language suffix, e.g. "ingredient_records_en".
        XmlResourceParser categories = app.getResources().getXml(R.xml.ingredient_category_records);
        new IngredientCategoryDAO(app).insertIngredientCategoriesFromXml(categories, db);
        new IngredientDAO(app).initIngredientsFromXmlPantry(
                CommonUtils.getRawText(app.getResources(), "ingredient_records_" + languageCode, app.getPackageName()));
        new RecipeCategoryDAO(app).initRecipeCategoriesFromXml(
                CommonUtils.getRawText(app.getResources(), "recipe_category_records_" + languageCode, app.getPackageName()));
        new DifficultyDAO(app).insertDifficultiesFromXml(app.getResources().getXml(R.xml.difficulty_records), db);
        RecipeBookDatabaseManager.getInstance().closeDatabase();
    }

    /** A recipe in the first seeded category, of medium difficulty, with two ingredient groups. */
    public static Recipe sampleRecipe(String name) {
        RecipeManager manager = new RecipeManager(RuntimeEnvironment.getApplication());
        Recipe recipe = new Recipe();
        recipe.setName(name);
        recipe.setPreparationTime("20 minutes");
        recipe.setCookingTime("1 hour");
        recipe.setServings("4");
        recipe.setRating(4);
        recipe.setPresentation("A family dish");
        recipe.setRecipeTxt("Mix and bake.");
        recipe.setRecipeCategory(manager.getRecipeCategories().get(0));
        recipe.setRecipeDifficulty(manager.getRecipeDifficulty("MEDIUM"));
        // A new recipe is read as already holding group 1. Group 2 has to be added before it is
        // looked up.
        fill(recipe.getRecipeIngredientsGroup(1), "Dough", "Flour", "500 g", "Eggs", "2");
        RecipeIngredientsGroup sauce = new RecipeIngredientsGroup();
        recipe.addIngredientsGroup(sauce);
        // Basil has no quantity, which covers an ingredient with a null quantity.
        fill(recipe.getRecipeIngredientsGroup(2), "Sauce", "Tomato", "3", "Basil", null);
        return recipe;
    }

    /**
     * Ingredients come in name and quantity pairs. An odd count overruns the array at i + 1.
     */
    private static void fill(RecipeIngredientsGroup group, String name, String... ingredients) {
        // Each ingredient is stamped with its group's number.
        int number = group.getGroupNumber();
        group.setGroupName(name);
        for (int i = 0; i < ingredients.length; i += 2) {
            RecipeIngredient ingredient = new RecipeIngredient();
            ingredient.setName(ingredients[i]);
            ingredient.setQuantity(ingredients[i + 1]);
            ingredient.setGroupNumber(number);
            group.addIngredient((IngredientInGroup) ingredient);
        }
    }
}
