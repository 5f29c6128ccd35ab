/*
 * Builds signed JSON report requests, posts them to a reporting endpoint, and unpacks the replies.
 * reportData2Server runs reportData2ServerResponse on the IO dispatcher, which posts the body
 * built by getRequestBody. getRequestBody adds header fields, base64-encodes the payload and signs
 * the fields added so far with sign, which hashes them through md5Str. Payload strings use a
 * base64 variant in which '/', '+' and '=' become '|', '_' and '@', and base64Decode reverses it.
 * The uid is created once and kept in ServerSPF, so later reports reuse it.
 */
package com.obtetro.coloringbynumber.logIn

import android.util.Base64
import com.obtetro.coloringbynumber.tools.LogUtils
import com.tapque.ads.AppColorDreamer
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TreeMap
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object ServerUtil {
    private const val SOCIAL_KEY = "YOUR_SOCIAL_KEY"
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private val sdf: ThreadLocal<SimpleDateFormat> = ThreadLocal.withInitial { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH) }
    const val GAME_ID = "2"
    private const val REPORT_URL = "http://api.coloring.example/game/report"

    /**
     * 获取流水信息
     */
    @JvmStatic
    fun getRequestBody(eventType: String, data: String): RequestBody {
        val reportJson = JSONObject()
        reportJson.put("#version", "1.0.0")
        reportJson.put("type", eventType)
        var uid = ServerSPF.uid
        // A null or empty uid is replaced with a random UUID and saved, so every later call sends
        // the same uid.
        if (uid.isNullOrEmpty()) {
            uid = UUID.randomUUID().toString()
            ServerSPF.uid = uid
        }
        reportJson.put("uid", uid)
        reportJson.put("cid", ServerSPF.cid)

        reportJson.put("t", sdf.get().format(System.currentTimeMillis()))
        reportJson.put("data", base64Encode(data))
        // The signature covers only the fields put before this line, so pkg and pver are outside
        // it, and moving any put across this line changes the hash.
        reportJson.put("#auth", sign(reportJson)) //设置签名
        reportJson.put("pkg", AppColorDreamer.getInstance().packageName)
        reportJson.put("pver", "1.0.3")
        LogUtils.Loge("CJY==server==reportJson", "$reportJson==$data")
        LogUtils.Loge("CJY==server==reportJson", reportJson)
        return reportJson.toString().toRequestBody("application/json".toMediaTypeOrNull())
    }

    @JvmStatic
    fun getUserInfoData(
        pt: String,
        openId: String = "",
        nickName: String = "",
        profileUrl: String = "",
        province: String = "",
        city: String = "",
        gender: Int = -1,
        unionId: String = "",
    ): String {
        // Only Nickname is base64-encoded; gender defaults to -1 when not given.
        val data = JSONObject()
        data.put("pt", pt)
        data.put("openid", openId)
        data.put("Nickname", base64Encode(nickName))
        data.put("AvatarURL", profileUrl)
        data.put("Province", province)
        data.put("City", city)
        data.put("Gender", gender)
        data.put("unionid", unionId)
        return data.toString()
    }


    /**
     * 签名算法
     */
    private fun sign(jsonObject: JSONObject): String {
        val builder = StringBuilder()
        // Each key is followed directly by its value with no separator, so type=a and uid=b add
        // "typeauidb", and the hash depends on the order keys() yields.
        for (jsonKey in jsonObject.keys()) {
            builder.append(jsonKey).append(jsonObject[jsonKey])
        }
        builder.append("YOUR_SIGN_SALT")
        return md5Str(builder.toString().toByteArray()).lowercase(Locale.CHINA)
    }

    @JvmStatic
    fun socialSign(treeMap: TreeMap<String, Any>): String {
        val builder = StringBuilder()
        // TreeMap yields sorted keys, so {b=2, a=1} always becomes "a=1b=2" before the key is
        // appended.
        for (jsonKey in treeMap.keys) {
            builder.append(jsonKey).append("=").append(treeMap[jsonKey])
        }
        builder.append(SOCIAL_KEY)
        return md5Str(builder.toString().toByteArray()).lowercase(Locale.CHINA)
    }


    /**
     * 返回base64 编码
     */
    @JvmStatic
    fun base64Encode(str: String): String {
        val bytes = Base64.encode(str.toByteArray(), Base64.NO_WRAP)
        // For example, "a" encodes to "YQ==" and is sent as "YQ@@".
        return String(bytes).replace("/", "|").replace("+", "_").replace("=", "@")
    }

    /**
     * 返回base64 解码
     */
    fun base64Decode(str: String): String {
        // The substitutions are undone before decoding, so "YQ@@" becomes "YQ==" and decodes to
        // "a".
        val bytes = Base64.decode(
            str.replace("|", "/").replace("_", "+").replace("@", "="),
            Base64.NO_WRAP
        )
        return String(bytes)
    }

    /**
     * 返回MD5格式
     */
    private fun md5Str(buffer: ByteArray): String {
        val digits = charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
        )
        val mdInst = MessageDigest.getInstance("MD5").apply {
            update(buffer)
        }
        val digest = mdInst.digest()
        val len = digest.size
        // another way to convert the byte array to hex
        val sb = CharArray(len shl 1)
        var j = 0
        var i = 0
        while (i < len) {
            // toInt sign-extends negative bytes, so the mask keeps only the nibble; byte 0xAB
            // (-85) gives 'a' then 'b'.
            sb[j++] = digits[digest[i].toInt() ushr 4 and 0x0f]
            sb[j++] = digits[digest[i].toInt() and 0x0f]
            i++
        }
        return String(sb)
    }

    /**
     * 上报请求, 返回服务器应答原文
     */
    private fun reportData2ServerResponse(eventType: String, data: String): String? {
        val request = Request.Builder().url("$REPORT_URL?gameid=$GAME_ID")
            .post(getRequestBody(eventType, data)).build()
        // execute blocks, so this must run off the main thread; a missing body returns null.
        return OkHttpClient().newCall(request).execute().body?.string()
    }

    /**
     * 执行上报数据到服务器的操作
     */
    suspend fun reportData2Server(eventType: String, data: String): String {
        var retStr = "error"
        // A network or request failure returns "error" at once.
        val responseText: String? = try {
            withContext(Dispatchers.IO) { reportData2ServerResponse(eventType, data) }
        } catch (e: Exception) {
            LogUtils.Loge("CJY==server==response", e.message)
            return retStr
        }
        if (responseText == null) {
            return retStr
        }
        try {
            val response = JSONObject(responseText)
            val state = response.getString("state")
            // Any state other than ok leaves retStr as "error"; save events return msg as is,
            // others return decoded data.
            if ("ok".equals(state, ignoreCase = true)) {
                retStr = if ("save".equals(eventType, true)) {
                    response.getString("msg")
                } else {
                    base64Decode(response.getString("data"))
                }
            }
            LogUtils.Loge("CJY==server==response", "$eventType==$retStr")
        } catch (e: Exception) {
            LogUtils.Loge("CJY==server==response", e.message)
        }
        return retStr
    }

}
