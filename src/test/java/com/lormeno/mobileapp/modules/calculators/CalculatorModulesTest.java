/*
 * Opens the three calculators as modules through the running app and checks the figures shown on
 * their result screens. `setUp` passes the two opening screens once, and each test goes on from
 * the home screen. `assertShown` prints all visible texts on failure. The stamp duty test also
 * saves a result by name and finds it again under "Settings".
 */
package com.lormeno.mobileapp.modules.calculators;

import com.lormeno.mobileapp.AppDriver;
import com.lormeno.mobileapp.StubServerTest;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The three calculators opened as modules from "All Modules": the figure shown on the result
 * screen, and a saved stamp duty result listed again under Settings.
 */
public class CalculatorModulesTest extends StubServerTest {

    private AppDriver mApp;

    @Before
    public void setUp() throws Exception {
        mApp = AppDriver.launch().click("Next").click("Done");
    }

    private void assertShown(String text) {
        assertTrue(text + " in " + mApp.texts(), mApp.texts().contains(text));
    }

    @Test
    public void borrowingAndRepaymentShowTheirFigures() {
        assertTrue("the form fills the screen", mApp.click("All Modules").click("Borrowing Power").fillsTheModuleArea());
        // 4000 income less 3000 costs leaves 1000 a month; at the default rate plus two (7.75%)
        // over 30 years that borrows $139,584.44.
        mApp.enter("Applicant 1 net monthly income", "4000").enter("Monthly living expenses", "3000")
                .click("Calculate");
        assertShown("$139,584.44");
        // Two back steps return from the result screen past the form to the home screen.
        mApp.back().back().click("All Modules").click("Repayments")
                .enter("Loan amount", "300000").enter("Interest rate", "6").click("Calculate");
        // 300000 at 6% over 30 years is 1798.65 a month, shown rounded to whole dollars as $1,799.
        assertShown("$1,799");
        assertTrue("the result fills the screen", mApp.fillsTheModuleArea());
    }

    @Test
    public void stampDutyReadsTheShippedRatesAndASavedResultIsListedAgain() {
        mApp.click("All Modules").click("Stamp Duty").enter("Purchase price", "400000").click("Calculate");
        // This figure comes from the rates table shipped with the app, not from rows set up by the
        // test.
        assertShown("$14,000.00");
        assertTrue("the result fills the screen", mApp.fillsTheModuleArea());
        mApp.click("Save").enter("Name", "Flat").click("Save");
        mApp.back().back().click("All Modules").click("Settings").click("Saved calculations");
        assertShown("Flat");
        mApp.click("Flat");
        // The saved entry opens to a text that starts with "STAMP DUTY" and repeats the saved
        // amount.
        assertTrue(mApp.texts().toString(), mApp.texts().stream().anyMatch(t -> t.startsWith("STAMP DUTY") && t.contains("$14,000.00")));
    }
}
