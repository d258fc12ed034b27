/*
 * Reads the application's settings from one object into public fields, all in the constructor.
 * Flags are read with optBoolean, the two numeric switches with optInt, and every id, key and URL
 * with optString. The names class holds the exact JSON keys. Nothing is derived, so each field is
 * either the raw config value or the default of the opt call that read it.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

/**
 * The "config" block of the app config's "application": navigation (flyout menu, action and tab
 * bars), the modules opened first (instructions, registration, restricted access), analytics,
 * push and the back office server the app reports to.
 */
public class ConfigJsonApplicationConfigData extends ConfigDataBaseCls {
	/**
	 * The field initialisers equal the optBoolean and optInt defaults, so a missing key leaves the
	 * same value the constructor would set.
	 */
	public boolean hasFlyout = false;
	public String flyoutMenuListID;
	public String flyoutDefaultModuleID;
	public boolean showActionBar = false;
	public boolean showTabBar = false;
	public String instructionalModuleID;
	/**
	 * These two are ints read with optInt, not flags, so the config gives them as numbers. A
	 * missing key gives 0, and a fractional value is cut to its whole part (1.9 gives 1).
	 */
	public int registrationRequired = 0;
	public int accessRestricted = 0;
	public String accessRestrictedModuleId;
	public String gcmSenderId;
	public String analyticsProvider;
	public String analyticsKey;
	public boolean analyticsEnabled = false;
	public String backOfficePackageId;
	public String backOfficeURL;
	public String backOfficeGCMRegistrationURL;
	public String compileMode;

	/**
	 * Keys are case-sensitive and spelled as given. "flyoutMenuListID" and "instructionalModuleID"
	 * end in upper-case "ID", while "accessRestrictedModuleId" and "gcmSenderId" end in "Id", and
	 * the JSON must match each one exactly.
	 */
	public static final class ConfigJsonApplicationConfigNames {
		public static final String hasFlyout = "hasFlyout";
		public static final String flyoutMenuListID = "flyoutMenuListID";
		public static final String flyoutDefaultModuleID = "flyoutDefaultModuleID";
		public static final String showActionBar = "showActionBar";
		public static final String showTabBar = "showTabBar";
		public static final String instructionalModuleID = "instructionalModuleID";
		public static final String registrationRequired = "registrationRequired";
		public static final String accessRestricted = "accessRestricted";
		public static final String accessRestrictedModuleId = "accessRestrictedModuleId";
		public static final String gcmSenderId = "gcmSenderId";
		public static final String analyticsProvider = "analyticsProvider";
		public static final String analyticsKey = "analyticsKey";
		public static final String analyticsEnabled = "analyticsEnabled";
		public static final String backOfficePackageId = "backOfficePackageId";
		public static final String backOfficeURL = "backOfficeURL";
		public static final String backOfficeGCMRegistrationURL = "backOfficeGCMRegistrationURL";
		public static final String compileMode = "compileMode";
	}

	/**
	 * Absent string keys give "", absent flags false or 0.
	 */
	public ConfigJsonApplicationConfigData(JSONObject selfJO, boolean saveJO) {
		// selfJO must not be null; ApplicationData builds this only when "config" is an object.
		super(selfJO, saveJO);
		// optBoolean also accepts the strings "true" and "false" in any case; anything else, or a
		// missing key, gives false.
		this.hasFlyout = selfJO.optBoolean(ConfigJsonApplicationConfigNames.hasFlyout);
		// optString without a fallback turns a missing key into "", never null. An unset id, key
		// or URL here is therefore tested for emptiness, not against null.
		this.flyoutMenuListID = selfJO.optString(ConfigJsonApplicationConfigNames.flyoutMenuListID);
		this.flyoutDefaultModuleID = selfJO.optString(ConfigJsonApplicationConfigNames.flyoutDefaultModuleID);
		this.showActionBar = selfJO.optBoolean(ConfigJsonApplicationConfigNames.showActionBar);
		this.showTabBar = selfJO.optBoolean(ConfigJsonApplicationConfigNames.showTabBar);
		this.instructionalModuleID = selfJO.optString(ConfigJsonApplicationConfigNames.instructionalModuleID);
		this.registrationRequired = selfJO.optInt(ConfigJsonApplicationConfigNames.registrationRequired);
		this.accessRestricted = selfJO.optInt(ConfigJsonApplicationConfigNames.accessRestricted);
		this.accessRestrictedModuleId = selfJO.optString(ConfigJsonApplicationConfigNames.accessRestrictedModuleId);
		this.gcmSenderId = selfJO.optString(ConfigJsonApplicationConfigNames.gcmSenderId);
		this.analyticsProvider = selfJO.optString(ConfigJsonApplicationConfigNames.analyticsProvider);
		this.analyticsKey = selfJO.optString(ConfigJsonApplicationConfigNames.analyticsKey);
		this.analyticsEnabled = selfJO.optBoolean(ConfigJsonApplicationConfigNames.analyticsEnabled);
		this.backOfficePackageId = selfJO.optString(ConfigJsonApplicationConfigNames.backOfficePackageId);
		this.backOfficeURL = selfJO.optString(ConfigJsonApplicationConfigNames.backOfficeURL);
		this.backOfficeGCMRegistrationURL = selfJO.optString(ConfigJsonApplicationConfigNames.backOfficeGCMRegistrationURL);
		this.compileMode = selfJO.optString(ConfigJsonApplicationConfigNames.compileMode);
	}
}
