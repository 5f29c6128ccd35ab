/*
 * Takes the callbacks the WeChat SDK sends to this activity and relays them to listeners on
 * WeChatUtil. Both onCreate and onNewIntent give the intent to a freshly created API object, which
 * dispatches to onReq or onResp. In onResp, share responses are reduced to a boolean, login
 * authorization responses to a status string with the code, and the activity closes afterwards.
 */
package com.calvofen.by.number.paint.ly.pixel.art.cn.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.meldevio.WeChatUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onResp(resp: BaseResp?) {

        if (resp != null) {
            // ERR_OK is the only code that reports true. All other codes, including ones not
            // listed, report false, and the call is skipped when no listener is set.
            if (resp is SendMessageToWX.Resp) {
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        WeChatUtil.onShareResult?.onShareResult(true)
                    }

                    BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_COMM, BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        WeChatUtil.onShareResult?.onShareResult(false)
                    }

                    else -> WeChatUtil.onShareResult?.onShareResult(false)
                }
            }

            // The code is passed on only for ERR_OK. For example, ERR_AUTH_DENIED yields ("error",
            // "") and ERR_USER_CANCEL yields ("cancel", "").
            if (resp is SendAuth.Resp) {
                val code = resp.code
                // 根据返回结果进行处理
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_COMM -> {
                        WeChatUtil.sLogInListener?.onLogInResult("error", "")
                    }

                    BaseResp.ErrCode.ERR_OK -> WeChatUtil.sLogInListener?.onLogInResult("success", code)
                    BaseResp.ErrCode.ERR_USER_CANCEL -> WeChatUtil.sLogInListener?.onLogInResult("cancel", "")
                    else -> WeChatUtil.sLogInListener?.onLogInResult("error", "")
                }
            }
            // The activity closes for any non-null response, whatever its type. A null response
            // leaves it open.
            this@WXEntryActivity.finish()
        }
    }

    override fun onReq(req: BaseReq?) {
        if (req != null) {
            // Incoming requests are only logged, with the openId and type joined with no
            // separator.
            WeChatUtil.logE(msg = "${req.openId}${req.type}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // This covers a reused instance receiving a new intent. Without it, that result would not
        // be dispatched to onResp.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(intent, this)
    }
}
