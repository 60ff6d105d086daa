/*
 * Adds the owning shopping list's id and a bought flag to an ingredient in a group. The copy
 * constructor copies the ingredient fields but leaves the id at 0 and the flag at false. In its
 * parcel format, the parent's fields come first, then the list id, then the bought flag as one
 * byte.
 */
package com.mibelor.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ShoppingListIngredient extends IngredientInGroup {

	private long Id_ShoppingList;
	private boolean Bought;

	/**
	 * Bought is not copied, so an ingredient converted from a recipe starts as not bought.
	 */
	public ShoppingListIngredient(IngredientInGroup ingredient) {
		super();
		setCategory(ingredient.getCategory());
		setName(ingredient.getName());
		setGroupNumber(ingredient.getGroupNumber());
		setOrderInGroup(ingredient.getOrderInGroup());
		setQuantity(ingredient.getQuantity());
	}

	/**
	 * Flips the flag; calling it twice leaves the ingredient as it was.
	 */
	public void toggleBought() {
		Bought = !Bought;
	}

	public long getIdShoppingList() {
		return Id_ShoppingList;
	}

	public void setIdShoppingList(long id_ShoppingList) {
		Id_ShoppingList = id_ShoppingList;
	}

	public ShoppingListIngredient() {
		super();
	}

	public boolean isBought() {
		return Bought;
	}

	public void setBought(boolean bought) {
		Bought = bought;
	}

	// Parcelling part
	public ShoppingListIngredient(Parcel source) {
		readFromParcel(source);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the parent's fields first, then the list id, then Bought as 1 or 0; readFromParcel
	 * reads them back in exactly this order.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeLong(Id_ShoppingList);
		parcel.writeByte((byte) (Bought ? 1 : 0));
	}

	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		Id_ShoppingList = in.readLong();
		Bought = in.readByte() != 0;
	}

	public static final Parcelable.Creator<ShoppingListIngredient> CREATOR = new Parcelable.Creator<ShoppingListIngredient>() {

		public ShoppingListIngredient createFromParcel(Parcel in) {
			return new ShoppingListIngredient(in);
		}

		public ShoppingListIngredient[] newArray(int size) {
			return new ShoppingListIngredient[size];
		}

	};
}
