/*
 * Shows the daily pictures as one grid of typed rows, and opens a picture directly or only after a
 * reward video. notifyDataCalendar reads the pictures off the main thread, buildItems turns them
 * into rows, and the span lookup sizes each row by its type. A tap on a locked picture parks it in
 * mRewardImgInfo and asks the host activity for a video; when onReward is called, it unlocks and
 * opens that picture.
 */
package com.obtetro.coloringbynumber.fragment.calendarFragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obtetro.coloringbynumber.KKMediation.AdsManagerOm;
import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.adapter.AdapterMultipleCalendar;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.fragment.BaseFragment;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import six.secai.gongju.R;

/**
 * The daily pictures page: today's picture on top, then the earlier ones under their month.
 * A picture whose ad flag is still off opens after a reward video.
 */
public class CalendarFragment extends BaseFragment {

    /**
     * This field is set in onAttach by casting the context, so the page must be hosted by a
     * TemplateActivity or attaching throws.
     */
    private TemplateActivity mActivity;
    private RecyclerView mRecycler;
    private GridLayoutManager mLayoutManager;
    private AdapterMultipleCalendar mAdapter;
    /**
     * Holds the picture that is waiting for its reward video, or null when none is pending;
     * onReward relies on that null to act only once.
     */
    private ImgInfo mRewardImgInfo;

    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (TemplateActivity) context;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_calendar;
    }

    @Override
    protected void initView() {
        mRecycler = contentView.findViewById(R.id.calendar_recycler);
        mAdapter = new AdapterMultipleCalendar(null);
        mAdapter.setOnItemClickListener(this::onItemClick);
        mAdapter.setOnItemChildClickListener(this::onItemClick);
        mLayoutManager = new GridLayoutManager(mContext, TemplateConfig.templateSpanCount);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only the pictures of a month share a row; header, month title and footer take
                // the whole width.
                CalendarMultipleItem item = mAdapter.getItem(position);
                // With a span count of 2, a month of three pictures fills one row and half of the
                // next.
                return item != null && item.getItemType() == 3 ? 1 : mLayoutManager.getSpanCount();
            }
        });
        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        notifyDataCalendar();
    }

    /**
     * Reads the daily pictures again and rebuilds the list.
     */
    public void notifyDataCalendar() {
        // The adapter exists only after initView, so a call made before the view is built does
        // nothing.
        if (mAdapter == null) {
            return;
        }
        // The empty just-value only starts the chain: the query and the row building run on the io
        // scheduler, and the rows are set on the main thread. On an error the message is only
        // logged and the old rows stay.
        Observable.just("")
                .map(s -> buildItems(GreenDaoUtils.queryCalendarImg()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> mAdapter.setNewData(list),
                        e -> LogUtils.Loge("APP==calendar", e.getMessage()));
    }

    /**
     * A picture changed by painting: the list is read again so its state shows.
     */
    public void notifyDataCalendar(String templateName) {
        // An empty name changes nothing; any other name reloads the whole list, not just that one
        // picture.
        if (TextUtils.isEmpty(templateName)) {
            return;
        }
        notifyDataCalendar();
    }

    /**
     * The list is newest first: the first picture is the header, each month of the rest starts
     * with a month title, and a footer closes the list.
     */
    private List<CalendarMultipleItem> buildItems(List<ImgInfo> imgInfoList) {
        List<CalendarMultipleItem> items = new ArrayList<>();
        if (imgInfoList.isEmpty()) {
            return items;
        }
        items.add(new CalendarMultipleItem(1, imgInfoList.get(0)));
        // Pictures of the same month must be adjacent in the list, or that month gets a new title
        // each time it reappears.
        String lastMonth = null;
        // For example, five pictures, with the last four split two and two across two months, give
        // eight rows: header, title, two pictures, title, two pictures, footer.
        for (int i = 1; i < imgInfoList.size(); i++) {
            ImgInfo imgInfo = imgInfoList.get(i);
            // activeTime is "yyyy-MM-dd HH:mm:ss"; its first seven characters name the month.
            String month = imgInfo.getActiveTime().substring(0, 7);
            if (!month.equals(lastMonth)) {
                lastMonth = month;
                items.add(new CalendarMultipleItem(2, imgInfo));
            }
            items.add(new CalendarMultipleItem(3, imgInfo));
        }
        items.add(new CalendarMultipleItem(4, null));
        return items;
    }

    /**
     * This handler serves both item clicks and child clicks. The header always opens; a daily
     * picture opens once its ad flag is set and otherwise asks for a video; month titles and the
     * footer do nothing.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CalendarMultipleItem item = mAdapter.getItem(position);
        if (item == null || mActivity == null) {
            return;
        }
        if (item.getItemType() == 1) {
            startPathActivity(item.imgInfo, false);
        } else if (item.getItemType() == 3) {
            // The flag is kept per picture id, so unlocking one picture leaves the others locked.
            if (SPFUtils.getEverydayIsShowAd(item.imgInfo.getId().toString())) {
                startPathActivity(item.imgInfo, false);
            } else {
                showRewardAd(item.imgInfo);
            }
        }
    }

    private void showRewardAd(ImgInfo imgInfo) {
        mRewardImgInfo = imgInfo;
        // The activity's ad listener is set up before any video is shown. When no video is loaded,
        // only a message is shown and the picture does not open.
        mActivity.initAdListener();
        if (AdsManagerOm.isHasRewardVideo(mActivity)) {
            mActivity.showRewardAd(RewardCategory.EVERY_DAY_REWARD);
        } else {
            Utils.makeText(mActivity.getString(R.string.string_12));
        }
    }

    /**
     * The reward callback may come more than once for one video; the picture opens once.
     */
    public void onReward() {
        if (mRewardImgInfo == null) {
            return;
        }
        ImgInfo imgInfo = mRewardImgInfo;
        mRewardImgInfo = null;
        // The stored flag makes later taps open this picture directly, and the redraw below lets
        // its row show the new state.
        SPFUtils.setEverydayIsShowAd(imgInfo.getId().toString(), true);
        startPathActivity(imgInfo, true);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void startPathActivity(ImgInfo imgInfo, boolean isReward) {
        mActivity.hidePurchasePopupWindow();
        Utils.startPathActivityFromPic(mActivity, imgInfo, isReward, "calendar");
    }

    public void RefreshAdapter() {
        if (mAdapter != null) {
            // This picks up a changed span count. mLayoutManager is set together with mAdapter in
            // initView, so the one null check covers both.
            mLayoutManager.setSpanCount(TemplateConfig.templateSpanCount);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void scrollToTop() {
        Utils.scrollToTop(mRecycler);
    }
}
