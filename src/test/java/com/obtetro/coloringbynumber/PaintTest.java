/*
 * Robolectric tests of the painting screen on the cat template, run with native graphics so the
 * view really draws its pixels. Helpers act as a user would: openFromGrid taps the home grid cell
 * and builds the PathActivity it starts, select taps a palette entry, and tap and longPress send
 * touch events mapped from picture coordinates into the view. colorAt draws the view into a bitmap
 * and reads the pixel at a picture point, so every assertion checks what is drawn, not stored
 * state. backHome leaves the screen and hands the resulting intent to the same home activity, so a
 * test can open the cell again and check that progress was kept.
 */
package com.obtetro.coloringbynumber;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obtetro.coloringbynumber.activity.PathActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.tools.GameConfig;
import com.obtetro.coloringbynumber.tools.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import six.secai.gongju.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The painting screen on the shipped cat (400 x 400: background 1, body and ears 2, nose 3). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintTest {
    /**
     * Points in picture coordinates, from 0 to 400 on each axis, each inside one region. inView
     * maps them into the view.
     */
    static final float[] BG = {20, 20}, BODY = {200, 200}, LEFT_EAR = {122, 125}, RIGHT_EAR = {278, 125}, NOSE = {200, 272};
    /** A point of the body away from its number and the nose. */
    static final float[] BODY_SIDE = {110, 240};
    /**
     * Painted colours of numbers 2, 3 and 1 in that order, as fully opaque ARGB.
     */
    static final int ORANGE = 0xfff4a742, PINK = 0xffe8576f, SKY = 0xffcfe8fc;

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Test
    public void filledRegionsStayAfterReopenAndWrongNumberFillsNothing() {
        TemplateActivity home = TestSupport.home();
        PathActivity path = openFromGrid(home, "cat");
        // Number 1 is selected on opening, so tapping the nose, which is number 3, must leave it
        // unpainted.
        tap(path, NOSE);
        assertNotEquals("1 is not the nose's number", PINK, colorAt(path, NOSE));
        select(path, 2);
        tap(path, BODY);
        tap(path, LEFT_EAR);
        assertEquals(ORANGE, colorAt(path, BODY));
        // Opening from the grid again below must show the painting kept after this exit.
        backHome(home, path, R.id.path_back_tv);

        path = openFromGrid(home, "cat");
        assertEquals(ORANGE, colorAt(path, BODY));
        assertEquals(ORANGE, colorAt(path, LEFT_EAR));
        // The right ear was never tapped, so only tapped regions are painted, not every region of
        // number 2.
        assertNotEquals(ORANGE, colorAt(path, RIGHT_EAR));
        assertNotEquals(PINK, colorAt(path, NOSE));
    }

    @Test
    public void fillingAllShowsFinishedScreenAndGridMarksItFinished() {
        TemplateActivity home = TestSupport.home();
        // GONE before painting, so the VISIBLE check at the end shows that finishing the picture
        // changed it.
        assertEquals(View.GONE, cell(home, "cat").findViewById(R.id.thumbnail_finish_mark_iv).getVisibility());
        PathActivity path = openFromGrid(home, "cat");
        paintAll(path);
        // share_next_tv is on the finished screen that paintAll waits for, and it leads back home.
        backHome(home, path, R.id.share_next_tv);
        assertEquals(View.VISIBLE, cell(home, "cat").findViewById(R.id.thumbnail_finish_mark_iv).getVisibility());
    }

    @Test
    public void unpaintedRegionsOfTheSelectedNumberShowTheChosenBlock() {
        TemplateActivity home = TestSupport.home();
        // Set before opening. The second opening below, after green is set, shows that a block
        // change made between openings takes effect.
        GameConfig.setBlockResName("pink");
        PathActivity path = openFromGrid(home, "cat");
        int pink = blockColor(path, R.drawable.pink);
        assertEquals("1 is selected at the start", pink, colorAt(path, BG));
        // White marks an unpainted region whose number is not selected.
        assertEquals(Color.WHITE, colorAt(path, BODY_SIDE));
        select(path, 2);
        assertEquals(pink, colorAt(path, BODY_SIDE));
        assertEquals(Color.WHITE, colorAt(path, BG));
        tap(path, BODY);
        // A painted region shows its colour instead of the block, and keeps it below when reopened
        // with another block.
        assertEquals(ORANGE, colorAt(path, BODY_SIDE));
        backHome(home, path, R.id.path_back_tv);

        GameConfig.setBlockResName("green");
        path = openFromGrid(home, "cat");
        assertEquals(blockColor(path, R.drawable.green), colorAt(path, BG));
        assertEquals(ORANGE, colorAt(path, BODY_SIDE));
    }

    @Test
    public void longPressSelectsTheRegionsNumberOnlyWithTheSwitchOn() {
        TemplateActivity home = TestSupport.home();
        GameConfig.setLongPressColorChange(false);
        PathActivity path = openFromGrid(home, "cat");
        // With the switch off, the long press leaves 1 selected, so the tap on the nose fills
        // nothing.
        longPress(path, NOSE);
        tap(path, NOSE);
        assertNotEquals("1 stays selected", PINK, colorAt(path, NOSE));
        longPress(path, BG);
        assertNotEquals("a long press fills nothing", SKY, colorAt(path, BG));
        backHome(home, path, R.id.path_back_tv);

        GameConfig.setLongPressColorChange(true);
        path = openFromGrid(home, "cat");
        // With the switch on, the long press selects 3 without painting. The next tap then fills
        // the nose, and a tap on the background, which is number 1, fills nothing.
        longPress(path, NOSE);
        assertNotEquals("a long press fills nothing", PINK, colorAt(path, NOSE));
        tap(path, NOSE);
        assertEquals(PINK, colorAt(path, NOSE));
        tap(path, BG);
        assertNotEquals("3 is selected now", SKY, colorAt(path, BG));
    }

    /** The colour of the block drawable (each is one colour). */
    static int blockColor(PathActivity path, int drawable) {
        // Reads only the top-left pixel, which is enough because each block drawable is one
        // colour.
        return BitmapFactory.decodeResource(path.getResources(), drawable).getPixel(0, 0);
    }

    static void longPress(PathActivity path, float[] point) {
        View view = path.findViewById(R.id.path_view);
        float[] at = inView(view, point);
        // Holds 100 ms past the platform long-press timeout, so the press counts as long before
        // the up event arrives.
        long up = ViewConfiguration.getLongPressTimeout() + 100;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // Lets the held time pass while the finger is down, so the long press is detected.
        TestSupport.settle(up);
        view.dispatchTouchEvent(MotionEvent.obtain(0, up, MotionEvent.ACTION_UP, at[0], at[1], 0));
        TestSupport.settle(100);
    }

    /** Taps the template's grid cell and opens the painting screen it starts. */
    static PathActivity openFromGrid(TemplateActivity home, String name) {
        click(cell(home, name));
        Intent intent;
        // Skips other activities that home started until the PathActivity intent. If none was
        // started, intent becomes null and getComponent throws.
        do {
            intent = shadowOf(home).getNextStartedActivity();
        } while (!PathActivity.class.getName().equals(intent.getComponent().getClassName()));
        return open(intent);
    }

    /** The painting screen the intent starts, once its palette shows. */
    static PathActivity open(Intent intent) {
        // The palette fills after setup, so the wait of up to 10000 ms keeps taps from landing
        // before any number exists.
        PathActivity path = Robolectric.buildActivity(PathActivity.class, intent).setup().get();
        ViewGroup palette = path.findViewById(R.id.path_palette_ll);
        assertTrue(TestSupport.until(() -> palette.getChildCount() > 0, 10000));
        return path;
    }

    /** The template's cell in the grid of the home page. */
    static View cell(TemplateActivity home, String name) {
        RecyclerView recycler = home.findViewById(R.id.template_recycler);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) recycler.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (name.equals(((ImgInfo) adapter.getData().get(i)).getName())) {
                // Adapter positions count the header views before the data, so data index i is at
                // i plus the header count.
                recycler.scrollToPosition(i + adapter.getHeaderLayoutCount());
                // The scrolled row is laid out and bound only after the settle, so the holder is
                // looked up after it.
                TestSupport.settle(200);
                return recycler.findViewHolderForAdapterPosition(i + adapter.getHeaderLayoutCount()).itemView;
            }
        }
        throw new AssertionError("no grid cell of " + name);
    }

    /** Clicks the view (the app ignores a tap within 500 ms of the last). */
    static void click(View view) {
        // Resetting sLastClickTime to 0 makes every click count as far from the previous one.
        ReflectionHelpers.setStaticField(Utils.class, "sLastClickTime", 0L);
        // performClick returns true only when a click listener ran, so this also proves the view
        // reacts.
        assertTrue(view.performClick());
        TestSupport.settle(100);
    }

    /** Leaves the screen by the view; the home activity gets the start it makes. */
    static void backHome(TemplateActivity home, Activity from, int viewId) {
        click(from.findViewById(viewId));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(from.isFinishing());
        // Robolectric records the start but delivers it nowhere, so it is passed to the existing
        // home as a new intent, as the app's start would reach it.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, intent);
        TestSupport.settle(500);
    }

    static void select(PathActivity path, int number) {
        // Palette children are in number order, so number n is child n minus 1.
        click(((ViewGroup) path.findViewById(R.id.path_palette_ll)).getChildAt(number - 1));
    }

    /** Where the point of the 400 x 400 picture is in the view that fits and centres it. */
    private static float[] inView(View view, float[] point) {
        // Example: a 1080 x 1500 view gives scale 2.7, the picture fills 1080 wide with (1500 -
        // 1080) / 2 = 210 above it, and BODY (200, 200) maps to (540, 750).
        float scale = Math.min(view.getWidth() / 400f, view.getHeight() / 400f);
        return new float[]{(view.getWidth() - 400 * scale) / 2 + point[0] * scale, (view.getHeight() - 400 * scale) / 2 + point[1] * scale};
    }

    static void tap(PathActivity path, float[] point) {
        View view = path.findViewById(R.id.path_view);
        float[] at = inView(view, point);
        // Down at time 0 and up at 50 ms, well under the long-press timeout, so the view sees a
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        TestSupport.settle(100);
    }

    static int colorAt(PathActivity path, float[] point) {
        return colorAt(path.findViewById(R.id.path_view), point);
    }

    /** The colour the view draws at the point of the picture. */
    static int colorAt(View view, float[] point) {
        // Drawing into a new bitmap captures what the view paints, which needs the native graphics
        // mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        float[] at = inView(view, point);
        // Rounded to the nearest pixel, and the points lie well inside their regions, so half a
        // pixel of rounding stays inside.
        return bitmap.getPixel(Math.round(at[0]), Math.round(at[1]));
    }

    /** Fills every region of the cat with its number; the finished screen shows. */
    static void paintAll(PathActivity path) {
        // Number 1 is selected on opening, so the background is tapped before any select.
        tap(path, BG);
        select(path, 2);
        tap(path, BODY);
        tap(path, LEFT_EAR);
        tap(path, RIGHT_EAR);
        select(path, 3);
        tap(path, NOSE);
        // Waits for the finished screen's view, then lets its start-up run before the test leaves.
        assertTrue(TestSupport.until(() -> path.findViewById(R.id.share_path_view) != null, 5000));
        TestSupport.settle(2000);
    }
}
