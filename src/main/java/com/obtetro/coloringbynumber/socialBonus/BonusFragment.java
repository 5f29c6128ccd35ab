/*
 * Shows the unlocked bonus pictures using the same grid layout and adapter as the template pages.
 * initView builds the grid and the adapter, and initData fills it from the database. reloadData
 * refreshes it once the view exists. A tap opens the picture's painting screen, tagged with the
 * source "bonus".
 */
package com.obtetro.coloringbynumber.socialBonus;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.adapter.AdapterTemplateDetail;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.fragment.BaseFragment;
import com.obtetro.coloringbynumber.tools.AdUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import java.util.ArrayList;

import six.secai.gongju.R;

/**
 * The bonus page of the home tabs: the gift pictures a deep link has unlocked, free to paint.
 */
public class BonusFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    private AdapterTemplateDetail mAdapter;
    private RecyclerView mRecycler;

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_template;
    }

    @Override
    protected void initView() {
        mRecycler = contentView.findViewById(R.id.template_recycler);
        mRecycler.setLayoutManager(new GridLayoutManager(mContext, TemplateConfig.templateSpanCount));
        // The adapter starts with no data and is given the store review flag from
        // AdUtils.checkIsStoreReview.
        mAdapter = new AdapterTemplateDetail(null, AdUtils.checkIsStoreReview(mContext));
        mAdapter.setOnItemClickListener(this);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        ArrayList<ImgInfo> list = new ArrayList<>();
        for (ImgInfo imgInfo : GreenDaoUtils.queryAllBonusImg()) {
            // Pictures marked hidden are left out. setNewData then replaces the whole list, so
            // repeated calls never duplicate items.
            if (!imgInfo.getIsHide()) {
                list.add(imgInfo);
            }
        }
        mAdapter.setNewData(list);
    }

    public void reloadData() {
        // mAdapter is set only in initView, so a reload before the view is built does nothing
        // instead of failing.
        if (mAdapter != null) {
            initData();
        }
    }

    @Override
    public void scrollToTop() {
        Utils.scrollToTop(mRecycler);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ImgInfo data = (ImgInfo) adapter.getItem(position);
        // A missing item, or a second tap within the fast-click window, is ignored, so one tap
        // opens the picture only once.
        if (data == null || Utils.isFastDoubleClick()) {
            return;
        }
        Utils.startPathActivityFromPic(mContext, data, false, "bonus");
    }
}
