/*
 * Renders a picture's regions through one drawing routine that serves three callers: onDraw for
 * the on-screen replay, getTemplateBitmap for a still export, and image2Video for MP4 frames
 * encoded on a worker thread. The replay is a ValueAnimator that moves mShowCount from 0 up to the
 * region count and then resets it to -1, so onDraw fills only the first regions while it runs. The
 * setters must run before these calls. With no SvgEntity set, onDraw draws nothing, the bitmap
 * getters return null and image2Video reports an error. The subscription flag decides the
 * watermark at the moment an export starts.
 */
package com.obtetro.coloringbynumber.view;

import android.animation.AnimatorListenerAdapter;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obtetro.coloringbynumber.svg.SvgEntity;
import com.obtetro.coloringbynumber.tools.ShareUtils;

import org.jcodec.api.android.AndroidSequenceEncoder;

import java.io.File;
import java.util.List;

import six.secai.gongju.R;

/**
 * Draws a finished picture, replays its painting region by region, and exports it as a picture
 * or an MP4 of the replay. Exports carry the watermark until the user has removed it.
 */
public class SharePathView extends View {

    /**
     * Callbacks of image2Video, run on its worker thread. The exception is a missing picture: then
     * onError comes at once on the calling thread.
     */
    public interface IVideoListener {
        void onSuccess();

        void onError();

        /**
         * 0..99 while frames are encoded.
         */
        void onProgressChange(int progress);
    }

    /**
     * Longer side of a still export in pixels; the shorter side keeps the picture's aspect ratio.
     */
    private static final int EXPORT_SIZE = 1024;
    /**
     * Target longer side of a video frame, before both sides are cut down to multiples of 16.
     */
    private static final int VIDEO_SIZE = 480;
    private static final int VIDEO_FPS = 10;
    /**
     * At most this many frames show the fill growing; a picture with fewer regions gets one frame
     * per region.
     */
    private static final int VIDEO_STEPS = 50;
    /**
     * Frames of the finished picture added after the first full frame; at VIDEO_FPS 10 they hold
     * it for about one second.
     */
    private static final int VIDEO_HOLD_FRAMES = 10;

    private SvgEntity mSvgEntity;
    /**
     * When false, exports and video frames carry the app-name watermark; the on-screen drawing
     * never does.
     */
    private boolean isUserSubscription;
    /**
     * Read only by getTextureBgBitmap.
     */
    private boolean isColorTexture;
    /**
     * Base of the video file name; image2Video appends .mp4, so set it before calling.
     */
    private String mVideoFileName;
    /**
     * Regions shown filled while the replay runs; -1 shows them all.
     */
    private int mShowCount = -1;
    /**
     * Kept so that a new replay or release can cancel the running one.
     */
    private ValueAnimator mAnimator;
    /**
     * Used by onDraw only; exports build their own Paint, so the worker thread does not share this
     * one.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SharePathView(Context context) {
        super(context);
    }

    public SharePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSvgEntity(SvgEntity svgEntity) {
        mSvgEntity = svgEntity;
    }

    public void setUserSubscription(boolean userSubscription) {
        isUserSubscription = userSubscription;
    }

    public void setIsColorTexture(boolean isTexture, Context context, String svgName) {
        isColorTexture = isTexture;
    }

    public void setVideoFileName(String videoFileName) {
        mVideoFileName = videoFileName;
    }

    /**
     * Cancels any running replay first, then animates mShowCount from 0 to the number of regions.
     */
    public void showShareAnimation() {
        if (mSvgEntity == null) {
            return;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        int count = mSvgEntity.getPaths().size();
        mAnimator = ValueAnimator.ofInt(0, count);
        // 50 ms per region, clamped to between 1 and 4 seconds: 30 regions take 1.5 s, 10 take 1
        // s, 200 take 4 s.
        mAnimator.setDuration(Math.max(1000, Math.min(4000, count * 50)));
        mAnimator.addUpdateListener(animation -> {
            mShowCount = (int) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancel also ends here, so a cancelled replay still leaves the full picture
                // drawn.
                mShowCount = -1;
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSvgEntity != null) {
            // While the replay runs, the count goes from 0 up to the region count; otherwise the
            // list size is passed so every region is filled. No watermark is drawn on screen.
            drawPicture(canvas, mSvgEntity, getWidth(), getHeight(), mShowCount < 0 ? mSvgEntity.getPaths().size() : mShowCount, false, mPaint);
        }
    }

    /**
     * A new bitmap of the whole picture; the caller recycles it.
     */
    public Bitmap getTemplateBitmap() {
        if (mSvgEntity == null) {
            return null;
        }
        // The longer side becomes 1024: a 600x400 picture scales by 1024/600 ≈ 1.707 to 1024x683.
        float scale = (float) EXPORT_SIZE / Math.max(mSvgEntity.getWidth(), mSvgEntity.getHeight());
        int width = Math.round(mSvgEntity.getWidth() * scale);
        int height = Math.round(mSvgEntity.getHeight() * scale);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every region is filled, with the watermark when there is no subscription.
        drawPicture(new Canvas(bitmap), mSvgEntity, width, height, mSvgEntity.getPaths().size(), !isUserSubscription, new Paint(Paint.ANTI_ALIAS_FLAG));
        return bitmap;
    }

    /**
     * The picture as a wallpaper; only texture pictures offer one.
     */
    public Bitmap getTextureBgBitmap() {
        return isColorTexture ? getTemplateBitmap() : null;
    }

    /**
     * Encodes the replay on a worker thread into the video save path as {@code <name>.mp4}. The
     * listener is called on that thread; a failed file is removed.
     */
    public void image2Video(IVideoListener listener) {
        // The entity is read once, so the worker encodes the picture set at call time even if
        // setSvgEntity runs meanwhile.
        final SvgEntity svgEntity = mSvgEntity;
        if (svgEntity == null) {
            listener.onError();
            return;
        }
        final boolean watermark = !isUserSubscription;
        // The path is fixed on the calling thread, so the catch block deletes the same file the
        // encoder wrote.
        final File file = new File(ShareUtils.getVideoSavePath(getContext(), mVideoFileName + ".mp4"));
        new Thread(() -> {
            try {
                float scale = (float) VIDEO_SIZE / Math.max(svgEntity.getWidth(), svgEntity.getHeight());
                // Each side is rounded down to a multiple of 16, never below 16: 700x400 scales by
                // 480/700 to 480x274, which becomes 480x272. drawPicture then centres the picture
                // inside this size.
                int width = Math.max(16, Math.round(svgEntity.getWidth() * scale) / 16 * 16);
                int height = Math.max(16, Math.round(svgEntity.getHeight() * scale) / 16 * 16);
                int count = svgEntity.getPaths().size();
                // Fill steps are clamped to 1..50: 30 regions give 30 steps, 200 give 50, and an
                // empty picture still gets 1.
                int steps = Math.max(1, Math.min(count, VIDEO_STEPS));
                // One frame shows the full picture, then VIDEO_HOLD_FRAMES repeat it: 30 regions
                // make 30 + 1 + 10 = 41 frames.
                int total = steps + 1 + VIDEO_HOLD_FRAMES;
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                AndroidSequenceEncoder encoder = AndroidSequenceEncoder.createSequenceEncoder(file, VIDEO_FPS);
                for (int i = 0; i < total; i++) {
                    // Integer arithmetic, count*min(i,steps)/steps: with 200 regions and 50 steps,
                    // frame 1 fills 4 regions and frame 50 onward fills all 200. Because steps is
                    // at least 1, there is never a division by zero.
                    drawPicture(canvas, svgEntity, width, height, count * Math.min(i, steps) / steps, watermark, paint);
                    encoder.encodeImage(frame);
                    // Reports i*100/total, so the last of 41 frames reports 97; only onSuccess
                    // marks the end.
                    listener.onProgressChange(i * 100 / total);
                }
                encoder.finish();
                frame.recycle();
                listener.onSuccess();
            } catch (Throwable e) {
                // Any Throwable, out-of-memory included, removes the partial file before onError
                // is called.
                file.delete();
                listener.onError();
            }
        }).start();
    }

    /**
     * White ground, the first {@code count} regions in their colours, the others as grey
     * outlines, the picture fitted and centred in width x height.
     */
    private void drawPicture(Canvas canvas, SvgEntity svgEntity, int width, int height, int count, boolean watermark, Paint paint) {
        // White is drawn before the size check, so a zero-sized picture gives a plain white
        // canvas. A reused video frame is therefore also cleared.
        canvas.drawColor(Color.WHITE);
        if (svgEntity.getWidth() <= 0 || svgEntity.getHeight() <= 0) {
            return;
        }
        List<SvgEntity.SvgPath> paths = svgEntity.getPaths();
        // The smaller ratio wins. In 480x272 a 600x400 picture scales by 272/400 = 0.68 to 408
        // wide, leaving (480-408)/2 = 36 px on each side.
        float scale = Math.min((float) width / svgEntity.getWidth(), (float) height / svgEntity.getHeight());
        // The transform is bracketed by save and restore, so the watermark below is placed in
        // output pixels.
        canvas.save();
        canvas.translate((width - svgEntity.getWidth() * scale) / 2, (height - svgEntity.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        for (int i = 0; i < paths.size(); i++) {
            SvgEntity.SvgPath svgPath = paths.get(i);
            // Regions are drawn in list order, so later regions paint over earlier ones.
            if (i < count) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(svgPath.color);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                // Divided by scale, so outlines come out one output pixel wide after canvas.scale.
                paint.setStrokeWidth(1 / scale);
                paint.setColor(Color.LTGRAY);
            }
            canvas.drawPath(svgPath.path, paint);
        }
        canvas.restore();
        if (watermark) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x88000000);
            // Text size and margin both follow the width: 1024 wide gives 51.2 px text set 25.6 px
            // in from the right and bottom edges.
            paint.setTextSize(width / 20f);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(getContext().getString(R.string.app_name), width - width / 40f, height - width / 40f, paint);
            // Alignment goes back to LEFT because image2Video passes the same Paint in again for
            // every frame.
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    /**
     * Cancelling runs the end listener, so the view is left showing the full picture.
     */
    public void release() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
