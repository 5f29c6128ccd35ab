/*
 * Fills the whole view with a vertical gradient, from the start colour at the top to the end
 * colour at the bottom. setColor stores both colours and requests a redraw.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Background of the theme header: a top-to-bottom gradient between the theme's two colours.
 */
public class ThemeBgGradientView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both colours stay 0, fully transparent, until setColor runs.
     */
    private int mStartColor;
    private int mEndColor;

    public ThemeBgGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int startColor, int endColor) {
        mStartColor = startColor;
        mEndColor = endColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shader is rebuilt on every draw from the current height, so a resize or new colours
        // need no extra step.
        mPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), mStartColor, mEndColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
    }
}
