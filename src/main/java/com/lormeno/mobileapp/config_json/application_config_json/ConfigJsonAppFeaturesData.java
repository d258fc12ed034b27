package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

/**
 * The app config's "features": stand-alone mode (content from the bundled assets) and the
 * optional beacon, Cellforce and fast fill blocks, each null when absent.
 */
public class ConfigJsonAppFeaturesData extends ConfigDataBaseCls {
	/**
	 * This stays false when "features" is absent.
	 */
	public boolean standAloneMode = false;
	public ConfigJsonGimbalData mGimbalConfig;
	public ConfigJsonCellforceData mCellforceConfig;
	public FastFillData mFastFillConfig;

	public static final class ConfigJsonAppFeaturesNames {
		public static final String standAloneMode = "standAloneMode";
		public static final String gimbal = "gimbal";
		public static final String cellforce = "cellforce";
		public static final String fastFill = "fastFill";
		public static final String enabled = "enabled";
	}

	/**
	 * The "fastFill" block: whether identity-scan form filling is offered.
	 */
	public static class FastFillData {
		public boolean mEnabled;

		FastFillData(JSONObject fastFillJO) {
			// An absent "enabled" gives false, so fast fill is off unless set.
			this.mEnabled = fastFillJO.optBoolean(ConfigJsonAppFeaturesNames.enabled);
		}
	}

	/**
	 * A null selfJO gives no features at all.
	 */
	public ConfigJsonAppFeaturesData(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		if (selfJO != null) {
			this.standAloneMode = selfJO.optBoolean(ConfigJsonAppFeaturesNames.standAloneMode);
			// Each sub-block is built only when its key holds a JSON object. Otherwise the field
			// stays null, so check for null before reading mEnabled.
			JSONObject jo = selfJO.optJSONObject(ConfigJsonAppFeaturesNames.gimbal);
			if (jo != null) {
				this.mGimbalConfig = new ConfigJsonGimbalData(jo, saveJO);
			}
			jo = selfJO.optJSONObject(ConfigJsonAppFeaturesNames.cellforce);
			if (jo != null) {
				this.mCellforceConfig = new ConfigJsonCellforceData(jo, saveJO);
			}
			jo = selfJO.optJSONObject(ConfigJsonAppFeaturesNames.fastFill);
			if (jo != null) {
				this.mFastFillConfig = new FastFillData(jo);
			}
		}
	}
}
