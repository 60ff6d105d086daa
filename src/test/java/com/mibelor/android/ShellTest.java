/*
 * Robolectric tests for the app's startup guards: the storage-permission gate driven by an
 * annotation, the screen that asks for the permission, and the first-run install. Each test starts
 * from a fresh database that is not seeded. Only the install test opens it, after InstallActivity
 * has filled it. The permission tests use a bare annotated activity, and the install tests read
 * the completion flag through InstallHelper from a separate caller activity.
 */
package com.mibelor.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Spinner;

import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.entities.Language;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.utils.InstallHelper;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.permissions.PermissionRequestActivity;
import com.vm.common.permissions.RequestMandatoryPermission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * An empty subclass, so only the annotation and ExtendedActivity decide what happens on start.
     */
    @RequestMandatoryPermission
    public static class GuardedActivity extends ExtendedActivity {
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
    }

    @Test
    public void annotatedActivityAsksForStorageAndClosesWhenRefused() {
        GuardedActivity activity = Robolectric.buildActivity(GuardedActivity.class).setup().get();
        // Without the permission, starting the activity launches PermissionRequestActivity for a
        // result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PermissionRequestActivity.class.getName(), request.getComponent().getClassName());

        // A cancelled result from the request screen finishes the guarded activity.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestScreenWithoutAnImageAsksOnceThenSendsARefusalToSettings() {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The screen learns which permission to ask for from this extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionRequestActivity.class)
                .putExtra("PermissionRequestActivity.EXTRA_PERMISSION", storage);
        PermissionRequestActivity screen = Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup().get();
        screen.findViewById(R.id.continue_permission).performClick();
        // The first Continue asks the system for exactly that one permission.
        assertEquals(storage, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // Refused for good: the system gives no rationale and asks no more.
        screen.onRequestPermissionsResult(PermissionRequestActivity.PERMISSIONS_REQUEST, new String[] {storage},
                new int[] {PackageManager.PERMISSION_DENIED});
        // Once the permission is denied with no rationale, a second Continue opens the app details
        // page in system settings instead of asking again.
        screen.findViewById(R.id.continue_permission).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void annotatedActivityStaysWithThePermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GuardedActivity activity = Robolectric.buildActivity(GuardedActivity.class).setup().get();
        // With the permission already granted, nothing is started and the activity stays open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void installInItalianFillsTheTablesAndCompletes() {
        InstallActivity install = Robolectric.buildActivity(InstallActivity.class).setup().get();
        Spinner languages = install.findViewById(R.id.language_spinner);
        // The Italian entry is found by its language code rather than by a fixed spinner position.
        for (int i = 0; i < languages.getCount(); i++)
            if ("IT".equals(((Language) languages.getItemAtPosition(i)).getCode())) languages.setSelection(i);
        install.findViewById(R.id.install_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Install first shows a disclaimer, and only its positive button lets the install finish
        // with OK.
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        disclaimer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(install.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(install).getResultCode());

        RecipeManager recipes = new RecipeManager(install);
        // Opened only now, after the install has written the tables into the fresh database.
        RecipeBookDatabaseManager.getInstance().openDatabase();
        // The Italian data gives Antipasti as the first recipe category, 3 difficulties, 7
        // ingredient categories and Pomodoro in the pantry.
        assertEquals("Antipasti", recipes.getRecipeCategories().get(0).getName());
        assertEquals(3, recipes.getRecipeDifficulties().size());
        assertEquals(7, recipes.getIngredientCategories().size());
        assertTrue(recipes.isIngredientInPantry("Pomodoro"));
        RecipeBookDatabaseManager.getInstance().closeDatabase();

        ExtendedActivity caller = Robolectric.buildActivity(ExtendedActivity.class).setup().get();
        // A different activity reads the completed flag, so the flag outlives the install screen.
        assertTrue(new InstallHelper(caller).getInstallationCompleted());
    }

    @Test
    public void callerIsFinishedWhenTheInstallIsLeftIncomplete() {
        ExtendedActivity caller = Robolectric.buildActivity(ExtendedActivity.class).setup().get();
        InstallHelper helper = new InstallHelper(caller);
        // On a fresh database this returns true and starts InstallActivity for a result.
        assertTrue(helper.checkFirstRunAndStartInstallActivity());
        Intent install = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());

        // If the install comes back cancelled, the caller is finished as well.
        shadowOf(caller).receiveResult(install, Activity.RESULT_CANCELED, null);
        assertTrue(caller.isFinishing());
    }
}
