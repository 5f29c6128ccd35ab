/*
 * A full-screen, non-focusable popup with a transparent background. The two entries each send a
 * view intent for a fixed web page and leave the popup open, so the user returns to it. The close
 * view dismisses.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import six.secai.gongju.R;

/**
 * Privacy policy and service agreement entries; each opens its page in the browser.
 */
public class PopPolicy extends PopupWindow {

    public PopPolicy(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_policy, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getContentView();
        view.findViewById(R.id.policy_privacy_tv).setOnClickListener(v ->
                openPage(context, "https://docs.example/document/privacy-policy.html"));
        view.findViewById(R.id.policy_service_tv).setOnClickListener(v ->
                openPage(context, "https://docs.example/document/service-policy.html"));
        view.findViewById(R.id.policy_close).setOnClickListener(v -> dismiss());
    }

    private void openPage(Context context, String url) {
        // No app handling ACTION_VIEW leaves the tap without effect.
        try {
            // No FLAG_ACTIVITY_NEW_TASK is added here, so the page opens only from an Activity
            // context. Any failure ends in the catch below.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(View parent) {
        // Centred over the window that holds parent.
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
