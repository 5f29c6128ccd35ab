/*
 * Maps the remote configuration JSON onto public fields by name and has no logic. A key missing
 * from the JSON leaves an int 0, a boolean false, and a String or nested object null, so readers
 * of the nested configs must check for null first. The nested static classes mirror the JSON
 * objects. BigMp alone keeps its fields private behind getters, so only a reflective reader can
 * fill it. fcm and fcmver share the ChannelConfig shape.
 */
package com.obtetro.coloringbynumber.database;

/**
 * abtest/remoteConfig.json (filled by the Retrofit converter). Flags of the form "x == 1" are
 * ints; the nested parts are handed to the SPF helpers that keep them.
 */
public class RemoteConfigureBean {
    public int show_interstitial_in_for_new_user;
    public int show_h5_recommend_new;
    public String edit_redp_click_url;
    public String edit_redp_img_url;
    public int show_gdt_splash;
    public int edit_redp_show_time;
    public int show_inmobi_splash;
    public int startNewbiePic;
    public int editToolBrushTime;
    public int show_tool_gift_delay;
    public String qq_group;
    public BestWeekConfig bestWeekConfigV2;
    public String socialbonus_enter_1;
    public String socialbonus_enter_2;
    public MickeyConfig mickeyConfig;
    public PromotionConfig promotionConfig;
    public BigMp bigmp;
    public AdTest adTest;
    public String skinIconUrl;
    public int pushDataIntervalTime;
    public int defaultSelBlockBg;
    public int colorNum;
    public int downLoadDYOmTime;
    public boolean showBonusFragment;
    public String tipsConfig;
    public CommunityConfig communityConfigV2;
    public StoryPromotionConfig storyPromotionConfigV2;
    public ChannelConfig fcm;
    public ChannelConfig fcmver;
    public boolean adOrganicOpen;

    /**
     * The weekend best-week entries: the window picture, the floating button and the grid item.
     */
    public static class BestWeekConfig {
        public String best_week_window_img;
        public boolean best_week_entry_float;
        public String best_week_entry_float_type;
        public String best_week_entry_float_url;
        public boolean best_week_entry_item;
        public String best_week_entry_item_img;
    }

    public static class MickeyConfig {
        public boolean ipActivityStart;
        public boolean mickeyEnterFloat;
    }

    /**
     * Empty, so none of the promotionConfig object's keys are kept in fields.
     */
    public static class PromotionConfig {
    }

    public static class BigMp {
        /**
         * Private with getters only, so nothing in the app can change these values after the read.
         */
        private int free_pro;
        private int inter_time;
        private boolean inter_switch;

        public int getFree_pro() {
            return free_pro;
        }

        public int getInter_time() {
            return inter_time;
        }

        public boolean isInter_switch() {
            return inter_switch;
        }
    }

    public static class AdTest {
        public int rewardPicUserType;
    }

    public static class CommunityConfig {
        public int communityType;
        public int resumeAllUser;
        public boolean showStoryAndThemeShareBtn;
    }

    /**
     * One value per app channel; moren is the default.
     */
    public static class ChannelConfig {
        /**
         * One int per channel; a channel missing from the JSON reads 0.
         */
        public int moren;
        public int douyin;
        public int xiaomi;
        public int oppo;
        public int vivo;
        public int huawei;
        public int yingyongbao;
        public int chuange_ten;
        public int abcd;
        public int fb_toutiao;
        public int kuaishou;
        public int fb_kuaishou;
        public int dreamer;
    }
}
