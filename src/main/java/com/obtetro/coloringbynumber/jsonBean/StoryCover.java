/*
 * Holds the story list read from JSON. The fields are private and have getters only, so a JSON
 * reader fills them by reflection, and callers can only read each story's id, cover, page list and
 * role icons.
 */
package com.obtetro.coloringbynumber.jsonBean;

import java.util.List;

/**
 * The story covers of the discover list.
 */
public class StoryCover {
    private List<StoryBean> story;

    public List<StoryBean> getStory() {
        return story;
    }

    public static class StoryBean {
        private String id;
        private String cover;
        private String url;
        private List<String> roleItems;

        public String getId() {
            return id;
        }

        public String getCover() {
            return cover;
        }

        /**
         * The story's page list, read as a theme.
         */
        public String getUrl() {
            return url;
        }

        /**
         * Icon URLs of the story's roles.
         */
        public List<String> getRoleItems() {
            return roleItems;
        }
    }
}
