/*
 * Binds each ImgInfo template to a square grid cell and sets the cell's badges: an ad tag logo, a
 * "free" badge, and a finished, progress or "new" marker. It also loads the cell's thumbnail with
 * Glide. Finished pictures load their okUrl, or a completed picture built from the name, and fall
 * back to the thumbnail URL on error. Unfinished pictures prefer a local "paint" file in the app
 * files directory, then the remote thumbnail with added headers, and keep a placeholder visible
 * until the image is ready. VIP status is read from preferences lazily and is cached only once it
 * is true.
 */
package com.obtetro.coloringbynumber.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obtetro.coloringbynumber.GlideApp;
import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.constant.SaleConstant;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.GlideUrlUtil;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.obtetro.coloringbynumber.view.ImgInfoProgressView;
import com.tapque.ads.AppColorDreamer;

import java.io.File;
import java.util.ArrayList;

import six.secai.gongju.R;

public class AdapterTemplateDetail extends BaseMultiItemQuickAdapter<ImgInfo, com.chad.library.adapter.base.BaseViewHolder> {

    /**
     * Pixel radius for RoundedCorners, converted once from 12dp using the application context.
     */
    private final int mCornerRadius;
    /**
     * Passed to Utils.getSvgName so that the local paint file name is built the same way for every
     * item.
     */
    private boolean mNewUser220;
    /**
     * When true, the free badge is hidden for every item, just as it is for VIP users.
     */
    private boolean mIsAllTemplateFree;
    // 是否VIP用户
    private boolean mIsVip;

    /**
     * Only view type 9 is registered, mapped to item_img, so items must report that type to get a
     * layout.
     */
    public AdapterTemplateDetail(ArrayList<ImgInfo> list, boolean isAllTemplateFree){
        super(list);
        mIsAllTemplateFree = isAllTemplateFree;
        addItemType(9, R.layout.item_img);
        mNewUser220 = Utils.getIsNewUser220();
        mCornerRadius = Utils.dip2px(AppColorDreamer.getInstance(), 12.0F);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, ImgInfo item) {
        if (item == null) {
            return;
        }
        // The chained assignment sets width first and then height to the same
        // TemplateConfig.templateWidth, which makes the cell square.
        helper.getView(R.id.template_detail_rl).getLayoutParams().height = helper.getView(R.id.template_detail_rl).getLayoutParams().width = TemplateConfig.templateWidth;
        showTagImage(item, helper);
        // In BaseViewHolder, setGone(id, false) hides the view and setGone(id, true) shows it, so
        // the badge appears only in the reward/subscription branch below.
        if (mIsAllTemplateFree || getIsVip()) {
            //Free app
            helper.setGone(R.id.id_is_free, false);
        }else {
            // the "free" badge is shown only for reward and subscription items
            if (item.getIsSubscriptionUsed() == 1){
                // A used subscription hides the badge even when the sale type would otherwise show
                // it.
                helper.setGone(R.id.id_is_free,false);
            }else if (item.getSaleType() == SaleConstant.SALE_REWARD || item.getSaleType() == SaleConstant.SALE_SUBSCRIPTION){
                helper.setGone(R.id.id_is_free,true)
                        .setImageResource(R.id.id_is_free,R.drawable.icon_free);
            }else if (item.getSaleType() == SaleConstant.SALE_SHARE){
                helper.setGone(R.id.id_is_free,false);
            }else {
                helper.setGone(R.id.id_is_free,false);
            }
        }
        // An isPainted value of 2 is treated as finished: the finish mark shows, and progress and
        // "new" are hidden.
        if (item.getIsPainted() == 2) {
            helper.setGone(R.id.thumbnail_finish_mark_iv, true)
                    .setGone(R.id.paint_progress_iv, false)
                    .setGone(R.id.id_is_new,false);
        } else {
            helper.setGone(R.id.thumbnail_finish_mark_iv, false);
            // Any positive progress suppresses the "new" badge, so isNew matters only while
            // progress is zero.
            if ( item.getPaintProgress() > 0) {
                helper.setGone(R.id.paint_progress_iv, true);
                helper.setGone(R.id.id_is_new,false);
                ImgInfoProgressView progressView = helper.getView(R.id.paint_progress_iv);
                progressView.setPaintProgress(item.getPaintProgress());
            } else {
                helper.setGone(R.id.paint_progress_iv, false);
                if (item.getIsNew() == 1){
                    helper.setGone(R.id.id_is_new,true);
                }else {
                    helper.setGone(R.id.id_is_new,false);
                }
            }
        }
        if (item.getIsPainted() == 2) {
            // An empty okUrl switches to Utils.getCompleteOkPic(name); in both branches an error
            // falls back to the thumbnail URL.
            if (!TextUtils.isEmpty(item.getOkUrl())){
                GlideApp.with(mContext)
                        .load(item.getOkUrl())
                        .error(GlideApp.with(mContext).load(item.getThumbnailUrl()))
                        .into((ImageView) helper.getView(R.id.item_thumbnail_iv));
            }else {
                GlideApp.with(mContext)
                        .load(Utils.getCompleteOkPic(item.getName()))
                        .error(GlideApp.with(mContext).load(item.getThumbnailUrl()))
                        .into((ImageView) helper.getView(R.id.item_thumbnail_iv));
            }
        } else {
            String dir_name = mContext.getFilesDir().getAbsolutePath();
            // For example, if getSvgName returns "abc", the path is <filesDir>/abcpaint.
            File file = new File( dir_name + "/" + Utils.getSvgName(mNewUser220, item.getName(), item.getId()) +"paint");
            // The local file is checked before the remote thumbnail, so an existing paint file
            // wins whenever it is present.
            if (file.exists()){
                loadFileWithGlide(item, file.getAbsolutePath(),
                        helper.getView(R.id.item_thumbnail_iv),
                        helper.getView(R.id.place_holder_iv),
                        true);
            } else if (!TextUtils.isEmpty(item.getThumbnailUrl())) {
                loadFileWithGlide(item, item.getThumbnailUrl(),
                        helper.getView(R.id.item_thumbnail_iv),
                        helper.getView(R.id.place_holder_iv),
                        false);
            } else {
                // Clearing cancels any pending load on this recycled view and removes its old
                // image; the placeholder visibility is left as it was.
                GlideApp.with(mContext).clear((ImageView) helper.getView(R.id.item_thumbnail_iv));
            }
        }
    }

    /**
     * The placeholder is made visible before every load and is hidden only in onResourceReady, so
     * it stays visible after a failure. Remote URLs are wrapped by GlideUrlUtil.addHeader, while
     * local paths are loaded as plain strings. The ObjectKey signature gives a new cache key
     * whenever info.getSignature() changes.
     */
    private void loadFileWithGlide(final ImgInfo info, String url, ImageView imageView, final ImageView placeHolderIv, boolean isLocalFiles){
        placeHolderIv.setVisibility(View.VISIBLE);
        GlideApp.with(mContext)
                .load(isLocalFiles ? url : GlideUrlUtil.addHeader(url))
                .signature(new ObjectKey(info.getSignature()))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The failure is logged and recorded as a network_failed event with its
                        // reason. Returning false lets Glide continue its normal error handling.
                        LogUtils.Loge("CJY==", e == null ? "null" : e.getMessage());
                        EventUtils.recordThinkDataEvent(
                                mContext,
                                "network_failed",
                                "resource","thumbnail",
                                "reason", e == null ? "unknown" : e.getMessage());
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        placeHolderIv.setVisibility(View.GONE);
                        // Returning false lets Glide set the drawable on the target itself.
                        return false;
                    }
                })
                .transform(new RoundedCorners(mCornerRadius))
                .into(imageView);
    }

    /**
     *  role: 显示广告标记
     */
    private void showTagImage(ImgInfo item, com.chad.library.adapter.base.BaseViewHolder helper) {
        // The tag is comma-separated and a first field of "1" marks an ad image. An optional
        // second field gives a logo URL. For example, "1,,x" has an empty second field and uses
        // icon_waller. "1," splits to a single element because Java drops trailing empties, so it
        // also uses icon_waller.
        if(!TextUtils.isEmpty(item.getTag())){
            try {
                String[] tags = item.getTag().split(",");
                if("1".equals(tags[0])){//广告图
                    helper.setGone(R.id.tag_logo,true);
                    if(tags.length > 1){
                        if(TextUtils.isEmpty(tags[1])){
                            helper.setImageResource(R.id.tag_logo,R.drawable.icon_waller);
                        }else {
                            GlideApp.with(mContext)
                                    .load(tags[1])
                                    .into((ImageView) helper.getView(R.id.tag_logo));
                        }
                    }else {
                        helper.setImageResource(R.id.tag_logo,R.drawable.icon_waller);
                    }
                }else {
                    // Any other first field hides the logo, which keeps recycled views from
                    // showing a stale tag.
                    helper.setGone(R.id.tag_logo,false);
                }
            }catch (Exception e){
                // a malformed tag leaves the tag logo unchanged
            }
        }else {
            helper.setGone(R.id.tag_logo,false);
        }
    }

    /**
     * Only a true result is cached. While the user is not VIP, every bind re-reads SPFUtils, so a
     * later upgrade is picked up on the next bind.
     */
    private boolean getIsVip() {
        if (mIsVip) {
            return true;
        } else {
            return (mIsVip = SPFUtils.getIsVIPUser(mContext));
        }
    }
}
