/*
 * Boots the app as a device would and records where it ends up. The server comes up first. Then
 * the activity the manifest marks LAUNCHER is built and taken through its start-up lifecycle.
 * While the splash container stays visible, a loop of up to 300 rounds of 100 ms answers the
 * consent popup and the notice that follows it. After a final three-second settle, the window is
 * drawn to a PNG and every visible, non-empty text is printed in view-tree order.
 */
package com.obtetro.coloringbynumber;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import six.secai.gongju.R;


/**
 * The start, not a test (README: `mvn -q test -Dtest=AppStart`): Robolectric hosts the app, with the
 * stand-in server up. The Application the manifest names starts, then the LAUNCHER activity; the
 * consent popup of a first launch is answered with Allow, as a user would; once the splash has
 * routed to home, the screen goes to target/screen.png and its texts to the console.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before any activity is built, because start-up routing begins as soon as setup
        // runs.
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start, resume and visible, so the splash can begin routing before the
        // loop.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        View splash = activity.findViewById(R.id.fragment_container_view);
        // The loop ends when the splash container hides or after 300 rounds; if the splash never
        // leaves, the run continues anyway.
        for (int i = 0; i < 300 && splash.getVisibility() == View.VISIBLE; i++) {
            PopupWindow popup = TestSupport.latestPopup();
            // The Allow-button check tells the consent popup apart from any other popup that
            // happens to be the latest.
            if (popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.permission_allow_tv) != null) {
                popup.getContentView().findViewById(R.id.permission_allow_tv).performClick();
            }
            View fcmAllow = activity.findViewById(R.id.fcm_allow_tv);
            // isShown checks the whole parent chain, so a notice button present in the tree but
            // hidden is left alone.
            if (fcmAllow != null && fcmAllow.isShown()) {
                fcmAllow.performClick();
            }
            TestSupport.settle(100);
        }
        TestSupport.settle(3000);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Under native graphics mode, drawing the decor view produces real pixels of the whole
        // window.
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG ignores the quality value; the relative path needs a target folder in the
            // working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (target/screen.png)");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // Views clipped or scrolled fully off screen fail getGlobalVisibleRect. So only texts on
        // the captured image are printed, and a hidden parent skips its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
