/*
 * Shows a notice inside a container supplied by the caller rather than in a window. The first show
 * inflates the layout into it and binds both buttons; later shows only make the container visible
 * again, and dismiss only hides it. Each tap goes to the listener set at the time of the tap.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import six.secai.gongju.R;

/**
 * The anti-addiction notice, shown inside the splash's root_fcm_pop container: Allow goes on,
 * Reject leaves the app (the splash decides both).
 */
public class FcmPop {

    private final Context mContext;
    private final ViewGroup mRoot;
    private IPermissionAccessListener mListener;

    public FcmPop(Context context, ViewGroup root) {
        mContext = context;
        mRoot = root;
    }

    public void setClickListener(IPermissionAccessListener listener) {
        mListener = listener;
    }

    public void show() {
        // Inflation happens only while the container is empty, so a container that already has any
        // child is taken as holding the notice.
        if (mRoot.getChildCount() == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.pop_fcm, mRoot, true);
            view.findViewById(R.id.fcm_allow_tv).setOnClickListener(v -> {
                // With no listener the buttons do nothing. setClickListener may be called before
                // or after show.
                if (mListener != null) {
                    mListener.onClickAllow();
                }
            });
            view.findViewById(R.id.fcm_reject_tv).setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClickReject();
                }
            });
        }
        mRoot.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        mRoot.setVisibility(View.GONE);
    }

    public interface IPermissionAccessListener {
        void onClickAllow();

        void onClickReject();
    }
}
