package com.vm.common.view;

import android.database.Cursor;

/**
 * Represents a {@link ExtendedListView} list based on a {@link android.database.Cursor}. It uses a set of {@link Cursor} 
 * positions as {@link ExtendedListItemSet} items.  
 *
 */
public class CursorItemSet<T> extends ExtendedListItemSet<T>{
	/**
	 * 
	 * @param cursor The cursor object representing current list
	 * @param cursorToItemHandler The handler needed to handle cursor to item conversion every time {@link #getItem(int)} is called   
	 */
	public CursorItemSet(Cursor cursor, CursorToItemHandler<T> cursorToItemHandler) {
		this.mCursor = cursor;
		mCursorToItemHandler = cursorToItemHandler;
	}
	/**
	 * A closed cursor counts as an empty section, so adapters summing section sizes get zero for
	 * it.
	 */
	@Override
	public int getItemCount() {
		if(!mCursor.isClosed())
			return mCursor.getCount();
		else
			return 0;
	}

	/**
	 * Moves the shared cursor on every call, so its position is left at the last item read; a
	 * closed cursor yields null.
	 */
	@Override
	public T getItem(int position) {
		if(!mCursor.isClosed()){
			mCursor.moveToPosition(position);
			return cursorToItem(mCursor);
		}
		else
			return null;
	}
	/**
	 * With no handler this always returns null, even when the cursor holds rows.
	 */
	public T cursorToItem(Cursor cursor){
		if(mCursorToItemHandler!=null)
			return mCursorToItemHandler.cursorToItem(cursor);
		else
			return null;
	}
	private Cursor mCursor;
	private CursorToItemHandler<T> mCursorToItemHandler;
	/**
	 * Converts the row at the cursor's current position; it should read that row and leave the
	 * cursor where it is.
	 */
	public interface CursorToItemHandler<T> {
		T cursorToItem(Cursor cursor);
	}
}
