/*
 * Holds the user's balance, redeem options and ads from one API response, which Gson fills by key.
 * The object is also parceled to hand it to another screen. The Parcel constructor reads the
 * balance, then the options, then the ads, the same order writeToParcel writes them. Each list is
 * rebuilt with its element type's CREATOR, so ads come back as UserAd objects.
 */
package com.synotor.myfreecash.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserDetails implements Parcelable {

    public static final Creator<UserDetails> CREATOR = new Creator<UserDetails>() {
        @Override
        public UserDetails createFromParcel(Parcel source) {
            return new UserDetails(source);
        }

        @Override
        public UserDetails[] newArray(int size) {
            return new UserDetails[size];
        }
    };

    @SerializedName("user_balance")
    private long userBalance;

    @SerializedName("redeem_options")
    private List<RedeemOption> redeemOptions = new ArrayList<>();

    @SerializedName("ads")
    private List<UserAd> ads = new ArrayList<>();

    protected UserDetails(Parcel in) {
        userBalance = in.readLong();
        redeemOptions = in.createTypedArrayList(RedeemOption.CREATOR);
        ads = in.createTypedArrayList(UserAd.CREATOR);
    }

    public long getUserBalance() {
        return userBalance;
    }

    public void setUserBalance(long userBalance) {
        this.userBalance = userBalance;
    }

    /**
     * The options whose type equals the given one exactly, in their order.
     */
    public List<RedeemOption> getRedeemOptionsForType(String type) {
        // Builds a new list on each call, so changing the result leaves the stored options alone.
        // Matching is case-sensitive: "google play" finds nothing when the type is "Google Play".
        // Options with no type never match.
        List<RedeemOption> options = new ArrayList<>();
        for (RedeemOption option : redeemOptions) {
            if (type.equals(option.getType())) {
                options.add(option);
            }
        }
        return options;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<UserAd> getAds() {
        return ads;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userBalance);
        dest.writeTypedList(redeemOptions);
        dest.writeTypedList(ads);
    }
}
