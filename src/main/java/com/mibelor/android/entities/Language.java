/*
 * Pairs a language's display name with its code and compares languages by code alone, ignoring
 * case, so "en" and "EN" are equal and hash alike. getLanguage scans a list for such a code. The
 * parcel constructor and writeToParcel move the name and then the code, in the same order.
 */
package com.mibelor.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A language the app's seed data is available in. Equal by code, ignoring case.
 */
public class Language implements Parcelable {

	private String name;
	private String code;

	public Language() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Returns the language of the list whose code matches, ignoring case, or null.
	 */
	public static Language getLanguage(ArrayList<Language> languages, String code) {
		for (Language language : languages) {
			// Entries without a code are skipped. A null code argument matches nothing, because
			// equalsIgnoreCase returns false for null.
			if (language.getCode() != null && language.getCode().equalsIgnoreCase(code))
				return language;
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Language))
			return false;
		String otherCode = ((Language) o).code;
		// Two languages that both have no code are equal.
		return code == null ? otherCode == null : code.equalsIgnoreCase(otherCode);
	}

	@Override
	public int hashCode() {
		// Upper-casing with a fixed locale keeps the hash in line with equalsIgnoreCase for
		// plain-letter codes, so "pt" and "PT" land in the same bucket.
		return code == null ? 0 : code.toUpperCase(java.util.Locale.ENGLISH).hashCode();
	}

	@Override
	public String toString() {
		return name;
	}

	/** Parcelling part */

	public Language(Parcel in) {
		// Fields are read in the order writeToParcel writes them: name, then code.
		name = in.readString();
		code = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(code);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Language> CREATOR = new Parcelable.Creator<Language>() {

		public Language createFromParcel(Parcel in) {
			return new Language(in);
		}

		public Language[] newArray(int size) {
			return new Language[size];
		}
	};
}
