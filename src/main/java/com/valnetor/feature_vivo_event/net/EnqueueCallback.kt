/*
 * Adapts Retrofit's Callback to ApiCallback by sending each outcome to one handler. Responses are
 * sorted by HTTP status range, and failures by whether the throwable is an IOException. A null
 * ApiCallback turns every outcome into a no-op. Any exception thrown inside a handler is caught
 * and printed instead of reaching Retrofit.
 */
package com.valnetor.feature_vivo_event.net

import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EnqueueCallback : Callback<Any> {
    private val callback: ApiCallback<Any>?

    constructor(callback: ApiCallback<Any>?) {
        this.callback = callback
    }

    override fun onResponse(
        call: Call<Any>,
        response: Response<Any>
    ) {
try {
    val status = response.code()
    if (status >= 200 && status < 300) {
        if (null != callback) { //状态为200-299都属于成功
            callback.success(response)
        }
    } else if (status == 401) {
        if (null != callback) { //状态为401代表没有认证权限
            callback.unauthenticated(response)
        }
    } else if (status >= 400 && status < 500) {
        if (null != callback) { //状态为400-499代表客户参数异常
            callback.clientError(response)
        }
    } else if (status >= 500 && status < 600) {
        if (null != callback) { //状态为500-599服务器异常
            callback.serverError(response)
        }
    } else {
        if (null != callback) { //其他情况未知错误
            callback.unexpectedError(RuntimeException("Unexpected response $response"))
        }
    }
} catch (e: Exception) {
    e.printStackTrace()
}
    }

    override fun onFailure(
        call: Call<Any>,
        t: Throwable
    ) {
        try {
        // An IOException marks a transport problem such as a timeout. Any other throwable goes to
        // unexpectedError.
        if (t is IOException) {
            if (null != callback) {
                callback.networkError(t) //网络请求异常
            }
        } else {
            if (null != callback) {
                callback.unexpectedError(t) //其他情况未知错误
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    }
}
