package com.lormeno.mobileapp.config_json.page_config_json.http;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The values an action hands to the page it opens: each arg names the component they come from
 * ("componentId") and the content value key ("key").
 */
public class ConfigRESTRequestUrlArgs implements Parcelable {
	public Arg[] argsArray;

	/**
	 * One Arg per array entry, so indexes match the JSON array. An entry that is not an object
	 * gives an Arg with empty componentId and key, and a missing name reads as "".
	 */
	public ConfigRESTRequestUrlArgs(JSONArray argsJA) {
		argsArray = new Arg[argsJA.length()];
		for (int i = 0; i < argsArray.length; i++) {
			JSONObject argJO = argsJA.optJSONObject(i);
			argsArray[i] = (argJO != null) ? new Arg(argJO.optString("componentId"), argJO.optString("key")) : new Arg("", "");
		}
	}

	/**
	 * The values of source under the keys of the args; a key missing in source is left out.
	 */
	public ContentValues selectContentValues(ContentValues source) {
		ContentValues selected = new ContentValues();
		if (source != null) {
			for (Arg arg : argsArray) {
				// A key present in source with a null value is copied as null. Args that share a
				// key copy the same value once.
				if (source.containsKey(arg.key)) {
					selected.put(arg.key, source.getAsString(arg.key));
				}
			}
		}
		return selected;
	}

	public static class Arg {
		public String componentId;
		public String key;

		public Arg(String componentId, String key) {
			this.componentId = componentId;
			this.key = key;
		}
	}

	/************** PARCELABLE METHODS ********************/
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order is length, then componentId and key for each arg. The Parcel constructor must read
		// them in exactly this order.
		dest.writeInt(argsArray.length);
		for (Arg arg : argsArray) {
			dest.writeString(arg.componentId);
			dest.writeString(arg.key);
		}
	}

	public static final Creator<ConfigRESTRequestUrlArgs> CREATOR = new Creator<ConfigRESTRequestUrlArgs>() {
		@Override
		public ConfigRESTRequestUrlArgs createFromParcel(Parcel source) {
			return new ConfigRESTRequestUrlArgs(source);
		}

		@Override
		public ConfigRESTRequestUrlArgs[] newArray(int size) {
			return new ConfigRESTRequestUrlArgs[size];
		}
	};

	/**
	 * Mirrors writeToParcel: count first, then two strings per arg.
	 */
	private ConfigRESTRequestUrlArgs(Parcel in) {
		argsArray = new Arg[in.readInt()];
		for (int i = 0; i < argsArray.length; i++) {
			argsArray[i] = new Arg(in.readString(), in.readString());
		}
	}
}
