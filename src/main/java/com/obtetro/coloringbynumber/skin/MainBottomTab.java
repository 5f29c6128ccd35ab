/*
 * Builds the custom views of the home screen's bottom tabs once a pager has created the tabs.
 * initTabGif inflates one layout per tab and fills in its icon and title from two parallel arrays,
 * by position. It colours each title by the current selection and keeps the titles and the
 * calendar dot in public lists, so other code can recolour or toggle them later.
 */
package com.obtetro.coloringbynumber.skin;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.obtetro.coloringbynumber.tools.SPFUtils;

import java.util.ArrayList;
import java.util.List;

import six.secai.gongju.R;

/**
 * The bottom tabs of the home screen: templates, calendar and me, each an icon over a title.
 */
public class MainBottomTab extends TabLayout {

    /**
     * The two arrays are parallel and indexed by tab position; tabs past their length get no
     * custom view.
     */
    private static final int[] TAB_TITLES = {R.string.main_tab_template, R.string.main_tab_calendar, R.string.main_tab_me};
    private static final int[] TAB_ICONS = {R.drawable.main_tab_template, R.drawable.main_tab_calendar, R.drawable.main_tab_me};

    /**
     * The title of each tab, by tab position.
     */
    public List<TextView> mTabTv = new ArrayList<>();
    /**
     * The red dots; only the calendar tab (position 1) has one, at index 0.
     */
    public List<ImageView> mTabDots = new ArrayList<>();

    public MainBottomTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives every tab set up from the pager its icon, title and dot. The tab art is a plain
     * picture in the resources, so nothing is read from the assets.
     */
    public void initTabGif(AssetManager assetManager) {
        // Cleared first so that a repeated call replaces the references instead of appending a
        // second set.
        mTabTv.clear();
        mTabDots.clear();
        for (int i = 0; i < getTabCount() && i < TAB_TITLES.length; i++) {
            Tab tab = getTabAt(i);
            if (tab == null) {
                continue;
            }
            tab.setCustomView(R.layout.item_main_tab);
            View view = tab.getCustomView();
            ((ImageView) view.findViewById(R.id.main_tab_iv)).setImageResource(TAB_ICONS[i]);
            TextView tabTv = view.findViewById(R.id.main_tab_tv);
            tabTv.setText(TAB_TITLES[i]);
            // Only the colour at set-up time is chosen here. For example, with tab 0 selected it
            // gets the select colour and tabs 1 and 2 get the un-select colour.
            tabTv.setTextColor(getResources().getColor(i == getSelectedTabPosition()
                    ? R.color.main_tab_text_select_color : R.color.main_tab_text_un_select_color));
            mTabTv.add(tabTv);
            ImageView dot = view.findViewById(R.id.main_tab_dot);
            // The dot shows only when the stored red-dot flag is set. With fewer than two tabs,
            // mTabDots stays empty.
            if (i == 1) {
                dot.setVisibility(SPFUtils.getThemeIsShowRedDot(getContext()) ? View.VISIBLE : View.GONE);
                mTabDots.add(dot);
            }
        }
    }
}
