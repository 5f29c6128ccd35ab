/*
 * Single callback that BaseActivity's store hands to PayUtils.startPay for the outcome.
 */
package com.meldevio.paymediation

interface OnPayResult {
    /**
     * 支付结果
     * @param type PayManager.PAY_SUCCESS, PAY_FAILED 或 PAY_CANCEL
     */
    fun onPayResultListener(type: Int)
}
