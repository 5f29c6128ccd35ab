/*
 * Shares one Moshi instance, with reflective Kotlin adapters added last.
 */
package com.obtetro.coloringbynumber.sm

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object JsonUtil {

    val moshi:Moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()

}
