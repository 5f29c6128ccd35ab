/*
 * Four host actions: close, next, comment at a URL, clock in for a module.
 */
package com.obtetro.coloringbynumber.appInterface;

/**
 * What the finished-artwork screen asks its host to do.
 */
public interface IShareTemplateListener {
    void onShareClose();

    void onShareNext();

    void onShareJoinComment(String url);

    void onShareClockIn(String moduleId);
}
