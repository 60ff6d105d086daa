package com.vm.common.utils;

/**
 * One entry of a sort menu: an id the listener switches on and the title shown.
 */
public class SortActionInfo {

	private int id;
	private String title;

	public SortActionInfo(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
