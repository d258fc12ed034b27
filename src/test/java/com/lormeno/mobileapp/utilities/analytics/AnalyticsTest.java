package com.lormeno.mobileapp.utilities.analytics;

import com.flurry.android.FlurryAgent;
import com.lormeno.mobileapp.AppDriver;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Analytics as the activity starts it from the configuration (analytics turned on in a copy of
 * the configuration in the prefs): the configured provider gets the session and the modules opened.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnalyticsTest {

    private StubServer mServer;
    private AppDriver mApp;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start();
        mApp = AppDriver.launch().click("Next").click("Done");
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    /** Saves the configuration with analytics on for this provider and lets the activity start analytics. */
    private void startAnalytics(String provider) throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/res/raw/android_app_config.json")), StandardCharsets.UTF_8));
        config.getJSONObject("application").getJSONObject("config")
                .put("analyticsEnabled", "True").put("analyticsProvider", provider).put("analyticsKey", "key-1");
        AppConfigDataPrefs.getInstance(RuntimeEnvironment.getApplication()).saveAppConfigJsonString(config.toString());
        Method start = SmartModuleActivity.class.getDeclaredMethod("startAnalyticService");
        start.setAccessible(true);
        start.invoke(mApp.activity());
    }

    /** The events (Flurry) or hits (Google) the stand-in recorded. */
    private List<String> events(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith("event ") || item.msg.startsWith("hit ")) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    @Test
    public void flurryGetsSessionAndModuleViews() throws Exception {
        startAnalytics("Flurry");
        AnalyticsAgent.startSession(mApp.activity()); // as onStart does
        assertTrue(FlurryAgent.isSessionActive());
        mApp.click("News");
        assertEquals(Collections.singletonList("event PageView {PageName=News/ListView} for key-1"), events("FlurryAgent"));
        mApp.finish();
        assertFalse(FlurryAgent.isSessionActive());
    }

    /** Google gets the app's name as first screen, then the modules; an unknown provider leaves it current. */
    @Test
    public void googleGetsScreenViewsAndUnknownProviderKeepsIt() throws Exception {
        startAnalytics("Google");
        startAnalytics("Nobody");
        mApp.click("News");
        List<String> hits = events("GAv4");
        assertEquals(hits.toString(), 2, hits.size());
        assertTrue(hits.get(0).contains("&cd=" + mApp.activity().getString(com.lormeno.mobileapp.R.string.app_name)));
        assertTrue(hits.get(1).contains("&cd=News/ListView") && hits.get(1).contains("&tid=key-1"));
    }
}
