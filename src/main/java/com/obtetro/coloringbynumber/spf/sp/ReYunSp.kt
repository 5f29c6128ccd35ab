/*
 * Reads and writes the risk check's cached values through AppSp, and restarts attribution once the
 * risk level allows it.
 */
package com.obtetro.coloringbynumber.spf.sp

import android.content.Context
import com.aa.base.sp.AppSp
import com.obtetro.coloringbynumber.sm.ReYunUtils

/**
 * The risk check's cached public IP and risk level.
 */
object ReYunSp {

    val ip: String?
        get() = AppSp.getStringValue("ip")

    fun setIp(ip: String) {
        AppSp.setValue("ip", ip)
    }

    fun getRiskLevel(): String? = AppSp.getStringValue("riskLevel")

    fun setRiskLevel(riskLevel: String) {
        AppSp.setValue("riskLevel", riskLevel)
    }

    /**
     * Called once the risk level is known not to be "reject": starts the attribution SDK.
     */
    fun retryInit(context: Context) {
        // The reject flag is cleared before init, so init runs with it already false.
        ReYunUtils.userReject = false
        ReYunUtils.init(context)
    }
}
