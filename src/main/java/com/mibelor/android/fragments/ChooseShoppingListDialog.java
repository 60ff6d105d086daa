/*
 * Lists the saved shopping lists sorted by name and returns the one the user taps. The list has no
 * OK step: a tap sends the chosen list to the result listener as a positive result, then dismisses
 * the dialog. The rows come from a cursor that stays open while the dialog is in use.
 * CursorItemSet turns each row into a ShoppingList through cursorToItem, and onDestroy closes the
 * cursor.
 */
package com.mibelor.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mibelor.android.R;
import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.manager.ShoppingListManager;
import com.vm.common.fragments.ExtendedDialogFragment;
import com.vm.common.view.CursorItemSet;
import com.vm.common.view.ExtendedListAdapter;
import com.vm.common.view.ExtendedListItemSet;
import com.vm.common.view.ExtendedListView;

import java.util.ArrayList;

public class ChooseShoppingListDialog extends ExtendedDialogFragment implements AdapterView.OnItemClickListener,
        CursorItemSet.CursorToItemHandler<ShoppingList>{

    private ExtendedListView mListView;
    private ShoppingListManager mShoppingListManager;
    private ShoppingList mSelectedShoppingList;
    private Cursor mShoppingListsCursor;
    /**
     * Holds exactly one item set, the cursor-backed one, which onItemClick reads at index 0.
     */
    private ArrayList<ExtendedListItemSet<ShoppingList>> mShoppingListDataSet;

    public static class ShoppingListsAdapter extends ExtendedListAdapter<ShoppingList> {
        private Context mContext;

        private class ViewHolder {
            TextView shoppingListName;
        }

        public ShoppingListsAdapter(ArrayList<ExtendedListItemSet<ShoppingList>> items,
                                    Context context) {
            super(context, items);
            mContext = context;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // A recycled view is reused only if it carries this ViewHolder; any other view is
            // replaced by a new inflation of the row layout.
            if (view == null || !(view.getTag() instanceof ViewHolder)) {
                LayoutInflater vi = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = vi.inflate(R.layout.choose_shopping_list_row, parent, false);

                ViewHolder holder = new ViewHolder();
                holder.shoppingListName = (TextView)view.findViewById(R.id.shopping_list_name);

                view.setTag(holder);
            }

            ViewHolder holder = (ViewHolder)view.getTag();

            ShoppingList list = (ShoppingList)getItem(position);
            String shoppingListName;

            // A null or empty name shows as the no_name string in parentheses, e.g. "(No name)".
            if (TextUtils.isEmpty(list.getName())) {
                shoppingListName = "(" + mContext.getString(R.string.no_name) + ")";
            }
            else {
                shoppingListName = list.getName();
            }

            holder.shoppingListName.setText(shoppingListName);

            return view;
        }
    }

    @Override
    public View onCreateDialogView(LayoutInflater inflater, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.choose_shopping_list_layout, null);

        mShoppingListManager = new ShoppingListManager(getActivity());

        initListView(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a dialog destroyed before initListView ran.
        if (mShoppingListsCursor != null)
            mShoppingListsCursor.close();
    }

    public void initListView(View view) {
        mListView = (ExtendedListView)view.findViewById(R.id.list);
        mListView.setEmptyView(view.findViewById(R.id.empty_list_item));

        // The cursor is handed to the item set for the dialog's lifetime and closed in onDestroy.
        mShoppingListsCursor = mShoppingListManager.getShoppingListsCursor("", ShoppingListManager.SORT_SHOPPIN_LIST_BY_NAME);

        mShoppingListDataSet = new ArrayList<ExtendedListItemSet<ShoppingList>>();
        CursorItemSet<ShoppingList> dataSet = new CursorItemSet<ShoppingList>(mShoppingListsCursor, this);
        mShoppingListDataSet.add(dataSet);

        ShoppingListsAdapter adapter = new ShoppingListsAdapter(mShoppingListDataSet, getActivity());
        // Sections are switched off, so the list position passed to onItemClick is used as an
        // index into item set 0.
        adapter.setShowSections(false);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // The tapped item is kept in mSelectedShoppingList before it is passed to the listener.
        mSelectedShoppingList = mShoppingListDataSet.get(0).getItem(position);

        // mOnDialogResultListener is the base class's listener. Without one, a tap just dismisses
        // the dialog.
        if (mOnDialogResultListener != null) {
            mOnDialogResultListener.onDialogResult(this, DialogInterface.BUTTON_POSITIVE,
                    mSelectedShoppingList);
        }

        dismiss();
    }

    @Override
    public ShoppingList cursorToItem(Cursor cursor) {
        // Converting each cursor row is left to ShoppingListManager; this dialog is handed to
        // CursorItemSet as its handler.
        return mShoppingListManager.cursorToShoppingList(cursor);
    }
}
