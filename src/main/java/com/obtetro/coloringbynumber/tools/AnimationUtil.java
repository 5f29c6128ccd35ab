/*
 * Starts and stops an endless pulsing scale on a view; the pulse keeps running until
 * clearAnimation is called on the same view.
 */
package com.obtetro.coloringbynumber.tools;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class AnimationUtil {

    public static void scaleAnimationStart(View view) {
        // Scales from the view's current scale up by 0.2 around its center, so 1.0 grows to 1.2;
        // INFINITE with REVERSE then shrinks it back over the next 300 ms, again and again.
        Animation animation = new ScaleAnimation(
                view.getScaleX(), view.getScaleX() + 0.2f,
                view.getScaleY(), view.getScaleY() + 0.2f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        animation.setDuration(300);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    public static void clearAnimation(View view) {
        view.clearAnimation();
    }

}
