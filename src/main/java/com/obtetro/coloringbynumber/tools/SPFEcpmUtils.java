/*
 * Stores ad-config values in the private "ecpm_spf" preferences. initEcpmConfig writes the reward
 * and interstitial count and ecpm pairs together. The key event id, hour window and rule JSON each
 * have their own getter and setter. Every write uses apply, so a later read sees the value at once
 * while the disk write happens in the background.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad config (paintly_ad_config.json): the ecpm thresholds of the ad platform switch and this
 * package's key event rules.
 */
public class SPFEcpmUtils {

    private static SharedPreferences getSpf() {
        return Utils.getApp().getSharedPreferences("ecpm_spf", Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences has no double type, so both ecpm values are narrowed to float and digits
     * beyond float precision are lost. All four keys go in one edit, so a reader sees either the
     * old set or the new set.
     */
    public static void initEcpmConfig(int rewardNum, double rewardEcpm, int interstitialNum, double interstitialEcpm) {
        getSpf().edit()
                .putInt("adjust_reward_num", rewardNum)
                .putFloat("adjust_reward_ecpm", (float) rewardEcpm)
                .putInt("adjust_interstitial_num", interstitialNum)
                .putFloat("adjust_interstitial_ecpm", (float) interstitialEcpm)
                .apply();
    }

    public static String getKeyEventId() {
        return getSpf().getString("key_event_id", "");
    }

    public static void setKeyEventId(String id) {
        getSpf().edit().putString("key_event_id", id).apply();
    }

    /**
     * Hours after install during which the key event rules count; 0 for no limit.
     */
    public static int getEventHourTime() {
        return getSpf().getInt("event_hour_time", 0);
    }

    public static void setEventHourTime(int hours) {
        getSpf().edit().putInt("event_hour_time", hours).apply();
    }

    /**
     * The rules as a JSON array, "" when none are configured.
     */
    public static String getKeyEventRule() {
        return getSpf().getString("key_event_rule", "");
    }

    public static void setKeyEventRule(String json) {
        getSpf().edit().putString("key_event_rule", json).apply();
    }
}
