/*
 * Orders MoodData ascending by getOrdinal, comparing the values as boxed integers.
 */
package com.lormeno.mobileapp.modules.howifeelexercise.extras;

import java.util.Comparator;

public class MoodComparator implements Comparator<MoodData> {
	public int compare(MoodData left, MoodData right) {
		return Integer.valueOf(left.getOrdinal()).compareTo(Integer.valueOf(right.getOrdinal()));
	}  
}
