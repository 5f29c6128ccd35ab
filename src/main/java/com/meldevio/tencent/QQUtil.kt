/*
 * Holds the listener for one QQ login at a time: qqLogIn stores it and launches QQLogInActivity,
 * which later reports back through disposeResult.
 */
package com.meldevio.tencent

import android.app.Activity
import android.content.Intent

object QQUtil {

    private var sQQLogInListener: QQLogInListener? = null

    @JvmStatic
    fun qqLogIn(activity: Activity, sQQLogInListener: QQLogInListener) {
        this.sQQLogInListener = sQQLogInListener
        val intent=Intent(activity,QQLogInActivity::class.java)
        activity.startActivity(intent)
    }

    fun disposeResult(res: String, openId: String, userInfo: String) {
        sQQLogInListener?.onLoginResult(res, openId, userInfo)
        // Clearing the listener after the first call means each listener receives only one result.
        sQQLogInListener = null
    }
}
