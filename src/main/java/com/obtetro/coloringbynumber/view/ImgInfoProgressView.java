/*
 * Draws a ring with a translucent track and a coloured arc over it that sweeps clockwise from
 * twelve o'clock by the fraction given to setPaintProgress, which redraws the view at once. The
 * ring's thickness follows the view's smaller side.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The painting progress of a template: a ring filled clockwise from the top, 0 to 1.
 */
public class ImgInfoProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Not clamped: the sweep is 360 times this value exactly as given.
     */
    private float mProgress;

    public ImgInfoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setPaintProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a sixth of the smaller side, and the oval is inset by half a stroke so the
        // stroke stays inside the view. For a 120x90 view the stroke is 15 and the oval runs from
        // (7.5, 7.5) to (112.5, 82.5), so a view that is not square draws an oval.
        float stroke = Math.min(getWidth(), getHeight()) / 6f;
        mPaint.setStrokeWidth(stroke);
        mRect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        mPaint.setColor(Color.parseColor("#66000000"));
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(Color.parseColor("#FF7A5CFA"));
        // Starting at -90 degrees puts the start at the top. A progress of 0.25 sweeps 90 degrees,
        // to three o'clock.
        canvas.drawArc(mRect, -90, 360 * mProgress, false, mPaint);
    }
}
