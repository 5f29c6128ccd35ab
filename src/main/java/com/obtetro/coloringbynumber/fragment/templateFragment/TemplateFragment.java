/*
 * Shows one category of coloring templates as a paged grid and sends each tap either straight to
 * the painting screen or to the parent fragment's unlock popups. initData wires the adapter and
 * load-more listener, then asks TemplateFragmentPresenter for page 0. bindLocalData, part of the
 * Contract.View interface, receives each page, gives every item a free or reward sale type, then
 * appends it or replaces the list. The first page of the "-1" category also gets a best-week tile
 * at the top. The host must be a TemplateActivity and the parent a TemplateMainFragment, because
 * both are cast when a template is opened.
 */
package com.obtetro.coloringbynumber.fragment.templateFragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obtetro.coloringbynumber.KKMediation.AdsManagerOm;
import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.bestWeekActivity.BestWeekActivity;
import com.obtetro.coloringbynumber.adapter.AdapterTemplateDetail;
import com.obtetro.coloringbynumber.base.BaseMVPFragment;
import com.obtetro.coloringbynumber.constant.SaleConstant;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.fragment.templateMainFragment.TemplateMainFragment;
import com.obtetro.coloringbynumber.tools.AdTestSPFUtils;
import com.obtetro.coloringbynumber.tools.AdUtils;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.GameConfig;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import six.secai.gongju.R;

public class TemplateFragment extends BaseMVPFragment<TemplateFragmentPresenter> implements TemplateFragmentContract.View, BaseQuickAdapter.OnItemClickListener {

    protected AdapterTemplateDetail mAdapter;
    protected RecyclerView mRecycler;
    private ConstraintLayout mLoadDataPb, mErrorView;
    private LinearLayout mCompleteView;
    /**
     * Loaded from GreenDao on every initData. onItemClick bumps its pic_taped counter and reports
     * the new total, so the count starts from what the database held at the last initData.
     */
    private UserPropertyBean mUserPropertyBean;
    private String category;//传 -1 时 isUpdateCategory 为 true
    private boolean isUpdateCategory;
    /**
     * Cached copy of GameConfig.getHideFinishPic(), refreshed in initData and when
     * refreshPicSaleState reloads an empty list. It is passed to every page query, so load-more
     * pages filter the same way as the first page.
     */
    private boolean hideFinishPic;

    /**
     * The category is only stored in the arguments here; initData reads it back and does nothing
     * if the arguments are missing.
     */
    public static TemplateFragment newInstance(String category) {
        Bundle args = new Bundle();
        args.putString("category", category);
        TemplateFragment fragment = new TemplateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected TemplateFragmentPresenter createPresenter() {
        return new TemplateFragmentPresenter();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_template;
    }

    @Override
    public boolean needDetachView() {
        return false;
    }

    protected void initView() {
        mRecycler = contentView.findViewById(R.id.template_recycler);
        mLoadDataPb = contentView.findViewById(R.id.loading_view);
        mErrorView = contentView.findViewById(R.id.error_view);
        mCompleteView = contentView.findViewById(R.id.ll_complete_view);
        Button btn = contentView.findViewById(R.id.btn_try_again);
        // Retry reruns initData, which keeps the existing adapter while the RecyclerView still
        // holds it and only asks for page 0 again.
        btn.setOnClickListener(v -> {
            initData();
        });
    }


    /**
     * The adapter, grid and load-more listener are built once per view (a page the pager destroyed
     * and re-creates gets a new RecyclerView). Later calls, from retry or reloadData, just request
     * the first page again.
     */
    protected void initData() {
        // Without arguments or a context nothing can be queried, so the views are left as they
        // are.
        if (getArguments() == null || mContext == null) {
            return;
        }

        boolean isStoreReview = AdUtils.checkIsStoreReview(mContext);
        mUserPropertyBean = GreenDaoUtils.queryUserPropertyBean();
        category = getArguments().getString("category");
        // Once set, the flag is never cleared, so later reloads keep the best-week behavior.
        if ("-1".equalsIgnoreCase(category)) {
            isUpdateCategory = true;
        }
        hideFinishPic = GameConfig.getHideFinishPic();

        if (null == mAdapter || mRecycler.getAdapter() == null) {
            mAdapter = new AdapterTemplateDetail(null, isStoreReview);
            mAdapter.setOnItemClickListener(this);
            mRecycler.setAdapter(mAdapter);
            GridLayoutManager manager = new GridLayoutManager(mContext, TemplateConfig.templateSpanCount);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The load-more footer spans two columns and every template cell spans one.
                    if (position == mAdapter.getLoadMoreViewPosition()) {
                        return 2;
                    }
                    return 1;
                }
            });
            mRecycler.setLayoutManager(manager);

            mAdapter.setOnLoadMoreListener(() -> {
                if (mPresenter != null) {
                    // The number of loaded templates is passed as the page index. With 20 items
                    // shown, the next query starts at 20. A best-week entry is not a template.
                    int bestWeek = !mAdapter.getData().isEmpty() && mAdapter.getData().get(0).getId() == 20910621 ? 1 : 0;
                    mPresenter.getLocalData(mAdapter.getData().size() - bestWeek, category, isUpdateCategory, hideFinishPic);
                }
            }, mRecycler);
        }

        //本地数据的加载
        if (mPresenter != null) {
            // Always asks for page 0; the load-more listener above is the only caller that passes
            // a later index.
            mPresenter.getLocalData(0, category, isUpdateCategory, hideFinishPic);
        }
    }

    public void scrollToTop() {
        Utils.scrollToTop(mRecycler);
    }

    /**
     * Closes the host's purchase popup before opening the painting screen, and mContext is cast to
     * TemplateActivity, so this must run inside that activity. Every call in this class passes
     * isReward false.
     */
    private void startPathActivity(ImgInfo imgInfo, boolean isReward) {
        if (mContext != null) {
            ((TemplateActivity) mContext).hidePurchasePopupWindow();
            Utils.startPathActivityFromPic(mContext, imgInfo, isReward, "normal");
        }
    }

    /**
     * With an empty list, the first page is queried again using the current hide setting.
     * Otherwise the rows are only redrawn, and the sale types set in bindLocalData are not
     * recomputed.
     */
    public void refreshPicSaleState() {
        if (mAdapter == null) {
            return;
        }
        if (mAdapter.getData().size() == 0) {
            if (mPresenter != null) {
                hideFinishPic = GameConfig.getHideFinishPic();
                mPresenter.getLocalData(0, category, isUpdateCategory, hideFinishPic);
            }
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showCompleteView() {
        if (mCompleteView != null) {
            mCompleteView.setVisibility(View.VISIBLE);
            if (contentView != null) {
                // The click listener is set again on each call; a tap only posts MessageEvent 1026
                // on the default EventBus.
                contentView.findViewById(R.id.tv_show_complete_template).setOnClickListener(v -> {
                    EventBus.getDefault().post(new MessageEvent(1026));
                });
            }
        }
    }

    @Override
    public void hideCompleteView() {
        if (mCompleteView != null) {
            mCompleteView.setVisibility(View.GONE);
        }
    }

    /**
     * Progress and error views are kept exclusive: showProgress and showErrorView each hide the
     * other view.
     */
    @Override
    public void showProgress() {
        if (mLoadDataPb != null) {
            mLoadDataPb.setVisibility(View.VISIBLE);
        }
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideProgress() {
        if (mLoadDataPb != null) {
            mLoadDataPb.setVisibility(View.GONE);
        }
    }

    @Override
    public void showErrorView() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.VISIBLE);
        }
        if (mLoadDataPb != null) {
            mLoadDataPb.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideErrorView() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    //更新下数据状态的时候，要结合商业化+广告方式的展示
    @Override
    public void bindLocalData(List<ImgInfo> list, boolean isLoadMore) {
        // freePro is a percentage read from preferences, and freeCount is that share of this page,
        // rounded down by integer division: freePro 30 on a page of 7 gives 210 / 100 = 2.
        int freePro = SPFUtils.getBigFreeProValue(mContext);
        int freeCount = freePro * list.size() / 100;
        Log.d("yuzhou", "freePro-" + freePro + "-" + freeCount);

        // At exactly 50 the split is by position within this page, not by count. On the first
        // page, 0, 4 and 6 are reward with 1, 5 and 7 free, and 2 and 8 are free with 3 and 9
        // reward. Load-more pages swap the roles of 2 and 4. Items from index 10 on keep the sale
        // type they arrived with.
        if (freePro == 50) {//按照位置来分
            for (int i = 0; i < list.size(); i++) {
                if (isLoadMore) {
                    // Setting i + 1 here is final, because odd indexes match no branch when the
                    // loop reaches them. The bound check keeps a short page from going past its
                    // end.
                    if (i == 0 || i == 2 || i == 6) {
                        list.get(i).setSaleType(SaleConstant.SALE_REWARD);
                        if (i + 1 < list.size()) {
                            list.get(i + 1).setSaleType(SaleConstant.SALE_FREE);
                        }
                    } else if (i == 4 || i == 8) {
                        list.get(i).setSaleType(SaleConstant.SALE_FREE);
                        if (i + 1 < list.size()) {
                            list.get(i + 1).setSaleType(SaleConstant.SALE_REWARD);
                        }
                    }
                } else {
                    if (i == 0 || i == 4 || i == 6) {
                        list.get(i).setSaleType(SaleConstant.SALE_REWARD);
                        if (i + 1 < list.size()) {
                            list.get(i + 1).setSaleType(SaleConstant.SALE_FREE);
                        }
                    } else if (i == 2 || i == 8) {
                        list.get(i).setSaleType(SaleConstant.SALE_FREE);
                        if (i + 1 < list.size()) {
                            list.get(i + 1).setSaleType(SaleConstant.SALE_REWARD);
                        }
                    }
                }
            }
        } else {
            // At 0 every item is reward. Otherwise even indexes are free and odd ones reward, but
            // free items are capped at freeCount. With 20 items and freePro 30, only indexes 0, 2,
            // 4, 6, 8 and 10 stay free.
            int freeGiven = 0;
            for (int i = 0; i < list.size(); i++) {
                if (freePro == 0) {
                    list.get(i).setSaleType(SaleConstant.SALE_REWARD);
                } else {
                    if (i % 2 == 0) {
                        freeGiven++;
                        list.get(i).setSaleType(SaleConstant.SALE_FREE);
                    } else {
                        list.get(i).setSaleType(SaleConstant.SALE_REWARD);
                    }

                    // freeGiven is counted before this check, so freeCount 0 leaves no free item
                    // even though freePro is not 0: freePro 4 on a page of 20 gives 80 / 100 = 0,
                    // and index 0 already makes freeGiven 1.
                    if (freeGiven > freeCount) {
                        list.get(i).setSaleType(SaleConstant.SALE_REWARD);
                    }
                }
            }
        }

        if (null != mAdapter) {
            //主要是解决加载更多的时候
            if (isLoadMore) {
                // An empty load-more page ends paging so the footer stops requesting. A non-empty
                // page is appended and the footer is armed for the next page.
                if (list.size() > 0) {
                    mAdapter.addData(list);
                    mAdapter.loadMoreComplete();
                } else {
                    mAdapter.loadMoreEnd();
                }
            } else {
                // Sale types were set above, before this insert, so the best-week tile gets none
                // from this method; onItemClick recognizes the tile by name before any sale check.
                if (isUpdateCategory) {//这是最佳每周的逻辑
                    insertBestWeekItem(list);
                }
                mAdapter.setNewData(list);
            }
        }
    }

    /**
     * A tile already at index 0 is dropped first, so a reused list never carries two. Nothing is
     * inserted when the preference is off or the page is empty, so an empty category shows no
     * tile.
     */
    private void insertBestWeekItem(List<ImgInfo> srcList) {
        if (SPFUtils.getBestWeekEntryItem() && srcList != null && srcList.size() > 0) {
            if (srcList.get(0).getId() == 20910621) {
                srcList.remove(0);
            }
            ImgInfo imgInfo = new ImgInfo();
            imgInfo.setName("bestWeek");
            imgInfo.setId(20910621L);
            imgInfo.setThumbnailUrl(SPFUtils.getBestWeekEntryItemImg());
            srcList.add(0, imgInfo);
        }
    }


    /**
     * Finds the first template whose name matches, ignoring case, and refreshes only that row
     * because of the break.
     */
    public void notifyDataByName(String name) {
        if (mAdapter == null) {
            return;
        }
        List<ImgInfo> dataList = mAdapter.getData();
        for (int index = 0; index < dataList.size(); index++) {
            ImgInfo imgInfo = dataList.get(index);
            if (imgInfo != null && imgInfo.getName().equalsIgnoreCase(name)) {
                boolean isHide = GameConfig.getHideFinishPic();
                // Adapter positions count header views but dataList indexes do not, so the header
                // count is added before notifying.
                int position = index + mAdapter.getHeaderLayoutCount();
                LogUtils.Loge("CJY==pathView", position + "==" + imgInfo.getSignature());
                // When the hide setting is on, a template whose isPainted is 2 leaves the list;
                // any other match is just redrawn.
                if (isHide && imgInfo.getIsPainted() == 2) {
                    mAdapter.notifyItemRemoved(position);
                    mAdapter.notifyItemRangeChanged(position, 1);
                    dataList.remove(index);
                } else {
                    mAdapter.notifyItemChanged(position);
                }
                break;
            }
        }

        // Also reached when the list was already empty, so the complete view shows whenever
        // nothing is left after the update.
        if (mAdapter.getData().size() == 0) {
            showCompleteView();
        }
    }

    public void reloadData() {
        if (null != mAdapter) {
            initData();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ImgInfo data = (ImgInfo) adapter.getItem(position);
        if (data == null || mContext == null) {
            return;
        }

        // Rapid repeat taps are dropped before any event is recorded.
        if (Utils.isFastDoubleClick()) {
            return;
        }

        // The best-week tile is matched by name, not id, and opens BestWeekActivity before tap
        // analytics or any sale check.
        if ("bestWeek".equals(data.getName())) {
            BestWeekActivity.launch(mContext, "category");
            return;
        }
        //写入位置参数
        data.setEnterLocation("home");

        ///Think data 打点
        EventUtils.refreshClickState(data, EventUtils.ClickPosition.TEMPLATE);
        EventUtils.recordThinkDataEvent(mContext, "tap_pic", EventUtils.assembleTemplateProperty(data));
        // When no bean was loaded, the tap is still logged but the user property is not.
        if (mUserPropertyBean != null) {
            mUserPropertyBean.setPic_taped(mUserPropertyBean.getPic_taped() + 1);
            EventUtils.recordThinkDataUserProperty(mContext, "pic_taped", mUserPropertyBean.getPic_taped());
        }

        // When either of these two AdUtils gates applies to this app and its ad check returns
        // false, the template opens without any unlocking, before the VIP and sale checks run.
        if (AdUtils.checkAppFor22092215(mContext) && !AdUtils.show22092215Ad(mContext)) {
            startPathActivity(data, false);
            return;
        }

        if (AdUtils.checkAppFor082101230509(mContext) && !AdUtils.show082101230509Ad(mContext)) {
            startPathActivity(data, false);
            return;
        }
        //真值 表示vip订阅用户
        if (SPFUtils.getIsVIPUser(mContext)) {
            // VIP users open every template directly, whatever its sale type.
            startPathActivity(data, false);
            return;
        }
        //普通打开模式
        if ((data.getSaleType() == SaleConstant.SALE_SUBSCRIPTION || data.getSaleType() == SaleConstant.SALE_REWARD)
                && data.getIsSubscriptionUsed() != 1) {
            // Subscription or reward templates not yet unlocked (isSubscriptionUsed other than 1)
            // need the parent, which is cast to TemplateMainFragment. Without a parent the tap
            // does nothing.
            if (getParentFragment() == null) {
                return;
            }
            // With the reward test on, the popup shows on the first such tap of a day, or whenever
            // no reward video is ready, and the daily flag is set. Otherwise showRewardImmediate
            // is used. With the test off, the popup always shows.
            if (AdTestSPFUtils.getRewardPicTestTrigger(mContext)) {
                boolean isTodayTriggered = AdTestSPFUtils.getRewardPicPopDailyShowed(mContext);
                boolean hasRewardVideo = AdsManagerOm.isHasRewardVideo(((AppCompatActivity) mContext));
                //当天未弹出过或没有激励视频时，先弹窗
                if (!isTodayTriggered || !hasRewardVideo) {
                    AdTestSPFUtils.setRewardPicPopDailyShowed(mContext, true);
                    ((TemplateMainFragment) getParentFragment()).showVideoPop(data);
                } else {
                    ((TemplateMainFragment) getParentFragment()).showRewardImmediate(data);
                }
            } else {
                ((TemplateMainFragment) getParentFragment()).showVideoPop(data);
            }
        } else {
            //免费或已解锁的图直接打开
            startPathActivity(data, false);
        }
    }
}
