/*
 * Callback contract receiving a QQ login outcome string, the user's OpenId and profile data.
 */
package com.meldevio.tencent

interface QQLogInListener {
    /**
     * QQ 登录结果监听
     *
     * @param res 结果 {"error", "cancel", "success"}
     * @param openId OpenId
     * @param userInfo 用户信息
     */
    fun onLoginResult(res: String, openId: String, userInfo: String)
}
