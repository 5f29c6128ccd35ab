/*
 * Carries a page URL and an int reason. moduleId is set only through the three-argument
 * constructor, and the two-argument form leaves it null.
 */
package com.obtetro.coloringbynumber.database;

/**
 * Payload of the social page events (1023, 1024, 1025): the page to open, the reason it is opened
 * for and, for a clock-in, the template's module id.
 */
public class SocialEventBean {
    public String url;
    public int type;
    public String moduleId;

    public SocialEventBean(String url, int type) {
        this.url = url;
        this.type = type;
    }

    public SocialEventBean(String url, int type, String moduleId) {
        this(url, type);
        this.moduleId = moduleId;
    }
}
