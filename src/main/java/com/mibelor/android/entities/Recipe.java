/*
 * Holds one recipe's details and an ordered list of ingredient groups, and turns them into plain
 * text, an HTML ingredient list, XML or an Android Parcel. Group numbers follow list position and
 * run from 1 to n: adding a group numbers it size + 1, and removing one renumbers the rest. The
 * no-argument constructor seeds a default group numbered 1, so a new recipe always starts with one
 * group. Ingredient edits find their target group with equals, while group lookup and removal
 * match by group number. writeToParcel and readFromParcel share one field order, and that order is
 * the parcel format.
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
import java.util.Date;
import java.util.Locale;

public class Recipe implements Parcelable {

	/**
	 * When Id is null, addIngredientsGroup links the new group to recipe id 0.
	 */
	private Long Id;
	private String Name;
	/**
	 * Times and servings are free text and are printed as they are by toString.
	 */
	private String CookingTime;
	private String PreparationTime;
	private String Presentation;
	private String Servings;
	/**
	 * Boxed, so it may be null; writeValue/readValue carry that null through a parcel.
	 */
	private Integer Rating;
	private Difficulty RecipeDifficulty;
	private RecipeCategory recipeCategory;
	private String RecipeTxt;
	private String ImageLink;
	private String ImportUrl;

	// Ingredient groups of the current recipe
	private ArrayList<RecipeIngredientsGroup> IngredientsGroups;

	private boolean IsFavorite = false;
	private Date LastOpenedTime;
	private Date LastUpdateTime;
	private Date InsertTime;

	public void setIngredientsGroups(
			ArrayList<RecipeIngredientsGroup> ingredientsGroups) {
		IngredientsGroups = ingredientsGroups;
	}

	public ArrayList<RecipeIngredientsGroup> getIngredientsGroups() {
		return IngredientsGroups;
	}

	/**
	 * Builds a new list that holds only groups with at least one ingredient; the group objects are
	 * shared, not copied. For example, groups holding 3, 0 and 2 ingredients give a list of two
	 * groups.
	 */
	public ArrayList<RecipeIngredientsGroup> getFilledIngredientsGroups() {
		ArrayList<RecipeIngredientsGroup> filledGroups = new ArrayList<RecipeIngredientsGroup>();
		for (RecipeIngredientsGroup group : IngredientsGroups) {
			if (group.getIngredientsCount() > 0) {
				filledGroups.add(group);
			}
		}
		return filledGroups;
	}

	/**
	 * Counts empty groups too, so a freshly constructed recipe returns 1.
	 */
	public int getIngredientsGroupsCount() {
		return IngredientsGroups.size();
	}

	/**
	 * Sets the caller's group number before wrapping it, so with two groups present the new one
	 * becomes number 3. The wrapper copies name, number, default flag and ingredients.
	 */
	public void addIngredientsGroup(IngredientsGroup group) {
		group.setGroupNumber(IngredientsGroups.size() + 1);
		RecipeIngredientsGroup recipeGroup = new RecipeIngredientsGroup(group);
		recipeGroup.setIdRecipe(CommonUtils.isNull(Id, 0L));
		IngredientsGroups.add(recipeGroup);
	}

	// Remove a group from this recipe
	public void removeIngredientsGroup(IngredientsGroup group) {
		// Iterates over an array snapshot so that removing from IngredientsGroups inside the loop
		// cannot throw ConcurrentModificationException. Every group whose number matches is
		// removed.
		Object[] groups = IngredientsGroups.toArray();
		for (Object obj : groups) {
			RecipeIngredientsGroup actGroup = (RecipeIngredientsGroup) obj;
			if (actGroup.getGroupNumber() == group.getGroupNumber()) {
				IngredientsGroups.remove(obj);
			}
		}
		// Closes the gap left by the removal; for example, removing group 2 from [1,2,3] leaves
		// groups numbered [1,2].
		updateGroupsNumber();
	}

	// Updates the groups number; needed after deleting a group from the recipe
	private void updateGroupsNumber() {
		// Numbers come from list position, so they always match the order of IngredientsGroups.
		for (int i = 0; i < IngredientsGroups.size(); i++) {
			IngredientsGroups.get(i).setGroupNumber(i + 1);
		}
	}

	/**
	 * Linear scan by number; returns null for any number with no group, such as 0 or a value above
	 * the group count.
	 */
	public RecipeIngredientsGroup getRecipeIngredientsGroup(int groupNumber) {
		for (RecipeIngredientsGroup group : IngredientsGroups) {
			if (group.getGroupNumber() == groupNumber) {
				return group;
			}
		}
		return null;
	}

	public void addIngredient(RecipeIngredient ingredient,
			RecipeIngredientsGroup ingredientsGroup) {
		// Adds the ingredient to every group equal to the given one; if none matches, nothing is
		// added.
		for (RecipeIngredientsGroup group : IngredientsGroups) {
			if (group.equals(ingredientsGroup)) {
				group.addIngredient(ingredient);
			}
		}
	}

	// Remove an ingredient from this recipe
	public void removeIngredient(RecipeIngredient ingredient,
			RecipeIngredientsGroup ingredientsGroup) {
		for (RecipeIngredientsGroup group : IngredientsGroups) {
			if (group.equals(ingredientsGroup)) {
				group.removeIngredient(ingredient, true);
			}
		}
	}

	// Check if an ingredient is already added to the recipe
	public boolean containsIngredient(RecipeIngredient ingredient,
			RecipeIngredientsGroup ingredientsGroup) {
		// Answers from the first group equal to the given one and returns false when no group
		// matches.
		for (RecipeIngredientsGroup group : IngredientsGroups) {
			if (group.equals(ingredientsGroup)) {
				return group.containsIngredient(ingredient);
			}
		}
		return false;
	}

	// Bulk remove ingredients from this recipe
	public void removeIngredients(ArrayList<RecipeIngredient> ingredients,
			RecipeIngredientsGroup group) {
		// Each ingredient goes through removeIngredient, so every removal scans the groups again.
		for (RecipeIngredient ingredient : ingredients) {
			removeIngredient(ingredient, group);
		}
	}

	/**
	 * Category and difficulty start as empty objects rather than null, so code that reads them on
	 * a new recipe gets an object back.
	 */
	public Recipe() {

		// Initialization of objects
		IngredientsGroups = new ArrayList<RecipeIngredientsGroup>();
		RecipeIngredientsGroup defaultGroup = new RecipeIngredientsGroup();
		defaultGroup.setDefault(true);
		defaultGroup.setGroupNumber(1);
		IngredientsGroups.add(defaultGroup);

		recipeCategory = new RecipeCategory();
		RecipeDifficulty = new Difficulty();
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

	public String getCookingTime() {
		return CookingTime;
	}

	public void setCookingTime(String cookingTime) {
		CookingTime = cookingTime;
	}

	public String getPreparationTime() {
		return PreparationTime;
	}

	public void setPreparationTime(String preparationTime) {
		PreparationTime = preparationTime;
	}

	public String getPresentation() {
		return Presentation;
	}

	public void setPresentation(String presentation) {
		Presentation = presentation;
	}

	public String getServings() {
		return Servings;
	}

	public void setServings(String servings) {
		Servings = servings;
	}

	public Integer getRating() {
		return Rating;
	}

	public void setRating(Integer rating) {
		Rating = rating;
	}

	public String getRecipeTxt() {
		return RecipeTxt;
	}

	public void setRecipeTxt(String recipeTxt) {
		RecipeTxt = recipeTxt;
	}

	public String getImageLink() {
		return ImageLink;
	}

	public void setImageLink(String imageLink) {
		ImageLink = imageLink;
	}

	public String getImportUrl() {
		return ImportUrl;
	}

	public void setImportUrl(String importUrl) {
		ImportUrl = importUrl;
	}

	public RecipeCategory getRecipeCategory() {
		return recipeCategory;
	}

	public void setRecipeCategory(RecipeCategory recipeCategory) {
		this.recipeCategory = recipeCategory;
	}

	public Difficulty getRecipeDifficulty() {
		return RecipeDifficulty;
	}

	public void setRecipeDifficulty(Difficulty recipeDifficulty) {
		RecipeDifficulty = recipeDifficulty;
	}

	public boolean isFavorite() {
		return IsFavorite;
	}

	public void setIsFavorite(boolean isFavorite) {
		IsFavorite = isFavorite;
	}

	/**
	 * Builds a plain-text version of the recipe: the upper-cased name, labelled lines for
	 * servings, times and category, an optional presentation section, the ingredients group by
	 * group, and then the preparation text.
	 */
	public String toString(Context context) {
		StringBuilder builder = new StringBuilder();

		// Locale.US makes upper-casing independent of the device locale, for example the Turkish
		// dotted i.
		builder.append(CommonUtils.isNull(Name, "").toUpperCase(
				Locale.US) + "\n\n");

		builder.append(context.getString(R.string.servings) + ": ");
		if (Servings != null) {
			builder.append(Servings + "\n");
		}

		builder.append(context.getString(R.string.preparation_time_title)
				+ ": ");
		if (PreparationTime != null) {
			builder.append(PreparationTime + "\n");
		}

		builder.append(context.getString(R.string.cooking_time_title) + ": ");
		if (CookingTime != null) {
			builder.append(CookingTime + "\n");
		}

		builder.append(context.getString(R.string.category) + ": ");
		if (recipeCategory != null) {
			builder.append(CommonUtils.isNull(recipeCategory.getName(),
					"") + "\n\n");
		}

		// The presentation section, with its heading, appears only when the text is non-empty.
		if (!TextUtils.isEmpty(Presentation)) {
			builder.append(context.getString(R.string.recipe_presentation)
					.toUpperCase(Locale.US) + "\n\n");
			builder.append(Presentation + "\n");
			builder.append("\n");
		}

		builder.append(context.getString(R.string.ingredients).toUpperCase(
				Locale.US)
				+ "\n");

		for (int groupNumber = 0; groupNumber < IngredientsGroups.size(); groupNumber++) {
			builder.append("\n");
			// Group headings are printed only when the recipe has more than one group and that
			// group has a name; a single-group recipe lists its ingredients with no heading.
			if (IngredientsGroups.size() > 1) {
				if (!TextUtils.isEmpty(IngredientsGroups.get(groupNumber)
						.getGroupName())) {
					builder.append(IngredientsGroups.get(groupNumber)
							.getGroupName() + "\n");
				}
			}
			// Ingredients print in sorted order, one per line, as "- name, quantity". The comma is
			// added only when a quantity exists, so "Flour" with "200 g" gives "- Flour, 200 g"
			// and "Salt" with no quantity gives "- Salt".
			for (IngredientInGroup ingredientInGroup : IngredientsGroups
					.get(groupNumber).getIngredientsList().toSortedArrayList()) {
				builder.append("- " + ingredientInGroup.getName());
				if (!TextUtils.isEmpty(ingredientInGroup.getQuantity())) {
					builder.append(", ");
				}
				builder.append(CommonUtils.isNull(
						ingredientInGroup.getQuantity(), "") + "\n");
			}
		}
		builder.append("\n");

		builder.append(context.getString(R.string.recipe_preparation)
				.toUpperCase(Locale.US) + "\n\n");
		builder.append(CommonUtils.isNull(RecipeTxt, ""));

		return builder.toString();
	}

	/**
	 * Builds an HTML fragment of the ingredients only: an optional bold group name in a paragraph,
	 * then one list per group. Names, quantities and group names are escaped with htmlEncode, so
	 * for example "Salt" with "1 tsp" becomes <li><strong>Salt</strong> 1 tsp</li>.
	 */
	public String getIngredientsHtml(Context context) {
		StringBuilder builder = new StringBuilder();

		if (IngredientsGroups != null) {
			// Ingredients
			for (int groupNumber = 0; groupNumber < IngredientsGroups.size(); groupNumber++) {
				// Unlike toString, groups with no ingredients produce no output at all here.
				if (IngredientsGroups.get(groupNumber).getIngredientsCount() > 0) {
					if (IngredientsGroups.size() > 1) {
						if (!TextUtils.isEmpty(IngredientsGroups
								.get(groupNumber).getGroupName())) {
							builder.append("<p><strong>"
									+ TextUtils.htmlEncode(IngredientsGroups
											.get(groupNumber).getGroupName())
									+ "</strong></p>");
						}
					}

					builder.append("<ul>");
					for (IngredientInGroup ingredientInGroup : IngredientsGroups
							.get(groupNumber).getIngredientsList()
							.toSortedArrayList()) {
						builder.append("<li>"
								+ "<strong>"
								+ TextUtils.htmlEncode(ingredientInGroup
										.getName()) + "</strong> ");
						builder.append(TextUtils.htmlEncode(CommonUtils
								.isNull(ingredientInGroup.getQuantity(), "")));
						builder.append("</li>");
					}
					builder.append("</ul>");
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Hands the recipe to the exporter. On any of the three caught exceptions it prints the stack
	 * trace and returns null, so callers must handle a null result.
	 */
	public String toXml() {
		try {
			return RecipeBookExporter.exportRecipeToXml(this);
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

	/**
	 * Does not run the no-argument constructor, so no default group is seeded; every field,
	 * including the group list, comes from the parcel.
	 */
	public Recipe(Parcel parcel) {
		readFromParcel(parcel);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * This write order is the parcel format, and readFromParcel must read in exactly the same
	 * sequence. Id and Rating use writeValue so that null survives; difficulty, category and dates
	 * travel as Serializable.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeValue(Id);
		parcel.writeString(Name);
		parcel.writeString(CookingTime);
		parcel.writeString(PreparationTime);
		parcel.writeString(Presentation);
		parcel.writeString(Servings);
		parcel.writeValue(Rating);
		parcel.writeSerializable(RecipeDifficulty);
		parcel.writeSerializable(recipeCategory);
		parcel.writeString(RecipeTxt);
		parcel.writeString(ImageLink);
		parcel.writeString(ImportUrl);
		// The boolean is written as one byte, 1 or 0, and read back as non-zero means true.
		parcel.writeByte((byte) (IsFavorite ? 1 : 0));
		parcel.writeSerializable(LastUpdateTime);
		parcel.writeSerializable(LastOpenedTime);
		parcel.writeSerializable(InsertTime);
		// Each group writes itself through RecipeIngredientsGroup.writeToParcel, which adds the
		// recipe id after its parent's fields.
		parcel.writeTypedList(IngredientsGroups);
	}

	public void readFromParcel(Parcel in) {
		Id = (Long) in.readValue(Long.class.getClassLoader());
		Name = in.readString();
		CookingTime = in.readString();
		PreparationTime = in.readString();
		Presentation = in.readString();
		Servings = in.readString();
		Rating = (Integer) in.readValue(Integer.class.getClassLoader());
		RecipeDifficulty = (Difficulty) in.readSerializable();
		recipeCategory = (RecipeCategory) in.readSerializable();
		RecipeTxt = in.readString();
		ImageLink = in.readString();
		ImportUrl = in.readString();
		IsFavorite = in.readByte() != 0;
		LastUpdateTime = (Date) in.readSerializable();
		LastOpenedTime = (Date) in.readSerializable();
		InsertTime = (Date) in.readSerializable();
		// readTypedList fills a list that already exists, so a fresh one is created first.
		IngredientsGroups = new ArrayList<RecipeIngredientsGroup>();
		in.readTypedList(IngredientsGroups, RecipeIngredientsGroup.CREATOR);
	}

	/**
	 * Android uses this creator to rebuild recipes, and arrays of recipes, from a parcel.
	 */
	public static final Parcelable.Creator<Recipe> CREATOR = new Parcelable.Creator<Recipe>() {
		public Recipe createFromParcel(Parcel in) {
			return new Recipe(in);
		}

		public Recipe[] newArray(int size) {
			return new Recipe[size];
		}
	};
}
