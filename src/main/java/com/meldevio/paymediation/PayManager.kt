/*
 * Routes a payment request and translates each provider's raw result into one of three shared
 * codes. startPay stores the caller's callback in a single shared slot. It then opens PayActivity
 * for the user to choose a method when WeChat is installed, or calls Alipay directly otherwise.
 * Both paths report back through disposePayResult, which converts the code for the given PayType
 * and invokes the stored callback. Because the slot holds one callback, a new startPay replaces
 * the listener of any payment still in progress.
 */
package com.meldevio.paymediation

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.meldevio.WeChatUtil
import com.meldevio.alipay.AliPay

object PayManager {

    const val PAY_SUCCESS = 0
    const val PAY_FAILED = 1
    const val PAY_CANCEL = 2

    private var onPayResult: OnPayResult? = null

    @JvmStatic
    fun startPay(payType: PayType = PayType.ALIPAY, userId: String, activity: Activity, price: Double, content: String, url: String = "http://payment.example/api/payok", onPayResult: OnPayResult?) {
        this.onPayResult = onPayResult
        if (checkWeChatInstall(activity)) {
            val intent = Intent(activity, PayActivity::class.java)
            intent.putExtra("user_id", userId)
            intent.putExtra("price", price)
            intent.putExtra("content", content)
            intent.putExtra("url", url)
            activity.startActivity(intent)
        } else {
            AliPay.aliPay(activity, userId, price.toString(), content) { resultCode: Int ->
                disposePayResult(PayType.ALIPAY, resultCode)
            }
        }
    }

    /**
     * Java-friendly overloads: this one fills in both the ALIPAY default and the default notify
     * URL, and the next one only the URL.
     */
    @JvmStatic
    fun startPay(userId: String, activity: Activity, price: Double, content: String, result: OnPayResult?) {
        startPay(userId = userId, activity = activity, price = price, content = content, onPayResult = result)
    }

    @JvmStatic
    fun startPay(payType: PayType, userId: String, activity: Activity, price: Double, content: String, result: OnPayResult?) {
        startPay(payType = payType, userId = userId, activity = activity, price = price, content = content, onPayResult = result)
    }

    internal fun disposePayResult(payType: PayType, resultCode: Int) {
        onPayResult?.onPayResultListener(convertResultCode(payType, resultCode))
    }

    /**
     * WeChat 0 maps to PAY_SUCCESS and -2 to PAY_CANCEL; Alipay 9000 maps to PAY_SUCCESS and 6001
     * to PAY_CANCEL. Every other code, and any UNIONPAY result, becomes PAY_FAILED.
     */
    private fun convertResultCode(payType: PayType, resultCode: Int): Int {
        return when (payType) {
            PayType.WECHAT -> {
                when (resultCode) {
                    0 -> PAY_SUCCESS
                    -2 -> PAY_CANCEL
                    else -> PAY_FAILED
                }
            }
            PayType.ALIPAY -> {
                when (resultCode) {
                    9000 -> PAY_SUCCESS
                    6001 -> PAY_CANCEL
                    else -> PAY_FAILED
                }
            }
            else -> {
                PAY_FAILED
            }
        }
    }

    fun startLogIn(type: String, onLogInResult: OnLogInListener) {
        when (type) {
            "qq" -> {

            }
            "wechat" -> {

            }
        }
    }

    private fun checkWeChatInstall(context: Context): Boolean {
        return WeChatUtil.isWxAppInstall(context)
    }
}
