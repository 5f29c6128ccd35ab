/*
 * Plain gift settings; each int missing from the JSON reads 0 and maskEntrance reads false.
 */
package com.obtetro.coloringbynumber.database;

/**
 * The tool gift configuration (filled by the Retrofit converter).
 */
public class ToolConfigBean {
    public int gift_fix_count;
    public int giftShowTime;
    public int gift_index;
    public int gift_count;
    public boolean maskEntrance;
}
