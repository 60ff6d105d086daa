package com.mibelor.android;

/**
 * One entry of the credits: a description and the name of an optional drawable shown beside it.
 */
public class CreditItem {

	private String drawableResource;
	private String description;

	public String getDrawableResource() {
		return drawableResource;
	}

	public void setDrawableResource(String drawableResource) {
		this.drawableResource = drawableResource;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
