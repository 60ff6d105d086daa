/*
 * Tests the recipe viewing and printing screens against a database that is reset and seeded in
 * English for each test. It holds one sample recipe whose picture is copied into the app's files.
 * Two shadows replace platform parts: the web view reports each load as finished and keeps the
 * HTML it was given, and the print manager records job names instead of printing. Each test opens
 * an activity with an intent naming the recipe and idles the main looper. It then checks views,
 * started intents, the latest dialog, log lines or what the shadows recorded.
 */
package com.mibelor.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.manager.RecipeManager;
import com.vm.common.utils.ShareActionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Both nested shadows are registered for every test in the class, so each web view and print
 * manager created here uses them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ViewRecipeTest.PageLoadingWebView.class, ViewRecipeTest.RecordingPrintManager.class})
public class ViewRecipeTest {

    /** A web view that finishes loading the data it is given, as a real one does. */
    @Implements(WebView.class)
    public static class PageLoadingWebView extends ShadowWebView {
        /**
         * Static and never reset, so it holds the page of the most recent load in this process;
         * tests read it right after the print they triggered.
         */
        static String lastHtml;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // Success callbacks run before the data is passed on, all within this call, so a
            // client that acts when the page finishes needs no further looper work.
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            lastHtml = data;
        }
    }

    /** The system print service: it records the jobs it is given. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static, so it keeps jobs from earlier tests until it is cleared.
         */
        static final ArrayList<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            jobs.add(name);
            // No job object is made; only the name is kept.
            return null;
        }
    }

    private RecipeManager recipes;
    private Recipe stored;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        TestSupport.seed("en");
        // seed closes the database when it is done, so it is opened again for the test and closed
        // once in tearDown.
        RecipeBookDatabaseManager.getInstance().openDatabase();
        recipes = new RecipeManager(RuntimeEnvironment.getApplication());
        Recipe recipe = TestSupport.sampleRecipe("Lasagne");
        // The picture is copied from a bundled resource into a real file, so the stored image link
        // points at something that exists; the print test expects this path in the HTML.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lasagne.jpg");
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.meal);
             FileOutputStream out = new FileOutputStream(picture)) { com.vm.common.utils.CommonUtils.copyStream(in, out); }
        recipe.setImageLink(picture.getAbsolutePath());
        // The returned recipe carries the id that the tests open.
        stored = recipes.saveRecipe(recipe);
    }

    @After
    public void tearDown() {
        RecipeBookDatabaseManager.getInstance().closeDatabase();
    }

    private ViewRecipeActivity view(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewRecipeActivity.class).putExtra("id_recipe", id);
        // setup and visible take the activity to a resumed, attached window; the idle then runs
        // work it posted while loading.
        ViewRecipeActivity activity = Robolectric.buildActivity(ViewRecipeActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void recipeIsShownOnItsPagesAndItsViewIsStored() {
        ViewRecipeActivity activity = view(stored.getId());
        assertEquals("Lasagne", text(activity.getWindow().getDecorView(), R.id.recipe_name));
        // Starters is the first category the manager returns after the English seed, and
        // sampleRecipe takes that one.
        assertEquals("Starters", text(activity.getWindow().getDecorView(), R.id.recipe_category));
        assertEquals("1 hour", text(activity.getWindow().getDecorView(), R.id.view_recipe_cooking_time));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cooking_time_section).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_recipe_rating).getVisibility());

        ListView ingredients = activity.findViewById(R.id.view_ingredients_list);
        // Six rows: one header for each of the two groups plus Flour, Eggs, Tomato and Basil.
        assertEquals("two headers and four ingredients", 6, ingredients.getAdapter().getCount());

        // Page 2 of the pager holds the preparation text; the idle lets its view be built before
        // it is read.
        activity.getViewPager().setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mix and bake.", text(activity.getWindow().getDecorView(), R.id.view_preparation));
        // Opening the recipe stores a last-opened time, read back here from the database.
        assertNotNull(recipes.getRecipe(stored.getId()).getLastOpenedTime());
    }

    @Test
    public void recipeWithoutPictureTimesAndRatingHidesThem() {
        // Only a name is set: no picture, times, rating, difficulty or category.
        Recipe bare = new Recipe();
        bare.setName("Toast");
        Recipe saved = recipes.saveRecipe(bare);
        ViewRecipeActivity activity = view(saved.getId());
        assertEquals(View.GONE, activity.findViewById(R.id.cooking_time_section).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.preparation_time_section).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_recipe_rating).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recipe_difficulty_section).getVisibility());
        assertEquals("No category", text(activity.getWindow().getDecorView(), R.id.recipe_category));
    }

    @Test
    public void favouriteIsMarkedAndUnmarked() {
        ViewRecipeActivity activity = view(stored.getId());
        activity.findViewById(R.id.fab).performClick();
        assertTrue(recipes.getRecipe(stored.getId()).isFavorite());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_active).getVisibility());
        // The active button shows once the recipe is marked, and clicking it clears the mark.
        activity.findViewById(R.id.fab_active).performClick();
        assertFalse(recipes.getRecipe(stored.getId()).isFavorite());
    }

    // Finds the manager's share action with that id, failing the test if no action has it.
    private ShareActionInfo action(int id) {
        for (ShareActionInfo info : recipes.getRecipeShareActions())
            if (info.getId() == id) return info;
        throw new AssertionError();
    }

    @Test
    public void recipeIsSentByMailAndSharedAsText() {
        ViewRecipeActivity activity = view(stored.getId());
        activity.onShareActionClick(action(RecipeManager.SHARE_ACTION_SEND_BY_EMAIL));
        // The started intent is a chooser; the mail intent itself travels in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", mail.getType());
        assertEquals("Lasagne", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Flour"));
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is named after the recipe with an .rcp ending and sent as
        // application/zip.
        assertTrue(attached.toString().endsWith("Lasagne.rcp"));

        activity.onShareActionClick(action(RecipeManager.SHARE_ACTION_OTHERS));
        Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        // The plain-text share begins with the recipe name in capitals.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("LASAGNE"));
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("Mix and bake."));
    }

    @Test
    public void recipeIsSharedOnFacebookAsEachStory() {
        ViewRecipeActivity activity = view(stored.getId());
        // Parallel arrays: each radio button id is paired with the kind expected in the log line.
        int[] stories = {R.id.radio_cook, R.id.radio_taste, R.id.radio_write};
        String[] kinds = {"cook", "taste", "write"};
        for (int i = 0; i < stories.length; i++) {
            activity.onShareActionClick(action(RecipeManager.SHARE_ACTION_FACEBOOK));
            // Lets the share dialog be shown before the latest dialog is fetched.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((RadioButton) dialog.findViewById(stories[i])).setChecked(true);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowLog.LogItem last = null;
            // Log items pile up across rounds, so only the last one, written by this round, is
            // checked.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareDialog")) last = item;
            assertEquals("share skysoft_recipebook:" + kinds[i] + " Lasagne", last.msg);
        }
    }

    @Test
    public void recipeIsPrintedWithAndWithoutItsPicture() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintRecipeActivity.class)
                .putExtra("com.mibelor.android.PrintRecipeActivity.recipe", recipes.getRecipe(stored.getId()));
        PrintRecipeActivity activity = Robolectric.buildActivity(PrintRecipeActivity.class, intent).setup().get();
        // Cleared after setup, since the static list may hold jobs from other tests.
        RecordingPrintManager.jobs.clear();
        activity.findViewById(R.id.print_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Lasagne]", RecordingPrintManager.jobs.toString());
        assertTrue(PageLoadingWebView.lastHtml.contains("<h1>Lasagne</h1>"));
        // The picture is embedded by a file URL to the stored path.
        assertTrue(PageLoadingWebView.lastHtml.contains("src=\"file://" + stored.getImageLink()));
        assertTrue(PageLoadingWebView.lastHtml.contains("Mix and bake."));

        // Clicking the picture option turns it off, since the first print showed it; the second
        // page then has no img tag.
        activity.findViewById(R.id.print_image).performClick();
        activity.findViewById(R.id.print_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, RecordingPrintManager.jobs.size());
        assertFalse(PageLoadingWebView.lastHtml.contains("<img"));
        assertTrue(PageLoadingWebView.lastHtml.contains("Flour"));
    }
}
