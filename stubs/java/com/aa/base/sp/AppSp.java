/*
 * Stand-in for com.aa.base.sp.AppSp, a key-value store no registry here serves: strings kept in
 * the app's SharedPreferences.
 */
package com.aa.base.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtetro.coloringbynumber.tools.Utils;

public class AppSp {
    private static SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
    }

    public static String getStringValue(String key) {
        return prefs().getString(key, "");
    }

    public static void setValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
