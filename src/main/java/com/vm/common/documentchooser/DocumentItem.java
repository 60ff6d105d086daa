/*
 * One row of the chooser list: name, size or child-count text, date, path, folder flag and icon,
 * ordered by name ignoring case.
 */
package com.vm.common.documentchooser;

import java.util.Locale;

public class DocumentItem implements Comparable<DocumentItem>
{
	private String name;
	private String data;
	private String date;
	private String path;
	private Boolean isDirectory;
	private int iconResourceId;

	public DocumentItem(String name, String data, String date, String path,
                      Boolean isDirectory, int iconResourceId)
	{
		super();
		this.name = name;
		this.data = data;
		this.date = date;
		this.path = path;
		this.isDirectory = isDirectory;
		this.iconResourceId = iconResourceId;
	}

	public String getName()
	{
		return name;
	}

	public String getData()
	{
		return data;
	}

	public String getDate()
	{
		return date;
	}

	public String getPath()
	{
		return path;
	}

	public Boolean isDirectory()
	{
		return isDirectory;
	}

	public int getIconResourceId()
	{
		return iconResourceId;
	}

	/**
	 * Compares lowercased names in the US locale, so "apple" sorts before "Banana"; a null name on
	 * this item throws IllegalArgumentException.
	 */
	public int compareTo(DocumentItem other)
	{
		if(this.name != null)
			return this.name.toLowerCase(Locale.US).compareTo(other.getName().toLowerCase(Locale.US));
		else
			throw new IllegalArgumentException();
	}

}
