/*
 * Wraps three WeChat open SDK requests whose answers arrive later in another activity. Each public
 * entry first stores its listener in a field of this object, so that the activity can find it, and
 * then sends the request. A newer call of the same kind replaces the older listener. Every request
 * builds a fresh IWXAPI through getApi. Pay first fetches a signed prepay order from ORDER_URL on
 * a worker thread, then sends it from the main thread.
 */
package com.meldevio

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

/**
 * WeChat open SDK calls: log-in, photo share and pay. The results come back through the wxapi
 * activities, which hand them to the listeners held here.
 */
object WeChatUtil {
    private const val APP_ID = "YOUR_WECHAT_APP_ID"
    private const val ORDER_URL = "http://payment.example/api/wxorder"

    /**
     * Shared by every caller, so the last login, share or pay call decides who gets the next
     * result.
     */
    var sLogInListener: WeChatLogInListener? = null
    var onShareResult: OnShareResultListener? = null
    var onPayResult: OnPayResultListener? = null

    /**
     * Creates and registers a new API object on each call; nothing is cached between requests.
     */
    private fun getApi(context: Context): IWXAPI {
        val api = WXAPIFactory.createWXAPI(context, APP_ID, true)
        api.registerApp(APP_ID)
        return api
    }

    fun logE(tag: String = "WeChatUtil", msg: String) {
        Log.e(tag, msg)
    }

    /**
     * Even this check builds and registers a full API object.
     */
    @JvmStatic
    fun isWxAppInstall(context: Context): Boolean = getApi(context).isWXAppInstalled

    /**
     * Sends the auth request; WXEntryActivity passes the code on to the listener.
     */
    @JvmStatic
    fun getAccessToken(context: Context, listener: WeChatLogInListener) {
        // Stored before the request leaves, because the code comes back in WXEntryActivity, not
        // through this call.
        sLogInListener = listener
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "log_in"
        getApi(context).sendReq(req)
    }

    /**
     * @param scene 1 (SendMessageToWX.Req.WXSceneTimeline) shares to the moments; any other value (the
     * campaign page passes 4 for its friends button) to a chat with a friend
     * @param thumbSize side of the square thumbnail in px
     */
    @JvmStatic
    fun sharePhoto2WX(context: Context, scene: Int, transaction: String, bitmap: Bitmap, thumbSize: Int, listener: OnShareResultListener) {
        onShareResult = listener
        val msg = WXMediaMessage(WXImageObject(bitmap))
        // The thumbnail is the whole bitmap scaled to a square, e.g. an 800×600 photo with
        // thumbSize 150 becomes a 150×150 thumb.
        msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, thumbSize, thumbSize, true))
        val req = SendMessageToWX.Req()
        // The clock suffix makes every share's transaction distinct, even when callers pass the
        // same prefix twice.
        req.transaction = transaction + System.currentTimeMillis()
        req.message = msg
        req.scene = if (scene == SendMessageToWX.Req.WXSceneTimeline) scene else SendMessageToWX.Req.WXSceneSession
        getApi(context).sendReq(req)
    }

    /**
     * Asks the payment server for a prepay order, then hands it to WeChat; WXPayEntryActivity
     * reports the result. A failed order reports -1.
     */
    @JvmStatic
    fun weChatPay(activity: Activity, userId: String, content: String, price: Double, notifyUrl: String, listener: OnPayResultListener) {
        onPayResult = listener
        // OkHttp's execute blocks, so the order request runs on a thread of its own; each call
        // starts a new thread and a new client.
        Thread {
            try {
                val body = FormBody.Builder().add("user_id", userId).add("content", content)
                    .add("price", price.toString()).add("notify_url", notifyUrl).build()
                val response = OkHttpClient().newCall(Request.Builder().url(ORDER_URL).post(body).build()).execute()
                // A body that is not JSON, or that lacks any of the six keys read below, throws
                // and ends in the catch.
                val json = JSONObject(response.body!!.string())
                val req = PayReq()
                req.appId = APP_ID
                req.partnerId = json.getString("partnerid")
                req.prepayId = json.getString("prepayid")
                req.nonceStr = json.getString("noncestr")
                req.timeStamp = json.getString("timestamp")
                req.packageValue = json.getString("package")
                req.sign = json.getString("sign")
                // Only the SDK request goes back to the main thread; the network work stays on the
                // worker.
                activity.runOnUiThread { getApi(activity).sendReq(req) }
            } catch (e: Exception) {
                logE(msg = "pay order: ${e.message}")
                // Uses the listener argument, the same object stored in onPayResult, and calls it
                // on the main thread.
                activity.runOnUiThread { listener.onPayResult(-1) }
            }
        }.start()
    }
}
