/*
 * Renders an SvgEntity scaled to fit inside the view and centred, with a parallel filled array
 * that decides which paths get their colour. Touches are mapped back into SVG coordinates through
 * the same scale and offset and resolved by SvgEntity.findPath. The down position is shared
 * between ACTION_DOWN, the delayed long-press runnable and ACTION_UP. setSvgEntity must come
 * first: until then touches are not consumed, and getPaintBitmap dereferences the entity.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.obtetro.coloringbynumber.svg.SvgEntity;

import java.util.List;

/**
 * The painting canvas: the picture fitted and centred in the view, filled regions in their
 * colours, the others white (the selected number's on the block background) with outlines and
 * numbers. A tap reports the top-most region under it; so does a long press, which is no tap.
 */
public class PathView extends View {

    public interface OnPathClickListener {
        /**
         * index into SvgEntity.getPaths(), or -1 when the tap hit no region.
         */
        void onPathClick(int index);

        /**
         * index as for onPathClick, of the point the finger stayed on.
         */
        void onPathLongPress(int index);
    }

    /**
     * Null until setSvgEntity is called. While it is null, onDraw draws nothing and onTouchEvent
     * returns false.
     */
    private SvgEntity mSvgEntity;
    /**
     * Indexed like getPaths() and read once for every path, so it must be at least as long as the
     * path list. It is stored by reference, so a caller's later changes show on the next redraw.
     */
    private boolean[] mFilled;
    private OnPathClickListener mListener;
    /**
     * One paint serves fills, outlines and numbers. Its style and colour are set again before each
     * draw.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gets its tiled shader only from setBlockBitmap. Until then no region uses the block
     * background.
     */
    private final Paint mBlockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mBlockMatrix = new Matrix();
    /**
     * Starts at 0. It is compared with each path's number to pick block-background regions.
     */
    private int mSelectedNumber;
    private float mDownX;
    private float mDownY;
    /**
     * Set by mLongPress and read at ACTION_UP, so a press that has already fired as a long press
     * reports no tap.
     */
    private boolean mLongPressed;
    /**
     * Runs after the long-press timeout unless a move beyond the slop, an up, a cancel or a detach
     * removes it. It resolves the down position, not where the finger is now.
     */
    private final Runnable mLongPress = () -> {
        mLongPressed = true;
        if (mListener != null) {
            mListener.onPathLongPress(findPath(mDownX, mDownY));
        }
    };

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * filled must match the entity's path list index for index, because drawPaths walks both
     * together.
     */
    public void setSvgEntity(SvgEntity svgEntity, boolean[] filled) {
        mSvgEntity = svgEntity;
        mFilled = filled;
        invalidate();
    }

    public void setOnPathClickListener(OnPathClickListener listener) {
        mListener = listener;
    }

    /**
     * The unpainted regions of this number are drawn with the block background.
     */
    public void setSelectedNumber(int number) {
        mSelectedNumber = number;
        invalidate();
    }

    /**
     * The block background, tiled at its own pixel size.
     */
    public void setBlockBitmap(Bitmap block) {
        mBlockPaint.setStyle(Paint.Style.FILL);
        // REPEAT in both directions tiles the bitmap over any region size. Its placement is fixed
        // in drawPaths each frame.
        mBlockPaint.setShader(new BitmapShader(block, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down means the rest of the gesture is never delivered here.
        if (mSvgEntity == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mLongPressed = false;
                // Schedules the long press. A new down resets mLongPressed, so a previous
                // gesture's long press does not block this tap.
                postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is measured from the down point. Dragging beyond the slop only cancels
                // the long press: the up still reports a tap, at the release point.
                if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    removeCallbacks(mLongPress);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Removed before the check, so a release just before the timeout cannot fire a
                // long press after the tap.
                removeCallbacks(mLongPress);
                if (!mLongPressed) {
                    if (mListener != null) {
                        mListener.onPathClick(findPath(event.getX(), event.getY()));
                    }
                    // Lets click listeners and accessibility services see the tap as a click.
                    performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                break;
        }
        // Every action is consumed, so the view keeps the whole gesture.
        return true;
    }

    /**
     * The top-most region at the point of the view, or -1.
     */
    private int findPath(float viewX, float viewY) {
        // This undoes drawPaths' transform: subtract the centring offset, then divide by the
        // scale. For a 1000x800 view and a 500x500 picture, the scale is min(2, 1.6) = 1.6 and the
        // offset is (100, 0). A tap at (500, 400) maps to (250, 250), the picture's centre.
        float scale = getScale(getWidth(), getHeight());
        float x = (viewX - (getWidth() - mSvgEntity.getWidth() * scale) / 2) / scale;
        float y = (viewY - (getHeight() - mSvgEntity.getHeight() * scale) / 2) / scale;
        // The listener receives this index unchanged.
        return mSvgEntity.findPath(x, y);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending long press stops it from firing after the view has left the window.
        removeCallbacks(mLongPress);
        super.onDetachedFromWindow();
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
        // The longer side becomes maxSize. A 600x400 picture with maxSize 300 gives a scale of 0.5
        // and a 300x200 bitmap.
        float scale = (float) maxSize / Math.max(mSvgEntity.getWidth(), mSvgEntity.getHeight());
        int width = Math.round(mSvgEntity.getWidth() * scale);
        int height = Math.round(mSvgEntity.getHeight() * scale);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // With false, unfilled regions get only their grey outline on white: no fill, no block
        // background and no numbers.
        drawPaths(new Canvas(bitmap), width, height, false);
        return bitmap;
    }

    private float getScale(int width, int height) {
        // The smaller of the two ratios fits the whole picture inside while keeping its aspect
        // ratio.
        return Math.min((float) width / mSvgEntity.getWidth(), (float) height / mSvgEntity.getHeight());
    }

    /**
     * withNumber: the screen's drawing, where unpainted regions also cover the ones below them,
     * white or, those of the selected number, with the block background.
     */
    private void drawPaths(Canvas canvas, int width, int height, boolean withNumber) {
        // White goes down first, so the margins around the picture and, in the saved bitmap, the
        // unfilled regions are white.
        canvas.drawColor(Color.WHITE);
        float scale = getScale(width, height);
        float dx = (width - mSvgEntity.getWidth() * scale) / 2;
        float dy = (height - mSvgEntity.getHeight() * scale) / 2;
        // save and restore wrap the translate and scale, so the caller's canvas comes back
        // unchanged.
        canvas.save();
        canvas.translate(dx, dy);
        canvas.scale(scale, scale);
        if (mBlockPaint.getShader() != null) {
            // The tiles keep their pixel size and line up with the view, whatever the scale.
            mBlockMatrix.setTranslate(-dx, -dy);
            mBlockMatrix.postScale(1 / scale, 1 / scale);
            mBlockPaint.getShader().setLocalMatrix(mBlockMatrix);
        }
        List<SvgEntity.SvgPath> paths = mSvgEntity.getPaths();
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Paths are drawn in list order, so a later path covers an earlier one where they overlap.
        for (int i = 0; i < paths.size(); i++) {
            SvgEntity.SvgPath svgPath = paths.get(i);
            // A filled region gets only its own colour, with no outline or number.
            if (mFilled[i]) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(svgPath.color);
                canvas.drawPath(svgPath.path, mPaint);
            } else {
                if (withNumber) {
                    // A region uses the block background only when its number is the selected one
                    // and a block bitmap has been set. Otherwise it is white.
                    boolean block = svgPath.number == mSelectedNumber && mBlockPaint.getShader() != null;
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(Color.WHITE);
                    canvas.drawPath(svgPath.path, block ? mBlockPaint : mPaint);
                }
                mPaint.setStyle(Paint.Style.STROKE);
                // A width of 1/scale comes out as one device pixel after canvas.scale. At a scale
                // of 2 that is 0.5 units.
                mPaint.setStrokeWidth(1 / scale);
                mPaint.setColor(Color.GRAY);
                canvas.drawPath(svgPath.path, mPaint);
                RectF bounds = svgPath.bounds;
                // A path without bounds gets no number.
                if (withNumber && bounds != null) {
                    mPaint.setStyle(Paint.Style.FILL);
                    // The text size is a third of the bounds' smaller side. The baseline sits a
                    // third of that below the centre so the digits look centred. Bounds of 60x30
                    // give size 10 and a baseline 3.3 below the centre. The colour is still the
                    // grey set for the outline.
                    mPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 3);
                    canvas.drawText(String.valueOf(svgPath.number), bounds.centerX(),
                            bounds.centerY() + mPaint.getTextSize() / 3, mPaint);
                }
            }
        }
        canvas.restore();
    }
}
