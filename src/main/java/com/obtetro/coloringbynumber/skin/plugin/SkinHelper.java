/*
 * An eagerly built singleton that applies the skin colour to the views a screen registers.
 */
package com.obtetro.coloringbynumber.skin.plugin;

import android.app.Activity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import six.secai.gongju.R;

/**
 * Gives the skinnable views of a screen the colours of the app skin.
 */
public class SkinHelper {

    private static final SkinHelper INSTANCE = new SkinHelper();

    public static SkinHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Only a TabLayout is changed, getting the selected-text colour as its indicator; any other
     * view passes through untouched.
     */
    public void addSkinView(Activity activity, View view) {
        if (view instanceof TabLayout) {
            ((TabLayout) view).setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.main_tab_text_select_color));
        }
    }
}
