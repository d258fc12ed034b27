/*
 * Carousel base settings read from one JSON object: a page-control flag, an item count, a page
 * delay and an optional transition, with defaults false, 0 and 0.0. pageDelay is read as a double
 * here, so a fractional value such as 1.5 is kept, unlike the int pageDelay in ConfigJsonBaseData.
 */
package com.lormeno.mobileapp.config_json;

import android.util.Log;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonCarouselView_Base extends ConfigDataBaseCls {
	private static final String TAG = ConfigJsonCarouselView_Base.class.getSimpleName();
	public boolean mHasPageControl = false;
	public int mItemCount = 0;
	public double mPageDelay = 0;
	public ConfigJsonTransitionData mTransition = null;

	public static final class ConfigJsonCarouselView_Base_Names {
		public static final String hasPageControl = "hasPageControl";
		public static final String itemCount = "itemCount";
		public static final String pageDelay = "pageDelay";
		public static final String transition = "transition";
	}

	public ConfigJsonCarouselView_Base(final JSONObject selfJO, final boolean saveJO) {
		super(selfJO, saveJO);
		this.mHasPageControl = selfJO.optBoolean(ConfigJsonCarouselView_Base_Names.hasPageControl, false);
		this.mItemCount = selfJO.optInt(ConfigJsonCarouselView_Base_Names.itemCount, 0);
		this.mPageDelay = selfJO.optDouble(ConfigJsonCarouselView_Base_Names.pageDelay, 0);


		// Any exception while building the transition, including one from a non-object value, is
		// caught and printed and leaves mTransition null; the three fields above are already set
		// by then.
		try {
			final String TRANSITION = ConfigJsonCarouselView_Base_Names.transition;
			if (selfJO.has(TRANSITION)) {
				JSONObject transitionJO = selfJO.getJSONObject(TRANSITION);
				this.mTransition = new ConfigJsonTransitionData(transitionJO, saveJO);
			}
		} catch (Exception e) {
			Log.d(TAG, "ConfigJsonCarouselView_Base: error");
			e.printStackTrace();
		}
	}
}
