/*
 * Stand-in for the OpenMediation SDK (com.openmediation.sdk), an ad service that is not rebuilt:
 * its in-memory key-value cache.
 */
package com.openmediation.sdk.utils.cache;

import java.util.HashMap;
import java.util.Map;

public class DataCache {
    private static final DataCache INSTANCE = new DataCache();
    private final Map<String, Object> mem = new HashMap<>();

    public static DataCache getInstance() {
        return INSTANCE;
    }

    public void setMEM(String key, Object value) {
        mem.put(key, value);
    }
}
