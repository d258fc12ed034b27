/*
 * Base config record built from one JSON object. It copies a fixed set of keys, named in
 * ConfigJsonBaseNames, into public typed fields that subclasses and callers read instead of the
 * JSON. Missing keys never fail the build: strings become "", ints 0, and booleans false, except
 * preventDelete, which defaults to true. Nested parts come from the same object: classOptions
 * becomes ConfigJsonClassOptionsData and transition becomes ConfigJsonTransitionData, and a parse
 * error there is logged and leaves the field null. rest_mapping is normalised into a JSONPath form
 * before it is stored.
 */
package com.lormeno.mobileapp.config_json;

import android.text.TextUtils;

import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTHttpUtils;
import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonBaseData extends ConfigDataBaseCls {
	/**
	 * The raw classOptions array is kept next to mClassOptionsData, which is parsed from it; both
	 * stay null when the key is absent or is not an array.
	 */
	public JSONArray mClassOptionsJSONArray;
	public ConfigJsonClassOptionsData mClassOptionsData;

	public String mBlockName;

	public String mCode;
	public String mColName;
	public String mDataType;
	public String mDefaultValue;
	public String mDelimiter;
	public String mDisplayDataType;
	public String mDisplayText;

	public String mDisplayTextSelected;


	public String mElemContext;

	public String mElemId;

	public String mElID;

	public String mFormatDateTime;
	public boolean mHasPageControl = false;
	public String mId;
	public String mIconDefaultAndroid;
	public String mIconDefaultIOS;

	public boolean mIsRequired = false;
	public int mItemCount = 0;
	public String mItemName;
	public String mJumioFieldKey;

	/**
	 * Numeric keyboard type parsed from the keyboardType string; it is 0 when the key is absent or
	 * its value is not an integer.
	 */
	public int mKeyboardTypeInt = 0;
	public String mLabel;
	public String mMapping;
	public int mPageDelay = 0;
	public String mPageId;
	public String mPlaceholderText;
	/**
	 * Initialised to true and read again with true as the fallback, so a missing preventDelete key
	 * leaves deletion prevented.
	 */
	public boolean mPreventDelete = true;


	public String mRestBodyKey;
	public String mRestMapping;

	public String mRootNodeID;
	public int mRowId = 0;

	public boolean mStateIcon = false;


	/**
	 * These constants are JSON keys and do not always match the field names: stateIcon reads
	 * "bStateIcon", useIcon reads "bUseIcon", and elId reads "elID".
	 */
	public static final class ConfigJsonBaseNames {
		public static final String blockname = "blockname";
		public static final String classOptions = "classOptions";
		public static final String code = "code";
		public static final String col_name = "col_name";
		public static final String datatype = "datatype";
		public static final String default_value = "default_value";
		public static final String delimiter = "delimiter";
		public static final String displayText = "displayText";
		public static final String displayTextSelected = "displayTextSelected";
		public static final String displaydatatype = "displaydatatype";
		public static final String elId = "elID";
		public static final String elemcontext = "elemcontext";
		public static final String elemid = "elemid";


		public static final String formatDateTime = "formatDateTime";
		public static final String hasPageControl = "hasPageControl";
		public static final String iconAndroid = "iconDefaultAndroid";
		public static final String iconIOS = "iconDefaultIOS";
		public static final String id = "id";
		public static final String isRequired = "isRequired";
		public static final String itemCount = "itemCount";

		public static final String itemName = "itemName";

		public static final String jumioFieldKey = "jumioFieldKey";

		public static final String keyboardType = "keyboardType";
		public static final String label = "label";
		public static final String mapping = "mapping";

		public static final String pageDelay = "pageDelay";
		public static final String pageid = "pageid";
		public static final String placeholderText = "placeholderText";
		public static final String preventDelete = "preventDelete";
		public static final String rest_body_key = "rest_body_key";
		public static final String rest_mapping = "rest_mapping";
		public static final String rootNodeId = "rootNodeId";
		public static final String rowid = "rowid";

		public static final String stateIcon = "bStateIcon";
		public static final String style = "style";
		public static final String transition = "transition";

		public static final String useIcon = "bUseIcon";



	}

	/**
	 * baseJO is dereferenced directly, so it must not be null. saveJO goes both to the base class
	 * and to the transition parsed below.
	 */
	public ConfigJsonBaseData(final JSONObject baseJO, final boolean saveJO) {
		super(baseJO, saveJO);
		// If getJSONArray throws because the value is not an array, both classOptions fields stay
		// null and the remaining keys are still read.
		if (baseJO.has(ConfigJsonBaseNames.classOptions)) {
			try {
				this.mClassOptionsJSONArray = baseJO.getJSONArray(ConfigJsonBaseNames.classOptions);
				this.mClassOptionsData = new ConfigJsonClassOptionsData(this.mClassOptionsJSONArray);


			} catch (JSONException e) {
				DebugLog.ex(e);
			}
		}


		this.mBlockName = baseJO.optString(ConfigJsonBaseNames.blockname);
		this.mCode = baseJO.optString(ConfigJsonBaseNames.code);
		this.mColName = baseJO.optString(ConfigJsonBaseNames.col_name);
		this.mDataType = baseJO.optString(ConfigJsonBaseNames.datatype);
		this.mDefaultValue = baseJO.optString(ConfigJsonBaseNames.default_value);
		this.mDelimiter = baseJO.optString(ConfigJsonBaseNames.delimiter);
		this.mDisplayDataType = baseJO.optString(ConfigJsonBaseNames.displaydatatype);
		this.mDisplayText = baseJO.optString(ConfigJsonBaseNames.displayText);
		this.mDisplayTextSelected = baseJO.optString(ConfigJsonBaseNames.displayTextSelected);
		this.mElemContext = baseJO.optString(ConfigJsonBaseNames.elemcontext);
		this.mElemId = baseJO.optString(ConfigJsonBaseNames.elemid);
		this.mElID = baseJO.optString(ConfigJsonBaseNames.elId);

		this.mFormatDateTime = baseJO.optString(ConfigJsonBaseNames.formatDateTime);
		this.mHasPageControl = baseJO.optBoolean(ConfigJsonBaseNames.hasPageControl);
		this.mIconDefaultAndroid = baseJO.optString(ConfigJsonBaseNames.iconAndroid);
		this.mIconDefaultIOS = baseJO.optString(ConfigJsonBaseNames.iconIOS);
		this.mId = baseJO.optString(ConfigJsonBaseNames.id);
		this.mIsRequired = baseJO.optBoolean(ConfigJsonBaseNames.isRequired);
		this.mItemCount = baseJO.optInt(ConfigJsonBaseNames.itemCount);
		this.mItemName = baseJO.optString(ConfigJsonBaseNames.itemName);

		this.mJumioFieldKey = baseJO.optString(ConfigJsonBaseNames.jumioFieldKey);
		this.mLabel = baseJO.optString(ConfigJsonBaseNames.label);
		this.mMapping = baseJO.optString(ConfigJsonBaseNames.mapping);
		this.mPageDelay = baseJO.optInt(ConfigJsonBaseNames.pageDelay);
		this.mPageId = baseJO.optString(ConfigJsonBaseNames.pageid);

		this.mPlaceholderText = baseJO.optString(ConfigJsonBaseNames.placeholderText);
		this.mPreventDelete = baseJO.optBoolean(ConfigJsonBaseNames.preventDelete, true);
		this.mRestBodyKey = baseJO.optString(ConfigJsonBaseNames.rest_body_key);
		this.mRootNodeID = baseJO.optString(ConfigJsonBaseNames.rootNodeId);

		this.mRowId = baseJO.optInt(ConfigJsonBaseNames.rowid);
		this.mStateIcon = baseJO.optBoolean(ConfigJsonBaseNames.stateIcon);
		this.mStyle = baseJO.optString(ConfigJsonBaseNames.style);
		this.mUseIcon = baseJO.optBoolean(ConfigJsonBaseNames.useIcon);

		// optString gives "" for a missing key, which parseInt rejects. So "3" gives 3, while a
		// missing key, "" or "abc" all fall back to 0.
		try {
			this.mKeyboardTypeInt = Integer.parseInt(baseJO.optString(ConfigJsonBaseNames.keyboardType));
		} catch (NumberFormatException e) {
			this.mKeyboardTypeInt = 0;
		}

		// plain field names are turned into a recursive JSONPath lookup
		final String REST_MAPPING = baseJO.optString(ConfigJsonBaseNames.rest_mapping);
		// For example, "email" becomes "$..email". Empty values, values already containing "$",
		// and the two forms recognised by RESTHttpUtils (pass-through and form-field) are stored
		// as written.
		if (!TextUtils.isEmpty(REST_MAPPING) && !REST_MAPPING.contains("$") && !RESTHttpUtils.isPassThroughRestMapping(REST_MAPPING) && !RESTHttpUtils.isFormFieldRestMapping(REST_MAPPING)) {
			this.mRestMapping = "$.." + REST_MAPPING;
		} else {
			this.mRestMapping = REST_MAPPING;
		}

		// The transition object is logged and then parsed with the same saveJO. A non-object value
		// throws, is logged, and leaves mTransition null.
		if (baseJO.has(ConfigJsonBaseNames.transition)) {
			try {
				JSONObject transitionJO = baseJO.getJSONObject(ConfigJsonBaseNames.transition);
				DebugLog.d(transitionJO);
				this.mTransition = new ConfigJsonTransitionData(transitionJO, saveJO);
			} catch (JSONException e) {
				DebugLog.ex(e);
			}
		}

	}

	/**
	 * These fields are declared after the constructor, but every field initializer, including
	 * mUseIcon's false, runs before the constructor body, so the values assigned above win.
	 */
	public ConfigJsonTransitionData mTransition;
	public String mStyle;

	public boolean mUseIcon = false;
}
