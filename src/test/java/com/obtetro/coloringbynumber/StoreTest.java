/*
 * Tests the store popup, the purchase flows and the ads facade, always starting from a home screen
 * reached by a real first launch. Before each test, home() runs StartTest.freshProcess and
 * firstLaunchToHome, then clears ShadowLog so that logged() sees only analytics lines written
 * during the test itself. Store rows are read by their index in purchase_list_ll, so the expected
 * lists and the row numbers in the tests follow the order of the items the server provides.
 * Purchases go through the server's order endpoints and the pay activity the app starts. Rewards
 * are checked through the edit hint count stored in the GreenDao app info.
 */
package com.obtetro.coloringbynumber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.meldevio.WeChatUtil;
import com.obtetro.coloringbynumber.KKMediation.AdPlatform;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.KKMediation.AdsManagerOm;
import com.obtetro.coloringbynumber.activity.PathActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.tools.SPFKeyEvent;
import com.obtetro.coloringbynumber.tools.SPFEcpmUtils;
import com.obtetro.coloringbynumber.tools.SPFUserConfigUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import six.secai.gongju.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store and payments, and the ads facade (reward, interstitial cool-down), from home. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private TemplateActivity activity;

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void home() {
        // freshProcess is an instance method, so a throwaway StartTest is created to call it. The
        // statics must be cleared before the launch, or the launch would skip the splash and
        // consent.
        new StartTest().freshProcess();
        activity = StartTest.firstLaunchToHome().get();
        // The first launch already logs events. Clearing the log keeps them from satisfying
        // logged() in the test.
        ShadowLog.clear();
    }

    @After
    public void resetServer() {
        StubServer.reset();
    }

    private PopupWindow openStore() {
        activity.findViewById(R.id.store_iv).performClick();
        // Assumes the store is the popup shown last. If no popup opened at all, store is null and
        // the next line throws.
        PopupWindow store = TestSupport.latestPopup();
        assertTrue(store.isShowing());
        return store;
    }

    private static View row(PopupWindow store, int index, int id) {
        // Gets row index as the index-th child of the purchase list, then finds id inside it. An
        // index at or past the child count gives null and throws.
        return ((ViewGroup) store.getContentView().findViewById(R.id.purchase_list_ll)).getChildAt(index).findViewById(id);
    }

    private static String text(PopupWindow store, int index, int id) {
        View view = row(store, index, id);
        // A view that is not VISIBLE reads as "". For example, the old-price column reads "",
        // "¥12", "", "¥48", "", so only rows 1 and 3 show a struck price.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    private static int hints() {
        // Reads the count from the database on every call, so a before/after pair compares stored
        // values, not cached ones.
        return GreenDaoUtils.queryAppInfoBean().getEditHintCount();
    }

    /** Whether the app logged this analytics event (EventUtils writes events to the log). */
    private static boolean logged(String event) {
        // The space after the event name makes the name match only as a whole word. For example,
        // "track purchase_success " does not match a line for an event whose name merely begins
        // with purchase_success.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("track " + event + " "));
    }

    private static String successText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog exists or the last one has been dismissed. Tests use that to
        // assert that no success dialog appeared.
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.purchase_success_content_tv)).getText().toString() : null;
    }

    @Test
    public void storeListsTheServedItemsWithPrices() {
        PopupWindow store = openStore();
        List<String> buy = new ArrayList<>();
        List<String> content = new ArrayList<>();
        List<String> old = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) store.getContentView().findViewById(R.id.purchase_list_ll)).getChildCount(); i++) {
            buy.add(text(store, i, R.id.purchase_item_buy_tv));
            content.add(text(store, i, R.id.purchase_item_content_tv));
            old.add(text(store, i, R.id.purchase_item_old_price_tv));
        }
        assertEquals(Arrays.asList("看视频", "¥6", "¥6", "¥30", "¥18"), buy);
        assertEquals(Arrays.asList("1 个提示", "新手礼包", "10 个提示", "80 个提示", "去广告"), content);
        assertEquals(Arrays.asList("", "¥12", "", "¥48", ""), old);
    }

    @Test
    public void buyGoesToAlipayWithoutWeChatGrantingNothingAndToTheChooserWithIt() throws Exception {
        int before = hints();
        PopupWindow store = openStore();
        // Row 2 is the ten-hint item. Without WeChat installed, the click starts no activity and
        // goes straight to an Alipay order.
        row(store, 2, R.id.purchase_item_buy_tv).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Polls for up to 120000 ms of looper time until the Alipay attempt ends as failed or
        // cancelled. Then nothing must have been granted, and the store must still be open.
        assertTrue(TestSupport.until(() -> logged("purchase_failed") || logged("purchase_cancel"), 120000));
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.startsWith("POST payment.example/api/aliorder")));
        assertEquals(before, hints());
        assertNull(successText());
        assertTrue(store.isShowing());

        TestSupport.installWeChat();
        // The same row, clicked again once WeChat is installed, must now open the pay mediation
        // activity instead of ordering directly.
        row(store, 2, R.id.purchase_item_buy_tv).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertNotNull(pay);
        assertEquals("com.meldevio.paymediation.PayActivity", pay.getComponent().getClassName());
    }

    @Test
    public void paidAnswerGrantsTheBoughtSkuAndShowsSuccess() throws Exception {
        TestSupport.installWeChat();
        int before = hints();
        PopupWindow store = openStore();
        row(store, 3, R.id.purchase_item_buy_tv).performClick(); // 80 hints
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Builds the activity that the app started, by the class name in its intent, and passes
        // the same intent so it receives the order's extras.
        ActivityController<? extends Activity> payController = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // The pay activity is given window focus before the chooser is read. The test expects the
        // chooser popup to be showing after that.
        payController.windowFocusChanged(true);
        PopupWindow chooser = TestSupport.latestPopup();
        assertTrue(chooser.isShowing());
        assertNotNull(chooser.getContentView().findViewById(R.id.pay_ali));
        chooser.getContentView().findViewById(R.id.pay_wechat).performClick();
        // Choosing WeChat must send the order to the WeChat order endpoint within 10000 ms. The
        // settle afterwards lets the app handle the server's reply before the payment result
        // arrives.
        assertTrue(TestSupport.until(() -> StubServer.requests().stream()
                .anyMatch(r -> r.startsWith("POST payment.example/api/wxorder")), 10000));
        TestSupport.settle(500);

        // WeChat's answer for a paid order, as WXPayEntryActivity hands it on (the test's own call)
        WeChatUtil.INSTANCE.getOnPayResult().onPayResult(0);
        TestSupport.settle(500);
        // A result of 0 grants all 80 hints of row 3, closes the store, shows the success dialog
        // and logs purchase_success.
        assertEquals(before + 80, hints());
        assertFalse(store.isShowing());
        assertEquals("购买成功", successText());
        assertTrue(logged("purchase_success"));
    }

    @Test
    public void vipGetsTheVipToastFromRemoveAds() {
        ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(2).select();
        TestSupport.settle(500);
        // The VIP flag is set only after the tab is ready. Remove Ads then only shows the VIP
        // toast and leaves settings open.
        SPFUtils.setVIPUser(activity, true);
        activity.findViewById(R.id.id_setting).performClick();
        PopupWindow settings = TestSupport.latestPopup();
        settings.getContentView().findViewById(R.id.remove_ads).performClick();
        assertEquals("您已是VIP用户", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isShowing());

        // Once the VIP flag is cleared, the same button opens the store, which is recognised by
        // its purchase list.
        SPFUtils.setVIPUser(activity, false);
        settings.getContentView().findViewById(R.id.remove_ads).performClick();
        PopupWindow store = TestSupport.latestPopup();
        assertTrue(store.isShowing());
        assertNotNull(store.getContentView().findViewById(R.id.purchase_list_ll));
    }

    @Test
    public void rewardVideoGrantsOnceAndAnEarlyCloseGrantsNothing() {
        int before = hints();
        PopupWindow store = openStore();
        // Row 0 is the video reward. Within 500 ms it must add exactly one hint, close the store
        // and show the reward text.
        row(store, 0, R.id.purchase_item_buy_tv).performClick();
        TestSupport.settle(500);
        assertEquals(before + 1, hints());
        assertFalse(store.isShowing());
        assertEquals("恭喜获得 1 个提示", successText());

        // a video closed before its end: the facade reports the show and the close, no completion
        ShadowDialog.getLatestDialog().findViewById(R.id.purchase_success_ok_tv).performClick();
        // Show followed by close, with no completion in between, must leave the count at before +
        // 1 and open no dialog.
        activity.onAdShow(AdType.REWARD_VIDEO, AdPlatform.TT);
        activity.onAdClose(AdType.REWARD_VIDEO, AdPlatform.TT);
        TestSupport.settle(500);
        assertEquals(before + 1, hints());
        assertNull(successText());
    }

    /** Back from painting asks home for the back interstitial; a second return inside the interval shows none. */
    @Test
    public void returnFromPaintingShowsTheBackInterstitialOnceInsideTheInterval() {
        // A rule with interCnt 1 for the inter_1 event, so the first return home may trigger one
        // interstitial.
        SPFEcpmUtils.setKeyEventRule("[{\"event\":\"inter_1\",\"interCnt\":1}]");
        // Two trips into painting and back, each leaving through path_back_tv.
        for (int i = 0; i < 2; i++) {
            PathActivity.launch(activity, 1001, false, "home");
            PaintTest.backHome(activity, PaintTest.open(shadowOf(activity).getNextStartedActivity()), R.id.path_back_tv);
        }
        // Only the first return shows an ad, as the single watched count and the interCnt of 1
        // show. checkInterstitialAdTime returning false means the cool-down from that ad is still
        // running.
        assertEquals(1, SPFUserConfigUtils.getCpWatchedCount());
        assertEquals(1, SPFKeyEvent.getInterCnt());
        assertTrue(logged("key_event"));
        assertFalse(AdsManagerOm.checkInterstitialAdTime());
    }
}
