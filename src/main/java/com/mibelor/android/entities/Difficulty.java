package com.mibelor.android.entities;

import java.io.Serializable;

/**
 * How hard a recipe is to make. Only the code is stored; the name is the string resource that the
 * code names. Equal by id, like {@link RecipeCategory}.
 */
public class Difficulty implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String code;
	private String name;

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

	@Override
	public boolean equals(Object o) {
		// Only the id counts; code and name are ignored. Two difficulties with a null id are
		// equal.
		if (!(o instanceof Difficulty))
			return false;
		Integer otherId = ((Difficulty) o).id;
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		// Lists and spinners show the name, which is null until it is set.
		return name;
	}
}
