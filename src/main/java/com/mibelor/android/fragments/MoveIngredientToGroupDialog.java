/*
 * Offers a list of ingredient groups to choose from, for moving one ingredient into a group, built
 * on the shared ListChooserDialogFragment. The caller sets the groups and the ingredient before
 * showing the dialog. Both are written to the instance state as parcelables and read back in
 * onCreate, so they survive recreation. The groups form one item set for the chooser, and each
 * group is labelled by its name or, when that is empty, by a default group name.
 */
package com.mibelor.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import com.mibelor.android.R;
import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.IngredientsGroup;
import com.vm.common.fragments.ListChooserDialogFragment;
import com.vm.common.view.ArrayListItemSet;
import com.vm.common.view.ExtendedListItemSet;

import java.util.ArrayList;

public class MoveIngredientToGroupDialog extends ListChooserDialogFragment<IngredientsGroup>
{
    /**
     * Keys are fully qualified so they cannot collide with keys the parent dialog class stores in
     * the same bundle.
     */
    private final String INGREDIENTS_GROUP = "com.mibelor.android.fragments.MoveIngredientToGroupDialog.ingredientsGroup";
    private final String INGREDIENT = "com.mibelor.android.fragments.MoveIngredientToGroupDialog.ingredient";
    
    private ArrayList<IngredientsGroup> mIngredientsGroup;
    private IngredientInGroup mIngredient;
    
    public void setIngredientsGroup(ArrayList<IngredientsGroup> ingredientsGroup)
    {
    	this.mIngredientsGroup = ingredientsGroup;
    }
    
    public void setIngredient(IngredientInGroup ingredient)
    {
    	this.mIngredient = ingredient;
    }
    
    /**
     * Lets the listener find out which ingredient the chosen group is for.
     */
    public IngredientInGroup getIngredient()
    {
    	return mIngredient;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
    	super.onSaveInstanceState(savedInstanceState);
    	// Both values must be Parcelable; if the setters were never called, null is stored and
    	// restored.
    	savedInstanceState.putParcelableArrayList(INGREDIENTS_GROUP, mIngredientsGroup);
    	savedInstanceState.putParcelable(INGREDIENT, mIngredient);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	if (savedInstanceState != null)
    	{
        	// Restored in onCreate, before the chooser asks for its data, so the groups are back
        	// in place after recreation.
        	this.mIngredientsGroup = savedInstanceState.getParcelableArrayList(INGREDIENTS_GROUP);
        	this.mIngredient = (IngredientInGroup) savedInstanceState.getParcelable(INGREDIENT);
    	}
    }    

    @Override
    public ArrayList<ExtendedListItemSet<IngredientsGroup>> getDataSet()
    {
    	ArrayList<ExtendedListItemSet<IngredientsGroup>> set = new ArrayList<ExtendedListItemSet<IngredientsGroup>>();
    	
    	// All groups go into one item set in their list order; the chooser gets a list holding
    	// just this set.
    	ExtendedListItemSet<IngredientsGroup> ingredientsGroup = new ArrayListItemSet<IngredientsGroup>(mIngredientsGroup);
    			
    	set.add(ingredientsGroup);
    	return set;
    }
    
    @Override
    public String getItemText(IngredientsGroup item)
    {
    	// An empty or null group name shows the default group label, so an unnamed group still has
    	// readable text.
    	return TextUtils.isEmpty(item.getGroupName()) ?
    			getString(R.string.default_ingredient_group_name) : item.getGroupName();
    }    
}
