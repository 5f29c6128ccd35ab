/*
 * Shows the user's saved works as square grid cells of templateWidth, each with a finish mark or
 * progress ring and an image chosen by state: finished works load a finish image, unfinished ones
 * a local partial-paint file or the remote thumbnail. Every image request is sized to the template
 * dimensions, rounded and keyed by the work's signature, and onViewRecycled cancels a cell's
 * request when its holder is recycled.
 */
package com.obtetro.coloringbynumber.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.signature.ObjectKey;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obtetro.coloringbynumber.GlideApp;
import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.tools.Utils;
import com.obtetro.coloringbynumber.view.ImgInfoProgressView;
import com.tapque.ads.AppColorDreamer;

import java.io.File;
import java.util.ArrayList;

import six.secai.gongju.R;

public class AdapterUserWork extends BaseQuickAdapter<UserWork, BaseViewHolder> {
    private final int mCornerRadius;
    /**
     * Read once in the constructor and passed to Utils.getSvgName, so every cell of this adapter
     * builds its partial-paint file name by the same rule.
     */
    private boolean newUser220;

    public AdapterUserWork(ArrayList<UserWork> data) {
        super(R.layout.adapter_user_work, data);
        newUser220 = Utils.getIsNewUser220();
        mCornerRadius = Utils.dip2px(AppColorDreamer.getInstance(), 12);
    }


    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        try {
            GlideApp.with(mContext).clear((ImageView) holder.getView(R.id.user_work_iv));
        } catch (Exception e) {
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, UserWork item) {
        if (item == null) {
            return;
        }
        helper.getView(R.id.user_work_ll).getLayoutParams().height = helper.getView(R.id.user_work_ll).getLayoutParams().width = TemplateConfig.templateWidth;

        // Finished works use setVisible for the mark but setGone for progress; on an unfinished
        // work a positive progress shows the ring, zero or less removes it.
        if (item.getIsFinished() == 1) {
            helper.setVisible(R.id.uw_finish_mark_iv, true)
                    .setGone(R.id.paint_progress_iv, false);
        } else {
            helper.setGone(R.id.uw_finish_mark_iv, false);
            if (item.getPaintProgress() > 0) {
                helper.setVisible(R.id.paint_progress_iv, true);
                ImgInfoProgressView progressView = helper.getView(R.id.paint_progress_iv);
                progressView.setPaintProgress(item.getPaintProgress());
            } else {
                helper.setGone(R.id.paint_progress_iv, false);
            }
        }

        if (item.getIsFinished() == 1) {
            // A non-empty finish URL is preferred over the local completed image from
            // getCompleteOkPic; either way a failed load falls back to thumbnailUrl.
            if (!TextUtils.isEmpty(item.getFinishPicUrl())) {
                GlideApp.with(mContext).load(item.getFinishPicUrl()).error(GlideApp.with(mContext).load(item.thumbnailUrl))
                        .override(TemplateConfig.templateWidth, TemplateConfig.templateHeight)
                        .signature(new ObjectKey(item.getSignature()))
                        .transform(new RoundedCorners(mCornerRadius))//设置圆角
                        .into((ImageView) helper.getView(R.id.user_work_iv));
            } else {
                GlideApp.with(mContext).load(Utils.getCompleteOkPic(item.getSvgFileName())).error(GlideApp.with(mContext).load(item.thumbnailUrl))
                        .override(TemplateConfig.templateWidth, TemplateConfig.templateHeight)
                        .signature(new ObjectKey(item.getSignature()))
                        .transform(new RoundedCorners(mCornerRadius))//设置圆角
                        .into((ImageView) helper.getView(R.id.user_work_iv));
            }
        } else {
            String downPath = mContext.getFilesDir().getAbsolutePath();
            // The partial-paint file sits in the app files directory under the svg name plus
            // "paint"; if it is absent the thumbnail is loaded with no error fallback.
            File file = new File(downPath + "/" + Utils.getSvgName(newUser220, item.getSvgFileName(), item.getImgInfoId()) + "paint");
            if (file.exists()) {
                // paintBitmap
                GlideApp.with(mContext).load(file)
                        .override(TemplateConfig.templateWidth, TemplateConfig.templateHeight)
                        .signature(new ObjectKey(item.getSignature()))
                        .transform(new RoundedCorners(mCornerRadius))//设置圆角
                        .into((ImageView) helper.getView(R.id.user_work_iv));
            } else {
                GlideApp.with(mContext).load(item.thumbnailUrl)
                        .override(TemplateConfig.templateWidth, TemplateConfig.templateHeight)
                        .signature(new ObjectKey(item.getSignature()))
                        .transform(new RoundedCorners(mCornerRadius))//设置圆角
                        .into((ImageView) helper.getView(R.id.user_work_iv));
            }
        }
    }
}
