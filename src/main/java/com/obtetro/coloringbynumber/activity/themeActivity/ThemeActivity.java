/*
 * Shows one topic as a grid. initData gives the topic_url extra to ThemeActivityPresenter, which
 * drives the loading and error views through the View methods and then calls bindData with the
 * item list. bindData takes the first item as the header and sets the title. It also decides, from
 * the header's android_iap flag and the presenter's purchase record, whether the theme is locked;
 * that lock controls both the purchase bar and which pictures startPathActivity opens. A purchase
 * goes through PayUtils with this activity as the result listener, and hidePurchaseTheme clears
 * the lock. The presenter is detached in onDestroy.
 */
package com.obtetro.coloringbynumber.activity.themeActivity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.activity.BaseActivity;
import com.obtetro.coloringbynumber.adapter.AdapterTheme;
import com.obtetro.coloringbynumber.constant.SaleConstant;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;
import com.obtetro.coloringbynumber.pay.PayUtils;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.tools.Utils;
import com.meldevio.paymediation.OnPayResult;

import java.util.List;

import six.secai.gongju.R;

/**
 * A topic page: the theme items loaded from the topic URL. A purchase theme that is not bought
 * shows the purchase bar, and its non-free pictures ask for the purchase instead of opening.
 */
public class ThemeActivity extends BaseActivity implements ThemeActivityContract.View, OnPayResult {

    private ThemeActivityPresenter mPresenter;
    private RecyclerView mRecycler;
    private AdapterTheme mAdapter;
    private View mLoadingView;
    private View mErrorView;
    private View mPurchaseView;
    private TextView mTitleTv;
    private TextView mPurchaseTv;
    /**
     * Holds the topic_url extra, not a short id. It is both the address the presenter loads and
     * the key of the purchase record.
     */
    private String mThemeId;
    /**
     * The first item of the last bound list; startPurchaseTheme reads its title and amount.
     */
    private ThemeMultipleItem mHeaderItem;
    /**
     * True only while the header asks for in-app purchase and the theme is not recorded as bought.
     */
    private boolean isLocked;

    public static void launch(Context context, String topicUrl) {
        Intent intent = new Intent(context, ThemeActivity.class);
        intent.putExtra("topic_url", topicUrl);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    public void initView() {
        mRecycler = findViewById(R.id.theme_recycler);
        mLoadingView = findViewById(R.id.loading_view);
        mErrorView = findViewById(R.id.error_view);
        mPurchaseView = findViewById(R.id.rl_purchase_theme);
        mTitleTv = findViewById(R.id.tv_title);
        mPurchaseTv = findViewById(R.id.tv_purchase_theme);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        // Retrying reloads the same topic URL through the presenter created in initData.
        findViewById(R.id.btn_try_again).setOnClickListener(v -> mPresenter.getData(mThemeId));
        mPurchaseTv.setOnClickListener(v -> startPurchaseTheme());

        GridLayoutManager manager = new GridLayoutManager(this, TemplateConfig.templateSpanCount);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header, link, tab and update rows take the whole width, pictures one column.
                ThemeMultipleItem item = mAdapter == null ? null : mAdapter.getItem(position);
                // When the adapter is not set yet, or holds no item at the position, the row gets
                // the full width.
                return item != null && item.getItemType() > 4 ? 1 : TemplateConfig.templateSpanCount;
            }
        });
        mRecycler.setLayoutManager(manager);
    }

    @Override
    protected void initData() {
        // initData runs the load after initView has wired the views. The click lambdas read
        // mPresenter only when tapped, so creating it here still reaches them.
        mThemeId = getIntent().getStringExtra("topic_url");
        mPresenter = new ThemeActivityPresenter();
        // The presenter is attached before getData, so its result calls reach this view.
        mPresenter.attachView(this);
        mPresenter.getData(mThemeId);
    }

    @Override
    public void showProgressBar() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void showErrorView() {
        mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideErrorView() {
        mErrorView.setVisibility(View.GONE);
    }

    @Override
    public void bindData(List<ThemeMultipleItem> data) {
        // bindData expects a non-empty list whose first element is the header item; the title,
        // price and lock all come from it.
        mHeaderItem = data.get(0);
        mTitleTv.setText(mHeaderItem.header.title);
        // The presenter checks the purchase record with both the topic URL and the header's
        // themeNumber.
        boolean isPurchase = mPresenter.isPurchasedTheme(mThemeId, mHeaderItem.header.themeNumber);
        // Example: android_iap 1 and not bought gives locked; android_iap 0 is never locked,
        // whatever the record says.
        isLocked = mHeaderItem.header.android_iap == 1 && !isPurchase;
        if (isLocked) {
            // The amount string is shown after a "¥" sign inside the theme_purchase text, for
            // example "6" becomes "¥6".
            mPurchaseTv.setText(getString(R.string.theme_purchase, "¥" + mHeaderItem.header.amount));
            mPurchaseView.setVisibility(View.VISIBLE);
        } else {
            mPurchaseView.setVisibility(View.GONE);
        }
        // A new adapter is built on every bind and given the purchase state, so a reload replaces
        // the old list completely.
        mAdapter = new AdapterTheme(data, isPurchase);
        mAdapter.setOnItemChildClickListener(this::onItemChildClick);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void hidePurchaseTheme() {
        // Clearing isLocked lets startPathActivity open every picture from now on. The adapter is
        // told as well, so the grid can drop its lock marks.
        isLocked = false;
        mPurchaseView.setVisibility(View.GONE);
        // The adapter may not exist yet if the data has not been bound.
        if (mAdapter != null) {
            mAdapter.setPurchase(true);
        }
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        ThemeMultipleItem item = mAdapter.getItem(position);
        if (item == null) {
            return;
        }
        switch (view.getId()) {
            // A tap on the header title shares the header thumbnail and title to WeChat through
            // the presenter.
            case R.id.theme_header_img_title:
                mPresenter.shareImgToWx(this, item.header.thumbnail, item.header.title);
                break;
            case R.id.tv_theme_tab_btn:
            // The tab button and the picture card both open the item's template.
            case R.id.cv_item:
                startPathActivity(item.imgInfo);
                break;
            default:
                break;
        }
    }

    private void startPathActivity(ImgInfo imgInfo) {
        // In a theme that is not bought only the free pictures open.
        if (isLocked && imgInfo.getSaleType() != SaleConstant.SALE_FREE) {
            // A tap on a locked picture starts the same purchase flow as the purchase bar.
            startPurchaseTheme();
            return;
        }
        // The "theme" label marks where the painting screen was entered from.
        Utils.startPathActivityFromPic(this, imgInfo, false, "theme");
    }

    private void startPurchaseTheme() {
        PurchaseBean purchaseBean = new PurchaseBean();
        // The theme purchase uses the PayUtils.THEME_XYJ constant as both SKU and item name; only
        // the price and content come from the header.
        purchaseBean.setPurchaseSku(PayUtils.THEME_XYJ);
        purchaseBean.setPurchaseItemName(PayUtils.THEME_XYJ);
        // The header amount must parse as a number; for example "6" gives 6.0, and text that does
        // not parse throws NumberFormatException.
        purchaseBean.setPurchaseRealPrice(Double.parseDouble(mHeaderItem.header.amount));
        purchaseBean.setPurchaseContent(mHeaderItem.header.title);
        PayUtils.startPay(this, purchaseBean, this);
    }

    @Override
    public void onPayResultListener(int type) {
        // Only result type 0 records the purchase; any other type leaves the theme locked.
        if (type == 0) {
            mPresenter.addPurchaseTheme(mThemeId);
        }
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            // Detaching makes the presenter drop results that arrive after the activity is gone.
            mPresenter.detachView();
        }
        super.onDestroy();
    }
}
