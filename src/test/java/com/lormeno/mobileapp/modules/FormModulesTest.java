/*
 * Fills and submits the "Feedback" and "Register" forms through the running app and checks what
 * the stub server received. Submission goes through the options menu item. The registration test
 * then opens "Settings" to check that the submitted details are kept and shown again.
 */
package com.lormeno.mobileapp.modules;

import com.lormeno.mobileapp.AppDriver;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.StubServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The "Feedback" form and "Register" submit to the server; the registration is kept and shown again from "Settings". */
public class FormModulesTest extends StubServerTest {

    /**
     * Every test enters past the two opening screens ("Next", "Done") and opens the module from
     * "All Modules".
     */
    private static AppDriver open(String title) {
        return AppDriver.launch().click("Next").click("Done").click("All Modules").click(title);
    }

    @Test
    public void feedbackIsSentOnlyWithEveryRequiredField() {
        AppDriver app = open("Feedback").enter("Name", "Ann").enter("Email", "ann@example.com");
        app.menu(R.id.options_menu_item_reg_submit);
        // With "Message" still empty, submission is refused with a toast, and nothing reaches the
        // server.
        assertEquals("Please fill in all fields.", ShadowToast.getTextOfLatestToast());
        assertTrue(mServer.received("/upload/feedback").isEmpty());

        app.enter("Message", "Great app").menu(R.id.options_menu_item_reg_submit);
        List<Map<String, String>> sent = mServer.received("/upload/feedback");
        assertEquals(1, sent.size());
        assertEquals("Ann", sent.get(0).get("name"));
        assertEquals("ann@example.com", sent.get(0).get("email"));
        assertEquals("Great app", sent.get(0).get("message"));
        // After a successful send the form closes; "Reading List" on screen shows the app is back
        // from the form.
        assertNotNull("the form closed", app.find("Reading List"));
        app.finish();
    }

    @Test
    public void aRegistrationIsSentStoredAndShownAgainFromSettings() {
        AppDriver app = open("Settings").click("View your registration details");
        // With nothing registered yet, the details entry does not open a screen, so the Settings
        // text is still visible.
        assertNotNull("nothing registered yet: settings stay", app.find("Show the app instructions again"));
        app.back().click("Register").enter("First name", "Ann").enter("Last name", "Lee").enter("Email", "ann@example.com");
        app.menu(R.id.options_menu_item_reg_submit);
        List<Map<String, String>> sent = mServer.received("/upload/registration");
        assertEquals(1, sent.size());
        assertEquals("Lee", sent.get(0).get("lastName"));

        app.click("Settings").click("View your registration details");
        // The registered first name, last name and email all reappear on the details screen.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Ann", "Lee", "ann@example.com")));
        app.finish();
    }
}
