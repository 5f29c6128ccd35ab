/*
 * Stores per-user settings and remote-config values in one private SharedPreferences file named
 * USER_PROPERTY_FILE. Each getter reads one key with a fixed default, which is what callers see
 * before anything is written. Each setter writes one key with apply. Methods that take a Context
 * use it; the others use Utils.getApp. Both reach the same file, because getSharedPreferences
 * returns one shared instance per name within a process. Some keys are built at runtime: the
 * first-open flag from the version code, and the story and daily-picture flags from their ids.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obtetro.coloringbynumber.database.RemoteConfigureBean;

import java.util.UUID;

/**
 * The user's settings and the remote config values, all in the private USER_PROPERTY_FILE
 * preferences (IRemoteConfigImpl writes some keys there directly, e.g. "qq_group").
 */
public class SPFUtils {
    /**
     * Public so other code can open the same file by name. A writer of any key here must use the
     * same key string and value type as the getter, or the getter throws ClassCastException.
     */
    public static final String USER_PROPERTY_FILE = "USER_PROPERTY_FILE";

    /**
     * Every accessor goes through one of these two lookups. Neither caches the instance, because
     * the platform already keeps it per file name.
     */
    private static SharedPreferences getSpf(Context context) {
        return context.getSharedPreferences(USER_PROPERTY_FILE, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getSpf() {
        return getSpf(Utils.getApp());
    }

    // ---- time zone

    public static String getAppTimeZone(Context context) {
        // The getter gives an empty string until setAppTimeZone runs, and the value is stored as
        // given, with no format check.
        return getSpf(context).getString("app_time_zone", "");
    }

    public static void setAppTimeZone(Context context, String timeZone) {
        getSpf(context).edit().putString("app_time_zone", timeZone).apply();
    }

    /**
     * Follows the same pattern as the time zone, under its own key "app_zone".
     */
    public static String getAppZone(Context context) {
        return getSpf(context).getString("app_zone", "");
    }

    public static void setAppZone(Context context, String zone) {
        getSpf(context).edit().putString("app_zone", zone).apply();
    }

    // ---- install, session and user groups

    private static int getVersionCode(Context context) {
        // If the lookup of this package's own name fails, the code 0 is used, which gives the key
        // "first_open_0".
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Records whether the installed app version is still on its first open.
     */
    public static void setAppVersion(Context context, boolean isFirstOpen) {
        // The key carries the version code, for example "first_open_57" for version 57. After an
        // update no flag is stored under the new key, so getIsFirstOpen reads true again. Keys of
        // older versions stay in the file.
        getSpf(context).edit().putBoolean("first_open_" + getVersionCode(context), isFirstOpen).apply();
    }

    public static boolean getIsFirstOpen(Context context) {
        return getSpf(context).getBoolean("first_open_" + getVersionCode(context), true);
    }

    public static boolean getIsFirstSession(Context context) {
        // Unlike the first-open flag, this key has no version part, so once it is set false it
        // stays false across updates.
        return getSpf(context).getBoolean("first_session", true);
    }

    public static void setFirstSession(Context context, boolean isFirstSession) {
        getSpf(context).edit().putBoolean("first_session", isFirstSession).apply();
    }

    /**
     * Stamps the install time on the first entry into the home screen.
     */
    public static void checkFirstEnterMainActivity() {
        // Only a zero install time is replaced, so repeated calls keep the first stamp. The value
        // lives in GameConfig, not in this file.
        if (GameConfig.getInstallMillis() == 0) {
            GameConfig.setInstallMillis(System.currentTimeMillis());
        }
    }

    public static boolean getIsNewUser143(Context context) {
        // Defaults to true, so a user counts as new until some code stores false under this key.
        return getSpf(context).getBoolean("new_user_143", true);
    }

    public static void setIsNewUserFirstReward143(Context context, boolean isFirstReward) {
        getSpf(context).edit().putBoolean("new_user_first_reward_143", isFirstReward).apply();
    }

    /**
     * Selects how template files are named: by template id when set, by template name otherwise
     * (see Utils.getSvgName).
     */
    public static boolean getNewUser220() {
        // Reads true when the key has never been written.
        return getSpf().getBoolean("new_user_220", true);
    }

    public static int getNewUser220Type() {
        // Returns -1 while no type has been stored.
        return getSpf().getInt("new_user_220_type", -1);
    }

    public static void setNewUser220Type(int type) {
        getSpf().edit().putInt("new_user_220_type", type).apply();
    }

    public static boolean getIsNewUserWeekCard(Context context) {
        return getSpf(context).getBoolean("new_user_week_card", true);
    }

    public static boolean getNewToolVersion() {
        return getSpf().getBoolean("new_tool_version", false);
    }

    public static void setNewToolVersion(boolean isNewToolVersion) {
        getSpf().edit().putBoolean("new_tool_version", isNewToolVersion).apply();
    }

    /**
     * The user's own id for payments, made once.
     */
    public static String getUserId(Context context) {
        // The first call makes a random UUID and stores it, and later calls return the stored one.
        // apply updates the in-memory values at once, so a second call right after already gets
        // the same id. An empty stored string is treated the same as a missing one.
        String userId = getSpf(context).getString("user_id", "");
        if (TextUtils.isEmpty(userId)) {
            userId = UUID.randomUUID().toString();
            getSpf(context).edit().putString("user_id", userId).apply();
        }
        return userId;
    }

    // ---- consent

    public static boolean getAgreePermission() {
        // Consent reads false until true has been stored.
        return getSpf().getBoolean("agree_permission", false);
    }

    public static void setAgreePermission(boolean agree) {
        getSpf().edit().putBoolean("agree_permission", agree).apply();
    }

    public static boolean getHasAccessFcm() {
        return getSpf().getBoolean("has_access_fcm", false);
    }

    public static void setHasAccessFcm(boolean hasAccess) {
        getSpf().edit().putBoolean("has_access_fcm", hasAccess).apply();
    }

    public static int getFcmInstallVersionCode() {
        // Returns -1 while no version code has been stored.
        return getSpf().getInt("fcm_install_version_code", -1);
    }

    public static void setFcmInstallVersionCode(int versionCode) {
        getSpf().edit().putInt("fcm_install_version_code", versionCode).apply();
    }

    // ---- VIP and purchases

    public static boolean getIsVIPUser(Context context) {
        // VIP status defaults to false and is stored exactly as given; nothing here checks an
        // expiry.
        return getSpf(context).getBoolean("vip_user", false);
    }

    public static void setVIPUser(Context context, boolean isVip) {
        getSpf(context).edit().putBoolean("vip_user", isVip).apply();
    }

    public static void setFirstPurchase(Context context, boolean isFirstPurchase) {
        getSpf(context).edit().putBoolean("first_purchase", isFirstPurchase).apply();
    }

    public static int getUserTotalSpend(Context context) {
        // Total spend is an int with default 0, in whatever unit the caller stores.
        return getSpf(context).getInt("user_total_spend", 0);
    }

    public static void setUserTotalSpend(Context context, int totalSpend) {
        getSpf(context).edit().putInt("user_total_spend", totalSpend).apply();
    }

    public static boolean getIsBuyWeeksCard(Context context) {
        return getSpf(context).getBoolean("buy_weeks_card", false);
    }

    public static void setIsBuyWeeksCard(Context context, boolean isBuy) {
        getSpf(context).edit().putBoolean("buy_weeks_card", isBuy).apply();
    }

    public static int getWeeksCardDuration(Context context) {
        // The duration in days defaults to 0. The purchase date below is a separate long of
        // milliseconds, and this class never combines the two.
        return getSpf(context).getInt("weeks_card_duration", 0);
    }

    public static void setWeeksCardDuration(Context context, int days) {
        getSpf(context).edit().putInt("weeks_card_duration", days).apply();
    }

    public static void setBuyWeeksCardDate(Context context, long millis) {
        getSpf(context).edit().putLong("buy_weeks_card_date", millis).apply();
    }

    /**
     * Server time in milliseconds, 0 while none is known.
     */
    public static long getNetTime(Context context) {
        return getSpf(context).getLong("net_time", 0);
    }

    public static void setIsBuyOneGift(Context context, boolean isBuy) {
        getSpf(context).edit().putBoolean("buy_one_gift", isBuy).apply();
    }

    public static String getPurchaseJson(Context context) {
        // The purchase JSON is kept as raw text. This class neither parses nor checks it.
        return getSpf(context).getString("purchase_json", "");
    }

    public static void setPurchaseJson(Context context, String json) {
        getSpf(context).edit().putString("purchase_json", json).apply();
    }

    public static int getPurchaseRandomIndex(Context context) {
        // Returns -1 while no index has been stored.
        return getSpf(context).getInt("purchase_random_index", -1);
    }

    public static void setPurchaseRandomIndex(Context context, int index) {
        getSpf(context).edit().putInt("purchase_random_index", index).apply();
    }

    public static String getPurchasedThemeJson(Context context) {
        return getSpf(context).getString("purchased_theme_json", "");
    }

    public static void setPurchasedThemeJson(Context context, String json) {
        getSpf(context).edit().putString("purchased_theme_json", json).apply();
    }

    // ---- remote config

    public static boolean getIsShowSplashAd(Context context) {
        // The splash ad stays off until true is stored.
        return getSpf(context).getBoolean("show_splash_ad", false);
    }

    public static void setShowSplashAd(Context context, boolean isShow) {
        getSpf(context).edit().putBoolean("show_splash_ad", isShow).apply();
    }

    public static void setAdConfig(Context context, String json) {
        getSpf(context).edit().putString("ad_config", json).apply();
    }

    public static void setBannerJson(Context context, String json) {
        getSpf(context).edit().putString("banner_json", json).apply();
    }

    public static void setProgressHintDuration(Context context, int duration) {
        getSpf(context).edit().putInt("progress_hint_duration", duration).apply();
    }

    public static void setToolConfigInfo(Context context, int giftFixCount, int giftShowTime, int giftIndex, int giftCount) {
        // The four gift values go in one edit, so a reader sees either all old or all new values.
        getSpf(context).edit()
                .putInt("gift_fix_count", giftFixCount)
                .putInt("gift_show_time", giftShowTime)
                .putInt("gift_index", giftIndex)
                .putInt("gift_count", giftCount)
                .apply();
    }

    public static boolean getShowMaskActivity() {
        return getSpf().getBoolean("show_mask_activity", false);
    }

    public static void setShowMaskActivity(boolean isShow) {
        getSpf().edit().putBoolean("show_mask_activity", isShow).apply();
    }

    /**
     * 1 until the mask activity poster has been shared, then 0.
     */
    public static int getShareMaskActivity() {
        return getSpf().getInt("share_mask_activity", 1);
    }

    public static void setShareMaskActivity(int state) {
        getSpf().edit().putInt("share_mask_activity", state).apply();
    }

    /**
     * Writes the weekend entries into the caller's editor; the caller applies it.
     */
    public static void setBestWeekEntry(RemoteConfigureBean.BestWeekConfig config, SharedPreferences.Editor editor) {
        // Nothing is written until the caller applies or commits the editor. This lets these five
        // keys land in the same write as the other values that editor carries.
        editor.putBoolean("best_week_entry_float", config.best_week_entry_float)
                .putString("best_week_entry_float_type", config.best_week_entry_float_type)
                .putString("best_week_entry_float_url", config.best_week_entry_float_url)
                .putBoolean("best_week_entry_item", config.best_week_entry_item)
                .putString("best_week_entry_item_img", config.best_week_entry_item_img);
    }

    /**
     * Only the two switches are cleared. The type, URL and image keep their last values, so their
     * getters still return the old strings.
     */
    public static void setBestWeekEntryOff(SharedPreferences.Editor editor) {
        editor.putBoolean("best_week_entry_float", false)
                .putBoolean("best_week_entry_item", false);
    }

    public static boolean getBestWeekEntryFloat() {
        // Both entry switches default to false, and the entry strings default to an empty string
        // when never written.
        return getSpf().getBoolean("best_week_entry_float", false);
    }

    public static String getBestWeekEntryFloatType() {
        return getSpf().getString("best_week_entry_float_type", "");
    }

    public static String getBestWeekEntryFloatUrl() {
        return getSpf().getString("best_week_entry_float_url", "");
    }

    public static boolean getBestWeekEntryItem() {
        return getSpf().getBoolean("best_week_entry_item", false);
    }

    public static String getBestWeekEntryItemImg() {
        return getSpf().getString("best_week_entry_item_img", "");
    }

    public static void setSkinIconUrl(String url) {
        getSpf().edit().putString("skin_icon_url", url).apply();
    }

    public static boolean getShowAdDownloadDialog() {
        return getSpf().getBoolean("show_ad_download_dialog", false);
    }

    public static void setShowAdDownloadDialog(boolean isShow) {
        getSpf().edit().putBoolean("show_ad_download_dialog", isShow).apply();
    }

    /**
     * The install's attribution network; with no attribution SDK every install is organic.
     */
    public static String getAdjustNetwork() {
        return getSpf().getString("adjust_network", "organic");
    }

    public static void setReuseOldTemplateCount(int countPerDay) {
        // The per-day count and the day range are kept under separate keys, and each setter writes
        // only its own key.
        getSpf().edit().putInt("reuse_old_template_count", countPerDay).apply();
    }

    public static void setReuseOldTemplateDayRange(int days) {
        getSpf().edit().putInt("reuse_old_template_day_range", days).apply();
    }

    /**
     * Percentage of each template page that is free; 50 lays free and reward templates out in
     * fixed slots.
     */
    public static int getBigFreeProValue(Context context) {
        // The key "big_free_pro_size" differs from the method name. 50 is returned until another
        // value is stored.
        return getSpf(context).getInt("big_free_pro_size", 50);
    }

    public static String getQqGroup() {
        return getSpf().getString("qq_group", "");
    }

    // ---- A/B groups (-1: none chosen yet)

    public static int getWeekCardABTest(Context context) {
        // Each A/B key reads -1 until a group is stored, so a caller can pick a group once and
        // reuse it after that.
        return getSpf(context).getInt("week_card_ab_test", -1);
    }

    public static void setWeekCardABTest(Context context, int type) {
        getSpf(context).edit().putInt("week_card_ab_test", type).apply();
    }

    public static int getExpandClickAreaCount(Context context) {
        return getSpf(context).getInt("expand_click_area_count", -1);
    }

    public static void setExpandClickAreaCount(Context context, int count) {
        getSpf(context).edit().putInt("expand_click_area_count", count).apply();
    }

    /**
     * Stores the area value itself; its count is kept under "expand_click_area_count".
     */
    public static void setExpandClickArea(Context context, int area) {
        getSpf(context).edit().putInt("expand_click_area", area).apply();
    }

    public static int getShowPopReward(Context context) {
        return getSpf(context).getInt("show_pop_reward", -1);
    }

    public static void setShowPopReward(Context context, int type) {
        getSpf(context).edit().putInt("show_pop_reward", type).apply();
    }

    public static void setAwardHintCount143(Context context, int count) {
        getSpf(context).edit().putInt("award_hint_count_143", count).apply();
    }

    public static void setShareHintScheme143(Context context, int scheme) {
        getSpf(context).edit().putInt("share_hint_scheme_143", scheme).apply();
    }

    public static void setShareHintObtainCount143(Context context, int count) {
        getSpf(context).edit().putInt("share_hint_obtain_count_143", count).apply();
    }

    public static int getAbTest143(Context context) {
        // Follows the same -1 rule as the other A/B keys.
        return getSpf(context).getInt("ab_test_143", -1);
    }

    public static void setAbTest143(Context context, int type) {
        getSpf(context).edit().putInt("ab_test_143", type).apply();
    }

    public static int getTemplateRewardWindowType(Context context) {
        return getSpf(context).getInt("template_reward_window_type", -1);
    }

    public static void setTemplateRewardWindowType(Context context, int type) {
        getSpf(context).edit().putInt("template_reward_window_type", type).apply();
    }

    // ---- palmistry

    public static void setIsShowPalmistryBanner(Context context, boolean isShow) {
        // The palmistry values are only written here, each under its own key, and no getter for
        // them exists in this class.
        getSpf(context).edit().putBoolean("show_palmistry_banner", isShow).apply();
    }

    public static void setPalmistryPicChangeTime(Context context, int refreshTime) {
        getSpf(context).edit().putInt("palmistry_pic_change_time", refreshTime).apply();
    }

    public static void setPalmistryJson(Context context, String json) {
        getSpf(context).edit().putString("palmistry_json", json).apply();
    }

    public static void setPalmistryFaceClickUrl(Context context, String url) {
        getSpf(context).edit().putString("palmistry_face_click_url", url).apply();
    }

    public static void setPalmistryHandClickUrl(Context context, String url) {
        getSpf(context).edit().putString("palmistry_hand_click_url", url).apply();
    }

    // ---- store review of the vivo (22092215) and huawei (082101230509) channels: false while the
    // store reviews the app, so ads and purchases are held back

    public static boolean get22092215Config(Context context) {
        // Both channel flags default to true until a value is stored.
        return getSpf(context).getBoolean("config_22092215", true);
    }

    public static void set22092215Config(Context context, boolean showAd) {
        getSpf(context).edit().putBoolean("config_22092215", showAd).apply();
    }

    public static boolean get082101230509Config(Context context) {
        return getSpf(context).getBoolean("config_082101230509", true);
    }

    public static void set082101230509Config(Context context, boolean showAd) {
        getSpf(context).edit().putBoolean("config_082101230509", showAd).apply();
    }

    // ---- red dots

    public static String getLastOpenDateUI(Context context) {
        // Holds the date string exactly as the caller stored it, empty before the first call; no
        // format is enforced.
        return getSpf(context).getString("last_open_date_ui", "");
    }

    public static void setLastOpenDateUI(Context context, String date) {
        getSpf(context).edit().putString("last_open_date_ui", date).apply();
    }

    public static void setCalendarIsShowRedDot(Context context, boolean isShow) {
        getSpf(context).edit().putBoolean("calendar_red_dot", isShow).apply();
    }

    public static boolean getThemeIsShowRedDot(Context context) {
        // The theme dot defaults to hidden (false), while the user skin dot below defaults to
        // shown (true).
        return getSpf(context).getBoolean("theme_red_dot", false);
    }

    public static void setThemeIsShowRedDot(Context context, boolean isShow) {
        getSpf(context).edit().putBoolean("theme_red_dot", isShow).apply();
    }

    public static boolean getUserIsShowRedDot(Context context) {
        return getSpf(context).getBoolean("user_skin_red_dot", true);
    }

    public static void setUserIsShowRedDot(Context context, boolean isShow) {
        getSpf(context).edit().putBoolean("user_skin_red_dot", isShow).apply();
    }

    // ---- stories and daily pictures

    public static boolean getAllStoryPicFinish(String storyId) {
        // The key carries the story id: id "12" gives "story_pic_finish_12", and a null id is
        // concatenated as "null".
        return getSpf().getBoolean("story_pic_finish_" + storyId, false);
    }

    /**
     * True once the story's ad has been watched, which hides its ad mark.
     */
    public static boolean getStoryIsShowAd(String storyId) {
        // The story ad flags default to false, so every story shows its ad mark until its flag is
        // set true.
        return getSpf().getBoolean("story_show_ad_" + storyId, false);
    }

    public static void setStoryIsShowAd(String storyId, boolean isShow) {
        getSpf().edit().putBoolean("story_show_ad_" + storyId, isShow).apply();
    }

    /**
     * True once the daily picture's ad has been watched, which hides its ad mark.
     */
    public static boolean getEverydayIsShowAd(String imgId) {
        // Daily pictures use their own key prefix, so an id that is also a story id does not clash
        // with it.
        return getSpf().getBoolean("everyday_show_ad_" + imgId, false);
    }

    public static void setEverydayIsShowAd(String imgId, boolean isShow) {
        getSpf().edit().putBoolean("everyday_show_ad_" + imgId, isShow).apply();
    }
}
