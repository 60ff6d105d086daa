/*
 * Wraps an ingredients group so that it belongs to a shopping list. Any list passed to the
 * one-argument setIngredientsList is rebuilt so that each entry is a ShoppingListIngredient, and
 * the copy constructor goes through that method too. The shopping list id is the only extra state,
 * and it is parcelled after the superclass fields.
 */
package com.mibelor.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

/** Shopping List correspondant au groupe d'ingredients 
 *  @see IngredientsGroup
 **/
public class ShoppingListIngredientsGroup extends IngredientsGroup {

	private long Id_ShoppingList;	
	
	public ShoppingListIngredientsGroup() {
		super();
	}
	
	/** charge le contenu d'un groupe d'ingredients dans un groupe de ShoppingList**/
	public ShoppingListIngredientsGroup(IngredientsGroup group) {		
		super();
		this.setGroupName(group.getGroupName());
		setGroupNumber(group.getGroupNumber());
		setDefault(group.isDefault());
		// This call reaches the override below, so the copied ingredients are converted rather
		// than shared as plain group ingredients.
		setIngredientsList(group.getIngredientsList());
	}
	
	
	/**
	 * Passing false stores the list through the superclass setter without any conversion, so its
	 * entries keep their current type.
	 */
	public void setIngredientsList(IngredientsList list, boolean convertToShoppingListIngredients) {
		if (convertToShoppingListIngredients)
			setIngredientsList(list);
		else 
			super.setIngredientsList(list);
	}
	
	@Override
	public void setIngredientsList(IngredientsList list) {			
		IngredientsList shoppingListIngredients = new IngredientsList();
		// The converted entries go into a fresh IngredientsList. Ingredients that are not yet
		// shopping-list items are each wrapped in a new ShoppingListIngredient.
		for (IngredientInGroup ingredient : list.toArrayList()) {			
			if (ingredient instanceof ShoppingListIngredient)
				//pas de conversion, l'ingredient a deja ete converti
				shoppingListIngredients.addIngredient(ingredient);
			else
				shoppingListIngredients.addIngredient(new ShoppingListIngredient(ingredient));
		}
		super.setIngredientsList(shoppingListIngredients);					
	}
	
	public long getIdShoppingList() {
		return Id_ShoppingList;
	}

	public void setIdShoppingList(long idShoppingList) {
		Id_ShoppingList = idShoppingList;
	}
	
	// parcelable	
	public static final Parcelable.Creator<ShoppingListIngredientsGroup> CREATOR = new Parcelable.Creator<ShoppingListIngredientsGroup>() {
		public ShoppingListIngredientsGroup createFromParcel(Parcel in) {
			return new ShoppingListIngredientsGroup(in);
		}

		public ShoppingListIngredientsGroup[] newArray(int size) {
			return new ShoppingListIngredientsGroup[size];
		}
	};
	
	
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);		
		// The id is written after the superclass data, and readFromParcel reads it back in the
		// same order; both sides must change together.
		dest.writeLong(Id_ShoppingList);
	}
 	
	public ShoppingListIngredientsGroup(Parcel in) {
		super();
		readFromParcel(in);
	}
	
	public void readFromParcel(Parcel in) 
	{	
		super.readFromParcel(in);	
		Id_ShoppingList = in.readLong();		
	}	
	
	public int describeContents() {
		return 0;
	}
}
