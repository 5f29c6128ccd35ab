/*
 * Initializes the Reyun analytics SDK once per process, using the app id from resources and the
 * channel name from AdUtils.
 */
package com.obtetro.coloringbynumber.sm

import android.content.Context
import com.obtetro.coloringbynumber.tools.AdUtils
import com.obtetro.coloringbynumber.tools.LogUtils
import com.tapque.analytics.Analytics
import six.secai.gongju.R

object ReYunUtils {

    var hasInit = false
    var userTriggerTapPic = false
    var userReject = true

    fun init(context: Context) {
        LogUtils.Loge("riskLevel", "$hasInit==$userTriggerTapPic==$userReject")
        // After the first call, later calls only log the flags and return.
        if (hasInit) return
        hasInit = true
        Analytics.instance().initReyun(context.applicationContext, context.getString(R.string.ry_app_id), AdUtils.getAppChannelName(context))
    }

}
