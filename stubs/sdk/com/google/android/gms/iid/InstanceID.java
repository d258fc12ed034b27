// Stand-in for Google Play services' InstanceID: an instance id and tokens made locally for the process.
package com.google.android.gms.iid;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The app instance's id and its tokens, random and kept while the process lives.
 */
public class InstanceID {

    private static InstanceID sInstance;

    private final String mId = UUID.randomUUID().toString();
    private final Map<String, String> mTokens = new HashMap<String, String>();

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID();
        }
        return sInstance;
    }

    public String getId() {
        return mId;
    }

    /**
     * @param authorizedEntity the sender id allowed to use the token
     * @param scope what the token is for, e.g. GoogleCloudMessaging.INSTANCE_ID_SCOPE
     * @return the same token for the same entity and scope
     */
    public synchronized String getToken(String authorizedEntity, String scope) {
        String key = authorizedEntity + "|" + scope;
        String token = mTokens.get(key);
        if (token == null) {
            // The token is made locally, while the library's getToken blocks on the network and
            // may throw IOException.
            token = mId + ":" + UUID.randomUUID();
            mTokens.put(key, token);
        }
        return token;
    }
}
