/*
 * Saves the promotion config as Gson JSON under "promotion_config" in the private "promotion_spf"
 * preferences, replacing any earlier value.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;

import com.google.gson.Gson;
import com.obtetro.coloringbynumber.database.RemoteConfigureBean;

/**
 * The promotion part of the remote config, kept as its JSON.
 */
public class SPFPromotionUtils {

    public static void initPromotionConfig(Context context, RemoteConfigureBean.PromotionConfig config) {
        context.getSharedPreferences("promotion_spf", Context.MODE_PRIVATE).edit()
                .putString("promotion_config", new Gson().toJson(config))
                .apply();
    }
}
