/*
 * Holds a named shopping list with timestamps and an ordered list of ShoppingListIngredientsGroup
 * objects. Group numbers are kept at 1 to n after adding, sorting and removing groups. The
 * constructor, and removeBoughtIngredients whenever it empties the list, add a default group.
 * toString and toHtml share one text builder and differ only in the line break they use. The
 * parcel carries the id, name, timestamps and groups, in an order that write and read share.
 */
package com.mibelor.android.entities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mibelor.android.R;
import com.mibelor.android.exporter.RecipeBookExporter;
import com.vm.common.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ShoppingList implements Parcelable {

	private Long Id;
	private String Name;
	private ArrayList<ShoppingListIngredientsGroup> IngredientsGroups;

	private Date LastUpdateTime;
	private Date LastOpenedTime;
	private Date InsertTime;

	public Long getId() {
		return Id;
	}

	public void setId(Long id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public Date getLastOpenedTime() {
		return LastOpenedTime;
	}

	public void setLastOpenedTime(Date lastOpenedTime) {
		LastOpenedTime = lastOpenedTime;
	}

	public Date getLastUpdateTime() {
		return LastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		LastUpdateTime = lastUpdateTime;
	}

	public Date getInsertTime() {
		return InsertTime;
	}

	public void setInsertTime(Date insertTime) {
		InsertTime = insertTime;
	}

	public ArrayList<ShoppingListIngredientsGroup> getIngredientsGroups() {
		return IngredientsGroups;
	}

	public void setIngredientsGroups(
			ArrayList<ShoppingListIngredientsGroup> ingredientsGroups) {
		IngredientsGroups = ingredientsGroups;
	}

	// Sort the group by group name
	public void sortIngredientsGroupsByName() {
		// After sorting by group name ascending, the groups are renumbered so their numbers follow
		// the new order.
		Collections.sort(IngredientsGroups,
				IngredientsGroup.ComparatorGroupNameAsc);
		updateGroupsNumber();
	}

	// Return the number of ingredients in the list
	public int getIngredientsCount() {
		// Sums the ingredient counts of all groups; a list with only empty groups returns 0.
		int cnt = 0;
		for (IngredientsGroup group : IngredientsGroups) {
			cnt += group.getIngredientsCount();
		}
		return cnt;
	}

	// Return the number of ingredients in the list that still needs to be
	// bought
	public int getRemainingIngredientsCount() {
		int cnt = 0;
		for (ShoppingListIngredientsGroup group : IngredientsGroups) {
			for (IngredientInGroup ingredient : group.getIngredientsList()
					.toArrayList()) {
				// Casts every ingredient to ShoppingListIngredient, so each group must hold only
				// that type; any other type would throw ClassCastException.
				if (!((ShoppingListIngredient) ingredient).isBought()) {
					cnt++;
				}
			}
		}
		return cnt;
	}

	public ShoppingListIngredientsGroup getShoppinglistIngredientsGroup(
			int groupNumber) {
		for (ShoppingListIngredientsGroup group : IngredientsGroups) {
			if (group.getGroupNumber() == groupNumber) {
				return group;
			}
		}
		return null;
	}

	/**
	 * Returns a new list of the groups that have ingredients; the group objects themselves are
	 * shared.
	 */
	public ArrayList<ShoppingListIngredientsGroup> getFilledIngredientsGroups() {
		ArrayList<ShoppingListIngredientsGroup> filledGroups = new ArrayList<ShoppingListIngredientsGroup>();
		for (ShoppingListIngredientsGroup group : IngredientsGroups) {
			if (group.getIngredientsCount() > 0) {
				filledGroups.add(group);
			}
		}
		return filledGroups;
	}

	// Add a group to the shopping list
	public void addIngredientsGroup(IngredientsGroup group) {
		// Numbering works as in Recipe: with three groups present, the new group becomes number 4.
		// A null list Id is stored on the group as 0.
		group.setGroupNumber(IngredientsGroups.size() + 1);
		ShoppingListIngredientsGroup shoppingListGroup = new ShoppingListIngredientsGroup(
				group);
		shoppingListGroup.setIdShoppingList(CommonUtils.isNull(Id, 0L));
		IngredientsGroups.add(shoppingListGroup);
	}
	// Remove bought ingredients from this shopping list
	public void removeBoughtIngredients() {

		// Empty groups are collected and removed after the loop, because removing from
		// IngredientsGroups while iterating it with for-each would throw
		// ConcurrentModificationException.
		ArrayList<IngredientsGroup> emptyGroups = new ArrayList<IngredientsGroup>();

		for (IngredientsGroup group : IngredientsGroups) {

			for (IngredientInGroup ingredient : group.getIngredientsList()
					.toArrayList()) {
				// Only ShoppingListIngredient instances marked bought are removed; other
				// ingredients stay.
				if (ingredient instanceof ShoppingListIngredient) {
					if (((ShoppingListIngredient) ingredient).isBought()) {
						group.getIngredientsList().removeIngredient(ingredient,
								false);
					}
				}
			}

			IngredientsList.updateIngredientsOrderInGroup(group
					.getIngredientsList().toSortedArrayList());

			// The emptiness check comes after the bought removals, so a group whose ingredients
			// were all bought is dropped.
			if (group.getIngredientsList().size() == 0) {
				emptyGroups.add(group);
			}
		}

		for (IngredientsGroup group : emptyGroups) {
			IngredientsGroups.remove(group);
		}
		updateGroupsNumber();

		// When every group was removed, a new default group numbered 1 is added, so the list still
		// has one group afterwards.
		if (IngredientsGroups.size() == 0) {
			addDefaultGroup();
		}

	}
	// Remove a group from this shopping list
	public void removeIngredientsGroup(IngredientsGroup group) {
		// Iterates over an array snapshot so that the removal cannot break the loop. Every group
		// with a matching number is removed, and the survivors are renumbered.
		Object[] groups = IngredientsGroups.toArray();
		for (Object obj : groups) {
			ShoppingListIngredientsGroup actGroup = (ShoppingListIngredientsGroup) obj;
			if (actGroup.getGroupNumber() == group.getGroupNumber()) {
				IngredientsGroups.remove(obj);
			}
		}
		updateGroupsNumber();
	}

	// Updates the groups number; needed after deleting a group from the shopping list
	private void updateGroupsNumber() {
		for (int i = 0; i < IngredientsGroups.size(); i++) {
			IngredientsGroups.get(i).setGroupNumber(i + 1);
		}
	}

	public String toXml() {
		try {
			return RecipeBookExporter.exportShoppingListToXml(this);
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String toString(Context context) {
		// Gives the same content as toHtml, with "\n" between lines.
		return toText(context, "\n");
	}

	/**
	 * Gives the same content as toString, with "<br>" between lines.
	 */
	public String toHtml(Context context) {
		return toText(context, "<br>");
	}

	/**
	 * Writes the name followed by three line breaks, then the "list" label, then each group and
	 * its sorted ingredients as "- name, quantity". A group's name is printed only when there is
	 * more than one group.
	 */
	private String toText(Context context, String newline) {
		StringBuilder builder = new StringBuilder();
		builder.append(CommonUtils.isNull(Name, "") + newline
				+ newline);
		builder.append(newline);

		builder.append(context.getString(R.string.list) + ":" + newline);

		// Stays true only if no group has any ingredient; in that case the no-ingredients message
		// is appended.
		boolean empty = true;
		for (int groupNumber = 0; groupNumber < IngredientsGroups.size(); groupNumber++) {
			builder.append(newline);
			if (IngredientsGroups.size() > 1) {
				builder.append(IngredientsGroups.get(groupNumber).getGroupName()
						+ newline);
			}
			for (IngredientInGroup ingredientInGroup : IngredientsGroups
					.get(groupNumber).getIngredientsList().toSortedArrayList()) {

				empty = false;
				builder.append("- " + ingredientInGroup.getName());
				if (!TextUtils.isEmpty(ingredientInGroup.getQuantity())) {
					builder.append(", ");
				}
				builder.append(CommonUtils.isNull(
						ingredientInGroup.getQuantity(), "") + newline);

			}
		}

		if (empty) {
			builder.append(context.getString(R.string.shopping_list_no_ingredients));
		}

		return builder.toString();
	}

	/**
	 * Seeds a default group numbered 1, so a new list always has one group to add ingredients to.
	 */
	public ShoppingList() {
		IngredientsGroups = new ArrayList<ShoppingListIngredientsGroup>();
		addDefaultGroup();
	}
	
	/**
	 * Does nothing when groups already exist, so calling it again never adds a second default
	 * group.
	 */
	private void addDefaultGroup () {
		if (IngredientsGroups.size() == 0) {
			ShoppingListIngredientsGroup emptyGroup = new ShoppingListIngredientsGroup();
			emptyGroup.setDefault(true);
			emptyGroup.setGroupNumber(1);
			IngredientsGroups.add(emptyGroup);
		}	
	}

	// Parcelling part
	public ShoppingList(Parcel source) {
		readFromParcel(source);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * This write order is the parcel format, and readFromParcel reads in exactly the same order.
	 * Id uses writeValue so that null survives.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeValue(Id);
		parcel.writeString(Name);

		parcel.writeSerializable(LastUpdateTime);
		parcel.writeSerializable(LastOpenedTime);
		parcel.writeSerializable(InsertTime);
		parcel.writeTypedList(IngredientsGroups);
	}

	public void readFromParcel(Parcel in) {

		Id = (Long) in.readValue(Long.class.getClassLoader());
		Name = in.readString();
		LastUpdateTime = (Date) in.readSerializable();
		LastOpenedTime = (Date) in.readSerializable();
		InsertTime = (Date) in.readSerializable();

		// readTypedList fills the list it is given, so a new list replaces the old one before
		// reading.
		IngredientsGroups = new ArrayList<ShoppingListIngredientsGroup>();
		in.readTypedList(IngredientsGroups,
				ShoppingListIngredientsGroup.CREATOR);
	}

	public static final Parcelable.Creator<ShoppingList> CREATOR = new Parcelable.Creator<ShoppingList>() {

		public ShoppingList createFromParcel(Parcel in) {
			return new ShoppingList(in);
		}

		public ShoppingList[] newArray(int size) {
			return new ShoppingList[size];
		}
	};
}
