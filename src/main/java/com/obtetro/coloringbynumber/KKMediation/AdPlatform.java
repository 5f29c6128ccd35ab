/*
 * Single-constant enum naming the source in the ad listener callbacks.
 */
package com.obtetro.coloringbynumber.KKMediation;

/**
 * The ad network a result came from; every result of AdController is reported as TT.
 */
public enum AdPlatform {
    TT
}
