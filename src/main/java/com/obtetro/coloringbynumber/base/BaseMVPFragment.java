/*
 * Adds a presenter to BaseFragment's lifecycle. The presenter is created lazily in onViewCreated,
 * attached there on every view creation, and detached in onDestroyView. Subclasses supply
 * createPresenter and may override needDetachView.
 */
package com.obtetro.coloringbynumber.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtetro.coloringbynumber.fragment.BaseFragment;

/**
 * A BaseFragment with a presenter: created once, attached to this fragment before initView runs,
 * and detached with the view unless needDetachView() says otherwise.
 */
public abstract class BaseMVPFragment<P extends BasePresenter> extends BaseFragment {

    protected P mPresenter;

    protected abstract P createPresenter();

    public boolean needDetachView() {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Created only once per fragment instance; a view recreated later reuses the same
        // presenter and only attaches again.
        if (mPresenter == null) {
            mPresenter = createPresenter();
        }
        // Attaching before super.onViewCreated gives the presenter its view before the base
        // class's setup runs.
        mPresenter.attachView(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Returning false from needDetachView keeps the presenter pointing at the fragment after
        // its view is destroyed.
        if (needDetachView() && mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroyView();
    }
}
