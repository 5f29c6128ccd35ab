/*
 * Callback WeChatUtil.weChatPay calls; gets -1 when the prepay order fails.
 */
package com.meldevio

interface OnPayResultListener {
    /**
     * 支付结果监听
     * @param resultCode 微信返回的 errCode
     */
    fun onPayResult(resultCode: Int)
}
