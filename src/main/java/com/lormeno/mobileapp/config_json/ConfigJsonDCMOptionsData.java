package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

/**
 * The "dcmOptions" of a flex (DCM) module: its type, what the user may do with its items (0 or 1
 * flags), where its content is retrieved from and its augmented reality overlays.
 */
public class ConfigJsonDCMOptionsData extends ConfigDataBaseCls {
	public String mDCMType;
	/**
	 * These starting values are always overwritten by the constructor, where a missing key also
	 * gives 0.
	 */
	public int mHasMark = 0;
	public int mHasCreate = 0;
	public int mHasDelete = 0;
	public int mDataRemotelyHosted = 0;
	public int mSendToServer = 0;
	public Retrieve mRetrieve;
	public JSONObject overlays;

	public static final class ConfigJsonDCMOptionsNames {
		public static final String dcmType = "dcmType";
		public static final String hasMark = "hasMark";
		public static final String hasCreate = "hasCreate";
		public static final String hasDelete = "hasDelete";
		public static final String dataRemotelyHosted = "dataRemotelyHosted";
		public static final String sendToServer = "sendToServer";
		public static final String retrieve = "retrieve";
		public static final String overlays = "overlays";
		public static final String url = "url";
		public static final String maxItemCount = "maxItemCount";
		public static final String maxDistanceMiles = "maxDistanceMiles";
	}

	/**
	 * The "retrieve" block: the content url and how many items, and how far away, to fetch.
	 */
	public static class Retrieve {
		public String url;
		public int maxItemCount;
		public int maxDistanceMiles;

		Retrieve(JSONObject retrieveJO) {
			// Without a block, url stays null and both counts stay 0.
			if (retrieveJO != null) {
				this.url = retrieveJO.optString(ConfigJsonDCMOptionsNames.url);
				// A 0 here may be an explicit 0 or a missing or non-numeric value; the two cannot
				// be told apart.
				this.maxItemCount = retrieveJO.optInt(ConfigJsonDCMOptionsNames.maxItemCount);
				this.maxDistanceMiles = retrieveJO.optInt(ConfigJsonDCMOptionsNames.maxDistanceMiles);
			}
		}
	}

	/**
	 * mRetrieve is always set (url null without a "retrieve" block); overlays is null without
	 * "overlays".
	 */
	public ConfigJsonDCMOptionsData(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		// selfJO must not be null. A missing dcmType gives an empty string.
		this.mDCMType = selfJO.optString(ConfigJsonDCMOptionsNames.dcmType);
		// optInt gives 0 for a missing key or a non-numeric value, so each flag is off unless
		// given.
		this.mHasMark = selfJO.optInt(ConfigJsonDCMOptionsNames.hasMark);
		this.mHasCreate = selfJO.optInt(ConfigJsonDCMOptionsNames.hasCreate);
		this.mHasDelete = selfJO.optInt(ConfigJsonDCMOptionsNames.hasDelete);
		this.mDataRemotelyHosted = selfJO.optInt(ConfigJsonDCMOptionsNames.dataRemotelyHosted);
		this.mSendToServer = selfJO.optInt(ConfigJsonDCMOptionsNames.sendToServer);
		this.mRetrieve = new Retrieve(selfJO.optJSONObject(ConfigJsonDCMOptionsNames.retrieve));
		// Kept as raw JSON, the same object held in selfJO, rather than parsed into fields.
		this.overlays = selfJO.optJSONObject(ConfigJsonDCMOptionsNames.overlays);
	}
}
