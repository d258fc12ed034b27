package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;

import org.json.JSONObject;

/**
 * One component of a page: its id, its type ("input" for a form, anything else displays data),
 * theme, views, action triggers and the views shown while it has no data ("emptyComponent").
 */
public class ConfigRESTComponent extends ConfigDataBaseCls {
	public String componentId;
	public String componentType;
	public ConfigJsonThemeData componentTheme;
	public ConfigRESTView[] componentViews;
	public ConfigRESTActionTriggers actionTriggers;
	public ConfigRESTEmptyComponent emptyComponent;

	public ConfigRESTComponent(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		this.componentId = selfJO.optString("componentId");
		this.componentType = selfJO.optString("componentType");
		// A theme object is always created, so componentTheme is never null even without "theme".
		this.componentTheme = new ConfigJsonThemeData(selfJO.optJSONObject("theme"), saveJO);
		// This is null when "views" is absent, and zero-length when it holds no objects. Check
		// both cases.
		this.componentViews = ConfigRESTView.parseViews(selfJO.optJSONArray("views"), saveJO);
		// actionTriggers and emptyComponent stay null unless their keys hold objects.
		JSONObject triggersJO = selfJO.optJSONObject("actionTriggers");
		if (triggersJO != null) {
			this.actionTriggers = new ConfigRESTActionTriggers(triggersJO, saveJO);
		}
		JSONObject emptyJO = selfJO.optJSONObject("emptyComponent");
		if (emptyJO != null) {
			this.emptyComponent = new ConfigRESTEmptyComponent(emptyJO, saveJO);
		}
	}
}
