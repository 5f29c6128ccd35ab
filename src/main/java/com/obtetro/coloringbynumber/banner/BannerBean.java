/*
 * Holds one banner page: a drawable id and the jump_url of the theme to open.
 */
package com.obtetro.coloringbynumber.banner;

/**
 * One home banner page: its picture and the theme it opens.
 */
public class BannerBean {
    private final int imgRes;
    public String jump_url;
    public String startColor;
    private String bannerUrl;
    private String padBannerUrl;

    /**
     * Only the drawable and the jump URL are set here. startColor, bannerUrl and padBannerUrl stay
     * null unless assigned elsewhere.
     */
    public BannerBean(int imgRes, String jump_url) {
        this.imgRes = imgRes;
        this.jump_url = jump_url;
    }

    /**
     * The banner picture, a drawable resource id.
     */
    public Integer getTopBannerUrl() {
        // The int is returned boxed as an Integer.
        return imgRes;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getPadBannerUrl() {
        return padBannerUrl;
    }
}
