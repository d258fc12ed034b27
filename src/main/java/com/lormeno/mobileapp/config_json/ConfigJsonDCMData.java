package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;

import org.json.JSONObject;

/**
 * A module's own configuration (the JSON downloaded from its configUrl): the general settings at
 * its top level and its dcmOptions, views, fields, sharable fields, custom alert, content item
 * location and sign-in options.
 */
public class ConfigJsonDCMData extends ConfigDataBaseCls {
	public ConfigJsonGeneralData generalData;
	public ConfigJsonDCMOptionsData dcmOptions;
	public ConfigJsonViewsData views;
	public ConfigJsonFieldsData fields;
	public ConfigJsonSharableFieldData sharableFields;
	public ConfigJsonCustomAlertData customAlerts;
	public ContentItemMeta contentItemMeta;
	public AuthOptions authOptionsData;

	public static final class ConfigJsonDCMNames {
		public static final String dcmOptions = "dcmOptions";
		public static final String authOptions = "authOptions";
		public static final String authurl = "authurl";
		public static final String fieldKeys = "fieldKeys";
		public static final String username = "username";
		public static final String password = "password";
		public static final String token = "token";
		public static final String contentItemXPath = "contentItemXPath";
	}

	/**
	 * The "content_item_meta" block: where the items sit in the list content XML.
	 */
	public static class ContentItemMeta {
		public String mContentItemXPath;

		ContentItemMeta(JSONObject metaJO) {
			// A missing block gives an empty XPath, never null.
			this.mContentItemXPath = metaJO != null ? metaJO.optString(ConfigJsonDCMNames.contentItemXPath) : "";
		}
	}

	/**
	 * The "authOptions" block of a sign-in module: the sign-in url and the request keys for the
	 * user name, password and token.
	 */
	public static class AuthOptions {
		public String authurl;
		public FieldKeys fieldKeys;

		AuthOptions(JSONObject authJO) {
			// authJO must not be null; it is built only when "authOptions" is an object.
			this.authurl = authJO.optString(ConfigJsonDCMNames.authurl);
			this.fieldKeys = new FieldKeys(authJO.optJSONObject(ConfigJsonDCMNames.fieldKeys));
		}
	}

	public static class FieldKeys {
		public String username;
		public String password;
		public String token;

		FieldKeys(JSONObject keysJO) {
			// Without a "fieldKeys" object all three names stay null, while a present object with
			// a missing key gives an empty string for it.
			if (keysJO != null) {
				this.username = keysJO.optString(ConfigJsonDCMNames.username);
				this.password = keysJO.optString(ConfigJsonDCMNames.password);
				this.token = keysJO.optString(ConfigJsonDCMNames.token);
			}
		}
	}

	/**
	 * selfJO must not be null. dcmOptions, views, sharableFields, customAlerts and authOptionsData
	 * are null when their key is absent; fields and contentItemMeta are always set.
	 */
	public ConfigJsonDCMData(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		// The general settings come from the top level of this same object, not from a sub-block.
		this.generalData = new ConfigJsonGeneralData(selfJO);
		JSONObject jo = selfJO.optJSONObject(ConfigJsonDCMNames.dcmOptions);
		if (jo != null) {
			this.dcmOptions = new ConfigJsonDCMOptionsData(jo, saveJO);
		}
		this.views = ParseConfigDataUtils.parseViewsConfig(selfJO);
		// A missing "fields" array gives an empty field list, not null.
		this.fields = new ConfigJsonFieldsData(selfJO.optJSONArray(ConfigJsonGeneralData.ConfigJsonGeneralNames.fields));
		jo = selfJO.optJSONObject(ConfigJsonGeneralData.ConfigJsonGeneralNames.sharableFields);
		if (jo != null) {
			this.sharableFields = new ConfigJsonSharableFieldData(jo, saveJO);
		}
		this.customAlerts = ParseConfigDataUtils.parseCustomAlertData(selfJO);
		// Built even when "content_item_meta" is absent, with an empty XPath then.
		this.contentItemMeta = new ContentItemMeta(selfJO.optJSONObject(ConfigJsonGeneralData.ConfigJsonGeneralNames.content_item_meta));
		jo = selfJO.optJSONObject(ConfigJsonDCMNames.authOptions);
		if (jo != null) {
			this.authOptionsData = new AuthOptions(jo);
		}
	}

	/**
	 * True when the module's content lives on its server only (dcmOptions dataRemotelyHosted 1),
	 * so it is fetched every time.
	 */
	public boolean isDataRemoteHosted() {
		// Only the value 1 counts; a missing dcmOptions or any other value gives false.
		return dcmOptions != null && dcmOptions.mDataRemotelyHosted == 1;
	}
}
