/*
 * The constructor does all the work: it checks and sets the shared AppColorDreamer.isInitSdk flag,
 * then starts Bugly crash reporting.
 */
package com.obtetro.coloringbynumber;

import android.app.Application;

import com.tapque.ads.AppColorDreamer;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Starts the third-party SDKs that may run only after the user agreed to the privacy terms: the
 * splash's Allow starts it, and the Application on later launches. It runs once per process.
 */
public class InitThirdSDK {

    public InitThirdSDK(Application application) {
        if (AppColorDreamer.isInitSdk) {
            return;
        }
        // The flag is set before initCrashReport, so a second construction returns early even if
        // that call throws.
        AppColorDreamer.isInitSdk = true;
        CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", false);
    }
}
