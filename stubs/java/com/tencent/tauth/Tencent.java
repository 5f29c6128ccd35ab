/*
 * Stand-in for the QQ open SDK (com.tencent.tauth.Tencent), which no registry here serves. QQ
 * sign-in is a service that is not rebuilt: login() plays the QQ app's part and answers, on the
 * main thread, with the token and open id the app's flow reads, derived from the app id and the
 * scope asked for. A result the QQ app hands back through onActivityResult goes to the listener:
 * cancelled, or the JSON in the "response" extra.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        String openId = Integer.toHexString((qqToken.appId + ":" + activity.getPackageName()).hashCode()).toUpperCase();
        String token = Integer.toHexString((openId + ":" + scope).hashCode());
        // On success the SDK stores the new token and open id in its QQToken; this stub leaves
        // them unset until setAccessToken and setOpenId are called, so UserInfo errors until then.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                JSONObject response = new JSONObject()
                        .put("ret", 0)
                        .put("openid", openId)
                        .put("access_token", token)
                        .put("expires_in", "7776000");
                listener.onComplete(response);
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage()));
            }
        });
    }

    public void logout(Context context) {
        qqToken.accessToken = null;
        qqToken.openId = null;
    }

    public void setAccessToken(String token, String expires) {
        qqToken.accessToken = token;
    }

    public String getOpenId() {
        return qqToken.openId;
    }

    public void setOpenId(String openId) {
        qqToken.openId = openId;
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    /**
     * This stub handles any request code and always returns true; the SDK checks the code against
     * its own request codes.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(String.valueOf(data.getStringExtra("response"))));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage()));
        }
        return true;
    }
}
