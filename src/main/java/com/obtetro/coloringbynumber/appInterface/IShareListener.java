/*
 * Callbacks for the two share targets offered by the popup.
 */
package com.obtetro.coloringbynumber.appInterface;

/**
 * The choice made in the WeChat / QQ share popup.
 */
public interface IShareListener {
    void onShareWx();

    void onShareQQ();
}
