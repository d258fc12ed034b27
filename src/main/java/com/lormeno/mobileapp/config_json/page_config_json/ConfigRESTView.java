package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_json.ConfigBaseAndTheme;
import com.lormeno.mobileapp.config_json.ConfigJsonAppBlockTargetData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One view of a REST component: base and theme as for module views, plus an optional app block
 * target ("appBlockTarget"), its action triggers ("actionTriggers") and dropdown options ("dropdown").
 */
public class ConfigRESTView extends ConfigBaseAndTheme {
	public ConfigJsonAppBlockTargetData appBlockTarget;
	public ConfigRESTActionTriggers actionTriggers;
	public ConfigRESTDropdown dropdown;

	public ConfigRESTView(JSONObject selfJO, boolean saveJO) {
		// super handles base and theme. The keys below are REST-only, and each stays null unless
		// it holds an object.
		super(selfJO, saveJO);
		JSONObject targetJO = selfJO.optJSONObject("appBlockTarget");
		if (targetJO != null) {
			this.appBlockTarget = new ConfigJsonAppBlockTargetData(targetJO, saveJO);
		}
		JSONObject triggersJO = selfJO.optJSONObject("actionTriggers");
		if (triggersJO != null) {
			this.actionTriggers = new ConfigRESTActionTriggers(triggersJO, saveJO);
		}
		JSONObject dropdownJO = selfJO.optJSONObject("dropdown");
		if (dropdownJO != null) {
			this.dropdown = new ConfigRESTDropdown(dropdownJO, saveJO);
		}
	}

	/**
	 * Parses a "views" array; null when there is none. Entries that are not objects are skipped.
	 */
	static ConfigRESTView[] parseViews(JSONArray viewsJA, boolean saveJO) {
		if (viewsJA == null) {
			return null;
		}
		ArrayList<ConfigRESTView> views = new ArrayList<ConfigRESTView>();
		// Non-object entries are dropped, so result indexes need not match viewsJA. For example,
		// [{}, 5, {}] gives two views.
		for (int i = 0; i < viewsJA.length(); i++) {
			JSONObject viewJO = viewsJA.optJSONObject(i);
			if (viewJO != null) {
				views.add(new ConfigRESTView(viewJO, saveJO));
			}
		}
		// An array with no objects gives a zero-length array, not null.
		return views.toArray(new ConfigRESTView[views.size()]);
	}
}
