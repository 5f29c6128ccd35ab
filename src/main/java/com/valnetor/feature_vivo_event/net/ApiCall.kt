/*
 * Lets VivoApi methods return a call that takes an ApiCallback.
 */
package com.valnetor.feature_vivo_event.net

/**
 * A Retrofit call whose outcome is handed to an ApiCallback by HTTP status.
 */
interface ApiCall<T> {
    fun enqueue(callback: ApiCallback<T>)
}
