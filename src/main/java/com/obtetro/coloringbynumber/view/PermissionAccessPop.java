/*
 * A full-screen, non-focusable consent popup. Title and content come from the PermissionConfig
 * field by field; a null config or an empty field keeps the layout's own text. Allow and Reject
 * only forward to the listener and never dismiss, so closing the popup is up to the listener.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtetro.coloringbynumber.database.PermissionConfig;

import six.secai.gongju.R;

/**
 * The privacy consent asked on the first launch: the title and text of the consent config, or the
 * built-in ones when the config could not be read. Only Allow or Reject closes it.
 */
public class PermissionAccessPop extends PopupWindow {

    /**
     * Null until setClickListener is called. Taps before that do nothing.
     */
    private IPermissionAccessListener mListener;

    public PermissionAccessPop(Context context, PermissionConfig permissionConfig) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_permission_access, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = getContentView();
        // Each field is checked separately, so the title can come from the config while the
        // content keeps the layout's text.
        if (permissionConfig != null && !TextUtils.isEmpty(permissionConfig.title)) {
            ((TextView) view.findViewById(R.id.permission_title_tv)).setText(permissionConfig.title);
        }
        if (permissionConfig != null && !TextUtils.isEmpty(permissionConfig.content)) {
            ((TextView) view.findViewById(R.id.permission_content_tv)).setText(permissionConfig.content);
        }
        // This handler does not dismiss the popup; only the listener can react.
        view.findViewById(R.id.permission_allow_tv).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickAllow();
            }
        });
        view.findViewById(R.id.permission_reject_tv).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickReject();
            }
        });
    }

    public void setClickListener(IPermissionAccessListener listener) {
        mListener = listener;
    }

    /**
     * Receives the two answers. The popup stays open after either one.
     */
    public interface IPermissionAccessListener {
        void onClickAllow();

        void onClickReject();
    }
}
