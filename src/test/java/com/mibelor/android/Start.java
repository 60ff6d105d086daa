/*
 * Runs the first-launch flow across two activities. The launcher is built and set up. The install
 * activity it asked for is built from the recorded intent, driven through its language spinner,
 * button and confirmation dialog, and its result is delivered back before the launcher resumes.
 * The main looper is then advanced alongside real sleeps so background loading can post back.
 * Finally the toolbar categories, the drawer entries and a drawn bitmap of the window are written
 * out.
 */
package com.mibelor.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host here, as a person would on a first run: the launcher
 * activity asks for the storage permission (granted) and runs the install (English), then the
 * first screen is printed and saved to target/start.png. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Granted before the activity is built, so the permission is already held when setup runs
        // the launcher's lifecycle.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<HandsetMainActivity> controller = Robolectric.buildActivity(HandsetMainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().visible();
        HandsetMainActivity main = controller.get();

        // Robolectric only records activities started for a result, so the install is built below
        // from this same intent.
        Intent installIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        System.out.println("first run: " + installIntent.getComponent().getShortClassName());
        // Paused as it would be while the install covers it, and resumed only after the result
        // arrives.
        controller.pause();
        InstallActivity install = Robolectric.buildActivity(InstallActivity.class, installIntent).setup().get();
        Spinner languages = install.findViewById(R.id.language_spinner);
        languages.setSelection(1);
        install.findViewById(R.id.install_button).performClick();
        // Runs the work the click posted, so the confirmation dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Passing the recorded intent lets the shadow find the request code the launcher used, so
        // its onActivityResult sees the install's code and data.
        shadowOf(main).receiveResult(installIntent, shadowOf(install).getResultCode(), shadowOf(install).getResultIntent());
        controller.resume();
        // The recipe list loads in the background while the drawer opens.
        for (int i = 0; i < 50; i++) {
            // Fifty rounds give worker threads about one second of real time and move the looper
            // clock by 2.5 seconds, so delayed posts run too.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }

        System.out.println("installed in: " + languages.getSelectedItem());
        System.out.println("title: " + main.getTitle() + ", page: " + main.getCurrentFragment().getClass().getSimpleName());
        Spinner categories = main.getToolbar().findViewById(R.id.category_spinner_id);
        for (int i = 0; i < categories.getCount(); i++)
            System.out.println("  category: " + categories.getItemAtPosition(i));
        ListView drawer = main.getDrawerList();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            // Drawer entries that are NavigationDrawerItem are printed indented by their title;
            // any other entry is printed as a section heading.
            System.out.println(item instanceof NavigationDrawerItem ? "    " + ((NavigationDrawerItem) item).getTitle() : "  drawer section: " + item);
        }

        View screen = main.getWindow().getDecorView();
        // The qualifiers give a 411 by 820 dp screen at three pixels per dp, so the bitmap is
        // about 1233 by 2460 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing yields real pixels because of the NATIVE graphics mode set on the class.
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }
}
