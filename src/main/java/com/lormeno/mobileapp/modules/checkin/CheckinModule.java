/*
 * Module entry point that places a fresh CheckinFragment in the activity's main content area
 * instead of drawing a view of its own. onCreateView delegates to createContainerView. That method
 * removes any fragment already registered under checkin_fragment_id, replaces view_content with a
 * new CheckinFragment using a fade, and returns the container it was passed, which is null here.
 */
package com.lormeno.mobileapp.modules.checkin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.SmartModuleBase;

public class CheckinModule extends SmartModuleBase {

    public static CheckinModule newInstance() {
        CheckinModule frag = new CheckinModule();
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Forces portrait as soon as the module attaches, before the check-in fragment exists.
        mSmartActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return createContainerView(null);
	}

	@Override
    public View createContainerView(View container) {
        FragmentManager fm = mSmartActivity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment f = fm.findFragmentById(R.id.checkin_fragment_id);
		if (f != null) {
			ft.remove(f);
		}
		ft.replace(R.id.view_content, new CheckinFragment());
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
		return container;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)  {
    	super.onActivityResult(requestCode, resultCode, data);
    }

}
