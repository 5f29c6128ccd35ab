/*
 * Static grid sizes shared by the lists, recomputed only by init.
 */
package com.obtetro.coloringbynumber;

import android.content.Context;

import com.obtetro.coloringbynumber.tools.Utils;

/**
 * Sizes of the picture grids. init sets the cell size from the screen width; the Application calls
 * it at start and TemplateActivity again on a configuration change.
 */
public class TemplateConfig {

    /**
     * Pictures read from the database per page of a category.
     */
    public static final int LIMIT = 20;

    public static int templateSpanCount = 2;

    /**
     * Side of a square grid cell in px: the screen width less the list's 8 dp padding on each
     * side, shared by the columns.
     */
    public static int templateWidth;

    public static int templateHeight;

    public static void init(Context context) {
        // Example: a 1080 px wide screen, where 16 dp is 48 px, gives (1080 − 48) / 2 = 516 px per
        // cell; integer division drops an odd pixel.
        templateWidth = (Utils.getDeviceWidth(context) - Utils.dip2px(context, 16)) / templateSpanCount;
        templateHeight = templateWidth;
    }
}
