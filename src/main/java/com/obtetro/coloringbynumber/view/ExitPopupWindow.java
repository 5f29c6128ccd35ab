/*
 * A full-screen, focusable popup with a message and two optional buttons. The constructor fills in
 * the texts and hides empty buttons; showPop attaches the listener and shows the window at the
 * parent's window origin. Handlers are bound only in showPop, so the buttons do nothing before
 * that call. A tap never dismisses the window by itself; that is left to the listener.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import six.secai.gongju.R;

/**
 * A message with up to two buttons: the first calls goon, the second exit. A button whose text is
 * empty is not shown.
 */
public class ExitPopupWindow extends PopupWindow {

    private final TextView mGoonTv;
    private final TextView mExitTv;

    public ExitPopupWindow(Context context, String content, String goonText, String exitText) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_exit, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        View view = getContentView();
        ((TextView) view.findViewById(R.id.exit_content_tv)).setText(content);
        mGoonTv = view.findViewById(R.id.exit_goon_tv);
        mGoonTv.setText(goonText);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the button.
        mGoonTv.setVisibility(TextUtils.isEmpty(goonText) ? View.GONE : View.VISIBLE);
        mExitTv = view.findViewById(R.id.exit_ok_tv);
        mExitTv.setText(exitText);
        mExitTv.setVisibility(TextUtils.isEmpty(exitText) ? View.GONE : View.VISIBLE);
    }

    public void showPop(View parent, ExitPopListener listener) {
        // Each showPop replaces the earlier handlers, so the window can be shown again with a new
        // listener. A null listener would throw on a tap.
        mGoonTv.setOnClickListener(v -> listener.goon());
        mExitTv.setOnClickListener(v -> listener.exit());
        // NO_GRAVITY with 0,0 places the window at the top-left of the parent's window, and its
        // MATCH_PARENT size covers that window.
        showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }

    public interface ExitPopListener {
        void exit();

        void goon();
    }
}
