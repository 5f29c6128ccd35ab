/*
 * Sets up a grid page that reuses the works layout with a theme adapter and loads no data.
 * initView attaches an adapter built with no items, initData does nothing, and scrollToTop acts on
 * that same grid.
 */
package com.obtetro.coloringbynumber.fragment;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.adapter.AdapterUserWorkTheme;
import com.obtetro.coloringbynumber.tools.Utils;

import six.secai.gongju.R;

/**
 * Me tab page 2: the themes the user worked on. No theme record is kept on the device yet, so the
 * page shows its empty hint.
 */
public class UserWorkThemeFragment extends BaseFragment {
    private RecyclerView mRecycler;

    public static UserWorkThemeFragment newInstance() {
        return new UserWorkThemeFragment();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_user_work;
    }

    @Override
    protected void initView() {
        mRecycler = contentView.findViewById(R.id.user_work_recycler);
        // The span count comes from the same TemplateConfig value that the other grids use.
        mRecycler.setLayoutManager(new GridLayoutManager(mContext, TemplateConfig.templateSpanCount));
        mRecycler.setAdapter(new AdapterUserWorkTheme());
    }

    @Override
    protected void initData() {
    }

    @Override
    public void scrollToTop() {
        Utils.scrollToTop(mRecycler);
    }
}
