package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obtetro.coloringbynumber.svg.SvgEntity;

import java.util.List;

/**
 * The painting canvas: the picture fitted and centred in the view, filled regions in their
 * colours, the others as outlines with their numbers. A tap reports the top-most region under it.
 */
public class PathView extends View {

    public interface OnPathClickListener {
        /**
         * index into SvgEntity.getPaths(), or -1 when the tap hit no region.
         */
        void onPathClick(int index);
    }

    private SvgEntity mSvgEntity;
    private boolean[] mFilled;
    private OnPathClickListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSvgEntity(SvgEntity svgEntity, boolean[] filled) {
        mSvgEntity = svgEntity;
        mFilled = filled;
        invalidate();
    }

    public void setOnPathClickListener(OnPathClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSvgEntity == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float scale = getScale(getWidth(), getHeight());
            float x = (event.getX() - (getWidth() - mSvgEntity.getWidth() * scale) / 2) / scale;
            float y = (event.getY() - (getHeight() - mSvgEntity.getHeight() * scale) / 2) / scale;
            if (mListener != null) {
                mListener.onPathClick(mSvgEntity.findPath(x, y));
            }
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSvgEntity != null) {
            drawPaths(canvas, getWidth(), getHeight(), true);
        }
    }

    /**
     * The current state without numbers, at most maxSize pixels a side, for the saved paint file.
     */
    public Bitmap getPaintBitmap(int maxSize) {
        float scale = (float) maxSize / Math.max(mSvgEntity.getWidth(), mSvgEntity.getHeight());
        int width = Math.round(mSvgEntity.getWidth() * scale);
        int height = Math.round(mSvgEntity.getHeight() * scale);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawPaths(new Canvas(bitmap), width, height, false);
        return bitmap;
    }

    private float getScale(int width, int height) {
        return Math.min((float) width / mSvgEntity.getWidth(), (float) height / mSvgEntity.getHeight());
    }

    private void drawPaths(Canvas canvas, int width, int height, boolean withNumber) {
        canvas.drawColor(Color.WHITE);
        float scale = getScale(width, height);
        canvas.save();
        canvas.translate((width - mSvgEntity.getWidth() * scale) / 2, (height - mSvgEntity.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        List<SvgEntity.SvgPath> paths = mSvgEntity.getPaths();
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < paths.size(); i++) {
            SvgEntity.SvgPath svgPath = paths.get(i);
            if (mFilled[i]) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(svgPath.color);
                canvas.drawPath(svgPath.path, mPaint);
            } else {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(1 / scale);
                mPaint.setColor(Color.GRAY);
                canvas.drawPath(svgPath.path, mPaint);
                RectF bounds = svgPath.bounds;
                if (withNumber && bounds != null) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 3);
                    canvas.drawText(String.valueOf(svgPath.number), bounds.centerX(),
                            bounds.centerY() + mPaint.getTextSize() / 3, mPaint);
                }
            }
        }
        canvas.restore();
    }
}
