/*
 * Shows the pantry activity's shared ingredient list as a drag-sortable list: rows can be dragged
 * by their grip to reorder, tapped to open the edit dialog from IngredientsListFragment, or
 * dropped through their cancel button. The adapter and the list both work on the IngredientsList
 * that PantryActivity returns, so changes here change the activity's data. After a removal the
 * activity is told to update its pantry list.
 */
package com.mibelor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.mibelor.android.PantryActivity;
import com.mibelor.android.R;
import com.mibelor.android.adapters.IngredientsBasketAdapter;
import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.IngredientsList;
import com.vm.common.fragments.ExtendedDialogFragment;
import com.vm.common.view.dslv.DragSortController;
import com.vm.common.view.dslv.DragSortListView;

public class IngredientsBasketFragment extends IngredientsListFragment 
		implements View.OnClickListener, AdapterView.OnItemClickListener, ExtendedDialogFragment.OnDialogResultListener,
		DragSortListView.DropListener, DragSortListView.RemoveListener
{
	private IngredientsBasketAdapter mAdapter;
	private DragSortListView mIngredientList;
	private DragSortController mController;

	@Override
	public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.ingredients_basket_layout, container, false);
		initRecipeList(view);
		return view;
	}
	
	public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        // Dragging starts only from the view with id sort_grip inside each row.
        controller.setDragHandleId(R.id.sort_grip);
        controller.setSortEnabled(true);
        controller.setDragInitMode(0);
        controller.setBackgroundColor(getResources().getColor(R.color.drag_background));
        return controller;
    }

	private void initRecipeList(View view)
	{
		// The hosting activity must be a PantryActivity; the cast throws otherwise.
		PantryActivity activity = (PantryActivity) getExtendedActivity();
		
		this.mIngredientList = (DragSortListView) view.findViewById(R.id.ingredient_basket_list);
		this.mIngredientList.setEmptyView(view.findViewById(R.id.empty_list_item));
		// The fragment is passed to the adapter as a listener, so row buttons such as
		// ingredient_cancel report to onClick.
		this.mAdapter = new IngredientsBasketAdapter(activity, getIngredients(), this);
		this.mIngredientList.setAdapter(mAdapter);
		this.mIngredientList.setOnItemClickListener(this);
		
        // The same controller draws the floating row and handles the list's touches, so it is set
        // for both roles.
        mController = buildController(mIngredientList);
        mIngredientList.setFloatViewManager(mController);
        mIngredientList.setOnTouchListener(mController);
        mIngredientList.setDragEnabled(true);
        mIngredientList.setDropListener(this);
        mIngredientList.setRemoveListener(this);
	}

	@Override
	public IngredientsList getIngredients()
	{
		PantryActivity activity = (PantryActivity) getExtendedActivity();
		return activity.getIngredients();
	}	
	
	@Override
	public BaseAdapter getIngredientListAdapter()
	{
		return mAdapter;
	}
	
	@Override
	public void onClick(View view)
	{
		if(view.getId() == R.id.ingredient_cancel)
		{				
			// The adapter must have stored the row position as an Integer tag on the cancel
			// button; the removal is then passed to the list at that position.
			int pos = (Integer) ((ImageButton) view).getTag();			
			mIngredientList.removeItem(pos);	
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		showEditIngredientDialog(this.mAdapter.getItem(position));
	}

    @Override
    public void drop(int from, int to)
    {
        // Dropping a row back where it started changes nothing.
        if (from != to)
        {
            mAdapter.move(from, to);
        }
    }

    @Override
    public void remove(int which)
    {
    	// The item is looked up before removal, then removed from the shared list, and the
    	// activity refreshes its pantry view after that.
    	IngredientInGroup item = mAdapter.getItem(which);
        removeIngredient(item);
        PantryActivity activity = (PantryActivity) getExtendedActivity();
        activity.updatePantryList();
    }
	
}
