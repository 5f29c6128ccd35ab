/*
 * A full-screen, non-focusable mask with a progress bar and a percent label that setProgress keeps
 * in step. It has no close view, so the caller dismisses it when saving ends.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import six.secai.gongju.R;

/**
 * Full-screen mask showing how far the artwork video is saved (0..100).
 */
public class SaveProgressPopupWindow extends PopupWindow {
    private final ProgressBar mProgressBar;
    private final TextView mProgressTv;

    public SaveProgressPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popupwindow_save_progress, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = getContentView();
        mProgressBar = view.findViewById(R.id.save_progress_pb);
        mProgressTv = view.findViewById(R.id.save_progress_tv);
        // With clipping off, the window may extend past the screen's bounds, so the mask can reach
        // the edges.
        setClippingEnabled(false);
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
        // The label shows the value as given, so 42 becomes "42%". The bar clamps to its own
        // range; the label does not.
        mProgressTv.setText(progress + "%");
    }
}
