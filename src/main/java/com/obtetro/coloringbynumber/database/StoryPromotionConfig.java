/*
 * Plain holder of the story promotion settings. Missing keys leave the URL and image fields null
 * and the two enabled flags false, so those entries default to off.
 */
package com.obtetro.coloringbynumber.database;

/**
 * The story promotion part of remoteConfig.json (storyPromotionConfigV2), read by
 * GameConfig.initStoryConfig.
 */
public class StoryPromotionConfig {
    public String download_url;
    public boolean float_icon_enabled;
    public String float_icon_location;
    public String float_icon_img;
    public String home_popup_img;
    public boolean home_popup_enabled;
    public String home_popup_download_url;
    public String story_url;
}
