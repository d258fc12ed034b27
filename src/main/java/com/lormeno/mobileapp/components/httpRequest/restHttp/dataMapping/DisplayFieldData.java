package com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping;

/**
 * One value of a REST response: its JSON path (as "$.a.b[0]") and its text.
 */
public class DisplayFieldData {
	public String fieldPath;
	public String fieldValue;

	public DisplayFieldData(String fieldPath, String fieldValue) {
		this.fieldPath = fieldPath;
		this.fieldValue = fieldValue;
	}

	/**
	 * The last name of the path: "b[0]" for "$.a.b[0]".
	 */
	public String getFieldName() {
		// A key that itself holds a dot is cut at it: key "x.y" under "$" gives "y". The path "$"
		// alone gives "$".
		return fieldPath.substring(fieldPath.lastIndexOf('.') + 1);
	}
}
