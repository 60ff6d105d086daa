/*
 * Holds a pantry ingredient's name and category and passes it between components as a Parcelable.
 * writeToParcel writes the name and then the category, and readFromParcel reads them back in that
 * order. Any added field must be written and read at matching positions.
 */
package com.mibelor.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pantry ingredient: a name and the category it belongs to.
 */
public class Ingredient implements Parcelable {

	private String name;
	private IngredientCategory category;

	public Ingredient() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IngredientCategory getCategory() {
		return category;
	}

	public void setCategory(IngredientCategory category) {
		this.category = category;
	}

	/** Parcelling part */

	public Ingredient(Parcel in) {
		// CREATOR uses this constructor, which fills the fields by reading them back in the order
		// writeToParcel wrote them.
		readFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		// IngredientCategory is Serializable rather than Parcelable, so it goes through
		// writeSerializable.
		dest.writeSerializable(category);
	}

	public void readFromParcel(Parcel source) {
		name = source.readString();
		// The cast matches what writeToParcel stored at this position.
		category = (IngredientCategory) source.readSerializable();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Ingredient> CREATOR = new Parcelable.Creator<Ingredient>() {

		public Ingredient createFromParcel(Parcel in) {
			return new Ingredient(in);
		}

		public Ingredient[] newArray(int size) {
			return new Ingredient[size];
		}
	};
}
