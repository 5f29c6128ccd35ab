/*
 * Delivers the outcome of a model load: data on success, or a failure signal with no details.
 */
package com.obtetro.coloringbynumber.base;

/**
 * Result of a model's load.
 */
public interface CallBack<T> {

    void onSuccess(T data);

    void onFail();
}
