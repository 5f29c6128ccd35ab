/*
 * Shows, in a grid, the local works whose finished flag matches showsFinished(), and keeps that
 * grid current. initView builds an adapter with an empty list, initData fills it from the
 * database, and a works-changed event reloads it. A subclass overrides only showsFinished and
 * openWork to reuse the whole page for another list.
 */
package com.obtetro.coloringbynumber.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.adapter.AdapterUserWork;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.tools.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import six.secai.gongju.R;

/**
 * Me tab page 0: the works still being painted; a tap reopens the painting screen.
 */
public class UserWorkIncompleteFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {
    private RecyclerView mRecycler;
    private AdapterUserWork mAdapter;
    private View mEmptyView;

    public static UserWorkIncompleteFragment newInstance() {
        return new UserWorkIncompleteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page registers here and unregisters in onDestroy, so events reach it for its whole
        // life, including before initView has made the adapter.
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
        // The adapter starts with an empty list; loadUserWorks later replaces it through
        // setNewData.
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
        // The query runs on the calling thread, and reloads triggered by events arrive on the main
        // thread because of the MAIN thread mode.
        List<UserWork> works = GreenDaoUtils.queryUserWorks(showsFinished());
        mAdapter.setNewData(works);
        mEmptyView.setVisibility(works.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 1000 is posted whenever the user's works change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent<?> event) {
        // The adapter check skips events that arrive after registering in onCreate but before
        // initView has run; events with any other code are ignored.
        if (event.getCode() == 1000 && mAdapter != null) {
            loadUserWorks();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        UserWork userWork = mAdapter.getItem(position);
        // A tap on a position with no item, or a tap while the page has no context, does nothing.
        if (userWork != null && mContext != null) {
            openWork(userWork);
        }
    }

    /**
     * This is a hook for subclasses: false selects the unfinished works, and the finished-works
     * page returns true.
     */
    protected boolean showsFinished() {
        return false;
    }

    protected void openWork(UserWork userWork) {
        Utils.startPathActivityFromProduct(mContext, userWork, false, "my");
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
