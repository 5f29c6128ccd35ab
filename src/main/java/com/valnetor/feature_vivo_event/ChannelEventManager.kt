/*
 * Builds one conversion record carrying the current time and the device's ANDROID_ID as user id.
 * It wraps the record in a body that names the app package and the configured source id. The JSON
 * text then goes to ApiPresent together with the stored access token, a millisecond timestamp and
 * a random nonce.
 */
package com.valnetor.feature_vivo_event

import android.provider.Settings
import android.util.Log
import com.tapque.ads.AppColorDreamer
import com.valnetor.feature_vivo_event.bean.TokenSp
import com.valnetor.feature_vivo_event.net.ApiPresent
import com.valnetor.feature_vivo_event.net.URLConfig
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reports a conversion event of this app to the vivo marketing API.
 */
class ChannelEventManager private constructor() {

    companion object {
        @JvmField
        val instance = ChannelEventManager()
    }

    fun uploadEvent(cvType: String?, eventName: String?, pointName: String?) {
        // Needs AppColorDreamer.onCreate to have run, because the context comes from its static
        // instance.
        val context = AppColorDreamer.getInstance()
        val data = JSONObject()
            .put("cvType", cvType)
            .put("cvTime", System.currentTimeMillis())
            .put("userIdType", "OTHER")
            .put("userId", Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
            .put("eventName", eventName)
            .put("pointName", pointName)
        val body = JSONObject()
            .put("srcType", "APP")
            .put("pkgName", context.packageName)
            .put("srcId", URLConfig.VIVO_DID)
            .put("dataList", JSONArray().put(data))
        Log.d("ads", "vivo上传$body")
        // The nonce is a UUID with its dashes removed, 32 hex characters. The timestamp is read
        // separately from cvTime, so the two can differ by a few milliseconds.
        ApiPresent.uploadViVoUserInfo(
            context,
            TokenSp.getToken(context),
            System.currentTimeMillis().toString(),
            UUID.randomUUID().toString().replace("-", ""),
            URLConfig.ID,
            body.toString()
        )
    }
}
