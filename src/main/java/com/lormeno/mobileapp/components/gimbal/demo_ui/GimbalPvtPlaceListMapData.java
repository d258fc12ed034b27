package com.lormeno.mobileapp.components.gimbal.demo_ui;

import android.content.ContentValues;

import com.lormeno.mobileapp.components.gimbal.data.GimbalLocationData;

import java.util.ArrayList;

/**
 * Converts places into a list of ContentValues, one per place, for a map fragment.
 */
public class GimbalPvtPlaceListMapData {
    public ArrayList<ContentValues> mValuesAL;

    /**
     * Standard constructor
     *
     * @param locationData data containing information to init this class
     */
    public GimbalPvtPlaceListMapData(final GimbalLocationData[] locationData) {

        // With null or empty input mValuesAL stays null and isValid returns false.
        if (locationData != null && locationData.length > 0) {
            ContentValues values;

            mValuesAL = new ArrayList<ContentValues>();
            for (GimbalLocationData pData: locationData) {
                values = new ContentValues();

                // Populate the actual data
                values.put("gimbal_place_attr_altitude", pData.mLatitude);
                // Longitude and radius keys match the attribute names; the first key holds the
                // latitude.
                values.put("gimbal_place_attr_longitude", pData.mLongitude);
                values.put("gimbal_place_attr_radius", pData.mRadius);

                // Save
                mValuesAL.add(values);
            }

        }
    }

    /**
     * @return true if this instance contains valid data
     */
    public boolean isValid() {
        // True only when at least one place was converted.
        return (mValuesAL != null && mValuesAL.size() > 0);
    }
}
