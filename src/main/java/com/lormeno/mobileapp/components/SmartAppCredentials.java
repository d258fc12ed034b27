/*
 * Exposes settings read from the stored app config JSON and manages device registration values
 * kept in the "RegistrationPrefs" shared preferences. getInstance creates the single instance,
 * whose constructor starts two jobs: setMDG, which asks for the phone state permission and stores
 * a hash when none is saved yet, and a background copy of the bundled locations database that then
 * loads the city and zip lists. The config getters fetch the config from AppConfigDataPrefs on
 * each call and return null or false when any nested section is missing. The home module id is
 * cached after its first non-null lookup. doRegisterDeviceToMCDBackOffice posts a JSON description
 * of the device to the configured registration URL, either on an AsyncTask or on the calling
 * thread.
 */
package com.lormeno.mobileapp.components;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonAppFeaturesData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonApplicationConfigData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonCellforceData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonGimbalData;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.database.LocationsDbOpenHelper;
import com.lormeno.mobileapp.managers.GCMManager;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class SmartAppCredentials {
    /**
     * Created on the first getInstance call; after that, the context argument of later calls is
     * ignored.
     */
    private static SmartAppCredentials self = null;
    /**
     * Static, so only one phone state permission request is pending across setMDG calls; it is set
     * before the request and cleared by every subscriber callback.
     */
    private static boolean showingPhonePermAlert = false;
    private AppConfigDataPrefs mAppConfigDataPrefs;
    /**
     * Holds the cached home module id that getHomeScreenModuleId returns.
     */
    private HomeModuleIds mHomeModuleIds = new HomeModuleIds();
    /**
     * Null until doCopyLocationsDb finds or copies the database, so getCityList and getZipList
     * return null before that, which can include right after construction because the copy runs on
     * an AsyncTask.
     */
    private PlaceAutoCompleteCredentials mPlaceCredentials;
    private Context mAppContext;

    private SmartAppCredentials(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // activity passed in by the first caller.
        mAppContext = context.getApplicationContext();

        mAppConfigDataPrefs = AppConfigDataPrefs.getInstance(mAppContext);
        // Both calls finish later than the constructor: the permission result arrives in a
        // subscriber and the database copy runs on an AsyncTask.
        setMDG();
        copyLocationsDbIfNotExist(true);
    }

    public static boolean isShowingPhonePermAlert() {
        return showingPhonePermAlert;
    }

    public static void setShowingPhonePermAlert(boolean showingPhonePermAlert) {
        SmartAppCredentials.showingPhonePermAlert = showingPhonePermAlert;
    }

    public static SmartAppCredentials getInstance(Context context) {
        if (self == null) {
            self = new SmartAppCredentials(context);
        }
        return self;
    }

    public ConfigJsonAppFeaturesData getAppFeatureData() {
        AndroidAppConfigJsonData androidAppConfigJsonData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
        return androidAppConfigJsonData != null ? androidAppConfigJsonData.appFeaturesConfigData : null;
    }

    /**
     * Returns false when there is no app config in prefs.
     */
    public boolean isStandAloneModeEnabled() {
        ConfigJsonAppFeaturesData appFeaturesData = getAppFeatureData();
        return appFeaturesData != null && appFeaturesData.standAloneMode;
    }

    public boolean hasFlyout() {
        AndroidAppConfigJsonData appConfigJsonData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();

        if (appConfigJsonData != null && appConfigJsonData.applicationConfigData != null && appConfigJsonData.applicationConfigData.configData != null) {

            return appConfigJsonData.applicationConfigData.configData.hasFlyout;
        }
        return false;
    }

    /**
     * The application's config data, or null when the app config, its application section or
     * that section's config data is missing.
     */
    private ConfigJsonApplicationConfigData getApplicationConfigData() {
        AndroidAppConfigJsonData appConfigJsonData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
        return (appConfigJsonData != null && appConfigJsonData.applicationConfigData != null)
                ? appConfigJsonData.applicationConfigData.configData : null;
    }

    public AnalyticsCredentials getAnalyticsCredentials() {
        // configData is checked, since the AnalyticsCredentials constructor reads its fields
        // directly.
        ConfigJsonApplicationConfigData configData = getApplicationConfigData();
        return configData != null ? new AnalyticsCredentials(configData) : null;
    }

    /**
     * Null without config data; doRegisterDeviceToMCDBackOffice and isCellforceEnabledInApp stop
     * early in that case.
     */
    public BackOfficeCredentials getBackOfficeCredentials() {
        ConfigJsonApplicationConfigData configData = getApplicationConfigData();
        return configData != null ? new BackOfficeCredentials(configData) : null;
    }

    /**
     * Reads the "MDG" key of "RegistrationPrefs"; setMDG treats both null and empty as not yet
     * created.
     */
    public String getMDG() {
        return ModuleUtilities.getStringValueFromSharedPreferences(mAppContext, "MDG", "RegistrationPrefs");
    }

    /**
     * If no MDG is saved yet, requests the phone state permission and generates one once it is granted.
     *
     * @return the saved MDG; may still be empty while the permission request is pending
     */
    public String setMDG() {
        String mdg = getMDG();

        if (TextUtils.isEmpty(mdg)) { // not created yet
            // While a request is pending, a second caller starts no new request and just gets the
            // current, still empty, value.
            if (!isShowingPhonePermAlert()) {
                setShowingPhonePermAlert(true);
                RxPermissions.getInstance(mAppContext).request(Manifest.permission.READ_PHONE_STATE)
                        .subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {
                                setShowingPhonePermAlert(false);
                            }

                            @Override
                            public void onError(Throwable e) {
                                setShowingPhonePermAlert(false);
                                String err = mAppContext.getString(R.string.Permission_error);
                                DebugLog.d(err);
                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                setShowingPhonePermAlert(false);
                                // Only a granted permission leads to a stored value; on refusal or
                                // error nothing is saved and the flag is cleared, so the next
                                // setMDG call asks again.
                                if (aBoolean) {
                                    generateAndSaveMDG();
                                } else {
                                    DebugLog.d(mAppContext.getString(R.string.Permission_not_granted));
                                }
                            }
                        });
            }

            // Read again right away; unless the subscriber has already run, this is still empty,
            // so callers must allow for an empty result and call getMDG later.
            mdg = getMDG();
        }

        return mdg;
    }

    public String getGCMSenderId() {
        // Returns null when there is no app config, application config or config data.
        ConfigJsonApplicationConfigData configData = getApplicationConfigData();
        return configData != null ? configData.gcmSenderId : null;
    }

    /**
     * get a MCD id from shared preference
     *
     * @return may be null or empty if it does not saved.
     */
    public String getMUG() {
        return ModuleUtilities.getStringValueFromSharedPreferences(mAppContext, "MUG", "RegistrationPrefs");
    }

    /**
     * save the given MCD id into shared preference
     */
    public void setMUG(String mugValue) {

        // Mode 0 is Context.MODE_PRIVATE; getMUG reads the same file and key.
        SharedPreferences prefs = mAppContext.getSharedPreferences("RegistrationPrefs", 0);

        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("MUG", mugValue);

        // commit writes synchronously, so a getMUG call right after this sees the new value.
        prefEditor.commit();
    }

    /**
     * With true, the request runs in a RegisterDeviceTask, away from the calling thread; with
     * false, the caller blocks until the HTTP exchange ends.
     */
    public void registerDeviceToMCDBackOffice(boolean asyncTask) {
        if (asyncTask) {
            // The three null arguments are ignored by doInBackground.
            new RegisterDeviceTask().execute((String) null, (String) null, (String) null);
        } else {
            doRegisterDeviceToMCDBackOffice();
        }
    }

    /**
     * Builds the request from BackOfficeCredentials and the GCM token, sends it through HttpUtils,
     * and only logs the outcome; nothing is returned or stored.
     */
    private void doRegisterDeviceToMCDBackOffice() {
        BackOfficeCredentials backOfficeCredentials = getBackOfficeCredentials();
        if (backOfficeCredentials == null) {
            DebugLog.d("No app config for MCD registration");
            return;
        }

        // Create http header
        ContentValues headerContentValues = new ContentValues();
        headerContentValues.put("Accept", "application/json");
        headerContentValues.put("Content-type", "application/json encoding=utf-8");


        try {
            // build app JSONObject
            JSONObject applicationJSON = new JSONObject();
            applicationJSON.put("type", "Application");
            applicationJSON.put("packageId", backOfficeCredentials.backOfficePackageId);

            // build platform JSONObject
            JSONObject platformTypeJSONObject = new JSONObject();
            platformTypeJSONObject.put("name", "Android");

            // build request body
            JSONObject bodyContentJSONObject = new JSONObject();
            bodyContentJSONObject.put("allowPush", true);
            String gcmToken = GCMManager.getInstance(mAppContext).getGcmToken();
            DebugLog.d("Register MCD: gcmToken=" + gcmToken);
            // deviceId is left out when no GCM token exists yet, rather than sent as an empty
            // string.
            if (!TextUtils.isEmpty(gcmToken)) {
                bodyContentJSONObject.put("deviceId", gcmToken);
            }
            bodyContentJSONObject.put("deviceUDID", Build.MODEL);
            bodyContentJSONObject.put("oSVersion", Build.VERSION.RELEASE);
            bodyContentJSONObject.put("platformType", platformTypeJSONObject);
            bodyContentJSONObject.put("application", applicationJSON);
            bodyContentJSONObject.put("compileMode", backOfficeCredentials.compileMode);

            // HttpUtils builds a POST with the headers and the JSON body; a null return is treated
            // as a connection error.
            HttpURLConnection urlConnection = HttpUtils.getUrlConnection(mAppContext, "POST", backOfficeCredentials.backOfficeGCMRegistrationURL, null, headerContentValues, false, null, null, false, bodyContentJSONObject, false);
            if (urlConnection != null) {
                // The status is only logged; under HttpURLConnection an error status makes
                // getInputStream throw an IOException, which the catch below logs.
                int respondCode = urlConnection.getResponseCode();
                DebugLog.d("Register device to MCD: respondCode=" + respondCode);

                InputStream is = urlConnection.getInputStream();
                if (is == null) {
                    DebugLog.d("Can't get input stream from respond. Registration failed maybe");
                }
            } else {
                DebugLog.d("URL connection error");
            }


        } catch (JSONException e) {
            DebugLog.e(e);
        } catch (IOException e) {
            DebugLog.e(e);
        }


    }

    // ** Gimbal **//

    /**
     * If GCM already has a sender id, gimbal follows the dashboard setting.
     * Otherwise gimbal is enabled only if selected in dashboard and the configured gcm sender id isn't empty.
     */
    public boolean isGimbalEnabledInApp() {
        // Trace: if GCMManager has a valid sender id and this feature's config exists, its enabled
        // flag is returned as is. If there is no config, control falls to the second check, which
        // then also returns false.
        String senderId = GCMManager.getInstance(mAppContext).getGcmSenderId();
        if (AppUtility.isValidString(senderId)) {
            ConfigJsonGimbalData configJsonGimbalData = getConfigJsonGimbalData();

            if (configJsonGimbalData != null) {
                return configJsonGimbalData.mEnabled;
            }
        }

        // Reached when GCMManager has no valid sender id. Here the flag must be true and the app
        // config's gcmSenderId must be non-empty; for example, flag true with an empty config
        // sender id gives false.
        ConfigJsonGimbalData configJsonGimbalData = getConfigJsonGimbalData();
        return  (configJsonGimbalData != null)
                && configJsonGimbalData.mEnabled
                && (!TextUtils.isEmpty(getGCMSenderId()));
    }

    public String getGimbalApiKey() {
        ConfigJsonGimbalData configJsonGimbalData = getConfigJsonGimbalData();
        return configJsonGimbalData != null
                ? configJsonGimbalData.mGimbalApiKey
                : null;
    }

    public String getGimbalOptInUrl() {
        ConfigJsonGimbalData configJsonGimbalData = getConfigJsonGimbalData();
        return configJsonGimbalData != null
                ? configJsonGimbalData.mOptInUrl
                : null;
    }

    public boolean isUsingGimbalCustomOptIn() {
        // A null config gives a null URL, so custom opt-in is true only when a non-empty opt-in
        // URL is configured.
        return !TextUtils.isEmpty(getGimbalOptInUrl());
    }

    private ConfigJsonGimbalData getConfigJsonGimbalData() {
        ConfigJsonAppFeaturesData appFeaturesData = getAppFeatureData();
        return appFeaturesData != null ? appFeaturesData.mGimbalConfig : null;
    }

    // ** Cellforce **//

    public boolean isCellforceEnabledInApp() {
        // Requires both a valid backOfficePackageId and the enabled flag; a missing config at
        // either stage gives false.
        BackOfficeCredentials backOfficeCredentials = getBackOfficeCredentials();

        if (backOfficeCredentials == null || !AppUtility.isValidString(backOfficeCredentials.backOfficePackageId)) {
            return false;
        }

        ConfigJsonCellforceData configJsonCellforceData = getCellforceConfigData();

        return configJsonCellforceData != null
                ? configJsonCellforceData.mEnabled
                : false;
    }

    public ConfigJsonCellforceData getCellforceConfigData() {
        ConfigJsonAppFeaturesData appFeaturesData = getAppFeatureData();
        return appFeaturesData != null ? appFeaturesData.mCellforceConfig : null;
    }

    // ** Jumio **//
    public boolean isJumioFastFillEnabledInApp() {

        ConfigJsonAppFeaturesData appFeaturesData = getAppFeatureData();
        // The conditional binds looser than &&, so both null checks guard the read of mEnabled.
        return appFeaturesData != null && appFeaturesData.mFastFillConfig != null
                ? appFeaturesData.mFastFillConfig.mEnabled
                : false;
    }

    /**
     * Called only from the permission subscriber after READ_PHONE_STATE is granted; the hash input
     * is the "mobilesmith-android" prefix joined to AppUtility.generateDeviceId.
     */
    private void generateAndSaveMDG() {
        String dg = "mobilesmith-android" + AppUtility.generateDeviceId(mAppContext);
        String mdg = AppUtility.generateHash(dg, null);

        SharedPreferences prefs = mAppContext.getSharedPreferences("RegistrationPrefs", 0);

        SharedPreferences.Editor prefEditor = prefs.edit();
        // The generated value reaches the log only in debug mode.
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("MDG", mdg);
        }
        prefEditor.putString("MDG", mdg);

        prefEditor.commit();
    }

    public ArrayList<String> getCityList() {
        return mPlaceCredentials != null ? mPlaceCredentials.mCityList : null;
    }

    public ArrayList<String> getZipList() {
        return mPlaceCredentials != null ? mPlaceCredentials.mZipList : null;
    }

    /**
     * The constructor passes true, so the first copy runs in a CopyLocationsDbTask.
     */
    public void copyLocationsDbIfNotExist(boolean asyncTask) {
        if (asyncTask) {
            new CopyLocationsDbTask().execute();
        } else {
            doCopyLocationsDb();
        }
    }

    /**
     * Returns "OK" when the database already exists or was just copied, and otherwise the
     * IOException message. The city and zip lists are loaded only on "OK"; for example, a failed
     * copy with message "disk full" returns "disk full" and mPlaceCredentials stays null.
     */
    private String doCopyLocationsDb() {
        String ret = "OK";
        boolean val = DatabaseUtilities.doesDatabaseExist(mAppContext, "locations.sqlite");
        if (!val) { // DB doesn't exist, so copy DB from apk
            try {
                DatabaseUtilities.copyDatabaseToAppData(mAppContext, "locations.sqlite");
            } catch (IOException e) {
                ret = e.getMessage();
                DebugLog.e(e);
            }
        }

        if (ret.equals("OK")) { // DB exists or just copied
            // create autocomplete credentials
            if (mPlaceCredentials == null) {
                mPlaceCredentials = new PlaceAutoCompleteCredentials();
            }
        }

        return ret;
    }

    /**
     * The value comes from the HomeModuleIds cache after the first non-null result.
     */
    public String getHomeScreenModuleId() {

        return mHomeModuleIds.getHomeModuleId();
    }


    ////////// Inner classes ////////////

    public class AnalyticsCredentials {
        public final String mProvider;
        public final String mKey;
        public final boolean mEnabled;

        /**
         * Copies the three analytics fields. The argument must be non-null, which
         * getAnalyticsCredentials ensures before calling.
         */
        public AnalyticsCredentials(ConfigJsonApplicationConfigData configJsonApplicationConfigData) {
            mProvider = configJsonApplicationConfigData.analyticsProvider;
            mKey = configJsonApplicationConfigData.analyticsKey;
            mEnabled = configJsonApplicationConfigData.analyticsEnabled;
        }
    }

    public class BackOfficeCredentials {
        public String backOfficePackageId;
        public String backOfficeURL;
        public String backOfficeGCMRegistrationURL;
        public String compileMode;
        public String appScheme;

        public BackOfficeCredentials(ConfigJsonApplicationConfigData applicationConfigData) {
            backOfficePackageId = applicationConfigData.backOfficePackageId;
            backOfficeURL = applicationConfigData.backOfficeURL;
            backOfficeGCMRegistrationURL = applicationConfigData.backOfficeGCMRegistrationURL;
            compileMode = applicationConfigData.compileMode;
            // appScheme is the package id with every dot removed, so "com.example.app" becomes
            // "comexampleapp"; an id that fails isValidString is kept as it is.
            appScheme = applicationConfigData.backOfficePackageId;
            if (AppUtility.isValidString(appScheme)) {
                appScheme = appScheme.replace(".", "");
            }
        }
    }

    public class PlaceAutoCompleteCredentials {
        public ArrayList<String> mCityList;
        public ArrayList<String> mZipList;

        /**
         * Runs two database queries in the constructor, so doCopyLocationsDb builds it on the
         * background thread when it runs on the async path.
         */
        public PlaceAutoCompleteCredentials() {
            LocationsDbOpenHelper ldoh = new LocationsDbOpenHelper(mAppContext);
            // get city list
            mCityList = ldoh.matchCities(null);
            // get zipcode list
            mZipList = ldoh.matchZipcodes(null);
        }
    }

    /**
     * The returned string goes to onPostExecute, which only calls super, so a copy failure shows
     * only in the log.
     */
    private class CopyLocationsDbTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return doCopyLocationsDb();
        }

        @Override
        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);
        }
    }

    /**
     * While mHomeModuleId is null, every call reads the config again, so a config saved later is
     * still picked up until an id is found; after that, the id stays fixed.
     */
    private class HomeModuleIds {
        private String mHomeModuleId;

        public String getHomeModuleId() {

            if (mHomeModuleId == null) {
                AndroidAppConfigJsonData appConfigJsonData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();

                if (appConfigJsonData != null) {
                    // Priority: first the first tab's id, then the flyout default module when
                    // hasFlyout is set, then the first module's id. For example, no tabs,
                    // hasFlyout false and two modules give modulesConfigData[0].id.
                    if (appConfigJsonData.tabsConfigData != null && appConfigJsonData.tabsConfigData.length > 0) {
                        mHomeModuleId = appConfigJsonData.tabsConfigData[0].id;
                    } else if (appConfigJsonData.applicationConfigData.configData != null && appConfigJsonData.applicationConfigData.configData.hasFlyout) {
                        mHomeModuleId = appConfigJsonData.applicationConfigData.configData.flyoutDefaultModuleID;
                    } else if (appConfigJsonData.modulesConfigData != null && appConfigJsonData.modulesConfigData.length > 0) {
                        mHomeModuleId = appConfigJsonData.modulesConfigData[0].id;
                    }
                }
            }

            return mHomeModuleId;
        }
    }

    /**
     * Always returns null; the registration result is only logged inside
     * doRegisterDeviceToMCDBackOffice.
     */
    private class RegisterDeviceTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            doRegisterDeviceToMCDBackOffice();

            return null;
        }
    }
}
