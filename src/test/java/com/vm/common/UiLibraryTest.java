/*
 * Checks screens and widgets from the shared UI library by building them directly with
 * Robolectric, outside the app's main flow. Activities are started with hand-made intents carrying
 * the extras their callers pass, and results are read back from the activity shadow. A small host
 * activity with a fragment, and a two-page pager activity, are declared here to drive the
 * library's base classes. The static order list is written by both the fragment and the result
 * listeners to record the sequence in which a result is delivered. It is cleared at the start of
 * the test that reads it.
 */
package com.vm.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.android.R;
import com.mibelor.android.TestSupport;
import com.vm.common.actionbar.ActionBarHandler;
import com.vm.common.actionbar.BaseActionBarHandler;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.activities.ExtendedViewPagerActivity;
import com.vm.common.documentchooser.DocumentChooser;
import com.vm.common.fragments.ExtendedFragment;
import com.vm.common.imagepicker.CropperActivity;
import com.vm.common.utils.DynamicShareActionProvider;
import com.vm.common.view.ExtendedRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiLibraryTest {

    /**
     * Scans only the rows attached to the list, so the list must be laid out first; returns the
     * row's item_layout, which is what gets clicked, and fails the test when no attached row has
     * the title.
     */
    private static View rowTitled(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString()))
                return row.findViewById(R.id.item_layout);
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Builds the chooser as a caller would, with the mode, the folder to start in and a title as
     * extras.
     */
    private DocumentChooser startChooser(File dir, int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentChooser.class);
        intent.putExtra("mode", mode);
        intent.putExtra("startDirPath", dir.getAbsolutePath());
        intent.putExtra("extraTitle", "Choose a backup file");
        return Robolectric.buildActivity(DocumentChooser.class, intent).setup().visible().get();
    }

    @Test
    public void documentChooserGoesIntoAFolderAndReturnsTheChosenFile() throws Exception {
        // Creates Backup holding a folder old with recipes.bck inside it, and notes.txt beside
        // that folder.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Backup");
        new File(dir, "old").mkdirs();
        new File(dir, "old/recipes.bck").createNewFile();
        new File(dir, "notes.txt").createNewFile();

        DocumentChooser chooser = startChooser(dir, DocumentChooser.MODE_OPEN_FILE);
        RecyclerView list = chooser.findViewById(R.id.directories_recycler_view);
        assertEquals("back entry, folder and file", 3, list.getAdapter().getItemCount());
        rowTitled(list, "old").performClick();
        // The chooser shows the folder's list after a short delay.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != 2; i++) {
            // Up to 100 rounds of 50 ms, about five seconds, until the list shows just the back
            // entry and recipes.bck.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The new rows are not attached until the list is laid out again, and rowTitled only sees
        // attached rows.
        TestSupport.layOut(list);
        rowTitled(list, "recipes.bck").performClick();

        // Picking a file finishes the chooser with the file's full path under SELECTED_PATH.
        assertTrue(chooser.isFinishing());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(new File(dir, "old/recipes.bck").getAbsolutePath(), result.getStringExtra(DocumentChooser.SELECTED_PATH));

        DocumentChooser folderChooser = startChooser(dir, DocumentChooser.MODE_SELECT_FOLDER);
        // In folder mode the select button returns the folder the chooser started in.
        folderChooser.findViewById(R.id.select_folder).performClick();
        assertEquals(dir.getAbsolutePath(), shadowOf(folderChooser).getResultIntent().getStringExtra(DocumentChooser.SELECTED_PATH));
    }

    @Test
    public void cropperSavesTheCroppedImage() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File input = new File(dir, "photo.png");
        // A 400 by 300 solid red PNG is the input image.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(input)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File output = new File(dir, "cropped.jpg");
        // As ImagePicker starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropperActivity.class);
        intent.putExtra("image_path", input.getAbsolutePath());
        intent.putExtra("delete_input_image", false);
        // The requested 200 by 150 output keeps the input's 4:3 shape at half the size.
        intent.putExtra("image_width", 200);
        intent.putExtra("image_height", 150);
        intent.putExtra("cropped_image_path", output.getAbsolutePath());
        intent.putExtra("output_quality", 80);
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, intent).setup().visible().get();

        // The done button lives in the action bar's custom view, not in the activity layout.
        cropper.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        String saved = shadowOf(cropper).getResultIntent().getStringExtra(CropperActivity.IMAGE_PATH);
        assertEquals(output.getAbsolutePath(), saved);
        // A non-null decode shows that a readable image was written to the output path.
        assertNotNull(BitmapFactory.decodeFile(saved));

        // An output that cannot be written ends the crop as cancelled.
        intent.putExtra("cropped_image_path", new File(dir, "missing/cropped.jpg").getAbsolutePath());
        // The same intent is reused with only the output path changed, to a folder that does not
        // exist.
        cropper = Robolectric.buildActivity(CropperActivity.class, intent).setup().visible().get();
        cropper.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
    }

    @Test
    public void shareProviderListsEachAppOnceAndNoneWithoutAFilter() {
        Context context = RuntimeEnvironment.getApplication();
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "Compose";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.nonLocalizedLabel = "Mail";
        // Registers one app as able to take a plain-text send.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        DynamicShareActionProvider provider = new DynamicShareActionProvider(context);
        SubMenu menu = new PopupMenu(context, new View(context)).getMenu().addSubMenu("Share");

        provider.setShareDataType("text/plain");
        provider.onPrepareSubMenu(menu);
        // With no filter set, no entry is listed even though an app matches.
        assertEquals(0, menu.size());
        provider.setShareActionFilter(java.util.Arrays.asList("mail"));
        // Setting the data type twice more checks that the matching app is still listed only once.
        provider.setShareDataType("text/plain");
        provider.setShareDataType("text/plain");
        provider.onPrepareSubMenu(menu);
        assertEquals(1, menu.size());
    }

    @Test
    public void recyclerShowsItsEmptyViewAndTakesItsAdapterAgain() {
        Context context = RuntimeEnvironment.getApplication();
        ExtendedRecyclerView list = new ExtendedRecyclerView(context);
        View empty = new View(context);
        empty.setVisibility(View.GONE);
        // The empty view starts hidden, so seeing it visible later shows that the recycler
        // reacted.
        list.setEmptyView(empty);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(context)) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        };
        list.setAdapter(adapter);
        // Setting the same adapter again must not break change handling: after the notify, the
        // empty view shows and the list hides, since the adapter has no items.
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    /** A page that reads its activity's action bar handler while it builds its view, as the lists do. */
    public static class HandlerReadingFragment extends ExtendedFragment {
        /**
         * The handler read while the view was being built; null would mean the activity had not
         * made it yet.
         */
        ActionBarHandler seen;

        @Override
        public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            seen = getExtendedActivity().getActionBarHandler();
            return new TextView(getContext());
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Records that the fragment got the result, in the same list the listeners write to.
            order.add("fragment");
        }
    }

    /**
     * Shared by the fragment and the listeners to log delivery order.
     */
    static final ArrayList<String> order = new ArrayList<>();

    public static class HostActivity extends ExtendedActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.extended_list_row);
            // The page goes into the row layout's own container, under the tag the test looks it
            // up by.
            getSupportFragmentManager().beginTransaction().add(R.id.extended_list_row, new HandlerReadingFragment(), "page").commit();
        }

        @Override
        public ActionBarHandler onCreateActionBarHandler(Bundle savedInstanceState) {
            return new BaseActionBarHandler(this, getSupportActionBar());
        }
    }

    @Test
    public void pagesSeeTheHandlerAndResultsReachFragmentsThenListeners() {
        order.clear();
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        HandlerReadingFragment page = (HandlerReadingFragment) host.getSupportFragmentManager().findFragmentByTag("page");
        assertNotNull(page.seen);
        // The fragment saw the very handler the activity keeps, so the handler existed before the
        // page views were built.
        assertSame(host.getActionBarHandler(), page.seen);

        PreferenceManager.OnActivityResultListener first = (req, res, data) -> { order.add("first"); return true; };
        PreferenceManager.OnActivityResultListener second = (req, res, data) -> { order.add("second"); return true; };
        // Both listeners return true; the expected order shows the second is never called, so
        // dispatch stops at the first listener that returns true.
        host.registerOnActivityResultListener(first);
        host.registerOnActivityResultListener(second);
        // Started from the fragment with request code 7, so the result is routed back to the
        // fragment before any listener.
        page.startActivityForResult(new Intent(host, HostActivity.class), 7);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        // Delivering through the recorded intent replays the result into the host as the system
        // would.
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals("[fragment, first]", order.toString());
    }

    /**
     * Smallest pager activity: two titled pages holding empty fragments.
     */
    public static class TwoPages extends ExtendedViewPagerActivity {
        @Override
        public int getPageCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Create" : "Restore";
        }

        @Override
        public Fragment getPageFragment(int position) {
            return new Fragment();
        }
    }

    @Test
    public void tabStripShowsOneTabPerPageAndFollowsThePager() {
        TwoPages activity = Robolectric.buildActivity(TwoPages.class).setup().get();
        ViewGroup tabs = activity.getPagerSlidingTabStrip().getTabsContainer();
        assertEquals(2, tabs.getChildCount());
        assertEquals("Restore", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Before any click the first tab is selected, matching page 0.
        assertTrue(tabs.getChildAt(0).isSelected());

        // Clicking a tab moves the pager and the activity's current page, and the selection moves
        // with them.
        tabs.getChildAt(1).performClick();
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertEquals(1, activity.getCurrentPage());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
    }
}
