/*
 * Robolectric tests import recipes from an .rcp file chosen in the file screen, a web page shared
 * as text or opened by URL, a name clash resolved by overwriting, a Facebook app link carrying a
 * compressed recipe, and the page shown in the web search screen. setUp gives each test a fresh
 * seeded database with installation marked done, plus a local HttpServer on a free port serving
 * one schema.org recipe page and one page without a recipe; tearDown stops the server and closes
 * the database. Helpers start the import activity, pick a category, press import, and then find
 * the ViewRecipeActivity start to load the saved recipe by id.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Spinner;

import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.entities.Language;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.exporter.RecipeBookExporter;
import com.mibelor.android.fragments.SearchAndImportFragment;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.utils.RcpFile;
import com.sun.net.httpserver.HttpServer;
import com.vm.common.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportTest {

    /**
     * A microdata recipe named Pancakes with two recipeIngredient items and the instructions "Mix
     * and fry.", which the tests later read back from the saved recipe.
     */
    private static final String PAGE = "<html><body><div itemscope itemtype=\"http://schema.org/Recipe\">"
            + "<h1 itemprop=\"name\">Pancakes</h1><span itemprop=\"recipeYield\">4</span>"
            + "<ul><li itemprop=\"recipeIngredient\">200 g flour</li><li itemprop=\"recipeIngredient\">2 eggs</li></ul>"
            + "<div itemprop=\"recipeInstructions\">Mix and fry.</div></div></body></html>";

    private Application app;
    private RecipeManager recipes;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.freshDatabase();
        TestSupport.seed("en");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getSharedPreferences("ReciBookAppPrefs", 0).edit().putBoolean("installationCompleted", true).commit();
        RecipeBookDatabaseManager.getInstance().openDatabase();
        recipes = new RecipeManager(app);
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        TestSupport.serve(server, "/pancakes", PAGE);
        TestSupport.serve(server, "/news", "<html><body><p>Nothing to cook</p></body></html>");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }


    @After
    public void tearDown() {
        server.stop(0);
        RecipeBookDatabaseManager.getInstance().closeDatabase();
    }

    /** Waits for the recipe to be read, picks the category at the position given and imports it. */
    private void importWithCategory(Activity activity, int categoryPosition) throws InterruptedException {
        Spinner categories = activity.findViewById(R.id.recipe_category_spinner);
        // Stops waiting once the spinner has an adapter, meaning the recipe was read, or once the
        // activity is finishing because the input was refused; in the second case nothing is
        // selected and the caller checks the toast.
        TestSupport.waitFor(() -> categories.getAdapter() != null || activity.isFinishing());
        if (activity.isFinishing()) return;
        // Positions map to category names by the asserts: 3 is "Main courses" and 1 is "Starters".
        categories.setSelection(categoryPosition);
        activity.findViewById(R.id.import_recipe_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImportRecipeIntentActivity start(Intent intent) {
        // setClass points any intent, including one captured from ImportFileActivity, at
        // ImportRecipeIntentActivity.
        intent.setClass(app, ImportRecipeIntentActivity.class);
        return Robolectric.buildActivity(ImportRecipeIntentActivity.class, intent).setup().get();
    }

    private String openedRecipeName(Activity activity) {
        // Earlier screens' starts are recorded in the same queue.
        Intent view = shadowOf(activity).getNextStartedActivity();
        // Skips started intents until a ViewRecipeActivity one, so one must have been started or
        // the loop runs out of intents.
        while (!ViewRecipeActivity.class.getName().equals(view.getComponent().getClassName()))
            view = shadowOf(activity).getNextStartedActivity();
        return recipes.getRecipe(view.getLongExtra("id_recipe", 0)).getName();
    }

    @Test
    public void rcpFileChosenInImportFileIsSavedInItsCategory() throws Exception {
        Recipe recipe = TestSupport.sampleRecipe("Lasagne");
        File picture = new File(app.getCacheDir(), "lasagne.jpg");
        // Copies the raw meal drawable into a cache file so the exported recipe carries a real
        // image, checked as non-empty after import.
        try (InputStream in = app.getResources().openRawResource(R.drawable.meal); FileOutputStream out = new FileOutputStream(picture)) {
            CommonUtils.copyStream(in, out);
        }
        recipe.setImageLink(picture.getAbsolutePath());
        // Returns the path of the written .rcp file, later handed back as the chooser's
        // "selectedPath".
        String rcp = RecipeBookExporter.saveRecipeToRcpFile(recipe, app, app.getFilesDir().getAbsolutePath(), "lasagne");

        ImportFileActivity files = Robolectric.buildActivity(ImportFileActivity.class).setup().get();
        files.findViewById(R.id.browse_button).performClick();
        Intent chooser = shadowOf(files).getNextStartedActivityForResult().intent;
        File notes = new File(app.getFilesDir(), "notes.rcp");
        // A file named .rcp that holds only the word "notes" is refused with a toast and leaves
        // the open button disabled.
        try (FileOutputStream out = new FileOutputStream(notes)) { out.write("notes".getBytes()); }
        shadowOf(files).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("selectedPath", notes.getAbsolutePath()));
        assertEquals("Invalid file format", ShadowToast.getTextOfLatestToast());
        assertFalse(files.findViewById(R.id.open_file).isEnabled());

        files.findViewById(R.id.browse_button).performClick();
        chooser = shadowOf(files).getNextStartedActivityForResult().intent;
        shadowOf(files).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("selectedPath", rcp));
        files.findViewById(R.id.open_file).performClick();
        // Drains started intents up to ImportRecipeIntentActivity, which must arrive as
        // ACTION_VIEW.
        Intent open = shadowOf(files).getNextStartedActivity();
        while (!ImportRecipeIntentActivity.class.getName().equals(open.getComponent().getClassName()))
            open = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());

        ImportRecipeIntentActivity activity = start(open);
        importWithCategory(activity, 3);
        assertEquals("Lasagne", openedRecipeName(activity));
        Recipe saved = recipes.getRecipesByName("Lasagne").get(0);
        // The by-name result is loaded again by its id before its category, image and groups are
        // checked.
        saved = recipes.getRecipe(saved.getId());
        assertEquals("Main courses", saved.getRecipeCategory().getName());
        assertTrue(new File(saved.getImageLink()).length() > 0);
        assertEquals(2, saved.getIngredientsGroupsCount());
    }

    @Test
    public void webPageSentOrOpenedIsImported() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this: " + base + "/pancakes");
        ImportRecipeIntentActivity sent = start(send);
        importWithCategory(sent, 0);
        assertEquals("Pancakes", openedRecipeName(sent));
        // The two page ingredients land together in group 1.
        assertEquals(2, recipes.getRecipe("Pancakes").getRecipeIngredientsGroup(1).getIngredientsCount());

        // A page with no recipe makes the activity finish with a toast and start no recipe screen.
        ImportRecipeIntentActivity nothing = start(new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/news")));
        TestSupport.waitFor(nothing::isFinishing);
        assertEquals("No recipe was found on this page", ShadowToast.getTextOfLatestToast());

        // A recipe file whose recipe is not well-formed XML is refused the same way.
        File broken = new File(app.getFilesDir(), "broken.rcp");
        // The recipe text given ends before its closing tags.
        RcpFile.create(app, broken.getAbsolutePath(), TestSupport.sampleRecipe("Broken"), "<recipe><title>Broken");
        ImportRecipeIntentActivity unread = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(broken)));
        TestSupport.waitFor(unread::isFinishing);
        assertEquals("Invalid file format", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recipeOfAnExistingNameIsOverwrittenWhenChosen() throws Exception {
        Recipe old = TestSupport.sampleRecipe("Pancakes");
        old.setRating(5);
        // The id is kept so the check after the import can show that the same row was overwritten.
        long id = recipes.saveRecipe(old).getId();
        ImportRecipeIntentActivity opened = start(new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/pancakes")));
        importWithCategory(opened, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A recipe with the same name exists. Insert this one as new or overwrite the existing one?",
                shadowOf(confirm).getMessage().toString());
        // The neutral button overwrites: one Pancakes remains under the old id, its rating 5 is
        // kept, and its text comes from the page.
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recipes.getRecipesByName("Pancakes").size());
        Recipe saved = recipes.getRecipe(id);
        assertEquals(Integer.valueOf(5), saved.getRating());
        assertEquals("Mix and fry.", saved.getRecipeTxt());
    }

    @Test
    public void facebookAppLinkIsImported() throws Exception {
        // The recipe XML is compressed and then URI-encoded into the rcp_txt parameter of the
        // target_url inside the al_applink_data bundle.
        String payload = Uri.encode(CommonUtils.compressString(TestSupport.sampleRecipe("Shared pie").toXml()));
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://fb.me/recipe?rcp_txt=" + payload);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fb.me/recipe"))
                .setClass(app, FacebookIntentActivity.class).putExtra("al_applink_data", appLink);
        FacebookIntentActivity activity = Robolectric.buildActivity(FacebookIntentActivity.class, intent).setup().get();
        importWithCategory(activity, 1);
        // After the import a dialog is shown; pressing its positive button opens the saved recipe.
        AlertDialog imported = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(imported.isShowing());
        imported.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Shared pie", openedRecipeName(activity));
        assertEquals("Starters", recipes.getRecipe("Shared pie").getRecipeCategory().getName());
    }

    @Test
    public void searchOpensTheWordAndImportsThePageShown() throws Exception {
        Language english = Language.getLanguage(recipes.getLanguages(), "en");
        Intent intent = new Intent(app, SearchRecipeActivity.class)
                .putExtra(SearchAndImportFragment.SEARCH_WORD, "pancakes").putExtra(SearchAndImportFragment.SELECTED_LANGUAGE, english);
        SearchRecipeActivity activity = Robolectric.buildActivity(SearchRecipeActivity.class, intent).setup().get();
        android.webkit.WebView web = activity.findViewById(R.id.web_view);
        // The search URL adds "recipe" to the word and passes the language code as hl.
        assertEquals("https://www.google.com/search?q=pancakes+recipe&hl=en", shadowOf(web).getLastLoadedUrl());
        assertNotNull("the download tip shows once", activity.getSupportFragmentManager().findFragmentByTag("downloadTip"));

        // Loads the local recipe page in the WebView, then picks the import action; the activity
        // finishes and opens the saved recipe.
        web.loadUrl(base + "/pancakes");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_import_page));
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("Pancakes", openedRecipeName(activity));
    }
}
