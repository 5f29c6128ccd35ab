/*
 * Uploads every local work to the game server, either in the background when the user is already
 * signed in or as one step of signing in.
 */
package com.obtetro.coloringbynumber.logIn

import com.google.gson.Gson
import com.obtetro.coloringbynumber.database.GreenDaoUtils
import com.obtetro.coloringbynumber.tools.Utils

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Keeps the user's works, with their filled regions, on the game server ("save" report). The
 * server merges what it is sent by imgInfoId; the Me tab's sync brings the remote works back.
 */
object ReportUtil {

    /**
     * 已登录时上传本地作品
     */
    @JvmStatic
    fun upLoadData() {
        if (ServerSPF.logInStatus == 1) {
            // The result of this upload is not returned to the caller.
            GlobalScope.launch {
                upLoadUserWorks()
            }
        }
    }

    /**
     * 登录成功: 记下登录状态并上传本地作品; 远端作品由我的页面同步恢复.
     * json is the log-in answer; the user fields are already stored from it.
     */
    suspend fun uploadAndRestoreData(json: JSONObject) {
        // The status is stored before the upload, and it stays 1 even when the upload then throws.
        ServerSPF.logInStatus = 1
        if ("error".equals(upLoadUserWorks(), ignoreCase = true)) {
            throw Exception("数据上传失败")
        }
    }

    private suspend fun upLoadUserWorks(): String {
        val works = withContext(Dispatchers.IO) {
            (GreenDaoUtils.queryUserWorks(false) + GreenDaoUtils.queryUserWorks(true)).onEach {
                val fill = File(Utils.getApp().filesDir, Utils.getSvgName(it) + "paint_fill")
                if (fill.exists()) it.paintFill = fill.readText()
            }
        }
        return ServerUtil.reportData2Server("save", Gson().toJson(works))
    }
}
