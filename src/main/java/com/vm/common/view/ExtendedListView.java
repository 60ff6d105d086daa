package com.vm.common.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.vm.common.R;

import java.util.ArrayList;

/**
 * An extension to the {@link PinnedSectionListView} provides support for {@link AbsListView.MultiChoiceModeListener},
 * keeps section rows from being checked, item click control etc. 
 */
public class ExtendedListView extends PinnedSectionListView implements AbsListView.MultiChoiceModeListener
{
	//Constructors ======================

	public ExtendedListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public ExtendedListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initView();
	}
	private void initView(){
		// The custom selector is applied only before Lollipop; newer versions keep the platform
		// selector.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			setSelector(R.drawable.extended_listview_selector);
		}    
	}
	//Public members ====================

	/**
	 * Gets the {@link ExtendedListAdapter} associated with this view
	 * @return the adapter, or null if it is not an {@link ExtendedListAdapter}
	 */
	public ExtendedListAdapter<?> getExtendedListAdapter(){
		// When the list has header or footer views the adapter is wrapped, so the inner adapter is
		// unwrapped first.
		ListAdapter lAdapter = getAdapter();
		if(lAdapter instanceof HeaderViewListAdapter)
			lAdapter = ((HeaderViewListAdapter)lAdapter).getWrappedAdapter();
		if(lAdapter instanceof ExtendedListAdapter)
			return (ExtendedListAdapter<?>)lAdapter;
		else
			return null;
	}


	public static final int ITEM_CLICK_MODE_STANDARD = 1;
	public static final int ITEM_CLICK_MODE_SINGLE = 2;

	/**
	 * Sets the click mode for an item. Takes effect for listeners set afterwards.
	 * <br></br>{@link #ITEM_CLICK_MODE_STANDARD}: The listener is used as it is. Default mode.
	 * <br></br>{@link #ITEM_CLICK_MODE_SINGLE}: The listener is wrapped in an {@link OnItemSingleClickWrapper} with the minimum click delay.
	 */
	public void setItemClickMode(int mode){
		// Only affects listeners set afterwards; one that is already set keeps its wrapping.
		mItemClickMode = mode;
	}
	/**
	 * Sets the minimum delay in milliseconds between two click events. Only used with {@link #ITEM_CLICK_MODE_SINGLE}.
	 * @param minDelay Minimum delay in milliseconds.
	 */
	public void setMinItemClickDelay(long minDelay){
		mMinItemClickDelay = minDelay;
	}

	/**
	 * Sets the callback for handling multiple item selection
	 * @param callback
	 */
	public void setMultiChoiceActionMode(ActionMode.Callback callback){
		mMultiChoiceActionMode = callback;
	}
	/**
	 * Sets the listener that would trigger when an item is checked or unchecked. 
	 * @param listener
	 */
	public void setItemCheckedStateChangedListener(ItemCheckedStateChangedListener listener){
		mItemCheckedStateChangedListener = listener;
	}
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Respond to clicks on the actions in the CAB
		if(mMultiChoiceActionMode!=null)
			return mMultiChoiceActionMode.onActionItemClicked(mode, item);
		else
			return false;
	}
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Sets the count title before the callback so the action bar shows it from the start.
		setActionModeCheckedItemCount(mode);
		if(mMultiChoiceActionMode!=null)
			return mMultiChoiceActionMode.onCreateActionMode(mode, menu);
		else
			return false;
	}
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		if(mMultiChoiceActionMode!=null)
			mMultiChoiceActionMode.onDestroyActionMode(mode);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		if(mMultiChoiceActionMode!=null)
			return mMultiChoiceActionMode.onPrepareActionMode(mode, menu);
		else
			return false;
	}
	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// The wrapper is built with the current minimum delay, so a later setMinItemClickDelay
		// does not change it.
		if(mItemClickMode==ITEM_CLICK_MODE_SINGLE)
			super.setOnItemClickListener(new OnItemSingleClickWrapper(listener, mMinItemClickDelay));
		else
			super.setOnItemClickListener(listener);
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
										  long id, boolean checked) {
		ListAdapter lAdapter = getAdapter();
		if (lAdapter instanceof HeaderViewListAdapter)
			lAdapter = ((HeaderViewListAdapter) lAdapter).getWrappedAdapter();
		// Header views shift positions, so the header count is subtracted before asking the
		// adapter whether this row is a section.
		if (lAdapter instanceof ExtendedListAdapter && 
				((ExtendedListAdapter<?>) lAdapter).isSection(
						(getHeaderViewsCount() > 0) ? position - getHeaderViewsCount(): position)
				&& checked) {
			// Section rows cannot be checked: the check is undone at once, and the listener and
			// title are not updated for it.
			setItemChecked(position, false);
			return;
		}
		setActionModeCheckedItemCount(mode);
		if (mItemCheckedStateChangedListener != null)
			mItemCheckedStateChangedListener.onItemCheckedStateChanged(mode,
					position, id, checked);
	}

	private void setActionModeCheckedItemCount(ActionMode mode) {
		Integer checkedCount = getCheckedItemCount();
		mode.setTitle(checkedCount == null ? "" : checkedCount.toString());
	}
	@Override
	public void setChoiceMode(int choiceMode) {
		// Multi-choice modal mode always routes its callbacks through this view, replacing any
		// other listener.
		if (choiceMode == AbsListView.CHOICE_MODE_MULTIPLE_MODAL)
			setMultiChoiceModeListener(this);
		super.setChoiceMode(choiceMode);
	}

	/**
	 * Gets the items that are currently checked (only valid when choice mode is {@link android.widget.ListView#CHOICE_MODE_MULTIPLE})
	 * @return items that are checked
	 */
	public ArrayList<Object> getCheckedItems(){
		ArrayList<Object> checkedItems = new ArrayList<Object>();

		SparseBooleanArray checkedStatus = getCheckedItemPositions();

		// The array can hold positions that were unchecked, so each value is tested; header rows
		// give null and are skipped.
		for(int index=0; index<checkedStatus.size(); index++)
		{
			int itemPos = checkedStatus.keyAt(index);
			if(checkedStatus.get(itemPos)){
				// Get the items
				Object item = getAdapter().getItem(itemPos);
				if (item != null)
					checkedItems.add(item);
			}
		}

		return checkedItems;
	}

	/**
	 * Sets all items checked (only valid when choice mode is {@link android.widget.ListView#CHOICE_MODE_MULTIPLE})
	 */
	public void setAllItemChecked(){
		// Marks every row, section rows included; in modal mode the state-change callback clears
		// the sections again.
		for (int ii = 0; ii < getCount(); ii++) {
			setItemChecked(ii, true);
		}
	}

	//Private members ===================
	private int mItemClickMode = ITEM_CLICK_MODE_STANDARD;
	private static final long MIN_DELAY_MS = 500;		// 500 milliseconds
	private long mMinItemClickDelay = MIN_DELAY_MS;		// 500 milliseconds
	private ActionMode.Callback mMultiChoiceActionMode;
	private ItemCheckedStateChangedListener mItemCheckedStateChangedListener;

	// Public interface ==================
	// For controlling item selections
	public interface ItemCheckedStateChangedListener
	{
		public void onItemCheckedStateChanged(ActionMode mode, int position,
											  long id, boolean checked);
	}
	
	// View types used by ExtendedListAdapter
	public static final int SECTION = 1;
	/**
	 * These values must match getViewTypeCount: types have to be in the range 0 to count - 1.
	 */
	public static final int ITEM = 0;

}
