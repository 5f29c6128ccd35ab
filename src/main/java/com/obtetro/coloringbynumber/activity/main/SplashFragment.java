/*
 * Gates app start behind a consent step, then decides whether the host opens its main screen
 * directly or goes to the splash-ad fragment. On view creation it applies or expires a stored
 * free-VIP end time and records the app version. It also starts remote config once. After 1500 ms
 * it sends message 140 if consent was already given; otherwise it fetches a permission config on a
 * background thread and shows a consent popup on the main thread. Allow initialises SDKs and sends
 * 140, while Reject sends 192, which finishes the activity. The handler is nulled in
 * onDestroyView, so sends from callbacks check it for null.
 */
package com.obtetro.coloringbynumber.activity.main;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.obtetro.coloringbynumber.InitThirdSDK;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.PermissionConfig;
import com.obtetro.coloringbynumber.net.IRemoteConfigImpl;
import com.obtetro.coloringbynumber.tools.AdUtils;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.PermissionUtils;
import com.obtetro.coloringbynumber.tools.SPFTopicUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.obtetro.coloringbynumber.view.FcmPop;
import com.obtetro.coloringbynumber.view.PermissionAccessPop;
import com.tapque.ads.AppColorDreamer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import six.secai.gongju.R;

public class SplashFragment extends Fragment {
    /**
     * Cast from the host in onAttach; routing and the popups call its initMain,
     * navigateSplashAdFragment, initAd and finish.
     */
    private TemplateActivity mainActivity;
    private View mContentView;
    private IRemoteConfigImpl mIRemoteConfigImpl;
    public PermissionAccessPop mPermissionPop;
    public Snackbar mSnackbarPermission;
    private View mSpRL;

    private boolean isGifDrawableFinish, isDataRequested;
    private FcmPop fcmPop;
    private boolean isRequestPermission;

    public static SplashFragment newInstance() {
        Bundle args = new Bundle();
        SplashFragment fragment = new SplashFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_splash_empty, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mainActivity = (TemplateActivity)context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Must be set before initView, which looks up R.id.fl inside this view.
        mContentView = view;
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    /**
     * A value of 1 calls initMain directly; any other value (2 here) opens the splash-ad fragment.
     */
    private void startNextActivity(int what) {
        // The Fcm popup appears only when startFcm is on and the user has not yet allowed it.
        // Allow stores the flag so later launches skip the popup, and Reject finishes the
        // activity.
        if (AppColorDreamer.startFcm && !SPFUtils.getHasAccessFcm()) {
            fcmPop = new FcmPop(mainActivity, mContentView.findViewById(R.id.root_fcm_pop));
            fcmPop.setClickListener(new FcmPop.IPermissionAccessListener() {
                @Override
                public void onClickAllow() {
                    SPFUtils.setHasAccessFcm(true);
                    if (fcmPop != null) {
                        fcmPop.dismiss();
                    }
                    if (what == 1) {
                        mainActivity.initMain();
                    } else {
                        mainActivity.navigateSplashAdFragment();
                    }
                }

                @Override
                public void onClickReject() {
                    mainActivity.finish();
                }
            });
            fcmPop.show();
        } else {
            if (what == 1) {
                mainActivity.initMain();
            } else {
                mainActivity.navigateSplashAdFragment();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // After this, the guarded sends in the popup callbacks and the delayed task do nothing
        // once the view is gone.
        mHandler = null;
        super.onDestroyView();
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 140) {
                // Routing starts here, so the remote config object created in getData is cleared
                // and released.
                if (mIRemoteConfigImpl != null) {
                    mIRemoteConfigImpl.clear();
                    mIRemoteConfigImpl = null;
                }
                // If checkAppForToufang, the first-session flag or the VIP flag holds, the route
                // skips the ad. The first-session flag is cleared in this branch, so the next
                // launch reaches the other checks.
                if (AdUtils.checkAppForToufang(getContext()) || SPFUtils.getIsFirstSession(getContext()) || SPFUtils.getIsVIPUser(getContext())) {
                    SPFUtils.setFirstSession(getContext(), false);
                    //跳转
                    startNextActivity(1);
                } else {
                    // Otherwise the ad is shown only when checkIsStoreReview is false and the
                    // stored splash-ad switch is on; for example, not in review with the switch on
                    // leads to startNextActivity(2).
                    if (AdUtils.checkIsStoreReview(getContext())) {
                        //跳转，不显示广告
                        startNextActivity(1);
                    } else {
                        if (SPFUtils.getIsShowSplashAd(getContext())) {
                            //跳转，显示广告
                            startNextActivity(2);
                        } else {
                            //跳转，不显示广告
                            startNextActivity(1);
                        }
                    }
                }
            } else if (msg.what == 192) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    };

    public void initView() {
        mSpRL = mContentView.findViewById(R.id.fl);
        try {
            // Set true here and nowhere set false, so the isGifDrawableFinish check in
            // onClickAllow passes whenever a popup can exist.
            isGifDrawableFinish = true;
            getData();
            // 1500 ms after view creation, users who already agreed go straight to message 140,
            // and others fetch the permission config first.
            mHandler.postDelayed(()->{
                if (!SPFUtils.getAgreePermission()) {
                    getPermissionConfig();
                } else {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(140);
                    }
                }
            }, 1500);
        } catch (Exception e) {
            LogUtils.log("giftException==" + e.getMessage());
        }
    }

    protected void initData() {
        String freeVipEndTime = SPFTopicUtils.getFreeVipEndTime();
        // The stored value is epoch milliseconds as a decimal string. While now is before it the
        // user is marked VIP; afterwards VIP is cleared and the stored time erased, so later
        // launches skip this block.
        if (!TextUtils.isEmpty(SPFTopicUtils.getFreeVipEndTime())) {
            long freeEndTime = Long.parseLong(freeVipEndTime);
            if (System.currentTimeMillis() < freeEndTime) {
                SPFUtils.setVIPUser(mainActivity, true);
            } else {
                SPFUtils.setVIPUser(mainActivity, false);
                SPFTopicUtils.setFreeVipEndTime(null);
            }
        }
        // Users who agreed on an earlier launch get SDK-side setup here; first-time users get it
        // through initSDK after tapping Allow.
        if (SPFUtils.getAgreePermission()) {
            // The IMEI property is recorded only when PermissionUtils reports the permission as
            // granted.
            if (PermissionUtils.checkPermission(mainActivity)) {
                EventUtils.recordThinkDataUserProperty(mainActivity, "IMEI", Utils.getIMEI(mainActivity));
            }
            mainActivity.initAd();
        }
    }

    // 初始化第三方SDK
    private void initSDK() {
        // Builds the third-party SDK setup against the app instance, then does the same IMEI and
        // ad setup that initData does for users who agreed earlier.
        new InitThirdSDK(AppColorDreamer.getInstance());
        if (PermissionUtils.checkPermission(mainActivity)) {
            EventUtils.recordThinkDataUserProperty(mainActivity, "IMEI", Utils.getIMEI(mainActivity));
        }
        mainActivity.initAd();
    }

    // 记录版本并初始化远程配置
    private void getData() {
        // The isDataRequested guard makes the version record and the remote config setup run once per
        // fragment instance.
        if (isDataRequested) {
            return;
        }
        isDataRequested = true;
        SPFUtils.setAppVersion(mainActivity, false);
        mIRemoteConfigImpl = new IRemoteConfigImpl(mainActivity);
        mIRemoteConfigImpl.initRemoteConfig();
    }

    /**
     * 请求权限提示窗 提供 Allow and Reject
     */
    private void showPermissionPop(PermissionConfig permissionConfig) {
        // The popup and its listener are built once and reused, so a second call shows the
        // existing popup with its first config.
        if (mPermissionPop == null) {
            mPermissionPop = new PermissionAccessPop(mainActivity, permissionConfig);
            mPermissionPop.setClickListener(new PermissionAccessPop.IPermissionAccessListener() {
                @Override
                public void onClickAllow() {
                    SPFUtils.setAgreePermission(true);
                    // Both branches store consent, run initSDK, dismiss and send 140. They differ
                    // only in order, and the first branch also resets isRequestPermission and
                    // checks isGifDrawableFinish.
                    if (!PermissionUtils.checkPermission(mainActivity) && !"google".equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        isRequestPermission = false;
                        initSDK();
                        // Dismiss is skipped when the activity is finishing or destroyed.
                        if (mPermissionPop != null && !mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                            mPermissionPop.dismiss();
                        }
                        if (mHandler != null && isGifDrawableFinish) {
                            mHandler.sendEmptyMessage(140);
                        }
                    } else {
                        if (mPermissionPop != null && !mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                            mPermissionPop.dismiss();
                        }
                        initSDK();
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(140);
                        }
                    }
                }

                @Override
                public void onClickReject() {
                    if (mPermissionPop != null && !mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                        mPermissionPop.dismiss();
                    }
                    if (mHandler != null) {
                        // Reject goes through message 192, which finishes the activity.
                        mHandler.sendEmptyMessage(192);
                    }
                }
            });
        }
        // With no anchor view or a dying activity, the popup is not shown and routing continues
        // through message 140 as if consent were settled.
        if (mSpRL != null && !mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
            mPermissionPop.showAtLocation(mSpRL, Gravity.NO_GRAVITY, 0, 0);
        } else {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(140);
            }
        }
    }

    private void getPermissionConfig() {
        // Network work runs off the main thread, and every outcome posts showPermissionPop back to
        // the main looper. A non-200 status or any exception passes a null config, so the popup
        // still appears.
        new Thread(() -> {
            try {
                URL url = new URL("http://pbncdn.studio.example/paintbynumber/config/promission_config.json");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(3000);
                conn.setRequestMethod("GET");
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    Gson gson = new Gson();
                    // Gson maps the JSON body onto PermissionConfig; a parse error lands in the
                    // catch, which shows the popup with null.
                    PermissionConfig permissionConfig = gson.fromJson(new InputStreamReader(inputStream), PermissionConfig.class);
                    inputStream.close();
                    new Handler(Looper.getMainLooper()).post(()->{
                        showPermissionPop(permissionConfig);
                    });

                } else {
                    new Handler(Looper.getMainLooper()).post(()->{
                        showPermissionPop(null);
                    });
                }
                conn.disconnect();
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(()->{
                    showPermissionPop(null);
                });
                e.printStackTrace();
            }
        }).start();
    }
}
