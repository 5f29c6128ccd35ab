/*
 * Binds each row of a multi-type theme list: a header with gradient and price, a link row, a
 * featured tab card, an update header, and picture cells in square, 3:4 or item-ratio shapes. The
 * constructor maps nine view types to layouts and reads whether the theme is paid from the first
 * item's header. convert then switches on the view type. Every picture cell goes through initInfo
 * to set badges and choose its image source, and cells with text also go through
 * checkImgVoiceExist for audio buttons. Cell sizes all derive from tabWidth, computed once per
 * adapter from the device width and templateSpanCount.
 */
package com.obtetro.coloringbynumber.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;
import com.obtetro.coloringbynumber.tools.GlideUrlUtil;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.obtetro.coloringbynumber.view.ImgInfoProgressView;
import com.obtetro.coloringbynumber.view.ThemeBgGradientView;
import com.tapque.ads.AppColorDreamer;

import java.io.File;
import java.util.List;

import six.secai.gongju.R;

public class AdapterTheme extends BaseMultiItemQuickAdapter<ThemeMultipleItem, BaseViewHolder> {

    // tab列表的宽高
    private int tabWidth = (Utils.getDeviceWidth(Utils.getApp()) - 2 * (Utils.dip2px(Utils.getApp(), 24)) - Utils.dip2px(Utils.getApp(), 16)) / TemplateConfig.templateSpanCount;

    // 主题头部为内购主题时为true
    private boolean isPurchaseType;
    /**
     * Rounded-corner radius in pixels for picture thumbnails, converted once from 8 dp.
     */
    private final int mCornerRadius8;
    private boolean isPurchaseTheme;

    /**
     * Replaces the flag given to the constructor; it leaves isPurchaseType untouched, which stays
     * as derived from the data.
     */
    public void setPurchase(boolean purchase) {
        this.isPurchaseTheme = purchase;
    }

    /**
     * View types 1 to 9 each map to one layout; 8 and 9 share item_theme_rect_with_text and differ
     * only in how convert sizes the image and decides whether to show the description.
     */
    public AdapterTheme(List<ThemeMultipleItem> data, boolean isPurchase) {
        super(data);
        addItemType(1, R.layout.header_theme_title);
        addItemType(2, R.layout.item_theme_link);
        addItemType(3, R.layout.item_theme_free_or_share_tab);
        addItemType(4, R.layout.header_theme_update);
        addItemType(5, R.layout.item_theme_square);
        addItemType(6, R.layout.item_theme_square_with_text);
        addItemType(7, R.layout.item_theme_rect);
        addItemType(8, R.layout.item_theme_rect_with_text);
        addItemType(9, R.layout.item_theme_rect_with_text);

        // isPurchaseType comes only from the first item, so that item must carry a header; it is
        // computed once here and later data changes do not refresh it. An android_iap of 1 makes
        // free cells show the tv_free label in initInfo.
        if (data == null || data.isEmpty()) {
            isPurchaseType = false;
        } else {
            isPurchaseType = data.get(0).header.android_iap == 1;
        }
        this.isPurchaseTheme = isPurchase;
        mCornerRadius8 = Utils.dip2px(AppColorDreamer.getInstance(), 8);
    }


    @Override
    protected void convert(BaseViewHolder helper, ThemeMultipleItem item) {
        // Each case touches view ids from the layout its type was registered with in the
        // constructor; a type with no case falls to default and is left unbound.
        switch (helper.getItemViewType()) {
            case 1:
                Glide.with(mContext).load(GlideUrlUtil.addHeader(item.header.thumbnail))
                        .into((ImageView) helper.getView(R.id.theme_header_img_title));
                ThemeBgGradientView gradientView = helper.getView(R.id.theme_bg_gradient);
                // bgStart and bgEnd are stored without the leading '#', which is prefixed here;
                // Color.parseColor throws IllegalArgumentException if either is not a valid hex
                // color.
                gradientView.setColor(Color.parseColor("#" + item.header.bgStart), Color.parseColor("#" + item.header.bgEnd));
                helper.setText(R.id.theme_header_text_title, item.header.title)
                        .setText(R.id.theme_header_text_author, item.header.author)

                        .setText(R.id.theme_header_text_two, item.header.detail)
                        .setText(R.id.theme_header_text_type, item.header.type_2);
                // A finished theme shows only info; otherwise pic_info is appended after a space,
                // so info "Updating" and pic_info "12/30" give "Updating 12/30".
                if (item.header.isEnd) {
                    helper.setText(R.id.theme_header_text_three, item.header.info);
                } else {
                    helper.setText(R.id.theme_header_text_three, item.header.info + " " + item.pic_info);
                }

                // The audio badge takes precedence over the special-theme badge; with neither, the
                // badge view is GONE rather than INVISIBLE, so it leaves no gap.
                if (item.header.isAudio) {
                    helper.setImageResource(R.id.special_iv, R.drawable.sound_special)
                            .setVisible(R.id.special_iv, true);
                } else if (item.header.isSpecialTheme) {
                    helper.setImageResource(R.id.special_iv, R.drawable.icon_excellent)
                            .setVisible(R.id.special_iv, true);
                } else {
                    helper.setGone(R.id.special_iv, false);
                }
                // These two checks overwrite the type_2 text set above: android_iap 0 shows the
                // free label, 1 shows the yen sign followed by amount, and any other value keeps
                // type_2.
                if (item.header.android_iap == 0) {
                    helper.setText(R.id.theme_header_text_type, "免费");
                }
                if (item.header.android_iap == 1) {
                    helper.setText(R.id.theme_header_text_type, "¥" + item.header.amount);
                }
                helper.addOnClickListener(R.id.theme_header_img_title);
                break;
            case 2:
                GlideApp.with(mContext).load(GlideUrlUtil.addHeader(item.link.leftIcon))
                        .into((ImageView) helper.getView(R.id.iv_link_img));

                helper.setText(R.id.tv_link_left, item.link.leftText)
                        .setText(R.id.tv_link_right, item.link.rightText)
                        .addOnClickListener(R.id.rl_link);
                break;
            case 3:
                // 免费，分享，优惠主题
                if (item.hideTab) {
                    helper.setGone(R.id.fl_tab, false);
                    helper.getView(R.id.fl_tab).getLayoutParams().height = 1;
                    return;
                }
                // A recycled holder may still carry the collapsed 1 px height from a hidden tab,
                // so visibility and WRAP_CONTENT height are restored before binding.
                helper.setGone(R.id.fl_tab, true);
                helper.getView(R.id.fl_tab).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                GlideApp.with(mContext).load(GlideUrlUtil.addHeader(item.imgInfo.getThumbnailUrl()))
                        .into((ImageView) helper.getView(R.id.iv_theme_tab_img));
                helper.addOnClickListener(R.id.tv_theme_tab_btn);
                helper.setText(R.id.tv_theme_tab_btn, "开始涂色");

                TextView tv_theme_tab_2 = helper.getView(R.id.tv_theme_tab_2);
                // An empty or null subtitle removes the second line entirely; otherwise its text,
                // size and color are reset on every bind.
                if (TextUtils.isEmpty(item.imgInfo.getSub_title())) {
                    tv_theme_tab_2.setVisibility(View.GONE);
                } else {
                    tv_theme_tab_2.setVisibility(View.VISIBLE);
                    tv_theme_tab_2.setText(item.imgInfo.getSub_title());
                    tv_theme_tab_2.setTextSize(10);
                    tv_theme_tab_2.setTextColor(Color.parseColor("#737373"));
                }
                TextView tvTitle = helper.getView(R.id.tv_theme_tab_1);
                tvTitle.setText(item.imgInfo.getTitle());
                tvTitle.setTextSize(14);
                tvTitle.setTextColor(Color.parseColor("#3a3a3a"));
                break;

            case 4:
                // Shows view_hide and removes rl_update from layout; nothing is read from the
                // item.
                helper.setGone(R.id.view_hide, true).setGone(R.id.rl_update, false);
                break;
            // tabWidth is the device width minus two 24 dp margins and one 16 dp gap, split by
            // templateSpanCount; on a 1080 px screen at 3x density with a span count of 2 that is
            // (1080 - 144 - 48) / 2 = 444 px.
            case 5:
                // Square cell: the height and width are both set to tabWidth.
                helper.getView(R.id.cv_item).getLayoutParams().height =
                        helper.getView(R.id.cv_item).getLayoutParams().width = tabWidth;
                initInfo(helper, item.imgInfo, false);
                helper.addOnClickListener(R.id.cv_item);
                break;
            case 6:
                // Only the image area rl_img is squared here, leaving the title and description
                // below it to size themselves.
                helper.getView(R.id.rl_img).getLayoutParams().height = helper.getView(R.id.rl_img).getLayoutParams().width = tabWidth;
                initInfo(helper, item.imgInfo, true);
                helper.setText(R.id.tv_theme_title, item.imgInfo.getTitle());
                // Shape A_1 hides the description; any other shape, including null, shows
                // sub_title.
                if ("A_1".equalsIgnoreCase(item.imgInfo.getShape())) {
                    helper.setGone(R.id.tv_theme_des, false);
                } else {
                    helper.setGone(R.id.tv_theme_des, true).setText(R.id.tv_theme_des, item.imgInfo.getSub_title());
                }

                checkImgVoiceExist(helper, item.imgInfo);
                helper.addOnClickListener(R.id.cv_item);
                break;

            case 7:
                // Rect cells keep the width from the layout and set the height to tabWidth / 0.75,
                // a 3:4 portrait box; with tabWidth 444 that is 592 px.
                helper.getView(R.id.cv_item).getLayoutParams().height = (int) (tabWidth / 0.75f);
                initInfo(helper, item.imgInfo, false);
                helper.addOnClickListener(R.id.cv_item);
                break;

            case 8:
                helper.getView(R.id.rl_img).getLayoutParams().height = (int) (tabWidth / 0.75f);
                initInfo(helper, item.imgInfo, true);
                helper.setText(R.id.tv_theme_title, item.imgInfo.getTitle());
                // Shape B_1 hides the description here, as A_1 does for square cells with text.
                if ("B_1".equalsIgnoreCase(item.imgInfo.getShape())) {
                    helper.setGone(R.id.tv_theme_des, false);
                } else {
                    helper.setGone(R.id.tv_theme_des, true).setText(R.id.tv_theme_des, item.imgInfo.getSub_title());
                }
                checkImgVoiceExist(helper, item.imgInfo);
                helper.addOnClickListener(R.id.cv_item);
                break;

            case 9:
                // Height follows the item's own aspectRatio instead of a fixed ratio, e.g. (int)
                // (444 * 1.5) = 666 px; an aspectRatio of 0 gives a zero-height image area.
                helper.getView(R.id.rl_img).getLayoutParams().height = (int) (tabWidth * item.aspectRatio);
                initInfo(helper, item.imgInfo, true);
                helper.setText(R.id.tv_theme_title, item.imgInfo.getTitle());
                // Unlike types 6 and 8, the description is hidden when sub_title is empty rather
                // than by shape.
                if (TextUtils.isEmpty(item.imgInfo.getSub_title())) {
                    helper.setGone(R.id.tv_theme_des, false);
                } else {
                    helper.setGone(R.id.tv_theme_des, true).setText(R.id.tv_theme_des, item.imgInfo.getSub_title());
                }
                checkImgVoiceExist(helper, item.imgInfo);
                helper.addOnClickListener(R.id.cv_item);
                helper.addOnClickListener(R.id.cv_item);
                break;

            default:
                break;
        }
    }


    /**
     * Collapses iv_story_more to zero width and right margin, then shows up to two audio buttons;
     * the cast requires iv_story_more to sit in a RelativeLayout, or it throws ClassCastException.
     */
    private void checkImgVoiceExist(BaseViewHolder helper, ImgInfo imgInfo) {
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) helper.getView(R.id.iv_story_more).getLayoutParams());
        if (params != null) {
            params.width = 0;
            params.rightMargin = 0;
        }

        String audio1 = imgInfo.getAudio1();
        String audio2 = imgInfo.getAudio2();
        // With no first audio the border becomes INVISIBLE, keeping its space, while the animation
        // view is GONE; the click listener is added only when audio exists.
        if (TextUtils.isEmpty(audio1)) {
            helper.setVisible(R.id.voice1_border_iv, false);
            helper.setGone(R.id.voice1_lottie, false);
        } else {
            helper.setVisible(R.id.voice1_border_iv, true);
            helper.setGone(R.id.voice1_lottie, true);
            helper.addOnClickListener(R.id.voice1_lottie);
        }
        if (TextUtils.isEmpty(audio2)) {
            helper.setVisible(R.id.voice2_border_iv, false);
            helper.setVisible(R.id.voice2_lottie, false);

        } else {
            helper.setVisible(R.id.voice2_lottie, true);
            // The second audio shows a lock icon without border until the picture is finished
            // (isPainted 2), then the play icon with border; its click listener is registered in
            // both states.
            if (imgInfo.getIsPainted() != 2) {
                helper.setImageResource(R.id.voice2_lottie, R.drawable.voice_lock);
                helper.setVisible(R.id.voice2_border_iv, false);
            } else {
                helper.setImageResource(R.id.voice2_lottie, R.drawable.voice_play);
                helper.setVisible(R.id.voice2_border_iv, true);
            }
            helper.addOnClickListener(R.id.voice2_lottie);
        }

    }

    /**
     * Sets badges, progress and image for one picture cell. Later blocks override earlier ones, so
     * their order decides which label wins: sale badges first, then the new flag, then painting
     * state, each of which can hide tv_free. isRect picks the rect or round variant of the badge
     * drawables.
     */
    private void initInfo(BaseViewHolder helper, ImgInfo item, boolean isRect) {
        helper.setGone(R.id.fl_lock, false);
        boolean isVip = SPFUtils.getIsVIPUser(mContext);
        // VIP users get neither the icon nor the free label from the sale-type branches; only the
        // purchase check below can still show an icon.
        if (isVip) {
            helper.setGone(R.id.iv_icon, false)
                    .setGone(R.id.tv_free, false);
        } else {
            // Both badges start hidden so a recycled holder carries none over; each sale type then
            // turns on at most its own.
            helper.setGone(R.id.iv_icon, false).setGone(R.id.tv_free, false);
            // A free picture shows the free label only when the header marked the theme as paid.
            if (item.getSaleType() == SaleConstant.SALE_FREE) {
                helper.setGone(R.id.iv_icon, false);
                if (isPurchaseType) {
                    helper.setGone(R.id.tv_free, true);
                } else {
                    helper.setGone(R.id.tv_free, false);
                }

            }
            if (item.getSaleType() == SaleConstant.SALE_REWARD) {
                // Reward pictures show the free icon while getIsSubscriptionUsed is 0 and hide it
                // otherwise.
                if (item.getIsSubscriptionUsed() == 0) {
                    helper.setGone(R.id.iv_icon, true)
                            .setImageResource(R.id.iv_icon,
                                    isRect ? R.drawable.icon_free_rect : R.drawable.icon_free);
                } else {
                    helper.setGone(R.id.iv_icon, false);
                }
                helper.setGone(R.id.tv_free, false);
            }
            if (item.getSaleType() == SaleConstant.SALE_SHARE) {
                // Share pictures show the share icon until getIsShare is true.
                if (item.getIsShare()) {
                    helper.setGone(R.id.iv_icon, false);
                } else {
                    helper.setGone(R.id.iv_icon, true)
                            .setImageResource(R.id.iv_icon, isRect ? R.drawable.icon_share_rect : R.drawable.icon_share_round);
                }
            }
        }
        // Sits outside the VIP check, so a purchase picture shows the free icon for VIP and
        // non-VIP users alike while getIsSubscriptionUsed is 0.
        if (item.getSaleType() == SaleConstant.SALE_PURCHASE) {
            if (item.getIsSubscriptionUsed() == 0) {
                helper.setGone(R.id.iv_icon, true)
                        .setImageResource(R.id.iv_icon,
                                isRect ? R.drawable.icon_free_rect : R.drawable.icon_free);
            } else {
                helper.setGone(R.id.iv_icon, false);
            }
            helper.setGone(R.id.tv_free, false);

        }
        // A new picture shows its new mark and hides tv_free, so a non-VIP free picture in a paid
        // theme with isNew 1 ends with only the new mark.
        if (item.getIsNew() == 1) {
            helper.setGone(R.id.id_is_new, true)
                    .setGone(R.id.tv_free, false);
        } else {
            helper.setGone(R.id.id_is_new, false);
        }
        // isPainted 2 marks a finished picture, whose finish mark replaces the progress, free and
        // new labels; otherwise a positive progress shows the progress view and likewise hides
        // those labels.
        if (item.getIsPainted() == 2) {
            helper.setGone(R.id.thumbnail_finish_mark_iv, true)
                    .setGone(R.id.paint_progress_iv, false)
                    .setGone(R.id.tv_free, false)
                    .setGone(R.id.id_is_new, false);
        } else {
            helper.setGone(R.id.thumbnail_finish_mark_iv, false);
            if (item.getPaintProgress() > 0) {
                helper.setGone(R.id.paint_progress_iv, true)
                        .setGone(R.id.tv_free, false)
                        .setGone(R.id.id_is_new, false);
                ImgInfoProgressView progressView = helper.getView(R.id.paint_progress_iv);
                progressView.setPaintProgress(item.getPaintProgress());
            } else {
                helper.setGone(R.id.paint_progress_iv, false);
            }
        }
        // Image source in order: a finished picture loads the completed image from
        // Utils.getCompleteOkPic; an unfinished one loads its partial-paint file from the app
        // files directory, named by getSvgName plus "paint", if that file exists; else the remote
        // thumbnail with added headers.
        if (item.getIsPainted() == 2) {
            helper.setGone(R.id.place_holder_iv, false);
            GlideApp.with(mContext)
                    .load(Utils.getCompleteOkPic(item.getName()))
                    .transform(new RoundedCorners(mCornerRadius8))
                    .into((ImageView) helper.getView(R.id.iv_theme_item_img));
        } else {
            String downPath = mContext.getFilesDir().getAbsolutePath();
            File file = new File(downPath + "/" + Utils.getSvgName(item) + "paint");
            if (file.exists()) {
                // A saved partial paint also hides the free and new labels, even when progress is
                // 0.
                helper.setGone(R.id.tv_free, false)
                        .setGone(R.id.id_is_new, false);
                loadFileWithGlide(item, file.getAbsolutePath(), helper.getView(R.id.iv_theme_item_img),
                        helper.getView(R.id.place_holder_iv));
            } else {
                // The placeholder is hidden for network and finished loads; only the local file
                // path uses it.
                helper.setGone(R.id.place_holder_iv, false);
                GlideApp.with(mContext).load(GlideUrlUtil.addHeader(item.getThumbnailUrl()))
                        .transform(new RoundedCorners(mCornerRadius8))
                        .into((ImageView) helper.getView(R.id.iv_theme_item_img));
            }
        }
    }

    /**
     * Shows the placeholder over the cell until Glide delivers the file's drawable. The same path
     * can be reused, so the item signature enters the cache key and a changed signature makes
     * Glide load again instead of reusing the cached image.
     */
    private void loadFileWithGlide(ImgInfo item, String path, ImageView iv, ImageView placeHolderIv) {
        placeHolderIv.setVisibility(View.VISIBLE);
        GlideApp.with(mContext).load(path)
                .signature(new ObjectKey(item.getSignature()))
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure as usual; the placeholder
                        // then stays visible.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false after hiding the placeholder lets Glide still set the
                        // drawable into iv.
                        placeHolderIv.setVisibility(View.GONE);
                        return false;
                    }
                })
                .transform(new RoundedCorners(mCornerRadius8))
                .into(iv);
    }
}
