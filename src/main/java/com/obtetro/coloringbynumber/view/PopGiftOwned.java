/*
 * A full-screen, focusable popup with one OK view that dismisses it. show centres it over the
 * window that holds parent.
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
 * Tells that the gift of a link was already received (or that the link has nothing new).
 */
public class PopGiftOwned extends PopupWindow {

    public PopGiftOwned(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_gift_owned, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        getContentView().findViewById(R.id.gift_owned_ok_tv).setOnClickListener(v -> dismiss());
    }

    public void show(View parent) {
        // A zero offset with CENTER places the popup in the middle of parent's window.
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
