/*
 * Plain data holder for one store item, read through getters and setters once filled. Gson sets
 * fields by reflection, so the two public counts that have no accessors are filled the same way as
 * the private fields.
 */
package com.obtetro.coloringbynumber.pay;

/**
 * One store item. The stored purchase list (config.json) is read into this class by Gson, so the
 * JSON keys are the field names.
 */
public class PurchaseBean {
    private int purchaseIconId;
    private String purchaseSku;
    private String purchaseItemName;
    /**
     * Two prices are kept; the purchase analytics event reports purchaseRealPrice as its "price".
     */
    private double purchaseTotalPrice;
    private double purchaseRealPrice;
    private String purchaseContent;
    /**
     * The item's contents as counts: hints here, wands and brushes below. A key absent from the
     * JSON leaves its count at 0.
     */
    private int hintCount;
    public int wandCount;
    public int brushCount;

    public int getPurchaseIconId() {
        return purchaseIconId;
    }

    public void setPurchaseIconId(int purchaseIconId) {
        this.purchaseIconId = purchaseIconId;
    }

    public String getPurchaseSku() {
        return purchaseSku;
    }

    public void setPurchaseSku(String purchaseSku) {
        this.purchaseSku = purchaseSku;
    }

    public String getPurchaseItemName() {
        return purchaseItemName;
    }

    public void setPurchaseItemName(String purchaseItemName) {
        this.purchaseItemName = purchaseItemName;
    }

    public double getPurchaseTotalPrice() {
        return purchaseTotalPrice;
    }

    public void setPurchaseTotalPrice(double purchaseTotalPrice) {
        this.purchaseTotalPrice = purchaseTotalPrice;
    }

    public double getPurchaseRealPrice() {
        return purchaseRealPrice;
    }

    public void setPurchaseRealPrice(double purchaseRealPrice) {
        this.purchaseRealPrice = purchaseRealPrice;
    }

    public String getPurchaseContent() {
        return purchaseContent;
    }

    public void setPurchaseContent(String purchaseContent) {
        this.purchaseContent = purchaseContent;
    }

    public int getHintCount() {
        return hintCount;
    }

    public void setHintCount(int hintCount) {
        this.hintCount = hintCount;
    }
}
