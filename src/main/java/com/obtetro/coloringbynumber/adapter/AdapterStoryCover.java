/*
 * Binds story cover cards from one layout, each with a cover image, role icons, a finished mark
 * and an ad marker. Card and icon pixel sizes are held in fields and read during convert, so new
 * values apply only after resetSize and a rebind.
 */
package com.obtetro.coloringbynumber.adapter;

import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obtetro.coloringbynumber.GlideApp;
import com.obtetro.coloringbynumber.jsonBean.StoryCover;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.obtetro.coloringbynumber.view.LlRoleItems;

import six.secai.gongju.R;

public class AdapterStoryCover extends BaseQuickAdapter<StoryCover.StoryBean, BaseViewHolder> {

    /**
     * Pixel sizes are taken from the screen when the adapter is created. resetSize recomputes
     * them.
     */
    private int iconDimension = Utils.dip2px(Utils.getApp(), 44);
    private int itemWidth = Utils.getDeviceWidth(Utils.getApp()) - Utils.dip2px(Utils.getApp(), 12.0f) * 2;
    private int roleIconOffsetRight = Utils.dip2px(Utils.getApp(), 6.0f);
    private int roleIconOffsetBottom = Utils.dip2px(Utils.getApp(), 7.0f);

    /**
     * Passing null starts the adapter with an empty data list.
     */
    public AdapterStoryCover() {
        super(R.layout.adapter_story_dicover, null);
    }

    /**
     * Recomputes the same four values as the field initialisers so that a changed screen width is
     * picked up; rows already bound keep their old sizes until rebound.
     */
    public void resetSize() {
        iconDimension = Utils.dip2px(Utils.getApp(), 44);
        itemWidth = Utils.getDeviceWidth(Utils.getApp()) - Utils.dip2px(Utils.getApp(), 12.0f) * 2;
        roleIconOffsetRight = Utils.dip2px(Utils.getApp(), 6.0f);
        roleIconOffsetBottom = Utils.dip2px(Utils.getApp(), 7.0f);
    }

    @Override
    protected void convert(BaseViewHolder helper, StoryCover.StoryBean item) {
        // Card height is the width divided by 1.95, e.g. (1080 - 72) / 1.95 = 516px after
        // truncation.
        helper.getView(R.id.item_rl).getLayoutParams().height = (int) (itemWidth / 1.95F);

        // Target.SIZE_ORIGINAL makes Glide decode the cover at its full size instead of the view's
        // size.
        GlideApp.with(mContext).load(item.getCover()).override(Target.SIZE_ORIGINAL).into((ImageView) helper.getView(R.id.iv_story_cover));

        // role items
        ((LlRoleItems) helper.getView(R.id.ll_role_items))
                .setRoleItemsData(item.getRoleItems(), iconDimension, roleIconOffsetRight, roleIconOffsetBottom);

        boolean finish = SPFUtils.getAllStoryPicFinish(item.getId());
        if (finish) {
            helper.setVisible(R.id.iv_story_pic_finish, true);
        } else {
            helper.setVisible(R.id.iv_story_pic_finish, false);
        }

        // The ad marker is hidden when the stored flag is true and shown when it is false.
        boolean showAd = SPFUtils.getStoryIsShowAd(item.getId());
        if (showAd) {
            helper.setVisible(R.id.im_ad,false);
        } else {
            helper.setVisible(R.id.im_ad,true);
        }
    }
}
