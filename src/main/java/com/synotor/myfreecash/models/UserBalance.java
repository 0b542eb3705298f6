/*
 * A balance response read by Gson: the coin balance together with click and revenue figures.
 */
package com.synotor.myfreecash.models;

import com.google.gson.annotations.SerializedName;

public class UserBalance {

    /**
     * A boxed Long, so a missing or null "user_balance" leaves null, and unboxing that throws; the
     * primitive fields stay 0 instead.
     */
    @SerializedName("user_balance")
    private Long userBalance;

    @SerializedName("clicks")
    private int clicks;

    @SerializedName("cpi_rev")
    private float cpiRev;

    @SerializedName("offer_wall_revenue")
    private float offerWallRevenue;

    @SerializedName("video_revenue")
    private float videoRevenue;

    public Long getUserBalance() {
        return userBalance;
    }

    public int getClicks() {
        return clicks;
    }

    public float getCpiRev() {
        return cpiRev;
    }

    public float getOfferWallRevenue() {
        return offerWallRevenue;
    }

    public float getVideoRevenue() {
        return videoRevenue;
    }
}
