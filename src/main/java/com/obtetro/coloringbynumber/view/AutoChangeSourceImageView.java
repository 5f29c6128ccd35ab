/*
 * A plain AppCompatImageView subtype, usable in layouts through its two-argument constructor, with
 * no behaviour of its own.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view of the share screen (declared there, not yet given pictures to change through).
 */
public class AutoChangeSourceImageView extends AppCompatImageView {

    public AutoChangeSourceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
