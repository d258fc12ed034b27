/*
 * Drives the running app through its REST-backed pages with a stub server standing in for the
 * backend. Each test launches the app fresh, clicks through to a page, and checks either the texts
 * and layout the page shows or the bodies the server received.
 */
package com.lormeno.mobileapp.components.rest;

import android.view.ViewGroup;

import com.lormeno.mobileapp.AppDriver;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.StubServerTest;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The REST pages: "Accounts" shows the values its LOAD triggers fetched, its second account below
 * the first, "New Transfer" posts its fields to /rest/transfers once every required field is filled.
 */
public class RestPagesTest extends StubServerTest {

    /**
     * Fluent driver; click and enter return it, so steps chain, and each test gets a new one from
     * setUp.
     */
    private AppDriver mApp;

    @Before
    public void setUp() throws Exception {
        // Every test begins on the screen reached after clicking Next and then Done.
        mApp = AppDriver.launch().click("Next").click("Done");
    }

    @Test
    public void accountsShowsTheLoadedAccount() {
        mApp.click("Accounts");
        // texts() is passed as the message so a failure prints every text actually shown.
        assertTrue(mApp.texts().toString(), mApp.texts().containsAll(Arrays.asList("Everyday Account", "1520.40", "Savings Account")));
        ViewGroup components = mApp.activity().findViewById(R.id.view_content);
        // Touching edges pass, since top may equal the first child's bottom; any vertical overlap
        // fails.
        assertTrue("the second account lies below the first", components.getChildAt(1).getTop() >= components.getChildAt(0).getBottom());
    }

    @Test
    public void newTransferPostsItsFields() {
        mApp.click("All Modules").click("New Transfer");
        // Only the amount is filled here; the Account number field stays empty for the first Send.
        mApp.enter("0.00", "25.00").click("Send");
        // mServer is inherited from StubServerTest, and received lists the bodies posted to a
        // path.
        assertTrue("a required field is empty: not sent", mServer.received("/rest/transfers").isEmpty());
        mApp.enter("Account number", "acc-2").click("Send");
        List<Map<String, String>> sent = mServer.received("/rest/transfers");
        // Exactly one post is expected: the refused first Send must not have queued a second.
        assertEquals(1, sent.size());
        assertEquals("acc-2", sent.get(0).get("to"));
        assertEquals("25.00", sent.get(0).get("amount"));
    }
}
