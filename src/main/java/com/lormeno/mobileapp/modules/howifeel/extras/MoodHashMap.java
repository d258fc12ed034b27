/*
 * Maps each mood integer stored in the calendar table to its MoodData.
 */
package com.lormeno.mobileapp.modules.howifeel.extras;

import java.util.HashMap;

public class MoodHashMap extends HashMap<Integer, MoodData> {
	private static final long serialVersionUID = -5873526197303188355L;
}
