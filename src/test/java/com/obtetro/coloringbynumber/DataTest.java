/*
 * Drives the real home and painting screens under Robolectric, then checks both the widgets and
 * the stored rows through GreenDaoUtils. Helpers build home with the splash skipped, pick a
 * category tab, and find grid cells by picture name. Others open the painting screen from a cell's
 * click, paint through its region listener, and go back by feeding the painting screen's started
 * intent into the running home. restart ends home and runs a new Application on the same files, so
 * later reads show what reached disk. Every wait is a bounded poll through TestSupport.until or a
 * fixed settle.
 */
package com.obtetro.coloringbynumber;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.obtetro.coloringbynumber.activity.PathActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.fragment.templateFragment.TemplateFragment;
import com.obtetro.coloringbynumber.fragment.userWorkCompleteFragment.UserWorkCompleteFragment;
import com.obtetro.coloringbynumber.tools.Utils;
import com.tapque.ads.AppColorDreamer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import six.secai.gongju.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local data through the screens that use it: the home grid's pages, painted state
 * across a restart (the database reopened by a new Application), finished works, bonus pictures.
 * The shipped cat (1001, category 动物) has 5 regions: background 1, body and ears 2, nose 3.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataTest {
    /**
     * The only picture the painting tests open.
     */
    private static final long CAT = 1001;

    /**
     * One server for the whole class, started before any activity is built.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Test
    public void homeGridPagesThroughCategory() {
        // Adds 25 rows of category 动物, ids 5024 down to 5000, plus one 花卉 row that must never
        // appear. Expected order is by id, highest first: the 25 new rows, then the shipped 1005
        // to 1001.
        List<ImgInfo> extra = new ArrayList<>();
        List<Long> expected = new ArrayList<>();
        for (long id = 5024; id >= 5000; id--) {
            extra.add(template(id, "动物"));
            expected.add(id);
        }
        extra.add(template(6000, "花卉"));
        // insertBonusData is the way these plain rows are put into the database here.
        GreenDaoUtils.insertBonusData(extra);
        for (long id = 1005; id >= 1001; id--) {
            expected.add(id);
        }

        RecyclerView grid = grid(home(null).get(), "动物");
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) grid.getAdapter();
        assertTrue(TestSupport.until(() -> adapter.getData().size() >= 20, 5000));
        // Up to three more pages. Each round scrolls to the last item to trigger load more, then
        // waits until the data grows or the load-more view disappears. A negative position means
        // the view is gone, and the loop stops.
        for (int i = 0; i < 3 && adapter.getLoadMoreViewPosition() >= 0; i++) {
            grid.scrollToPosition(adapter.getItemCount() - 1);
            int size = adapter.getData().size();
            // This wait is not asserted; a missing page still fails the list comparison below.
            TestSupport.until(() -> adapter.getData().size() > size || adapter.getLoadMoreViewPosition() < 0, 5000);
        }
        List<Long> shown = new ArrayList<>();
        for (Object item : adapter.getData()) {
            shown.add(((ImgInfo) item).getId());
        }
        // A duplicate, a missing row, a row of another category or a wrong order all break this
        // single comparison.
        assertEquals("each row once, in order, this category only; paging ends", expected, shown);
        assertEquals(-1, adapter.getLoadMoreViewPosition());
    }

    @Test
    public void paintedStateKeptAcrossRestart() {
        ActivityController<TemplateActivity> home = home(null);
        RecyclerView grid = grid(home.get(), "动物");
        // The grid's ImgInfo object is kept so that identity can be checked after painting.
        ImgInfo shown = item(grid, "cat");
        PathActivity path = open(home.get(), cell(grid, "cat"));
        // Region 0 is one of the cat's five regions, so painting it alone gives 1/5 = 0.2
        // progress.
        path.onPathClick(0);
        leave(home, path);
        // Same object identity shows the painting screen updated the instance the grid shows, not
        // a copy.
        assertSame("the grid and the painting screen share the template", shown, GreenDaoUtils.queryTemplateById(CAT));
        assertEquals(View.VISIBLE, cell(grid, "cat").findViewById(R.id.paint_progress_iv).getVisibility());

        // After the restart, a different object carrying the same values shows they came back from
        // disk.
        restart(home);
        grid = grid(home(null).get(), "动物");
        ImgInfo reread = item(grid, "cat");
        assertNotSame(shown, reread);
        assertEquals(1, reread.getIsPainted());
        assertEquals(0.2f, reread.getPaintProgress(), 1e-4);
        assertEquals(View.VISIBLE, cell(grid, "cat").findViewById(R.id.paint_progress_iv).getVisibility());
        // The cat's work in queryUserWorks(false) carries the same 0.2.
        UserWork work = GreenDaoUtils.queryUserWorks(false).get(0);
        assertEquals(CAT, work.getImgInfoId());
        assertEquals(0.2f, work.getPaintProgress(), 1e-4);
    }

    @Test
    public void finishedWorkFoundRestartedAndDeleted() {
        ActivityController<TemplateActivity> home = home(null);
        RecyclerView grid = grid(home.get(), "动物");
        PathActivity path = open(home.get(), cell(grid, "cat"));
        // paintAll ends only when the share view appears; the finish mark on the cell shows the
        // grid was updated.
        paintAll(path);
        leave(home, path);
        assertEquals(View.VISIBLE, cell(grid, "cat").findViewById(R.id.thumbnail_finish_mark_iv).getVisibility());

        // Restarting from the finished list and confirming removes the finished product, resets
        // the template to unpainted with zero progress, and starts the painting screen again for
        // the same id.
        openFinished(home.get());
        click(home.get().findViewById(R.id.rl_restart));
        click(home.get().findViewById(R.id.tv_uw_restart_ok));
        assertNull(GreenDaoUtils.queryProductByImgInfo(GreenDaoUtils.queryTemplateById(CAT)));
        assertEquals(0, GreenDaoUtils.queryTemplateById(CAT).getIsPainted());
        assertEquals(0f, GreenDaoUtils.queryTemplateById(CAT).getPaintProgress(), 0);
        Intent again = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(CAT, again.getLongExtra("templateId", -1));
        PathActivity restarted = Robolectric.buildActivity(PathActivity.class, again).setup().get();
        // The restarted screen is built straight from home's intent, so it gets the same palette
        // wait as open.
        assertTrue(TestSupport.until(() -> ((ViewGroup) restarted.findViewById(R.id.path_palette_ll)).getChildCount() > 0, 10000));
        // share_path_view is the completion sign paintAll waits for, so its absence shows the
        // restart began empty.
        assertNull("restarted empty, not finished", restarted.findViewById(R.id.share_path_view));
        paintAll(restarted);
        leave(home, restarted);

        // Second round: after painting again, the finished work is deleted.
        View empty = openFinished(home.get());
        click(home.get().findViewById(R.id.rl_delete));
        click(home.get().findViewById(R.id.delete_ok_tv));
        // Deleting clears both work lists and leaves the template unpainted; the list's empty hint
        // then shows.
        assertTrue(GreenDaoUtils.queryUserWorks(true).isEmpty());
        assertTrue(GreenDaoUtils.queryUserWorks(false).isEmpty());
        assertEquals(0, GreenDaoUtils.queryTemplateById(CAT).getIsPainted());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void bonusPicturesUnlockAndStayUnlocked() {
        // bonusId=1 unlocks the first bonus picture only; the second stays hidden.
        ActivityController<TemplateActivity> home = home(link("bonusType=pic&bonusId=1"));
        assertTrue(TestSupport.until(() -> popup(R.id.pic_gift_ok_tv), 5000));
        assertFalse(GreenDaoUtils.queryAllBonusImg().get(0).getIsHide());
        assertTrue(GreenDaoUtils.queryAllBonusImg().get(1).getIsHide());
        // The same link again brings the already-owned popup instead of the gift popup, so nothing
        // is unlocked twice.
        home.newIntent(link("bonusType=pic&bonusId=1"));
        assertTrue("unlocked already: nothing new", TestSupport.until(() -> popup(R.id.gift_owned_ok_tv), 5000));

        // After the restart, both hide flags are read again from disk.
        restart(home);
        home = home(null);
        assertFalse(GreenDaoUtils.queryAllBonusImg().get(0).getIsHide());
        assertTrue(GreenDaoUtils.queryAllBonusImg().get(1).getIsHide());
        // Category -1 is the first tab. The unlocked picture named gift must come first, or second
        // when an item named bestWeek leads the list.
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) grid(home.get(), "-1").getAdapter();
        assertTrue(TestSupport.until(() -> adapter.getData().size() > 1, 5000));
        List<?> data = adapter.getData();
        assertEquals("the unlocked picture comes first", "gift",
                ((ImgInfo) data.get("bestWeek".equals(((ImgInfo) data.get(0)).getName()) ? 1 : 0)).getName());

        // allpic unlocks the remaining bonus pictures, so the second one is shown too.
        home.newIntent(link("bonusType=allpic"));
        assertTrue(TestSupport.until(() -> popup(R.id.pic_gift_ok_tv), 5000));
        assertFalse(GreenDaoUtils.queryAllBonusImg().get(1).getIsHide());
    }

    /**
     * Gson builds ImgInfo from JSON, so only the fields the grid needs are set. Names are x plus
     * the id, so none can be mistaken for the cat.
     */
    private static ImgInfo template(long id, String category) {
        return new Gson().fromJson("{\"id\":" + id + ",\"name\":\"x" + id + "\",\"category\":\"" + category
                + "\",\"signature\":\"1\",\"thumbnailUrl\":\"http://pbncdn.example/paintbynumber/thumbnail/cat.png\"}", ImgInfo.class);
    }

    /**
     * Deep link whose query carries the bonus parameters that home reads.
     */
    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("paintly://colorbynumber?" + query));
    }

    /** Home, splash skipped (as when home already ran in the process). */
    private static ActivityController<TemplateActivity> home(Intent intent) {
        AppColorDreamer.isMain = true;
        ActivityController<TemplateActivity> home = Robolectric.buildActivity(TemplateActivity.class, intent).setup();
        // One second lets the fragments and the first data load before any lookup.
        TestSupport.settle(1000);
        return home;
    }

    /** A restart: the screens go, a new Application starts on the same files (the database reopens). */
    private static void restart(ActivityController<TemplateActivity> home) {
        // The old activity ends fully first. Then a new Application is attached to the existing
        // base context, so its onCreate reopens the same files.
        home.pause().stop().destroy();
        AppColorDreamer app = new AppColorDreamer();
        // attachBaseContext is protected in ContextWrapper, so it is reached by reflection.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        app.onCreate();
    }

    /** Selects the home tab of the category and gives its grid once the first page is there. */
    private static RecyclerView grid(TemplateActivity home, String category) {
        // Category pages are nested fragments; each TemplateFragment carries its category in its
        // arguments.
        TemplateFragment page = (TemplateFragment) find(home.getSupportFragmentManager(), f -> f instanceof TemplateFragment
                && category.equals(f.getArguments().getString("category")));
        TabLayout tabs = page.getParentFragment().getView().findViewById(R.id.template_tab_layout);
        // Tab positions are assumed to follow this list. A category missing from it gives index
        // -1, and getTabAt then returns null.
        List<String> categories = java.util.Arrays.asList("-1", "动物", "花卉");
        tabs.getTabAt(categories.indexOf(category)).select();
        RecyclerView grid = page.getView().findViewById(R.id.template_recycler);
        assertTrue(TestSupport.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0, 5000));
        return grid;
    }

    private static Fragment find(FragmentManager manager, Predicate<Fragment> wanted) {
        for (Fragment fragment : manager.getFragments()) {
            if (wanted.test(fragment)) {
                return fragment;
            }
            // Only fragments that are added are searched for children; the others are skipped.
            Fragment inner = !fragment.isAdded() ? null : find(fragment.getChildFragmentManager(), wanted);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static int position(RecyclerView grid, String name) {
        List<?> data = ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            if (name.equals(((ImgInfo) data.get(i)).getName())) {
                return i;
            }
        }
        // A missing picture fails with its name in the message.
        throw new AssertionError("no cell of " + name);
    }

    private static ImgInfo item(RecyclerView grid, String name) {
        return (ImgInfo) ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().get(position(grid, name));
    }

    private static View cell(RecyclerView grid, String name) {
        int position = position(grid, name);
        // Scrolling to the position and settling makes a view holder bound there.
        grid.scrollToPosition(position);
        TestSupport.settle(200);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the view (the app ignores taps within 500 ms of the last one). */
    private static void click(View view) {
        ReflectionHelpers.setStaticField(Utils.class, "sLastClickTime", 0L);
        // performClick must return true, meaning a click listener was attached.
        assertTrue(view.performClick());
        TestSupport.settle(300);
    }

    /** Taps the grid cell and opens the painting screen it starts, once the picture is there. */
    private static PathActivity open(TemplateActivity home, View cell) {
        click(cell);
        Intent intent;
        // Skips any other started intents until one for PathActivity; if none is found, the intent
        // ends null and the next line throws.
        do {
            intent = shadowOf(home).getNextStartedActivity();
        } while (intent != null && !PathActivity.class.getName().equals(intent.getComponent().getClassName()));
        assertEquals(CAT, intent.getLongExtra("templateId", -1));
        PathActivity path = Robolectric.buildActivity(PathActivity.class, intent).setup().get();
        // The palette gaining children marks the picture as loaded; up to 10 s is allowed.
        assertTrue(TestSupport.until(() -> ((ViewGroup) path.findViewById(R.id.path_palette_ll)).getChildCount() > 0, 10000));
        return path;
    }

    /** Every region with its own number (the screen's region listener, as a tap on the region calls it). */
    private static void paintAll(PathActivity path) {
        ViewGroup palette = path.findViewById(R.id.path_palette_ll);
        // Each number is selected in turn and then all five regions are tapped, so every region
        // gets tapped once with its own number selected.
        for (int number = 0; number < palette.getChildCount(); number++) {
            click(palette.getChildAt(number));
            for (int region = 0; region < 5; region++) {
                path.onPathClick(region);
            }
        }
        assertTrue(TestSupport.until(() -> path.findViewById(R.id.share_path_view) != null, 5000));
    }

    /** Back from the painting screen: its start of home goes to the running home. */
    private static void leave(ActivityController<TemplateActivity> home, PathActivity path) {
        click(path.findViewById(R.id.path_back_tv));
        // The home intent started by the painting screen is delivered to the existing controller
        // as a new intent, so no second home is built.
        home.newIntent(shadowOf(path).getNextStartedActivity());
        TestSupport.settle(500);
    }

    /** Finds the cat in the Me tab's finished list and opens it; gives the list's empty hint. */
    private static View openFinished(TemplateActivity home) {
        ((TabLayout) home.findViewById(R.id.main_tabs)).getTabAt(2).select();
        // Index 2 of main_tabs, then index 1 of uw_tabs, selects the Me tab's finished list; each
        // switch gets half a second to settle.
        TestSupport.settle(500);
        ((TabLayout) home.findViewById(R.id.uw_tabs)).getTabAt(1).select();
        TestSupport.settle(500);
        View page = find(home.getSupportFragmentManager(), f -> f instanceof UserWorkCompleteFragment).getView();
        RecyclerView list = page.findViewById(R.id.user_work_recycler);
        List<?> works = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        // Exactly one finished work is expected, and it must be the cat.
        assertEquals(1, works.size());
        assertEquals(CAT, ((UserWork) works.get(0)).getImgInfoId());
        click(list.findViewHolderForAdapterPosition(0).itemView);
        return page.findViewById(R.id.user_work_empty_tv);
    }

    private static boolean popup(int viewId) {
        // Only the latest popup is checked: it must be showing and must contain the given view.
        PopupWindow popup = TestSupport.latestPopup();
        return popup != null && popup.isShowing() && popup.getContentView().findViewById(viewId) != null;
    }
}
