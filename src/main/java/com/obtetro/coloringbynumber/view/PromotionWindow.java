/*
 * A full-screen, focusable popup whose title depends on newUser. "Go" dismisses and then calls
 * TemplateActivity.showStore(false), which is why it needs that activity type. "Close" only
 * dismisses.
 */
package com.obtetro.coloringbynumber.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtetro.coloringbynumber.activity.TemplateActivity;

import six.secai.gongju.R;

/**
 * The sale window of the home screen (a new user's welcome offer or the current promotion); "go"
 * opens the store.
 */
public class PromotionWindow extends PopupWindow {

    public PromotionWindow(TemplateActivity activity, boolean newUser) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_promotion, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ((TextView) getContentView().findViewById(R.id.promotion_title_tv))
                .setText(newUser ? R.string.promotion_new_user_title : R.string.promotion_title);
        getContentView().findViewById(R.id.promotion_go_tv).setOnClickListener(v -> {
            // Dismissing first leaves the store on screen without this popup left over it.
            dismiss();
            activity.showStore(false);
        });
        getContentView().findViewById(R.id.promotion_close_tv).setOnClickListener(v -> dismiss());
    }
}
