package com.vm.common.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.vm.common.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Base Adapter for sectional list. Provides functionality that helps in achieving a sectional list with pinned headers.<br>  
 * <p>
 * The ListAdapter provides methods that maps the list position to a section item, helps in determining which list position is a section header and so on.</br>
 * The adapter is capable of handling header and item views differently post isSection() helper method.
 * </p>
 * @param <T> the type of the items
 */
public class ExtendedListAdapter<T> extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter,SectionIndexer {

	/**
	 * Creates a new ExtendedListAdapter
	 * @param context The activity context.
	 * @param sectionsItemSet The item sets associated with this adapter.
	 */
	public ExtendedListAdapter(Context context, ArrayList<ExtendedListItemSet<T>> sectionsItemSet){
		mSections = sectionsItemSet;
		mContext = context;
	}
	
	/**
	 * Sets the id of the TextView for the title of a Section or an Item.
	 * This is used for highlighting text when the list is filtered with a search string
	 * @param textViewId
	 */
	public void setSearchableTextView(int textViewId){
		mSearchableTextViewId = textViewId;
	}
	
	/**
	 * Sets the search string. This is used for highlighting the filtered text.
	 * @param searchString
	 * @see #setSearchableTextView(int)
	 */
	public void setSearchString(String searchString){
		mSearchString = searchString;
		notifyDataSetChanged();
	}
	
	/**
	 * Sets the sections for the adapter. Each section corresponds to its {@link ExtendedListItemSet}
	 * @param sections
	 */
	public void setSections(ArrayList<ExtendedListItemSet<T>> sections){
		mSections = sections;
		notifyDataSetChanged();	
	}
	/**
	 * Gets the sections associated with this adapter
	 * @return the list of {@link ExtendedListItemSet}
	 */
	public ArrayList<ExtendedListItemSet<T>> getSectionsItemSet(){
		return mSections;	
	}
	/**
	 * Sets whether the sections would be visible and clickable.
	 * @param showSections
	 */
	public void setShowSections(boolean showSections){
		mShowSections = showSections;
		notifyDataSetChanged();
	}
	/**
	 * Gets whether the sections are visible and clickable.
	 * @return true if sections are shown 
	 */
	public boolean isShowSections(){
		return mShowSections;	
	}
	/**
	 * Sets whether the sections would be pinned at top of the list.
	 * 
	 * @param pinSections
	 */
	public void setPinSections(boolean pinSections){
		mPinSections = pinSections;
		notifyDataSetChanged();	
	}

	/**
	 * Sets the default row type.
	 * @param rowType One of the two possible types: {@link #DEFAULT_TEXT_ROW} or {@link #DEFAULT_DETAILS_ROW}
	 * @see #getSectionView(int, View, ViewGroup)
	 * @see #getItemView(int, View, ViewGroup)
	 */
	public void setDefaultRowType(int rowType){
		mDefaultRowType = rowType;
	}

	@Override
	public int getCount() {
		// Each visible section adds one header row: sections of 3 and 2 items give 7 rows with
		// headers, 5 without.
		int count = 0;
		for(ExtendedListItemSet<T> section: mSections){
			count+=section.getItemCount();
			if(mShowSections)
				count++;
		}
		return count;
	}

	/**
	 * List positions run header, items, next header and so on; a header row returns the section's
	 * HeaderObject, and a position past the end returns null.
	 */
	@Override
	public Object getItem(int position) {
		int counter = 0;
		for(int section=0; section < mSections.size(); section++){
			if(mShowSections){
				if(counter == position)
					return mSections.get(section).HeaderObject;
				else
					counter++;	
			}
			if(position < mSections.get(section).getItemCount() + counter && position >= counter)
				return mSections.get(section).getItem(position - counter);
			else
				counter+=mSections.get(section).getItemCount();
		}
		return null;
	}

	/**
	 * Returns the section index of an item row, or -1 for a header row or an out-of-range
	 * position.
	 */
	public int getItemSection(int position) {
		int counter = 0;
		for(int section=0; section < mSections.size(); section++){
			if(mShowSections){
				if(counter == position)
					return -1;
				else
					counter++;
			}
			if(position < mSections.get(section).getItemCount() + counter && position >= counter)
				return section;
			else
				counter+=mSections.get(section).getItemCount();
		}
		return -1;
	}
	/**
	 * Gets the position of the item in its respective section. It returns -1 if it is a section. For output position.
	 * Refer {@link #getPositionForSection(int)} 
	 * @param position
	 * @return
	 */
	public int getItemPositionInSection(int position) {
		// With sections of 3 and 2 items and headers shown, position 5 is the second header (-1)
		// and position 6 is item 0.
		int counter = 0;
		for(int section=0; section < mSections.size(); section++){
					if(mShowSections){
			if(counter == position)
				return -1;
			else
				counter++;
			}
			if(position < mSections.get(section).getItemCount() + counter && position >= counter)
				return position - counter;
			else
				counter+=mSections.get(section).getItemCount();
		}
		return -1;
	}
	/**
	 * Gets the position of the specified item in a <i>particular</i> section in the whole list linearly.
	 * @param itemSection
	 * @param itemPositionInSection Position of item in the specified section in parameter
	 * @return
	 * @see #getItemPositionInSection(int)
	 */
	public int getItemPositionInList(int itemSection, int itemPositionInSection) {
		// Inverse of getItemPositionInSection: with headers shown, section 1 item 0 after a 3-item
		// section gives 3 + 1 + 1 = 5.
		int counter = 0;
		for(int section=0; section < itemSection; section++){
			counter+=mSections.get(section).getItemCount();
			if(mShowSections)
			counter++;
		}
		// Skips the target section's own header row.
		if(mShowSections)
			counter++;
		return counter + itemPositionInSection;

	}

	@Override
	public int getItemViewType(int position) {
		if(isSection(position))
			return ExtendedListView.SECTION;
		else
			return ExtendedListView.ITEM;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids move when rows are inserted or removed.
		return position;
	}



	/**
	 * Must stay 2 to match the SECTION and ITEM values returned by getItemViewType.
	 */
	@Override
	public int getViewTypeCount() {

			return 2;
	
	}

	/**
	 * Always false when headers are hidden, and for positions beyond the last row.
	 */
	public boolean isSection(int position) {

		int counter = 0;
		for(int section=0; section < mSections.size(); section++){
			if(mShowSections){
				if(counter == position)
					return true;
				else
					counter++;
			}
			if(position < mSections.get(section).getItemCount() + counter && position >= counter)
				return false;
			else
				counter+=mSections.get(section).getItemCount();
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each recycled row is a RelativeLayout container; the real section or item view is its
		// single child.
		if(convertView==null)
		{
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			convertView = vi.inflate(R.layout.extended_list_row, parent,false);

			ViewHolder holder = new ViewHolder();
			holder.row = (RelativeLayout) convertView.findViewById(R.id.extended_list_row);

			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder)convertView.getTag();
		View rowOuter;

		// For layout part

		if(isSection(position))
		{
			// Passes the old child back as convertView so getSectionView or getItemView can reuse
			// it.
			if(holder.row.getChildCount() > 0)	// Reuse the previous child
				rowOuter = getSectionView(position, holder.row.getChildAt(0), holder.row);
			else
				rowOuter = getSectionView(position, null, holder.row);
		}
		else
		{
			if(holder.row.getChildCount() > 0)
				rowOuter = getItemView(position, holder.row.getChildAt(0), holder.row);
			else
				rowOuter = getItemView(position, null, holder.row);
			
			// Only item rows are highlighted; header rows never are.
			highlightMatchedText(rowOuter);			
		}

		// For supplying data part
		holder.row.removeAllViews();
		// A returned view that is still attached elsewhere must be detached first, or addView
		// throws.
		if(rowOuter!=null && rowOuter.getParent()!=null)
		{
			if(rowOuter.getParent() instanceof ViewGroup)
				((ViewGroup)rowOuter.getParent()).removeView(rowOuter);
		}

		// A null view, as from DEFAULT_DETAILS_ROW without an override, leaves the row empty.
		if(rowOuter!=null)
			holder.row.addView(rowOuter);
		return convertView;
	}
	
	private void highlightMatchedText(View convertView){
		// Needs both a searchable TextView id and a non-empty search string; otherwise the text is
		// left as is.
		if(mSearchableTextViewId!=null && !TextUtils.isEmpty(mSearchString) && convertView!=null){
			View view = convertView.findViewById(mSearchableTextViewId);
			if(view instanceof TextView){
				TextView textView = (TextView) view;
				textView.setText(getHighlightedText(textView.getText().toString(), mSearchString.trim()));
			}		
		}
	}
	/**
	 * Colours every case-insensitive match, not just the first: "abcab" with "ab" gets spans at
	 * 0-2 and 3-5.
	 */
	private CharSequence getHighlightedText(String text, String htText){
		if(TextUtils.isEmpty(htText))
			return text;
		String lowerHtText = htText.toLowerCase(Locale.US);
		int newPos = text.toLowerCase(Locale.US).indexOf(lowerHtText);
		if(newPos<0)
			return text;
		Spannable sbText = new SpannableString(text);
		while(newPos>=0)
		{
			// Clamping keeps span bounds inside the text should the lower-cased text differ in
			// length from the original.
			int start = Math.min(newPos, text.length());
			newPos = Math.min(newPos + htText.length(), text.length());
			int endPos = newPos;		
			ForegroundColorSpan fcs = new ForegroundColorSpan(mContext.getResources().getColor(R.color.extended_listview_highlighted_text_color));
			sbText.setSpan(fcs, start, endPos, 0);
			// The search continues from the end of the last match, so matches never overlap.
			newPos = text.toLowerCase(Locale.US).indexOf(lowerHtText,newPos);
		}
		return sbText;
	}
	/**
	 * View holder for the default text row
	 *
	 */
	static class ViewHolderText
	{
		public TextView row;
	}

	private View getView_TextRow(int position, View convertView, ViewGroup parent)
	{
		// Inflates a fresh view when the recycled one is not a text row built here.
		if(convertView==null || !(convertView.getTag() instanceof ViewHolderText))
		{
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			convertView = vi.inflate(R.layout.extended_list_row_text, parent,false);

			TextView tv = (TextView) convertView;
			tv.setText(getItem(position).toString());

			ViewHolderText holder = new ViewHolderText();
			holder.row = tv;

			convertView.setTag(holder);
		}

		ViewHolderText holder = (ViewHolderText)convertView.getTag();
		holder.row.setText(getItem(position).toString());
		// Header rows get the section background; a reused item row keeps whatever background it
		// already had.
		if (isSection(position))
			holder.row.setBackgroundColor(parent.getResources().getColor(R.color.default__text_row_section_background));
		return convertView;
	}
	
	public static final int DEFAULT_TEXT_ROW = 1;
	public static final int DEFAULT_DETAILS_ROW = 2;
	
	/**
	 * Get the view for a section row in the list. If sections are hidden, this method is never called.
	 * @param section Section number
	 * @param convertView The old view to reuse, if possible.
	 * @param parent The parent that this view will eventually be attached to
	 * @return Section row view
	 */
	public View getSectionView(int section, View convertView, ViewGroup parent){
		// The position passed in is a list position, not a section index, and is handed straight
		// to getView_TextRow.
		switch(mDefaultRowType){
			case DEFAULT_TEXT_ROW:
				return getView_TextRow(section, convertView, parent);
			case DEFAULT_DETAILS_ROW:
				// Sub-classes can provide a detailed view
				return null;
			default:
				return null;
		}
	}
	/**
	 * Get the view for item row in the list.
	 * @param position Position of item
	 * @param convertView The old view to reuse, if possible.
	 * @param parent The parent that this view will eventually be attached to
	 * @return Row view
	 */
	public View getItemView(int position, View convertView, ViewGroup parent){
		switch(mDefaultRowType){
		case DEFAULT_TEXT_ROW:
			return getView_TextRow(position, convertView, parent);
		case DEFAULT_DETAILS_ROW:
			// Sub-classes can provide a detailed view
			return null;
		default:
			return null;
		}
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Pinning applies only to SECTION rows and only while pinning is on.
		if(!mPinSections)
			return false;
		return viewType==ExtendedListView.SECTION;
	}
	
	/**
	 * Get the position of the item in the list given its section.
	 * @param section
	 */
	@Override
	public int getPositionForSection(int section) {
		// With hidden headers every section maps to position 0.
		if(!mShowSections)
			return 0;
		int counter = 0;
		// Each earlier section adds its header plus its items; the result is the target section's
		// header row.
		for(int sectionIndex = 0; sectionIndex < section; sectionIndex++){
			counter++;
			counter+=mSections.get(sectionIndex).getItemCount();
		}
		return counter;
	}
	
	/**
	 * Gets the section number in which the position lies.
	 * @param position
	 */
	@Override
	public int getSectionForPosition(int position) {
		if(!mShowSections)
			return 0;
		int counter = 0;
		for(int section=0; section < mSections.size(); section++){
			// Uses <= so the header row and all items of a section map to it; a position past the
			// end maps to 0.
			if(position<=counter+mSections.get(section).getItemCount() && position>=counter)
				return section;
			else{	
				counter++;
				counter+=mSections.get(section).getItemCount();
			}
		}
		return 0;
	}
	@Override
	public Object[] getSections() {
		// Returns null when headers are hidden, so callers must be ready for no section labels.
		if(!mShowSections)
			return null;
		Object[] sectionLabels = new Object[mSections.size()];
		for(int i=0; i<mSections.size(); i++)
			sectionLabels[i] = mSections.get(i).HeaderObject;
		return sectionLabels;
	}
	
	private ArrayList<ExtendedListItemSet<T>> mSections;
	private Context mContext;
	private String mSearchString;
	private Integer mSearchableTextViewId;
	private int mDefaultRowType = DEFAULT_TEXT_ROW;
	/**
	 * Headers are shown and pinned by default.
	 */
	private boolean mShowSections = true;
	private boolean mPinSections = true;
	
	/***
	 * Holder used for maintaining current view for parent
	 *
	 */
	static class ViewHolder
	{
		public RelativeLayout row;
	}


}
