/*
 * Checks the plain-string rules the location dialogs use to accept a zip code or a city name
 * before geocoding. Both checks reject null instead of throwing.
 */
package com.lormeno.mobileapp.managers.location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the location dialogs accept as a zip code or a city before geocoding it. */
@RunWith(RobolectricTestRunner.class)
public class LocationUtilitiesTest {

    @Test
    public void zipCodesAreFiveDigitsWithAnOptionalFourDigitExtension() {
        assertTrue(LocationUtilities.isValidZipCode("78701"));
        // Surrounding spaces are trimmed before the check, and the extension after the hyphen must
        // be exactly four digits.
        assertTrue(LocationUtilities.isValidZipCode(" 78701-1234 "));
        assertFalse(LocationUtilities.isValidZipCode("7870"));
        assertFalse(LocationUtilities.isValidZipCode("787011"));
        assertFalse(LocationUtilities.isValidZipCode("78701-12"));
        assertFalse(LocationUtilities.isValidZipCode("Austin"));
        assertFalse(LocationUtilities.isValidZipCode(null));
    }

    @Test
    public void citiesAreLettersWithOptionalCommaSeparatedParts() {
        assertTrue(LocationUtilities.isValidCityAddress("Austin"));
        // Periods, apostrophes, hyphens, non-ASCII letters and a comma followed by a second part
        // are all accepted.
        assertTrue(LocationUtilities.isValidCityAddress("St. John's, NL"));
        assertTrue(LocationUtilities.isValidCityAddress("Winston-Salem, NC"));
        assertTrue(LocationUtilities.isValidCityAddress("Zürich"));
        assertFalse("a zip code is not a city", LocationUtilities.isValidCityAddress("78701"));
        // A single letter is too short to count as a city, and a trailing comma with no part after
        // it is rejected.
        assertFalse(LocationUtilities.isValidCityAddress("A"));
        assertFalse(LocationUtilities.isValidCityAddress("Austin,"));
        assertFalse(LocationUtilities.isValidCityAddress(" "));
        assertFalse(LocationUtilities.isValidCityAddress(null));
    }
}
