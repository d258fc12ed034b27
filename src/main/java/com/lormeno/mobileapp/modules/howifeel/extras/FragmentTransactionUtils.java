/*
 * Swaps the fragment in the given frame through ModuleUtilities.replaceFragment, always with the
 * fade transition, optionally adding the transaction to the back stack.
 */
package com.lormeno.mobileapp.modules.howifeel.extras;

import android.app.FragmentTransaction;

import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;

public class FragmentTransactionUtils {
	public static void replaceFragment(ActivityBase activity, FragmentBase newFragment, int frameID,
			boolean addToBackStack) {
		ModuleUtilities.replaceFragment(activity, frameID, newFragment, FragmentTransaction.TRANSIT_FRAGMENT_FADE,
				addToBackStack);
	}
}
