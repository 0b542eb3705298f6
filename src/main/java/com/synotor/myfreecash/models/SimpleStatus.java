/*
 * Gson reads the "success" flag into this; it stays false when the key is absent.
 */
package com.synotor.myfreecash.models;

import com.google.gson.annotations.SerializedName;

public class SimpleStatus {

    @SerializedName("success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
