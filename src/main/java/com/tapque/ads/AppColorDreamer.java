/*
 * Runs once per process before any activity. It stores itself for static access, then initialises
 * TemplateConfig, KeyEventManager, SmSdkUtils and ReYunUtils in that order. InitThirdSDK runs only
 * when SPFUtils reports stored consent. The public static flags are process-wide state that
 * screens read and set.
 */
package com.tapque.ads;

import android.app.Application;

import com.obtetro.coloringbynumber.InitThirdSDK;
import com.obtetro.coloringbynumber.KKMediation.keyevent.KeyEventManager;
import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.sm.ReYunUtils;
import com.obtetro.coloringbynumber.sm.SmSdkUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;

/**
 * The Application. It starts the parts nothing else starts; the SDKs that need the user's consent
 * start from the splash's Allow, or here once the consent is stored.
 */
public class AppColorDreamer extends Application {

    private static AppColorDreamer instance;

    /**
     * True once home is shown; TemplateActivity then skips the splash.
     */
    public static boolean isMain;

    /**
     * True once InitThirdSDK has run.
     */
    public static boolean isInitSdk;

    /**
     * Whether the anti-addiction notice shows before home; set from the remote config.
     */
    public static boolean startFcm;

    public static AppColorDreamer getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so that getInstance already returns this Application during the init calls
        // below.
        instance = this;
        TemplateConfig.init(this);
        KeyEventManager.instance().init(this);
        SmSdkUtils.INSTANCE.init(this, "toufang");
        ReYunUtils.INSTANCE.init(this);
        if (SPFUtils.getAgreePermission()) {
            new InitThirdSDK(this);
        }
    }
}
