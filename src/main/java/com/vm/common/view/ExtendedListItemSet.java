package com.vm.common.view;

/**
 * Represents an abstract section list having a section header and corresponding list items.
 * The object represented by the section header can be set in {@link #HeaderObject}
 *
 * @param <T> the type of the items
 */
public abstract class ExtendedListItemSet<T>
{
	/**
	 * A field for holding the header object of this section/list item. 	
	 */
	public Object HeaderObject;
	/**
	 * Gets the number of items in this set.
	 * @return items in this section
	 */
	public abstract int getItemCount();
	/**
	 * Gets the item of the specified position in the item set.
	 * @param position
	 * @return item
	 */
	public abstract T getItem(int position);
}
