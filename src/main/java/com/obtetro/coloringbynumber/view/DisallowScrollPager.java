/*
 * A ViewPager that refuses every touch: it never intercepts its children's events and never
 * handles its own, so swipes do nothing while taps still reach the page views.
 */
package com.obtetro.coloringbynumber.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager the finger cannot swipe: pages change only through setCurrentItem (the tabs).
 */
public class DisallowScrollPager extends ViewPager {

    public DisallowScrollPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // False leaves every touch to the page's child views.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // False also means the pager receives no further events of any gesture that reaches it.
        return false;
    }
}
