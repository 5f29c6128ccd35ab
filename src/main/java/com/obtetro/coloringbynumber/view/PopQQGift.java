/*
 * A full-screen, focusable popup with one OK view that dismisses it. show centres it over parent's
 * window.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import six.secai.gongju.R;

/**
 * Shown the first time a QQ-group gift link is opened: the gift is now the user's.
 */
public class PopQQGift extends PopupWindow {

    public PopQQGift(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_qq_gift, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        getContentView().findViewById(R.id.qq_gift_ok_tv).setOnClickListener(v -> dismiss());
    }

    public void show(View parent) {
        // A zero offset with CENTER places it in the middle of parent's window.
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
