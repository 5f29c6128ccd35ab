/*
 * Keeps the activity state in the private "topic_spf" preferences. It holds two flags copied from
 * remote config, two day counters compared to find unclaimed rewards, and the free theme and VIP
 * windows stored as strings. The window getters return null when nothing is stored, so callers can
 * tell an unset value from an empty one.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtetro.coloringbynumber.database.RemoteConfigureBean;

/**
 * The IP (Mickey) activity and the free theme and VIP windows it grants. End times are epoch
 * milliseconds written as digits.
 */
public class SPFTopicUtils {

    private static SharedPreferences getSpf() {
        return Utils.getApp().getSharedPreferences("topic_spf", Context.MODE_PRIVATE);
    }

    public static void initMickey(RemoteConfigureBean.MickeyConfig config) {
        // Both flags change in one apply, so readers see either the old pair or the new pair. Each
        // defaults to false until first written.
        getSpf().edit()
                .putBoolean("ip_activity_start", config.ipActivityStart)
                .putBoolean("mickey_enter_float", config.mickeyEnterFloat)
                .apply();
    }

    public static boolean getIpActivityStart() {
        return getSpf().getBoolean("ip_activity_start", false);
    }

    public static boolean getMickeyEnterFloat() {
        return getSpf().getBoolean("mickey_enter_float", false);
    }

    /**
     * Counts one more day the app was opened during the activity.
     */
    public static void setOpenDay() {
        // This is a read-then-write that adds exactly one per call. There is no date check here,
        // so two calls on the same day count as two days.
        getSpf().edit().putInt("open_day", getSpf().getInt("open_day", 0) + 1).apply();
    }

    /**
     * True while there are more activity days than daily rewards received.
     */
    public static boolean haveUnReceiveReward() {
        // Both counters start at 0. With open_day 3 and received_day 2 this returns true; it turns
        // false once received_day reaches open_day.
        return getSpf().getInt("open_day", 0) > getSpf().getInt("received_day", 0);
    }

    public static String getFreeThemeEndTime() {
        return getSpf().getString("free_theme_end_time", null);
    }

    /**
     * JSON array of the free theme numbers; null frees every theme during the window.
     */
    public static String getFreeThemeList() {
        return getSpf().getString("free_theme_list", null);
    }

    public static String getFreeVipEndTime() {
        return getSpf().getString("free_vip_end_time", null);
    }

    public static void setFreeVipEndTime(String endTime) {
        getSpf().edit().putString("free_vip_end_time", endTime).apply();
    }
}
