/*
 * Runs the whole Alipay flow on a new worker thread, the order request and PayTask included, then
 * hands one code to onResult on the main thread. Every failure before or inside the pay flow
 * collapses into RESULT_FAILED, so the caller sees only a number.
 */
package com.meldevio.alipay

import android.app.Activity

import com.alipay.sdk.app.PayTask

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Alipay: the payment server signs the order, PayTask pays it, and the resultStatus
 * (9000 paid, 6001 cancelled, others failed) comes back on the main thread.
 */
object AliPay {
    private const val ORDER_URL = "http://payment.example/api/aliorder"
    private const val RESULT_FAILED = 4000

    fun aliPay(activity: Activity, userId: String, price: String, content: String, onResult: (Int) -> Unit) {
        Thread {
            val resultCode = try {
                val body = FormBody.Builder().add("user_id", userId).add("content", content)
                    .add("price", price).build()
                val response = OkHttpClient().newCall(Request.Builder().url(ORDER_URL).post(body).build()).execute()
                val orderInfo = response.body!!.string()
                // A non-2xx reply or an empty order string counts as failed, and the pay flow
                // never opens.
                if (!response.isSuccessful || orderInfo.isEmpty()) {
                    RESULT_FAILED
                } else {
                    // A missing or non-numeric resultStatus also gives RESULT_FAILED, e.g. "abc"
                    // makes toIntOrNull return null, which turns into 4000.
                    PayTask(activity).payV2(orderInfo, true)["resultStatus"]?.toIntOrNull() ?: RESULT_FAILED
                }
            } catch (e: Exception) {
                RESULT_FAILED
            }
            activity.runOnUiThread { onResult(resultCode) }
        }.start()
    }
}
