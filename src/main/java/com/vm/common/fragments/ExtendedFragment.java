/*
 * Wraps a subclass's content view in a shared layout with a progress bar and a floating action
 * button, and switches their visibility through an ExtendedFragmentStatus. Each onResume attaches
 * loader 0, an ExtendedFragmentLoader that calls this fragment's loadInBackground off the main
 * thread. Starting a load sets LOADING and a finished load sets VISUALIZATION. Options-menu
 * handling and saved state go through an optional ActionBarHandler created in onActivityCreated.
 * Subclasses override the hooks for content view, handler, loading, resource release and button
 * presses.
 */
package com.vm.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.vm.common.R;
import com.vm.common.actionbar.ActionBarHandler;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.utils.LogHelper;
import com.vm.common.view.fab.FloatingActionButton;

public class ExtendedFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener
{
    /**
     * Starts null, so the first setFragmentStatus call always counts as a change.
     */
    private ExtendedFragmentStatus mFragmentStatus;
    private ViewGroup mFragmentView;
    private LinearLayout mProgressBarLayout;
    private FloatingActionButton mFloatingActionButton;
    protected ActionBarHandler mActionBarHandler;
    protected ExtendedFragmentLoader mLoader;


    public ActionBarHandler getActionBarHandler()
    {
        return mActionBarHandler;
    }

    public LinearLayout getProgressBarLayout()
    {
        return mProgressBarLayout;
    }

    public ExtendedActivity getExtendedActivity()
    {
        if (getActivity() instanceof ExtendedActivity)
            return (ExtendedActivity)getActivity();
        return null;
    }

    public FloatingActionButton getFloatingActionButton()
    {
        return mFloatingActionButton;
    }

    public ExtendedFragmentStatus getFragmentStatus()
    {
        return mFragmentStatus;
    }

    public void startActionBarHandler(ActionBarHandler actionBarHandler)
    {
        actionBarHandler.createActionBarHandler();
    }

    /**
     * Notifies only on a real change; setting the current status again does nothing.
     */
    public void setFragmentStatus(ExtendedFragmentStatus fragmentStatus)
    {
        ExtendedFragmentStatus lastStatus = mFragmentStatus;
        if (lastStatus != fragmentStatus)
        {
            mFragmentStatus = fragmentStatus;
            onFragmentStatusChange(lastStatus, fragmentStatus);
        }
    }

    /**
     * SELECTING and VISUALIZATION both show the content and hide the progress bar. The null checks
     * cover calls made before onCreateView has found the views.
     */
    public void onFragmentStatusChange(ExtendedFragmentStatus lastStatus, ExtendedFragmentStatus newStatus)
    {
        switch (newStatus)
        {
            case LOADING:
                if (mFragmentView != null)
                    mFragmentView.setVisibility(View.GONE);
                if (mProgressBarLayout != null)
                    mProgressBarLayout.setVisibility(View.VISIBLE);
                break;
            case SELECTING:
                if (mFragmentView != null)
                    mFragmentView.setVisibility(View.VISIBLE);
                if (mProgressBarLayout != null)
                    mProgressBarLayout.setVisibility(View.GONE);
                break;
            case VISUALIZATION:
                if (mFragmentView != null)
                    mFragmentView.setVisibility(View.VISIBLE);
                if (mProgressBarLayout != null)
                    mProgressBarLayout.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.extended_fragment_view, container, false);
        // Without this, the menu callbacks that forward to the ActionBarHandler would not be
        // called.
        setHasOptionsMenu(true);
        mProgressBarLayout = (LinearLayout)rootView.findViewById(R.id.progress_bar_layout);
        mFragmentView = (ViewGroup)rootView.findViewById(R.id.fragment_view);
        mFloatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
        mFloatingActionButton.setOnClickListener(this);
        // The inner container is passed only as the parent for layout parameters; the returned
        // view is added to it here, and a null return leaves it empty.
        View fragmentView = onCreateFragmentView(inflater, mFragmentView,savedInstanceState);
        if (fragmentView != null)
            mFragmentView.addView(fragmentView);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        if (mActionBarHandler != null)
            mActionBarHandler.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The handler restores its saved state before it is started, so it starts with the
        // restored values.
        mActionBarHandler = onCreateActionBarHandler(savedInstanceState);
        if (mActionBarHandler != null)
        {
            if (savedInstanceState != null)
                mActionBarHandler.onRestoreInstanceState(savedInstanceState);
            startActionBarHandler(mActionBarHandler);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LogHelper.infoLog("Common","on resume extended fragment: " + toString());
        // initLoader returns the existing loader with id 0 when there is one, and a LoaderManager
        // keeps loaders across configuration changes. setExtendedFragment therefore points a kept
        // loader at this instance. The cast relies on onCreateLoader, which is final.
        mLoader = (ExtendedFragmentLoader) getLoaderManager().initLoader(0, null, this);
        mLoader.setExtendedFragment(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        if (mActionBarHandler != null)
            mActionBarHandler.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The handler gets the first chance at a menu item; only unhandled items go to the
        // default.
        if (mActionBarHandler != null)
            if (mActionBarHandler.onOptionMenuItemSelected(item))
                return true;
        return super.onOptionsItemSelected(item);
    }

    public ActionBarHandler onCreateActionBarHandler(Bundle savedInstanceState)
    {
        return null;
    }

    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    /**
     * Final, so loader 0 is always an ExtendedFragmentLoader, which the cast in onResume depends
     * on.
     */
    @Override
    public final Loader<Object> onCreateLoader(int id, Bundle args) {
        LogHelper.infoLog("Common","on create loader extended fragment: " + toString());
        return new ExtendedFragmentLoader(getActivity(),this);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        setFragmentStatus(ExtendedFragmentStatus.VISUALIZATION);
        LogHelper.infoLog("Common","on load finished extended fragment: " + toString());
    }

    public AsyncTaskLoader<Object> getLoader() {
        return mLoader;
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    /**
     * Called by the loader on a worker thread, so an override must not touch views.
     */
    public Object loadInBackground() {
        return null;
    }

    /**
     * Called by the loader when a result is replaced, cancelled or dropped on reset, so a subclass
     * can free what loadInBackground built.
     */
    public void onReleaseResources(Object loadedObject)
    {
    }

    /**
     * Only the floating button's id is routed on; clicks from any other view do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab)
            onFloatingButtonPressed();
    }

    public void onFloatingButtonPressed()
    {

    }
}
