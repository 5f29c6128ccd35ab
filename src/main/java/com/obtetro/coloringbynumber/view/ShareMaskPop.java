/*
 * A full-width popup, only as tall as its content, with two entries that forward to
 * IShareWxListener. share_wx_user_tv calls onShareWxUser and share_wx_friend_tv calls
 * onShareWxFriend. It is neither focusable nor outside-touchable and never dismisses itself, so
 * the page must close it.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obtetro.coloringbynumber.appInterface.IShareWxListener;

import six.secai.gongju.R;

/**
 * Bottom popup of the campaign page: share the poster to a WeChat friend or to moments. The page's
 * mask view closes it.
 */
public class ShareMaskPop extends PopupWindow {
    /**
     * Null until setShareListener is called. Taps before that are ignored.
     */
    private IShareWxListener mShareListener;

    public ShareMaskPop(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_share_mask, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = getContentView();
        // Neither handler dismisses; what follows is left to the listener.
        view.findViewById(R.id.share_wx_user_tv).setOnClickListener(v -> {
            if (mShareListener != null) {
                mShareListener.onShareWxUser();
            }
        });
        view.findViewById(R.id.share_wx_friend_tv).setOnClickListener(v -> {
            if (mShareListener != null) {
                mShareListener.onShareWxFriend();
            }
        });
    }

    public void setShareListener(IShareWxListener listener) {
        mShareListener = listener;
    }
}
