/*
 * Drives the home template screen: a tabbed pager of category fragments under an auto-playing
 * banner, plus the reward-ad flow that unlocks a single picture. initView binds the views,
 * registers with EventBus and updates the per-day open counters. initData then empties the shared
 * fragment and title lists and asks the presenter for tabs and banner data, which come back
 * through bindTemplateFragment and bindBannerData. ViewPagerAdapter holds the same two list
 * instances, so every change to them must be followed by notifyDataSetChanged. A picture that
 * needs a reward is stored in mRewardImgInfo and mRewardCategory before the ad is shown, and
 * onReward reads that pair to open the painting screen.
 */
package com.obtetro.coloringbynumber.fragment.templateMainFragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.obtetro.coloringbynumber.GlideApp;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.KKMediation.AdsManagerOm;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.banner.BannerBean;
import com.obtetro.coloringbynumber.base.BaseMVPFragment;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.BannerBgColor;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.fragment.BaseFragment;
import com.obtetro.coloringbynumber.fragment.templateFragment.TemplateFragment;
import com.obtetro.coloringbynumber.presenter.ITemplateRewardWindowImpl;
import com.obtetro.coloringbynumber.skin.MainTitleTab;
import com.obtetro.coloringbynumber.skin.plugin.SkinHelper;
import com.obtetro.coloringbynumber.socialBonus.BonusFragment;
import com.obtetro.coloringbynumber.tools.AdTestSPFUtils;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.SPFTopicUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.obtetro.coloringbynumber.view.FadeOutImageView;
import com.ly.xbanner.XBanner;
import com.tapque.ads.AppColorDreamer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import six.secai.gongju.R;

public class TemplateMainFragment extends BaseMVPFragment<TemplateMainFragmentPresenter> implements TemplateMainFragmentContract.View,View.OnClickListener {

    /**
     * Set in onAttach by casting the host, so attaching to any activity other than
     * TemplateActivity throws ClassCastException.
     */
    private TemplateActivity mActivity;
    private AppBarLayout mAppBarLayout;
    /**
     * Bound to the main looper so that hideProgress changes visibility on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Computed once in initView; it selects the banner height ratio and the tablet or phone banner
     * URL.
     */
    private boolean isPad;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Created lazily in showVideoPop, so it stays null until then and every use checks for null
     * first.
     */
    private ITemplateRewardWindowImpl<AppCompatActivity, TemplateMainFragment> mITemplateRewardWindowImpl;
    /**
     * Pending reward state, written by showRewardImmediate and showVideoPop and read by onReward.
     */
    private RewardCategory mRewardCategory;
    private ImgInfo mRewardImgInfo;
    /**
     * One color pair per banner index, built in bindBannerData; once it is non-empty, initData
     * stops requesting banner data.
     */
    private SparseArray<BannerBgColor> bannerBgColors;

    @Override
    protected TemplateMainFragmentPresenter createPresenter() {
        return new TemplateMainFragmentPresenter();
    }

    private ViewPager mViewPager;
    private MainTitleTab mTabLayout;
    private ConstraintLayout mErrorView;
    private ConstraintLayout mLoadDataPb;
    /**
     * Created once in initData and never reassigned, because the adapter keeps a reference to this
     * exact list.
     */
    private List<BaseFragment> mImgFragment;
    private List<String> mImgTitle;
    private XBanner mBanner;

    private FadeOutImageView mGaussFadeOut;

    @Override
    protected void initView() {
        // Paired with unregister in onDestroyView.
        EventBus.getDefault().register(this);
        mAppBarLayout = contentView.findViewById(R.id.app_bar_layout);
        isPad = Utils.isTabletDevice(mContext);
        mErrorView = contentView.findViewById(R.id.error_view);
        Button mRetryButton = contentView.findViewById(R.id.btn_try_again);
        mTabLayout = contentView.findViewById(R.id.template_tab_layout);
        mViewPager = contentView.findViewById(R.id.template_view_pager);
        mBanner = contentView.findViewById(R.id.social_banner);
        // Banner height is the device width divided by 3 on tablets and by 2 otherwise; for
        // example, 1080 px wide gives 540 px, and 1600 px gives (int) 533.33 = 533 px.
        if (isPad) {
            if (mBanner != null && mBanner.getLayoutParams() != null) {
                mBanner.getLayoutParams().height = (int) (Utils.getDeviceWidth(mContext) / 3f);
            }
        } else {
            if (mBanner != null && mBanner.getLayoutParams() != null) {
                mBanner.getLayoutParams().height = (int) (Utils.getDeviceWidth(mContext) / 2f);
            }
        }
        mLoadDataPb = contentView.findViewById(R.id.loading_view);
        mGaussFadeOut = contentView.findViewById(R.id.fade_out_img);
        // Retry hides the error view and reruns initData, which clears the tabs and requests them
        // again.
        mRetryButton.setOnClickListener(v -> {
            EventUtils.recordThinkDataEvent(mContext, "network_retry", "location","home_template");
            hideErrorView();
            initData();
        });

        // The date string is compared with the stored open date to detect the first launch of a
        // calendar day; Locale.CHINA fixes the digit format, and the device time zone decides
        // where the day changes.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String simpleDate = simpleDateFormat.format(System.currentTimeMillis());
        String openDate = GreenDaoUtils.queryUserPropertyBean().getOpen_date();
        // New users trigger the test only when a stored open date exists and differs from today;
        // an empty open date does not trigger. Users who are not new trigger at once.
        if (AdTestSPFUtils.getIsNewUser(mContext)) {
            if (!TextUtils.isEmpty(openDate) && !simpleDate.equalsIgnoreCase(openDate)) {//此时进入第二天
                AdTestSPFUtils.setRewardPopTestConditionTrigger(mContext, true);
            }
        } else {
            AdTestSPFUtils.setRewardPopTestConditionTrigger(mContext, true);
        }

        // The trigger flag is read back from storage, so the test-group assignment runs whenever
        // the flag is set, whether today or earlier.
        if (AdTestSPFUtils.getRewardPopTestConditionTrigger(mContext)) {
            checkRewardPicTestTriggerCondition();
        }

        //统计用户的打开日期
        if (!simpleDate.equalsIgnoreCase(openDate)) {
            AdTestSPFUtils.resetTestCondition(mContext);
            GreenDaoUtils.queryUserPropertyBean().setOpen_date(simpleDate);
            GreenDaoUtils.queryUserPropertyBean().setOpen_day(GreenDaoUtils.queryUserPropertyBean().getOpen_day()+1);
            EventUtils.recordThinkDataUserProperty(mContext,"open_day", GreenDaoUtils.queryUserPropertyBean().getOpen_day());
            if (SPFTopicUtils.getIpActivityStart()) {
                SPFTopicUtils.setOpenDay();
            }
            try{
                // Parses the date just stored, so newOpenDateMillis is today's midnight in local
                // time. The event goes out when open_day has reached 2 and less than
                // 2*24*3600*1000 = 172,800,000 ms have passed, a product that fits in an int.
                Date newOpenDate = simpleDateFormat.parse(GreenDaoUtils.queryUserPropertyBean().getOpen_date());
                long newOpenDateMillis= newOpenDate.getTime();
                long now= System.currentTimeMillis();
                if ( GreenDaoUtils.queryUserPropertyBean().getOpen_day() == 2 && ((now-newOpenDateMillis)<(2*24*3600*1000))) {
                    Utils.sendAdjustEvent("c285p6");
                }
            } catch (Exception e) {
                LogUtils.Loge("CJY==remain", e.getMessage());
            }
        }
        // Registers the tab layout with the skin helper only while an activity is attached.
        if (getActivity() != null) {
            SkinHelper.getInstance().addSkinView(getActivity(), mTabLayout);
        }
    }

    private void checkRewardPicTestTriggerCondition() {
        // A value of -1 means no type has been stored yet. The first call stores type 1 and
        // records the group event and the user property; type 2 enables the reward-picture test;
        // any other value is left alone.
        int userType = AdTestSPFUtils.getRewardPicUserType(mContext);
        if (userType == -1) {//第一次设置用户类型
            AdTestSPFUtils.setRewardPicTestUserType(mContext, 1);
            EventUtils.recordThinkDataEvent(mContext, "abt_reward_window_new", "value", 1);
            EventUtils.recordThinkDataUserProperty(mContext, "abt_reward_window", "normal");
        } else if (userType == 2) {
            AdTestSPFUtils.setRewardPicTestTrigger(mContext, true);
        }
    }

    @Override
    public void scrollToTop() {
        // Before initData has created the list, this is a no-op.
        if (mAppBarLayout == null || mImgFragment == null) {
            return;
        }
        // Expands the app bar with animation, then forwards the scroll to every page.
        mAppBarLayout.setExpanded(true, true);
        for (int i = 0; i < mImgFragment.size(); i++) {
            if (mImgFragment.get(i) != null) {
                mImgFragment.get(i).scrollToTop();
            }
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_library;
    }

    @Override
    protected void initData() {

        // The child manager is used because the pages are nested inside this fragment.
        FragmentManager manager = getChildFragmentManager();
        if (mImgFragment == null)
            mImgFragment = new LinkedList<>();
        if (mImgTitle == null)
            mImgTitle = new LinkedList<>();

        // The adapter is created once and bound to the list instances, so clearing the lists below
        // also empties the pager until the presenter binds new tabs.
        if (mViewPagerAdapter == null)
            mViewPagerAdapter = new ViewPagerAdapter(manager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, mImgFragment, mImgTitle);

        mImgFragment.clear();
        mImgTitle.clear();

        mViewPager.setAdapter(mViewPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mPresenter.loadTemplateFragment();
        // The empty branch means banner data already loaded; only a missing or empty color map
        // triggers a new request.
        if (bannerBgColors != null && bannerBgColors.size() > 0) {
        } else {
            mPresenter.getBannerData();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (TemplateActivity) context;
    }

    @Override
    public void showProgress() {
        if (mLoadDataPb != null)
            mLoadDataPb.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        if (mLoadDataPb != null) {
            // Posted rather than run directly, so the hide happens on the main thread after any
            // work already queued there.
            mHandler.post(() -> mLoadDataPb.setVisibility(View.GONE));
        }
    }

    @Override
    public void showErrorView() {
        if (mErrorView != null)
            mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideErrorView() {
        if (mErrorView != null)
            mErrorView.setVisibility(View.GONE);
    }

    @Override
    public void bindTemplateData(boolean onlyBonus) {
        // With onlyBonus true, only BonusFragment pages reload; otherwise only TemplateFragment
        // pages reload. Other page types are skipped.
        if (mImgFragment != null) {
            for (int i = 0; i < mImgFragment.size(); i++) {
                Fragment fragment = mImgFragment.get(i);
                if (onlyBonus) {
                    if (fragment instanceof BonusFragment) {
                        ((BonusFragment) fragment).reloadData();
                    }
                } else {
                    if (fragment instanceof TemplateFragment) {
                        ((TemplateFragment) fragment).reloadData();
                    }
                }
            }
        }
    }

    @Override
    public void bindTemplateFragment(List<BaseFragment> fragmentList, List<String> stringList) {
        // The first notify shows the pager an empty set; because getItemPosition returns
        // POSITION_NONE, the old pages are destroyed before the lists are refilled.
        mImgFragment.clear();
        mImgTitle.clear();

        mViewPagerAdapter.notifyDataSetChanged();

        mImgFragment.addAll(fragmentList);
        mImgTitle.addAll(stringList);

        // The second notify builds the pages from the refilled lists; the custom tab views below
        // are built after it, so the tab count matches the titles.
        mViewPagerAdapter.notifyDataSetChanged();

        mTabLayout.setTabLayoutCustomView(mImgTitle, false);
        refreshTab();
        // Resets the strip's horizontal scroll when the first tab is selected.
        if(mTabLayout.getSelectedTabPosition() == 0){
            mTabLayout.scrollTo(0,0);
        }
    }

    /**
     * Gives the first tab a 16 dp left margin and the last tab a 16 dp right margin; with no tabs
     * it does nothing.
     */
    private void refreshTab() {
        if (mTabLayout.getTabCount() > 0) {
            TabLayout.Tab tab = mTabLayout.getTabAt(0);
            if (tab != null) {
                View view = tab.view;
                if (view.getLayoutParams() != null) {
                    // getLayoutParams has the static type ViewGroup.LayoutParams, so this
                    // constructor copies only width and height and replaces any other margins on
                    // the tab view.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(view.getLayoutParams());
                    params.leftMargin = Utils.dip2px(mContext, 16f);
                    view.setLayoutParams(params);
                }
            }
            tab = mTabLayout.getTabAt(mTabLayout.getTabCount() - 1);
            if (tab != null) {
                View view = tab.view;
                if (view.getLayoutParams() != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(view.getLayoutParams());
                    params.rightMargin = Utils.dip2px(mContext, 16f);
                    view.setLayoutParams(params);
                }
            }
        }
    }

    @Override
    public void bindBannerData(List<BannerBean> data) {
        // The list passed in is emptied and refilled with five fixed banners, each pairing a
        // drawable with a topic address.
        data.clear();
        data.add(new BannerBean(R.drawable.banner_01, "http://resource.example/team/shaoyanruge/topic_shaoyanruge.json"));
        data.add(new BannerBean(R.drawable.banner_02, "http://resource.example/team/sesx/topic_sesx.json"));
        data.add(new BannerBean(R.drawable.banner_03, "http://resource.example/team/chunriyan/topic_chunriyan.json"));
        data.add(new BannerBean(R.drawable.banner_04, "http://resource.example/team/yitongnian/topic_yitongnian.json"));
        data.add(new BannerBean(R.drawable.banner_05, "http://resource.example/team/weiguangwuyu/topic_weiguangwuyu.json"));
        if (data.size() > 0) {
            // An empty start color on the first banner falls back to f5f5f5; colors are stored
            // without '#', which is added when used.
            if (TextUtils.isEmpty(data.get(0).startColor)) {
                data.get(0).startColor = "f5f5f5";
            }
            // The fade-out image runs from the first banner's color down to #f5f5f5.
            mGaussFadeOut.setTopBg("#" + data.get(0).startColor, "#f5f5f5");
        } else {
            mGaussFadeOut.setTopBg("#FFD4E1", "#f5f5f5");
        }
        // Sized to the banner count and keyed by index; filling it makes later initData calls skip
        // the banner request.
        bannerBgColors = new SparseArray<>(data.size());
        for (int i = 0; i < data.size(); i++) {
            bannerBgColors.append(i, new BannerBgColor("#" + data.get(i).startColor, "#f5f5f5"));
        }
        // Pages advance automatically every 3000 ms.
        mBanner.setAutoPalyTime(3000);
        mBanner.setBannerData(R.layout.banner_main, data);
        // Each page loads the banner's top image into item_img with Glide, center-cropped and tied
        // to the host activity.
        mBanner.loadImage((banner, model, view, position) -> {
            ImageView imageView = view.findViewById(R.id.item_img);
            String url;
            if (isPad) {
                url = ((BannerBean) model).getPadBannerUrl();
            } else {
                url = ((BannerBean) model).getBannerUrl();
            }
            GlideApp.with(mActivity)
                    .load(((BannerBean) model).getTopBannerUrl())
                    .centerCrop()
                    .into(imageView);
        });
        // A tap opens the theme screen with that banner's jump_url.
        mBanner.setOnItemClickListener((banner, model, view, position) -> {
            onClickBanner((BannerBean) model);
        });
        mBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (mGaussFadeOut != null) {
                    SparseArray<BannerBgColor> colors = bannerBgColors;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Returns the tablet URL when isPad is set and the phone URL otherwise.
     */
    private String getBannerTrueUrl(BannerBean data) {
        String url = "";
        if (isPad) {
            url = data.getPadBannerUrl();
        } else {
            url = data.getBannerUrl();
        }
        return url;
    }

    private void onClickBanner(BannerBean data) {
        ThemeActivity.launch(mContext, data.jump_url);
    }

    /**
     * Scans the page titles in order and selects the first exact match; with no adapter or no
     * match, the current page stays.
     */
    private void showDefineCategory(String categoryText) {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter != null) {
            int count = mViewPager.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                CharSequence pageTitle = adapter.getPageTitle(i);
                // String.equals matches only when the title is a String, which holds because the
                // adapter returns entries from titleList.
                if (categoryText.equals(pageTitle)) {
                    mViewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    public void onReward() {
        // The popup is hidden only while the activity is alive and the fragment is added.
        if (!Utils.checkDestroy(mActivity) && isAdded()) {
            if (mITemplateRewardWindowImpl != null) {
                mITemplateRewardWindowImpl.hideRewardPopupWindow();
            }
        }
        // Only TEMPLATE_SIMPLE opens the stored picture and records the reward event. The category
        // is then cleared, so a repeated reward callback does not open it again, while
        // mRewardImgInfo is kept.
        if (mRewardCategory != null && mRewardImgInfo != null) {
            switch (mRewardCategory) {
                case TEMPLATE_SIMPLE:
                    startPathActivity(mRewardImgInfo);
                    EventUtils.recordThinkDataEvent(mContext, "reward_pic", EventUtils.assembleTemplateProperty(mRewardImgInfo));
                    break;
            }
            mRewardCategory = null;
        }
    }

    private void startPathActivity(ImgInfo imgInfo) {
        if (mActivity != null) {
            // Closes the purchase popup before starting the painting screen for the picture.
            mActivity.hidePurchasePopupWindow();
            Utils.startPathActivityFromPic(mActivity, imgInfo, true, "normal");
        }
    }

    /**
     * Only hides the reward popup; the purchase itself is not started here.
     */
    public void startPurchaseRewardTemplate() {
        if (mITemplateRewardWindowImpl != null) {
            mITemplateRewardWindowImpl.hideRewardPopupWindow();
        }
    }

    @Override
    public void onClick(View v) {
        // Both cancel controls close the popup, the watch control tracks the trigger and shows the
        // reward ad, and the remove-ad control starts a purchase through the activity.
        switch (v.getId()) {
            case R.id.template_reward_cancel:
            case R.id.tv_now_cancel_tx:
                if (mITemplateRewardWindowImpl != null) {
                    mITemplateRewardWindowImpl.hideRewardPopupWindow();
                }
                break;
            case R.id.template_reward_watch_reward_click_holder:
                // 激励视频
                if (mActivity != null) {
                    EventUtils.trackRewardTrigger(mActivity, "pic");
                }
                Utils.sendAdjustEvent("60n4bm");
                showRewardAd();
                break;
            case R.id.template_reward_remove_ad:
                if (mActivity != null) {
                    mActivity.doPurchaseFromTemplate();
                }
                break;
            default:
                break;
        }
    }

    private void showRewardAd() {
        if (mActivity != null) {
            // Sets up the ad listener before checking for a ready video; without one, the popup
            // shows its hint instead.
            mActivity.initAdListener();
            if (AdsManagerOm.isHasRewardVideo(mActivity)) {
                mActivity.showRewardAd(RewardCategory.PIC_REWARD);
            } else {
                showRewardLoadFailedHint();
            }
        }
    }

    private void showRewardLoadFailedHint() {
        // Nothing is shown when the popup helper has not been created yet.
        if (mITemplateRewardWindowImpl != null) {
            mITemplateRewardWindowImpl.showRewardNotRewardHint();
        }
    }

    public void refreshBonusTemplate() {
        if (mImgFragment == null || mImgFragment.size() <= 0) {
            return;
        }
        // Only the first BonusFragment found is reloaded.
        for (int i = 0; i < mImgFragment.size(); i++) {
            if (mImgFragment.get(i) instanceof BonusFragment) {
                ((BonusFragment) mImgFragment.get(i)).reloadData();
                break;
            }
        }
    }

    /**
     * 直接点击图片弹出对应的激励广告
     */
    public void showRewardImmediate(ImgInfo imgInfo) {
        // Stores the pending reward first so that onReward can open this picture. Unlike
        // showVideoPop, a missing video shows a toast instead of the popup hint, and the listener
        // is set up only when a video is ready.
        mRewardImgInfo = imgInfo;
        mRewardCategory = RewardCategory.TEMPLATE_SIMPLE;

        if (mActivity != null) {
            EventUtils.trackRewardTrigger(mActivity, "pic");
        }
        Utils.sendAdjustEvent("60n4bm");
        if (mActivity != null) {
            if (AdsManagerOm.isHasRewardVideo(mActivity)) {
                mActivity.initAdListener();
                mActivity.showRewardAd(RewardCategory.PIC_REWARD);
            } else {
                Utils.makeText(mActivity.getString(R.string.string_12));
            }
        }
    }

    public void showVideoPop(ImgInfo imgInfo) {
        // Without a host activity, no pending state is stored.
        if (mActivity == null) {
            return;
        }
        mRewardImgInfo = imgInfo;
        mRewardCategory = RewardCategory.TEMPLATE_SIMPLE;
        // Fills the shared static purchase source and template name that EventUtils uses for later
        // events.
        EventUtils.sPurchaseSource = EventUtils.PurchaseSource.PIC;
        EventUtils.templateName = imgInfo.getName();
        // The popup helper is created on first use and reused afterwards.
        if (mITemplateRewardWindowImpl == null) {
            mITemplateRewardWindowImpl = new ITemplateRewardWindowImpl<>(mActivity, this);
        }
        if (mActivity != null) {
            Utils.sendAdjustEvent("60n4bm");
            showRewardAd();
        }
    }

    public void startTurning() {
        if (mBanner != null) {
            // Resumes the banner's automatic paging; startTurning and stopTurning are null-safe
            // before initView.
            mBanner.startAutoPlay();
        }
    }

    public void stopTurning() {
        if (mBanner != null) {
            mBanner.stopAutoPlay();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent<?> event) {
        if (event == null)
            return;
        if (event.getCode() == 1002) {
            refreshPicSaleState();
        }
    }

    public void showBonusFragment() {
        // Posted to the pager's queue so it runs after pending layout and adapter updates. It
        // selects the tab titled with type_100, then reloads the bonus page.
        mViewPager.post(() -> {
            showDefineCategory(Utils.getString(R.string.type_100));
            refreshBonusTemplate();
        });
    }

    public void refreshPicSaleState() {
        if (mImgFragment == null || mImgFragment.size() <= 0) {
            return;
        }
        for (int i = 0; i < mImgFragment.size(); i++) {
            Fragment fragment = mImgFragment.get(i);
            if (fragment instanceof TemplateFragment) {
                ((TemplateFragment) fragment).refreshPicSaleState();
            }
        }
    }

    /**
     * Refreshes the sale state of every template page and recomputes the banner height with the
     * same width/3 or width/2 rule as initView.
     */
    public void refreshView() {
        if (mImgFragment != null && mImgFragment.size() > 0) {
            for (int i = 0; i < mImgFragment.size(); i++) {
                Fragment fragment = mImgFragment.get(i);
                if (fragment instanceof TemplateFragment) {
                    ((TemplateFragment) fragment).refreshPicSaleState();
                }
            }
        }
        // The tablet check here uses the application instance rather than mContext.
        if (Utils.isTabletDeviceT(AppColorDreamer.getInstance())) {
            if (mBanner != null && mBanner.getLayoutParams() != null) {
                mBanner.getLayoutParams().height = (int) (Utils.getDeviceWidth(mContext) / 3f);
            }
        } else {
            if (mBanner != null && mBanner.getLayoutParams() != null) {
                mBanner.getLayoutParams().height = (int) (Utils.getDeviceWidth(mContext) / 2f);
            }
        }

    }

    /**
     * Returns true when it has used the back press to close a showing reward popup, and false so
     * the caller handles the key otherwise.
     */
    public boolean onKeyDown() {
        if (mITemplateRewardWindowImpl != null && mITemplateRewardWindowImpl.isRewardPopupWindowShowing()) {
            mITemplateRewardWindowImpl.hideRewardPopupWindow();
            return true;
        }

        return false;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super keeps the registration made in initView balanced.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Forwards the name to every TemplateFragment page; it does nothing before the pages exist.
     */
    public void refreshTemplateByName(String templateName) {
        if (mImgFragment == null || mImgFragment.size() <= 0) {
            return;
        }
        for (int i = 0; i < mImgFragment.size(); i++) {
            Fragment fragment = mImgFragment.get(i);
            if (fragment instanceof TemplateFragment) {
                ((TemplateFragment) fragment).notifyDataByName(templateName);
            }
        }
    }

    /**
     * Reloads only TemplateFragment pages; bonus pages are left as they are.
     */
    public void reloadData() {
        if (mImgFragment == null || mImgFragment.size() <= 0) {
            return;
        }
        for (int i = 0; i < mImgFragment.size(); i++) {
            Fragment fragment = mImgFragment.get(i);
            if (fragment instanceof TemplateFragment) {
                ((TemplateFragment) fragment).reloadData();
            }
        }
    }

    /**
     * Serves the shared fragment and title lists directly and returns the stored fragment
     * instances rather than creating new ones.
     */
    static class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private List<BaseFragment> fragmentList;
        private List<String> titleList;

        public ViewPagerAdapter(@NonNull FragmentManager fm, int behavior, List<BaseFragment> fragmentList, List<String> titleList) {
            super(fm, behavior);
            this.fragmentList = fragmentList;
            this.titleList = titleList;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // titleList needs at least as many entries as fragmentList, or this throws
            // IndexOutOfBoundsException.
            return titleList.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on each
            // notifyDataSetChanged, which bindTemplateFragment relies on.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
