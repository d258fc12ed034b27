package com.lormeno.mobileapp.modules.authentication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.fragments.SmartFragmentConstants;
import com.lormeno.mobileapp.modules.SmartFragmentBase;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * OAuth sign-in screen: a web view in which the Authentication set by AuthenticationModule (the
 * listener shared with AuthenticationFragment) opens the provider's authorization page.
 */
public class OAuthAuthenticationFragment extends SmartFragmentBase {

    /**
     * The mboId goes into the arguments under KEY_MBOID, so it is still there when the system
     * recreates the fragment.
     */
    public static OAuthAuthenticationFragment newInstance(String mboId) {
        Bundle args = new Bundle();
        args.putString(SmartFragmentConstants.KEY_MBOID, mboId);

        OAuthAuthenticationFragment frag = new OAuthAuthenticationFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view from super is not used; the web page layout is returned instead.
        return inflater.inflate(R.layout.webpage_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.method(7, AuthenticationFragment.sAuthSuccessListener);

        // No listener means AuthenticationModule has not set up the sign-in; the page stays empty.
        if (AuthenticationFragment.sAuthSuccessListener != null) {
            // This runs on every view creation, so a recreated view starts the sign-in again.
            AuthenticationFragment.sAuthSuccessListener.startAuthentication(null, view);
        }
    }
}
