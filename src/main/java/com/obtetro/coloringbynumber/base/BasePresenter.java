/*
 * Keeps a single view reference that attachView sets and detachView clears. getView returns null
 * once the view has been detached.
 */
package com.obtetro.coloringbynumber.base;

/**
 * Holds the view of an MVP pair between attachView and detachView; results that arrive after the
 * view is gone are dropped by the isViewAttached checks.
 */
public class BasePresenter<V> {

    private V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    public boolean isViewAttached() {
        // False both before the first attachView and after detachView.
        return mView != null;
    }

    public V getView() {
        return mView;
    }
}
