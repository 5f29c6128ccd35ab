/*
 * Stand-in for the analytics SDK (com.tapque.analytics.Analytics), a service that is not rebuilt:
 * it keeps whether its ReYun part was started.
 */
package com.tapque.analytics;

import android.content.Context;

public class Analytics {
    private static final Analytics INSTANCE = new Analytics();
    private boolean reyunStarted;

    public static Analytics instance() {
        return INSTANCE;
    }

    public void initReyun(Context context, String appId, String channel) {
        reyunStarted = true;
    }

    public void reYunExitSdk() {
        reyunStarted = false;
    }
}
