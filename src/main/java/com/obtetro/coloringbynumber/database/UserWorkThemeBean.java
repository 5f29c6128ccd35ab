/*
 * themeImg has no setter, so only a reflective reader such as Gson can fill it.
 */
package com.obtetro.coloringbynumber.database;

/**
 * A theme the user has worked on, shown by its picture.
 */
public class UserWorkThemeBean {
    private String themeImg;

    public String getThemeImg() {
        return themeImg;
    }
}
