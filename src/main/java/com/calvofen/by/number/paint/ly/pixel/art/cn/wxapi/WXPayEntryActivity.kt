/*
 * Passes payment results from the WeChat SDK to WeChatUtil.onPayResult as the raw error code. The
 * intent that created the activity is given to the SDK in onCreate, and the SDK then calls onResp
 * or onReq.
 */
package com.calvofen.by.number.paint.ly.pixel.art.cn.wxapi

import android.app.Activity
import android.os.Bundle
import com.meldevio.WeChatUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onResp(resp: BaseResp?) {
        if (resp != null) {
            WeChatUtil.logE(msg = "${resp.errCode}")

            // The code is not mapped here; the listener receives values such as ERR_OK directly,
            // and then the activity closes.
            WeChatUtil.onPayResult?.onPayResult(resp.errCode)

            this@WXPayEntryActivity.finish()
        }
    }

    override fun onReq(req: BaseReq?) {
        if (req != null) {
            WeChatUtil.logE(msg = "${req.openId}${req.type}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an onNewIntent override, only the creating intent is ever handled.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(intent, this)
    }
}
