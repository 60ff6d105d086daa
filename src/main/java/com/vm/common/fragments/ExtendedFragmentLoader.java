/*
 * Runs ExtendedFragment's loadInBackground as an AsyncTaskLoader, caches the last result, and
 * redelivers it on restart instead of loading again. It reports LOADING to the fragment when a
 * load begins and calls the fragment's onReleaseResources for each result it replaces, cancels or
 * drops.
 */
package com.vm.common.fragments;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.vm.common.utils.LogHelper;

public class ExtendedFragmentLoader extends AsyncTaskLoader<Object>
{
    private ExtendedFragment mFragment;
    private Object mLoadedObject;

    public ExtendedFragmentLoader(Context context, ExtendedFragment fragment)
    {
        super(context);
        this.mFragment = fragment;
    }

    /**
     * Called on every onResume so a kept loader refers to the current fragment instance.
     */
    public void setExtendedFragment(ExtendedFragment fragment)
    {
        this.mFragment = fragment;
    }

    @Override
    protected void onForceLoad() {
        // Set on the main thread before the background task starts, so the progress bar shows
        // during the load.
        mFragment.setFragmentStatus(ExtendedFragmentStatus.LOADING);
        super.onForceLoad();
    }

    @Override
    public Object loadInBackground()
    {
        LogHelper.infoLog("Common","load in background fragment: " + mFragment.toString() + " loader: " + toString());
        return mFragment.loadInBackground();
    }

    /**
     * After a reset the data is released and not delivered. Otherwise it is cached and delivered
     * only while started. A previous object that differs is then released: with A cached,
     * delivering B releases A after B arrives, while redelivering A releases nothing.
     */
    @Override
    public void deliverResult(Object data) {
        if (isReset()) {
            if (data != null) {
                mFragment.onReleaseResources(data);
            }
            return;
        }
        Object oldLoadedObject = mLoadedObject;
        mLoadedObject = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (oldLoadedObject != null && oldLoadedObject != data) {
            mFragment.onReleaseResources(oldLoadedObject);
        }
    }

    @Override
    protected void onStartLoading()
    {
        LogHelper.infoLog("Common","on start loading fragment: " + mFragment.toString() + " loader: " + toString());
        // A cached result is redelivered at once; a new load runs only if content changed or
        // nothing is cached yet.
        if (mLoadedObject != null) {
            deliverResult(mLoadedObject);
        }
        if (takeContentChanged() || mLoadedObject == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading()
    {
        LogHelper.infoLog("Common","on stop loading fragment: " + mFragment.toString() + " loader: " + toString());
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(Object data)
    {
        super.onCanceled(data);
        // A cancelled result is never delivered, so it is released here.
        mFragment.onReleaseResources(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        LogHelper.infoLog("Common","on reset loading fragment: " + mFragment.toString() + " loader: " + toString());
        // Cancels any running load before the cached result is released.
        onStopLoading();
        if (mLoadedObject != null) {
            mFragment.onReleaseResources(mLoadedObject);
            mLoadedObject = null;
        }
    }
}
