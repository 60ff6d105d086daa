package com.mibelor.android.entities;

import java.io.Serializable;

/**
 * A pantry section (vegetables, dairy, ...). Only the code is stored; the name shown to the user
 * is the string resource that the code names.
 */
public class IngredientCategory implements Serializable {

	/**
	 * The category is serialized inside Ingredient's parcel, so changing its fields affects
	 * reading.
	 */
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String code;
	private String name;
	private String iconResourceName;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconResourceName() {
		return iconResourceName;
	}

	public void setIconResourceName(String iconResourceName) {
		this.iconResourceName = iconResourceName;
	}

	/**
	 * There is no equals override, so two loads of the same row are different objects.
	 */
	@Override
	public String toString() {
		// Lists show the name, which is null until it is set.
		return name;
	}
}
