/*
 * Builds a single Retrofit service for all of the app's HTTP calls and declares its endpoints.
 * Most endpoints take the full address through @Url, which replaces the base URL when it is
 * absolute. The config and comment endpoints return RxJava Observables, while the sign-in, time
 * and address calls return Calls that the caller must execute or enqueue.
 */
package com.obtetro.coloringbynumber.net;

import com.obtetro.coloringbynumber.database.ABConfigBean;
import com.obtetro.coloringbynumber.database.RemoteConfigureBean;
import com.obtetro.coloringbynumber.database.ToolConfigBean;
import com.obtetro.coloringbynumber.jsonBean.BaseCommentBean;
import com.obtetro.coloringbynumber.jsonBean.CommentBean;
import com.obtetro.coloringbynumber.jsonBean.ReuseOldTemplateConfigBean;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class Api {
    private static ApiService sApiService;

    /**
     * Creation is lazy and synchronized, so threads racing on first use still share one instance,
     * which is built on a default OkHttpClient.
     */
    public static synchronized ApiService getApiService() {
        if (sApiService == null) {
            sApiService = new Retrofit.Builder()
                    .baseUrl(NetUrlConfig.BASE_URL)
                    .client(new OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return sApiService;
    }

    public interface ApiService {
        @GET
        Observable<ToolConfigBean> getToolConfigBean(@Url String url);

        @GET
        Observable<RemoteConfigureBean> getRemoteConfigure(@Url String url);

        @GET
        Observable<ReuseOldTemplateConfigBean> getReuseOldTemplateConfig(@Url String url);

        @GET
        Observable<ABConfigBean> getAbTestConfigure(@Url String url);

        //服务器时间取自响应头 date
        @HEAD
        Call<Void> getServerTime(@Url String url);

        @Streaming
        @GET
        Observable<ResponseBody> downloadFileFromNet(@Url String url);

        /**
         * The CommentBean is sent as the JSON request body through the Gson converter.
         */
        @POST
        Observable<BaseCommentBean> getTemplateComment(@Url String url, @Body CommentBean commentBean);

        @GET
        Call<WeChatAccessTokenBean> weChatGetAccessToken(@Url String url, @Query("appid") String appId,
                                                         @Query("secret") String secret, @Query("code") String code,
                                                         @Query("grant_type") String grantType);

        @GET
        Call<WeChatUserBean> weChatGetUserInfo(@Url String url, @Query("access_token") String accessToken,
                                               @Query("openid") String openId);

        /**
         * This is the only endpoint whose path is fixed in the annotation; it is resolved against
         * BASE_URL unless it is absolute itself.
         */
        @GET(NetUrlConfig.ipUrl)
        Call<ResponseBody> getIp();
    }

    /**
     * Field names match the keys of the token answer, so Gson fills them directly.
     */
    public static class WeChatAccessTokenBean {
        public String access_token;
        public String openid;
    }

    public static class WeChatUserBean {
        public String openid;
        public String nickname;
        /**
         * The type is Integer rather than int, so a missing sex stays null instead of becoming 0.
         */
        public Integer sex;
        public String province;
        public String city;
        public String headimgurl;
        public String unionid;
    }
}
