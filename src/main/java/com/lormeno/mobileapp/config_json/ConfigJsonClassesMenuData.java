package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

/**
 * The "classesMenu" view of a list module: a view whose children are the classification buttons.
 */
public class ConfigJsonClassesMenuData extends ConfigJsonGeneralViewData {

	/**
	 * Parsed exactly as any general view.
	 */
	public ConfigJsonClassesMenuData(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
	}
}
