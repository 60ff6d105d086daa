/*
 * Wraps an item-click listener and drops any click that comes sooner than a minimum delay after
 * the previous one, forwarding the rest unchanged; the starting time of -1 lets the first click
 * through.
 */
package com.vm.common.view;

import android.view.View;
import android.widget.AdapterView;

import com.vm.common.utils.LogHelper;

public class OnItemSingleClickWrapper implements AdapterView.OnItemClickListener {
    private static final long MIN_DELAY_MS = 500;
    private long mMinDelay = MIN_DELAY_MS;
    private long mLastClickTime = -1;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public OnItemSingleClickWrapper(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemSingleClickWrapper(AdapterView.OnItemClickListener listener, long delay) {
        mOnItemClickListener = listener;
        mMinDelay = delay;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long lastClickTime = mLastClickTime;
        long curTime = System.currentTimeMillis();
        // The time is stored even for dropped clicks, so with a 500 ms delay, clicks at 0, 400 and
        // 800 ms forward only the first, since each later one is 400 ms after its predecessor.
        mLastClickTime = curTime;
        if (curTime - lastClickTime < mMinDelay) {
            LogHelper.debugLog("OnItemSingleClickWrapper", "Too fast: ignore click");
            return;
        }

        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(parent, view, position, id);
        }
    }
}
