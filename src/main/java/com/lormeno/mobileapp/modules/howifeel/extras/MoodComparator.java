/*
 * Orders MoodData objects by ascending ordinal, comparing the ints through Integer.compareTo.
 */
package com.lormeno.mobileapp.modules.howifeel.extras;

import java.util.Comparator;

public class MoodComparator implements Comparator<MoodData> {

	@Override
	public int compare(MoodData object1, MoodData object2) {
		return Integer.valueOf(object1.getOrdinal()).compareTo(object2.getOrdinal());
	}

}
