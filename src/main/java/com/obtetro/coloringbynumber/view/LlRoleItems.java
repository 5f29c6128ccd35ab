/*
 * Rebuilds a horizontal row of square ImageViews, one for each icon address, and loads each one
 * through Glide. Every call clears the row first, so the row always matches the latest list.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obtetro.coloringbynumber.GlideApp;

import java.util.List;

/**
 * The row of role icons on a story cover card.
 */
public class LlRoleItems extends LinearLayout {

    public LlRoleItems(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setRoleItemsData(List<String> roleItems, int iconDimension, int offsetRight, int offsetBottom) {
        // Clearing first keeps repeated binds of the same row from piling up icons. A null list
        // leaves the row empty.
        removeAllViews();
        if (roleItems == null) {
            return;
        }
        for (String roleIcon : roleItems) {
            ImageView icon = new ImageView(getContext());
            // Each icon is iconDimension pixels square with the given right and bottom margins, so
            // the last icon also keeps its right margin.
            LayoutParams params = new LayoutParams(iconDimension, iconDimension);
            params.rightMargin = offsetRight;
            params.bottomMargin = offsetBottom;
            addView(icon, params);
            GlideApp.with(getContext()).load(roleIcon).into(icon);
        }
    }
}
