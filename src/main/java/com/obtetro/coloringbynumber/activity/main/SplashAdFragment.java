/*
 * Shows a splash ad and then hands control to the host activity's initMain. When the view is
 * created it records a trigger event and arms a 5000 ms fallback message on a main-looper handler.
 * It then registers a listener with the ad controller and asks it to load into the splash
 * container. A load shows the ad, a failure swaps the fallback for a 1000 ms delayed message, and
 * an impression moves on at once. goToTemplateActivity clears queued messages and the listener
 * before tearing down the views.
 */
package com.obtetro.coloringbynumber.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.tapque.ads.AdController;

import six.secai.gongju.R;

public class SplashAdFragment extends Fragment {

    private TemplateActivity mainActivity;
    private RelativeLayout mContentView;
    private FrameLayout mSplashContainer;

    public static SplashAdFragment newInstance() {
        Bundle args = new Bundle();
        SplashAdFragment fragment = new SplashAdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_splash_tt, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a TemplateActivity or this cast throws ClassCastException; every event
        // and the final hand-off go through it.
        mainActivity = (TemplateActivity)context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContentView = view.findViewById(R.id.root_view);
        mSplashContainer = view.findViewById(R.id.splash_container);
        initData();
    }

    /**
     * Runs from onViewCreated after both containers are looked up, because loadOmSplashAd passes
     * mSplashContainer to the ad controller.
     */
    protected void initData() {
        EventUtils.recordThinkDataEvent(mainActivity,"splash_trigger");
        Utils.sendAdjustEvent("k74t4a");
        loadOmSplashAd();
    }

    /**
     * 检测是否加载成功
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 154:
                    goToTemplateActivity();
                    break;
                case 182:
                    LogUtils.Loge("CJY==splash", "dismiss");
                    goToTemplateActivity();
                    break;
                case 183:
                    LogUtils.Loge("CJY==splash", "gdt_fetch_failed");
                    break;
                case 181:
                    LogUtils.Loge("CJY==splash", "splash_im");
                    EventUtils.recordThinkDataEvent(mainActivity,"splash_impression");
                    break;
            }
        }
    };

    private void loadOmSplashAd() {
        // Fallback: if neither onAdLoad nor onFailed arrives within 5000 ms, message 154 moves on
        // without an ad.
        mHandler.sendEmptyMessageDelayed(154, 5000);
        AdController.instance().setSplashListener(new AdController.SplashListener() {
            @Override
            public void onAdLoad() {
                // Cancels the fallback before showing, so a slow but successful load is not cut
                // off by the timeout.
                mHandler.removeMessages(154);
                AdController.instance().showSplash(mainActivity);
            }

            @Override
            public void onFailed(String msg) {
                mHandler.removeMessages(154);
                // On failure, message 182 logs and moves on after 1000 ms.
                mHandler.sendEmptyMessageDelayed(182, 1000);
            }

            @Override
            public void onSplashImpression() {
                EventUtils.recordThinkDataEvent(mainActivity, "splash_impression");
                goToTemplateActivity();
            }
        });
        AdController.instance().loadSplash(mSplashContainer);
    }

    private void goToTemplateActivity() {
        // Dropping every queued message first stops a pending 154 or 182 from starting a second
        // hand-off after this one.
        mHandler.removeCallbacksAndMessages(null);
        AdController.instance().setSplashListener(null);
        // Nulling both view fields makes the teardown run only on the first call.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
            mSplashContainer = null;
            mContentView.removeAllViews();
            mContentView = null;
        }
        // mainActivity stays null only if onAttach never ran.
        if (mainActivity != null) {
            mainActivity.initMain();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running when the screen goes calls nothing on it later.
        mHandler.removeCallbacksAndMessages(null);
        AdController.instance().setSplashListener(null);
    }
}
