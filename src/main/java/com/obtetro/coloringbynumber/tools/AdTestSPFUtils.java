/*
 * Keeps the reward picture A/B test state in its own preferences file: the user's group, a trigger
 * flag and the daily popup flags. initAbTestConfig assigns the group once from remote config.
 * resetTestCondition clears the per-day flags, while the group and the trigger stay.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtetro.coloringbynumber.database.RemoteConfigureBean;

/**
 * The reward picture A/B test: user type 1 is the normal group, 2 the group whose locked pictures
 * open a reward popup (-1: no group yet).
 */
public class AdTestSPFUtils {

    private static SharedPreferences getSpf(Context context) {
        return context.getSharedPreferences("ad_test_spf", Context.MODE_PRIVATE);
    }

    /**
     * A group the remote config names is taken by a user who has none yet.
     */
    public static void initAbTestConfig(Context context, RemoteConfigureBean.AdTest adTest) {
        // The first positive remote value sticks. For example, a stored -1 and a remote 2 store 2,
        // but a later remote 1 leaves 2 in place; a remote 0 or -1 assigns nothing.
        if (adTest.rewardPicUserType > 0 && getRewardPicUserType(context) == -1) {
            setRewardPicTestUserType(context, adTest.rewardPicUserType);
        }
    }

    public static boolean getIsNewUser(Context context) {
        // Defaults to true when the key has never been written.
        return getSpf(context).getBoolean("is_new_user", true);
    }

    public static int getRewardPicUserType(Context context) {
        return getSpf(context).getInt("reward_pic_user_type", -1);
    }

    public static void setRewardPicTestUserType(Context context, int type) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a set already sees the new value.
        getSpf(context).edit().putInt("reward_pic_user_type", type).apply();
    }

    public static boolean getRewardPicTestTrigger(Context context) {
        return getSpf(context).getBoolean("reward_pic_test_trigger", false);
    }

    public static void setRewardPicTestTrigger(Context context, boolean trigger) {
        getSpf(context).edit().putBoolean("reward_pic_test_trigger", trigger).apply();
    }

    public static boolean getRewardPicPopDailyShowed(Context context) {
        return getSpf(context).getBoolean("reward_pic_pop_daily_showed", false);
    }

    public static void setRewardPicPopDailyShowed(Context context, boolean showed) {
        getSpf(context).edit().putBoolean("reward_pic_pop_daily_showed", showed).apply();
    }

    public static boolean getRewardPopTestConditionTrigger(Context context) {
        return getSpf(context).getBoolean("reward_pop_test_condition_trigger", false);
    }

    public static void setRewardPopTestConditionTrigger(Context context, boolean trigger) {
        getSpf(context).edit().putBoolean("reward_pop_test_condition_trigger", trigger).apply();
    }

    /**
     * Run on the first open of a day: the day's popup and condition start over.
     */
    public static void resetTestCondition(Context context) {
        // Both flags go through one editor and one apply, so they change together.
        getSpf(context).edit()
                .putBoolean("reward_pic_pop_daily_showed", false)
                .putBoolean("reward_pop_test_condition_trigger", false)
                .apply();
    }
}
