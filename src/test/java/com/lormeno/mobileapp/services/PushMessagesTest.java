/*
 * Checks the push path: device registration on first start, and messages delivered by starting
 * MSGcmMessageListenerService directly with the extras a push would carry. When the activity is in
 * front, a message shows as on-screen text. After finish or Home it becomes a notification, read
 * through Robolectric's NotificationManager shadow. The last test takes the intent a notification
 * tap would send and opens the app with it, checking that the linked module's content appears.
 */
package com.lormeno.mobileapp.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lormeno.mobileapp.AppDriver;
import com.lormeno.mobileapp.StubServerTest;
import com.lormeno.mobileapp.managers.GCMManager;
import com.lormeno.mobileapp.services.gcm.MSGcmMessageListenerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: the first start gets a token and registers the device on the server; a message is shown,
 * and a notification's tap opens the module it names.
 */
public class PushMessagesTest extends StubServerTest {

    private AppDriver mApp;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mApp = AppDriver.launch().click("Next").click("Done");
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstStartRegistersDeviceAndSecondStartDoesNot() {
        String token = GCMManager.getInstance(mContext).getGcmToken();
        // received returns the posts the stub server recorded for that path; a single one means
        // the device registered once.
        List<Map<String, String>> posts = mServer.received("/devices/register");
        assertEquals(1, posts.size());
        assertEquals(token, posts.get(0).get("deviceId"));
        assertTrue(posts.get(0).get("application").contains("com.lormeno.mobileapp"));

        mApp.finish();
        // Relaunching after finish must not post again, since this device was already registered.
        AppDriver.launch();
        assertEquals(1, mServer.received("/devices/register").size());
    }

    private void deliver(String message) {
        mContext.startService(new Intent(mContext, MSGcmMessageListenerService.class)
                .putExtra("from", "4711").putExtra("Message", message).putExtra("Badge", "1"));
        mApp.settle();
    }

    @Test
    public void messageShownAsAlertInForegroundAndAsNotificationInBackground() {
        deliver("Your statement is ready");
        assertTrue(mApp.texts().toString(), mApp.texts().contains("Your statement is ready"));
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification while the app is in front; the message appears as text instead.
        assertEquals(0, shadowOf(nm).size());

        mApp.finish();
        deliver("Rates have changed");
        // After finish, the next message becomes the only notification, and its content text is
        // the message.
        assertEquals(1, shadowOf(nm).size());
        assertEquals("Rates have changed", String.valueOf(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText()));
    }

    @Test
    public void notificationTapOpensTheModuleTheMessageNames() throws Exception {
        // the user leaves the app with Home
        mApp.home();
        // This message uses another set of extras: sender, title, description and a url that links
        // to module 1001.
        mContext.startService(new Intent(mContext, MSGcmMessageListenerService.class).putExtra("sender", "cellforce")
                .putExtra("title", "Savings").putExtra("description", "Read the news").putExtra("url", "comlormenomobileapp://launch/1001"));
        mApp.settle();
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The PendingIntent's shadow gives the Intent a tap would send; resolveActivity shows that
        // an activity in the app handles it.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertNotNull(mContext.getPackageManager().resolveActivity(tap, 0));
        // the tap clears the task: the stopped activity is replaced by the one it starts
        mApp.finish();
        // Opening with the tap intent must show the linked module's content, here the text "New
        // savings account".
        AppDriver opened = AppDriver.open(tap);
        assertTrue(opened.texts().toString(), opened.texts().contains("New savings account"));
    }
}
