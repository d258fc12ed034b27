// Stand-in for Google Play services' analytics HitBuilders.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of analytics hits, as maps of measurement parameters.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {

        private final Map<String, String> mParams = new HashMap<String, String>();

        public ScreenViewBuilder() {
            mParams.put("&t", "screenview");
        }

        /** Starts a new session with this hit. */
        public ScreenViewBuilder setNewSession() {
            mParams.put("&sc", "start");
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mParams);
        }
    }
}
