/*
 * Shared helpers that let the Robolectric tests run the app with time passing. settle and until
 * advance the paused main looper while the test thread sleeps, so threads talking to the
 * StubServer get time to answer and post back. latestPopup and installWeChat work through
 * Robolectric shadows. Test classes call server() once in @BeforeClass and then poll with until
 * rather than waiting a fixed time.
 */
package com.obtetro.coloringbynumber;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.PopupWindow;

import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.tapque.ads.AppColorDreamer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in server, letting the app run, and reaching home. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The stand-in server, once per JVM; call it before the app opens any connection. */
    public static void server() {
        StubServer.start();
    }

    /** Runs the main looper's work due within millis while background threads answer. */
    public static void settle(long millis) {
        // Runs looper work due within millis, then sleeps a quarter of that in real time, but at
        // least 10 ms. For example, settle(100) advances 100 ms and sleeps 25 ms, while settle(20)
        // sleeps 10 ms. An interrupt ends the sleep early and keeps the interrupt flag set.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(Math.max(10, millis / 4));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Lets the app run until the condition holds, at most timeoutMillis of looper time. */
    public static boolean until(BooleanSupplier condition, long timeoutMillis) {
        // Polls once per 100 ms of looper time. until(c, 20000) settles up to 200 times, about 5 s
        // of real sleep. The final check means a condition that becomes true exactly at the
        // timeout still counts. With a timeout of 0, only that final check runs.
        for (long waited = 0; waited < timeoutMillis; waited += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            settle(100);
        }
        return condition.getAsBoolean();
    }

    /** TemplateActivity showing home, as when home already ran in this process (no splash). */
    public static TemplateActivity home() {
        // isMain true makes TemplateActivity skip the splash.
        AppColorDreamer.isMain = true;
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        settle(1000);
        return activity;
    }

    /** The popup window shown last, or null. */
    public static PopupWindow latestPopup() {
        // This can be a popup that has already been dismissed, which is why callers check
        // isShowing themselves.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** WeChat as the WeChat SDK recognises it: its package signed with the certificate the SDK checks. */
    public static void installWeChat() throws Exception {
        // Reads the private certificate constant through reflection and registers package
        // com.tencent.mm signed with it. Code that compares WeChat's signature against that
        // constant will then find a matching installed package.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }
}
