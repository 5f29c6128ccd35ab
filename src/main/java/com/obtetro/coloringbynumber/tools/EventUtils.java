/*
 * Builds analytics events and user properties as JSON and writes them to the log. Other code calls
 * the small track and key-event methods, which all end in recordThinkDataEvent. The public statics
 * describe the current purchase flow, and sClickPosition holds the last template click; both are
 * read when purchase and template properties are built. Ad impressions add their revenue to
 * counters in SPFKeyEvent, and keyEventPackageRule compares those counters with the remote rules,
 * storing a flag per rule so that each fires once.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.text.TextUtils;

import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.pay.PurchaseBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics events and user properties. No analytics SDK is linked: each one is written to the
 * log under the tag "ThinkData".
 */
public class EventUtils {
    private static final String TAG = "ThinkData";

    /**
     * Enum values go into the properties as objects, and org.json writes them through toString, so
     * the name appears, for example "STORE".
     */
    public enum PurchaseSource {
        STORE,
        PIC
    }

    public enum ClickPosition {
        TEMPLATE
    }

    /**
     * Where the store was opened, the reason for the next purchase and the picture it was for;
     * they go with the purchase events.
     */
    public static String storeLocation;
    /**
     * Read when trackPurchaseItemEvent builds its properties, so it must be set before that call;
     * a null value leaves its key out.
     */
    public static PurchaseSource sPurchaseSource;
    public static String templateName;

    /**
     * Set by refreshClickState and read by assembleTemplateProperty, so the latter reports the
     * last click position, whatever picture it came from.
     */
    private static ClickPosition sClickPosition;

    // ---- events and user properties

    /**
     * keyValues are property name and value pairs, e.g. ("store_id", "vivo").
     */
    public static void recordThinkDataEvent(Context context, String eventName, Object... keyValues) {
        JSONObject properties = new JSONObject();
        try {
            // Pairs are read two at a time, and a trailing key with no value is dropped; for
            // example, ("a", 1, "b") gives {"a":1}. Keys go through String.valueOf, so a null key
            // becomes "null".
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // org.json drops a key whose value is null and throws on NaN or infinite numbers.
                // The catch sits outside the loop, so such a throw stops the remaining pairs, yet
                // the event is still logged with the pairs already added.
                properties.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
            }
        } catch (JSONException e) {
            LogUtils.Loge(TAG, e.getMessage());
        }
        recordThinkDataEvent(context, eventName, properties);
    }

    public static void recordThinkDataEvent(Context context, String eventName, JSONObject properties) {
        LogUtils.Loge(TAG, "track " + eventName + " " + properties);
    }

    public static void recordThinkDataUserProperty(Context context, String key, Object value) {
        JSONObject properties = new JSONObject();
        try {
            properties.put(key, value);
        } catch (JSONException e) {
            LogUtils.Loge(TAG, e.getMessage());
        }
        recordThinkDataUserProperty(context, properties);
    }

    public static void recordThinkDataUserProperty(Context context, JSONObject properties) {
        LogUtils.Loge(TAG, "user_set " + properties);
    }

    /**
     * The id the analytics events of this device go by.
     */
    public static String getDistinctId(Context context) {
        return SPFUtils.getUserId(context);
    }

    // ---- templates

    public static void refreshClickState(ImgInfo imgInfo, ClickPosition clickPosition) {
        // Only the position is kept; the picture argument is not stored.
        sClickPosition = clickPosition;
    }

    public static JSONObject assembleTemplateProperty(ImgInfo imgInfo) {
        JSONObject properties = new JSONObject();
        try {
            // The chained puts stop at the first throw, so later keys are missing from the
            // returned object, which is returned regardless.
            properties.put("pic_id", imgInfo.getName())
                    .put("pic_tag", imgInfo.getTag())
                    .put("sale_type", imgInfo.getSaleType())
                    .put("location", imgInfo.getEnterLocation())
                    .put("click_position", sClickPosition);
        } catch (JSONException e) {
            LogUtils.Loge(TAG, e.getMessage());
        }
        return properties;
    }

    public static void recordAudioEvent(Context context, ImgInfo imgInfo, int index, String location) {
        recordThinkDataEvent(context, "play_audio", "pic_id", imgInfo.getName(), "audio_index", index, "location", location);
    }

    public static void logInEvent(Context context, String eventName, String logInType, String result) {
        recordThinkDataEvent(context, eventName, "login_type", logInType, "result", result);
    }

    public static void trackPurchaseItemEvent(Context context, String eventName, PurchaseBean purchaseBean) {
        // The price sent is purchaseRealPrice, while source, location and pic_id come from the
        // statics of the current flow.
        recordThinkDataEvent(context, eventName, "sku", purchaseBean.getPurchaseSku(),
                "price", purchaseBean.getPurchaseRealPrice(), "source", sPurchaseSource,
                "location", storeLocation, "pic_id", templateName);
    }

    // ---- ads

    public static void trackRewardTrigger(Context context, String location) {
        recordThinkDataEvent(context, "reward_trigger", "location", location);
    }

    public static void trackRewardRequest(Context context) {
        recordThinkDataEvent(context, "reward_request");
    }

    public static void trackRewardRequestSuccess(Context context) {
        recordThinkDataEvent(context, "reward_request_success");
    }

    public static void trackRewardRequestFailed(Context context, String error) {
        recordThinkDataEvent(context, "reward_request_failed", "reason", error);
    }

    public static void trackRewardOpen(Context context) {
        recordThinkDataEvent(context, "reward_open");
    }

    public static void trackRewardPlay(Context context) {
        recordThinkDataEvent(context, "reward_play");
    }

    public static void trackRewardImpression(Context context, String location) {
        recordThinkDataEvent(context, "reward_impression", "location", location);
    }

    public static void trackRewardCallBack(Context context, String location) {
        recordThinkDataEvent(context, "reward_callback", "location", location);
    }

    public static void trackInterstitialTrigger(Context context, String location) {
        recordThinkDataEvent(context, "interstitial_trigger", "location", location);
    }

    public static void trackInterstitialRequest(Context context) {
        recordThinkDataEvent(context, "interstitial_request");
    }

    public static void trackInterstitialRequestSuccess(Context context) {
        recordThinkDataEvent(context, "interstitial_request_success");
    }

    public static void trackInterstitialRequestFailed(Context context, String error) {
        recordThinkDataEvent(context, "interstitial_request_failed", "reason", error);
    }

    public static void trackInterstitialOpen(Context context) {
        recordThinkDataEvent(context, "interstitial_open");
    }

    public static void trackInterstitialImpression(Context context) {
        recordThinkDataEvent(context, "interstitial_impression");
    }

    public static void trackInterTrigger(Context context) {
        recordThinkDataEvent(context, "inter_trigger");
    }

    public static void trackInterOpen(Context context) {
        recordThinkDataEvent(context, "inter_open");
    }

    public static void trackNativeTrigger(Context context) {
        recordThinkDataEvent(context, "native_trigger");
    }

    public static void trackNativeOpen(Context context) {
        recordThinkDataEvent(context, "native_open");
    }

    // ---- key events: milestones of the user's ad activity, each sent once

    /**
     * An ad impression as the mediation SDK reports it, e.g.
     * {"adType":"reward_video","placement":"reward","revenue":0}; its revenue adds to the
     * rewarded or the interstitial value.
     */
    public static void AdImpressionEvent(String data) {
        try {
            JSONObject impression = new JSONObject(data);
            // A missing or unparsable revenue counts as 0. Every adType other than "reward_video"
            // adds to the interstitial value; for example, a banner worth 0.002 raises interValue
            // by 0.002.
            float revenue = (float) impression.optDouble("revenue", 0);
            if ("reward_video".equals(impression.optString("adType"))) {
                SPFKeyEvent.setRewardValue(SPFKeyEvent.getRewardValue() + revenue);
            } else {
                SPFKeyEvent.setInterValue(SPFKeyEvent.getInterValue() + revenue);
            }
            recordThinkDataEvent(Utils.getApp(), "ad_impression", impression);
        } catch (JSONException e) {
            // Text that is not a JSON object fails at parsing and ends here, with no counters
            // changed.
            LogUtils.Loge(TAG, e.getMessage());
        }
    }

    public static void keyEventRewardCount(int count) {
        // Stores the count as given, replacing the stored count rather than adding to it.
        SPFKeyEvent.setRewardCnt(count);
    }

    public static void keyEventInterstitialCount(int count) {
        SPFKeyEvent.setInterCnt(count);
    }

    /**
     * Checks this package's key event rules (SPFEcpmUtils), e.g.
     * [{"event":"key_active","rewardCnt":3,"interCnt":0,"rewardValue":0,"interValue":0}]. A rule
     * fires once, when the counts and revenue values all reach its numbers within eventHourTime
     * hours of install.
     */
    public static void keyEventPackageRule() {
        String rules = SPFEcpmUtils.getKeyEventRule();
        if (TextUtils.isEmpty(rules)) {
            return;
        }
        int hours = SPFEcpmUtils.getEventHourTime();
        // A limit of 0 or less means no time limit. The product is computed in long because an int
        // would overflow from 597 hours. With no install time recorded (0), the elapsed time is
        // the whole epoch time, so no rule is checked once a limit is set.
        if (hours > 0 && System.currentTimeMillis() - GameConfig.getInstallMillis() > hours * 3600_000L) {
            return;
        }
        try {
            JSONArray array = new JSONArray(rules);
            for (int i = 0; i < array.length(); i++) {
                JSONObject rule = array.getJSONObject(i);
                // getString throws when a rule has no "event", and the catch outside the loop then
                // skips every later rule as well.
                String event = rule.getString("event");
                // The flag key carries the rule set's id, for example "rule_5_key_active", so a
                // rule set with a new id fires its events again.
                String flagKey = "rule_" + SPFEcpmUtils.getKeyEventId() + "_" + event;
                if (SPFKeyEvent.getKeyEventReportFlag(flagKey) == 1) {
                    continue;
                }
                // Fields missing from a rule count as 0, so any count or value meets them; for
                // example, the rule above needs a rewardCnt of at least 3 and nothing else.
                if (SPFKeyEvent.getRewardCnt() >= rule.optInt("rewardCnt")
                        && SPFKeyEvent.getInterCnt() >= rule.optInt("interCnt")
                        && SPFKeyEvent.getRewardValue() >= rule.optDouble("rewardValue", 0)
                        && SPFKeyEvent.getInterValue() >= rule.optDouble("interValue", 0)) {
                    // The flag is set first, so later calls skip this rule.
                    SPFKeyEvent.setKeyEventReportFlag(flagKey, 1);
                    recordThinkDataEvent(Utils.getApp(), "key_event", "id", SPFEcpmUtils.getKeyEventId(), "event", event);
                }
            }
        } catch (JSONException e) {
            LogUtils.Loge(TAG, e.getMessage());
        }
    }

    /**
     * Sends the retention key event of the day once: day 1 on the first open the day after
     * install, day 2 the day after that, and so on.
     */
    public static void keyEventLCDay() {
        long installMillis = GameConfig.getInstallMillis();
        // 0 means no install time is recorded.
        if (installMillis == 0) {
            return;
        }
        // Day 0, the install day itself, is never reported. Each later day has its own flag key,
        // for example "lc_day_3", so the event is sent once per day number, and days on which the
        // app is not opened are skipped.
        int day = DateUtil.getDaysSince(installMillis);
        String flagKey = "lc_day_" + day;
        if (day > 0 && SPFKeyEvent.getKeyEventReportFlag(flagKey) == 0) {
            SPFKeyEvent.setKeyEventReportFlag(flagKey, 1);
            recordThinkDataEvent(Utils.getApp(), "key_event", "event", "lc_day", "day", day);
        }
    }
}
