package com.vm.common.utils;

/**
 * One entry of a share menu: an id, a label and an icon, and whether the intent it fills is
 * shown through a chooser with the given title.
 */
public class ShareActionInfo {

	private int id;
	private String label;
	private int iconResource;
	private boolean createChooser;
	private String chooserTitle;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getIconResource() {
		return iconResource;
	}

	public void setIconResource(int iconResource) {
		this.iconResource = iconResource;
	}

	public boolean isCreateChooser() {
		return createChooser;
	}

	public void setCreateChooser(boolean createChooser) {
		this.createChooser = createChooser;
	}

	public String getChooserTitle() {
		return chooserTitle;
	}

	public void setChooserTitle(String chooserTitle) {
		this.chooserTitle = chooserTitle;
	}
}
