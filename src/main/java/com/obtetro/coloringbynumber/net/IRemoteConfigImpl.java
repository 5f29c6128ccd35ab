/*
 * Fetches the app's remote JSON configurations at start-up and copies their values into local
 * preference stores and static settings that the rest of the app reads. initRemoteConfig is the
 * single entry point: it opens the user-property preferences, seeds first-run values, then starts
 * every request at once. OkHttp calls are collected in mCalls and RxJava subscriptions in a
 * CompositeDisposable, so clear() can cancel whatever is still pending. Responses arrive
 * independently and in any order; OkHttp handlers run on background threads, while the Rx handlers
 * are switched to the Android main thread. Most A/B groups are drawn at random only while the
 * stored value is unset and the server sends -1, then reused on later launches.
 */
package com.obtetro.coloringbynumber.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obtetro.coloringbynumber.KKMediation.AdsManagerOm;
import com.obtetro.coloringbynumber.database.ABConfigBean;
import com.obtetro.coloringbynumber.database.AdConfigBean;
import com.obtetro.coloringbynumber.database.RemoteConfigureBean;
import com.obtetro.coloringbynumber.database.ToolConfigBean;
import com.obtetro.coloringbynumber.jsonBean.ReuseOldTemplateConfigBean;
import com.obtetro.coloringbynumber.logIn.ServerSPF;
import com.obtetro.coloringbynumber.tools.AdTestSPFUtils;
import com.obtetro.coloringbynumber.tools.AdUtils;
import com.obtetro.coloringbynumber.tools.DateUtil;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.FileSaveUtils;
import com.obtetro.coloringbynumber.tools.GameConfig;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.MMKVUtils;
import com.obtetro.coloringbynumber.tools.OkHttpTools;
import com.obtetro.coloringbynumber.tools.SPFEcpmUtils;
import com.obtetro.coloringbynumber.tools.SPFKeyEvent;
import com.obtetro.coloringbynumber.tools.SPFPromotionUtils;
import com.obtetro.coloringbynumber.tools.SPFTopicUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.SocialConfigSPF;
import com.obtetro.coloringbynumber.tools.Utils;
import com.tapque.ads.AdController;
import com.tapque.ads.AppColorDreamer;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import six.secai.gongju.R;

/**
 * Holds no parsed configuration itself; every handler writes straight into preferences or static
 * settings, so this object only owns the request handles and the context.
 */
public class IRemoteConfigImpl {
    /**
     * The user-property preferences file, assigned in initRemoteConfig; the remote-configure
     * handler edits through it, so it must be set before that response arrives.
     */
    private SharedPreferences mSp;
    /**
     * Collects the Disposable of each Rx request as it subscribes, letting clear() stop those
     * requests together.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    public Context mContext;
    /**
     * Handles of the OkHttp requests started by initRemoteConfig; entries can be null for
     * channel-specific requests that were not made.
     */
    private ArrayList<Call> mCalls;

    public IRemoteConfigImpl(Context context) {
        mContext = context;
    }

    /**
     * Starts all requests without waiting for any of them; nothing here depends on a response, and
     * each handler stores its own results independently.
     */
    public void initRemoteConfig() {

        // Assigned first because getRemoteConfigure's handler edits through mSp; starting requests
        // before this line would leave the field null when that handler runs.
        mSp = mContext.getSharedPreferences(SPFUtils.USER_PROPERTY_FILE, Context.MODE_PRIVATE);

        assignNewToolVersion();


        // Each value is written only when the stored string is empty, so the device time zone ID
        // and country code from the first launch stay fixed even if the device later changes
        // region.
        String timebuffer = SPFUtils.getAppTimeZone(mContext);
        String zonebuffer = SPFUtils.getAppZone(mContext);
        if (TextUtils.isEmpty(timebuffer)) {
            SPFUtils.setAppTimeZone(mContext, TimeZone.getDefault().getID());
        }
        if (TextUtils.isEmpty(zonebuffer)) {
            SPFUtils.setAppZone(mContext, Utils.getCurrentCountryCode(mContext));
        }

        // A fresh list on each call. get082101230509Config and get22092215Config return null when
        // the channel doesn't match, so the list may hold null entries.
        mCalls = new ArrayList<>();
        mCalls.add(getRemoteConfig());
        //算命
        mCalls.add(getPalmistryConfig());
        // The config143 request is made only for users flagged by SPFUtils.getIsNewUser143; for
        // others the daily-gift values keep whatever was stored before.
        if (SPFUtils.getIsNewUser143(mContext)) {
            mCalls.add(getConfig143());
        }
        mCalls.add(getKeyEventConfig());
        mCalls.add(get082101230509Config());
        mCalls.add(get22092215Config());
        // These requests are not added to mCalls; the Rx-based ones register their Disposable in
        // onSubscribe instead.
        getRemoteConfigure();
        getReuseOldTemplateConfig();
        getToolConfigure();
        getABTestConfig();
        getAdConfig();
    }

    //道具配置信息
    private void getToolConfigure() {
        // Runs the request on an IO thread and delivers on the main thread; onError does nothing,
        // so previously stored tool values remain after a failure.
        Api
                .getApiService()
                .getToolConfigBean(NetUrlConfig.toolConfig)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ToolConfigBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding the Disposable here is what lets clear() cancel this request
                        // while it is still in flight.
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(ToolConfigBean toolConfigBean) {
                        // The four gift values go to the store in one call, and the mask-entrance
                        // switch is saved separately.
                        SPFUtils.setToolConfigInfo(mContext, toolConfigBean.gift_fix_count, toolConfigBean.giftShowTime, toolConfigBean.gift_index, toolConfigBean.gift_count);
                        //是否开启遮罩入口
                        SPFUtils.setShowMaskActivity(toolConfigBean.maskEntrance);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //获取Remote配置信息
    private void getRemoteConfigure() {
        // The largest configuration: its handler spreads server fields across preferences,
        // GameConfig statics, social, promotion and ad settings. A failed request is only logged,
        // so every stored value keeps its previous content.
        Api
                .getApiService()
                .getRemoteConfigure("http://pbncdn.example/paintbynumber/abtest/remoteConfig.json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RemoteConfigureBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(RemoteConfigureBean remoteConfigureBean) {
                        // Plain values are batched into this one editor and committed once by
                        // apply() below; setBestWeekEntry and setBestWeekEntryOff receive the same
                        // editor, so their writes join this batch.
                        SharedPreferences.Editor spfEditor = mSp.edit();
                        // Integer flags become booleans by comparing with 1: 1 stores true, and
                        // any other value, such as 0 or 2, stores false.
                        spfEditor.putBoolean("first_paint_in_ad", remoteConfigureBean.show_interstitial_in_for_new_user == 1);
                        spfEditor.putBoolean("show_recommend_img", remoteConfigureBean.show_h5_recommend_new == 1);
                        spfEditor.putString("edit_red_packet_url", remoteConfigureBean.edit_redp_click_url);
                        spfEditor.putString("edit_red_packet_img_url", remoteConfigureBean.edit_redp_img_url);
                        spfEditor.putBoolean("show_gdt_splash", remoteConfigureBean.show_gdt_splash == 1);
                        spfEditor.putInt("edit_red_packet_show_time", remoteConfigureBean.edit_redp_show_time);
                        spfEditor.putBoolean("show_inmobi_ad", remoteConfigureBean.show_inmobi_splash == 1);
                        spfEditor.putBoolean("start_newbie_pic", remoteConfigureBean.startNewbiePic == 1);
                        spfEditor.putInt("brush_use_time", remoteConfigureBean.editToolBrushTime);

                        //上色界面进来道具赠送时长弹窗延迟的时间
                        if (remoteConfigureBean.show_tool_gift_delay >= 0) {
                            spfEditor.putInt("show_tool_gift_delay", remoteConfigureBean.show_tool_gift_delay);
                        }
                        spfEditor.putString("qq_group", remoteConfigureBean.qq_group);

                        //Best week入口开关配置
                        if (remoteConfigureBean.bestWeekConfigV2 != null) {
                            // When bestWeekConfigV2 is absent nothing changes. When present, a
                            // weekend enables the entry and starts downloading the window image if
                            // its address is non-empty, and any other day switches the entry off,
                            // so the result depends on the day this response is handled.
                            if (DateUtil.isWeekEnd()) {
                                //请求图片
                                if (!TextUtils.isEmpty(remoteConfigureBean.bestWeekConfigV2.best_week_window_img)) {
                                    FileSaveUtils.downloadPngImg(remoteConfigureBean.bestWeekConfigV2.best_week_window_img, "bestWeekWindowImage");
                                }
                                //appjson入口配置存进sp
                                SPFUtils.setBestWeekEntry(remoteConfigureBean.bestWeekConfigV2, spfEditor);
                            } else {
                                SPFUtils.setBestWeekEntryOff(spfEditor);
                            }
                        }

                        //社交社区一级入口和二级入口的配置业务
                        if (!TextUtils.isEmpty(remoteConfigureBean.socialbonus_enter_1)
                                && !TextUtils.isEmpty(remoteConfigureBean.socialbonus_enter_2)) {
                            spfEditor.putString("socialbonus_enter_1", remoteConfigureBean.socialbonus_enter_1).putString("socialbonus_enter_2",
                                    remoteConfigureBean.socialbonus_enter_2);
                        }

                        //米奇配置
                        if (remoteConfigureBean.mickeyConfig != null) {
                            // The mickey and promotion helpers are called only with non-null
                            // sections, so an absent section leaves their earlier stored state
                            // untouched.
                            SPFTopicUtils.initMickey(remoteConfigureBean.mickeyConfig);
                        }

                        //promotion配置
                        if (remoteConfigureBean.promotionConfig != null) {
                            SPFPromotionUtils.initPromotionConfig(mContext, remoteConfigureBean.promotionConfig);
                        }

                        //bigmp配置
                        if (remoteConfigureBean.bigmp != null) {
                            // The three big-picture values are stored only when bigmp is present;
                            // otherwise the previous values stay.
                            spfEditor.putInt("big_free_pro_size", remoteConfigureBean.bigmp.getFree_pro());
                            spfEditor.putInt("big_inter_time", remoteConfigureBean.bigmp.getInter_time());
                            spfEditor.putBoolean("big_inter_time_switch", remoteConfigureBean.bigmp.isInter_switch());
                        }

                        // Commits the batched edits asynchronously; the calls after this line
                        // write through their own helpers and are not part of this batch.
                        spfEditor.apply();

                        //adTest AB测试配置
                        if (remoteConfigureBean.adTest != null) {
                            AdTestSPFUtils.initAbTestConfig(mContext, remoteConfigureBean.adTest);
                        }

                        //用户皮肤的启动页面更新
                        String skinIconUrl = remoteConfigureBean.skinIconUrl;
                        if (!TextUtils.isEmpty(skinIconUrl)) {
                            SPFUtils.setSkinIconUrl(skinIconUrl);
                        }

                        //pushData请求时间间隔
                        ServerSPF.setPushDataIntervalTime(remoteConfigureBean.pushDataIntervalTime);

                        //获取配置的默认色块颜色
                        if (GameConfig.getFirstInitBlocBgkRes()) {
                            // Runs only while the first-init flag is set and clears it first, so
                            // the default block background is chosen once and later configs never
                            // overwrite it. Mapping: 1 blue, 2 gray, 3 pink, 4 green, 5 purple,
                            // anything else such as 0 or 6 grayblock.
                            GameConfig.setFirstInitBlocBgkRes(false);
                            GameConfig.setBlockResName(remoteConfigureBean.defaultSelBlockBg == 1 ? "blue" :
                                    remoteConfigureBean.defaultSelBlockBg == 2 ? "gray" :
                                            remoteConfigureBean.defaultSelBlockBg == 3 ? "pink" :
                                                    remoteConfigureBean.defaultSelBlockBg == 4 ? "green" :
                                                            remoteConfigureBean.defaultSelBlockBg == 5 ? "purple" : "grayblock");
                        }

                        //控制点击的颜色版块是否有弹窗提示
                        GameConfig.setShowLongPressToastColorNum(remoteConfigureBean.colorNum);

                        //弹窗自定义配置
                        GameConfig.setDownLoadDYOmTime(remoteConfigureBean.downLoadDYOmTime);
                        GameConfig.setShowBonusFragment(remoteConfigureBean.showBonusFragment);
                        GameConfig.setTips(remoteConfigureBean.tipsConfig);

                        //社区社交相关配置
                        if (remoteConfigureBean.communityConfigV2 != null) {
                            // resumeAllUser is forced to 1 on the received object before it
                            // reaches initSocialConfig, whatever the server sent.
                            remoteConfigureBean.communityConfigV2.resumeAllUser = 1;
                            SocialConfigSPF.initSocialConfig(remoteConfigureBean.communityConfigV2);

                            MMKVUtils.setSocialShowThemeAndStoryShareBtn(remoteConfigureBean.communityConfigV2.showStoryAndThemeShareBtn);
                        }
                        //Story数据初始化
                        GameConfig.initStoryConfig(remoteConfigureBean.storyPromotionConfigV2);

                        //FCM配置判断，缓存当前安装版本号
                        if (SPFUtils.getFcmInstallVersionCode() == -1) {
                            // -1 marks the stored install version code as unset; it is filled
                            // once, with 1 when this is not the first session and 4 when it is,
                            // and later launches keep that value.
                            if (!SPFUtils.getIsFirstSession(mContext)) {
                                //非首次会话的老用户
                                SPFUtils.setFcmInstallVersionCode(1);
                            } else {
                                SPFUtils.setFcmInstallVersionCode(4);
                            }
                        }
                        // Both the switch table fcm and the version table fcmver must be present,
                        // otherwise AppColorDreamer.startFcm is left as it was. The moren fields
                        // are the values used for channel names not listed below.
                        if (remoteConfigureBean.fcm != null && remoteConfigureBean.fcmver != null) {
                            String fcmAppChannel = AdUtils.getAppChannelName(mContext);
                            boolean isStartFcm = remoteConfigureBean.fcm.moren == 1;
                            int buyVersionCode = remoteConfigureBean.fcmver.moren;
                            //这些渠道按固定安装版本号4判断
                            boolean useFixedInstallVersion = false;
                            // Each listed channel reads its own field from both tables; four of
                            // them also set useFixedInstallVersion, so they are compared against 4
                            // instead of the stored install version code.
                            switch (fcmAppChannel) {
                                case "douyin":
                                    isStartFcm = remoteConfigureBean.fcm.douyin == 1;
                                    buyVersionCode = remoteConfigureBean.fcmver.douyin;
                                    break;
                                case "xiaomi":
                                    isStartFcm = remoteConfigureBean.fcm.xiaomi == 1;
                                    buyVersionCode = remoteConfigureBean.fcmver.xiaomi;
                                    break;
                                case "oppo":
                                    isStartFcm = remoteConfigureBean.fcm.oppo == 1;
                                    buyVersionCode = remoteConfigureBean.fcmver.oppo;
                                    break;
                                case "vivo":
                                    isStartFcm = remoteConfigureBean.fcm.vivo == 1;
                                    buyVersionCode = remoteConfigureBean.fcmver.vivo;
                                    break;
                                case "huawei":
                                    isStartFcm = remoteConfigureBean.fcm.huawei == 1;
                                    buyVersionCode = remoteConfigureBean.fcmver.huawei;
                                    break;
                                case "yingyongbao":
                                    isStartFcm = remoteConfigureBean.fcm.yingyongbao == 1;
                                    buyVersionCode = remoteConfigureBean.fcmver.yingyongbao;
                                    break;
                                case "chuange_ten":
                                    isStartFcm = remoteConfigureBean.fcm.chuange_ten == 1;
                                    buyVersionCode = remoteConfigureBean.fcmver.chuange_ten;
                                    break;
                                case "abcd":
                                    isStartFcm = remoteConfigureBean.fcm.abcd == 1;
                                    buyVersionCode = remoteConfigureBean.fcmver.abcd;
                                    break;
                                case "fb_toutiao":
                                    isStartFcm = remoteConfigureBean.fcm.fb_toutiao == 1;
                                    buyVersionCode = remoteConfigureBean.fcmver.fb_toutiao;
                                    useFixedInstallVersion = true;
                                    break;
                                case "kuaishou":
                                    isStartFcm = remoteConfigureBean.fcm.kuaishou == 1;
                                    buyVersionCode = remoteConfigureBean.fcmver.kuaishou;
                                    useFixedInstallVersion = true;
                                    break;
                                case "fb_kuaishou":
                                    isStartFcm = remoteConfigureBean.fcm.fb_kuaishou == 1;
                                    buyVersionCode = remoteConfigureBean.fcmver.fb_kuaishou;
                                    useFixedInstallVersion = true;
                                    break;
                                case "dreamer":
                                    isStartFcm = remoteConfigureBean.fcm.dreamer == 1;
                                    buyVersionCode = remoteConfigureBean.fcmver.dreamer;
                                    useFixedInstallVersion = true;
                                    break;
                                default:
                                    break;
                            }
                            //按渠道设置FCM开关
                            AppColorDreamer.startFcm = isStartFcm;

                            // Even with the channel switch on, the flag is turned off when
                            // buyVersionCode exceeds the reference version. Example: stored code 1
                            // and buyVersionCode 3 gives 1 < 3, so startFcm becomes false; a
                            // fixed-version channel with buyVersionCode 4 gives 4 < 4, false, so
                            // the switch stays as read.
                            if (useFixedInstallVersion ? 4 < buyVersionCode
                                    : SPFUtils.getFcmInstallVersionCode() < buyVersionCode) {
                                //当前不满足继续生效条件，修改生效标记
                                AppColorDreamer.startFcm = false;
                            }
                        }

                        // The flag is always stored, but the dialog is shown right away only when
                        // ads are already initialized and the network name from getAdjustNetwork
                        // contains organic in any letter case.
                        SPFUtils.setShowAdDownloadDialog(remoteConfigureBean.adOrganicOpen);
                        //自然量用户弹窗
                        if (AdController.instance().hasInitAds() && SPFUtils.getAdjustNetwork().toLowerCase().contains("organic")) {
                            AdController.instance().showAppDialog(SPFUtils.getShowAdDownloadDialog());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the message is logged; no stored value is changed on failure.
                        LogUtils.Loge("LY===", "remoteConfig_error" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //请求"复刻回忆"栏目的配置信息
    private void getReuseOldTemplateConfig() {
        // Only the CN section of the response is read; its per-day update count and day range are
        // saved, and errors are ignored, leaving the earlier values.
        Api
                .getApiService()
                .getReuseOldTemplateConfig("http://pbncdn.example/paintbynumber/picture/templateReusingConfig_android.json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ReuseOldTemplateConfigBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(ReuseOldTemplateConfigBean reuseOldTemplateConfigBean) {
                        SPFUtils.setReuseOldTemplateCount(reuseOldTemplateConfigBean.CN.updateCountPerDay);
                        SPFUtils.setReuseOldTemplateDayRange(reuseOldTemplateConfigBean.CN.daysRange);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //请求广告相关的配置信息
    private void getAdConfig() {
        // Fetched with OkHttp, so onResponse runs on a background thread. The same body text is
        // parsed twice: first with Gson into AdConfigBean, then as a raw JSONObject for the
        // keyevents list.
        Call call = OkHttpTools.getRequestCall("http://pbncdn.example/paintbynumber/config/paintly_ad_config.json");
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                // Declared outside the try so the second parsing step can reuse the text, since a
                // response body can be read only once.
                String result;
                try (response) {
                    // An unsuccessful or bodyless response returns before result is set, so the
                    // keyevents step never runs for it.
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    result = response.body().string();
                    AdConfigBean adConfigBean = new Gson().fromJson(result, AdConfigBean.class);
                    if (adConfigBean != null) {
                        // Only the current channel's review flag is updated, and it becomes true
                        // unless that channel's field equals 4. The same flags are also written by
                        // get22092215Config and get082101230509Config, so whichever response is
                        // handled last decides the stored value.
                        if ("vivo".equalsIgnoreCase(AdUtils.getAppChannelName(mContext))) {
                            SPFUtils.set22092215Config(mContext, 4 != adConfigBean.vivo);
                        } else if ("huawei".equalsIgnoreCase(AdUtils.getAppChannelName(mContext))) {
                            SPFUtils.set082101230509Config(mContext, 4 != adConfigBean.huawei);
                        }
                        //ecpm广告平台的自动切换信息初始化
                        SPFEcpmUtils.initEcpmConfig(adConfigBean.adjustRewardNum, adConfigBean.adjustRewardEcpm,
                                adConfigBean.adjustInterstitialdNum, adConfigBean.adjustInterstitialEcpm);
                    }
                } catch (Exception e) {
                    // Any failure in the Gson step also skips the keyevents step, because of the
                    // return below.
                    LogUtils.Loge("CJY==", e.getMessage());
                    return;
                }

                //关键事件相关配置
                try {
                    LogUtils.log("[KeyEvents]本项目的包名为：" + AppColorDreamer.getInstance().getPackageName());
                    JSONObject object = new JSONObject(result);
                    if (object.has("keyevents")) {
                        JSONArray array = object.getJSONArray("keyevents");
                        // Only the first entry whose packageName equals this app's package is
                        // used, and the loop breaks after it. A missing id, eventHourTime or
                        // events key in an earlier-matching entry throws and ends the whole step.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject event = array.getJSONObject(i);
                            String packageName = event.getString("packageName");
                            String keyEventId = event.getString("id");
                            if (AppColorDreamer.getInstance().getPackageName().equals(packageName)) {
                                SPFEcpmUtils.setKeyEventId(keyEventId);
                                SPFEcpmUtils.setEventHourTime(event.getInt("eventHourTime"));
                                JSONObject keyEvents = event.getJSONObject("events");
                                // The default rule array is saved as its JSON text only when
                                // events has a default key; otherwise the earlier rule stays.
                                if (keyEvents.has("default")) {
                                    SPFEcpmUtils.setKeyEventRule(keyEvents.getJSONArray("default").toString());
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    //请求AB测试具体的配置信息
    private void getABTestConfig() {
        // Fetched with RxJava and delivered on the main thread; errors are ignored, so previously
        // stored groups stay.
        Api
                .getApiService()
                .getAbTestConfigure("http://pbncdn.example/paintbynumber/abtest/AN_abtest.json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ABConfigBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(ABConfigBean response) {
                        //周卡ab test
                        weekCardTest(response);

                        //道具扩侧区域
                        hintExpand(response);

                        //直接观看
                        directWatchReward(response);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //标记使用新道具版本
    private void assignNewToolVersion() {
        // Both branches end in true, so after this call the new-tool flag is always set;
        // initBaseConfig later reads it when choosing which purchase list to store.
        if (SPFUtils.getIsFirstOpen(Utils.getApp())) {
            SPFUtils.setNewToolVersion(true);
        }
        if (!SPFUtils.getNewToolVersion()) {
            SPFUtils.setNewToolVersion(true);
        }
    }

    /**
     * Only for users flagged as newUser220: a stored type of -1, meaning unset, becomes 0, and any
     * other stored type is kept.
     */
    private void assignNewUser220() {
        if (SPFUtils.getNewUser220()) {
            int type = SPFUtils.getNewUser220Type();
            if (type == -1) {
                SPFUtils.setNewUser220Type(0);
            }
        }
    }

    //周卡试验
    private void weekCardTest(ABConfigBean response) {
        // Users not flagged for the week-card test are skipped entirely; for the rest a group is
        // stored only while the stored value is still -1, so it is assigned once.
        if (!SPFUtils.getIsNewUserWeekCard(mContext)) {
            return;
        }
        if (SPFUtils.getWeekCardABTest(mContext) == -1) {
            // -1 from the server means draw at random: nextInt(100) gives 0..99, where 0..49 picks
            // 1 and 50..99 picks 2, so 37 gives 1. Any other server value is stored as the group
            // directly.
            if (response.weekCardType == -1) {
                //进行abtest，通过保存随机数来区别
                Random random = new Random();
                int cardType = 0;
                int index = random.nextInt(100);
                //0-50 case A
                if (index < 50) {
                    cardType = 1;
                }
                //50-100 case B
                else if (index < 100) {
                    cardType = 2;
                }
                SPFUtils.setWeekCardABTest(mContext, cardType);
            } else {
                SPFUtils.setWeekCardABTest(mContext, response.weekCardType);
            }
        }
    }

    //道具扩侧区域
    private void hintExpand(ABConfigBean response) {
        // With -1 from the server, a group 0..4 is drawn only if no count is stored yet, using
        // five bands of 20: index 45 falls in 40..59 and gives 2. Both the count and the area get
        // the same group.
        if (response.hint_expand == -1) {
            if (SPFUtils.getExpandClickAreaCount(mContext) == -1) {
                //进行abtest，通过保存随机数来区别
                Random random = new Random();
                int index = random.nextInt(100);
                //0-20 case 0 默认组
                if (index < 20) {
                    SPFUtils.setExpandClickAreaCount(mContext,0);
                    SPFUtils.setExpandClickArea(mContext, 0);
                }
                //20-40 case 1
                else if (index < 40) {
                    SPFUtils.setExpandClickAreaCount(mContext,1);
                    SPFUtils.setExpandClickArea(mContext, 1);
                }
                //40-60 case 2
                else if (index < 60) {
                    SPFUtils.setExpandClickAreaCount(mContext,2);
                    SPFUtils.setExpandClickArea(mContext, 2);
                } else if (index < 80) {
                    SPFUtils.setExpandClickAreaCount(mContext,3);
                    SPFUtils.setExpandClickArea(mContext, 3);
                }
                else if (index < 100) {
                    SPFUtils.setExpandClickAreaCount(mContext,4);
                    SPFUtils.setExpandClickArea(mContext, 4);
                }
            }
        } else {
            // 进行ab test，保存查询条件
            if (SPFUtils.getExpandClickAreaCount(mContext) == -1||SPFUtils.getExpandClickAreaCount(mContext)==response.hint_expand){
                // A fixed server value always becomes the area, but the count is set only when
                // unset or already equal to it; stored count 2 with server value 3 leaves count 2
                // and sets area 3.
                SPFUtils.setExpandClickAreaCount(mContext,response.hint_expand);
            }
            SPFUtils.setExpandClickArea(mContext, response.hint_expand);
        }
    }

    //直接观看
    private void directWatchReward(ABConfigBean response) {
        // -1 from the server draws 0 or 1 at equal odds, only when nothing is stored yet; any
        // other value overwrites the stored one on every successful response.
        if (response.reward_window == -1) {
            if (SPFUtils.getShowPopReward(mContext) == -1) {
                //进行abtest，通过保存随机数来区别
                Random random = new Random();
                if (random.nextInt(100)<50){
                    SPFUtils.setShowPopReward(mContext,0);
                } else {
                    SPFUtils.setShowPopReward(mContext,1);
                }
            }
        } else {
            // 进行ab test，保存查询条件
            SPFUtils.setShowPopReward(mContext, response.reward_window);
        }
    }

    //请求每日礼物配置
    private Call getConfig143() {
        // The handler runs on an OkHttp background thread and passes the body text to
        // dealDataConfig143; a failed request is only logged.
        String getConfig143Url = "http://pbncdn.example/paintbynumber/abtest/daily_gift.json";
        Call call = OkHttpTools.getRequestCall(getConfig143Url);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.Loge("CJY==", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (response) {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        dealDataConfig143(result);
                    }
                } catch (Exception e) {
                    LogUtils.Loge("CJY==", e.getMessage());
                }
            }
        });
        return call;
    }

    /**
     * All four integers are read before anything is saved, so a missing key throws before any
     * write. The three hint values are saved on every successful response, but the group saved by
     * setAbTest143 is assigned only once.
     */
    private void dealDataConfig143(String result) {
        try {
            JSONObject object = new JSONObject(result);
            int awardType = object.getInt("awardType");
            int awardHintCount = object.getInt("awardHintCount");
            int shareHintScheme = object.getInt("shareHintScheme");
            int shareHintObtainCount = object.getInt("shareHintObtainCount");
            //保存数据
            SPFUtils.setAwardHintCount143(mContext, awardHintCount);
            SPFUtils.setShareHintScheme143(mContext, shareHintScheme);
            SPFUtils.setShareHintObtainCount143(mContext, shareHintObtainCount);

            if (SPFUtils.getAbTest143(mContext) != -1) {
                //已经赋值过，不需要再进行ab test
                return;
            }
            // Same rule as the week-card test: -1 draws 1 or 2 at even odds from nextInt(100), so
            // 81 gives 2; any other awardType is stored as given.
            if (awardType == -1) {
                //进行abtest，通过保存随机数来区别
                Random random = new Random();
                int cardType = 0;
                int index = random.nextInt(100);
                //0-50 case A
                if (index < 50) {
                    cardType = 1;
                }
                //50-100 case B
                else if (index < 100) {
                    cardType = 2;
                }
                SPFUtils.setAbTest143(mContext, cardType);
            } else {
                SPFUtils.setAbTest143(mContext, awardType);
            }
        } catch (Exception e) {
            LogUtils.Loge("CJY==template_reward_window", e.getMessage());
        }
    }

    //请求算命json
    private Call getPalmistryConfig() {
        // Fetched with OkHttp; failures are ignored and the body text goes to
        // schedulePalmistryJson on the background thread.
        String getPalmistryUrl = "http://pbncdn.example/paintbynumber/palmistry.json";
        Call call = OkHttpTools.getRequestCall(getPalmistryUrl);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any read or parse failure is ignored, leaving the stored palmistry values
                // unchanged.
                try {
                    String result = response.body().string();
                    schedulePalmistryJson(result);
                } catch (Exception e) {

                }
            }
        });
        return call;
    }

    /**
     * All five fields are read before the first write, so incomplete JSON throws before any value
     * is saved and nothing partial is stored. The template array is kept as its JSON text.
     */
    private void schedulePalmistryJson(String result) {
        try {
            JSONObject object = new JSONObject(result);
            boolean isActive = object.getBoolean("is_active");
            int refreshTime = object.getInt("refresh_time");
            JSONArray array = object.getJSONArray("template");
            String faceClickUrl = object.getString("faceClickUrl");
            String handClickUrl = object.getString("handClickUrl");
            SPFUtils.setIsShowPalmistryBanner(mContext, isActive);
            SPFUtils.setPalmistryPicChangeTime(mContext, refreshTime);
            SPFUtils.setPalmistryJson(mContext, array.toString());
            SPFUtils.setPalmistryFaceClickUrl(mContext, faceClickUrl);
            SPFUtils.setPalmistryHandClickUrl(mContext, handClickUrl);
        } catch (Exception e) {
            LogUtils.Loge("CJY==palmistry", e.getMessage());
        }
    }

    //huawei审查接口
    private Call get082101230509Config() {
        // For other channels no request is made and null is returned, which initRemoteConfig adds
        // to mCalls as it is.
        if ("huawei".equalsIgnoreCase(AdUtils.getAppChannelName(mContext))) {
            String configHuaweiUrl = "http://pbncdn.example/paintbynumber/config/082101230509_new.json";
            Call call = OkHttpTools.getRequestCall(configHuaweiUrl);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (response) {
                        if (response.isSuccessful()) {
                            JSONObject object = new JSONObject(response.body().string());
                            LogUtils.Loge("CJY==huawei", object.toString());
                            // Only 0 sets the flag false and records a store_review event with the
                            // channel name; any other integer sets it true. A missing key or bad
                            // JSON is caught below, where the event is recorded but the flag is
                            // left unchanged.
                            int key = object.getInt("4_082101230509");
                            if (key == 0) {
                                EventUtils.recordThinkDataEvent(mContext, "store_review", "store_id", AdUtils.getAppChannelName(mContext));
                                SPFUtils.set082101230509Config(mContext, false);
                            } else {
                                SPFUtils.set082101230509Config(mContext, true);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.Loge("CJY==huawei", e.getMessage());
                        EventUtils.recordThinkDataEvent(mContext, "store_review", "store_id", AdUtils.getAppChannelName(mContext));
                    }
                }
            });
            return call;
        }
        return null;
    }

    //请求vivo审查接口
    private Call get22092215Config() {
        // Same scheme as get082101230509Config with its own channel and key, except that a null
        // body is checked before parsing.
        if ("vivo".equalsIgnoreCase(AdUtils.getAppChannelName(mContext))) {
            String configVivoUrl = "http://pbncdn.example/paintbynumber/config/22092215_new.json";
            Call call = OkHttpTools.getRequestCall(configVivoUrl);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (response) {
                        if (response.isSuccessful() && response.body() != null) {
                            JSONObject object = new JSONObject(response.body().string());
                            // 0 sets the flag false and records the store_review event; every
                            // other integer sets it true.
                            int key = object.getInt("4_22092215");
                            if (key == 0) {
                                EventUtils.recordThinkDataEvent(mContext, "store_review", "store_id", AdUtils.getAppChannelName(mContext));
                                SPFUtils.set22092215Config(mContext, false);
                            } else {
                                SPFUtils.set22092215Config(mContext, true);
                            }
                        }
                    } catch (Exception e) {
                        //请求或解析出错时也记录审查事件
                        EventUtils.recordThinkDataEvent(mContext, "store_review", "store_id", AdUtils.getAppChannelName(mContext));
                    }
                }
            });
            return call;
        }
        return null;
    }

    /**
     * Cancels the pending OkHttp calls held in mCalls, then the Rx subscriptions.
     * CompositeDisposable.clear disposes the current members but keeps the container usable, so
     * initRemoteConfig can run again afterwards.
     */
    public void clear() {
        if (mCalls != null && mCalls.size() > 0) {
            // cancelCall takes an array, so the list is copied into one sized to match.
            Call[] calls = new Call[mCalls.size()];
            OkHttpTools.cancelCall(mCalls.toArray(calls));
        }
        mCompositeDisposable.clear();
    }

    private Call getKeyEventConfig() {
        // Unlike the other requests, the address comes from a string resource, and the raw body is
        // stored unparsed through SPFKeyEvent.insertKeyEventJson.
        String getKeyEventUrl = mContext.getString(R.string.key_event_url);
        Call call = OkHttpTools.getRequestCall(getKeyEventUrl);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (response) {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        SPFKeyEvent.insertKeyEventJson(mContext, result);
                    }
                } catch (Exception e) {
                    LogUtils.Loge("CJY==", e.getMessage());
                }
            }
        });
        return call;
    }

    //线上基础配置
    private Call getRemoteConfig() {
        // Base configuration; on success the body text goes to initBaseConfig on the OkHttp
        // background thread, and failures are only logged.
        String configUrl = "http://pbncdn.example/paintbynumber/cfg/config.json";
        Call call = OkHttpTools.getRequestCall(configUrl);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (response) {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        initBaseConfig(result);
                    }
                } catch (Exception e) {
                    LogUtils.Loge("CJY==", e.getMessage());
                }
            }
        });
        return call;
    }

    //初始化json配置
    private void initBaseConfig(String result) {
        // Values are saved one key at a time in order; if a later key is missing, org.json throws
        // and the rest is skipped while earlier saves remain.
        try {
            JSONObject rootObject = new JSONObject(result);
            JSONObject adConfig = rootObject.getJSONObject("adConfig");
            //插屏时间时间间隔调整为由网络控制
            AdsManagerOm.interstitialIntervalTime = adConfig.getInt("interstitialIntervalTime");
            SPFUtils.setAdConfig(mContext, adConfig.toString());
            //banner广告请求频率控制
            JSONObject banner = rootObject.getJSONObject("banner");
            SPFUtils.setBannerJson(mContext, banner.toString());
            //是否展示开屏广告
            boolean isShowSplashAd = Boolean.parseBoolean(rootObject.getString("isShowSplashAd"));
            SPFUtils.setShowSplashAd(mContext, isShowSplashAd);
            //进度提示所需时长控制的时间
            int progressHintDuration = rootObject.getInt("progressHintDuration");
            SPFUtils.setProgressHintDuration(mContext, progressHintDuration);
            //道具商店相关配置缓存
            boolean isStartTest = Boolean.parseBoolean(rootObject.getString("isStartPurchaseTest"));
            // With the purchase test on, an empty or missing purchaseTest array falls back to
            // purchase711.
            if (isStartTest) {
                if (rootObject.has("purchaseTest")) {
                    JSONArray purchaseTest = rootObject.getJSONArray("purchaseTest");
                    if (purchaseTest.length() > 0) {

                        // The random index is drawn once with nextInt(101), giving 0..100, and
                        // saved, so the user stays on the same branch across launches.
                        int randomIndex = SPFUtils.getPurchaseRandomIndex(mContext);
                        if (randomIndex == -1) {
                            Random random = new Random();
                            randomIndex = random.nextInt(101);
                            SPFUtils.setPurchaseRandomIndex(mContext, randomIndex);
                        }

                        // 50 or above stores purchaseTest[0]; below 50 stores purchase711.
                        // Example: 73 picks purchaseTest[0], 12 picks purchase711.
                        int index = randomIndex >= 50 ? 0 : 1;
                        if (index == 1) {
                            JSONArray purchase711 = rootObject.getJSONArray("purchase711");
                            SPFUtils.setPurchaseJson(mContext, purchase711.toString());
                        } else {
                            JSONArray value = purchaseTest.getJSONArray(index);
                            SPFUtils.setPurchaseJson(mContext, value.toString());
                        }
                    } else {
                        JSONArray purchase711 = rootObject.getJSONArray("purchase711");
                        SPFUtils.setPurchaseJson(mContext, purchase711.toString());
                    }
                } else {
                    JSONArray purchase711 = rootObject.getJSONArray("purchase711");
                    SPFUtils.setPurchaseJson(mContext, purchase711.toString());
                }
            } else {
                // With the test off, the saved index is reset to -1 so a later test draws anew.
                // purchaseNewTool is stored when the new-tool flag is set and the user owns the
                // new tool, otherwise purchase711.
                SPFUtils.setPurchaseRandomIndex(mContext, -1);
                if (SPFUtils.getNewToolVersion() && Utils.isUserOwnNewTool()) {
                    JSONArray purchase711 = rootObject.getJSONArray("purchaseNewTool");
                    SPFUtils.setPurchaseJson(mContext, purchase711.toString());
                } else {
                    JSONArray purchase711 = rootObject.getJSONArray("purchase711");
                    SPFUtils.setPurchaseJson(mContext, purchase711.toString());
                }
            }
        } catch (Exception e) {
            LogUtils.Loge("CJY==initBaseConfig", e.getMessage());
        }
    }
}
