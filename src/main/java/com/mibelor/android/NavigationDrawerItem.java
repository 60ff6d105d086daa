package com.mibelor.android;

/**
 * One entry of the navigation drawer: the name that identifies its page, the title shown and
 * its icon.
 */
public class NavigationDrawerItem {

	private String name;
	private String title;
	private int iconResId;

	public NavigationDrawerItem(String name, String title, int iconResId) {
		this.name = name;
		this.title = title;
		this.iconResId = iconResId;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public int getIconResId() {
		return iconResId;
	}
}
