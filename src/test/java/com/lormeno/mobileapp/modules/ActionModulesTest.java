/*
 * Opens each action module from "All Modules" in the full app and checks the platform intent it
 * starts. `started` skips the permission-request activities that `AppDriver` answered, so only
 * real targets are compared. The data is compared as scheme plus scheme-specific part, which is
 * the decoded form, so the geo query with spaces can be written as typed.
 */
package com.lormeno.mobileapp.modules;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.lormeno.mobileapp.AppDriver;
import com.lormeno.mobileapp.StubServerTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The call, email and map modules start the platform's dialer, mail and map apps on their configured data. */
public class ActionModulesTest extends StubServerTest {

    /** The next activity the app started, past the permission requests AppDriver answered. */
    private static Intent started(AppDriver app) {
        Intent intent;
        // Drains started activities until one is not a permission request; null means nothing else
        // was started.
        do {
            intent = shadowOf(app.activity()).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    @Test
    public void eachActionModuleStartsItsIntentOnTheConfiguredData() {
        AppDriver app = AppDriver.launch().click("Next").click("Done");
        // Drops the activity started during launch, so the loop reads only what each module click
        // starts.
        started(app);
        String[][] cases = {
                {"Call Us", Intent.ACTION_DIAL, "tel:5550100"},
                {"Email Us", Intent.ACTION_SENDTO, "mailto:help@lormeno.example"},
                {"Find Us", Intent.ACTION_VIEW, "geo:0,0?q=1 Main Street, Springfield"},
        };
        app.click("All Modules");
        for (String[] c : cases) {
            app.click(c[0]);
            Intent intent = started(app);
            assertEquals(c[0], c[1], intent.getAction());
            // The message `c[0]` names the failing module, and `getSchemeSpecificPart` returns the
            // decoded text after the scheme.
            assertEquals(c[0], c[2], intent.getScheme() + ":" + intent.getData().getSchemeSpecificPart());
        }
        app.finish();
    }
}
