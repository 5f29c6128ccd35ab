/*
 * Wraps the AdController mediation SDK behind static methods that load, show and report banner,
 * native, interstitial, full-page and rewarded ads. init wires the SDK state listeners once. Those
 * listeners, and the per-show listeners built in showAd and showNative, all feed one internal
 * AdsCenterManagerListener. That listener logs, sends analytics through EventUtils and passes
 * selected events on to the single AdsManagerListener the app supplies. Static fields hold both
 * listeners and the time of the last interstitial or rewarded close, which checkInterstitialAdTime
 * uses to space interstitials. Callbacks reach the app only after init or setAdListener has
 * created the internal listener.
 */
package com.obtetro.coloringbynumber.KKMediation;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.obtetro.coloringbynumber.KKMediation.keyevent.AdSp;
import com.obtetro.coloringbynumber.tools.AdUtils;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.SPFUserConfigUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.openmediation.sdk.utils.ActLifecycle;
import com.openmediation.sdk.utils.cache.DataCache;
import com.tapque.ads.AdController;

public class AdsManagerOm {
    private static final String TAG = "CJY==AdsManager";
    /**
     * App-supplied listener; replaced by init and setAdListener and cleared by release, so every
     * forward to it is null-checked.
     */
    private static AdsManagerListener mAdsManagerListener;
    /**
     * Internal listener that every SDK callback in this class goes through; while it is null,
     * those callbacks are silently dropped.
     */
    private static AdsCenterManagerListener mAdsManagerCenterListener;
    /**
     * Minimum gap between interstitials, in seconds; checkInterstitialAdTime multiplies it by 1000
     * to compare against milliseconds.
     */
    public static int interstitialIntervalTime = 10;
    /**
     * Epoch milliseconds of the last interstitial or rewarded close; starts at 0, so
     * checkInterstitialAdTime returns true until the first such close.
     */
    private static long interstitialShowTime;

    /**
     * Only the app listener is cleared; the internal listener survives, so a later init skips SDK
     * setup and just installs the new app listener.
     */
    public static void release() {
        mAdsManagerListener = null;
    }

    public static final String RV_THEME_UNLOCK = "RV_THEME_UNLOCK";
    public static final String RV_REMOVE_WATER = "RV_REMOVE_WATER";
    public static final String RV_TOOL_LIGHT = "RV_TOOL_LIGHT";
    public static final String RV_TOOL_DOWN = "RV_TOOL_DOWN";
    public static final String RV_DOUBLE_GIFT = "RC_DOUBLE_GIFT";
    public static final String RV_TOOL_BRUSH = "rv_tool_brush";
    public static final String RV_BEST_WEEK = "rv_best_week";
    public static final String RV_GIFT = "rv_gift";
    public static final String IV_ENTER = "IN_Enter_Template";
    public static final String IV_EXIT = "IN_Quit_Template";
    public static final String REWARD = "reward";

    /**
     * With the default 10 seconds the threshold is 10000 ms: a close at time T followed by a check
     * at T+9500 gives false, and a check at T+10000 gives true.
     */
    public static boolean checkInterstitialAdTime() {
        return System.currentTimeMillis() - interstitialShowTime >= interstitialIntervalTime * 1000L;
    }


    /**
     * Creates the internal listener that turns SDK events into analytics calls and app callbacks;
     * init calls it last, and setAdListener calls it if init has not.
     */
    private static void initNormalAdsManagerCenterListener() {
        mAdsManagerCenterListener = new AdsCenterManagerListener() {

            @Override
            public void onAdLoadSuccess(AdType adType, AdPlatform adPlatform) {
                LogUtils.Loge(TAG, "onAdLoadSuccess==" + adType + "====" + adPlatform);
                // Request-success analytics are counted per format, but only for rewarded and
                // interstitial ads.
                if (adType == AdType.REWARD_VIDEO) {
                    EventUtils.trackRewardRequestSuccess(Utils.getApp());
                } else if (adType == AdType.INTERSTITIAL) {
                    EventUtils.trackInterstitialRequestSuccess(Utils.getApp());
                }
                // Only interstitial and rewarded load successes reach the app listener; other
                // formats are logged and dropped.
                if (mAdsManagerListener != null) {
                    if (adType == AdType.INTERSTITIAL) {
                        mAdsManagerListener.onAdLoadSuccess(adType, adPlatform);
                    } else if (adType == AdType.REWARD_VIDEO) {
                        mAdsManagerListener.onAdLoadSuccess(adType, adPlatform);
                    }
                }
            }

            @Override
            public void onAdLoadFailed(AdType adType, String error) {
                LogUtils.Loge(TAG, "onAdLoadFailed==");
                if (adType == AdType.REWARD_VIDEO) {
                    EventUtils.trackRewardRequestFailed(Utils.getApp(),error);
                } else if (adType == AdType.INTERSTITIAL) {
                    EventUtils.trackInterstitialRequestFailed(Utils.getApp(),error);
                }
            }

            @Override
            public void onAdRequest(AdType adType) {
                LogUtils.Loge(TAG, "onAdRequest==" + adType);
                // Request analytics are recorded only while an app listener is set.
                if (mAdsManagerListener != null) {
                    if (adType == AdType.INTERSTITIAL) {
                        //数数
                        EventUtils.trackInterstitialRequest(Utils.getApp());
                    }
                    if (adType == AdType.REWARD_VIDEO) {
                        //数数
                        EventUtils.trackRewardRequest(Utils.getApp());
                    }
                }
            }

            @Override
            public void onAdShow(AdType adType, AdPlatform adPlatform) {
                LogUtils.Loge(TAG, "onAdShow==" + adType + "====" + adPlatform);
                if (mAdsManagerListener != null) {
                    mAdsManagerListener.onAdShow(adType, adPlatform);
                }
            }

            @Override
            public void onAdClose(AdType adType, AdPlatform adPlatform) {
                LogUtils.Loge(TAG, "onAdClose==" + adType + "====" + adPlatform);
                if (mAdsManagerListener != null) {
                    mAdsManagerListener.onAdClose(adType, adPlatform);
                }
                // Interstitial impressions are counted on close rather than on open.
                if (adType == AdType.INTERSTITIAL) {
                    //数数
                    EventUtils.trackInterstitialImpression(Utils.getApp());
                }
                // Both interstitial and rewarded closes restart the interstitial spacing timer, so
                // a rewarded ad also delays the next interstitial; INTER closes do not.
                if (adType == AdType.INTERSTITIAL || adType == AdType.REWARD_VIDEO) {
                    interstitialShowTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onComplete(AdType adType, AdPlatform adPlatform) {
                LogUtils.Loge(TAG, "onComplete==" + adType + "====" + adPlatform);
                if (mAdsManagerListener != null) {
                    mAdsManagerListener.onComplete(adType, adPlatform);
                }
            }
        };
    }

    /**
     * The app listener is replaced on every call, but SDK setup runs only while the internal
     * listener is null. If setAdListener ran first, that listener already exists and this whole
     * block is skipped.
     */
    public static void init(Activity activity, AdsManagerListener adListener) {
        mAdsManagerListener = adListener;

        if (mAdsManagerCenterListener == null) {

            // The app channel name is stored in the OpenMediation memory cache before
            // AdController.init runs.
            DataCache.getInstance().setMEM("AppChannel", AdUtils.getAppChannelName(activity));


            AdController.instance().init(activity, new AdController.MediationListener() {
                @Override
                public void onInitSucceed() {
                    // Lowercasing makes the match case-insensitive, so a stored network such as
                    // "Organic" counts. Organic installs use the saved download-dialog setting;
                    // every other network gets false.
                    if (SPFUtils.getAdjustNetwork().toLowerCase().contains("organic")) {
                        AdController.instance().showAppDialog(SPFUtils.getShowAdDownloadDialog());
                    } else {
                        AdController.instance().showAppDialog(false);
                    }
                    LogUtils.adsLog("onInitSucceed");

                }

                @Override
                public void onFailed(String error) {
                    LogUtils.adsLog("onInitFailed=" + error);
                }
            });

            // Interstitial load results are always reported with AdPlatform.TT, and failures pass
            // the fixed text "error" instead of the SDK message.
            AdController.instance().setInterstitialStateListener(new AdController.InterstitialStateListener() {
                @Override
                public void onLoaded() {
                    LogUtils.adsLog("InterstitialOnLoaded");

                    if (mAdsManagerCenterListener != null) {
                        mAdsManagerCenterListener.onAdLoadSuccess(AdType.INTERSTITIAL, AdPlatform.TT);
                    }
                }

                @Override
                public void onFailed(String error) {
                    LogUtils.adsLog("InterstitialOnFailed");

                    if (mAdsManagerCenterListener != null) {
                        mAdsManagerCenterListener.onAdLoadFailed(AdType.INTERSTITIAL, "error");
                    }
                }

                // A click updates three stores in turn: the AdSp click counter for interstitials,
                // the persisted click count (read, add one, write back), and then the package-rule
                // key event.
                @Override
                public void onClick() {
                    AdSp.setADShowNum(activity, AdSp.AdType.INTERSTITIAL_CLICK);
                    SPFUserConfigUtils.setCpClickCount(SPFUserConfigUtils.getCpClickCount() + 1);
                    EventUtils.keyEventPackageRule();

                }
            });
            // Rewarded load results follow the same route as interstitials, through the internal
            // listener tagged AdPlatform.TT.
            AdController.instance().setRewardVideoStateStateListener(new AdController.RewardVideoStateStateListener() {
                @Override
                public void onLoaded() {
                    if (mAdsManagerCenterListener != null) {
                        mAdsManagerCenterListener.onAdLoadSuccess(AdType.REWARD_VIDEO, AdPlatform.TT);
                    }
                }

                @Override
                public void onFailed(String error) {
                    if (mAdsManagerCenterListener != null) {
                        mAdsManagerCenterListener.onAdLoadFailed(AdType.REWARD_VIDEO, "error");
                    }
                }

                @Override
                public void onClick() {
                    // Same click bookkeeping as the interstitial listener, but against the
                    // rewarded counters.
                    AdSp.setADShowNum(activity, AdSp.AdType.REWARD_CLICK);
                    SPFUserConfigUtils.setRewardClickCount(SPFUserConfigUtils.getRewardClickCount() + 1);
                    EventUtils.keyEventPackageRule();
                }
            });

            // Banner state is only logged; nothing from it reaches the internal or app listeners.
            AdController.instance().setBannerStateListener(new AdController.BannerStateListener() {
                @Override
                public void onLoaded() {
                    LogUtils.adsLog("bannerLoad");
                }

                @Override
                public void onFailed(String error) {
                    LogUtils.adsLog("bannerFailed");
                }

                @Override
                public void onImpression() {
                    LogUtils.adsLog("bannerImpression");
                }

                @Override
                public void onClick() {

                }
            });

            // Full-page ad load results are ignored; a click is counted against the interstitial
            // click counter.
            AdController.instance().setIntersPageStateListener(new AdController.IntersPageStateListener() {
                @Override
                public void onLoaded() {

                }

                @Override
                public void onFailed(String error) {

                }

                @Override
                public void onClick() {
                    AdSp.setADShowNum(activity, AdSp.AdType.INTERSTITIAL_CLICK);
                }
            });


            // Each impression payload from the SDK is logged and passed straight to EventUtils as
            // an impression event.
            AdController.instance().setAdImpressionListener(data -> {
                LogUtils.Loge("KeyEvent=", data);
                EventUtils.AdImpressionEvent(data);
            });

            // Called last, after all SDK listeners are registered; an SDK callback that arrives
            // before this point finds no internal listener and is lost.
            initNormalAdsManagerCenterListener();


        }
    }

    /**
     * A null argument keeps the current app listener. If init has not run yet, this creates the
     * internal listener, which then causes init to skip SDK setup.
     */
    public static void setAdListener(AdsManagerListener adListener) {
        if (adListener != null) {
            mAdsManagerListener = adListener;
        }
        if (mAdsManagerCenterListener == null) {
            initNormalAdsManagerCenterListener();
        }
    }

    public static boolean isHasInterstitial(AppCompatActivity activity) {
        return AdController.instance().hasInterstitial(activity);
    }

    /**
     * Unlike the other availability checks, this one records a trigger analytics event on every
     * call, even when no ad is ready.
     */
    public static boolean isHasInter(AppCompatActivity activity) {
        EventUtils.trackInterTrigger(activity);
        return AdController.instance().hasIntersPage(activity);
    }

    public static boolean isHasRewardVideo(AppCompatActivity activity) {
        return AdController.instance().hasRewardVideo(activity);
    }

    /**
     * A null activity does nothing. Only REWARD_VIDEO, INTERSTITIAL and INTER are shown; any other
     * AdType is ignored. Each branch registers a fresh listener that tags events with
     * AdPlatform.TT.
     */
    public static void showAd(Activity activity, final AdType adType, String placement) {
        if (activity != null) {
            if (adType == AdType.REWARD_VIDEO) {
                AdController.instance().showRewardVideo(activity, placement, new AdController.VideoAdListener() {
                    @Override
                    public void onOpen() {
                        EventUtils.trackRewardOpen(activity);
                        // The show counter is bumped on open, before the internal listener is
                        // told, so AdSp already includes this view.
                        AdSp.setADShowNum(activity, AdSp.AdType.REWARD);
                        if (mAdsManagerCenterListener != null) {
                            mAdsManagerCenterListener.onAdShow(adType, AdPlatform.TT);
                        }
                    }

                    @Override
                    public void onClose() {
                        if (mAdsManagerCenterListener != null) {
                            mAdsManagerCenterListener.onAdClose(adType, AdPlatform.TT);
                        }
                    }

                    @Override
                    public void omComplete() {
                        // A finished rewarded video is what counts as watched: with a stored count
                        // of 4, the new value 5 is saved and then reported. The internal
                        // listener's onComplete is what the app treats as a reward.
                        AdSp.setADShowNum(activity, AdSp.AdType.REWARD_IM);
                        int count = SPFUserConfigUtils.getRewardWatchedCount() + 1;
                        SPFUserConfigUtils.setRewardWatchedCount(count);
                        EventUtils.keyEventRewardCount(count);
                        EventUtils.keyEventPackageRule();
                        if (mAdsManagerCenterListener != null) {
                            mAdsManagerCenterListener.onComplete(adType, AdPlatform.TT);
                        }
                    }
                });
            } else if (adType == AdType.INTERSTITIAL) {
                AdController.instance().showInterstitial(activity, placement, new AdController.VideoAdListener() {
                    @Override
                    public void onOpen() {
                        EventUtils.trackInterstitialOpen(activity);
                        // Interstitial opens share the INTERSTITIAL show counter with INTER opens.
                        AdSp.setADShowNum(activity, AdSp.AdType.INTERSTITIAL);

                        if (mAdsManagerCenterListener != null) {
                            mAdsManagerCenterListener.onAdShow(adType, AdPlatform.TT);
                        }
                    }

                    @Override
                    public void onClose() {
                        // For interstitials the watched count is raised on close: a stored 2
                        // becomes 3, is saved, and is reported before the close is forwarded,
                        // which also restarts the spacing timer.
                        int count = SPFUserConfigUtils.getCpWatchedCount() + 1;
                        SPFUserConfigUtils.setCpWatchedCount(count);
                        EventUtils.keyEventInterstitialCount(count);
                        EventUtils.keyEventPackageRule();
                        if (mAdsManagerCenterListener != null) {
                            mAdsManagerCenterListener.onAdClose(adType, AdPlatform.TT);
                        }
                    }

                    @Override
                    public void omComplete() {
                        if (mAdsManagerCenterListener != null) {
                            mAdsManagerCenterListener.onComplete(adType, AdPlatform.TT);
                        }
                    }
                });
            } else if (adType == AdType.INTER) {

                // The OpenMediation activity lifecycle helper is handed the activity before the
                // full-page ad is shown; no other branch does this.
                ActLifecycle.getInstance().init(activity);

                AdController.instance().showIntersPage(activity, placement, new AdController.VideoAdListener() {
                    @Override
                    public void onOpen() {
                        EventUtils.trackInterOpen(activity);
                        // Full-page opens are counted as interstitial shows in AdSp.
                        AdSp.setADShowNum(activity, AdSp.AdType.INTERSTITIAL);
                        if (mAdsManagerCenterListener != null) {
                            mAdsManagerCenterListener.onAdShow(adType, AdPlatform.TT);
                        }
                    }

                    @Override
                    public void onClose() {
                        if (mAdsManagerCenterListener != null) {
                            mAdsManagerCenterListener.onAdClose(adType, AdPlatform.TT);
                        }
                    }

                    @Override
                    public void omComplete() {
                        if (mAdsManagerCenterListener != null) {
                            mAdsManagerCenterListener.onComplete(adType, AdPlatform.TT);
                        }
                    }
                });
            }
        }
    }


    /**
     * Records a native trigger, registers a native listener, then starts the load into viewGroup.
     * The listener must be registered before loadNativeAd so that the load result finds it.
     */
    public static void showNative(Activity activity, ViewGroup viewGroup) {


        EventUtils.trackNativeTrigger(activity);
        AdController.instance().setNativeListener(new AdController.NativeListener() {

            @Override
            public void onNativeLoaded() {
                // A successful load is shown at once, so the caller gets load and display from one
                // call.
                AdController.instance().showNativeAd(activity);
            }

            @Override
            public void onNativeFailed(String error) {
                if (mAdsManagerCenterListener != null) {
                    // Native events go to the internal listener tagged as AdType.INTER, the same
                    // as full-page ads; because the failure path only tracks REWARD_VIDEO and
                    // INTERSTITIAL, this failure is just logged.
                    mAdsManagerCenterListener.onAdLoadFailed(AdType.INTER, error);
                }
            }

            @Override
            public void onNativeClick() {
                // Native clicks are counted in AdSp only; no listener is told.
                AdSp.setADShowNum(activity, AdSp.AdType.NATIVE_CLICK);
                if (mAdsManagerCenterListener != null) {

                }
            }

            @Override
            public void onNativeOpen() {
                EventUtils.trackNativeOpen(activity);
                // The native show counter is bumped before the open is forwarded. Tagged INTER, it
                // reaches the app's onAdShow but does not count as an interstitial impression.
                AdSp.setADShowNum(activity, AdSp.AdType.NATIVE);
                if (mAdsManagerCenterListener != null) {
                    mAdsManagerCenterListener.onAdShow(AdType.INTER, AdPlatform.TT);
                }

            }

            @Override
            public void onNativeClose() {
                if (mAdsManagerCenterListener != null) {
                    // Tagged INTER, this close reaches the app but does not restart the
                    // interstitial spacing timer.
                    mAdsManagerCenterListener.onAdClose(AdType.INTER, AdPlatform.TT);
                }
            }
        });
        AdController.instance().loadNativeAd(activity, viewGroup);
    }


    /**
     * Hides whatever native ad AdController is currently showing.
     */
    public static void hideNative() {

        AdController.instance().hideNative();
    }


    /**
     * The banner container is handed to AdController, which places the banner; banner load and
     * failure events are only logged by the listener registered in init.
     */
    public static void showBanner(AppCompatActivity activity, FrameLayout bannerContainer) {
        AdController.instance().showBanner(activity, bannerContainer);
    }

    public static void hideBanner() {
        AdController.instance().hideBanner();
    }

    public interface NativeListener {
        void toShow();
    }
}
