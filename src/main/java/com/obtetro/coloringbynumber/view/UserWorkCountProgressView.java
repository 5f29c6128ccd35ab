/*
 * Draws a pill-shaped track across the whole view, and over it a second pill whose width is the
 * progress fraction of the view's width. setProgress stores the fraction and requests a redraw.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bar of the Me tab: the share of finished works among all works, as a filled part over a track.
 */
public class UserWorkCountProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mProgress;

    public UserWorkCountProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param progress 0..1; with no works at all it is 0/0 and draws an empty bar
     */
    public void setProgress(float progress) {
        // Only NaN is replaced; other values are stored as given.
        mProgress = Float.isNaN(progress) ? 0 : progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height rounds both ends fully. At progress 0.5 on a bar 200 px
        // wide, the fill is 100 px.
        float radius = getHeight() / 2f;
        mPaint.setColor(0xFFE6E1FF);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, mPaint);
        mPaint.setColor(0xFF7A5CFA);
        canvas.drawRoundRect(0, 0, getWidth() * mProgress, getHeight(), radius, radius, mPaint);
    }
}
