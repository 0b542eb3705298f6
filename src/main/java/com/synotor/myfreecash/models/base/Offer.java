/*
 * Carries one offer shown to the user, filled either by Gson from the JSON keys in the
 * @SerializedName annotations or by the constructors, and passed between Android components
 * through Parcelable. The Parcel constructor reads the same eighteen fields in the same order that
 * writeToParcel writes them, so both lists must change together. The size and importance checks
 * store a default when their field is empty, then compare text without regard to case.
 * callImpressionUrl fires a GET at the impression URL through an AsyncTask that hands the request
 * to a separate thread and discards the response body.
 */
package com.synotor.myfreecash.models.base;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Scanner;

public class Offer implements Parcelable {

    /**
     * Type codes 0 to 13 accepted by the OfferType annotation below; because an int field starts
     * at 0, an Offer whose type was never set reads as FIREBASE_OFFER.
     */
    public static final int FIREBASE_OFFER = 0;
    public static final int KAZOO_OFFER = 1;
    public static final int SPECIAL_100_OFFER = 2;
    public static final int DOWNLOAD_OFFER = 3;
    public static final int LOGIN_OFFER = 4;
    public static final int OFFERWALL = 5;
    public static final int REFERRAL_OFFER = 6;
    public static final int CASH_IN_OFFER = 7;
    public static final int VIDEO_OFFER = 8;
    public static final int RATE_OFFER = 9;
    public static final int FACEBOOK_LIKE_ITEM_OFFER = 10;
    public static final int NEXT_LEVEL_OFFER = 11;
    public static final int USER_AD = 12;
    public static final int OTHER_OFFER = 13;

    /**
     * Parcelable needs this static CREATOR; it rebuilds each Offer through the protected Parcel
     * constructor.
     */
    public static final Creator<Offer> CREATOR = new Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel source) {
            return new Offer(source);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };

    @SerializedName("cta")
    private String cta;

    @SerializedName("message")
    private String message;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("line1")
    private String firstLine;

    @SerializedName("line2")
    private String secondLine;

    @SerializedName("line3")
    private String thirdLine;

    @SerializedName("payout")
    private int payout;

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("click_url")
    private String clickUrl;

    @SerializedName("imp_url")
    private String impUrl;

    @SerializedName("pm_notify")
    private String pmNotify;

    @SerializedName("size_type")
    private String sizeType;

    @SerializedName("importance")
    private String importance;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("animation")
    private String animation;

    private int offerType;

    /**
     * Drawable resource id, filled by the constructors or setLocalIcon since it has no JSON key;
     * it stays 0 otherwise.
     */
    @DrawableRes
    private int localIcon;

    @SerializedName("description")
    private String description;

    public Offer() {
    }

    /**
     * Leaves clickUrl, impUrl and pmNotify null, so callImpressionUrl does nothing and
     * shouldCreateNotifications returns false for such an offer; payout and offerType stay 0.
     */
    public Offer(String message, String firstLine, String secondLine, String thirdLine, String packageName, int localIcon) {
        this.message = message;
        this.firstLine = firstLine;
        this.secondLine = secondLine;
        this.thirdLine = thirdLine;
        this.packageName = packageName;
        this.localIcon = localIcon;
    }

    /**
     * Also sets clickUrl, impUrl, which callImpressionUrl requests, and pmNotify, which
     * shouldCreateNotifications tests.
     */
    public Offer(String message, String firstLine, String secondLine, String thirdLine, String packageName, String clickUrl, String impUrl, String pmNotify, int localIcon) {
        this.message = message;
        this.firstLine = firstLine;
        this.secondLine = secondLine;
        this.thirdLine = thirdLine;
        this.packageName = packageName;
        this.clickUrl = clickUrl;
        this.impUrl = impUrl;
        this.pmNotify = pmNotify;
        this.localIcon = localIcon;
    }

    public Offer(String message, String firstLine, String secondLine, String thirdLine, String packageName, int localIcon, String cta) {
        this(message, firstLine, secondLine, thirdLine, packageName, localIcon);
        this.cta = cta;
    }

    public Offer(String message, String firstLine, String secondLine, String thirdLine, String packageName, String clickUrl, String impUrl, String pmNotify, int localIcon, String cta) {
        this(message, firstLine, secondLine, thirdLine, packageName, clickUrl, impUrl, pmNotify, localIcon);
        this.cta = cta;

    }

    /**
     * Parcels are positional with no field tags, so a swapped or missing read here shifts every
     * later value, e.g. reading offerType before animation would put a string slot into an int.
     */
    protected Offer(Parcel in) {
        cta = in.readString();
        message = in.readString();
        iconUrl = in.readString();
        firstLine = in.readString();
        secondLine = in.readString();
        thirdLine = in.readString();
        payout = in.readInt();
        packageName = in.readString();
        clickUrl = in.readString();
        impUrl = in.readString();
        pmNotify = in.readString();
        sizeType = in.readString();
        importance = in.readString();
        imageUrl = in.readString();
        animation = in.readString();
        offerType = in.readInt();
        localIcon = in.readInt();
        description = in.readString();
    }

    public void setSizeType(String sizeType) {
        this.sizeType = sizeType;
    }

    public void setImportance(String importance) {
        this.importance = importance;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAnimation() {
        return animation;
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    public String getCta() {
        return cta;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getFirstLine() {
        return firstLine;
    }

    public void setFirstLine(String firstLine) {
        this.firstLine = firstLine;
    }

    public String getSecondLine() {
        return secondLine;
    }

    public void setSecondLine(String secondLine) {
        this.secondLine = secondLine;
    }

    public String getThirdLine() {
        return thirdLine;
    }

    public void setThirdLine(String thirdLine) {
        this.thirdLine = thirdLine;
    }

    public int getPayout() {
        return payout;
    }

    public void setPayout(int payout) {
        this.payout = payout;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getImpUrl() {
        return impUrl;
    }

    public String getPmNotify() {
        return pmNotify;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setOfferType(@OfferType int offerType) {
        this.offerType = offerType;
    }

    @OfferType
    public int offerType() {
        return offerType;
    }

    @DrawableRes
    public int getLocalIcon() {
        return localIcon;
    }

    public void setLocalIcon(@DrawableRes int localIcon) {
        this.localIcon = localIcon;
    }

    /**
     * A null or empty sizeType is replaced by "small" and stored back, so this check changes the
     * object; for example null becomes "small" and returns true, "SMALL" returns true, "large"
     * returns false.
     */
    public boolean isOfferSmall() {
        if (TextUtils.isEmpty(sizeType)) {
            sizeType = "small";
        }
        return sizeType.equalsIgnoreCase("small");
    }

    /**
     * A null or empty importance is stored back as "default", which returns false; only "special"
     * in any letter case returns true, e.g. "Special" gives true and "high" gives false.
     */
    public boolean isSpecial() {
        if (TextUtils.isEmpty(importance)) {
            importance = "default";
        }
        return importance.equalsIgnoreCase("special");
    }

    /**
     * Source-retained IntDef that lets lint check that only the codes above are passed to
     * setOfferType and expected from offerType.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FIREBASE_OFFER, KAZOO_OFFER, SPECIAL_100_OFFER, DOWNLOAD_OFFER, LOGIN_OFFER, OFFERWALL, REFERRAL_OFFER, CASH_IN_OFFER, VIDEO_OFFER, RATE_OFFER, FACEBOOK_LIKE_ITEM_OFFER, NEXT_LEVEL_OFFER, USER_AD, OTHER_OFFER})
    public @interface OfferType {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset text fields travel as null and come back as null on
        // the other side.
        dest.writeString(cta);
        dest.writeString(message);
        dest.writeString(iconUrl);
        dest.writeString(firstLine);
        dest.writeString(secondLine);
        dest.writeString(thirdLine);
        dest.writeInt(payout);
        dest.writeString(packageName);
        dest.writeString(clickUrl);
        dest.writeString(impUrl);
        dest.writeString(pmNotify);
        dest.writeString(sizeType);
        dest.writeString(importance);
        dest.writeString(imageUrl);
        dest.writeString(animation);
        dest.writeInt(offerType);
        dest.writeInt(localIcon);
        dest.writeString(description);
    }

    public void callImpressionUrl(Context context) {
        // Skips the request when impUrl is null, empty or the literal text "null"; get() then
        // waits only for doInBackground, which returns as soon as it has started its thread, so
        // the caller is not held for the HTTP round trip.
        if (impUrl != null && !"".equals(impUrl) && !"null".equals(impUrl)) {
            DownloadWebPageTask getRequest = new DownloadWebPageTask();
            try {
                getRequest.execute(impUrl).get();
            } catch (Exception e) {
            }

        }
    }

    public boolean shouldCreateNotifications() {
        // True for any non-null, non-empty pmNotify; unlike callImpressionUrl, the text "null"
        // counts as present here.
        return getPmNotify() != null && !"".equals(getPmNotify());
    }

    /**
     * Inner AsyncTask whose one job is a GET on the URL passed as its first parameter; its result
     * is always the empty string.
     */
    private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // The request runs on its own thread, so the task itself returns at once
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        // Only params[0] is read; a malformed URL throws here and lands in the
                        // generic catch, where it is printed.
                        URL url = new URL(params[0]);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setReadTimeout(10000 /*milliseconds*/);
                        conn.setConnectTimeout(15000 /* milliseconds */);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);

                        conn.connect();
                        InputStream is = conn.getInputStream();

                        // The body is read to its end and the returned text is not kept.
                        convertStreamToString(is);
                        is.close();
                    } catch (SocketTimeoutException e) {
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            t.start();
            return "";
        }

        public String convertStreamToString(InputStream is) {
            // The \A delimiter matches only the start of input, so next() returns the whole stream
            // as one token; an empty stream has no token and yields "".
            Scanner s = new Scanner(is).useDelimiter("\\A");
            return s.hasNext() ? s.next() : "";
        }

        @Override
        protected void onPostExecute(String result) {
            new Thread(new Runnable() {
                public void run() {

                }
            }).start();
        }
    }
}
