/*
 * Pairs a row type with its picture so the calendar adapter can choose a layout for each row; the
 * footer row is built with a null picture.
 */
package com.obtetro.coloringbynumber.fragment.calendarFragment;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.obtetro.coloringbynumber.database.ImgInfo;

/**
 * One row of the calendar list: 1 today's header, 2 month section, 3 daily picture, 4 footer.
 */
public class CalendarMultipleItem implements MultiItemEntity {
    private final int itemType;
    public ImgInfo imgInfo;

    public CalendarMultipleItem(int itemType, ImgInfo imgInfo) {
        this.itemType = itemType;
        this.imgInfo = imgInfo;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
