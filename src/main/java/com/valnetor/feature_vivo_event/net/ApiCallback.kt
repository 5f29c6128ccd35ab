/*
 * Every outcome method defaults to doing nothing, so implementers override only the ones they
 * need. onComplete has no body and must always be written.
 */
package com.valnetor.feature_vivo_event.net

import java.io.IOException
import retrofit2.Response

/**
 * One method per outcome; EnqueueCallback picks it, then onComplete runs.
 */
interface ApiCallback<T> {
    fun success(response: Response<T>?) {}

    fun unauthenticated(response: Response<*>?) {}

    fun clientError(response: Response<*>?) {}

    fun serverError(response: Response<*>?) {}

    fun networkError(e: IOException) {}

    fun unexpectedError(t: Throwable) {}

    fun onComplete()
}
