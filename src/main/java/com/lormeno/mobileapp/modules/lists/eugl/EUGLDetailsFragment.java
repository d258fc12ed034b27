/*
 * Detail view fragment for one data table row. The factory stores the mbo id and row guid as
 * "key_mboId" and "key_guid" arguments; all display behaviour is inherited.
 */
package com.lormeno.mobileapp.modules.lists.eugl;

import android.os.Bundle;

import com.lormeno.mobileapp.fragments.SmartDetailViewFragment;

public class EUGLDetailsFragment extends SmartDetailViewFragment {

	private static final String TAG = EUGLDetailsFragment.class.getSimpleName();



	public static EUGLDetailsFragment newInstance(String mboId, String dataTableGuid) {
		EUGLDetailsFragment self = new EUGLDetailsFragment();
		Bundle args = new Bundle();
		args.putString("key_mboId", mboId);
		args.putString("key_guid", dataTableGuid);

		self.setArguments(args);
		return self;
	}

}
