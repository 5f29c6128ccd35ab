/*
 * Replaces each tab's default label with a text view inflated from its own layout, one title per
 * tab in page order.
 */
package com.obtetro.coloringbynumber.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import six.secai.gongju.R;

/**
 * Title tabs of the Me tab's works pages; each tab shows its title in a custom text view.
 */
public class UserTitleSkinTabLayout extends TabLayout {

    public UserTitleSkinTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call after setupWithViewPager, titles in page order.
     */
    public void setCustomView(List<String> titles) {
        for (int i = 0; i < getTabCount() && i < titles.size(); i++) {
            Tab tab = getTabAt(i);
            // Inflated with attachToRoot false, so the tab layout only supplies layout params;
            // setCustomView below is what attaches the view to the tab.
            TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_user_title_tab, this, false);
            tv.setText(titles.get(i));
            tab.setCustomView(tv);
        }
    }
}
