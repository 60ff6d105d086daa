/*
 * Robolectric tests for the two features that fetch over HTTP: the update-notice check and the web
 * image search used for recipe pictures. setUp seeds a fresh English database and grants storage.
 * It then starts a JDK HttpServer on a free loopback port that serves whatever `notice` holds at
 * /notice.xml, and points the app's update URL there. check() swaps in a notice, runs the check
 * service once and waits for notification 5. The image test serves ten generated PNGs through an
 * ImageSearchService and follows one from the search grid through the cropper into a saved recipe.
 */
package com.mibelor.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;

import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.services.CheckUpdateNotificationService;
import com.mibelor.android.utils.UpdateNotificationHelper;
import com.sun.net.httpserver.HttpServer;
import com.vm.common.imagepicker.ImageSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import imagesearch.ImageSearchService;

/**
 * Native graphics makes Bitmap filling and PNG compression produce real pixels, which png() and
 * the file-size checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServersTest {

    private Application app;
    private HttpServer server;
    /**
     * Read by the server's handler on every request, so check() sets it before starting the
     * service.
     */
    private String notice;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.freshDatabase();
        TestSupport.seed("en");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecipeBookDatabaseManager.getInstance().openDatabase();
        // Port 0 lets the system pick a free port, read back below to build the URL. Backlog 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notice.xml", exchange -> {
            byte[] body = notice.getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count of the UTF-8 body, not the string length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // commit() writes synchronously, so the URL is stored before any test starts a check.
        app.getSharedPreferences("SettingsPrefs", 0).edit()
                .putString("updateNotificationUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/notice.xml").commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
        RecipeBookDatabaseManager.getInstance().closeDatabase();
    }

    /**
     * The tests expect a minAppVersion of 2 to be shown and 1 to be ignored, both with notice
     * number 1.
     */
    private static String notice(int minAppVersion, int number) {
        return "<updateNotification><minAppVersion>" + minAppVersion + "</minAppVersion>"
                + "<updateNotificationNumber>" + number + "</updateNotificationNumber>"
                + "<titleENG>New version</titleENG><messageENG>Version 2 is out</messageENG>"
                + "<titleITA>Nuova versione</titleITA><messageITA>La versione 2 e' uscita</messageITA>"
                + "<updateAvailable>true</updateAvailable></updateNotification>";
    }

    private Notification check(String xml) throws InterruptedException {
        notice = xml;
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Clears earlier notifications so that a leftover id 5 from a previous check cannot pass
        // as a new one.
        notifications.cancelAll();
        CheckUpdateNotificationService service = Robolectric.buildService(CheckUpdateNotificationService.class).create().get();
        // onStartCommand is called directly with start id 1, and the service creates no
        // notification before its own thread finishes.
        service.onStartCommand(new Intent(app, CheckUpdateNotificationService.class), 0, 1);
        // The check runs on the service's own thread.
        for (int i = 0; i < 100 && shadowOf(notifications).getNotification(5) == null; i++) {
            // Polls up to 100 times at 20 ms each, about two seconds, and idles the main looper
            // each round so posted work runs. If nothing appears it returns null.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(notifications).getNotification(5);
    }

    @Test
    public void newerNoticeIsShownLaterPostponesAndUpdateOpensTheStore() throws Exception {
        // The check runs at most every ten minutes from the device's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        // The helper does not check inline; it only starts CheckUpdateNotificationService, as the
        // next started service shows.
        new UpdateNotificationHelper(app).checkUpdateAndNotify();
        assertEquals(CheckUpdateNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Notification shown = check(notice(2, 1));
        assertNotNull(shown);
        assertEquals("New version", shown.extras.getString(Notification.EXTRA_TITLE));

        // Action 0 postpones the notice. The next check within a day shows nothing, and after the
        // clock moves 25 hours the same notice shows again.
        shown.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new UpdateNotificationHelper(app).isShowUpdateNotificationLater());
        assertNull("not again before a day", check(notice(2, 1)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(25));
        Notification again = check(notice(2, 1));
        assertNotNull("shown again after a day", again);

        // Action 1 opens the store page for this package.
        again.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.mibelor.android", store.getDataString());

        // Tapping the notification body opens UpdateNotificationActivity, whose title comes from
        // the English title in the notice.
        again.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        UpdateNotificationActivity activity = Robolectric.buildActivity(UpdateNotificationActivity.class, opened).setup().get();
        assertEquals("New version", activity.getTitle().toString());
    }

    @Test
    public void olderOrMalformedNoticeShowsNothing() throws Exception {
        // A notice needing only version 1, and one missing every field but a title, must both
        // produce no notification.
        assertNull(check(notice(1, 1)));
        assertNull(check("<updateNotification><titleENG>Broken</titleENG></updateNotification>"));
    }

    private static void png(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    @Test
    public void webImagesAreSearchedPagedAndOneBecomesTheRecipePicture() throws Exception {
        File folder = new File(app.getFilesDir(), "images");
        folder.mkdirs();
        // Ten solid 80x60 images named pancake1 to pancake10, each with its red level at 20 times
        // its index, from 20 up to 200.
        for (int i = 1; i <= 10; i++) png(new File(folder, "pancake" + i + ".png"), Color.rgb(20 * i, 100, 50));
        ImageSearchService service = new ImageSearchService(folder, 0);
        service.start();
        // The image screen reads its search URL from default preferences, so the local service's
        // URL is stored before the editor starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(ImageSearchActivity.IMAGE_SEARCH_URL, service.getSearchUrl()).commit();
        try {
            AddEditRecipeActivity editor = Robolectric.buildActivity(AddEditRecipeActivity.class).setup().visible().get();
            editor.findViewById(R.id.recipe_image).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Tapping the recipe picture opens a chooser dialog, and its item 2 starts the image
            // search for a result.
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
            Intent search = shadowOf(editor).getNextStartedActivityForResult().intent;
            // The search screen is built from the very intent the editor started, so extras it
            // writes can be read back from `search`.
            ImageSearchActivity activity = Robolectric.buildActivity(ImageSearchActivity.class, search).setup().visible().get();

            // The first request loads the HTTP client, which is slow on a busy machine.
            ((EditText) activity.findViewById(R.id.et_query)).setText("saffron");
            activity.onSearchTap(null);
            TestSupport.waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE, 90);
            GridView grid = activity.findViewById(R.id.gv_results);
            // Searching for "saffron", which no file matches, must give an empty grid without a
            // connection-error toast.
            assertEquals("a word without pictures is no error", 0, grid.getAdapter().getCount());
            assertNotEquals("Connection error", ShadowToast.getTextOfLatestToast());

            ((EditText) activity.findViewById(R.id.et_query)).setText("pancake");
            activity.onSearchTap(null);
            // The grid may ask for the next page by itself once the first one is laid out.
            TestSupport.waitFor(() -> grid.getAdapter().getCount() >= 8, 90);
            // AbsListView has no getter for its scroll listener, so reflection reads the private
            // field in order to drive paging directly.
            Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
            listener.setAccessible(true);
            AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) listener.get(grid);
            // Both calls put the last of the 8 loaded results on screen (0 + 8 and 4 + 4 reach 8),
            // which is expected to load the remaining two and give 10.
            scroll.onScroll(grid, 0, 8, 8);
            scroll.onScroll(grid, 4, 4, 8);
            TestSupport.waitFor(() -> grid.getAdapter().getCount() == 10);

            // Position 9 is the tenth result. Picking it downloads the image and finishes the
            // search screen with OK.
            grid.performItemClick(null, 9, 9);
            TestSupport.waitFor(activity::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            String downloaded = search.getStringExtra(ImageSearchActivity.TMP_IMAGE_PATH);
            assertTrue(new File(downloaded).length() > 0);

            // Feeding OK back to the editor starts the cropper with the downloaded path and a
            // target path for the cropped file.
            shadowOf(editor).receiveResult(search, Activity.RESULT_OK, null);
            Intent cropper = shadowOf(editor).getNextStartedActivityForResult().intent;
            assertEquals(downloaded, cropper.getStringExtra("image_path"));
            String cropped = cropper.getStringExtra("cropped_image_path");
            // The test writes the cropped PNG itself and returns its path as the cropper's result.
            png(new File(cropped), Color.BLUE);
            shadowOf(editor).receiveResult(cropper, Activity.RESULT_OK, new Intent().putExtra("image_path", cropped));
            ((EditText) editor.findViewById(R.id.recipe_name)).setText("Pancakes");
            // Naming the recipe and pressing Done saves it with a picture that must be a non-empty
            // file.
            editor.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
            com.mibelor.android.manager.RecipeManager recipes = new com.mibelor.android.manager.RecipeManager(app);
            String picture = recipes.getRecipe("Pancakes").getImageLink();
            assertTrue(new File(picture).length() > 0);
        } finally {
            // Stopped in finally so the image service is shut down even when an assertion fails.
            service.stop();
        }
    }
}
