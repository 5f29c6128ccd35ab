/*
 * Keeps the remote config's community type in a private preferences file and reads it back, so the
 * setting outlasts restarts. A later config changes a user's stored type only when it forces a
 * reset.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtetro.coloringbynumber.database.RemoteConfigureBean;

/**
 * The community settings of the remote config.
 */
public class SocialConfigSPF {
    private static final String KEY_USER_COMMUNITY_TYPE = "user_community_type";

    private static SharedPreferences getSpf() {
        return Utils.getApp().getSharedPreferences("social_config_spf", Context.MODE_PRIVATE);
    }

    /**
     * resumeAllUser 1 gives every user the configured community type; otherwise only a user who
     * has none yet gets it.
     */
    public static void initSocialConfig(RemoteConfigureBean.CommunityConfig config) {
        // contains() tells a stored 0 from no value at all, so a user once given 0 keeps it unless
        // resumeAllUser is 1.
        if (config.resumeAllUser == 1 || !getSpf().contains(KEY_USER_COMMUNITY_TYPE)) {
            // apply writes to disk asynchronously, but getUserCommunityType sees the new value at
            // once from memory.
            getSpf().edit().putInt(KEY_USER_COMMUNITY_TYPE, config.communityType).apply();
        }
    }

    /**
     * 1 shows the community (comments, likes, clock-in); 0, the default, hides it.
     */
    public static int getUserCommunityType() {
        return getSpf().getInt(KEY_USER_COMMUNITY_TYPE, 0);
    }
}
