/*
 * Adapts a Retrofit Call to ApiCall. enqueue starts the request and hands each outcome to
 * EnqueueCallback, which picks the ApiCallback method; onComplete follows in the same block, run
 * on the executor when one is given.
 */
package com.valnetor.feature_vivo_event.net

import java.util.concurrent.Executor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Wraps a Retrofit Call. The callbacks run on the executor when there is one, otherwise on
 * OkHttp's thread.
 */
@Suppress("UNCHECKED_CAST")
class ApiCallAdapter<T>(
    private val call: Call<T>,
    private val callbackExecutor: Executor?
) : ApiCall<T> {

    override fun enqueue(callback: ApiCallback<T>) {
        // Cast to Any so that one EnqueueCallback serves every response type; these unchecked
        // casts are what the annotation suppresses.
        val enqueueCallback = EnqueueCallback(callback as ApiCallback<Any>)
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                execute {
                    enqueueCallback.onResponse(call as Call<Any>, response as Response<Any>)
                    callback.onComplete()
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                execute {
                    enqueueCallback.onFailure(call as Call<Any>, t)
                    callback.onComplete()
                }
            }
        })
    }

    private fun execute(block: () -> Unit) {
        if (callbackExecutor != null) {
            callbackExecutor.execute(block)
        } else {
            // With no executor, the block runs on the thread that delivered Retrofit's callback.
            block()
        }
    }
}
