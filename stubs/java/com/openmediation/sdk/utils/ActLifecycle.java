/*
 * Stand-in for the OpenMediation SDK (com.openmediation.sdk), an ad service that is not rebuilt:
 * keeps the activity an ad would be shown over.
 */
package com.openmediation.sdk.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActLifecycle {
    private static final ActLifecycle INSTANCE = new ActLifecycle();
    private WeakReference<Activity> activity;

    public static ActLifecycle getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }
}
