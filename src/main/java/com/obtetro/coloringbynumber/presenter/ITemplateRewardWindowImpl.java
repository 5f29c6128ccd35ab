/*
 * Shows a full-screen popup that offers a template reward, either by watching a video or by paying
 * to remove ads, in one of two layouts. checkRewardType chooses layout 1 or 2 at random the first
 * time and stores the choice in preferences, so later calls reuse it. showRewardPopupWindow builds
 * the PopupWindow lazily on the first show and reuses it afterwards; for layout 2 it also restarts
 * the scale animation and shows a native ad. Every clickable view forwards to the single listener
 * passed to the constructor, so that listener has to tell the views apart by id.
 * hideRewardPopupWindow dismisses the window but keeps it for the next show.
 */
package com.obtetro.coloringbynumber.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.signature.ObjectKey;
import com.obtetro.coloringbynumber.GlideApp;
import com.obtetro.coloringbynumber.KKMediation.AdsManagerOm;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.pay.PayUtils;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.tools.AdUtils;
import com.obtetro.coloringbynumber.tools.AnimationUtil;
import com.obtetro.coloringbynumber.tools.GlideUrlUtil;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import java.util.ArrayList;
import java.util.List;

import six.secai.gongju.R;

/**
 * 模板激励奖励弹窗
 */
public class ITemplateRewardWindowImpl<T extends Context, Z extends View.OnClickListener> {

    /**
     * Cast to Activity when a native ad is shown, so layout 2 needs an Activity context.
     */
    private T mContext;

    /**
     * Null until the first show; once built, it is never replaced.
     */
    private PopupWindow mTemplateRewardPopupWindow;

    private ImageView mTemplateThumbnailIv;

    private Z mOnClickListener;

    /**
     * The first catalogue entry whose name matches one of the no-ad or first-purchase SKUs; its
     * prices fill the remove-ad label.
     */
    private PurchaseBean mNoAdPurchaseBean;

    /**
     * Assigned only by initRewardPopupWindow_B.
     */
    private View watchRewardHolder;

    /**
     * Private copy of the shared catalogue. Null means the search has not run yet; after that it
     * stays set, even when empty.
     */
    private List<PurchaseBean> mPurchaseBeanList;

    /**
     * Container that AdsManagerOm fills with a native ad, used only in layout 2.
     */
    private ViewGroup nativeView;

    public ITemplateRewardWindowImpl(T context, Z onClickListener) {

        mContext = context;
        mOnClickListener = onClickListener;
    }

    public boolean isRewardPopupWindowShowing() {

        return mTemplateRewardPopupWindow != null && mTemplateRewardPopupWindow.isShowing();
    }

    public void hideRewardPopupWindow() {

        if (mTemplateRewardPopupWindow != null) {

            // Only type 2 animates watchRewardHolder, so only type 2 needs its animation cleared before
            // dismissing.
            int rewardType = checkRewardType();
            if (rewardType == 2) {
                if (watchRewardHolder != null) {
                    AnimationUtil.clearAnimation(watchRewardHolder);
                }
            }
            // Only dismisses, so the built window and its views are reused on the next show.
            mTemplateRewardPopupWindow.dismiss();
        }
    }

    /**
     * Sends a synthetic down/up pair at (x, y) straight to the view's onTouchEvent, with event
     * times 1000 ms apart, and recycles both events afterwards because MotionEvent.obtain takes
     * them from a shared pool.
     */
    private void setSimulateClick(View v, float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        long upTime = downTime + 1000;
        MotionEvent upEvent = MotionEvent.obtain(upTime, upTime, MotionEvent.ACTION_UP, x, y, 0);
        v.onTouchEvent(downEvent);
        v.onTouchEvent(upEvent);
        downEvent.recycle();
        upEvent.recycle();
    }

    /**
     * Has no effect until the window has been built, since the thumbnail view is found only during
     * inflation. The ObjectKey signature keeps Glide's cached image separate for each signature
     * value.
     */
    public void loadImgIntoImageView(ImgInfo item) {

        if (mContext != null && mTemplateThumbnailIv != null) {

            if (!TextUtils.isEmpty(item.getThumbnailUrl())) {
                GlideApp.with(mContext).load(GlideUrlUtil.addHeader(item.getThumbnailUrl()))
                        .signature(new ObjectKey(item.getSignature()))
                        .into(mTemplateThumbnailIv);
            }
        }
    }

    public void showRewardNotRewardHint() {

        if (mContext != null) {

            Utils.makeTextLong(R.string.string_12);
        }
    }

    /**
     * If the context is null, or the stored type is neither 1 nor 2, no window is built and
     * nothing is shown.
     */
    public void showRewardPopupWindow(View v, int x, int y, int gravity) {

        if (mTemplateRewardPopupWindow == null) {
            if (mContext != null) {

                int rewardType = checkRewardType();
                LogUtils.Loge("CJY==reward",rewardType);
                if (rewardType == 1) {

                    initRewardPopupWindow_A();
                } else if (rewardType == 2) {

                    initRewardPopupWindow_B();
                }
            }
        }

        if (mTemplateRewardPopupWindow != null) {

            mTemplateRewardPopupWindow.showAtLocation(v, gravity, x, y);
        }

        // Reads the stored type again, which gives the same value as above once it has been saved.
        int rewardType = checkRewardType();
        if (rewardType == 2) {
            //重置动画
            if (watchRewardHolder != null) {
                AnimationUtil.scaleAnimationStart(watchRewardHolder);
            }
            if (nativeView != null) {
                AdsManagerOm.showNative((Activity) mContext, nativeView);
            }
        }

    }

    /**
     * The window is MATCH_PARENT in both directions, and with clipping disabled it may extend
     * beyond the screen's bounds.
     */
    private void initRewardPopupWindow_B() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_reward_b, null);
        mTemplateRewardPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mTemplateRewardPopupWindow.setClippingEnabled(false);
        mTemplateRewardPopupWindow.setAnimationStyle(R.style.anim_popupWindow);


        mTemplateThumbnailIv = view.findViewById(R.id.item_reward_thumbnail_iv);

        view.findViewById(R.id.template_reward_cancel).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.template_reward_watch_reward_click_holder).setOnClickListener(mOnClickListener);

        //是否显示付费入口
        TextView tvRemoveAd = view.findViewById(R.id.template_reward_remove_ad);
        // On channels where checkChannelRemoveIap is true, the paid entry is hidden and no price
        // is looked up.
        if (AdUtils.checkChannelRemoveIap()) {
            tvRemoveAd.setVisibility(View.GONE);
        } else {
            tvRemoveAd.setVisibility(View.VISIBLE);
            tvRemoveAd.setOnClickListener(mOnClickListener);
            initRemoveAdContent(tvRemoveAd);
        }

        TextView cancelNow = view.findViewById(R.id.tv_now_cancel_tx);
        // setFlags replaces the paint's whole flag set rather than adding the underline to it.
        cancelNow.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        cancelNow.setOnClickListener(mOnClickListener);

        // watchRewardHolder and rewardTipHolder are the same view, so the animation starts here and again in
        // showRewardPopupWindow.
        watchRewardHolder = view.findViewById(R.id.template_reward_watch_reward_click_holder);
        //广告区域
        nativeView = view.findViewById(R.id.native_ad_fra);
        View rewardTipHolder = view.findViewById(R.id.template_reward_watch_reward_click_holder);
        AnimationUtil.scaleAnimationStart(rewardTipHolder);

    }

    /**
     * Searches the catalogue once per instance and stops at the first entry whose name matches any
     * of the listed SKUs, so list order decides the winner. For example, [hint_10, first_purchase,
     * noAd] picks first_purchase. If nothing matches, the label keeps its layout text.
     */
    private void initRemoveAdContent(TextView tvRemoveAd) {
        //设置付费钱数
        if (mPurchaseBeanList == null) {
            // Copies the shared static list so that this window never modifies it.
            mPurchaseBeanList = new ArrayList<>(PayUtils.getPurchaseList(mContext));
            for (int i = 0; i < mPurchaseBeanList.size(); i++) {
                if ("test_noad".equalsIgnoreCase(mPurchaseBeanList.get(i).getPurchaseItemName())) {
                    mNoAdPurchaseBean = mPurchaseBeanList.get(i);
                    break;
                }
                if ("noad".equalsIgnoreCase(mPurchaseBeanList.get(i).getPurchaseItemName())) {
                    mNoAdPurchaseBean = mPurchaseBeanList.get(i);
                    break;
                }
                if ("a_noad".equalsIgnoreCase(mPurchaseBeanList.get(i).getPurchaseItemName())) {
                    mNoAdPurchaseBean = mPurchaseBeanList.get(i);
                    break;
                }
                if ("first_purchase".equalsIgnoreCase(mPurchaseBeanList.get(i).getPurchaseItemName())) {
                    mNoAdPurchaseBean = mPurchaseBeanList.get(i);
                    break;
                }
                if ("first_purchase_430".equalsIgnoreCase(mPurchaseBeanList.get(i).getPurchaseItemName())) {
                    mNoAdPurchaseBean = mPurchaseBeanList.get(i);
                    break;
                }
                if ("test_first_purchase".equalsIgnoreCase(mPurchaseBeanList.get(i).getPurchaseItemName())) {
                    mNoAdPurchaseBean = mPurchaseBeanList.get(i);
                    break;
                }
                if ("a_first_purchase".equalsIgnoreCase(mPurchaseBeanList.get(i).getPurchaseItemName())) {
                    mNoAdPurchaseBean = mPurchaseBeanList.get(i);
                    break;
                }
            }
        }

        if (mNoAdPurchaseBean != null) {

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

            // The cast to int drops the fraction, so 29.9 is shown as ¥29.
            SpannableString priceOldSS = new SpannableString("¥" + (int) mNoAdPurchaseBean.getPurchaseTotalPrice());
            priceOldSS.setSpan(new StrikethroughSpan(), 0, priceOldSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceOldSS.setSpan(new ForegroundColorSpan(Color.parseColor("#B6296E")), 0, priceOldSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString priceNewSS = new SpannableString("¥" + (int) mNoAdPurchaseBean.getPurchaseRealPrice() + " " + mContext.getString(R.string.string_13));
            priceNewSS.setSpan(new ForegroundColorSpan(Color.WHITE), 0, priceNewSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Old struck-through price, four spaces, then the new price followed by string_13 in
            // white.
            stringBuilder.append(priceOldSS).append("    ").append(priceNewSS);
            tvRemoveAd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvRemoveAd.setText(stringBuilder);
        }

    }

    /**
     * Unlike layout B, this layout shows the remove-ad entry and wires it to the listener without
     * checking the channel.
     */
    private void initRewardPopupWindow_A() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_reward_type_a, null);
        mTemplateRewardPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mTemplateRewardPopupWindow.setClippingEnabled(false);
        mTemplateRewardPopupWindow.setAnimationStyle(R.style.anim_popupWindow);

        mTemplateThumbnailIv = view.findViewById(R.id.item_reward_thumbnail_iv);

        view.findViewById(R.id.template_reward_cancel).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.template_reward_watch_reward_click_holder).setOnClickListener(mOnClickListener);

        TextView tvWatchReward = view.findViewById(R.id.template_reward_watch_reward);
        //去除广告
        TextView tvRemoveAd = view.findViewById(R.id.template_reward_remove_ad);
        tvRemoveAd.setOnClickListener(mOnClickListener);

        initWindowTextContent_A(tvRemoveAd, tvWatchReward);
    }

    private void initWindowTextContent_A(TextView tvRemoveAd, TextView tvWatchReward) {

        initRemoveAdContent(tvRemoveAd);

        //看广告获取礼物
        SpannableString watchRewardSS = new SpannableString(mContext.getString(R.string.string_14));
        watchRewardSS.setSpan(new UnderlineSpan(), 0, watchRewardSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        watchRewardSS.setSpan(new ForegroundColorSpan(Color.parseColor("#646464")), 0, watchRewardSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvWatchReward.setText(watchRewardSS);


    }

    // 1: 普通窗口展示, 2: 动画窗口展示
    private int checkRewardType() {

        if (mContext != null) {
            int reward = SPFUtils.getTemplateRewardWindowType(mContext);
            if (reward == -1) {

                int random = Utils.getRandomCount(100);

                if (random < 50) {
                    reward = 2;
                } else {
                    reward = 1;
                }
                SPFUtils.setTemplateRewardWindowType(mContext, reward);

            }
            return reward;
        }

        return 1;
    }
}
