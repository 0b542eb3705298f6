/*
 * Launch screen that fetches the user's details, shows the coin balance and schedules the
 * background alarms. onCreate sets the alarms and starts the details request. A successful
 * response is stored in the static userDetails, and its balance goes to the view and to AppCache.
 * Only after that does the redeem button open RedeemActivity. The statics coinBalanceView and
 * userDetails outlive the activity and are read beyond it.
 */
package com.synotor.myfreecash.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.OnClick;

import com.synotor.myfreecash.R;
import com.synotor.myfreecash.models.AppError;
import com.synotor.myfreecash.models.UserDetails;
import com.synotor.myfreecash.networking.APIManager;
import com.synotor.myfreecash.networking.SimpleAPICallback;
import com.synotor.myfreecash.receiver.AlarmReceiver;
import com.synotor.myfreecash.receiver.DLNotificationAlarmReceiver;
import com.synotor.myfreecash.receiver.NewOffersAlarmReceiver;
import com.synotor.myfreecash.receiver.NotificationAlarmReceiver;
import com.synotor.myfreecash.utils.AppCache;

/**
 * The launcher: loads the user's details, shows the balance, sets the receivers' alarms and opens
 * the redeem screen.
 */
public class MainActivity extends BaseActivity {

    public static final String DEEP_LINK = "com.rewards.deepLink";
    public static final String DEEP_LINK_OPEN_OFFERWALL = "open_offerwall";
    public static final String DEEP_LINK_SHARE_APP_INVITES = "share_app_invites";
    public static final String DEEP_LINK_LOGIN_FACEBOOK_REFERRAL_BONUS = "login_facebook_referral_bonus";
    public static final String PROMOTED_GAME_PACKAGE_NAME = "com.rewards.promotedGamePackageName";
    public static final String PROMOTED_GAME_TITLE = "com.rewards.promotedGameTitle";

    /**
     * Read by the push service: the loaded details and the view that shows their balance.
     */
    public static UserDetails userDetails;
    public static TextView coinBalanceView;
    /**
     * Time between rewarded videos, in ms.
     */
    public static long videoInterval = AlarmManager.INTERVAL_HOUR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        // AppCache has to exist before the request below reads the user guid from
        // AppCache.defaultCache().
        AppCache.instantiate(this);
        // Published statically so code outside this activity can update the shown balance.
        coinBalanceView = coinBalance;
        setAlarms();

        // The request is asynchronous. Until the callback runs, userDetails keeps whatever it held
        // before, which is null on a first launch, so the redeem button does nothing yet.
        APIManager.sharedInstance().service()
                .userDetails(AppCache.defaultCache().getUserGuid(),
                        String.valueOf(207),
                        "3.3.0",
                        getString(R.string.language),
                        getPackageName(),
                        "3").enqueue(new SimpleAPICallback<UserDetails>() {
            @Override
            public void onSuccess(UserDetails response) {
                userDetails = response;
                // %d formats the long in the default locale, so 1500 shows as "1500".
                coinBalance.setText(String.format("%d", response.getUserBalance()));
                // The cached balance is what the balance alarm compares a newly fetched balance
                // against; ReceiversTest shows a notification only when the two differ.
                AppCache.defaultCache().setCurrentBalance(response.getUserBalance());
            }

            @Override
            public void onError(AppError e) {
                // Errors go to handleAPIError instead of the default onError, which only logs.
                handleAPIError(e);
            }
        });
    }

    @OnClick(R.id.redeem_button)
    void openRedeem() {
        // userDetails is null until a details request has succeeded, so a tap before then, or
        // after a failed request, does nothing.
        if (userDetails != null) {
            startActivity(new Intent(this, RedeemActivity.class)
                    .putExtra(USER_DETAILS, userDetails)
                    .putExtra(RedeemActivity.USER_INERNAL_ID, AppCache.defaultCache().getUserGuid()));
        }
    }

    /**
     * Schedules four alarms, all RTC_WAKEUP so they wake the device at a wall-clock time. The
     * balance check repeats every hour and the new-offer check every half day, each first firing
     * one interval from now. The video reminder fires once after videoInterval, and the first-day
     * share reminder fires once after a day.
     */
    private void setAlarms() {
        AlarmManager alarmManager = getAlarmManager();
        long now = System.currentTimeMillis();
        // Inexact repeating, so the system may shift each firing to batch it with other alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, now + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, broadcast(new Intent(this, AlarmReceiver.class)));
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, now + AlarmManager.INTERVAL_HALF_DAY,
                AlarmManager.INTERVAL_HALF_DAY, broadcast(new Intent(this, NewOffersAlarmReceiver.class)));
        // set fires only once, so this call schedules just the first video reminder.
        alarmManager.set(AlarmManager.RTC_WAKEUP, now + videoInterval,
                broadcast(new Intent(this, NotificationAlarmReceiver.class)));
        alarmManager.set(AlarmManager.RTC_WAKEUP, now + AlarmManager.INTERVAL_DAY,
                broadcast(new Intent(this, DLNotificationAlarmReceiver.class)
                        .putExtra("type", DLNotificationAlarmReceiver.DLNOTIFICATION_SHARE_APP_INVITES_FIRST_DAY)));
    }

    private PendingIntent broadcast(Intent intent) {
        // Every alarm uses request code 0, but the intents differ by receiver class, so each
        // receiver gets its own PendingIntent. Calling this again for the same receiver returns
        // the same PendingIntent with its extras updated, and setting an alarm with it replaces
        // the earlier alarm rather than adding a second one.
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Logs only while AppCache.isLog().
     */
    public static class Log {
        public static void i(String tag, String msg) {
            if (AppCache.isLog()) {
                android.util.Log.i(tag, msg);
            }
        }
    }
}
