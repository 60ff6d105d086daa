/*
 * Adds the owning recipe's id to an ingredient group and makes sure the ingredients it stores are
 * RecipeIngredient instances, converting any others when a list is set. In its parcel format, the
 * parent's fields come first and the recipe id follows them.
 */
package com.mibelor.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class RecipeIngredientsGroup extends IngredientsGroup {

	private long Id_Recipe;

	public RecipeIngredientsGroup() {
		super();
	}

	/**
	 * The setIngredientsList call here resolves to the override below, so the copied ingredients
	 * are converted. The recipe id stays 0 until setIdRecipe is called.
	 */
	public RecipeIngredientsGroup(IngredientsGroup group) {
		super();
		setGroupName(group.getGroupName());
		setGroupNumber(group.getGroupNumber());
		setDefault(group.isDefault());
		setIngredientsList(group.getIngredientsList());
	}

	// Sets the list, converting the ingredients to recipe ingredients only when asked
	public void setIngredientsList(IngredientsList ingredients,
			boolean convertIngredients) {
		// true takes the converting override; false stores the given list unchanged through the
		// parent.
		if (convertIngredients) {
			setIngredientsList(ingredients);
		}
		else {
			super.setIngredientsList(ingredients);
		}
	}
	
	@Override
	public void setIngredientsList(IngredientsList ingredients) {
		// Builds a new list instead of storing the given one. Ingredients that are already
		// RecipeIngredient are reused, and each other ingredient is wrapped in a new
		// RecipeIngredient.
		IngredientsList recipeIngredients = new IngredientsList();
		for (IngredientInGroup ingredient : ingredients.toArrayList()) {
			if (ingredient instanceof RecipeIngredient) {
				recipeIngredients.addIngredient(ingredient);
			}
			else {
				recipeIngredients.addIngredient(new RecipeIngredient(
						ingredient));
			}
		}
		super.setIngredientsList(recipeIngredients);
	}

	public long getIdRecipe() {
		return Id_Recipe;
	}

	public void setIdRecipe(long id_Recipe) {
		Id_Recipe = id_Recipe;
	}

	// Parcelling part
	public RecipeIngredientsGroup(Parcel source) {
		readFromParcel(source);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		// The parent's fields go first and the recipe id after them; readFromParcel reads them
		// back in the same order.
		super.writeToParcel(parcel, flags);
		parcel.writeLong(Id_Recipe);
	}

	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		Id_Recipe = in.readLong();
	}

	public static final Parcelable.Creator<RecipeIngredientsGroup> CREATOR = new Parcelable.Creator<RecipeIngredientsGroup>() {

		public RecipeIngredientsGroup createFromParcel(Parcel in) {
			return new RecipeIngredientsGroup(in);
		}

		public RecipeIngredientsGroup[] newArray(int size) {
			return new RecipeIngredientsGroup[size];
		}

	};
}
