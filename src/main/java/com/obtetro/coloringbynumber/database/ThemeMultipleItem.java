/*
 * itemType is private and has no setter, so only the JSON read sets it; a row without it reads 0,
 * which matches none of the listed layouts. The other parts are public and nullable, and a row
 * fills only the part its type needs, so callers should read imgInfo only for picture cells.
 * StoryFragment lays out types above 4 as one-column cells and all other types as full-width rows.
 */
package com.obtetro.coloringbynumber.database;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of a theme or story page, read by Gson from the theme's JSON (keys = field names). The
 * item type (1-9) picks the row layout: 1 header, 2 link, 3 free/share tab, 4 update header,
 * 5-9 picture cells (imgInfo).
 */
public class ThemeMultipleItem implements MultiItemEntity {
    private int itemType;
    public Header header;
    public Link link;
    public ImgInfo imgInfo;
    public String actionUrl;
    public String pic_info;
    public boolean hideTab;
    public float aspectRatio;

    @Override
    public int getItemType() {
        return itemType;
    }

    public static class Header {
        public String title;
        public String themeNumber;
        public String author;
        public String detail;
        public String info;
        public String type_2;
        public String thumbnail;
        public String bgStart;
        public String bgEnd;
        public boolean isEnd;
        public boolean isAudio;
        public boolean isSpecialTheme;
        public int android_iap;
        public String amount;
    }

    public static class Link {
        public String leftIcon;
        public String leftText;
        public String rightText;
    }
}
