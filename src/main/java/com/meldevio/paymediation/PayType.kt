package com.meldevio.paymediation

enum class PayType(val string: String) {
    WECHAT("微信"),
    ALIPAY("支付宝"),
    UNIONPAY("银联"),
}
