/*
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which no registry here serves.
 * Douyin sign-in is a service that is not rebuilt: authorize() plays the Douyin app's part and
 * answers the caller's entry activity (request.callerLocalEntry) at once with an auth code derived
 * from the request; handleIntent() reads such an answer back into an Authorization.Response;
 * share() hands the media to the Douyin app (package com.ss.android.ugc.aweme) in an ACTION_SEND
 * intent.
 */
package com.bytedance.sdk.open.douyin;

import android.content.Context;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    private static final String EXTRA_TYPE = "douyin_resp_type";
    public static final String EXTRA_ERROR_CODE = "douyin_resp_error_code";
    private static final String EXTRA_AUTH_CODE = "douyin_resp_auth_code";
    private static final String EXTRA_STATE = "douyin_resp_state";
    private static final String EXTRA_HASH_TAGS = "douyin_hash_tags";
    private static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";

    public static DouYinOpenApi create(Context context) {
        return new DouYinOpenApi() {
            @Override
            public boolean authorize(Authorization.Request request) {
                // The answer always carries error code 0 and never waits for the user, whereas the
                // real Douyin app can also return a cancel or an error.
                Intent answer = new Intent().setClassName(context, request.callerLocalEntry)
                        .putExtra(EXTRA_TYPE, request.getType())
                        .putExtra(EXTRA_ERROR_CODE, 0)
                        .putExtra(EXTRA_AUTH_CODE, Integer.toHexString((context.getPackageName() + ":" + request.scope + ":" + request.state).hashCode()))
                        .putExtra(EXTRA_STATE, request.state)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IApiEventHandler handler) {
                // Only the presence of the type extra is checked. Every answer, including one to a
                // share, becomes an Authorization.Response, whereas the real SDK builds the
                // response that matches the request's type.
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    handler.onErrorIntent(intent);
                    return false;
                }
                Authorization.Response response = new Authorization.Response();
                response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
                response.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
                response.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(response);
                return true;
            }

            @Override
            public boolean share(Share.Request request) {
                Intent send = new Intent(Intent.ACTION_SEND).setPackage(DOUYIN_PACKAGE)
                        .putStringArrayListExtra(EXTRA_HASH_TAGS, request.mHashTagList)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                request.mMediaContent.mMediaObject.fill(send);
                context.startActivity(send);
                return true;
            }
        };
    }
}
