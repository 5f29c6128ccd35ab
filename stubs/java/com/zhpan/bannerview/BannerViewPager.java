/*
 * Stand-in for zhpan BannerViewPager 3.2 (com.zhpan.bannerview), which no registry here serves:
 * a ViewPager2 over a BaseBannerAdapter that turns its pages while autoplay is on and the
 * lifecycle it follows is resumed. No indicator is drawn.
 */
package com.zhpan.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

public class BannerViewPager<T, VH extends BaseViewHolder<T>> extends RelativeLayout implements LifecycleEventObserver {
    private static final int INTERVAL = 3000;

    private final ViewPager2 mViewPager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BaseBannerAdapter<T, VH> mAdapter;
    private boolean mAutoPlay;
    private boolean mPlaying;
    private int mScrollDuration;

    private final Runnable mTurnPage = new Runnable() {
        @Override
        public void run() {
            int count = mAdapter == null ? 0 : mAdapter.getItemCount();
            if (count > 1) {
                // After the last page this scrolls back to the first. The library loops by default
                // and keeps moving forward instead.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, mScrollDuration > 0);
            }
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager2(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BannerViewPager<T, VH> setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        return this;
    }

    /** Pages turn smoothly when a duration is set, at once otherwise. */
    public BannerViewPager<T, VH> setScrollDuration(int scrollDuration) {
        // The value only chooses between a smooth and an instant page change. The library also
        // uses it as the page-scroll time in milliseconds.
        mScrollDuration = scrollDuration;
        return this;
    }

    /**
     * Does nothing, because the stub draws no indicator. The library shows or hides its indicator
     * view here.
     */
    public BannerViewPager<T, VH> setIndicatorVisibility(int visibility) {
        return this;
    }

    public BannerViewPager<T, VH> setLifecycleRegistry(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
        return this;
    }

    public BannerViewPager<T, VH> setOrientation(int orientation) {
        mViewPager.setOrientation(orientation);
        return this;
    }

    public BannerViewPager<T, VH> setAdapter(BaseBannerAdapter<T, VH> adapter) {
        mAdapter = adapter;
        return this;
    }

    public void create(List<T> data) {
        mAdapter.mList.clear();
        mAdapter.mList.addAll(data);
        mViewPager.setAdapter(mAdapter);
        startLoop();
    }

    private void startLoop() {
        if (mAutoPlay && !mPlaying && mAdapter != null) {
            mPlaying = true;
            mHandler.postDelayed(mTurnPage, INTERVAL);
        }
    }

    private void stopLoop() {
        mPlaying = false;
        mHandler.removeCallbacks(mTurnPage);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            startLoop();
        } else if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) {
            stopLoop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }
}
