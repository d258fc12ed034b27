/*
 * Holds, for each of twelve parts of a shared item, the text found under that part's key in one
 * object. The nested names class holds the keys, and the constructor reads each key once with
 * optString. Nothing is computed or checked afterwards, so each field is the raw value or null.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

/**
 * The "sharableFields" of a module: for each part of a shared item, the column that holds it;
 * null when the module names no column for it.
 */
public class ConfigJsonSharableFieldData extends ConfigDataBaseCls {
	public String mCaption;
	public String mDateEnd;
	public String mDateStart;
	public String mDescription;
	public String mHashTag;
	public String mLink;
	public String mName;
	public String mPicture;
	public String mSource;
	public String mTimeEnd;
	public String mTimeStart;
	/**
	 * Set from the "mapPinTitle" key in the same way as the m-prefixed fields, despite its
	 * different naming.
	 */
	public String mapPinTitle;

	/**
	 * JSON keys are case-sensitive, so each constant must match the config's spelling exactly;
	 * changing one makes its field read a different key and come out null.
	 */
	public static final class ConfigJsonSharableFieldNames {
		public static final String caption = "caption";
		public static final String dateEnd = "dateEnd";
		public static final String dateStart = "dateStart";
		public static final String description = "description";
		public static final String hashTag = "hashTag";
		public static final String link = "link";
		public static final String mapPinTitle = "mapPinTitle";
		public static final String name = "name";
		public static final String picture = "picture";
		public static final String source = "source";
		public static final String timeEnd = "timeEnd";
		public static final String timeStart = "timeStart";
	}

	/**
	 * selfJO must not be null, since every key is read from it directly.
	 */
	public ConfigJsonSharableFieldData(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		// The null fallback makes a missing key give null, not the "" that the other config
		// classes get from optString without a fallback. A number such as 5 comes back as the text
		// "5".
		this.mCaption = selfJO.optString(ConfigJsonSharableFieldNames.caption, null);
		this.mDateEnd = selfJO.optString(ConfigJsonSharableFieldNames.dateEnd, null);
		this.mDateStart = selfJO.optString(ConfigJsonSharableFieldNames.dateStart, null);
		this.mDescription = selfJO.optString(ConfigJsonSharableFieldNames.description, null);
		this.mHashTag = selfJO.optString(ConfigJsonSharableFieldNames.hashTag, null);
		this.mLink = selfJO.optString(ConfigJsonSharableFieldNames.link, null);
		this.mapPinTitle = selfJO.optString(ConfigJsonSharableFieldNames.mapPinTitle, null);
		this.mName = selfJO.optString(ConfigJsonSharableFieldNames.name, null);
		this.mPicture = selfJO.optString(ConfigJsonSharableFieldNames.picture, null);
		this.mSource = selfJO.optString(ConfigJsonSharableFieldNames.source, null);
		this.mTimeEnd = selfJO.optString(ConfigJsonSharableFieldNames.timeEnd, null);
		this.mTimeStart = selfJO.optString(ConfigJsonSharableFieldNames.timeStart, null);
	}
}
