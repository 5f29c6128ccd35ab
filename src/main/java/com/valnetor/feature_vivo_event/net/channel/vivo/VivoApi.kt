/*
 * Declares two endpoints and builds one shared Retrofit service for them on first use. A String
 * request body goes through the custom converter and is sent as application/json. Replies are
 * parsed by Gson. ErrorHandlingCallAdapterFactory turns each method's Retrofit call into the
 * declared ApiCall.
 */
package com.valnetor.feature_vivo_event.net.channel.vivo

import com.valnetor.feature_vivo_event.bean.TokenBean
import com.valnetor.feature_vivo_event.bean.VivoResultBean
import com.valnetor.feature_vivo_event.net.ApiCall
import com.valnetor.feature_vivo_event.net.ErrorHandlingCallAdapterFactory
import com.valnetor.feature_vivo_event.net.URLConfig
import java.lang.reflect.Type
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface VivoApi {

    /**
     * Trades the stored refresh token for new tokens; all three values travel in the query string.
     */
    @GET(URLConfig.VIVO_REFRESH_TK)
    fun refreshToken(
        @Query("client_id") clientId: String,
        @Query("client_secret") clientSecret: String,
        @Query("refresh_token") refreshToken: String
    ): ApiCall<TokenBean?>

    /**
     * dataList is the JSON request body, sent as it is.
     */
    @POST(URLConfig.VIVO_UPLOAD_USERINFO)
    fun uploadUserInfo(
        @Query("access_token") accessToken: String,
        @Query("timestamp") timestamp: String,
        @Query("nonce") nonce: String,
        @Body dataList: String
    ): ApiCall<VivoResultBean?>

    companion object {
        // by lazy builds the client once, on the first getApiService call, and synchronises that
        // first build by default.
        private val service: VivoApi by lazy {
            Retrofit.Builder()
                .baseUrl(URLConfig.VIVO_BASE_URL)
                .addConverterFactory(object : Converter.Factory() {
                    override fun requestBodyConverter(
                        type: Type,
                        parameterAnnotations: Array<Annotation>,
                        methodAnnotations: Array<Annotation>,
                        retrofit: Retrofit
                    ): Converter<*, RequestBody>? {
                        // Returning null lets Retrofit try the next factory, so non-String bodies
                        // fall through to Gson. This factory is registered first so that a String
                        // body is not turned into a quoted JSON string by Gson.
                        if (type != String::class.java) return null
                        return Converter<String, RequestBody> { it.toRequestBody("application/json".toMediaType()) }
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(ErrorHandlingCallAdapterFactory())
                .build()
                .create(VivoApi::class.java)
        }

        fun getApiService(): VivoApi = service
    }
}
