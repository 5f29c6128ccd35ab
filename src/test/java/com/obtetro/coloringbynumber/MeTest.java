/*
 * Robolectric tests of the Me tab (UserLibraryFragment), its settings popup, WeChat, QQ and Douyin
 * log-in, log-out, restoring works from the server, and the campaign web page with its WeChat
 * share. Each test builds home via TestSupport.home() into the home field, which the helpers read.
 * Other activities are built through build, which records their controllers so tearDown can pause,
 * stop and destroy them. The helper started drains the application's queue of started intents
 * until one matches, so checks must follow the order in which screens were opened. Server
 * behaviour is checked through the requests StubServer recorded (reported), and analytics through
 * log lines tagged ThinkData (logged).
 */
package com.obtetro.coloringbynumber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.calvofen.by.number.dreamer.wow.wxapi.WXEntryActivity;
import com.google.android.material.tabs.TabLayout;
import com.meldevio.tencent.QQLogInActivity;
import com.obtetro.coloringbynumber.activity.*;
import com.obtetro.coloringbynumber.adapter.AdapterUserWork;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.douyinapi.DouYinEntryActivity;
import com.obtetro.coloringbynumber.dsweb.DsWebViewActivity;
import com.obtetro.coloringbynumber.fragment.*;
import com.obtetro.coloringbynumber.fragment.userWorkCompleteFragment.UserWorkCompleteFragment;
import com.obtetro.coloringbynumber.logIn.*;
import com.obtetro.coloringbynumber.net.IRemoteConfigImpl;
import com.obtetro.coloringbynumber.tools.GameConfig;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.view.ShareMaskPop;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import six.secai.gongju.R;
import stubserver.StubServer;

import static com.obtetro.coloringbynumber.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Me tab: its works pages, the settings popup, log-in with WeChat, QQ and Douyin against the
 * game stand-in (cancel, failure, sync), log-out; the campaign web page and its WeChat share.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    /**
     * Controllers of every activity built by build, closed in tearDown so none outlives its test.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();
    /**
     * Set by each test before openSettings, logIn, assertLoggedIn or assertLoggedOut use it.
     */
    private TemplateActivity home;

    @Before
    public void setUp() {
        server();
        // Clears earlier requests so reported sees only this test's traffic.
        StubServer.requests().clear();
    }

    @After
    public void tearDown() {
        built.forEach(controller -> controller.pause().stop().destroy());
        StubServer.reset();
    }

    @Test
    public void meTabCountsListsAndOpensTheWorks() {
        // Two unfinished works and one finished work.
        saveWork(1001, "cat", 0);
        saveWork(1003, "bird", 0);
        saveWork(1002, "fish", 1);
        home = home();
        ((TabLayout) home.findViewById(R.id.main_tabs)).getTabAt(2).select();
        settle(500);
        UserLibraryFragment me = me(home);
        // Finished over total: 1 finished of 3 saved gives "1/3".
        assertEquals("1/3", text(me.getView(), R.id.picCountTv));

        RecyclerView unfinished = works(me, UserWorkIncompleteFragment.class);
        assertEquals(2, unfinished.getAdapter().getItemCount());
        unfinished.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent painting = started(PathActivity.class.getName());
        // Row 1 opens painting for that row's own template.
        assertEquals(((AdapterUserWork) unfinished.getAdapter()).getItem(1).getImgInfoId(), painting.getLongExtra("templateId", 0));

        ((TabLayout) me.getView().findViewById(R.id.uw_tabs)).getTabAt(1).select();
        settle(500);
        RecyclerView finished = works(me, UserWorkCompleteFragment.class);
        assertEquals(1, finished.getAdapter().getItemCount());
        finished.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A finished work opens the share screen inside the home activity instead of starting
        // painting.
        settle(500);
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
        assertTrue(shown instanceof ShareFragment);
        // 1002 is the only finished work.
        assertEquals(1002, shown.getArguments().getLong("templateId"));
    }

    @Test
    public void settingsEntriesDoWhatTheySay() {
        home = home();
        PopupWindow settings = openSettings();
        View pop = settings.getContentView();
        click(pop, R.id.id_feedback_layout);
        // Each started call consumes the intents up to its match, so the entries are clicked and
        // checked in this order.
        started(FeedbackActivity.class.getName());
        click(pop, R.id.id_skin_setting);
        started(SkinActivity.class.getName());
        // Opening the skin settings clears the red-dot flag.
        assertFalse(SPFUtils.getUserIsShowRedDot(home));
        click(pop, R.id.go_to_douyin);
        started("https://v.douyin.com/ChWAGM/");
        click(pop, R.id.go_to_qq);
        started("mqqopensdkapi://bizAgent/qm/qr");
        click(pop, R.id.privacy_policy);
        started("https://docs.example/document/privacy-policy.html");
        click(pop, R.id.id_copyright_layout);
        started("https://docs.example/document/service-policy.html");
        click(pop, R.id.id_upgrade_app_layout);
        // With no upgrade available, the upgrade entry shows string_24 as a toast.
        assertEquals(home.getString(R.string.string_24), ShadowToast.getTextOfLatestToast());

        click(pop, R.id.rl_sel_block_bg);
        // The block-background entry opens a second popup, now the latest, whose blue choice sets
        // the block resource.
        click(latestPopup().getContentView(), R.id.block_blue);
        assertEquals("blue", GameConfig.getBlockResName());
        // Read before toggling, so the check below proves that one click flipped it.
        boolean longPress = GameConfig.getLongPressColorChange();
        click(pop, R.id.switch_long_press_color_sel);
        click(pop, R.id.id_setting_x);
        // The close button dismisses the settings popup.
        assertFalse(settings.isShowing());
        assertEquals(!longPress, GameConfig.getLongPressColorChange());
    }

    @Test
    public void logOutReturnsTheTabToLoggedOut() {
        // Stored before home() is built, so the Me tab starts in its logged-in state.
        ServerSPF.setLogInStatus(1);
        ServerSPF.setNickName("小画家");
        home = home();
        View me = me(home).getView();
        assertEquals("小画家", text(me, R.id.nickname_tv));
        assertEquals(View.GONE, me.findViewById(R.id.login_tv).getVisibility());

        View pop = openSettings().getContentView();
        click(pop, R.id.logoutTv);
        // Log-out asks for confirmation in a second popup.
        click(latestPopup().getContentView(), R.id.logoutConfirmTv);
        assertEquals(0, ServerSPF.getLogInStatus());
        assertEquals(View.VISIBLE, me.findViewById(R.id.login_tv).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.user_info_ll).getVisibility());
        // The settings view kept from before hides its log-out entry once logged out.
        assertEquals(View.GONE, pop.findViewById(R.id.logoutTv).getVisibility());
    }

    @Test
    public void weChatLogInShowsTheUserAndSyncs() {
        home = home();
        LogInActivity login = logIn(R.id.btn_login_wechat);
        // An OK answer with a code lets the app go on to request the user's token.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "code-wx");
        assertLoggedIn(login, "微信用户");
    }

    @Test
    public void qqLogInShowsTheUserAndSyncs() {
        home = home();
        LogInActivity login = logIn(R.id.btn_login_qq);
        // Building the QQLogInActivity that log-in started lets it deliver its answer.
        build(QQLogInActivity.class, started(QQLogInActivity.class.getName()));
        assertLoggedIn(login, "QQ用户");
    }

    @Test
    public void douyinLogInShowsTheUserAndSyncs() {
        home = home();
        LogInActivity login = logIn(R.id.btn_login_douyin);
        build(DouYinEntryActivity.class, started(DouYinEntryActivity.class.getName()));
        assertLoggedIn(login, "抖音用户");
    }

    @Test
    public void cancelledLogInEndsTheWaitLoggedOut() {
        home = home();
        LogInActivity douyin = logIn(R.id.btn_login_douyin);
        // Per the checks below, error code -2 makes the Douyin answer end as a cancel.
        build(DouYinEntryActivity.class, started(DouYinEntryActivity.class.getName()).putExtra(DouYinOpenApiFactory.EXTRA_ERROR_CODE, -2));
        // Log-in must hide its waiting state, not leave the user waiting.
        assertTrue(until(() -> !waiting(douyin), 5000));
        LogInActivity weChat = logIn(R.id.btn_login_wechat);
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(until(() -> !waiting(weChat), 5000));
        assertLoggedOut();
    }

    @Test
    public void failedTokenRequestEndsTheWaitWithItsMessage() {
        // The token request fails with status 500.
        StubServer.override("open.douyin.com/oauth/access_token", 500, "{}");
        home = home();
        LogInActivity douyin = logIn(R.id.btn_login_douyin);
        build(DouYinEntryActivity.class, started(DouYinEntryActivity.class.getName()));
        // The wait is longer because the failure comes back through the token request.
        assertTrue(until(() -> !waiting(douyin), 10000));
        assertTrue(ShadowToast.showedToast("登录出错啦"));
        // the log-in screen takes it as a failure, not as a cancel
        assertEquals(1, logged("\"result\":\"error\""));
        assertLoggedOut();
    }

    @Test
    public void logInAnswerWithoutTheUserEndsTheWaitWithAnError() {
        // the game server takes the report but its answer lacks "user" (data is "{}", base64)
        StubServer.override("api.coloring.example/game/report", 200, "{\"state\":\"ok\",\"data\":\"e30@\"}");
        home = home();
        LogInActivity douyin = logIn(R.id.btn_login_douyin);
        build(DouYinEntryActivity.class, started(DouYinEntryActivity.class.getName()));
        assertTrue(until(() -> !waiting(douyin), 10000));
        // The log-in report was sent, but its answer gives no user.
        assertTrue(reported("commlogin"));
        // The log-in screen stays open and the status stays logged out.
        assertFalse(douyin.isFinishing());
        assertEquals(0, ServerSPF.getLogInStatus());
    }

    @Test
    public void eachWorksPageChangeTriesOneInterstitial() {
        home = home();
        ((TabLayout) home.findViewById(R.id.main_tabs)).getTabAt(2).select();
        settle(500);
        TabLayout tabs = me(home).getView().findViewById(R.id.uw_tabs);
        View pager = me(home).getView().findViewById(R.id.uw_view_pager);
        // Three page changes: 0 to 1, 1 to 0, and 0 to 1.
        for (int tab : new int[]{1, 0, 1}) {
            tabs.getTabAt(tab).select();
            // the frames that draw the settling pager: the last one ends the settle
            for (int frame = 0; frame < 2; frame++) {
                settle(700);
                // computeScroll advances the pager's scroll animation, which otherwise needs
                // drawing to run.
                pager.computeScroll();
            }
            settle(100);
        }
        // the first change only arms it
        assertEquals(2, logged("interstitial_trigger"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void meTabRestoresTheWorksKeptOnTheServer() throws Exception {
        home = home();
        // painted here before logging in; the log-in uploads it
        PathActivity path = PaintTest.openFromGrid(home, "cat");
        PaintTest.select(path, 2);
        PaintTest.tap(path, PaintTest.BODY);
        PaintTest.tap(path, PaintTest.LEFT_EAR);
        PaintTest.backHome(home, path, R.id.path_back_tv);
        LogInActivity login = logIn(R.id.btn_login_wechat);
        // The nanoTime suffix makes the code differ from any earlier run's.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "code-restore-" + System.nanoTime());
        assertTrue(until(login::isFinishing, 15000));
        // another device of this user saved a finished picture
        String works = "[{\"imgInfoId\":1002,\"svgFileName\":\"fish\",\"isFinished\":1,\"paintProgress\":1.0,\"signature\":\"2\"}]";
        // Saves a finished 1002 work for this user directly through the report endpoint, as
        // another device would.
        new OkHttpClient().newCall(new Request.Builder().url("http://api.coloring.example/game/report?gameid=2")
                .post(ServerUtil.getRequestBody("save", works)).build()).execute().close();

        // a clean install of the same user
        GreenDaoUtils.queryUserWorks(false).forEach(GreenDaoUtils::deleteUserWork);
        for (File file : home.getFilesDir().listFiles()) {
            file.delete();
        }

        home = home();
        ((TabLayout) home.findViewById(R.id.main_tabs)).getTabAt(2).select();
        UserLibraryFragment me = me(home);
        // The restored cat (unfinished) and fish (finished) give "1/2".
        assertTrue(until(() -> "1/2".equals(text(me.getView(), R.id.picCountTv)), 10000));
        // The restore also marks template 1002 as finished (isPainted 2).
        assertEquals(2, GreenDaoUtils.queryTemplateById(1002).getIsPainted());
        settle(500);
        // Position 0 is the cat, the only unfinished work.
        works(me, UserWorkIncompleteFragment.class).findViewHolderForAdapterPosition(0).itemView.performClick();
        path = PaintTest.open(started(PathActivity.class.getName()));
        assertEquals(PaintTest.ORANGE, PaintTest.colorAt(path, PaintTest.BODY));
        assertEquals(PaintTest.ORANGE, PaintTest.colorAt(path, PaintTest.LEFT_EAR));
        // The right ear was never painted, so it differs from the two painted regions.
        assertNotEquals(PaintTest.ORANGE, PaintTest.colorAt(path, PaintTest.RIGHT_EAR));
    }

    @Test
    public void maskEntranceOpensTheWebPageWithItsInterface() throws Exception {
        // Loading the remote config turns on the mask entrance, which home then shows.
        new IRemoteConfigImpl(RuntimeEnvironment.getApplication()).initRemoteConfig();
        assertTrue(until(SPFUtils::getShowMaskActivity, 10000));
        home = home();
        home.findViewById(R.id.iv_share_mask).performClick();
        Intent intent = started(DsWebViewActivity.class.getName());
        assertEquals(DsWebViewActivity.FROM_BUTTON, intent.getStringExtra(DsWebViewActivity.TAP_FROM));
        WebView web = build(DsWebViewActivity.class, intent).findViewById(R.id.web_view);
        // The activity registers JsApi on its WebView before loading the page.
        assertNotNull(shadowOf(web).getJavascriptInterface("JsApi"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://activity.example/?userId="));
        // the stand-in server serves the campaign page there, its controls calling JsApi
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("JsApi.share2Wx("));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void webPageSharesThePosterToWeChatAndLogsItsStates() throws Exception {
        // WeChat must be installed for the share to start WeChat's activity.
        TestSupport.installWeChat();

        DsWebViewActivity activity = build(DsWebViewActivity.class, new Intent());
        // Calls JsApi.share2Wx as the page would; it opens ShareMaskPop.
        page(activity, "share2Wx", "poster");
        PopupWindow pop = latestPopup();
        assertTrue(pop instanceof ShareMaskPop && pop.isShowing());
        // 朋友圈 (moments), then 微信好友 (a friend's chat)
        int[][] buttonScenes = {{R.id.share_wx_friend_tv, SendMessageToWX.Req.WXSceneTimeline},
                {R.id.share_wx_user_tv, SendMessageToWX.Req.WXSceneSession}};
        for (int[] buttonScene : buttonScenes) {
            click(pop.getContentView(), buttonScene[0]);
            // Rebuilds the SDK request from the extras of the intent started into WeChat.
            SendMessageToWX.Req req = new SendMessageToWX.Req(started("com.tencent.mm.plugin.base.stub.WXEntryActivity").getExtras());
            assertEquals(buttonScene[1], req.scene);
            // The shared poster goes out as non-empty image bytes.
            assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        }

        // the page reports its states: 200 and 202 are logged once each
        for (int state : new int[]{200, 200, 202, 101}) {
            page(activity, "recordEvent", state);
        }
        // The two 200 reports are logged only once, and 101 is not logged under either name.
        assertEquals(1, logged("kouzhao_submit_1"));
        assertEquals(1, logged("kouzhao_submit_2"));
    }

    private static void saveWork(long id, String name, int finished) {
        UserWork work = new UserWork();
        work.setImgInfoId(id);
        work.setSvgFileName(name);
        work.setIsFinished(finished);
        // Saved with signature "1".
        work.setSignature("1");
        GreenDaoUtils.saveUserWork(work);
    }

    private static UserLibraryFragment me(TemplateActivity activity) {
        return (UserLibraryFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UserLibraryFragment).findFirst().get();
    }

    private <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // Recorded before setup, so tearDown closes it even if setup throws.
        built.add(controller);
        return controller.setup().get();
    }

    /** The next screen started that is this class, or views a link starting with this. */
    private static Intent started(String target) {
        // Intents skipped on the way to a match are removed from the queue and cannot be found
        // later.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // An intent with a component is matched on its class name; one without is matched on
            // the start of its data, for links.
            if (intent.getComponent() != null ? intent.getComponent().getClassName().equals(target)
                    : intent.getDataString().startsWith(target)) {
                return intent;
            }
        }
        throw new AssertionError(target + " not started");
    }

    private static RecyclerView works(UserLibraryFragment me, Class<?> page) {
        // The works page of the given type among the Me tab's child fragments; get throws if it is
        // absent.
        return me.getChildFragmentManager().getFragments().stream().filter(page::isInstance).findFirst().get()
                .getView().findViewById(R.id.user_work_recycler);
    }

    /** Taps the gear of the Me tab; the settings popup. */
    private PopupWindow openSettings() {
        me(home).getView().findViewById(R.id.id_setting).performClick();
        settle(100);
        // The gear must show a popup, which is then the latest one.
        assertTrue(latestPopup().isShowing());
        return latestPopup();
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        settle(100);
    }

    /** Taps log-in on the Me tab, ticks the consent box and taps the sign-in button: the wait shows. */
    private LogInActivity logIn(int button) {
        me(home).getView().findViewById(R.id.login_tv).performClick();
        LogInActivity login = build(LogInActivity.class, started(LogInActivity.class.getName()));
        ((CheckBox) login.findViewById(R.id.checkbox_login)).setChecked(true);
        login.findViewById(button).performClick();
        // The sign-in button shows the waiting group at once, before any answer arrives.
        assertTrue(waiting(login));
        return login;
    }

    private static boolean waiting(LogInActivity login) {
        // Log-in is waiting while the auth group is visible.
        return login.findViewById(R.id.auth_group).getVisibility() == View.VISIBLE;
    }

    /** WeChat's answer to the auth request, sent to the app's WXEntryActivity with the checksum the SDK checks. */
    private void weChatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle extras = new Bundle();
        // The answer's fields go into the extras, which WXEntryActivity reads back into a
        // response.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int version = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        build(WXEntryActivity.class, new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, "com.tencent.mm")));
    }

    private void assertLoggedIn(LogInActivity login, String namePrefix) {
        // Log-in finishes itself once the user is stored.
        assertTrue(until(login::isFinishing, 15000));
        View me = me(home).getView();
        assertTrue(until(() -> text(me, R.id.nickname_tv).startsWith(namePrefix), 5000));
        assertEquals(View.VISIBLE, me.findViewById(R.id.user_info_ll).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.login_tv).getVisibility());
        // the name comes back in the game stand-in's answer to the log-in report
        assertTrue(reported("commlogin"));
        // After log-in the app also asks the server to load the user's saved works.
        assertTrue(until(() -> reported("load"), 5000));
    }

    private void assertLoggedOut() {
        assertEquals(0, ServerSPF.getLogInStatus());
        assertEquals(View.VISIBLE, me(home).getView().findViewById(R.id.login_tv).getVisibility());
        // A cancelled or failed log-in never reaches the log-in report.
        assertFalse(reported("commlogin"));
    }

    /** A call of the page to the JavaScript interface the activity registered. */
    private static void page(DsWebViewActivity activity, String method, Object argument) throws Exception {
        Object js = shadowOf((WebView) activity.findViewById(R.id.web_view)).getJavascriptInterface("JsApi");
        // getMethod finds only public methods taking one Object; setAccessible lets the call go
        // through even if the interface class is not public.
        Method call = js.getClass().getMethod(method, Object.class);
        call.setAccessible(true);
        call.invoke(js, argument);
        // Lets the work that the call posts run before the caller checks its result.
        settle(100);
    }

    private static long logged(String text) {
        // Counts every ThinkData log line containing the text, so repeated events are counted each
        // time.
        return ShadowLog.getLogsForTag("ThinkData").stream().filter(log -> log.msg.contains(text)).count();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Whether the game stand-in received a report of this type. */
    private static boolean reported(String type) {
        // Scans a copy of the recorded requests, and matches the type field as it appears in a
        // request's JSON body.
        return new ArrayList<>(StubServer.requests()).stream().anyMatch(r -> r.contains("\"type\":\"" + type + "\""));
    }
}
