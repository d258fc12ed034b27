package com.lormeno.mobileapp.components.gimbal.data;

import com.gimbal.android.Attributes;

/**
 * Name, identifier and attributes of a Gimbal place; the base of the visit, sighting and
 * communication data.
 */
public class GimbalPlaceData {
	public String mName;
	public String mId;
	public Attributes mAttributes;

	public GimbalPlaceData(String name, String id, Attributes attributes) {
		mName = name;
		mId = id;
		mAttributes = attributes;
	}

	// ----------------------------------------------------------------------------
	// Get the place data info, prefixed with the header.
	// ----------------------------------------------------------------------------
	public String getLogMsg(String header) {
		String attrs = "";
		if (mAttributes != null) {
			for (String key : mAttributes.getAllKeys()) {
				// Each pair is followed by a space, and trim removes the last one. For example,
				// "floor:2 wing:B".
				attrs += key + ":" + mAttributes.getValue(key) + " ";
			}
		}
		// A null name or id prints as "null".
		return String.format("%s: Name=%s, Id=%s, Attrs=%s", header, mName, mId, attrs.trim());
	}
}
