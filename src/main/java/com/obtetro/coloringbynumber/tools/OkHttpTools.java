/*
 * Builds GET calls on one shared OkHttpClient and cancels them. A call is returned unexecuted, so
 * the caller must run or enqueue it.
 */
package com.obtetro.coloringbynumber.tools;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpTools {
    /**
     * One client for every call lets all requests share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient sOkHttpClient = new OkHttpClient();

    public static Call getRequestCall(String url) {
        Request request = new Request.Builder().url(url).build();
        return sOkHttpClient.newCall(request);
    }

    /**
     * Null entries are skipped.
     */
    public static void cancelCall(Call... calls) {
        if (calls == null) {
            return;
        }
        for (Call call : calls) {
            if (call != null) {
                call.cancel();
            }
        }
    }
}
