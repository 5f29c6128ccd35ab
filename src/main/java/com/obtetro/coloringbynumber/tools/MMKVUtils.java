/*
 * Keeps one community flag in the private "mmkv_spf" SharedPreferences file, reached through the
 * app context from Utils.getApp.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKVUtils {

    private static SharedPreferences getSpf() {
        return Utils.getApp().getSharedPreferences("mmkv_spf", Context.MODE_PRIVATE);
    }

    /**
     * Whether theme and story shares may comment (clock in) in the community.
     */
    public static boolean getSocialShowThemeAndStoryShareBtn() {
        // Reads false until the setter has stored a value.
        return getSpf().getBoolean("social_show_theme_story_share_btn", false);
    }

    public static void setSocialShowThemeAndStoryShareBtn(boolean isShow) {
        getSpf().edit().putBoolean("social_show_theme_story_share_btn", isShow).apply();
    }
}
