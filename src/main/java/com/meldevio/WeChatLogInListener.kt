/*
 * Callback contract for a WeChat login authorization result and its API code.
 */
package com.meldevio

interface WeChatLogInListener {
    /**
     * 登录授权结果监听
     * @param res 结果
     *
     * @param apiCode api 接口返回的 code
     */
    fun onLogInResult(res: String, apiCode: String)
}
