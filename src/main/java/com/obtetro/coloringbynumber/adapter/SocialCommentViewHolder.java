/*
 * Binds one comment to the ticker's text view. A comment with null or empty text shows a fixed
 * invitation string instead.
 */
package com.obtetro.coloringbynumber.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obtetro.coloringbynumber.jsonBean.CommentBean;
import com.zhpan.bannerview.BaseViewHolder;

import six.secai.gongju.R;

/**
 * One line of the comment ticker. The empty bean that stands for "no comments yet" shows an
 * invitation instead.
 */
public class SocialCommentViewHolder extends BaseViewHolder<CommentBean> {

    public SocialCommentViewHolder(View itemView) {
        super(itemView);
    }

    public void bindData(CommentBean data, int position, int pageSize) {
        TextView commentTv = itemView.findViewById(R.id.comment_tv);
        // TextUtils.isEmpty is true for both null and "", so the empty bean and a blank comment
        // show the same invitation.
        commentTv.setText(TextUtils.isEmpty(data.text) ? "快来发表你的评论吧" : data.text);
    }
}
