/*
 * Computes how far each location row lies from the device's current position, records it on the
 * row as a "Proximity" string such as "3.42 mi", and can drop rows beyond a mile limit.
 * getSortedList then orders rows by that string and keeps only the first rows up to a limit, so it
 * relies on values written by updateProximity. Rows are Android ContentValues and both methods
 * change the objects passed in. The latitude and longitude column names are found, ignoring case,
 * in the first row and used for all rows. PROXIMITY_FORMAT and the comparator's parsing must stay
 * in step, since the comparator removes MILES and reads the number that remains.
 */
package com.lormeno.mobileapp.modules.dcm.components;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FlexLocationsFilter {

    private static final String PROXIMITY = "Proximity"; // proximity column key.
    private static final String PROXIMITY_FORMAT = "%.2f mi"; // proximity string format.
    private static final String MILES = " mi";
    /**
     * Miles per meter: 1609.344 meters times this factor gives 1.0 mile.
     */
    private static final double METERS2MILES = 0.00062137119223733; // conversion value.
    
    public FlexLocationsFilter() {
    }
    
    /**
     * An input list that fails isValidArrayList is returned unchanged; otherwise a new list is
     * returned. That list is empty when location is disabled or the first row has no latitude or
     * longitude key. A row whose coordinates are missing or not numeric throws inside the loop, is
     * logged and left out.
     */
    public static List<ContentValues> updateProximity(Context context, List<ContentValues> contentValuesAL, int maxDistanceMiles) {
        DebugLog.startPerformance();
    	List<ContentValues> proximityList = new ArrayList<ContentValues>();
    	
        if (!AppUtility.isValidArrayList(contentValuesAL)) {
            DebugLog.endPerformance();
            return contentValuesAL;
        }
        
        if (LocationManager.getInstance().isLocationEnabled()) {
	        double latitude = LocationManager.getInstance().getCurrentLatitude();
	        double longitude = LocationManager.getInstance().getCurrentLongitude();

	        // distanceBetween writes the distance in meters to index 0; one array of length 1 is
	        // reused for every row.
	        float[] results = new float[1];
	        
	        // Get Latitude and Longitude Keys from first ContentValues Object.
	        LatitudeLongitudeKeys llf = new LatitudeLongitudeKeys(contentValuesAL.get(0));
	        // Keys come from the first row only; a later row that lacks them gives a null string,
	        // Double.valueOf throws, and that row is skipped.
	        if (llf.isValid()) {
		        // parse each location distance.
		        for( ContentValues locationContentValues : contentValuesAL ) {
		            try {
		                Location.distanceBetween(latitude,
		                                         longitude, 
		                                         Double.valueOf(locationContentValues.getAsString(llf.mLatitudeKey)), 
		                                         Double.valueOf(locationContentValues.getAsString(llf.mLongitudeKey)), 
		                                         results);
		
		                // for distance between locations, see reading stored in results[0].
		                double inMiles = results[0] * METERS2MILES;
		                // Formatted with a dot in every locale, so ProximityComparator can read it
		                // back.
		                String proximityInMiles = String.format(Locale.US, PROXIMITY_FORMAT, inMiles);
		                // Stored before the distance check, so rows dropped from the result still
		                // carry a Proximity value in the caller's list.
		                locationContentValues.put(PROXIMITY, proximityInMiles);
		                
		                // Filter by the Max Distance; zero or less keeps every location.
		                if (maxDistanceMiles > 0) {
		                	// The check uses the unrounded distance: with a limit of 5, a distance
		                	// of 5.004 shows as "5.00 mi" but is dropped, while exactly 5.0 is
		                	// kept.
		                	if (inMiles <= maxDistanceMiles) {
		                		proximityList.add(locationContentValues); // Add within distance.
		                	}
		                } else {
		                	proximityList.add(locationContentValues); // Add All.
		                }
		            } catch (Exception e) {
		                DebugLog.ex(e);
		            }
		        }
	        } else {
	        	DebugLog.d("Latitude or Longitude not found.");
	        }
        }
        DebugLog.endPerformance();
        
        return proximityList;
    }



    /**
     * Finds the real key spelling, so a column named "Latitude" or "LATITUDE" still matches. The
     * loop stops once both keys are found; a missing key leaves its field null and isValid false.
     */
    private static class LatitudeLongitudeKeys {
        private static final String LATITUDE = "latitude";
        private static final String LONGITUDE = "longitude";
        
        public String mLatitudeKey;
        public String mLongitudeKey;
        
        public LatitudeLongitudeKeys(ContentValues locationContentValues) {
            Set<String> keys = locationContentValues.keySet();
            for( String key : keys ) {
            	if (LATITUDE.equalsIgnoreCase(key)) {
            		mLatitudeKey = key;
            	} else if (LONGITUDE.equalsIgnoreCase(key)) {
            		mLongitudeKey = key;
            	}
            	if (isValid()) {
            		break;
            	}
            }

        
        }
        
        public boolean isValid() {
        	return (!TextUtils.isEmpty(mLatitudeKey) && !TextUtils.isEmpty(mLongitudeKey));
        }
    }

    /**
     * Sorts ascending by the parsed number, so "2.00 mi" comes before "12.30 mi", although plain
     * string order would put "12.30" first.
     */
    private static class ProximityComparator implements Comparator<ContentValues> {
        public ProximityComparator() {
        }

        @Override
        public int compare(ContentValues contentValues0, ContentValues contentValues1) {
            int returnValue = 0;
        	try {
        		String cv0ProxString = (String) contentValues0.get(PROXIMITY);
        		String cv1ProxString = (String) contentValues1.get(PROXIMITY);
        		
        		double a = Double.valueOf(cv0ProxString.replace(MILES, ""));
        		double b = Double.valueOf(cv1ProxString.replace(MILES, ""));

                returnValue = Double.compare(a, b);
        	} catch (Exception ex) {
        		DebugLog.ex(ex);
        	}
        		
            return returnValue;
        }
    }
    
    /*
     * Sort List by "Proximity" value, and return just "limit" number of list.
     */
    public static List<ContentValues> getSortedList(List<ContentValues> contentValuesAL, int limit) {
        DebugLog.startPerformance();
        
        if (AppUtility.isValidArrayList(contentValuesAL)) {
        	Collections.sort(contentValuesAL, new ProximityComparator());

        	// With 25 rows and a limit of 10, the first 10 are returned; with a limit of zero or
        	// less, or fewer rows than the limit, the sorted list itself comes back.
        	if (limit > 0 && contentValuesAL.size() >= limit)
	        {
         		// subList is a view backed by the sorted list, so copying it into a new ArrayList
         		// gives a list that does not depend on the original.
         		List<ContentValues> limitedList = contentValuesAL.subList(0, limit);
         		if (null != limitedList) {
         			contentValuesAL = new ArrayList<ContentValues>(limitedList);
         		}
	        }
        }

        DebugLog.endPerformance();
        
        return contentValuesAL;
    }
}
