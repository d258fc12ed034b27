/*
 * Carousel view config. Besides the general view fields read from its own JSON, it collects the
 * "base" and "theme" sub-objects and a separate "carouselView" entry looked up on the parent
 * object.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;

import org.json.JSONObject;

public class ConfigJsonCarouselViewData extends ConfigJsonGeneralViewData
{
	public ConfigJsonGeneralViewData mMcdViewData;
	public ConfigJsonCarouselView_Base mCarouselViewBaseData;
	public ConfigJsonThemeData mThemeData;

    public static final class ConfigJsonCarouselViewNames
    {

        public static final String base = "base";
        public static final String theme = "theme";
    }

	/**
	 * When selfJO is null, all three extra fields stay null. Otherwise parentJO must be non-null,
	 * because parseMcdViewConfig calls has on it. The base part follows saveJO, while the theme's
	 * JSON is never kept.
	 */
	public ConfigJsonCarouselViewData(JSONObject selfJO, JSONObject parentJO, boolean saveJO)
	{
		super(selfJO, saveJO);
        JSONObject jo;
        if(selfJO != null) {
            this.mMcdViewData = ParseConfigDataUtils.parseMcdViewConfig(parentJO, "carouselView");
            jo = selfJO.optJSONObject(ConfigJsonCarouselViewNames.base);
            if(jo != null){
                this.mCarouselViewBaseData = new ConfigJsonCarouselView_Base(jo, saveJO);
            }

            jo = selfJO.optJSONObject(ConfigJsonCarouselViewData.ConfigJsonCarouselViewNames.theme);
            if(jo != null){
                this.mThemeData = new ConfigJsonThemeData(jo, false);
            }
		}
	}
}
