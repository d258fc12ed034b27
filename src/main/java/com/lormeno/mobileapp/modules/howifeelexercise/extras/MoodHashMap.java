/*
 * Maps integer mood ids, as stored in the calendar table, to their MoodData.
 */
package com.lormeno.mobileapp.modules.howifeelexercise.extras;

import java.util.HashMap;

public class MoodHashMap extends HashMap<Integer, MoodData> {
	private static final long serialVersionUID = -5873526197303188355L;
}
