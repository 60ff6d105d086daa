/*
 * Exercises BackupActivity's create and restore pages against real CreateBackupService and
 * RestoreBackupService instances running in the test process. setUp builds both services and makes
 * binding to them return their own binders. It also records the restore job's progress broadcasts.
 * The helpers pick paths through the pages' browse results, confirm the dialog, and then run the
 * started job by hand, waiting for its closing toast. The tests check the file a backup writes, a
 * full restore of changed and deleted data, the reports for a missing folder and a damaged backup,
 * and refusal of a file that is not a backup.
 */
package com.mibelor.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.entities.Ingredient;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.RecipeCategory;
import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.entities.ShoppingListIngredient;
import com.mibelor.android.fragments.CreateBackupFragment;
import com.mibelor.android.fragments.RestoreBackupFragment;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.manager.ShoppingListManager;
import com.mibelor.android.services.CreateBackupService;
import com.mibelor.android.services.RestoreBackupService;
import com.vm.common.services.JobServiceObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private Application app;
    private RecipeManager recipes;
    private ShoppingListManager lists;
    private Service createService;
    private Service restoreService;
    private BackupActivity activity;
    /**
     * Filled by the broadcast receiver from setUp with each progress value the restore job
     * reports, in the order received.
     */
    private final ArrayList<Integer> restoreProgress = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = TestSupport.freshDatabase();
        TestSupport.seed("en");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecipeBookDatabaseManager.getInstance().openDatabase();
        recipes = new RecipeManager(app);
        lists = new ShoppingListManager(app);

        // The services run in the app's process: a bound screen gets the service's own binder.
        createService = Robolectric.buildService(CreateBackupService.class).create().get();
        restoreService = Robolectric.buildService(RestoreBackupService.class).create().get();
        bindTo(CreateBackupService.class, createService);
        bindTo(RestoreBackupService.class, restoreService);

        // Keeps only progress-update broadcasts. An intent without a type reads as 0 and is
        // ignored, and a missing progress value would be recorded as -1.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra(JobServiceObserver.NOTIFY_TYPE_EXTRA, 0) == JobServiceObserver.MESSAGE_TYPE_PROGRESS_UPDATE)
                    restoreProgress.add(intent.getIntExtra(JobServiceObserver.PROGRESS_EXTRA, -1));
            }
        }, new IntentFilter(RestoreBackupService.NOTIFY_ACTION));

        activity = Robolectric.buildActivity(BackupActivity.class).setup().visible().get();
    }

    private void bindTo(Class<? extends Service> type, Service service) {
        Intent intent = new Intent(app, type);
        // Makes any bindService with this intent connect to the given component and return the
        // service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
    }

    @After
    public void tearDown() {
        RecipeBookDatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns the first fragment of the given type, or fails the test if the page is not there.
     */
    private Fragment page(Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f;
        throw new AssertionError();
    }

    private void confirm() {
        // Runs pending main-looper work so the confirmation dialog exists before its positive
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Runs the job that the screen started on the service, as the system would. */
    private void runStartedService(Service service) throws InterruptedException {
        // Binding the services is recorded too: the job is the start that carries the job's extras.
        Intent started = shadowOf(app).getNextStartedService();
        // Skips started-service intents without extras until it reaches the one carrying the job.
        while (started.getExtras() == null)
            started = shadowOf(app).getNextStartedService();
        assertEquals(service.getClass().getName(), started.getComponent().getClassName());
        // Clearing old toasts makes the wait below end only on the toast this job shows when it
        // finishes.
        ShadowToast.reset();
        // Runs the job as the system would deliver it, with no flags and start id 1.
        service.onStartCommand(started, 0, 1);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    /**
     * Clicks browse and answers the chooser with the given path under "selectedPath".
     */
    private void choose(Fragment page, String path) {
        page.getView().findViewById(R.id.browse_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("selectedPath", path));
    }

    /** Restores the backup from the restore page, as the user does. */
    private void restore(File backup) throws InterruptedException {
        RestoreBackupFragment restore = (RestoreBackupFragment) page(RestoreBackupFragment.class);
        choose(restore, backup.getAbsolutePath());
        restore.getView().findViewById(R.id.restore_backup).performClick();
        confirm();
        runStartedService(restoreService);
    }

    private File createBackup() throws Exception {
        Recipe withPicture = TestSupport.sampleRecipe("Lasagne");
        // The picture holds exactly 4 bytes, so a restored copy can later be recognised by its
        // length.
        File picture = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) { out.write(new byte[] {7, 7, 7, 7}); }
        withPicture.setImageLink(picture.getAbsolutePath());
        recipes.saveRecipe(withPicture);
        recipes.saveRecipe(TestSupport.sampleRecipe("Apple pie"));
        recipes.saveRecipe(TestSupport.sampleRecipe("Soup"));
        for (String name : new String[] {"Weekend", "Party"}) {
            ShoppingList list = new ShoppingList();
            list.setName(name);
            ShoppingListIngredient milk = new ShoppingListIngredient();
            milk.setName("Milk");
            // Adds Milk to group 1 of the list before saving it.
            list.getShoppinglistIngredientsGroup(1).addIngredient(milk);
            lists.saveShoppingList(list);
        }
        Ingredient kiwi = new Ingredient();
        kiwi.setName("Kiwi");
        kiwi.setCategory(recipes.getIngredientCategories().get(1));
        recipes.addIngredientToPantry(kiwi);

        File folder = new File(app.getFilesDir(), "Backups");
        folder.mkdirs();
        CreateBackupFragment create = (CreateBackupFragment) page(CreateBackupFragment.class);
        choose(create, folder.getAbsolutePath());
        create.getView().findViewById(R.id.create_backup).performClick();
        confirm();
        runStartedService(createService);
        assertEquals("Backup completed", ShadowToast.getTextOfLatestToast());
        // The backup is expected in the chosen folder, named from today's date in year_month_day
        // form.
        String name = "MCB_Backup_" + new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(new Date()) + ".bck";
        File backup = new File(folder, name);
        assertTrue(backup.exists());
        return backup;
    }

    @Test
    public void backupIsCreatedInTheChosenFolder() throws Exception {
        File backup = createBackup();
        // A valid backup is expected to list all 3 recipes saved in createBackup in its manifest.
        assertTrue(new com.mibelor.android.utils.BackupFile(backup.getAbsolutePath()).isValid());
        assertEquals(3, new com.mibelor.android.utils.BackupFile(backup.getAbsolutePath()).getManifestInfo().getRecipeCount());
    }

    @Test
    public void restoreBringsBackWhatWasChangedAndDeleted() throws Exception {
        File backup = createBackup();
        // Changes each kind of backed-up data: deletes a recipe, renames one, and deletes a
        // shopping list, a pantry ingredient and the first category.
        recipes.deleteRecipes(recipes.getRecipesByName("Lasagne"));
        Recipe pie = recipes.getRecipe(recipes.getRecipesByName("Apple pie").get(0).getId());
        pie.setName("Cake");
        recipes.saveRecipe(pie);
        lists.deleteShoppingList(lists.getShoppingList(1));
        recipes.removeIngredientsFromPantry(new ArrayList<>(recipes.getFilteredIngredientsByName("Kiwi", 1)));
        RecipeCategory starters = recipes.getRecipeCategories().get(0);
        recipes.deleteRecipeCategory(starters);

        restore(backup);
        assertEquals("Restore completed", ShadowToast.getTextOfLatestToast());

        ArrayList<String> names = new ArrayList<>();
        android.database.Cursor cursor = recipes.getRecipesCursor(null, null, RecipeManager.SORT_RECIPE_BY_NAME);
        while (cursor.moveToNext()) names.add(recipes.cursorToRecipe(cursor).getName());
        cursor.close();
        // Restore is expected to undo each change: the rename is reverted, the deleted recipe
        // returns with its 4-byte picture and its category, and the lists, pantry item and
        // categories come back.
        assertEquals("[Apple pie, Lasagne, Soup]", names.toString());
        Recipe lasagne = recipes.getRecipe("Lasagne");
        assertEquals(4, new File(lasagne.getImageLink()).length());
        assertEquals("Starters", lasagne.getRecipeCategory().getName());
        assertEquals(2, lasagne.getIngredientsGroupsCount());
        assertEquals(2, lists.getShoppingListsCursor("", ShoppingListManager.SORT_SHOPPIN_LIST_BY_NAME).getCount());
        assertTrue(recipes.isIngredientInPantry("Kiwi"));
        assertEquals(5, recipes.getRecipeCategories().size());

        // Progress is reported while the job runs, and never past the whole.
        assertTrue(restoreProgress.size() > 3);
        // Each progress value must be at least the one before, and the last must be 100.
        for (int i = 1; i < restoreProgress.size(); i++)
            assertTrue(restoreProgress.get(i) >= restoreProgress.get(i - 1));
        assertEquals(Integer.valueOf(100), restoreProgress.get(restoreProgress.size() - 1));
        // The job's news reaches this app alone.
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            if (RestoreBackupService.NOTIFY_ACTION.equals(sent.getAction()))
                assertEquals(app.getPackageName(), sent.getPackage());
    }

    @Test
    public void aBackupIntoAFolderThatIsGoneReportsAnError() throws Exception {
        File folder = new File(app.getFilesDir(), "Gone");
        folder.mkdirs();
        CreateBackupFragment create = (CreateBackupFragment) page(CreateBackupFragment.class);
        choose(create, folder.getAbsolutePath());
        // The folder is deleted after it was chosen, so the job finds it missing only when it
        // runs.
        folder.delete();
        create.getView().findViewById(R.id.create_backup).performClick();
        confirm();
        runStartedService(createService);
        assertEquals("The backup was completed with errors", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRestoreThatBreaksPartwayLeavesEverythingAsItWas() throws Exception {
        // A restore that fails partway must leave the database unchanged.
        File backup = createBackup();
        // The first shopping list's data is damaged; the manifest and the recipes before it read well.
        byte[] bytes = Files.readAllBytes(backup.toPath());
        // Finds the first place the first shopping list's entry name appears in the file's raw
        // bytes. ISO_8859_1 maps each byte to one character, so the string index equals the byte
        // offset.
        int name = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("shoppingLists/shoppingList_1.xml");
        // Skips past the name plus as many bytes as the unsigned byte two places before the name
        // gives. For example, a name at offset 500 of 32 characters with that byte at 0 gives 532.
        // The & 0xff reads a byte of -1 as 255.
        int data = name + "shoppingLists/shoppingList_1.xml".length() + (bytes[name - 2] & 0xff);
        // Overwrites 8 bytes at that offset with 0xff.
        Arrays.fill(bytes, data, data + 8, (byte) 0xff);
        Files.write(backup.toPath(), bytes);
        Recipe pie = recipes.getRecipe(recipes.getRecipesByName("Apple pie").get(0).getId());
        pie.setName("Cake");
        recipes.saveRecipe(pie);

        restore(backup);
        assertEquals("The restore was completed with errors", ShadowToast.getTextOfLatestToast());
        // The rename made after the backup is still there, showing the restore changed nothing
        // even though recipes were read before the damaged list.
        assertEquals(1, recipes.getRecipesByName("Cake").size());
        assertTrue(recipes.getRecipesByName("Apple pie").isEmpty());
        assertEquals(3, recipes.getRecipesCursor(null, null, RecipeManager.SORT_RECIPE_BY_NAME).getCount());
        assertEquals(2, lists.getShoppingListsCursor("", ShoppingListManager.SORT_SHOPPIN_LIST_BY_NAME).getCount());
    }

    @Test
    public void aFileThatIsNotABackupIsRefused() throws Exception {
        // A file with the backup extension but plain text content.
        File notes = new File(app.getFilesDir(), "notes.bck");
        try (FileOutputStream out = new FileOutputStream(notes)) { out.write("not a backup".getBytes()); }
        RestoreBackupFragment restore = (RestoreBackupFragment) page(RestoreBackupFragment.class);
        choose(restore, notes.getAbsolutePath());
        // Choosing the file is enough for it to be rejected, and the restore button stays
        // disabled.
        assertEquals("The file is not a valid backup", ShadowToast.getTextOfLatestToast());
        assertFalse(restore.getView().findViewById(R.id.restore_backup).isEnabled());
    }
}
