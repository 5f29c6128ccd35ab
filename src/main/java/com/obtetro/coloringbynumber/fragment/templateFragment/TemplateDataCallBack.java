/*
 * Lets the model report a page query's progress and its result back to the presenter.
 */
package com.obtetro.coloringbynumber.fragment.templateFragment;

/**
 * Result of one template page query: onStart before the query, then onSuccess or onFail.
 */
public interface TemplateDataCallBack<T> {

    void onStart();

    void onSuccess(T data);

    void onFail();
}
