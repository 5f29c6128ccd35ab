/*
 * Receives the Douyin authorization callback, exchanges the auth code for an access token and open
 * id, fetches the user's profile and reports the outcome through EventBus as a MessageEvent with
 * code 1017 and a payload of "cancel", "error" or a JSON string of the profile. onCreate hands the
 * launching intent to the Douyin SDK, which calls back onResp or onErrorIntent, and both of those
 * finish the activity right after dispatching. On success, getAccessToken starts a one-off worker
 * thread and calls getUserInfo on that same thread, so the requests run on after the activity has
 * finished. Results and errors are posted back to the main thread through handler.
 */
package com.obtetro.coloringbynumber.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.logIn.ServerSPF;
import com.obtetro.coloringbynumber.logIn.ServerUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {
    DouYinOpenApi douYinOpenApi;

    /**
     * Created during construction on the main thread, so every Runnable posted from the worker
     * thread runs on the main thread, where the Toasts and EventBus posts happen.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取DouYinOpenApi实例
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        // 处理回调
        douYinOpenApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // do nothing
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("LY===","respType="+baseResp.getType());
        // Only responses of type 2 are cast to Authorization.Response; any other type is reported
        // as "error" without being read.
        if (baseResp.getType() == 2) {
            // 处理来自第三方登录授权
            Authorization.Response response = (Authorization.Response)baseResp;
            if (baseResp.isSuccess()) {
                Log.e("LY===","授权成功，获得权限");
                getAccessToken(response.authCode);

            } else if (response.errorCode == -2){
                EventBus.getDefault().post(new MessageEvent<String>(1017,"cancel"));
            }else {
                EventBus.getDefault().post(new MessageEvent<String>(1017,"error"));
            }
        }else {
            EventBus.getDefault().post(new MessageEvent<String>(1017,"error"));
        }
        // Runs on every path, including success, because the token exchange already runs on its
        // own thread and does not need the activity to stay open.
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        Log.e("LY===","onErrorIntent");
        Toast.makeText(this, "出错啦", Toast.LENGTH_LONG).show();
        EventBus.getDefault().post(new MessageEvent<String>(1017,"error"));
        finish();
    }

    /**
     * Sends a GET with the auth code in the query string, joins the response body line by line,
     * and reads data.access_token and data.open_id before calling getUserInfo on the same worker
     * thread. A non-200 status, a network failure, or a missing JSON key (getJSONObject and
     * getString throw) all end in the same Toast plus an "error" event.
     */
    private void getAccessToken(String code) {
        // A new single-thread executor serves this one task; shutdown lets the queued task finish
        // and then releases the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            String url = "https://open.douyin.com//oauth/access_token?client_key=YOUR_CLIENT_KEY&client_secret=YOUR_CLIENT_SECRET&code=" + code + "&grant_type=authorization_code";
            try {
                URL remoteUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) remoteUrl.openConnection();
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    StringBuilder stringBuilder = new StringBuilder();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    bufferedReader.close();
                    connection.disconnect();
                    String result = stringBuilder.toString();
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject = jsonObject.getJSONObject("data");
                    String access_token = jsonObject.getString("access_token");
                    String open_id = jsonObject.getString("open_id");

                    getUserInfo(access_token,open_id);
                } else {
                    if(handler!=null) {
                        handler.post(() -> {
                            Toast.makeText(DouYinEntryActivity.this, "登录出错啦", Toast.LENGTH_LONG).show();
                            EventBus.getDefault().post(new MessageEvent<String>(1017,"error"));
                        });
                    }
                }
            } catch (Exception e) {
                if(handler!=null) {
                    handler.post(() -> {
                        Toast.makeText(DouYinEntryActivity.this, "登录出错啦", Toast.LENGTH_LONG).show();
                        EventBus.getDefault().post(new MessageEvent<String>(1017,"error"));
                    });
                }
            }
        });
        executor.shutdown();
    }
    /**
     * Called only from the worker thread in getAccessToken. It requests the profile, requires
     * every field it reads to be present (any missing key throws into the catch and yields
     * "error"), and builds the result JSON with the key names the listener receives, with the
     * nickname Base64-encoded through ServerUtil.
     */
    private void getUserInfo(String access_token, String open_id) {
        String url = "https://open.douyin.com//oauth/userinfo?access_token="+access_token+"&open_id="+open_id;
        try {
            URL remoteUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) remoteUrl.openConnection();
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                StringBuilder stringBuilder = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bufferedReader.close();
                connection.disconnect();
                String result = stringBuilder.toString();
                Log.e("LY===","userInfo"+result);
                JSONObject jsonObject = new JSONObject(result);
                jsonObject = jsonObject.getJSONObject("data");

                String avatar = jsonObject.getString("avatar");
                String city = jsonObject.getString("city");
                String province = jsonObject.getString("province");
                String nickname = jsonObject.getString("nickname");
                String union_id = jsonObject.getString("union_id");
                int gender = jsonObject.getInt("gender");
                JSONObject resultJsonObject = new JSONObject();
                resultJsonObject.put("pt","Douyin");
                resultJsonObject.put("openid",open_id);
                resultJsonObject.put("Nickname", ServerUtil.base64Encode(nickname));
                resultJsonObject.put("AvatarURL",avatar);
                resultJsonObject.put("Province",province);
                resultJsonObject.put("City",city);
                resultJsonObject.put("Gender",gender);
                resultJsonObject.put("unionid",union_id);

                // The open id, city, gender and open type 2 are written to ServerSPF before the
                // success event is posted.
                ServerSPF.setOpenId(open_id);
                ServerSPF.setUserCity(city);
                ServerSPF.setUserSex(gender);
                ServerSPF.setUserOpenType(2);

                if(handler!=null) {
                    // On success the payload is the JSON string itself rather than a status word.
                    handler.post(() -> {
                        Log.e("LY===","登录"+resultJsonObject.toString());
                        EventBus.getDefault().post(new MessageEvent<String>(1017,resultJsonObject.toString()));
                    });
                }
            } else {
                if(handler!=null) {
                    handler.post(() -> {
                        Toast.makeText(DouYinEntryActivity.this, "登录出错啦", Toast.LENGTH_LONG).show();
                        EventBus.getDefault().post(new MessageEvent<String>(1017,"error"));
                    });
                }
            }
        } catch (Exception e) {
            if(handler!=null) {
                handler.post(() -> {
                    Toast.makeText(DouYinEntryActivity.this, "登录出错啦", Toast.LENGTH_LONG).show();
                    EventBus.getDefault().post(new MessageEvent<String>(1017,"error"));
                });
            }
        }
    }
}
