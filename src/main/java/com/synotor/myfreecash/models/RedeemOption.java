/*
 * A redeem choice as Gson reads it from the API: type, value, required balance and availability.
 * It can also travel in a Parcel between screens. writeToParcel and the Parcel constructor must
 * handle the four fields in the same order, or each value read lands in the wrong field.
 * RedeemOptionHeader reuses the class as a title entry in the same list.
 */
package com.synotor.myfreecash.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RedeemOption implements Parcelable {

    public static final Creator<RedeemOption> CREATOR = new Creator<RedeemOption>() {
        @Override
        public RedeemOption createFromParcel(Parcel source) {
            return new RedeemOption(source);
        }

        @Override
        public RedeemOption[] newArray(int size) {
            return new RedeemOption[size];
        }
    };

    @SerializedName("type")
    private String type;

    @SerializedName("value")
    private float value;

    @SerializedName("required_balance")
    private int requiredBalance;

    @SerializedName("currently_available")
    private boolean currentlyAvailable;

    public RedeemOption() {
    }

    protected RedeemOption(Parcel in) {
        type = in.readString();
        value = in.readFloat();
        requiredBalance = in.readInt();
        // Availability travels as a byte written as 1 or 0; any non-zero byte reads back as true.
        currentlyAvailable = in.readByte() != 0;
    }

    public String getType() {
        return type;
    }

    public float getValue() {
        return value;
    }

    public int getRequiredBalance() {
        return requiredBalance;
    }

    public boolean isCurrentlyAvailable() {
        return currentlyAvailable;
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeFloat(value);
        dest.writeInt(requiredBalance);
        dest.writeByte((byte) (currentlyAvailable ? 1 : 0));
    }

    /**
     * A title row in the redeem list, put before the options of one type.
     */
    public static class RedeemOptionHeader extends RedeemOption {

        private final String title;

        public RedeemOptionHeader(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }
}
