package com.lormeno.mobileapp.components.httpRequest.restHttp;

import android.content.ContentValues;

import java.util.Map;

/**
 * REST mappings of views and request URLs. A view's rest mapping is a JSON path into the response
 * ("$..name", "$.a.b[0]"), or names a page content value: "passthrough:key" shows a value handed to
 * the page, "formfield:key" a form value. Request URLs name page content values as {key}.
 */
public final class RESTHttpUtils {
	public static final String PASS_THROUGH_PREFIX = "passthrough:";
	public static final String FORM_FIELD_PREFIX = "formfield:";

	private RESTHttpUtils() {
	}

	public static boolean isPassThroughRestMapping(String restMapping) {
		return (restMapping != null) && restMapping.startsWith(PASS_THROUGH_PREFIX);
	}

	public static boolean isFormFieldRestMapping(String restMapping) {
		return (restMapping != null) && restMapping.startsWith(FORM_FIELD_PREFIX);
	}

	/**
	 * A null mapping, or one without a known prefix, comes back unchanged.
	 */
	public static String removeRestMappingPrefix(String restMapping) {
		if (isPassThroughRestMapping(restMapping)) {
			return restMapping.substring(PASS_THROUGH_PREFIX.length());
		}
		if (isFormFieldRestMapping(restMapping)) {
			return restMapping.substring(FORM_FIELD_PREFIX.length());
		}
		return restMapping;
	}

	/**
	 * Puts each page content value in place of its {key} in the URL template; placeholders without a
	 * value stay as they are. The values are not encoded here: the request encodes the whole URL.
	 */
	public static String generateRequestURL(String urlTemplate, ContentValues pageContentValues) {
		String url = urlTemplate;
		if (pageContentValues != null) {
			// If a value itself holds "{otherKey}", whether that gets replaced depends on the
			// order of the value set.
			for (Map.Entry<String, Object> entry : pageContentValues.valueSet()) {
				if (entry.getValue() != null) {
					// Every occurrence is replaced: "/a/{id}/b/{id}" with id 7 gives "/a/7/b/7".
					// Null values are skipped, so their placeholder stays.
					url = url.replace("{" + entry.getKey() + "}", entry.getValue().toString());
				}
			}
		}
		return url;
	}
}
