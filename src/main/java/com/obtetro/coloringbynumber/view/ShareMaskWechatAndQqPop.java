/*
 * A full-width popup, only as tall as its content, that forwards the WeChat or QQ choice to an
 * IShareListener. Focusable, outside-touchable and given a background, it closes on a tap outside.
 * Its own entries never dismiss it.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obtetro.coloringbynumber.appInterface.IShareListener;

import six.secai.gongju.R;

/**
 * Bottom popup to pick WeChat or QQ for a local share; a tap outside closes it.
 */
public class ShareMaskWechatAndQqPop extends PopupWindow {
    /**
     * Null until setShareListener is called. Taps before that do nothing.
     */
    private IShareListener mShareListener;

    public ShareMaskWechatAndQqPop(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_share_wechat_qq, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus, outside touch and the background drawable below work together so that a touch
        // outside the content, or the back key, dismisses the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getContentView();
        // Neither entry dismisses; the listener decides when the popup closes.
        view.findViewById(R.id.share_wx_tv).setOnClickListener(v -> {
            if (mShareListener != null) {
                mShareListener.onShareWx();
            }
        });
        view.findViewById(R.id.share_qq_tv).setOnClickListener(v -> {
            if (mShareListener != null) {
                mShareListener.onShareQQ();
            }
        });
    }

    public void setShareListener(IShareListener listener) {
        mShareListener = listener;
    }
}
