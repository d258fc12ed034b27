/*
 * Turns the module config's "rewards" array into one text line per reward object, giving its text,
 * its points and the localized points label, and returns a ListView showing those lines. A missing
 * config or array yields an empty list.
 */
package com.lormeno.mobileapp.modules.checkin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the rewards of the check-in module's config ("rewards": objects with the "text" and
 * "points" of the redeem codes), each with the points it costs.
 */
public class RewardListFragment extends ModuleViewBase {

	private static final String KEY_REWARDS = "rewards";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ArrayList<String> rewards = new ArrayList<String>();
		JSONArray rewardsJA = (mModuleConfigJO != null) ? mModuleConfigJO.optJSONArray(KEY_REWARDS) : null;
		// The null check in the loop condition ends the loop at once when the key is absent, and
		// entries that are not objects are skipped. {"text":"Coffee","points":50} becomes "Coffee
		// - 50 " plus the label. A missing text gives an empty string and missing points give 0.
		for (int i = 0; rewardsJA != null && i < rewardsJA.length(); i++) {
			JSONObject rewardJO = rewardsJA.optJSONObject(i);
			if (rewardJO != null) {
				rewards.add(rewardJO.optString("text") + " - " + rewardJO.optInt("points") + " "
						+ getString(R.string.checkin_points_label));
			}
		}

		ListView listView = new ListView(getActivity());
		listView.setBackgroundColor(0xFFFFFFFF);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rewards));
		return listView;
	}
}
