/*
 * Fills the category tabs with custom title views after the tabs exist, matching titles to tabs by
 * position.
 */
package com.obtetro.coloringbynumber.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import six.secai.gongju.R;

/**
 * The category tabs over the template pages.
 */
public class MainTitleTab extends TabLayout {

    public MainTitleTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts a title view on every tab (its colour follows the selected state). selectFirst moves
     * the selection back to the first tab; otherwise the current one stays.
     */
    public void setTabLayoutCustomView(List<String> titles, boolean selectFirst) {
        // Stops at the shorter of the tab count and the title count. For example, 5 tabs and 3
        // titles leave tabs 3 and 4 without a custom view.
        for (int i = 0; i < getTabCount() && i < titles.size(); i++) {
            Tab tab = getTabAt(i);
            if (tab == null) {
                continue;
            }
            tab.setCustomView(R.layout.item_title_tab);
            ((TextView) tab.getCustomView().findViewById(R.id.title_tab_tv)).setText(titles.get(i));
        }
        // Guarded so that an empty tab layout never has selectTab called on a missing tab.
        if (selectFirst && getTabCount() > 0) {
            selectTab(getTabAt(0));
        }
    }
}
