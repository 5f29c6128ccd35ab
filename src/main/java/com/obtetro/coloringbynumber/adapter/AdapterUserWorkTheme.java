/*
 * Shows a grid of theme cover images, each cell given a 3:4 portrait height derived from the
 * screen width.
 */
package com.obtetro.coloringbynumber.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obtetro.coloringbynumber.GlideApp;
import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.database.UserWorkThemeBean;
import com.obtetro.coloringbynumber.tools.GlideUrlUtil;
import com.obtetro.coloringbynumber.tools.Utils;

import six.secai.gongju.R;

public class AdapterUserWorkTheme extends BaseQuickAdapter<UserWorkThemeBean, BaseViewHolder> {
    /**
     * The 1f factor makes the division floating point: width minus 12 dp gaps at both edges and
     * between columns, split per column, then divided by 0.75; at 1080 px, 3x density and span 2
     * that is (1080 - 108) / 2 / 0.75 = 648.
     */
    private int height = (int) (1f * (Utils.getDeviceWidth(Utils.getApp()) - Utils.dip2px(Utils.getApp(), 12) * (TemplateConfig.templateSpanCount + 1)) / TemplateConfig.templateSpanCount / 0.75f);

    public AdapterUserWorkTheme() {
        super(R.layout.item_user_work_theme);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserWorkThemeBean item) {
        helper.getView(R.id.cv_item).getLayoutParams().height = height;

        // Load errors are caught and ignored, leaving the image empty.
        try {
            GlideApp.with(mContext).load(GlideUrlUtil.addHeader(item.getThemeImg()))
                    .into((ImageView) helper.getView(R.id.iv_user_work_theme));
        } catch (Exception e) {
        }
    }

}
