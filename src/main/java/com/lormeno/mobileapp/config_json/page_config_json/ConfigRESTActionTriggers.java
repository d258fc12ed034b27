package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The actions of a view or component by trigger name ("LOAD", "CLICK"): each trigger names an
 * array of actions.
 */
public class ConfigRESTActionTriggers extends ConfigDataBaseCls {
	/**
	 * The LinkedHashMap keeps triggers in the order keys() returned them, which decides the result
	 * of getAction with a null trigger.
	 */
	private LinkedHashMap<String, ConfigRESTAction[]> mTriggers = new LinkedHashMap<String, ConfigRESTAction[]>();

	public ConfigRESTActionTriggers(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		Iterator<String> keys = selfJO.keys();
		while (keys.hasNext()) {
			String trigger = keys.next();
			// A key whose value is not an array is dropped. A trigger with an empty array is kept
			// but yields no action.
			JSONArray actionsJA = selfJO.optJSONArray(trigger);
			if (actionsJA != null) {
				ConfigRESTAction[] actions = new ConfigRESTAction[actionsJA.length()];
				for (int i = 0; i < actions.length; i++) {
					actions[i] = new ConfigRESTAction(actionsJA.optJSONObject(i), saveJO);
				}
				mTriggers.put(trigger, actions);
			}
		}
	}

	/**
	 * The first action of the trigger (of any trigger when trigger is null) whose type is actionType
	 * (any type when actionType is null); null when there is none. Names are compared without regard
	 * to case.
	 */
	public ConfigRESTAction getAction(String trigger, String actionType) {
		// Keys that differ only by case are separate entries, and both match here in map order.
		for (String name : mTriggers.keySet()) {
			if (trigger == null || name.equalsIgnoreCase(trigger)) {
				for (ConfigRESTAction action : mTriggers.get(name)) {
					if (actionType == null || actionType.equalsIgnoreCase(action.actionType)) {
						return action;
					}
				}
			}
		}
		return null;
	}
}
