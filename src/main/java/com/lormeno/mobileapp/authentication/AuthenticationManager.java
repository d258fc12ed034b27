package com.lormeno.mobileapp.authentication;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.authentication.types.OauthAuthentication;
import com.lormeno.mobileapp.authentication.types.oauth.OAuth20Service;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.ModuleConstants;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.UploadService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.scribe.model.Token;

/**
 * Keeps the sign-in state (type, session, tokens, activation) in SharedPreferences, decides from
 * it whether sign-in is needed, launches the sign-in module and sends the sign-in request to the
 * configured server.
 */
public final class AuthenticationManager {

    /** The configured authType values; any other one is a session sign-in. */
    public static final String AUTH_TYPE_TOKEN = "Token";
    public static final String AUTH_TYPE_OAUTH = "OAuth";
    public static final String AUTH_TYPE_ACTIVATION = "Activation";

    /**
     * All sign-in state lives in this one private prefs file, shared by every method below.
     */
    private static final String PREFS_NAME = "authentication_prefs";
    private static final String KEY_SESSION_TIMEOUT = "session_timeout";
    private static final String KEY_AUTH_TYPE = "auth_type";
    private static final String KEY_AUTH_MODULE_ID = "auth_module_id";
    private static final String KEY_ACTIVATED = "activated";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_SESSION_START = "session_start";
    private static final String KEY_OAUTH_MODULE_ID = "oauth_module_id";
    private static final String KEY_OAUTH_TOKEN = "oauth_token";

    private static final String TOKEN_PARAM = "token";
    private static final String OAUTH_TOKEN_PARAM = "access_token";
    /**
     * Turns the stored minutes into milliseconds, e.g. a timeout of "30" gives 1,800,000 ms.
     */
    private static final long MILLIS_PER_MINUTE = 60 * 1000;

    private AuthenticationManager() {
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * At app start (fromSplash) sign-in is needed until the user is activated, holds a token of
     * a live session or an OAuth token; a session sign-in is asked for on every start. Later
     * checks only catch a token session whose timeout ran out.
     *
     * @param authType the sign-in module's authType, or null for the one stored by commitAuthInfo
     */
    public static boolean needsAuthentication(Context context, String authType, boolean fromSplash) {
        SharedPreferences prefs = getPrefs(context);
        // A null or empty authType falls back to the stored one. If neither is set, needsAuth
        // stays false.
        if (!AppUtility.isValidString(authType)) {
            authType = prefs.getString(KEY_AUTH_TYPE, null);
        }

        boolean needsAuth = false;
        if (AUTH_TYPE_ACTIVATION.equals(authType)) {
            // Activation is only checked at start. Once activated it is never asked for again,
            // unless commitActivated(context, false) is called.
            needsAuth = fromSplash && !prefs.getBoolean(KEY_ACTIVATED, false);
        } else if (AUTH_TYPE_OAUTH.equals(authType)) {
            needsAuth = fromSplash && !AppUtility.isValidString(getOAuthTokenValue(context));
        } else if (AUTH_TYPE_TOKEN.equals(authType)) {
            boolean hasToken = AppUtility.isValidString(prefs.getString(KEY_AUTH_TOKEN, null));
            // With no token, only a start asks for sign-in. With a token, any check asks again
            // once the session ran out.
            needsAuth = (fromSplash && !hasToken) || (hasToken && isSessionExpired(prefs));
        } else if (AppUtility.isValidString(authType)) {
            // Any other non-empty type (session sign-in) asks on every start and never later.
            needsAuth = fromSplash;
        }
        DebugLog.d("authType=" + authType, "fromSplash=" + fromSplash, "needsAuth=" + needsAuth);
        return needsAuth;
    }

    /**
     * The session timeout is in minutes; none (or not a number) means the session never expires.
     */
    private static boolean isSessionExpired(SharedPreferences prefs) {
        // A start of 0 means startSessionTimer was never called, so the session never expires.
        long start = prefs.getLong(KEY_SESSION_START, 0);
        long timeout = 0;
        try {
            // A stored "15" with a start 20 minutes ago gives 1,200,000 > 900,000 ms, which is
            // expired. Text that is not a number leaves the timeout at 0.
            timeout = Long.parseLong(prefs.getString(KEY_SESSION_TIMEOUT, "0").trim());
        } catch (NumberFormatException e) {
            DebugLog.d("no session timeout");
        }
        return start > 0 && timeout > 0
                && System.currentTimeMillis() - start > timeout * MILLIS_PER_MINUTE;
    }

    /**
     * Loads the sign-in module (the one stored by commitAuthInfo, else the configured
     * UserAuthentication module); the listener gets the loader's callbacks.
     */
    public static void launchAuthenticationModule(Activity activity, OnModuleLoaderStateChange listener) {
        DebugLog.method(7, activity, listener);
        // Only a SmartModuleActivity can host the ModuleLoader; for any other activity nothing
        // happens.
        if (activity instanceof SmartModuleActivity) {
            String moduleId = getPrefs(activity).getString(KEY_AUTH_MODULE_ID, null);
            if (!AppUtility.isValidString(moduleId)) {
                ConfigJsonModuleData authModule = AppConfigDataPrefs.getInstance(activity)
                        .getModuleConfigDataFromPrefsByDataType(ModuleConstants.MCDModuleTypes.USER_AUTHENTICATION_MODULE);
                moduleId = (authModule != null) ? authModule.id : null;
            }
            // When no sign-in module id is found, nothing is loaded and the listener gets no
            // callback.
            if (AppUtility.isValidString(moduleId)) {
                // forced: after a sign-in the current module id may still name the sign-in module
                new ModuleLoader((SmartModuleActivity) activity, listener).start(moduleId, true);
            }
        }
    }

    /**
     * Stores the sign-in module's session timeout (minutes), authType and module id.
     */
    public static void commitAuthInfo(Context context, String sessionTimeout, String authType, String moduleId) {
        // apply() writes in the background, but later reads through these prefs see the new values
        // at once.
        getPrefs(context).edit()
                .putString(KEY_SESSION_TIMEOUT, sessionTimeout)
                .putString(KEY_AUTH_TYPE, authType)
                .putString(KEY_AUTH_MODULE_ID, moduleId)
                .apply();
    }

    /**
     * POSTs the sign-in values to the sign-in URL (the authOptions authurl when none is given);
     * the answer comes back as the upload response broadcast that AuthenticationFragment receives.
     */
    public static void startAuthenticationService(Context context, ConfigJsonDCMData configData,
            String authUrl, ContentValues values, String mboId) {
        String url = authUrl;
        // An explicit authUrl wins over the configured one.
        if (!AppUtility.isValidString(url) && configData != null && configData.authOptionsData != null) {
            url = configData.authOptionsData.authurl;
        }
        DebugLog.d("url=" + url, "mboId=" + mboId);
        // The wait dialog is shown only for a SmartModuleActivity context.
        if (context instanceof SmartModuleActivity) {
            ((SmartModuleActivity) context).showWaitDialog();
        }
        UploadService.uploadUserInput(context, url, values, null, null, mboId);
    }

    public static void commitActivated(Context context, boolean activated) {
        getPrefs(context).edit().putBoolean(KEY_ACTIVATED, activated).apply();
    }

    public static void commitAuthToken(Context context, String token) {
        getPrefs(context).edit().putString(KEY_AUTH_TOKEN, token).apply();
    }

    /**
     * Starts the session timeout from now.
     */
    public static void startSessionTimer(Context context) {
        // Every call restarts the whole timeout from now.
        getPrefs(context).edit().putLong(KEY_SESSION_START, System.currentTimeMillis()).apply();
    }

    /**
     * Adds the stored sign-in token to a content URL as its "token" parameter, when there is one.
     */
    public static String addTokenToContentUrl(Context context, String contentUrl) {
        String token = getPrefs(context).getString(KEY_AUTH_TOKEN, null);
        // A missing token or an empty URL returns the URL unchanged.
        if (AppUtility.isValidString(token) && AppUtility.isValidString(contentUrl)) {
            return appendParam(contentUrl, TOKEN_PARAM, token);
        }
        return contentUrl;
    }

    private static String appendParam(String url, String name, String value) {
        return url + (url.contains("?") ? "&" : "?") + name + "=" + Uri.encode(value);
    }

    /**
     * Remembers which module holds the OAuth settings (see getOAuthProperties).
     */
    public static void commitOAuthProperties(Context context, ConfigJsonModuleData moduleConfigData) {
        // moduleConfigData must not be null. Only its id is kept, so getOAuthProperties reads the
        // module from the current config each time.
        getPrefs(context).edit().putString(KEY_OAUTH_MODULE_ID, moduleConfigData.id).apply();
    }

    /**
     * The OAuth sign-in module's config, or null when no OAuth sign-in has been set up.
     */
    public static ConfigJsonModuleData getOAuthProperties(Context context) {
        String moduleId = getPrefs(context).getString(KEY_OAUTH_MODULE_ID, null);
        return AppUtility.isValidString(moduleId)
                ? AppConfigDataPrefs.getInstance(context).getModuleConfigDataFromPrefsById(moduleId) : null;
    }

    /**
     * The OAuth 2.0 service of the module: its authUrl is the authorization page, tokenUrl the
     * token endpoint; without a callbackUrl the redirect is "<package>://oauth-callback".
     */
    public static OAuth20Service createOAuthService(Context context, ConfigJsonModuleData moduleConfigData) {
        String callBackUrl = AppUtility.isValidString(moduleConfigData.callbackUrl)
                ? moduleConfigData.callbackUrl
                : context.getPackageName() + OauthAuthentication.CALL_BACK_URL;
        return new OAuth20Service(moduleConfigData.clientId, moduleConfigData.clientSecret,
                moduleConfigData.scope, moduleConfigData.authUrl, moduleConfigData.tokenUrl, callBackUrl);
    }

    /**
     * Stores the OAuth access token; null removes it.
     */
    public static void commitOAuthToken(Context context, Token token) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // Removing the token makes needsAuthentication ask for OAuth sign-in again at the next
        // start.
        if (token != null) {
            editor.putString(KEY_OAUTH_TOKEN, token.getToken());
        } else {
            editor.remove(KEY_OAUTH_TOKEN);
        }
        editor.apply();
    }

    public static String getOAuthTokenValue(Context context) {
        return getPrefs(context).getString(KEY_OAUTH_TOKEN, null);
    }

    /**
     * True unless the OAuth module's tokenInHeader is false (then the token goes in the URL).
     */
    public static boolean sendOauthTokenInHeader(Context context) {
        ConfigJsonModuleData properties = getOAuthProperties(context);
        // With no OAuth module set up, the token goes in the header.
        return properties == null || properties.tokenInHeader;
    }

    /**
     * The request URL with the OAuth token as its "access_token" parameter.
     */
    public static String getOAuthURL(Context context, String url, String token) {
        // Unlike addTokenToContentUrl, neither url nor token is checked here, so the caller must
        // pass both.
        return appendParam(url, OAUTH_TOKEN_PARAM, token);
    }
}
