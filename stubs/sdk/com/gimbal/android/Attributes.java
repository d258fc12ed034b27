// Stand-in for the Gimbal beacon SDK's Attributes: key/value pairs of a place or communication.
package com.gimbal.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named string values attached to a place or communication.
 */
public final class Attributes {

    private final Map<String, String> mValues;

    public Attributes(Map<String, String> values) {
        mValues = new HashMap<String, String>(values);
    }

    public List<String> getAllKeys() {
        return new ArrayList<String>(mValues.keySet());
    }

    public String getValue(String key) {
        return mValues.get(key);
    }
}
