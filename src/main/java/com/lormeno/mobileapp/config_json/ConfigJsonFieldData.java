package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

/**
 * One entry of a module's "fields": a column of its list content (col_name, datatype, code...).
 */
public class ConfigJsonFieldData extends ConfigJsonBaseData {

	public ConfigJsonFieldData(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
	}

	/**
	 * True for the image data types (img_icon, img_thumbnail, img_full).
	 */
	public boolean isImageField() {
		// Case-sensitive prefix test: "IMG_icon" is not an image. A null mDataType throws
		// NullPointerException.
		return mDataType.startsWith("img_");
	}
}
