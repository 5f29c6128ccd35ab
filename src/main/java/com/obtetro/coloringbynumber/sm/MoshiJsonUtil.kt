/*
 * Extension helpers convert between objects, maps and JSON text through the shared Moshi instance,
 * returning an empty string or null instead of throwing. Two more helpers format Doubles for
 * display.
 */
package com.obtetro.coloringbynumber.sm

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.text.DecimalFormat

fun Any.toJsonString() = try {
    // The adapter is chosen by the value's runtime class.
    JsonUtil.moshi.adapter<Any>(this::class.java).toJson(this)
} catch (e:Exception) {
    ""
}

fun <T> String.toObject(clazz: Class<T>): T? {
    return try {
        JsonUtil.moshi.adapter(clazz).fromJson(this)
    } catch (e:Exception) {
        null
    }
}

fun String.toMap() : Map<String, Any>? {
    return try {
        val type = Types.newParameterizedType(
            MutableMap::class.java,
            String::class.javaObjectType,
            Any::class.java
        )
        val adapter: JsonAdapter<*> = JsonUtil.moshi.adapter<Any>(type)
        // Moshi reads JSON numbers in such a map as Double.
        adapter.fromJson(this) as Map<String, Any>
    } catch (e:Exception) {
        null
    }
}

fun mapJson(vararg pair : Pair<String, Any>):String? {
    return try {
        mapOf(*pair).toJsonString()
    } catch (e:Exception) {
        null
    }
}

fun Any?.toEasyString(): String {
    try {
        if (this is Double) {
            // With the pattern "#" there are no decimals and rounding is half-even, so 2.5 gives
            // "2" and 3.7 gives "4".
            val format = DecimalFormat("#")
            return format.format(this)
        }
    } catch (e:Exception) {

    }
    // Any value that is not a Double, null included, uses toString, so null gives "null".
    return this.toString()
}

fun Any?.toMoneyEasyString(): String {
    try {
        if (this is Double) {
            // Keeps at most two decimals and drops trailing zeros, so 1.50 gives "1.5" and 2.0
            // gives "2".
            val format = DecimalFormat("#.##")
            return format.format(this)
        }
    } catch (e:Exception) {

    }
    return this.toString()
}
