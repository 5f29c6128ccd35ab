/*
 * Stand-in for the OpenMediation SDK (com.openmediation.sdk), an ad service that is not rebuilt:
 * the splash slot loads empty.
 */
package com.openmediation.sdk.splash;

public class SplashAd {
    /**
     * This stub does nothing here; the SDK would request a splash ad.
     */
    public static void loadAd(String placementId) {
    }
}
