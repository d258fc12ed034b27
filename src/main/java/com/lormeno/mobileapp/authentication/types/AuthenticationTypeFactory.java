package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;

import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Creates the authentication scheme named by a sign-in module's authType.
 */
public final class AuthenticationTypeFactory {

	/**
	 * Only static use.
	 */
	private AuthenticationTypeFactory() {
	}

	/**
	 * "OAuth", "Token" and "Activation" pick their scheme (exact names, as AuthenticationModule
	 * matches "OAuth"); any other type, "Session" included, gets the session scheme.
	 */
	public static Authentication getAuthentication(Activity act,
												   OnModuleLoaderStateChange module,
												   boolean bSplash,
												   boolean bSync,
												   String authType,
												   String tokenKey,
												   ConfigJsonModuleData moduleConfigData) {
		DebugLog.method(7, authType, tokenKey);

		// Matching is case-sensitive, so "oauth" falls through to the session scheme. Only OAuth
		// gets the module config.
		if (AuthenticationManager.AUTH_TYPE_OAUTH.equals(authType)) {
			return new OauthAuthentication(act, module, bSplash, bSync, tokenKey, moduleConfigData);
		} else if (AuthenticationManager.AUTH_TYPE_TOKEN.equals(authType)) {
			return new TokenAuthentication(act, module, bSplash, bSync, tokenKey);
		} else if (AuthenticationManager.AUTH_TYPE_ACTIVATION.equals(authType)) {
			return new ActivationAuthentication(act, module, bSplash, bSync, tokenKey);
		}
		// A null authType lands here too, as does any unknown one. This matches
		// needsAuthentication, which treats any other non-empty type as a session sign-in.
		return new SessionAuthentication(act, module, bSplash, bSync, tokenKey);
	}
}
