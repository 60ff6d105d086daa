/*
 * Shows either the list or a separate placeholder view, depending on whether the attached adapter
 * has any items. One observer is registered on whichever adapter is current, and it reruns the
 * same check on every data-change callback, reaching back to the view through a weak reference.
 * Until an empty view is set, the check changes nothing.
 */
package com.vm.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class ExtendedRecyclerView extends RecyclerView {

    /**
     * Created once per view and moved between adapters in setAdapter, so only the adapter
     * currently attached holds it.
     */
    private DataObserver mDataObserver = new DataObserver(this);
    private View mEmptyView;

    public ExtendedRecyclerView(Context context) {
        super(context);
    }

    public ExtendedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public void setEmptyView(View emptyView) {
        this.mEmptyView = emptyView;
    }

    private void checkEmptyView() {
        if (mEmptyView != null) {
            // A missing adapter counts as non-empty, so the list stays visible and the placeholder
            // hidden; only an adapter reporting zero items swaps them.
            if (getAdapter() != null && getAdapter().getItemCount() == 0) {
                setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The state is checked when an adapter is attached and on each data-change callback. A
     * replaced adapter stops notifying this view.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null) {
            // getAdapter still returns the old adapter here because super.setAdapter has not run
            // yet, so the observer is detached from it before the new one gets it.
            getAdapter().unregisterAdapterDataObserver(mDataObserver);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }

        super.setAdapter(adapter);
        // Runs after super.setAdapter so that getAdapter already returns the new adapter.
        checkEmptyView();
    }

    public static class DataObserver extends AdapterDataObserver {
        private WeakReference<ExtendedRecyclerView> extendedRecyclerViewRef;

        public DataObserver(ExtendedRecyclerView extendedRecyclerView) {
            // The adapter keeps this observer, so holding the view only weakly stops an adapter
            // that outlives the view from keeping it in memory.
            extendedRecyclerViewRef = new WeakReference<>(extendedRecyclerView);
        }

        /**
         * Once the view is collected the callbacks do nothing.
         */
        private void checkEmptyView() {
            ExtendedRecyclerView extendedRecyclerView = extendedRecyclerViewRef.get();
            if (extendedRecyclerView != null) {
                extendedRecyclerView.checkEmptyView();
            }
        }

        @Override
        public void onChanged() {
            checkEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkEmptyView();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            checkEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            checkEmptyView();
        }
    }
}
