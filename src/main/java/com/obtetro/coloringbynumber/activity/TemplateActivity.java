/*
 * Runs the app's home screen. On a cold start it first shows a splash fragment. Once `initMain`
 * runs, it builds the paged home (templates, calendar, user library) with bottom tabs, floating
 * entry buttons and a store button. It reacts to `EventBus` message codes from elsewhere in the
 * app and takes ad callbacks, payment results, deep links and a remote upgrade check. State shared
 * across these paths includes `mRewardCategory` (set before a reward video and read when it
 * finishes), the purchase bean handed to `checkPurchaseSku`, and the static
 * `AppColorDreamer.isMain` flag, which decides whether the splash is skipped.
 */
package com.obtetro.coloringbynumber.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;
import com.obtetro.coloringbynumber.GlideApp;
import com.obtetro.coloringbynumber.KKMediation.AdPlatform;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.KKMediation.AdsManagerListener;
import com.obtetro.coloringbynumber.KKMediation.AdsManagerOm;
import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.activity.bestWeekActivity.BestWeekActivity;
import com.obtetro.coloringbynumber.activity.main.SplashAdFragment;
import com.obtetro.coloringbynumber.activity.main.SplashFragment;
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivity;
import com.obtetro.coloringbynumber.adapter.AdapterViewPager;
import com.obtetro.coloringbynumber.appInterface.IPurchaseRewardOnClick;
import com.obtetro.coloringbynumber.appInterface.IShareTemplateListener;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.SocialEventBean;
import com.obtetro.coloringbynumber.dsweb.DsWebViewActivity;
import com.obtetro.coloringbynumber.fragment.BaseFragment;
import com.obtetro.coloringbynumber.fragment.ShareFragment;
import com.obtetro.coloringbynumber.fragment.StoryFragment;
import com.obtetro.coloringbynumber.fragment.UserLibraryFragment;
import com.obtetro.coloringbynumber.fragment.calendarFragment.CalendarFragment;
import com.obtetro.coloringbynumber.fragment.templateMainFragment.TemplateMainFragment;
import com.obtetro.coloringbynumber.jsonBean.PicGiftBean;
import com.obtetro.coloringbynumber.jsonBean.UpgradeConfig;
import com.obtetro.coloringbynumber.logIn.ReportUtil;
import com.obtetro.coloringbynumber.logIn.ServerSPF;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.net.NetUrlConfig;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.skin.MainBottomTab;
import com.obtetro.coloringbynumber.spf.SPFAdjust;
import com.obtetro.coloringbynumber.tools.AdUtils;
import com.obtetro.coloringbynumber.tools.DateUtil;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.GameConfig;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.OkHttpTools;
import com.obtetro.coloringbynumber.tools.SPFTopicUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.obtetro.coloringbynumber.view.BestWeekWindow;
import com.obtetro.coloringbynumber.view.DisallowScrollPager;
import com.obtetro.coloringbynumber.view.ExitPopupWindow;
import com.obtetro.coloringbynumber.view.MickeyEnterWindow;
import com.obtetro.coloringbynumber.view.PopGiftOwned;
import com.obtetro.coloringbynumber.view.PopJoinUs;
import com.obtetro.coloringbynumber.view.PopNewRateUs;
import com.obtetro.coloringbynumber.view.PopPicGift;
import com.obtetro.coloringbynumber.view.PopQQGift;
import com.obtetro.coloringbynumber.view.PopUpgrade;
import com.obtetro.coloringbynumber.view.PromotionWindow;
import com.openmediation.sdk.splash.SplashAd;
import com.meldevio.paymediation.OnPayResult;
import com.tapque.ads.AppColorDreamer;
import com.tapque.analytics.Analytics;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import six.secai.gongju.R;

/**
 * Acts as its own click listener, ad-event listener, purchase-reward handler and payment-result
 * receiver, so every one of those callbacks lands on the methods below.
 */
public class TemplateActivity extends BaseActivity
        implements View.OnClickListener, AdsManagerListener, IPurchaseRewardOnClick, OnPayResult{

    /**
     * Root layout. It anchors every popup and is the `post()` target that moves popup work onto
     * the UI thread. It is only set in `initView`, which is why the show helpers null-check it.
     */
    private RelativeLayout mTemplateRl;
    private DisallowScrollPager mViewPager;
    private MainBottomTab mTabLayout;
    /**
     * Pager pages in order: index 0 templates, 1 calendar, 2 user library. Tab positions match
     * these indexes, and `onTabReselected` walks this list.
     */
    private ArrayList<BaseFragment> fragmentArrayList;
    private TemplateMainFragment mTemplateMainFragment;
    private UserLibraryFragment mUserLibraryFragment;
    /**
     * Kept outside the pager but still targeted by reload, reward and configuration-change calls
     * whenever it is non-null.
     */
    private StoryFragment mStoryFragment;
    private CalendarFragment mCalendarFragment;

    /**
     * Reward context for the next reward video. Only `showRewardAd` assigns it and nothing in this
     * class clears it. A later reward callback that did not go through `showRewardAd` is therefore
     * handled under the previous category.
     */
    private RewardCategory mRewardCategory;
    private ExitPopupWindow mExitDialog;
    private PopupWindow mRateUsPopupWindow;

    private ImageView mStoreIv;
    private View mStoreContainer;

    private LottieAnimationView mStoreLottieView;
    private LottieAnimationView mLottieBestWeek;

    private PopGiftOwned mPopGiftOwned;
    private PopPicGift mPopPicGift;
    private PopQQGift mPopQQGift;
    private PopJoinUs mPopJoinUs;

    private PopUpgrade mPopUpgrade;
    /**
     * Single upgrade-check request. It is created lazily, guarded against re-execution in
     * `checkAppVersion`, and cancelled in `onDestroy` so its callback does not outlive the
     * activity.
     */
    private Call upgradeCall;

    /**
     * Non-null only while the splash occupies `fragment_container_view`. `initMain` removes the
     * fragment and nulls the field.
     */
    private SplashFragment splashFragment;
    /**
     * Set when `navigateSplashAdFragment` swaps the splash for the ad splash, and cleared the same
     * way by `initMain`.
     */
    private SplashAdFragment splashAdFragment;

    public static void launch(Context context) {
        Intent intent = new Intent(context, TemplateActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same as the other `launch`, but carries an int extra under the key "delay".
     */
    public static void launch(Context context, int delay) {
        Intent intent = new Intent(context, TemplateActivity.class);
        intent.putExtra("delay", delay);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_template;
    }

    /**
     * Binds the views used by both paths, then picks the entry path. If `AppColorDreamer.isMain`
     * is false, the splash fragment is shown and main setup waits for `initMain`. If it is already
     * true (set by an earlier `initMain` or `onNewIntent`), the splash is skipped and the home is
     * built at once.
     */
    @Override
    public void initView() {
        mTemplateRl = findViewById(R.id.template_rl);
        mViewPager = findViewById(R.id.template_view_pager);
        mTabLayout = findViewById(R.id.main_tabs);
        mStoreIv = findViewById(R.id.store_iv);
        mStoreContainer = findViewById(R.id.store_rl);

        if (!AppColorDreamer.isMain) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            splashFragment = SplashFragment.newInstance();

            // `commitAllowingStateLoss` lets the transaction go through even if the activity state
            // has already been saved, instead of throwing `IllegalStateException`.
            transaction.replace(R.id.fragment_container_view, splashFragment);
            transaction.commitAllowingStateLoss();
        } else {
            initMain();
        }
    }

    /**
     * Replaces whatever occupies the splash container with the ad splash. Because this is a
     * replace, the plain splash is taken off screen here, yet `splashFragment` still holds it
     * until `initMain` clears it.
     */
    public void navigateSplashAdFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        splashAdFragment = SplashAdFragment.newInstance();

        transaction.replace(R.id.fragment_container_view, splashAdFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Moves from splash to home. It sets the static flag first, so an activity re-created later
     * skips the splash. It then detaches either splash fragment, hides their container so it stops
     * covering the home, and only then builds views (`lazyInitView`) before data work
     * (`lazyInitData`). It is meant to run once per activity instance: calling it again would
     * build a second adapter and fragment set.
     */
    public void initMain() {
        AppColorDreamer.isMain = true;

        if (splashFragment != null) {
            getSupportFragmentManager().beginTransaction().
                    remove(splashFragment).commitAllowingStateLoss();

            splashFragment = null;
        }

        if (splashAdFragment != null) {
            getSupportFragmentManager().beginTransaction().
                    remove(splashAdFragment).commitAllowingStateLoss();

            splashAdFragment = null;
        }

        // Without hiding this container, the now-empty splash area would stay above the pager and
        // tabs.
        findViewById(R.id.fragment_container_view).setVisibility(View.GONE);

        lazyInitView();
        lazyInitData();
    }

    /**
     * Builds the home UI. Optional floating entries (share mask, best-week, store, Mickey) appear
     * only when their stored flags allow. The tab pager is set up and a back-interstitial is
     * checked. It ends by starting the report upload and the async version check.
     */
    void lazyInitView() {
        EventUtils.recordThinkDataEvent(this, "enter_home");
        EventUtils.storeLocation = "home";
        if(SPFUtils.getShowMaskActivity()){
            ImageView ivMask= findViewById(R.id.iv_share_mask);
            ivMask.setVisibility(View.VISIBLE);
            ivMask.setOnClickListener(v -> DsWebViewActivity.launch(mContext, DsWebViewActivity.FROM_BUTTON));
        }
        // For the best-week float, type "lottie" streams an animation from the stored URL and
        // loops it forever. Any other type loads the same URL as a still image through Glide into
        // the same view.
        if(SPFUtils.getBestWeekEntryFloat()){
            mLottieBestWeek = findViewById(R.id.lottie_best_week);
            mLottieBestWeek.setVisibility(View.VISIBLE);
            if("lottie".equals(SPFUtils.getBestWeekEntryFloatType())){
                mLottieBestWeek.setAnimationFromUrl(SPFUtils.getBestWeekEntryFloatUrl());
                mLottieBestWeek.setRepeatCount(ValueAnimator.INFINITE);
                mLottieBestWeek.playAnimation();
            }else {
                GlideApp.with(this).load(SPFUtils.getBestWeekEntryFloatUrl()).into(mLottieBestWeek);
            }
            mLottieBestWeek.setOnClickListener(v -> BestWeekActivity.launch(this, "activeButton"));
        }
        // If the store is hidden for this channel or review state, no click listener is attached
        // and `mStoreLottieView` stays null. Later `checkPurchaseState` calls in this class then
        // pass a null animation view.
        if (checkStoreContainerShouldShow()) {
            mStoreLottieView = findViewById(R.id.store_lottie);
            checkPurchaseState(mStoreIv, mStoreLottieView);
            mStoreIv.setOnClickListener(this);
        }
        // Recomputes layout parameters on every layout pass. For example, with a 200 px container,
        // a 120 px icon and `dip2px(10)` = 30 px, space = (200 − 120) / 2 = 40, width = 120 − 60 =
        // 60, and rightMargin = 40 + 30 = 70.
        mStoreIv.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int space = (mStoreContainer.getWidth() - mStoreIv.getWidth()) / 2;
            params.width = mStoreIv.getWidth() - Utils.dip2px(this, 10) * 2;
            params.height = mStoreIv.getHeight() - Utils.dip2px(this, 10) * 2;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ABOVE, R.id.store_rl);
            params.rightMargin = space + Utils.dip2px(this, 10);
        });

        // Runs once per calendar day. When today's date string differs from the stored last-open
        // date, the date is saved and both the calendar and theme red-dot flags are turned back
        // on. Later opens on the same day leave the flags alone, so a dot the user has cleared
        // stays cleared.
        String dateStr = DateUtil.getCurrentDate(System.currentTimeMillis());
        if (!dateStr.equals(SPFUtils.getLastOpenDateUI(this))) {
            SPFUtils.setLastOpenDateUI(this, dateStr);
            SPFUtils.setCalendarIsShowRedDot(this, true);
            SPFUtils.setThemeIsShowRedDot(this, true);
        }

        // Creates the page fragments. The event handlers and refresh methods read those fragments,
        // and they null-check the fields because events may arrive before this point.
        setViewPagerAdapter();
        // Passing false means an ad can only follow from the intent extra
        // `show_back_interstitial_ad`.
        checkBackInterstitialAd(false);
        // The Mickey entry needs both the activity-start flag and the float flag. Its red dot
        // shows only while there is an unreceived reward.
        if(SPFTopicUtils.getIpActivityStart() && SPFTopicUtils.getMickeyEnterFloat()){
            findViewById(R.id.rl_mickey_enter).setVisibility(View.VISIBLE);
            mIvMickeyEnterGif = findViewById(R.id.gif_mickey);
            mIvMickeyEnterGif.setOnClickListener(v -> {
                MickeyActivity.launch(mContext, "button_A");
            });

            mMickeyDot = findViewById(R.id.iv_mickey_dot);
            mMickeyDot.setVisibility(SPFTopicUtils.haveUnReceiveReward() ? View.VISIBLE : View.GONE);

            changeMickeyGif();
        }
        ReportUtil.upLoadData();
        checkAppVersion();
    }

    /**
     * Non-UI startup work. It updates the first-entry and block-background flags, warns when
     * `Utils.checkNoFreeSpace(3)` reports low storage, handles a deep link in the launch intent,
     * and records retention and day events.
     */
    void lazyInitData() {
        SPFUtils.checkFirstEnterMainActivity();
        GameConfig.setFirstInitBlocBgkRes(false);

        if (Utils.checkNoFreeSpace(3)) {
            showStorageDialog();
        }
        resolveDeepLink();
        SPFAdjust.checkUserRetain();
        EventUtils.keyEventLCDay();
    }

    /**
     * Registers this activity as an `EventBus` subscriber. `onDestroy` unregisters it, and the two
     * calls must stay paired or the bus keeps a reference to the destroyed activity.
     */
    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
    }

    /**
     * Dispatches app-wide message codes on the main thread. A null event and any unlisted code do
     * nothing. Every fragment access is null-checked because events can arrive before the pager
     * exists, for example while the splash is showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent<?> event) {
        if (event == null) {
            return;
        }

        int eventCode = event.getCode();
        switch (eventCode) {
            // Code 1007 closes the library settings window and returns to the template page. Code
            // 1008 only returns to the template page.
            case 1007:
                if (mUserLibraryFragment != null) {
                    mUserLibraryFragment.hideSettingWindow();
                }
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(0);
                }
                break;
            case 1008:
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(0);
                }
                break;
            case 1015:
                // Code 1015 expects a `String` template name as data. Any other data type throws
                // `ClassCastException` here.
                refreshTemplateByName((String) event.getData());
                break;
            case 1005:
                // Code 1005 expects a `String` URL for the best-week window.
                showBestWeekWindow((String)event.getData());
                break;
            case 1009:
                changeMickeyGif();
                break;
            case 1010:
                showMickeyEnterPop();
                break;
            case 1016:
                if (mTemplateMainFragment != null) {
                    mTemplateMainFragment.reloadData();
                }
                break;
            case 1011:
                showPromotionWindow(false);
                break;
            case 1020:
                showPopJoinUs();
                break;
            // Code 1012 refreshes every content page and the store icon. This covers the story
            // fragment too, even though it is not a pager page.
            case 1012:{
                if (mTemplateMainFragment != null) {
                    mTemplateMainFragment.reloadData();
                }
                if (mCalendarFragment != null) {
                    mCalendarFragment.notifyDataCalendar();
                }
                if (mStoryFragment != null) {
                    mStoryFragment.reloadData();
                }

                checkPurchaseState(mStoreIv, mStoreLottieView);
                break;
            }
            // Codes 1011 and 1022 open the same promotion window. 1022 opens it in its new-user
            // form.
            case 1022:{
                showPromotionWindow(true);
                break;
            }
            default:{

            }
        }
    }

    /**
     * Makes this activity the ad manager's listener and starts loading the splash ad.
     */
    public void initAd(){
        AdsManagerOm.init(this, this);
        SplashAd.loadAd("YOUR_SPLASH_PLACEMENT_ID");
    }

    /**
     * Points the ad callbacks back at this activity, for example after another screen took them
     * over.
     */
    public void initAdListener(){
        AdsManagerOm.setAdListener(this);
    }

    /**
     * Valid indexes are 0 to 2, per the page order above. Before the pager exists the call is
     * ignored.
     */
    public void switchViewpagerIndex(int index) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void checkBackInterstitialAd(boolean autoDismissWeekCardPop) {
        showBackInterstitialAd(autoDismissWeekCardPop);
    }

    /**
     * Pauses the store animation before dismissing the store popup, so it does not keep running
     * with the popup closed. Both steps are skipped when their views are absent.
     */
    public void hidePurchasePopupWindow() {
        if (mStoreLottieView != null) {
            mStoreLottieView.pauseAnimation();
        }

        if (mPurchasePopupWindow != null && mPurchasePopupWindow.isShowing()) {
            mPurchasePopupWindow.dismiss();
        }
    }

    /**
     * An interstitial is considered only for non-VIP users, and only when the intent asked for it
     * or the caller passes true. The ad manager's time gate must also pass. The trigger events are
     * recorded whenever the gate passes, even if no interstitial is loaded. Example: a non-VIP
     * user, extra true, gate open, no ad cached → events recorded, nothing shown.
     */
    private void showBackInterstitialAd(boolean autoDismissWeekCardPop) {
        boolean showBackInterstitialAd = getIntent().getBooleanExtra("show_back_interstitial_ad", false);
        if(!SPFUtils.getIsVIPUser(this) && (showBackInterstitialAd || autoDismissWeekCardPop)){
            if(AdsManagerOm.checkInterstitialAdTime()){
                //埋点
                EventUtils.trackInterstitialTrigger(this, "out");
                //Adjust埋点
                Utils.sendAdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
                if (AdsManagerOm.isHasInterstitial(this)) {
                    AdsManagerOm.showAd(this, AdType.INTERSTITIAL, "IN_Quit_Template");
                }
            }
        }

    }

    /**
     * Builds the three-page pager. The offscreen limit of 4 exceeds the page count, so all pages
     * keep their views. `BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT` means only the visible page
     * reaches the resumed state.
     */
    private void setViewPagerAdapter() {
        mViewPager.setOffscreenPageLimit(4);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTemplateMainFragment = new TemplateMainFragment();
        mUserLibraryFragment = new UserLibraryFragment();
        fragmentArrayList = new ArrayList<>();
        fragmentArrayList.add(mTemplateMainFragment);
        // the story fragment is created but not shown as a page
        mStoryFragment = StoryFragment.newInstance();
        fragmentArrayList.add(mCalendarFragment = CalendarFragment.newInstance());
        fragmentArrayList.add(mUserLibraryFragment);

        AdapterViewPager mPagerAdapter = new AdapterViewPager(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragmentArrayList);

        //binding
        mViewPager.setAdapter(mPagerAdapter);
        // Tabs are generated from the adapter, so tab positions follow the order of
        // `fragmentArrayList`.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.initTabGif(getAssets());
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab text views are looked up by tab position. The dot list is indexed
                // separately: dot 0 belongs to tab 1. Selecting tab 1 while that dot is visible
                // clears the stored theme red-dot flag and hides the dot, so it does not come back
                // on the next day-check until the date changes.
                int itemIndex = tab.getPosition();
                mTabLayout.mTabTv.get(itemIndex).setTextColor(getResources().getColor(R.color.main_tab_text_select_color));
                if (itemIndex == 1) {
                    ImageView ivDot = mTabLayout.mTabDots.get(0);
                    if (ivDot.getVisibility() == View.VISIBLE) {
                        SPFUtils.setThemeIsShowRedDot(TemplateActivity.this, false);
                        ivDot.setVisibility(View.GONE);
                    }
                    EventUtils.recordThinkDataEvent(TemplateActivity.this,"check_story");
                }
                if (itemIndex == 2) {
                    EventUtils.recordThinkDataEvent(TemplateActivity.this,"check_artwork");
                    if (mUserLibraryFragment != null) {
                        mUserLibraryFragment.changeLocation();
                    }
                }
                // The template page's auto-turning runs only while tab 0 is selected. Leaving tab
                // 0 stops it and returning to tab 0 starts it again.
                if(itemIndex != 0){
                    if(mTemplateMainFragment != null){
                        mTemplateMainFragment.stopTurning();
                    }
                }else {
                    if(mTemplateMainFragment != null) {
                        mTemplateMainFragment.startTurning();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int itemIndex = tab.getPosition();
                mTabLayout.mTabTv.get(itemIndex).setTextColor(getResources().getColor(R.color.main_tab_text_un_select_color));
            }

            // Reselecting any tab scrolls every page to the top, not just the current one.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                for (int i = 0; i < fragmentArrayList.size(); i++) {
                    if (fragmentArrayList.get(i) != null) {
                        fragmentArrayList.get(i).scrollToTop();
                    }
                }
            }
        });
    }

    /**
     * Handles a relaunch of the existing instance. `setIntent` must come before
     * `checkBackInterstitialAd` and `resolveDeepLink` because both read `getIntent()`. The flags
     * mark the SDK as initialised and the home as active. A "change_template_color" extra
     * refreshes the named template, taken from "svg_path", and the library counts.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        AppColorDreamer.isInitSdk = true;
        AppColorDreamer.isMain = true;
        setIntent(intent);
        EventUtils.storeLocation = "home";

        if (intent.getBooleanExtra("change_template_color", false)) {
            String templateName = intent.getStringExtra("svg_path");
            refreshTemplateByName(templateName);
            if (mUserLibraryFragment != null) {
                mUserLibraryFragment.refreshPicCountState();
            }
        }
        checkPurchaseState(mStoreIv, mStoreLottieView);
        checkBackInterstitialAd(false);
        resolveDeepLink();
    }

    /**
     * Back key handling in fixed priority. First the gift, join-us and upgrade popups are checked;
     * the upgrade popup swallows back without being dismissed. Then the base class gets a chance,
     * then the purchase dialog (swallowed), the store and week-card popups, rate-us, each
     * fragment's own handler and the share page. If nothing claims the key, the exit dialog is
     * shown. Back is never passed on to finish the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPopGiftOwned != null && mPopGiftOwned.isShowing()) {
                mPopGiftOwned.dismiss();
                return true;
            } else if (mPopQQGift != null && mPopQQGift.isShowing()) {
                mPopQQGift.dismiss();
                return true;
            } else if (mPopPicGift != null && mPopPicGift.isShowing()) {
                mPopPicGift.dismiss();
                return true;
            } else if (mPopJoinUs != null && mPopJoinUs.isShowing()) {
                mPopJoinUs.dismiss();
                return true;
            } else if (mPopUpgrade != null && mPopUpgrade.isShowing()){
                return true;
            } else if (super.onKeyDown(keyCode, event)) {
                return true;
            } else if (mPurchaseDialog != null && mPurchaseDialog.isShowing()) {
                return true;
            } else if (mPurchasePopupWindow != null && mPurchasePopupWindow.isShowing()) {
                mPurchasePopupWindow.dismiss();
                return true;
            }
            else if (weekCardFirstPopWindow != null && weekCardFirstPopWindow.isShowing()) {
                weekCardFirstPopWindow.dismiss();
                return true;
            } else if (mRateUsPopupWindow != null && mRateUsPopupWindow.isShowing()) {
                hideRateUsPopupWindow();
                return true;
            } else if (mTemplateMainFragment != null && mTemplateMainFragment.onKeyDown()) {
                return true;
            } else if (mUserLibraryFragment != null && mUserLibraryFragment.onKeyDown()) {
                return true;
            } else if(shareFragment != null){
                hideTemplateCompleteFragment();
                return true;
            } else {
                showExitInterstitialAd();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Despite the name, this only opens the exit confirmation dialog.
     */
    private void showExitInterstitialAd() {
        showExitDialog();
    }

    /**
     * Opens the store popup anchored on the root layout, with this activity as click, reward and
     * payment handler.
     */
    public void showStore(boolean needStartPurchase) {
        showStorePopupWindow(mTemplateRl, this, this, needStartPurchase, this);
    }

    /**
     * Reloads template layout settings for the new configuration before asking the pages to
     * redraw. It then posts code 1000 so other subscribers can refresh too.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TemplateConfig.init(this);
        if (mTemplateMainFragment != null) {
            mTemplateMainFragment.refreshView();
        }
        if (mCalendarFragment != null) {
            mCalendarFragment.RefreshAdapter();
        }
        if (mStoryFragment != null) {
            mStoryFragment.RefreshAdapter();
        }

        EventBus.getDefault().post(new MessageEvent<>(1000));
    }

    /**
     * Store icon clicks set the purchase source to the store and record the entry before opening
     * the store with a purchase started. The close icon only dismisses an open store popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.purchase_cancel_iv:
                if (mPurchasePopupWindow != null && mPurchasePopupWindow.isShowing()) {
                    mPurchasePopupWindow.dismiss();
                }
                break;
            case R.id.store_iv:{
                EventUtils.sPurchaseSource = EventUtils.PurchaseSource.STORE;
                EventUtils.recordThinkDataEvent(this, "check_store", "sd_icon_id", "home");
                showStorePopupWindow(mTemplateRl, this, this, true, this);
                break;
            }
        }
    }

    /**
     * Returns true when write access is already granted or the device runs below Android M.
     * Otherwise it requests both read and write storage access with request code 100 and returns
     * false, so the caller has to try again once the user has answered.
     */
    public boolean checkPermission() {
        // 版本判断。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * The store's watch-an-ad option. With a reward video ready, it records the trigger and shows
     * the ad tagged `PURCHASE_REWARD`, and the hint is granted in `completeReward`. Without one,
     * it shows a toast.
     */
    @Override
    public void onPurchaseRewardClick(PurchaseBean purchaseBean) {
        if (AdsManagerOm.isHasRewardVideo(this)) {
            EventUtils.recordThinkDataEvent(this, "get_hint_4");
            EventUtils.trackRewardTrigger(this,"hint_4");
            showRewardAd(RewardCategory.PURCHASE_REWARD);
        } else {
            Utils.makeText(R.string.string_27);
        }
    }

    /**
     * Flags the purchase as started from the template page. `checkPurchaseSku` clears the flag
     * after a successful purchase and resumes the template flow.
     */
    public void doPurchaseFromTemplate() {
        mIsDoPurchaseFromTemplate = true;
        showStore(false);
    }

    /**
     * Type 0 is success, 2 is cancel, and any other value is failure. `mPurchaseBean` must already
     * describe the item being bought. On success the real price is truncated to int before it is
     * added to total spend: 4.99 adds 4.
     */
    @Override
    public void onPayResultListener(int type) {
        switch (type) {
            case 0:
                LogUtils.Loge("APP==","支付成功");
                SPFUtils.setUserTotalSpend(this, SPFUtils.getUserTotalSpend(this) + (int) mPurchaseBean.getPurchaseRealPrice());
                Utils.recordRevenueByAdjust(this, mPurchaseBean);
                EventUtils.trackPurchaseItemEvent(this, "purchase_success", mPurchaseBean);
                checkPurchaseSku(mPurchaseBean);
                break;
            case 2:
                EventUtils.trackPurchaseItemEvent(this, "purchase_cancel", mPurchaseBean);
                break;
            default:
                EventUtils.trackPurchaseItemEvent(this, "purchase_failed", mPurchaseBean);
                break;
        }
    }

    /**
     * Unregisters from the bus and releases the handler before cancelling the pending upgrade
     * request, so no callback posts into a destroyed activity. It then clears Glide's memory cache
     * and calls super last.
     */
    @Override
    protected void onDestroy() {
        Analytics.instance().reYunExitSdk();
        EventBus.getDefault().unregister(this);
        releaseHandler(mHandler);

        OkHttpTools.cancelCall(upgradeCall);

        GlideApp.get(getApplicationContext()).clearMemory();
        super.onDestroy();
    }

    private void hideRateUsPopupWindow() {
        if (mRateUsPopupWindow != null && mRateUsPopupWindow.isShowing()) {
            mRateUsPopupWindow.dismiss();
        }
    }

    /**
     * Reuses one rate-us popup instance and shows it over the root layout.
     */
    private void showRateUsPopupWindow() {
        if (mRateUsPopupWindow == null) {
            mRateUsPopupWindow = new PopNewRateUs(this);
        }
        mRateUsPopupWindow.showAtLocation(mTemplateRl, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Shown only while the activity is not finishing. Confirming ends the whole process with
     * `System.exit(0)` rather than finishing the activity. Cancelling just dismisses the dialog.
     */
    private void showExitDialog() {
        if (!isFinishing()) {
            try {
                if (mExitDialog == null) {
                    mExitDialog = new ExitPopupWindow(this, "你确定要退出游戏吗？", "取消", "确定");
                }

                mExitDialog.showPop(mTemplateRl, new ExitPopupWindow.ExitPopListener() {
                    @Override
                    public void exit() {
                        mExitDialog.dismiss();
                        System.exit(0);
                    }

                    @Override
                    public void goon() {
                        if (mExitDialog != null) {
                            mExitDialog.dismiss();
                        }
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * An empty or null name is ignored. Otherwise the template page and the calendar refresh that
     * one template, and code 1000 tells other subscribers to refresh.
     */
    public void refreshTemplateByName(String templateName) {
        if (TextUtils.isEmpty(templateName)) {
            return;
        }

        if (mTemplateMainFragment != null) {
            mTemplateMainFragment.refreshTemplateByName(templateName);
        }

        if (mCalendarFragment != null) {
            mCalendarFragment.notifyDataCalendar(templateName);
        }
        EventBus.getDefault().post(new MessageEvent<>(1000));
    }

    /**
     * Refreshes only the sale and lock state shown on the template page, as used after
     * VIP-granting purchases.
     */
    public void refreshTemplate() {
        if (mTemplateMainFragment != null) {
            mTemplateMainFragment.refreshPicSaleState();
        }
    }

    /**
     * Full reload of the template page. The calendar is refreshed only while visible, and the
     * library picture counts are always updated.
     */
    public void refreshTemplateNoUserWork() {
        if (mTemplateMainFragment != null) {
            mTemplateMainFragment.reloadData();
        }
        if (mCalendarFragment != null && mCalendarFragment.isVisible()) {
            mCalendarFragment.notifyDataCalendar();
        }
        if (mUserLibraryFragment != null) {
            mUserLibraryFragment.refreshPicCountState();
        }
    }

    private boolean mIsDoPurchaseFromTemplate;

    /**
     * True only within one `checkPurchaseSku` call, from a first-time week-card purchase until the
     * week-card popup is shown. It is reset before that popup opens.
     */
    private boolean isNotAgainBuyWeeksCard = false;

    /**
     * Applies the goods of a successful purchase by SKU, then closes the store and shows the right
     * success popup. Counts are added to the bean returned by `GreenDaoUtils.queryAppInfoBean()`
     * and saved with `updateAppInfoBean`. A null bean is ignored. An unknown SKU grants nothing
     * but still dismisses the store and shows the generic success message.
     */
    private void checkPurchaseSku(PurchaseBean purchaseBean) {
        if (purchaseBean == null) {
            return;
        }
        // The SKU must be non-null, because a `switch` on a null `String` throws
        // `NullPointerException`.
        switch (purchaseBean.getPurchaseSku()){
            // First-purchase packs clear the first-purchase flag, add hints and refresh the store
            // icon, so the first-purchase offer no longer shows.
            case "a_first_purchase":
            case "test_first_purchase":
            case "first_purchase":{
                SPFUtils.setFirstPurchase(this, false);
                GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + purchaseBean.getHintCount());
                GreenDaoUtils.updateAppInfoBean();
                checkPurchaseState(mStoreIv, mStoreLottieView);
                trackUserHintAcquired(purchaseBean.getHintCount());
                break;
            }
            // Adds hints, wands and brushes. Tracking reads `mPurchaseBean`, which is the same
            // bean `onPayResultListener` passes in.
            case "discount_gift_new_tool":{
                GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + purchaseBean.getHintCount());
                GreenDaoUtils.queryAppInfoBean().setToolWandCount(GreenDaoUtils.queryAppInfoBean().getToolWandCount() + purchaseBean.wandCount);
                GreenDaoUtils.queryAppInfoBean().setToolBrushCount(GreenDaoUtils.queryAppInfoBean().getToolBrushCount() + purchaseBean.brushCount);
                GreenDaoUtils.updateAppInfoBean();
                trackUserHintAcquired(mPurchaseBean.getHintCount());
                break;
            }
            // Like the first-purchase pack, but it also grants VIP and tool counts and refreshes
            // the template sale state.
            case "first_purchase_new_tool":{
                SPFUtils.setFirstPurchase(this, false);
                SPFUtils.setVIPUser(this, true);
                GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + purchaseBean.getHintCount());
                GreenDaoUtils.queryAppInfoBean().setToolWandCount(GreenDaoUtils.queryAppInfoBean().getToolWandCount() + purchaseBean.wandCount);
                GreenDaoUtils.queryAppInfoBean().setToolBrushCount(GreenDaoUtils.queryAppInfoBean().getToolBrushCount() + purchaseBean.brushCount);
                GreenDaoUtils.updateAppInfoBean();
                trackUserHintAcquired(purchaseBean.getHintCount());
                refreshTemplate();
                checkPurchaseState(mStoreIv, mStoreLottieView);
                break;
            }
            case "first_purchase_430":{
                SPFUtils.setFirstPurchase(this, false);
                SPFUtils.setVIPUser(this, true);
                GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + purchaseBean.getHintCount());
                GreenDaoUtils.updateAppInfoBean();
                trackUserHintAcquired(purchaseBean.getHintCount());
                refreshTemplate();
                checkPurchaseState(mStoreIv, mStoreLottieView);
                break;
            }
            // Ad-removal SKUs only grant VIP. After that, `showBackInterstitialAd` skips
            // interstitials.
            case "noAd":
            case "a_noAd":
            case "test_noad": {
                SPFUtils.setVIPUser(this, true);
                refreshTemplate();
                checkPurchaseState(mStoreIv, mStoreLottieView);
                break;
            }
            // Hint packs, including the noAd-named ones, only add `getHintCount()` hints here and
            // do not grant VIP in this branch.
            case "hint_10":
            case "a_hint_10":
            case "test_hint_10":
            case "hint_80_noAd":
            case "a_hint_80_noAd":
            case "test_hint_80_noAd":
            case "hint_200_noAd":
            case "a_hint_200_noAd":
            case "hint_500_noAd":
            case "a_hint_500_noAd": {
                GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + purchaseBean.getHintCount());
                GreenDaoUtils.updateAppInfoBean();
                trackUserHintAcquired(purchaseBean.getHintCount());
                break;
            }
            // A repeat week-card purchase extends the stored duration by 7: 7 becomes 14. A first
            // purchase records the start time, using the stored network time or the device clock
            // when that time is 0, sets the duration to 7, and marks the special popup path.
            case "weeks_card": {
                if(SPFUtils.getIsBuyWeeksCard(this)){
                    SPFUtils.setWeeksCardDuration(this, SPFUtils.getWeeksCardDuration(this) + 7);
                }else {
                    isNotAgainBuyWeeksCard = true;
                    long netTime = SPFUtils.getNetTime(this);
                    SPFUtils.setBuyWeeksCardDate(this, netTime == 0 ? System.currentTimeMillis() : netTime);
                    SPFUtils.setIsBuyWeeksCard(this, true);
                    SPFUtils.setWeeksCardDuration(this, 7);
                }
                break;
            }
            // The one-time gift always adds hints. Wands are added only when the new-tool version
            // is on and the user already owns the new tool.
            case "one_gift":{
                SPFUtils.setIsBuyOneGift(this, true);
                GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + purchaseBean.getHintCount());
                if(SPFUtils.getNewToolVersion()
                        && Utils.isUserOwnNewTool()){
                    GreenDaoUtils.queryAppInfoBean().setToolWandCount(
                            GreenDaoUtils.queryAppInfoBean().getToolWandCount() + purchaseBean.wandCount
                    );
                }
                GreenDaoUtils.updateAppInfoBean();
                trackUserHintAcquired(mPurchaseBean.getHintCount());
                break;
            }
        }
        // For a week card, the store popup stays open here and is only dismissed below on the
        // first-purchase path.
        if(!purchaseBean.getPurchaseSku().equals("weeks_card")){
            if (mPurchasePopupWindow != null && mPurchasePopupWindow.isShowing()) {
                mPurchasePopupWindow.dismiss();
            }
        }

        // A purchase started from the template page resumes that template's purchase-reward flow
        // once goods have been granted.
        if (mIsDoPurchaseFromTemplate) {
            mIsDoPurchaseFromTemplate = false;
            if (mTemplateMainFragment != null) {
                mTemplateMainFragment.startPurchaseRewardTemplate();
            }
        }
        //购买周卡
        if(isNotAgainBuyWeeksCard){
            if (mPurchasePopupWindow != null && mPurchasePopupWindow.isShowing()) {
                mPurchasePopupWindow.dismiss();
            }
            isNotAgainBuyWeeksCard = false;
            // Hints per day come from integer division: 21 gives 3 and 20 gives 2.
            showWeekCardFirstPop(mTemplateRl, this, purchaseBean.getHintCount() / 7);
        }else if(purchaseBean.getPurchaseSku().equals("one_gift")){
            //判断是否是one-gift
            showPurchaseSuccessDialog(getString(R.string.purchase_reward_content,purchaseBean.getHintCount()));
        }else {
            // Every other SKU gets the generic success text. `one_gift` instead shows its hint
            // count in the text.
            showPurchaseSuccessDialog(getString(R.string.string_23));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Posting defers the window until the root view's queue runs, and each call builds a new
     * window instance.
     */
    public void showBestWeekWindow(String url) {
        if(mTemplateRl != null) {
            mTemplateRl.post(() -> {
                BestWeekWindow bestWeekWindow = new BestWeekWindow(this, url);
                bestWeekWindow.showAtLocation(mTemplateRl, Gravity.NO_GRAVITY, 0, 0);
            });
        }
    }

    public void showMickeyEnterPop() {
        if(mTemplateRl != null) {
            mTemplateRl.post(() -> {
                MickeyEnterWindow mickeyEnterWindow = new MickeyEnterWindow(this);
                mickeyEnterWindow.showAtLocation(mTemplateRl, Gravity.NO_GRAVITY, 0, 0);
            });
        }
    }

    /**
     * The finishing and destroyed check sits inside the posted runnable because by the time it
     * runs the activity may be closing. Showing a window then would fail.
     */
    public void showPromotionWindow(boolean newUser) {
        if(mTemplateRl != null) {
            mTemplateRl.post(() -> {
                PromotionWindow promotionWindow = new PromotionWindow(this, newUser);
                if(!isFinishing() && !isDestroyed())promotionWindow.showAtLocation(mTemplateRl, Gravity.NO_GRAVITY, 0, 0);
            });
        }
    }

    public void switchSocialPage(int idx) {

    }

    /**
     * Reward videos record a play event when shown. Other ad types are only logged.
     */
    @Override
    public void onAdShow(AdType adType, AdPlatform adPlatform) {
        LogUtils.log("TemplateActivity_onAdShow");
        if (adType == AdType.REWARD_VIDEO) {
            EventUtils.trackRewardPlay(this);
        }
    }

    /**
     * Closing a reward video records an impression without a completion callback. Closing an
     * interstitial clears the new-user-first-reward flag.
     */
    @Override
    public void onAdClose(AdType adType, AdPlatform adPlatform) {
        LogUtils.log("TemplateActivity_onAdClose");
        if (adType == AdType.REWARD_VIDEO) {
            trackRewardImpression(false);
        } else if (adType == AdType.INTERSTITIAL) {
            SPFUtils.setIsNewUserFirstReward143(this, false);
        }
    }

    /**
     * A completed reward video adds one to the stored `reward_watched` property (when the property
     * bean exists) and reports the new value. It then records the impression with its callback and
     * grants the reward.
     */
    @Override
    public void onComplete(AdType adType, AdPlatform adPlatform) {
        LogUtils.log("TemplateActivity_onComplete");
        if (adType == AdType.REWARD_VIDEO) {
            if(GreenDaoUtils.queryUserPropertyBean() != null){
                GreenDaoUtils.queryUserPropertyBean().setReward_watched(GreenDaoUtils.queryUserPropertyBean().getReward_watched() + 1);
                EventUtils.recordThinkDataUserProperty(this,"reward_watched", GreenDaoUtils.queryUserPropertyBean().getReward_watched());
            }
            trackRewardImpression(true);
            completeReward();
        }
    }

    @Override
    public void onAdLoadSuccess(AdType adType, AdPlatform adPlatform) {

    }

    @Override
    public void onAdLoadFailed(AdType adType, AdPlatform adPlatform, int code, String msg) {

    }

    @Override
    public void onNewBannerLoaded(AdPlatform adPlatform, View adChoiceView) {

    }

    @Override
    public void onBannerLoaded(AdPlatform adPlatform, FrameLayout layout) {

    }

    /**
     * Grants whatever the last `showRewardAd` category asked for. `PURCHASE_REWARD` closes the
     * store and adds exactly one hint. Picture, story and daily rewards are handed to their pages.
     * Sign-in does nothing here, and a null category grants nothing.
     */
    private void completeReward() {
        if (mRewardCategory == null) {
            return;
        }
        switch (mRewardCategory) {
            case PURCHASE_REWARD:
                hideStoreWindow();
                GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + 1);
                GreenDaoUtils.updateAppInfoBean();

                showPurchaseSuccessDialog(getString(R.string.purchase_reward_content,1));
                trackUserHintAcquired(1);
                break;
            case SIGN_IN_REWARD:
                break;
            case PIC_REWARD:
                if (mTemplateMainFragment != null) {
                    mTemplateMainFragment.onReward();
                }
                break;
            case STORY_REWARD:
                if (mStoryFragment != null) {
                    mStoryFragment.onReward();
                }
                break;
            case EVERY_DAY_REWARD:
                if (mCalendarFragment != null) {
                    mCalendarFragment.onReward();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only purchase, sign-in and picture rewards are reported. Story and daily rewards fall
     * through to default untracked. `isComplete` adds the completion callback event on top of the
     * impression.
     */
    private void trackRewardImpression(boolean isComplete) {
        if (mRewardCategory == null) {
            return;
        }
        switch (mRewardCategory) {
            case PURCHASE_REWARD:
                EventUtils.trackRewardImpression(this, "hint_4");
                if (isComplete) {
                    EventUtils.trackRewardCallBack(this, "hint_4");
                }
                break;
            case SIGN_IN_REWARD:
                EventUtils.trackRewardImpression(this, "signIn");
                if (isComplete) {
                    EventUtils.trackRewardCallBack(this, "signIn");
                }
                break;
            case PIC_REWARD:
                EventUtils.trackRewardImpression(this, "pic");
                if (isComplete) {
                    EventUtils.trackRewardCallBack(this, "pic");
                }
                break;
            default:
                break;
        }
    }

    /**
     * An OkHttp `Call` can run only once, so the first guard turns later invocations on the same
     * instance into no-ops. In effect the check runs at most once per activity.
     */
    private void checkAppVersion() {
        if (upgradeCall != null && upgradeCall.isExecuted()) {
            return;
        }

        if (upgradeCall == null) {
            upgradeCall = OkHttpTools.getRequestCall("https://update.example/dream_upgrade.json");
        }

        // OkHttp delivers these callbacks off the main thread, hence the post back to the root
        // view. A network failure just skips the popup.
        upgradeCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    if(body != null) {
                        String data = body.string();
                        JSONObject object = new JSONObject(data);

                        // Expected JSON shape: top-level "title" and "content", plus an
                        // "updateConfig" object keyed by channel name. A channel that is absent
                        // means no popup. Any missing or mistyped key throws inside the try, and
                        // again no popup is shown.
                        JSONObject updateConfig = object.getJSONObject("updateConfig");
                        String channelName = AdUtils.getAppChannelName(TemplateActivity.this);
                        if (updateConfig.has(channelName)) {
                            JSONObject configSpecChannel = updateConfig.getJSONObject(channelName);
                            UpgradeConfig upgradeConfig = new UpgradeConfig();
                            upgradeConfig.channelName = channelName;
                            upgradeConfig.title = object.getString("title");
                            upgradeConfig.content = object.getString("content");
                            upgradeConfig.apkautoupdate = configSpecChannel.getInt("apkautoupdate");
                            upgradeConfig.apkver = configSpecChannel.getString("apkver");
                            upgradeConfig.apkaddr = configSpecChannel.getInt("apkaddr");
                            upgradeConfig.apkurl = configSpecChannel.getString("apkurl");
                            upgradeConfig.apkvercode = configSpecChannel.getInt("apkvercode");
                            upgradeConfig.upgradeShop = configSpecChannel.getString("upgradeShop");
                            if (mTemplateRl != null) {
                                mTemplateRl.post(() -> showUpgradeWindow(upgradeConfig));
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Two gates apply: `apkautoupdate` 0 disables the prompt, and a version code must be above 4.
     * Example: `apkautoupdate` 1 with `apkvercode` 5 shows the popup, while `apkvercode` 4 does
     * not. The popup is built from the first config seen and reused afterwards.
     */
    private void showUpgradeWindow(UpgradeConfig upgradeConfig) {
        // 4 is the version code of this build
        if(0 == upgradeConfig.apkautoupdate || 4 >= upgradeConfig.apkvercode)
            return;

        if (mPopUpgrade == null) {
            mPopUpgrade = new PopUpgrade(this, upgradeConfig);
        }
        mPopUpgrade.showAtLocation(this);
    }

    /**
     * The category must be stored before the ad is shown, because the completion and close
     * callbacks read it to decide what to grant and report.
     */
    public void showRewardAd(RewardCategory rewardCategory) {
        mRewardCategory = rewardCategory;
        AdsManagerOm.showAd(this, AdType.REWARD_VIDEO, "reward");
    }

    /**
     * Handles `ACTION_VIEW` intents whose host is "colorbynumber". With bonusType "gift", the
     * first visit marks the gift owned and shows it, and later visits show the already-owned
     * popup. "pic" and "allpic" go to `checkGiftPic`. Other types are ignored, and any exception
     * is reported through `CrashReport` instead of crashing.
     */
    private void resolveDeepLink() {
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equalsIgnoreCase(action)) {
                Uri uri = intent.getData();
                if (uri != null && "colorbynumber".equalsIgnoreCase(uri.getHost())) {
                    String bonusType = uri.getQueryParameter("bonusType");
                    String bonusId = uri.getQueryParameter("bonusId");

                    if ("gift".equalsIgnoreCase(bonusType)) {
                        if (GameConfig.getJoinUsGiftOwned() == 0) {
                            GameConfig.setJoinUsGiftOwned(1);
                            showPopQQGift();
                        } else {
                            showPopGiftOwned(false);
                        }
                    } else if ("pic".equalsIgnoreCase(bonusType) ||
                            "allpic".equalsIgnoreCase(bonusType)) {
                        checkGiftPic(bonusType, bonusId);
                    }
                }
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * One shared formatter for update and active times. It is used only by `checkGiftPic`'s
     * worker.
     */
    private SimpleDateFormat socialGiftSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Unlocks bonus pictures on an io thread and shows the result on the main thread. `popType` 1
     * carries the unlocked list to the gift popup. `popType` 0, meaning nothing to unlock or no
     * bonus images at all, shows the already-owned popup with the bonus page. Errors take the same
     * owned path.
     */
    private void checkGiftPic(String bonusType, String bonusId) {
        Observable.just(bonusType)
                .map(s -> {
                    PicGiftBean picGiftBean = new PicGiftBean();
                    List<ImgInfo> bonusInfoList = GreenDaoUtils.queryAllBonusImg();
                    if (bonusInfoList.isEmpty()) {
                        picGiftBean.popType = 0;
                    } else {
                        if ("pic".equalsIgnoreCase(bonusType)) {
                            ImgInfo currentBonus = null;
                            for (ImgInfo imgInfo : bonusInfoList) {
                                // `bonusId` must parse as an int. A null or non-numeric value
                                // throws, which ends in `onError`. Only a still-hidden image with
                                // that id is unlocked, and the loop stops at the first match.
                                if (Integer.parseInt(bonusId) == imgInfo.getBonusId()) {
                                    if (imgInfo.getIsHide()) {
                                        imgInfo.setIsHide(false);
                                        imgInfo.setUpdateTime(socialGiftSdf.format(System.currentTimeMillis()));
                                        currentBonus = imgInfo;
                                        break;
                                    }
                                }
                            }
                            if (currentBonus == null) {
                                picGiftBean.popType = 0;
                            } else {
                                List<ImgInfo> imgInfoList = new ArrayList<>(1);
                                imgInfoList.add(currentBonus);
                                picGiftBean.popType = 1;
                                picGiftBean.giftList = imgInfoList;
                                GreenDaoUtils.insertBonusData(imgInfoList);
                            }
                        } else if ("allpic".equalsIgnoreCase(bonusType)) {
                            // Server time is read from the "date" header of a request. If the call
                            // fails or the header cannot be parsed, the device clock is used
                            // instead.
                            long serverTime;
                            try {
                                String serverTimeStr = Api.getApiService().getServerTime(NetUrlConfig.discoverUrl).execute()
                                        .headers().get("date");
                                Date date = new Date(serverTimeStr);
                                serverTime = date.getTime();
                            } catch (Exception e) {
                                serverTime = System.currentTimeMillis();
                            }
                            String serverTimeStrFormat = socialGiftSdf.format(serverTime);
                            List<ImgInfo> imgInfoList = new LinkedList<>();
                            for (ImgInfo imgInfo : bonusInfoList) {
                                // Unlocks every hidden image whose active time has been reached.
                                // Example: one active an hour before `serverTime` is unlocked and
                                // stamped with `serverTime`, while one active an hour after stays
                                // hidden. An unparsable active time throws and sends the whole
                                // stream to `onError`.
                                long activeTime = socialGiftSdf.parse(imgInfo.getActiveTime()).getTime();
                                if (activeTime <= serverTime && imgInfo.getIsHide()) {
                                    imgInfo.setUpdateTime(serverTimeStrFormat);
                                    imgInfo.setIsHide(false);
                                    imgInfoList.add(imgInfo);
                                }
                            }
                            if (imgInfoList.size() == 0) {
                                picGiftBean.popType = 0;
                            } else {
                                GreenDaoUtils.insertBonusData(imgInfoList);
                                picGiftBean.giftList = imgInfoList;
                                picGiftBean.popType = 1;
                            }
                        } else {
                            picGiftBean.popType = 0;
                        }
                    }
                    return picGiftBean;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PicGiftBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PicGiftBean picGiftBean) {
                        // Runs on the main thread because of `observeOn`, so the popups can be
                        // shown directly.
                        if (picGiftBean.popType == 0) {
                            showPopGiftOwned(true);
                        } else {
                            showPopGiftGet(picGiftBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.Loge("APP==bonus", e.getMessage());
                        showPopGiftOwned(true);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Reuses one popup instance, fills it with the unlocked pictures, and also opens the template
     * page's bonus section.
     */
    private void showPopGiftGet(PicGiftBean picGiftBean) {
        if (mTemplateRl != null) {
            mTemplateRl.post(() -> {
                if (mPopPicGift == null) {
                    mPopPicGift = new PopPicGift(this);
                }
                mPopPicGift.show(mTemplateRl, picGiftBean);
                if (mTemplateMainFragment != null) {
                    mTemplateMainFragment.showBonusFragment();
                }
            });
        }
    }

    /**
     * `showBonus` is false for the repeated QQ-gift deep link and true for picture links, which
     * also open the bonus section.
     */
    private void showPopGiftOwned(boolean showBonus) {
        if (mTemplateRl != null) {
            mTemplateRl.post(() -> {
                if (mPopGiftOwned == null) {
                    mPopGiftOwned = new PopGiftOwned(this);
                }
                mPopGiftOwned.show(mTemplateRl);
                if (showBonus && mTemplateMainFragment != null) {
                    mTemplateMainFragment.showBonusFragment();
                }
            });
        }
    }

    /**
     * Lazily creates the QQ gift popup and shows it over the root layout on the UI queue.
     */
    private void showPopQQGift() {
        if (mTemplateRl != null) {
            mTemplateRl.post(() -> {
                if (mPopQQGift == null) {
                    mPopQQGift = new PopQQGift(this);
                }
                mPopQQGift.show(mTemplateRl);
            });
        }
    }

    /**
     * The "join us shown" flag is set only when the popup is first created, not on every display.
     */
    private void showPopJoinUs() {
        mTemplateRl.post(() -> {
            if (mPopJoinUs == null) {
                mPopJoinUs = new PopJoinUs(this);
                GameConfig.setHasShowJoinUsWindow(true);
            }
            mPopJoinUs.showAtLocation(mTemplateRl, Gravity.NO_GRAVITY, 0, 0);
        });
    }

    /**
     * `INVISIBLE` hides the store while keeping its layout space. The return value tells
     * `lazyInitView` whether to wire the store up.
     */
    private boolean checkStoreContainerShouldShow() {
        if (AdUtils.checkChannelRemoveIap() || AdUtils.checkIsStoreReview(this)) {
            mStoreContainer.setVisibility(View.INVISIBLE);
            return false;
        } else {
            mStoreContainer.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * Non-null while the completion or share page is on screen. The back key removes it through
     * `hideTemplateCompleteFragment`.
     */
    private ShareFragment shareFragment;

    public void hideTemplateCompleteFragment(){
        if(shareFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(shareFragment).commitAllowingStateLoss();
            shareFragment = null;
        }
    }

    /**
     * Places a share page in `fl_fragment`, replacing anything already there, and keeps only the
     * newest reference. Close, comment and clock-in all remove the page, while "next" does
     * nothing.
     */
    public void showTemplateCompleteFragment(long templateId, String templateName) {
        shareFragment = ShareFragment.newInstance(templateId, templateName,0,0, false, false,true);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, shareFragment).commitAllowingStateLoss();
        shareFragment.setShareListener(new IShareTemplateListener() {
            @Override
            public void onShareClose() {
                hideTemplateCompleteFragment();
            }

            @Override
            public void onShareNext() {
                //下一张图片

            }

            // Appends `from_game=true` to the comment URL and posts code 1025 with type 5 for the
            // social page, then closes the share page.
            @Override
            public void onShareJoinComment(String url) {
                try {
                    String urlStr = url + "?from_game=true";  //一级评论
                    LogUtils.Loge("APP==social==share", urlStr);
                    EventBus.getDefault().post(new MessageEvent<>(1025, new SocialEventBean(urlStr, 5)));
                    hideTemplateCompleteFragment();
                }catch (Exception e){
                    LogUtils.Loge("APP==social==share", e.getMessage());
                }
            }

            // Builds a topic-6 social URL from the module id, with a completed-picture address
            // named after the module id. It posts code 1024 with type 4 and the module id, then
            // closes the share page.
            @Override
            public void onShareClockIn(String moduleId) {
                try {
                    String urlStr = ServerSPF.getSocialUrl() + "/#/topic/" + 6 + "?module_id=" + moduleId
                            + "&pic_share=" + "http://img.example/resource/paintly/complete/" + moduleId + "_ok.jpg";
                    LogUtils.Loge("APP==social==share", urlStr);
                    EventBus.getDefault().post(new MessageEvent<>(1024, new SocialEventBean(urlStr, 4, moduleId)));
                    hideTemplateCompleteFragment();
                }catch (Exception e){
                    LogUtils.Loge("APP==social==share", e.getMessage());
                }
            }
        });
    }
}
