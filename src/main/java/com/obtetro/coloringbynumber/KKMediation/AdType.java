/*
 * Ad formats used to tag load, show, close and completion callbacks.
 */
package com.obtetro.coloringbynumber.KKMediation;

public enum AdType {
    BANNER,
    NATIVE_BANNER,
    INTERSTITIAL,
    REWARD_VIDEO,
    NATIVE,
    INTER
}
