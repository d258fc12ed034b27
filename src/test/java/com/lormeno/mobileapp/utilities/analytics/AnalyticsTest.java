package com.lormeno.mobileapp.utilities.analytics;

import com.lormeno.mobileapp.AppDriver;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.StubServerTest;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.FileIOUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Analytics as the app starts it from a configuration that switches it on for a provider: the
 * provider gets the session and the modules opened.
 */
@Config(application = AnalyticsTest.AnalyticsOnApp.class)
public class AnalyticsTest extends StubServerTest {

    /** The app with analytics switched on for sProvider in the configuration it saves at its start. */
    public static class AnalyticsOnApp extends SmartApplication {
        /**
         * This is static because Robolectric builds the application, not the test, so it must be
         * set before the app is launched.
         */
        static String sProvider;

        @Override
        public void initSmartApplication(String appName, int appIconResId, double deviceAspectRatio,
                int androidConfigRawResourceId) {
            super.initSmartApplication(appName, appIconResId, deviceAspectRatio, androidConfigRawResourceId);
            try {
                // After the base set-up, the raw configuration is read again, analytics is
                // switched on with key-1, and the result is saved.
                JSONObject config = new JSONObject(FileIOUtils.readRawTextFile(this, androidConfigRawResourceId));
                config.getJSONObject("application").getJSONObject("config")
                        .put("analyticsEnabled", true).put("analyticsProvider", sProvider).put("analyticsKey", "key-1");
                AppConfigDataPrefs.getInstance(this).saveAppConfigJsonString(config.toString());
            } catch (Exception e) {
                // Any failure here fails the test instead of letting the app start with analytics
                // left off.
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app with analytics on for this provider and opens News. */
    private AppDriver openNewsWith(String provider) {
        // The provider is read while the app starts, so it must be set before launch.
        AnalyticsOnApp.sProvider = provider;
        return AppDriver.launch().click("Next").click("Done").click("News");
    }

    /** The events (Flurry) or hits (Google) the stand-in recorded. */
    private List<String> events(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Session start and end lines are skipped, so only recorded events and hits are
            // compared.
            if (item.msg.startsWith("event ") || item.msg.startsWith("hit ")) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    @Test
    public void flurryGetsSessionAndModuleViews() {
        openNewsWith("Flurry");
        // Flurry records events only in the session that the activity's onStart opened
        assertEquals(Arrays.asList("event PageView {PageName=Home} for key-1", "event PageView {PageName=News/ListView} for key-1"),
                events("FlurryAgent"));
    }

    /** Google gets the app's name as first screen, a new session, then the modules. */
    @Test
    public void googleGetsScreenViews() {
        AppDriver app = openNewsWith("Google");
        List<String> hits = events("GAv4");
        // The hits serve as the failure message, so a wrong count shows what was sent.
        assertEquals(hits.toString(), 4, hits.size());
        assertTrue(hits.get(0).contains("&cd=" + app.activity().getString(com.lormeno.mobileapp.R.string.app_name)));
        assertTrue(hits.get(1).contains("&sc=start"));
        assertTrue(hits.get(2).contains("&cd=Home"));
        // The tracking id is the analyticsKey saved by AnalyticsOnApp.
        assertTrue(hits.get(3).contains("&cd=News/ListView") && hits.get(3).contains("&tid=key-1"));
    }
}
