/*
 * Runs the app with Gimbal and Cellforce enabled and checks what each feature does against a
 * `StubServerTest` server. `setUp` launches the app through `AppDriver`, saves a copy of the
 * bundled config with both features on, and then starts Gimbal. Communications the Gimbal SDK
 * delivers are shown as dialogs, and visit ones only while Gimbal is active. Cellforce
 * registration, target fetching and location posts are read back from the server's recorded
 * requests. A boot broadcast is checked for starting `GimbalEventService`.
 */
package com.lormeno.mobileapp.components.gimbal;

import android.content.Intent;
import android.os.Looper;

import com.gimbal.android.Communication;
import com.gimbal.android.CommunicationManager;
import com.gimbal.android.Place;
import com.gimbal.android.Push;
import com.gimbal.android.Visit;
import com.lormeno.mobileapp.AppDriver;
import com.lormeno.mobileapp.StubServerTest;
import com.lormeno.mobileapp.components.cellforce.CellforceManager;
import com.lormeno.mobileapp.components.cellforce.CellforcePrefs;
import com.lormeno.mobileapp.components.gimbal.background.GimbalEventService;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Beacons and Cellforce, turned on in a copy of the configuration in the prefs: the activity starts
 * Gimbal, a communication the SDK delivers is shown, Cellforce registers once the phone allows its
 * permission, fetches its targets and posts location events for known targets only, and the boot
 * starts the event service.
 */
public class BeaconsCellforceTest extends StubServerTest {

    private AppDriver mApp;

    @Before
    public void setUp() throws Exception {
        // Clicks past the first two screens by their button labels.
        mApp = AppDriver.launch().click("Next").click("Done");
        // Reads the bundled config from the source tree, by a path relative to the working
        // directory.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/res/raw/android_app_config.json")), StandardCharsets.UTF_8));
        config.getJSONObject("features").getJSONObject("gimbal").put("enabled", true);
        config.getJSONObject("features").getJSONObject("cellforce").put("enabled", true);
        // The copy in the prefs turns both features on without changing the bundled resource.
        AppConfigDataPrefs.getInstance(RuntimeEnvironment.getApplication()).saveAppConfigJsonString(config.toString());
        // Gimbal is started only after the changed config is saved.
        mApp.activity().startGimbal();
        mApp.settle();
    }

    private static Communication comm(String title) {
        return new Communication("c-" + title, title, "Come in", null, System.currentTimeMillis(), 0, null);
    }

    @Test
    public void communicationsShownWhileActivePushesAlways() {
        Visit visit = new Visit(new Place("p1", "Lobby", null), System.currentTimeMillis(), 0);
        // A visit communication delivered while Gimbal is active appears on screen by its title,
        // and OK dismisses it.
        CommunicationManager.getInstance().deliverCommunications(Collections.singletonList(comm("Welcome in")), visit);
        mApp.settle();
        assertTrue(mApp.texts().toString(), mApp.texts().contains("Welcome in"));
        mApp.click("OK");

        // Once Gimbal is inactive, visit communications are dropped but push ones are still shown.
        GimbalPrefs.setGimbalAcitve(mApp.activity(), false);
        CommunicationManager.getInstance().deliverCommunications(Collections.singletonList(comm("Not now")), visit);
        CommunicationManager.getInstance().deliverCommunications(Collections.singletonList(comm("Rate offer")), new Push(Push.PushType.INSTANT));
        mApp.settle();
        assertFalse(mApp.texts().contains("Not now"));
        assertTrue(mApp.texts().contains("Rate offer"));
    }

    @Test
    public void cellforceRegistersAndPostsKnownTargetsOnly() {
        // Registration has already happened during `setUp`: a single "add" request was made.
        assertTrue(new CellforcePrefs(mApp.activity()).getDeviceRegistered());
        List<Map<String, String>> registered = mServer.received("/cellforce/register");
        assertEquals(1, registered.size());
        assertEquals("add", registered.get(0).get("action"));
        // targets are fetched at the start and again once the device is registered
        assertEquals(2, mServer.received("/cellforce/targets").size());

        // Of these two, only `beacon-lobby` leads to a post, because Cellforce posts events only
        // for known targets.
        CellforceManager.getInstance().sendLocationEventFenceAt("fence-elsewhere");
        CellforceManager.getInstance().sendLocationEventBeaconArrival("beacon-lobby");
        mApp.settle();
        List<Map<String, String>> events = mServer.received("/cellforce/location");
        assertEquals(1, events.size());
        // The event carries the target, its type and the arrival, along with the device id sent at
        // registration.
        assertEquals(Arrays.asList("beacon-lobby", "beacon", "arrival", registered.get(0).get("deviceid")),
                Arrays.asList(events.get(0).get("targetid"), events.get(0).get("targettype"), events.get(0).get("location"), events.get(0).get("deviceid")));
    }

    @Test
    public void bootStartsTheEventService() {
        // The activity is finished first, so any service start seen afterwards comes from the boot
        // broadcast.
        mApp.finish();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GimbalEventService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
