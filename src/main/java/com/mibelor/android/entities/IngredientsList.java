/*
 * Holds IngredientInGroup entries keyed by name lower-cased in the US locale and trimmed, so
 * "Salt" and " salt " are one entry; adding a duplicate appends its quantity to the stored entry
 * instead of replacing it. Display order lives in each entry's orderInGroup: adds can assign the
 * next number, and removals can renumber the remaining entries from 1. Lists are built by copying
 * the map's values. The parcel form is a Bundle holding a SparseArray.
 */
package com.mibelor.android.entities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class IngredientsList implements Parcelable  {
	
	public static final String SAVED_INGREDIENTS = "savedIngredientsList";
	
	/**
	 * Keys follow the normalization above; entries with an empty or null name are stored under
	 * that raw key.
	 */
	private HashMap<String, IngredientInGroup> mIngredientsMap = new HashMap<String, IngredientInGroup>();
	
	public IngredientsList(){
	}
	
	public int size(){
		return mIngredientsMap.size();
	}
	
	/**
	 * Goes through addIngredient, so duplicate names merge and each item keeps the orderInGroup it
	 * already had.
	 */
	private void initFromSparseArray(SparseArray<IngredientInGroup> igInGroupSparseArray){
		for (int i = 0; i < igInGroupSparseArray.size(); i++) {
			addIngredient(igInGroupSparseArray.valueAt(i));
		}
	}
	
	public IngredientsList(SparseArray<IngredientInGroup> igInGroupSparseArray){
		initFromSparseArray(igInGroupSparseArray);
	}
	
	/**
	 * Indexes run 0 to n-1 in map iteration order, not in orderInGroup order.
	 */
	public SparseArray<IngredientInGroup> toSparseArray(){
		SparseArray<IngredientInGroup> arr = new SparseArray<IngredientInGroup>();
		int i=0;
		for(IngredientInGroup ing : toArrayList()) {
			arr.put(i, ing);
			i++;
		}
		return arr;
	}
	
	public ArrayList<IngredientInGroup> toArrayList(){
		// HashMap iteration order is unspecified; callers needing display order use
		// toSortedArrayList. The list is new, but its ingredients are the same objects as in the
		// map.
		ArrayList<IngredientInGroup> list = new ArrayList<IngredientInGroup>(mIngredientsMap.values());
		return list;
	}
	
	public ArrayList<IngredientInGroup> toSortedArrayList(){
		ArrayList<IngredientInGroup> list = toArrayList();
		Collections.sort(list, IngredientInGroup.ComparatorOrderInGroupAsc);
		return list;
	}
	
	public ArrayList<IngredientInGroup> toSortedByCategoryArrayList(){
		ArrayList<IngredientInGroup> list = toArrayList();
		Collections.sort(list, IngredientInGroup.ComparatorCategoryNameAsc);
		return list;
	}
	
	public void removeIngredient(IngredientInGroup ingredient, boolean updateOrderInGroup) {
		removeIngredient(ingredient.getName(), updateOrderInGroup);
	}
	
	/**
	 * With the flag set, entries ordered 1, 2, 3 become 1, 2 after the second is removed.
	 * Renumbering runs even when the name is empty and nothing was removed.
	 */
	public void removeIngredient(String igName, boolean updateOrderInGroup) {	
    	if(!TextUtils.isEmpty(igName)) {
        	String key = igName.toLowerCase(Locale.US).trim();
        	mIngredientsMap.remove(key);
        }
    	
		if(updateOrderInGroup) {
			//reinitiate the orders
			IngredientsList.updateIngredientsOrderInGroup(toSortedArrayList());
		}
	}
	
	public void addIngredient(Ingredient ingredient, int groupNumber) {
		addIngredient(new IngredientInGroup(ingredient, groupNumber), true);
	}
	
	public RecipeIngredient getRecipeIngredient(String igName) {
		IngredientInGroup ing = getIngredient(igName);
		// Returns null both when the name is absent and when the stored entry is not a
		// RecipeIngredient.
		if(ing instanceof RecipeIngredient)
			return (RecipeIngredient)ing;
		else
			return null;
	}
	
	public IngredientInGroup getIngredient(String igName) {
		if(!TextUtils.isEmpty(igName)) {
        	String key = igName.toLowerCase(Locale.US).trim();
        	return mIngredientsMap.get(key);
        }
        return null;
	}
	
	/**
	 * The new order is one past the current highest: existing orders 1, 4, 2 give 5, and an empty
	 * list gives 1. If the name already exists, the entry merges into the stored one and the
	 * assigned order is not kept.
	 */
	public void addIngredient(IngredientInGroup ingredient, boolean updateOrderInGroup) {
		if(updateOrderInGroup) {
			ArrayList<IngredientInGroup> prevIngsList = toArrayList();
			Collections.sort(prevIngsList, IngredientInGroup.ComparatorOrderInGroupDesc);
			int lastOrder = prevIngsList.size() > 0 ? (prevIngsList.get(0).getOrderInGroup() + 1) : 1;
			ingredient.setOrderInGroup(lastOrder);
		}
		addIngredient(ingredient);
	}

	
	/**
	 * Numbers the given items 1 to n in list order by changing the objects themselves; a null list
	 * is ignored.
	 */
	public static void updateIngredientsOrderInGroup(ArrayList<IngredientInGroup> ingredients) {
		if(ingredients != null) {
			int i = 0;
			for(IngredientInGroup ing: ingredients){
				ing.setOrderInGroup(i+1);
			i++;
			}
		}
	}
	/**
	 * getIngredient returns null for an empty name, so a nameless ingredient is always put and
	 * replaces any earlier one stored under the same raw key.
	 */
	public void addIngredient(IngredientInGroup ingredient) {
		IngredientInGroup existingInfo = getIngredient(ingredient.getName()); 
        
        String key = ingredient.getName();
        if(!TextUtils.isEmpty(key)) {
        	key = key.toLowerCase(Locale.US).trim();
        }
        
        if(existingInfo == null) {
        	//This is a new item
            mIngredientsMap.put(key, ingredient);
        }
        else {
			// A duplicate without a quantity leaves the stored entry unchanged.
			if(!TextUtils.isEmpty(ingredient.getQuantity())){
				existingInfo.sumQuantity(ingredient.getQuantity());
			}
		}
	}
	
	public boolean containsIngredient(Ingredient ingredient) {
		String key = ingredient.getName();
		if(!TextUtils.isEmpty(key)) {
			key = key.toLowerCase(Locale.US).trim();
		}
		return mIngredientsMap.containsKey(key);
	}
	
	public void removeIngredients(ArrayList<IngredientInGroup> ingList, boolean updateOrderInGroup) {
		for(IngredientInGroup ing : ingList) {
			removeIngredient(ing, updateOrderInGroup);
		}
	}
	
	/** Parcelling part */
	
		public IngredientsList(Parcel in){
			readFromParcel(in);
		}
			
		@Override
		public void writeToParcel(Parcel out, int flags) {
	        // The entries are wrapped in a Bundle under SAVED_INGREDIENTS as a SparseArray;
	        // readFromParcel expects this same layout.
	        Bundle bundle = new Bundle();

	        bundle.putSparseParcelableArray(SAVED_INGREDIENTS, toSparseArray());
	        out.writeBundle(bundle);
		}
		
		public void readFromParcel(Parcel in) {
			Bundle bundle = in.readBundle();
	        // The class loader must be set before the SparseArray is read so its IngredientInGroup
	        // items can be rebuilt.
	        bundle.setClassLoader(IngredientInGroup.class.getClassLoader());
			initFromSparseArray(bundle.<IngredientInGroup>getSparseParcelableArray(SAVED_INGREDIENTS));
		}
		
		@Override
        public int describeContents(){
            return 0;
        }
		
		public static final Parcelable.Creator<IngredientsList> CREATOR
	        = new Parcelable.Creator<IngredientsList>() {
			
			public IngredientsList createFromParcel(Parcel in) {
				return new IngredientsList(in);
			}
		
			@Override
			public IngredientsList[] newArray(int size) {
				return new IngredientsList[size];
			}
		};
}
