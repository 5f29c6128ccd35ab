/*
 * Callback contract through which the ad layer tells the app about banner results and each ad's
 * show, close, load success, load failure and reward completion, tagged with its AdType and
 * AdPlatform.
 */
package com.obtetro.coloringbynumber.KKMediation;

import android.view.View;
import android.widget.FrameLayout;

/**
 * 广告对外监听
 */
public interface AdsManagerListener {
    /**
     * banner 广告加载结果出现
     */
    void onBannerLoaded(AdPlatform adPlatform, FrameLayout bannerLayout);

    /**
     * Variant of onBannerLoaded that hands over a plain View instead of a FrameLayout container.
     */
    void onNewBannerLoaded(AdPlatform adPlatform, View view);



    /**
     * 广告 open
     */
    void onAdShow(AdType adType, AdPlatform adPlatform);

    /**
     * 广告关闭结果出现
     */
    void onAdClose(AdType adType, AdPlatform adPlatform);

    /**
     * 广告加载成功
     */
    void onAdLoadSuccess(AdType adType, AdPlatform adPlatform);

    void onAdLoadFailed(AdType adType, AdPlatform adPlatform, int errorType, String errorMsg);

    /**
     * 广告完成，请求奖励
     */
    void onComplete(AdType adType, AdPlatform adPlatform);

}
