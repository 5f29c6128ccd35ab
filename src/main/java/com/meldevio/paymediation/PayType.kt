/*
 * Payment channels, each carrying a Chinese display name for presentation.
 */
package com.meldevio.paymediation

enum class PayType(val displayName: String) {
    WECHAT("微信"),
    ALIPAY("支付宝"),
    UNIONPAY("银联"),
}
