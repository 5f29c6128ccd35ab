/*
 * Gson reads the config's CN object into Config, because the field name CN is itself the JSON key.
 */
package com.obtetro.coloringbynumber.jsonBean;

/**
 * templateReusingConfig_android.json: how many old templates come back per day, and from how many
 * days back.
 */
public class ReuseOldTemplateConfigBean {
    public Config CN;

    public static class Config {
        public int updateCountPerDay;
        public int daysRange;
    }
}
