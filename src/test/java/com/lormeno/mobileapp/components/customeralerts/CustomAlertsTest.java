/*
 * Runs custom alerts for a list module and a flex module against a real database and the
 * Robolectric alarm and notification shadows. `setUp` saves the module's alert settings and fills
 * its table with events at fixed offsets from the current minute. Each test calls a static
 * `CustomAlertNotifyService` helper, then runs the service intent it started, then checks the
 * alarms scheduled. Alarm times are event time minus each alert time. Only events that parse and
 * whose alarm is still ahead get one. In manual mode only items switched on through
 * `CustomAlertManager` get alarms, and those are tracked per module and item.
 */
package com.lormeno.mobileapp.components.customeralerts;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.lormeno.mobileapp.Singletons;
import com.lormeno.mobileapp.config_json.ConfigJsonCustomAlertData;
import com.lormeno.mobileapp.database.DatabaseManager;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.database.tables.CustomAlertItemsTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.services.CustomAlertNotifyService;
import com.lormeno.mobileapp.ui.utilities.DateFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.LongStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Custom alerts of a list module as the app runs them: the content download stores the module's
 * alert settings and asks CustomAlertNotifyService to schedule; the service reads the module's rows
 * and sets one alarm per coming event and chosen alert time; a due alarm posts a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomAlertsTest {

    private static final String MBO = "501";
    /**
     * One hour in milliseconds, used for the event offsets and the expected alarm times.
     */
    private static final long HOUR = 3600 * 1000L;

    private Application mApp;
    private long mMinute;

    @Before
    public void setUp() throws Exception {
        // Resetting these singletons gives each test an empty database and fresh prefs, so no
        // alarms or active items carry over.
        Singletons.reset(DatabaseManager.class, CustomAlertItemsTable.class, CustomAlertManager.class,
                ModuleConfigJsonPrefs.class, ConfigJsonModulesTable.class);
        mApp = RuntimeEnvironment.getApplication();
        // The time is rounded down to the whole minute, for example 12:34:56.789 becomes
        // 12:34:00.000. Event times written to the minute then parse back to exactly `mMinute`
        // plus their offset.
        mMinute = System.currentTimeMillis() / 60000 * 60000;
        // By default the alert comes 3600 seconds, or one hour, before each event. The message is
        // built from `messageBefore`, the event name and `messageAfter`.
        JSONObject alertJO = new JSONObject().put("dateTimeField", "eventDate").put("eventNameField", "title")
                .put("firstAlertDefaultInSecs", 3600).put("messageBefore", "Reminder:").put("messageAfter", "starts soon")
                .put("alertType", "auto");
        ModuleConfigJsonPrefs.getInstance(mApp).saveModuleConfigJsonString(MBO, new JSONObject().put("customAlert", alertJO).toString());
        // Builds the module's alert prefs from the config, which is where `getAlertTimesInSecs`
        // later reads its default.
        new CustomAlertPrefs(mApp, MBO, new ConfigJsonCustomAlertData(alertJO, false));

        ListDataTable table = new ListDataTable(mApp, MBO);
        table.createTableIfNotExists(new JSONArray());
        // The events are g1 at 48 hours and g6 at 60 hours, and g5 at 72 hours in a T-separated
        // format. Against these are g2 in the past, g3 only 30 minutes away, and g4 with no date.
        table.insertContentsToDataTable(new ArrayList<>(Arrays.asList(row("guid", "g1", "Concert", at(48 * HOUR)),
                row("guid", "g2", "Past show", at(-24 * HOUR)), row("guid", "g3", "Too soon", at(HOUR / 2)),
                row("guid", "g4", "No date", "soon"), row("guid", "g6", "Late show", at(60 * HOUR)),
                row("guid", "g5", "Talk", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(mMinute + 72 * HOUR)))), true, false);
    }

    /** As the pickers save it; of the rows at 48 and 60 hours from now, one is a PM time. */
    private String at(long fromNow) {
        // Writes the time in the same format that `DateFormatter` uses.
        return new SimpleDateFormat(DateFormatter.DATE_TIME_FORMAT, Locale.US).format(mMinute + fromNow);
    }

    private static ContentValues row(String guidKey, String guid, String title, String date) {
        ContentValues values = new ContentValues();
        values.put(guidKey, guid);
        values.put("title", title);
        values.put("eventDate", date);
        return values;
    }

    /** Runs the request that the static helper just started, as the system would. */
    private void runStartedService() {
        // The intent just started is taken from the shadow. `handleIntent` then runs the service's
        // work synchronously.
        Intent intent = shadowOf(mApp).getNextStartedService();
        Robolectric.buildIntentService(CustomAlertNotifyService.class, intent).create().handleIntent();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The alarms set, as times from the current minute. */
    private void assertAlarms(String message, long... fromNow) {
        // The expected and actual times are compared as sorted strings, so a failure shows both
        // lists in full.
        assertEquals(message, Arrays.toString(LongStream.of(fromNow).map(t -> mMinute + t).toArray()),
                Arrays.toString(alarms().stream().mapToLong(a -> a.triggerAtTime).sorted().toArray()));
    }

    private static ArrayList<Long> secs(Long... secs) {
        return new ArrayList<>(Arrays.asList(secs));
    }

    @Test
    public void autoAlertsAreSetForComingEventsAndADueOnePostsItsNotification() {
        CustomAlertNotifyService.scheduleAutoAlerts(mApp, MBO, false);
        runStartedService();

        // With one hour before: g1 gives 48−1=47, g6 gives 59, and the T-format g5 gives 71. g3's
        // alarm would be 30 minutes ago, and g2 and g4 get none.
        assertAlarms("past, too close and undated events get none", 47 * HOUR, 59 * HOUR, 71 * HOUR);
        // The pending intent's saved intent carries the alert's title and message extras.
        Intent due = shadowOf(alarms().stream().filter(a -> a.triggerAtTime == mMinute + 47 * HOUR).findFirst().get()
                .operation).getSavedIntent();
        assertEquals("Concert", due.getStringExtra("key_alert_title"));
        assertEquals("Reminder: Concert starts soon", due.getStringExtra("key_alert_msg"));

        // Handing the due intent back to the service is what posts the notification.
        Robolectric.buildIntentService(CustomAlertNotifyService.class, due).create().handleIntent();
        List<Notification> posted = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Concert", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Reminder: Concert starts soon", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void newAlertTimesReplaceTheModulesEarlierAlarms() {
        CustomAlertNotifyService.scheduleAutoAlerts(mApp, MBO, false);
        runStartedService();
        CustomAlertPrefs prefs = new CustomAlertPrefs(mApp, MBO);
        prefs.setAlertTimesInSecs(secs(86400L, 600L));
        // Alert times are stored in ascending order.
        assertEquals(secs(600L, 86400L), prefs.getAlertTimesInSecs());

        CustomAlertNotifyService.scheduleAutoAlerts(mApp, MBO, false);
        runStartedService();
        // With 10 minutes and 24 hours: g3 at 30 minutes gives 20 minutes only. g1 gives 48h−10m
        // and 24h, g6 gives 60h−10m and 36h, and g5 gives 72h−10m and 48h. The one-hour alarms are
        // gone.
        assertAlarms("", HOUR / 2 - 600000, 24 * HOUR, 36 * HOUR, 48 * HOUR - 600000, 48 * HOUR, 60 * HOUR - 600000, 72 * HOUR - 600000);

        // Applying the config again with a 7200-second default keeps the times already chosen.
        new CustomAlertPrefs(mApp, MBO, new ConfigJsonCustomAlertData("eventDate", 7200, "title", "", "", "auto"));
        assertEquals("the user's choice stays over the config default", secs(600L, 86400L), prefs.getAlertTimesInSecs());
    }

    @Test
    public void manualAlertsAreSetAndDeletedPerItem() {
        new CustomAlertPrefs(mApp, MBO, new ConfigJsonCustomAlertData("eventDate", 3600, "title", "", "", "manual"));
        // The "manual" `alertType` switches the module to manual mode.
        assertTrue(new CustomAlertPrefs(mApp, MBO).isManual());
        CustomAlertManager manager = CustomAlertManager.getInstance(mApp);
        assertFalse(manager.isActiveAlert(MBO, "g1"));

        // The last argument false selects the list table, where items are keyed by the guid
        // column.
        CustomAlertNotifyService.addManualAlert(mApp, MBO, "g1", false);
        runStartedService();
        assertTrue(manager.isActiveAlert(MBO, "g1"));
        // Being active is tracked per module and item, so 502 and g5 stay off.
        assertFalse(manager.isActiveAlert("502", "g1"));
        assertFalse(manager.isActiveAlert(MBO, "g5"));
        // Only g1 gets an alarm, at the default of one hour before, 47 hours.
        assertAlarms("", 47 * HOUR);
        assertEquals("alert_broadcast", shadowOf(mApp).getBroadcastIntents().get(0).getAction());

        new CustomAlertPrefs(mApp, MBO).setAlertTimesInSecs(secs(7200L));
        CustomAlertNotifyService.scheduleManualAlerts(mApp, MBO, false);
        runStartedService();
        // Rescheduling at 7200 seconds moves g1's alarm to 46 hours, and g5 still gets none.
        assertAlarms("only items the user turned on", 46 * HOUR);

        // An empty entry for g1 in module 502 shows that deleting is limited to one module.
        manager.addManualAlerts(new ArrayList<CustomAlertMessage>(), "502", "g1", false);
        CustomAlertNotifyService.deleteManualAlert(mApp, MBO, "g1", false);
        runStartedService();
        assertFalse(manager.isActiveAlert(MBO, "g1"));
        assertTrue("the same item in another module keeps its alert", manager.isActiveAlert("502", "g1"));
        assertAlarms("none left");
    }

    @Test
    public void flexModulesUseTheirOwnTableWhoseItemsAreKeyedByGUID() {
        // Module 601 is a flex module in manual mode, with its own table and its own alert prefs.
        new CustomAlertPrefs(mApp, "601", new ConfigJsonCustomAlertData("eventDate", 3600, "title", "", "", "manual"));
        FlexModuleDataTable flex = new FlexModuleDataTable(mApp, "601");
        flex.createTableIfNotExists(new JSONArray());
        flex.insertContentsToDataTable(new ArrayList<>(Arrays.asList(row("GUID", "G1", "Match", at(48 * HOUR)),
                row("GUID", "G2", "Final", at(72 * HOUR)))), true, false);

        // True selects the flex table, whose items are keyed by the GUID column.
        CustomAlertNotifyService.addManualAlert(mApp, "601", "G1", true);
        runStartedService();
        assertTrue(CustomAlertManager.getInstance(mApp).isActiveAlert("601", "G1"));
        new CustomAlertPrefs(mApp, "601").setAlertTimesInSecs(secs(7200L));
        CustomAlertNotifyService.scheduleManualAlerts(mApp, "601", true);
        runStartedService();
        assertAlarms("", 46 * HOUR);

        CustomAlertNotifyService.deleteManualAlert(mApp, "601", "G1", true);
        runStartedService();
        assertAlarms("none left");
    }
}
