/*
 * A full-screen, focusable popup. The join view calls Utils.joinQQGroup with the group stored in
 * SPFUtils and then dismisses whatever the outcome; the close view only dismisses.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import six.secai.gongju.R;

/**
 * Invites the user to the players' QQ group.
 */
public class PopJoinUs extends PopupWindow {

    public PopJoinUs(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_join_us, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        getContentView().findViewById(R.id.join_us_tv).setOnClickListener(v -> {
            // The group is read at tap time, so a value stored after the popup was built is the
            // one used.
            Utils.joinQQGroup(context, SPFUtils.getQqGroup(), 2);
            dismiss();
        });
        getContentView().findViewById(R.id.join_us_close_tv).setOnClickListener(v -> dismiss());
    }
}
