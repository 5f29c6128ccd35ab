/*
 * Binds calendar rows of four view types, each registered with its own layout. Type 1 is the
 * header, 2 the month section, 3 a day image and 4 the footer. convert dispatches on the view
 * type, and footer rows get no binding. Header and day rows are square cells of
 * TemplateConfig.templateWidth that show the day of the month taken from activeTime. They pick an
 * image source in order: a locally saved paint file, then a completed picture, then the thumbnail
 * URL. loadFileWithGlide loads that source with rounded corners and hides the placeholder once the
 * image arrives. Day rows also set the finished mark, paint progress and ad icon.
 */
package com.obtetro.coloringbynumber.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.fragment.calendarFragment.CalendarMultipleItem;
import com.obtetro.coloringbynumber.tools.GlideUrlUtil;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.obtetro.coloringbynumber.view.ImgInfoProgressView;
import com.tapque.ads.AppColorDreamer;

import java.io.File;
import java.util.List;

import six.secai.gongju.R;

public class AdapterMultipleCalendar extends BaseMultiItemQuickAdapter<CalendarMultipleItem, BaseViewHolder> {
    /**
     * 12dp converted to pixels once in the constructor and applied to every image request as
     * RoundedCorners.
     */
    private final int mCornerRadius;

    public AdapterMultipleCalendar(List<CalendarMultipleItem> data) {
        super(data);

        addItemType(1, R.layout.item_calendar_header);
        addItemType(2, R.layout.item_calendar_section);
        addItemType(3, R.layout.item_calendar_img);
        addItemType(4, R.layout.item_calendar_footer);

        mCornerRadius = Utils.dip2px(AppColorDreamer.getInstance(), 12);
    }

    @Override
    protected void convert(BaseViewHolder helper, CalendarMultipleItem item) {
        int itemViewType = helper.getItemViewType();

        // Type 4 and any unknown type fall to default and bind nothing. Only the section case
        // checks item and imgInfo for null.
        switch (itemViewType) {
            case 1:
                dealHeader(helper, item.imgInfo);
                break;
            case 2:
                if (item != null && item.imgInfo != null) {
                    dealTitleView(helper, item.imgInfo);
                }
                break;
            case 3:
                dealContentView(helper, item.imgInfo);
                break;
            default:
                break;
        }
    }

    private void dealHeader(BaseViewHolder helper, ImgInfo imgInfo) {
        //add click event on item view
        helper.addOnClickListener(R.id.template_header_detail_rl);

        //make the item square
        helper.getView(R.id.template_header_detail_rl).getLayoutParams().height = helper.getView(R.id.template_header_detail_rl).getLayoutParams().width = TemplateConfig.templateWidth;

        //get day string
        String dateString = imgInfo.getActiveTime().split(" ")[0].split("-")[2];
        // The day is the third dash-separated field of the text before the first space in
        // activeTime. Fewer than three fields throws ArrayIndexOutOfBoundsException.
        if (dateString.length() > 1 && dateString.startsWith("0")) {
            // Keeps only the second character, so "07" becomes "7" while "12" is left as is.
            dateString = dateString.substring(1, 2);
        }
        TextView dayTv = helper.getView(R.id.today_date_tv);
        dayTv.setText(dateString);

        //if the template is completed
        if (imgInfo.getIsPainted() == 2) {
            helper.setGone(R.id.thumbnail_finish_mark_iv, false);
            helper.setGone(R.id.paint_progress_iv, false);
        } else {
            //invisible finished mark
            helper.setGone(R.id.thumbnail_finish_mark_iv, false);
            //if the template has paint progress
            if (imgInfo.getPaintProgress() > 0) {
                helper.setGone(R.id.paint_progress_iv, false);
                ImgInfoProgressView progressView = helper.getView(R.id.paint_progress_iv);
                progressView.setPaintProgress(imgInfo.getPaintProgress());
            } else {
                helper.setGone(R.id.paint_progress_iv, false);
            }
        }
        helper.setGone(R.id.share_logo_iv, false);

        //load template thumbnail image
        String path = mContext.getFilesDir().getAbsolutePath();
        // The locally saved picture is named after the SVG name plus "paint" in the app's files
        // directory. It is loaded with isLocal true, so no header is added.
        File saveFile = new File(path + "/" + Utils.getSvgName(imgInfo) + "paint");
        if (saveFile.exists()) {
            loadFileWithGlide(imgInfo, saveFile.getAbsolutePath(), helper.getView(R.id.item_thumbnail_iv), helper.getView(R.id.place_holder_iv), true);
        } else {
            // The header uses Utils.getCompleteOkPic with the template name for a completed
            // picture, while day rows use getFinishPicUrl.
            if (imgInfo.getIsPainted() == 2) {
                //completed template show complete image
                loadFileWithGlide(imgInfo, Utils.getCompleteOkPic(imgInfo.getName()), helper.getView(R.id.item_thumbnail_iv), helper.getView(R.id.place_holder_iv), false);
            } else {
                //unpainted template show thumbnail image
                loadFileWithGlide(imgInfo, imgInfo.getThumbnailUrl(), helper.getView(R.id.item_thumbnail_iv), helper.getView(R.id.place_holder_iv), false);
            }
        }
    }

    private void dealTitleView(BaseViewHolder helper, ImgInfo imgInfo) {
        // The stored month text is parsed as an int for getMonth. A null month skips both calls,
        // so a recycled view keeps its previous text. Non-numeric text throws
        // NumberFormatException.
        if (imgInfo.getMonth() != null) {
            helper.setGone(R.id.calendar_section, true);
            helper.setText(R.id.calendar_section, getMonth(Integer.parseInt(imgInfo.getMonth())));
        }
    }

    private void dealContentView(BaseViewHolder helper, ImgInfo imgInfo) {
        //make the item square
        helper.getView(R.id.template_detail_rl).getLayoutParams().height = helper.getView(R.id.template_detail_rl).getLayoutParams().width = TemplateConfig.templateWidth;

        //get day string
        String dateString = imgInfo.getActiveTime().split(" ")[0].split("-")[2];
        if (dateString.length() > 1 && dateString.startsWith("0")) {
            dateString = dateString.substring(1, 2);
        }
        TextView dayTv = helper.getView(R.id.date_tv);
        dayTv.setText(dateString);

        //if the template is completed
        if (imgInfo.getIsPainted() == 2) {
            // A value of 2 counts as completed: the finish mark is shown and the progress view
            // hidden.
            helper.setGone(R.id.thumbnail_finish_mark_iv, true);
            helper.setGone(R.id.paint_progress_iv, false);
        } else {
            //invisible finished mark
            helper.setGone(R.id.thumbnail_finish_mark_iv, false);
            //if the template has paint progress
            if (imgInfo.getPaintProgress() > 0) {
                // Progress is shown only when it is above zero, and the view receives the current
                // value.
                helper.setGone(R.id.paint_progress_iv, true);
                ImgInfoProgressView progressView = helper.getView(R.id.paint_progress_iv);
                progressView.setPaintProgress(imgInfo.getPaintProgress());
            } else {
                helper.setGone(R.id.paint_progress_iv, false);
            }
        }
        helper.setGone(R.id.share_logo_iv, false);

        //if the template is new
        if (imgInfo.getIsNew() == 1) {
            helper.setGone(R.id.id_is_new, false);
        } else {
            helper.setGone(R.id.id_is_new, false);
        }

        //deal ad entrance icon logic
        boolean isShow = SPFUtils.getEverydayIsShowAd(imgInfo.getId().toString());
        // The flag is looked up by the template id as a string. When it is true, the ad icon is
        // hidden.
        if (isShow) {
            helper.setVisible(R.id.im_ad, false);
        } else {
            helper.setVisible(R.id.im_ad, true);
        }

        //load template thumbnail image
        String path = mContext.getFilesDir().getAbsolutePath();
        File saveFile = new File(path + "/" + Utils.getSvgName(imgInfo) + "paint");
        if (saveFile.exists()) { //locally saved paint progress image
            loadFileWithGlide(imgInfo, saveFile.getAbsolutePath(), helper.getView(R.id.item_thumbnail_iv), helper.getView(R.id.place_holder_iv), true);
            // Each branch returns after starting its load, so exactly one image source is used per
            // bind.
            return;
        } else {
            if (imgInfo.getIsPainted() == 2) { //completed template show complete image
                loadFileWithGlide(imgInfo, imgInfo.getFinishPicUrl(), helper.getView(R.id.item_thumbnail_iv), helper.getView(R.id.place_holder_iv), false);
                return;
            } else { //unpainted template show thumbnail image
                // With an empty thumbnail URL nothing is loaded, and the recycled view's old picture
                // is cleared.
                if (!TextUtils.isEmpty(imgInfo.getThumbnailUrl())) {
                    loadFileWithGlide(imgInfo, imgInfo.getThumbnailUrl(), helper.getView(R.id.item_thumbnail_iv), helper.getView(R.id.place_holder_iv), false);
                } else {
                    GlideApp.with(mContext).clear((ImageView) helper.getView(R.id.item_thumbnail_iv));
                }
            }
        }
    }

    /**
     * The placeholder is made visible before every load and hidden only in onResourceReady. A
     * failed load therefore leaves it showing. Remote URLs pass through GlideUrlUtil.addHeader,
     * while local paths are used as they are. Requests are sized to templateWidth × templateHeight
     * and cached under the record's signature, so a new signature forces a fresh load instead of a
     * cached image.
     */
    private void loadFileWithGlide(ImgInfo imgInfo, String svgUrl, final ImageView showImage, ImageView imPlaceHolder, boolean isLocal) {
        imPlaceHolder.setVisibility(View.VISIBLE);
        String mSvgUrl;
        if (!isLocal) {
            mSvgUrl = GlideUrlUtil.addHeader(svgUrl);
        } else {
            mSvgUrl = svgUrl;
        }
        GlideApp.with(mContext).load(mSvgUrl)
                .override(TemplateConfig.templateWidth, TemplateConfig.templateHeight)
                .signature(new ObjectKey(imgInfo.getSignature()))
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide carry on with its normal failure handling on
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imPlaceHolder.setVisibility(View.GONE);
                        // Returning false lets Glide still set the loaded drawable into showImage.
                        return false;
                    }
                })
                .transform(new RoundedCorners(mCornerRadius))
                .into(showImage);
    }

    /**
     * Maps 1 to 12 to the localized month names. Any other number gives an empty string.
     */
    public String getMonth(int month) {
        switch (month) {
            case 1:
                return mContext.getString(R.string.string_january);
            case 2:
                return mContext.getString(R.string.string_february);
            case 3:
                return mContext.getString(R.string.string_marcy);
            case 4:
                return mContext.getString(R.string.string_april);
            case 5:
                return mContext.getString(R.string.string_may);
            case 6:
                return mContext.getString(R.string.string_june);
            case 7:
                return mContext.getString(R.string.string_july);
            case 8:
                return mContext.getString(R.string.string_august);
            case 9:
                return mContext.getString(R.string.string_september);
            case 10:
                return mContext.getString(R.string.string_october);
            case 11:
                return mContext.getString(R.string.string_november);
            case 12:
                return mContext.getString(R.string.string_december);
            default:
                return "";
        }
    }

}
