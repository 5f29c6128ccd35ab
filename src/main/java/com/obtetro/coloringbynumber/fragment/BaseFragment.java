/*
 * Subclasses supply the layout and the two init hooks, and isInit makes those hooks run once per
 * view. For fragments that opt out of lazy init, onViewCreated runs the hooks at once and sets the
 * flag, so the next onResume skips them; lazy fragments wait for onResume. onDestroyView clears
 * the flag, so a view rebuilt from the back stack or by a pager is initialised again with fresh
 * findViewById results.
 */
package com.obtetro.coloringbynumber.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Inflates getLayoutResID() into contentView, then runs initView and initData: right after the
 * view exists, or, when needLazyInit() is true, on the first resume of each view (a pager page
 * that is never shown is never loaded).
 */
public abstract class BaseFragment extends Fragment {

    protected View contentView;
    protected Context mContext;
    private boolean isInit;

    protected abstract int getLayoutResID();

    protected abstract void initView();

    protected abstract void initData();

    public boolean needLazyInit() {
        return true;
    }

    public void scrollToTop() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for subclasses that need a Context before the view exists.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        contentView = inflater.inflate(getLayoutResID(), container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!needLazyInit()) {
            isInit = true;
            initView();
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isInit) {
            isInit = true;
            initView();
            initData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isInit = false;
    }
}
