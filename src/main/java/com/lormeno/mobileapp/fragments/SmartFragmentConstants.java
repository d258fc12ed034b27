/*
 * Holds the argument Bundle key strings for the fragments; SmartDetailViewFragment uses the mboId,
 * guid and content URL keys.
 */
package com.lormeno.mobileapp.fragments;

public class SmartFragmentConstants
{
	public static final String KEY_MBOID = "key_mboId";
	public static final String KEY_GUID = "key_guid";
	public static final String KEY_CLASSIFICATION_ID = "key_classificationId";
	public static final String KEY_CONFIG_URL = "key_configUrl";
	public static final String KEY_CONTENT_URL = "key_contentUrl";
	public static final String KEY_SHOW_FRAGMENT_TYPE = "key_shown_fragment_type";
	
	public static final String KEY_DEEPLINK_URI = "key_deeplink_uri";
	public static final String KEY_IS_DEEPLINK = "key_is_deeplink";
}
