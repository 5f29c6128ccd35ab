/*
 * Holds the ad configuration fields Gson fills from paintly_ad_config.json, each as a plain public
 * field.
 */
package com.obtetro.coloringbynumber.database;

/**
 * paintly_ad_config.json (filled by Gson): the store review switches of the vivo and huawei
 * channels (4 turns their check off) and the ecpm thresholds of the ad platform switch.
 */
public class AdConfigBean {
    public int vivo;
    public int huawei;
    public int adjustRewardNum;
    public double adjustRewardEcpm;
    public int adjustInterstitialdNum;
    public double adjustInterstitialEcpm;
}
