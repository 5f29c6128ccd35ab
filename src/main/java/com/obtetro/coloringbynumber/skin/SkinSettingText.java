/*
 * A plain text view type for the settings popup's skin entry; it adds nothing beyond its
 * superclass constructor.
 */
package com.obtetro.coloringbynumber.skin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The skin entry of the settings popup.
 */
public class SkinSettingText extends AppCompatTextView {

    public SkinSettingText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
