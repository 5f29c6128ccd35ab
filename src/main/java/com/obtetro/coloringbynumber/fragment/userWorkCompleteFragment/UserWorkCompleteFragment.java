package com.obtetro.coloringbynumber.fragment.userWorkCompleteFragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.adapter.AdapterUserWork;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.fragment.BaseFragment;
import com.obtetro.coloringbynumber.tools.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import six.secai.gongju.R;

/**
 * Me tab page 1: the finished works; a tap opens the finished screen of the work.
 */
public class UserWorkCompleteFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {
    private RecyclerView mRecycler;
    private AdapterUserWork mAdapter;
    private View mEmptyView;

    public static UserWorkCompleteFragment newInstance() {
        return new UserWorkCompleteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_user_work;
    }

    @Override
    protected void initView() {
        mRecycler = contentView.findViewById(R.id.user_work_recycler);
        mEmptyView = contentView.findViewById(R.id.user_work_empty_tv);
        mAdapter = new AdapterUserWork(new ArrayList<>());
        mAdapter.setOnItemClickListener(this);
        mRecycler.setLayoutManager(new GridLayoutManager(mContext, TemplateConfig.templateSpanCount));
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        loadUserWorks();
    }

    private void loadUserWorks() {
        List<UserWork> works = GreenDaoUtils.queryUserWorks(true);
        mAdapter.setNewData(works);
        mEmptyView.setVisibility(works.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 1000 is posted whenever the user's works change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent<?> event) {
        if (event.getCode() == 1000 && mAdapter != null) {
            loadUserWorks();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        UserWork userWork = mAdapter.getItem(position);
        if (userWork != null && mContext != null) {
            ((TemplateActivity) mContext).showTemplateCompleteFragment(userWork.getImgInfoId(), userWork.getSvgFileName());
        }
    }

    @Override
    public void scrollToTop() {
        Utils.scrollToTop(mRecycler);
    }

    /**
     * This page opens no popup of its own, so the back key is left to the caller.
     */
    public boolean onKeyDown() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
