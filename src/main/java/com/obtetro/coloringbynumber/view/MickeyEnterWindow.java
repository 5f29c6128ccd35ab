/*
 * A full-screen, focusable popup inflated from pop_mickey_enter. The enter view closes the popup
 * and then launches MickeyActivity with the source "pop". The close view only dismisses.
 */
package com.obtetro.coloringbynumber.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivity;

import six.secai.gongju.R;

/**
 * Invites the user into the Mickey event; the picture opens the event screen.
 */
public class MickeyEnterWindow extends PopupWindow {

    public MickeyEnterWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_mickey_enter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        getContentView().findViewById(R.id.mickey_enter_tv).setOnClickListener(v -> {
            // The popup is dismissed first, so it is not left on the activity's window when the
            // event screen opens.
            dismiss();
            MickeyActivity.launch(activity, "pop");
        });
        getContentView().findViewById(R.id.mickey_enter_close_tv).setOnClickListener(v -> dismiss());
    }
}
