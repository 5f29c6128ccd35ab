/*
 * Field names match the keys of the config file, so it can be read without any mapping
 * annotations.
 */
package com.obtetro.coloringbynumber.jsonBean;

/**
 * The upgrade offer of this app's channel (dream_upgrade.json).
 */
public class UpgradeConfig {
    public String channelName;
    public String title;
    public String content;
    public int apkautoupdate;
    public String apkver;
    public int apkaddr;
    public String apkurl;
    public int apkvercode;
    public String upgradeShop;
}
