/*
 * Issues asynchronous requests to the vivo marketing API through VivoApi's service. One call
 * uploads user behaviour data, and the other renews the OAuth tokens stored via TokenSp. Both
 * enqueue an ApiCallback and override only success, so other outcomes go to ApiCallback's own
 * methods. refreshToken reads the stored refresh token and writes back both new tokens.
 */
package com.valnetor.feature_vivo_event.net

import android.content.Context
import android.util.Log
import com.valnetor.feature_vivo_event.bean.TokenBean
import com.valnetor.feature_vivo_event.bean.TokenSp
import com.valnetor.feature_vivo_event.bean.VivoResultBean
import com.valnetor.feature_vivo_event.net.channel.vivo.VivoApi
import retrofit2.Response

object ApiPresent {
    /**
     * This is compared with the code field inside response bodies, not with the HTTP status.
     */
    const val SUCCESS_CODE: Int = 200
    fun uploadViVoUserInfo(
        context: Context,
        accessToken: String,
        timestamp: String,
        nonce: String,
        advertiser_id: String,
        dataList: String
    ) {
        VivoApi.getApiService().uploadUserInfo(
            accessToken, timestamp, nonce, dataList
        ).enqueue(object : ApiCallback<VivoResultBean?> {
            override fun success(response: Response<VivoResultBean?>?) {
                super.success(response)
                // The response may be null or have no body, so bean is nullable, and the log then
                // prints null.
                val bean: VivoResultBean? = response?.body()
                Log.d("yuzhou", "vivo用戶數據上傳返回$bean")
                if (bean?.code != SUCCESS_CODE) {
                    bean?.code
                }
            }

            override fun onComplete() {

            }
        })
    }


    /**
     * Sends the client ID, the secret and the stored refresh token. enqueue returns at once, and
     * the new tokens are saved later, in the callback.
     */
    fun refreshToken(context: Context) {
        VivoApi.getApiService()
            .refreshToken(
                URLConfig.ID,
                URLConfig.SEC,
                TokenSp.getReToken(context)
            )
            .enqueue(object : ApiCallback<TokenBean?> {
                override fun success(response: Response<TokenBean?>?) {
                    super.success(response)
                    val bean: TokenBean? = response?.body()
                    Log.d("ads", "vivo刷新token返回$bean")
                    // A missing body or a code other than 200 leaves the stored tokens unchanged,
                    // so the old refresh token is sent again on the next call.
                    if (bean == null) return
                    if (bean.code == SUCCESS_CODE) {
                        // Both tokens are replaced from the same response, which keeps the stored
                        // pair consistent.
                        TokenSp.setToken(context, bean.data.access_token)
                        TokenSp.setReToken(context, bean.data.refresh_token)
                    }
                }

                override fun onComplete() {

                }
            })
    }

}
