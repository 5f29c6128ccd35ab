/*
 * Robolectric tests of list screens at a fixed size of 360 x 720 dp at xhdpi: the calendar tab,
 * theme screens loaded from topic URLs on StubServer, the purchase lock, the best-week and Mickey
 * entries, and adapters binding a row again for another item. Screen tests build the activity,
 * wait with TestSupport.until for the lists to load, tap rows and read the started intents with
 * next, which passes over any other starts. drain throws away starts the home screen made by
 * itself, so next sees only the start a tap makes. The recycled helper binds one row to two items
 * in turn, so views left over from the first item show up in the assertions.
 */
package com.obtetro.coloringbynumber;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meldevio.paymediation.PayManager;
import com.obtetro.coloringbynumber.activity.PathActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.bestWeekActivity.BestWeekActivity;
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivity;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.adapter.AdapterMultipleCalendar;
import com.obtetro.coloringbynumber.adapter.AdapterStory;
import com.obtetro.coloringbynumber.adapter.AdapterTheme;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.RemoteConfigureBean;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;
import com.obtetro.coloringbynumber.fragment.calendarFragment.CalendarMultipleItem;
import com.obtetro.coloringbynumber.tools.SPFTopicUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import six.secai.gongju.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calendar page, the theme screen with its lock, and the best-week and Mickey screens
 * opened from their home buttons, and a row of these lists recycled for another item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ScreensTest {

    /**
     * Base of every topic URL the tests open; the locked topic is a purchase theme that is not
     * bought.
     */
    private static final String TEAM = "http://resource.example/team/";
    private static final String LOCKED_TOPIC = TEAM + "weiguangwuyu/topic_weiguangwuyu.json";

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /** Calendar tab: today's picture on top, the month's earlier one under its month; taps open them. */
    @Test
    public void calendarListsTheMonthsPicturesAndATapOpensOne() {
        TemplateActivity home = TestSupport.home();
        ((TabLayout) home.findViewById(R.id.main_tabs)).getTabAt(1).view.performClick();
        RecyclerView list = home.findViewById(R.id.calendar_recycler);
        // Waits for the list to be shown and filled, as the calendar loads after the tab switch.
        assertTrue(TestSupport.until(() -> list.isShown() && list.getAdapter().getItemCount() == 4, 10000));

        // header (sun, the 2nd), month title, house (the 1st), footer
        View header = row(list, 0);
        assertEquals("2", text(header, R.id.today_date_tv));
        assertEquals(home.getString(R.string.string_december), text(row(list, 1), R.id.calendar_section));
        View house = row(list, 2);
        assertEquals("1", text(house, R.id.date_tv));
        assertEquals(View.VISIBLE, house.findViewById(R.id.im_ad).getVisibility());
        // Throws away starts made so far, so next below sees only what the tap starts.
        drain(home);

        // ad flag off: the reward video plays first, then the picture opens once, as a reward
        house.performClick();
        Intent opened = next(home, PathActivity.class);
        assertNotNull(opened);
        assertEquals(3001L, opened.getLongExtra("templateId", 0));
        assertTrue(opened.getBooleanExtra("isReward", false));
        TestSupport.settle(1000);
        // next returns null when no start of that class comes within its 3000 ms wait, so this
        // checks that no second opening followed.
        assertNull(next(home, PathActivity.class));
        // The reward stores the flag under the template id as a string, and the row reads that
        // flag when bound again.
        assertTrue(SPFUtils.getEverydayIsShowAd("3001"));

        // ad flag on: the picture now opens directly, its ad mark gone
        house = row(list, 2);
        assertEquals(View.INVISIBLE, house.findViewById(R.id.im_ad).getVisibility());
        house.performClick();
        opened = next(home, PathActivity.class);
        assertNotNull(opened);
        assertEquals(3001L, opened.getLongExtra("templateId", 0));
        // Each default is the opposite of the expected value, so a missing extra fails the check.
        assertFalse(opened.getBooleanExtra("isReward", true));

        // today's picture opens directly
        row(list, 0).findViewById(R.id.template_header_detail_rl).performClick();
        opened = next(home, PathActivity.class);
        assertNotNull(opened);
        assertEquals(3002L, opened.getLongExtra("templateId", 0));
        assertFalse(opened.getBooleanExtra("isReward", true));
    }

    /** A topic URL shows its header and pictures (a free theme, no purchase bar); a bad URL the error view. */
    @Test
    public void topicUrlShowsThemeItemsAndBadUrlShowsError() {
        ThemeActivity theme = openTheme(TEAM + "sesx/topic_sesx.json");
        RecyclerView list = theme.findViewById(R.id.theme_recycler);
        // getChildCount counts only rows already laid out, so this waits for the adapter and its
        // first rows.
        assertTrue(TestSupport.until(() -> list.getAdapter() != null && list.getChildCount() == 4, 10000));
        // Searched from the decor view, so the id is found wherever it sits in the window.
        assertEquals("色色生香", text(theme.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(View.GONE, theme.findViewById(R.id.loading_view).getVisibility());
        assertEquals(View.GONE, theme.findViewById(R.id.error_view).getVisibility());
        assertEquals(View.GONE, theme.findViewById(R.id.rl_purchase_theme).getVisibility());

        // the first picture is "rose" (id 2001): a tap opens it
        row(list, 1).findViewById(R.id.cv_item).performClick();
        Intent opened = next(theme, PathActivity.class);
        assertNotNull(opened);
        assertEquals(2001L, opened.getLongExtra("templateId", 0));

        // A topic the server does not serve: the screen must show the error view, hide loading and
        // set no adapter.
        ThemeActivity bad = openTheme(TEAM + "none/topic_none.json");
        assertTrue(TestSupport.until(() -> bad.findViewById(R.id.error_view).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, bad.findViewById(R.id.loading_view).getVisibility());
        assertNull(((RecyclerView) bad.findViewById(R.id.theme_recycler)).getAdapter());
    }

    /** The header picture's share to Moments hands the downloaded picture to WeChat's timeline. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void themeHeaderSharesItsPictureToMoments() throws Exception {
        // Set up before the share, which only starts an activity if WeChat is present.
        TestSupport.installWeChat();
        ThemeActivity theme = openTheme(TEAM + "sesx/topic_sesx.json");
        RecyclerView list = theme.findViewById(R.id.theme_recycler);
        assertTrue(TestSupport.until(() -> list.getAdapter() != null && list.getChildCount() == 4, 10000));
        row(list, 0).findViewById(R.id.theme_header_img_title).performClick();
        Intent[] sent = new Intent[1];
        // The share starts after the picture downloads, so the wait polls for the started intent,
        // and the one-slot array carries it out of the lambda.
        assertTrue(TestSupport.until(() -> (sent[0] = shadowOf(theme).getNextStartedActivity()) != null, 10000));
        // The SDK's Req constructor reads the scene and the message back out of the intent's
        // extras.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent[0].getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
    }

    /**
     * A purchase theme not bought shows the purchase bar; a failed or cancelled payment keeps it, a
     * successful one (the result the pay mediation reports) records the theme and unlocks it, also
     * when the theme is opened again.
     */
    @Test
    public void themeNotBoughtIsLockedAndBoughtIsNot() {
        ThemeActivity theme = openTheme(LOCKED_TOPIC);
        View purchaseBar = theme.findViewById(R.id.rl_purchase_theme);
        assertTrue(TestSupport.until(() -> purchaseBar.getVisibility() == View.VISIBLE, 10000));
        // The served price is formatted through the app's own string resource.
        assertEquals(theme.getString(R.string.theme_purchase, "¥6"), text(purchaseBar, R.id.tv_purchase_theme));

        // Cancel and failure come first, and neither may hide the bar or record a purchase.
        theme.onPayResultListener(PayManager.PAY_CANCEL);
        theme.onPayResultListener(PayManager.PAY_FAILED);
        assertEquals(View.VISIBLE, purchaseBar.getVisibility());
        // An empty string means no purchased theme is recorded.
        assertEquals("", SPFUtils.getPurchasedThemeJson(theme));

        // Success hides the bar at once, without reloading the screen.
        theme.onPayResultListener(PayManager.PAY_SUCCESS);
        assertEquals(View.GONE, purchaseBar.getVisibility());

        // Opening the theme anew proves the purchase was stored, not only that the bar was hidden.
        ThemeActivity again = openTheme(LOCKED_TOPIC);
        RecyclerView list = again.findViewById(R.id.theme_recycler);
        assertTrue(TestSupport.until(() -> list.getAdapter() != null, 10000));
        assertEquals(View.GONE, again.findViewById(R.id.rl_purchase_theme).getVisibility());
    }

    /** The home buttons show only once the remote config's settings turn them on; each opens its screen, Back closes it. */
    @Test
    public void bestWeekAndMickeyOpenFromHomeButtonsAndCloseWithBack() {
        TemplateActivity plain = TestSupport.home();
        // With nothing stored yet, both entries are hidden.
        assertEquals(View.GONE, plain.findViewById(R.id.lottie_best_week).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.rl_mickey_enter).getVisibility());

        Application app = RuntimeEnvironment.getApplication();
        RemoteConfigureBean.BestWeekConfig bestWeek = new RemoteConfigureBean.BestWeekConfig();
        bestWeek.best_week_entry_float = true;
        bestWeek.best_week_entry_float_type = "img";
        bestWeek.best_week_entry_float_url = "http://pbncdn.example/paintbynumber/thumbnail/sun.png";
        bestWeek.best_week_entry_item_img = "http://pbncdn.example/paintbynumber/thumbnail/sun.png";
        // Written to USER_PROPERTY_FILE and applied before the second home is built, so that home
        // reads it when created.
        SharedPreferences.Editor editor = app.getSharedPreferences(SPFUtils.USER_PROPERTY_FILE, Context.MODE_PRIVATE).edit();
        SPFUtils.setBestWeekEntry(bestWeek, editor);
        editor.apply();
        RemoteConfigureBean.MickeyConfig mickey = new RemoteConfigureBean.MickeyConfig();
        mickey.ipActivityStart = true;
        mickey.mickeyEnterFloat = true;
        SPFTopicUtils.initMickey(mickey);

        // A second home is built to read the new settings, while the first stays as it was.
        TemplateActivity home = TestSupport.home();
        drain(home);
        View bestWeekButton = home.findViewById(R.id.lottie_best_week);
        assertEquals(View.VISIBLE, bestWeekButton.getVisibility());
        bestWeekButton.performClick();
        Intent started = next(home, BestWeekActivity.class);
        assertNotNull(started);
        // The button passes "activeButton" as the entry point in from.
        assertEquals("activeButton", started.getStringExtra("from"));
        BestWeekActivity bestWeekPage = Robolectric.buildActivity(BestWeekActivity.class, started).setup().get();
        assertTrue(bestWeekPage.findViewById(R.id.iv_best_week).isShown());
        pressBack(bestWeekPage);
        assertTrue(bestWeekPage.isFinishing());

        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_mickey_enter).getVisibility());
        home.findViewById(R.id.gif_mickey).performClick();
        started = next(home, MickeyActivity.class);
        assertNotNull(started);
        assertEquals("button_A", started.getStringExtra("from"));
        MickeyActivity mickeyPage = Robolectric.buildActivity(MickeyActivity.class, started).setup().get();
        // The expected text depends on whether a reward is waiting, read from the same
        // SPFTopicUtils state the screen uses.
        assertEquals(mickeyPage.getString(SPFTopicUtils.haveUnReceiveReward() ? R.string.mickey_reward_waiting : R.string.mickey_reward_none),
                text(mickeyPage.getWindow().getDecorView(), R.id.tv_mickey_reward));
        // Back goes out as a down and up pair, since the activity's default Back handling acts on
        // the key-up.
        pressBack(mickeyPage);
        assertTrue(mickeyPage.isFinishing());
    }

    /** A calendar picture row recycled for a painted day, or one with saved progress, shows that day's ad mark. */
    @Test
    public void calendarRowRecycledShowsTheNewDaysAdMark() throws Exception {
        // Three calendar days of item type 3, all given one activeTime: day 1 has its ad flag set,
        // day 2 is painted, and day 3 gets a progress file.
        List<CalendarMultipleItem> days = new ArrayList<>();
        for (String day : new String[]{"{id:1}", "{id:2,isPainted:2}", "{id:3,name:'c3'}"}) {
            // The replace puts activeTime right after the opening brace, so "{id:1}" becomes
            // "{activeTime:'…',id:1}" before Gson reads it.
            days.add(new CalendarMultipleItem(3, new Gson().fromJson(day.replace("{", "{activeTime:'2020-01-05 08:00',"), ImgInfo.class)));
        }
        SPFUtils.setEverydayIsShowAd("1", true);
        savedProgress(days.get(2).imgInfo);
        AdapterMultipleCalendar adapter = new AdapterMultipleCalendar(days);
        // Day 1 rebound as painted day 2 shows the mark. Bound back to day 1, whose flag is set,
        // the mark hides, and day 3 with saved progress shows it again, so each binding reads the
        // new day.
        BaseViewHolder row = recycled(adapter, 0, 1);
        assertEquals(View.VISIBLE, shown(row, R.id.im_ad));
        adapter.bindViewHolder(row, 0);
        assertEquals(View.INVISIBLE, shown(row, R.id.im_ad));
        adapter.bindViewHolder(row, 2);
        assertEquals(View.VISIBLE, shown(row, R.id.im_ad));
    }

    /** Story rows recycled for another item show its subtitle and description, and drop the old badge and placeholder. */
    @Test
    public void storyRowsRecycledShowTheNewItem() throws Exception {
        AdapterStory adapter = new AdapterStory(null);
        // Items come in pairs of one itemType, where the second has a field the first lacks, so
        // binding the second into the first's row must show that field.
        adapter.setNewData(items("[{itemType:3,imgInfo:{id:1}}, {itemType:3,imgInfo:{id:2,sub_title:'s'}},"
                + "{itemType:6,imgInfo:{id:1,shape:'A_1'}}, {itemType:6,imgInfo:{id:2,sub_title:'s'}},"
                + "{itemType:8,imgInfo:{id:1,shape:'B_1'}}, {itemType:8,imgInfo:{id:2,sub_title:'s'}},"
                + "{itemType:9,imgInfo:{id:1}}, {itemType:9,imgInfo:{id:2,sub_title:'s'}},"
                + "{itemType:5,imgInfo:{id:3,name:'s3',saleType:2}}, {itemType:5,imgInfo:{id:4,saleType:5,isSubscriptionUsed:1}}]"));
        assertEquals(View.VISIBLE, shown(recycled(adapter, 0, 1), R.id.tv_theme_tab_2));
        // i is 2, 4 and 6, the first items of the pairs of types 6, 8 and 9.
        for (int i = 2; i < 8; i += 2) {
            assertEquals(View.VISIBLE, shown(recycled(adapter, i, i + 1), R.id.tv_theme_des));
        }
        // a reward item with saved progress, then a collect item
        savedProgress(adapter.getItem(8).imgInfo);
        // A saleType 2 item with saved progress rebound as a saleType 5 item whose subscription is
        // used must drop the old icon and placeholder.
        BaseViewHolder cell = recycled(adapter, 8, 9);
        assertEquals(View.GONE, shown(cell, R.id.iv_icon));
        assertEquals(View.GONE, shown(cell, R.id.place_holder_iv));
    }

    /** Theme cells recycled for another item show its subtitle, description and voices, and only its own badges. */
    @Test
    public void themeCellsRecycledShowTheNewItem() {
        String voices = "sub_title:'s',audio1:'a',audio2:'b'";
        // Index 0 is a header with android_iap 1, which makes this a purchase theme; item pairs
        // follow from index 1.
        AdapterTheme adapter = new AdapterTheme(items("[{itemType:1,header:{android_iap:1}},"
                + "{itemType:3,imgInfo:{id:1}}, {itemType:3,imgInfo:{id:2,sub_title:'s'}},"
                + "{itemType:6,imgInfo:{id:1,shape:'A_1'}}, {itemType:6,imgInfo:{id:2," + voices + "}},"
                + "{itemType:8,imgInfo:{id:1,shape:'B_1'}}, {itemType:8,imgInfo:{id:2," + voices + "}},"
                + "{itemType:9,imgInfo:{id:1}}, {itemType:9,imgInfo:{id:2," + voices + "}},"
                + "{itemType:5,imgInfo:{id:3}}, {itemType:5,imgInfo:{id:4,saleType:3}}, {itemType:5,imgInfo:{id:5,saleType:1}}]"), false);
        assertEquals(View.VISIBLE, shown(recycled(adapter, 1, 2), R.id.tv_theme_tab_2));
        // i is 3, 5 and 7, the first items of the pairs of types 6, 8 and 9; each second item has
        // the subtitle and both voices.
        for (int i = 3; i < 9; i += 2) {
            BaseViewHolder cell = recycled(adapter, i, i + 1);
            for (int id : new int[]{R.id.tv_theme_des, R.id.voice1_border_iv, R.id.voice1_lottie, R.id.voice2_lottie}) {
                assertEquals(View.VISIBLE, shown(cell, id));
            }
        }
        // a free item of a purchase theme, then a share item, then a subscription item
        BaseViewHolder cell = recycled(adapter, 9, 10);
        assertEquals(View.GONE, shown(cell, R.id.tv_free));
        adapter.bindViewHolder(cell, 11);
        assertEquals(View.GONE, shown(cell, R.id.iv_icon));
    }

    private static ThemeActivity openTheme(String topicUrl) {
        // launch needs an activity to start from, and a plain one is built so its shadow records
        // the intent that then builds the theme screen.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ThemeActivity.launch(caller, topicUrl);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
    }

    private static List<ThemeMultipleItem> items(String json) {
        // The anonymous TypeToken subclass keeps the list's element type, so Gson builds
        // ThemeMultipleItem objects.
        return new Gson().fromJson(json, new TypeToken<List<ThemeMultipleItem>>() {}.getType());
    }

    /** A row made and bound for the item at from, as a list makes it, then bound again for the item at to. */
    private static BaseViewHolder recycled(BaseQuickAdapter<?, BaseViewHolder> adapter, int from, int to) {
        // A FrameLayout in a real activity acts as the parent, giving inflation a context and a
        // parent as a list would.
        FrameLayout list = new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get());
        // The view type comes from the first item, and binding the second item into that holder is
        // what recycling does.
        BaseViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(from));
        adapter.bindViewHolder(row, from);
        adapter.bindViewHolder(row, to);
        return row;
    }

    private static int shown(BaseViewHolder row, int id) {
        return row.getView(id).getVisibility();
    }

    /** The picture's progress file, as the painting screen saves it. */
    private static void savedProgress(ImgInfo info) throws Exception {
        // createNewFile returns false if the file exists, so each item gets its progress file only
        // once per run.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), Utils.getSvgName(info) + "paint").createNewFile());
    }

    /** The row at the adapter position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The wait's result is ignored; if the row never binds, the line below throws.
        TestSupport.until(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The next started activity of that class, waited for; other started activities are skipped. */
    private static Intent next(Activity from, Class<? extends Activity> target) {
        Intent[] found = new Intent[1];
        TestSupport.until(() -> {
            // Takes queued starts one by one and drops those that do not match; starts after a
            // match stay queued.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                // Intents with no component are skipped.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 3000);
        // null when no matching start came within 3000 ms.
        return found[0];
    }

    private static void drain(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what home started on its own is not under test
        }
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
