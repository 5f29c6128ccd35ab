/*
 * An image view whose setTopBg paints a top-to-bottom gradient between two colours as its
 * drawable, replacing any image.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The background behind the home banner: the banner's colour at the top fading to the page colour.
 */
public class FadeOutImageView extends AppCompatImageView {

    public FadeOutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopBg(String startColor, String endColor) {
        // Both strings go through Color.parseColor, so each needs a #RRGGBB or #AARRGGBB form or a
        // known name; anything else throws IllegalArgumentException.
        setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor(startColor), Color.parseColor(endColor)}));
    }
}
