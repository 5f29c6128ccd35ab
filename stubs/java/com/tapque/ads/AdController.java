/*
 * Stand-in for the ad mediation SDK (com.tapque.ads.AdController), an ad service that is not
 * rebuilt. Nothing shows on screen. A rewarded video is always ready and reports itself opened,
 * completed and closed, in that order, on the main thread; the interstitial and inters-page slots
 * load once the SDK is initialised and a show reports opened, an impression and closed; the
 * splash, banner and native slots load empty (their load listeners hear "no fill" and a show does
 * nothing).
 */
package com.tapque.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdController {
    public interface MediationListener {
        void onInitSucceed();

        void onFailed(String error);
    }

    public interface InterstitialStateListener {
        void onLoaded();

        void onFailed(String error);

        void onClick();
    }

    public interface RewardVideoStateStateListener {
        void onLoaded();

        void onFailed(String error);

        void onClick();
    }

    public interface IntersPageStateListener {
        void onLoaded();

        void onFailed(String error);

        void onClick();
    }

    public interface BannerStateListener {
        void onLoaded();

        void onFailed(String error);

        void onImpression();

        void onClick();
    }

    public interface AdImpressionListener {
        void onImpression(String data);
    }

    public interface VideoAdListener {
        void onOpen();

        void onClose();

        void omComplete();
    }

    public interface SplashListener {
        void onAdLoad();

        void onFailed(String msg);

        void onSplashImpression();
    }

    public interface NativeListener {
        void onNativeLoaded();

        void onNativeFailed(String error);

        void onNativeClick();

        void onNativeOpen();

        void onNativeClose();
    }

    private static final String NO_FILL = "no fill";
    private static final AdController INSTANCE = new AdController();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private InterstitialStateListener interstitialStateListener;
    private RewardVideoStateStateListener rewardVideoStateListener;
    private IntersPageStateListener intersPageStateListener;
    private BannerStateListener bannerStateListener;
    private AdImpressionListener adImpressionListener;
    private SplashListener splashListener;
    private NativeListener nativeListener;

    public static AdController instance() {
        return INSTANCE;
    }

    public void init(Activity activity, MediationListener listener) {
        // The loaded callbacks go out only once, in this posted task, to whichever listeners are
        // set when it runs; a listener set later never hears onLoaded from this stub.
        handler.post(() -> {
            initialized = true;
            listener.onInitSucceed();
            if (rewardVideoStateListener != null) {
                rewardVideoStateListener.onLoaded();
            }
            if (interstitialStateListener != null) {
                interstitialStateListener.onLoaded();
            }
            if (intersPageStateListener != null) {
                intersPageStateListener.onLoaded();
            }
        });
    }

    public boolean hasInitAds() {
        return initialized;
    }

    /** Whether the SDK may offer app downloads: nothing is offered here. */
    public void showAppDialog(boolean show) {
    }

    public void setInterstitialStateListener(InterstitialStateListener listener) {
        interstitialStateListener = listener;
    }

    public void setRewardVideoStateStateListener(RewardVideoStateStateListener listener) {
        rewardVideoStateListener = listener;
    }

    public void setIntersPageStateListener(IntersPageStateListener listener) {
        intersPageStateListener = listener;
    }

    public void setBannerStateListener(BannerStateListener listener) {
        bannerStateListener = listener;
    }

    public void setAdImpressionListener(AdImpressionListener listener) {
        adImpressionListener = listener;
    }

    public void setSplashListener(SplashListener listener) {
        splashListener = listener;
    }

    public void setNativeListener(NativeListener listener) {
        nativeListener = listener;
    }

    public boolean hasRewardVideo(Activity activity) {
        return true;
    }

    public boolean hasInterstitial(Activity activity) {
        return initialized;
    }

    public boolean hasIntersPage(Activity activity) {
        return initialized;
    }

    /**
     * The activity is ignored here, and the ad events run even if init was never called.
     */
    public void showRewardVideo(Activity activity, String placement, VideoAdListener listener) {
        show("reward_video", placement, listener);
    }

    public void showInterstitial(Activity activity, String placement, VideoAdListener listener) {
        show("interstitial", placement, listener);
    }

    public void showIntersPage(Activity activity, String placement, VideoAdListener listener) {
        show("inters_page", placement, listener);
    }

    /** Opened, an impression, completed for a rewarded video only, then closed. */
    private void show(String adType, String placement, VideoAdListener listener) {
        handler.post(() -> {
            listener.onOpen();
            if (adImpressionListener != null) {
                // The impression data is built from the ad type and placement, always with revenue
                // 0.
                adImpressionListener.onImpression("{\"adType\":\"" + adType + "\",\"placement\":\"" + placement + "\",\"revenue\":0}");
            }
            if (adType.equals("reward_video")) {
                listener.omComplete();
            }
            listener.onClose();
        });
    }

    public void loadSplash(ViewGroup container) {
        handler.post(() -> {
            if (splashListener != null) {
                splashListener.onFailed(NO_FILL);
            }
        });
    }

    public void showSplash(Activity activity) {
    }

    public void loadNativeAd(Activity activity, ViewGroup container) {
        handler.post(() -> {
            if (nativeListener != null) {
                nativeListener.onNativeFailed(NO_FILL);
            }
        });
    }

    public void showNativeAd(Activity activity) {
    }

    public void hideNative() {
    }

    public void showBanner(Activity activity, FrameLayout container) {
        handler.post(() -> {
            if (bannerStateListener != null) {
                bannerStateListener.onFailed(NO_FILL);
            }
        });
    }

    public void hideBanner() {
    }
}
