/*
 * Turns stored picture paths into full URLs before they are loaded.
 */
package com.obtetro.coloringbynumber.tools;

import android.text.TextUtils;

public class GlideUrlUtil {
    private static final String CDN_HEAD = "http://pbncdn.example/";

    /**
     * Gives a picture path its URL head: an absolute URL stays as it is, "//host/x" gets "http:",
     * and a bare path such as "paintbynumber/a.png" gets the template CDN in front.
     */
    public static String addHeader(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http")) {
            return url;
        }
        if (url.startsWith("//")) {
            return "http:" + url;
        }
        // One leading slash is removed so that only a single slash follows the head, which ends in
        // "/". Both "/a/b.png" and "a/b.png" become the head plus "a/b.png".
        return CDN_HEAD + (url.startsWith("/") ? url.substring(1) : url);
    }
}
