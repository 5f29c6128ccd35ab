/*
 * Field names stand for the answer's keys; fields that are never set stay at 0 and null.
 */
package com.obtetro.coloringbynumber.jsonBean;

import com.obtetro.coloringbynumber.database.ImgInfo;

import java.util.List;

/**
 * Result of a bonus link: popType 0 means nothing new was unlocked, 1 that giftList was.
 */
public class PicGiftBean {
    public int popType;
    public List<ImgInfo> giftList;
}
