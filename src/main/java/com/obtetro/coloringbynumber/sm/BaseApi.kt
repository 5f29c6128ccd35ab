/*
 * Resolves the device's IP address for a callback, preferring the value cached in ReYunSp and
 * otherwise fetching it through the Api service. A successful fetch reads data.ip from the JSON
 * reply, stores it in ReYunSp and then hands it on. Every failure hands on an empty string.
 */
package com.obtetro.coloringbynumber.sm

import com.obtetro.coloringbynumber.net.Api
import com.obtetro.coloringbynumber.spf.sp.ReYunSp
import com.obtetro.coloringbynumber.tools.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object BaseApi {

    fun getIp(ipFetch: (String) -> Unit) {
        val cachedIp = ReYunSp.ip
        if (!cachedIp.isNullOrEmpty()) {
            // The cached path calls back at once on the caller's thread, while the network paths
            // post the callback to the main dispatcher.
            ipFetch(cachedIp)
        } else {
            Api.getApiService().getIp().enqueue(object:
                Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.isSuccessful) {
                        try {
                            // A null body or one that fails to parse tells the caller, as a failed
                            // lookup does, with an empty string.
                            val jsonObject = JSONObject(response.body()?.string() ?: "")
                            // A missing "data" key, or a value that is not an object, throws and
                            // ends up in the catch below.
                            val data = (jsonObject["data"] as JSONObject)
                            val ip = data["ip"].toString()
                            LogUtils.Loge("CJY==sm", "ip ip ip == $ip")
                            // The IP is stored before it is delivered, so later calls take the
                            // cached path and skip the network.
                            ReYunSp.setIp(ip)
                            GlobalScope.launch(Dispatchers.Main) {
                                ipFetch(ip)
                            }
                        } catch (exception : java.lang.Exception) {
                            GlobalScope.launch(Dispatchers.Main) {
                                ipFetch("")
                            }
                        }
                    } else {
                        GlobalScope.launch(Dispatchers.Main) {
                            ipFetch("")
                        }
                    }
                }
    
                // Transport errors, such as no connection, also deliver an empty string.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    GlobalScope.launch(Dispatchers.Main) {
                        ipFetch("")
                    }
                }
            })
        }
        
    }

}
