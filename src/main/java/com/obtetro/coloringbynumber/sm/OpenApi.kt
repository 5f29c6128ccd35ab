/*
 * Sends the device risk query as a form POST and hands the result to an API gateway SDK callback.
 * rtaQueryActivation collects the parameters into the SDK's ApiRequest, copies its form parameters
 * into an OkHttp form body and posts that to the fixed host. The reply is wrapped into an
 * ApiResponse, so callers keep the SDK callback interface. toMap turns text such as a response
 * body into a map.
 */
package com.obtetro.coloringbynumber.sm

import android.content.Context
import com.alibaba.cloudapi.sdk.enums.HttpMethod
import com.alibaba.cloudapi.sdk.enums.ParamPosition
import com.alibaba.cloudapi.sdk.model.ApiCallback
import com.alibaba.cloudapi.sdk.model.ApiRequest
import com.alibaba.cloudapi.sdk.model.ApiResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * The device risk query (RTA activation) through the API gateway.
 */
object OpenApi {
    private const val HOST = "https://api.coloring.example"
    private const val RTA_QUERY_ACTIVATION = "/rta/queryActivation"

    /**
     * One client is shared by all calls, so OkHttp pools connections and threads across queries.
     */
    private val client = OkHttpClient()

    fun rtaQueryActivation(
        context: Context,
        accessKey: String,
        appId: String,
        deviceId: String,
        ip: String,
        advertisingId: String,
        apputm: String,
        callback: ApiCallback
    ) {
        val request = ApiRequest(HttpMethod.POST_FORM, RTA_QUERY_ACTIVATION)
        request.addParam("accessKey", accessKey, ParamPosition.BODY, true)
        request.addParam("appId", appId, ParamPosition.BODY, true)
        request.addParam("deviceId", deviceId, ParamPosition.BODY, true)
        request.addParam("ip", ip, ParamPosition.BODY, false)
        request.addParam("advertisingId", advertisingId, ParamPosition.BODY, false)
        request.addParam("apputm", apputm, ParamPosition.BODY, false)
        val form = FormBody.Builder()
        // A parameter may hold several values; each is added as its own form field under the same
        // name.
        for ((name, values) in request.formParams) {
            for (value in values) form.add(name, value)
        }
        client.newCall(Request.Builder().url(HOST + RTA_QUERY_ACTIVATION).post(form.build()).build())
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    callback.onFailure(request, e)
                }

                override fun onResponse(call: Call, response: Response) {
                    val apiResponse = ApiResponse(response.code, response.message, null)
                    // The body is read fully into bytes here; a missing body leaves it null.
                    apiResponse.body = response.body?.bytes()
                    callback.onResponse(request, apiResponse)
                }
            })
    }
}

/**
 * Lenient, so a map printed with toString() ({key=value, ...}) parses as well as JSON. Null when
 * the text is no map.
 */
fun toMap(json: String): Map<String, Any>? {
    // Gson maps JSON numbers in an untyped map to Double, so a value such as 3 comes back as 3.0.
    return try {
        Gson().fromJson(json, object : TypeToken<Map<String, Any>>() {}.type)
    } catch (e: Exception) {
        null
    }
}
