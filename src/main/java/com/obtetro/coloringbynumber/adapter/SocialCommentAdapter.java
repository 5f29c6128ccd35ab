/*
 * Feeds comment entries to a banner view: every view type inflates banner_comment, and binding is
 * handed to SocialCommentViewHolder together with position and page size.
 */
package com.obtetro.coloringbynumber.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.obtetro.coloringbynumber.jsonBean.CommentBean;
import com.zhpan.bannerview.BaseBannerAdapter;

import six.secai.gongju.R;

public class SocialCommentAdapter extends BaseBannerAdapter<CommentBean, SocialCommentViewHolder> {
    @Override
    protected void onBind(SocialCommentViewHolder holder, CommentBean data, int position, int pageSize) {
        // All binding logic lives in the holder; this adapter passes data, position and pageSize
        // through unchanged.
        holder.bindData(data, position, pageSize);
    }

    @Override
    public SocialCommentViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
        return new SocialCommentViewHolder(itemView);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.banner_comment;
    }
}
