/*
 * Shows a dialog listing the items of type T returned by getDataSet, each labelled by getItemText,
 * with the positive and negative buttons hidden. Tapping a row reports that item to the listener
 * as a BUTTON_POSITIVE result and dismisses the dialog.
 */
package com.vm.common.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.vm.common.R;
import com.vm.common.view.ExtendedListAdapter;
import com.vm.common.view.ExtendedListItemSet;
import com.vm.common.view.ExtendedListView;

import java.util.ArrayList;

public abstract class ListChooserDialogFragment<T> extends ExtendedDialogFragment implements  AdapterView.OnItemClickListener
{
    public abstract ArrayList<ExtendedListItemSet<T>> getDataSet();
    public abstract String getItemText(T value);

    private ExtendedListView mListView;
    private ArrayList<ExtendedListItemSet<T>> mDataSet;
    private T mSelectedItem;

    /**
     * Both buttons are turned off here and neutral is off by default, so a row tap is the only way
     * to choose; the flags are restored from saved state on recreation.
     */
    public ListChooserDialogFragment()
    {
        super();
        setShowNegativeButton(false);
        setShowPositiveButton(false);
    }

    /**
     * Called by onCreateDialog only when no message text has been set.
     */
    @Override
    public View onCreateDialogView(LayoutInflater layoutInflater, Bundle savedInstanceState)
    {
        View root = layoutInflater.inflate(R.layout.list_chooser_layout, null);
        initListView(root);
        return root;
    }

    public void initListView(View root)
    {
        mListView = (ExtendedListView) root.findViewById(R.id.list);
        View emptyView = root.findViewById(R.id.empty_list_item);
        mListView.setEmptyView(emptyView);
        mDataSet = getDataSet();
        ListChooserAdapter adapter = new ListChooserAdapter(mDataSet, getActivity());
        // Sections are hidden so each list position matches an item index in the first set.
        adapter.setShowSections(false);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only the first item set is read: tapping position 2 selects the third item of
        // mDataSet.get(0).
        mSelectedItem = mDataSet.get(0).getItem(position);
        if (mOnDialogResultListener != null)
            mOnDialogResultListener.onDialogResult(this,Dialog.BUTTON_POSITIVE,mSelectedItem);
        // Dismisses directly, without the button path or the PressButtonEventArgs flag.
        dismiss();
    }

    public class ListChooserAdapter extends ExtendedListAdapter<T> {

        private Context mContext;

        public ListChooserAdapter(ArrayList<ExtendedListItemSet<T>> dataSet, Context context) {
            super(context, dataSet);
            this.mContext = context;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            View rowView;
            ViewHolder holder;
            // A recycled row is reused only if its tag holds this adapter's ViewHolder; any other
            // view is replaced by a newly inflated row.
            if (convertView != null && convertView.getTag() instanceof ViewHolder)
            {
                rowView = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            else {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_chooser_row, parent, false);
                holder = new ViewHolder();
                holder.itemName = (TextView) rowView.findViewById(R.id.item_name);
                rowView.setTag(holder);
            }
            holder = (ViewHolder) rowView.getTag();

            // Unchecked cast: the adapter's items are assumed to be of type T.
            T item = (T) getItem(position);
            String itemName = getItemText(item);
            // An empty name clears the previous text of a recycled row.
            if (!TextUtils.isEmpty(itemName))
                holder.itemName.setText(itemName);
            else
                holder.itemName.setText("");

            return rowView;
        }

        private static class ViewHolder {
            TextView itemName;
        }
    }
}
