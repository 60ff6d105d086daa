package com.mibelor.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An ingredient of a recipe's group. It has its own CREATOR, so it comes back from a parcel as a
 * RecipeIngredient and not as a plain IngredientInGroup.
 */
public class RecipeIngredient extends IngredientInGroup {

	private long Id_Recipe;

	public RecipeIngredient() {
		super();
	}

	/**
	 * Copies the ingredient's fields; the recipe id starts at 0.
	 */
	public RecipeIngredient(IngredientInGroup ingredient) {
		// The recipe id is not copied and stays 0 until setIdRecipe is called.
		super();
		setCategory(ingredient.getCategory());
		setName(ingredient.getName());
		setGroupNumber(ingredient.getGroupNumber());
		setOrderInGroup(ingredient.getOrderInGroup());
		setQuantity(ingredient.getQuantity());
	}

	public long getIdRecipe() {
		return Id_Recipe;
	}

	public void setIdRecipe(long id_Recipe) {
		Id_Recipe = id_Recipe;
	}

	// Parcelling part
	public RecipeIngredient(Parcel source) {
		// Calls this class's readFromParcel, which reads the parent's fields first and then the
		// recipe id.
		readFromParcel(source);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		// The recipe id comes after the parent's fields. readFromParcel reads it back in the same
		// place, so both methods must keep this order.
		super.writeToParcel(parcel, flags);
		parcel.writeLong(Id_Recipe);
	}

	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		Id_Recipe = in.readLong();
	}

	public static final Parcelable.Creator<RecipeIngredient> CREATOR = new Parcelable.Creator<RecipeIngredient>() {

		public RecipeIngredient createFromParcel(Parcel in) {
			return new RecipeIngredient(in);
		}

		public RecipeIngredient[] newArray(int size) {
			return new RecipeIngredient[size];
		}
	};
}
