/*
 * Callback delivering an integer login result with the user's nickname, avatar URL and union ID.
 */
package com.meldevio.paymediation

interface OnLogInListener {
    /**
     * @param res 结果
     * @param nickName 昵称
     * @param profileUrl 头像地址
     * @param unionId 用户唯一ID
     */
    fun onLogInResult(res: Int, nickName: String, profileUrl: String, unionId: String)
}
