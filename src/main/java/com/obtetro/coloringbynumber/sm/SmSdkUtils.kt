/*
 * Sets up the SmAntiFraud SDK in the app's main process, gets a device id from it and uses that id
 * to run a risk query whose result is cached. init registers a server-id callback and also starts
 * a fallback read after 2 seconds. Whichever of the two first stores a non-empty deviceId under
 * the SmSdkUtils lock calls getDeviceInfo. getDeviceInfo returns early when ReYunSp already holds
 * a risk level; otherwise it gets the IP from BaseApi and calls OpenApi.rtaQueryActivation, with
 * hasLoadingDeviceInfo blocking a second query while one is running. The response's riskLevel and
 * detail fields are saved to ReYunSp and AppSp, and a parsed level other than "reject" leads to
 * ReYunSp.retryInit.
 */
package com.obtetro.coloringbynumber.sm

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.aa.base.sp.AppSp
import com.alibaba.cloudapi.sdk.model.ApiCallback
import com.alibaba.cloudapi.sdk.model.ApiRequest
import com.alibaba.cloudapi.sdk.model.ApiResponse
import com.obtetro.coloringbynumber.spf.sp.ReYunSp
import com.obtetro.coloringbynumber.tools.EventUtils
import com.obtetro.coloringbynumber.tools.LogUtils
import com.ishumei.smantifraud.SmAntiFraud
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Locale

object SmSdkUtils {

    private const val organization_id = "YOUR_ORGANIZATION_ID"
    private const val app_id = "YOUR_APP_ID"
    const val access_key = "YOUR_ACCESS_KEY"
    private const val public_key =
        "MIIDLzCCAhegAwIBAgIBMDANBgkqhkiG9w0BAQUFADAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wHhcNMjIwNTE2MDMwMDEwWhcNNDIwNTExMDMwMDExWjAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQC0NKma8MWHY4+FV9S+NeBZ6QjbqhNB9yR7Y/liQhA4zlMGY84jwO3JmhPkkRUyVTnFN+uW2/OepNNutYAHjR5tdyuj0W9ihQEIeX479fUmRgJAW+vDOPc6QErzwl1rhAhYCBrjnrgguDB1twdzLvwvl4lsfQQGnhoEwal9J1KdQsxkNuzlBnlZMxWkC/VnbZNizEQJ3z7TUN4dMBXtwH4Rof2oeOTl4TRoDy0VWLbR4sUcux2EycxgIkcIWjwJ7stPPQeLdGvDdJOgLLWvark+bEuKPq5RIm0qlM8tKfZqSGx8+/nvsq+Z/2ENSQF3wl7RqZBGenI6p8jbiDiYQILTAgMBAAGjUDBOMB0GA1UdDgQWBBTfZ9GYniQbpV2rtz43X+FqKbh6GjAfBgNVHSMEGDAWgBTfZ9GYniQbpV2rtz43X+FqKbh6GjAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQA81au52coa0iNBsZhh1J6lvSfHcqM75zchYde6JxbigDrc1Cg0m5EiE4AvVqWO9vx5eewiLC0QQ3vIQ4Gcuy1hfNg90jTXO70XR1r4cECjUH53uADZDXcZC8Il9Iw3XINieL3Z+2D15qE+EZJaloHYjJi3P+JUZMWNmGvEEB8UXykeJPqsM11MoCf2bfg2XngCBQ0DcENDMeyola55/k0Xvc9dHjPj8GquNotC9qRAL2TDYt4smOgYBpaFN6Y26ZjnraTIutkeYIJ/zs/ym+AaCRhlr9Jq9WJjTTDON0Uk1SCnqku3DPLxGBoenHF2jAgXo/O2va9vV/20/c+uApFR"

    /**
     * Returns versionName and versionCode as strings, reading longVersionCode on API 28 and later.
     * If only the version code read fails, versionName is still returned with an empty code; if
     * the package lookup fails, the result is ("", "").
     */
    @JvmStatic
    fun getVersionNameToVersionCode(context: Context): Pair<String, String> {
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            val versionName = packageInfo.versionName
            var versionCode = ""
            try {
                versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode.toString()
                } else {
                    packageInfo.versionCode.toString()
                }
            } catch (e: Exception) {
            }
            return Pair(versionName, versionCode)
        } catch (e: Exception) {
        }
        return Pair("", "")
    }

    /**
     * Scans the running processes for the one whose pid matches this process and returns its name,
     * or null when no entry matches.
     */
    private fun getCurProcessName(context: Context): String? {
        val pid = android.os.Process.myPid()
        val activityManager = context
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses = activityManager.runningAppProcesses

        var processName: String? = null
        for (appProcess in runningAppProcesses) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName
                break
            }
        }
        return processName
    }

    /**
     * True while a risk query is in flight. getDeviceInfo sets it, and both query callbacks and
     * init reset it, so a query that fails can be started again later.
     */
    internal var hasLoadingDeviceInfo = false

    /**
     * Does nothing unless the current process name equals the package name, so a secondary process
     * such as one named with a ":" suffix skips SDK setup. apputm is passed unchanged down to the
     * query.
     */
    fun init(context: Context,apputm: String = "toufang") {
        if (context.packageName != getCurProcessName(context)) {
            return
        }
        hasLoadingDeviceInfo = false
        // The callback is registered before create is called, so it is already in place when the
        // SDK starts.
        SmAntiFraud.registerServerIdCallback(object : SmAntiFraud.IServerSmidCallback {
            override fun onSuccess(deviceId: String?) {
                if (!deviceId.isNullOrEmpty()) {
                    // Only the first non-empty id starts a query. Later callbacks, and the fallback
                    // below, are ignored once deviceId is set.
                    synchronized(SmSdkUtils) {
                        if (SmSdkUtils.deviceId.isNullOrEmpty()) {
                            SmSdkUtils.deviceId = deviceId
                            getDeviceInfo(context, deviceId, EventUtils.getDistinctId(context),apputm)
                        }
                    }
                }
            }

            override fun onError(code: Int) {

            }
        })
        val smOption = SmAntiFraud.SmOption()
        smOption.organization = organization_id
        smOption.setAppId(app_id)
        smOption.publicKey = public_key
        SmAntiFraud.create(context, smOption)
        // Fall back to reading the device id directly if the server callback has not delivered one yet
        GlobalScope.launch {
            // Waits 2000 ms and then checks deviceId under the same lock that onSuccess uses.
            // Because of that shared lock, only one of the two paths stores the id and calls
            // getDeviceInfo.
            delay(2000)
            try {
                synchronized(SmSdkUtils) {
                    if (SmSdkUtils.deviceId.isNullOrEmpty()) {
                        SmSdkUtils.deviceId = SmAntiFraud.getDeviceId()
                        if (!SmSdkUtils.deviceId.isNullOrEmpty()) {
                            getDeviceInfo(context, SmSdkUtils.deviceId!!, EventUtils.getDistinctId(context),apputm)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * init never clears this field. Once it is set, a later init call reaches getDeviceInfo
     * through neither path.
     */
    var deviceId: String? = null

    /**
     * advertisingId receives the distinct id from EventUtils. Both callers in this file call this
     * method while holding the SmSdkUtils lock.
     */
    internal fun getDeviceInfo(context: Context, deviceId: String, advertisingId: String,apputm: String = "toufang") {
        // A saved level means a query already succeeded. The stored log JSON is replayed as user
        // properties, and then the method stops on "reject" or calls retryInit for any other
        // level, without a new network call.
        val savedRiskLevel = ReYunSp.getRiskLevel()
        if (!savedRiskLevel.isNullOrEmpty()) {
            try {
                val logJSONObject = AppSp.getStringValue("logJSONObject")
                if (!logJSONObject.isNullOrEmpty()) {
                    EventUtils.recordThinkDataUserProperty(context, JSONObject(logJSONObject))
                }
            } catch (e: Exception) {
            }
            if (savedRiskLevel == "reject") {
                return
            }
            try {
                ReYunSp.retryInit(context)
            } catch (e: Exception) {
            }
            return
        }
        // The check and the set happen together, so a call that arrives during a running query is
        // dropped rather than queued.
        if (hasLoadingDeviceInfo) {
            return
        }
        hasLoadingDeviceInfo = true
        // The IP from BaseApi's callback is sent along with the access key, app id, device id,
        // advertising id and apputm.
        BaseApi.getIp { ip ->
            OpenApi.rtaQueryActivation(
                context,
                SmSdkUtils.access_key,
                app_id,
                deviceId,
                ip,
                advertisingId,apputm,object : ApiCallback {
                    // No level is saved on failure, so the next getDeviceInfo call runs the full
                    // query again.
                    override fun onFailure(apiRequest: ApiRequest?, e: Exception) {
                        hasLoadingDeviceInfo = false
                    }

                    override fun onResponse(apiRequest: ApiRequest?, apiResponse: ApiResponse) {
                        hasLoadingDeviceInfo = false
                        val body = apiResponse.body
                        try {
                            var riskLevel = ""
                            // Parses the body, then takes records as a string and parses it a
                            // second time. If records is absent, its string is "null", which lacks
                            // "riskLevel", so the method returns without retryInit.
                            toMap(String(body, Charsets.UTF_8))?.let {
                                it["records"].toString().let {
                                    if (it.contains("riskLevel")) {
                                        toMap(it)?.let {
                                            val logStringBuilder = StringBuilder()
                                            logStringBuilder.append("\n")
                                            val logJSONObject = JSONObject()
                                            // The level is lowercased with Locale.US, so a value
                                            // of "REJECT" becomes "reject" and matches the checks
                                            // below and in the saved-level path.
                                            riskLevel = it["riskLevel"].toString().lowercase(Locale.US)
                                            LogUtils.Loge("riskLevel",riskLevel)
                                            // The level is saved before the detail fields are
                                            // read, so it stays cached even if that parsing
                                            // throws. Later calls then take the saved-level path.
                                            ReYunSp.setRiskLevel(riskLevel)
                                            logJSONObject.put("riskLevel",riskLevel)
                                            try{
                                                logJSONObject.put("code",it["code"].toString())
                                                logJSONObject.put("message",it["message"].toString())
                                                logJSONObject.put("requestId",it["requestId"].toString())
                                                it["detail"]?.let {
                                                    // If detail is not a map, this cast throws and the
                                                    // catch below skips the remaining fields and the
                                                    // AppSp save. The riskLevel check further down still
                                                    // runs.
                                                    it as Map<String, *>
                                                    val model = it["model"].toString()
                                                    logJSONObject.put("model",model)
                                                    logJSONObject.put("ip_country",it["ip_country"].toString())
                                                    logJSONObject.put("ip_city",it["ip_city"].toString())
                                                    logJSONObject.put("riskType",it["riskType"].toString())
                                                    logJSONObject.put("ip_province",it["ip_province"].toString())
                                                    val description = it["description"].toString()
                                                    logJSONObject.put("description",description)
                                                    // Each hit adds a key "hits_<model>" with the value
                                                    // "level:description". For example, model M1, level
                                                    // REVIEW and description x give hits_M1 =
                                                    // "REVIEW:x". Hits that share a model overwrite each
                                                    // other, and entries that are not maps are skipped.
                                                    it["hits"]?.run{
                                                        var descriptionStr = ""
                                                        if(this is List<*>){
                                                            for (index in 0 until this.size) {
                                                                val hit = this[index] as? Map<String, *>
                                                                hit?.let {
                                                                    val hitModel = it["model"].toString()
                                                                    val hitRiskLevel = it["riskLevel"].toString()
                                                                    val hitDescription = it["description"].toString()
                                                                    // Appends one line per hit to the builder, such as
                                                                    // "hits:0:::M1REVIEWx".
                                                                    logStringBuilder.append("hits:$index:::").append(hitModel).append(hitRiskLevel).append(hitDescription).append("\n")
                                                                    descriptionStr += "$hitDescription;"
                                                                    logJSONObject.put("hits_$hitModel","${hitRiskLevel}:${hitDescription}")
                                                                }
                                                            }
                                                        }

                                                    }
                                                    // This JSON is what the saved-level path replays
                                                    // through recordThinkDataUserProperty. It is written
                                                    // only when the response has a detail map.
                                                    AppSp.setValue("logJSONObject",logJSONObject.toString())
                                                }
                                            }catch (e: Exception){
                                            }
                                            if (riskLevel == "reject") {
                                                // The let lambdas are inline, so this return leaves
                                                // onResponse itself and skips retryInit.
                                                return
                                            }
                                        } ?: return
                                    } else {
                                        return
                                    }
                                }
                            } ?: return
                            // Reached only after a riskLevel was parsed that is not "reject".
                            try {
                                ReYunSp.retryInit(context)
                            } catch (e: Exception) {
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Any error while decoding or parsing ends the callback without
                            // retryInit. The level may or may not have been saved, depending on
                            // where the error happened.
                            return
                        }
                    }
                })
        }
    }
}
