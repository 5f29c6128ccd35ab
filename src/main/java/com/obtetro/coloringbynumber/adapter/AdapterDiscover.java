/*
 * Binds ThemeBean entries to item_discover_theme rows. Each row shows the name, description and
 * cover, with the image height scaled to the usable screen width. Badge icons are picked from the
 * item's audio and special flags.
 */
package com.obtetro.coloringbynumber.adapter;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obtetro.coloringbynumber.database.ThemeBean;
import com.obtetro.coloringbynumber.tools.Utils;

import java.util.List;

import six.secai.gongju.R;

public class AdapterDiscover extends BaseQuickAdapter<ThemeBean, BaseViewHolder> {
    /**
     * Device width minus a 12dp margin on each side, computed once when the adapter is created.
     */
    private int itemWidth = Utils.getDeviceWidth(Utils.getApp()) - Utils.dip2px(Utils.getApp(), 12) * 2;

    public AdapterDiscover(List<ThemeBean> data) {
        super(R.layout.item_discover_theme, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ThemeBean item) {
        ViewGroup.LayoutParams imageParams = helper.getView(R.id.iv_img).getLayoutParams();
        // The height is the usable width divided by 3.3. For example, 1080 px minus 2 × 36 px
        // gives 1008, which yields a height of 305.
        imageParams.height = (int) (itemWidth / 3.3f);
        helper.setText(R.id.upgrade_title_tv, item.name).setText(R.id.tv_des, item.description);
        Glide.with(mContext).load(item.cover).into((ImageView) helper.getView(R.id.iv_img));

        Log.d("AdapterDiscover", item.name + "-" + item.content_url);
        helper.setGone(R.id.iv_new, item.isNew);
        // The audio check comes first, so an item flagged both audio and special gets the sound
        // icons.
        if (item.isAudio) {
            helper.setImageResource(R.id.iv_more, R.drawable.sound_icon_more)
                    .setImageResource(R.id.iv_special, R.drawable.sound_special)
                    .setGone(R.id.iv_special, true);
        } else if (item.isSpecial) {
            helper.setImageResource(R.id.iv_more, R.drawable.icon_more_gold)
                    .setImageResource(R.id.iv_special, R.drawable.icon_excellent)
                    .setGone(R.id.iv_special, true);

        } else {
            // Plain items get the default "more" icon and no special badge.
            helper.setImageResource(R.id.iv_more, R.drawable.icon_more)
                    .setGone(R.id.iv_special, false);
        }
    }


}
