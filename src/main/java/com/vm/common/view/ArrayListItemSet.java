/*
 * Wraps an ArrayList as a section item set: the item count and lookups read the list directly, and
 * the add, remove and insert methods change it in place.
 */
package com.vm.common.view;

import java.util.ArrayList;

public class ArrayListItemSet<T> extends ExtendedListItemSet<T>
{
	public ArrayListItemSet(ArrayList<T> itemSet)
	{
		// The given list is kept by reference, so later changes made through either side show up
		// in both.
		mItemSet = itemSet;
	}
	
	public ArrayListItemSet()
	{
		mItemSet = new ArrayList<T>();
	}
	
	public ArrayList<T> getItemSet(){
		return mItemSet;
	}
	
	@Override
	public int getItemCount() {
		return mItemSet.size();
	}

	@Override
	public T getItem(int index) {
		return mItemSet.get(index);
	}
	public void add(T item){
		mItemSet.add(item);
	}
	public void remove(T item){
		mItemSet.remove(item);
	}
	public void remove(int index){
		mItemSet.remove(index);
	}
	public void insert(T item, int index){
		mItemSet.add(index, item);
	}	
	private ArrayList<T> mItemSet;
}
