/*
 * Built once and refilled on each show. Each gift in the bean becomes a 90 dp square thumbnail
 * with an 8 dp right margin, loaded through Glide with the headers from GlideUrlUtil. The OK view
 * dismisses.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obtetro.coloringbynumber.GlideApp;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.jsonBean.PicGiftBean;
import com.obtetro.coloringbynumber.tools.GlideUrlUtil;
import com.obtetro.coloringbynumber.tools.Utils;

import six.secai.gongju.R;

/**
 * Shows the gift pictures a link has unlocked; they wait on the bonus page.
 */
public class PopPicGift extends PopupWindow {

    /**
     * Kept for the dp conversion and the Glide loads done later in show.
     */
    private final Context mContext;
    private final LinearLayout mPicContainer;

    public PopPicGift(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_pic_gift, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mContext = context;
        mPicContainer = getContentView().findViewById(R.id.pic_gift_ll);
        getContentView().findViewById(R.id.pic_gift_ok_tv).setOnClickListener(v -> dismiss());
    }

    public void show(View parent, PicGiftBean picGiftBean) {
        // Clearing first means showing the popup again for another link does not add to the
        // earlier pictures.
        mPicContainer.removeAllViews();
        int size = Utils.dip2px(mContext, 90);
        // An empty gift list still shows the popup, with no pictures. A null list throws here.
        for (ImgInfo imgInfo : picGiftBean.giftList) {
            ImageView imageView = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = Utils.dip2px(mContext, 8);
            mPicContainer.addView(imageView, params);
            // Glide loads asynchronously, so a thumbnail may appear after the popup is already
            // showing.
            GlideApp.with(mContext).load(GlideUrlUtil.addHeader(imgInfo.getThumbnailUrl())).into(imageView);
        }
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
