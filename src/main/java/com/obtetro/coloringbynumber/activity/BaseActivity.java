/*
 * Subclasses supply the layout, the view setup and the data loading, and the base calls them in
 * that order. It also keeps state that several screens share: a main-thread Handler, a SoundServer
 * released in onDestroy, and the store and result windows. These windows sit in fields so that
 * hideStoreWindow and later calls reach them, and mPurchaseBean keeps the item a pay result refers
 * to. Back is routed through dispatchKeyEvent instead of the default key handling, so
 * onBackPressed runs only when nothing consumed the key.
 */
package com.obtetro.coloringbynumber.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.meldevio.paymediation.OnPayResult;
import com.obtetro.coloringbynumber.appInterface.IPurchaseRewardOnClick;
import com.obtetro.coloringbynumber.pay.PayUtils;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.SPFTopicUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;

import java.io.IOException;
import java.text.DecimalFormat;

import six.secai.gongju.R;

/**
 * Base of the app's screens: onCreate sets getLayoutId() as the content, then calls initView()
 * and initData(). It also holds what several screens share: the sound player, the store popup
 * with its purchase and reward rows, the purchase result windows and the Mickey entrance.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected boolean mIsActive;
    public SoundServer mSoundServer;

    protected ImageView mIvMickeyEnterGif;
    protected ImageView mMickeyDot;

    protected PopupWindow mPurchasePopupWindow;
    protected Dialog mPurchaseDialog;
    protected PopupWindow weekCardFirstPopWindow;
    /**
     * The item whose buy button was tapped last; the pay result is about it.
     */
    protected PurchaseBean mPurchaseBean;

    private AlertDialog mStorageDialog;
    private boolean mBackDownHandled;

    public abstract int getLayoutId();

    public abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Created before initView, so subclasses can already play sounds while setting up their
        // views.
        mSoundServer = new SoundServer();
        // The content must be set before initView, whose findViewById calls need the inflated
        // views; initData then runs with the views in place.
        setContentView(getLayoutId());
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Frees the MediaPlayer, so a sound still loading or playing stops with the screen.
        mSoundServer.release();
        super.onDestroy();
    }

    public void releaseHandler(Handler handler) {
        if (handler != null) {
            // A null token removes every pending callback and message of that handler, not just
            // one.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Back is left to the screen: TemplateActivity closes its own windows or asks to exit, so this
     * answers false. A screen that does not handle Back is closed by dispatchKeyEvent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false leaves the Back key unconsumed by the activity itself, which is what
            // dispatchKeyEvent checks below.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Views, the window and onKeyDown or onKeyUp see the event first; handled tells whether
        // any of them took it.
        boolean handled = super.dispatchKeyEvent(event);
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Remembered so that a Back whose down was consumed, e.g. by a focused view, does
                // not also close the screen on its up.
                mBackDownHandled = handled;
            } else if (event.getAction() == KeyEvent.ACTION_UP && !handled && !mBackDownHandled) {
                // Example: down unhandled and up unhandled call onBackPressed; down handled and up
                // unhandled do nothing.
                onBackPressed();
                return true;
            }
        }
        return handled;
    }

    public void showStorageDialog() {
        // Built on first use and reused, so repeated calls show the same single dialog.
        if (mStorageDialog == null) {
            mStorageDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.start_storage_full)
                    .setPositiveButton(R.string.start_ok, null)
                    .create();
        }
        mStorageDialog.show();
    }

    public void trackUserHintAcquired(int hintCount) {
        EventUtils.recordThinkDataEvent(this, "hint_acquired", "hint_count", hintCount);
    }

    /**
     * The dot on the Mickey entrance shows while a Mickey reward waits to be received.
     */
    public void changeMickeyGif() {
        if (mMickeyDot != null) {
            mMickeyDot.setVisibility(SPFTopicUtils.haveUnReceiveReward() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The store icon shows its VIP state once ads are removed.
     */
    public void checkPurchaseState(ImageView storeIv, LottieAnimationView storeLottieView) {
        if (storeIv != null) {
            storeIv.setSelected(SPFUtils.getIsVIPUser(this));
        }
    }

    /**
     * The store: a "watch a video for hints" row (when needStartPurchase) and one row per item of
     * PayUtils.getPurchaseList; a buy button remembers its item in mPurchaseBean and starts the
     * payment, whose result goes to onPayResult.
     */
    public void showStorePopupWindow(View parent, View.OnClickListener onClickListener, IPurchaseRewardOnClick rewardOnClick,
                                     boolean needStartPurchase, OnPayResult onPayResult) {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_store, null);
        // Full-screen and focusable; each call inflates a new window with new rows and replaces
        // the field.
        mPurchasePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPurchasePopupWindow.setAnimationStyle(R.style.anim_popupWindow);
        // The close button runs the caller's listener; this method never dismisses the window
        // itself.
        view.findViewById(R.id.purchase_cancel_iv).setOnClickListener(onClickListener);

        LinearLayout listLl = view.findViewById(R.id.purchase_list_ll);
        if (needStartPurchase) {
            // A synthetic item whose SKU and name are both REWARD_VIDEO_PURCHASE and which carries
            // REWARD_HINT_COUNT hints; its button goes to rewardOnClick, never to
            // PayUtils.startPay.
            PurchaseBean rewardBean = new PurchaseBean();
            rewardBean.setPurchaseSku(PayUtils.REWARD_VIDEO_PURCHASE);
            rewardBean.setPurchaseItemName(PayUtils.REWARD_VIDEO_PURCHASE);
            rewardBean.setHintCount(PayUtils.REWARD_HINT_COUNT);
            View row = addPurchaseRow(listLl, R.drawable.shop_icon_point1,
                    getString(R.string.purchase_new_content, PayUtils.REWARD_HINT_COUNT), getString(R.string.start_store_watch_video));
            row.findViewById(R.id.purchase_item_buy_tv).setOnClickListener(v -> rewardOnClick.onPurchaseRewardClick(rewardBean));
        }
        // Drops trailing zeros: 6.0 shows as ¥6 and 12.50 as ¥12.5.
        DecimalFormat priceFormat = new DecimalFormat("0.##");
        for (PurchaseBean purchaseBean : PayUtils.getPurchaseList(this)) {
            View row = addPurchaseRow(listLl, purchaseBean.getPurchaseIconId(), purchaseBean.getPurchaseContent(),
                    "¥" + priceFormat.format(purchaseBean.getPurchaseRealPrice()));
            // A struck-through old price appears only for a discount, e.g. total 30 and real 18
            // show ¥18 next to a struck ¥30; equal prices show one price.
            if (purchaseBean.getPurchaseTotalPrice() > purchaseBean.getPurchaseRealPrice()) {
                TextView oldPriceTv = row.findViewById(R.id.purchase_item_old_price_tv);
                oldPriceTv.setText("¥" + priceFormat.format(purchaseBean.getPurchaseTotalPrice()));
                oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                oldPriceTv.setVisibility(View.VISIBLE);
            }
            row.findViewById(R.id.purchase_item_buy_tv).setOnClickListener(v -> {
                // Set before startPay, so the result handling finds the tapped item; each lambda
                // captures the purchaseBean of its own row.
                mPurchaseBean = purchaseBean;
                PayUtils.startPay(this, purchaseBean, onPayResult);
            });
        }
        mPurchasePopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }

    private View addPurchaseRow(LinearLayout listLl, int iconId, String content, String buyText) {
        // Inflated with the list as parent but not attached, so the row gets LinearLayout params
        // and is added exactly once below; the caller wires the buy button on the returned row.
        View row = LayoutInflater.from(this).inflate(R.layout.item_store_purchase, listLl, false);
        ((ImageView) row.findViewById(R.id.purchase_item_icon_iv)).setImageResource(iconId);
        ((TextView) row.findViewById(R.id.purchase_item_content_tv)).setText(content);
        ((TextView) row.findViewById(R.id.purchase_item_buy_tv)).setText(buyText);
        listLl.addView(row);
        return row;
    }

    public void hideStoreWindow() {
        if (mPurchasePopupWindow != null && mPurchasePopupWindow.isShowing()) {
            mPurchasePopupWindow.dismiss();
        }
    }

    /**
     * Tells what a purchase or a reward brought; only its OK button closes it.
     */
    public void showPurchaseSuccessDialog(String content) {
        // No dialog is shown on a screen that is finishing, because its window is going away.
        if (isFinishing()) {
            return;
        }
        // Created once; later calls only replace the text, so a second result shows the newer
        // content in the same dialog.
        if (mPurchaseDialog == null) {
            mPurchaseDialog = new AppCompatDialog(this);
            mPurchaseDialog.setContentView(R.layout.dialog_purchase_success);
            mPurchaseDialog.setCancelable(false);
            mPurchaseDialog.findViewById(R.id.purchase_success_ok_tv).setOnClickListener(v -> mPurchaseDialog.dismiss());
        }
        ((TextView) mPurchaseDialog.findViewById(R.id.purchase_success_content_tv)).setText(content);
        mPurchaseDialog.show();
    }

    /**
     * After the first week card: the hints it gives each day of the week.
     */
    public void showWeekCardFirstPop(View parent, Context context, int dailyHintCount) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_week_card_first, null);
        // Each call builds a new window; dailyHintCount fills the placeholder of the content
        // string.
        weekCardFirstPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ((TextView) view.findViewById(R.id.week_card_content_tv)).setText(context.getString(R.string.start_week_card_content, dailyHintCount));
        view.findViewById(R.id.week_card_ok_tv).setOnClickListener(v -> weekCardFirstPopWindow.dismiss());
        weekCardFirstPopWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Plays a sound from a URL. A new sound stops the one before; isSoundPrepare() is true while
     * the player is still loading.
     */
    public static class SoundServer {
        private MediaPlayer mMediaPlayer;
        private boolean mIsPrepare;

        public void playSound(String url, MediaPlayer.OnCompletionListener onCompletionListener) {
            // Stops and frees any earlier player first, so at most one sound plays at a time.
            release();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mp -> {
                // Cleared before start, so isSoundPrepare turns false as soon as playback begins.
                mIsPrepare = false;
                mp.start();
            });
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                mIsPrepare = false;
                // Returning false leaves the error unhandled, so MediaPlayer then calls the
                // completion listener too; the caller's onCompletion runs after errors as well.
                return false;
            });
            try {
                mMediaPlayer.setDataSource(url);
                // True only between prepareAsync and the prepared or error callback.
                mIsPrepare = true;
                mMediaPlayer.prepareAsync();
            } catch (IOException e) {
                // A data source that cannot be set leaves the player unprepared, and no completion
                // callback follows.
                mIsPrepare = false;
            }
        }

        public boolean isSoundPrepare() {
            return mIsPrepare;
        }

        public void release() {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                // Nulling the field makes a second release do nothing.
                mMediaPlayer = null;
            }
            mIsPrepare = false;
        }
    }
}
