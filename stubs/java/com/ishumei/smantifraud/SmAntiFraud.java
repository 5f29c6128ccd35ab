/*
 * Stand-in for the Shumei device-risk SDK (com.ishumei.smantifraud), a service that is not
 * rebuilt: create() derives a device id from the options and the device, keeps it for
 * getDeviceId() and hands it to the registered callback on the main thread.
 */
package com.ishumei.smantifraud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public class SmAntiFraud {
    public interface IServerSmidCallback {
        void onSuccess(String deviceId);

        void onError(int code);
    }

    public static class SmOption {
        private String organization;
        private String appId;
        private String publicKey;

        public String getOrganization() {
            return organization;
        }

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getPublicKey() {
            return publicKey;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }
    }

    private static IServerSmidCallback callback;
    private static String deviceId = "";

    public static void registerServerIdCallback(IServerSmidCallback serverSmidCallback) {
        callback = serverSmidCallback;
    }

    public static void create(Context context, SmOption option) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The id here is a local hash of organization, app id and ANDROID_ID, with no server call
        // and no use of the public key, so onError is never called; the SDK gets its id from its
        // service.
        deviceId = "SM" + Integer.toHexString((option.organization + ":" + option.appId + ":" + androidId).hashCode());
        IServerSmidCallback serverCallback = callback;
        if (serverCallback != null) {
            new Handler(Looper.getMainLooper()).post(() -> serverCallback.onSuccess(deviceId));
        }
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
