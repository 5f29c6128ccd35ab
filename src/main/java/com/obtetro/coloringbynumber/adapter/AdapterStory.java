/*
 * Binds a mixed list of story page rows to their layouts by view type: a header, a link row, a
 * featured tab, an update header and several picture tile shapes. The constructor maps type
 * numbers 1 to 9 to layouts and computes one tile width from the screen. convert switches on the
 * holder's type and sizes each tile from that width. For tile types 5 to 9 it passes the ImgInfo
 * to initInfo, which sets badges, lock, progress and the image source, and tiles with text also go
 * through checkImgVoiceExist. Clicks are only registered on child views with addOnClickListener,
 * and no handler is attached here.
 */
package com.obtetro.coloringbynumber.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obtetro.coloringbynumber.GlideApp;
import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.constant.SaleConstant;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;
import com.obtetro.coloringbynumber.tools.GlideUrlUtil;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.obtetro.coloringbynumber.view.ImgInfoProgressView;

import java.io.File;
import java.util.List;

import six.secai.gongju.R;

public class AdapterStory extends BaseMultiItemQuickAdapter<ThemeMultipleItem, BaseViewHolder> {
    
    /**
     * Width in pixels of one grid tile, fixed at construction; square tiles use it for both sides
     * and rectangular tiles derive their height from it.
     */
    private int tabWidth = 0;

    public AdapterStory(List<ThemeMultipleItem> dataList) {
        super(dataList);
        // Screen width minus 11dp padding on each side and a 12dp gap, split evenly among the grid
        // columns. Example: with a 1080px screen, 11dp as 33px, 12dp as 36px and 2 columns, the
        // result is (1080 - 66 - 36) / 2 = 489px; integer division drops any remainder.
        tabWidth = (Utils.getDeviceWidth(Utils.getApp()) - Utils.dip2px(Utils.getApp(), 11.0f) * 2 - Utils.dip2px(Utils.getApp(), 12.0f))
                / TemplateConfig.templateSpanCount;
        addItemType(1, R.layout.story_content_header);
        addItemType(2, R.layout.item_theme_link);
        addItemType(3, R.layout.item_theme_free_or_share_tab);
        addItemType(4, R.layout.header_theme_update);
        addItemType(5, R.layout.item_theme_square);
        addItemType(6, R.layout.item_theme_square_with_text);
        addItemType(7, R.layout.item_theme_rect);
        addItemType(8, R.layout.item_theme_rect_with_text);
        // Types 8 and 9 share one layout and differ only in how convert sets the image height and
        // when it hides the subtitle.
        addItemType(9, R.layout.item_theme_rect_with_text);
    }

    @Override
    protected void convert(BaseViewHolder helper, ThemeMultipleItem item) {
        // The type is the one registered in the constructor for the item, and each case fills only
        // the views of that layout.
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.tv_header, item.header.title)
                        .setText(R.id.tv_author, item.header.author)
                        .setText(R.id.tv_content, item.header.detail);
                // The true branch uses setVisible, but the other branch uses setGone, so without
                // the special flag the icon is collapsed rather than kept as empty space.
                if (item.header.isSpecialTheme) {
                    helper.setVisible(R.id.special_iv, true);
                } else {
                    helper.setGone(R.id.special_iv, false);
                }
                // The action button is shown and registered for clicks only when the item has an
                // action URL; a null or empty URL removes it.
                if (TextUtils.isEmpty(item.actionUrl)) {
                    helper.setGone(R.id.action_tv, false);
                } else {
                    helper.setVisible(R.id.action_tv, true);
                    helper.addOnClickListener(R.id.action_tv);
                }
                break;
            case 2:
                GlideApp.with(mContext).load(GlideUrlUtil.addHeader(item.link.leftIcon))
                        .into((ImageView) helper.getView(R.id.iv_link_img));
                helper.setText(R.id.tv_link_left, item.link.leftText)
                        .setText(R.id.tv_link_right, item.link.rightText)
                        .addOnClickListener(R.id.rl_link);
                break;
            case 3:
                // A hidden tab row is set gone, given a 1px height, and the method returns before
                // any image or text is bound. The next branch restores WRAP_CONTENT because a
                // recycled holder may still carry the 1px height from an earlier hidden row.
                if (item.hideTab) {
                    helper.setGone(R.id.fl_tab, false);
                    helper.getView(R.id.fl_tab).getLayoutParams().height = 1;
                    return;
                }
                helper.setGone(R.id.fl_tab, true);
                helper.getView(R.id.fl_tab).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                GlideApp.with(mContext).load(GlideUrlUtil.addHeader(item.imgInfo.getThumbnailUrl()))
                        .into((ImageView) helper.getView(R.id.iv_theme_tab_img));
                helper.addOnClickListener(R.id.tv_theme_tab_btn);
                helper.setText(R.id.tv_theme_tab_btn, "开始涂色");
                TextView tvDes = helper.getView(R.id.tv_theme_tab_2);
                // The subtitle is shown in 10sp grey only when present; otherwise it is removed.
                if (TextUtils.isEmpty(item.imgInfo.getSub_title())) {
                    tvDes.setVisibility(View.GONE);
                } else {
                    tvDes.setVisibility(View.VISIBLE);
                    tvDes.setText(item.imgInfo.getSub_title());
                    tvDes.setTextSize(10);
                    tvDes.setTextColor(Color.parseColor("#737373"));
                }
                TextView title = helper.getView(R.id.tv_theme_tab_1);
                title.setText(item.imgInfo.getTitle());
                title.setTextSize(14);
                title.setTextColor(Color.parseColor("#3a3a3a"));
                break;
            case 4:
                helper.setGone(R.id.view_hide, true)
                        .setGone(R.id.rl_update, false);
                break;
            case 5:
                // Square tiles set both sides to tabWidth; initInfo gets isRect false, so badges
                // use the round drawables.
                helper.getView(R.id.cv_item).getLayoutParams().height = tabWidth;
                helper.getView(R.id.cv_item).getLayoutParams().width = tabWidth;
                initInfo(helper, item.imgInfo, false);
                helper.addOnClickListener(R.id.cv_item);
                break;
            case 6:
                helper.getView(R.id.rl_img).getLayoutParams().height = tabWidth;
                helper.getView(R.id.rl_img).getLayoutParams().width = tabWidth;
                initInfo(helper, item.imgInfo, true);
                helper.setText(R.id.tv_theme_title, item.imgInfo.getTitle());
                // A shape of A_1, matched case-insensitively, hides the description line; any
                // other shape, including null, shows the subtitle.
                if ("A_1".equalsIgnoreCase(item.imgInfo.getShape())) {
                    helper.setGone(R.id.tv_theme_des, false);
                } else {
                    helper.setGone(R.id.tv_theme_des, true).setText(R.id.tv_theme_des, item.imgInfo.getSub_title());
                }
                checkImgVoiceExist(helper, item.imgInfo);
                helper.addOnClickListener(R.id.cv_item);
                break;
            case 7:
                // Rectangular tiles keep the grid width and get a 3:4 height of tabWidth / 0.75,
                // so 489px becomes 652px after truncation.
                helper.getView(R.id.cv_item).getLayoutParams().height = (int) (tabWidth / 0.75F);
                initInfo(helper, item.imgInfo, false);
                helper.addOnClickListener(R.id.cv_item);
                break;
            case 8:
                helper.getView(R.id.rl_img).getLayoutParams().height = (int) (tabWidth / 0.75F);
                initInfo(helper, item.imgInfo, true);
                helper.setText(R.id.tv_theme_title, item.imgInfo.getTitle());
                // Same rule as the square tile with text, but keyed on shape B_1.
                if ("B_1".equalsIgnoreCase(item.imgInfo.getShape())) {
                    helper.setGone(R.id.tv_theme_des, false);
                } else {
                    helper.setGone(R.id.tv_theme_des, true).setText(R.id.tv_theme_des, item.imgInfo.getSub_title());
                }
                checkImgVoiceExist(helper, item.imgInfo);
                helper.addOnClickListener(R.id.cv_item);
                break;
            case 9:
                // Height follows the item's own aspect ratio, e.g. 489 * 1.5 = 733px; the
                // description hides on an empty subtitle rather than on a shape code.
                helper.getView(R.id.rl_img).getLayoutParams().height = (int) (tabWidth * item.aspectRatio);
                initInfo(helper, item.imgInfo, true);
                helper.setText(R.id.tv_theme_title, item.imgInfo.getTitle());
                if (TextUtils.isEmpty(item.imgInfo.getSub_title())) {
                    helper.setGone(R.id.tv_theme_des, false);
                } else {
                    helper.setGone(R.id.tv_theme_des, true).setText(R.id.tv_theme_des, item.imgInfo.getSub_title());
                }
                checkImgVoiceExist(helper, item.imgInfo);
                helper.addOnClickListener(R.id.cv_item);
                helper.addOnClickListener(R.id.cv_item);
                break;

        }
    }

    /**
     * Shows or hides both audio buttons and their borders together, depending on whether the
     * picture has any audio string; the more button is registered for clicks in both cases.
     */
    private void checkImgVoiceExist(BaseViewHolder helper, ImgInfo info) {
        helper.addOnClickListener(R.id.iv_story_more);
        if (TextUtils.isEmpty(info.getAudios())) {
            helper.setVisible(R.id.voice1_border_iv, false);
            helper.setVisible(R.id.voice1_lottie, false);
            helper.setVisible(R.id.voice2_border_iv, false);
            helper.setVisible(R.id.voice2_lottie, false);
        } else {
            helper.setVisible(R.id.voice1_border_iv, true);
            helper.setVisible(R.id.voice1_lottie, true);
            helper.setVisible(R.id.voice2_border_iv, true);
            helper.setVisible(R.id.voice2_lottie, true);
            helper.addOnClickListener(R.id.voice1_lottie);
            helper.addOnClickListener(R.id.voice2_lottie);
            // The second audio button shows a lock and no border unless isPainted is 2, the same
            // value for which initInfo shows the finish mark; only then does it get the play icon
            // and its border.
            if (info.getIsPainted() != 2) {
                helper.setImageResource(R.id.voice2_lottie, R.drawable.voice_lock);
                helper.setVisible(R.id.voice2_border_iv, false);
            } else {
                helper.setImageResource(R.id.voice2_lottie, R.drawable.voice_play);
                helper.setVisible(R.id.voice2_border_iv, true);
            }
        }
    }

    /**
     * Sets a tile's overlays in steps, where a later step can override an earlier one on the same
     * view: sale badges and the lock first, then the purchase, new, finished or progress state,
     * and last the image source. isRect picks rectangular instead of round badge drawables.
     */
    private void initInfo(BaseViewHolder helper, ImgInfo info, boolean isRect) {
        // Collect pictures never show a badge; the lock overlay shows unless the subscription-used
        // flag is exactly 1.
        if (info.getSaleType() == SaleConstant.SALE_COLLECT) {
            helper.setGone(R.id.iv_icon, false);
            if (info.getIsSubscriptionUsed() != 1) {
                helper.setGone(R.id.fl_lock, true);
            } else {
                helper.setGone(R.id.fl_lock, false);
            }
        } else {
            helper.setGone(R.id.fl_lock, false);
            // For VIP users every non-collect picture loses both the badge and the free label.
            if (SPFUtils.getIsVIPUser(mContext)) {
                helper.setGone(R.id.iv_icon, false)
                        .setGone(R.id.tv_free, false);
            } else {
                helper.setGone(R.id.iv_icon, false);
                if (info.getSaleType() == SaleConstant.SALE_FREE) {
                    helper.setGone(R.id.iv_icon, false);
                    helper.setGone(R.id.tv_free, false);
                }
                // Reward pictures show the free badge only while the subscription-used flag is 0.
                if (info.getSaleType() == SaleConstant.SALE_REWARD) {
                    if (info.getIsSubscriptionUsed() == 0) {
                        helper.setGone(R.id.iv_icon, true)
                                .setImageResource(R.id.iv_icon, isRect ? R.drawable.icon_free_rect : R.drawable.icon_free);
                    } else {
                        helper.setGone(R.id.iv_icon, false);
                    }
                    helper.setGone(R.id.tv_free, false);
                }
                // Share pictures show the share badge until the item records a share.
                if (info.getSaleType() == SaleConstant.SALE_SHARE) {
                    if (info.getIsShare()) {
                        helper.setGone(R.id.iv_icon, false);
                    } else {
                        helper.setGone(R.id.iv_icon, true)
                                .setImageResource(R.id.iv_icon, isRect ? R.drawable.icon_share_rect : R.drawable.icon_share_round);
                    }
                }
            }
        }
        // Checked after the sale branches, so purchase pictures lose the badge and free label
        // whether or not the user is VIP.
        if (info.getSaleType() == SaleConstant.SALE_PURCHASE) {
            helper.setGone(R.id.iv_icon, false)
                    .setGone(R.id.tv_free, false);
        }
        // The new marker also hides the free label, and the painted and progress steps below may
        // hide the new marker again.
        if (info.getIsNew() == 1) {
            helper.setGone(R.id.id_is_new, true).setGone(R.id.tv_free, false);
        } else {
            helper.setGone(R.id.id_is_new, false);
        }
        // A value of 2 shows the finish mark and hides the progress, free and new labels.
        // Otherwise a positive progress shows the progress view and hides the same labels.
        if (info.getIsPainted() ==2) {
            helper.setGone(R.id.thumbnail_finish_mark_iv,true)
            .setGone(R.id.paint_progress_iv, false)
            .setGone(R.id.tv_free, false)
            .setGone(R.id.id_is_new, false);
        } else {
            helper.setGone(R.id.thumbnail_finish_mark_iv,false);
            if (info.getPaintProgress() > 0f) {
                helper.setGone(R.id.paint_progress_iv, true)
                        .setGone(R.id.tv_free, false)
                        .setGone(R.id.id_is_new, false);
                ((ImgInfoProgressView) helper.getView(R.id.paint_progress_iv))
                        .setPaintProgress(info.getPaintProgress());
            } else {
                helper.setGone(R.id.paint_progress_iv, false);
            }
        }
        String path = mContext.getFilesDir().getAbsolutePath();
        // A locally saved painting is stored in the app files directory under the picture's SVG
        // name plus the suffix paint; when that file exists it is shown instead of any remote
        // image.
        File file = new File(path + "/" + Utils.getSvgName(info) + "paint");
        if (file.exists()) {
            helper.setGone(R.id.tv_free, false)
            .setGone(R.id.id_is_new, false);
            loadFileWithGlide(info, file.getAbsolutePath(),
                    helper.getView(R.id.iv_theme_item_img), helper.getView(R.id.place_holder_iv));
        } else {
            helper.setGone(R.id.place_holder_iv, false);
            // Without a local file, finished pictures load the finish image URL as is, while
            // others load the thumbnail URL wrapped by GlideUrlUtil.addHeader.
            if (info.getIsPainted() == 2) {
                GlideApp.with(mContext)
                        .load(info.getFinishPicUrl())
                        .into((ImageView) helper.getView(R.id.iv_theme_item_img));
            } else {
                GlideApp.with(mContext)
                        .load(GlideUrlUtil.addHeader(info.getThumbnailUrl()))
                        .into((ImageView) helper.getView(R.id.iv_theme_item_img));
            }
        }
    }

    /**
     * Shows the placeholder until Glide delivers the local image. The ImgInfo signature is part of
     * Glide's cache key, so a new signature makes Glide reload the same path instead of reusing an
     * older cached result.
     */
    private void loadFileWithGlide(ImgInfo info, String path, ImageView imageView, ImageView placeHolderIv) {
        placeHolderIv.setVisibility(View.VISIBLE);
        GlideApp.with(mContext)
                .load(path)
                .signature(new ObjectKey(info.getSignature()))
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure as usual, and the
                        // placeholder stays visible.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        placeHolderIv.setVisibility(View.GONE);
                        // Returning false lets Glide still set the drawable on the target view.
                        return false;
                    }
                })
                .into(imageView);
    }

}
