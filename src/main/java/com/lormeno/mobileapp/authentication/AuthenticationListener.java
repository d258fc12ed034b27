package com.lormeno.mobileapp.authentication;

import android.app.Dialog;
import android.view.View;

import org.json.JSONObject;

/**
 * Sign-in steps of an authentication scheme, called by the sign-in screens.
 */
public interface AuthenticationListener {

    /**
     * Starts the sign-in shown in the given dialog or view (for example an OAuth web view).
     */
    void startAuthentication(Dialog loginDialog, View loginPostButton);

    /**
     * Hands over the server's answer to a sign-in request and the button that sent it.
     */
    void onAuthenticationResponse(JSONObject authResponse, View loginPostButton);
}
