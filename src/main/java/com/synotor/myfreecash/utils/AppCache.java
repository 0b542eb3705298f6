/*
 * Keeps the app's per-device state in one private SharedPreferences file and hands it out through
 * a process-wide singleton: instantiate must run once with a Context before defaultCache returns
 * the instance. Most methods read or write a single key. Several read-then-write helpers turn
 * stored counters and flags into one-shot or limited-count answers, so calling them changes state.
 * Balance handling compares a server UserBalance with stored clicks and revenue totals and stores
 * any increase. Offer wall revenue gains are also reported to the Facebook AppEventsLogger as
 * purchases while the stored analytics consent is true, which is the default.
 */
package com.synotor.myfreecash.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.synotor.myfreecash.models.UserBalance;
import com.synotor.myfreecash.ui.activity.MainActivity;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AppCache {
    /**
     * Stays null until instantiate runs; defaultCache depends on it being set.
     */
    private static AppCache instance;
    /**
     * Name of the preferences file opened in the constructor; changing it points every getter at a
     * different, empty file.
     */
    private static final String packageName = "com.moregames.makemoney";
    private AppEventsLogger logger;
    private SharedPreferences keyValues;

    private static boolean LOG = isLog();

    public static boolean isLog() {
        return false;
    }

    public static String TAG = "my_wallet";
    /**
     * Starts false each time the class loads; setV2CpcUser sets both this field and the stored
     * is_v2_cpc_user key.
     */
    public static boolean isV2CpcUser = false;

    /**
     * Private so instances come only from instantiate; the logger and the preferences are both
     * built from the Context given on that first call.
     */
    private AppCache(Context context) {
        logger = AppEventsLogger.newLogger(context);
        keyValues = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
    }

    public static void instantiate(Context context) {
        // Only the first call creates the instance; later calls, even with another Context, keep
        // the existing one.
        if (instance == null) {
            instance = new AppCache(context);
        }
    }

    /* you should instantiate first */
    public static AppCache defaultCache() {
        // Fails fast instead of returning null, so a call made before instantiate shows up at the
        // caller.
        if (instance == null) throw new IllegalStateException("Call instantiate first");
        return instance;
    }

    /**
     * Whether notifications for new videoawards are allowed
     */
    public boolean getVideoNotificationAllowed() {
        return keyValues.getBoolean("social_rewards_should_send_notifications_for_new_video", true);
    }

    public String getFirebaseId() {
        return keyValues.getString("social_rewards_firebase_instance_id", null);
    }

    public void setFirebaseId(String id) {
        keyValues.edit()
                .putString("social_rewards_firebase_instance_id", id)
                .apply();
    }

    public String getGaid() {
        return keyValues.getString("social_rewards_user_gaid", null);
    }

    public void setGaid(String gaid) {
        keyValues.edit()
                .putString("social_rewards_user_gaid", gaid)
                .apply();
    }

    public void setTutorialLine(int i, String value) {
        Log.i(TAG, "setTutorialLine:" + i + ": " + value);
        // Key is the prefix plus the index, e.g. i=2 gives "social_rewards_tutorial_line2". commit
        // writes synchronously, unlike the apply calls elsewhere, which write in the background.
        keyValues.edit().putString("social_rewards_tutorial_line" + i, value).commit();
    }

    public String getTutorialLine(int i) {
        String res = keyValues.getString("social_rewards_tutorial_line" + i, null);
        Log.i(TAG, "getTutorialLine:" + i + ": " + res);
        return res;
    }

    /**
     * Set whether to allow this user to be reminded of new videoawards
     */
    public void setVideoNotificationAllowed(boolean allowed) {
        keyValues.edit()
                .putBoolean("social_rewards_should_send_notifications_for_new_video", allowed)
                .apply();
    }

    public void resetCountClicksOnShare() {
        keyValues.edit().putInt("count_clicks_on_share", 0).apply();
    }

    public void countClicksOnShare() {
        // Reads the stored count (0 when unset) and writes it back plus one, so the first call
        // stores 1.
        keyValues.edit().putInt("count_clicks_on_share", getCountClicksOnShare() + 1).apply();
    }

    public int getCountClicksOnShare() {
        return keyValues.getInt("count_clicks_on_share", 0);
    }

    public void setReferralOfferAvail(boolean avail) {
        keyValues
                .edit()
                .putBoolean("is_referral_offer_available", avail)
                .apply();
    }

    public boolean isNewUser() {
        // A user stays new until getUserGuid or setUserGuid stores a guid; calling getUserGuid
        // turns this false from then on.
        return keyValues.getString("internal_user_guid", null) == null;
    }

    public String getUserGuid() {
        String userguid = keyValues.getString("internal_user_guid", null);
        // The guid is made lazily: the first call generates a random UUID and saves it, and every
        // later call returns that same value.
        if (userguid == null) {
            userguid = UUID.randomUUID().toString();
            keyValues.edit()
                    .putString("internal_user_guid", userguid)
                    .apply();
        }
        return userguid;
    }

    public void setUserGuid(String userguid) {
        keyValues.edit()
                .putString("internal_user_guid", userguid)
                .apply();
    }


    public String getLastSavedClickUrl() {
        return keyValues.getString("fb_sharing_last_saved_click_url", null);
    }

    public void setLastSavedClickUrl(String url) {
        keyValues.edit()
                .putString("fb_sharing_last_saved_click_url", url)
                .apply();
    }


    public String getReferrer() {
        return keyValues.getString("internal_referrer", null);
    }

    public void setReferrer(String referrer) {
        keyValues.edit()
                .putString("internal_referrer", referrer)
                .apply();
    }


    /**
     * Returns the previous level, or "" when none is stored. level must not be null because equals
     * is called on it.
     */
    public String setNewUserLevel(String level) {
        // Default "" means the first call with any non-empty level stores it and returns "".
        String lastUserLevel = keyValues.getString("current_user_level", "");
        //Level changed
        if (!level.equals(lastUserLevel)) {
            keyValues.edit()
                    .putString("current_user_level", level)
                    .apply();
        }
        return lastUserLevel;
    }

    /**
     * @return whether the user has shared something for the first time
     */
    public boolean hasUserSharedFirstTime() {
        return keyValues.getBoolean("user_shared_something_first_time", false);
    }

    public void setUserSharedFirstTime() {
        keyValues.edit()
                .putBoolean("user_shared_something_first_time", true)
                .apply();
    }

    public void setFacebookLikeOfferFalse() {
        keyValues.edit()
                .putBoolean("show_facebook_like_offer", false)
                .apply();
    }

    public boolean showFacebookLikeOffer() {
        return keyValues.getBoolean("show_facebook_like_offer", true);
    }

    // Alternates the returned value on every call.
    public boolean showAlternateMessage() {
        boolean b = keyValues.getBoolean("show_alternate_messenger_message", false);
        keyValues.edit()
                .putBoolean("show_alternate_messenger_message", !b)
                .apply();
        return b;
    }

    public Set<String> getSeenOffer() {
        // Returns the stored set itself or a fresh empty one; callers should not modify it, since
        // getStringSet instances must not be changed.
        return keyValues.getStringSet("seen_offers_package_names", new HashSet<String>());
    }

    public void setSeenOffer(String packageName) {
        // Copies into a new HashSet before adding because the set from getStringSet must not be
        // modified; the write is skipped when the name is already present.
        Set<String> temp = new HashSet<String>(keyValues.getStringSet("seen_offers_package_names", new HashSet<String>()));
        if (!temp.contains(packageName)) {
            temp.add(packageName);
            keyValues.edit().putStringSet("seen_offers_package_names", temp).apply();
        }
    }

    public void resetSharedOffer() {
        Set<String> res = new HashSet<String>();
        // Replaces the stored set with an empty one, synchronously through commit.
        keyValues.edit().putStringSet("shared_offers_package_names", res).commit();
    }

    public Set<String> getSharedOffer() {
        return keyValues.getStringSet("shared_offers_package_names", new HashSet<String>());
    }

    public void setSharedOffer(String packageName) {
        Set<String> temp = new HashSet<String>(keyValues.getStringSet("shared_offers_package_names", new HashSet<String>()));
        if (!temp.contains(packageName)) {
            temp.add(packageName);
            keyValues.edit().putStringSet("shared_offers_package_names", temp).commit();
        }
    }

    public boolean showSharePopup(String app_package) {
        boolean res = false;
        // Each package has its own counter key, and the popup is allowed only while fewer than 8
        // showings have been counted: calls 1 to 8 return true and increment, and from the 9th on
        // the result is false with nothing written.
        int count = keyValues.getInt("count_show_popup_" + app_package, 0);
        if (count < 8) {
            keyValues.edit()
                    .putInt("count_show_popup_" + app_package, count + 1)
                    .apply();
            res = true;
        }
        return res;
    }

    public boolean isReferralBonusGiven() {
        return keyValues.getBoolean("is_referral_bonus_given", false);
    }

    public void setReferralBonusGiven(boolean given) {
        keyValues.edit()
                .putBoolean("is_referral_bonus_given", given)
                .apply();
    }


    public boolean isShowReferralBonus() {
        boolean res = false;
        // A given referral bonus overrides the show flag, so this is false once
        // setReferralBonusGiven(true) has run.
        if (!isReferralBonusGiven()) {
            res = keyValues.getBoolean("show_referral_bonus", false);
        }
        return res;
    }

    public void setShowReferralBonus(boolean show) {
        keyValues.edit()
                .putBoolean("show_referral_bonus", show)
                .apply();
    }


    public boolean resetPostMessengerPopup() {
        // Resets to 1 rather than 0, so after a reset showPostMessengerPopup returns true only
        // twice (counts 1 and 2) before reaching 3.
        keyValues.edit()
                .putInt("show_post_messenger_popup", 1)
                .apply();
        return true;
    }

    public boolean showPostMessengerPopup() {
        boolean res = false;
        int count = keyValues.getInt("show_post_messenger_popup", 0);
        // Allows at most 3 true results from a fresh install, counting each one.
        if (count < 3) {
            keyValues.edit()
                    .putInt("show_post_messenger_popup", count + 1)
                    .apply();
            res = true;
        }
        return res;
    }

    public boolean playAudioForMessengerImages() {
        boolean res = false;
        int count = keyValues.getInt("play_audio_post_messenger_popup", 0);
        // Same counting scheme with a limit of 4: calls 1 to 4 return true.
        if (count < 4) {
            keyValues.edit()
                    .putInt("play_audio_post_messenger_popup", count + 1)
                    .apply();
            res = true;
        }
        return res;
    }


    /**
     * Let the client know if this balance is new for him or not.
     */
    public boolean isNewBalance(Context context, long balance) {
        long currentBalance = keyValues.getLong("social_rewards_current_balance", 0l);
        // A stored balance of 0 never counts as new, so the first non-zero balance must come in
        // through setCurrentBalance. Example: stored 100, balance 150 stores 150 and returns true;
        // balance 150 again then returns false.
        if (balance > currentBalance && currentBalance > 0) {
            //Store the new balance so the next check for it will fail
            setCurrentBalance(balance);
            return true;
        }
        return false;
    }

    public long getCurrentBalance() {
        return keyValues.getLong("social_rewards_current_balance", 0l);
    }

    /**
     * @param balance The new balance
     * @return difference between the new balance and current. This will be set to the new balance
     */
    public long setCurrentBalance(long balance) {
        // Defaulting to balance makes the first call return 0. Example: stored 100, new 150
        // returns 50; new 80 stores 80 and returns 0.
        long old = keyValues.getLong("social_rewards_current_balance", balance);
        keyValues.edit()
                .putLong("social_rewards_current_balance", balance)
                .apply();
        //Return the delta
        return (balance > old) ? (balance - old) : 0l;
    }

    /**
     * Each metric is written only when the response value is higher than the stored one. Offer
     * wall revenue goes through updateOfferWallRevenue, which also logs the increase. context is
     * used only for that call.
     */
    public void handleNewBalance(UserBalance resp, Context context) {
        int currentClicks = defaultCache().getCurrentClicks();
        if (resp.getClicks() > currentClicks) {
            updateClicks(resp.getClicks());
        }
        float currentCpiRev = getCurrentCpiRev();
        if (resp.getCpiRev() > currentCpiRev) {
            // The stored value is passed as the old revenue alongside the new one.
            updateCpiRev(currentCpiRev, resp.getCpiRev());
        }
        float currentOWRev = getCurrentOfferWallRevenue();
        if (resp.getOfferWallRevenue() > currentOWRev) {
            updateOfferWallRevenue(context, currentOWRev, resp.getOfferWallRevenue());
        }
        float currentVideoRev = getCurrentVideoRevenue();
        if (resp.getVideoRevenue() > currentVideoRev) {
            updateVideoRevenue(resp.getVideoRevenue());
        }
    }

    public void setIsFirstTimeOpenend() {
        //If first install, set boolean value to first time false
        keyValues.edit()
                .putBoolean("isFirstOpen", false)
                .apply();
    }

    public boolean isFirstOpened() {
        // True until setIsFirstTimeOpenend stores false.
        return keyValues.getBoolean("isFirstOpen", true);
    }

    public boolean isFirstTimeBalance() {
        // One-shot flag: the first call returns true and flips the key to false, and every later
        // call returns false. The two methods below follow the same pattern with their own keys.
        boolean first = keyValues.getBoolean("is_first_time_balance", true);
        if (first) {
            keyValues.edit()
                    .putBoolean("is_first_time_balance", false)
                    .apply();
        }
        return first;
    }

    public boolean isFirstTimeReferral() {
        boolean first = keyValues.getBoolean("is_first_time_referral", true);
        if (first) {
            keyValues.edit()
                    .putBoolean("is_first_time_referral", false)
                    .apply();
        }
        return first;
    }

    public boolean isFirstTimeRequestPhoneState() {
        boolean first = keyValues.getBoolean("is_first_time_request_phone_state", true);
        if (first) {
            keyValues.edit()
                    .putBoolean("is_first_time_request_phone_state", false)
                    .apply();
        }
        return first;
    }

    public boolean isAppInRateOfferApps(String appid) {
        Set<String> defaultSet = new HashSet<String>();
        Set<String> res = keyValues.getStringSet("clicked_rateoffer_apps", defaultSet);
        return res.contains(appid);
    }

    public void addRateOfferApps(String appid) {
        Set<String> defaultSet = new HashSet<String>();
        // Copies the stored set because getStringSet's instance must not be modified; HashSet
        // ignores a duplicate appid, but the set is still written back.
        defaultSet = new HashSet<String>(keyValues.getStringSet("clicked_rateoffer_apps", defaultSet));
        defaultSet.add(appid);
        keyValues.edit()
                .putStringSet("clicked_rateoffer_apps", defaultSet)
                .apply();
    }

    public boolean isPackageInstalled(String packagename, PackageManager pm) {
        // Starts as true and becomes false only when getPackageInfo throws NameNotFoundException.
        boolean found = true;
        try {
            pm.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    public void videoWatched() {
        long time = System.currentTimeMillis();
        keyValues.edit()
                .putLong("social_rewards_last_video_time", time)
                .apply();
    }

    public long timeToNextVideo(long delay) {
        long lastvideo = keyValues.getLong("social_rewards_last_video_time", 0);
        long current = System.currentTimeMillis();
        // Example: delay 30000, last video 10000 ms ago gives 20000. With no video recorded,
        // lastvideo is 0, so the elapsed time is huge and the clamp below returns 0.
        long returntime = delay - (current - lastvideo);
        returntime = (returntime < 0) ? 0 : returntime;
        return returntime;
    }

    public long getLastTimeVideo() {
        return keyValues.getLong("social_rewards_last_video_time", 0);
    }


    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // MEDIA_MOUNTED is the read-write state; a read-only mount reports a different state and
        // yields false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Rate limiter keyed by name: allows up to x calls per window of y milliseconds, storing the
     * window start in name_last_time and the count in name_counter.
     */
    public boolean isNotMoreThanXInLastY(String name, int x, long y) {
        boolean isallowed = false;
        long last_time = keyValues.getLong(name + "_last_time", 0l);
        long current_time = System.currentTimeMillis();
        int counter = keyValues.getInt(name + "_counter", 0);
        // A new window starts when y ms have passed since the stored start. The first call for a
        // name always starts one, since the stored start is 0. Only the start time is written
        // here; the counter is reset in the local variable.
        if ((current_time - y) >= last_time) {
            //Start a new period and reset the counter
            keyValues.edit()
                    .putLong(name + "_last_time", current_time)
                    .apply();
            counter = 0;
        }
        //Check counter now
        if (counter < x) {
            //Not more than allowed
            keyValues.edit()
                    .putInt(name + "_counter", ++counter)
                    .apply();
            isallowed = true;
        }
        return isallowed;
    }

    public void updateClicks(int clicks) {
        keyValues.edit()
                .putInt("sr_user_stored_clicks", clicks)
                .apply();
    }

    public int getCurrentClicks() {
        return keyValues.getInt("sr_user_stored_clicks", 0);
    }


    public void updateCpiRev(float oldRev, float newRev) {
        keyValues.edit()
                .putFloat("sr_user_stored_cpi_rev", newRev)
                .apply();
    }

    public float getCurrentCpiRev() {
        return keyValues.getFloat("sr_user_stored_cpi_rev", 0f);
    }


    /**
     * Stores the new offer wall revenue and logs the increase as a purchase in USD
     *
     * @param newRev
     */
    public void updateOfferWallRevenue(Context context, float oldRev, float newRev) {
        // Only an increase is stored and logged; equal or lower values leave the stored revenue
        // untouched.
        if (oldRev >= newRev) {
            return;
        }
        keyValues.edit()
                .putFloat("sr_user_stored_offer_wall_rev", newRev)
                .apply();
        // The subtraction is done in float, then widened. Example: old 1.25, new 2.00 logs 0.75.
        double real_rev = newRev - oldRev;

        // The purchase is logged only while consent is stored as true, which is the default when
        // never set; the new total is stored either way.
        if (isConsentForAnalytics())
            logger.logPurchase(BigDecimal.valueOf(real_rev), Currency.getInstance("USD"));
    }


    /**
     * Stores the new offer wall revenue and logs the increase as a purchase in EUR
     *
     * @param newRev
     */
    public void updateOfferWallEurRevenue(Context context, float oldRev, float newRev) {
        MainActivity.Log.i(TAG, "fblogger: currentOfferWallRev:" + oldRev);
        MainActivity.Log.i(TAG, "fblogger: newOfferWallRev:" + newRev);
        // Same flow as the USD method but with its own stored key and the EUR currency.
        if (oldRev >= newRev) {
            return;
        }
        keyValues.edit()
                .putFloat("sr_user_stored_offer_wall_eur_rev", newRev)
                .apply();
        double real_rev = newRev - oldRev;
        MainActivity.Log.i(TAG, "fblogger: logging purcahse with amount:" + real_rev);
        if (isConsentForAnalytics())
            logger.logPurchase(BigDecimal.valueOf(real_rev), Currency.getInstance("EUR"));
    }





    public float getCurrentOfferWallRevenue() {
        return keyValues.getFloat("sr_user_stored_offer_wall_rev", 0f);
    }

    public float getCurrentOfferWallEurRevenue() {
        return keyValues.getFloat("sr_user_stored_offer_wall_eur_rev", 0f);
    }

    public void updateVideoRevenue(float newRev) {
        float oldRev = getCurrentVideoRevenue();
        // Only a lower value is rejected; an equal value is written again.
        if (oldRev > newRev) {
            return;
        }
        keyValues.edit()
                .putFloat("sr_user_stored_video_rev", newRev)
                .apply();
    }

    public float getCurrentVideoRevenue() {
        return keyValues.getFloat("sr_user_stored_video_rev", 0f);
    }


    public int getConfirmExitTime() {
        // Returns the count before incrementing, so the first call returns 0, then 1, and so on.
        int counter = keyValues.getInt("sr_confirm_exit_show_offerwall", 0);
        keyValues.edit()
                .putInt("sr_confirm_exit_show_offerwall", counter + 1)
                .apply();
        return counter;
    }


    public void setFireBaseOfferAvail(boolean avail) {
        keyValues.edit()
                .putBoolean("is_fire_base_offer_available", avail)
                .apply();
    }

    public boolean isReferralOfferAvailable() {
        return keyValues.getBoolean("is_referral_offer_available", false);
    }

    public boolean isFireBaseOfferAvailable() {
        return keyValues.getBoolean("is_fire_base_offer_available", false);
    }

    public void setV2CpcUser() {
        isV2CpcUser = true;
        // Sets the static field for this process and persists the flag with a synchronous commit.
        keyValues.edit().putBoolean("is_v2_cpc_user", true).commit();
    }

    public boolean isConsentForAnalytics() {
        // Consent counts as given until setNoConsentForAnalytics stores false.
        return keyValues.getBoolean("sr_is_consent_for_analytics", true);
    }

    public void setNoConsentForAnalytics() {
        keyValues.edit()
                .putBoolean("sr_is_consent_for_analytics", false)
                .apply();
    }


    public void setConsentForAnalytics() {
        keyValues.edit()
                .putBoolean("sr_is_consent_for_analytics", true)
                .apply();
    }

    public int getLastReportedFbLevel(int level) {
        int last = keyValues.getInt("sr_last_reported_fb_level", 0);
        // Returns the previously stored level, 0 at first, and stores level only when it is higher.
        if (level > last) {
            keyValues.edit()
                    .putInt("sr_last_reported_fb_level", level)
                    .apply();
        }
        return last;
    }

    /**
     * Returns whether the action has already been reported and marks it as reported
     */
    public boolean hasReportedFyberAction(String action) {
        boolean temp = keyValues.getBoolean("sr_has_reported_" + action, false);
        // The first call for a given action returns false and marks it, and later calls return
        // true.
        if (!temp) {
            keyValues.edit()
                    .putBoolean("sr_has_reported_" + action, true)
                    .apply();
        }
        return temp;
    }
}
