/*
 * Reads and writes two strings in one SharedPreferences file, always opened through the
 * application context so that any Context can be passed. Each getter returns its URLConfig default
 * until the matching setter has stored a value. The setters use apply: the disk write happens in
 * the background, while later reads in the same process already see the new value.
 */
package com.valnetor.feature_vivo_event.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnetor.feature_vivo_event.net.URLConfig;

/**
 * The vivo marketing API's access token and refresh token, in the private "vivo_token" file.
 * Until one is stored, the configured one is used.
 */
public class TokenSp {
    private static final String KEY_TOKEN = "token";
    private static final String KEY_RE_TOKEN = "re_token";

    private static SharedPreferences getSp(Context context) {
        return context.getApplicationContext().getSharedPreferences("vivo_token", Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        return getSp(context).getString(KEY_TOKEN, URLConfig.AT);
    }

    public static void setToken(Context context, String token) {
        getSp(context).edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getReToken(Context context) {
        return getSp(context).getString(KEY_RE_TOKEN, URLConfig.RE_AT);
    }

    public static void setReToken(Context context, String reToken) {
        getSp(context).edit().putString(KEY_RE_TOKEN, reToken).apply();
    }
}
