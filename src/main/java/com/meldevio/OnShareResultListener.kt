/*
 * Listener that WeChatUtil.sharePhoto2WX stores for the outcome of a share.
 */
package com.meldevio

interface OnShareResultListener {
    /**
     * 分享结果监听
     * @param success 是否分享成功
     */
    fun onShareResult(success: Boolean)
}
