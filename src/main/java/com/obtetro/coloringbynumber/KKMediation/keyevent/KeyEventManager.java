package com.obtetro.coloringbynumber.KKMediation.keyevent;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valnetor.feature_vivo_event.bean.TokenSp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Created lazily, and instance() is not synchronized.
 */
public class KeyEventManager {
    private static KeyEventManager instance;
    private volatile KeyEvent keyEvent;

    public static KeyEventManager instance() {
        if (instance == null) {
            instance = new KeyEventManager();
        }
        return instance;
    }

    /**
     * Both fetches run in order on one background thread, which ends after them. keyEvent is
     * assigned only after the first fetch returns and its list is parsed. If the event config is
     * empty, keyEvent still exists but has empty lists.
     */
    public void init(Context context) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.submit(() -> {
            String json = PowerNet.fetchUrlContent("https://config.example/resource/file/vivo/zuanshituseshu/key_event_config.json");
            KeyEvent event = new KeyEvent(context);
            if (!TextUtils.isEmpty(json)) {
                event.setSerJson(json);
            }
            keyEvent = event;
            String tk = PowerNet.fetchUrlContent("https://config.example/resource/file/vivo/zuanshituseshu/config.json");
            if (!TextUtils.isEmpty(tk)) {
                Type type = new TypeToken<TkBean>() {
                }.getType();
                TkBean tkBean = new Gson().fromJson(tk, type);
                Log.d("yuzhou", "tk---" + tkBean.getTk());
                TokenSp.setToken(context, tkBean.getTk());
            }
        });
        executor.shutdown();
    }

    //在一些关键环节调用
    public void postEvent(int adType) {
        // Events that arrive before init's task assigns keyEvent are skipped, not queued. AdSp
        // still advances the counts for them.
        if (keyEvent != null) {
            keyEvent.postEvent(adType);
        }
    }

}
