/*
 * Runs a QQ login through the Tencent SDK and reports the outcome to QQUtil before closing.
 * onCreate logs out any earlier session and starts the login with baseListener. When that step
 * succeeds, baseListener parses the token, expiry and openid, stores them on the SDK instance and
 * requests the user's profile. The isGetUserInfo flag, set at that point, tells onActivityResult
 * which listener receives the SDK's returned data. Every outcome goes through disposeResult, which
 * notifies QQUtil and finishes the activity.
 */
package com.meldevio.tencent

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.tencent.connect.UserInfo
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import org.json.JSONObject

class QQLogInActivity : Activity() {

    private lateinit var mTencent: Tencent
    private var isGetUserInfo = false

    private val baseListener = object :BaseListener() {
        override fun onComplete(response: Any?) {
            try {
                isGetUserInfo=true
                // A missing key or an unparsable response throws and is reported as "error".
                val jsonObject = JSONObject(response.toString())
                val token=jsonObject.getString("access_token")
                val expires=jsonObject.getString("expires_in")
                val openId=jsonObject.getString("openid")

                mTencent.setAccessToken(token,expires)
                mTencent.openId=openId
                UserInfo(this@QQLogInActivity,mTencent.qqToken).getUserInfo(userInfoListener)
            } catch (e: Exception) {
                disposeResult("error", "", "")
            }
        }
    }

    private val userInfoListener = object :BaseListener(){
        override fun onComplete(response: Any?) {
            try {
                if (response==null){
                    disposeResult("error","","")
                }else {
                    // On success, the openId and the raw profile JSON string are passed on
                    // unchanged.
                    disposeResult("success",mTencent.openId,response.toString())
                }
            } catch (e: Exception) {
                disposeResult("error", "", "")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTencent = Tencent.createInstance(getString(R.string.tencent_app_id),this
        )
        mTencent.logout(this)
        mTencent.login(this,"all", baseListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            disposeResult("error", "", "")
            return
        }
        if (isGetUserInfo) {
            Tencent.onActivityResultData(requestCode, resultCode, data, userInfoListener)
        }else{
            Tencent.onActivityResultData(requestCode, resultCode, data, baseListener)
        }

    }

    private fun disposeResult(res: String, openId: String, userInfo: String) {
        QQUtil.disposeResult(res, openId, userInfo)
        finish()
    }

    /**
     * Declared inner so its handlers can call the activity's disposeResult; subclasses override
     * only onComplete and share the cancel and error handling.
     */
    open inner class BaseListener : IUiListener {
        override fun onComplete(response: Any?) {

        }

        override fun onCancel() {
            disposeResult("cancel", "", "")
        }

        override fun onError(error: UiError?) {
            disposeResult("error", "", "")
        }

        override fun onWarning(code: Int) {

        }
    }
}
