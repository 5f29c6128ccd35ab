/*
 * Holds the two colour strings of one banner gradient, stored as given.
 */
package com.obtetro.coloringbynumber.database;

/**
 * The top background gradient of one home banner page.
 */
public class BannerBgColor {
    public String startColor;
    public String endColor;

    public BannerBgColor(String startColor, String endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }
}
