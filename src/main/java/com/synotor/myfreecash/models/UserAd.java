/*
 * An Offer with its own CREATOR, so a parceled list of ads reads back as UserAd objects; Offer's
 * Parcel constructor reads every field.
 */
package com.synotor.myfreecash.models;

import android.os.Parcel;

import com.synotor.myfreecash.models.base.Offer;

public class UserAd extends Offer {

    public static final Creator<UserAd> CREATOR = new Creator<UserAd>() {
        @Override
        public UserAd createFromParcel(Parcel source) {
            return new UserAd(source);
        }

        @Override
        public UserAd[] newArray(int size) {
            return new UserAd[size];
        }
    };

    protected UserAd(Parcel in) {
        super(in);
    }
}
