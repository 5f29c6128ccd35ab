/*
 * Callbacks through the life of one ad per AdType: request, load success or failure, show, close
 * and completion. Success, show, close and completion also name the platform.
 */
package com.obtetro.coloringbynumber.KKMediation;

/**
 * AdsManagerOm's internal listener: every SDK callback passes through it before the app listener.
 */
public interface AdsCenterManagerListener {

    void onAdLoadSuccess(AdType adType, AdPlatform adPlatform);

    void onAdLoadFailed(AdType adType, String error);

    void onAdRequest(AdType adType);

    void onAdShow(AdType adType, AdPlatform adPlatform);

    void onAdClose(AdType adType, AdPlatform adPlatform);

    void onComplete(AdType adType, AdPlatform adPlatform);
}
