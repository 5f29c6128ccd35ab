/*
 * A full-screen, non-focusable popup that shows the UpgradeConfig's title and content, which must
 * therefore be non-null. "Update" runs openUpgrade. When apkautoupdate is 2, "later" is gone and
 * openUpgrade does not dismiss, so the popup has no way of its own to close.
 */
package com.obtetro.coloringbynumber.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtetro.coloringbynumber.jsonBean.UpgradeConfig;

import six.secai.gongju.R;

/**
 * Tells of a newer version. "Update" opens the store (apkaddr 1) or the apk address; "later"
 * closes the window unless the update is forced (apkautoupdate 2), and then it is not offered.
 */
public class PopUpgrade extends PopupWindow {

    /**
     * Kept so openUpgrade can build its intent from the config when tapped.
     */
    private final Context mContext;
    private final UpgradeConfig mUpgradeConfig;

    public PopUpgrade(Context context, UpgradeConfig upgradeConfig) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_upgrade, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContext = context;
        mUpgradeConfig = upgradeConfig;
        View view = getContentView();
        ((TextView) view.findViewById(R.id.upgrade_title_tv)).setText(upgradeConfig.title);
        ((TextView) view.findViewById(R.id.upgrade_content_tv)).setText(upgradeConfig.content);
        view.findViewById(R.id.upgrade_now_tv).setOnClickListener(v -> openUpgrade());
        View later = view.findViewById(R.id.upgrade_later_tv);
        // GONE also takes the view out of the layout, so it leaves no empty slot.
        later.setVisibility(upgradeConfig.apkautoupdate == 2 ? View.GONE : View.VISIBLE);
        later.setOnClickListener(v -> dismiss());
    }

    /**
     * Anchoring to the decor view lets it cover the activity's whole window.
     */
    public void showAtLocation(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void openUpgrade() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Value 1 sends the store intent for this package. Any other value opens apkurl as given.
        if (mUpgradeConfig.apkaddr == 1) {
            intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
            if (!TextUtils.isEmpty(mUpgradeConfig.upgradeShop)) {
                // setPackage limits the intent to that one app. If it is not installed, the start
                // fails and the catch below handles it.
                intent.setPackage(mUpgradeConfig.upgradeShop);
            }
        } else {
            intent.setData(Uri.parse(mUpgradeConfig.apkurl));
        }
        // Needed because mContext may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            // no store or browser on this device: the window stays for another try
        }
        // This runs even when the start failed. With apkautoupdate 2, the popup stays after the
        // store or browser opens, so it is still there when the user comes back.
        if (mUpgradeConfig.apkautoupdate != 2) {
            dismiss();
        }
    }
}
