/*
 * Holds the unlock kinds stored in the saleType column.
 */
package com.obtetro.coloringbynumber.constant;

/**
 * How a template is unlocked (ImgInfo.saleType). 0, the value of a template without one, is free.
 */
public class SaleConstant {
    /**
     * ThemeActivity compares against this value to decide which pictures open in a locked theme.
     */
    public static final int SALE_FREE = 0;
    public static final int SALE_SUBSCRIPTION = 1;
    public static final int SALE_REWARD = 2;
    public static final int SALE_SHARE = 3;
    public static final int SALE_PURCHASE = 4;
    public static final int SALE_COLLECT = 5;
}
