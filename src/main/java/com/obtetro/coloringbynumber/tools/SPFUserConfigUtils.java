/*
 * Keeps four ad counters in the private "user_config_spf" preferences, each an int. The setters
 * store the given value as is. To count up, a caller reads the current value, adds one and writes
 * the sum back.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's ad counters: clicks and watched ads per kind.
 */
public class SPFUserConfigUtils {

    private static SharedPreferences getSpf() {
        return Utils.getApp().getSharedPreferences("user_config_spf", Context.MODE_PRIVATE);
    }

    /**
     * Every getter returns 0 until its setter has run, so on a new install all counters read zero.
     */
    public static int getCpClickCount() {
        return getSpf().getInt("cp_click_count", 0);
    }

    public static void setCpClickCount(int count) {
        getSpf().edit().putInt("cp_click_count", count).apply();
    }

    public static int getRewardClickCount() {
        return getSpf().getInt("reward_click_count", 0);
    }

    public static void setRewardClickCount(int count) {
        getSpf().edit().putInt("reward_click_count", count).apply();
    }

    public static int getRewardWatchedCount() {
        return getSpf().getInt("reward_watched_count", 0);
    }

    public static void setRewardWatchedCount(int count) {
        getSpf().edit().putInt("reward_watched_count", count).apply();
    }

    public static int getCpWatchedCount() {
        return getSpf().getInt("cp_watched_count", 0);
    }

    public static void setCpWatchedCount(int count) {
        getSpf().edit().putInt("cp_watched_count", count).apply();
    }
}
