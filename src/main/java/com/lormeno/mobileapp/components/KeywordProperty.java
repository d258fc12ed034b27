package com.lormeno.mobileapp.components;

/**
 * A keyword the user searches or refines a module's list by, and the column it applies to.
 */
public class KeywordProperty {
	/**
	 * Both fields are final, so a changed keyword needs a new instance.
	 */
	public final String mColumnName;
	public final String mKeyword;

	public KeywordProperty(String columnName, String keyword) {
		mColumnName = columnName;
		mKeyword = keyword;
	}
}
