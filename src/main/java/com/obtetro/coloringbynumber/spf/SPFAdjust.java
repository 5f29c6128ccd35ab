/*
 * Sends an Adjust event tied to the install date once, keeping a sent flag in its own preferences
 * file.
 */
package com.obtetro.coloringbynumber.spf;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtetro.coloringbynumber.tools.DateUtil;
import com.obtetro.coloringbynumber.tools.GameConfig;
import com.obtetro.coloringbynumber.tools.Utils;

/**
 * Adjust events that depend on the install date.
 */
public class SPFAdjust {

    /**
     * Sends the next-day retention event once, when the app is opened the calendar day after
     * install.
     */
    public static void checkUserRetain() {
        SharedPreferences spf = Utils.getApp().getSharedPreferences("adjust_spf", Context.MODE_PRIVATE);
        long installMillis = GameConfig.getInstallMillis();
        // An install time of 0 means none is recorded yet, so nothing is checked.
        if (installMillis == 0 || spf.getBoolean("retain_sent", false)) {
            return;
        }
        // Only the calendar day right after install counts. For example, a user who installs on
        // Monday and next opens the app on Wednesday gives 2, so that user is never counted.
        if (DateUtil.getDaysSince(installMillis) == 1) {
            Utils.sendAdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
            spf.edit().putBoolean("retain_sent", true).apply();
        }
    }
}
