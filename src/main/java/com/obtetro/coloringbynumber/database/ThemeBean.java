/*
 * Public fields matched to JSON keys by name; missing flags read false and missing strings null.
 */
package com.obtetro.coloringbynumber.database;

/**
 * One theme of the discover list (filled by Gson).
 */
public class ThemeBean {
    public String name;
    public String description;
    public String cover;
    public String content_url;
    public boolean isNew;
    public boolean isAudio;
    public boolean isSpecial;
}
