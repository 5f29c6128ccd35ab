/*
 * Paints a template to the end from the home grid and checks the finished screen that follows: the
 * replay, removing the watermark and saving both a picture and a video, sharing that video, the
 * comment banner, restarting or deleting from the works list, and setting a wallpaper. Native
 * graphics mode lets tests read real pixel colours, so PaintTest's colour constants and sample
 * points can be compared with the drawn picture. Each test starts from a fresh home, and finished
 * is the shared path that opens a template from the grid and paints every region. fromMyWorks
 * builds on it to reach the same screen a second way, through the Me tab's finished page.
 */
package com.obtetro.coloringbynumber;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obtetro.coloringbynumber.activity.PathActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.RemoteConfigureBean;
import com.obtetro.coloringbynumber.fragment.userWorkCompleteFragment.UserWorkCompleteFragment;
import com.obtetro.coloringbynumber.tools.SocialConfigSPF;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import six.secai.gongju.R;

import static com.obtetro.coloringbynumber.PaintTest.*;
import static com.obtetro.coloringbynumber.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The finished screen (ShareFragment) of a template painted to the end from the home grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void setUp() {
        // The social config is set before any screen is built, so the finished screen is created
        // with comments enabled, which the banner test relies on.
        RemoteConfigureBean.CommunityConfig community = new RemoteConfigureBean.CommunityConfig();
        community.communityType = 1; // comments shown
        SocialConfigSPF.initSocialConfig(community);
        // Granted up front so the tests never meet a permission request for external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void pictureShowsAndReplaysAndCloseLeaves() {
        PathActivity path = finished(home(), "cat");
        View picture = path.findViewById(R.id.share_path_view);
        assertEquals(PINK, colorAt(picture, NOSE));
        // With frames paused, the replay only moves as settle advances the clock, so the colour
        // right after clicking play still shows its start.
        ShadowChoreographer.setPaused(true); // frames as the clock moves: the replay is seen under way
        click(path.findViewById(R.id.iv_play));
        assertNotEquals("the replay starts empty", PINK, colorAt(picture, NOSE));
        // Three seconds of clock let the replay reach its end, where the nose is pink again.
        settle(3000);
        assertEquals(PINK, colorAt(picture, NOSE));
        click(path.findViewById(R.id.share_cancel_iv));
        // Closing starts home and finishes the painting screen.
        assertEquals(TemplateActivity.class.getName(), shadowOf(path).getNextStartedActivity().getComponent().getClassName());
        assertTrue(path.isFinishing());
    }

    /** The one encode of the class. */
    @Test
    public void rewardThenSaveOnceAndShareTheVideo() throws Exception {
        PathActivity path = finished(home(), "cat");
        // Taps the watermark, then the remove option in its popup; the watermark button is
        // expected to be gone after 500 ms.
        click(path.findViewById(R.id.iv_watermark));
        click(latestPopup().getContentView().findViewById(R.id.remove_water_mark_rl));
        settle(500);
        assertEquals(View.GONE, path.findViewById(R.id.iv_watermark).getVisibility());

        click(path.findViewById(R.id.rl_save));
        // Encoding the video can take long, so the saved popup is polled for up to 60 s.
        assertTrue(until(() -> showsSaved(), 60000));
        File video = saved("Movies", ".mp4");
        byte[] bytes = Files.readAllBytes(saved("Pictures", ".jpg").toPath());
        Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Samples every second pixel in the lower-right area, right half and bottom tenth; for a
        // 1000×1000 picture that is x 500–998 and y 900–998. Every sample's red channel must be
        // above 180.
        for (int x = jpeg.getWidth() / 2; x < jpeg.getWidth(); x += 2) {
            for (int y = jpeg.getHeight() * 9 / 10; y < jpeg.getHeight(); y += 2) {
                assertTrue("no watermark", Color.red(jpeg.getPixel(x, y)) > 180);
            }
        }
        // In an MP4 file bytes 4–7 are the box type "ftyp", which shows a real video was written.
        assertEquals("ftyp", new String(Files.readAllBytes(video.toPath()), 4, 4));
        long written = video.lastModified();

        latestPopup().dismiss();
        click(path.findViewById(R.id.rl_save));
        // Checked at once, without polling, so the second save must show the popup without a new
        // encode, and the unchanged modification time a second later confirms the file was not
        // rewritten.
        assertTrue("saved again without encoding", showsSaved());
        settle(1000);
        assertEquals(written, video.lastModified());

        // Each local share target must send the saved video, by each target's package, with a
        // stream URI ending in the Movies file name.
        for (int target : new int[]{R.id.share_wx_tv, R.id.share_qq_tv}) {
            click(path.findViewById(R.id.rl_share_local));
            click(latestPopup().getContentView().findViewById(target));
            Intent send = shadowOf(path).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(target == R.id.share_wx_tv ? "com.tencent.mm" : "com.tencent.mobileqq", send.getPackage());
            assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/Movies/" + video.getName()));
        }

        // With the app not installed, clicking only shows a toast and starts nothing; after the
        // package is installed in the shadow package manager, the same click sends the video path
        // to it.
        click(path.findViewById(R.id.rl_share_douyin));
        assertEquals("请安装抖音", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(path).getNextStartedActivity());
        PackageInfo douyin = new PackageInfo();
        douyin.packageName = "com.ss.android.ugc.aweme";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(douyin);
        click(path.findViewById(R.id.rl_share_douyin));
        Intent send = shadowOf(path).getNextStartedActivity();
        assertEquals(douyin.packageName, send.getPackage());
        assertEquals(video.getPath(), send.getStringArrayListExtra(Intent.EXTRA_STREAM + ".paths").get(0));
    }

    @Test
    public void commentBannerListsThePicturesCommentsAndJoinLeaves() {
        PathActivity path = finished(home(), "cat");
        Set<String> seen = new HashSet<>();
        // seen is never cleared, so texts gathered from earlier polls still count; the two
        // comments need not be on screen at the same time.
        assertTrue(seen.toString(), until(() -> {
            texts(path.findViewById(R.id.banner_comment), seen);
            return seen.contains("小猫涂得真可爱！") && seen.contains("颜色搭配很舒服");
        }, 15000));
        click(path.findViewById(R.id.join_comment));
        assertTrue("join comment has the subject's page and leaves", path.isFinishing());
    }

    @Test
    public void restartFromMyWorksStartsThePictureEmpty() {
        TemplateActivity home = home();
        View share = fromMyWorks(home);
        click(share.findViewById(R.id.rl_restart));
        click(share.findViewById(R.id.tv_uw_restart_ok));
        // After restart is confirmed, the works list is empty, the finished screen has closed and
        // the painting screen is started again.
        assertEquals(0, myWorks(home).getAdapter().getItemCount());
        assertNull("the finished screen closed", home.findViewById(R.id.share_path_view));
        Intent again = shadowOf(home).getNextStartedActivity();
        assertEquals(PathActivity.class.getName(), again.getComponent().getClassName());
        // The reopened picture must not have the orange body, so painting starts over instead of
        // resuming the finished work.
        assertNotEquals(ORANGE, colorAt(open(again), BODY));
    }

    @Test
    public void deleteFromMyWorksRemovesTheWork() {
        TemplateActivity home = home();
        View share = fromMyWorks(home);
        click(share.findViewById(R.id.rl_delete));
        click(share.findViewById(R.id.delete_ok_tv));
        assertEquals(0, myWorks(home).getAdapter().getItemCount());
        assertNull("the finished screen closed", home.findViewById(R.id.share_path_view));
        assertNull(shadowOf(home).getNextStartedActivity());
        // The grid cell's finished mark disappears once the work is deleted.
        assertEquals(View.GONE, cell(home, "cat").findViewById(R.id.thumbnail_finish_mark_iv).getVisibility());
    }

    /** The texture template tcat (the cat's shapes, tag "1") offers its picture as the wallpaper. */
    @Test
    @Config(shadows = WallpaperShadow.class)
    public void setWallpaperSetsTheTexturePicture() {
        PathActivity path = finished(home(), "tcat");
        assertEquals(View.VISIBLE, path.findViewById(R.id.rl_set_wallpaper).getVisibility());
        click(path.findViewById(R.id.rl_set_wallpaper));
        assertTrue(until(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The wallpaper set on the system flag is captured by WallpaperShadow; its centre pixel
        // must be the cat's orange body.
        assertEquals(ORANGE, WallpaperShadow.system.getPixel(512, 512));
    }

    /** Robolectric's own shadow names a class sdk 35 lacks. */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Holds the last bitmap set for the system wallpaper; static, so it keeps its value until
         * set again.
         */
        static Bitmap system;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCrop, boolean allowBackup, int which) {
            // Only the system flag replaces the stored bitmap; other flags keep the previous one.
            // Returning 1 gives callers a nonzero result.
            system = which == WallpaperManager.FLAG_SYSTEM ? bitmap : system;
            return 1;
        }
    }

    private static PathActivity finished(TemplateActivity home, String name) {
        // Opens the named template from home's grid and paints every region, ending on the
        // finished screen.
        PathActivity path = openFromGrid(home, name);
        paintAll(path);
        return path;
    }

    /** The finished cat opened from my works: the finished screen on home. */
    private static View fromMyWorks(TemplateActivity home) {
        // Paints the cat, then leaves through the next button back to home, so the finished screen
        // below is opened from the works list and not from painting.
        backHome(home, finished(home, "cat"), R.id.share_next_tv);
        ((TabLayout) home.findViewById(R.id.main_tabs)).getTabAt(2).select();
        settle(500);
        ((TabLayout) home.findViewById(R.id.uw_tabs)).getTabAt(1).select();
        settle(500);
        // Exactly one work must be listed before its first item is clicked.
        RecyclerView works = myWorks(home);
        assertEquals(1, works.getAdapter().getItemCount());
        click(works.findViewHolderForAdapterPosition(0).itemView);
        // The finished screen is added to home asynchronously, so it is polled for, then given 2 s
        // to lay out before its buttons are used.
        assertTrue(until(() -> home.findViewById(R.id.share_path_view) != null, 5000));
        settle(2000);
        return home.findViewById(R.id.rl_view);
    }

    private static RecyclerView myWorks(TemplateActivity home) {
        // Searches the child fragments of each top-level fragment; failing to find the finished
        // works page fails the test with an AssertionError.
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (page instanceof UserWorkCompleteFragment) {
                    return page.getView().findViewById(R.id.user_work_recycler);
                }
            }
        }
        throw new AssertionError();
    }

    private static File saved(String folder, String suffix) {
        // Exactly one file with the suffix must be in the folder, so the second save is also
        // checked not to add another.
        File[] files = new File(Environment.getExternalStorageDirectory(), folder).listFiles((d, n) -> n.endsWith(suffix));
        assertEquals(1, files.length);
        return files[0];
    }

    private static boolean showsSaved() {
        Set<String> seen = new HashSet<>();
        texts(latestPopup().getContentView(), seen);
        // True only while the newest popup is showing and some text in it is the saved message.
        return latestPopup().isShowing() && seen.contains("保存成功");
    }

    private static void texts(View view, Set<String> seen) {
        if (view instanceof TextView) {
            seen.add(((TextView) view).getText().toString());
        }
        // The instanceof check in the loop condition lets leaf views skip the loop without a
        // separate branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), seen);
        }
    }
}
