/*
 * Turns one module object into public fields, all read in the constructor. Nearly every value is
 * read with optString, version with optDouble and tokenInHeader with optBoolean. Every module gets
 * all the fields whatever its dataType, so the web, form and sign-in fields its config leaves out
 * are simply "". The names class holds the exact keys.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

/**
 * One entry of the app config's "modules": which module type to open (dataType), under which ids,
 * where its own configuration and content are, and the settings of some module types (web site,
 * applet version, form messages, sign-in).
 */
public class ConfigJsonModuleData extends ConfigDataBaseCls {
	/**
	 * AndroidAppConfigJsonData.getModuleConfigDataById matches a requested id against this field;
	 * it is "" when the key is missing.
	 */
	public String id;
	public String mboId;
	public String dataType;
	public String displayName;
	public String configUrl;
	public String contentUrl;
	public String websiteUrl;
	/**
	 * This is a String read with optString, so a JSON true arrives as the text "true" and callers
	 * compare text, not a boolean.
	 */
	public String hasWebControls;
	/**
	 * -1 means no version was given. The constructor keeps the same sentinel, and a value of 2 or
	 * "2" gives 2.0.
	 */
	public double version = -1;
	public String successMessage;
	public String failureMessage;
	/**
	 * Kept as text like the other strings, so a number such as 30 becomes "30"; no unit or parsing
	 * is applied here.
	 */
	public String sessionTimeout;
	public String authUrl;
	public String authType;
	public String clientId;
	public String clientSecret;
	public String scope;
	public String tokenUrl;
	public String callbackUrl;
	public boolean tokenInHeader = true;

	public static final class ConfigJsonModuleNames {
		public static final String id = "id";
		public static final String mboId = "mboId";
		public static final String dataType = "dataType";
		public static final String displayName = "displayName";
		public static final String configUrl = "configUrl";
		public static final String contentUrl = "contentUrl";
		public static final String websiteUrl = "websiteUrl";
		public static final String hasWebControls = "hasWebControls";
		public static final String version = "version";
		public static final String successMessage = "successMessage";
		public static final String failureMessage = "failureMessage";
		public static final String sessionTimeout = "sessionTimeout";
		public static final String authUrl = "authUrl";
		public static final String authType = "authType";
		public static final String clientId = "clientId";
		public static final String clientSecret = "clientSecret";
		public static final String scope = "scope";
		public static final String tokenUrl = "tokenUrl";
		public static final String callbackUrl = "callbackUrl";
		public static final String tokenInHeader = "tokenInHeader";
	}

	/**
	 * Absent string keys give ""; an absent or non-numeric version gives -1; an absent tokenInHeader
	 * gives true (the OAuth token goes in the Authorization header).
	 */
	public ConfigJsonModuleData(JSONObject selfJO, boolean saveJO) {
		// selfJO must not be null; each key is read from it directly.
		super(selfJO, saveJO);
		this.id = selfJO.optString(ConfigJsonModuleNames.id);
		this.mboId = selfJO.optString(ConfigJsonModuleNames.mboId);
		this.dataType = selfJO.optString(ConfigJsonModuleNames.dataType);
		this.displayName = selfJO.optString(ConfigJsonModuleNames.displayName);
		this.configUrl = selfJO.optString(ConfigJsonModuleNames.configUrl);
		this.contentUrl = selfJO.optString(ConfigJsonModuleNames.contentUrl);
		this.websiteUrl = selfJO.optString(ConfigJsonModuleNames.websiteUrl);
		this.hasWebControls = selfJO.optString(ConfigJsonModuleNames.hasWebControls);
		this.version = selfJO.optDouble(ConfigJsonModuleNames.version, -1);
		this.successMessage = selfJO.optString(ConfigJsonModuleNames.successMessage);
		this.failureMessage = selfJO.optString(ConfigJsonModuleNames.failureMessage);
		this.sessionTimeout = selfJO.optString(ConfigJsonModuleNames.sessionTimeout);
		this.authUrl = selfJO.optString(ConfigJsonModuleNames.authUrl);
		this.authType = selfJO.optString(ConfigJsonModuleNames.authType);
		this.clientId = selfJO.optString(ConfigJsonModuleNames.clientId);
		this.clientSecret = selfJO.optString(ConfigJsonModuleNames.clientSecret);
		this.scope = selfJO.optString(ConfigJsonModuleNames.scope);
		this.tokenUrl = selfJO.optString(ConfigJsonModuleNames.tokenUrl);
		this.callbackUrl = selfJO.optString(ConfigJsonModuleNames.callbackUrl);
		// Only an explicit false, or the string "false", turns this off.
		this.tokenInHeader = selfJO.optBoolean(ConfigJsonModuleNames.tokenInHeader, true);
	}
}
