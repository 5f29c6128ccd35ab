/*
 * Adds a shadow of radius 3, shifted 1 pixel down, in translucent black (ARGB) to every instance.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text of the Me tab header, drawn with a soft shadow so it reads on the header background.
 */
public class ShadowTextView extends AppCompatTextView {

    public ShadowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShadowLayer(3, 0, 1, 0x66000000);
    }
}
