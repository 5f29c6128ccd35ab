/*
 * Drives TemplateActivity under Robolectric from a cold launch, through the consent popup and the
 * splash routing, to the home screen, against the configuration the StubServer serves.
 * freshProcess clears the static flags of AppColorDreamer and AdsManagerOm before each test, so
 * every launch starts the way a new process would. resetServer undoes the server overrides
 * afterwards. The package-private helpers (launch, consentPopup, routesHome, firstLaunchToHome)
 * are also called from StoreTest, so their waits and return values are shared by both classes.
 */
package com.obtetro.coloringbynumber;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtetro.coloringbynumber.KKMediation.AdsManagerOm;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.constant.SaleConstant;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.tapque.ads.AppColorDreamer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import six.secai.gongju.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start from TemplateActivity's launch (consent, splash routing) to home, and Back there. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Server path of the consent config. One test overrides it with a 404, and another checks that
     * no request contains its file name.
     */
    private static final String CONSENT = "pbncdn.studio.example/paintbynumber/config/promission_config.json";

    /**
     * The server must be running before the first activity opens any connection, so it starts once
     * per class rather than once per test.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /**
     * These statics are not reset between tests in the same JVM, so each one is cleared here. With
     * isMain false, the next launch goes through the splash instead of straight to home.
     */
    @Before
    public void freshProcess() {
        AppColorDreamer.isMain = false;
        AppColorDreamer.isInitSdk = false;
        AppColorDreamer.startFcm = false;
        // the ad facade starts the ad SDK again, with no interstitial cool-down running
        ReflectionHelpers.setStaticField(AdsManagerOm.class, "mAdsManagerCenterListener", null);
        ReflectionHelpers.setStaticField(AdsManagerOm.class, "interstitialShowTime", 0L);
        // the upgrade notice (served version above this build) would take Back on home
        StubServer.override("update.example/dream_upgrade.json", 404, "");
    }

    @After
    public void resetServer() {
        StubServer.reset();
    }

    /** TemplateActivity as the launcher starts it, with the splash (isMain false). */
    static ActivityController<TemplateActivity> launch(Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible. When
        // it returns, the consent and splash logic in those callbacks has started, but any
        // background work still needs until or settle to finish.
        return Robolectric.buildActivity(TemplateActivity.class, intent).setup();
    }

    /** The consent popup once it shows, or null. */
    static PopupWindow consentPopup() {
        // Waits up to 20000 ms of looper time because the consent popup can appear only after work
        // off the main thread. On timeout the second call returns null, and callers assert on
        // that.
        TestSupport.until(() -> shown(R.id.permission_allow_tv) != null, 20000);
        return shown(R.id.permission_allow_tv);
    }

    /**
     * Looks only at the popup shown last, and counts it only if it is showing and contains the
     * given view. An older popup still open under a newer one is therefore not found.
     */
    private static PopupWindow shown(int id) {
        PopupWindow popup = TestSupport.latestPopup();
        return popup != null && popup.isShowing() && popup.getContentView().findViewById(id) != null ? popup : null;
    }

    /**
     * Both checks are needed. The fragment container must be GONE, meaning the splash fragment has
     * left, and the pager must be shown, which isShown reports only when every ancestor is visible
     * too.
     */
    static boolean atHome(TemplateActivity activity) {
        return activity.findViewById(R.id.fragment_container_view).getVisibility() == View.GONE
                && activity.findViewById(R.id.template_view_pager).isShown();
    }

    /** Lets the splash route, answering the anti-addiction notice (shown when the config turns it on). */
    static boolean routesHome(TemplateActivity activity) {
        // On every 100 ms poll, clicks the anti-addiction Allow button if it is visible, then
        // checks for home. Returns false if home is not reached within 20000 ms.
        return TestSupport.until(() -> {
            View fcmAllow = activity.findViewById(R.id.fcm_allow_tv);
            if (fcmAllow != null && fcmAllow.isShown()) {
                fcmAllow.performClick();
            }
            return atHome(activity);
        }, 20000);
    }

    /** First launch answered with Allow: home with the served config, consent stored, ads started. */
    static ActivityController<TemplateActivity> firstLaunchToHome() {
        ActivityController<TemplateActivity> controller = launch(new Intent());
        // If the consent popup never shows, consentPopup returns null and this call throws, which
        // fails the setup of the calling test.
        consentPopup().getContentView().findViewById(R.id.permission_allow_tv).performClick();
        assertTrue(routesHome(controller.get()));
        // An extra second of looper time lets the work queued on arrival at home run, so callers
        // start from a settled home screen.
        TestSupport.settle(1000);
        return controller;
    }

    @Test
    public void firstLaunchShowsConsentAndAllowStartsSdksAndGoesHome() {
        TemplateActivity activity = launch(new Intent()).get();
        PopupWindow consent = consentPopup();
        assertNotNull("consent popup", consent);
        // With the consent config served normally, the title is the text from that config, not the
        // built-in string resource.
        assertEquals("隐私政策与权限说明",
                ((TextView) consent.getContentView().findViewById(R.id.permission_title_tv)).getText().toString());
        assertFalse(atHome(activity));

        consent.getContentView().findViewById(R.id.permission_allow_tv).performClick();
        assertFalse(consent.isShowing());
        assertTrue(SPFUtils.getAgreePermission());
        // The SDK flag is checked before routing finishes, so Allow must start the SDKs
        // immediately, not only once home is reached.
        assertTrue(AppColorDreamer.isInitSdk);
        assertTrue(routesHome(activity));
        assertTrue(AppColorDreamer.isMain);
        // Waits until the template list is attached and holds at least one item whose sale type is
        // SALE_FREE, which shows that home was filled from the served data.
        assertTrue(TestSupport.until(() -> activity.findViewById(R.id.template_recycler) != null && HomeTest.items(activity.findViewById(R.id.template_recycler)).stream().anyMatch(info -> info.getSaleType() == SaleConstant.SALE_FREE), 5000));
    }

    @Test
    public void rejectFinishesWithoutConsentAlsoWhenTheConfigFails() {
        // A 404 for the consent config must still produce the popup, now titled with the app's own
        // start_permission_title string, as the assertion below checks.
        StubServer.override(CONSENT, 404, "");
        TemplateActivity activity = launch(new Intent()).get();
        PopupWindow consent = consentPopup();
        assertNotNull("consent popup with the built-in texts", consent);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.start_permission_title),
                ((TextView) consent.getContentView().findViewById(R.id.permission_title_tv)).getText().toString());

        consent.getContentView().findViewById(R.id.permission_reject_tv).performClick();
        // Lets the finish and any posted work run before checking that consent was not stored and
        // the SDKs never started.
        TestSupport.settle(500);
        assertTrue(activity.isFinishing());
        assertFalse(SPFUtils.getAgreePermission());
        assertFalse(AppColorDreamer.isInitSdk);
        assertFalse(atHome(activity));
    }

    @Test
    public void laterLaunchSkipsConsentAndGoesStraightHome() {
        // Stored consent, granted FCM access and a non-first session make the launch skip both the
        // consent popup and the anti-addiction notice, so plain polling for home is enough here.
        SPFUtils.setAgreePermission(true);
        SPFUtils.setHasAccessFcm(true);
        SPFUtils.setFirstSession(RuntimeEnvironment.getApplication(), false);
        TemplateActivity activity = launch(new Intent()).get();
        assertTrue(TestSupport.until(() -> atHome(activity), 5000));
        // Proves the consent config was never fetched: no request the server saw contains its file
        // name.
        assertTrue(StubServer.requests().stream().noneMatch(r -> r.contains("promission_config")));
    }

    @Test
    public void splashAdPathReachesHomeWhenTheAdHasNoFill() {
        SPFUtils.setAgreePermission(true);
        SPFUtils.setHasAccessFcm(true);
        TemplateActivity activity = launch(new Intent()).get();
        // Forces the splash-ad route directly. Consent and FCM access are stored, but the
        // first-session flag is left as it is.
        activity.navigateSplashAdFragment();
        TestSupport.settle(100);
        // After 100 ms the splash container exists and home is not yet reached. Because the ad has
        // no fill, the app must still move on to home within 5000 ms.
        assertNotNull(activity.findViewById(R.id.splash_container));
        assertFalse(atHome(activity));
        assertTrue(TestSupport.until(() -> atHome(activity), 5000));
    }

    @Test
    public void backOnHomeClosesTheQqGiftThenShowsTheExitPopup() {
        // A deep link carrying bonusType=gift. Setting isMain true skips the splash, so the QQ
        // gift popup shows on home within the one-second settle.
        Intent gift = new Intent(Intent.ACTION_VIEW, Uri.parse("paint://colorbynumber?bonusType=gift"));
        AppColorDreamer.isMain = true;
        TemplateActivity activity = launch(gift).get();
        TestSupport.settle(1000);
        PopupWindow qqGift = shown(R.id.qq_gift_ok_tv);
        assertNotNull("QQ gift popup", qqGift);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back is consumed and only closes the gift popup. The exit popup must not open
        // on the same press.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(qqGift.isShowing());
        assertTrue(shown(R.id.exit_ok_tv) == null);

        // The second Back opens the exit popup, and the activity does not finish until that popup
        // is answered.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        PopupWindow exit = shown(R.id.exit_ok_tv);
        assertNotNull("exit popup", exit);
        assertEquals("你确定要退出游戏吗？",
                ((TextView) exit.getContentView().findViewById(R.id.exit_content_tv)).getText().toString());
        assertFalse(activity.isFinishing());
    }
}
