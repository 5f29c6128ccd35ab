/*
 * Robolectric tests of the home screen: each test starts TemplateActivity through
 * TestSupport.home(), or through launch with a deep link, then reaches the TemplateMainFragment,
 * its category tabs and its view pager. Each category grid is read through its BaseQuickAdapter
 * data rather than its views, so a page is checked as the id list it holds. Loads run in the
 * background, so the tests poll with until under a time limit in milliseconds and let queued work
 * run with settle. Popups are checked through TestSupport.latestPopup, the most recently shown
 * PopupWindow. Stub server overrides are reset after every test, and the static tap time is reset
 * before every test.
 */
package com.obtetro.coloringbynumber;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.ly.xbanner.XBanner;
import com.obtetro.coloringbynumber.activity.PathActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.bestWeekActivity.BestWeekActivity;
import com.obtetro.coloringbynumber.constant.SaleConstant;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.RemoteConfigureBean;
import com.obtetro.coloringbynumber.fragment.templateMainFragment.TemplateMainFragment;
import com.obtetro.coloringbynumber.tools.AdTestSPFUtils;
import com.obtetro.coloringbynumber.tools.GameConfig;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.obtetro.coloringbynumber.view.ExitPopupWindow;
import com.obtetro.coloringbynumber.view.PopGiftOwned;
import com.obtetro.coloringbynumber.view.PopJoinUs;
import com.obtetro.coloringbynumber.view.PopPicGift;
import com.obtetro.coloringbynumber.view.PopQQGift;
import com.tapque.ads.AppColorDreamer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import six.secai.gongju.R;
import stubserver.StubServer;

import static com.obtetro.coloringbynumber.TestSupport.settle;
import static com.obtetro.coloringbynumber.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, its category grids, opening pictures, the deep-link gifts and Back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class HomeTest {
    /** The visible templates of assets/templates.json, newest (highest id) first. */
    private static final List<Long> ALL = Arrays.asList(3002L, 3001L, 2003L, 2002L, 2001L, 1005L, 1004L, 1003L, 1002L, 1001L);
    /**
     * Deep link for the gift bonus: the first delivery shows PopQQGift, and the same link
     * delivered again shows PopGiftOwned.
     */
    private static final Uri GIFT = Uri.parse("paintly://colorbynumber?bonusType=gift");

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        AppColorDreamer.isMain = true;
        // No upgrade popup: it would take Back and the latest popup.
        StubServer.override("update.example/dream_upgrade.json", 404, "");
        // The double-tap guard (500 ms) would ignore a tap just after an earlier test's last one.
        Field lastClick = Utils.class.getDeclaredField("sLastClickTime");
        // The field is reached by reflection, so setAccessible is needed before it can be written.
        lastClick.setAccessible(true);
        // A time far in the past makes the next tap count as a first tap. It is halved so that if
        // the guard subtracts it from the current time, the result still fits in a long: the
        // current time minus MIN_VALUE would wrap around to a negative number.
        lastClick.setLong(null, Long.MIN_VALUE / 2);
    }

    @After
    public void tearDown() {
        // Drops overrides such as the 404 upgrade answer and any failure answers, so they do not
        // leak into the next test.
        StubServer.reset();
    }

    @Test
    public void homeShowsBannerCategoryTabsAndFirstCategory() {
        TemplateActivity activity = TestSupport.home();
        TemplateMainFragment main = main(activity);

        XBanner banner = main.getView().findViewById(R.id.social_banner);
        // The banner's first child is its ViewPager, and that pager's adapter count is the number
        // of banner pages.
        assertEquals(5, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        TabLayout tabs = main.getView().findViewById(R.id.template_tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        // Tab titles in the order the categories are served; page index 0 is the all-templates
        // page that ALL describes.
        assertEquals(Arrays.asList("最新", "动物", "花卉"), titles);
        RecyclerView grid = grid(activity, 0);
        // Compares the whole ordered list, so the test fails on a missing id, an extra id or a
        // wrong order, not only on an empty grid.
        assertTrue(until(() -> ids(grid).equals(ALL), 5000));
        // Checks that rows were actually laid out, not only that the adapter holds data.
        assertTrue(grid.getChildCount() > 0);
    }

    @Test
    public void switchingCategoryListsItsTemplates() {
        TemplateActivity activity = TestSupport.home();
        TabLayout tabs = main(activity).getView().findViewById(R.id.template_tab_layout);
        assertTrue(until(() -> ids(grid(activity, 0)).equals(ALL), 5000));

        // The 2xxx templates of the category at tab 2, newest first.
        List<Long> flowers = Arrays.asList(2003L, 2002L, 2001L);
        selectCategory(activity, tabs, 2);
        assertTrue(until(() -> ids(grid(activity, 2)).equals(flowers), 5000));
        selectCategory(activity, tabs, 0);
        assertTrue(until(() -> ids(grid(activity, 0)).equals(ALL), 5000));
        // The pager dropped the far page meanwhile: it comes back with a new view.
        selectCategory(activity, tabs, 2);
        assertTrue(until(() -> ids(grid(activity, 2)).equals(flowers), 5000));
        selectCategory(activity, tabs, 1);
        // Tab 1 holds the five 1xxx templates.
        assertTrue(until(() -> ids(grid(activity, 1)).equals(Arrays.asList(1005L, 1004L, 1003L, 1002L, 1001L)), 5000));
    }

    @Test
    public void scrollingLoadsNextPagesWithNoTemplateLostOrRepeated() {
        List<ImgInfo> extra = new ArrayList<>();
        // Adds 25 templates, ids 1100 to 1124, all in the tab 1 category, so both grids need more
        // than one page to show everything.
        for (long id = 1100; id < 1125; id++) {
            // Gson's fromJson reads this unquoted, relaxed JSON text.
            extra.add(new Gson().fromJson("{id:" + id + ", name:extra" + id + ", category:动物}", ImgInfo.class));
        }
        GreenDaoUtils.insertBonusData(extra);
        // The best-week tile heads the first category ("-1": every category).
        bestWeekEntry(null);

        TemplateActivity activity = TestSupport.home();
        // Scrolling to the end forces every page to load before the ids are read.
        List<Long> all = ids(scrollToEnd(grid(activity, 0)));
        // The best-week tile comes first and carries this id.
        assertEquals(Long.valueOf(20910621L), all.get(0));
        // 10 served templates + 25 extra + 1 best-week tile = 36.
        assertEquals(10 + 25 + 1, all.size());
        // The set is only as large as the list when no id appears twice across the loaded pages.
        assertEquals(all.size(), new HashSet<>(all).size());
        assertTrue(all.containsAll(ALL));

        selectCategory(activity, main(activity).getView().findViewById(R.id.template_tab_layout), 1);
        List<Long> animals = ids(scrollToEnd(grid(activity, 1)));
        // 5 served + 25 extra = 30; the best-week tile heads only the first category, so it is not
        // counted here.
        assertEquals(5 + 25, animals.size());
        assertEquals(animals.size(), new HashSet<>(animals).size());
    }

    /** The served best-week entry heads the grid with its image, the templates after it; a tap opens best week. */
    @Test
    public void bestWeekEntryShowsItsImageFirstAndOpensBestWeek() {
        bestWeekEntry("http://pbncdn.example/paintbynumber/thumbnail/owl.png");
        TemplateActivity activity = TestSupport.home();
        RecyclerView grid = grid(activity, 0);
        // The grid is complete at 11 entries: the tile plus the 10 templates.
        assertTrue(until(() -> ids(grid).size() == ALL.size() + 1, 5000));
        assertEquals(ALL, ids(grid).subList(1, ids(grid).size()));
        View entry = grid.findViewHolderForAdapterPosition(0).itemView;
        // The placeholder is hidden once the tile's image has loaded.
        assertTrue(until(() -> entry.findViewById(R.id.place_holder_iv).getVisibility() == View.GONE, 5000));
        tap(grid, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BestWeekActivity.class.getName(), opened.getComponent().getClassName());
        // The "from" extra tells BestWeekActivity that it was opened from the category grid.
        assertEquals("category", opened.getStringExtra("from"));
    }

    /**
     * Writes the best-week setting into the user-property preferences before home() runs, so the
     * grid finds it on its first load; null gives a tile with no image.
     */
    private static void bestWeekEntry(String img) {
        RemoteConfigureBean.BestWeekConfig bestWeek = new RemoteConfigureBean.BestWeekConfig();
        bestWeek.best_week_entry_item = true;
        bestWeek.best_week_entry_item_img = img;
        android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences(SPFUtils.USER_PROPERTY_FILE, android.content.Context.MODE_PRIVATE).edit();
        SPFUtils.setBestWeekEntry(bestWeek, editor);
        // apply updates the in-memory preferences at once, so later reads in this process already
        // see the entry.
        editor.apply();
    }

    @Test
    public void hiddenFinishedPicturesLeaveGridsAndAnEmptyCategoryShowsComplete() {
        // With hiding on, templates whose isPainted is 2 (finished) are left out of the grids;
        // here that is all three flower templates.
        GameConfig.setHideFinishPic(true);
        for (long id = 2001; id <= 2003; id++) {
            ImgInfo info = GreenDaoUtils.queryTemplateById(id);
            info.setIsPainted(2);
            GreenDaoUtils.updateTemplate(info);
        }
        TemplateActivity activity = TestSupport.home();
        // ALL without 2003, 2002 and 2001.
        assertTrue(until(() -> ids(grid(activity, 0)).equals(Arrays.asList(3002L, 3001L, 1005L, 1004L, 1003L, 1002L, 1001L)), 5000));

        selectCategory(activity, main(activity).getView().findViewById(R.id.template_tab_layout), 2);
        // The complete view is looked up in the grid's parent layout.
        View complete = ((View) grid(activity, 2).getParent()).findViewById(R.id.ll_complete_view);
        assertTrue(until(() -> complete.getVisibility() == View.VISIBLE, 5000));
        assertTrue(ids(grid(activity, 2)).isEmpty());
    }

    @Test
    public void tappingFreePictureOpensPaintingScreen() {
        TemplateActivity activity = TestSupport.home();
        RecyclerView grid = grid(activity, 0);
        assertTrue(until(() -> !ids(grid).isEmpty(), 5000));
        // The first free template, skipping the best-week tile.
        int position = find(grid, SaleConstant.SALE_FREE);

        tap(grid, position);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A free picture opens painting with isReward false.
        assertPainting(started, items(grid).get(position).getId(), false);
    }

    @Test
    public void tappingLockedPicturePlaysRewardThenOpensItOnce() {
        TemplateActivity activity = TestSupport.home();
        RecyclerView grid = grid(activity, 0);
        assertTrue(until(() -> !ids(grid).isEmpty(), 5000));
        int position = find(grid, SaleConstant.SALE_REWARD);
        long id = items(grid).get(position).getId();

        // Under the reward test, a locked tap after the day's first plays the video at once.
        AdTestSPFUtils.setRewardPicTestTrigger(activity, true);
        AdTestSPFUtils.setRewardPicPopDailyShowed(activity, true);
        tap(grid, position);
        // reward_watched counts the reward videos played; reaching 1 shows the video ran before
        // the picture opened.
        assertTrue(until(() -> GreenDaoUtils.queryUserPropertyBean().getReward_watched() == 1, 5000));
        assertPainting(shadowOf(activity).getNextStartedActivity(), id, true);
        // Letting two more seconds pass and finding no further start shows the picture was opened
        // only once.
        settle(2000);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the test trigger off, the same locked tap still plays a video (the count reaches 2)
        // and opens the picture once.
        AdTestSPFUtils.setRewardPicTestTrigger(activity, false);
        tap(grid, position);
        assertTrue(until(() -> GreenDaoUtils.queryUserPropertyBean().getReward_watched() == 2, 5000));
        assertPainting(shadowOf(activity).getNextStartedActivity(), id, true);
        settle(2000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void giftLinkShowsGiftOnceThenOwned() {
        ActivityController<TemplateActivity> controller = launch(GIFT);
        assertTrue(until(() -> showing(PopQQGift.class), 5000));
        // The OK button closes the gift popup.
        TestSupport.latestPopup().getContentView().findViewById(R.id.qq_gift_ok_tv).performClick();
        assertFalse(TestSupport.latestPopup().isShowing());

        // The link is delivered again to the running activity; the gift is now owned, so the owned
        // popup shows instead.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, GIFT));
        assertTrue(until(() -> showing(PopGiftOwned.class), 5000));
    }

    @Test
    public void backClosesOpenPopupBeforeOfferingExit() {
        // Each popup below is opened while the screen is still up, and each must be closed by Back
        // without Back doing anything else.
        ActivityController<TemplateActivity> controller = launch(GIFT);
        TemplateActivity activity = controller.get();
        assertTrue(until(() -> showing(PopQQGift.class), 5000));
        backClosesLatestPopup(activity);

        controller.newIntent(new Intent(Intent.ACTION_VIEW, GIFT));
        assertTrue(until(() -> showing(PopGiftOwned.class), 5000));
        backClosesLatestPopup(activity);

        // The event with code 1020 is what shows PopJoinUs here.
        EventBus.getDefault().post(new MessageEvent<>(1020));
        assertTrue(until(() -> showing(PopJoinUs.class), 5000));
        backClosesLatestPopup(activity);

        // Picture bonus with id 1, which shows PopPicGift.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("paintly://colorbynumber?bonusType=pic&bonusId=1")));
        assertTrue(until(() -> showing(PopPicGift.class), 5000));
        backClosesLatestPopup(activity);

        // With no popup open, Back is still consumed and offers the exit popup.
        assertTrue(back(activity));
        assertTrue(showing(ExitPopupWindow.class));
        // The keep-going button closes the exit popup and leaves the activity running.
        TestSupport.latestPopup().getContentView().findViewById(R.id.exit_goon_tv).performClick();
        assertFalse(TestSupport.latestPopup().isShowing());
    }

    private static ActivityController<TemplateActivity> launch(Uri uri) {
        ActivityController<TemplateActivity> controller =
                Robolectric.buildActivity(TemplateActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        // Gives the deep-link handling time to show its popup.
        settle(1000);
        return controller;
    }

    private static void backClosesLatestPopup(TemplateActivity activity) {
        PopupWindow popup = TestSupport.latestPopup();
        assertTrue(back(activity));
        assertFalse(popup.isShowing());
        // The latest popup is still the same one, so Back closed it without opening another in its
        // place.
        assertSame(popup, TestSupport.latestPopup());
    }

    private static boolean back(TemplateActivity activity) {
        // Calls onKeyDown directly; the result is true when the activity consumed Back.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static boolean showing(Class<? extends PopupWindow> type) {
        PopupWindow popup = TestSupport.latestPopup();
        // Only the most recent popup is checked, and it must be of this type and still showing.
        return type.isInstance(popup) && popup.isShowing();
    }

    private static void assertPainting(Intent started, long templateId, boolean isReward) {
        assertNotNull(started);
        assertEquals(PathActivity.class.getName(), started.getComponent().getClassName());
        // -1 as the default makes a missing extra fail, as no template has that id.
        assertEquals(templateId, started.getLongExtra("templateId", -1));
        // The default is the opposite of the expected value, so a missing extra fails either way.
        assertEquals(isReward, started.getBooleanExtra("isReward", !isReward));
    }

    private static TemplateMainFragment main(TemplateActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TemplateMainFragment) {
                return (TemplateMainFragment) fragment;
            }
        }
        // Fails the test if the home screen has not attached its main fragment.
        throw new AssertionError("no TemplateMainFragment");
    }

    private static void selectCategory(TemplateActivity activity, TabLayout tabs, int index) {
        // Clicking the tab's view goes through the same path as a user tap, not through a
        // programmatic select.
        tabs.getTabAt(index).view.performClick();
        settle(500);
        // Confirms the pager followed the tab before the caller reads that page's grid.
        assertEquals(index, ((ViewPager) main(activity).getView().findViewById(R.id.template_view_pager)).getCurrentItem());
    }

    /** The grid of the category page at index (its current view). */
    private static RecyclerView grid(TemplateActivity activity, int index) {
        ViewPager pager = main(activity).getView().findViewById(R.id.template_view_pager);
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
        return page.getView().findViewById(R.id.template_recycler);
    }

    @SuppressWarnings("unchecked")
    static List<ImgInfo> items(RecyclerView grid) {
        // With no adapter yet, an empty list is returned, so until keeps polling instead of
        // throwing.
        return grid.getAdapter() == null ? new ArrayList<>() : ((BaseQuickAdapter<ImgInfo, ?>) grid.getAdapter()).getData();
    }

    private static List<Long> ids(RecyclerView grid) {
        List<Long> ids = new ArrayList<>();
        for (ImgInfo info : items(grid)) {
            ids.add(info.getId());
        }
        return ids;
    }

    /** Scrolls to the last row until the adapter has no further page. */
    private static RecyclerView scrollToEnd(RecyclerView grid) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) grid.getAdapter();
        assertTrue(until(() -> {
            // Waits for the first page before scrolling, since an empty grid would otherwise pass
            // the check below at once.
            if (adapter.getData().isEmpty()) {
                return false;
            }
            // Scrolling to the last row triggers the next page load; each poll scrolls again, to
            // the new end.
            grid.scrollToPosition(adapter.getItemCount() - 1);
            // getLoadMoreViewPosition is -1 once the adapter shows no load-more row, meaning no
            // further page is coming.
            return adapter.getLoadMoreViewPosition() == -1;
        }, 20000));
        return grid;
    }

    private static int find(RecyclerView grid, int saleType) {
        List<ImgInfo> items = items(grid);
        for (int i = 0; i < items.size(); i++) {
            // The best-week tile is skipped whatever its sale type, since tapping it opens best
            // week rather than painting.
            if (items.get(i).getSaleType() == saleType && !"bestWeek".equals(items.get(i).getName())) {
                return i;
            }
        }
        throw new AssertionError("no template of sale type " + saleType);
    }

    private static void tap(RecyclerView grid, int position) {
        // The row must be laid out, or findViewHolderForAdapterPosition returns null and the click
        // below throws.
        grid.scrollToPosition(position);
        settle(600);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Gives the click's work, such as starting an activity or a reward flow, time to run.
        settle(500);
    }
}
