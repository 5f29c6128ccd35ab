/*
 * Stores event-report data in the "paint_key_event" preferences file: per-key flags, a JSON
 * string, and float values and counts for inter and reward. Most accessors use the instance
 * returned by AppColorDreamer.getInstance() as the context; when it is null, getters return 0 and
 * setters do nothing. The JSON pair instead takes a Context from the caller. Writes use apply(),
 * so they are saved to disk in the background while later reads in the same process see the new
 * value at once.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.tapque.ads.AppColorDreamer;

public class SPFKeyEvent {
    /**
     * These keys share the file with the flags from getKeyEventReportFlag, whose keys come from
     * callers, so a flag key equal to one of these would overwrite it.
     */
    private static final String KEY_KEY_EVENT = "key_event";
    private static final String KEY_INTER_VALUE = "key_inter_value";
    private static final String KEY_REWARD_VALUE = "key_reward_value";
    private static final String KEY_INTER_CNT = "key_inter_cnt";
    private static final String KEY_REWARD_CNT = "key_reward_cnt";

    private static SharedPreferences getKeyEventSPF(Context context) {
        // Each call looks the preferences up by name; Android returns the same cached instance for
        // a name within a process.
        return context.getSharedPreferences("paint_key_event", Context.MODE_PRIVATE);
    }

    public static int getKeyEventReportFlag(String key) {
        if (AppColorDreamer.getInstance() == null) {
            return 0;
        }

        // A key that was never set reads as 0.
        return getKeyEventSPF(AppColorDreamer.getInstance()).getInt(key, 0);
    }

    public static void setKeyEventReportFlag(String key, int value) {
        if (AppColorDreamer.getInstance() == null) {
            return;
        }

        getKeyEventSPF(AppColorDreamer.getInstance()).edit().putInt(key, value).apply();
    }

    public static void insertKeyEventJson(Context context, String json) {
        getKeyEventSPF(context).edit().putString(KEY_KEY_EVENT, json).apply();
    }

    public static String getKeyEventJson(Context context) {
        // Returns an empty string when no JSON has been stored.
        return getKeyEventSPF(context).getString(KEY_KEY_EVENT, "");
    }

    public static float getInterValue() {
        if (AppColorDreamer.getInstance() == null) {
            return 0f;
        }

        // Reading a key stored with another type throws ClassCastException, so each key must
        // always keep the same type.
        return getKeyEventSPF(AppColorDreamer.getInstance()).getFloat(KEY_INTER_VALUE, 0f);
    }

    public static void setInterValue(float value) {
        if (AppColorDreamer.getInstance() == null) {
            return;
        }

        getKeyEventSPF(AppColorDreamer.getInstance()).edit().putFloat(KEY_INTER_VALUE, value).apply();
    }

    public static float getRewardValue() {
        if (AppColorDreamer.getInstance() == null) {
            return 0f;
        }

        return getKeyEventSPF(AppColorDreamer.getInstance()).getFloat(KEY_REWARD_VALUE, 0f);
    }

    public static void setRewardValue(float value) {
        if (AppColorDreamer.getInstance() == null) {
            return;
        }

        getKeyEventSPF(AppColorDreamer.getInstance()).edit().putFloat(KEY_REWARD_VALUE, value).apply();
    }

    public static int getInterCnt() {
        if (AppColorDreamer.getInstance() == null) {
            return 0;
        }

        return getKeyEventSPF(AppColorDreamer.getInstance()).getInt(KEY_INTER_CNT, 0);
    }

    public static void setInterCnt(int cnt) {
        if (AppColorDreamer.getInstance() == null) {
            return;
        }

        getKeyEventSPF(AppColorDreamer.getInstance()).edit().putInt(KEY_INTER_CNT, cnt).apply();
    }

    public static int getRewardCnt() {
        if (AppColorDreamer.getInstance() == null) {
            return 0;
        }

        return getKeyEventSPF(AppColorDreamer.getInstance()).getInt(KEY_REWARD_CNT, 0);
    }

    public static void setRewardCnt(int cnt) {
        if (AppColorDreamer.getInstance() == null) {
            return;
        }

        getKeyEventSPF(AppColorDreamer.getInstance()).edit().putInt(KEY_REWARD_CNT, cnt).apply();
    }

}
