/*
 * A full-screen, focusable rating popup. "Rate" sends a view intent for this package's store page
 * and then dismisses even if no app could take it. "Later" only dismisses.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import six.secai.gongju.R;

/**
 * Asks for a rating: "rate" opens the app's page in the store, "later" closes.
 */
public class PopNewRateUs extends PopupWindow {

    public PopNewRateUs(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_rate_us, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        getContentView().findViewById(R.id.rate_us_go_tv).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                // no store on this device
            }
            // The popup closes whether or not the store opened.
            dismiss();
        });
        getContentView().findViewById(R.id.rate_us_later_tv).setOnClickListener(v -> dismiss());
    }
}
