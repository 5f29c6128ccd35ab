/*
 * Holds the A/B test groups read from AN_abtest.json, one int per experiment.
 */
package com.obtetro.coloringbynumber.database;

/**
 * AN_abtest.json (filled by Gson). -1 means the group is drawn at random on the device.
 */
public class ABConfigBean {
    public int weekCardType;
    public int hint_expand;
    public int reward_window;
}
