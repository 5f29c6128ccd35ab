/*
 * Runs the app under Robolectric against the stub server and follows each setting from the screen
 * that changes it to the screen or later launch that reads it: the hide-finished switch, the no-ad
 * purchase, consent answered with Allow, and the login uid. Tests build their starting state by
 * writing the template database directly (finishCat) or by walking a first launch (firstStart).
 * They then switch bottom tabs and find lists by walking the view tree for RecyclerViews. Every
 * asynchronous step is either polled with TestSupport.until or given time with TestSupport.settle
 * before the next click, so the order of clicks and waits matters.
 */
package com.obtetro.coloringbynumber;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldevio.WeChatUtil;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.adapter.AdapterTemplateDetail;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.logIn.LogInActivity;
import com.obtetro.coloringbynumber.logIn.ServerSPF;
import com.obtetro.coloringbynumber.spf.SPFAdjust;
import com.obtetro.coloringbynumber.tools.GameConfig;
import com.obtetro.coloringbynumber.tools.Utils;
import com.tapque.ads.AppColorDreamer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import six.secai.gongju.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A setting one screen changes is the one the next screen reads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class SettingsTest {
    /**
     * Template id shared by finishCat, the hide-finished test and helperRules; helperRules shows
     * its file name is "1001" too.
     */
    private static final long CAT = 1001L;

    /**
     * Started once for the class, so every test's requests go to the same stub server and request
     * counts keep growing across tests.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void setUp() {
        // Reset before each test so every activity launch starts from the same value, whatever an
        // earlier test left.
        AppColorDreamer.isMain = false;
    }

    @Test
    public void hideFinishedSwitchHidesFinishedTemplates() {
        // The cat is marked finished in the database before home is built, so the first list
        // already reflects it.
        finishCat();
        TemplateActivity home = TestSupport.home();
        assertTrue(listedTemplates(home).contains(CAT));

        // Bottom tab 2 holds the settings button; the popup is read back through latestPopup, so
        // it must be the newest popup when read.
        selectBottomTab(home, 2);
        home.findViewById(R.id.id_setting).performClick();
        PopupWindow setting = TestSupport.latestPopup();
        assertTrue(setting.isShowing());
        setting.getContentView().findViewById(R.id.switch_hide_finish_pic).performClick();
        setting.getContentView().findViewById(R.id.id_setting_x).performClick();
        selectBottomTab(home, 0);
        // The list reloads asynchronously after going back to tab 0, so this polls for up to 5 s
        // instead of checking once.
        assertTrue(TestSupport.until(() -> !listedTemplates(home).contains(CAT), 5000));
        // Template 1002 is not finished, so it must still be listed; this shows the switch hides
        // only finished templates and doesn't empty the list.
        assertTrue(listedTemplates(home).contains(1002L));

        // A fresh home still omits the cat, so the switch value outlived the activity that set it.
        TemplateActivity next = TestSupport.home();
        assertFalse(listedTemplates(next).contains(CAT));
    }

    @Test
    public void noAdPurchaseRemovesWatermark() {
        finishCat();
        // firstStart is used instead of TestSupport.home so the consent and notice popups are
        // answered before the store is reached.
        TemplateActivity home = firstStart();
        assertEquals(View.VISIBLE, openFinishedScreen(home).getVisibility());
        // The finished screen is closed and given time to go before the store button on home is
        // clicked.
        home.findViewById(R.id.share_cancel_iv).performClick();
        TestSupport.settle(500);

        home.findViewById(R.id.store_iv).performClick();
        View store = TestSupport.latestPopup().getContentView();
        ViewGroup rows = store.findViewById(R.id.purchase_list_ll);
        View noAd = null;
        // Every store row is checked and the last row whose content text equals the no-ad label
        // wins; noAd stays null if no row matches, which the next assert reports.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView content = rows.getChildAt(i).findViewById(R.id.purchase_item_content_tv);
            if ("去广告".contentEquals(content.getText())) {
                noAd = rows.getChildAt(i).findViewById(R.id.purchase_item_buy_tv);
            }
        }
        assertNotNull("noAd row in the store", noAd);
        noAd.performClick();
        // The payment provider reports the purchase paid, as PayManager hands it on.
        home.onPayResultListener(0);
        // The watermark check then reopens the finished screen, so it reads state saved after the
        // payment, not the view shown before it.
        TestSupport.settle(500);

        assertEquals(View.GONE, openFinishedScreen(home).getVisibility());
    }

    @Test
    public void consentAllowSkipsConsentPopupOnNextStart() {
        // Answers the consent popup with Allow on the first launch, so the second launch below is
        // the one under test.
        firstStart();
        AppColorDreamer.isMain = false;
        TemplateActivity next = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        View splash = next.findViewById(R.id.fragment_container_view);
        // The lambda asserts on every poll, so the test fails as soon as the consent popup appears
        // at any point before the splash container is gone, not only at the end.
        assertTrue(TestSupport.until(() -> {
            assertFalse("consent popup shown again", consentShowing());
            return splash.getVisibility() == View.GONE;
        }, 20000));
    }

    @Test
    public void loginUidIsSentWithReports() {
        // Requests already logged by earlier tests are skipped by starting from this count.
        int from = StubServer.requests().size();
        // The agreement checkbox is ticked first, then the WeChat button is clicked, so the login
        // proceeds to the WeChat step.
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.checkbox_login)).setChecked(true);
        login.findViewById(R.id.btn_login_wechat).performClick();
        // WeChat hands back the auth code, as WXEntryActivity does.
        WeChatUtil.INSTANCE.getSLogInListener().onLogInResult("success", "settings-test-code");
        // The login screen finishes itself once the server call with the code returns; the uid is
        // only read after that.
        assertTrue(TestSupport.until(login::isFinishing, 20000));
        String uid = ServerSPF.getUid();

        // The next start reports the works again ("save") and the Me tab syncs ("load").
        TestSupport.home();
        assertTrue(TestSupport.until(() -> gameReports(from).size() >= 3, 10000));
        List<JsonObject> reports = gameReports(from);
        // The first report after login is the login report, which still carries the device's uid;
        // the assert checks it differs from the account's.
        assertEquals("commlogin", reports.get(0).get("type").getAsString());
        assertNotEquals("the account's uid, not the device's", reports.get(0).get("uid").getAsString(), uid);
        // Every later report must carry the account uid; the report type is the assert message, so
        // a failure names the report that carried the wrong uid.
        for (JsonObject report : reports.subList(1, reports.size())) {
            assertEquals(report.get("type").getAsString(), uid, report.get("uid").getAsString());
        }
    }

    @Test
    public void helperRules() {
        UserWork work = new UserWork();
        work.setImgInfoId(CAT);
        work.setSvgFileName("cat");
        // One file name per template, the id the finished screen also uses, from the template and from the work.
        assertEquals("1001", Utils.getSvgName(GreenDaoUtils.queryTemplateById(CAT)));
        assertEquals("1001", Utils.getSvgName(work));

        // Next-day retention: nothing on the install day, one event the calendar day after.
        int before = retentionEvents();
        // Install time is set to 00:05 today, the same calendar day as now, so no retention event
        // may be logged.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 5);
        GameConfig.setInstallMillis(day.getTimeInMillis());
        SPFAdjust.checkUserRetain();
        assertEquals(before, retentionEvents());
        // Minus 10 minutes gives 23:55 on the previous day, the calendar day before now, though
        // only minutes earlier.
        day.add(Calendar.MINUTE, -10);
        GameConfig.setInstallMillis(day.getTimeInMillis());
        SPFAdjust.checkUserRetain();
        // Called twice, yet only one more event is expected, so the event is logged once per
        // install, not once per call.
        SPFAdjust.checkUserRetain();
        assertEquals(before + 1, retentionEvents());
    }

    /**
     * Counts log items with tag "Adjust", level ERROR and a message starting with "event";
     * helperRules compares the counts before and after, so earlier logs don't matter.
     */
    private static int retentionEvents() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            count += item.type == Log.ERROR && item.msg.startsWith("event") ? 1 : 0;
        }
        return count;
    }

    /** Cat painted to the end, as the painting screen leaves it: template state 2 and a finished work. */
    private static void finishCat() {
        // Mirrors the painting screen's end state on both records: the template gets state 2 and
        // full progress, and a new user work is saved as finished.
        ImgInfo cat = GreenDaoUtils.queryTemplateById(CAT);
        cat.setIsPainted(2);
        cat.setPaintProgress(1f);
        GreenDaoUtils.updateTemplate(cat);
        UserWork work = new UserWork();
        work.setImgInfoId(CAT);
        work.setSvgFileName(cat.getName());
        work.setIsFinished(1);
        work.setPaintProgress(1f);
        // The signature is the current time in milliseconds, so each call writes a distinct value.
        work.setSignature(String.valueOf(System.currentTimeMillis()));
        GreenDaoUtils.saveUserWork(work);
    }

    /** A first launch: the consent popup and the notice popup answered with Allow, up to home. */
    private static TemplateActivity firstStart() {
        // The poll clicks Allow on the consent popup and on the notice button whenever either
        // shows, and stops when the splash container is gone, so it copes with either popup coming
        // first or not at all.
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        View splash = activity.findViewById(R.id.fragment_container_view);
        assertTrue(TestSupport.until(() -> {
            PopupWindow popup = TestSupport.latestPopup();
            if (consentShowing()) {
                popup.getContentView().findViewById(R.id.permission_allow_tv).performClick();
            }
            // The notice button may not exist yet or may be hidden, so it is clicked only when it
            // is on screen.
            View fcmAllow = activity.findViewById(R.id.fcm_allow_tv);
            if (fcmAllow != null && fcmAllow.isShown()) {
                fcmAllow.performClick();
            }
            return splash.getVisibility() == View.GONE;
        }, 20000));
        // An extra second after the splash closes lets home finish loading before the caller acts
        // on it.
        TestSupport.settle(1000);
        return activity;
    }

    private static boolean consentShowing() {
        // The consent popup is recognised by having an Allow button in its content view; any other
        // popup, or none, gives false.
        PopupWindow popup = TestSupport.latestPopup();
        return popup != null && popup.isShowing()
                && popup.getContentView().findViewById(R.id.permission_allow_tv) != null;
    }

    private static void selectBottomTab(Activity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(index).select();
        // Each tab switch is followed by 500 ms of clock so the tab's page is laid out before it
        // is searched.
        TestSupport.settle(500);
    }

    /** Me tab, finished page, first work: the finished screen's watermark button. */
    private static View openFinishedScreen(TemplateActivity home) {
        // Bottom tab 2 is the Me tab and its inner tab 1 the finished page; the first work appears
        // after loading, so it is polled for up to 5 s.
        selectBottomTab(home, 2);
        ((TabLayout) home.findViewById(R.id.uw_tabs)).getTabAt(1).select();
        assertTrue(TestSupport.until(() -> finishedWork(home) != null, 5000));
        finishedWork(home).performClick();
        TestSupport.settle(500);
        return home.findViewById(R.id.iv_watermark);
    }

    /** The first item of the Me tab's works page that lists something (the finished one here). */
    private static View finishedWork(TemplateActivity home) {
        // Returns the first child of the first works list that has any children, or null while
        // none is laid out, which lets openFinishedScreen poll it.
        for (RecyclerView recycler : recyclers(home.getWindow().getDecorView(), new ArrayList<>())) {
            if (recycler.getId() == R.id.user_work_recycler && recycler.getChildCount() > 0) {
                return recycler.getChildAt(0);
            }
        }
        return null;
    }

    /** Ids of the templates the shown templates page lists. */
    private static List<Long> listedTemplates(TemplateActivity home) {
        List<Long> ids = new ArrayList<>();
        // Only lists that are shown and use AdapterTemplateDetail count, so hidden pages of other
        // tabs don't add their ids; a template on two shown lists is added twice.
        for (RecyclerView recycler : recyclers(home.getWindow().getDecorView(), new ArrayList<>())) {
            if (recycler.isShown() && recycler.getAdapter() instanceof AdapterTemplateDetail) {
                for (ImgInfo info : ((AdapterTemplateDetail) recycler.getAdapter()).getData()) {
                    ids.add(info.getId());
                }
            }
        }
        return ids;
    }

    /**
     * Depth-first walk that adds every RecyclerView into the caller's list and returns that same
     * list; RecyclerViews nested inside one are found too.
     */
    private static List<RecyclerView> recyclers(View view, List<RecyclerView> found) {
        if (view instanceof RecyclerView) {
            found.add((RecyclerView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recyclers(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The game server reports received since index from, as their JSON bodies. */
    private static List<JsonObject> gameReports(int from) {
        List<JsonObject> reports = new ArrayList<>();
        // The stub server's log is copied first, so the sublist is taken from a fixed snapshot;
        // from must not exceed its size.
        List<String> requests = new ArrayList<>(StubServer.requests());
        for (String request : requests.subList(from, requests.size())) {
            // Each logged request is its request line, a newline, then the body; splitting with
            // limit 2 keeps any newlines inside the JSON body.
            if (request.startsWith("POST api.coloring.example/game/report")) {
                reports.add(JsonParser.parseString(request.split("\n", 2)[1]).getAsJsonObject());
            }
        }
        return reports;
    }
}
