package com.lormeno.mobileapp.authentication;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The fields of a sign-in answer that the authentication types check. Keys are matched in any
 * letter case ("status" or "STATUS").
 */
public class ResponseJsonData {

    public int success;
    public String status;
    public String token;

    /**
     * A null answer leaves success 0 and status and token null.
     */
    public ResponseJsonData(JSONObject responseJO) {
        if (responseJO != null) {
            String successStr = optString(responseJO, "success");
            // "true" in any letter case gives 1. Numbers are cut to an int, e.g. "1.0" gives 1 and
            // "2.7" gives 2. Other text such as "false" gives 0.
            if ("true".equalsIgnoreCase(successStr)) {
                success = 1;
            } else if (successStr != null) {
                try {
                    success = (int) Double.parseDouble(successStr);
                } catch (NumberFormatException e) {
                    success = 0;
                }
            }
            status = optString(responseJO, "status");
            token = optString(responseJO, "token");
        }
    }

    /**
     * Returns the first key that matches ignoring case. A JSON null counts as missing. Other
     * values come back in string form, e.g. a boolean true as "true".
     */
    private static String optString(JSONObject jo, String key) {
        Iterator<String> keys = jo.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            if (key.equalsIgnoreCase(name) && !jo.isNull(name)) {
                return jo.optString(name);
            }
        }
        return null;
    }
}
