/*
 * Declares the backend endpoints as Retrofit calls, each a GET request that sends its arguments as
 * query parameters and converts the response into the model class named in its Call type. Each
 * method returns an unexecuted Call that the caller runs with execute or enqueue.
 */
package com.synotor.myfreecash.networking;

import com.synotor.myfreecash.models.InitialDetails;
import com.synotor.myfreecash.models.ShareMessage;
import com.synotor.myfreecash.models.SimpleStatus;
import com.synotor.myfreecash.models.UserBalance;
import com.synotor.myfreecash.models.UserCredit;
import com.synotor.myfreecash.models.UserDetails;
import com.synotor.myfreecash.models.UserUpdate;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface APIService {

    /**
     * Paths begin with "/", so Retrofit resolves them from the host root and drops any path
     * segment in the base URL; arguments passed as null are left out of the query string.
     */
    @GET("/get_new_link")
    Call<ShareMessage> getNewLink(@Query("user_guid") String session,
                                  @Query("aff_id") String offerId,
                                  @Query("package_name") String packageName);

    @GET("/get_initial_details")
    Call<InitialDetails> initialDetails(@Query("user_guid") String session,
                                        @Query("version_code") String versionCode,
                                        @Query("version_name") String versionName,
                                        @Query("user_language") String lang,
                                        @Query("package_name") String packageName,
                                        @Query("v") String osVersion
    );

    @GET("/get_user_details")
    Call<UserDetails> userDetails(@Query("user_guid") String guid,
                                  @Query("version_code") String versionCode,
                                  @Query("version_name") String versionName,
                                  @Query("user_language") String lang,
                                  @Query("package_name") String packageName,
                                  @Query("v") String osVersion
    );

    /**
     * Since null arguments are omitted, a caller can send only the fields it has, such as an email
     * with no facebook_id key at all.
     */
    @GET("/update_user")
    Call<UserUpdate> updateUser(@Query("user_guid") String guid,
                                @Query("referral_code") String referralCode,
                                @Query("email") String email,
                                @Query("facebook_id") String facebookId,
                                @Query("version_code") String versionCode,
                                @Query("gaid") String gaid,
                                @Query("firebase_instance_id") String firebaseInstanceId);

    @GET("/redeem_referral")
    Call<SimpleStatus> redeemCode(@Query("user_guid") String guid,
                                  @Query("referral_code") String referralCode);

    /**
     * Call<Void> discards the response body, leaving the caller only the status and headers.
     */
    @GET("/track_click")
    Call<Void> trackClick(@Query("user_guid") String session,
                          @Query("type") String type,
                          @Query("package_name") String packageName);

    /**
     * Two overloads share /credit: this one sends type, app and aff_id with no user_guid, the next
     * sends user_guid and package_name instead; Java picks between them by argument count, three
     * or four Strings.
     */
    @GET("/credit")
    Call<UserCredit> credit(@Query("type") String type,
                            @Query("app") String app,
                            @Query("aff_id") String offerId);

    @GET("/credit")
    Call<UserCredit> credit(@Query("user_guid") String session,
                            @Query("type") String type,
                            @Query("package_name") String packageName,
                            @Query("app") String app
    );

    /**
     * The boolean goes out as the text "true" or "false"; the overload below adds alarm, while
     * this one leaves that key out rather than sending false.
     */
    @GET("/get_user_balance")
    Call<UserBalance> userBalance(@Query("user_guid") String session,
                                  @Query("hasclicked") boolean hasClicked,
                                  @Query("gaid") String gaid,
                                  @Query("version_code") String versionCode,
                                  @Query("version_name") String versionName,
                                  @Query("package_name") String packageName,
                                  @Query("user_language") String lang,
                                  @Query("v") String osVersion
    );

    @GET("/get_user_balance")
    Call<UserBalance> userBalance(@Query("user_guid") String session,
                                  @Query("hasclicked") boolean hasClicked,
                                  @Query("gaid") String gaid,
                                  @Query("version_code") String versionCode,
                                  @Query("version_name") String versionName,
                                  @Query("package_name") String packageName,
                                  @Query("user_language") String lang,
                                  @Query("v") String osVersion,
                                  @Query("alarm") boolean isAlarm
    );

    /**
     * balance travels as a String while amount is an int, e.g. amountCents 500 is sent as
     * amount=500.
     */
    @GET("/redeeming_request")
    Call<SimpleStatus> redeemRequest(@Query("user_guid") String session,
                                     @Query("balance") String balance,
                                     @Query("type") String type,
                                     @Query("email") String email,
                                     @Query("full_address") String address,
                                     @Query("full_name") String fullName,
                                     @Query("amount") int amountCents);

    /**
     * All three values are Strings, so any that are null are left out of the query.
     */
    @GET("/sgpr")
    Call<SimpleStatus> sendReferrer(@Query("gaid") String gaid, @Query("referral") String referrer, @Query("h_g") String hg);
}
