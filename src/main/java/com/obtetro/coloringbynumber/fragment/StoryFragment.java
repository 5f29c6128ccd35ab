/*
 * Two lists share the screen. The cover list is filled from the story URL in GameConfig, and the
 * content panel stays hidden until a story opens, then shows that story's rows fetched through
 * ThemeActivityModel. A cover tap opens the story at once when SPFUtils holds its flag. Otherwise
 * it stores the cover in mRewardStory and asks the host for a reward video, and onReward later
 * sets the flag and opens the story.
 */
package com.obtetro.coloringbynumber.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obtetro.coloringbynumber.KKMediation.AdsManagerOm;
import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivityModel;
import com.obtetro.coloringbynumber.adapter.AdapterStory;
import com.obtetro.coloringbynumber.adapter.AdapterStoryCover;
import com.obtetro.coloringbynumber.base.CallBack;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;
import com.obtetro.coloringbynumber.jsonBean.StoryCover;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.tools.GameConfig;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import six.secai.gongju.R;

/**
 * The stories: a list of story covers from the story URL; a cover opens the story's pictures,
 * after a reward video while its ad flag is still off.
 */
public class StoryFragment extends BaseFragment {

    private TemplateActivity mActivity;
    private RecyclerView mCoverRecycler;
    private RecyclerView mStoryRecycler;
    private View mStoryContent;
    private AdapterStoryCover mCoverAdapter;
    private AdapterStory mStoryAdapter;
    /**
     * The cover waiting on a reward video; null when none is pending.
     */
    private StoryCover.StoryBean mRewardStory;

    public static StoryFragment newInstance() {
        return new StoryFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a TemplateActivity host; attaching to any other host throws
        // ClassCastException here.
        mActivity = (TemplateActivity) context;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_story;
    }

    @Override
    protected void initView() {
        mCoverRecycler = contentView.findViewById(R.id.story_cover_recycler);
        mStoryRecycler = contentView.findViewById(R.id.story_recycler);
        mStoryContent = contentView.findViewById(R.id.ll_story_content);
        // Back only hides the panel; the story adapter keeps its rows until the next story
        // replaces them.
        contentView.findViewById(R.id.tv_story_back).setOnClickListener(v -> mStoryContent.setVisibility(View.GONE));

        mCoverAdapter = new AdapterStoryCover();
        mCoverAdapter.setOnItemClickListener((adapter, view, position) -> onClickCover(mCoverAdapter.getItem(position)));
        mCoverRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        mCoverRecycler.setAdapter(mCoverAdapter);

        mStoryAdapter = new AdapterStory(null);
        mStoryAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            ThemeMultipleItem item = mStoryAdapter.getItem(position);
            // Only the card and the tab button open the painting screen; other child views and a
            // null item are ignored.
            if (item != null && (view.getId() == R.id.cv_item || view.getId() == R.id.tv_theme_tab_btn)) {
                Utils.startPathActivityFromPic(mContext, item.imgInfo, false, "story");
            }
        });
        GridLayoutManager manager = new GridLayoutManager(mContext, TemplateConfig.templateSpanCount);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                ThemeMultipleItem item = mStoryAdapter.getItem(position);
                // Picture cells (types 5-9) take one column, while headers, links, tabs and a null
                // item span the whole row. For example, with a span count of 3 a header fills all
                // 3 columns and the pictures below it sit three to a row.
                return item != null && item.getItemType() > 4 ? 1 : manager.getSpanCount();
            }
        });
        mStoryRecycler.setLayoutManager(manager);
        mStoryRecycler.setAdapter(mStoryAdapter);
    }

    @Override
    protected void initData() {
        reloadData();
    }

    public void reloadData() {
        String storyUrl = GameConfig.getStoryHomeStoryUrl();
        // mCoverAdapter is null until initView runs, so a call before the lazy init does nothing;
        // an empty story URL also leaves the list untouched.
        if (mCoverAdapter == null || TextUtils.isEmpty(storyUrl)) {
            return;
        }
        // Downloads and parses on the io scheduler, then sets the list on the main thread. A
        // failed request or parse error is only logged, and the covers stay as they were.
        Api.getApiService().downloadFileFromNet(storyUrl)
                .subscribeOn(Schedulers.io())
                .map(responseBody -> new Gson().fromJson(responseBody.string(), StoryCover.class).getStory())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> mCoverAdapter.setNewData(list),
                        e -> LogUtils.Loge("APP==story", e.getMessage()));
    }

    private void onClickCover(StoryCover.StoryBean story) {
        if (story == null) {
            return;
        }
        // True once this story id's reward has been earned, so later taps skip the ad.
        if (SPFUtils.getStoryIsShowAd(story.getId())) {
            showStory(story);
        } else {
            mRewardStory = story;
            // Called before showRewardAd, so the host is listening when the video starts.
            mActivity.initAdListener();
            if (AdsManagerOm.isHasRewardVideo(mActivity)) {
                mActivity.showRewardAd(RewardCategory.STORY_REWARD);
            } else {
                // With no video loaded the user sees only the string_12 message and the story
                // stays closed.
                Utils.makeText(mActivity.getString(R.string.string_12));
            }
        }
    }

    private void showStory(StoryCover.StoryBean story) {
        // On success the rows replace the adapter's data and the panel appears; on failure only
        // the URL is logged.
        new ThemeActivityModel().getData(story.getUrl(), new CallBack<List<ThemeMultipleItem>>() {
            @Override
            public void onSuccess(List<ThemeMultipleItem> data) {
                mStoryAdapter.setNewData(data);
                mStoryContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail() {
                LogUtils.Loge("APP==story", story.getUrl());
            }
        });
    }

    /**
     * The reward callback may come more than once for one video; the story opens once.
     */
    public void onReward() {
        if (mRewardStory == null) {
            return;
        }
        StoryCover.StoryBean story = mRewardStory;
        // Cleared first, so a repeated callback returns at the check above.
        mRewardStory = null;
        // Stored per story id, so from now on onClickCover opens this story directly.
        SPFUtils.setStoryIsShowAd(story.getId(), true);
        // Redraws the covers so they reflect the new flag.
        mCoverAdapter.notifyDataSetChanged();
        showStory(story);
    }

    public void RefreshAdapter() {
        if (mCoverAdapter != null) {
            // mStoryAdapter is set in the same initView as mCoverAdapter, so the null check on the
            // cover adapter covers both.
            mCoverAdapter.resetSize();
            mCoverAdapter.notifyDataSetChanged();
            mStoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void scrollToTop() {
        Utils.scrollToTop(mCoverRecycler);
    }
}
