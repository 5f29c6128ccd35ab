/*
 * Keeps per-ad-type counters in a private SharedPreferences file, keyed "ad" plus the numeric
 * type, so type 3 is stored under "ad3". setADShowNum increments a counter and then hands the type
 * to KeyEventManager, which compares configured thresholds against the new value.
 */
package com.obtetro.coloringbynumber.KKMediation.keyevent;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AdSp {
    public static final String AD = "ad";


    /**
     * Always resolves through the application context, so every caller shares the same preferences
     * file whichever Context it passes in.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("AD_PROPERTY_FILE", Context.MODE_PRIVATE);
    }

    public static void setADShowNum(Context activity, int adType) {
        int num = getADShowNum(activity, adType);
        // apply() updates the in-memory map at once, so the following getADShowNum and the event
        // check already see num + 1 before the disk write finishes.
        getSharedPreferences(activity).edit().putInt(AD + adType, num + 1).apply();
        Log.d("yuzhou", "广告类型" + adType + "--次数--" + getADShowNum(activity, adType));
        // Posting after the increment means thresholds are compared with the new count. The first
        // show makes it 1, so beans with num 1 match.
        KeyEventManager.instance().postEvent(adType);
    }

    /**
     * Resets only the two native id counters, keys "ad102" and "ad101". The type 3 and 5 counters
     * that KeyEvent checks are left unchanged.
     */
    public static void clearNativeADShowNum(Context activity) {
        getSharedPreferences(activity).edit().putInt(AD + AdType.NATIVE_ID, 0).apply();
        getSharedPreferences(activity).edit().putInt(AD + AdType.NATIVE_CLICK_ID, 0).apply();
    }


    public static int getADShowNum(Context activity, int adType) {
        return getSharedPreferences(activity).getInt(AD + adType, 0);
    }

    /**
     * Only values 0–6 have matching lists and cases in KeyEvent. BANNER, INTERSPAGE, SPLASH and
     * the two ids can be counted but never trigger an upload.
     */
    public interface AdType {
        /**
         * 激励视频-展示
         */
        int REWARD = 0;
        int REWARD_CLICK = 1;
        int INTERSTITIAL = 2;
        int NATIVE = 3;
        int INTERSTITIAL_CLICK = 4;
        int NATIVE_CLICK = 5;
        /**
         * 即时奖励
         */
        int REWARD_IM = 6;
        /**
         * banner
         */
        int BANNER = 7;
        /**
         * 插屏
         */
        int INTERSPAGE = 8;

        int SPLASH = 9;

        /**
         * 广告点击id
         */
        int NATIVE_CLICK_ID=101;
        /**
         * 广告id
         */
        int NATIVE_ID=102;
    }
}
