/*
 * Robolectric tests that drive the app's network paths against StubServer and check what each
 * answer leaves behind in static fields and SharedPreferences. StubServer answers from files under
 * stubs/data and logs each request as a line that starts with the method and host/path. Each test
 * starts a screen or an SDK init, then polls with until: NET bounds the wait for results that
 * should come, and a 4000 ms wait covers things that must not happen. setUp puts back the statics
 * the app writes before each test, and tearDown resets StubServer after it. The served helper
 * filters the request log, so a test can check which calls were made and how often.
 */
package com.obtetro.coloringbynumber;

import android.app.Application;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.KKMediation.AdsManagerOm;
import com.obtetro.coloringbynumber.KKMediation.keyevent.AdSp;
import com.obtetro.coloringbynumber.KKMediation.keyevent.KeyEventManager;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.sm.ReYunUtils;
import com.obtetro.coloringbynumber.sm.SmSdkUtils;
import com.obtetro.coloringbynumber.spf.sp.ReYunSp;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.view.PermissionAccessPop;
import com.obtetro.coloringbynumber.view.PopUpgrade;
import com.tapque.ads.AppColorDreamer;
import com.valnetor.feature_vivo_event.bean.TokenSp;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import six.secai.gongju.R;
import stubserver.StubServer;

import static com.obtetro.coloringbynumber.TestSupport.latestPopup;
import static com.obtetro.coloringbynumber.TestSupport.settle;
import static com.obtetro.coloringbynumber.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The remote configs, the consent config, the upgrade check, key events to vivo and the risk check. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Wait in milliseconds for results that need a network round trip. The negative checks use
     * 4000 ms instead, because a condition that never holds makes until use its whole wait.
     */
    private static final long NET = 30000;
    private Application app;

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // as in a fresh process
        AppColorDreamer.startFcm = false;
        // 10 is the value the tests read as not fetched: the served config turns it into 30, and
        // failedFetchKeepsDefaults expects it to stay 10.
        AdsManagerOm.interstitialIntervalTime = 10;
        SmSdkUtils.INSTANCE.setDeviceId(null);
        // Starts true so that riskCheckStoresIpAndPassLevelThenRetries can see a passing check
        // clear it.
        ReYunUtils.INSTANCE.setUserReject(true);
    }

    @After
    public void tearDown() {
        // StubServer is reset after every test because tests change its answers with override and
        // setRiskLevel.
        StubServer.reset();
    }

    /** The first launch: TemplateActivity shows the splash, which starts the remote config fetch. */
    private static TemplateActivity splash() {
        AppColorDreamer.isMain = false;
        // setup takes the activity through create, start and resume, so the splash and its fetch
        // have begun when this returns.
        return Robolectric.buildActivity(TemplateActivity.class).setup().get();
    }

    /**
     * Reads the file under stubs/data for that host/path, the same body the server is expected to
     * answer with, so expected values follow any edit to the file.
     */
    private static String data(String hostPath) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/data", hostPath)), StandardCharsets.UTF_8);
    }

    /** The requests the stand-in server got that start with this method and host/path. */
    private static List<String> served(String start) {
        // Streams under the list's own monitor because requests are logged while the test reads.
        // The collected copy is then filtered with no lock held.
        synchronized (StubServer.requests()) {
            // An entry starts like "GET update.example/dream_upgrade.json". Its query and body
            // follow, which is where the upload checks find access_token and eventName.
            return StubServer.requests().stream().filter(r -> r.startsWith(start)).collect(Collectors.toList());
        }
    }

    private static boolean shown(Class<? extends PopupWindow> type) {
        PopupWindow popup = latestPopup();
        // Only the most recent popup is checked, so an older popup of this type still showing
        // under a newer one counts as not shown.
        return type.isInstance(popup) && popup.isShowing();
    }

    @Test
    public void splashFetchStoresRemoteConfigWhereReadersLook() {
        splash();
        // All readers must be set at once, since the values land by separate fetches. The
        // interval, the FCM flag, the mask flag and the purchase JSON depend on the three files
        // that failedFetchKeepsDefaults breaks. The pop-reward value, read as -1 until stored,
        // comes from a fetch that still answers there.
        assertTrue(until(() -> AdsManagerOm.interstitialIntervalTime != 10 && AppColorDreamer.startFcm
                && SPFUtils.getShowMaskActivity() && !SPFUtils.getPurchaseJson(app).isEmpty()
                && SPFUtils.getShowPopReward(app) != -1, NET));
        // 30 is the served interval and replaces the 10 set in setUp.
        assertEquals(30, AdsManagerOm.interstitialIntervalTime);
        assertTrue(SPFUtils.getPurchaseJson(app).contains("\"purchaseSku\":\"hint_80_noAd\""));
        assertEquals(1, SPFUtils.getShowPopReward(app));
    }

    @Test
    public void failedFetchKeepsDefaults() {
        // The fetches behind the four values checked at the end. Each one is made to answer 500
        // with an empty body.
        String[] failing = {"cfg/config.json", "abtest/remoteConfig.json", "config/toolConfig.json"};
        for (String path : failing) {
            StubServer.override("pbncdn.example/paintbynumber/" + path, 500, "");
        }
        splash();
        // the fetches that still answer have landed, and every failing one was asked
        assertTrue(until(() -> SPFUtils.getShowPopReward(app) != -1 && Arrays.stream(failing)
                .allMatch(path -> !served("GET pbncdn.example/paintbynumber/" + path).isEmpty()), NET));
        // The fetches are over by now, so any of these values changing within 4000 ms would mean a
        // failed response still wrote it.
        assertFalse(until(() -> AdsManagerOm.interstitialIntervalTime != 10 || AppColorDreamer.startFcm
                || SPFUtils.getShowMaskActivity() || !SPFUtils.getPurchaseJson(app).isEmpty(), 4000));
    }

    @Test
    public void firstLaunchConsentPopupShowsServedTitle() throws Exception {
        // The expected title is read from the served consent config itself rather than written
        // here.
        String title = JsonParser.parseString(data("pbncdn.studio.example/paintbynumber/config/promission_config.json"))
                .getAsJsonObject().get("title").getAsString();
        splash();
        assertTrue(until(() -> shown(PermissionAccessPop.class), NET));
        // The popup's title view must show the served text.
        assertEquals(title, ((TextView) latestPopup().getContentView().findViewById(R.id.permission_title_tv)).getText().toString());
    }

    @Test
    public void homeUpgradeCheckShowsPopUpgradeForNewerVersion() throws Exception {
        String title = JsonParser.parseString(data("update.example/dream_upgrade.json")).getAsJsonObject().get("title").getAsString();
        TestSupport.home();
        assertTrue(until(() -> shown(PopUpgrade.class), NET));
        assertEquals(title, ((TextView) latestPopup().getContentView().findViewById(R.id.upgrade_title_tv)).getText().toString());
    }

    @Test
    public void homeUpgradeCheckShowsNothingWhenNotNewer() throws Exception {
        String upgrade = data("update.example/dream_upgrade.json");
        // Guards the edit below: if the file no longer held this exact text, replace would change
        // nothing and the test would pass for the wrong reason.
        assertTrue(upgrade.contains("\"apkvercode\": 5"));
        // Lowering apkvercode from 5 to 4 makes the served version not newer than the installed
        // build, so no popup should follow.
        StubServer.override("update.example/dream_upgrade.json", 200, upgrade.replace("\"apkvercode\": 5", "\"apkvercode\": 4"));
        TestSupport.home();
        // Waits for the request first, so the negative check below runs after the answer could
        // have shown a popup.
        assertTrue(until(() -> !served("GET update.example/dream_upgrade.json").isEmpty(), NET));
        assertFalse(until(() -> shown(PopUpgrade.class), 4000));
    }

    @Test
    public void keyEventReachesVivoAfterConfiguredAdViewsAndNotBefore() throws Exception {
        String token = JsonParser.parseString(data("config.example/resource/file/vivo/zuanshituseshu/config.json"))
                .getAsJsonObject().get("tk").getAsString();
        // Prefix of the upload request: its query carries access_token and its body the event
        // JSON.
        String upload = "POST marketing-api.vivo.com.cn/openapi/v1/advertiser/behavior/upload?";
        TemplateActivity home = TestSupport.home();
        // the Application's KeyEventManager.init has the event list once it stores the token fetched next
        assertTrue(until(() -> token.equals(TokenSp.getToken(app)), NET));

        // First reward view: the stored count becomes 1, which matches no configured event, so no
        // upload may follow.
        AdsManagerOm.showAd(home, AdType.REWARD_VIDEO, AdsManagerOm.REWARD);
        assertTrue(until(() -> AdSp.getADShowNum(app, AdSp.AdType.REWARD) == 1, NET));
        assertFalse(until(() -> !served(upload).isEmpty(), 4000));

        AdsManagerOm.showAd(home, AdType.REWARD_VIDEO, AdsManagerOm.REWARD);
        assertTrue(until(() -> !served(upload).isEmpty(), NET));
        // Gives a duplicate upload time to arrive before the uploads are counted.
        settle(1000);
        List<String> uploads = served(upload);
        assertEquals(1, uploads.size());
        // The "&" after the token proves the whole token was sent, not just its first characters.
        assertTrue(uploads.get(0), uploads.get(0).contains("access_token=" + token + "&"));
        assertTrue(uploads.get(0), uploads.get(0).contains("\"eventName\":\"reward_show_2\""));

        // the count matches once: a third view sends nothing
        AdsManagerOm.showAd(home, AdType.REWARD_VIDEO, AdsManagerOm.REWARD);
        assertTrue(until(() -> AdSp.getADShowNum(app, AdSp.AdType.REWARD) == 3, NET));
        assertFalse(until(() -> served(upload).size() > 1, 4000));
    }

    @Test
    public void emptyKeyEventConfigStillLetsTheTokenBeStored() throws Exception {
        String token = JsonParser.parseString(data("config.example/resource/file/vivo/zuanshituseshu/config.json"))
                .getAsJsonObject().get("tk").getAsString();
        // the Application's init has run; a later one gets "null" for the event list
        assertTrue(until(() -> token.equals(TokenSp.getToken(app)), NET));
        // Clearing the token means the wait below can only pass if this second init stores it
        // again.
        TokenSp.setToken(app, "");
        // A literal null body gives an event list of nothing, and init must still go on to fetch
        // and store the token.
        StubServer.override("config.example/resource/file/vivo/zuanshituseshu/key_event_config.json", 200, "null");
        KeyEventManager.instance().init(app);
        assertTrue(until(() -> token.equals(TokenSp.getToken(app)), NET));
    }

    /** The Application's start of the risk check (SmSdkUtils.init), for a device with no id yet. */
    private void startRiskCheck() {
        SmSdkUtils.INSTANCE.setDeviceId(null);
        SmSdkUtils.INSTANCE.init(app, "toufang");
    }

    @Test
    public void riskCheckStoresIpAndPassLevelThenRetries() {
        startRiskCheck();
        // User reject, set true in setUp, clears only once the check passes, so this waits for the
        // whole check.
        assertTrue(until(() -> !ReYunUtils.INSTANCE.getUserReject(), NET));
        assertEquals("pass", ReYunSp.INSTANCE.getRiskLevel());
        String ip = ReYunSp.INSTANCE.getIp();
        // The IP comes from the api/ip request. Served from the local server it is a loopback
        // address, so only the "127." prefix is fixed.
        assertTrue(ip, ip.startsWith("127."));
        assertFalse(served("GET api.coloring.example/api/ip").isEmpty());
        // The first activation query carries the stored IP, so the IP request ran before the
        // query.
        assertTrue(served("POST api.coloring.example/rta/queryActivation").get(0).contains("ip=" + ip));
    }

    @Test
    public void rejectLevelIsStoredAndStopsRetry() {
        // The server answers in upper case, while the check below expects the stored level as
        // "reject".
        StubServer.setRiskLevel("REJECT");
        startRiskCheck();
        assertTrue(until(() -> !ReYunSp.INSTANCE.getRiskLevel().isEmpty(), NET));
        assertEquals("reject", ReYunSp.INSTANCE.getRiskLevel());
        // Query count after the first run, compared below after the second start.
        int queries = served("POST api.coloring.example/rta/queryActivation").size();
        // a later start replays the stored level: no new query, still no retry
        startRiskCheck();
        // Gives a retry or a new query 3000 ms to show up before the flag and the count are
        // compared.
        settle(3000);
        assertTrue(ReYunUtils.INSTANCE.getUserReject());
        assertEquals(queries, served("POST api.coloring.example/rta/queryActivation").size());
    }
}
