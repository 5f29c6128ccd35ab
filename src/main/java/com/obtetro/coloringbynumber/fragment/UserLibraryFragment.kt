/*
 * Shows the user's library screen: a three-page ViewPager of child work lists under a tab strip, a
 * header with either a log-in button or the user's profile and a finished/total count, and a
 * full-screen settings popup that is built on first open and reused after that.
 * ServerSPF.logInStatus decides the header through changeUI; when it is 1, changeUI loads the
 * profile, refreshes counts and starts a background sync in fetchRemoteData. EventBus links the
 * screen to the rest of the app: it registers in initView, unregisters in onDestroy, reacts to
 * codes 1013, 1014 and 1026, and posts other codes after a sync or a settings change. Popups are
 * kept in fields and reused, and onKeyDown closes the first open one in a fixed order or lets a
 * child page handle the key. Counting and syncing run on Dispatchers.IO inside lifecycleScope, and
 * the views are updated back on the main thread.
 */
package com.obtetro.coloringbynumber.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.obtetro.coloringbynumber.KKMediation.AdType
import com.obtetro.coloringbynumber.KKMediation.AdsManagerOm
import com.obtetro.coloringbynumber.activity.BaseActivity
import com.obtetro.coloringbynumber.activity.FeedbackActivity
import com.obtetro.coloringbynumber.activity.SkinActivity
import com.obtetro.coloringbynumber.activity.TemplateActivity
import com.obtetro.coloringbynumber.database.MessageEvent
import com.obtetro.coloringbynumber.fragment.userWorkCompleteFragment.UserWorkCompleteFragment
import com.obtetro.coloringbynumber.logIn.LogInActivity
import com.obtetro.coloringbynumber.logIn.ProfileImgTransform
import com.obtetro.coloringbynumber.logIn.ServerSPF
import com.obtetro.coloringbynumber.skin.SkinSettingText
import com.obtetro.coloringbynumber.skin.UserTitleSkinTabLayout
import com.obtetro.coloringbynumber.skin.plugin.SkinHelper
import com.obtetro.coloringbynumber.tools.AdUtils
import com.obtetro.coloringbynumber.tools.EventUtils
import com.obtetro.coloringbynumber.tools.GameConfig
import com.obtetro.coloringbynumber.tools.LogUtils
import com.obtetro.coloringbynumber.tools.SPFUtils
import com.obtetro.coloringbynumber.tools.Utils
import com.obtetro.coloringbynumber.view.PopBlockBgSel
import com.obtetro.coloringbynumber.view.PopPolicy
import com.obtetro.coloringbynumber.view.ShadowTextView
import com.obtetro.coloringbynumber.view.UserWorkCountProgressView
import com.tapque.ads.AppColorDreamer

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.grantland.widget.AutofitTextView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.calvofen.by.number.dreamer.wow.R as WowR
import six.secai.gongju.R

/**
 * Implements View.OnClickListener so that one onClick, switching on the view id, handles the
 * settings popup buttons that are wired with setOnClickListener(this).
 */
class UserLibraryFragment : BaseFragment(), View.OnClickListener {

    /**
     * Null until the first showSettingPop builds it; onKeyDown and hideSettingWindow skip it while
     * it is null.
     */
    private var mSettingPopUpWindow: PopupWindow? = null
    /**
     * Created in showBlockBgSelWindow and bound there to the sample image in the settings popup.
     */
    private var mBlockBgSelPop: PopBlockBgSel? = null
    private var mPolicyPop: PopPolicy? = null
    private var mUpgradeAppHintView: View? = null

    // 控件
    private var pageChangedBefore: Boolean = false
    private var updateHintView: View? = null
    /**
     * Taken from the settings popup view; it is shown or hidden again on every opening, following
     * the stored red-dot flag.
     */
    private var skinHintView: View? = null
    /**
     * Visible only while logInStatus is 1; this is re-checked each time settings opens and the
     * view is hidden after a log-out is confirmed.
     */
    private var logOutTv: View? = null
    private var mPolicyPopWindow: PopupWindow? = null
    private var mLogoutPop: PopupWindow? = null
    /**
     * Holds the result of syncRemoteWorks. Zero ends the sync coroutine early and also skips the
     * refresh in invokeOnCompletion.
     */
    var needSyncCount = 0
    /**
     * Reset to 0 together with needSyncCount at the start of each logged-in sync.
     */
    var fetchCount = 0
    /**
     * fragments and titles are parallel lists: index i of each is page i and its tab title, and
     * the adapter reads both by position, so they must keep the same length and order.
     */
    private val fragments = mutableListOf<BaseFragment>()
    private val titles = mutableListOf<String>()
    /**
     * Set in onAttach; showSettingPop does nothing while it is null.
     */
    private var mActivity: TemplateActivity? = null
    /**
     * Kept as fields so that onKeyDown can pass back presses on to these two pages.
     */
    private var mUserWorkCompleteFragment: UserWorkCompleteFragment? = null
    private var mUserWorkIncompleteFragment: UserWorkIncompleteFragment? = null

    override fun getLayoutResID(): Int = R.layout.my_fragment

    override fun initData() {

    }

    /**
     * Registers with EventBus first, so onMessageEvent can receive events while the rest of the
     * view is built. changeUI and refreshPicCountState then touch only header views, which is why
     * they can run before the pager exists.
     */
    override fun initView() {
        EventBus.getDefault().register(this)
        changeUI()
        refreshPicCountState()
        view!!.findViewById<ImageView>(WowR.id.id_setting).setOnClickListener {
            showSettingPop()
        }
        mUpgradeAppHintView = contentView.findViewById(R.id.fragment_upgrade_app_view)
        // Pages are added in the order incomplete, complete, theme, and the titles follow in the
        // same order; changeLocation relies on index 1 being the complete page.
        mUserWorkCompleteFragment = UserWorkCompleteFragment.newInstance()
        mUserWorkIncompleteFragment = UserWorkIncompleteFragment.newInstance()
        fragments.add(mUserWorkIncompleteFragment!!)
        fragments.add(mUserWorkCompleteFragment!!)
        fragments.add(UserWorkThemeFragment.newInstance())

        titles.add(getString(R.string.string_unfinish))
        titles.add(getString(R.string.string_finish))
        titles.add(getString(R.string.string_99_61))

        // With three pages, a limit of 3 keeps every page alive once it has been created. The !!
        // throws if the view or the pager is absent.
        view?.findViewById<ViewPager>(WowR.id.uw_view_pager)!!.setOffscreenPageLimit(3)
        view?.findViewById<ViewPager>(WowR.id.uw_view_pager)?.let {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed. getItem
            // returns the instances already stored in the list rather than creating new ones.
            it.adapter = object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT ) {
                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }

                override fun getCount(): Int {
                    return fragments.size
                }

                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    super.destroyItem(container, position, `object`)
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return titles[position]
                }
            }
        }
        view?.findViewById<ViewPager>(WowR.id.uw_view_pager)?.let { pageSel ->
            pageSel.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {

                }

                // ViewPager calls this on every scroll-state change (dragging, settling, idle);
                // only idle, once a page change has ended, counts. The first one only sets the
                // flag; every later one tries an interstitial, which still shows only when
                // AdsManagerOm.isHasInter reports one ready.
                override fun onPageScrollStateChanged(state: Int) {
                    if (state != ViewPager.SCROLL_STATE_IDLE) return
                    if (pageChangedBefore) {
                        showInterstitialInAd(activity as BaseActivity)
                    }else {
                        pageChangedBefore= true
                    }
                }
            })
        }

        // 头部TAB
        val mTabLayout = contentView.findViewById<UserTitleSkinTabLayout>(R.id.uw_tabs)
        // setupWithViewPager builds the tabs from the adapter's getPageTitle, and setCustomView
        // then receives the same titles list.
        mTabLayout.setupWithViewPager(view?.findViewById(WowR.id.uw_view_pager))
        mTabLayout.setCustomView(titles)
        // The tab layout is registered with SkinHelper only while the fragment is attached to an
        // activity.
        activity?.let {
            SkinHelper.getInstance().addSkinView(it,mTabLayout)
        }

        // Records the tap and opens LogInActivity. It then hides the red dot and sets haveLogIn
        // before any log-in result arrives, so the dot stays hidden on later views even if the
        // user backs out.
        view!!.findViewById<AutofitTextView>(WowR.id.login_tv).setOnClickListener {
            context?.let {
                EventUtils.recordThinkDataEvent(it, "tapLogIn")
                LogInActivity.launch(it)
            }
            view!!.findViewById<View>(WowR.id.logInDotView).visibility = View.GONE
            ServerSPF.haveLogIn = true
        }

        // haveLogIn only records whether log-in was ever tapped; the actual logged-in state is
        // logInStatus.
        if (ServerSPF.haveLogIn) {
            view!!.findViewById<View>(WowR.id.logInDotView).visibility = View.GONE
        } else {
            view!!.findViewById<View>(WowR.id.logInDotView).visibility = View.VISIBLE
        }

    }


    /**
     * Logs and tracks the trigger on every call, even when no interstitial is ready; the ad itself
     * is shown only when isHasInter returns true.
     */
    private fun showInterstitialInAd(activity: BaseActivity) {
        LogUtils.Loge("ABC==ad", "showInterstitialIn")
        EventUtils.trackInterstitialTrigger(activity, "in")
        Utils.sendAdjustEvent("YOUR_ADJUST_EVENT_TOKEN")
        if (AdsManagerOm.isHasInter(activity)) {
            AdsManagerOm.showAd(activity, AdType.INTER, "IN_Enter_Template")
        }
    }

    /**
     * Passes the request on to every child page, then expands the app bar again with animation.
     */
    override fun scrollToTop() {
        for (i in fragments.indices) {
            fragments[i].scrollToTop()
        }
        view?.findViewById<AppBarLayout>(WowR.id.user_abl)?.setExpanded(true,true)
    }

    override fun needLazyInit(): Boolean = false

    /**
     * Counts the user's works off the main thread and then chooses a page. For example, a count of
     * 0 selects index 1, the complete page, and any other count selects index 0. If the view is
     * gone by then, the safe calls skip the change.
     */
    fun changeLocation() {
        lifecycleScope.launch {
            val fetchWorksCount = withContext(Dispatchers.IO) {
                countUserWorks()
            }
            if (fetchWorksCount == 0) {
               view?.findViewById<ViewPager>(WowR.id.uw_view_pager)?.currentItem = 1
            }else {
                // 有数据默认都选择未完成
                view?.findViewById<ViewPager>(WowR.id.uw_view_pager)?.currentItem = 0
            }
        }
    }

    /**
     * The first call inflates and wires the popup; later calls reuse it and only refresh the skin
     * hint and the log-out entry, show the popup, and request a native ad.
     */
    private fun showSettingPop() {

        if (null == mActivity) {
            return
        }
        EventUtils.recordThinkDataEvent(mActivity!!, "check_setting")
        if (null == mSettingPopUpWindow) {
            val mSettingPopView = View.inflate(mActivity, R.layout.setting, null)

            // Because the popup is built only once, the remove-ads row is hidden according to the
            // store-review and IAP-channel checks made at that moment.
            if (AdUtils.checkIsStoreReview(mActivity!!) || AdUtils.checkChannelRemoveIap()) {
                mSettingPopView.findViewById<View>(R.id.remove_ads).visibility = View.GONE
                mSettingPopView.findViewById<View>(R.id.remove_ads_line).visibility = View.GONE
            }

            mSettingPopUpWindow = PopupWindow(
                mSettingPopView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            mSettingPopUpWindow!!.animationStyle = R.style.anim_setting_pop
            updateHintView = mSettingPopView.findViewById(R.id.update_hint_view)
            skinHintView = mSettingPopView.findViewById(R.id.skin_hint_view)
            val mCopyrightTv: TextView? = mSettingPopView.findViewById(R.id.id_copyright_layout)
            val mFeedbackTv: TextView? = mSettingPopView.findViewById(R.id.id_feedback_layout)
            val mSwitchHideFinishPic: SwitchCompat =
                mSettingPopView.findViewById(R.id.switch_hide_finish_pic)
            val mSwitchLongPressColor: SwitchCompat =
                mSettingPopView.findViewById(R.id.switch_long_press_color_sel)
            val mPrivacyTv: TextView? = mSettingPopView.findViewById(R.id.privacy_policy)
            val mBlockStyleSample: ImageView = mSettingPopView.findViewById(R.id.block_sel_sample_iv)
            mBlockStyleSample.setImageResource(
                GameConfig.getResIdByName(GameConfig.blockResName)
            )
            mSettingPopView.findViewById<View>(R.id.rl_sel_block_bg).setOnClickListener {
                showBlockBgSelWindow(mBlockStyleSample)
            }
            mSwitchHideFinishPic.isChecked = GameConfig.hideFinishPic
            mSwitchLongPressColor.isChecked = GameConfig.longPressColorChange
            // Settings are applied when the popup is dismissed, not when a switch is toggled. Code
            // 1016 is posted only if hideFinishPic really changed, so opening and closing with no
            // change posts nothing; longPressColorChange is written every time.
            mSettingPopUpWindow!!.setOnDismissListener {
                val onOff: Boolean = mSwitchHideFinishPic.isChecked
                if (onOff != GameConfig.hideFinishPic) {
                    GameConfig.hideFinishPic = onOff
                    EventBus.getDefault()
                        .post(MessageEvent<Any>(1016))
                }
                GameConfig.longPressColorChange = mSwitchLongPressColor.isChecked
            }

            // If starting the VIEW intent fails, for example because no app can handle it, the
            // exception is caught and printed.
            mPrivacyTv!!.setOnClickListener {
                try {
                    val intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/document/privacy-policy.html"))
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            mCopyrightTv!!.setOnClickListener {
                try {
                    val intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/document/service-policy.html"))
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            mFeedbackTv!!.setOnClickListener {
                FeedbackActivity.launch(mActivity)
            }

            // These views use the fragment as their listener and are handled by id in onClick.
            mSettingPopView.findViewById<View>(R.id.id_setting_x).setOnClickListener(this)
            mSettingPopView.findViewById<View>(R.id.id_upgrade_app_layout)
                .setOnClickListener(this)

            // The font is loaded once from the app's assets each time the popup is built, and it
            // is shared by both link labels.
            val typeface: Typeface = Typeface.createFromAsset(
                AppColorDreamer.getInstance().assets, "Arial Rounded Bold.ttf")
            mSettingPopView.findViewById<TextView>(R.id.go_to_douyin).also {
                it.typeface = typeface
                it.paint.isFakeBoldText = true
                it.setOnClickListener(this)
            }
            mSettingPopView.findViewById<View>(R.id.remove_ads).setOnClickListener(this)
            mSettingPopView.findViewById<TextView>(R.id.go_to_qq).also {
                it.typeface = typeface
                it.paint.isFakeBoldText = true
                it.setOnClickListener(this)
            }
            // The same IAP-channel check that hides remove-ads also hides the skin entry.
            if (AdUtils.checkChannelRemoveIap()){
                mSettingPopView.findViewById<FrameLayout>(R.id.fl_skin).visibility = View.GONE
                mSettingPopView.findViewById<View>(R.id.skin_line).visibility = View.GONE
            }
            // Clears the stored red-dot flag before opening the skin screen, so skinHintView is
            // hidden the next time settings opens.
            mSettingPopView.findViewById<SkinSettingText>(R.id.id_skin_setting).setOnClickListener {
                mContext?.let { c ->
                    SPFUtils.setUserIsShowRedDot(c, false)
                    SkinActivity.launch(c, false)
                }
            }
            logOutTv = mSettingPopView.findViewById<View>(R.id.logoutTv)
            logOutTv?.setOnClickListener {
                showLogOutPop()
            }
        }

        // Re-read on every opening, because the cached popup would otherwise keep the state it had
        // when it was built.
        if (SPFUtils.getUserIsShowRedDot(Utils.getApp())) {
            skinHintView?.visibility = View.VISIBLE
        } else {
            skinHintView?.visibility = View.GONE
        }

        // A logInStatus of 1 is the logged-in state used throughout this class.
        if (ServerSPF.logInStatus == 1) {
            logOutTv?.visibility = View.VISIBLE
        } else {
            logOutTv?.visibility = View.GONE
        }
        mActivity?.window?.decorView?.let {
            mSettingPopUpWindow?.showAtLocation(
                it,
                Gravity.CENTER,
                0,
                0
            )
        }
        // Runs after the popup is shown, on every opening. The popup is non-null here, because an
        // early return already covers a null mActivity and the block above builds it otherwise.
        AdsManagerOm.showNative(
            mActivity, mSettingPopUpWindow!!.contentView.findViewById(R.id.ad_fra))
    }

    private fun showPolicyWindow() {
        if (null == mPolicyPop) {
            mContext?.let {
                mPolicyPop = PopPolicy(it)
            }
        }
        mActivity?.window?.decorView?.let { mPolicyPop?.show(it) }
    }

    /**
     * The sample view is bound only when the popup is created; later calls reuse that first
     * binding, which points into the cached settings popup.
     */
    private fun showBlockBgSelWindow(sampleIv: ImageView) {
        if (null == mBlockBgSelPop) {
            mContext?.let {
                mBlockBgSelPop = PopBlockBgSel(it)
                mBlockBgSelPop?.setSampleView(sampleIv)
            }
        }
        mActivity?.window?.decorView?.let { mBlockBgSelPop?.show(it) }
    }

    /**
     * Built once and shown above the settings popup. Confirming logs out through ServerSPF, calls
     * changeUI to bring back the log-in button, hides the log-out entry and then dismisses.
     */
    private fun showLogOutPop() {
        mContext?.let {
            if (null == mLogoutPop) {
                val mLogOutPopView = View.inflate(mContext, R.layout.pop_logout, null)
                mLogoutPop = PopupWindow(
                    mLogOutPopView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                mLogOutPopView.findViewById<View>(R.id.logoutConfirmTv).setOnClickListener {
                    ServerSPF.logOut()
                    changeUI()
                    if (logOutTv != null) {
                        logOutTv?.visibility = View.GONE
                    }
                    mLogoutPop?.dismiss()
                }
                mLogOutPopView.findViewById<View>(R.id.logoutCancelTv).setOnClickListener {
                    mLogoutPop?.dismiss()
                }
            }
            mActivity?.window?.decorView?.let {
                mLogoutPop?.showAtLocation(
                    it,
                    Gravity.CENTER,
                    0,
                    0
                )
            }
        }

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The upgrade row shows the string_24 message. Remove-ads shows a toast to VIP users and
     * otherwise starts a purchase through the host activity. The last two ids pass a stored group
     * value or an app package with a fallback URL to Utils helpers.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.id_setting_x  -> // 设置窗口, 返回(点X)
                mSettingPopUpWindow?.dismiss()
            R.id.id_upgrade_app_layout // 提醒升级
            -> {
                if (null != mActivity) {
                    Utils.makeText(R.string.string_24)
                }
            }
            R.id.remove_ads -> if (SPFUtils.getIsVIPUser(mActivity)) {
                Utils.makeText("您已是VIP用户")
            } else {
                mActivity?.doPurchaseFromTemplate()
            }
            R.id.go_to_qq -> Utils.joinQQGroup(mContext, SPFUtils.getQqGroup(), 1)
            R.id.go_to_douyin -> Utils.jump2AppUrl(Utils.getApp(), "com.ss.android.ugc.aweme", "https://v.douyin.com/ChWAGM/")
        }
    }

    // 返回邮件内容, 包括APP版本, 手机系统/厂商
    private fun getEmailContent(): String {
        return getString(
            R.string.email_content,
            "1.0.3",
            Build.VERSION.RELEASE,
            Build.MODEL
        )
    }

    /**
     * Tries the popups and pages in a fixed order and stops at the first one that handles the key.
     * For example, with both the settings popup and the block picker open, the first press closes
     * only the picker and the next press closes settings. Returns false when nothing handled the
     * key.
     */
    fun onKeyDown():Boolean {
        mBlockBgSelPop?.let {
            if (it.isShowing) {
                it.dismiss()
                return true
            }
        }
        mPolicyPop?.let {
            if (it.isShowing) {
                it.dismiss()
                return true
            }
        }
        mLogoutPop?.let {
            if (it.isShowing) {
                it.dismiss()
                return true
            }
        }
        mUserWorkIncompleteFragment?.let {
            if (it.onKeyDown()) {
                return true
            }
        }
        mUserWorkCompleteFragment?.let {
            if (it.onKeyDown()) {
                return true
            }
        }
        mSettingPopUpWindow?.let {
            if (it.isShowing) {
                it.dismiss()
                return true
            }
        }
        return false
    }

    /**
     * Dismisses settings only if it is showing; the dismiss listener still applies the switch
     * values.
     */
    fun hideSettingWindow() {
        mSettingPopUpWindow?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * Glide loads ServerSPF.profileUrl sized to 66dp square and shaped by ProfileImgTransform(3f);
     * the !! throws if the view or profile_iv is missing. It then sets the nickname and refreshes
     * the sync time and the counts.
     */
    private fun updateUserInfo() {
        mContext?.let {
            Glide.with(it)
                .load(ServerSPF.profileUrl)
                .override(Utils.dip2px(it, 66f), Utils.dip2px(it, 66f))
                .transform(ProfileImgTransform(3f))
                .into(view?.findViewById<ImageView>(WowR.id.profile_iv)!!)
        }

        view?.findViewById<ShadowTextView>(WowR.id.nickname_tv)?.let {
            it.text = ServerSPF.nickName
        }
        refreshSyncDataTime()
        refreshPicCountState()
    }

    /**
     * Runs the two counts one after the other on IO, then shows finished over total. For example,
     * 3 unfinished and 5 finished display "5/8" with a progress of 5/8 = 0.625.
     */
    fun refreshPicCountState() {
        lifecycleScope.launch {
            val userWorkUnfinished = withContext(Dispatchers.IO) {
                countUnfinished()
            }
            val userWorkFinished = withContext(Dispatchers.IO) {
                countFinished()
            }
            val totalCount = userWorkUnfinished + userWorkFinished
            view?.findViewById<ShadowTextView>(WowR.id.picCountTv)?.let {
                it.text = String.format("%s/%s", userWorkFinished,totalCount)
            }
            view?.findViewById<UserWorkCountProgressView>(WowR.id.picCountPv)?.let { p ->
                p.setProgress((userWorkFinished.toFloat())/ totalCount )
            }
        }
    }

    /**
     * Shows the current time at the moment of the call, formatted as yyyy-MM-dd HH:mm under a
     * "last data sync time" label; no stored sync timestamp is read.
     */
    private fun refreshSyncDataTime() {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        view?.findViewById<ShadowTextView>(WowR.id.sync_time_tv)?.let {
            it.text = String.format(
                "上次数据同步时间:\n%s", dateFormat.format(
                    System.currentTimeMillis()
                )
            )
        }
    }

    /**
     * Pairs with the registration in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode lets the handlers update views directly. Null events are ignored, and each
     * code is checked on its own.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent<*>?) {
        event?.let {
            if (it.code == 1013) {
                refreshSyncDataTime()
            }
            if (it.code == 1014) {
                changeUI()
            }
            if (it.code == 1026) {
                showSettingPop()
            }
        }
    }

    /**
     * Runs only while logged in. syncRemoteWorks supplies the count; zero stops the work,
     * otherwise steps two to four run in order on IO, each receiving this fragment. Any exception
     * is shown as a toast and logged. invokeOnCompletion runs after every ending, including the
     * early return and a failure. It refreshes counts and sync time and posts 1000, 1001 and 1012
     * only when needSyncCount is non-zero, which can also happen when a later step fails.
     */
    private fun fetchRemoteData() {
        if (ServerSPF.logInStatus == 1) {
            fetchCount = 0
            needSyncCount = 0
            lifecycleScope.launch {
                try {
                    needSyncCount = withContext(Dispatchers.IO) {
                        syncRemoteWorks()
                    }
                    if (needSyncCount == 0) {
                        return@launch
                    }
                    updateSyncProgressText()
                    withContext(Dispatchers.IO) {
                        fetchSyncStepTwo(this@UserLibraryFragment)
                    }
                    withContext(Dispatchers.IO) {
                        fetchSyncStepThree(this@UserLibraryFragment)
                    }
                    withContext(Dispatchers.IO) {
                        fetchSyncStepFour(this@UserLibraryFragment)
                    }
                } catch (e: Exception) {
                    mContext?.let {
                        Toast.makeText(it, e.message, Toast.LENGTH_SHORT).show()
                    }
                    LogUtils.Loge("ABC==server==userLib", e.message)
                }
            }.invokeOnCompletion {
                if (needSyncCount != 0) {
                    refreshPicCountState()
                    refreshSyncDataTime()
                    EventBus.getDefault().post(MessageEvent<Any>(1000))
                    EventBus.getDefault().post(MessageEvent<Any>(1001))
                    EventBus.getDefault().post(MessageEvent<Any>(1012))
                }
            }
        }
    }

    /**
     * The cast throws if the host is not a TemplateActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as TemplateActivity?
    }

    /**
     * Logged in: the user's avatar and name replace the log-in button, and the works sync.
     */
    private fun changeUI() {
        // Called from initView, on event 1014 and after a log-out is confirmed; each call made
        // while logged in starts a new fetchRemoteData.
        if (ServerSPF.logInStatus == 1) {
            view?.findViewById<View>(WowR.id.login_tv)?.visibility = View.GONE
            view?.findViewById<View>(WowR.id.user_info_ll)?.visibility = View.VISIBLE
            updateUserInfo()
            fetchRemoteData()
        } else {
            view?.findViewById<View>(WowR.id.login_tv)?.visibility = View.VISIBLE
            view?.findViewById<View>(WowR.id.user_info_ll)?.visibility = View.GONE
        }
    }
}
