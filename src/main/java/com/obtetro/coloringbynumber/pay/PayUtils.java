/*
 * Builds the in-app store catalogue from a JSON list kept in preferences, caches it in static
 * lists, and gives each entry an icon, a display text and a reference price before the UI uses it.
 * getPurchaseList is the entry point: on its first successful call it runs initPurchaseList, which
 * parses the stored JSON with Gson and fills priceHashMap with each SKU's real price, then copies
 * every entry through initPurchaseBean. getTotalPrice reads priceHashMap, so its results depend on
 * initPurchaseList having run first. startPay passes a chosen entry to the payment mediation
 * library. All state is static and shared across the process, and nothing here clears the caches
 * once they are filled.
 */
package com.obtetro.coloringbynumber.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.meldevio.paymediation.OnPayResult;
import com.meldevio.paymediation.PayManager;
import com.meldevio.paymediation.PayType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import six.secai.gongju.R;

/**
 * 扩展商品，在这里加所有商品信息
 */
public class PayUtils {

    private static final boolean IS_LIVE = true;

    /**
     * SKU names as they appear in the item-name field of the stored JSON; plain, A_ and TEST_
     * variants of the same pack share a branch in the switch statements below.
     */
    public static final String HINT_10 = "hint_10";
    public static final String NO_AD = "noAd";
    public static final String HINT_80_NO_AD = "hint_80_noAd";
    public static final String HINT_200_NO_AD = "hint_200_noAd";
    public static final String HINT_500_NO_AD = "hint_500_noAd";
    public static final String TEST_NO_AD = "test_noad";
    public static final String TEST_HINT_10 = "test_hint_10";
    public static final String TEST_HINT_80_NO_AD = "test_hint_80_noAd";
    public static final String TEST_FIRST_PURCHASE = "test_first_purchase";
    public static final String FIRST_PURCHASE = "first_purchase";
    public static final String A_HINT_10 = "a_hint_10";
    public static final String A_HINT_80_NO_AD = "a_hint_80_noAd";
    public static final String A_HINT_200_NO_AD = "a_hint_200_noAd";
    public static final String A_HINT_500_NO_AD = "a_hint_500_noAd";
    public static final String A_FIRST_PURCHASE = "a_first_purchase";
    public static final String A_NO_AD = "a_noAd";
    public static final String FIRST_PURCHASE_430 = "first_purchase_430";
    public static final String WEEKS_CARD = "weeks_card";
    public static final String NEW_TOOL_FIRST_PURCHASE = "first_purchase_new_tool";
    public static final String NEW_TOOL_DISCOUNT_GIFT = "discount_gift_new_tool";
    public static final String ONE_GIFT = "one_gift";
    public static final String REWARD_VIDEO_PURCHASE = "reward_video_purchase";
    public static final String THEME_XYJ = "theme_xyj";
    public static final String SKIN = "skin";

    /**
     * 激励广告激励提示数目
     */
    public static final int REWARD_HINT_COUNT = 1;

    /**
     * Real price per item name, filled only by initPurchaseList and read through getPriceBySku.
     */
    private static HashMap<String, Double> priceHashMap = new HashMap<>();
    /**
     * Numeric order id per SKU, filled lazily by createOrderIdHashMap on the first lookup.
     */
    private static HashMap<String, Integer> orderIdHashMap = new HashMap<>();

    private static String CPPRIVATEINFO="";

    /**
     * Entries copied through initPurchaseBean and handed to callers; while it is empty,
     * getPurchaseList rebuilds it.
     */
    private static List<PurchaseBean> sPurchaseBeanList = new ArrayList<>();

    /**
     * Raw list parsed from the preference JSON; while it is empty, initPurchaseList parses again.
     */
    private static List<PurchaseBean> sBasePurchaseBeanList = new ArrayList<>();


    /**
     * Returns 1 for a SKU with no recorded price, and getTotalPrice treats 1 as the "not found"
     * marker, so a real price of exactly 1 looks the same as a missing one.
     */
    private static double getPriceBySku(String sku) {

        if (!priceHashMap.containsKey(sku)) {
            return 1;
        }
        return priceHashMap.get(sku);
    }


    /**
     * Builds the id table on first use, so callers need no separate initialisation step.
     */
    private static int getPayOrderIdBySku(String sku) {


        if (orderIdHashMap == null || orderIdHashMap.size() <= 0) {

            createOrderIdHashMap();
        }

        return orderIdHashMap.get(sku);


    }

    /**
     * Maps twenty of the SKU constants to ids 1 to 20; NEW_TOOL_*, REWARD_VIDEO_PURCHASE and SKIN
     * get no entry.
     */
    private static void createOrderIdHashMap() {

        orderIdHashMap.put(HINT_10, 1);
        orderIdHashMap.put(NO_AD, 2);
        orderIdHashMap.put(HINT_80_NO_AD, 3);
        orderIdHashMap.put(HINT_200_NO_AD, 4);
        orderIdHashMap.put(HINT_500_NO_AD, 5);
        orderIdHashMap.put(TEST_NO_AD, 6);
        orderIdHashMap.put(TEST_HINT_10, 7);
        orderIdHashMap.put(TEST_HINT_80_NO_AD, 8);
        orderIdHashMap.put(TEST_FIRST_PURCHASE, 9);
        orderIdHashMap.put(FIRST_PURCHASE, 10);
        orderIdHashMap.put(A_HINT_10, 11);
        orderIdHashMap.put(A_HINT_80_NO_AD, 12);
        orderIdHashMap.put(A_HINT_200_NO_AD, 13);
        orderIdHashMap.put(A_HINT_500_NO_AD, 14);
        orderIdHashMap.put(A_FIRST_PURCHASE, 15);
        orderIdHashMap.put(A_NO_AD, 16);
        orderIdHashMap.put(FIRST_PURCHASE_430, 17);
        orderIdHashMap.put(WEEKS_CARD, 18);
        orderIdHashMap.put(ONE_GIFT, 19);
        orderIdHashMap.put(THEME_XYJ, 20);
    }

    /**
     * Parses only while the base list is empty. An empty JSON string returns a fresh empty list
     * without caching anything, so the next call tries again. A parse exception is logged, and
     * whatever the base list holds at that point is returned.
     */
    private static List<PurchaseBean> initPurchaseList(Context context) {
        try {
            if (sBasePurchaseBeanList.size() <= 0) {

                String purchaseJson = SPFUtils.getPurchaseJson(context);
                if (TextUtils.isEmpty(purchaseJson)) {
                    return new ArrayList<>();
                }

                Gson gson = new Gson();
                //新建一个Type表示你些的list
                Type type = new TypeToken<List<PurchaseBean>>() {
                }.getType();
                // The TypeToken subclass keeps the generic List<PurchaseBean> type, so Gson builds
                // PurchaseBean objects rather than maps.
                sBasePurchaseBeanList = gson.fromJson(purchaseJson, type);
                for (int i = 0; i < sBasePurchaseBeanList.size(); i++) {
                    // Keys are item names, so when two entries share a name, the later one's price
                    // wins.
                    priceHashMap.put(sBasePurchaseBeanList.get(i).getPurchaseItemName(), sBasePurchaseBeanList.get(i).getPurchaseRealPrice());
                }
            }
        } catch (Exception e) {
            LogUtils.Loge("CJY==", e.getMessage());
        }


        return sBasePurchaseBeanList;
    }



    /**
     * An empty name, or any name without a case (such as the NO_AD variants or the NEW_TOOL SKUs),
     * falls back to R.drawable.ad1.
     */
    public static int getIconIdByName(String skuName) {
        if (TextUtils.isEmpty(skuName)) {
            return R.drawable.ad1;
        }
        int iconId = R.drawable.ad1;
        switch (skuName) {
            case PayUtils.HINT_10:
            case PayUtils.A_HINT_10:
            case PayUtils.TEST_HINT_10:
                iconId = R.drawable.shop_icon_point1;
                break;
            case PayUtils.A_HINT_80_NO_AD:
            case PayUtils.TEST_HINT_80_NO_AD:
            case PayUtils.HINT_80_NO_AD:
                iconId = R.drawable.shop_icon_point2;
                break;
            case PayUtils.HINT_200_NO_AD:
            case PayUtils.A_HINT_200_NO_AD:
                iconId = R.drawable.shop_icon_point3;
                break;
            case PayUtils.HINT_500_NO_AD:
            case PayUtils.A_HINT_500_NO_AD:
                iconId = R.drawable.shop_icon_point4;
                break;
            case PayUtils.FIRST_PURCHASE:
            case PayUtils.A_FIRST_PURCHASE:
            case PayUtils.FIRST_PURCHASE_430:
            case PayUtils.TEST_FIRST_PURCHASE:
                iconId = R.drawable.shop_icon_gift;
                break;
            case PayUtils.WEEKS_CARD:
                iconId = R.drawable.store_weeks_card;
                break;
            case PayUtils.ONE_GIFT:
                iconId = R.drawable.store_lamp;
                break;
            case PayUtils.THEME_XYJ:
                iconId = R.drawable.store_lamp;
                break;
        }

        return iconId;
    }

    /**
     * Hint packs, and any name not listed here, get the formatted hint-count string. The other
     * listed SKUs keep the content text from the JSON as it is.
     */
    public static String getPurchaseContent(Context context, PurchaseBean item) {
        switch (item.getPurchaseItemName()) {
            case PayUtils.HINT_10:
            case PayUtils.HINT_80_NO_AD:
            case PayUtils.HINT_200_NO_AD:
            case PayUtils.HINT_500_NO_AD:
            case PayUtils.TEST_HINT_10:
            case PayUtils.TEST_HINT_80_NO_AD:
            case PayUtils.A_HINT_10:
            case PayUtils.A_HINT_80_NO_AD:
            case PayUtils.A_HINT_200_NO_AD:
            case PayUtils.A_HINT_500_NO_AD:
                return context.getString(R.string.purchase_new_content, item.getHintCount());
            case PayUtils.NO_AD:
            case PayUtils.A_NO_AD:
            case PayUtils.TEST_NO_AD:
            case PayUtils.FIRST_PURCHASE_430:
            case PayUtils.WEEKS_CARD:
            case PayUtils.FIRST_PURCHASE:
            case PayUtils.A_FIRST_PURCHASE:
            case PayUtils.TEST_FIRST_PURCHASE:
            case PayUtils.NEW_TOOL_FIRST_PURCHASE:
            case PayUtils.NEW_TOOL_DISCOUNT_GIFT:
            case PayUtils.ONE_GIFT:
                return item.getPurchaseContent();
        }
        return context.getString(R.string.purchase_new_content, item.getHintCount());
    }

    /**
     * 启动支付
     */
    public static void startPay(Activity activity, PurchaseBean item, OnPayResult payResultListener) {
        // With a null activity nothing happens, and the listener is never called.
        if (activity != null) {
            // Charges the entry's real price through the PayType.WECHAT channel, using the user id
            // stored in preferences and the entry's raw content text as the description.
            PayManager.startPay(PayType.WECHAT, SPFUtils.getUserId(activity), activity, item.getPurchaseRealPrice(), item.getPurchaseContent(), payResultListener);
        }
    }

    /**
     * 获取原价
     * see PurchaseBean PurchaseTotalPrice
     */
    public static double getTotalPrice(PurchaseBean item) {
        // No-ad SKUs, matched without regard to case, keep the original price given in the JSON;
        // every other entry gets a price derived from the 10-hint pack.
        if (NO_AD.equalsIgnoreCase(item.getPurchaseItemName())
                || A_NO_AD.equalsIgnoreCase(item.getPurchaseItemName())
                || TEST_NO_AD.equalsIgnoreCase(item.getPurchaseItemName())) {
            return item.getPurchaseTotalPrice();
        }
        // Packs with fewer than 10 hints report 0, meaning no original price.
        if (item.getHintCount() < 10) {
            return 0;
        }

        double priceOne = getPriceBySku(HINT_10);
        // If HINT_10 has no price, the A_HINT_10 price is used instead; if neither exists, the
        // unit stays 1, so an 80-hint pack reports 8.
        if (priceOne == 1) {
            priceOne = getPriceBySku(A_HINT_10);
        }

        // Scales by hint count divided by ten. For example, with HINT_10 priced at 6, an 80-hint
        // pack gives 6 × 8 = 48.
        double dou = priceOne * ((float) item.getHintCount() / 10.0f);

        return dou;
    }



    /**
     * Fills the cache only while it is empty; if the stored JSON is empty, the list stays empty
     * and the next call tries again.
     */
    public static List<PurchaseBean> getPurchaseList(Context context) {
        if (sPurchaseBeanList.size() <= 0) {
            // Must run before the loop, because it fills priceHashMap, which getTotalPrice reads
            // for each entry.
            List<PurchaseBean> purchaseBeanList = initPurchaseList(context);
            for (int i = 0; i < purchaseBeanList.size(); i++) {
                // Both the SKU and the display name are set from the item name. The icon, original
                // price and content are derived here, while the real price and counts are copied
                // from the parsed entry.
                sPurchaseBeanList.add(
                        initPurchaseBean(
                                purchaseBeanList.get(i).getPurchaseItemName(),
                                purchaseBeanList.get(i).getPurchaseItemName(),
                                PayUtils.getIconIdByName(purchaseBeanList.get(i).getPurchaseItemName()),
                                purchaseBeanList.get(i).getPurchaseRealPrice(),
                                PayUtils.getTotalPrice(purchaseBeanList.get(i)),
                                PayUtils.getPurchaseContent(context, purchaseBeanList.get(i)),
                                purchaseBeanList.get(i).getHintCount(),
                                purchaseBeanList.get(i).wandCount,
                                purchaseBeanList.get(i).brushCount
                        )
                );
            }
        }
        return sPurchaseBeanList;
    }

    /**
     * The last argument is stored in brushCount.
     */
    private static PurchaseBean initPurchaseBean(String sku, String skuName, int icon, double price, double price_temp, String content, int hint_count, int wand_count, int item_count) {
        PurchaseBean item = new PurchaseBean();
        item.setPurchaseIconId(icon);
        item.setPurchaseSku(sku);
        item.setPurchaseItemName(skuName);
        item.setPurchaseTotalPrice(price_temp);
        item.setPurchaseRealPrice(price);
        item.setPurchaseContent(content);
        item.setHintCount(hint_count);
        item.wandCount = wand_count;
        item.brushCount = item_count;
        return item;
    }
}
