/*
 * Drives an app-compat action bar for one activity. In confirm mode it replaces the bar with a
 * custom done/cancel view; otherwise it inflates a menu of new, edit, delete, search, settings,
 * share and sort items whose visibility follows stored flags. Flags and listeners may be set
 * before or after onCreateOptionsMenu: setters touch menu items only once they exist, and
 * onCreateOptionsMenu applies the stored values after looking the items up. Search text reaches a
 * SearchButtonListener and a list adapter either at once or after a delay through DelayHandler.
 * Confirm and delete work runs in AsyncTaskWithDialog tasks named by fixed strings, so after
 * recreation the handler can reattach itself to running tasks and to a shown confirm dialog.
 */
package com.vm.common.actionbar;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;

import com.vm.common.R;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.fragments.ExtendedDialogFragment;
import com.vm.common.utils.AsyncTaskWithDialog;
import com.vm.common.utils.ShareActionInfo;
import com.vm.common.utils.ShareActionProvider;
import com.vm.common.utils.SortActionInfo;
import com.vm.common.utils.SortActionProvider;
import com.vm.common.view.ExtendedListAdapter;
import com.vm.common.view.ExtendedListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance is the listener for the search view, the done/cancel clicks, both async tasks and
 * the confirm dialog, so every callback arrives here and is routed by view id, task name or dialog
 * id.
 */
public class ExtendedActionBarHandler extends BaseActionBarHandler
    implements SearchView.OnQueryTextListener, SearchView.OnCloseListener,
               View.OnClickListener,
               AsyncTaskWithDialog.AsyncTaskListener, ExtendedDialogFragment.OnDialogResultListener {

    /**
     * Message code for delayed search text; onQueryTextChange removes pending messages of this
     * code before posting a new one, so only the newest text within the delay is delivered.
     */
    private static final int MESSAGE_TEXT_CHANGED = 100;

    /**
     * Task names serve three purposes: naming a started task, finding it again after recreation,
     * and routing execTaskAsync and execTaskAsyncCompleted.
     */
    private final String CONFIRM_TASK = "extended_actionbar_handler_confirm_task";
    private final String DELETE_TASK = "extended_actionbar_handler_delete_task";
    /**
     * Dialog id that onDialogResult checks to recognise results of the delete confirmation.
     */
    private final int DELETE_CONFIRM_DIALOG = 1;
    /**
     * Fragment tag used both to show the confirm dialog and to find it again in
     * initExtendedActionBarHandler.
     */
    private final String DELETE_CONFIRM_DIALOG_NAME = "confirmDeleteMessage";
    /**
     * Bundle key under which the search text survives recreation.
     */
    private final String SEARCH_VIEW_TEXT = "com.vm.common.actionbar.ExtendedActionBarHandler.SearchViewText";

    /**
     * True only while onCreateOptionsMenu expands the search item to restore text;
     * onQueryTextChange returns early meanwhile, so text events caused by the expansion reach
     * neither the listener nor the delay handler.
     */
    private boolean mIsInitializingSearchView = false;
    private boolean mIsSearchTextChangeDelayed = true;
    /**
     * Delay in milliseconds. Typing "abc" with 100 ms between keys posts three messages, each
     * removing the last, so only "abc" is delivered, 500 ms after the final key.
     */
    private int mSearchTextChangeDelay = 500;

    private FragmentManager mFragmentManager;
    private SearchView mSearchView;
    /**
     * Integer so that null means the SearchView's own input type is left untouched.
     */
    private Integer mSearchViewInputType;
    /**
     * Current search text; filled from the bundle on restore and put back into the SearchView when
     * the menu is created.
     */
    private String mSearchViewText;

    /**
     * The show flags are kept even while no menu exists and are applied to the items by
     * onCreateOptionsMenu.
     */
    private boolean mShowShareButton = false;
    private boolean mShowNewButton = false;
    private boolean mShowEditButton = false;
    private boolean mAskDeleteConfirm = false;
    private boolean mShowDeleteButton = false;
    private boolean mShowSearchButton = false;
    private boolean mShowSortButton = false;
    private boolean mShowSettingsButton = false;

    private boolean mShowCancelButton = true;
    private boolean mShowConfirmView = false;
    /**
     * Used only when neither the confirm view nor a custom view is set; the mask also covers
     * DISPLAY_SHOW_CUSTOM, so the default clears the custom-view flag.
     */
    private int mDisplayOptions = ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE;
    private int mDisplayOptionsMask = ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM;

    /**
     * Chooses between the task-based done path and the synchronous ConfirmButtonListener path in
     * onClick.
     */
    private boolean mConfirmAsync = true;

    private CharSequence mConfirmButtonText;
    private CharSequence mCancelButtonText;
    private CharSequence mConfirmProgressTitle;
    private CharSequence mConfirmProgressMessage;
    private CharSequence mDeleteDialogPositiveButtonText = "Ok";
    private CharSequence mDeleteDialogNegativeButtonText = "Cancel";
    private CharSequence mDeleteDialogTitle = "Alert";
    private CharSequence mDeleteDialogMessageText;
    private CharSequence mDeleteProgressTitle;
    private CharSequence mDeleteProgressMessage;
    private CharSequence mQueryHint;

    private DeleteButtonListener mDeleteButtonListener;
    private NewButtonListener mNewButtonListener;
    private EditButtonListener mEditButtonListener;
    private ConfirmButtonListener mConfirmButtonListener;
    private ConfirmButtonAsyncListener mConfirmButtonAsyncListener;
    private CancelButtonListener mCancelButtonListener;
    private SearchButtonListener mSearchButtonListener;
    private SortActionProvider.OnSortClickListener mSortClickListener;
    private ShareActionProvider.OnShareClickListener mShareActionListener;

    /**
     * Either found by tag after recreation or created anew by askDeleteConfirm.
     */
    private ExtendedDialogFragment mDeleteMessageBox;
    private ExtendedListView mSearchableListView;

    private FrameLayout mCancelButton;

    private MenuItem mNewButton, mEditButton, mDeleteButton, mSearchButton, mSettingsButton, mShareButton, mSortButton;
    private ShareActionProvider mShareActionProvider;
    private List<ShareActionInfo> mShareActions = new ArrayList<ShareActionInfo>();
    private SortActionProvider mSortActionProvider;
    private List<SortActionInfo> mSortActions = new ArrayList<SortActionInfo>();
    /**
     * Kept so a sort provider created later in onCreateOptionsMenu receives it.
     */
    private Integer mCheckedSortActionId;

    /**
     * Created together with the handler; DelayHandler's no-argument Handler constructor binds it
     * to the looper of the constructing thread.
     */
    private DelayHandler mDelayHandler = new DelayHandler(this);

    public ExtendedActionBarHandler(ExtendedActivity activity, ActionBar actionBar) {
        super(activity, actionBar);
        initExtendedActionBarHandler(activity, actionBar);
    }

    public ExtendedActionBarHandler(ExtendedActivity activity, ActionBar actionBar,
                              boolean showNewButton, boolean showEditButton, boolean showSearchButton) {
        super(activity, actionBar);
        // Flags are assigned after init, which only rewires listeners and does not read them.
        initExtendedActionBarHandler(activity, actionBar);

        mShowNewButton = showNewButton;
        mShowEditButton = showEditButton;
        mShowSearchButton = showSearchButton;
    }

    /**
     * Reconnects to objects that outlive this instance across recreation, so their results reach
     * the current handler rather than being lost.
     */
    private void initExtendedActionBarHandler(ExtendedActivity activity, ActionBar actionBar) {
        mFragmentManager = activity.getSupportFragmentManager();
        // A dialog restored by the FragmentManager is found by tag and given this instance as its
        // result listener.
        mDeleteMessageBox = (ExtendedDialogFragment) mFragmentManager.findFragmentByTag(DELETE_CONFIRM_DIALOG_NAME);
        if(mDeleteMessageBox!=null) {
            mDeleteMessageBox.setOnDialogResultListener(this);
        }

        // Same for running tasks: a task found by name gets this instance as listener, so its
        // completion still reaches execTaskAsyncCompleted.
        AsyncTaskWithDialog asyncTaskWithDialog = AsyncTaskWithDialog.findAsyncTaskWithDialogByName(activity, CONFIRM_TASK);
        if(asyncTaskWithDialog!=null) {
            asyncTaskWithDialog.setAsyncTaskListener(this);
        }
        asyncTaskWithDialog = AsyncTaskWithDialog.findAsyncTaskWithDialogByName(activity, DELETE_TASK);
        if(asyncTaskWithDialog!=null) {
            asyncTaskWithDialog.setAsyncTaskListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the search text is persisted; flags, texts and listeners must be set again by the
        // activity.
        outState.putString(SEARCH_VIEW_TEXT, mSearchViewText);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mSearchViewText = savedInstanceState.getString(SEARCH_VIEW_TEXT);
    }

    public void setConfirmAsync(boolean confirmAsync) { mConfirmAsync = confirmAsync; }

    public void setSearchViewInputType(int inputType) {
        mSearchViewInputType = inputType;
    }

    /**
     * Updates the adapter filter at once but does not change the text shown in the SearchView.
     */
    public void setSearchViewText(String searchViewText) {
        mSearchViewText = searchViewText;
        setSearchableListViewSearchText(mSearchViewText);
    }

    /**
     * Stored text is applied only when non-empty, so attaching a list while no text is stored
     * leaves its adapter's search string as it was.
     */
    public void setSearchableListView(ExtendedListView searchableListView) {
        mSearchableListView = searchableListView;
        if(!TextUtils.isEmpty(mSearchViewText)) {
            setSearchableListViewSearchText(mSearchViewText);
        }
    }

    /**
     * Does nothing while no list view or adapter is attached.
     */
    private void setSearchableListViewSearchText(String searchViewText) {
        if(mSearchableListView!=null) {
            ExtendedListAdapter adapter = mSearchableListView.getExtendedListAdapter();
            if(adapter!=null) {
                adapter.setSearchString(searchViewText);
            }
        }
    }

    public void setDeleteDialogPositiveButtonText(CharSequence text) {
        mDeleteDialogPositiveButtonText = text;
    }

    public void setDeleteDialogNegativeButtonText(CharSequence text) {
        mDeleteDialogNegativeButtonText = text;
    }

    public void setDeleteDialogMessageText(CharSequence text) {
        mDeleteDialogMessageText = text;
    }

    public void setDeleteDialogTitle(CharSequence text) {
        mDeleteDialogTitle = text;
    }

    public void setAskDeleteConfirm(boolean askDeleteConfirm) {
        mAskDeleteConfirm = askDeleteConfirm;
    }

    public void setDeleteProgressTitle(CharSequence title) { mDeleteProgressTitle = title; }

    public void setDeleteProgressMessage(CharSequence message) { mDeleteProgressMessage = message; }

    public DeleteButtonListener getDeleteButtonListener() { return mDeleteButtonListener; }

    public void setDeleteButtonListener(DeleteButtonListener deleteButtonListener) {
        mDeleteButtonListener = deleteButtonListener;
    }

    public MenuItem getShareButton() { return mShareButton; }

    public SortActionProvider.OnSortClickListener getSortClickListener() { return mSortClickListener; }

    /**
     * The provider exists only after onCreateOptionsMenu; until then the listener is only stored
     * and handed over there. A null listener is never pushed to an existing provider.
     */
    public void setSortClickListener(SortActionProvider.OnSortClickListener sortClickListener) {
        mSortClickListener = sortClickListener;
        if(mSortActionProvider!=null && mSortClickListener!=null) {
            mSortActionProvider.setSortClickListener(mSortClickListener);
        }
    }

    public List<SortActionInfo> getSortActions() {
        return mSortActions;
    }

    /**
     * Keeps the given list itself, and an existing provider gets it at once.
     */
    public void setSortActions(List<SortActionInfo> sortActions) {
        mSortActions = sortActions;
        if(mSortActionProvider!=null) {
            mSortActionProvider.setSortActions(mSortActions);
        }
    }

    public Integer getCheckedSortActionId() { return mCheckedSortActionId; }

    public void setCheckedSortActionId(Integer checkedSortActionId) {
        mCheckedSortActionId = checkedSortActionId;
        if(mSortActionProvider!=null) {
            mSortActionProvider.setCheckedSortActionId(mCheckedSortActionId);
        }
    }

    public boolean isSearchTextChangeDelayed() {
        return mIsSearchTextChangeDelayed;
    }

    public void setIsSearchTextChangeDelayed(boolean value) {
        mIsSearchTextChangeDelayed = value;
    }

    public int getSearchTextChangeDelay() {
        return mSearchTextChangeDelay;
    }

    public void setSearchTextChangeDelay(int value) {
        mSearchTextChangeDelay = value;
    }

    /**
     * Read only in onCreateOptionsMenu, so a new list set afterwards reaches the provider only
     * when the menu is created again.
     */
    public void setShareActions(List<ShareActionInfo> shareActions) {
        mShareActions = shareActions;
    }

    /**
     * Like the share actions, this is handed to the provider only in onCreateOptionsMenu.
     */
    public void setShareActionListener(ShareActionProvider.OnShareClickListener shareActionListener) {
        mShareActionListener = shareActionListener;
    }

    /**
     * mSearchButton is assigned in onCreateOptionsMenu, so this and expandSearchView must only be
     * called after the menu exists.
     */
    public void collapseSearchView() { mSearchButton.collapseActionView(); }

    public void expandSearchView() { mSearchButton.expandActionView(); }

    /**
     * The stored values are also reapplied by createActionBarHandler whenever neither the confirm
     * view nor a custom view is used.
     */
    public void setDisplayOptions(int options, int mask) {
        mDisplayOptions = options;
        mDisplayOptionsMask = mask;
        if(mActionBar!=null) {
            mActionBar.setDisplayOptions(mDisplayOptions, mDisplayOptionsMask);
        }
    }

    public void setConfirmButtonText(CharSequence confirmButtonText) {
        mConfirmButtonText = confirmButtonText;
    }

    public void setCancelButtonText(CharSequence cancelButtonText) {
        mCancelButtonText = cancelButtonText;
    }

    public void setConfirmProgressTitle(CharSequence title) { mConfirmProgressTitle = title; }

    public void setConfirmProgressMessage(CharSequence progressMessage) { mConfirmProgressMessage = progressMessage; }

    /**
     * Rebuilds the bar immediately so the switch between confirm view and normal layout takes
     * effect.
     */
    public void setShowConfirmView(boolean showConfirmView) {
        mShowConfirmView = showConfirmView;
        createActionBarHandler();
    }

    public boolean isCancelButtonShown() {
        return mShowCancelButton;
    }

    /**
     * Hiding uses GONE, so the button takes no space, and also disables it; before the confirm
     * view exists only the flag changes.
     */
    public void showCancelButton(boolean show) {
        mShowCancelButton = show;
        if(mCancelButton !=null) {
            if(mShowCancelButton) {
                mCancelButton.setVisibility(View.VISIBLE);
            } else {
                mCancelButton.setVisibility(View.GONE);
            }
            mCancelButton.setEnabled(mShowCancelButton);
        }
    }

    public boolean isShareButtonShown() {
        return mShowShareButton;
    }

    /**
     * Each show method follows this pattern: store the flag, then set visibility and enabled state
     * on the item if the menu has already been created.
     */
    public void showShareButton(boolean show) {
        mShowShareButton = show;
        if(mShareButton!=null) {
            mShareButton.setVisible(mShowShareButton);
            mShareButton.setEnabled(mShowShareButton);
        }
    }

    public boolean isNewButtonShown() {
        return mShowNewButton;
    }

    public void showNewButton(boolean show) {
        mShowNewButton = show;
        if(mNewButton!=null) {
            mNewButton.setVisible(mShowNewButton);
            mNewButton.setEnabled(mShowNewButton);
        }
    }

    public boolean isEditButtonShown() {
        return mShowEditButton;
    }

    public void showEditButton(boolean show) {
        mShowEditButton = show;
        if(mEditButton!=null) {
            mEditButton.setVisible(mShowEditButton);
            mEditButton.setEnabled(mShowEditButton);
        }
    }

    public boolean isDeleteButtonShown() {
        return mShowDeleteButton;
    }

    public void showDeleteButton(boolean show) {
        mShowDeleteButton = show;
        if(mDeleteButton!=null) {
            mDeleteButton.setVisible(mShowDeleteButton);
            mDeleteButton.setEnabled(mShowDeleteButton);
        }
    }

    public boolean isSearchButtonShown() {
        return mShowSearchButton;
    }

    public void showSearchButton(boolean show) {
        mShowSearchButton = show;
        if(mSearchButton!=null) {
            mSearchButton.setVisible(mShowSearchButton);
            mSearchButton.setEnabled(mShowSearchButton);
        }
    }

    public boolean isSortButtonShown() {
        return mShowSortButton;
    }

    public void showSortButton(boolean show) {
        mShowSortButton = show;
        if(mSortButton!=null) {
            mSortButton.setVisible(mShowSortButton);
            mSortButton.setEnabled(mShowSortButton);
        }
    }

    public boolean isSettingsButtonShown() {
        return mShowSettingsButton;
    }

    public void showSettingsButton(boolean show) {
        mShowSettingsButton = show;
        if(mSettingsButton!=null) {
            mSettingsButton.setVisible(mShowSettingsButton);
            mSettingsButton.setEnabled(mShowSettingsButton);
        }
    }

    public CharSequence getQueryHint() { return mQueryHint; }

    /**
     * Stores the hint and applies it when the SearchView exists; onCreateOptionsMenu calls this
     * again for each new view.
     */
    public void setQueryHint(CharSequence queryHint) { mQueryHint = queryHint; if(mSearchView!=null) mSearchView.setQueryHint(mQueryHint); }

    public void setNewButtonListener(NewButtonListener newButtonListener) {
        mNewButtonListener = newButtonListener;
    }

    public NewButtonListener getNewButtonListener() { return mNewButtonListener; }

    public void setEditButtonListener(EditButtonListener editButtonListener) {
        mEditButtonListener = editButtonListener;
    }

    public EditButtonListener getEditButtonListener() {
        return mEditButtonListener;
    }

    public void setConfirmButtonListener(ConfirmButtonListener confirmButtonListener) {
        mConfirmButtonListener = confirmButtonListener;
    }

    public void setConfirmButtonAsyncListener(ConfirmButtonAsyncListener confirmButtonAsyncListener) {
        mConfirmButtonAsyncListener = confirmButtonAsyncListener;
    }

    public void setCancelButtonListener(CancelButtonListener cancelButtonListener) {
        mCancelButtonListener = cancelButtonListener;
    }

    /**
     * onCreateOptionsMenu replaces this view with a new ExtendedSearchView each time the menu is
     * created.
     */
    public void setSearchView(SearchView view) {
        mSearchView = view;
    }

    public SearchView getSearchView() {
        return mSearchView;
    }

    public void setSearchButtonListener(SearchButtonListener searchButtonListener) {
        mSearchButtonListener = searchButtonListener;
    }

    public SearchButtonListener getSearchButtonListener() { return mSearchButtonListener; }

    /**
     * After the base setup, title and subtitle are applied only when non-empty, then exactly one
     * of three layouts is chosen: the confirm view, a custom view from the base class, or the
     * stored display options.
     */
    @Override
    public void createActionBarHandler() {
        super.createActionBarHandler();

        if(!TextUtils.isEmpty(getTitle())) {
            mActionBar.setTitle(getTitle());
        }
        if(!TextUtils.isEmpty(getSubtitle())) {
            mActionBar.setSubtitle(getSubtitle());
        }

        if(mShowConfirmView) {
            ActionBar.LayoutParams layoutParams;

            // create custom view to display confirm and cancel buttons
            final LayoutInflater inflater = (LayoutInflater)mActionBar.getThemedContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent; its size comes from the MATCH_PARENT layout params passed
            // to setCustomView.
            View customView = inflater.inflate(R.layout.actionbar_custom_view_done_cancel, null);
            customView.findViewById(R.id.actionbar_done).setOnClickListener(this);
            mCancelButton = (FrameLayout) customView.findViewById(R.id.actionbar_cancel);
            mCancelButton.setOnClickListener(this);
            // Applies the stored cancel flag to the freshly inflated button.
            showCancelButton(mShowCancelButton);
            if(!mShowCancelButton) {
                LinearLayout customViewLayout = (LinearLayout) customView;
                // SHOW_DIVIDER_NONE is zero, so this combination shows only the end divider of the
                // layout.
                customViewLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE | LinearLayout.SHOW_DIVIDER_END);
            }

            if(!TextUtils.isEmpty(mConfirmButtonText)) {
                ((TextView) customView.findViewById(R.id.done_button_text)).setText(mConfirmButtonText);
            }
            if(!TextUtils.isEmpty(mCancelButtonText)) {
                ((TextView) customView.findViewById(R.id.cancel_button_text)).setText(mCancelButtonText);
            }

            // Turns on the custom view and, through the mask, turns off home and title, so only
            // done and cancel are shown.
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

            layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            mActionBar.setCustomView(customView, layoutParams);

            // Disables the home button so done and cancel are the only controls left in the bar.
            mActionBar.setHomeButtonEnabled(false);
        } else {
            // In this branch the display options are left as they are and only the custom view is
            // set.
            if(getCustomView()!=null) {
                mActionBar.setCustomView(getCustomView());
            } else {
                mActionBar.setDisplayOptions(mDisplayOptions, mDisplayOptionsMask);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_visualization_mode_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.search_button);
        // With collapse-action-view the field expands from an icon, and collapsing calls
        // ExtendedSearchView.onActionViewCollapsed, which clears the query.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // A new view is built per menu creation, so listeners, hint, input type and restored text
        // are all applied to it here.
        mSearchView = new ExtendedSearchView(mActivity);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);
        mSearchView.setIconifiedByDefault(true);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) mActivity.getSystemService(Context.SEARCH_SERVICE);
        // getSearchableInfo returns null when the activity declares no searchable configuration;
        // the view is then set up without one.
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(mActivity.getComponentName());
        mSearchView.setSearchableInfo(searchableInfo);

        // The text field and plate are internal SearchView views reached by app-compat ids, used
        // here for colouring and input type.
        SearchView.SearchAutoComplete autoCompleteTextView = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        // set color of text
        autoCompleteTextView.setTextColor(mActivity.getResources().getColor(R.color.text_color_primary));
        View searchPlate = mSearchView.findViewById(R.id.search_plate);
        if (searchPlate != null) {
            //Change BG
            searchPlate.setBackgroundColor(mActivity.getResources().getColor(R.color.color_primary));
        }
        if(mSearchViewInputType!=null) {
            autoCompleteTextView.setInputType(mSearchViewInputType);
        }

        // Returning false from onCreateActionMode stops the text-selection action mode from
        // starting, so no cut/copy/paste bar appears in the field.
        autoCompleteTextView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        setQueryHint(mQueryHint);

        // The action view must be attached before expandActionView below, otherwise there would be
        // nothing to expand.
        searchItem.setActionView(mSearchView);

        // Restores saved text: expansion runs with the initializing flag set, then setQuery fills
        // the field with submit false, so the restored text passes through onQueryTextChange like
        // typed text (after the delay when delaying is on).
        if(!TextUtils.isEmpty(mSearchViewText)) {
            mIsInitializingSearchView = true;

            searchItem.expandActionView();

            mIsInitializingSearchView = false;

            mSearchView.setQuery(mSearchViewText, false);

        }

        // Each item is looked up and then given its stored flag, undoing any visibility set in the
        // menu resource.
        mNewButton = menu.findItem(R.id.new_button);
        showNewButton(mShowNewButton);

        mEditButton = menu.findItem(R.id.edit_button);
        showEditButton(mShowEditButton);

        mDeleteButton = menu.findItem(R.id.delete_button);
        showDeleteButton(mShowDeleteButton);

        mSearchButton = searchItem;
        showSearchButton(mShowSearchButton);

        mSettingsButton = menu.findItem(R.id.action_settings);
        showSettingsButton(mShowSettingsButton);

        mShareButton = menu.findItem(R.id.action_share);
        showShareButton(mShowShareButton);
        // The share provider always gets the stored action list, but the listener only when one is
        // set.
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(mShareButton);
        if(mShareActionListener!=null) {
            mShareActionProvider.setOnShareClickListener(mShareActionListener);
        }
        mShareActionProvider.setShareActions(mShareActions);

        mSortButton = menu.findItem(R.id.action_sort);
        showSortButton(mShowSortButton);
        // The sort provider receives the stored actions, checked id and listener, so setters
        // called before menu creation take effect here.
        mSortActionProvider = (SortActionProvider) MenuItemCompat.getActionProvider(mSortButton);
        mSortActionProvider.setSortActions(mSortActions);
        mSortActionProvider.setCheckedSortActionId(mCheckedSortActionId);
        if(mSortClickListener!=null) {
            mSortActionProvider.setSortClickListener(mSortClickListener);
        }
    }

    /**
     * New, edit and delete are consumed even without a listener; any other item returns false and
     * is left to other handlers.
     */
    @Override
    public boolean onOptionMenuItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.new_button) {
            if (mNewButtonListener != null) {
                mNewButtonListener.onPressNewButton();
            }
            return true;
        }
        if (item.getItemId() == R.id.edit_button) {
            if(mEditButtonListener != null) {
                mEditButtonListener.onPressEditButton();
            }
            return true;
        }
        if (item.getItemId() == R.id.delete_button) {
            onDeleteButtonPressed();
            return true;
        }
        return false;
    }

    /**
     * Three paths: with no listener the text is ignored and the adapter not filtered; without
     * delay the text is stored, filtered and the listener's answer returned; with delay a message
     * replaces any pending one and true is returned.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if(mIsInitializingSearchView) {
            return true;
        }

        if (mSearchButtonListener != null && !mIsSearchTextChangeDelayed) {
            mSearchViewText = newText;
            setSearchableListViewSearchText(mSearchViewText);
            return mSearchButtonListener.onQueryTextChange(newText);
        } else if (mSearchButtonListener != null && mIsSearchTextChangeDelayed) {
            mDelayHandler.removeMessages(MESSAGE_TEXT_CHANGED);
            // The text travels in the message's obj and is applied by DelayHandler.handleMessage.
            mDelayHandler.sendMessageDelayed(mDelayHandler.obtainMessage(MESSAGE_TEXT_CHANGED, newText), mSearchTextChangeDelay);
            return true;
        }
        return true;
    }

    /**
     * Submission is never delayed, and true is returned when no listener is set.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (mSearchButtonListener != null) {
            return mSearchButtonListener.onQueryTextSubmit(query);
        }
        return true;
    }

    @Override
    public boolean onClose() {
        if(mSearchButtonListener!=null) {
            return mSearchButtonListener.onCloseSearchView(mSearchView);
        }
        return true;
    }

    /**
     * finish starts true, so without a listener either button closes the activity.
     */
    @Override
    public void onClick(View v) {
        boolean finish = true;

        if (v.getId() == R.id.actionbar_done) {
            // Asynchronous path: onPressDoneButton runs first, then the task starts; whether the
            // activity finishes is decided later in execTaskAsyncCompleted.
            if(mConfirmAsync) {
                if (mConfirmButtonAsyncListener != null) {
                    mConfirmButtonAsyncListener.onPressDoneButton();
                }
                AsyncTaskWithDialog asyncTaskWithDialog = new AsyncTaskWithDialog(mActivity, this);
                asyncTaskWithDialog.setTaskName(CONFIRM_TASK);
                if (mConfirmProgressTitle != null) {
                    asyncTaskWithDialog.setTitle(mConfirmProgressTitle);
                }
                if (mConfirmProgressMessage != null) {
                    asyncTaskWithDialog.setProgressMessage(mConfirmProgressMessage);
                }
                asyncTaskWithDialog.execute();
            } else {
                // Synchronous path: the listener's return decides whether to finish; with no
                // listener the activity finishes.
                if (mConfirmButtonListener != null) {
                    finish = mConfirmButtonListener.onPressDoneButton();
                }
                if (finish) {
                    mActivity.finish();
                }
            }
        } else if (v.getId() == R.id.actionbar_cancel) {
            // The cancel listener can keep the activity open by returning false.
            if (mCancelButtonListener != null) {
                finish = mCancelButtonListener.onPressCancelButton();
            }
            if (finish) {
                mActivity.finish();
            }
        }
    }

    /**
     * Routes by task name to the listener; with no listener a task yields 0, so the Integer cast
     * on completion sees 0; other names yield null.
     */
    @Override
    public Object execTaskAsync(AsyncTaskWithDialog task, Object[] params) {
        if(task.getTaskName().equals(CONFIRM_TASK)) {
            if(mConfirmButtonAsyncListener!=null) {
                return mConfirmButtonAsyncListener.execDoneAsync(task);
            }
            return 0;
        }
        if(task.getTaskName() == DELETE_TASK) {
            if (mDeleteButtonListener != null) {
                return mDeleteButtonListener.execDeleteAsync(task);
            }
            return 0;
        }
        return null;
    }

    @Override
    public void onPreExecuteTask(AsyncTaskWithDialog asyncTask) {

    }

    /**
     * For the confirm task the listener's boolean decides whether the activity finishes; for the
     * delete task the listener's boolean is not consulted and the activity stays open.
     */
    @Override
    public void execTaskAsyncCompleted(AsyncTaskWithDialog task, Object result) {
        if(task.getTaskName().equals(CONFIRM_TASK)) {
            boolean finish = true;
            if(mConfirmButtonAsyncListener!=null) {
                // result is the boxed int that execTaskAsync returned for this task.
                finish = mConfirmButtonAsyncListener.execDoneAsyncCompleted(task, (Integer) result);
            }
            if(finish) {
                mActivity.finish();
            }
        }
        if(task.getTaskName() == DELETE_TASK) {
            if (mDeleteButtonListener != null) {
                mDeleteButtonListener.execDeleteAsyncCompleted(task, (Integer) result);
            }
        }
    }

    @Override
    public void onTaskCanceled(AsyncTaskWithDialog asyncTask) {

    }

    /**
     * Either shows the confirmation dialog first or deletes at once, depending on
     * setAskDeleteConfirm.
     */
    private void onDeleteButtonPressed() {
        if(mAskDeleteConfirm) {
            askDeleteConfirm();
        } else {
            onDelete();
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through its buttons; its tag lets
     * initExtendedActionBarHandler find it after recreation.
     */
    private void askDeleteConfirm() {
        mDeleteMessageBox = new ExtendedDialogFragment(DELETE_CONFIRM_DIALOG);
        mDeleteMessageBox.setMessageText(mDeleteDialogMessageText);
        mDeleteMessageBox.setTitle(mDeleteDialogTitle);
        mDeleteMessageBox.setPositiveButtonText(mDeleteDialogPositiveButtonText);
        mDeleteMessageBox.setNegativeButtonText(mDeleteDialogNegativeButtonText);
        mDeleteMessageBox.setOnDialogResultListener(this);
        mDeleteMessageBox.setCancelable(false);
        mDeleteMessageBox.show(mFragmentManager, DELETE_CONFIRM_DIALOG_NAME);
    }

    /**
     * Only the positive button deletes; negative or a null code does nothing.
     */
    private void onDeleteDialogResult(Integer resultCode, Object data) {
        if(resultCode!=null) {
            if(resultCode == DialogInterface.BUTTON_POSITIVE) {
                onDelete();
            }
        }
    }

    /**
     * Filters by dialog id, so results of other ExtendedDialogFragment dialogs wired to this
     * listener are ignored.
     */
    @Override
    public void onDialogResult(ExtendedDialogFragment dialog, Integer resultCode, Object data) {
        if(dialog.getDialogId() == DELETE_CONFIRM_DIALOG) {
            onDeleteDialogResult(resultCode, data);
        }
    }

    /**
     * onDelete is called synchronously, then a task runs execDeleteAsync and reports to
     * execDeleteAsyncCompleted; the task starts even without a listener and then yields 0.
     */
    private void onDelete() {
        if(mDeleteButtonListener!=null) {
            mDeleteButtonListener.onDelete();
        }

        AsyncTaskWithDialog asyncTaskWithDialog = new AsyncTaskWithDialog(mActivity, this);
        asyncTaskWithDialog.setTaskName(DELETE_TASK);
        if(mDeleteProgressTitle!=null) {
            asyncTaskWithDialog.setTitle(mDeleteProgressTitle);
        }
        if(mDeleteProgressMessage!=null) {
            asyncTaskWithDialog.setProgressMessage(mDeleteProgressMessage);
        }
        asyncTaskWithDialog.execute();
    }

    /**
     * Call order is onDelete, then execDeleteAsync inside the task, then execDeleteAsyncCompleted
     * with the int that execDeleteAsync returned.
     */
    public interface DeleteButtonListener {
        void onDelete();
        int execDeleteAsync(AsyncTaskWithDialog task);
        boolean execDeleteAsyncCompleted(AsyncTaskWithDialog task, int confirmResult);
    }

    public interface NewButtonListener {
        void onPressNewButton();
    }

    public interface EditButtonListener {
        void onPressEditButton();
    }

    /**
     * Returning true finishes the activity; false keeps it open.
     */
    public interface ConfirmButtonListener {
        boolean onPressDoneButton();
    }

    /**
     * Call order is onPressDoneButton, then execDoneAsync inside the task, then
     * execDoneAsyncCompleted, whose return decides whether the activity finishes.
     */
    public interface ConfirmButtonAsyncListener {
        int execDoneAsync(AsyncTaskWithDialog task);
        boolean execDoneAsyncCompleted(AsyncTaskWithDialog task, int confirmResult);
        void onPressDoneButton();
    }

    public interface CancelButtonListener {
        boolean onPressCancelButton();
    }

    /**
     * Returns from close, submit and undelayed change go back to the SearchView; with delaying on,
     * onQueryTextChange is called from DelayHandler and its return is ignored.
     */
    public interface SearchButtonListener {
        boolean onCloseSearchView(SearchView searchView);
        boolean onQueryTextChange(String newText);
        boolean onQueryTextSubmit(String query);
    }

    /**
     * Clears the query on collapse, so a collapsed search leaves no text filtering the list.
     */
    public static class ExtendedSearchView extends SearchView {

        public ExtendedSearchView(Context context) {
            super(context);
        }

        @Override
        public void onActionViewCollapsed() {
            // Setting the empty query goes through onQueryTextChange, so listener and adapter
            // receive "" just as for typed text.
            setQuery("", false);
            // Don't forget to call back the super!!!
            super.onActionViewCollapsed();
        }

    }

    /**
     * Holds the handler weakly so pending delayed messages do not keep it reachable after it is
     * gone.
     */
    private static class DelayHandler extends Handler {

        // Using a weak reference means you won't prevent garbage collection
        private WeakReference<ExtendedActionBarHandler> ref;

        public DelayHandler(ExtendedActionBarHandler parentHandler) {
            ref = new WeakReference<ExtendedActionBarHandler>(parentHandler);
        }

        @Override
        public void handleMessage(Message msg) {
            ExtendedActionBarHandler parentHandler = ref.get();
            // If the handler has been collected, the pending text is dropped.
            if (parentHandler == null) {
                return;
            }
            // Stores the text and filters the adapter, then tells the listener; the listener's
            // return value is not used here.
            parentHandler.setSearchViewText((String)msg.obj);
            if (parentHandler.getSearchButtonListener() != null) {
                parentHandler.getSearchButtonListener().onQueryTextChange((String)msg.obj);
            }
        }
    }

}
