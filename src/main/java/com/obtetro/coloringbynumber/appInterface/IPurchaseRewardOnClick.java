/*
 * Called with the PurchaseBean of the tapped reward row.
 */
package com.obtetro.coloringbynumber.appInterface;

import com.obtetro.coloringbynumber.pay.PurchaseBean;

/**
 * The store's "watch a video for hints" row was tapped.
 */
public interface IPurchaseRewardOnClick {

    void onPurchaseRewardClick(PurchaseBean purchaseBean);
}
