/*
 * A full-screen popup offering six block backgrounds. Tapping one stores its name through
 * GameConfig.setBlockResName, shows the matching resource from GameConfig.getResIdByName on the
 * sample view if one was set, and then dismisses. The close view only dismisses.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obtetro.coloringbynumber.tools.GameConfig;

import six.secai.gongju.R;

/**
 * Picks the background of the unpainted blocks; the choice is stored in GameConfig.blockResName and
 * shown on the sample view of the settings popup.
 */
public class PopBlockBgSel extends PopupWindow {
    /**
     * These two arrays are paired by index, so name i belongs to view id i. They must keep the
     * same length and order, and a new choice needs an entry in both and a view in the layout.
     */
    private static final String[] BLOCK_NAMES = {"grayblock", "gray", "blue", "purple", "pink", "green"};
    private static final int[] BLOCK_VIEW_IDS = {R.id.block_grayblock, R.id.block_gray, R.id.block_blue,
            R.id.block_purple, R.id.block_pink, R.id.block_green};
    private ImageView mSampleView;

    public PopBlockBgSel(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_block_bg_sel, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The window adds no colour of its own, so only the layout's drawing shows.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getContentView();
        for (int i = 0; i < BLOCK_NAMES.length; i++) {
            // The loop variable i changes on every pass, so the lambda cannot capture it. Copying
            // the name to a local gives each listener its own value.
            String name = BLOCK_NAMES[i];
            view.findViewById(BLOCK_VIEW_IDS[i]).setOnClickListener(v -> {
                GameConfig.setBlockResName(name);
                // Without a sample view, the choice is still stored but nothing on screen changes.
                if (mSampleView != null) {
                    mSampleView.setImageResource(GameConfig.getResIdByName(name));
                }
                dismiss();
            });
        }
        view.findViewById(R.id.block_sel_close).setOnClickListener(v -> dismiss());
    }

    /**
     * Read when a choice is tapped, so it can be set any time before that.
     */
    public void setSampleView(ImageView sampleView) {
        mSampleView = sampleView;
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
