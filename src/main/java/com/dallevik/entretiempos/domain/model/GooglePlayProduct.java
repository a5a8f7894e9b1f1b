/*
 * Carries the fields of a purchase record parsed from JSON by Gson: order and product identifiers,
 * package name, purchase time and state, developer payload and purchase token, all exposed through
 * read-only getters with no setters.
 */
package com.dallevik.entretiempos.domain.model;

import com.google.gson.annotations.SerializedName;

public class GooglePlayProduct {

    @SerializedName("orderId")
    private String mOrderId;

    @SerializedName("packageName")
    private String mPackageName;

    @SerializedName("productId")
    private String mProductId;

    @SerializedName("purchaseTime")
    private long mPurchaseTime;

    /**
     * Kept as the raw numeric "purchaseState" value; nothing here maps it to named states, and a
     * missing key reads as 0.
     */
    @SerializedName("purchaseState")
    private long mState;

    @SerializedName("developerPayload")
    private String mDeveloperPayload;

    @SerializedName("purchaseToken")
    private String mPurchaseToken;

    public String getOrderId() {
        return mOrderId;
    }
    public String getPackageName() {
        return mPackageName;
    }
    public String getProductId() {
        return mProductId;
    }
    public long getPurchaseTime() {
        return mPurchaseTime;
    }
    public long getState() {
        return mState;
    }
    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
    public String getPurchaseToken() {
        return mPurchaseToken;
    }

}
