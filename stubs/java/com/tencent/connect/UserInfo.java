/*
 * Stand-in for the QQ open SDK (com.tencent.connect.UserInfo), which no registry here serves:
 * answers, on the main thread, the profile fields the app reads for the signed-in open id, or an
 * error when no one is signed in.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String openId = token.openId;
            if (openId == null || token.accessToken == null) {
                listener.onError(new UiError(100030, "not signed in"));
                return;
            }
            try {
                // This stub builds the profile locally from the open id, with no request; the SDK
                // fetches it from the QQ service.
                String suffix = openId.substring(Math.max(0, openId.length() - 4));
                listener.onComplete(new JSONObject()
                        .put("ret", 0)
                        .put("nickname", "QQ用户" + suffix)
                        .put("figureurl_qq_1", "http://img.example/qq/" + openId + "_40.png")
                        .put("figureurl_qq_2", "http://img.example/qq/" + openId + "_100.png"));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage()));
            }
        });
    }
}
