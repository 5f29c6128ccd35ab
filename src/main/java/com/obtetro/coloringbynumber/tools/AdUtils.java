/*
 * Answers channel questions from a single fixed channel name. It says whether the build is a
 * paid-install channel and whether the in-app store stays. It also says whether a store review is
 * under way for vivo or huawei builds, which reads switches from SPFUtils.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;

public class AdUtils {
    /**
     * The store channel this build ships to.
     */
    private static final String APP_CHANNEL = "dreamer";

    public static String getAppChannelName(Context context) {
        return APP_CHANNEL;
    }

    /**
     * The paid-install (toufang) channels; remote config treats the same ones as fresh installs.
     */
    public static boolean checkAppForToufang(Context context) {
        // With the channel fixed to "dreamer", this returns true.
        switch (getAppChannelName(context)) {
            case "fb_toutiao":
            case "kuaishou":
            case "fb_kuaishou":
            case "dreamer":
                return true;
            default:
                return false;
        }
    }

    /**
     * Channels whose stores allow no payment but their own ship without the in-app store; this
     * build's channel keeps it.
     */
    public static boolean checkChannelRemoveIap() {
        return false;
    }

    public static boolean checkAppFor22092215(Context context) {
        return "vivo".equalsIgnoreCase(getAppChannelName(context));
    }

    public static boolean show22092215Ad(Context context) {
        return SPFUtils.get22092215Config(context);
    }

    public static boolean checkAppFor082101230509(Context context) {
        return "huawei".equalsIgnoreCase(getAppChannelName(context));
    }

    public static boolean show082101230509Ad(Context context) {
        return SPFUtils.get082101230509Config(context);
    }

    /**
     * True while the vivo or huawei store reviews the app: ads, the store and paid themes are held
     * back.
     */
    public static boolean checkIsStoreReview(Context context) {
        // Each side needs both the matching channel and its show switch turned off; for example, a
        // huawei build whose switch is still false is in review. With the "dreamer" channel
        // neither side matches, so this returns false.
        return (checkAppFor22092215(context) && !show22092215Ad(context))
                || (checkAppFor082101230509(context) && !show082101230509Ad(context));
    }
}
