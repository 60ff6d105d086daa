package com.mibelor.android.entities;

import java.io.Serializable;

/**
 * A user defined recipe category. Two categories are equal when their ids are equal, so a copy
 * (deserialized, or loaded by another query) selects the same spinner item.
 */
public class RecipeCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private int order;
	private String imageLink;
	private long recipesCount;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getImageLink() {
		return imageLink;
	}

	public void setImageLink(String imageLink) {
		this.imageLink = imageLink;
	}

	public long getRecipesCount() {
		return recipesCount;
	}

	public void setRecipesCount(long recipesCount) {
		this.recipesCount = recipesCount;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RecipeCategory))
			return false;
		Integer otherId = ((RecipeCategory) o).id;
		// Only the id counts, so a renamed or reordered category still matches. Two categories
		// with a null id are equal.
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		// Spinners show the name, which is null until it is set.
		return name;
	}
}
