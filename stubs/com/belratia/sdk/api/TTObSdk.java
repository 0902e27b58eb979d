// Stand-in for the ad SDK API (com.belratia.sdk.api): plain stand-in that answers "no ad", only the members this project calls.
package com.belratia.sdk.api;

import android.content.Context;

/** Entry of the ad SDK: init once, then hand out the manager. */
public class TTObSdk {

    private static TTObManager sManager;

    public static void init(Context context, String appId, String appName) {
        if (sManager == null) {
            sManager = new TTObManager();
        }
    }

    /** The manager; throws when init was not called, as the SDK does. */
    public static TTObManager getObManager() {
        if (sManager == null) {
            throw new IllegalStateException("TTObSdk is not init, please check.");
        }
        return sManager;
    }
}
